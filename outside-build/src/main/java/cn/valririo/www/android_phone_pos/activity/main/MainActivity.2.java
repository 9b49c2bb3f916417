package cn.valririo.www.android_phone_pos.activity.main;

import android.database.Cursor;
import android.graphics.Typeface;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import cn.leapad.valririo.sync.entity.SyncSelfServiceOrder;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductCursorAdapter;
import cn.valririo.www.android_phone_pos.activity.product.ProductQtyChecker;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.android_phone_pos.view.MyHorizontalScrollView;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductCheckHistory;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.MessageUpdateEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.TakeoutNotifyRemindEvent;
import cn.valririo.www.util.ActionGuard;
import cn.valririo.www.util.DateUtil2;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;

import widget.CartManager;
import app.main.ui.ProductClickListener;
import app.printer.config.AppConfig;
import app.printer.config.AppState;
import data.RemindDispatcher;
import db.CheckHistoryTable;
import db.SelfServiceOrderTable;
import remind.DeliverTimeRemind;
import remind.DeliveryTimeChangeRemind;
import remind.MemoChangeRemind;
import settings.PosSettings;

import log.AppLogger;

import logger.Logger;

import message.MessageZBarHelper;

import java.math.BigDecimal;
import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

import mode.ActiveMode;

import ui.DisplayUtil;
import ui.PayNavigator;

import helper.MarkNoDialogHelper;
import helper.TakeoutOrderUtil;

// Part of the main screen: it handles the shadows, the cart totals and buttons,
// the notice bars and the category and product list state.
public class MainActivity extends BaseActivity {
    private CartManager cartManager;

    private boolean suppressNotice;

    private int checkSyncSoundId;
    private int defaultOrderType;
    private SoundPool soundPool;
    private long lastActionTime2 = 0L;
    private long lastClickTime2 = 0L;

    private View footerView;
    private TextView footerTv;

    private ProductClickListener productClickListener;
    private CheckProductCursorAdapter checkProductAdapter;
    private CategoryAdapter categoryAdapter;

    @Bind(R.id.ntf_ll)
    LinearLayout ntfLl;

    @Bind(R.id.comment_ntf_ll)
    LinearLayout commentNtfLl;

    @Bind(R.id.comment_ntf_msg_tv)
    AutofitTextView commentNtfMsgTv;

    @Bind(R.id.takeout_ntf_ll)
    LinearLayout takeoutNtfLl;

    @Bind(R.id.takeout_ntf_msg_tv)
    AutofitTextView takeoutNtfMsgTv;

    @Bind(R.id.self_order_ntf_ll)
    LinearLayout selfOrderNtfLl;

    @Bind(R.id.self_order_ntf_msg_tv)
    AutofitTextView selfOrderNtfMsgTv;

    @Bind(R.id.message_iv)
    ImageView messageIv;

    @Bind(R.id.message_qty_tv)
    TextView messageQtyTv;

    @Bind(R.id.quick_amount_tv)
    TextView quickAmountTv;

    @Bind(R.id.quick_currency_tv)
    TextView quickCurrencyTv;

    @Bind(R.id.quick_qty_tv)
    TextView quickQtyTv;

    @Bind(R.id.quick_checkout_rl)
    LinearLayout quickCheckoutRl;

    @Bind(R.id.amount_tv)
    TextView amountTv;

    @Bind(R.id.checkout_tv)
    TextView checkoutTv;

    @Bind(R.id.ctg_ls)
    ListView ctgLs;

    @Bind(R.id.product_ls)
    ListView productLs;

    @Bind(R.id.left_shadow_iv)
    ImageView leftShadowIv;

    @Bind(R.id.right_shadow_iv)
    ImageView rightShadowIv;

    @Bind(R.id.hang_tv)
    TextView hangTv;

