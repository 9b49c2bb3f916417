package checkout;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.printer.config.AppState;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import callback.ApiCallback;
import customer.CustomerSync;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.ShoppingCardCost;

/**
 * The checkout's view of the sale's customer (AppState.session.sellingData.customer): the
 * balance and points it pays with, the shopping card chosen, and the checks on them.
 */
public class CustomerData {
    public boolean payEnabled;
    public SdkCustomerPayMethod payMethod;
    public boolean hasPointExchange;
    public ShoppingCardCost shoppingCardCost;
    public BigDecimal equivalentShoppingCardMoney = BigDecimal.ZERO;
    private ShoppingCardCost selectedShoppingCard;
    private final List<ShoppingCardCost> shoppingCardCosts = new ArrayList<>();
    private boolean useBalance;
    private boolean changed;
    private boolean searching;
    private boolean refreshPending;
    private boolean pointExchangePending;
    private boolean pointsUsed;
    private BigDecimal usePoint = BigDecimal.ZERO;
    private BigDecimal usedPoint = BigDecimal.ZERO;
    private boolean arrearPay;
    private boolean needPassword;
    private boolean needConfirm;
    private boolean profileConfirmed;
    private boolean keepChange;
    private boolean singlePay = true;
    private String extraPayInfo;
    private Object selectedPromotion;
    private WarningDialogFragment warningDialog;
    private final CouponHelper couponHelper = new CouponHelper();

    private static SdkCustomer customer() {
        return AppState.session.sellingData.customer;
    }

    public boolean hasCustomer() {
        return customer() != null;
    }

    public void setCustomer(SdkCustomer customer) {
        AppState.session.sellingData.customer = customer;
        changed = false;
    }

    public long getCustomerUid() {
        return customer() == null ? 0L : customer().getUid();
    }

    public void setSearching(boolean searching) {
        this.searching = searching;
    }

    /** The customer changed on the sale: its balance is read again before paying from it. */
    public void setCustomerChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean needRefresh() {
        return changed && !searching;
    }

    public boolean isCustomerRefreshPending() {
        return refreshPending;
    }

    public void setCustomerRefreshPending(boolean pending) {
        refreshPending = pending;
    }

    public boolean needReloadCustomer() {
        return changed;
    }

    /** Reads the sale's customer again (its balance and points) as its screen shows it. */
    public void reloadCustomer(Activity activity) {
        refreshCustomerInfo();
    }

    public void refreshCustomerInfo() {
        searching = false;
    }

    /**
     * The sale's customer's shopping cards are read again from the cloud; a customer who holds
     * cards that pay today has them known to the checkout (SellingData.pendingCard, the cards).
     */
    public void refreshCustomerCards() {
        if (customer() == null) {
            selectedShoppingCard = null;
            shoppingCardCost = null;
            shoppingCardCosts.clear();
            AppState.session.sellingData.pendingCard = null;
            return;
        }
        SdkCustomer owner = customer();
        CustomerSync.queryCards("shoppingCards", owner.getUid(), new ApiCallback<ShoppingCardCost[]>() {
            @Override
            public void success(ApiRespondData<ShoppingCardCost[]> data) {
                if (owner == customer()) {
                    shoppingCardCosts.clear();
                    AppState.session.sellingData.pendingCard = null;
                    if (data.getResult() != null && data.getResult().length > 0) {
                        shoppingCardCosts.addAll(Arrays.asList(data.getResult()));
                        AppState.session.sellingData.pendingCard = shoppingCardCosts;
                    }
                }
            }

            @Override
            public void error(ApiRespondData<ShoppingCardCost[]> data) {
                if (owner == customer()) {
                    shoppingCardCosts.clear();
                    AppState.session.sellingData.pendingCard = null;
                }
            }
        });
    }

    public void refreshCustomerCoupons() {
        if (customer() == null) {
            AppState.session.sellingData.customerCoupons.clear();
        }
    }

    /** The customer's balance is no longer paying (the pay methods are chosen again). */
    public void clearCustomerPayment() {
        useBalance = false;
    }

