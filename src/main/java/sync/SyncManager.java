package sync;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequest;
import app.dao.ProductDao;
import app.printer.config.AppState;
import cn.leapad.valririo.sync.entity.SyncCustomerPointRule;
import cn.leapad.valririo.sync.entity.SyncNotification;
import cn.leapad.valririo.sync.entity.SyncUserTicketTag;
import cn.leapad.valririo.sync.entity.SyncUserTicketTagGroup;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.ThirdPartyDrivePayConfig;
import dao.NotificationDao;
import dao.ProductSyncService;
import repository.PayConfigRepository;

/**
 * Asks the server for the store's changes (products, messages, dining areas with their tables,
 * pay methods, terminal pay configs, the customer point rule, guiders, ticket tags and their
 * groups) when started and every minute after, each time those after the last change it
 * stored; the products go into ProductDao, the messages into NotificationDao, the areas into
 * AppState.restaurantAreas (replacing the one of the same uid), the pay methods into
 * AppState.payMethods (replacing the one of the same code), the terminal pay configs into
 * PayConfigRepository, the point rule into AppState.customerPointRule, the guiders, tags and
 * tag groups into AppState's lists (replacing the one of the same uid), and the main screen
 * reloads its products and its message badge.
 */
public class SyncManager {
    private static final long INTERVAL_MS = 60_000L;
    private static final String TAG = "SyncManager-sync";
    private static SyncManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The id of the last change stored (0: none yet). */
    private long lastChangeId;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            Map<String, Object> body = new HashMap<>(ApiConfig.commonParams);
            body.put("since", lastChangeId);
            ManagerApp.getRequestQueue().add(new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/sync/changes"), body, Change[].class, TAG)
                    .setResponseListener(SyncManager.this::save));
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    /** One change of the store: a product added or changed, a message, a dining area with its tables, a pay method, a terminal pay config, the point rule, a guider, a ticket tag or tag group. */
    static class Change {
        long id;
        SdkProduct product;
        SyncNotification notification;
        SdkRestaurantArea restaurantArea;
        SdkCustomerPayMethod payMethod;
        ThirdPartyDrivePayConfig payConfig;
        SyncCustomerPointRule customerPointRule;
        SdkGuider guider;
        SyncUserTicketTag userTicketTag;
        SyncUserTicketTagGroup userTicketTagGroup;
    }

    public static synchronized SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    /** A sync now, the next a minute later. */
    public void start() {
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    /** The app starts: it holds none of the store's changes yet, and the next sync asks for all of them. */
    public static synchronized void reset() {
        if (instance != null) {
            instance.stop();
        }
        instance = null;
        AppState.restaurantAreas = null;
        AppState.payMethods = null;
        AppState.customerPointRule = null;
        AppState.sdkGuiders.clear();
        AppState.userTicketTags.clear();
        AppState.userTicketTagGroups.clear();
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }

    private void save(ApiRespondData<Change[]> data) {
        if (!data.isSuccess() || data.getResult() == null || data.getResult().length == 0) {
            return;
        }
        ProductDao productDao = ProductDao.getInstance();
        for (Change change : data.getResult()) {
            if (change.product != null && productDao.findByUid(change.product.getUid()) == null) {
                productDao.insertProduct(change.product, 0, true);
            } else if (change.product != null) {
                productDao.updateProduct(change.product, 0, true);
            }
            if (change.notification != null) {
                NotificationDao.getInstance().save(change.notification);
            }
            if (change.restaurantArea != null) {
                AppState.restaurantAreas = AppState.restaurantAreas == null ? new ArrayList<>() : new ArrayList<>(AppState.restaurantAreas);
                AppState.restaurantAreas.removeIf(area -> area.getUid() == change.restaurantArea.getUid());
                AppState.restaurantAreas.add(change.restaurantArea);
            }
            if (change.payMethod != null) {
                AppState.payMethods = AppState.payMethods == null ? new ArrayList<>() : new ArrayList<>(AppState.payMethods);
                AppState.payMethods.removeIf(method -> method.getCode().equals(change.payMethod.getCode()));
                AppState.payMethods.add(change.payMethod);
            }
            if (change.payConfig != null) {
                PayConfigRepository.save(change.payConfig);
            }
            if (change.customerPointRule != null) {
                AppState.customerPointRule = change.customerPointRule;
            }
            if (change.guider != null) {
                AppState.sdkGuiders.removeIf(guider -> guider.getUid() == change.guider.getUid());
                AppState.sdkGuiders.add(change.guider);
            }
            if (change.userTicketTag != null) {
                AppState.userTicketTags.removeIf(tag -> tag.getUid() == change.userTicketTag.getUid());
                AppState.userTicketTags.add(change.userTicketTag);
            }
            if (change.userTicketTagGroup != null) {
                AppState.userTicketTagGroups.removeIf(group -> group.getUid() == change.userTicketTagGroup.getUid());
                AppState.userTicketTagGroups.add(change.userTicketTagGroup);
            }
            lastChangeId = Math.max(lastChangeId, change.id);
        }
        ProductSyncService.getInstance().clearCache();
        LoadingEvent productsChanged = new LoadingEvent();
        productsChanged.setTag(String.valueOf(9));
        BusProvider.getInstance().post(productsChanged);
        RefreshEvent messagesChanged = new RefreshEvent();
        messagesChanged.setType(42);
        BusProvider.getInstance().post(messagesChanged);
    }
}
