package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.database.Cursor;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import adapter.GoodsAdapter;
import app.main.ui.OrderListener;
import app.main.ui.ProductClickListener;
import app.main.ui.ProductListAdapter;
import api.AppointmentApi;
import app.printer.config.AppConfig;
import app.printer.config.AppState;
import butterknife.Bind;
import evvovel.EvvoVelView;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.loginout.CashierLoginActivity;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.ChooseProductCategoryActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowProductCursorAdapter;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.android_phone_pos.view.UpdateDialogFragment;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.MessageUpdateEvent;
import cn.valririo.www.util.AppUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkUpgrade;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;
import cn.valririo.www.vo.web_order.ProductOrderTakeAwayInfo;

import common.PayNavigator;
import common.ResourceUtil;

import app.dao.CheckDao;
import app.dao.OrderDao;
import app.dao.ProductDao;

import feature.FeatureConfig;

import java.math.BigDecimal;
import java.util.List;

import listener.ProductAddListener;

import log.Logger;

import me.grantland.widget.AutofitTextView;

import mode.ActiveMode;

import request.HandoverRequest;
import request.StockSyncUtil;

import sale.CheckoutState;
import sale.SellingData;

import session.SessionUtil;

import settings.PosSettings;

import status.TableStatusDao;

import upgrade.ApkInstaller;

/**
 * Main screen activity. Each screen mode is one ActiveMode instance made once in initStates();
 * currentState points at the active one, and goBackState() tells modes apart by reference.
 */
public class MainActivity extends BaseActivity {
  private int pendingRequestCode;
  private TextView footerTv;
  private EvvoVelView checkoutDialog;
  private ProductListAdapter productListAdapter;
  private CheckProductCursorAdapter checkProductAdapter;
  private FlowProductCursorAdapter flowProductAdapter;
  private OrderListener comboGroupListener;
  private ProductClickListener cartSource;
  private ProductClickListener checkProductListener;
  private GoodsAdapter goodsAdapter;
  private OrderListener cartItemListener;
  private LoadingDialog loadingDialog;
  public ActiveMode currentState;
  private SaleMode saleMode;
  private EvvoVelMode evvoVelState;
  private RefundMode refundMode;
  private HangAddMode hangAddMode;
  private CheckProductMode checkProductMode;
  private Cursor productCursor;
  private HysMode hysMode;
  private CheckZeroMode checkZeroMode;
  private DiscardListState discardMode;
  private FlowOutMode flowOutMode;
  private FlowInMode flowInMode;
  private RecordMode recordMode;
  AppointmentSelectState appointmentMode;
  @Bind(R.id.ntf_ll)
  LinearLayout ntfLl;
  @Bind(R.id.product_gv)
  GridView productGv;
  @Bind(R.id.product_ls)
  ListView productLs;
  private SoundPool soundPool;
  private int checkSyncSoundId;
  private int orderSoundId;
  private int errorSoundId;
  @Bind(R.id.takeout_ntf_ll)
  LinearLayout takeoutNtfLl;
  @Bind(R.id.takeout_ntf_msg_tv)
  AutofitTextView takeoutNtfMsgTv;
  private int eleLowIncomeSoundId;
  private int cashSoundId;
  private long lastActionTime = 0L;
  private boolean hideTakeoutNtf;
  private int lastProductStockId;
  Handler uiHandler;
  private boolean flowRequestPending;
  private int activeMode;
  private ApkInstaller apkInstaller;
  UpdateDialogFragment updateDialog;

  /**
   * Sale mode reused for choosing an appointment product. It clears any previous selection
   * (position -1, amount zero) and hides the hang and serving controls.
   */
  class AppointmentSelectState extends SaleMode {
    @Override
    public void onEnter() {
      super.onEnter();
      leftIv.setImageResource(R.drawable.ic_page_back);
      CheckoutState checkout = AppState.checkout;
      // Set after super.onEnter(), so this value stands even if the parent assigns a mode too.
      checkout.mode = 13;
      SellingData sellingData = checkout.sellingData;
      sellingData.position = -1;
      sellingData.amount = BigDecimal.ZERO;
      titleTv.setText(R.string.select_appointment_product);
      hangGetIv.setVisibility(View.GONE);
      servingLl.setVisibility(View.GONE);
      hang_rl.setVisibility(View.GONE);
      checkoutTv.setText(R.string.product_selected);
    }