    @Bind(R.id.discount_rules_select_iv)
    ImageView discount_rules_select_iv;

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
     * The total is written to both the main and quick bars. Bold styling and an enabled hang
     * button follow a positive total quantity.
     */
    private void refreshCheckoutState() {
        BigDecimal totalAmount = AppState.sellingData.getTotalAmount();
        amountTv.setText(NumberUtil.format(totalAmount));
        quickAmountTv.setText(NumberUtil.format(totalAmount));

        // compareTo ignores scale, so a total of 0.00 counts as empty just like 0.
        if (AppState.sellingData.checkoutState.totalQty.compareTo(BigDecimal.ZERO) > 0) {
            quickQtyTv.setText(NumberUtil.format(AppState.sellingData.checkoutState.totalQty));
            quickQtyTv.setVisibility(View.VISIBLE);
            quickCheckoutRl.setSelected(true);
            quickAmountTv.setTypeface(Typeface.DEFAULT_BOLD);
            quickCurrencyTv.setTypeface(Typeface.DEFAULT_BOLD);
            checkoutTv.setTypeface(Typeface.DEFAULT_BOLD);

            // In work mode 1 without allowHang, a non-empty cart cannot be hung.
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
            if (AppConfig.workMode == 1) {
                updateHangButton();
            } else {
                // With an empty cart outside work mode 1, the button shows the hung-order count
                // and stays enabled.
                int hangCount = AppState.getHangCount();
                hangTv.setText(getString(R.string.get_hang_ph, hangCount));
                hangTv.setEnabled(true);
                hangTv.setTextColor(DisplayUtil.getColor(R.color.grayNull));
            }
        }

        // The rule selector shows only in mode 1 with at least one discount rule.
        if (AppState.sellingData.mode == 1 && ListUtil.hasItems(AppState.sellingData.checkoutState.discountRules)) {
            discount_rules_select_iv.setVisibility(View.VISIBLE);
        } else {
            discount_rules_select_iv.setVisibility(View.GONE);
        }
    }

    private void showCommentNotice(RefreshEvent refreshEvent) {
        // Views are left alone once the activity is finishing.
        if (isFinishing()) {
            return;
        }

        commentNtfLl.setVisibility(View.VISIBLE);
        commentNtfMsgTv.setText(refreshEvent.getContent());
        // The event type is stored on the bar so it can be read back from the view later.
        commentNtfLl.setTag(refreshEvent.getType());
    }

    private void showNewSelfOrderNotice() {
        selfOrderNtfMsgTv.setText(getString(R.string.self_order_new_auto_hang));
        // The text is updated even when suppressNotice hides the bar, so it is current when shown.
        // This bar's text is shared with showUnhandledSelfOrderCount.
        selfOrderNtfLl.setVisibility(suppressNotice ? View.GONE : View.VISIBLE);
    }

    private void showUnhandledSelfOrderCount() {
        // Only orders with a restaurant table name are counted.
        ArrayList<SyncSelfServiceOrder> syncSelfServiceOrders = SelfServiceOrderTable.getInstance().query("restaurantTableName IS NOT NULL", null);
        selfOrderNtfMsgTv.setText(getString(R.string.self_order_count_un_handler, syncSelfServiceOrders.size()));
        selfOrderNtfLl.setVisibility(suppressNotice ? View.GONE : View.VISIBLE);
    }

    /**
     * Saves a new history with state 0 and the current time. The in-memory list is kept in step:
     * an equal entry is replaced, otherwise the new one is appended.
     */
    private void recordCategoryCheck(long categoryUid) {
        SdkProductCheckHistory sdkProductCheckHistory = new SdkProductCheckHistory();
        sdkProductCheckHistory.setCategoryUid(categoryUid);
        sdkProductCheckHistory.setDatetime(DateUtil2.getDateTimeStr());
        sdkProductCheckHistory.setState(0);
        CheckHistoryTable.getInstance().save(sdkProductCheckHistory);
        int index = AppState.checkHistories.indexOf(sdkProductCheckHistory);
        if (index == -1) {
            AppState.checkHistories.add(sdkProductCheckHistory);
        } else {
            AppState.checkHistories.set(index, sdkProductCheckHistory);
        }
    }

