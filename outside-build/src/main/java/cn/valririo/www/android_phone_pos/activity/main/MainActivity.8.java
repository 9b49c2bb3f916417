package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.Bind;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.ImageUploadHelper;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.ProductActionHandler;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew;
import cn.valririo.www.android_phone_pos.activity.hang.HangTableActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.CashierLoginActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity;
import cn.valririo.www.android_phone_pos.activity.main.refund.RefundModeFragment;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.rfid.RfidStatusDialog;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.ChooseProductCategoryActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowOutTypeSelectActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.PopFlowRequestModeSelectDialog;
import cn.valririo.www.android_phone_pos.activity.product.ProductSelectionHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.oject.PrintJob;
import cn.valririo.www.hardware.printer.oject.ProductListPrinter;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ScaleBarcodeSearchResult;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.service.push.GeTuiPushService;
import cn.valririo.www.util.ActionGuard;
import cn.valririo.www.util.IndustryCheckKt;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.ScaleBarcodeUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkCurrentPrice;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.VipUserQuery;

import cart.CartPanel;

import checkout.CheckoutDialog;

import common.DisplayUtil;
import common.PayNavigator;

import app.printer.config.AppConfig;
import app.printer.config.AppState;
import app.printer.config.PrintQueue;

import dao.CartView;
import app.dao.ProductDao;

import http.ApiConfig;
import http.ApiRequest;
import http.OAuthTokenHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import listener.ProductAddListener;

import log.Logger;

import me.grantland.widget.AutofitTextView;

import mode.ActiveMode;

import service.HandoverService;
import service.TerminalInfo;

import state.CheckoutState;

import ui.CartManager;
import app.main.ui.OrderListener;
import app.main.ui.ProductClickListener;
import app.main.ui.ProductListAdapter;

/**
 * Main sales screen. It holds one ActiveMode per way of working the product list and swaps
 * currentState between them, and onActivityResult routes every sub-screen result back into the
 * shared AppState.checkout.
 */
public class MainActivity extends BaseActivity {
    private CheckoutDialog checkoutDialog;
    private CategoryAdapter categoryAdapter;
    private CartManager cartManager;
    private CartPanel cartManager2;
    private ProductListAdapter productListAdapter;
    private RfidStatusDialog rfidStatusDialog;
    private CheckProductCursorAdapter checkProductAdapter;
    private FlowProductCursorAdapter flowProductAdapter;
    private DiscardProductCursorAdapter discardProductAdapter;
    private ProductClickListener cartSource;
    private ProductClickListener secondaryCartSource;
    private OrderListener cartItemListener;
    private LoadingDialog loadingDialog;
    public ActiveMode currentState;
    private DefaultMode defaultState;
    private EvvoVelMode evvoVelState;
    private ConfirmMode confirmMode;
    private HangGetMode hangGetState;
    private SdkCategoryOption selectedCategoryOption;
    private CheckProductMode baseMode;
    private Cursor productCursor;
    @Bind(R.id.ctg_ll)
    LinearLayout ctgLl;
    private SecondarySaleMode secondarySaleState;
    private CheckCartMode cartState;
    private DiscardMode checkoutMode;
    private FlowOutMode flowOutState;
    private ScaleBarcodeSearchResult scaleSearchResult;
    @Bind(R.id.hang_get_iv)
    ImageView hangGetIv;
    private AdjustPriceMode adjustPriceMode;
    AppointmentMode appointmentMode;
    private ProductActionHandler cartController;
    private Timer checkSyncTimer;
    private TimerTask refreshTask;
    @Bind(R.id.product_ls)
    ListView productLs;
    @Bind(R.id.serving_ll)
    RelativeLayout servingLl;
    @Bind(R.id.serving_qty_tv)
    TextView servingQtyTv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    private boolean dialogShown = false;
    private int idleTimeoutMs = 180000;
    private long lastActionTime2 = 0L;
    private long lastFlowSyncPlayTime = 0L;
    long categoryUid;
    private boolean hideTakeoutNtf;
    private int hysAdDelay;
    CartView cartView;
    Handler uiHandler;
    private boolean requestConfirmed;
    private boolean flowRequestPending;
    private boolean initialized;
    private final List<PrintEvent> printEvents;