    AppointmentSelectState() {
      super();
    }

    @Override
    public void confirm() {
      super.confirm();
    }
  }

  class HangAddMode extends SaleMode {

    @Override
    public void onEnter() {
      super.onEnter();
      leftIv.setImageResource(R.drawable.ic_page_back);
      // Set after super.onEnter() so it overrides anything the parent set.
      AppState.checkout.mode = 6;
      titleTv.setText(R.string.hang_add);
      hangGetIv.setVisibility(View.GONE);
      servingLl.setVisibility(View.GONE);
      hang_rl.setVisibility(View.GONE);
      checkoutTv.setText(R.string.hang_add);
    }

    HangAddMode() {
      super();
    }
  }

  class DiscardListState extends DiscardMode {
    /**
     * When the same SdkProduct is already in the discard list, that entry (the first match) is
     * opened instead, so its existing values are edited rather than a fresh product.
     */
    @Override
    public void addProduct(Product product) {
      // reuse the product already in the discard list, if any
      for (Product discardProduct : AppState.checkout.discardProducts) {
        if (discardProduct.getSdkProduct().equals(product.getSdkProduct())) {
          product = discardProduct;
          break;
        }
      }

      PayNavigator.openDiscardProduct(MainActivity.this, product);
    }

    /**
     * Unlike the sale modes, the resources and the mode are set before super.onEnter(), so they
     * are already in place while the parent's onEnter runs.
     */
    @Override
    public void onEnter() {
      titleRes = R.string.menu_discard;
      listButtonRes = R.string.discard_list;
      deleteWarningRes = R.string.discard_delete_warning;
      exitWarningRes = R.string.check_discard_exit;

      AppState.checkout.mode = 7;
      super.onEnter();
    }

    DiscardListState() {
      super();
    }
  }

  class FlowInMode extends ListMode {

    @Override
    public void onEnter() {
      // Mode is set before super.onEnter(). Totals are recomputed after the title and button text
      // are replaced.
      AppState.checkout.mode = 9;
      super.onEnter();
      titleTv.setText(R.string.flow_in_btn);
      fun1Btn.setText(getString(R.string.flow_in_list));
      computeCartTotals();
    }

    FlowInMode() {
      super();
    }
  }

  /**
   * Shows a "+1" hint for products added by barcode scanning.
   */
  private class AddedHintListener extends ProductAddListener {
    @Override
    public boolean onProductAdded(Product product) {
      super.onProductAdded(product);

      // The flag is cleared after one toast, so only the add that a scan triggered shows "+1".
      // Manual adds show nothing.
      if (isBarcodeScanning) {
        showToast(product.getSdkProduct().getName() + " +1");
        isBarcodeScanning = false;
      }

      return true;
    }
  }

