package cn.valririo.www.android_phone_pos.activity.comm;

import app.dao.ProductDao;
import cn.valririo.www.vo.SdkProduct;

/** Keeps what the cashier changed on a product (its sell price) in the store's products. */
public class ImageUploadHelper {
    public static final ImageUploadHelper INSTANCE = new ImageUploadHelper();

    public void saveSellPrice(SdkProduct sdkProduct) {
        ProductDao.getInstance().saveProduct(sdkProduct);
    }
}
