package dao;

import java.util.ArrayList;
import java.util.List;

import app.dao.ProductDao;
import cn.valririo.www.mo.ProductStock;

/** Writes the stocks the server sends, page by page, into the products, and keeps the uids of those the till does not hold. */
public class ProductStockDao {
    private static final ProductStockDao INSTANCE = new ProductStockDao();
    /** Stocks written since the last reset. */
    private int savedCount;
    private boolean finished;
    private final List<Long> missingProductUids = new ArrayList<>();

    public static ProductStockDao getInstance() {
        return INSTANCE;
    }

    public synchronized void saveStocks(ProductStock[] stocks) {
        ProductDao productDao = ProductDao.getInstance();
        for (ProductStock stock : stocks) {
            if (productDao.updateStock(stock.getProductUid(), stock.getStock()) == 0) {
                missingProductUids.add(stock.getProductUid());
            }
            savedCount++;
        }
    }

    /** Up to count of the uids of products whose stock came but which the till does not hold; they are then taken out. */
    public synchronized List<Long> takeMissingProductUids(int count) {
        List<Long> batch = missingProductUids.subList(0, Math.min(count, missingProductUids.size()));
        List<Long> taken = new ArrayList<>(batch);
        batch.clear();
        return taken;
    }

    /** The last page was written. */
    public void finishSave() {
        finished = true;
    }

    /** A new stock update starts. */
    public synchronized void reset() {
        savedCount = 0;
        finished = false;
        missingProductUids.clear();
    }

    public int getSavedCount() {
        return savedCount;
    }

    public boolean isFinished() {
        return finished;
    }
}