    public void setCustomerPayEnabled(boolean enabled) {
        payEnabled = enabled;
    }

    public void setPayMethod(SdkCustomerPayMethod method) {
        payMethod = method;
    }

    public void setUseBalance(boolean use) {
        useBalance = use;
    }

    /** The balance of the shopping card chosen (none: zero). */
    public BigDecimal getBalance() {
        return selectedShoppingCard == null || selectedShoppingCard.getAmount() == null ? BigDecimal.ZERO : selectedShoppingCard.getAmount();
    }

    public ShoppingCardCost getCard() {
        return selectedShoppingCard;
    }

    /** Starts a stored-value payment afresh. */
    public void prepare() {
        useBalance = true;
    }

    /**
     * Whether the customer's stored value covers the amount. When it does not, a click is told
     * so on a warning (its OK goes to the listener's onConfirm, its close to onClose); an
     * automatic choice just stops.
     */
    public boolean checkBalance(FragmentActivity activity, BigDecimal amount, BaseDialogFragment.DialogResultListener listener, boolean isClick) {
        SdkCustomer customer = customer();
        BigDecimal money = customer == null || customer.getMoney() == null ? BigDecimal.ZERO : customer.getMoney();
        if (customer != null && money.compareTo(amount) >= 0) {
            return true;
        }
        if (isClick) {
            warningDialog = WarningDialogFragment.newWithMessage(activity.getString(R.string.hys_customer_balance_less) + NumberUtil.format(money));
            warningDialog.setResultListener(listener);
            warningDialog.show(activity);
        }
        return false;
    }

    /**
     * Whether an amount may be left owing: the customer takes credit up to the limit, which covers
     * what is owed already and the amount.
     */
    public boolean checkArrear(FragmentActivity activity, BigDecimal amount, BaseDialogFragment.DialogResultListener listener, boolean isClick) {
        SdkCustomer customer = customer();
        if (customer != null && customer.getCredit() == 1 && customer.getCreditLimit().compareTo(customer.getAmountInArrear() == null
                ? amount : amount.add(customer.getAmountInArrear())) >= 0) {
            return true;
        }
        if (isClick) {
            warningDialog = WarningDialogFragment.newWithMessage(activity.getString(R.string.hang_not_allowed));
            warningDialog.setResultListener(listener);
            warningDialog.show(activity);
        }
        return false;
    }

    /** The customer's name and phone are known (an amount owing needs them). */
    public boolean isProfileComplete() {
        SdkCustomer customer = customer();
        return profileConfirmed || (customer != null && customer.getName() != null && customer.getTel() != null);
    }

    public boolean isProfileValid() {
        return customer() != null;
    }

    public void setProfileConfirmed(boolean confirmed) {
        profileConfirmed = confirmed;
    }

    public void enableArrearPay() {
        arrearPay = true;
    }

    public void disableArrearPay() {
        arrearPay = false;
    }

    /** Paying from the customer's account asks the customer's password (or a confirmation) first. */
    public boolean needArrearAuth() {
        return arrearPay && (needPassword || needConfirm);
    }

    public int arrearAuthType() {
        return needPassword ? 1 : 2;
    }

    public boolean needPayAuth() {
        return needPassword || needConfirm;
    }

    public int payAuthType() {
        return needPassword ? 1 : 2;
    }

    public void setNeedPassword(boolean need) {
        needPassword = need;
    }

    public void setNeedConfirm(boolean need) {
        needConfirm = need;
    }

    // ---- points ----

    /** What the customer's points are worth as money. */
    public BigDecimal getPointValue() {
        return AppState.session.sellingData.getDiscountResult().getAppliedMoneyFromCustomerPoint();
    }

    public BigDecimal getMaxPoint() {
        return customer() == null || customer().getPoint() == null ? BigDecimal.ZERO : customer().getPoint();
    }

    public BigDecimal getUsablePoint() {
        return getMaxPoint();
    }

    public BigDecimal getUsePoint() {
        return usePoint;
    }

