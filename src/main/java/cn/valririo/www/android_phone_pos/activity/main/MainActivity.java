package cn.valririo.www.android_phone_pos.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import adapter.PassedProductAdapter;
import adapter.VirtualCategoryAdapter;
import api.ApiConfig;
import api.AppointmentApi;
import api.MarkNoDialogHelper;
import api.MutiCodeApi;
import app.dao.CheckDao;
import app.dao.DatabaseProvider;
import app.dao.OrderDao;
import app.dao.ProductDao;
import app.dao.ProductTagDao;
import app.main.ui.CategoryAdapter;
import app.main.ui.OrderListener;
import app.main.ui.ProductClickListener;
import app.main.ui.ProductListAdapter;
import app.printer.config.AppConfig;
import app.printer.config.AppState;
import app.printer.config.CurrencyConfig;
import app.printer.config.PrintQueue;
import appointment.AppointmentScanner;
import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import callback.ApiCallback;
import checkout.CheckoutState;
import checkout.SellingData;
import cart.CartPanel;
import categorypick.CategorySelector;
import checkout.CheckoutDialog;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.PopCheckoutDiscount;
import cn.leapad.valririo.sync.entity.SyncNotification;
import cn.leapad.valririo.sync.entity.SyncSelfServiceOrder;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.ImageUploadHelper;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.ProductActionHandler;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.rfid.RfidStatusDialog;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.FlowProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.PopFlowRequestModeSelectDialog;
import cn.valririo.www.android_phone_pos.activity.product.PopProductCheckActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopProductCheckWithStockActivity;
import cn.valririo.www.android_phone_pos.activity.product.ProductQtyChecker;
import cn.valririo.www.android_phone_pos.activity.product.ProductSelectHelper;
import cn.valririo.www.android_phone_pos.activity.product.ProductSelectionHelper;
import cn.valririo.www.android_phone_pos.activity.weborder.DeliverPackageDialogs;
import cn.valririo.www.android_phone_pos.activity.weborder.PopDeliverPackageFragment;
import cn.valririo.www.android_phone_pos.activity.weborder.SingleItemButtonSelectDialog;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.android_phone_pos.view.MyHorizontalScrollView;
import cn.valririo.www.android_phone_pos.view.UpdateDialogFragment;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.oject.PrintJob;
import cn.valririo.www.hardware.printer.oject.PriceLabelReceipt;
import cn.valririo.www.hardware.printer.oject.ProductLabelPrinter;
import cn.valririo.www.hardware.printer.oject.ProductListPrinter;
import cn.valririo.www.mo.LabelPrintProduct;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.mo.ScaleBarcodeSearchResult;
import cn.valririo.www.mo.SdkKitchenProductItem;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.mo.SdkProductCheckHistory;
import cn.valririo.www.otto.AcceptanceNoticeEvent;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.EvvoVelQuickOrderPayEvent;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.MessageUpdateEvent;
import cn.valririo.www.otto.NotifyEvent;
import cn.valririo.www.otto.OrderRingEvent;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.otto.ProductPriceScheduleEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.TakeOutOrderEvent;
import cn.valririo.www.otto.TakeoutNotifyRemindEvent;
import cn.valririo.www.otto.ToastEvent;
import cn.valririo.www.otto.UpdateStorePasswordEvent;
import cn.valririo.www.otto.WebOrderEvent;
import cn.valririo.www.otto.data.CDCustomer;
import cn.valririo.www.service.TakeOutPollingService;
import cn.valririo.www.service.push.GeTuiPushService;
import cn.valririo.www.util.ActionGuard;
import cn.valririo.www.util.BarcodeUtil;
import cn.valririo.www.util.CartAnimUtil;
import cn.valririo.www.util.DateUtil2;
import cn.valririo.www.util.DatetimeUtil;
import cn.valririo.www.util.IndustryCheckKt;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.JsonUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.ScaleBarcodeUtil;
import cn.valririo.www.util.ScaleUtil;
import cn.valririo.www.util.SignUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.UiThreadUtil;
import cn.valririo.www.vo.DeliverBean;
import cn.valririo.www.vo.DeliverGoodsType;
import cn.valririo.www.vo.MessageResult;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkCurrentPrice;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkUpgrade;
import cn.valririo.www.vo.SdkUser;
import cn.valririo.www.vo.SingleItemSelectBean;
import cn.valririo.www.vo.VipUserQuery;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import cn.valririo.www.vo.web_order.ProductOrderTakeAwayInfo;
import cn.valririo.www.vo.web_order.Productorder;
import common.DisplayUtil;
import common.NetworkState;
import common.PayNavigator;
import common.TextFilter;
import config.PrinterRuntimeConfig;
import count.CountScope;
import app.security.Crypto;
import dao.CheckHistoryDao;
import dao.NotificationDao;
import dao.ProductStockDao;
import dao.ProductSyncService;
import data.RemindDispatcher;
import db.SelfServiceOrderTable;
import display.CategoryHighlight;
import display.ClientDisplayNotifier;
import evvovel.EvvoVelView;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;
import feature.FeatureConfig;
import helper.TakeoutOrderUtil;
import api.ApiRequest;
import http.OAuthTokenHelper;
import res.AppResources;
import repository.ScaleBarcodeRepository;
import job.OrderPushJob;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import listener.ProductAddListener;
import log.AppLogger;
import log.Logger;
import mainui.CategoryProductAdapter;
import mark.MarkNoManager;
import me.grantland.widget.AutofitTextView;
import menu.ScanModeMenu;
import message.MessageZBarHelper;
import mode.ActiveMode;
import nav.StartupNavigator;
import net.ApiRequester;
import popup.SubcategoryPopup;
import print.PrintJobManager;
import productgrid.ProductGridAdapter;
import remind.DeliverTimeRemind;
import remind.DeliveryTimeChangeRemind;
import remind.MemoChangeRemind;
import view.TouchEventMonitor;
import service.HandoverService;
import session.SessionUtil;
import settings.CheckoutUtil;
import settings.ConfigUpdater;
import settings.HangOrderRepo;
import settings.PosSettings;
import startup.InitTasks;
import sync.StockSyncUtil;
import sync.SyncManager;
import message.AcceptanceNoticeManager;
import tag.ProductTagType;
import terminal.TerminalInfo;
import upgrade.ApkInstaller;
import upload.Uploader;
import web.TableStatusDao;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main sales screen. The nested mode classes switch the title bar and the
 * bottom bar between the different selling flows.
 * <p>
 * Main screen whose category list, product adapter and popups all change with
 * AppState.status.mode. The same activity serves selling, stock taking, flow and discard work.
 * <p>
 * Each ActiveMode sets AppState.session.mode and reconfigures the shared views in onEnter, and
 * canLeave decides whether the mode may be switched.
 */
public class MainActivity extends BaseActivity {

    // region 预约物品
    class AppointmentSelectState extends SaleMode {
        /**
         * Entering the appointment pick runs the whole sale entry first (mode 1, colours, category
         * list, common views), then narrows it: the mode becomes 13, any earlier selection and
         * amount are cleared, and the hang entries are hidden so the picked lines cannot be hung
         * instead of handed back.
         */
        @Override
        public void onEnter() {
            super.onEnter();
            leftIv.setImageResource(R.drawable.ic_page_back);
            // Mode 13 must be written after super.onEnter, which sets 1. Other code tests for 13:
            // hasPendingExProductWarning skips its expiry check, loadCategoryCursor uses the eshop
            // query, and the cart panel's clearAndBack honours ignoreNextBack only in this mode.
            AppState.session.mode = 13;
            // -1 means no line of the cart is selected; the amount is reset to zero so a total
            // left from an earlier sale does not show under the appointment title.
            AppState.session.sellingData.selectedIndex = -1;
            AppState.session.sellingData.amount = BigDecimal.ZERO;
            titleTv.setText(R.string.select_appointment_product);
            hangGetIv.setVisibility(View.GONE);
            servingLl.setVisibility(View.GONE);
            hang_rl.setVisibility(View.GONE);
            checkoutTv.setText(R.string.product_selected);
        }

        AppointmentSelectState() {
            super();
        }

        /** The appointment being written, as its screen handed it over to have its products picked (request 290). */
        cn.valririo.www.mo.Appointment draft;

        /** The products picked go back to the appointment's screen (request 290), which takes the deposit. */
        @Override
        public void confirm() {
            // An empty pick is refused with a toast and no page opens, so the appointment screen
            // only ever receives at least one line.
            if (!ListUtil.isNotEmpty(AppState.session.sellingData.products)) {
                showToast(R.string.car_empty);
                return;
            }
            // The draft goes back out with request 290. In onActivityResult, RESULT_FIRST_USER
            // stores a new draft (null when no data came back) and re-enters this mode, and
            // RESULT_OK while this mode is current resets the session and returns to saleMode.
            Intent intent = new Intent(MainActivity.this, cn.valririo.www.android_phone_pos.activity.appointment.BakeAppointmentAddActivity.class);
            intent.putExtra("APPOINTMENT", draft);
            startActivityForResult(intent, 290);
        }
    }

    /**
     * onEnter calls super first, so SaleMode briefly sets mode 1 and its views before this class
     * overrides them. SaleMode skips the flow request for hangAddMode only if currentState is
     * already this mode when onEnter runs.
     */
    class HangAddMode extends SaleMode {
        HangAddMode() {
        }

        @Override
        public void onEnter() {
            // Like AppointmentSelectState, the sale entry runs first and this method then replaces
            // the title, the hang entries and the checkout label; the checkout text becomes the
            // hang-add label so the same button adds to the hung order.
            super.onEnter();
            MainActivity.this.leftIv.setImageResource(R.drawable.ic_page_back);
            // The mode is overwritten after SaleMode set it to 1.
            AppState.session.mode = 6;
            MainActivity.this.titleTv.setText(R.string.hang_add);
            MainActivity.this.hangGetIv.setVisibility(View.GONE);
            MainActivity.this.servingLl.setVisibility(View.GONE);
            MainActivity.this.hang_rl.setVisibility(View.GONE);
            MainActivity.this.checkoutTv.setText(R.string.hang_add);
            // The lines go to the hung order on its table (checkoutOrCheckProduct confirms them there).
            HangReceipt receipt = AppState.session.hangReceipt;
            // Only a hung receipt with at least one table ties the sale to a table. A receipt [A,
            // B] copies both tables into a new list and makes A the hangTable; without tables
            // hangTable keeps its value and checkout takes the normal path.
            if (receipt != null && ListUtil.isNotEmpty(receipt.getSdkRestaurantTables())) {
                AppState.session.sellingData.receipt = receipt;
                AppState.session.sellingData.tables = new ArrayList<>(receipt.getSdkRestaurantTables());
                AppState.session.sellingData.hangTable = AppState.session.sellingData.tables.get(0);
            }
        }

        /**
         * Leaving is refused while the cart holds lines (SaleMode's rule). Only when leaving is
         * allowed is hangTable dropped; a refused leave keeps the table so the pending lines can
         * still be added to it.
         */
        @Override
        public boolean canLeave() {
            // Leaving without adding: the next sale is not tied to the hung order's table.
            if (!super.canLeave()) {
                return false;
            }
            AppState.session.sellingData.hangTable = null;
            return true;
        }
    }

    class DiscardListState extends DiscardMode {
        /**
         * The page gets the recorded line when the same SdkProduct is already in the discard list,
         * so its quantity and reason are edited instead of a second line being started; a product
         * not yet listed is sent as it came in. DiscardMode.addProduct is not called here.
         */
        @Override
        public void addProduct(Product product) {
            // use the already recorded product with the same SdkProduct, if any
            Iterator<Product> it = AppState.session.products.iterator();
            // Equivalent to a for-each with break: the first entry whose SdkProduct equals the
            // argument's replaces the argument.
            while (true) {
                if (it.hasNext()) {
                    Product product2 = it.next();
                    if (product2.getSdkProduct().equals(product.getSdkProduct())) {
                        product = product2;
                        break;
                    }
                } else {
                    break;
                }
            }
            PayNavigator.openDiscardProduct(MainActivity.this, product);
        }

        /**
         * The four resource fields and mode 7 are set before super.onEnter because
         * DiscardMode.onEnter reads them to build the title and list button, and its first
         * category click picks the discard adapter from the mode.
         */
        @Override
        public void onEnter() {
            titleRes = R.string.menu_discard;
            listButtonRes = R.string.discard_list;
            deleteWarningRes = R.string.discard_delete_warning;
            exitWarningRes = R.string.check_discard_exit;
            AppState.session.mode = 7;
            super.onEnter();
        }

        /** The list goes to the cloud as one discard record; once it is taken the mode ends. */
        @Override
        public void confirm() {
            if (AppState.session.products.isEmpty()) {
                showToast(R.string.discard_nothing);
                return;
            }
            List<cn.valririo.www.vo.DiscardInventoryItem> items = new ArrayList<>();
            for (Product product : AppState.session.products) {
                items.add(new cn.valririo.www.vo.DiscardInventoryItem(product.getSdkProduct().getUid(), product.getQty(),
                        product.getProductUnitUid(), product.getBaseUnitQty(),
                        product.getSyncDiscardReason() == null ? null : product.getSyncDiscardReason().getUid()));
            }
            // The body starts as a copy of the common parameters so the shared map is not changed;
            // the same cashier is sent as both creator and confirmer.
            Map<String, Object> body = new HashMap<>(ApiConfig.commonParams);
            body.put("cashierUid", AppState.getCashierUid());
            body.put("confirmCashierUid", AppState.getCashierUid());
            body.put("createdDateTime", DateUtil2.getCurrentDateTime());
            body.put("items", items);
            // The tag is registered with addRequestTag so the request belongs to this screen's tag
            // set.
            String tag = TAG + "upload-discard";
            addRequestTag(tag);
            showLoading();
            ApiRequest<Long> request = new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/discardInventory/add"), body, Long.class, tag);
            request.setRetryPolicy(ApiRequest.defaultRetryPolicy());
            // Both outcomes hide the loading dialog. A successful answer clears the list and
            // returns to sale mode through resetDiscardMode; a refused or failed one keeps the
            // list on screen so it can be sent again.
            request.setCallback(new callback.ApiRespondCallback() {
                @Override
                public void success(ApiRespondData<?> data) {
                    hideLoading();
                    if (data.isSuccess()) {
                        showToast(R.string.checked_commit);
                        resetDiscardMode();
                    } else {
                        showToast(data.getAllErrorMessage());
                    }
                }

                @Override
                public void error(ApiRespondData<?> data) {
                    hideLoading();
                    showToast(R.string.net_error_warning);
                }
            });
            ManagerApp.getRequestQueue().add(request);
        }
    }

    class FlowInMode extends ListMode {
        /**
         * Mode 9 is set before ListMode.onEnter, whose first category click builds the flow
         * adapter from it; the totals are computed after so the flow-in pricing rule of
         * computeCartTotals applies.
         */
        @Override
        public void onEnter() {
            AppState.session.mode = 9;
            super.onEnter();
            titleTv.setText(R.string.flow_in_btn);
            fun1Btn.setText(getString(R.string.flow_in_list));
            computeCartTotals();
        }

    }

    /**
     * 调价
     */
    class AdjustPriceMode extends DiscardMode {
        /**
         * Same pattern as DiscardListState: the resources and mode 12 must be in place before
         * DiscardMode.onEnter, which shows them and, for mode 12 with no categories, leaves the
         * product list without an adapter.
         */
        @Override
        public void onEnter() {
            titleRes = R.string.menu_adjust_price;
            listButtonRes = R.string.adjust_price_list;
            deleteWarningRes = R.string.adjust_price_product_delete_warning;
            exitWarningRes = R.string.adjust_price_check_exit;

            AppState.session.mode = 12;
            super.onEnter();
        }

        /**
         * The page opens with the already listed line when the product is in the adjust list
         * (indexOf relies on Product equality), so an earlier new price is edited; an unlisted
         * product goes with quantity zero so the page starts from nothing.
         */
        @Override
        public void addProduct(Product product) {
            super.addProduct(product);
            int index = AppState.session.products.indexOf(product);
            if (index > -1) {
                PayNavigator.startAdjustPrice(MainActivity.this, AppState.session.products.get(index));
            } else {
                product.setQty(BigDecimal.ZERO);
                PayNavigator.startAdjustPrice(MainActivity.this, product);
            }
        }
    }

