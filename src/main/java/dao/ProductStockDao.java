package dao;

import app.dao.ProductDao;
import cn.valririo.www.mo.ProductStock;

/** Writes the stocks the server sends, page by page, into the products. */
public class ProductStockDao {
    private static final ProductStockDao INSTANCE = new ProductStockDao();
    /** Stocks written since the last reset. */
    private int savedCount;
    private boolean finished;

    public static ProductStockDao getInstance() {
        return INSTANCE;
    }

    public void saveStocks(ProductStock[] stocks) {
        ProductDao productDao = ProductDao.getInstance();
        for (ProductStock stock : stocks) {
            productDao.updateStock(stock.getProductUid(), stock.getStock());
            savedCount++;
        }
    }

    /** The last page was written. */
    public void finishSave() {
        finished = true;
    }

    /** A new stock update starts. */
    public void reset() {
        savedCount = 0;
        finished = false;
    }

    public int getSavedCount() {
        return savedCount;
    }

    public boolean isFinished() {
        return finished;
    }
}
