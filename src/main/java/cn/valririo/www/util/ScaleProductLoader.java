/*
 * Looks up a scanned scale barcode and, for a non-null callback, reports through exactly one
 * ProductCallback method. A single match is built into a Product by
 * ScaleBarcodeUtil.buildScaleProduct, and several matches are read into a list for the caller to
 * choose from. No match, or a product that cannot be built, is reported as not found. The boolean
 * is true only when onProduct or onMultipleProducts was called.
 */
package cn.valririo.www.util;

import android.database.Cursor;

import app.dao.ProductDao;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ScaleBarcodeSearchResult;
import cn.valririo.www.vo.SdkProduct;
import repository.ScaleBarcodeRepository;

import java.util.ArrayList;
import java.util.List;

public class ScaleProductLoader {

    public static boolean loadScaleProduct(String barcode, ProductCallback callback) {
        if (callback == null) {
            return false;
        }

        ScaleBarcodeSearchResult scaleBarcodeSearchResult = ScaleBarcodeRepository.findScaleBarcode(barcode);
        if (scaleBarcodeSearchResult == null || scaleBarcodeSearchResult.getCursor() == null) {
            callback.onNotFound();
            return false;
        }

        Cursor cursor = scaleBarcodeSearchResult.getCursor();
        try {
            int count = cursor.getCount();
            if (count > 1) {
                List<SdkProduct> products = new ArrayList<>();
                // The cursor starts before the first row, so moveToNext visits every row.
                while (cursor.moveToNext()) {
                    products.add(ProductDao.getInstance().readSdkProduct(cursor));
                }
                callback.onMultipleProducts(products);
                return true;
            } else if (count == 1) {
                cursor.moveToFirst();
                Product product = ScaleBarcodeUtil.buildScaleProduct(scaleBarcodeSearchResult, ProductDao.getInstance().readSdkProduct(cursor));
                if (product != null) {
                    callback.onProduct(product);
                    return true;
                }
            }
        } finally {
            // The cursor is closed before onNotFound runs, and also when reading a row throws.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        // 无结果或无法构建商品
        callback.onNotFound();
        return false;
    }


    public interface ProductCallback {
        void onProduct(Product product);

        void onMultipleProducts(List<SdkProduct> products);

        void onNotFound();
    }
}
