package cn.valririo.www.vo;

import java.io.Serializable;

/** An image of a product: its path on the image host, and whether it is the cover. */
public class SdkProductImage implements Serializable {
    private long id;
    private SdkProduct sdkProduct;
    private String path;
    private int isCover;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public SdkProduct getSdkProduct() { return sdkProduct; }
    public void setSdkProduct(SdkProduct sdkProduct) { this.sdkProduct = sdkProduct; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public int getIsCover() { return isCover; }
    public void setIsCover(int isCover) { this.isCover = isCover; }
}