    /**
     * List mode that sets AppState.checkout.mode to 7. Picking a product here opens the edit
     * screen and never adds to the list directly.
     */
    class DiscardMode extends BaseListMode {
        @Override
        public void addProduct(Product product) {
            // use the list's own entry for the same product when there is one
            for (Product listProduct : AppState.checkout.products) {
                // Matching is by SdkProduct equality. When an entry exists, that entry is edited
                // with its current quantity. When none matches, the product that was passed in is
                // edited.
                if (listProduct.getSdkProduct().equals(product.getSdkProduct())) {
                    product = listProduct;
                    break;
                }
            }
            PayNavigator.openProductEdit(MainActivity.this, product);
        }

        @Override
        public void onEnter() {
            titleRes = R.string.menu_discard;
            listTitleRes = R.string.discard_list;
            deleteWarningRes = R.string.discard_delete_warning;
            exitWarningRes = R.string.check_discard_exit;
            // The titles, the warnings and mode 7 are all assigned before super.onEnter(), which
            // runs last.
            AppState.checkout.mode = 7;
            super.onEnter();
        }

        DiscardMode() {
            super();
        }
    }

    /**
     * Shows a "<name> +1" toast for a product add only while showAddedHint is set. After the base
     * handling it always returns true.
     */
    private class AddedHintListener extends ProductAddListener {
        @Override
        public boolean onProductAdd(Product product) {
            super.onProductAdd(product);
            if (MainActivity.this.showAddedHint) {
                MainActivity.this.showToastText(product.getSdkProduct().getName() + " +1");
                // The flag is cleared here, so only the first add after it is set shows the hint.
                MainActivity.this.showAddedHint = false;
            }
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The cart panel sees every result, whatever its code, before any of the branches below.
        cartManager2.handleActivityResult(requestCode, resultCode, data);

        //处理扫码结果
        if (currentFragment != null && currentFragment instanceof MainScanFragment && requestCode == 402) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }

        // This runs in addition to the branches below and is not tied to any request code. In page
        // mode with mode 1, outside the Chinese-food state, every result resets the page listener
        // to 0 and is passed to the checkout dialog.
        if (currentState != evvoVelState && IndustryCheckKt.isPageMode() && AppState.checkout.mode == 1) {
            notifyPageListener(0);
            if (checkoutDialog != null) {
                checkoutDialog.handleResult(requestCode, resultCode, data);
            }
        }