    /**
     * 2 while the sound pool is loaded (prepareCheckSyncSound), 0 after stopCheckSyncSound;
     * playNotifySounds plays only at 2, so the timer never touches a released pool.
     */
    private int pendingRequestCode;
    private View popupView;
    private TextView popupTitleTv;
    private View headerView;
    /**
     * The EvvoVel order view built by inflateEvvoVel; it stays null until a business-type-6 sale
     * entry inflates it, and most callers test for null first.
     */
    private CheckoutDialog checkoutDialog;
    private PopupWindow popupWindow;
    /**
     * Rebuilt on every mode entry and reset, because each mode loads its own category options.
     */
    private CategoryAdapter categoryAdapter;
    /**
     * Adapter used when a virtual or -998-parent category is shown; it replaces whichever product
     * adapter was on productLs.
     */
    private BaseAdapter categoryItemsAdapter;
    private CartPanel cartPanel;
    private ProductListAdapter productListAdapter;
    private RfidStatusDialog rfidStatusDialog;
    /**
     * Adapter of stock check mode (3); its click listener is checkProductListener, not cartSource.
     */
    private CheckProductCursorAdapter checkProductAdapter;
    private FlowProductCursorAdapter flowProductAdapter;
    /**
     * Despite the name, holds the mode menu pop-up from showModeMenu; the menu's click handler
     * dismisses it.
     */
    private PopupWindow categoryPopup;
    /**
     * 报损适配器
     */
    private DiscardProductCursorAdapter discardProductAdapter;
    /**
     * The option last passed to onCategorySelected; uid 0 swaps in the first category.
     */
    private SdkCategoryOption currentCategoryOption;
    /**
     * Click listener for adapters whose positions index AppState.session.products (combo-free list
     * adapters).
     */
    private OrderListener cartItemListener;
    private ProductClickListener productClickSource;
    boolean isNotFirstEnter;
    private ProductClickListener cartSource;
    private PassedProductAdapter listAdapter;
    private long lastSyncTime;
    /**
     * Click listener for the virtual combo category; positions index AppState.session.comboGroups.
     */
    private OrderListener comboGroupListener;
    private LoadingDialog loadingDialog;
    /**
     * 当前工作模式
     */
    public ActiveMode currentState;
  /**
   * Built once by initStates; identity comparisons against it decide whether canLeave runs before
   * switching.
   */
  private EvvoVelMode evvoVelState;//默认状态
    private HangAddMode hangAddMode;
    /**
     * Must be non-null before loadCategoryCursor, which reads its SdkCategory uid; set by category
     * clicks and by the request-21 answer.
     */
    private SdkCategoryOption selectedCategoryOption;
    /**
     * Owned by this screen: every new query goes through clearProductCursor first, which detaches
     * it from the list and closes it.
     */
    private Cursor productCursor;
    @Bind(R.id.amount_symbol_tv)
    TextView amountSymbolTv;
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.bottom_ll)
    RelativeLayout bottomLl;
    @Bind(R.id.car_info_rl)
    RelativeLayout carInfoRl;
    @Bind(R.id.car_iv)
    ImageView carIv;
    @Bind(R.id.car_ll)
    LinearLayout carLl;
    @Bind(R.id.cart_info_rl)
    RelativeLayout cart_info_rl;
    @Bind(R.id.check_zero_log_iv)
    ImageView checkZeroLogIv;
    @Bind(R.id.checkout_btn)
    TextView checkoutBtn;
    @Bind(R.id.checkout_tv)
    TextView checkoutTv;
    /**
     * 评论消息
     */
    @Bind(R.id.comment_ntf_ll)
    LinearLayout commentNtfLl;
    @Bind(R.id.comment_ntf_msg_tv)
    AutofitTextView commentNtfMsgTv;
    @Bind(R.id.count_ll)
    LinearLayout count_ll;        //分类列表
    @Bind(R.id.count_tv)
    TextView count_tv;
    @Bind(R.id.ctg_ll)
    LinearLayout ctgLl;    //商品列表
    @Bind(R.id.ctg_ls)
    ListView ctgLs;
    @Bind(R.id.discard_amount_tv)
    TextView discardAmountTv;
    @Bind(R.id.discard_bottom_ll)
    LinearLayout discardBottomLl;
    // endregion

    @Bind(R.id.discard_subtotal_tv)
    TextView discardSubtotalTv;
    //选择折扣计算方式
    @Bind(R.id.discount_rules_select_iv)
    ImageView discount_rules_select_iv;
    @Bind(R.id.flow_ntf_ll)
    LinearLayout flowNtfLl;
    @Bind(R.id.flow_ntf_msg_tv)
    TextView flowNtfMsgTv;
    @Bind(R.id.fun1_btn)
    Button fun1Btn;
    /**
     * Kept apart from scaleSearchResult, which is the field the scan and request-8 paths use.
     */
    private ScaleBarcodeSearchResult scaleBarcodeResult;
    @Bind(R.id.hang_get_iv)
    ImageView hangGetIv;
    @Bind(R.id.hang_tv)
    TextView hangTv;
    @Bind(R.id.hang_rl)
    RelativeLayout hang_rl;
    @Bind(R.id.hys_setting)
    ImageView hysSetting;
    @Bind(R.id.hys_title_bar)
    LinearLayout hysTitleBar;
    @Bind(R.id.hys_title_bar_rv)
    RecyclerView hysTitleBarRv;
    private FlowInMode flowInMode;
    private AdjustPriceMode adjustPriceMode;
    AppointmentSelectState appointmentMode;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.left_shadow_iv)
    ImageView leftShadowIv;
    @Bind(R.id.ll_checkout_btn)
    LinearLayout llCheckoutBtn;
    @Bind(R.id.main_car_iv)
    ImageView mainCarIv;
    @Bind(R.id.menu_hsv)
    MyHorizontalScrollView menuHsv;
    @Bind(R.id.message_iv)
    ImageView messageIv;
    @Bind(R.id.message_ll)
    RelativeLayout messageLl;
    @Bind(R.id.message_qty_tv)
    TextView messageQtyTv;
    @Bind(R.id.more_iv)
    ImageView moreIv;
    private ProductGridAdapter productGridAdapter;
    @Bind(R.id.net_status_iv)
    ImageView netStatusIv;
    @Bind(R.id.no_code_iv)
    ImageView noCodeIv;
    @Bind(R.id.ntf_close_iv)
    ImageView ntfCloseIv;
    @Bind(R.id.ntf_ll)
    LinearLayout ntfLl;
    @Bind(R.id.ntf_msg_tv)
    AutofitTextView ntfMsgTv;
    /**
     * Daemon timer that runs playNotifySounds every idleTimeoutMs; replaced by startCheckSyncTimer
     * and cancelled by stopCheckSyncTask.
     */
    private Timer checkSyncTimer;
    @Bind(R.id.opera_ll)
    LinearLayout operaLl;
    private TimerTask refreshTask;
    //弹窗对话框
    private WarningDialogFragment warningDialog;
    @Bind(R.id.product_gv)
    GridView productGv;
    @Bind(R.id.product_ls)
    ListView productLs;
    @Bind(R.id.product_ls_header_tv)
    TextView productLsHeaderTv;
    /**
     * Null before prepareCheckSyncSound and after stopCheckSyncSound.
     */
    private SoundPool soundPool;
    @Bind(R.id.qty_amount_tv)
    TextView qtyAmountTv;
    @Bind(R.id.all_qty_tv)
    TextView qtyTv;
    @Bind(R.id.quick_amount_tv)
    TextView quickAmountTv;
    @Bind(R.id.quick_bottom_rl)
    LinearLayout quickBottomRl;
    @Bind(R.id.quick_checkout_rl)
    LinearLayout quickCheckoutRl;
    @Bind(R.id.quick_currency_tv)
    TextView quickCurrencyTv;
    @Bind(R.id.quick_qty_tv)
    TextView quickQtyTv;
    @Bind(R.id.rfid_title_tv)
    AppCompatTextView rfid_title_tv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.right_shadow_iv)
    ImageView rightShadowIv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.right_tv_clear)
    TextView rightTvClear;
    @Bind(R.id.rl_bottom)
    RelativeLayout rlBottom;
    @Bind(R.id.rl_main)
    RelativeLayout rlMain;
    /**
     * Sound id for the second takeaway platform's low-income orders, loaded in
     * prepareCheckSyncSound.
     */
    private int eleLowIncomeSoundId;
    @Bind(R.id.scan_mode_iv)
    ImageView scan_mode_iv;
    @Bind(R.id.search_iv)
    ImageView searchIv;
    /**
     * 点餐即时消息
     */
    @Bind(R.id.self_order_ntf_ll)
    LinearLayout selfOrderNtfLl;
    @Bind(R.id.self_order_ntf_msg_tv)
    AutofitTextView selfOrderNtfMsgTv;
    @Bind(R.id.serving_iv)
    ImageView servingIv;
    @Bind(R.id.serving_ll)
    RelativeLayout servingLl;
    @Bind(R.id.serving_qty_tv)
    TextView servingQtyTv;
    @Bind(R.id.shopping_card_ll)
    LinearLayout shoppingCardLl;
    private int checkSyncSoundId;//提示音资源id :dingdong
    /**
     * 外卖即时消息
     */
    @Bind(R.id.takeout_ntf_ll)
    LinearLayout takeoutNtfLl;
    @Bind(R.id.takeout_ntf_msg_tv)
    AutofitTextView takeoutNtfMsgTv;
    @Bind(R.id.title_bar)
    LinearLayout titleBar;
    @Bind(R.id.title_bar_left_dv)
    View titleBarLeftDv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    private int warningSoundId;
    /**
     * Set by openSubPage; the request-20 answer consumes it to return to sale mode and refresh the
     * main view.
     */
    private boolean dialogShown = false;
    /**
     * Shared 30 ms debounce stamp for onProductScanned and checkProductListener, so a double tap
     * adds one product.
     */
    public long lastClickTime = 0L;
    /**
     * Period of the notify-sound poll in ms, chosen by startCheckSyncTimer from the interval
     * setting; -1 means the poll is off.
     */
    private int idleTimeoutMs = 180000;
    /**
     * -1 differs from every setting value (0 to 5), so the first startCheckSyncTimer call always
     * acts.
     */
    private int lastSyncMode = -1;
    /**
     * Each sound kind keeps its own last-play stamp so playSyncSound spaces them 3 s apart
     * independently.
     */
    private long lastFlowSyncPlayTime = 0L;
    private long lastLowIncomePlayTime = 0L;
    private final int requestDelayMs = 3000;
    /**
     * -999 stands for all categories; set from the request-21 answer, reset by
     * CheckProductMode.canLeave, and passed to the search page and the category-limited barcode
     * query.
     */
    long categoryUid = -999L;
    /**
     * Read once when the screen is built. When true, several answers re-open the login page and
     * the takeout bar stays hidden.
     */
    private boolean hideTakeoutNtf = IndustryCheckKt.isWholesaleTrade();
    /**
     * Set in onResume after a flow request page answered; the same onResume clears it and the
     * category highlight.
     */
    private boolean isMenuOpen = false;
    /**
     * Called by the subcategory pop-up (productListListener) with the chosen child; the header
     * shows "parent > child" and the product list is reloaded on the UI thread.
     */
    CategorySelector categorySelector = new CategorySelector() {
        @Override
        protected void onCategoryChosen(String parentName, SdkCategoryOption option) {
            String categoryName = getCategoryName(option);
            productLsHeaderTv.setText(parentName + " > " + categoryName);
            productLsHeaderTv.setVisibility(View.VISIBLE);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Categories whose parent uid is -998L skip onCategorySelected. They query the
                    // session's category cursor directly and get a new adapter each time, which
                    // replaces categoryItemsAdapter.
                    if (option.getSdkCategory().getParentUid() == -998L) {
                        CheckoutState session = AppState.session;
                        session.categoryCursor = session.queryCategoryProducts(true, option.getCategoryUid(), null);
                        categoryItemsAdapter = new CategoryProductAdapter(MainActivity.this, AppState.session.categoryCursor, cartItemListener);
                        productLs.setAdapter(categoryItemsAdapter);
                    } else {
                        MainActivity.this.onCategorySelected(option);
                    }
                    MainActivity.this.refreshProductFooter();
                }
            });
        }
    };
    /**
     * Idle time before the HysMode ad page opens, read in onResume; 0 or less means no ad.
     */
    private int hysAdDelay = 0;
    private int menuIndex = 0;
    private boolean isSearching = false;
    /**
     * Stock store that saves the paged stock answers of onHttpRespond and is reset by zero check
     * entry.
     */
    ProductStockDao cartView = ProductStockDao.getInstance();
    /**
     * True while camera scanning drives input; refreshRfidState and isRfidSwitchEnabled branch on
     * it.
     */
    private boolean cameraScanEnabled = false;
    /**
     * The message what that onCaculateEvent posts with a 500 ms delay; uiHandler ignores any other
     * value.
     */
    protected int calcWhat = 4396;
    /**
     * Built while the activity is constructed on the main thread, so the no-argument constructor
     * binds it to the main looper and handleMessage may touch views.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == calcWhat) {
                qtyAmountTv.setText(CurrencyConfig.symbol + NumberUtil.format(AppState.session.sellingData.totalAmount));
                qtyTv.setText(NumberUtil.format(AppState.session.sellingData.totalQty));
                qtyTv.setVisibility(View.VISIBLE);

                // Shrinks the quantity badge from 1.5x to normal size around its centre over 500
                // ms, a pop each time the totals change.
                Animation scaleAnim = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnim.setDuration(500L);
                scaleAnim.setRepeatMode(Animation.RESTART);
                scaleAnim.setFillAfter(false);

                qtyTv.startAnimation(scaleAnim);
            }
        }
    };
    private boolean isAutoAdd = false;

    /**
     * Set by searchBarcodeProduct; AddedHintListener shows one "+1" toast for the next added
     * product and clears it.
     */
    boolean isBarcodeScanning;
    /**
     * True only for a quiet download started in the background; on completion the install then
     * waits for a confirm dialog instead of starting at once.
     */
    private boolean cacheDirty = false;
    private boolean isCheckingOut = false;

    /**
     * Product store used for lookups by uid and barcode searches.
     */
    ProductDao networkManager = ProductDao.getInstance();
    /**
     * Last network icon state shown (1 normal, 5 inner, 3 offline); onDeviceEvent repaints only
     * when it changes.
     */
    private int activeMode = 1;
    private ApkInstaller apkInstaller = null;
    /**
     * Set when a background download finishes while the screen is not active; onResume then shows
     * the install dialog once.
     */
    private boolean isDialogShown = false;
    /**
     * Set by answers to requests 8, 9 and 295; SaleMode.onEnter re-opens the flow request page
     * while it is set, and onResume clears it into isMenuOpen.
     */
    private boolean flowRequestPending = false;
    UpdateDialogFragment updateDialog = null;
    /**
     * Set when a sync refresh event arrives; onResume then runs onSyncFlush unless a search is in
     * progress.
     */
    private boolean isSelling = false;
    /**
     * Failed print events, newest first; every answer to the error dialog clears the list.
     */
    private final List<PrintEvent> printEvents = new ArrayList<>();

    public MainActivity() {
        screenType = 3;
    }

    /**
     * The message entry only exists in plain sale mode and when messages are not hidden; the badge
     * refresh is posted 300 ms later so it runs after the current UI pass.
     */
    private void updateMessageButton() {
        if (AppState.session.mode == 1 && !AppConfig.hideMessage) {
            messageLl.setVisibility(View.VISIBLE);
            messageIv.postDelayed(() -> refreshMessageBadge(), 300L);
        } else {
            messageLl.setVisibility(View.GONE);
        }
    }

    /**
     * When set, the self-order and low-income notice bars stay hidden even when they have text.
     */
    private boolean suppressNotice;

    /**
     * Footer inflated once in onCreate and moved on and off productLs by refreshProductFooter.
     */
    private View footerView;
    private TextView footerTv;


    /**
     * canScrollHorizontally(-1) means more menu lies to the left, (1) to the right; at the start
     * position only the right shadow shows, at the end only the left one.
     */
    private void updateScrollShadows(MyHorizontalScrollView view, int l, int t, int oldl2, int oldt) {
        if (view.canScrollHorizontally(-1)) {
            leftShadowIv.setVisibility(View.VISIBLE);
        } else {
            leftShadowIv.setVisibility(View.GONE);
        }

        if (view.canScrollHorizontally(1)) {
            rightShadowIv.setVisibility(View.VISIBLE);
        } else {
            rightShadowIv.setVisibility(View.GONE);
        }
    }

    /**
     * Repaints the cart bar from sellingData: the amount in both amount fields, and bold, selected
     * styles only while the quantity is above zero.
     */
    private void refreshCheckoutState() {
        BigDecimal totalAmount = AppState.session.sellingData.getTotalAmount();
        amountTv.setText(NumberUtil.format(totalAmount));
        quickAmountTv.setText(NumberUtil.format(totalAmount));

        if (AppState.session.sellingData.totalQty.compareTo(BigDecimal.ZERO) > 0) {
            quickQtyTv.setText(NumberUtil.format(AppState.session.sellingData.totalQty));
            quickQtyTv.setVisibility(View.VISIBLE);
            quickCheckoutRl.setSelected(true);
            quickAmountTv.setTypeface(Typeface.DEFAULT_BOLD);
            quickCurrencyTv.setTypeface(Typeface.DEFAULT_BOLD);
            checkoutTv.setTypeface(Typeface.DEFAULT_BOLD);

            // With work mode 1 and hanging not allowed, the hang button is greyed and disabled
            // even with a full cart.
            if (AppConfig.workMode == 1 && !AppConfig.allowHang) {
                hangTv.setTypeface(Typeface.DEFAULT);
                hangTv.setEnabled(false);
                hangTv.setTextColor(DisplayUtil.getColor(R.color.cart_checkout_btn_tv));
            } else {
                hangTv.setTypeface(Typeface.DEFAULT_BOLD);
                hangTv.setEnabled(true);
                hangTv.setText(R.string.hang);
                hangTv.setTextColor(DisplayUtil.getColor(R.color.white));
            }
        } else {
            quickQtyTv.setVisibility(View.GONE);
            quickCheckoutRl.setSelected(false);
            quickAmountTv.setTypeface(Typeface.DEFAULT);
            quickCurrencyTv.setTypeface(Typeface.DEFAULT);
            checkoutTv.setTypeface(Typeface.DEFAULT);
            hangTv.setTypeface(Typeface.DEFAULT);
            // With an empty cart, work mode 1 turns the hang button into the fetch-hung entry;
            // other work modes show the number of hung orders, e.g. 3 gives the "get hang (3)"
            // text.
            if (AppConfig.workMode == 1) {
                updateHangButton();
            } else {
                int hangCount = AppState.getHangCount();
                hangTv.setText(getString(R.string.get_hang_ph, hangCount));
                hangTv.setEnabled(true);
                hangTv.setTextColor(DisplayUtil.getColor(R.color.grayNull));
            }
        }

        // The discount rule picker appears only in plain sale mode and only when rules exist for
        // the current sale.
        if (AppState.session.mode == 1 && ListUtil.isNotEmpty(AppState.session.sellingData.discountRules)) {
            discount_rules_select_iv.setVisibility(View.VISIBLE);
        } else {
            discount_rules_select_iv.setVisibility(View.GONE);
        }
    }

    private void showCommentNotice(RefreshEvent refreshEvent) {
        // Called through runOnUiThread after an event, so the screen may already be closing.
        if (isFinishing()) {
            return;
        }

        commentNtfLl.setVisibility(View.VISIBLE);
        commentNtfMsgTv.setText(refreshEvent.getContent());
        // The event type is kept on the bar; onClick opens the comments page only when it is 69.
        commentNtfLl.setTag(refreshEvent.getType());
    }

    private void showNewSelfOrderNotice() {
        selfOrderNtfMsgTv.setText(getString(R.string.self_order_new_auto_hang));
        selfOrderNtfLl.setVisibility(suppressNotice ? View.GONE : View.VISIBLE);
    }

    private void showUnhandledSelfOrderCount() {
        // Only self-service orders that already have a table name are counted.
        ArrayList<SyncSelfServiceOrder> syncSelfServiceOrders = SelfServiceOrderTable.getInstance().query("restaurantTableName IS NOT NULL", null);
        selfOrderNtfMsgTv.setText(getString(R.string.self_order_count_un_handler, syncSelfServiceOrders.size()));
        selfOrderNtfLl.setVisibility(suppressNotice ? View.GONE : View.VISIBLE);
    }

    /**
     * Stores a state-0 history entry for the category and mirrors it into AppState.checkHistories:
     * indexOf (by the entry's equality) finds an earlier entry to replace, otherwise it is
     * appended.
     */
    private void recordCategoryCheck(long categoryUid) {
        SdkProductCheckHistory sdkProductCheckHistory = new SdkProductCheckHistory();
        sdkProductCheckHistory.setCategoryUid(categoryUid);
        sdkProductCheckHistory.setDatetime(DateUtil2.getCurrentDateTime());
        sdkProductCheckHistory.setState(0);
        CheckHistoryDao.getInstance().save(sdkProductCheckHistory);
        int index = AppState.checkHistories.indexOf(sdkProductCheckHistory);
        if (index == -1) {
            AppState.checkHistories.add(sdkProductCheckHistory);
        } else {
            AppState.checkHistories.set(index, sdkProductCheckHistory);
        }
    }

    /**
     * Adds one unit to the flow list. The quantity check runs for one unit first; a product
     * already listed (Product equality) is re-checked at its new total, e.g. 2 on the list checks
     * 3, and then incremented in place.
     */
    private void addProductToCart(Product scanProduct) {
        if (!MarkNoDialogHelper.checkQty(BigDecimal.ONE, scanProduct.getSdkProduct())) {
            return;
        }

        int index = AppState.session.products.indexOf(scanProduct);
        if (index > -1) {
            Product shopProduct = AppState.session.products.get(index);

            if (!MarkNoDialogHelper.checkQty(shopProduct.getQty().add(BigDecimal.ONE), scanProduct.getSdkProduct())) {
                return;
            }

            if (!ProductQtyChecker.check(shopProduct, BigDecimal.ONE)) {
                return;
            }

            shopProduct.setQty(shopProduct.getQty().add(BigDecimal.ONE));
            AppState.session.products.set(index, shopProduct);
        } else {
            if (!ProductQtyChecker.check(scanProduct, BigDecimal.ZERO)) {
                return;
            }

            SdkProductUnit selectedUnit = scanProduct.getSdkProduct().getBaseUnit();
            if (selectedUnit != null) {
                Logger.info("back selectedUnit.name = " + selectedUnit.getSyncProductUnit().getName());
                scanProduct.setProductUnitName(selectedUnit.getSyncProductUnit().getName());
                scanProduct.setProductUnitUid(selectedUnit.getSyncProductUnit().getUid());
            }
            AppState.session.products.add(scanProduct);
        }

        // A null event means no new result list; in flow modes this repaints the flow adapter, the
        // categories and the totals.
        onCaculateEvent(null);
    }

    /**
     * Shows the takeaway remind bar in place of the general notice bar and hands a remind object
     * to the dispatcher; the three handled types each read one field from the JSON content, and
     * any other type does nothing.
     */
    private void showTakeoutNotice(TakeoutNotifyRemindEvent event) {
        ProductOrderAndItems order = event.getProductOrderAndItems();
        String content = event.getInfo();
        String orderType = TakeoutOrderUtil.getOrderTypeName(order.getOrderSource(), order.getPlatType(), order.getBusinessType());

        AppLogger.getInstance().log("外卖平台提醒通知 >>> " + content);

        switch (event.getType()) {
            case "173": {
                // Type 173: the deliverTime field is shown with the order's day sequence as its
                // prep remind.
                String time = JsonUtil.getString(content, "deliverTime");
                String msg = "您有1条" + orderType + "备餐提醒!\n派单号【" + order.getDaySeq() + "】预计送达时间:" + time;
                takeoutNtfMsgTv.setText(msg);
                takeoutNtfLl.setVisibility(View.VISIBLE);
                ntfLl.setVisibility(View.GONE);

                DeliverTimeRemind deliverTimeRemind = new DeliverTimeRemind(order, content);
                RemindDispatcher.instance.dispatch(deliverTimeRemind);
            }

            break;

            case "174": {
                // Type 174: the new estimated delivery time.
                String time = JsonUtil.getString(content, "estimateDeliveryTime");
                String msg = "您有1条" + orderType + "变更送达时间提醒!\n派单号【" + order.getDaySeq() + "】修改预计送达时间:" + time;

                takeoutNtfMsgTv.setText(msg);
                takeoutNtfLl.setVisibility(View.VISIBLE);
                ntfLl.setVisibility(View.GONE);

                DeliveryTimeChangeRemind deliveryTimeChangeRemind = new DeliveryTimeChangeRemind(order, content);
                RemindDispatcher.instance.dispatch(deliveryTimeChangeRemind);
            }
            break;

            case "175": {
                // Type 175: the changed memo.
                String memo = JsonUtil.getString(content, "newMemo");
                String msg = "您有1条" + orderType + "修改备注提醒!\n派单号【" + order.getDaySeq() + "】修改备注:" + memo;

                takeoutNtfMsgTv.setText(msg);
                takeoutNtfLl.setVisibility(View.VISIBLE);
                ntfLl.setVisibility(View.GONE);

                MemoChangeRemind memoChangeRemind = new MemoChangeRemind(order, content);
                RemindDispatcher.instance.dispatch(memoChangeRemind);
            }
            break;
        }
    }

    /**
     * Only a visible list gets a footer. It is removed first so it is never attached twice; an
     * empty adapter gets the "no product" text and otherwise the "end of list" text.
     */
    private void refreshProductFooter() {
        if (productLs.getVisibility() == View.VISIBLE) {
            productLs.removeFooterView(footerView);
            if (productLs.getAdapter().getCount() == 0) {
                footerTv.setText(R.string.category_no_product);
                DisplayUtil.addFooter(productLs, 60, footerView, false);
            } else {
                footerTv.setText(R.string.list_end);
                DisplayUtil.addFooter(productLs, 60, footerView, true);
            }
        }
    }

    private void showLoginExpired() {
        showToast("连接主机失败：登录过期，需要重启软件");
    }

    /**
     * The quantity a product gets by default comes from AppState, and the current state decides
     * what adding means.
     */
    private void addProductFromSdk(SdkProduct repoProduct) {
        BigDecimal quantity = AppState.getDefaultQty(repoProduct);
        Product product = new Product(repoProduct, quantity);
        currentState.addProduct(product);
    }


    /**
     * The view argument is not read. dialogShown tells the request-20 answer to return to sale
     * mode.
     */
    private void openSubPage(View page) {
        PayNavigator.openPage(this, null);
        dialogShown = true;
    }

    /**
     * 计算各种数量
     */
    private void computeCartTotals() {
        if (AppState.session.products.size() > 0) {
            BigDecimal qtyStatistic = BigDecimal.ZERO;
            BigDecimal seller = BigDecimal.ZERO;

            int totalkey = AppState.session.products.size();
            // Example, mode 4 with 2 units at 3.00 and 1 unit at 5.00: count 2, quantity 3, amount
            // 11.00.
            for (Product product : AppState.session.products) {
                qtyStatistic = qtyStatistic.add(product.getQty());
                SdkProduct sdkProduct = product.getSdkProduct();

                if (AppState.session.mode == 4) {
                    seller = seller.add(sdkProduct.getBuyPrice().multiply(product.getQty()));
                } else if (AppState.session.mode == 9) {
                    if (AppState.hasAuth(1376879633495704861L)) {
                        seller = seller.add(sdkProduct.getBuyPrice().multiply(product.getQty()));
                    } else {
                        seller = seller.add(sdkProduct.getSellPrice().multiply(product.getBaseUnitQty()));
                    }

                } else if (AppState.session.mode == 7) {
                    if (AppState.hasAuth(1376879633495704861L)) {
                        seller = seller.add(product.getDiscardAmount());
                    }

                } else {
                    seller = seller.add(sdkProduct.getBuyPrice().multiply(product.getQty()));
                }

            }

            // The arguments map to line count, quantity and amount; the line count also enables
            // the list button.
            updateDiscardSummary(totalkey, qtyStatistic, seller);
        } else {
            BigDecimal seller = BigDecimal.ZERO;
            BigDecimal qtyStatistic = BigDecimal.ZERO;

            // An empty list shows zeros and disables the list button.
            updateDiscardSummary(0, qtyStatistic, seller);
        }
    }

    private void showLowIncomeNotice(ProductOrderAndItems order) {
        // With the low-income remind setting off the takeaway bar is hidden; the message update
        // event is posted either way so the message entry recounts.
        if (PosSettings.isLowIncomeRemind()) {
            String msg;
            if (order.isMeituanWaimai()) {
                msg = DisplayUtil.getString(R.string.low_income_order_coming);
            } else {
                msg = DisplayUtil.getString(R.string.ele_low_income_order_coming);
            }

            takeoutNtfMsgTv.setText(msg);
            takeoutNtfLl.setVisibility(suppressNotice ? View.GONE : View.VISIBLE);
            ntfLl.setVisibility(View.GONE);

        } else {
            takeoutNtfLl.setVisibility(View.GONE);
        }

        BusProvider.getInstance().post(new MessageUpdateEvent());
    }

    /**
     * Loads the three message sources before counting, so the badge and its shake reflect all of
     * them.
     */
    private void refreshMessageBadge() {
        MessageZBarHelper.loadOrderMessages();
        MessageZBarHelper.loadSyncMessages();
        MessageZBarHelper.loadNotices();
        int counter = MessageZBarHelper.getUnreadCount();
        if (counter > 0) {
            messageQtyTv.setVisibility(View.VISIBLE);
            messageQtyTv.setText("" + counter);
            messageIv.startAnimation(AnimationUtils.loadAnimation(ManagerApp.getInstance(), R.anim.shake));
        } else {
            messageQtyTv.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the check-sync timer thread, not the UI thread. Flow sync messages play the
     * dingdong; new web or self-service orders play the order sound, gated by
     * ActionGuard.canRemind.
     */
    private void playNotifySounds() {
        MessageZBarHelper.refreshCounts();
        int count = AppState.messageCounter.getMsgWebOrderCount();
        Logger.debug("chl", "timerTask run + web count " + count);
        int count2 = AppState.messageCounter.getMsgFlowSyncCount();
        Logger.debug("chl", "timerTask run + flow  count " + count2);
        int count3 = AppState.messageCounter.getmMsgSelfServiceOrderCount();

        if (count2 > 0) {
            // Plays only while the pool is loaded (pendingRequestCode 2); the stamp also keeps
            // playSyncSound from repeating the dingdong within 3 s.
            if (soundPool != null && pendingRequestCode == 2) {
                int sound = checkSyncSoundId;
                soundPool.play(sound, 1, 1, 0, 0, 1);
                Logger.info("checkSyncTask play");
                lastPlayTime = System.currentTimeMillis();
            }
        }

        if (count > 0 || count3 > 0) {
            if (!ActionGuard.canRemind()) {
                return;
            }

            // let the sync sound finish before the order sound
            if (count2 > 0) {
                // Blocks the timer thread for 3 s, never the UI thread.
                SystemClock.sleep(3000);
            }

            if (soundPool != null && pendingRequestCode == 2) {
                int sound = newOrderSoundId;
                soundPool.play(sound, 1, 1, 0, 0, 1);
                lastOrderPlayTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Selects a starting category: a first -998 entry is skipped in favour of position 1 when
     * there is one; with no categories the check adapter is bound to whatever productCursor holds.
     */
    private void selectDefaultCategory() {
        if (AppState.categoryOptions.size() > 0) {
            if (AppState.categoryOptions.get(0).getSdkCategory().getUid() == -998L) {
                if (categoryAdapter.getCount() > 1) {
                    ctgLs.performItemClick(null, 1, 0);
                }
            } else {
                ctgLs.performItemClick(null, 0, 0);
            }
        } else {
            checkProductAdapter = new CheckProductCursorAdapter(this, productCursor, false);
            checkProductAdapter.setProductClickListener(checkProductListener);
            productLs.setAdapter(checkProductAdapter);
        }
    }
    private View discardModeView;

    /**
     * 查询最新版本信息
     */
    private void queryLatestVersion() {
        // Asks the cloud for an update for this account and client type; the request is signed
        // over the JSON of the parameters with the account password.
        Map<String, Object> param = new HashMap<>(3);
        param.put("account", AppState.valririoAccount.getAccount());
        param.put("clientType", "ANDROID_PHONE_POS_" + "elc".toUpperCase());
        String signature = SignUtil.sign(JsonUtils.getGson().toJson(param), AppState.valririoAccount.getPassword());
        ApiRequester.request(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/version/queryLatestUserUpdateVersion"), this, param, SdkUpgrade.class, null, signature, new ApiCallback() {
            @Override
            public void success(ApiRespondData data) {
                if (data.isSuccess()) {
                    SdkUpgrade sdkUpgrade = (SdkUpgrade) data.getResult();
                    if (sdkUpgrade != null) {
                        String nowAndroidSdkVersion = ActionGuard.getVersionName();
                        // Both the edition and the expiry are compared as strings: an update
                        // applies only when its edition sorts after the running one and its expiry
                        // after now.
                        if (sdkUpgrade.getEdition().compareTo(nowAndroidSdkVersion) > 0
                                && sdkUpgrade.getExpiredDateTime().compareTo(ActionGuard.getNowDateTimeStr()) > 0) {
                            apkInstaller = new ApkInstaller(MainActivity.this);
                            apkInstaller.setDownloadListener(new ApkInstaller.DownloadListener() {
                                @Override
                                public void onProgress(int current, int totalLength) {
                                    // The product is taken in long arithmetic so current × 100
                                    // cannot overflow an int; at 100 the progress dialog is
                                    // closed.
                                    long percent = current * 100L / totalLength;
                                    Logger.log("下载进度>>>>>" + percent + "%");

                                    if (updateDialog != null) {
                                        updateDialog.setProgress((int) percent);
                                        if (percent == 100) {
                                            updateDialog.dismissAllowingStateLoss();
                                            updateDialog = null;
                                        }
                                    }

                                }

                                @Override
                                public void failed() {
                                    if (updateDialog != null) {
                                        updateDialog.dismissAllowingStateLoss();
                                        updateDialog = null;
                                    }
                                }

                                @Override
                                public void success() {
                                    if (updateDialog != null) {
                                        updateDialog.dismissAllowingStateLoss();
                                    }

                                    // cacheDirty tells a quiet download from one the user asked
                                    // for: an asked-for download installs at once, a quiet one
                                    // asks first, or waits for onResume when the screen is not
                                    // active.
                                    if (!cacheDirty) {
                                        apkInstaller.install();
                                    } else {
                                        if (isActive) {
                                            showInstallApkDialog();
                                        } else {
                                            isDialogShown = true;
                                        }
                                    }
                                }
                            });

                            // Quiet updates download in the background on Wi-Fi; without Wi-Fi the
                            // user is asked first because the download is not free.
                            if (sdkUpgrade.getQuiet() != null && sdkUpgrade.getQuiet() == 1) {
                                if (!ActionGuard.isWifiConnected(activity)) {
                                    WarningDialogFragment warningDialogFragment = WarningDialogFragment.newWithTitleAndMessage(getString(cn.valririo.www.android_phone_pos.elc.R.string.title_new_vsesion),
                                            getString(cn.valririo.www.android_phone_pos.elc.R.string.tips_no_wifi_update));
                                    warningDialogFragment.setOkText(getString(cn.valririo.www.android_phone_pos.elc.R.string.update_now));
                                    warningDialogFragment.show(activity);
                                    warningDialogFragment.setResultListener(new BaseDialogFragment.DialogResultListener() {

                                        @Override
                                        public void onClose() {
                                        }

                                        @Override
                                        public void onCancel() {
                                        }

                                        @Override
                                        public void onConfirm(Intent intent) {
                                            startUpgrade(sdkUpgrade);
                                        }
                                    });

                                    return;
                                }

                                cacheDirty = true;
                                apkInstaller.download(sdkUpgrade.getUrl(), sdkUpgrade.getEdition(), ActionGuard.getDownloadDir() + sdkUpgrade.getEdition(), ActionGuard.getDownloadDir());
                                return;
                            }

                            // Non-quiet updates always ask, showing the release notes or a default
                            // text naming the download folder.
                            String news = sdkUpgrade.getNews();
                            if (TextUtils.isEmpty(news)) {
                                news = getString(cn.valririo.www.android_phone_pos.elc.R.string.app_upgrade, ActionGuard.getDownloadDir());
                            }

                            WarningDialogFragment warningDialogFragment = WarningDialogFragment.newWithTitleAndMessage(getString(cn.valririo.www.android_phone_pos.elc.R.string.title_new_vsesion),
                                    news);
                            warningDialogFragment.setOkText(getString(cn.valririo.www.android_phone_pos.elc.R.string.update_now));
                            warningDialogFragment.show(activity);
                            warningDialogFragment.setResultListener(new BaseDialogFragment.DialogResultListener() {

                                @Override
                                public void onClose() {
                                }

                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onConfirm(Intent intent) {
                                    startUpgrade(sdkUpgrade);
                                }
                            });
                        } else {
                            Logger.log("已经是最新版本了");
                        }
                    } else {
                        Logger.log("云端未配置该账号UserUpdateVersion或该更新已过期");
                    }
                } else {
                    Logger.log(getString(cn.valririo.www.android_phone_pos.elc.R.string.query_new_version_error));
                }
            }

            @Override
            public void error(ApiRespondData data) {
                Logger.log(getString(cn.valririo.www.android_phone_pos.elc.R.string.query_new_version_error));
            }
        });
    }

    /**
     * Result 1 (sale done) and -1 both reload the store configuration; 1 resets the session and
     * refreshes the panel, -1 clears the cart. Outside sale mode the back button is clicked, which
     * leaves the current state through goBackState.
     */
    private void onCheckoutResult(int result) {
        if (result == 1 || result == -1) {
            ConfigUpdater.update();
            if (result == 1) {
                AppState.session.reset(false, TAG + " checkoutBack");
                cartPanel.refresh(false);
            } else {
                cartPanel.clear();
            }

            if (AppState.session.mode != 1) {
                leftIv.performClick();
            }
        } else if (result == 998) {
            onTitleRightClick(rightIv);
        } else {
            // Any other result keeps the cart and recomputes discounts, since the page may have
            // changed the customer.
            refreshCartState();
        }
    }

    /**
     * The adapter is detached before the cursor is closed so the list never reads a closed cursor.
     */
    private void clearProductCursor() {
        productLs.setAdapter(null);
        if (productCursor != null && !productCursor.isClosed()) {
            productCursor.close();
            productCursor = null;
        }
    }

    /**
     * 清除历史盘点记录
     */
    private void deleteCheckHistory(long categoryUid) {
        // Zero check records are the ones stored under plan and participant -1.
        if (currentState == checkZeroMode) {
            CheckDao.getInstance().delete("planUid=-1 AND participantUid=-1", new String[0]);
        } else {
            // For one category: its local unplanned records are deleted. Unless its history is
            // already state 1, a cleared history entry is saved and removed from the in-memory
            // list.
            if (categoryUid != -999L) {
                CheckDao.getInstance().delete("syncUid=? AND planUid ISNULL AND participantUid ISNULL", new String[]{"" + categoryUid});
                boolean findHistory = false;
                // Only the first history of the category decides; the loop stops there whether or
                // not it is state 1.
                for (SdkProductCheckHistory history : AppState.checkHistories) {
                    if (history.getCategoryUid() == categoryUid) {
                        if (history.getState() == 1) {
                            findHistory = true;
                        }
                        break;
                    }
                }

                if (!findHistory) {
                    SdkProductCheckHistory clearHistory = new SdkProductCheckHistory();
                    clearHistory.setCategoryUid(categoryUid);
                    CheckHistoryDao.getInstance().save(clearHistory);
                    AppState.checkHistories.remove(clearHistory);
                }
            } else {
                // -999 clears every local unplanned record and rebuilds the history table from
                // scratch.
                CheckDao.getInstance().delete("planUid ISNULL AND participantUid ISNULL", new String[0]);
                DatabaseProvider.getDatabase().execSQL("DROP TABLE IF EXISTS checkHistory");
                CheckHistoryDao.getInstance().createTable();
            }
        }
    }

    /**
     * 清空分类盘点记录
     */
    private void clearCategoryCheck(long categoryUid) {
        // Records with plan and participant null or 0 are local ones. None left deletes the
        // category's history; some left record it as in progress.
        long checkCount = DatabaseProvider.count("product_check", "syncUid=? AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) ", new String[]{"" + categoryUid});
        if (checkCount == 0) {
            deleteCheckHistory(categoryUid);
        } else {
            recordCategoryCheck(categoryUid);
        }
    }

    /**
     * Continues an earlier check: the session list is rebuilt from the saved records with their
     * counted stock and unit, and both adapters repaint their marks.
     */
    private void refreshCheckProducts(List<SdkProductCK> checkedProducts) {
        AppState.session.products.clear();
        for (SdkProductCK checkedProduct : checkedProducts) {
            Product product = new Product(checkedProduct.getSdkProduct(), checkedProduct.getUpdateStock());
            product.setProductUnitName(checkedProduct.getUpdateUnitName());
            product.setProductUnitUid(checkedProduct.getProductUnitUid());
            AppState.session.products.add(product);
        }

        checkProductAdapter.notifyDataSetChanged();
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * 刷新分类的盘点记录
     */
    private void refreshCategoryCheck(long categoryUid) {
        // -999 walks every top-level category and each of its children.
        if (categoryUid == -999L) {
            for (SdkCategoryOption sdkCategoryOption : AppState.categoryOptions) {
                long superCategoryUid = sdkCategoryOption.getSdkCategory().getUid();
                clearCategoryCheck(superCategoryUid);
                List<SdkCategoryOption> subCategoryOptions = AppState.categoryChildren.get(superCategoryUid);
                if (ListUtil.isNotEmpty(subCategoryOptions)) {
                    for (SdkCategoryOption subCategoryOption : subCategoryOptions) {
                        clearCategoryCheck(subCategoryOption.getSdkCategory().getUid());
                    }
                }
            }
        } else {
            clearCategoryCheck(categoryUid);
        }
    }

    /**
     * A single product without a group attribute opens its check page; several products, or one in
     * a group, are each added one unit at a time.
     */
    private void handleSelectedProducts(List<Product> selectProducts) {
        if (selectProducts.size() == 1 && TextUtils.isEmpty(selectProducts.get(0).getSdkProduct().getAttribute5())) {
            openProductCheck(selectProducts.get(0));
        } else {
            for (Product product : selectProducts) {
                addProductToCart(product);
            }
        }
    }

    /**
     * 刷新购物车的状态
     */
    private void refreshCartState() {
        // The discount is marked stale so recalculate redoes it. A customer with a category of
        // non-zero uid uses the category's discount, else the customer's own; no customer uses the
        // default.
        AppState.session.sellingData.discountChanged = true;
        if (AppState.session.sellingData.customer != null) {
            rightIv.setSelected(true);
            // May open the expiry warning dialog; its answer is handled asynchronously.
            hasPendingExProductWarning();
            SdkCustomerCategory sdkCustomerCategory = AppState.session.sellingData.customer.getSdkCustomerCategory();
            if (sdkCustomerCategory != null && sdkCustomerCategory.getUid() != 0) {
                AppState.session.sellingData.customerDiscount = sdkCustomerCategory.getDiscount();
            } else {
                AppState.session.sellingData.customerDiscount = AppState.session.sellingData.customer.getDiscount();
            }
        } else {
            rightIv.setSelected(false);
            AppState.session.sellingData.customerDiscount = NumberUtil.DEFAULT_DISCOUNT;
        }
        AppState.session.recalculate();
    }

    private void updateCheckoutButton() {
        // A non-empty replenish date turns checkout into the red replenish-ticket button.
        boolean isReplenishMode = !TextUtils.isEmpty(PosSettings.getReplenishTicketDateValue());
        if (!isReplenishMode) {
            checkoutTv.setText(cn.valririo.www.android_phone_pos.elc.R.string.quick_checkout);
            checkoutTv.setBackground(getResources().getDrawable(cn.valririo.www.android_phone_pos.elc.R.drawable.cart_checkout_btn));
        } else {
            checkoutTv.setText(cn.valririo.www.android_phone_pos.elc.R.string.replenish_ticket);
            checkoutTv.setBackground(getResources().getDrawable(cn.valririo.www.android_phone_pos.elc.R.drawable.cart_checkout_btn_red));
        }
    }

    /**
     * Leaves zero check: all check history is wiped, the zero flag cleared and sale mode entered
     * directly, without canLeave, so the exit dialog does not show again.
     */
    private void resetCategoryState() {
        deleteCheckHistory(-999L);
        checkZeroLogIv.setVisibility(View.GONE);
        AppState.session.mode = 1;
        AppState.session.checkZero = false;
        AppState.session.products.clear();
        AppState.session.resetMode();
        categoryAdapter = new CategoryAdapter(MainActivity.this);
        ctgLs.setAdapter(categoryAdapter);

        currentState = saleMode;
        currentState.onEnter();
    }

    private void notifyPageListener(int activityCode) {
        // Forwards the code only when the checkout view exists.
        if (checkoutDialog != null) {
            checkoutDialog.notifyActivityCode(activityCode);
        }
    }

    /**
     * The choice is asynchronous: only confirm resets; cancel and close stay in zero check.
     */
    private void showExitZeroCheckDialog() {
        BaseDialogFragment dialogFragment = WarningDialogFragment.newWithMessageRes(cn.valririo.www.android_phone_pos.elc.R.string.check_zero_exit);
        dialogFragment.setResultListener(new BaseDialogFragment.DialogResultListener() {
            @Override
            public void onConfirm(Intent intent) {
                resetCategoryState();
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onCancel() {
            }
        });
        dialogFragment.show(this);
    }

    /**
     * Marks the order as being delivered with the chosen cargo type. Type 32 sets the weight to
     * the summed item quantities times the cargo rate (items of 2 and 3 give 5 × rate); any other
     * type sets weight 1. An unknown order number does nothing.
     */
    private void setOrderCargoType(int cargoType, String orderNo) {
        List<ProductOrderAndItems> orderAndItems = OrderDao.getInstance().query("orderNo=?", new String[]{orderNo}, 1);
        if (ListUtil.isNotEmpty(orderAndItems)) {
            ProductOrderAndItems orderAndItem = orderAndItems.get(0);
            orderAndItem.setState(102);
            orderAndItem.setCargoType(cargoType);
            if (cargoType == 32) {
                BigDecimal outOfPackageCargoWeight = BigDecimal.ZERO;
                for (Item io : orderAndItem.getOrderItems()) {
                    outOfPackageCargoWeight = outOfPackageCargoWeight.add(io.getProductQuantity());
                }

                orderAndItem.setCargoWeight(outOfPackageCargoWeight.multiply(NumberUtil.CARGO_WEIGHT_RATE));
            } else {
                orderAndItem.setCargoWeight(BigDecimal.ONE);
            }

            ArrayList<ProductOrderAndItems> tmpOrderAndItemList = new ArrayList<>();
            tmpOrderAndItemList.add(orderAndItem);
            // The print job manager takes the updated order as a one-element list.
            PrintJobManager.getInstance().addOrders(tmpOrderAndItemList);
        }
    }

    /**
     * Shared exit of discard and price adjust: the list and discard data are cleared, the
     * long-press delete is removed, and sale mode is entered without canLeave.
     */
    private void resetDiscardMode() {
        AppState.session.mode = 1;
        AppState.session.products.clear();
        discardBottomLl.setVisibility(View.GONE);
        AppState.session.resetDiscardData(true);
        categoryAdapter = new CategoryAdapter(MainActivity.this);
        ctgLs.setAdapter(categoryAdapter);
        productLs.setOnItemLongClickListener(null);
        currentState = saleMode;
        currentState.onEnter();
    }

    private void updateHangButton() {
        hangTv.setText(cn.valririo.www.android_phone_pos.elc.R.string.menu_hang_get);
        hangTv.setTextColor(DisplayUtil.getColor(cn.valririo.www.android_phone_pos.elc.R.color.grayNull));
        hangTv.setTypeface(Typeface.DEFAULT_BOLD);
        hangTv.setEnabled(true);
    }

    /**
     * Leaves a flow mode. The flow-out extras (target, bar, 44 dp list offset) are undone first,
     * because the mode is tested before it is set back to 1.
     */
    private void resetFlowMode() {
        moreIv.setVisibility(View.GONE);
        discardBottomLl.setVisibility(View.GONE);
        if (AppState.session.mode == 4) {
            AppState.flowOutTarget = null;
            flowNtfLl.setVisibility(View.GONE);//移除提示
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) operaLl.getLayoutParams();
            params.topMargin = 0;
            operaLl.setLayoutParams(params);
        }
        AppState.session.mode = 1;
        AppState.session.products.clear();
        AppState.session.resetMode();
        categoryAdapter = new CategoryAdapter(MainActivity.this);
        ctgLs.setAdapter(categoryAdapter);
        // Automatic adding, camera scanning and the RFID line end with the flow mode, and the scan
        // entry comes back.
        onModeReset();
        cameraScanEnabled = false;
        refreshRfidState();
        onModeRestored();
        currentState = saleMode;
        currentState.onEnter();
    }

    private void initTitleBar() {
        // The HysMode title bar shows the categories as a horizontal strip whose taps drive ctgLs.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        hysTitleBarRv.setLayoutManager(linearLayoutManager);
        TitleCategoryAdapter titleCategoryAdapter = new TitleCategoryAdapter(this, ctgLs);
        hysTitleBarRv.setAdapter(titleCategoryAdapter);
    }

    private void showFlowExitDialog() {
        // The message depends on flow out or in and on whether the list is empty; any other mode
        // gets an empty message.
        BaseDialogFragment dialogFragment = WarningDialogFragment.newWithMessage(
                AppState.session.mode == 4 ? getString(AppState.session.products.size() > 0 ? cn.valririo.www.android_phone_pos.elc.R.string.flow_out_exit2 : cn.valririo.www.android_phone_pos.elc.R.string.flow_out_exit)
                        : AppState.session.mode == 9 ? getString(AppState.session.products.size() > 0 ? cn.valririo.www.android_phone_pos.elc.R.string.flow_in_exit2 : cn.valririo.www.android_phone_pos.elc.R.string.flow_in_exit)
                        : "");
        dialogFragment.setResultListener(new BaseDialogFragment.DialogResultListener() {
            @Override
            public void onConfirm(Intent intent) {
                resetFlowMode();
            }

            @Override
            public void onClose() {
            }

            @Override
            public void onCancel() {
            }
        });
        dialogFragment.show(this);
    }

    /**
     * Only exists once selectFirstOrAddProduct inflated the add-product stub. With no categories
     * it replaces the lists and the bottom bar and offers adding a product.
     */
    private void updateEmptyView() {
        if (discardModeView != null) {
            if (AppState.categoryOptions.isEmpty()) {
                discardModeView.setVisibility(View.VISIBLE);
                operaLl.setVisibility(View.GONE);
                bottomLl.setVisibility(View.GONE);
                discardModeView.findViewById(cn.valririo.www.android_phone_pos.elc.R.id.add_btn).setOnClickListener(view -> {
                    openSubPage(view);
                });
            } else {
                operaLl.setVisibility(View.VISIBLE);
                bottomLl.setVisibility(View.VISIBLE);
                discardModeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the products of the category at position. Three uids are special: -998 shows the
     * virtual combo items, -997 the passed products, -996 the products of the option's parent; all
     * others use a cursor.
     */
    private void loadCategoryProducts(int position) {
        selectedCategoryOption = AppState.categoryOptions.get(position);
        long categoryUid = selectedCategoryOption.getSdkCategory().getUid();
        if (categoryUid == -998L) {
            AppState.session.virtualCategoryItems = AppState.session.loadVirtualCategoryItems(true, 0L, null);
            categoryItemsAdapter = new VirtualCategoryAdapter(this, AppState.session.virtualCategoryItems, comboGroupListener);
            productLs.setAdapter(categoryItemsAdapter);
            return;
        }

        if (categoryUid == -997L) {
            AppState.session.passedProducts = ProductDao.getInstance().queryPassProductList();
            listAdapter = new PassedProductAdapter(this, AppState.session.passedProducts, cartItemListener);
            productLs.setAdapter(listAdapter);
            return;
        }

        if (categoryUid == -996L) {
            showCategoryProducts(selectedCategoryOption);
            return;
        }

        //商品显示
        clearProductCursor();
        loadCategoryCursor();
        // The mode picks the adapter as in onCategorySelected: 3 check, 7 and 12 discard, 4, 5 and
        // 9 flow, all others list or grid.
        if (AppState.session.mode == 3) {
            checkProductAdapter = new CheckProductCursorAdapter(MainActivity.this, productCursor, false);
            checkProductAdapter.setProductClickListener(checkProductListener);
            productLs.setAdapter(checkProductAdapter);
        } else if (AppState.session.mode == 7 || AppState.session.mode == 12) {
            discardProductAdapter = new DiscardProductCursorAdapter(MainActivity.this, productCursor, false);
            discardProductAdapter.setProductClickListener(cartSource);
            productLs.setAdapter(discardProductAdapter);
        } else if (AppState.session.mode == 4 || AppState.session.mode == 5
                || AppState.session.mode == 9) {
            flowProductAdapter = new FlowProductCursorAdapter(MainActivity.this, productCursor, false);
            flowProductAdapter.setProductClickListener(cartSource);
            productLs.setAdapter(flowProductAdapter);
        } else {
            //只有普通模式上才有的
            if (AppConfig.mainProductShowType == 4) {
                productGridAdapter = new ProductGridAdapter(MainActivity.this, productCursor, false);
                productGridAdapter.setProductClickListener(cartSource);
                productGv.setAdapter(productGridAdapter);
                productGv.setVisibility(View.VISIBLE);
                productLs.setVisibility(View.GONE);
            } else {
                productListAdapter = new ProductListAdapter(MainActivity.this, productCursor, false);
                productListAdapter.setProductClickListener(cartSource);
                productLs.setAdapter(productListAdapter);

                productGv.setVisibility(View.GONE);
                productLs.setVisibility(View.VISIBLE);
            }


        }
    }
    /**
     * Id after which the next stock page starts; 0 asks for the first page.
     */
    private int lastProductStockId;

    /**
     * Builds productCursor for the single selected category, so selectedCategoryOption and its
     * SdkCategory must be non-null. Modes 1, 2, 6 and 13 use the eshop query. Mode 3 passes null
     * bounds while currentState is checkProductMode and -1 bounds otherwise. All other modes use the
     * ordered category query.
     */
    private void loadCategoryCursor() {
        List<Long> categoryUids = new ArrayList<>();
        categoryUids.add(selectedCategoryOption.getSdkCategory().getUid());

        // Sale-like modes are limited to 200 rows.
        switch (AppState.session.mode) {
            case 1:
            case 2:
            case 6:
            case 13:
                productCursor = ProductDao.getInstance().queryEshopByCategories(categoryUids, 200);
                return;
            case 3:
                if (currentState == checkProductMode) {
                    productCursor = ProductDao.getInstance().queryStockTakingDefault(null, null, false, categoryUids);
                } else {
                    productCursor = ProductDao.getInstance().queryStockTakingDefault(-1L, -1L, false, categoryUids);
                }
                return;
            default:
                productCursor = ProductDao.getInstance().queryByCategoryIdsOrdered(categoryUids);
                break;
        }
    }

    private void onCategorySelected(SdkCategoryOption sdkCategoryOption) {
        long categoryUid = sdkCategoryOption.getCategoryUid();
        if (categoryUid == 0) {
            // uid 0 falls back to the first category
            currentCategoryOption = AppState.categoryOptions.get(0);
            ctgLs.performItemClick(null, 0, 0);
            return;
        }

        currentCategoryOption = sdkCategoryOption;

        // Both fields get the same option so later reloads and confirm use it.
        selectedCategoryOption = sdkCategoryOption;
        clearProductCursor();
        loadCategoryCursor();

        // The mode picks the adapter: 3 uses the check adapter with checkProductListener, 7 and 12
        // use discard, and 4, 5 and 9 use flow. Any other mode uses the list adapter, or the grid
        // when productShowStyle is 4. Only the last two branches switch GridView and ListView
        // visibility. The first three leave it as it was.
        int mode = AppState.session.mode;
        if (mode == 3) {
            checkProductAdapter = new CheckProductCursorAdapter(MainActivity.this, productCursor, false);
            checkProductAdapter.setProductClickListener(checkProductListener);
            productLs.setAdapter(checkProductAdapter);
        } else if (mode == 7 || mode == 12) {
            discardProductAdapter = new DiscardProductCursorAdapter(MainActivity.this, productCursor, false);
            discardProductAdapter.setProductClickListener(cartSource);
            productLs.setAdapter(discardProductAdapter);
        } else if (mode == 4 || mode == 5 || mode == 9) {
            flowProductAdapter = new FlowProductCursorAdapter(MainActivity.this, productCursor, false);
            flowProductAdapter.setProductClickListener(cartSource);
            productLs.setAdapter(flowProductAdapter);
        } else if (AppConfig.mainProductShowType != 4) {
            productListAdapter = new ProductListAdapter(MainActivity.this, productCursor, false);
            productListAdapter.setProductClickListener(cartSource);
            productLs.setAdapter(productListAdapter);
            productGv.setVisibility(View.GONE);
            productLs.setVisibility(View.VISIBLE);
        } else {
            productGridAdapter = new ProductGridAdapter(MainActivity.this, productCursor, false);
            productGridAdapter.setProductClickListener(cartSource);
            productGv.setAdapter(productGridAdapter);
            productGv.setVisibility(View.VISIBLE);
            productLs.setVisibility(View.GONE);
        }
    }

    /**
     * Looks for unfinished local check records (of one category, or all for -999 and 0) and, when
     * there are any, asks whether to continue or reset them. The dialog cannot be cancelled by
     * touching outside.
     */
    private void checkLastCheck(long categoryUid) {
        Logger.debug("getLastCheck categoryUid = " + categoryUid);
        CheckDao checkDao = CheckDao.getInstance();
        final List checkList;
        if (categoryUid == -999L || categoryUid == 0) {
            checkList = checkDao.query("planUid ISNULL AND participantUid ISNULL", null);
        } else {
            checkList = checkDao.query("syncUid=? AND planUid ISNULL AND participantUid ISNULL", new String[]{"" + categoryUid});
        }

        Logger.debug("getLastCheck funPLUs = " + AppState.session.products);
        if (checkList.size() > 0) {
            WarningDialogFragment warningDialogFragment = WarningDialogFragment.newWithMessageRes(R.string.has_check_history);
            warningDialogFragment.setSingleButtonMode(false);
            warningDialogFragment.setOkText(getString(R.string.continue_last_check));

            warningDialogFragment.setShowCloseButton(false);
            warningDialogFragment.setDialogCancelable(false);
            warningDialogFragment.setCancelText(getString(R.string.reset_last_check));
            warningDialogFragment.setResultListener(new BaseDialogFragment.DialogResultListener() {
                // Continue: the records become the session's check list.
                @Override
                public void onConfirm(Intent intent) {
                    //继续上次
                    refreshCheckProducts(checkList);
                }

                @Override
                public void onCancel() {
                    //重置
                    deleteCheckHistory(categoryUid);
                }

                @Override
                public void onClose() {
                    deleteCheckHistory(categoryUid);
                    loadCategoryCursor();
                    checkProductAdapter.changeCursor(productCursor);
                    categoryAdapter.notifyDataSetChanged();
                }

            });
            warningDialogFragment.show(MainActivity.this);
        }
    }

    /**
     * 流出模式选择
     */
    private void showModeMenu() {
        // The menu picks the flow input (scanner, camera, RFID) and whether scans add
        // automatically or ask for a quantity.
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popView = mLayoutInflater.inflate(R.layout.flow_check_menu, (ViewGroup) getWindow().getDecorView(), false);
        final TextView scannerModeTv = (TextView) popView.findViewById(R.id.scanner_mode_tv);
        final TextView cameraModeTv = (TextView) popView.findViewById(R.id.camera_mode_tv);
        final TextView rfidModeTv = (TextView) popView.findViewById(R.id.rfid_mode_tv);
        final TextView autoAddTv = (TextView) popView.findViewById(R.id.auto_add_tv);
        final TextView manualInputTv = (TextView) popView.findViewById(R.id.manual_input_tv);
        boolean supportCamera = AppState.supportCamera();
        // Which of the two scan entries is greyed depends on supportCamera, and the scanner entry
        // refuses when it is false.
        if (supportCamera) {
            cameraModeTv.setTextColor(DisplayUtil.getColor(R.color.hang_disable));
        } else {
            scannerModeTv.setTextColor(DisplayUtil.getColor(R.color.hang_disable));
        }

        if (!rfidSupported) {
            rfidModeTv.setTextColor(DisplayUtil.getColor(R.color.hang_disable));
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.camera_mode_tv:
                        //相机扫码
                        PayNavigator.openCameraMode(activity);
                        cameraScanEnabled = false;
                        inOutChangeMode();
                        refreshRfidState();
                        break;
                    case R.id.scanner_mode_tv:
                        //扫码枪扫码
                        if (!supportCamera) {
                            showToast(R.string.device_hs_not_camera);
                            return;
                        }
                        cameraScanEnabled = false;
                        inOutChangeMode();
                        refreshRfidState();
                        PayNavigator.openScannerMode(activity);
                        break;
                    case R.id.rfid_mode_tv:
                        //射频扫码
                        if (rfidSupported) {
                            PayNavigator.openRfidMode(MainActivity.this);
                        } else {
                            showToast(R.string.device_nnot_support_rfid);
                            return;
                        }
                        break;
                    // Auto add and manual input are saved to settings and mirrored into AppConfig
                    // so FlowOutMode reads them at once.
                    case R.id.auto_add_tv:
                        PosSettings.setFlowOutMode(1);
                        AppConfig.flowOutMode = 1;
                        break;
                    case R.id.manual_input_tv:
                        PosSettings.setFlowOutMode(0);
                        AppConfig.flowOutMode = 0;
                        break;
                }
                if (categoryPopup != null && categoryPopup.isShowing()) {
                    categoryPopup.dismiss();
                }
            }
        };
        scannerModeTv.setOnClickListener(onClickListener);
        cameraModeTv.setOnClickListener(onClickListener);
        autoAddTv.setOnClickListener(onClickListener);
        manualInputTv.setOnClickListener(onClickListener);
        rfidModeTv.setOnClickListener(onClickListener);

        autoAddTv.setActivated(false);
        manualInputTv.setActivated(false);
        // Only the saved add mode is marked; none of the input entries is.
        int flowOutMode = AppConfig.flowOutMode;
        if (flowOutMode == 1) {
            autoAddTv.setActivated(true);
        } else if (flowOutMode == 0) {
            manualInputTv.setActivated(true);
        }
        scannerModeTv.setActivated(false);
        cameraModeTv.setActivated(false);
        rfidModeTv.setActivated(false);

        categoryPopup = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        categoryPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        categoryPopup.setOutsideTouchable(true);
        categoryPopup.setFocusable(true);
        categoryPopup.setElevation(10);
        categoryPopup.showAsDropDown(moreIv, -10, -25);
        // The window is dimmed while the menu shows and restored when it closes, however it
        // closes.
        setBackgroundAlpha(0.7f);
        categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
    }

    /**
     * 更新库存
     */
    private void sendStockUpdate() {
        // Asks for the stock page after lastProductStockId. onHttpRespond accepts answers whose
        // tag contains "update-stock" and is registered.
        StockSyncUtil.updateStock(TAG, lastProductStockId);
        String data = TAG + "update-stock";
        addRequestTag(data);
        Logger.debug("onHttpRespond 00 data = " + data);
    }

    private void showDeliverGoodsTypeDialog(final DeliverGoodsType deliverGoodsType, final String orderUid) {
        final List<DeliverGoodsType.CargoTypesBean> cargoTypes = deliverGoodsType.getCargoTypes();
        ArrayList<SingleItemSelectBean> singleItemSelectBeans = new ArrayList<>();
        // One choice per cargo type, in list order, so the chosen position indexes cargoTypes.
        for (int i = 0; i < cargoTypes.size(); i++) {
            singleItemSelectBeans.add(new SingleItemSelectBean(cargoTypes.get(i).getTypeName()));
        }
        BaseDialogFragment deliverDialog = SingleItemButtonSelectDialog
                .newInstance(DisplayUtil.getString(R.string.title_deliver_goods_type), DisplayUtil.getString(R.string.deliver), singleItemSelectBeans, -1);
        deliverDialog.show(activity);
        deliverDialog.setResultListener(new BaseDialogFragment.DialogResultListener() {
            @Override
            public void onConfirm(Intent intent) {

                int defaultPosition = intent.getIntExtra("defaultPosition", -1);
                DeliverGoodsType.CargoTypesBean bean = cargoTypes.get(defaultPosition);
                int purpose = bean.getType();
                setOrderCargoType(purpose, orderUid);

            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onClose() {

            }
        });

    }

    /**
     * Picks a cargo type for delivery platforms 8 and 4. A configured type (not -1) is applied at
     * once; a cached type list opens the choice dialog; otherwise the list is queried. Other
     * platforms do nothing.
     */
    private void requestDeliverGoodsType(final String orderUid, final int deliver) {
        String logistiName;
        switch (deliver) {
            case 8:
                logistiName = Productorder.LogisticsPlatform.ShanSong.name();
                if (AppConfig.shanSongCargoType != -1) {
                    setOrderCargoType(AppConfig.shanSongCargoType, orderUid);
                    return;
                } else {
                    if (AppConfig.shanSongGoodsType != null && ListUtil.isNotEmpty(AppConfig.shanSongGoodsType.getCargoTypes())) {
                        showDeliverGoodsTypeDialog(AppConfig.shanSongGoodsType, orderUid);
                        return;
                    }
                }
                break;
            case 4:
                logistiName = Productorder.LogisticsPlatform.ShunFeng.name();
                if (AppConfig.shunFengCargoType != -1) {
                    setOrderCargoType(AppConfig.shunFengCargoType, orderUid);
                    return;
                } else {
                    if (AppConfig.shunFengGoodsType != null && ListUtil.isNotEmpty(AppConfig.shunFengGoodsType.getCargoTypes())) {
                        showDeliverGoodsTypeDialog(AppConfig.shunFengGoodsType, orderUid);
                        return;
                    }
                }
                break;
            default:
                return;
        }

        final ApiCallback<DeliverGoodsType> callback = new ApiCallback<DeliverGoodsType>() {
            @Override
            public void success(final ApiRespondData<DeliverGoodsType> deliverGoodsTypeApiRespondData) {
                if (deliverGoodsTypeApiRespondData.isSuccess()) {
                    final DeliverGoodsType deliverGoodsType = deliverGoodsTypeApiRespondData.getResult();
                    // A fetched list is cached in AppConfig so the next order of the same platform
                    // skips the query, and the dialog is shown on the UI thread.
                    if (deliverGoodsType != null && !ListUtil.isEmpty(deliverGoodsType.getCargoTypes())) {
                        if (4 == deliver) {
                            AppConfig.shunFengGoodsType = deliverGoodsType;
                        } else if (8 == deliver) {
                            AppConfig.shanSongGoodsType = deliverGoodsType;
                        }
                        runOnUiThread(() -> showDeliverGoodsTypeDialog(deliverGoodsType, orderUid));
                    } else {
                        showToast(R.string.can_not_get_message);
                    }
                } else {
                    // A refused query shows only its first message.
                    String[] message = deliverGoodsTypeApiRespondData.getMessages();
                    Logger.log("cargo", " error message : " + message);
                    if (message != null && message.length > 0) {
                        ManagerApp.getInstance().showToast(message[0]);
                    }
                }

            }

            @Override
            public void error(ApiRespondData<DeliverGoodsType> deliverGoodsTypeApiRespondData) {

            }
        };
        MarkNoDialogHelper.queryDeliverGoodsType(logistiName, 104, callback);
    }

    private void showInstallApkDialog() {
        BaseDialogFragment result = WarningDialogFragment.newWithTitleAndMessage(getString(R.string.hint_apk_install_now), DisplayUtil.getString(R.string.message_install_app_hint));
        result.show(activity);
        result.setResultListener(new BaseDialogFragment.DialogResultListener() {
            @Override
            public void onConfirm(Intent intent) {
                apkInstaller.install();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onClose() {

            }
        });
    }

    /**
     * Shows the newest failure (events are inserted at the front), replacing any open dialog.
     * Retry re-queues every collected job at its index, marked as retry with status 0; any answer
     * empties the list.
     */
    private void showPrintErrorDialog() {
        if (printEvents.size() == 0) {
            return;
        }

        if (warningDialog != null) {
            warningDialog.dismissAllowingStateLoss();
        }
        warningDialog = WarningDialogFragment.newWithTitleAndMessage("厨打", printEvents.get(0).getPrintErrorMsg());
        warningDialog.setCancelText("忽略");
        warningDialog.setOkText("重试");
        warningDialog.setResultListener(new BaseDialogFragment.DialogResultListener() {
            @Override
            public void onConfirm(Intent intent) {
                for (PrintEvent printEvent : printEvents) {
                    PrintJob printJob = printEvent.getPrintJob();
                    printJob.setRetryPrint(true);
                    printJob.setStatus(0);
                    PrintQueue.instance.addJob(printJob, printJob.getIndex());
                }

                printEvents.clear();
            }

            @Override
            public void onCancel() {
                printEvents.clear();
            }

            @Override
            public void onClose() {
                printEvents.clear();
            }
        });
        warningDialog.show(MainActivity.this);
    }

    /**
     * 接口数据异常返回
     */
    private void handleRespondError(ApiRespondData respondData) {
        // No transport error means the server refused, so its messages are shown; a transport
        // error gives the network dialog when enabled, else a toast.
        if (respondData.getVolleyError() == null) {
            showToast(respondData.getAllErrorMessage());
        } else {
            if (showNetWarning) {
                NetWarningDialogFragment.newInstance().show(MainActivity.this);
            } else {
                showToast(R.string.net_error_warning);
            }
        }
    }

    /**
     * Asks for package count and weight for a self-delivered order. A positive count marks the
     * order (state 102, no cargo type, count, weight, packing flag) and hands it to the print job
     * manager; zero does nothing.
     */
    private void showPackageDialog(int platform, String orderNo) {
        List<ProductOrderAndItems> items = OrderDao.getInstance().query("orderNo=?", new String[]{orderNo}, 1);

        if (ListUtil.isEmpty(items)) {
            return;
        }

        ProductOrderAndItems order = items.get(0);
        DeliverPackageDialogs.show(this, order.getTotalQuantity(), MarkNoDialogHelper.getPlatform(platform), new PopDeliverPackageFragment.PackageConfirmListener() {
            @Override
            public void onConfirm(BigDecimal num, BigDecimal weight, boolean isNeedPack) {
                if (num.compareTo(BigDecimal.ZERO) > 0) {
                    if (ActionGuard.isFastClick()) {
                        return;
                    }

                    Logger.info("打包信息：数量=", num, "，重量=", weight, "，平台打包=", isNeedPack);

                    order.setState(102);
                    order.setCargoType(null);
                    order.setCargoNum(num);
                    order.setCargoWeight(weight);
                    order.setIsNeedPackage(isNeedPack ? 1 : 0);

                    ArrayList<ProductOrderAndItems> tempOrders = new ArrayList<>(1);
                    tempOrders.add(order);
                    PrintJobManager.getInstance().addOrders(tempOrders);
                }
            }
        });
    }

    private void openProductCheck(Product product) {
        Intent intent;
        // Flow out uses the page that shows stock and marks the call as adding.
        if (AppState.session.mode == 4) {
            intent = new Intent(MainActivity.this, PopProductCheckWithStockActivity.class);
            intent.putExtra("addProduct", true);
        } else {
            intent = new Intent(MainActivity.this, PopProductCheckActivity.class);
        }

        // The entry in AppState.session.products with the same SdkProduct is passed instead of the
        // argument. Without a match, the argument itself is sent.
        for (Product p : AppState.session.products) {
            if (p.getSdkProduct().equals(product.getSdkProduct())) {
                product = p;
                break;
            }
        }

        intent.putExtra("tag_from", "FlowOut");
        intent.putExtra("product", product);
        PayNavigator.startPopActivity(MainActivity.this, intent);
    }

    /**
     * Hangs the cart on the first table. A free table (state 0) gets a new table hang; state 3 is
     * refused; states 1 and 2 add to the table's first unpaid receipt, or create one when all are
     * paid. The receipt is saved and marked 2, and the cart reset.
     */
    private void confirmHangTable() {
        final SdkRestaurantTable confirmedTable = AppState.session.sellingData.tables.get(0);
        String message = confirmedTable.getRestaurantAreaName().concat(".").concat(confirmedTable.getName());

        BaseDialogFragment smsOpenDialog = WarningDialogFragment.newWithTitleAndMessage(getString(R.string.self_order_hang_confirm), getString(R.string.self_order_hang_table, message));
        smsOpenDialog.setResultListener(new BaseDialogFragment.DialogResultListener() {
            @Override
            public void onConfirm(Intent intent) {
                int state = confirmedTable.getShowState();
                int customerCount = AppState.session.sellingData.receipt.getPeopleNum();
                if (state == 0) {
                    CheckoutUtil.createTableHang("", AppState.session.sellingData, customerCount, AppState.session.sellingData.tables);
                    MarkNoDialogHelper.saveHangOrder(AppState.session.sellingData.receipt);
                    HangOrderRepo.updateOrderState(AppState.session.sellingData.receipt.getOrderNo(), 2);
                    cartPanel.reset();
                    showToast(R.string.hang_myself_success);
                } else {
                    if (state == 3) {
                        //被合台，不可分台
                        showToast(R.string.combined_can_not_split);
                    } else if (state == 1 || state == 2) {
                        List<HangReceipt> hangReceipts = HangOrderRepo.getHangReceipts(confirmedTable);
                        if (ListUtil.isNotEmpty(hangReceipts)) {
                            HangReceipt noPayOrder = null;
                            for (HangReceipt hangReceipt : hangReceipts) {
                                if (hangReceipt.getPayFlag() == 0) {
                                    noPayOrder = hangReceipt;
                                    break;
                                }
                            }

                            if (noPayOrder != null) {
                                CheckoutUtil.restoreHang(noPayOrder, AppState.session.sellingData, true);
                            } else {
                                CheckoutUtil.createTableHang("", AppState.session.sellingData, customerCount, AppState.session.sellingData.tables);
                            }

                            MarkNoDialogHelper.saveHangOrder(AppState.session.sellingData.receipt);
                            HangOrderRepo.updateOrderState(AppState.session.sellingData.receipt.getOrderNo(), 2);
                        }
                        cartPanel.reset();
                        showToast(R.string.hang_myself_success);

                        // Type 33 tells other screens that the table's orders changed.
                        RefreshEvent refreshEvent = new RefreshEvent();
                        refreshEvent.setType(33);
                        BusProvider.getInstance().post(refreshEvent);
                    }
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onClose() {

            }
        });
        smsOpenDialog.show(this);
    }
  private ProductClickListener checkProductListener;
  /**
   * The default state that goBackState and the exit paths return to.
   */
  private SaleMode saleMode;
  private RefundMode refundMode;
  private CheckProductMode checkProductMode;
  private HysMode hysMode;
  private CheckZeroMode checkZeroMode;
  private DiscardListState discardMode;
  private FlowOutMode flowOutMode;
  private RecordMode recordMode;
  /**
   * Time of the last touch or resume; the ad and idle-flush timers measure from it.
   */
  private long lastActionTime = 0L;

    private class AddedHintListener extends ProductAddListener {
        /**
         * Step of the cart controller: after the default handling, a scanned product gets one "+1"
         * toast and the scan flag is cleared.
         */
        @Override
        public boolean onProductAdded(Product product) {
            super.onProductAdded(product);

            if (isBarcodeScanning) {
                showToast(product.getSdkProduct().getName() + " +1");
                isBarcodeScanning = false;
            }

            return true;
        }
    }

  /**
   * A cashier with the handover-page authorization picks on a page. Otherwise, with sale tickets
   * present handover starts at once, else after a warning; the loading dialog's tag returns in
   * onLoadingEvent, which goes to the login page.
   */
  private void startHandover(SdkCashier cashier) {
    if (cashier.hasAuth(1382324675028873891L)) {
      PayNavigator.openHandover(this);
    } else if (AppState.sellTickets.size() > 0) {
      String handoverTag = TAG + "handover";
      addRequestTag(handoverTag);
      (loadingDialog = LoadingDialog.newInstance(handoverTag, DisplayUtil.getString(R.string.handover_ing))).show(this);
      HandoverService.startHandover(this, null, handoverTag);
    } else {
      BaseDialogFragment fragment = WarningDialogFragment.newWithMessageRes(R.string.handover_warning);
      fragment.setResultListener(new BaseDialogFragment.DialogResultListener() {
        @Override
        public void onConfirm(Intent intent) {
          String handoverTag = TAG + "handover";
          addRequestTag(handoverTag);
          loadingDialog = LoadingDialog.newInstance(handoverTag,
              DisplayUtil.getString(R.string.handover_ing));
          loadingDialog.show(MainActivity.this);
          HandoverService.startHandover(MainActivity.this, null, handoverTag);
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onClose() {
        }
      });
      fragment.show(this);
    }
  }

  /**
   * Used for the -996 option: in list layout the products of the option's parent category are
   * shown; in any other layout the list is left empty after the cursor is cleared.
   */
  private void showCategoryProducts(SdkCategoryOption option) {
    if (option.getSdkCategory() != null) {
      clearProductCursor();
      if (FeatureConfig.INSTANCE.isListLayout()) {
        productCursor = ProductDao.getInstance().queryByCategoryUid(option.getSdkCategory().getParentUid());
        (productListAdapter = new ProductListAdapter(this, productCursor, false)).setProductClickListener(cartSource);
        productLs.setAdapter(productListAdapter);
        productGv.setVisibility(View.GONE);
        productLs.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Logs out (printing the handover when the cashier may and the setting asks), opens the cashier
   * login and closes this screen.
   */
  private void goToCashierLogin() {
    SessionUtil.logout(AppState.cashierData.getLoginCashier().hasAuth(1382324675028873891L) && AppConfig.handoverPrint);

    Intent intent = new Intent().setClassName(MainActivity.this, "cn.valririo.www.android_phone_pos.activity.loginout.CashierLoginActivity");
    intent.putExtra("from", 1);
    startActivity(intent);
    finish();

    AppState.loggedIn = false;
  }

  private void startUpgrade(SdkUpgrade upgrade) {
    // The file goes to the download folder under the edition name; the progress dialog is then
    // updated by the download listener.
    apkInstaller.download(upgrade.getUrl(), upgrade.getEdition(), ActionGuard.getDownloadDir() + upgrade.getEdition(),
        ActionGuard.getDownloadDir());
    (updateDialog = UpdateDialogFragment.newInstance()).show(activity);
  }

  private void inflateEvvoVel() {
    // A ViewStub inflates once, so this is only called while checkoutDialog is null; later entries
    // show the existing view.
    View rootView = ((ViewStub) findViewById(R.id.chinese_food_main_vs)).inflate();
    (checkoutDialog = new EvvoVelView(this, rootView)).init();
    MainActivity activity = this;
    checkoutDialog.setOnShowListener(() -> activity.switchToEvvoVel());
  }

  private void refreshTakeoutNotify() {
    // web orders whose state is neither 4 nor 3
    int count = OrderDao.getInstance().count("state!=? and state!=?", new String[]{"4", "3"});
    Logger.debug("dev", "webOrderCnt >>> " + count);
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (count > 0) {
          if (PosSettings.isWebOrderPrompt()) {
            takeoutNtfMsgTv.setText(getString(R.string.takeout_notify, count));
            takeoutNtfLl.setVisibility(hideTakeoutNtf ? View.GONE : View.VISIBLE);
            ntfLl.setVisibility(View.GONE);
          } else {
            takeoutNtfLl.setVisibility(View.GONE);
          }
          BusProvider.getInstance().post(new MessageUpdateEvent());
        } else {
          takeoutNtfLl.setVisibility(View.GONE);
        }
      }
    });
  }

  /**
   * Each mode is built once here. Creating a new instance elsewhere would break the identity
   * checks in goBackState() and switchToEvvoVel().
   */
  private void initStates() {
    // Every mode is created here once; the state switches compare against these fields by
    // identity.
    saleMode = new SaleMode();
    refundMode = new RefundMode();
    hangAddMode = new HangAddMode();
    checkProductMode = new CheckProductMode();
    hysMode = new HysMode();
    checkZeroMode = new CheckZeroMode();
    discardMode = new DiscardListState();
    flowOutMode = new FlowOutMode();
    flowInMode = new FlowInMode();
    recordMode = new RecordMode();
    appointmentMode = new AppointmentSelectState();
    evvoVelState = new EvvoVelMode();
    adjustPriceMode = new AdjustPriceMode();
  }

  /**
   * Stops the sounds, releases the pool and drops pendingRequestCode to 0 so the poll no longer
   * plays.
   */
  private void stopCheckSyncSound() {
    Logger.info("stopCheckSyncSound");
    SoundPool pool = soundPool;
    if (pool != null) {
      pool.stop(checkSyncSoundId);
      soundPool.stop(newOrderSoundId);
      soundPool.stop(lowIncomeOrderSoundId);
      soundPool.stop(eleLowIncomeSoundId);
      soundPool.stop(flowSyncNotifySoundId);
      soundPool.release();
      soundPool = null;
    }

    pendingRequestCode = 0;
  }

  private void initListeners() {
    // combo group items
    comboGroupListener = new OrderListener() {
      private void onComboGroupClick(int position) {
        if (AppState.session.mode == 1 && !AppState.hasAuth(1533391464052506157L)) {
          AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(1533391464052506157L);
          authDialogFragment.setAuthCallback(new AuthDialogFragment.AuthCallback() {
            @Override
            public void onAuthorized(SdkCashier authCodeCashier) {
              selectComboGroup(position);
            }

            @Override
            public void onCancel() {

            }
          });
          authDialogFragment.show(activity);
        } else {
          selectComboGroup(position);
        }
      }

      // Finds the first group slot without a main product whose group uid equals the combo's
      // promotion rule uid, and selects it.
      private void selectComboGroup(int position) {
        SdkPromotionComboGroup sdkPromotionGroup = AppState.session.comboGroups.get(position);

        final int size = AppState.session.groupProducts.size();
        GroupProduct gp;
        for (int i = 0; i < size; i++) {
          gp = AppState.session.groupProducts.get(i);
          if (gp.getMainProduct() == null) {
            Long uid = gp.getGroupUid();
            if (uid != null && uid.longValue() == sdkPromotionGroup.getSdkPromotionRule().getUid()) {
              AppState.session.selectGroupProduct(i, true);
              break;
            }
          }
        }
      }

      @Override
      public void onAddClick(int position, ImageView img, ImageView imgTarget) {
        // The add button only acts while the virtual combo category (the first option) is
        // selected.
        if (AppState.session.comboGroups.size() > 0 && selectedCategoryOption == AppState.categoryOptions.get(0)) {
          onComboItemClick(position);
        }
      }

      @Override
      public void onItemSelect(int position) {
        onComboGroupClick(position);
      }

      @Override
      public void onItemClick(int position) {

      }
    };

    // Listener of the cursor adapters in sale, discard and flow modes; the ids are product uids.
    cartSource = new ProductClickListener() {
      @Override
      public void onItemSelect(long productUid) {
        if (AppState.session.mode == 1 && !AppState.hasAuth(1533391464052506157L)) {
          AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(1533391464052506157L);
          authDialogFragment.setAuthCallback(new AuthDialogFragment.AuthCallback() {
            @Override
            public void onAuthorized(SdkCashier authCodeCashier) {
              handleProductSelected(productUid);
            }

            @Override
            public void onCancel() {

            }
          });
          authDialogFragment.show(activity);
        } else {
          handleProductSelected(productUid);
        }
      }

      // Shows the product. A barcode with "-" is searched by that prefix: none found toasts,
      // several open the selection page, one opens the detail page when the setting asks, or the
      // check page in mode 3; otherwise nothing opens.
      @Override
      public void onItemClick(long productUid) {
        final ProductDao productDao = ProductDao.getInstance();
        SdkProduct sdkProduct = productDao.findEnabledByUid(productUid);
        if (sdkProduct == null) {
          showToast(getString(R.string.product_not_exist));
          return;
        }

        final String firstPartBarcode = sdkProduct.getFirstPartBarcode();
        final Product product = new Product(sdkProduct, AppState.getDefaultQty(sdkProduct));
        product.setShowBarcode(firstPartBarcode);

        if (firstPartBarcode.contains("-")) {
          Cursor cursor = productDao.queryByCategorySearchDefault(firstPartBarcode, 1, AppState.session.mode);
          if (cursor != null) {
            int count = cursor.getCount();
            if (count == 0) {
              showToast(getString(R.string.product_not_exist));
            } else if (count > 1) {
              Intent intent = new Intent().setClassName(MainActivity.this, "cn.valririo.www.android_phone_pos.activity.main.PopProductSelectActivity");
              intent.putExtra("preBarcode", firstPartBarcode);
              intent.putExtra("searchType", 1);
              intent.putExtra("target", 1);
              PayNavigator.openPopProductSelect(MainActivity.this, intent);
            } else if (CheckoutState.shouldShowProductDetail()) {
              Intent intent = new Intent();
              intent.setClass(MainActivity.this, ProductDetailActivity.class);
              intent.putExtra("product", product);
              PayNavigator.openProductDetail(MainActivity.this, intent);
            } else if (AppState.session.mode == 3) {
              List<SdkProductCK> checks = CheckDao.getInstance().query("syncUid=? AND uid=? AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) ", new String[]{"" + sdkProduct.getCategoryUid(), "" + sdkProduct.getUid()});
              openProductCheck(product, checks, "");
            }
            cursor.close();
          }
        } else {
          Intent intent = new Intent();
          intent.setClass(MainActivity.this, ProductDetailActivity.class);
          intent.putExtra("product", product);
          PayNavigator.openProductDetail(MainActivity.this, intent);
        }
      }

      @Override
      public void onAddClick(long productUid, ImageView img, ImageView imgTarget) {
        onProductScanned(productUid, img, imgTarget);
      }

      @Override
      public void onQuantityChanged(long productUid, BigDecimal qty) {

      }

      @Override
      public void onMinusClick(long productUid) {

      }
    };

    // Listener of the stock check adapter: a tap opens the count page, prefilled from the saved
    // local record.
    checkProductListener = new ProductClickListener() {
      @Override
      public void onItemClick(long productUid) {
        long curTime = System.currentTimeMillis();

        // ignore repeated clicks within 30 ms
        if (curTime - lastClickTime < 30L) {
          return;
        }

        lastClickTime = System.currentTimeMillis();
        final SdkProduct sdkProduct = MainActivity.this.networkManager.findEnabledByUid(productUid);
        if (sdkProduct == null) {
          showToast(R.string.product_not_found);
          return;
        }

        final String firstPartBarcode = sdkProduct.getFirstPartBarcode();
        final Product product = new Product(sdkProduct, AppState.getDefaultQty(sdkProduct));
        product.setShowBarcode(firstPartBarcode);
        // Case products open their case page unless the session is already counting cases.
        if (!AppState.session.isCaseMode && sdkProduct.getIsCaseProduct() == 1) {
          PayNavigator.openCaseProduct(MainActivity.this, product);
          return;
        }

        List<SdkProductCK> checks = CheckDao.getInstance().query("syncUid=? AND uid=? AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) ", new String[]{"" + sdkProduct.getCategoryUid(), "" + sdkProduct.getUid()});
        openProductCheck(product, checks, "");
      }

      @Override
      public void onAddClick(long productUid, ImageView img, ImageView imgTarget) {

      }

      @Override
      public void onQuantityChanged(long productUid, BigDecimal qty) {

      }

      @Override
      public void onMinusClick(long productUid) {

      }

      @Override
      public void onItemSelect(long productUid) {

      }
    };

    // Positions index AppState.session.products. The fast-click guard keeps a double tap from
    // acting twice.
    cartItemListener = new OrderListener() {
      @Override
      public void onItemSelect(int position) {
        if (ActionGuard.isFastClick()) {
          return;
        }
        if (AppState.session.mode == 1 && !AppState.hasAuth(1533391464052506157L)) {
          AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(1533391464052506157L);
          authDialogFragment.setAuthCallback(new AuthDialogFragment.AuthCallback() {
            @Override
            public void onAuthorized(SdkCashier authCodeCashier) {
              Product product = AppState.session.products.get(position);
              AppState.session.handleProductClick(product.getSdkProduct());
            }

            @Override
            public void onCancel() {

            }
          });

          authDialogFragment.show(activity);
        } else {
          Product product = AppState.session.products.get(position);
          AppState.session.handleProductClick(product.getSdkProduct());
        }
      }

      @Override
      public void onItemClick(int position) {
        Product product = AppState.session.products.get(position);
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, ProductDetailActivity.class);
        intent.putExtra("product", product);
        PayNavigator.openProductDetail(MainActivity.this, intent);
      }

      @Override
      public void onAddClick(int position, ImageView img, ImageView view) {
        if (ActionGuard.isFastClick()) {
          return;
        }
        Product product = AppState.session.products.get(position);
        // The + button adds through the current state, so each mode applies its own adding rule.
        currentState.addProduct(product);
      }
    };
  }

  /**
   * True only for the two takeaway platforms, with the low-income remind setting on and the order
   * flagged 1.
   */
  private boolean isLowIncomeOrder(ProductOrderAndItems items) {
    if (items.isMeituanWaimai() || items.isElemeWaimai()) {
      ProductOrderTakeAwayInfo takeAwayInfo = items.getTakeAwayInfo();
      if (PosSettings.isLowIncomeOrderRemind() && takeAwayInfo != null && takeAwayInfo.getLowIncomeOrder() != null
          && takeAwayInfo.getLowIncomeOrder().intValue() == 1) {
        return true;
      }
    }
    return false;
  }

  /**
   * Called from timers and events; the toast and sync start run on the UI thread.
   */
  private void onSyncFlush() {
    Logger.info("syncFlusher");
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        showToast(R.string.main_update_warning);
        startSync();
      }
    });
  }

  /** The store's changes are asked for now, and every minute after. */
  private void startSync() {
    SyncManager.getInstance().start();
  }

  /**
   * Layout 8 hides the lists. The previous state's canLeave runs for its clean-up, but its answer
   * does not stop the switch.
   */
  private void switchToEvvoVel() {
    switchLayout(8);
    ActiveMode state = currentState;
    if (state != evvoVelState) {
      state.canLeave();
    }

    (currentState = evvoVelState).onEnter();
  }

  /**
   * Acts only when the current state may be left. Sale and HysMode open the menu; stock check goes
   * back to category choice; zero check, discard, record and the flow modes stay, their canLeave
   * dialogs doing the exit; every other state returns to sale mode.
   */
  private void goBackState() {
    if (currentState.canLeave()) {
      ActiveMode state = currentState;
      ActiveMode defaultMode = saleMode;
      if (state == defaultMode) {
        PayNavigator.openMenu(this);
      } else if (state == checkProductMode) {
        PayNavigator.openChooseCategory(this, new Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.product.ChooseProductCategoryActivity"));
      } else if (state != checkZeroMode && state != discardMode && state != recordMode) {
        if (state == hysMode) {
          PayNavigator.openMenu(this);
        } else if (state != flowOutMode && state != flowInMode) {
          currentState = defaultMode;
          defaultMode.onEnter();
        }
      }
    }
  }

  private void startMyShopOAuth() {
    // Pending requests are cancelled before the token request; its answer opens the shop page in
    // onHttpRespond.
    cancelRequests();

    String myShopTokenTag = TAG + "my-shop-oauth-token";
    TableStatusDao.requestMyShopToken(myShopTokenTag);
    addRequestTag(myShopTokenTag);
  }

  private void initSync(Bundle bundle) {
    // Only a fresh start with the stock-on-entry setting on starts the stock update from the first
    // page.
    if (bundle != null) {
      return;
    }

    if (!PosSettings.isUpdateStockOnMainEnter()) {
      return;
    }

    cancelRequests();
    lastProductStockId = 0;
    StockSyncUtil.reset();
    SyncManager.getInstance().start();
    sendStockUpdate();
  }

  private void startEnterpriseOAuth() {
    cancelRequests();

    String enterpriseSyncTag = TAG + "enterprise_manager-token";
    TableStatusDao.requestEnterpriseToken(enterpriseSyncTag);
    addRequestTag(enterpriseSyncTag);
  }

  private void checkAccountUpdate() {
    // Cancels pending requests before asking for the bakery data.
    cancelRequests();
    AppointmentApi.getKdsBakes(activity, new KdsBakeCallback(this));
  }

  /**
   * The right icon is marked while the sale carries extra data.
   */
  private void refreshRightIvSelected() {
    if (AppState.session.sellingData.extra != null) {
      rightIv.setSelected(true);
    } else {
      rightIv.setSelected(false);
    }
  }
    private int newOrderSoundId;
    private int lowIncomeOrderSoundId;
    private int flowSyncNotifySoundId;
    /**
     * Counts completed sound loads.
     */
    private int loadedSoundCount;
    private boolean needRefresh;
    private long lastPlayTime = 0L;
    private long lastOrderPlayTime = 0L;

    /**
     * Callback of ScanModeMenu: 0 shows the scan fragment over the lists, 1 opens the scan page.
     * The Kotlin function type needs a Unit, so null is returned.
     */
    private Unit onModeChosen(Integer i) {
        if (i == 0) {
            showFragment(MainScanFragment.newInstance());
        } else if (i == 1) {
            PayNavigator.openScanPage(this);
        }
        return null;
    }

    /**
     * Shows the list summary; qty is the line count and enables the list button.
     */
    private void updateDiscardSummary(int qty, BigDecimal subtotal, BigDecimal amount) {
        if (qty > 0) {
            fun1Btn.setEnabled(true);
        } else {
            fun1Btn.setEnabled(false);
        }

        discardSubtotalTv.setVisibility(View.VISIBLE);
        discardAmountTv.setVisibility(View.VISIBLE);

        String amountStr = "";
        // 无权限时金额用*代替
        if (AppState.session.mode == 7) {
            if (AppState.hasAuth(1376879633495704861L)) {
                amountStr = getString(R.string.discard_amount) + CurrencyConfig.symbol + NumberUtil.format(amount);
            } else {
                amountStr = getString(R.string.discard_amount) + "***";
            }
        } else if (AppState.session.mode == 12) {
            discardAmountTv.setVisibility(View.INVISIBLE);
        } else if (AppState.session.mode == 4) {
            if (AppState.hasAuth(1487215197754462327L)) {
                amountStr = getString(R.string.flow_out_amount) + CurrencyConfig.symbol + NumberUtil.format(amount);
            } else {
                amountStr = getString(R.string.flow_out_amount) + "**";
            }
        } else if (AppState.session.mode == 9) {
            if (AppState.hasAuth(1376879633495704861L)) {
                amountStr = getString(R.string.flow_in_amount) + CurrencyConfig.symbol + NumberUtil.format(amount);
            } else {
                // Flow in without the authorization shows the sell amount, matching the sell price
                // used by computeCartTotals.
                amountStr = getString(R.string.flow_sell_amount) + CurrencyConfig.symbol + NumberUtil.format(amount);
            }
        }

        if (AppState.session.mode == 12) {
            discardSubtotalTv.setText(getString(R.string.adjust_kuan, qty + ""));
        } else {
            discardSubtotalTv.setText(getString(R.string.outbound_cnt, qty + "", NumberUtil.format(subtotal)));
        }
        discardAmountTv.setText(amountStr);
    }

    @Override
    protected void logoutToWelcome() {
        super.logoutToWelcome();
        PayNavigator.openActivity(this, new Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity"));
    }

    @Override
    protected boolean isRfidSwitchEnabled() {
        // Camera scanning always allows the switch; otherwise it is allowed while reading or while
        // no status dialog is shown.
        if (cameraScanEnabled) {
            return true;
        }

        Logger.log("rfidSwitchEnable isRFIDReading = " + isSearching + ", rfidStatusDialog = " + rfidStatusDialog);
        if (rfidStatusDialog != null) {
            Logger.log("rfidStatusDialog.isAdded() = " + rfidStatusDialog.isAdded());
        }

        return isSearching || rfidStatusDialog == null || !rfidStatusDialog.isAdded();
    }

    @Override
    protected void refreshRfidState() {
        if (cameraScanEnabled) {
            rfid_title_tv.setVisibility(View.VISIBLE);
            if (isSearching) {
                rfid_title_tv.setText(R.string.check_recognizing);
            } else {
                rfid_title_tv.setText(R.string.check_pause);
            }
        } else {
            rfid_title_tv.setVisibility(View.GONE);
            if (isSearching) {
                //用dialog提醒，正在扫描RFID
                if (rfidStatusDialog == null) {
                    rfidStatusDialog = RfidStatusDialog.Companion.newInstance();
                    rfidStatusDialog.setOnCloseListener(new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            return null;
                        }
                    });
                } else {
                    rfidStatusDialog.resetStatus();
                }
                rfidStatusDialog.show(this);
            } else if (rfidStatusDialog != null && rfidStatusDialog.isAdded()) {
                rfidStatusDialog.dismissSafely();
            }
        }

    }

    /**
     * Returns true when it opened the expiry warning. Appointments are exempt; otherwise the first
     * expired line while no choice was made (0) asks once, and the answer (-1 or 1) is stored
     * before re-checking, which then finds nothing to ask.
     */
    public boolean hasPendingExProductWarning() {
        if (AppState.session.mode == 13) {
            return false;
        }

        for (Product product : AppState.session.sellingData.products) {
            SdkProduct sdkProduct = product.getSdkProduct();
            if (AppState.session.sellingData.exProductChoice == 0
                    && AppState.session.isExProduct(sdkProduct)) {
                BaseDialogFragment dialogFragment = WarningDialogFragment.newWithTitleRes(R.string.warning, R.string.confirm_use_ex_product);
                dialogFragment.setResultListener(new BaseDialogFragment.DialogResultListener() {
                    @Override
                    public void onCancel() {
                        AppState.session.sellingData.exProductChoice = -1;
                        AppState.session.notifyChanged();
                        hasPendingExProductWarning();
                    }

                    @Override
                    public void onClose() {
                        AppState.session.sellingData.exProductChoice = -1;
                        AppState.session.notifyChanged();
                        hasPendingExProductWarning();
                    }

                    @Override
                    public void onConfirm(Intent data) {
                        AppState.session.sellingData.exProductChoice = 1;
                        AppState.session.notifyChanged();
                        hasPendingExProductWarning();
                    }
                });
                dialogFragment.show(this);
                return true;
            }
        }

        return false;
    }


    /**
     * Opens a combo for picking. Check, flow, discard and price adjust modes refuse with their own
     * message, as does a restricted session. A combo with no products clears the selection;
     * otherwise it is stored and its page opened with its price range.
     */
    public void onComboItemClick(int position) {
        Logger.log("comboItemClickListener position = " + position);
        int orderStatus = AppState.session.mode;
        Logger.log("RamStatic.sellingMrg = " + AppState.session);
        Logger.log("RamStatic.sellingMrg.showComboGroups = " + AppState.session.comboGroups);
        if (AppState.session.comboGroups.size() > 0) {
            if (orderStatus == 3) {
                showToast(AppState.session.checkZero ? R.string.combo_can_not_check_zero : R.string.combo_can_not_check);
                return;
            } else if (orderStatus == 9) {
                showToast(R.string.combo_can_not_flow_in);
                return;
            } else if (orderStatus == 4) {
                showToast(R.string.combo_can_not_flow_out);
                return;
            } else if (orderStatus == 7) {
                showToast(R.string.combo_can_not_discard);
                return;
            } else if (orderStatus == 12) {
                showToast(R.string.combo_can_not_adjust_price);
                return;
            }
            if (AppState.session.hasRestriction()) {
                return;
            }
            SdkPromotionComboGroup promotionComboGroup = AppState.session.comboGroups.get(position);
            String sql = "promotionComboGroupUid=?";
            long count = DatabaseProvider.count("promotioncombo", sql, new String[]{"" + promotionComboGroup.getUid()});
            if (count == 0) {
                AppState.session.sellingData.selectedComboGroup = null;
                showToast(R.string.combo_product_not_exist);
                return;
            }

            AppState.session.sellingData.selectedComboGroup = promotionComboGroup;
            PayNavigator.openComboProduct(this, promotionComboGroup.getComboName(), null, promotionComboGroup.getComboPrice(), promotionComboGroup.getComboPriceMax(), -1, null);
        }
    }

    /**
     * Plays only in POS modes 0 and 4 (4 only when not quiet). Each sound kind is spaced 3 s from
     * its last play: two orders 1 s apart play once.
     */
    public void playSyncSound(int soundId) {
        if (AppConfig.posMode == 0
                || (AppConfig.posMode == 4 && !AppConfig.quietMode)) {
            long timeMillis = System.currentTimeMillis();
            Logger.log("playSyncTaskCurrent notifyIntervalTime = " + idleTimeoutMs);
            Logger.log("playSyncTaskCurrent timeMillis = " + timeMillis);

            if (soundId == checkSyncSoundId) {
                Logger.log("playSyncTaskCurrent lastPlayTime = " + lastPlayTime);
                if (lastPlayTime == 0 || timeMillis - lastPlayTime > 3000L) {
                    soundPool.play(soundId, 1, 1, 0, 0, 1);
                    lastPlayTime = timeMillis;
                }
            } else if (soundId == newOrderSoundId) {
                // The order sound only exists for three languages; the other sounds only for
                // Chinese.
                if (!ActionGuard.isChinese()
                        && !ActionGuard.isHongKong()
                        && !ActionGuard.isEnglish()) {
                    return;
                }

                Logger.log("playSyncTaskCurrent lastOrderPlayTime = " + lastOrderPlayTime);
                if (lastOrderPlayTime == 0 || timeMillis - lastOrderPlayTime > 3000L) {
                    soundPool.play(soundId, 1, 1, 0, 0, 1);
                    lastOrderPlayTime = timeMillis;
                }
            } else if (soundId == lowIncomeOrderSoundId
                    || soundId == eleLowIncomeSoundId) {
                if (!ActionGuard.isChinese()) {
                    return;
                }

                Logger.log("playSyncTaskCurrent lastLowIncomeOrderPlayTime = " + lastLowIncomePlayTime);
                if (lastLowIncomePlayTime == 0 || timeMillis - lastLowIncomePlayTime > 3000L) {
                    soundPool.play(soundId, 1, 1, 0, 0, 1);
                    lastLowIncomePlayTime = timeMillis;
                }
            } else if (soundId == flowSyncNotifySoundId) {
                if (!ActionGuard.isChinese()) {
                    return;
                }

                Logger.log("playSyncTaskCurrent lastFlowSyncNotifyPlayTime = " + lastFlowSyncPlayTime);
                if (lastFlowSyncPlayTime == 0 || timeMillis - lastFlowSyncPlayTime > 3000L) {
                    soundPool.play(soundId, 1, 1, 0, 0, 1);
                    lastFlowSyncPlayTime = timeMillis;
                }
            }
        }
    }

    /**
     * Maps the interval setting to a period: 1 → 60 s, 2 → 120 s, 3 → 180 s, 4 → 300 s, 5 → 600 s,
     * 0 → off. An unchanged setting returns at once, so each onResume does not restart the poll.
     */
    public void startCheckSyncTimer() {
        int mode = PosSettings.getNotifyIntervalValue();
        // 提醒模式 未变更，不需要重启轮询线程
        if (mode == lastSyncMode) {
            return;
        }
        lastSyncMode = mode;
        switch (lastSyncMode) {
            case 1:
                idleTimeoutMs = 60_000;
                break;
            case 2:
                idleTimeoutMs = 120_000;
                break;
            case 3:
                idleTimeoutMs = 180_000;
                break;
            case 4:
                idleTimeoutMs = 300_000;
                break;
            case 5:
                idleTimeoutMs = 600_000;
                break;
            case 0:
                idleTimeoutMs = -1;
                stopCheckSyncTask();
                break;
        }

        // Any earlier timer is cancelled before a new daemon timer starts, first run after 1 s.
        if (idleTimeoutMs != -1) {
            stopCheckSyncTask();
            checkSyncTimer = new Timer("check-sync", true);
            refreshTask = new TimerTask() {
                @Override
                public void run() {
                    if (AppConfig.posMode == 0
                            || (AppConfig.posMode == 4 && !AppConfig.quietMode)) {
                        playNotifySounds();
                    }
                }
            };
            checkSyncTimer.schedule(refreshTask, 1000L, idleTimeoutMs);
        }
    }

    // 播放与 订单 相关 提示音
    public void playOrderSound(ProductOrderAndItems orderAndItems) {
        if (isLowIncomeOrder(orderAndItems)) {
            playSyncSound(orderAndItems.isMeituanWaimai() ? lowIncomeOrderSoundId : eleLowIncomeSoundId);
        } else {
            playSyncSound(newOrderSoundId);
        }
    }

    /**
     * Loads every notify sound into a 3-stream pool on the notification stream; the order sound
     * follows the language.
     */
    public void prepareCheckSyncSound() {
        Logger.log("prepareCheckSyncSound");
        soundPool = new SoundPool(3, AudioManager.STREAM_NOTIFICATION, 0);
        checkSyncSoundId = soundPool.load(this, R.raw.dingdong, 0);
        if (ActionGuard.isHongKong()) {
            newOrderSoundId = soundPool.load(this, R.raw.new_order_xianggang, 0);
        } else if (ActionGuard.isEnglish()) {
            newOrderSoundId = soundPool.load(this, R.raw.new_order_en, 0);
        } else {
            newOrderSoundId = soundPool.load(this, R.raw.new_order, 0);
        }
        lowIncomeOrderSoundId = soundPool.load(this, R.raw.low_income_order, 0);
        eleLowIncomeSoundId = soundPool.load(this, R.raw.ele_low_income_order, 0);
        flowSyncNotifySoundId = soundPool.load(this, R.raw.flow_sync_notify, 0);
        Logger.log("prepareCheckSyncSound soundIdDingdong = " + checkSyncSoundId);
        Logger.log("prepareCheckSyncSound soundIdNewOrder = " + newOrderSoundId);
        Logger.log("prepareCheckSyncSound soundIdLowIncomeOrder = " + lowIncomeOrderSoundId);

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                Logger.logParts("soundPool onLoadComplete sampleId = ", sampleId, ", status = ", status);
                loadedSoundCount++;
            }
        });
        // Marks the pool ready for playNotifySounds.
        pendingRequestCode = 2;
    }

    // 推送 饿了么外卖 订单
    public void pushElemeOrder(ProductOrderAndItems orderAndItems) {
        // Only low-income orders of the second platform are queued for pushing.
        if (isLowIncomeOrder(orderAndItems)
                && orderAndItems.isElemeWaimai()) {

            OrderPushJob pushJob = new OrderPushJob(orderAndItems);
            PrinterRuntimeConfig.instance.enqueue(pushJob);
        }
    }

    /**
     * Adds a tapped or scanned product by uid. A repeat within 30 ms is ignored, a missing product
     * or a stopped one (state 3, when checked) toasts, and the quantity is raised to the product's
     * minimum: default 1 with minimum 2 gives 2.
     */
    public void onProductScanned(long productUid, ImageView carImgIv, ImageView productImgIv) {
        // 防止短时间内重复添加
        if (System.currentTimeMillis() - lastClickTime < 30) {
            return;
        }
        lastClickTime = System.currentTimeMillis();

        SdkProduct sdkProduct = networkManager.findByUid(productUid);
        if (sdkProduct == null) {
            showToast(R.string.product_not_found);
            return;
        }

        if (AppConfig.checkStopSelling
                && sdkProduct.getNewlyState() == 3) {
            showToast(getString(R.string.product_has_stopped_selling, sdkProduct.getName()));
            return;
        }

        String barcode = sdkProduct.getFirstPartBarcode();

        Product product = new Product(sdkProduct, AppState.getDefaultQty(sdkProduct));
        BigDecimal productQty = sdkProduct.getMiniQty();
        if (product.getQty().compareTo(productQty) < 0) {
            product.setQty(productQty);
        }
        product.setShowBarcode(barcode);
        // With lookup on, a product tagged for the current tag target opens the tag page;
        // otherwise products sharing its group attribute, or its barcode (split at "-" when set),
        // are counted.
        if (CheckoutState.needsBarcodeLookup()) {
            if (AppState.tagTargetProduct != null
                    && product.getSdkProduct() != null
                    && ProductTagDao.getInstance().hasProductTag(product.getSdkProduct().getUid(), AppState.tagTargetProduct.getUid())) {
                PayNavigator.openTagProduct(this, product, ProductTagType.Companion.defaultType());
                return;
            }
            //拿到与条码匹配的所有产品
            Cursor productCursor;
            if (!TextUtils.isEmpty(sdkProduct.getAttribute5())) {
                productCursor = networkManager.queryByCategorySearchDefault(sdkProduct.getAttribute5(), 5, AppState.session.mode);
            } else {
                int querySource = AppConfig.splitBarcodeByDash && barcode.contains("-")
                        ? 1
                        : 4;
                productCursor = networkManager.queryByCategorySearchDefault(barcode, querySource, AppState.session.mode);
            }

            if (productCursor != null) {
                int num = productCursor.getCount();
                // Several matches open the selection page; one adds (weighed goods with a scale
                // open the detail page); none adds nothing. POS mode 4 flies the picture to the
                // cart.
                if (num > 1) {
                    PayNavigator.openProductSelect(this, product);
                } else if (num == 1) {
                    if (sdkProduct.isWeighting() && ScaleUtil.isScaleConnected()) {
                        Intent intent = new Intent();
                        intent.setClass(this, ProductDetailActivity.class);
                        intent.putExtra("product", product);
                        PayNavigator.openActivity(this, intent);
                    } else {
                        currentState.addProduct(product);
                    }

                    if (AppConfig.posMode == 4
                            && !product.tagHas2Select()) {
                        CartAnimUtil.flyToCart(carImgIv, productImgIv, this, rlMain, carIv);
                    }
                }
                productCursor.close();
            }

        } else {
            currentState.addProduct(product);
        }


    }

    private ScaleBarcodeSearchResult scaleSearchResult;
    private ProductClickListener secondarySource;

    /**
     * 配送类型选择
     *
     * @param orderNo
     */
    public void selectDeliverType(String orderNo) {
        ArrayList<SingleItemSelectBean> singleItemSelectBeans = new ArrayList<>();
        for (DeliverBean deliverBean : AppState.deliverBeans) {
            String name = deliverBean.getType();
            int id = AppResources.getDeliverTypeResId(deliverBean.getTypeId());
            singleItemSelectBeans.add(new SingleItemSelectBean(id, name));
        }
        BaseDialogFragment deliverGoodsType = SingleItemButtonSelectDialog.newInstance(AppResources.getString(R.string.title_deliver_goods_type), AppResources.getString(R.string.deliver), singleItemSelectBeans, -1);
        deliverGoodsType.show(activity);
        deliverGoodsType.setResultListener(new BaseDialogFragment.DialogResultListener() {
            @Override
            public void onCancel() {

            }


            @Override
            public void onConfirm(android.content.Intent data) {
                if (ActionGuard.isFastClick()) {
                    return;
                }

                int selectIndex = data.getIntExtra("defaultPosition", -1);

                int btnId = AppState.deliverBeans.get(selectIndex).getTypeId();
                // Types 8 and 4 pick a cargo type, 11, 2 and 5 ask for package data, any other
                // marks the order (103 for type 0, otherwise 102) and hands it to the print job
                // manager.
                switch (btnId) {
                    case 8:
                    case 4:
                        requestDeliverGoodsType(orderNo, btnId);
                        break;
                    case 11:
                    case 2:
                    case 5:
                        showPackageDialog(btnId, orderNo);
                        break;
                    default:

                        List<ProductOrderAndItems> orders = OrderDao.getInstance().query("orderNo=?", new String[]{orderNo}, 1);
                        if (ListUtil.isNotEmpty(orders)) {
                            Productorder order = orders.get(0);
                            if(btnId ==0){
                                order.setState(103);

                            }else{
                                order.setState(102);
                            }
                            order.setCargoType(null);
                            ArrayList<Productorder> o = new ArrayList<>();
                            o.add(order);

                            PrintJobManager.getInstance().addOrders(o);
                        }
                        break;
                }

            }

            @Override
            public void onClose() {

            }
        });
    }

    /**
     * 监听systemUi的显示变化
     */
    public void listenSystemUiVisibility() {
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is seen by the monitor before the views handle it.
        TouchEventMonitor.getInstance().onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }


    /**
     * 结账
     */
    public void checkoutOrCheckProduct() {
        // Picking an appointment's products, the button hands them back to the appointment.
        if (currentState == appointmentMode) {
            currentState.confirm();
            return;
        }

        if (AppConfig.posMode == 1 && !AppConfig.checkoutAllowed) {

            if (!ListUtil.isNotEmpty(AppState.session.sellingData.cartProducts)) {
                showToast(R.string.car_empty);
                return;
            }

            if (AppState.session.mode != 6) {

                onClick(hangTv);
                return;
            }
        }

        SellingData sellingData = AppState.session.sellingData;

        // A sale tied to a table is hung on it instead of paid.
        if (sellingData.hangTable != null && ListUtil.isNotEmpty(sellingData.cartProducts)) {
            confirmHangTable();
            return;
        }
        // A line whose serial-number count does not match its quantity blocks checkout with a
        // named warning; a checkout already in progress is not started again.
        Product illegal = CheckoutState.findSnQtyErrorProduct();
        if (illegal == null) {
            if (!cartPanel.isProcessing()) {
                cartPanel.checkout();
            }
        } else {
            WarningDialogFragment
                    .newWithMessage(getString(R.string.product_sn_qty_error, illegal.getSdkProduct().getName()))
                    .show(this);
        }

    }

    public void openCustomerDetail() {
        // No customer opens the search, otherwise the customer's page.
        if (AppState.session.sellingData.customer == null) {
            PayNavigator.goToCustomerSearch(this);

        } else {
            Intent intent = new Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew");
            intent.putExtra("sdkCustomer", AppState.session.sellingData.customer);
            PayNavigator.goToCustomerDetail(this, intent);

        }
    }

    /**
     * 交接班
     */
    public void goHandover(final SdkCashier cashier) {

        if (cashier == null) {
            return;
        }

        Logger.log("go2Handover");

        if (cashier.hasAuth(1369619075620681065L)) {
            PayNavigator.goToHandoverSelect(this);

        } else if (AppState.pendingReceipts.size() == 0) {
            startHandover(cashier);

        } else {
            WarningDialogFragment warningDialogFragment = WarningDialogFragment.newWithMessage(getString(R.string.handover_error));
            warningDialogFragment.setOkText(getString(R.string.menu_handover));
            warningDialogFragment.show(activity);
            warningDialogFragment.setResultListener(new BaseDialogFragment.DialogResultListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onClose() {

                }

                @Override
                public void onConfirm(android.content.Intent data) {
                    startHandover(cashier);
                }
            });

        }
    }

    /**
     * 开启产品盘货
     *
     * @param product
     * @param sdkProductCKs
     * @param tagFrom
     */
    public void openProductCheck(Product product, List<SdkProductCK> sdkProductCKs, String tagFrom) {
        Intent intent = new Intent(this, PopProductCheckActivity.class);
        if (ListUtil.isNotEmpty(sdkProductCKs)) {
            product.setQty(sdkProductCKs.get(0).getUpdateStock());
        } else {
            product.setQty(null);
        }
        intent.putExtra("product", product);
        intent.putExtra("tag_from", tagFrom);
        PayNavigator.goToProductCheck(this, intent);
    }

    /**
     * 开启添加产品
     */
    public void openProductAdd() {

        // Appointment picks refuse products without a code, and a locked session does nothing.
        if (currentState == appointmentMode) {
            // 预约时，不能添加无编码商品
            showToast(R.string.appointment_can_not_add_no_code_product);
            return;
        }

        if (!AppState.session.isLocked()) {

            if (AppState.needAuth(1369635735297559806L)) {
                // 打开用户授权弹窗
                AuthDialogFragment dialogFragment = AuthDialogFragment.newInstance(1369635735297559806L);
                dialogFragment.setAuthCallback(new AuthDialogFragment.AuthCallback() {
                    @Override
                    public void onAuthorized(SdkCashier cashier) {
                        PayNavigator.goToProductAdd(MainActivity.this);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialogFragment.show(this);

            } else {
                PayNavigator.goToProductAdd(this);

            }
        }
    }

    /**
     * 合并或者单个挂单收银
     */
    public void mergeHangReceipts() {
        List<HangReceipt> hrs = AppState.session.hangReceipts;

        if (hrs == null || hrs.size() == 0) {
            return;
        }

        showLoading(R.string.handle_hang_order);

        Logger.log("XXXXXX handleHangReceipts");

        AppLogger.getInstance().log(TAG + " handleHangReceipts");
        AppState.session.fromHang = true;

        List<Product> allProducts = new ArrayList<>();
        List<SdkRestaurantTable> tables = new ArrayList<>();

        BigDecimal productQtys = BigDecimal.ZERO;
        BigDecimal totalAmount = BigDecimal.ZERO;
        long lastSameId = 0;
        int totalCnt = 0;
        boolean conflict = false;
        String datetime = null;
        SdkCustomer customer = null;
        StringBuilder hangRemark = new StringBuilder();
        AppState.session.sellingData.mergedItems = new ArrayList<>(8);
        for (HangReceipt hangReceipt : AppState.session.hangReceipts) {
            List<? extends Product> products = hangReceipt.getProducts();
            // Zeroing the hang ids makes the copies new lines of the merged sale.
            for (Product product : products) {
                product.setHangItemUid(0);
                product.setHangReceiptUid(0);
                productQtys = productQtys.add(product.getQty());
                allProducts.add(product.deepCopy());
            }
            if (hangReceipt.getSdkRestaurantTables() != null) {
                tables.addAll(hangReceipt.getSdkRestaurantTables());
            }
            if (!conflict && hangReceipt.getSdkCustomer() != null) {
                if (customer == null) {
                    customer = hangReceipt.getSdkCustomer();
                    if (datetime == null) {
                        datetime = hangReceipt.getDatetime();
                    }
                } else if (!customer.equals(hangReceipt.getSdkCustomer())) {
                    conflict = true;
                    datetime = null;
                    customer = null;
                } else if (datetime.compareTo(hangReceipt.getDatetime()) < 0) {
                    datetime = hangReceipt.getDatetime();
                }
            }

            // Receipts with the same sameId in a row count once: sameIds 5, 5, 7 with counts 2, 2,
            // 3 give 5.
            if (hangReceipt.getSameId() != lastSameId) {
                totalCnt += hangReceipt.getCnt();
                lastSameId = hangReceipt.getSameId();
            }

            totalAmount = totalAmount.add(hangReceipt.getAmount());

            CheckoutUtil.restoreHangReceipt(hangReceipt);

            SdkGuider sdkGuider = hangReceipt.getSdkGuider();
            if (sdkGuider != null) {
                AppState.session.sellingData.guider = sdkGuider;
            }

            if (!TextUtils.isEmpty(hangReceipt.getRemark())) {
                hangRemark.append(hangReceipt.getRemark()).append(",");
            }
        }

        // One receipt uses its only table's number, a combined label for several tables, or its
        // own mark; several receipts use the combined label.
        if (AppState.session.hangReceipts.size() == 1) {
            if (ListUtil.isNotEmpty(tables)) {
                if (tables.size() == 1) {
                    AppState.session.sellingData.markNo = tables.get(0).getNumber();
                } else {
                    AppState.session.sellingData.markNo = getString(R.string.hang_table_combine);
                }
            } else {
                AppState.session.sellingData.markNo = AppState.session.hangReceipts.get(0).getMarkNO();
            }
        } else if (AppState.session.hangReceipts.size() > 1) {
            AppState.session.sellingData.markNo = getString(R.string.hang_table_combine);
        }

        AppState.session.sellingData.productQty = productQtys;
        AppState.session.sellingData.amount = totalAmount;
        AppState.session.sellingData.products.clear();
        AppState.session.sellingData.products.addAll(allProducts);
        AppState.session.sellingData.cartProducts.clear();
        AppState.session.sellingData.cartProducts.addAll(allProducts);
        if (customer != null) {
            AppState.session.sellingData.customer = customer;
        }
        AppState.session.sellingData.cnt = totalCnt;
        AppState.session.sellingData.tables = tables;
        // The remarks are joined by commas and the last comma dropped.
        if (hangRemark.length() > 0) {
            AppState.session.sellingData.remark = hangRemark.substring(0, hangRemark.length() - 1);
        }

        //推送客显
        if (customer != null && datetime != null) {
            long clientHangTime = DatetimeUtil.toSeconds(datetime);
            long nowTime = System.currentTimeMillis() / 1000;
            //3小时内才推送
            if (nowTime - clientHangTime <= 3 * 60 * 60) {
                ClientDisplayEvent clientDisplayEvent = new ClientDisplayEvent(1);
                CDCustomer cdCustomer = new CDCustomer();
                cdCustomer.setId(customer.getUid());
                cdCustomer.setName(customer.getName());
                cdCustomer.setMoney(customer.getMoney());
                cdCustomer.setPoint(customer.getPoint());
                cdCustomer.setNumber(customer.getNumber());
                cdCustomer.setPhotoPath(customer.getPhotoPath());
                if (customer.getSdkCustomerCategory() != null) {
                    String customerCategoryName = customer.getSdkCustomerCategory().getName();
                    cdCustomer.setCustomerCategoryName(customerCategoryName);
                }
                clientDisplayEvent.setCDCustomer(cdCustomer);
                BusProvider.getInstance().post(clientDisplayEvent);
                ClientDisplayNotifier.send(clientDisplayEvent);
            }
        }

        AppState.session.notifyChanged();
        hideLoading();
    }

    /**
     * 初始化产品
     */
    @Override
    protected boolean selectFirstOrAddProduct() {
        // A blocked screen does nothing. Otherwise the first category is clicked, or, with none,
        // the add-product stub is inflated and shown.
        super.selectFirstOrAddProduct();
        if (isBlocked) {
            return false;
        }

        if (categoryAdapter.getCount() > 0) {
            ctgLs.performItemClick(null, 0, 0);
        } else {
            discardModeView = ((ViewStub) findViewById(R.id.product_add_vs)).inflate();
            updateEmptyView();
        }
        return true;
    }


    /**
     * 扫码时搜索商品
     */
    public boolean searchBarcodeProduct(String preBarcode) {
        int activeModeId = AppState.session.mode;
        boolean startSearch = CheckoutState.isSellMode()
                || activeModeId == 9
                || activeModeId == 14
                || activeModeId == 3;
        if (startSearch) {
            scaleSearchResult = ScaleBarcodeRepository.findScaleBarcode(preBarcode);
            if (scaleSearchResult != null) {
                Cursor cursor = scaleSearchResult.getCursor();
                if (cursor != null) {
                    if (cursor.getCount() == 1) {
                        isBarcodeScanning = true;
                        cursor.moveToFirst();
                        SdkProduct sdkProduct = ProductDao.getInstance().readSdkProduct(cursor);
                        Product buildScaleProduct = ScaleBarcodeUtil.buildScaleProduct(scaleSearchResult, sdkProduct);
                        scaleSearchResult = null;
                        DatabaseProvider.close(cursor);

                        // A product the barcode cannot be built into is not handled, so the caller
                        // can try a normal search.
                        if (buildScaleProduct == null) {
                            return false;
                        }
                        currentState.addProduct(buildScaleProduct);
                    } else {
                        isBarcodeScanning = true;
                        // 跳转到商品选择界面
                        Intent intent = new Intent().setClassName(MainActivity.this, "cn.valririo.www.android_phone_pos.activity.main.PopProductSelectActivity");
                        intent.putExtra("preBarcode", scaleSearchResult.getCode());
                        intent.putExtra("searchType", 1);
                        PayNavigator.openPopProductSelect(this, intent);
                    }
                    DatabaseProvider.close(cursor);
                    return true;
                }
            }
        }
        return false;
    }

    @Subscribe
    public void onAcceptanceNoticeEvent(AcceptanceNoticeEvent event) {
        Logger.log("onAcceptanceNoticeEvent");

        AcceptanceNoticeManager.handleNotice();
    }
    /**
     * Handler that applies add rules to products; AddedHintListener is one of its steps.
     */
    private ProductActionHandler cartController;
    /**
     * Set when request 194 answers OK.
     */
    private boolean requestConfirmed;
    private boolean initialized;

    /**
     * 报损
     */
    class DiscardMode implements ActiveMode {
        /**
         * Set by the subclass before super.onEnter, which shows them.
         */
        public int titleRes;
        public int listButtonRes;
        public int deleteWarningRes;
        public int exitWarningRes;

        /**
         * Always returns true; the actual exit happens when the dialog is confirmed.
         */
        @Override
        public boolean canLeave() {
            BaseDialogFragment dialog = WarningDialogFragment.newWithMessageRes(exitWarningRes);
            dialog.setResultListener(new BaseDialogFragment.DialogResultListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onClose() {
                }

                @Override
                public void onConfirm(Intent data) {
                    resetDiscardMode();
                }
            });
            dialog.show(MainActivity.this);
            return true;
        }

        /**
         * Stops at a line for the same product; it adds nothing itself.
         */
        @Override
        public void addProduct(Product product) {
            for (Product discardProduct : AppState.session.products) {
                if (discardProduct.getSdkProduct().equals(product.getSdkProduct())) {

                    return;
                }
            }
        }

        /**
         * Hides the sale controls, shows the list bar, and selects a starting category (skipping
         * -998). With no categories, mode 12 leaves the list empty and discard binds the current
         * cursor.
         */
        @Override
        public void onEnter() {
            leftIv.setImageResource(R.drawable.ic_page_back);
            titleTv.setText(titleRes);
            hangGetIv.setVisibility(View.GONE);
            servingLl.setVisibility(View.GONE);
            noCodeIv.setVisibility(View.GONE);
            scan_mode_iv.setVisibility(View.GONE);
            rightIv.setVisibility(View.GONE);
            quickCheckoutRl.setVisibility(View.GONE);
            discardBottomLl.setVisibility(View.VISIBLE);
            updateDiscardSummary(0, BigDecimal.ZERO, BigDecimal.ZERO);
            fun1Btn.setEnabled(false);
            fun1Btn.setText(listButtonRes);

            AppState.session.loadCategories();
            categoryAdapter = new CategoryAdapter(MainActivity.this);
            ctgLs.setAdapter(categoryAdapter);

            if (AppState.categoryOptions.size() > 0) {
                //首个分类的uid为-998时选中第二个分类
                if (AppState.categoryOptions.get(0).getSdkCategory().getUid() == -998L) {
                    if (categoryAdapter.getCount() > 1) {
                        ctgLs.performItemClick(null, 1, 0);
                    }
                } else {
                    //选择第一个分类
                    ctgLs.performItemClick(null, 0, 0);
                }
            } else if (AppState.session.mode == 12) {
                productLs.setAdapter(null);
            } else {
                discardProductAdapter = new DiscardProductCursorAdapter(MainActivity.this, productCursor, false);
                discardProductAdapter.setProductClickListener(cartSource);
                productLs.setAdapter(discardProductAdapter);
            }
            // A long press offers to delete the product's line. The row id is the product uid; an
            // unlisted product does nothing but still consumes the press.
            productLs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    SdkProduct sdkProduct = ProductDao.getInstance().findEnabledByUid(id);
                    if (sdkProduct == null) {
                        showToast(R.string.product_not_found);
                        return true;
                    }

                    int toDeleteIndex = -1;
                    for (int i = 0; i < AppState.session.products.size(); i++) {
                        if (AppState.session.products.get(i).getSdkProduct().equals(sdkProduct)) {
                            toDeleteIndex = i;
                            break;
                        }
                    }

                    if (toDeleteIndex > -1) {
                        BaseDialogFragment dialogFragment = WarningDialogFragment.newWithMessageRes(deleteWarningRes);
                        final int deleteIndex = toDeleteIndex;
                        dialogFragment.setResultListener(new BaseDialogFragment.DialogResultListener() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onClose() {
                            }

                            @Override
                            public void onConfirm(Intent data) {
                                // The index was found when the press happened; the list is not
                                // changed while the dialog is open.
                                AppState.session.products.remove(deleteIndex);
                                categoryAdapter.notifyDataSetChanged();
                                discardProductAdapter.notifyDataSetChanged();
                                computeCartTotals();
                            }
                        });
                        dialogFragment.show(MainActivity.this);
                    }

                    return true;
                }
            });
        }

        @Override
        public void confirm() {
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every answer goes through the cart panel first, then through the request-specific
        // branches below.
        super.onActivityResult(requestCode, resultCode, data);

        cartPanel.handleActivityResult(requestCode, resultCode, data);

        //处理扫码结果
        if (currentFragment != null && currentFragment instanceof MainScanFragment && requestCode == 402) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }

        // In page mode sale, the checkout view also sees every answer.
        if (currentState != evvoVelState && IndustryCheckKt.isPageMode() && AppState.session.mode == 1) {
            notifyPageListener(0);
            if (checkoutDialog != null) {
                checkoutDialog.handleResult(requestCode, resultCode, data);
            }
        }

        Logger.debug("requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);
        // Request 8 answers a product pick. Modes 3 and 8 add one unit; a pending scale scan
        // becomes a weighed line; targets 0 and 3 add with the default quantity; other targets
        // open the detail page.
        if (requestCode == 8) {
            flowRequestPending = true;
            if (resultCode == RESULT_OK) {
                SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("chooseProduct");
                Product product;
                if (AppState.session.mode == 3 || AppState.session.mode == 8) {
                    product = new Product(sdkProduct, BigDecimal.ONE);
                    currentState.addProduct(product);
                } else {
                    product = new Product(sdkProduct, AppState.getDefaultQty(sdkProduct));
                    if (scaleSearchResult != null) {
                        Product scaleProduct = ScaleBarcodeUtil.buildScaleProduct(scaleSearchResult, product.getSdkProduct());
                        scaleSearchResult = null;
                        if (scaleProduct != null) {
                            cartController.handleProduct(scaleProduct);
                        }
                    } else {
                        int type = data.getIntExtra("target", 0);
                        if (type == 0 || type == 3) {
                            currentState.addProduct(product);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(this, ProductDetailActivity.class);
                            intent.putExtra("product", product);
                            PayNavigator.openActivity(this, intent);
                        }
                    }
                }
            }
        } else if (requestCode == 7) {

            if (resultCode == RESULT_OK) {

                int menuIndex = data.getIntExtra("menu", -1);
                if (menuIndex <= -1) {
                    return;
                }

                if (menuIndex != 12) {
                    notifyPageListener(8);
                }

                switch (menuIndex) {
                    case 40:
                        PayNavigator.openCheckout(this);
                        break;
                    case 46:
                        PayNavigator.openFind(this);
                        break;
                    case 43:
                        PayNavigator.openScan(this);
                        break;
                    case 22:
                        PayNavigator.openSearch(this);
                        break;
                    case 18:
                        PayNavigator.openRefundPage(this);
                        break;
                    case 14:
                        PayNavigator.openVip(this);
                        break;
                    case 20:
                        PayNavigator.openPayment(this);
                        break;
                    case 5:
                        PayNavigator.openTransfer(this, null);
                        break;
                    case 16:
                        Intent intent = new Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.hang.HangTableActivity");
                        PayNavigator.openHangTable(this, intent);
                        break;
                    //退货
                    case 2:
                        if (IndustryCheckKt.isSelfService()) {
                            hideKeyboard();
                            PayNavigator.openRefundPage(this);
                        } else {
                            if (currentState.canLeave()) {
                                currentState = refundMode;
                                currentState.onEnter();
                            }
                        }

                        break;
                    case 25:
                        PayNavigator.openDiscountPage(this, false);
                        break;
                    case 19:

                        // With parent verification on, the flow request first asks the cloud and
                        // onHttpRespond decides.
                        if (AppConfig.verifyParentFlow) {
                            showLoading();
                            String tag = TAG + "verifyParentNewFlowRequest";
                            String url = ApiConfig.buildUrl(ApiConfig.host, "pos/v1/user/queryParentUserType1800VipUser");
                            HashMap formBody = new HashMap<>(ApiConfig.commonParams);

                            ApiRequest request = new ApiRequest<>(url, formBody, VipUserQuery.class, tag);
                            ManagerApp.getRequestQueue().add(request);
                            addRequestTag(tag);
                        } else {

                            // Fresh weighing shops without activation pick the flow request kind:
                            // 1 opens it directly, 2 fetches a token for the web page, any other
                            // asks.
                            if (IndustryCheckKt.isFreshWeighing() && !TerminalInfo.isActivated()) {

                                if (AppConfig.flowRequestMode == 1) {
                                    PayNavigator.openFlowRequest(activity);
                                } else if (AppConfig.flowRequestMode == 2) {
                                    showLoading();
                                    String tag = TAG + "template-flow-request-oauth-token";
                                    OAuthTokenHelper.requestToken(tag);
                                    addRequestTag(tag);
                                } else {
                                    PopFlowRequestModeSelectDialog dialog = new PopFlowRequestModeSelectDialog();
                                    dialog.show(this);
                                    dialog.setResultListener(new BaseDialogFragment.DialogResultListener() {
                                        @Override
                                        public void onConfirm(@Nullable Intent data) {
                                            showLoading();
                                            String tag = TAG + "template-flow-request-oauth-token";
                                            OAuthTokenHelper.requestToken(tag);
                                            addRequestTag(tag);
                                        }

                                        @Override
                                        public void onCancel() {

                                        }

                                        @Override
                                        public void onClose() {
                                            PayNavigator.openFlowRequest(activity);
                                        }
                                    });

                                }

                            } else {
                                PayNavigator.openFlowRequest(activity);
                            }
                        }
                        break;
                    case 3:
                        PayNavigator.openSettings(this);
                        break;
                    case 45:
                        PayNavigator.openPrintSetting(this);
                        break;
                    case 26:
                        PayNavigator.openCustomer(this, null);
                        break;
                    case 17:
                        PayNavigator.openStatistics(this);
                        break;
                    case 27:
                        PayNavigator.openShift(this);
                        break;
                    case 0:
                        goHandover(AppState.cashierData.getLoginCashier());
                        break;

                    case 28:
                        PayNavigator.openDiscountPage(this, true);
                        break;
                    case 9:
                        // The type chooser answers with request 2, whose OK result switches to
                        // flowOutMode.
                        startActivityForResult(new Intent().setClassName(activity, "cn.valririo.www.android_phone_pos.activity.product.FlowOutTypeSelectActivity"), 2);
                        break;
                    case 4:
                        PayNavigator.openRegister(this);
                        break;
                    case 35:
                        PayNavigator.openNotice(activity);
                        break;
                    case 41: {
                        productLs.post(this::startEnterpriseOAuth);
                        break;
                    }
                    case 39: {
                        productLs.post(this::startMyShopOAuth);
                        break;
                    }
                    case 48:
                        PayNavigator.openSuggest(this);
                        break;
                    // canLeave is called for its clean-up; the switch happens regardless.
                    case 11:
                        currentState.canLeave();
                        currentState = discardMode;
                        currentState.onEnter();

                        break;
                    case 29:
                        // Mode 16 lasts only while the category chooser (request 10086) is open.
                        AppState.session.mode = 16;
                        Intent chooseCategoryIntent = new Intent().setClassName(MainActivity.this, "cn.valririo.www.android_phone_pos.activity.product.ChooseProductCategoryActivity");
                        chooseCategoryIntent.putExtra("target", 2);
                        startActivityForResult(chooseCategoryIntent, 10086);
                        break;
                    case 31:
                        PayNavigator.openSort(this);
                        break;
                    case 49:
                        if (currentState != evvoVelState) {
                            currentState.canLeave();
                        }
                        currentState = evvoVelState;
                        currentState.onEnter();
                        break;
                    case 34: {
                        showLoading();
                        String tag = TAG + "acceptance-notice-oauth-token";
                        OAuthTokenHelper.requestToken(tag);
                        addRequestTag(tag);
                        break;
                    }
                    case 10: {
                        PayNavigator.openReport(this);
                        break;
                    }
                    case 36: {
                        if (AppState.hasAuth(1635845133418500281L)) {
                            showLoading();
                            String tag = TAG + "partner-oauth-token";
                            OAuthTokenHelper.requestToken(tag);
                            addRequestTag(tag);
                        } else {
                            AuthDialogFragment fragment = AuthDialogFragment.newInstance(1635845133418500281L);
                            fragment.show(activity);
                            fragment.setAuthCallback(new AuthDialogFragment.AuthCallback() {
                                @Override
                                public void onAuthorized(SdkCashier authCashier) {
                                    showLoading();
                                    String tag = TAG + "partner-oauth-token";
                                    OAuthTokenHelper.requestToken(tag);
                                    addRequestTag(tag);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                        }
                        break;
                    }
                    case 6: {
                        if (AppState.hasAuth(1393235705915497972L)) {
                            PayNavigator.openPrintConfig(this);
                        } else {
                            AuthDialogFragment fragment = AuthDialogFragment.newInstance(1393235705915497972L);
                            fragment.setAuthCallback(new AuthDialogFragment.AuthCallback() {
                                @Override
                                public void onAuthorized(SdkCashier authCashier) {
                                    PayNavigator.openPrintConfig(MainActivity.this);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            fragment.show(this);
                        }

                        break;
                    }

                    case 12: {
                        // Cashiers with backend rights open the page directly; others must pass
                        // the auth dialog.
                        if (AppState.cashierData.getLoginCashier().getAuthBackend() == 1) {
                            PayNavigator.openAuthPage(this);
                        } else {
                            AuthDialogFragment fragment = AuthDialogFragment.newInstance(222220L);
                            fragment.setAuthCallback(new AuthDialogFragment.AuthCallback() {
                                @Override
                                public void onAuthorized(SdkCashier authCashier) {
                                    PayNavigator.openAuthPage(MainActivity.this);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            fragment.show(this);
                        }
                        break;
                    }

                    case 7: {
                        currentState.canLeave();
                        currentState = checkZeroMode;
                        currentState.onEnter();
                        break;
                    }

                    case 33: {
                        currentState.canLeave();
                        currentState = adjustPriceMode;
                        currentState.onEnter();
                        break;
                    }

                    case 32: {
                        PayNavigator.openCategory(this);
                        break;
                    }

                    case 13: {

                        PayNavigator.openOrderList(this);
                        break;
                    }

                    case 38: {
                        PayNavigator.openWelcome(this);
                        break;
                    }

                    case 37: {
                        PayNavigator.openCoupon(this);
                        break;
                    }

                    default:
                        break;
                }
            }
        } else if (requestCode == 59 || requestCode == 403) {
            if (resultCode == RESULT_OK) {
                if (AppConfig.mainProductShowType == 4) {
                    if (currentState != hysMode) {
                        currentState.canLeave();
                    }
                    currentState = hysMode;
                    currentState.onEnter();
                } else {
                    if (currentState != saleMode) {
                        currentState.canLeave();
                    }
                    currentState = saleMode;
                    currentState.onEnter();
                }
                int saleMode = AppConfig.mainProductShowType;
                if (saleMode == 0) {
                    servingLl.setVisibility(View.GONE);
                } else if (saleMode == 1) {
                    servingLl.setVisibility(View.VISIBLE);
                }
            } else if (requestCode == 59 && resultCode == RESULT_FIRST_USER) {
                if (checkSyncTimer != null) {
                    checkSyncTimer.cancel();
                }
                if (refreshTask != null) {
                    refreshTask.cancel();
                }
                ManagerApp.instance.logout();
                finish();
                Intent intent = new Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity");
                intent.putExtra("relogin", true);
                startActivity(intent);
            }
        } else if (requestCode == 27) {
            if (resultCode == RESULT_OK) {
                refreshCartState();
            }
        } else if (requestCode == 15) {
            onCheckoutResult(resultCode);
        } else if (requestCode == 91) {
            if (resultCode == RESULT_FIRST_USER || resultCode == RESULT_OK) {
                cartPanel.refresh();
            }
        } else if (requestCode == 1065) {
            if (resultCode == RESULT_OK) {
                showToast(R.string.customer_pay_success);
                cartPanel.refresh();
            } else if (resultCode == RESULT_CANCELED) {
                showToast(R.string.pay_fail);
            }
        } else if (requestCode == 11) {
            // Request 11 is a price change. In page mode with price changes allowed and a
            // different price the new price is saved to the cloud too; either way it is stored
            // locally, recorded with its old price, and the product is added.
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("sdkProduct");
                BigDecimal currentPrice = (BigDecimal) data.getSerializableExtra("currentPrice");

                Logger.debug("XXXXXXXX currentPrice = " + currentPrice);

                SdkProduct sdkProduct = product.getSdkProduct();
                BigDecimal oldPrice = sdkProduct.getSellPrice();

                if (IndustryCheckKt.isPageMode()
                        && AppConfig.sellPriceChangeEnabled
                        && currentPrice != null
                        && currentPrice.compareTo(sdkProduct.getSellPrice()) != 0
                ) {
                    sdkProduct.setSellPrice(currentPrice);
                    ImageUploadHelper.INSTANCE.saveSellPrice(sdkProduct);
                } else {
                    sdkProduct.setSellPrice(currentPrice);
                }
                ProductDao.getInstance().updateProductDefault(sdkProduct, 0);

                SdkCurrentPrice scp = new SdkCurrentPrice();
                scp.setProductUid(sdkProduct.getUid());
                scp.setProductBarcode(sdkProduct.getBarcode());
                scp.setOldPrice(oldPrice);
                scp.setCurrentPrice(currentPrice);
                AppState.session.priceChanges.add(scp);

                cartController.handleProduct(product);
            }
        } else if (requestCode == 6) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.loginout.CashierLoginActivity");
                intent.putExtra("from", 1);
                startActivity(intent);
                finish();
                AppState.needsReload = false;
            } else if (resultCode == RESULT_FIRST_USER) {
                ManagerApp.instance.logout();
                finish();
                Intent intent = new Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity");
                intent.putExtra("relogin", true);
                startActivity(intent);
            } else if (hideTakeoutNtf) {
                PayNavigator.openLogin(this);
            }
        } else if (requestCode == 9 || requestCode == 295) {
            flowRequestPending = true;

            if (resultCode == RESULT_OK) {
                boolean colorSizeBatchSelect = data.getBooleanExtra("colorSizeBatchSelect", false);
                if (colorSizeBatchSelect) {
                    List<Product> products = (List<Product>) data.getSerializableExtra("colorSizeBatchProducts");

                    for (Product product : products) {
                        cartController.handleProduct(product);
                    }
                } else {

                    int position = data.getIntExtra("position", -1);
                    Product flowProduct = (Product) data.getSerializableExtra("product");
                    Product gift = (Product) data.getSerializableExtra("giftProduct");

                    if (position != -1) {

                        int index = -1;

                        for (int i = 0; i < AppState.session.sellingData.products.size(); i++) {
                            if (AppState.session.sellingData.products.get(i).getSdkProduct().equals(flowProduct.getSdkProduct())) {
                                index = i;
                                break;
                            }
                        }

                        if (index == -1) {
                            cartController.handleProduct(flowProduct);
                        } else {
                            if (flowProduct.getQty().compareTo(BigDecimal.ZERO) > 0) {
                                AppState.session.sellingData.products.remove(index);
                                AppState.session.addItem(flowProduct);
                            } else {
                                AppState.session.removeAt(index);
                            }
                        }
                    } else {
                        cartController.handleProduct(flowProduct);
                    }

                    AppState.session.addAttributeProduct(gift);
                }
            } else {
                if (productListAdapter != null) {
                    if (CheckoutState.isShowImage()) {
                        if (data != null && data.getBooleanExtra("hasEditedImage", false)) {
                            Logger.debug("mainProductCursorAdapter 修改图片");
                            productListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } else if (requestCode == 14) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                cartController.handleProduct(product);
            }
        } else if (requestCode == 21) {
            if (resultCode == RESULT_OK) {
                SdkCategoryOption categoryOption = (SdkCategoryOption) data.getSerializableExtra("category");
                categoryUid = categoryOption.getSdkCategory().getUid();

                Logger.debug("categoryUid = " + categoryUid);

                int target = data.getIntExtra("target", 0);

                // Target 0 switches to checkProductMode without calling onExit on the previous state.
                // onEnter then runs for whichever state is current.
                if (target == 0) {
                    currentState = checkProductMode;
                }
                currentState.onEnter();
                // -999 keeps the category list and selects a default; one category hides the list,
                // titles the screen with it and loads its products.
                if (categoryUid == -999L) {
                    ctgLl.setVisibility(View.VISIBLE);
                    selectDefaultCategory();
                } else {
                    selectedCategoryOption = categoryOption;
                    ctgLl.setVisibility(View.GONE);
                    titleTv.setText(categoryOption.geteShopDisplayName());
                    clearProductCursor();
                    loadCategoryCursor();
                    if (AppState.session.mode == 3) {
                        checkProductAdapter = new CheckProductCursorAdapter(this, productCursor, false);
                        checkProductAdapter.setProductClickListener(checkProductListener);
                        productLs.setAdapter(checkProductAdapter);
                    }
                }

                // The last-check lookup runs only while checkProductMode is current.
                if (currentState == checkProductMode) {
                    checkLastCheck(categoryUid);
                }
            } else {
                // A cancelled category pick leaves checkProductMode for the default state. Any other state
                // stays as it is.
                if (currentState == checkProductMode) {
                    currentState.canLeave();
                    currentState = saleMode;
                    currentState.onEnter();
                }
                if (hideTakeoutNtf) {
                    PayNavigator.openLogin(this);
                }
            }
        } else if (requestCode == 22) {
            // Request 22 returns a counted product. Flow modes replace, add or (quantity 0) remove
            // the line and recompute.
            if (resultCode == RESULT_OK) {
                Product promotionProduct = (Product) data.getSerializableExtra("product");

                if (AppState.session.mode == 4 || AppState.session.mode == 9) {
                    BigDecimal qty = promotionProduct.getQty();

                    int index = AppState.session.products.indexOf(promotionProduct);
                    if (qty.compareTo(BigDecimal.ZERO) > 0) {
                        if (index > -1) {
                            AppState.session.products.set(index, promotionProduct);
                        } else {
                            AppState.session.products.add(promotionProduct);
                        }

                        showToast(R.string.flow_out_add_success);
                    } else {
                        if (index > -1) {
                            AppState.session.products.remove(index);
                        }
                    }

                    onCaculateEvent(null);

                } else {
                    // In every other mode the check states replace the counted line in their work
                    // list and store the count (a zero check's under plan and participant -1), and
                    // all other states add it to the cart.
                    if (currentState == checkZeroMode || currentState == checkProductMode) {
                        AppState.session.replaceInCart(promotionProduct);
                        Long zeroCheckUid = currentState == checkZeroMode ? Long.valueOf(-1L) : null;
                        CheckDao.getInstance().save(promotionProduct, zeroCheckUid, zeroCheckUid);
                    } else {
                        AppState.session.addToCart(promotionProduct);
                    }
                    onCaculateEvent(null);
                }
            }
        } else if (requestCode == 23) {
            if (resultCode == RESULT_OK) {
                if (ctgLl.getVisibility() == View.VISIBLE) {
                    deleteCheckHistory(-999L);
                } else {
                    deleteCheckHistory(selectedCategoryOption.getSdkCategory().getUid());
                }
                this.currentState.canLeave();
                this.currentState = saleMode;
                this.currentState.onEnter();
            }
        } else if (requestCode == 92) {
            if (resultCode == RESULT_OK) {
                resetFlowMode();
            } else if (resultCode == RESULT_FIRST_USER) {
                deleteCheckHistory(-999L);
                currentState.onEnter();
            }
        } else if (requestCode == 18 || requestCode == 19) {
            if (resultCode == RESULT_FIRST_USER) {
                currentState.confirm();
            } else if (resultCode == RESULT_OK) {
                if (AppState.session.mode == 4) {
                    ProductSelectionHelper.parseProducts(this, data, new Function1<List<Product>, Unit>() {
                        @Override
                        public Unit invoke(List<Product> products) {
                            handleSelectedProducts(products);
                            return null;
                        }
                    });
                } else {
                    Product product = (Product) data.getSerializableExtra("product");
                    // Discard and adjust work on the listed line when there is one; adjust opens
                    // the detail page (new lines with quantity zero), discard the edit page.
                    if (!(AppState.session.mode == 7 || AppState.session.mode == 12)) {
                        if (AppState.session.mode == 5 || AppState.session.mode == 9) {
                            openProductCheck(product);
                        } else {
                            addProductFromSdk(product.getSdkProduct());
                        }
                    } else if (product != null) {
                        for (Product p : AppState.session.products) {
                            if (p.getSdkProduct().equals(product.getSdkProduct())) {
                                product = p;
                                break;
                            }
                        }
                        if (AppState.session.mode == 12) {
                            int index = AppState.session.products.indexOf(product);
                            if (index > -1) {
                                Product cartProduct = AppState.session.products.get(index);
                                PayNavigator.openProductDetail(this, cartProduct);
                            } else {
                                product.setQty(BigDecimal.ZERO);
                                PayNavigator.openProductDetail(this, product);
                            }
                        } else {
                            PayNavigator.openProductEdit(this, product);
                        }
                    }
                }
            }
        } else if (requestCode == 50 || requestCode == 51) {
            // The state is assigned before onEnter, without canLeave, because SaleMode would
            // refuse with lines in the cart.
            if (resultCode == 440) {
                currentState = hangAddMode;
                cartPanel.refresh();
                AppState.session.hangReceipt = (HangReceipt) data.getSerializableExtra("hangTable");

                if (AppState.session.hangReceipt.getSdkCustomer() != null) {
                    AppState.session.sellingData.customer = AppState.session.hangReceipt.getSdkCustomer();
                }

                currentState.onEnter();
            } else if (resultCode == 443) {
                cartPanel.refresh();
            } else if (resultCode == RESULT_CANCELED) {
                cartPanel.refresh();
            } else if (resultCode == 9875) {
                SdkCustomer customer = (SdkCustomer) data.getSerializableExtra("args_customer");
                if (customer != null) {
                    AppState.session.sellingData.customer = customer;
                    refreshCartState();
                    mergeHangReceipts();
                }
            }
        } else if (requestCode == 244) {
            if (resultCode == RESULT_OK) {
                SdkCustomer customer = (SdkCustomer) data.getSerializableExtra("args_customer");
                if (customer != null) {
                    AppState.session.sellingData.customer = customer;
                    refreshCartState();
                    mergeHangReceipts();
                }
            }
        } else if (requestCode == 12) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                AppState.session.addItem(product);
            }
        } else if (requestCode == 55) {
            if (resultCode == RESULT_OK) {
                int size = GeTuiPushService.servingOrders.size();
                if (size == 0) {
                    servingQtyTv.setVisibility(View.GONE);
                } else {
                    servingQtyTv.setText("" + size);
                    servingQtyTv.setVisibility(View.VISIBLE);
                }
            }
        } else if (requestCode == 84) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                List<Product> products = new ArrayList<>(1);
                products.add(product);
                // Default job: one product printed with a copy of the print flags and template.
                PrintJob printJob = new ProductListPrinter(products, AppConfig.printFlags.clone(),
                        new String(AppConfig.printTemplate));
                // The store's price label template, else its product label template, lays the label
                // out when it has one.
                if (AppConfig.labelPrintingTemplate != null) {
                    printJob = new PriceLabelReceipt(new LabelPrintProduct(product, product.getQty().intValue()));
                } else if (!TextUtils.isEmpty(AppConfig.productLabelTemplate)) {
                    printJob = new ProductLabelPrinter(product, AppConfig.productLabelTemplate);
                }
                printJob.setHaveToTrace(true);
                PrintQueue.instance.addJob(printJob);
                PrintEvent event = new PrintEvent();
                event.setUid(product.getSdkProduct().getUid());
                event.setClazz(printJob.getClass());
                // The label count is the quantity's integer part: 2.5 prints 2.
                event.setQty(product.getQty().intValue());
                event.setIndex(0);
                event.setStatus(0);
                event.setPrintJob(printJob);
                // Posted so the print status listeners track the job.
                BusProvider.getInstance().post(event);
            }
        } else if (requestCode == 94) {
            if (resultCode == RESULT_OK) {
                BigDecimal amount = (BigDecimal) data.getSerializableExtra("amount");
                Logger.log("dev", "amount == " + amount);
                String tag = TAG + "handover";
                addRequestTag(tag);
                loadingDialog = LoadingDialog.newInstance(tag, DisplayUtil.getString(R.string.handover_ing));
                loadingDialog.show(this);
                // The counted cash amount is passed as text.
                HandoverService.startHandover(this, String.valueOf(amount), tag);
            }
        } else if (requestCode == 108) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                BigDecimal curQty = product.getQty();
                int position = AppState.session.products.indexOf(product);
                if (curQty.compareTo(BigDecimal.ZERO) > 0) {
                    if (position > -1) {
                        AppState.session.products.set(position, product);
                    } else {
                        AppState.session.products.add(product);
                    }
                } else {
                    if (position > -1) {
                        AppState.session.products.remove(position);
                    }
                }

                categoryAdapter.notifyDataSetChanged();
                discardProductAdapter.notifyDataSetChanged();
                computeCartTotals();
            }
        } else if (requestCode == 109) {
            if (resultCode == RESULT_CANCELED) {
                categoryAdapter.notifyDataSetChanged();
                discardProductAdapter.notifyDataSetChanged();
                computeCartTotals();
            } else if (resultCode == RESULT_OK) {
                AppState.session.products.clear();
                resetDiscardMode();
            }
        } else if (requestCode == 110) {
            if (resultCode == RESULT_CANCELED) {
                onCaculateEvent(null);
                computeCartTotals();
            } else if (resultCode == RESULT_OK) {
                resetDiscardMode();
            }
        } else if (requestCode == 29 || requestCode == 56 || requestCode == 20 || requestCode == 118
                || requestCode == 228 || requestCode == 93 || requestCode == 87 || requestCode == 105
                || requestCode == 147 || requestCode == 157 || requestCode == 158 || requestCode == 163
                || requestCode == 194 || requestCode == 271) {
            // Request 194: OK is remembered; any other result goes back to mode 1 with default
            // settings.
            if (requestCode == 194) {
                if (resultCode == RESULT_OK) {
                    requestConfirmed = true;
                } else {
                    AppState.session.mode = 1;
                    AppState.session.resetDefaults();

                    if (IndustryCheckKt.isPageMode()) {
                        notifyPageListener(0);
                    }
                }
            }

            if (hideTakeoutNtf) {
                PayNavigator.openLogin(this);
            } else if (requestCode == 20 && dialogShown) {
                dialogShown = false;
                this.currentState.canLeave();
                this.currentState = saleMode;
                this.currentState.onEnter();

                refreshMainView();
            }
        } else if (requestCode == 142) {
            cartPanel.refresh();
        } else if (requestCode == 170) {
            // Request 170: the chosen position indexes hangItems, which are cleared before
            // selecting.
            if (resultCode == RESULT_OK) {
                int position = data.getIntExtra("choosePosition", -1);

                if (position > -1) {
                    Product product = AppState.session.sellingData.hangItems.get(position);
                    AppState.session.sellingData.hangItems.clear();
                    AppState.session.selectProduct(product);
                }

            }
        } else if (requestCode == 176) {
            // Request 176 answering 176 resets the click guard and opens hung orders; other
            // results are checkout results.
            if (resultCode == 176) {
                ActionGuard.reset();
                onClick(hangGetIv);
            } else {
                onCheckoutResult(resultCode);
            }
        } else if (requestCode == 10086) {
            // Mode 16 ends whatever the answer.
            AppState.session.mode = 1;

            if (IndustryCheckKt.isPageMode()) {
                notifyPageListener(0);
            } else {
                AppState.session.resetDefaults();
                if (hideTakeoutNtf) {
                    PayNavigator.openLogin(this);
                }
            }
            // The category picked for the category check starts the stock check of that
            // category, as the chooser's answer to request 21 does.
            if (resultCode == RESULT_OK) {
                onActivityResult(21, resultCode, data);
            }
        } else if (requestCode == 206) {
            onCaculateEvent(null);
        } else if (requestCode == 2) {
            // Request 2 is the flow-out type choice.
            if (resultCode == RESULT_OK) {
                notifyPageListener(8);
                currentState.canLeave();
                currentState = flowOutMode;
                currentState.onEnter();
            }
        } else if (requestCode == 290) {
            if (resultCode == RESULT_FIRST_USER) {
                appointmentMode.draft = data == null ? null : (cn.valririo.www.mo.Appointment) data.getSerializableExtra("APPOINTMENT");
                if (IndustryCheckKt.isBakery()) {
                    hangGetIv.post(this::checkAccountUpdate);
                } else {
                    currentState.canLeave();
                    currentState = appointmentMode;
                    currentState.onEnter();
                }
            } else if (resultCode == RESULT_OK && currentState == appointmentMode) {
                // The appointment was saved: its products leave the cart and selling goes on.
                AppState.session.reset();
                currentState = saleMode;
                currentState.onEnter();
            }
        } else if (requestCode == 311) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                int index = AppState.session.products.indexOf(product);
                if (index > -1) {
                    AppState.session.products.set(index, product);
                } else {
                    AppState.session.products.add(product);
                }
                onCaculateEvent(null);
            }
        } else if (requestCode == 306) {
            refreshProductList();
        } else if (requestCode == 354) {
            if (resultCode == RESULT_OK) {
                List<Product> products = (List<Product>) data.getSerializableExtra("product");
                if (ListUtil.isNotEmpty(products)) {
                    for (Product product : products) {
                        cartController.handleProduct(product);
                    }
                }
            }
        }
    }

    /**
     * Pop-up of child categories; its choice comes back through categorySelector.
     */
    SubcategoryPopup productListListener = new SubcategoryPopup(categorySelector);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restarting screen leaves the rest to the restart.
        if (restarting)
            return;

        AppLogger.getInstance().info(TAG, "onCreate()");
        setContentView(R.layout.activity_main);
        setupWindow();
        ButterKnife.bind(this);

        initBaseView();

        bootFinished = true;
        bootStep = 1;
        deviceConnected = BarcodeUtil.isDeviceConnected();

        //创建AppState.session对象 (the screen laid out again, e.g. for the store's new configuration, keeps the sale)
        if (savedInstanceState == null) {
            // A screen laid out again keeps the running session.
            AppState.session = new CheckoutState();
        }

        // The cart controller is built before any state can add a product.
        cartController = ProductActionHandler.create(this);
        cartController.addStep(new AddedHintListener());

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = inflater.inflate(R.layout.list_footer, productLs, false);
        footerTv = (TextView) footerView.findViewById(R.id.tv);

        count_ll.setVisibility(AppConfig.showCountLayout ? View.VISIBLE : View.GONE);

        //商品分类
        ctgLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                Logger.debug("ctgLs position = " + position);
                if (ListUtil.isEmpty(AppState.categoryOptions)) {
                    return;
                }
                if (position >= AppState.categoryOptions.size()) {
                    return;
                }
                // A first category with uid -998 cannot be opened in mode 3 or mode 8. In mode 3,
                // checkZero picks which message is shown.
                if (position == 0 && AppState.categoryOptions.get(0).getSdkCategory().getUid() == -998) {
                    if (AppState.session.mode == 3) {
                        showToast(AppState.session.checkZero ? R.string.combo_can_not_check_zero : R.string.combo_can_not_check);
                        return;
                    } else if (AppState.session.mode == 8) {
                        showToast(R.string.combo_can_not_label_print);
                        return;
                    }
                }

                SdkCategoryOption categoryOption = AppState.categoryOptions.get(position);
                long uid = categoryOption.getSdkCategory().getUid();
                List<SdkCategoryOption> subCategoryOptions = AppState.categoryChildren.get(uid);

                productLsHeaderTv.setVisibility(View.GONE);

                // Children pop up, and the parent's own products load as well.
                if (ListUtil.isNotEmpty(subCategoryOptions)) {
                    Logger.debug("showSubcategoryPop");
                    productListListener.show(MainActivity.this, arg1, categoryOption, subCategoryOptions);
                }

                categoryAdapter.setSelectedPosition(position);

                loadCategoryProducts(position);

                refreshProductFooter();
            }

        });

        //商品
        productLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                Logger.debug("productLs onItemClick = " + position);

                // In grid layout the grid's own adapter handles taps; the row id is the product
                // uid.
                if (AppConfig.mainProductShowType != 4) {
                    onProductScanned(id, null, null);
                }
            }
        });

        //监听事件
        initListeners();

        initProductPanel();
        prepareCheckSyncSound();

        //初始化状态
        initStates();

        //根据模式设置当前状态
        if (AppConfig.mainProductShowType == 4) {
            currentState = hysMode;
            currentState.onEnter();
        } else {
            currentState = saleMode;
            currentState.onEnter();
        }

        listenSystemUiVisibility();

        AppState.uiReady = true;
        AppState.dataLoaded = true;

        initTitleBar();

        initNotices();

        // Show types 0 and 4 poll takeaway orders.
        if (AppConfig.mainProductShowType == 0 || AppConfig.mainProductShowType == 4) {
            TakeOutPollingService.start(this);
        }

        if (PosSettings.isAutoSetting()) {
            PrintJobManager.getInstance().start();

            // One second after start the print job manager's callback is released.
            ManagerApp.getInstance().getMainHandler().postDelayed(() -> releaseCallback(), 1000);
        }

        SyncManager.getInstance().start();

        queryLatestVersion();

        ConfigUpdater.update();

        Uploader.upload(null, null, TAG);

        // Registers the message search tag so its answer is accepted.
        addRequestTag(TAG + "searchMessage");

        try {
            Logger.debug("jiemiqian: CC94D886B313EA1B7814BC4860B23995");
            Logger.debug("jiemihou:" + Crypto.decrypt("CC94D886B313EA1B7814BC4860B23995"));
            Logger.debug("jiemiqian: 8BD23C413271B7220E585B16CB18A95A");
            Logger.debug("jiemihou:" + Crypto.decrypt("8BD23C413271B7220E585B16CB18A95A"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        StartupNavigator.open(this);

        MutiCodeApi.init();

        TerminalInfo.load();

        //横向滚动条
        MainActivity that = this;
        // Menu scrolling updates the edge shadows.
        menuHsv.setOnHorizontalScrollListener((scrollView, x, y, oldx, oldy) -> that.updateScrollShadows(scrollView, x, y, oldx, oldy));

        initSync(savedInstanceState);
        // laid out again (the store's new config) while the stock update ran: its answers went with the screen before
        if (savedInstanceState != null && StockSyncUtil.isRunning()) {
            sendStockUpdate();
        }
    }

    @Subscribe
    public void onCaculateEvent(CaculateEvent event) {
        Logger.debug("MainActivity onCaculateEvent");
        // In Y-six mode with session mode 1, any state other than evvoVelState hands the
        // result to the checkout dialog and skips everything below.
        if ((currentState != evvoVelState) && IndustryCheckKt.isYSixMode() && (AppState.session.mode == 1)) {
            checkoutDialog.onCaculateEvent(event);
            return;
        }

        // Flow modes repaint their lists and totals; check mode reloads its cursor so counted
        // marks show.
        switch (AppState.session.mode) {
            case 4:
            case 5:
            case 9:
                flowProductAdapter.notifyDataSetChanged();
                categoryAdapter.notifyDataSetChanged();
                computeCartTotals();
                return;
            case 3:
                loadCategoryCursor();
                checkProductAdapter.changeCursor(productCursor);
                categoryAdapter.notifyDataSetChanged();
                return;
        }

        List resultPlus = null;
        if (event != null) {
            resultPlus = event.getResultPlus();
        }

        Logger.debug("resultPlus = " + resultPlus);
        // A new result replaces both the products and the cart lines, and the session result is
        // updated.
        if (resultPlus != null) {
            AppLogger.getInstance().info(TAG + " onCaculateEvent:" + resultPlus.size());
            AppState.session.sellingData.products.clear();
            AppState.session.sellingData.products.addAll(resultPlus);
            AppState.session.sellingData.cartProducts.clear();
            AppState.session.sellingData.cartProducts.addAll(resultPlus);
            CheckoutState.updateResult(resultPlus);
            Activity activity = ManagerApp.getInstance().topActivity;
            // While the checkout page is on top with the mark number locked, the rest of the
            // refresh is skipped.
            if ((activity instanceof CheckoutNewActivity || activity instanceof PopCheckoutDiscount) && MarkNoManager.isLocked()) {
                return;
            }

            MarkNoManager.clear();
            refreshCheckoutState();

            // The badge pops 500 ms later, after the list repaint.
            uiHandler.sendEmptyMessageDelayed(calcWhat, 500);

            RefreshEvent refreshEvent = new RefreshEvent();
            refreshEvent.setType(19);

            BusProvider.getInstance().post(refreshEvent);

            categoryAdapter.notifyDataSetChanged();

            if (productGridAdapter != null) {
                productGridAdapter.notifyDataSetChanged();
            }

            if (productListAdapter != null) {
                productListAdapter.notifyDataSetChanged();
            }
        }

        cartPanel.refresh();

        // A hung order being checked out opens the cart page once loading ends.
        if (checkoutFlag && AppState.session.hangCheckout) {
            hideLoading();

            if (!cartPanel.isShowing()) {
                Intent intent = new Intent().setClassName(MainActivity.this, "cn.valririo.www.android_phone_pos.activity.checkout.ShoppingCarActivity");
                intent.putExtra("hangCheckout", true);
                PayNavigator.openActivity(this, intent);
            }
        }

        // An empty sale clears the reload flag.
        if (AppState.session.mode == 1 && AppState.session.reloadNeeded && ListUtil.isEmpty(AppState.session.sellingData.products)) {
            AppState.session.reloadNeeded = false;
        }
    }

    @Subscribe
    public void onEvvoVelQuickOrderPayEvent(EvvoVelQuickOrderPayEvent event) {
        // Returning to saleMode after a quick-order payment happens only from evvoVelState
        // and only when the setting asks for it.
        if (currentState == evvoVelState && PosSettings.isQuickOrderBeforeBackTable()) {
            currentState = saleMode;
            currentState.onEnter();
        }
    }

    @OnClick({R.id.shopping_card_ll, R.id.ll_checkout_btn, R.id.right_tv, R.id.hang_get_iv, R.id.no_code_iv, R.id.search_iv,
            R.id.ntf_close_iv, R.id.ntf_ll, R.id.serving_ll, R.id.right_tv_clear, R.id.rl_bottom, R.id.hys_setting,
            R.id.takeout_ntf_ll, R.id.takeout_ntf_close_iv, R.id.fun1_btn, R.id.car_ll, R.id.hang_tv, R.id.checkout_tv,
            R.id.net_status_iv, R.id.more_iv, R.id.self_order_ntf_ll, R.id.self_order_ntf_close_iv, R.id.message_ll,
            R.id.scan_mode_iv, R.id.count_tv, R.id.discount_rules_select_iv, R.id.comment_ntf_ll, R.id.comment_ntf_close_iv})
    public void onClick(View v) {
        // Every tap is ignored during checkout and on fast repeats.
        if (CheckoutState.checkingOut) {
            return;
        }

        if (ActionGuard.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            //商品数
            case R.id.count_tv:
                PayNavigator.toCount(this, null, CountScope.DEFAULT.getValue());
                break;
            //扫码模式
            case R.id.scan_mode_iv:
                // Coupon-order scanning in sale mode offers a menu; otherwise the scan fragment
                // opens.
                if (PosSettings.isScanningCouponOrder() && currentState == saleMode) {
                    new ScanModeMenu(this, modeId -> onModeChosen(modeId)).showAt(scan_mode_iv);
                } else {
                    showFragment(MainScanFragment.newInstance());
                }
                break;
            //结算
            case R.id.checkout_tv:
                checkoutOrCheckProduct();
                break;
            case R.id.discount_rules_select_iv:
                PayNavigator.toDiscountRules(this);
                break;
            //消息
            case R.id.message_ll:
                PayNavigator.toMessages(this);
                break;
            case R.id.more_iv:
                showModeMenu();
                break;
            case R.id.ntf_close_iv:
                ntfLl.setVisibility(View.GONE);
                break;
            // The notice bar falls through to the serving entry's action.
            case R.id.ntf_ll:
            //服务员
            case R.id.serving_ll:
                PayNavigator.toNotices(this);
                ntfLl.setVisibility(View.GONE);
                break;
            //外卖
            case R.id.takeout_ntf_close_iv:
                takeoutNtfLl.setVisibility(View.GONE);
                break;
            case R.id.takeout_ntf_ll:
                PayNavigator.toTakeout(this);
                takeoutNtfLl.setVisibility(View.GONE);
                break;
            case R.id.comment_ntf_close_iv:
                commentNtfLl.setVisibility(View.GONE);
                break;
            case R.id.comment_ntf_ll:
                commentNtfLl.setVisibility(View.GONE);
                // the tag holds the type of the shown notification
                if (((Integer) commentNtfLl.getTag()).intValue() == 69) {
                    PayNavigator.toComments(this);
                }
                break;
            case R.id.self_order_ntf_close_iv:
                selfOrderNtfLl.setVisibility(View.GONE);
                break;
            case R.id.self_order_ntf_ll:
                selfOrderNtfLl.setVisibility(View.GONE);
                // With auto-hang on, the self-order list does not open.
                if (PosSettings.isSelfOrderAutoHang()) {
                    return;
                }
                PayNavigator.toSelfOrders(this, false);
                break;
            //网络状态
            case R.id.net_status_iv:
                PayNavigator.toNetStatus(this);
                break;
            //没有码
            case R.id.no_code_iv:
                openProductAdd();
                break;
            // Discard and adjust open the edit functions, flow modes the flow functions; other
            // modes do nothing.
            case R.id.fun1_btn:
                if (AppState.session.mode == 7 || AppState.session.mode == 12) {
                    PayNavigator.toEditFunction(this);
                } else if (AppState.session.mode == 4 || AppState.session.mode == 9) {
                    PayNavigator.toFlowFunction(this);
                }
                break;
            //购物车
            case R.id.shopping_card_ll:
            case R.id.car_ll:
                currentState.confirm();
                break;

            case R.id.rl_bottom:
                if (ListUtil.isNotEmpty(AppState.session.sellingData.cartProducts)) {
                    cartPanel.show();
                } else {
                    showToast(R.string.car_empty);
                }
                break;
            case R.id.hang_get_iv:
                // Fetching hung orders is refused while the cart has lines; a cached list opens
                // it, otherwise the query page.
                if (AppState.session.sellingData.cartProducts.size() > 0) {
                    showToast(R.string.selling_warning);
                    return;
                }

                if (ListUtil.isNotEmpty(AppState.hangList)) {
                    PayNavigator.toHangOrders(this);
                } else {
                    PayNavigator.toHangOrderQuery(this);
                }
                break;
            //挂单
            case R.id.hang_tv:
                if (AppState.session.sellingData.hangTable != null) {
                    confirmHangTable();
                } else {
                    PayNavigator.toHang(this, null);
                }
                break;
            //搜索
            case R.id.search_iv:
                // Check modes search the shown category with source 1003, flow out all with 1008,
                // all others all with 1000.
                if (currentState == checkProductMode || currentState == checkZeroMode) {
                    PayNavigator.toSearch(this, categoryUid, 1003);
                } else if (currentState == flowOutMode) {
                    PayNavigator.toSearch(this, -999L, 1008);
                } else {
                    PayNavigator.toSearch(this, -999L, 1000);
                }
                break;
            case R.id.right_tv_clear:
                if (ListUtil.isNotEmpty(AppState.session.sellingData.cartProducts)) {
                    cartPanel.clear();
                }
                break;
            case R.id.right_tv:
                currentState.confirm();
                break;
            case R.id.hys_setting:
                goBackState();
                break;
            case R.id.ll_checkout_btn:
                if (ListUtil.isNotEmpty(AppState.session.sellingData.cartProducts)) {
                    // Member payment needs a pay channel, or payment not disabled, or a coupon.
                    if (AppState.hysPayChannels.size() == 0 && !AppConfig.hysPaymentDisabled && AppState.hysCoupons.size() == 0) {
                        showToast(R.string.hys_no_payments);
                    } else {
                        // Each payment attempt gets a new serial number (its ticket's sn) before
                        // the member pay screen opens. Its result comes back under request code 1065.
                        AppState.session.serialNo = NumberUtil.newSerialNo();

                        Intent intent = new Intent(this, cn.valririo.www.android_phone_pos.HysCustomerPayActivity.class);
                        startActivityForResult(intent, 1065);
                    }
                } else {
                    showToast(R.string.car_empty);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down in order: requests, cursor, poll timer, sound pool, sync, checkout view, then
        // the loaded flag.
        AppLogger.getInstance().info(TAG, ">>onDestroy()");

        cancelRequests();

        clearProductCursor();

        stopCheckSyncTask();

        stopCheckSyncSound();

        SyncManager.getInstance().stop();

        if (checkoutDialog != null) {
            checkoutDialog.release();
        }

        AppState.dataLoaded = false;
        super.onDestroy();
    }

    @Subscribe
    public void onCustomerEvent(CustomerEvent event) {
        // Types 1 and 9 clear the left icon's mark, 7 sets it, 15 recomputes the cart.
        switch (event.getType()) {
            case 1:
            case 9:
                leftIv.setSelected(false);
                break;
            case 7:
                leftIv.setSelected(true);
                break;
            case 15:
                refreshCartState();
                break;
            default:
                break;
        }
    }
    private boolean isLoggedIn;

    /**
     * 网络连接状态更新，显示对应图标
     */
    @Subscribe
    public void onDeviceEvent(DeviceEvent event) {
        // Keeps one entry per device (by DeviceEvent equality), updating its type when it changed.
        Logger.log("onDeviceEvent = " + event.getDevice() + ", type = " + event.getType());

        List<DeviceEvent> events = AppState.deviceEvents;
        int index = events.indexOf(event);
        if (index > -1) {
            DeviceEvent e = events.get(index);
            if (event.getType() != e.getType()) {
                events.set(index, event);
            }
        } else {
            events.add(event);
        }

        // 1：正常，5：内网图标，3：离线图标
        int showState = 1;
        // Device 5 type 3 means offline and ends the scan; device 5 type 5 or device 0 type 4 mean
        // inner network. Events of device 0 type 4 and device 5 type 3 give 3.
        for (DeviceEvent e : events) {
            if (e != null) {
                if (e.getDevice() == 5) {
                    if (e.getType() == 3) {
                        showState = 3;
                        break;
                    } else if (e.getType() == 5) {
                        showState = 5;
                    }
                }
                if (e.getDevice() == 0 && e.getType() == 4) {
                    showState = 5;
                }
            }
        }

        // Repaints only on change, on the UI thread.
        if (activeMode == showState) {
            return;
        }

        activeMode = showState;

        if (isFinishing()) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }

                if (activeMode == 1) {
                    netStatusIv.clearAnimation();
                    netStatusIv.setVisibility(View.GONE);
                } else if (activeMode == 5) {
                    netStatusIv.clearAnimation();
                    netStatusIv.setImageResource(R.drawable.net_state_inner);
                    netStatusIv.setVisibility(View.VISIBLE);
                } else if (activeMode == 3) {
                    netStatusIv.clearAnimation();
                    netStatusIv.setImageResource(R.drawable.net_state_offline);
                    netStatusIv.setVisibility(View.VISIBLE);
                }
            }
        });

    }


    /**
     * 网络监听
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData respond) {
        // Routes answers by tag.
        String tag = respond.getTag();

        Logger.log("respondTag = " + tag + ", isSuccess = " + respond.isSuccess());

        // The store's configuration, asked at start and after each sale: the screen is laid out
        // again when a switch changed.
        if (tag.equals(ConfigUpdater.TAG)) {
            if (respond.isSuccess() && ConfigUpdater.apply((JsonObject) respond.getResult())) {
                recreate();
            }
            return;
        }

        // Answers of other screens are ignored.
        if (!requestTags.contains(tag)) {
            return;
        }

        isLoggedIn = false;
        if (tag.contains("update-stock")) {
            if (respond.isSuccess()) {
                // Stock pages are saved off the UI thread. A full page of 1000 asks for the next
                // from its last id: 2500 stocks take pages of 1000, 1000 and 500.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ProductStock[] productStocks = (ProductStock[]) respond.getResult();

                        Logger.log("productStocks.size = " + productStocks.length);

                        int length = productStocks.length;

                        cartView.saveStocks(productStocks);

                        if (length == 1000) {
                            lastProductStockId = productStocks[productStocks.length - 1].getId();
                            sendStockUpdate();
                        } else {
                            cartView.finishSave();
                            // After the last page, products named in the stock answers may be
                            // fetched; without any, the category list reloads.
                            if (StockSyncUtil.requestNext(TAG)) {
                                String queryUrl = TAG + "queryProductsByUids";

                                addRequestTag(queryUrl);
                            } else {
                                StockSyncUtil.clear();
                                refreshStockAndProducts();
                            }
                        }

                    }
                }).start();

            } else {
                handleRespondError(respond);
            }
            return;
        }

        if (respond.isSuccess()) {
            // Fetched products are stored and the next batch asked, or the sync ends.
            if (tag.endsWith("queryProductsByUids")) {
                SdkProduct[] products = (SdkProduct[]) respond.getResult();
                ProductDao.getInstance().insertProducts(products, 0, false);

                if (!StockSyncUtil.requestNext(TAG)) {
                    StockSyncUtil.clear();
                    refreshStockAndProducts();
                }

                return;
            }


            if (tag.equals(TAG + "searchMessage")) {
                MessageResult result = (MessageResult) respond.getResult();
                List<SyncNotification> list = result.getSyncNotifications();
                if (ListUtil.isNotEmpty(list)) {
                    for (SyncNotification item : list) {
                        NotificationDao.getInstance().save(item);
                    }
                    updateMessageButton();
                }
                return;
            }


            // Token answers open their web page in the common web screen.
            if (tag.equals(TAG + "acceptance-notice-oauth-token")
                    || tag.equals(TAG + "partner-oauth-token")
                    || tag.equals(TAG + "template-flow-request-oauth-token")
                    || tag.equals(TAG + "chinese_food_appointment-oauth-token")) {
                hideLoading();
                String token = (String) respond.getResult();
                String oauthUrl;
                if (tag.equals(TAG + "acceptance-notice-oauth-token")) {
                    oauthUrl = TableStatusDao.buildUrl(token, "/ChainStoreSupplyH5/Order/ReceiveSheetList");
                } else if (tag.equals(TAG + "partner-oauth-token")) {
                    oauthUrl = TableStatusDao.buildUrl(token, "/ClientFrame/Distributer/Manage");
                } else {
                    oauthUrl = TableStatusDao.buildUrl(token, "/ProductRequestH5/Order/OrderMode");
                }
                Logger.logWithTag("tracer", "===oauthUrl==", "<hidden>");
                Intent i = new Intent().setClassName(MainActivity.this, "cn.valririo.www.android_phone_pos.activity.comm.CommWebActivity");
                i.putExtra("args_url", oauthUrl);
                i.putExtra("showBack", true);
                PayNavigator.openActivity(MainActivity.this, i);
                return;
            }

            if (tag.equals(TAG + "my-shop-oauth-token")) {
                hideLoading();
                Intent i = new Intent().setClassName(MainActivity.this, "cn.valririo.www.android_phone_pos.activity.comm.CommWebActivity");
                i.putExtra("args_url", TableStatusDao.buildMyShopUrl((String) respond.getResult()));
                PayNavigator.openActivity(MainActivity.this, i);
                return;
            }

            if (tag.equals(TAG + "enterprise_manager-token")) {
                hideLoading();
                String token = (String) respond.getResult();
                String oauthUrl = TableStatusDao.buildManagerUrl(token);
                Logger.logWithTag("tracer", "===oauthUrl==", "<hidden>");
                Intent i = new Intent().setClassName(MainActivity.this, "cn.valririo.www.android_phone_pos.activity.comm.CommWebActivity");
                i.putExtra("args_url", oauthUrl);
                PayNavigator.openActivity(MainActivity.this, i);
                return;
            }

            if (tag.equals(TAG + "verifyParentNewFlowRequest")) {
                hideLoading();
                VipUserQuery vipUserQuery = (VipUserQuery) respond.getResult();

                boolean has1800 = TerminalInfo.hasAuth("1800");
                boolean isExpired = TerminalInfo.isAuthExpired();

                boolean shouldShowExpired = (vipUserQuery.getHaveConfig() == 1 && vipUserQuery.getExpired() == 0);

                // The flow request opens unless the answer has haveConfig 1 with expired 0 and the
                // terminal lacks the "1800" right or it expired; each refusal has its own toast.
                if (!shouldShowExpired || (has1800 && !isExpired)) {
                    PayNavigator.openFlowRequest(activity);
                } else {
                    if (!has1800) {
                        showToast(R.string.no_new_flow_request);
                    } else {
                        showToast(R.string.new_flow_request_expired);
                    }
                }


            }

        } else {//请求失败
            // Failures hide loading; token and product-fetch failures show their error.
            hideLoading();

            if (tag.equals(TAG + "acceptance-notice-oauth-token")
                    || tag.equals(TAG + "partner-oauth-token")) {
                handleRespondError(respond);
                return;
            }

            if (tag.endsWith("queryProductsByUids")) {
                StockSyncUtil.clear();
                handleRespondError(respond);
                return;
            }
        }
    }



    /**
     * 初始化
     */
    @Subscribe
    public void onInitEvent(InitEvent eventInit) {
        // Type 6 stops the notify poll.
        if (eventInit.getType() == 6) {
            stopCheckSyncTask();
        }
    }

    /**
     * 条码扫描事件
     */
    @Subscribe
    public void onInputEvent(InputEvent event) {
        // Takes scanner input (type 0) and serial input (9, when enabled), only while active.
        if (!(event.getType() == 0
                || (event.getType() == 9 && serialInputEnabled))
                || !isActive) {
            return;
        }

        String barcode = event.getData();
        if (barcode == null || barcode.isEmpty()) {
            return;
        }

        // Trace code URLs add one unit carrying the code, when the session accepts it.
        if (IndustryCheckKt.traceCodeEnabled() && barcode.toLowerCase().startsWith("http")) {
            SdkProduct sdkProduct = ProductDao.getInstance().findByTraceabilityCode(barcode);
            if (sdkProduct != null) {
                if (AppState.session.canAddTraceCode(sdkProduct.getUid(), barcode)) {
                    Product product = new Product(sdkProduct, BigDecimal.ONE);
                    product.setTraceCodeList(Collections.singletonList(barcode));
                    currentState.addProduct(product);
                }
            } else {
                showToast(R.string.scan_trace_code_fail);
            }
            return;
        }

        Cursor inputBarcodeCursor;
        int scanMode;
        String inputContent = TextFilter.filter(StringUtil.clean(barcode));

        if (StringUtil.isValid(barcode)) {
            scanMode = AppState.getSearchType(1);
            // Serial input searches by type 4 and, in appointment mode, first tries the phone
            // number.
            if (event.getType() == 9) {
                scanMode = 4;
                if (isAppointmentMode()) {
                    String phone = event.getExtra();
                    if (AppointmentScanner.Companion.getInstance().handle(phone)) {
                        return;
                    }

                }
            }

            // Flow out searches enabled categories; others search the shown category when enabled,
            // or all products.
            if (AppState.session.mode == 4) {
                inputBarcodeCursor = networkManager.searchEnabledCategories(inputContent, scanMode);
            } else {
                if (IndustryCheckKt.categoryQueryEnabled()) {
                    inputBarcodeCursor = networkManager.queryCategoryProducts(inputContent, scanMode, categoryUid, false, AppState.session.mode, true);
                } else {
                    inputBarcodeCursor = networkManager.searchEnabled(inputContent, false, scanMode, 0, AppState.session.mode);
                }
            }

            runOnUiThread(new BarcodeLookupTask(this, inputBarcodeCursor, barcode, event));
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. Without a logged-in cashier nothing happens; a fragment gets it
        // first, then is closed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isFinishing()) {
                if (AppState.cashierData == null || AppState.cashierData.getLoginCashier() == null) {
                    return true;
                }

                if (currentFragment != null) {
                    if (currentFragment.handleKeyDown(keyCode, event)) {
                        return true;
                    }

                    onBackPressed();
                    currentFragment = null;
                    return true;
                }

                // In sale mode a wholesale shop goes back; otherwise back means handover.
                if (currentState == saleMode) {
                    if (hideTakeoutNtf) {
                        goBackState();
                        return true;
                    }

                    if (currentState.canLeave()) {
                        goHandover(AppState.cashierData.getLoginCashier());
                    }
                } else if (currentState == checkProductMode) {
                    currentState.canLeave();
                    Intent it = new Intent().setClassName(MainActivity.this, "cn.valririo.www.android_phone_pos.activity.product.ChooseProductCategoryActivity");
                    PayNavigator.openChooseCategory(MainActivity.this, it);
                } else if (currentState == checkZeroMode
                        || currentState == discardMode
                        || currentState == adjustPriceMode) {
                    currentState.canLeave();
                } else if (currentState == flowOutMode
                        || currentState == flowInMode) {
                    currentState.canLeave();
                } else {
                    if (currentState.canLeave()) {
                        currentState = saleMode;
                        currentState.onEnter();
                    }
                }
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        cartPanel.onLoadingEvent(event);
        Logger.log(event);

        // A handover load ending with 1 or 4 goes to the login page.
        String tag = event.getTag();
        if (requestTags.contains(tag)) {
            int type = event.getCallBackCode();

            if (tag.contains("handover")) {

                if (type == 1 || type == 4) {
                    goToCashierLogin();
                }
            }
        } else if (tag.equals(String.valueOf(9))) {
            if (productListAdapter != null) {
                loadCategoryCursor();
                productListAdapter.changeCursor(productCursor);
            }
        }
    }

    /**
     * 推送列表
     */

    @Subscribe
    public void onNotifyEvent(NotifyEvent event) {
        // 1、判断消息类型，
        if (event.getType() == 0) {
            // Type 0: one kitchen item shows its table and name, several their count; the serving
            // badge shows the count.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int size = GeTuiPushService.kitchenItems.size();

                    if (size == 1) {
                        SdkKitchenProductItem item = GeTuiPushService.kitchenItems.get(0);
                        String text = item.getNumberName() + "  " + getString(R.string.kitchenServed) + "\n" + item.getName();

                        ntfMsgTv.setText(text);
                    } else if (size > 1) {
                        ntfMsgTv.setText(getString(R.string.ntf_kitchen_serve, size));
                    }

                    if (size > 0) {
                        ntfLl.setVisibility(View.VISIBLE);
                        takeoutNtfLl.setVisibility(View.GONE);
                    } else {
                        ntfLl.setVisibility(View.GONE);
                    }

                    // 传菜数显示
                    if (size == 0) {
                        servingQtyTv.setVisibility(View.GONE);
                    } else {
                        servingQtyTv.setText(size + "");
                        servingQtyTv.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }


    /**
     * 订单播报
     */
    @Subscribe
    public void onOrderRingEvent(OrderRingEvent event) {
        List<ProductOrderAndItems> productOrderAndItemsList = event.getProductOrderAndItemsList();

        // Only the first order in the event is checked. A low-income takeaway plays lowIncomeOrderSoundId
        // for Meituan and eleLowIncomeSoundId otherwise, and that order is then pushed.
        if (ListUtil.isNotEmpty(productOrderAndItemsList)
                && isLowIncomeOrder(productOrderAndItemsList.get(0))) {

            playSyncSound(productOrderAndItemsList.get(0).isMeituanWaimai() ? lowIncomeOrderSoundId : eleLowIncomeSoundId);
            pushElemeOrder(productOrderAndItemsList.get(0));

        } else {
            playSyncSound(newOrderSoundId);
        }
    }

    @Override
    protected void onPause() {
        // Voice announcements stop when the screen is left.
        AppLogger.getInstance().write(TAG, ">>onPause()");

        super.onPause();

        // 中断语音播报
        ManagerApp.soundManager.stopSound();

        refreshRfidState();
    }

    @Subscribe
    public void onPrintEvent(PrintEvent event) {
        // Only type 1 failures with hints enabled, once each, newest first; the dialog shows now
        // when active, otherwise on resume.
        if (event.getType() == 1 && IndustryCheckKt.printErrorHintEnabled() && !printEvents.contains(event)) {
            printEvents.add(0, event);
            if (isActive) {
                // 当前页面可见，显示小票打印错误！
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPrintErrorDialog();
                    }
                });
            }
        }
    }

    @Subscribe
    public void onRefreshEvent(RefreshEvent event) {

        int type = event.getType();

        Logger.log("onRefreshEvent type = " + type);

        if (isFinishing()) {
            return;
        }


        // Sync types mark the screen for a flush; an active screen flushes now when idle over 120
        // s, or schedules the rest.
        if (type == 12
                || type == 10
                || type == 11
                || type == 16
                || type == 17
                || type == 22
                || type == 51) {
            Logger.log("onRefreshEvent currentFragment = " + currentFragment + ", isActive = " + isActive);
            isSelling = true;

            if (isActive) {

                // For these types, if more than 120000 ms have passed since lastActionTime,
                // onSyncFlush() runs at once. Otherwise the remainder is scheduled: a last
                // action 45 s ago gives 75000 ms.
                long current = System.currentTimeMillis();
                long del = current - lastActionTime;

                if (del > 120000) {
                    onSyncFlush();
                } else {
                    scheduleAutoLogout((int) (120000 - (current - lastActionTime)));
                }
            }

            return;
        }

        if (type == 37) { // 外送订单取消配送
            refreshCurrentOrder();

            takeoutNtfMsgTv.setText(getString(R.string.order_cancel_deliver));
            // 是否显示派送通知
            takeoutNtfLl.setVisibility(hideTakeoutNtf ? View.GONE : View.VISIBLE);
            ntfLl.setVisibility(View.GONE);
        }
        else if (type == 38) {
            // Type 38 marks the order with this logistics uid as state 2 and hands it on.
            String logisticsOrderUid = event.getContent();
            String where = "logisticsOrderUid=?";
            String[] whereArgs = {logisticsOrderUid + ""};
            List<ProductOrderAndItems> productorderList = OrderDao.getInstance().query(where, whereArgs, 1);
            if (ListUtil.isNotEmpty(productorderList)) {
                Productorder productorder = productorderList.get(0);
                productorder.setState(2);
                ArrayList postDatas = new ArrayList<>();
                postDatas.add(productorder);
                PrintJobManager.getInstance().addOrders(postDatas);
            }
        }
        else if (type == 39) {
            // Types 39 and 40 only act while the screen is active.
            if (isActive) {
                requestDeliverGoodsType(event.getContent(), event.getDeliveryTypeId());
            }
        }
        else if (type == 40) {
            if (isActive) {
                selectDeliverType(event.getContent());
            }
        }
        else if (type == 43) {
            // Type 43 uses the id extra as platform, default 2.
            Intent intent = event.getData();
            int logisticsType = 2;
            if (intent != null) {
                logisticsType = intent.getIntExtra("id", 2);
            }
            showPackageDialog(logisticsType, event.getContent());
        }
        else if (type == 32) {
            // 播放提示音
            playSyncSound(newOrderSoundId);
            // A new self order refreshes the checkout view, or shows the new-order or
            // pending-count notice.
            if (checkoutDialog != null) {
                checkoutDialog.refreshOrders();
            } else if (PosSettings.isSelfOrderAutoHang()) {
                runOnUiThread(this::showNewSelfOrderNotice);
            } else {
                runOnUiThread(this::showUnhandledSelfOrderCount);
            }
        } else if (event.getType() == 42) {
            updateMessageButton();

        } else if (event.getType() == 69) {
            playSyncSound(flowSyncNotifySoundId);
            runOnUiThread(() -> showCommentNotice(event));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        AppLogger.getInstance().write(TAG, ">>onRestart()");
    }
    private PopupWindow menuPopup;

    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.getInstance().log(TAG, ">>onResume()");
        // Refreshes symbols and layout for the show type.
        if (checkoutDialog != null) {
            checkoutDialog.refresh();
        }
        amountSymbolTv.setText(CurrencyConfig.symbol);
        quickCurrencyTv.setText(CurrencyConfig.symbol);
        if (AppConfig.mainProductShowType == 4) {
            // HysMode hides the categories and schedules the ad when a delay is set.
            applyImmersiveMode();
            hysTitleBar.setVisibility(View.VISIBLE);
            ctgLl.setVisibility(View.GONE);
            hysAdDelay = ActionGuard.getHysAdDelay();
            if (hysAdDelay > 0) {
                lastActionTime = System.currentTimeMillis();
                scheduleHysAd(hysAdDelay);
            }
            SdkUser sdkUser = AppState.loginUser;
            if (sdkUser != null && sdkUser.getCompany() != null) {
                titleTv.setVisibility(View.INVISIBLE);
                leftIv.setVisibility(View.GONE);
                titleBarLeftDv.setVisibility(View.GONE);
                carInfoRl.setVisibility(View.VISIBLE);
                quickCheckoutRl.setVisibility(View.GONE);
            }
        } else {
            hysTitleBar.setVisibility(View.GONE);
            rightTvClear.setVisibility(View.GONE);
            titleTv.setVisibility(View.VISIBLE);
            if (hideTakeoutNtf) {
                leftIv.setImageResource(R.drawable.ic_page_back);
                titleBarLeftDv.setVisibility(View.GONE);
            } else {
                titleBarLeftDv.setVisibility(View.VISIBLE);
            }
            carInfoRl.setVisibility(View.GONE);
            productGv.setVisibility(View.GONE);
        }
        startCheckSyncTimer();
        // A pending network warning shows unless the network is back.
        if (isLoggedIn) {
            if (NetworkState.getState() == 1) {
                isLoggedIn = false;
            } else {
                NetWarningDialogFragment.newInstance().show(this);
            }
        }

        if (flowRequestPending) {
            flowRequestPending = false;
            isMenuOpen = true;
        }
        // A pending sync flush runs unless a search is running.
        if (isSelling) {
            if (!isSearching) {
                isSelling = false;
                onSyncFlush();
                if (isMenuOpen) {
                    isMenuOpen = false;
                    CategoryHighlight.clear();
                }
            } else {
                isSearching = false;
            }
        } else {
            if (isMenuOpen) {
                isMenuOpen = false;
                CategoryHighlight.clear();
                AppState.session.mode = 1;
                refreshCategoryAdapter();
            }
        }
        ManagerApp.instance.topActivity = this;
        lastActionTime = System.currentTimeMillis();
        // Pending hung receipts are merged on resume.
        if (AppState.session.hasHang && ListUtil.isNotEmpty(AppState.session.hangReceipts)) {
            // Merged once: later resumes keep the lines added since.
            AppState.session.hasHang = false;
            mergeHangReceipts();
        }
        // Shows a deferred install dialog, pending print errors and the message entry.
        if (isDialogShown) {
            isDialogShown = false;
            showInstallApkDialog();
        }
        refreshRightIvSelected();
        showPrintErrorDialog();
        updateMessageButton();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppLogger.getInstance().log(TAG, ">>onStart()");
    }

    @Override
    protected void onStop() {
        AppLogger.getInstance().log(TAG, ">>onStop()");
        super.onStop();
    }

    @Subscribe
    public void onSericeInitedOK(InitEvent event) {
        Logger.info("DDDDDDDDD onSericeInitedOK");
        int type = event.getType();

        // Type 0 runs the start-up tasks.
        if (type == 0) {
            InitTasks.run();
        }

        if (type == 1) {
            event.getStatus();
        }
    }

    @Subscribe
    public void onTakeOutOrderEvent(TakeOutOrderEvent event) {
        // activityStack.get(0) is the screen checked; the takeout page handles orders itself.
        List<Activity> activities = BaseActivity.activityStack;
        Activity currentActivity = activities.get(0);
        Logger.debug("chl", "MainActivity onTakeOutOrderEvent >>> " + currentActivity);
        Class clazz = currentActivity.getClass();
        if (!clazz.getName().equals("cn.valririo.www.android_phone_pos.activity.weborder.TakeOutActivity")) {
            List<ProductOrderAndItems> orderList = event.getInsertOrderList();
            List<ProductOrderAndItems> cancelOrderList = event.getCancelOrderList();
            // New orders play the first order's sound; low-income ones show their notice and push,
            // others refresh the count.
            if (ListUtil.isNotEmpty(orderList)) {
                ProductOrderAndItems firstOrderItem = orderList.get(0);
                playOrderSound(firstOrderItem);

                if (isLowIncomeOrder(firstOrderItem)) {
                    showTakeoutOrderOnUi(firstOrderItem);
                    pushElemeOrder(firstOrderItem);
                } else {
                    refreshTakeoutNotify();
                }
            } else if (ListUtil.isNotEmpty(cancelOrderList)) {
                takeoutNtfMsgTv.setText(getString(R.string.deal_with_web_order_canceled));
                takeoutNtfLl.setVisibility(hideTakeoutNtf ? View.GONE : View.VISIBLE);
                ntfLl.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe
    public void onWebOrderEvent(WebOrderEvent event) {
        // New web orders ring and refresh the count unless the takeout page is in front.
        if (event.getType() == 0) {
            playSyncSound(newOrderSoundId);
            List<Activity> activities = BaseActivity.activityStack;
            Activity currentActivity = activities.get(0);
            Logger.debug("chl", "MainActivity onWebOrderEvent >>> " + currentActivity);
            Class clazz = currentActivity.getClass();
            if (!clazz.getName().equals("cn.valririo.www.android_phone_pos.activity.weborder.TakeOutActivity")) {
                refreshTakeoutNotify();
            }
        }
    }

    public void stopCheckSyncTask() {
        Logger.info("stopCheckSyncTask");
        // Cancels both the task and its timer.
        if (refreshTask != null) {
            refreshTask.cancel();
        }
        if (checkSyncTimer != null) {
            checkSyncTimer.cancel();
        }
    }

    /**
     * Offers the lines that belong with the chosen product. Ignored on repeats; a product missing
     * from the session toasts.
     */
    public void handleProductSelected(long pusid) {
        if (ActionGuard.isRepeatClick()) {
            return;
        }
        final SdkProduct sp = AppState.session.findSdkProduct(pusid);
        if (sp == null) {
            showToast(R.string.product_has_changed);
        } else {
            // Group products sharing the barcode prefix up to '-' or the same attribute5
            String sameBarcode = sp.getBarcode();
            int barcodeIndexComma = sp.getBarcode().indexOf("-");
            if (barcodeIndexComma > -1) {
                sameBarcode = sameBarcode.substring(0, barcodeIndexComma + 1);
            }

            ArrayList<Product> sameProducts = new ArrayList<>(4);
            for (Product product : AppState.session.sellingData.products) {
                if (product.getSdkProduct().getBarcode().contains(sameBarcode)
                        || sp.equals(product.getSdkProduct())) {
                    sameProducts.add(product);
                } else {
                    String groupId = product.getSdkProduct().getAttribute5();
                    if (!TextUtils.isEmpty(groupId) && groupId.equals(sp.getAttribute5())) {
                        sameProducts.add(product);
                    }
                }
            }
            // One match acts at once; several are kept in hangItems for the choice page, read back
            // on request 170.
            if (sameProducts.size() == 1) {
                AppState.session.handleProductClick(sameProducts.get(0).getSdkProduct());
            } else if (sameProducts.size() > 1) {
                AppState.session.sellingData.hangItems.clear();
                AppState.session.sellingData.hangItems.addAll(sameProducts);
                PayNavigator.toProductChoice(this, sameProducts.get(0));
            }
        }
    }

    private static void releaseCallback() {
        // Static, so the delayed post keeps no reference to the screen.
        PrintJobManager.getInstance().setCallback(null);
    }

    @Override
    public void onTitleLeftClick(View v) {
        goBackState();
    }

    @Override
    public void onTitleRightClick(View v) {
        openCustomerDetail();
    }

    /**
     * Opens the ad screen once no user action happened for {@link #hysAdDelay} ms.
     */
    private void scheduleHysAd(int delay) {
        // Re-arms until the idle time is reached within 500 ms: delay 60000 with the last touch 20
        // s ago waits 40000 more.
        operaLl.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActive) {
                    long cut = System.currentTimeMillis();
                    if (cut - lastActionTime > hysAdDelay - 500) {
                        Intent intent = new Intent().setClassName(MainActivity.this, "cn.valririo.www.android_phone_pos.activity.comm.HysADActivity");
                        startActivity(intent);
                    } else {
                        int newdelay = (int) (hysAdDelay - (cut - lastActionTime));
                        scheduleHysAd(newdelay);
                    }
                }
            }
        }, delay);
    }

    /**
     * 计划自动注销
     *
     * @param delay
     */
    private void scheduleAutoLogout(int delay) {
        // Same pattern with a fixed 120 s idle time and a 500 ms tolerance; a touch 45 s ago waits
        // 75000 ms more.
        operaLl.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActive) {
                    long cut = System.currentTimeMillis();
                    if (cut - lastActionTime > 119500) {
                        onSyncFlush();
                    } else {
                        int newdelay = (int) (120000 - (cut - lastActionTime));
                        scheduleAutoLogout(newdelay);
                    }
                }
            }
        }, delay);
    }

    private boolean isAppointmentMode() {
        // Appointment scans need scanning ready, sale mode and the appointment setting.
        return scanReady
                && currentState == saleMode
                && AppConfig.appointmentMode == 1;
    }

    private void refreshStockAndProducts() {
        // Called from the stock thread; reselects a category so the lists show the new stock.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                selectDefaultCategory();
                if (isActive) {
                    hideLoading();
                }
                showToast(R.string.get_stock_ok);
                StockSyncUtil.lastSyncTime = System.currentTimeMillis();
            }
        });
    }

    private void showTakeoutOrderOnUi(ProductOrderAndItems firstOrderItem) {
        runOnUiThread(() -> showLowIncomeNotice(firstOrderItem));
    }

    final void openAddProduct(InputEvent event) {
        // Opens the input page with the scanned text.
        PayNavigator.toInputData(this, event.getData());
    }

    private void initProductPanel() {
        cartPanel = new CartPanel(this) {
            @Override
            public void clearAndBack() {
                clear();
                CheckoutState state = AppState.session;
                if (state.mode == 13 && state.sellingData.ignoreNextBack) {
                    state.sellingData.ignoreNextBack = false;
                    return;
                }
                if (state.mode != 1) {
                    leftIv.performClick();
                }
            }

            @Override
            public void onCleared(boolean keepRefs) {

                // Clearing resets the bar, repaints and selects the first category; a wholesale
                // shop reopens checkout except in refund and hang-add.
                rightIv.setSelected(!keepRefs);

                qtyAmountTv.setText(CurrencyConfig.symbol + "0.00");
                qtyTv.setVisibility(View.GONE);

                refreshCheckoutState();
                categoryAdapter.notifyDataSetChanged();

                if (AppState.categoryOptions.size() > 0) {
                    ctgLs.performItemClick(null, 0, 0);
                }

                if (hideTakeoutNtf && currentState != refundMode && currentState != hangAddMode) {
                    PayNavigator.openCheckout(MainActivity.this);
                }
                RefreshEvent event = new RefreshEvent();
                event.setType(19);
                BusProvider.getInstance().post(event);
            }
        };
    }

    @Override
    protected boolean shouldHandleScan() {
        // Scans are handled here during camera scanning or appointment scanning.
        return cameraScanEnabled || isAppointmentMode();
    }

    public void refreshCurrentOrder() {
        // Plays the dingdong, spaced 3 s.
        playSyncSound(checkSyncSoundId);
    }

    public void clearCart() {
        cartPanel.clear();
    }

    @Subscribe
    public void onHangEvent(HangEvent event) {
        cartPanel.onHangEvent(event);
    }

    @Subscribe
    public void onToastEvent(final ToastEvent event) {
        // Type 1 names the image that cannot print; other events show their message when there is
        // one.
        if (event.getType() == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(getString(R.string.img_can_not_print, event.getData2(), event.getData1()));
                }
            });
        } else if (!TextUtils.isEmpty(event.getErrorMsg())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(event.getErrorMsg());
                }
            });
        }
    }

    @Subscribe
    public void onRemindStartCookingEvent(final TakeoutNotifyRemindEvent event) {
        // Posted to the UI thread.
        UiThreadUtil.post(() -> showTakeoutNotice(event));
    }

    @Subscribe
    public void onUpdateStorePasswordEvent(UpdateStorePasswordEvent event) {
        // Type 1 toasts; any other logs out.
        if (event.getType() == 1) {
            runOnUiThread(MainActivity.this::showLoginExpired);
        } else {
            ManagerApp application = (ManagerApp) getApplication();
            application.logout();
        }
    }

    @Subscribe
    public void onUpdateProductPriceScheduleCountEvent(ProductPriceScheduleEvent event) {
        Logger.info("onUpdateProductPriceScheduleCountEvent");
        updateMessageButton();
    }

    @Override
    public void onUserInteraction() {
        Logger.info("ActivityMain onUserInteraction");
        // Stamps the last action for the ad and flush timers.
        lastActionTime = System.currentTimeMillis();
        super.onUserInteraction();
    }

    public void refreshCategoryAdapter() {
        // Rebuilds the categories after a sync. Check mode keeps working only when categories
        // changed to empty, otherwise goes back; label mode goes back; other modes reselect the
        // first category.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (menuPopup != null && menuPopup.isShowing()) {
                    menuPopup.dismiss();
                }
                AppState.session.loadCategories();
                categoryAdapter = new CategoryAdapter(MainActivity.this);
                int tipRes = 0;
                if (AppState.session.mode == 3) {
                    if (isActive) {
                        if (AppState.session.categoryEmpty) {
                            tipRes = R.string.check_zero_ctg_or_product_is_updated;
                            showToast(tipRes);
                            ctgLs.setAdapter(categoryAdapter);
                            selectDefaultCategory();
                        } else {
                            tipRes = R.string.check_ctg_or_product_is_updated;
                            showToast(tipRes);
                            onTitleLeftClick(null);
                        }
                    }
                } else if (AppState.session.mode == 8) {
                    if (isActive) {
                        tipRes = R.string.check_ctg_or_product_is_updated;
                        if (AppState.session.categoryEmpty) {
                            tipRes = R.string.check_zero_ctg_or_product_is_updated;
                        }
                        showToast(tipRes);
                        onTitleLeftClick(null);
                    }
                } else {
                    ctgLs.setAdapter(categoryAdapter);
                    if (categoryAdapter.getCount() > 0) {
                        ctgLs.performItemClick(null, 0, 0);
                    }
                    initTitleBar();
                }
            }
        });
    }

    class CheckProductMode implements ActiveMode {
        CheckProductMode() {
        }

        @Override
        public void onEnter() {
            // Check mode: cache cleared, check colours, confirm button, and a default category.
            AppState.session.mode = 3;
            ProductSyncService.getInstance().clearCache();
            MainActivity.this.titleBar.setBackgroundColor(DisplayUtil.getColor(R.color.colorCheckProduct));
            MainActivity.this.getWindow().setStatusBarColor(DisplayUtil.getColor(R.color.colorCheckProduct));
            MainActivity.this.getWindow().setNavigationBarColor(DisplayUtil.getColor(R.color.colorCheckProduct));
            MainActivity.this.titleTv.setText(R.string.menu_product_check);
            MainActivity.this.leftIv.setImageResource(R.drawable.ic_page_back);
            MainActivity.this.rightIv.setVisibility(View.GONE);
            MainActivity.this.titleBarLeftDv.setVisibility(View.GONE);
            MainActivity.this.rightTv.setVisibility(View.VISIBLE);
            MainActivity.this.rightTv.setClickable(true);
            MainActivity.this.quickCheckoutRl.setVisibility(View.GONE);
            MainActivity.this.hangGetIv.setVisibility(View.GONE);
            MainActivity.this.noCodeIv.setVisibility(View.GONE);
            MainActivity.this.scan_mode_iv.setVisibility(View.GONE);
            MainActivity.this.searchIv.setVisibility(View.VISIBLE);
            MainActivity.this.servingLl.setVisibility(View.GONE);
            MainActivity.this.categoryAdapter = new CategoryAdapter(MainActivity.this);
            MainActivity.this.ctgLs.setAdapter(MainActivity.this.categoryAdapter);
            MainActivity.this.selectDefaultCategory();
        }

        @Override
        public void addProduct(Product product) {
            SdkProduct product2 = product.getSdkProduct();
            if (product2.getIsCaseProduct() == 1) {
                PayNavigator.openCaseProduct(MainActivity.this, product);
            } else {
                List<SdkProductCK> list = CheckDao.getInstance().query("syncUid=? AND uid=? AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) ", new String[]{"" + product2.getCategoryUid(), "" + product2.getUid()});
                int inputMode = AppConfig.checkInputMode;
                if (inputMode == 0) {
                    MainActivity.this.openProductCheck(product, list, "");
                } else if (inputMode == 1) {
                    MainActivity.this.showToast(product.getSdkProduct().getName() + " +1");
                    if (ListUtil.isNotEmpty(list)) {
                        product.setQty(list.get(0).getUpdateStock().add(BigDecimal.ONE));
                    } else {
                        product.setQty(BigDecimal.ONE);
                    }
                    AppState.session.addCheckProduct(product);
                    MainActivity.this.onCaculateEvent(null);
                }
            }
        }

        @Override
        public void confirm() {
            long j;
            if (MainActivity.this.ctgLl.getVisibility() == View.VISIBLE) {
                j = -999;
            } else {
                j = MainActivity.this.selectedCategoryOption.getSdkCategory().getUid();
            }
            if (CheckDao.getInstance().count(j, null, null, 2) > 0) {
                PayNavigator.openCheckConfirm(MainActivity.this, j);
            } else {
                MainActivity.this.showToast(R.string.check_car_empty);
            }
        }

        @Override
        public boolean canLeave() {
            MainActivity.this.categoryUid = -999;
            if (MainActivity.this.ctgLl.getVisibility() == View.VISIBLE) {
                MainActivity.this.refreshCategoryCheck(-999);
            } else {
                MainActivity.this.refreshCategoryCheck(MainActivity.this.selectedCategoryOption.getSdkCategory().getUid());
            }
            AppState.session.products.clear();
            return true;
        }
    }

    class CheckZeroMode extends CheckProductMode {
        CheckZeroMode() {
        }

        @Override
        public void onEnter() {
            AppState.session.mode = 3;
            ProductSyncService.getInstance().clearCache();
            AppState.session.checkZero = true;
            if (StockSyncUtil.checkZeroStartTime == 0) {
                MainActivity.this.ctgLs.post(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.refreshProductList();
                    }
                });
                StockSyncUtil.start();
                MainActivity.this.cartView.reset();
                MainActivity.this.sendStockUpdate();
            }
            AppState.session.loadCategories();
            super.onEnter();
            MainActivity.this.titleTv.setText(R.string.menu_product_check_zero);
            MainActivity.this.checkZeroLogIv.setVisibility(View.VISIBLE);
            MainActivity.this.checkZeroLogIv.setOnClickListener(view -> onCheckZeroLogClick(view));
        }

        private void onCheckZeroLogClick(View view)
        {
            MainActivity.this.startActivityForResult(new Intent().setClassName(MainActivity.this, "cn.valririo.www.android_phone_pos.activity.checkZero.CheckZeroLogActivity"), 92);
        }

        @Override
        public void confirm() {
            long uid;
            if (MainActivity.this.ctgLl.getVisibility() == View.VISIBLE) {
                uid = -999;
            } else {
                uid = MainActivity.this.selectedCategoryOption.getSdkCategory().getUid();
            }
            if (CheckDao.getInstance().count(uid, -1L, -1L, 2) > 0) {
                PayNavigator.openCheckZeroConfirm(MainActivity.this, 0);
            } else {
                MainActivity.this.showToast(R.string.check_zero_car_empty);
            }
        }

        @Override
        public void addProduct(Product product) {
            SdkProduct product2 = product.getSdkProduct();
            MainActivity.this.openProductCheck(product, CheckDao.getInstance().query("syncUid=? AND uid=? AND planUid=-1 AND participantUid=-1 ", new String[]{"" + product2.getCategoryUid(), "" + product2.getUid()}), "CheckZero");
        }

        @Override
        public boolean canLeave() {
            MainActivity.this.showExitZeroCheckDialog();
            return true;
        }
    }

    class SaleMode implements ActiveMode {
        SaleMode() {
        }

        @Override
        public boolean canLeave() {
            if (AppState.session.sellingData.products.size() > 0) {
                MainActivity.this.showToast(R.string.selling_warning);
                return false;
            }
            return true;
        }

        @Override
        public void onEnter() {
            AppState.session.mode = 1;
            MainActivity.this.titleBar.setBackgroundColor(DisplayUtil.getColor(R.color.colorPrimary));
            MainActivity.this.getWindow().setStatusBarColor(DisplayUtil.getColor(R.color.colorPrimaryDark));
            MainActivity.this.getWindow().setNavigationBarColor(DisplayUtil.getColor(R.color.colorPrimaryDark));
            MainActivity.this.titleTv.setText("");
            MainActivity.this.leftIv.setImageResource(R.drawable.ic_main_menu);
            MainActivity.this.mainCarIv.setImageResource(R.drawable.main_car);
            MainActivity.this.hang_rl.setVisibility(View.VISIBLE);
            if (AppConfig.businessType == 0) {
                MainActivity.this.servingLl.setVisibility(View.GONE);
                MainActivity.this.updateCheckoutButton();
                int i = AppState.getHangCount();
                MainActivity mainActivity = MainActivity.this;
                mainActivity.hangTv.setText(mainActivity.getString(R.string.get_hang_ph, new Object[]{Integer.valueOf(i)}));
                MainActivity.this.hangTv.setEnabled(true);
                MainActivity.this.hangTv.setTextColor(DisplayUtil.getColor(R.color.grayNull));
            } else {
                MainActivity.this.servingLl.setVisibility(View.VISIBLE);
                MainActivity.this.updateHangButton();
                if (AppConfig.servingCheckout) {
                    MainActivity.this.updateCheckoutButton();
                } else {
                    MainActivity.this.checkoutTv.setText(R.string.hang);
                }
            }
            if (MainActivity.this.flowRequestPending) {
                MainActivity mainActivity2 = MainActivity.this;
                if (mainActivity2.currentState != mainActivity2.hangAddMode) {
                    PayNavigator.openFlowRequest(MainActivity.this);
                }
            }
            setupCommonViews();
            // For business type 6 the checkout dialog is inflated once and then reused.
            // confirmAllowed stays false, and the early return skips hiding the dialog.
            if (AppConfig.businessType == 6) {
                if (MainActivity.this.checkoutDialog == null) {
                    MainActivity.this.inflateEvvoVel();
                } else {
                    MainActivity.this.checkoutDialog.show();
                    MainActivity.this.notifyPageListener(0);
                }
                MainActivity.this.confirmAllowed = false;
                return;
            }
            MainActivity.this.confirmAllowed = true;
            if (MainActivity.this.checkoutDialog != null) {
                MainActivity.this.checkoutDialog.hide();
                MainActivity.this.notifyPageListener(8);
            }
        }

        @Override
        public void addProduct(Product product) {
            if (AppState.session.contains(product)) {
                MainActivity.this.cartController.handleProduct(product);
                return;
            }
            ActionGuard.warn();
            MainActivity.this.cartController.handleProduct(product);
        }

        @Override
        public void confirm() {
            if (MainActivity.this.confirmAllowed) {
                if (!ListUtil.isNotEmpty(AppState.session.sellingData.products)) {
                    MainActivity.this.showToast(R.string.car_empty);
                } else {
                    PayNavigator.openCheckout(MainActivity.this);
                }
            }
        }

        protected void setupCommonViews() {
            // Shared by sale and refund; the first category click is posted so it runs after the
            // new adapter is set.
            MainActivity.this.titleBarLeftDv.setVisibility(View.VISIBLE);
            MainActivity.this.rightTv.setVisibility(View.GONE);
            MainActivity.this.rightIv.setVisibility(View.VISIBLE);
            MainActivity.this.quickCheckoutRl.setVisibility(View.VISIBLE);
            MainActivity.this.noCodeIv.setVisibility(View.VISIBLE);
            MainActivity.this.scan_mode_iv.setVisibility(View.VISIBLE);
            MainActivity.this.searchIv.setVisibility(View.VISIBLE);
            MainActivity.this.rightIv.setVisibility(View.VISIBLE);
            MainActivity.this.leftIv.setVisibility(View.VISIBLE);
            MainActivity.this.carLl.setEnabled(true);
            AppState.session.loadCategories();
            MainActivity.this.categoryAdapter = new CategoryAdapter(MainActivity.this);
            MainActivity.this.ctgLs.setAdapter(MainActivity.this.categoryAdapter);
            if (MainActivity.this.ctgLl.getVisibility() == View.GONE) {
                MainActivity.this.ctgLl.setVisibility(View.VISIBLE);
            }
            if (AppState.categoryOptions.size() > 0) {
                MainActivity.this.ctgLs.post(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.ctgLs.performItemClick(null, 0, 0L);
                    }
                });
            }
            MainActivity.this.updateMessageButton();
        }
    }

    class HysMode extends SaleMode {
        HysMode() {
        }

        @Override
        public void onEnter() {
            super.onEnter();
            // The session is reset after SaleMode entry, and the mode is set to 1 again
            // afterwards.
            AppState.session.reset();
            AppState.session.mode = 1;
            MainActivity.this.titleTv.setText(R.string.fun_hys);
            MainActivity.this.servingLl.setVisibility(View.GONE);
            MainActivity.this.hangGetIv.setVisibility(View.GONE);
            MainActivity.this.noCodeIv.setVisibility(View.GONE);
            MainActivity.this.scan_mode_iv.setVisibility(View.GONE);
            MainActivity.this.searchIv.setVisibility(View.GONE);
            MainActivity.this.rightIv.setVisibility(View.INVISIBLE);
            MainActivity.this.rightTvClear.setVisibility(View.VISIBLE);
            MainActivity.this.qtyAmountTv.setText(CurrencyConfig.symbol + "0.00");
            MainActivity.this.qtyTv.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.height = DisplayUtil.getDimen(R.dimen.hye_title_bar_height);
            MainActivity.this.titleBar.setLayoutParams(params);
        }

        @Override
        public boolean canLeave() {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.height = DisplayUtil.getDimen(R.dimen.hye_title_bar_height);
            MainActivity.this.titleBar.setLayoutParams(params);
            if (AppState.session.sellingData.products.size() > 0) {
                MainActivity.this.showToast(R.string.selling_warning);
                return false;
            }
            return true;
        }
    }

    /**
     * RefundMode does not call SaleMode.onEnter. The flow request, business-type layout and
     * checkout dialog handling do not run here, while canLeave, addProduct and confirm are
     * inherited.
     */
    class RefundMode extends SaleMode {
        RefundMode() {
        }

        @Override
        public void onEnter() {
            AppState.session.mode = 2;
            MainActivity.this.titleBar.setBackgroundColor(DisplayUtil.getColor(R.color.colorRefund));
            MainActivity.this.getWindow().setStatusBarColor(DisplayUtil.getColor(R.color.colorRefund));
            MainActivity.this.getWindow().setNavigationBarColor(DisplayUtil.getColor(R.color.colorRefund));
            MainActivity.this.titleTv.setText(R.string.menu_product_back);
            MainActivity.this.checkoutTv.setText(R.string.back_product_btn);
            MainActivity.this.leftIv.setImageResource(R.drawable.ic_page_back);
            MainActivity.this.mainCarIv.setImageResource(R.drawable.main_car_refund);
            MainActivity.this.hangGetIv.setVisibility(View.GONE);
            MainActivity.this.servingLl.setVisibility(View.GONE);
            setupCommonViews();
            MainActivity.this.hang_rl.setVisibility(View.GONE);
        }
    }
    /**
     * 当前模式是否为挂单时
     */
    private boolean isHangPending;

    class ListMode implements ActiveMode {
        @Override
        public void onEnter() {
            leftIv.setImageResource(R.drawable.ic_page_back);
            rightIv.setVisibility(View.GONE);
            titleBarLeftDv.setVisibility(View.GONE);
            quickCheckoutRl.setVisibility(View.GONE);
            hangGetIv.setVisibility(View.GONE);
            noCodeIv.setVisibility(View.GONE);
            scan_mode_iv.setVisibility(View.GONE);
            servingLl.setVisibility(View.GONE);
            moreIv.setVisibility(View.VISIBLE);
            discardBottomLl.setVisibility(View.VISIBLE);
            updateDiscardSummary(0, BigDecimal.ZERO, BigDecimal.ZERO);
            fun1Btn.setEnabled(false);
            AppState.session.loadCategories();
            categoryAdapter = new CategoryAdapter(MainActivity.this);
            ctgLs.setAdapter(categoryAdapter);

            if (AppState.categoryOptions.size() > 0) {
                if (AppState.categoryOptions.get(0).getSdkCategory().getUid() == -998L) {
                    if (categoryAdapter.getCount() > 1) {
                        ctgLs.performItemClick(null, 1, 0);
                    }
                } else {
                    ctgLs.performItemClick(null, 0, 0);
                }
            } else {
                flowProductAdapter = new FlowProductCursorAdapter(MainActivity.this, null, false);
                flowProductAdapter.setProductClickListener(cartSource);
                productLs.setAdapter(flowProductAdapter);
            }
        }

        @Override
        public void confirm() {
            if (ListUtil.isNotEmpty(AppState.session.products)) {
                PayNavigator.startFlowOutConfirm(MainActivity.this);
            } else {
                showToast(R.string.flow_out_car_empty);
            }
        }

        @Override
        public boolean canLeave() {
            showFlowExitDialog();
            return true;
        }

        @Override
        public void addProduct(Product product) {
            openProductCheck(product);
        }
    }

    class FlowOutMode extends ListMode {
        /**
         * SN products edit their listed line by serial numbers; others open the count page (add
         * mode 0) or add one.
         */
        private void selectProduct(Product product) {
            ProductSelectHelper.prepare(product);
            if (product.getEnableSn() != null && product.getEnableSn().intValue() != 0) {
                for (Product cartProduct : AppState.session.products) {
                    if (cartProduct.getSdkProduct().equals(product.getSdkProduct())) {
                        product = cartProduct;
                        break;
                    }
                }

                PayNavigator.startSnInput(activity, product);
                return;
            }

            if (AppConfig.flowOutAddMode == 0) {
                openProductCheck(product);
            } else {
                addProductToCart(product);
            }
        }

        @Override
        public void addProduct(Product product) {
            if (ProductSelectHelper.intercept(MainActivity.this, product, new ProductSelectHelper.Callback() {
                @Override
                public void onProductReady(Product matched) {
                    selectProduct(matched);
                }
            })) {
                return;
            }


            selectProduct(product);
        }

        @Override
        public void onEnter() {
            AppState.session.mode = 4;
            AppState.session.flowUid = NumberUtil.generateUid();
            super.onEnter();

            titleTv.setText(AppState.flowOutTarget != null && AppState.flowOutTarget.getIsReturnOut() == 1 ? R.string.flow_out_refund_type : R.string.flow_out_common_type);
            fun1Btn.setText(getString(R.string.flow_out_list));

            AppConfig.resetFlowOut();

            if (FeatureConfig.isFlowCacheEnabled()) {
                AppState.flowProductCache = new LongSparseArray<>(256);
            } else {
                AppState.flowProductCache = null;
            }

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) operaLl.getLayoutParams();
            lp.topMargin = DisplayUtil.dp2px(44);
            operaLl.setLayoutParams(lp);

            flowNtfLl.setVisibility(View.VISIBLE);
            flowNtfMsgTv.setText(AppState.loginUser.getCompany() + " -> " + AppState.flowOutTarget.getCompany());


            if (handoverPending) {
                PayNavigator.startFlowOutPrompt(MainActivity.this);
            }
        }
    }

    // Members that the pieces use but none of them holds.

    /** The kind of screen (3: the main sales screen). */
    protected int screenType;
    /** The fragment shown over the lists (the scan fragment), which gets keys and results first. */
    MainScanFragment currentFragment;
    /** Start-up progress: set once onCreate has set the screen up. */
    private boolean bootFinished;
    /**
     * Set to 1 by onCreate.
     */
    private int bootStep;
    /** Whether a scanner was connected when the screen started. */
    private boolean deviceConnected;
    /** While set, no category is selected for a scan. */
    private boolean isBlocked;
    /** Whether scans may pick appointment products. */
    private boolean scanReady;
    /** Whether serial-port input (InputEvent type 9) is taken. */
    private boolean serialInputEnabled;
    /** Whether this device reads RFID tags. */
    private boolean rfidSupported;
    /** Whether a lost network is reported with a dialog. */
    private boolean showNetWarning;
    /** Set while a hung order is checked out. */
    private boolean checkoutFlag;
    /** Set while a handover waits for the flow list to be finished. */
    private boolean handoverPending;
    /** Whether the sale mode's cart bar opens the checkout (not where the Chinese-food view checks out). */
    private boolean confirmAllowed;

    /** Layout 8 puts the Chinese-food (EvvoVel) view in place of the categories and products. */
    private void switchLayout(int layout) {
        // Only layout 8 hides the lists; any other value shows them.
        operaLl.setVisibility(layout == 8 ? View.GONE : View.VISIBLE);
    }

    /** The notice bars and the message entry as they stand when the screen opens. */
    private void initNotices() {
        updateMessageButton();
    }

    /** Leaving a list mode: its automatic adding ends with it. */
    private void onModeReset() {
        isAutoAdd = false;
    }

    /** Back in the sale mode: the scan-mode entry shows again. */
    private void onModeRestored() {
        scan_mode_iv.setVisibility(View.VISIBLE);
    }

    /** The list modes' input changed (camera, scanner, RFID): the RFID line shows only while RFID reads. */
    private void inOutChangeMode() {
        rfid_title_tv.setVisibility(View.GONE);
    }

    /** Back from a page that may have changed the sale: the cart bar and the message entry. */
    private void refreshMainView() {
        refreshCartState();
        updateMessageButton();
    }

    /** Reloads the products of the selected category. */
    private void refreshProductList() {
        // A selected category no longer listed leaves the list as it is.
        int position = AppState.categoryOptions.indexOf(selectedCategoryOption);
        if (position > -1) {
            loadCategoryProducts(position);
        }
    }

    /** The till's screen stays on while the sales screen is open. */
    private void setupWindow() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** Dims the window behind a pop-up (1 is no dimming). */
    void setBackgroundAlpha(float alpha) {
        // Dims the whole window.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

    /** The Chinese-food (EvvoVel) ordering: the sale mode with its order view in place of the lists. */
    class EvvoVelMode extends SaleMode {
        @Override
        public void onEnter() {
            AppState.session.mode = 1;
            switchLayout(8);
        }

        /** Leaving, when the sale allows it, brings the lists back in place of the order view. */
        @Override
        public boolean canLeave() {
            // Returning the lists only when SaleMode allows leaving.
            boolean leave = super.canLeave();
            if (leave) {
                switchLayout(0);
            }
            return leave;
        }
    }

    /** The record mode: a list mode whose picks are only recorded. */
    class RecordMode extends ListMode {
    }

    /** Shows the fragment over the main screen's lists; the scan page gets keys and results first. */
    private void showFragment(Fragment fragment) {
        // The fragment goes on the back stack so back removes it; the scan fragment is remembered.
        getSupportFragmentManager().beginTransaction().add(R.id.opera_ll, fragment).addToBackStack(null).commitAllowingStateLoss();
        if (fragment instanceof MainScanFragment) {
            currentFragment = (MainScanFragment) fragment;
        }
    }
}
