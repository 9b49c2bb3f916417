package cn.valririo.www.android_phone_pos.activity.product;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.dao.ProductBatchDao;
import app.dao.ProductCommonAttributeDao;
import app.printer.config.AppConfig;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProductBatch;

/** Takes a flow-out quantity from the product's stocked batches, the oldest first. */
public class BatchQtyAllocator {

    /**
     * Sets the product's batches to the quantities taken from each (in base units: the quantity
     * times its unit's exchange quantity). False, with the product unchanged, when its stocked
     * batches do not cover the quantity; a product without batches always succeeds.
     */
    public static boolean allocate(Product product) {
        long productUid = product.getSdkProduct().getUid();
        if (!AppConfig.batchEnabled || !ProductCommonAttributeDao.getInstance().isEnableBatch(productUid)) {
            return true;
        }
        BigDecimal rest = product.getQty();
        if (product.getProductUnitUid() != null) {
            rest = rest.multiply(product.getExchangeQuantity(product.getProductUnitUid()));
        }
        List<SdkProductBatch> taken = new ArrayList<>();
        for (SdkProductBatch batch : ProductBatchDao.getInstance().queryStockBatches("productUid=? and enabled=? and currentStock>?",
                new String[]{String.valueOf(productUid), "1", "0"})) {
            if (rest.signum() <= 0) {
                break;
            }
            BigDecimal qty = rest.min(batch.getQty());
            batch.setQty(qty);
            taken.add(batch);
            rest = rest.subtract(qty);
        }
        if (rest.signum() > 0) {
            return false;
        }
        product.setProductBatches(taken);
        return true;
    }
}
