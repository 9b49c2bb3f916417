package cn.valririo.www.android_phone_pos.activity.main;

import android.database.Cursor;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.PopupDialog;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.rfid.RfidStatusDialog;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.FlowProductCursorAdapter;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.android_phone_pos.view.MyHorizontalScrollView;
import cn.valririo.www.android_phone_pos.view.UpdateDialogFragment;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ScaleBarcodeSearchResult;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.util.IndustryCheckKt;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCategoryOption;

import app.printer.config.AppConfig;
import app.printer.config.AppState;
import app.printer.config.CurrencyConfig;

import apkinstall.ApkInstaller;

import productgrid.ProductGridAdapter;

import selling.CheckoutState;
import selling.SellingData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import mainui.CategoryProductAdapter;
import app.main.ui.OrderListener;
import app.main.ui.ProductClickListener;
import mainui.ProductItemListAdapter;
import app.main.ui.ProductListAdapter;

import categorypick.CategorySelector;

import me.grantland.widget.AutofitTextView;

import mainmode.ActiveMode;

import navigation.ActivityNavigator;

import cartpanel.CartPanel;

import dialogs.CheckoutDialog;

import dao.ProductDaoProvider;
import dao.ProductQueryDao;

/**
 * Main sales screen. The nested mode classes switch the title bar and the
 * bottom bar between the different selling flows.
 */
public class MainActivity extends BaseActivity {

    class AppointmentSelectState extends ModeAction {
        AppointmentSelectState() {

        }

        /**
         * Unlike the list modes, super.onEnter() runs first here, and the title, mode and bar
         * views are changed afterwards.
         */
        @Override
        public void onEnter() {
            super.onEnter();
            leftIv.setImageResource(R.drawable.ic_page_back);
            CheckoutState session = AppState.session;
            session.mode = 13;

            SellingData sellingData = session.sellingData;
            // -1 means no cart line is selected, and the pending amount starts at zero for each
            // appointment selection.
            sellingData.selectedIndex = -1;
            sellingData.pendingAmount = BigDecimal.ZERO;
            titleTv.setText(R.string.select_appointment_product);
            // The hang, serving and hang-list entries are hidden because they do not apply while
            // picking appointment products.
            hangGetIv.setVisibility(View.GONE);
            servingLl.setVisibility(View.GONE);
            hang_rl.setVisibility(View.GONE);

            checkoutTv.setText(R.string.product_selected);
        }

        @Override
        public void confirm() {
            super.confirm();
        }

    }

    class HangAddMode extends ModeAction {
        HangAddMode() {

        }

        /**
         * The checkout button reuses the title text, so confirming in this mode reads as the
         * hang-add action.
         */
        @Override
        public void onEnter() {
            super.onEnter();
            leftIv.setImageResource(R.drawable.ic_page_back);
            AppState.session.mode = 6;
            titleTv.setText(R.string.hang_add);
            hangGetIv.setVisibility(View.GONE);
            servingLl.setVisibility(View.GONE);
            hang_rl.setVisibility(View.GONE);
            checkoutTv.setText(R.string.hang_add);
        }

    }

    class DiscardListState extends ProductItemAction {
        DiscardListState() {

        }

        @Override
        public void onProductSelected(Product product) {
            // Swap the picked item for the matching cart line (matched on SDK product) so the
            // discard screen gets the cart entry with its quantity; with no match, the picked
            // product is passed unchanged.
            for (Product p : AppState.session.cartProducts) {
                if (p.getSdkProduct().equals(product.getSdkProduct())) {
                    product = p;
                    break;
                }
            }

            ActivityNavigator.goToDiscardProduct(MainActivity.this, product);
        }

        /**
         * The resource fields and the mode are set before super.onEnter(), so they are already in
         * place when the shared list-mode entry runs; keep this order.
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
    }

    class FlowInMode extends ProductListAction {
        FlowInMode() {

        }

        /**
         * The mode number is set before super.onEnter(), while the title and button text are set
         * after it, so these texts are the ones left showing for this mode.
         */
        @Override
        public void onEnter() {

            AppState.session.mode = 9;
            super.onEnter();

            titleTv.setText(R.string.flow_in_btn);
            fun1Btn.setText(getString(R.string.flow_in_list));
            // Totals are recomputed on entry so the bottom bar matches the cart in this mode.
            computeCartTotals();
        }

    }