        Logger.debug("requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);
        // Request 8 is a product pick. flowRequestPending is set whether the pick succeeded or was
        // cancelled.
        if (requestCode == 8) {
            flowRequestPending = true;
            if (resultCode == RESULT_OK) {
                SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("chooseProduct");
                Product product;
                // Modes 3 and 8 add with quantity one. All other modes use AppState.calcPrice.
                if (AppState.checkout.mode == 3 || AppState.checkout.mode == 8) {
                    product = new Product(sdkProduct, BigDecimal.ONE);
                    currentState.addProduct(product);
                } else {
                    product = new Product(sdkProduct, AppState.calcPrice(sdkProduct));
                    // A pending scale-barcode result is used once. It is cleared before the scale
                    // product is checked, so a later pick is never treated as a scale item, even
                    // when buildScaleProduct returned null.
                    if (scaleSearchResult != null) {
                        Product scaleProduct = ScaleBarcodeUtil.buildScaleProduct(scaleSearchResult, product.getSdkProduct());
                        scaleSearchResult = null;
                        if (scaleProduct != null) {
                            cartController.handleProduct(scaleProduct);
                        }
                    } else {
                        int type = data.getIntExtra("target", 0);
                        // Target 0 or 3 adds to the current state. Any other target opens the
                        // product detail screen with the priced product.
                        if (type == 0 || type == 3) {
                            currentState.addProduct(product);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(this, ProductDetailActivity.class);
                            intent.putExtra("product", product);
                            PayNavigator.openWithIntent(this, intent);
                        }
                    }
                }
            }
        } else if (requestCode == 7) {

            if (resultCode == RESULT_OK) {

                // Request 7 is a menu choice. A missing "menu" extra gives -1 and the method stops
                // here.
                int menuIndex = data.getIntExtra("menu", -1);
                if (menuIndex <= -1) {
                    return;
                }

                // Every menu entry except 12 sets the page listener to 8 before it is dispatched.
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
                        Intent intent = new Intent(this, HangTableActivity.class);
                        PayNavigator.openHangTable(this, intent);
                        break;
                    //退货
                    case 2:
                        if (IndustryCheckKt.isSelfService()) {
                            hideKeyboard();
                            showFragment(RefundModeFragment.newInstance());
                        } else {
                            // Each state switch runs in this order: exit the old state, assign the
                            // new one, then enter it. The old state has to get onExit before the
                            // reference is replaced.
                            currentState.onExit();
                            currentState = confirmMode;
                            currentState.onEnter();
                        }

                        break;
                    case 25:
                        PayNavigator.openDiscountPage(this, false);
                        break;
                    case 19:

                        // This branch only sends the request. The reply arrives later under the
                        // registered tag, and nothing here waits for it.
                        if (AppConfig.verifyParentFlow) {
                            showLoading();
                            String tag = apiBaseUrl + "verifyParentNewFlowRequest";
                            String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/user/queryParentUserType1800VipUser");
                            HashMap formBody = new HashMap<>(ApiConfig.defaultParams);

                            ApiRequest request = new ApiRequest<>(url, formBody, VipUserQuery.class, tag);
                            ManagerApp.getRequestQueue().add(request);
                            registerRequestTag(tag);
                        } else {

                            if (IndustryCheckKt.isFreshWeighing() && !TerminalInfo.isActivated()) {

                                // Mode 1 opens the flow-request screen. Mode 2 requests a token.
                                // Any other value asks the user. In that dialog, confirm follows
                                // the mode 2 path, skip follows the mode 1 path, and cancel does
                                // nothing.
                                if (AppConfig.flowRequestMode == 1) {
                                    PayNavigator.openFlowRequest(hostActivity);
                                } else if (AppConfig.flowRequestMode == 2) {
                                    showLoading();
                                    String tag = apiBaseUrl + "template-flow-request-oauth-token";
                                    OAuthTokenHelper.requestToken(tag);
                                    registerRequestTag(tag);
                                } else {
                                    PopFlowRequestModeSelectDialog dialog = new PopFlowRequestModeSelectDialog();
                                    dialog.showDialog(this);
                                    dialog.setResultListener(new BaseDialogFragment.DialogResultListener() {
                                        @Override
                                        public void onConfirm(@Nullable Intent data) {
                                            showLoading();
                                            String tag = apiBaseUrl + "template-flow-request-oauth-token";
                                            OAuthTokenHelper.requestToken(tag);
                                            registerRequestTag(tag);
                                        }

                                        @Override
                                        public void onCancel() {

                                        }

                                        @Override
                                        public void onSkip() {
                                            PayNavigator.openFlowRequest(hostActivity);
                                        }
                                    });

                                }

                            } else {
                                PayNavigator.openFlowRequest(hostActivity);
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
                        goHandover(AppState.loginInfo.getLoginCashier());
                        break;

                    case 28:
                        PayNavigator.openDiscountPage(this, true);
                        break;
                    case 9:
                        // The type chooser answers with request 2, whose OK result switches to
                        // flowOutState.
                        startActivityForResult(new Intent(hostActivity, FlowOutTypeSelectActivity.class), 2);
                        break;
                    case 4:
                        PayNavigator.openRegister(this);
                        break;
                    case 35:
                        PayNavigator.openNotice(hostActivity);
                        break;
                    case 41: {
                        // Posted to the list view's queue, so it runs after this callback has
                        // returned.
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
                    case 11:
                        currentState.onExit();
                        currentState = checkoutMode;
                        currentState.onEnter();

                        break;
                    case 29:
                        // Mode 16 is set before the category chooser opens. Request 10086 puts the
                        // mode back to 1 whatever the result code.
                        AppState.checkout.mode = 16;
                        Intent chooseCategoryIntent = new Intent(MainActivity.this, ChooseProductCategoryActivity.class);
                        chooseCategoryIntent.putExtra("target", 2);
                        startActivityForResult(chooseCategoryIntent, 10086);
                        break;
                    case 31:
                        PayNavigator.openSort(this);
                        break;
                    case 49:
                        // When the Chinese-food state is already current, onExit is skipped but
                        // onEnter still runs again.
                        if (currentState != evvoVelState) {
                            currentState.onExit();
                        }
                        currentState = evvoVelState;
                        currentState.onEnter();
                        break;
                    case 34: {
                        showLoading();
                        String tag = apiBaseUrl + "acceptance-notice-oauth-token";
                        OAuthTokenHelper.requestToken(tag);
                        registerRequestTag(tag);
                        break;
                    }
                    case 10: {
                        PayNavigator.openReport(this);
                        break;
                    }
                    case 36: {
                        // With the permission, the token is requested at once. Without it, an auth
                        // dialog runs the same token request on success, and cancelling does
                        // nothing.
                        if (AppState.hasPermission(1635845133418500281L)) {
                            showLoading();
                            String tag = apiBaseUrl + "partner-oauth-token";
                            OAuthTokenHelper.requestToken(tag);
                            registerRequestTag(tag);
                        } else {
                            AuthDialogFragment fragment = AuthDialogFragment.newInstance(1635845133418500281L);
                            fragment.showDialog(hostActivity);
                            fragment.setCallback(new AuthDialogFragment.AuthCallback() {
                                @Override
                                public void onAuthSuccess(SdkCashier authCashier) {
                                    showLoading();
                                    String tag = apiBaseUrl + "partner-oauth-token";
                                    OAuthTokenHelper.requestToken(tag);
                                    registerRequestTag(tag);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                        }
                        break;
                    }
                    case 6: {
                        if (AppState.hasPermission(1393235705915497972L)) {
                            PayNavigator.openPrintConfig(this);
                        } else {
                            AuthDialogFragment fragment = AuthDialogFragment.newInstance(1393235705915497972L);
                            fragment.setCallback(new AuthDialogFragment.AuthCallback() {
                                @Override
                                public void onAuthSuccess(SdkCashier authCashier) {
                                    PayNavigator.openPrintConfig(MainActivity.this);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            fragment.showDialog(this);
                        }

                        break;
                    }

                    case 12: {
                        // An authBackend of 1 opens the page directly. Any other value requires
                        // the auth dialog first.
                        if (AppState.loginInfo.getLoginCashier().getAuthBackend() == 1) {
                            PayNavigator.openAuthPage(this);
                        } else {
                            AuthDialogFragment fragment = AuthDialogFragment.newInstance(222220L);
                            fragment.setCallback(new AuthDialogFragment.AuthCallback() {
                                @Override
                                public void onAuthSuccess(SdkCashier authCashier) {
                                    PayNavigator.openAuthPage(MainActivity.this);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            fragment.showDialog(this);
                        }
                        break;
                    }

                    case 7: {
                        currentState.onExit();
                        currentState = cartState;
                        currentState.onEnter();
                        break;
                    }

                    case 33: {
                        currentState.onExit();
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
                // Requests 59 and 403 with RESULT_OK: sale mode 4 selects the secondary sale state
                // and every other mode selects the default state. onExit is skipped when the
                // target state is already current, but onEnter always runs.
                if (AppConfig.saleMode == 4) {
                    if (currentState != secondarySaleState) {
                        currentState.onExit();
                    }
                    currentState = secondarySaleState;
                    currentState.onEnter();
                } else {
                    if (currentState != defaultState) {
                        currentState.onExit();
                    }
                    currentState = defaultState;
                    currentState.onEnter();
                }
                // Sale modes other than 0 and 1 leave the serving bar's visibility as it was.
                int saleMode = AppConfig.saleMode;
                if (saleMode == 0) {
                    servingLl.setVisibility(View.GONE);
                } else if (saleMode == 1) {
                    servingLl.setVisibility(View.VISIBLE);
                }
            } else if (requestCode == 59 && resultCode == RESULT_FIRST_USER) {
                // Only request 59 handles RESULT_FIRST_USER. Both timers are cancelled before
                // logout, so no scheduled task runs after the session ends. The activity then
                // finishes and the welcome screen opens with relogin set.
                if (checkSyncTimer != null) {
                    checkSyncTimer.cancel();
                }
                if (refreshTask != null) {
                    refreshTask.cancel();
                }
                ManagerApp.sessionManager.logout();
                finish();
                Intent intent = new Intent(this, WelcomeActivity.class);
                intent.putExtra("relogin", true);
                startActivity(intent);
            }
        } else if (requestCode == 27) {
            if (resultCode == RESULT_OK) {
                refreshCartState();
            }
        } else if (requestCode == CustomerDetailActivityNew.requestCodes.getRequestCode()) {
            if (resultCode == RESULT_OK) {
                refreshCartState();
            }
        } else if (requestCode == 15) {
            // Every result code goes to onCheckoutResult, including cancellations.
            onCheckoutResult(resultCode);
        } else if (requestCode == 91) {
            if (resultCode == RESULT_FIRST_USER || resultCode == RESULT_OK) {
                cartManager2.refresh();
            }
        } else if (requestCode == 1065) {
            if (resultCode == RESULT_OK) {
                showToast(R.string.customer_pay_success);
                cartManager2.refresh();
            } else if (resultCode == RESULT_CANCELED) {
                showToast(R.string.pay_fail);
            }
        } else if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("sdkProduct");
                BigDecimal currentPrice = (BigDecimal) data.getSerializableExtra("currentPrice");

                Logger.debug("XXXXXXXX currentPrice = " + currentPrice);

                SdkProduct sdkProduct = product.getSdkProduct();

                // compareTo ignores scale, so 5.0 and 5.00 count as the same price. Only in page
                // mode, with price changes enabled and a price that differs, is the price also
                // passed to saveSellPrice. In every other case it is set locally only.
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

                // One price-change record is appended for each result, even when the price is
                // unchanged.
                SdkCurrentPrice scp = new SdkCurrentPrice();
                scp.setProductUid(sdkProduct.getUid());
                scp.setProductBarcode(sdkProduct.getBarcode());
                scp.setOldPrice(sdkProduct.getSellPrice());
                scp.setCurrentPrice(currentPrice);
                AppState.checkout.priceChanges.add(scp);

                cartController.handleProduct(product);
            }
        } else if (requestCode == 6) {
            // RESULT_OK goes to cashier login with from=1 and clears needsReload after finish().
            // RESULT_FIRST_USER logs out and restarts at the welcome screen. Any other code
            // reopens login only when hideTakeoutNtf is set.
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, CashierLoginActivity.class);
                intent.putExtra("from", 1);
                startActivity(intent);
                finish();
                AppState.needsReload = false;
            } else if (resultCode == RESULT_FIRST_USER) {
                ManagerApp.sessionManager.logout();
                finish();
                Intent intent = new Intent(this, WelcomeActivity.class);
                intent.putExtra("relogin", true);
                startActivity(intent);
            } else if (hideTakeoutNtf) {
                PayNavigator.openLogin(this);
            }
        } else if (requestCode == 9 || requestCode == 295) {
            flowRequestPending = true;

            if (resultCode == RESULT_OK) {
                // A colour/size batch sends each product through cartController one at a time, in
                // list order.
                boolean colorSizeBatchSelect = data.getBooleanExtra("colorSizeBatchSelect", false);
                if (colorSizeBatchSelect) {
                    List<Product> products = (List<Product>) data.getSerializableExtra("colorSizeBatchProducts");

                    for (Product product : products) {
                        cartController.handleProduct(product);
                    }
                } else {

                    // A position of -1 means the pick did not come from an existing row. When a
                    // position is given, the cart is still searched by SdkProduct equality rather
                    // than by that index.
                    int position = data.getIntExtra("position", -1);
                    Product flowProduct = (Product) data.getSerializableExtra("product");
                    Product gift = (Product) data.getSerializableExtra("giftProduct");

                    if (position != -1) {

                        int index = -1;

                        for (int i = 0; i < AppState.checkout.cart.items.size(); i++) {
                            if (AppState.checkout.cart.items.get(i).getSdkProduct().equals(flowProduct.getSdkProduct())) {
                                index = i;
                                break;
                            }
                        }

                        if (index == -1) {
                            cartController.handleProduct(flowProduct);
                        } else {
                            // A positive quantity replaces the entry: the old item is removed and
                            // the new one is added through addItem. A quantity of zero or less
                            // removes the entry through removeAt.
                            if (flowProduct.getQty().compareTo(BigDecimal.ZERO) > 0) {
                                AppState.checkout.cart.items.remove(index);
                                AppState.checkout.addItem(flowProduct);
                            } else {
                                AppState.checkout.removeAt(index);
                            }
                        }
                    } else {
                        cartController.handleProduct(flowProduct);
                    }

                    // In the non-batch path the gift extra is passed on after every pick,
                    // whichever branch above ran.
                    AppState.checkout.addAttributeProduct(gift);
                }
            } else {
                if (productListAdapter != null) {
                    if (CheckoutState.isShowImage()) {
                        // Cancelled results may come back with no intent, so data is checked
                        // before the extra is read. The list is redrawn only when images are shown
                        // and the editor reports an image change.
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

                // Target 0 switches to baseMode without calling onExit on the previous state.
                // onEnter then runs for whichever state is current.
                if (target == 0) {
                    currentState = baseMode;
                }
                currentState.onEnter();
                // A uid of -999 is the all-categories case: the category bar is shown and the
                // default category is selected.
                if (categoryUid == -999L) {
                    ctgLl.setVisibility(View.VISIBLE);
                    selectDefaultCategory();
                } else {
                    selectedCategoryOption = categoryOption;
                    ctgLl.setVisibility(View.GONE);
                    titleTv.setText(categoryOption.geteShopDisplayName());
                    // The old cursor is cleared before the category cursor loads. In mode 3 the
                    // list then switches to a new check adapter built on that cursor.
                    clearProductCursor();
                    loadCategoryCursor();
                    if (AppState.checkout.mode == 3) {
                        checkProductAdapter = new CheckProductCursorAdapter(this, productCursor, false);
                        checkProductAdapter.setProductClickListener(secondaryCartSource);
                        productLs.setAdapter(checkProductAdapter);
                    }
                }

                // The last-check lookup runs only while baseMode is current.
                if (currentState == baseMode) {
                    checkLastCheck(categoryUid);
                }
            } else {
                // A cancelled category pick leaves baseMode for the default state. Any other state
                // stays as it is.
                if (currentState == baseMode) {
                    currentState.onExit();
                    currentState = defaultState;
                    currentState.onEnter();
                }
                if (hideTakeoutNtf) {
                    PayNavigator.openLogin(this);
                }
            }
        } else if (requestCode == 22) {
            if (resultCode == RESULT_OK) {
                Product promotionProduct = (Product) data.getSerializableExtra("product");

                // Modes 4 and 9 edit the product list in place, with indexOf using Product.equals.
                // A quantity of 2 replaces a matching entry or appends a new one. A quantity of 0
                // removes a matching entry and changes nothing otherwise.
                if (AppState.checkout.mode == 4 || AppState.checkout.mode == 9) {
                    BigDecimal qty = promotionProduct.getQty();

                    int index = AppState.checkout.products.indexOf(promotionProduct);
                    if (qty.compareTo(BigDecimal.ZERO) > 0) {
                        if (index > -1) {
                            AppState.checkout.products.set(index, promotionProduct);
                        } else {
                            AppState.checkout.products.add(promotionProduct);
                        }

                        showToast(R.string.flow_out_add_success);
                    } else {
                        if (index > -1) {
                            AppState.checkout.products.remove(index);
                        }
                    }

                    onCaculateEvent(null);

                } else {
                    // In every other mode the cart state replaces the line, and all other states
                    // add it.
                    if (currentState == cartState) {
                        AppState.checkout.replaceInCart(promotionProduct);
                    } else {
                        AppState.checkout.addToCart(promotionProduct);
                    }
                    onCaculateEvent(null);
                }
            }
        } else if (requestCode == 23) {
            if (resultCode == RESULT_OK) {
                // A visible category bar means the all-categories history (-999) is deleted.
                // Otherwise only the selected category's history is deleted.
                if (ctgLl.getVisibility() == View.VISIBLE) {
                    deleteCheckHistory(-999L);
                } else {
                    deleteCheckHistory(selectedCategoryOption.getSdkCategory().getUid());
                }
                this.currentState.onExit();
                this.currentState = defaultState;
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
            // RESULT_FIRST_USER confirms the current state. For RESULT_OK, mode 4 parses a product
            // list and handles it in the callback.
            if (resultCode == RESULT_FIRST_USER) {
                currentState.confirm();
            } else if (resultCode == RESULT_OK) {
                if (AppState.checkout.mode == 4) {
                    ProductSelectionHelper.parseProducts(this, data, new Function1<List<Product>, Unit>() {
                        @Override
                        public Unit invoke(List<Product> products) {
                            handleSelectedProducts(products);
                            return null;
                        }
                    });
                } else {
                    Product product = (Product) data.getSerializableExtra("product");
                    // Modes 7 and 12 work on the list's own entry. Modes 5 and 9 open the check
                    // screen. All other modes add the SdkProduct directly.
                    if (!(AppState.checkout.mode == 7 || AppState.checkout.mode == 12)) {
                        if (AppState.checkout.mode == 5 || AppState.checkout.mode == 9) {
                            openProductCheck(product);
                        } else {
                            addProductFromSdk(product.getSdkProduct());
                        }
                    } else if (product != null) {
                        for (Product p : AppState.checkout.products) {
                            if (p.getSdkProduct().equals(product.getSdkProduct())) {
                                product = p;
                                break;
                            }
                        }
                        // In mode 12 an entry already in the list opens with its quantity. A
                        // product not in the list opens with its quantity set to zero.
                        if (AppState.checkout.mode == 12) {
                            int index = AppState.checkout.products.indexOf(product);
                            if (index > -1) {
                                Product cartProduct = AppState.checkout.products.get(index);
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
            if (resultCode == 440) {
                // Result 440 restores a hung receipt. The state is assigned without calling
                // onExit, the receipt and its customer are copied in, and onEnter runs last so it
                // sees both.
                currentState = hangGetState;
                cartManager2.refresh();
                AppState.checkout.hangReceipt = (HangReceipt) data.getSerializableExtra("hangTable");

                if (AppState.checkout.hangReceipt.getSdkCustomer() != null) {
                    AppState.checkout.cart.customer = AppState.checkout.hangReceipt.getSdkCustomer();
                }

                currentState.onEnter();
            } else if (resultCode == 443) {
                cartManager2.refresh();
            } else if (resultCode == RESULT_CANCELED) {
                cartManager2.refresh();
            } else if (resultCode == 9875) {
                SdkCustomer customer = (SdkCustomer) data.getSerializableExtra("args_customer");
                if (customer != null) {
                    AppState.checkout.cart.customer = customer;
                    refreshCartState();
                    mergeHangReceipts();
                }
            }
        } else if (requestCode == 244) {
            if (resultCode == RESULT_OK) {
                SdkCustomer customer = (SdkCustomer) data.getSerializableExtra("args_customer");
                if (customer != null) {
                    AppState.checkout.cart.customer = customer;
                    refreshCartState();
                    mergeHangReceipts();
                }
            }
        } else if (requestCode == 12) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                AppState.checkout.addItem(product);
            }
        } else if (requestCode == 55) {
            if (resultCode == RESULT_OK) {
                int size = GeTuiPushService.servingOrders.size();
                // The serving badge is hidden at zero and otherwise shows the count of serving
                // orders.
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
                // Prints a list holding just the returned product, using the current print flags
                // and template, and queues the job with tracing turned on.
                PrintJob printJob = new ProductListPrinter(products, AppConfig.printFlags.clone(),
                        new String(AppConfig.printTemplate));
                printJob.setHaveToTrace(true);
                PrintQueue.INSTANCE.addJob(printJob);
                PrintEvent event = new PrintEvent();
                event.setUid(product.getSdkProduct().getUid());
                event.setClazz(ProductListPrinter.class);
                event.setQty(product.getQty().intValue());
                event.setIndex(0);
                event.setStatus(0);
            }
        } else if (requestCode == 94) {
            if (resultCode == RESULT_OK) {
                BigDecimal amount = (BigDecimal) data.getSerializableExtra("amount");
                Logger.log("dev", "amount == " + amount);
                // The loading dialog and the handover call share one registered tag. The amount is
                // sent as its string form.
                String tag = apiBaseUrl + "handover";
                registerRequestTag(tag);
                loadingDialog = LoadingDialog.newInstance(tag, DisplayUtil.getString(R.string.handover_ing));
                loadingDialog.showDialog(this);
                HandoverService.startHandover(this, String.valueOf(amount), tag);
            }
        } else if (requestCode == 108) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                BigDecimal curQty = product.getQty();
                // Same upsert rule as request 22: a positive quantity replaces or appends, and
                // zero removes when present. Both adapters and the totals are then refreshed.
                int position = AppState.checkout.products.indexOf(product);
                if (curQty.compareTo(BigDecimal.ZERO) > 0) {
                    if (position > -1) {
                        AppState.checkout.products.set(position, product);
                    } else {
                        AppState.checkout.products.add(product);
                    }
                } else {
                    if (position > -1) {
                        AppState.checkout.products.remove(position);
                    }
                }

                categoryAdapter.notifyDataSetChanged();
                discardProductAdapter.notifyDataSetChanged();
                computeCartTotals();
            }
        } else if (requestCode == 109) {
            // A cancellation only redraws and recomputes. RESULT_OK empties the list before the
            // discard mode is reset.
            if (resultCode == RESULT_CANCELED) {
                categoryAdapter.notifyDataSetChanged();
                discardProductAdapter.notifyDataSetChanged();
                computeCartTotals();
            } else if (resultCode == RESULT_OK) {
                AppState.checkout.products.clear();
                resetDiscardMode();
            }
        } else if (requestCode == 110) {
            if (resultCode == RESULT_CANCELED) {
                onCaculateEvent(null);
                computeCartTotals();
            } else if (resultCode == RESULT_OK) {
                exitDiscardMode();
            }
        } else if (requestCode == 29 || requestCode == 56 || requestCode == 20 || requestCode == 118
                || requestCode == 228 || requestCode == 93 || requestCode == 87 || requestCode == 105
                || requestCode == 147 || requestCode == 157 || requestCode == 158 || requestCode == 163
                || requestCode == 194 || requestCode == 271) {
            // For 194, RESULT_OK records the confirmation. Any other result drops back to mode 1
            // with defaults restored.
            if (requestCode == 194) {
                if (resultCode == RESULT_OK) {
                    requestConfirmed = true;
                } else {
                    AppState.checkout.mode = 1;
                    AppState.checkout.resetDefaults();

                    if (IndustryCheckKt.isPageMode()) {
                        notifyPageListener(0);
                    }
                }
            }

            // hideTakeoutNtf takes precedence. The dialogShown reset only runs for request 20, and
            // the flag is cleared before the state changes.
            if (hideTakeoutNtf) {
                PayNavigator.openLogin(this);
            } else if (requestCode == 20 && dialogShown) {
                dialogShown = false;
                this.currentState.onExit();
                this.currentState = defaultState;
                this.currentState.onEnter();

                refreshMainView();
            }
        } else if (requestCode == 142) {
            cartManager2.refresh();
        } else if (requestCode == 170) {
            if (resultCode == RESULT_OK) {
                int position = data.getIntExtra("choosePosition", -1);

                if (position > -1) {
                    // The chosen hang item is read before hangItems is cleared, so the reference
                    // survives the clear.
                    Product product = AppState.checkout.cart.hangItems.get(position);
                    AppState.checkout.cart.hangItems.clear();
                    AppState.checkout.selectProduct(product);
                }

            }
        } else if (requestCode == 176) {
            // Result 176 resets ActionGuard and then replays a click on the hang-get button. Every
            // other code is treated as a checkout result.
            if (resultCode == 176) {
                ActionGuard.reset();
                onClick(hangGetIv);
            } else {
                onCheckoutResult(resultCode);
            }
        } else if (requestCode == 10086) {
            // Runs for every result code. Page mode only resets the listener, while other modes
            // restore the defaults.
            AppState.checkout.mode = 1;

            if (IndustryCheckKt.isPageMode()) {
                notifyPageListener(0);
            } else {
                AppState.checkout.resetDefaults();
                if (hideTakeoutNtf) {
                    PayNavigator.openLogin(this);
                }
            }
        } else if (requestCode == 206) {
            onCaculateEvent(null);
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                notifyPageListener(8);
                currentState.onExit();
                currentState = flowOutState;
                currentState.onEnter();
            }
        } else if (requestCode == 290) {
            if (resultCode == RESULT_FIRST_USER) {
                if (IndustryCheckKt.isBakery()) {
                    // Bakery posts the account check to run after this callback. Every other
                    // industry switches to the appointment state.
                    hangGetIv.post(this::checkAccountUpdate);
                } else {
                    currentState.onExit();
                    currentState = appointmentMode;
                    currentState.onEnter();
                }
            }
        } else if (requestCode == 311) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                // Matching entries are replaced and new ones appended. No quantity check is made,
                // so a zero quantity is kept in the list.
                int index = AppState.checkout.products.indexOf(product);
                if (index > -1) {
                    AppState.checkout.products.set(index, product);
                } else {
                    AppState.checkout.products.add(product);
                }
                onCaculateEvent(null);
            }
        } else if (requestCode == 306) {
            refreshProductList();
        } else if (requestCode == 354) {
            if (resultCode == RESULT_OK) {
                List<Product> products = (List<Product>) data.getSerializableExtra("product");
                // A missing or empty list adds nothing.
                if (ListUtil.isNotEmpty(products)) {
                    for (Product product : products) {
                        cartController.handleProduct(product);
                    }
                }
            }
        }
    }
}
