package dao;

import app.printer.config.AppState;

/** After products were synced: what was read of them before is stale. */
public class ProductSyncService {
    private static final ProductSyncService INSTANCE = new ProductSyncService();

    public static ProductSyncService getInstance() {
        return INSTANCE;
    }

    /** The main screen reloads its products, and a running flow rereads its products. */
    public void clearCache() {
        AppState.needsReload = true;
        if (AppState.flowProductCache != null) {
            AppState.flowProductCache.clear();
        }
    }
}
