package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Bind;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.loginout.WelcomeActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.rfid.RfidStatusDialog;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ActionGuard;
import cn.valririo.www.util.CartAnimUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.ScaleUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;

import app.printer.config.AppConfig;
import app.printer.config.AppState;
import app.printer.config.CurrencyConfig;
import config.PrinterRuntimeConfig;

import app.dao.DatabaseProvider;
import app.dao.ProductDao;
import app.dao.ProductTagDao;

import job.OrderPushJob;

import app.main.ui.OrderListener;
import app.main.ui.ProductClickListener;

import logging.Logger;

import mode.ActiveMode;

import nav.PayNavigator;

import selling.CheckoutState;

import settings.PosSettings;

import tag.ProductTagType;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class MainActivity extends BaseActivity {
    private RfidStatusDialog rfidStatusDialog;
    private boolean cameraScanEnabled;
    @Bind(R.id.rfid_title_tv)
    AppCompatTextView rfid_title_tv;

    public ActiveMode currentState;
    private SaleMode defaultState;//默认状态
    private HangAddMode hangAddMode;
    private FlowInMode flowInMode;
    private FlowOutMode flowOutMode;
    private ProductClickListener productClickListener;
    private OrderListener cartItemListener;
    private TimerTask refreshTask;
    private Timer checkSyncTimer;
    private SoundPool soundPool;

    private int checkSyncSoundId;//提示音资源id :dingdong
    private int newOrderSoundId;
    private int lowIncomeOrderSoundId;
    private int eleLowIncomeSoundId;
    private int flowSyncNotifySoundId;
    private boolean dialogShown = false;
    private int loadedSoundCount;
    private boolean needRefresh;
    ProductDao productDao;

    private int idleTimeoutMs = 180000;
    private long lastPlayTime = 0L;
    private long lastOrderPlayTime = 0L;
    public long lastClickTime = 0L;
    private long lastLowIncomePlayTime = 0L;
    private long lastFlowSyncPlayTime = 0L;
    private int lastSyncMode = -1;
    @Bind(R.id.car_iv)
    ImageView carIv;

    // region 预约物品
    class AppointmentSelectState extends SaleMode {
        @Override
        public void onEnter() {
            // Calls super first so the values set below override those set by SaleMode.
            super.onEnter();
            leftIv.setImageResource(R.drawable.ic_page_back);
            // Entering this mode sets state 13, clears the selected row (-1) and resets the amount
            // to zero.
            AppState.current.state = 13;
            AppState.current.sellingData.selectedIndex = -1;
            AppState.current.sellingData.amount = BigDecimal.ZERO;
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
    // endregion

    @Bind(R.id.discard_subtotal_tv)
    TextView discardSubtotalTv;
    @Bind(R.id.discard_amount_tv)
    TextView discardAmountTv;

    @Bind(R.id.fun1_btn)
    Button fun1Btn;

    @Bind(R.id.rl_main)
    RelativeLayout rlMain;

    private Unit onModeChosen(Integer i) {
        // 0 opens the in-app scan fragment and 1 opens the scan page; other values do nothing.
        // Returns null as the Unit result of the Kotlin callback.
        if (i == 0) {
            showFragment(MainScanFragment.newInstance());
        } else if (i == 1) {
            PayNavigator.openScanPage(this);
        }
        return null;
    }

    private void updateDiscardSummary(int qty, BigDecimal subtotal, BigDecimal amount) {
        // fun1 is usable only when at least one item is counted.
        if (qty > 0) {
            fun1Btn.setEnabled(true);
        } else {
            fun1Btn.setEnabled(false);
        }

        discardSubtotalTv.setVisibility(View.VISIBLE);
        discardAmountTv.setVisibility(View.VISIBLE);

        String amountStr = "";
        // 无权限时金额用*代替
        if (AppState.current.state == 7) {
            if (AppState.hasAuthority(1376879633495704861L)) {
                amountStr = getString(R.string.discard_amount) + CurrencyConfig.symbol + NumberUtil.format(amount);
            } else {
                amountStr = getString(R.string.discard_amount) + "***";
            }
        } else if (AppState.current.state == 12) {
            // INVISIBLE keeps the view's space in the layout, unlike GONE.
            discardAmountTv.setVisibility(View.INVISIBLE);
        } else if (AppState.current.state == 4) {
            if (AppState.hasAuthority(1487215197754462327L)) {
                amountStr = getString(R.string.flow_out_amount) + CurrencyConfig.symbol + NumberUtil.format(amount);
            } else {
                amountStr = getString(R.string.flow_out_amount) + "**";
            }
        } else if (AppState.current.state == 9) {
            if (AppState.hasAuthority(1376879633495704861L)) {
                amountStr = getString(R.string.flow_in_amount) + CurrencyConfig.symbol + NumberUtil.format(amount);
            } else {
                amountStr = getString(R.string.flow_sell_amount) + CurrencyConfig.symbol + NumberUtil.format(amount);
            }
        }

        if (AppState.current.state == 12) {
            // State 12 shows only the count; other states show the count and the subtotal.
            discardSubtotalTv.setText(getString(R.string.adjust_kuan, qty + ""));
        } else {
            discardSubtotalTv.setText(getString(R.string.outbound_cnt, qty + "", NumberUtil.format(subtotal)));
        }
        discardAmountTv.setText(amountStr);
    }

    @Override
    protected void logoutToWelcome() {
        // Runs the base logout before opening the welcome screen.
        super.logoutToWelcome();
        PayNavigator.launch(this, new Intent(this, WelcomeActivity.class));
    }

    @Override
    protected boolean isRfidSwitchEnabled() {
        // Camera scanning always allows switching. Otherwise it is allowed while searching, or
        // when the status dialog is not on screen.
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
                rfidStatusDialog.showIn(this);
            } else if (rfidStatusDialog != null && rfidStatusDialog.isAdded()) {
                rfidStatusDialog.dismissSafely();
            }
        }

    }

    public boolean hasPendingExProductWarning() {
        // In state 13 the check is skipped.
        if (AppState.current.state == 13) {
            return false;
        }

        for (Product product : AppState.current.sellingData.items) {
            SdkProduct sdkProduct = product.getSdkProduct();
            // exProductChoice is one choice for the whole cart: 0 means not asked yet. Only the
            // first matching product shows the dialog, and the method returns true while that
            // dialog is open.
            if (AppState.current.sellingData.exProductChoice == 0
                    && AppState.current.isExProduct(sdkProduct)) {
                BaseDialogFragment dialogFragment = WarningDialogFragment.newWithTitleRes(R.string.warning, R.string.confirm_use_ex_product);
                dialogFragment.setListener(new BaseDialogFragment.DialogResultListener() {
                    @Override
                    public void onCancel() {
                        // Recording -1 or 1 and then re-running the check makes the next pass find
                        // a non-zero choice and return false, so the dialog is not shown again.
                        AppState.current.sellingData.exProductChoice = -1;
                        AppState.current.notifyDataChanged();
                        hasPendingExProductWarning();
                    }

                    @Override
                    public void onClose() {
                        AppState.current.sellingData.exProductChoice = -1;
                        AppState.current.notifyDataChanged();
                        hasPendingExProductWarning();
                    }

                    @Override
                    public void onConfirm(Intent data) {
                        AppState.current.sellingData.exProductChoice = 1;
                        AppState.current.notifyDataChanged();
                        hasPendingExProductWarning();
                    }
                });
                dialogFragment.showIn(this);
                return true;
            }
        }

        return false;
    }


    public void onComboItemClick(int position) {
        Logger.log("comboItemClickListener position = " + position);
        int orderStatus = AppState.current.state;
        Logger.log("RamStatic.sellingMrg = " + AppState.current);
        Logger.log("RamStatic.sellingMrg.showComboGroups = " + AppState.current.comboGroups);
        // An empty group list ignores the click. position must be a valid index into comboGroups.
        if (AppState.current.comboGroups.size() > 0) {
            // States 3, 9, 4, 7 and 12 each refuse combos with their own message; the message for
            // state 3 also depends on checkZero.
            if (orderStatus == 3) {
                showToastRes(AppState.current.checkZero ? R.string.combo_can_not_check_zero : R.string.combo_can_not_check);
                return;
            } else if (orderStatus == 9) {
                showToastRes(R.string.combo_can_not_flow_in);
                return;
            } else if (orderStatus == 4) {
                showToastRes(R.string.combo_can_not_flow_out);
                return;
            } else if (orderStatus == 7) {
                showToastRes(R.string.combo_can_not_discard);
                return;
            } else if (orderStatus == 12) {
                showToastRes(R.string.combo_can_not_adjust_price);
                return;
            }
            if (AppState.current.hasRestriction()) {
                return;
            }
            SdkPromotionComboGroup promotionComboGroup = AppState.current.comboGroups.get(position);
            String sql = "promotionComboGroupUid=?";
            long count = DatabaseProvider.count("promotioncombo", sql, new String[]{"" + promotionComboGroup.getUid()});
            // A group with no rows in promotioncombo clears the selection, so a stale group is not
            // left selected.
            if (count == 0) {
                AppState.current.sellingData.selectedComboGroup = null;
                showToastRes(R.string.combo_product_not_exist);
                return;
            }

            AppState.current.sellingData.selectedComboGroup = promotionComboGroup;
            PayNavigator.openComboProduct(this, promotionComboGroup.getComboName(), null, promotionComboGroup.getComboPrice(), promotionComboGroup.getComboPriceMax(), -1, null);
        }
    }

    public void playSyncSound(int soundId) {
        if (AppConfig.posMode == 0
                || (AppConfig.posMode == 4 && !AppConfig.quietMode)) {
            long timeMillis = System.currentTimeMillis();
            Logger.log("playSyncTaskCurrent notifyIntervalTime = " + idleTimeoutMs);
            Logger.log("playSyncTaskCurrent timeMillis = " + timeMillis);

            // Each sound family keeps its own last-play time and plays at most once per 3000 ms; 0
            // means it has never played. For example, after a play at 10000, a call at 12500 is
            // skipped and one at 13001 plays. Requires prepareCheckSyncSound to have created
            // soundPool first.
            if (soundId == checkSyncSoundId) {
                Logger.log("playSyncTaskCurrent lastPlayTime = " + lastPlayTime);
                if (lastPlayTime == 0 || timeMillis - lastPlayTime > 3000L) {
                    // Arguments are full left and right volume, priority 0, no loop, and normal
                    // rate.
                    soundPool.play(soundId, 1, 1, 0, 0, 1);
                    lastPlayTime = timeMillis;
                }
            } else if (soundId == newOrderSoundId) {
                // The new-order voice only plays for Chinese, Hong Kong or English; the other
                // order and flow sounds only play for Chinese.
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

    public void startCheckSyncTimer() {
        int mode = PosSettings.getNotifyIntervalValue();
        // 提醒模式 未变更，不需要重启轮询线程
        if (mode == lastSyncMode) {
            return;
        }
        lastSyncMode = mode;
        // Modes 1 to 5 map to 1, 2, 3, 5 and 10 minutes; for example, mode 2 gives 120000 ms. Mode
        // 0 sets -1, and no new timer is scheduled. Any other value keeps the previous
        // idleTimeoutMs, which starts at 180000.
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
                break;
        }

        if (idleTimeoutMs != -1) {
            // Cancels the previous task first so only one polling timer is running. The new Timer
            // is a daemon thread; it first fires after 1000 ms, then every idleTimeoutMs.
            stopCheckSyncTask();
            checkSyncTimer = new Timer("check-sync", true);
            refreshTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread, not the UI thread, and re-reads posMode and
                    // quietMode on every tick, so a change made after scheduling takes effect
                    // without a restart.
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
        if (isLowIncomeTakeaway(orderAndItems)) {
            // Low-income takeaway orders use the low-income sound for Meituan orders and the ele
            // sound otherwise; all other orders use the new-order sound.
            playSyncSound(orderAndItems.isMeituanWaimai() ? lowIncomeOrderSoundId : eleLowIncomeSoundId);
        } else {
            playSyncSound(newOrderSoundId);
        }
    }

    public void prepareCheckSyncSound() {
        Logger.log("prepareCheckSyncSound");
        // At most 3 sounds play at once, on the notification stream. The new-order clip is chosen
        // by locale here, when the sounds are loaded.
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
                // Counts each finished load, whatever its status.
                loadedSoundCount++;
            }
        });
    }

    // 推送 饿了么外卖 订单
    public void pushElemeOrder(ProductOrderAndItems orderAndItems) {
        // Only low-income orders that are Eleme takeaway are queued for push.
        if (isLowIncomeTakeaway(orderAndItems)
                && orderAndItems.isElemeWaimai()) {

            OrderPushJob pushJob = new OrderPushJob(orderAndItems);
            PrinterRuntimeConfig.instance.enqueue(pushJob);
        }
    }

    public void onProductScanned(long productUid, ImageView carImgIv, ImageView productImgIv) {
        // 防止短时间内重复添加
        if (System.currentTimeMillis() - lastClickTime < 30) {
            return;
        }
        lastClickTime = System.currentTimeMillis();

        SdkProduct sdkProduct = productDao.findByUid(productUid);
        if (sdkProduct == null) {
            showToastRes(R.string.product_not_found);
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
        // The quantity is raised to the product's minimum; for example, a default of 1 with a
        // minimum of 2 gives 2.
        if (product.getQty().compareTo(productQty) < 0) {
            product.setQty(productQty);
        }
        product.setShowBarcode(barcode);
        if (CheckoutState.needsBarcodeLookup()) {
            // A product carrying the current target tag opens the tag screen instead of being
            // added.
            if (AppState.tagTargetProduct != null
                    && product.getSdkProduct() != null
                    && ProductTagDao.getInstance().hasTag(product.getSdkProduct().getUid(), AppState.tagTargetProduct.getUid())) {
                PayNavigator.openTagProduct(this, product, ProductTagType.Companion.defaultType());
                return;
            }
            //拿到与条码匹配的所有产品
            Cursor productCursor;
            if (!TextUtils.isEmpty(sdkProduct.getAttribute5())) {
                productCursor = productDao.queryByAttribute5(sdkProduct.getAttribute5(), 5, AppState.current.state);
            } else {
                // Source 1 is used only when dash splitting is on and the barcode contains "-";
                // otherwise source 4.
                int querySource = AppConfig.splitBarcodeByDash && barcode.contains("-")
                        ? 1
                        : 4;
                productCursor = productDao.queryByBarcode(barcode, querySource, AppState.current.state);
            }

            if (productCursor != null) {
                int num = productCursor.getCount();
                // More than one match opens a picker; exactly one adds the product, or opens the
                // detail page for a weighed item when a scale is connected; zero matches adds
                // nothing. A null cursor skips all of this.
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

                    // The fly-to-cart animation runs only in posMode 4, and only when no tag
                    // selection is still pending.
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

}