    /**
     * Adds one unit of a scanned product. If an equal product is already in the cart, that line's
     * quantity goes up by one instead of a second line being added. Each check can stop the add,
     * and totals are recomputed only when it succeeds.
     */
    private void addProductToCart(Product scanProduct) {
        if (!MarkNoDialogHelper.checkQty(BigDecimal.ONE, scanProduct.getSdkProduct())) {
            return;
        }

        int index = AppState.sellingData.products.indexOf(scanProduct);
        if (index > -1) {
            Product shopProduct = AppState.sellingData.products.get(index);

            // Checks the merged total, not the single unit. For example, a line holding 2 is
            // checked against 3.
            if (!MarkNoDialogHelper.checkQty(shopProduct.getQty().add(BigDecimal.ONE), scanProduct.getSdkProduct())) {
                return;
            }

            if (!ProductQtyChecker.check(shopProduct, BigDecimal.ONE)) {
                return;
            }

            shopProduct.setQty(shopProduct.getQty().add(BigDecimal.ONE));
            AppState.sellingData.products.set(index, shopProduct);
        } else {
            if (!ProductQtyChecker.check(scanProduct, BigDecimal.ZERO)) {
                return;
            }

            // A new line takes the base unit's name and uid when the product has a base unit.
            // Otherwise the unit fields are left as they are.
            SdkProductUnit selectedUnit = scanProduct.getSdkProduct().getBaseUnit();
            if (selectedUnit != null) {
                Logger.info("back selectedUnit.name = " + selectedUnit.getSyncProductUnit().getName());
                scanProduct.setProductUnitName(selectedUnit.getSyncProductUnit().getName());
                scanProduct.setProductUnitUid(selectedUnit.getSyncProductUnit().getUid());
            }
            AppState.sellingData.products.add(scanProduct);
        }

        onCaculateEvent(null);
    }

