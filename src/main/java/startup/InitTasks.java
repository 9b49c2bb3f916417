package startup;

import api.ApiConfig;
import sync.SyncManager;

/** Work the app does once its service reports ready: the cloud config, then the periodic sync. */
public class InitTasks {

    public static void run() {
        ApiConfig.init();
        SyncManager.getInstance().start();
    }
}
