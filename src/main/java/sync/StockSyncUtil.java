package sync;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequest;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.vo.SdkProduct;
import dao.ProductStockDao;

/**
 * Fetches the store's stocks from the server page by page (each page after the last stock id
 * written), then, batch by batch, the products those stocks named that the till does not hold
 * yet; and the check-zero run's start time.
 */
public class StockSyncUtil {
    /** When the last stock update ended (ms). */
    public static long lastSyncTime;
    /** When the running check-zero started its stock update (0: none running). */
    public static long checkZeroStartTime;
    private static boolean running;

    public static void updateStock(String tag, long afterStockId) {
        running = true;
        Map<String, Object> body = new HashMap<>(ApiConfig.commonParams);
        body.put("lastId", afterStockId);
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/product/update-stock"),
                body, ProductStock[].class, tag + "update-stock"));
    }

    public static boolean isRunning() {
        return running;
    }

    /** Products asked for at a time. */
    private static final int PRODUCT_BATCH = 100;

    /** Asks for the next batch of products missing here while an update runs; false when none is left or none runs. */
    public static boolean requestNext(String tag) {
        if (!running) {
            return false;
        }
        List<Long> uids = ProductStockDao.getInstance().takeMissingProductUids(PRODUCT_BATCH);
        if (uids.isEmpty()) {
            return false;
        }
        Map<String, Object> body = new HashMap<>(ApiConfig.commonParams);
        body.put("productUids", uids);
        ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/product/queryProductsByUids"),
                body, SdkProduct[].class, tag + "queryProductsByUids"));
        return true;
    }

    /** A check-zero run starts its stock update now. */
    public static void start() {
        checkZeroStartTime = System.currentTimeMillis();
    }

    /** The update ended. */
    public static void clear() {
        running = false;
        checkZeroStartTime = 0;
        lastSyncTime = System.currentTimeMillis();
    }

    /** The next update starts from the first stock. */
    public static void reset() {
        running = false;
        ProductStockDao.getInstance().reset();
    }
}