    class AdjustPriceMode extends ProductItemAction {
        AdjustPriceMode() {

        }

        /**
         * If the product is already in the cart, the cart's own instance is opened so price edits
         * land on that line. Otherwise the passed product's quantity is reset to zero before
         * opening it.
         */
        @Override
        public void onProductSelected(Product product) {
            super.onProductSelected(product);
            // indexOf relies on Product.equals, so the match rule is whatever equals compares, not
            // object identity.
            int foundIndex = AppState.session.cartProducts.indexOf(product);
            if (foundIndex > -1) {
                ActivityNavigator.goToAdjustPrice(MainActivity.this, AppState.session.cartProducts.get(foundIndex));
            } else {
                product.setQty(BigDecimal.ZERO);
                ActivityNavigator.goToAdjustPrice(MainActivity.this, product);
            }
        }

        /**
         * Same ordering rule as the discard mode: the labels and mode 12 must be set before
         * super.onEnter().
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
    }

    private int pendingRequestCode;
    private View popupView;
    private TextView popupTitleTv;
    private View headerView;
    private CheckoutDialog checkoutDialog;
    private PopupWindow popupWindow;
    private CategoryAdapter categoryAdapter;
    private CategoryProductAdapter cartManager;
    private CartPanel cartManager2;
    private ProductListAdapter productListAdapter;
    private RfidStatusDialog rfidStatusDialog;
    private CheckProductCursorAdapter checkProductAdapter;
    private FlowProductCursorAdapter flowProductAdapter;
    private PopupWindow categoryPopup;
    private DiscardProductCursorAdapter discardProductAdapter;
    private SdkCategoryOption currentCategoryOption;
    private OrderListener cartItemListener;
    private ProductClickListener productClickSource;
    boolean isNotFirstEnter;
    private ProductClickListener cartSource;
    private ProductItemListAdapter listAdapter;
    private long lastSyncTime;
    private OrderListener comboGroupListener;
    private LoadingDialog loadingDialog;
    public ActiveMode currentState;
    private ModeAction baseMode;
    private ClearModeAction evvoVelState;
    private ConfirmModeAction confirmMode;
    private HangAddMode hangAddMode;
    private SdkCategoryOption selectedCategoryOption;
    private BaseModeAction baseAction;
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
    @Bind(R.id.comment_ntf_ll)
    LinearLayout commentNtfLl;
    @Bind(R.id.comment_ntf_msg_tv)
    AutofitTextView commentNtfMsgTv;
    @Bind(R.id.count_ll)
    LinearLayout count_ll;
    @Bind(R.id.count_tv)
    TextView count_tv;
    @Bind(R.id.ctg_ll)
    LinearLayout ctgLl;
    @Bind(R.id.ctg_ls)
    ListView ctgLs;
    @Bind(R.id.discard_amount_tv)
    TextView discardAmountTv;
    @Bind(R.id.discard_bottom_ll)
    LinearLayout discardBottomLl;
    @Bind(R.id.discard_subtotal_tv)
    TextView discardSubtotalTv;
    @Bind(R.id.discount_rules_select_iv)
    ImageView discount_rules_select_iv;
    private FlowModeAction checkoutState;
    private SelectModeAction cartState;
    @Bind(R.id.flow_ntf_ll)
    LinearLayout flowNtfLl;
    @Bind(R.id.flow_ntf_msg_tv)
    TextView flowNtfMsgTv;
    @Bind(R.id.fun1_btn)
    Button fun1Btn;
    private DiscardListState checkoutMode;
    private ListModeAction hangGetState;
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
    private PopupDialog commDialog;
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
    private Timer checkSyncTimer;
    @Bind(R.id.opera_ll)
    LinearLayout operaLl;
    private TimerTask refreshTask;
    private WarningDialogFragment warningDialog;
    @Bind(R.id.product_gv)
    GridView productGv;
    @Bind(R.id.product_ls)
    ListView productLs;
    @Bind(R.id.product_ls_header_tv)
    TextView productLsHeaderTv;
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
    private int cashSoundId;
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
    private int eleLowIncomeSoundId;
    @Bind(R.id.scan_mode_iv)
    ImageView scan_mode_iv;
    @Bind(R.id.search_iv)
    ImageView searchIv;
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
    private int checkSyncSoundId;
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
    private int errorSoundId;
    private int warningSoundId;
    private boolean dialogShown = false;
    public long lastClickTime = 0L;
    /**
     * 180000 ms is 3 minutes.
     */
    private int idleTimeoutMs = 180000;
    /**
     * -1 means no sync mode has been recorded yet.
     */
    private int lastSyncMode = -1;
    private long lastFlowSyncPlayTime = 0L;
    private long lastLowIncomePlayTime = 0L;
    private long lastActionTime2 = 0L;
    private long lastClickTime2 = 0L;
    /**
     * 3000 ms is 3 seconds.
     */
    private final int requestDelayMs = 3000;
    long categoryUid = -999L;
    /**
     * This is read once, when the activity is constructed. A later change of trade type does not
     * update it for this instance.
     */
    private boolean hideTakeoutNtf = IndustryCheckKt.isWholesaleTrade();
    private boolean isMenuOpen = false;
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
                    // replaces cartManager.
                    if (option.getSdkCategory().getParentUid() == -998L) {
                        CheckoutState session = AppState.session;
                        session.categoryCursor = session.queryCategoryProducts(true, option.getCategoryUid(), null);
                        cartManager = new CategoryProductAdapter(MainActivity.this, AppState.session.categoryCursor, cartItemListener);
                        productLs.setAdapter(cartManager);
                    } else {
                        MainActivity.this.onCategorySelected(option);
                    }
                    // The footer is refreshed on both paths, after the adapter change.
                    MainActivity.this.refreshProductFooter();
                }
            });
        }
    };
    private int hysAdDelay = 0;
    private int menuIndex = 0;
    private boolean isSearching = false;
    ProductQueryDao cartView = ProductQueryDao.getInstance();
    private boolean cameraScanEnabled = false;
    /**
     * handleMessage reacts only to this what value, so senders must use calcWhat and other
     * messages are ignored. The field is not final, so a change here also changes which messages
     * are handled.
     */
    protected int calcWhat = 4396;
    /**
     * Handler() binds to the looper of the thread that builds the activity. The handler updates
     * views, so it must be that UI thread.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == calcWhat) {
                qtyAmountTv.setText(CurrencyConfig.symbol + NumberUtil.format(AppState.session.sellingData.totalAmount));
                qtyTv.setText(NumberUtil.format(AppState.session.sellingData.totalQty));
                qtyTv.setVisibility(View.VISIBLE);

                // The quantity pops from 1.5x back to 1.0x around its centre over 500 ms. Because
                // fillAfter is false, the view ends at its normal size.
                Animation scaleAnim = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnim.setDuration(500L);
                scaleAnim.setRepeatMode(Animation.RESTART);
                scaleAnim.setFillAfter(false);

                qtyTv.startAnimation(scaleAnim);
            }
        }
    };
    private boolean isAutoAdd = false;
    private boolean isBarcodeScanning = false;
    private boolean cacheDirty = false;
    private boolean isCheckingOut = false;
    ProductDaoProvider networkManager = ProductDaoProvider.getInstance();
    private int activeMode = 1;
    private ApkInstaller apkInstaller = null;
    private boolean isDialogShown = false;
    private boolean flowRequestPending = false;
    UpdateDialogFragment updateDialog = null;
    private boolean isSelling = false;
    /**
     * The list reference is final, so entries are added to and cleared from this one list and it
     * is never replaced.
     */
    private final List<PrintEvent> printEvents = new ArrayList<>();

    public MainActivity() {
        screenType = 3;
    }

    /**
     * The message entry shows only in mode 1 and only when messages are not hidden by config, so
     * every other mode hides it. The badge refresh is posted 300 ms later on the icon's queue
     * rather than run inline.
     */
    private void updateMessageButton() {
        if (AppState.session.mode == 1 && !AppConfig.hideMessage) {
            messageLl.setVisibility(View.VISIBLE);
            messageIv.postDelayed(() -> refreshMessageBadge(), 300L);
        } else {
            messageLl.setVisibility(View.GONE);
        }
    }

}