    /**
     * Every event is logged before the switch, but only the three listed types update the bar and
     * dispatch a remind. Each type reads a different key from the content JSON.
     */
    private void showTakeoutNotice(TakeoutNotifyRemindEvent event) {
        ProductOrderAndItems order = event.getProductOrderAndItems();
        String content = event.getInfo();
        String orderType = TakeoutOrderUtil.getOrderTypeName(order.getOrderSource(), order.getPlatType(), order.getBusinessType());

        AppLogger.getInstance().log("外卖平台提醒通知 >>> " + content);

        switch (event.getType()) {
            case "173": {
                String time = JsonUtil.getString(content, "deliverTime");
                String msg = "您有1条" + orderType + "备餐提醒!\n派单号【" + order.getDaySeq() + "】预计送达时间:" + time;
                takeoutNtfMsgTv.setText(msg);
                takeoutNtfLl.setVisibility(View.VISIBLE);
                // The general notice bar is hidden whenever the takeout bar is shown.
                ntfLl.setVisibility(View.GONE);

                DeliverTimeRemind deliverTimeRemind = new DeliverTimeRemind(order, content);
                RemindDispatcher.instance.dispatch(deliverTimeRemind);
            }

            break;

            case "174": {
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
     * The footer is removed before it is added, so it is never attached twice. This happens only
     * while the list is visible.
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

    private int pendingRequestCode;

    /**
     * The quantity comes from AppState.getDefaultQty. Adding is left to the active mode object.
     */
    private void addProductFromSdk(SdkProduct repoProduct) {
        BigDecimal quantity = AppState.getDefaultQty(repoProduct);
        Product product = new Product(repoProduct, quantity);
        currentState.addProduct(product);
    }

    public ActiveMode currentState;
    private Cursor productCursor;

    /**
     * Entering this state sets mode 13, resets the selected index to -1 and the extra amount to
     * zero, and hides the hang and serving controls.
     */
    class AppointmentSelectState extends ModeAction {
        @Override
        public void activate() {
            super.activate();
            leftIv.setImageResource(R.drawable.ic_page_back);
            AppState.sellingData.mode = 13;
            AppState.sellingData.checkoutState.selectedIndex = -1;
            AppState.sellingData.checkoutState.extraAmount = BigDecimal.ZERO;
            titleTv.setText(R.string.select_appointment_product);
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


    private void openSubPage(View page) {
        PayNavigator.openPage(this, null);
        dialogShown = true;
    }

    private boolean dialogShown = false;

    /**
     * 计算各种数量
     */
    private void computeCartTotals() {
        if (AppState.sellingData.products.size() > 0) {
            BigDecimal qtyStatistic = BigDecimal.ZERO;
            BigDecimal seller = BigDecimal.ZERO;

            int totalkey = AppState.sellingData.products.size();
            for (Product product : AppState.sellingData.products) {
                qtyStatistic = qtyStatistic.add(product.getQty());
                SdkProduct sdkProduct = product.getSdkProduct();

                if (AppState.sellingData.mode == 4) {
                    seller = seller.add(sdkProduct.getBuyPrice().multiply(product.getQty()));
                } else if (AppState.sellingData.mode == 9) {
                    if (AppState.hasAuth(1376879633495704861L)) {
                        seller = seller.add(sdkProduct.getBuyPrice().multiply(product.getQty()));
                    } else {
                        // Without the authority this branch uses sell price times base-unit
                        // quantity, not buy price times quantity.
                        seller = seller.add(sdkProduct.getSellPrice().multiply(product.getBaseUnitQty()));
                    }

                } else if (AppState.sellingData.mode == 7) {
                    // Without the authority, discard amounts are not added and the amount stays
                    // zero.
                    if (AppState.hasAuth(1376879633495704861L)) {
                        seller = seller.add(product.getDiscardAmount());
                    }

                } else {
                    seller = seller.add(sdkProduct.getBuyPrice().multiply(product.getQty()));
                }

            }

            updateDiscardSummary(totalkey, qtyStatistic, seller);
        } else {
            BigDecimal seller = BigDecimal.ZERO;
            BigDecimal qtyStatistic = BigDecimal.ZERO;

            // An empty cart still reports 0 lines and zero totals, so the summary is cleared.
            updateDiscardSummary(0, qtyStatistic, seller);
        }
    }

    /**
     * When reminders are off, the takeout bar is hidden. MessageUpdateEvent is posted either way.
     */
    private void showLowIncomeNotice(ProductOrderAndItems order) {
        if (PosSettings.isLowIncomeRemind()) {
            String msg;
            // The message text is chosen by the order's platform.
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

    private void refreshMessageBadge() {
        // All three sources are loaded before the unread count is read. The icon shakes on every
        // refresh while the count is above zero.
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
     * Counts are refreshed before they are read. The sync sound depends on the flow-sync count.
     * The order sound depends on the web-order or self-service count. Both also need a sound pool
     * and pendingRequestCode == 2.
     */
    private void playNotifySounds() {
        MessageZBarHelper.refreshCounts();
        int count = AppState.messageCounter.getMsgWebOrderCount();
        Logger.debug("chl", "timerTask run + web count " + count);
        int count2 = AppState.messageCounter.getMsgFlowSyncCount();
        Logger.debug("chl", "timerTask run + flow  count " + count2);
        int count3 = AppState.messageCounter.getmMsgSelfServiceOrderCount();

        if (count2 > 0) {
            if (soundPool != null && pendingRequestCode == 2) {
                int sound = checkSyncSoundId;
                soundPool.play(sound, 1, 1, 0, 0, 1);
                Logger.info("checkSyncTask play");
                lastActionTime2 = System.currentTimeMillis();
            }
        }

        if (count > 0 || count3 > 0) {
            // Returning here skips only the order sound; the sync sound may already have played.
            if (!ActionGuard.canRemind()) {
                return;
            }

            // let the sync sound finish before the order sound
            if (count2 > 0) {
                // Blocks the calling thread for 3000 ms before the order sound.
                SystemClock.sleep(3000);
            }

            if (soundPool != null && pendingRequestCode == 2) {
                int sound = defaultOrderType;
                soundPool.play(sound, 1, 1, 0, 0, 1);
                lastClickTime2 = System.currentTimeMillis();
            }
        }
    }

    /**
     * The first category is clicked so its products load. When that category's uid is -998,
     * position 1 is clicked instead, and only if the adapter has a second row.
     */
    private void selectDefaultCategory() {
        if (AppState.categories.size() > 0) {
            if (AppState.categories.get(0).getSdkCategory().getUid() == -998L) {
                if (categoryAdapter.getCount() > 1) {
                    ctgLs.performItemClick(null, 1, 0);
                }
            } else {
                ctgLs.performItemClick(null, 0, 0);
            }
        } else {
            // With no categories, the product list is bound straight to productCursor.
            checkProductAdapter = new CheckProductCursorAdapter(this, productCursor, false);
            checkProductAdapter.setListener(productClickListener);
            productLs.setAdapter(checkProductAdapter);
        }
    }
}