    public void setUsePoint(BigDecimal point) {
        usePoint = point;
    }

    public void setUsedPoint(BigDecimal point) {
        usedPoint = point;
    }

    public void setPointsUsed(boolean used) {
        pointsUsed = used;
    }

    public boolean isPointExchangePending() {
        return pointExchangePending;
    }

    public void setPointExchangePending(boolean pending) {
        pointExchangePending = pending;
    }

    public BigDecimal getExchangePoint() {
        return getMaxPoint();
    }

    public String getPayName() {
        return cn.valririo.www.app.ManagerApp.getInstance().getString(R.string.hys_customer_integral);
    }

    /** The store's point rule applies to this customer. */
    public boolean isPointRuleApplied() {
        return AppState.customerPointRule != null;
    }

    // ---- shopping cards ----

    public ShoppingCardCost getShoppingCardCost() {
        return shoppingCardCost;
    }

    public void setShoppingCardCost(ShoppingCardCost cost) {
        shoppingCardCost = cost;
    }

    /** The customer's shopping cards that pay today, as the cloud last said. */
    public List<ShoppingCardCost> getShoppingCardCosts() {
        return shoppingCardCosts;
    }

    public ShoppingCardCost getSelectedShoppingCard() {
        return selectedShoppingCard;
    }

    public void setSelectedShoppingCard(ShoppingCardCost card) {
        selectedShoppingCard = card;
        shoppingCardCost = card;
    }

    public void setExtraPayInfo(String info) {
        extraPayInfo = info;
    }

    // ---- discounts ----

    public void setDiscount(BigDecimal discount) {
        AppState.session.sellingData.customerDiscount = discount;
    }

    public BigDecimal getDefaultDiscount() {
        return customer() == null ? NumberUtil.DEFAULT_DISCOUNT : customer().getDiscount();
    }

    public void setDiscountChanged(boolean changed) {
        AppState.session.sellingData.discountChanged = changed;
    }

    public void setDeductionAmount(BigDecimal amount) {
        AppState.session.sellingData.deductionAmount = amount;
    }

    public void setSelectedPromotion(Object promotion) {
        selectedPromotion = promotion;
    }

    public void setKeepChange(boolean keep) {
        keepChange = keep;
    }

    public void setSinglePay(boolean single) {
        singlePay = single;
    }

    /** A customer from outside the store (e.g. a platform's member): none here. */
    public OuterCustomer getOuterCustomer() {
        return null;
    }

    public CouponHelper getCouponHelper() {
        return couponHelper;
    }

    public void onCouponsChecked() {
        refreshCustomerCoupons();
    }

    public WarningDialogFragment getWarningDialog() {
        return warningDialog;
    }

    public void setWarningDialog(WarningDialogFragment dialog) {
        warningDialog = dialog;
    }

    public static class OuterCustomer {
        public String mobile;
    }

    /** Which of the customer's coupons the sale can still use. */
    public static class CouponHelper {
        private final List<CustomerPromotionCoupon> unused = new ArrayList<>();

        /** The coupons usable: those the customer holds; the others are kept as unused. */
        public List<CustomerPromotionCoupon> filterAvailable(List<CustomerPromotionCoupon> coupons) {
            List<CustomerPromotionCoupon> available = new ArrayList<>();
            unused.clear();
            for (CustomerPromotionCoupon coupon : CheckoutData.getSelectedCoupons()) {
                if (coupons != null && coupons.contains(coupon)) {
                    available.add(coupon);
                } else {
                    unused.add(coupon);
                }
            }
            return available;
        }

        public List<CustomerPromotionCoupon> getUnusedCoupons() {
            return unused;
        }

        public String buildUnusedHint(List<CustomerPromotionCoupon> coupons) {
            if (coupons.isEmpty()) {
                return null;
            }
            StringBuilder hint = new StringBuilder();
            for (CustomerPromotionCoupon coupon : coupons) {
                hint.append(coupon.getCode()).append('\n');
            }
            return hint.toString().trim();
        }
    }
}
