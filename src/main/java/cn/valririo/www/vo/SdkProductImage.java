package cn.valririo.www.vo;

import java.io.Serializable;

/** An image of a product. */
public class SdkProductImage implements Serializable {
    private SdkProduct sdkProduct;

    public SdkProduct getSdkProduct() { return sdkProduct; }
    public void setSdkProduct(SdkProduct sdkProduct) { this.sdkProduct = sdkProduct; }
}