  /**
   * Cashiers holding this auth go straight to the handover screen. Otherwise the handover request
   * runs at once when there are sell tickets, or only after a confirmation when there are none.
   */
  private void startHandover(SdkCashier cashier) {
    if (cashier.hasAuth(1382324675028873891L)) {
      PayNavigator.openHandover(this);
    } else if (AppState.sellTickets.size() > 0) {
      // One tag is shared by the sync task, the loading dialog and the request, so the result can
      // be matched back to this dialog.
      String handoverTag = syncTagPrefix + "handover";
      startSyncTask(handoverTag);
      (loadingDialog = LoadingDialog.newInstance(handoverTag, ResourceUtil.getString(R.string.handover_ing))).show(this);
      HandoverRequest.handover(this, null, handoverTag);
    } else {
      BaseDialogFragment fragment = WarningDialogFragment.newInstance(R.string.handover_warning);
      fragment.setCallback(new BaseDialogFragment.Callback() {
        @Override
        public void onConfirm(Intent intent) {
          String handoverTag = syncTagPrefix + "handover";
          startSyncTask(handoverTag);
          loadingDialog = LoadingDialog.newInstance(handoverTag,
              ResourceUtil.getString(R.string.handover_ing));
          loadingDialog.show(MainActivity.this);
          HandoverRequest.handover(MainActivity.this, null, handoverTag);
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onDismiss() {
        }
      });
      fragment.show(this);
    }
  }

  /**
   * A null category does nothing. Only the list layout is rebuilt; in grid layout the list is just
   * reset.
   */
  private void showCategoryProducts(SdkCategoryOption option) {
    if (option.getSdkCategory() != null) {
      resetProductList();
      if (FeatureConfig.INSTANCE.isListLayout()) {
        // The cursor is kept in a field because the adapter reads rows from it after this method
        // returns.
        productCursor = ProductDao.getInstance().queryByCategoryUid(option.getSdkCategory().getParentUid());
        (productListAdapter = new ProductListAdapter(this, productCursor, false)).setProductClickListener(cartSource);
        productLs.setAdapter(productListAdapter);
        productGv.setVisibility(View.GONE);
        productLs.setVisibility(View.VISIBLE);
      }
    }
  }

  private void goToCashierLogin() {
    // The logout flag is true only when the logged-in cashier has this auth and handover printing
    // is on.
    SessionUtil.logout(AppState.cashierData.getLoginCashier().hasAuth(1382324675028873891L) && AppConfig.handoverPrint);

    Intent intent = new Intent(MainActivity.this, CashierLoginActivity.class);
    intent.putExtra("from", 1);
    startActivity(intent);
    finish();

    AppState.loggedIn = false;
  }

  private void startUpgrade(SdkUpgrade upgrade) {
    apkInstaller.download(upgrade.getUrl(), upgrade.getEdition(), AppUtil.getDownloadDir() + upgrade.getEdition(),
        AppUtil.getDownloadDir());
    (updateDialog = UpdateDialogFragment.newInstance()).show(hostActivity);
  }

  /**
   * A ViewStub can be inflated only once; afterwards it is no longer in the view tree, so a second
   * call here would fail.
   */
  private void inflateEvvoVel() {
    View rootView = ((ViewStub) findViewById(R.id.chinese_food_main_vs)).inflate();
    (checkoutDialog = new EvvoVelView(this, rootView)).init();
    MainActivity activity = this;
    checkoutDialog.setOnShowListener(() -> activity.switchToEvvoVel());
  }

  /**
   * The count query runs on the calling thread; only the view changes are posted to the UI thread.
   */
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
            // The takeout banner replaces the general notification bar. hideTakeoutNtf keeps it
            // hidden even when orders exist.
            takeoutNtfLl.setVisibility(hideTakeoutNtf ? View.GONE : View.VISIBLE);
            ntfLl.setVisibility(View.GONE);
          } else {
            takeoutNtfLl.setVisibility(View.GONE);
          }
          // Posted whenever there are pending orders, whether or not the prompt setting is on.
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
  }

  /**
   * The pool is released and nulled, so later calls skip the stop calls. pendingRequestCode is
   * reset even when there was no pool.
   */
  private void stopCheckSyncSound() {
    Logger.info("stopCheckSyncSound");
    SoundPool pool = soundPool;
    if (pool != null) {
      pool.stop(checkSyncSoundId);
      soundPool.stop(orderSoundId);
      soundPool.stop(errorSoundId);
      soundPool.stop(eleLowIncomeSoundId);
      soundPool.stop(cashSoundId);
      soundPool.release();
      soundPool = null;
    }

    pendingRequestCode = 0;
  }

  private void initListeners() {
    // combo group items
    comboGroupListener = new OrderListener() {
      // In mode 1 without this auth, the combo group is selected only after another cashier
      // authorizes. Cancelling leaves the selection unchanged.
      private void onComboGroupClick(int position) {
        if (AppState.checkout.mode == 1 && !AppState.hasAuth(1533391464052506157L)) {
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
          authDialogFragment.show(hostActivity);
        } else {
          selectComboGroup(position);
        }
      }

      // Selects the first group product that has no main product and whose group uid equals the
      // rule uid. Null uids are skipped, and no match changes nothing.
      private void selectComboGroup(int position) {
        SdkPromotionComboGroup sdkPromotionGroup = AppState.checkout.comboGroups.get(position);

        final int size = AppState.checkout.groupProducts.size();
        GroupProduct gp;
        for (int i = 0; i < size; i++) {
          gp = AppState.checkout.groupProducts.get(i);
          if (gp.getMainProduct() == null) {
            Long uid = gp.getGroupUid();
            if (uid != null && uid.longValue() == sdkPromotionGroup.getSdkPromotionRule().getUid()) {
              AppState.checkout.selectGroupProduct(i, true);
              break;
            }
          }
        }
      }

      @Override
      public void onItemAdd(int position, ImageView img, ImageView imgTarget) {
        // Adds are handled only when combo groups exist and the first category option is selected.
        if (AppState.checkout.comboGroups.size() > 0 && selectedCategoryOption == AppState.categoryOptions.get(0)) {
          onComboItemClick(position);
        }
      }

      @Override
      public void onItemClick(int position) {
        onComboGroupClick(position);
      }

      @Override
      public void onItemDetail(int position) {

      }
    };

    cartSource = new ProductClickListener() {
      @Override
      public void onClick(long productUid) {
        if (AppState.checkout.mode == 1 && !AppState.hasAuth(1533391464052506157L)) {
          AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(1533391464052506157L);
          authDialogFragment.setAuthCallback(new AuthDialogFragment.AuthCallback() {
            @Override
            public void onAuthorized(SdkCashier authCodeCashier) {
              onProductClick(productUid);
            }

            @Override
            public void onCancel() {

            }
          });
          authDialogFragment.show(hostActivity);
        } else {
          onProductClick(productUid);
        }
      }

      @Override
      public void onDetail(long productUid) {
        final ProductDao productDao = ProductDao.getInstance();
        SdkProduct sdkProduct = productDao.findEnabledByUid(productUid);
        if (sdkProduct == null) {
          showToast(getString(R.string.product_not_exist));
          return;
        }

        final String firstPartBarcode = sdkProduct.getFirstPartBarcode();
        final Product product = new Product(sdkProduct, AppState.getProductQty(sdkProduct));
        product.setShowBarcode(firstPartBarcode);

        // Barcodes with "-" are searched first. No hit shows "not exist" and several hits open the
        // picker. With exactly one hit, the detail opens when allowed, otherwise check mode 3
        // opens the stock check.
        if (firstPartBarcode.contains("-")) {
          Cursor cursor = productDao.queryByCategorySearchDefault(firstPartBarcode, 1, AppState.checkout.mode);
          if (cursor != null) {
            int count = cursor.getCount();
            if (count == 0) {
              showToast(getString(R.string.product_not_exist));
            } else if (count > 1) {
              Intent intent = new Intent(MainActivity.this, PopProductSelectActivity.class);
              intent.putExtra("preBarcode", firstPartBarcode);
              intent.putExtra("searchType", 1);
              intent.putExtra("target", 1);
              PayNavigator.openPopProductSelect(MainActivity.this, intent);
            } else if (CheckoutState.shouldShowProductDetail()) {
              Intent intent = new Intent();
              intent.setClass(MainActivity.this, ProductDetailActivity.class);
              intent.putExtra("product", product);
              PayNavigator.openProductDetail(MainActivity.this, intent);
            } else if (AppState.checkout.mode == 3) {
              List<SdkProductCK> checks = CheckDao.getInstance().query("syncUid=? AND uid=? AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) ", new String[]{"" + sdkProduct.getSdkCategory().getUid(), "" + sdkProduct.getUid()});
              openProductCheck(product, checks, "");
            }
            // Closed after every branch, including those that start another activity.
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
      public void onAdd(long productUid, ImageView img, ImageView imgTarget) {
        onProductScanned(productUid, img, imgTarget);
      }

      @Override
      public void onQtyChanged(long productUid, BigDecimal qty) {

      }

      @Override
      public void onSelect(long productUid) {

      }
    };

    checkProductListener = new ProductClickListener() {
      @Override
      public void onDetail(long productUid) {
        long curTime = System.currentTimeMillis();

        // ignore repeated clicks within 30 ms
        if (curTime - lastClickTime < 30L) {
          return;
        }

        lastClickTime = System.currentTimeMillis();
        final SdkProduct sdkProduct = MainActivity.this.productDao.findEnabledByUid(productUid);
        if (sdkProduct == null) {
          showToast(R.string.product_not_found);
          return;
        }

        final String firstPartBarcode = sdkProduct.getFirstPartBarcode();
        final Product product = new Product(sdkProduct, AppState.getProductQty(sdkProduct));
        product.setShowBarcode(firstPartBarcode);
        // Outside case mode, a case product opens the case screen instead of the stock check.
        if (!AppState.checkout.isCaseMode && sdkProduct.getIsCaseProduct() == 1) {
          PayNavigator.openCaseProduct(MainActivity.this, product);
          return;
        }

        // Check rows are matched by category uid as syncUid and by product uid, with planUid and
        // participantUid unset (null or 0).
        List<SdkProductCK> checks = CheckDao.getInstance().query("syncUid=? AND uid=? AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) ", new String[]{"" + sdkProduct.getSdkCategory().getUid(), "" + sdkProduct.getUid()});
        openProductCheck(product, checks, "");
      }

      @Override
      public void onAdd(long productUid, ImageView img, ImageView imgTarget) {

      }

      @Override
      public void onQtyChanged(long productUid, BigDecimal qty) {

      }

      @Override
      public void onSelect(long productUid) {

      }

      @Override
      public void onClick(long productUid) {

      }
    };

    cartItemListener = new OrderListener() {
      @Override
      public void onItemClick(int position) {
        // The fast-click guard runs before the auth check, so a double tap cannot open two auth
        // dialogs.
        if (AppUtil.isFastClick()) {
          return;
        }
        if (AppState.checkout.mode == 1 && !AppState.hasAuth(1533391464052506157L)) {
          AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(1533391464052506157L);
          authDialogFragment.setAuthCallback(new AuthDialogFragment.AuthCallback() {
            @Override
            public void onAuthorized(SdkCashier authCodeCashier) {
              // The product is looked up by position when authorization returns, not when the item
              // was tapped.
              Product product = AppState.checkout.productList.get(position);
              AppState.checkout.handleProductClick(product.getSdkProduct());
            }

            @Override
            public void onCancel() {

            }
          });

          authDialogFragment.show(hostActivity);
        } else {
          Product product = AppState.checkout.productList.get(position);
          AppState.checkout.handleProductClick(product.getSdkProduct());
        }
      }

      @Override
      public void onItemDetail(int position) {
        Product product = AppState.checkout.productList.get(position);
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, ProductDetailActivity.class);
        intent.putExtra("product", product);
        PayNavigator.openProductDetail(MainActivity.this, intent);
      }

      @Override
      public void onItemAdd(int position, ImageView img, ImageView view) {
        if (AppUtil.isFastClick()) {
          return;
        }
        Product product = AppState.checkout.productList.get(position);
        currentState.addProduct(product);
      }
    };
  }

  /**
   * True only for the two takeaway platforms, when the low-income reminder setting is on and the
   * takeaway info marks the order with 1. Missing info gives false.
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

  /**
   * The layout is switched to 8 before the mode is entered. onEnter() runs even when Chinese food
   * mode is already current.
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
   * Does nothing when the current mode refuses to leave. Sale and hys modes open the menu,
   * check-product mode opens the category chooser, and check-zero, discard, record, flow-out and
   * flow-in modes stay put. Every other mode falls back to sale mode.
   */
  private void goBackState() {
    if (currentState.canLeave()) {
      ActiveMode state = currentState;
      ActiveMode defaultMode = saleMode;
      if (state == defaultMode) {
        PayNavigator.openMenu(this);
      } else if (state == checkProductMode) {
        PayNavigator.openChooseCategory(this, new Intent(this, ChooseProductCategoryActivity.class));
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
    // Other sync tasks are cancelled before the token request starts under its own tag.
    cancelSyncTasks();

    String myShopTokenTag = syncTagPrefix + "my-shop-oauth-token";
    TableStatusDao.requestMyShopToken(myShopTokenTag);
    startSyncTask(myShopTokenTag);
  }

  /**
   * Runs only on a fresh start (no saved state) and when stock update on entry is enabled. The
   * last stock id is reset to 0 before the sync restarts.
   */
  private void initSync(Bundle bundle) {
    if (bundle != null) {
      return;
    }

    if (!PosSettings.isUpdateStockOnMainEnter()) {
      return;
    }

    cancelSyncTasks();
    lastProductStockId = 0;
    StockSyncUtil.reset();
    syncWorker.start();
    sendStockUpdate();
  }

  private void startEnterpriseOAuth() {
    cancelSyncTasks();

    String enterpriseSyncTag = syncTagPrefix + "enterprise_manager-token";
    TableStatusDao.requestEnterpriseToken(enterpriseSyncTag);
    startSyncTask(enterpriseSyncTag);
  }

  private void checkAccountUpdate() {
    cancelSyncTasks();
    AppointmentApi.checkAccount(hostActivity, new KdsBakeCallback(this));
  }

  private void refreshRightIvSelected() {
    // The right icon shows selected exactly when selling data carries an extra.
    if (AppState.checkout.sellingData.extra != null) {
      rightIv.setSelected(true);
    } else {
      rightIv.setSelected(false);
    }
  }
}
