package cn.leapad.valririo.checkout.discount;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.printer.config.AppState;
import checkout.SellingData;
import cn.leapad.valririo.checkout.vo.DiscountComposite;
import cn.leapad.valririo.checkout.vo.DiscountType;
import cn.leapad.valririo.checkout.vo.Paymethod;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCustomer;

/**
 * What a sale comes to once its whole-order discount applies, read from the sale as it is now:
 * the amount the cashier typed after the discount, else the lines' total at the discount's
 * percentage; the customer's points as money; the pay methods chosen.
 */
public class DiscountResult {
    private final SellingData sellingData;

    public DiscountResult(SellingData sellingData) {
        this.sellingData = sellingData;
    }

    public BigDecimal getTotalAmount() {
        if (sellingData.manualDiscount != null) {
            return sellingData.manualDiscount;
        }
        return sellingData.totalAmount.multiply(sellingData.discount).divide(NumberUtil.DEFAULT_DISCOUNT, 2, RoundingMode.HALF_UP);
    }

    /** The whole-order discount, as the one basket line that carries it (none at 100 %). */
    public List<BasketItem> getDiscountBasketItems() {
        if (sellingData.discount.compareTo(NumberUtil.DEFAULT_DISCOUNT) == 0) {
            return Collections.emptyList();
        }
        return Collections.singletonList(new BasketItem(new DiscountComposite(sellingData.discount, DiscountType.ENTIRE_DISCOUNT)));
    }

    public SdkCustomer getSdkCustomer() {
        return sellingData.customer;
    }

    public List<Object> getShoppingCards() {
        return new ArrayList<>();
    }

    public double getShoppingCardMoney() {
        return 0;
    }

    /** The customer's points as money, at the store's rate (pointExchangeAmount a point). */
    public BigDecimal getAppliedMoneyFromCustomerPoint() {
        SdkCustomer customer = sellingData.customer;
        if (customer == null || customer.getPoint() == null || AppState.customerPointRule == null
                || AppState.customerPointRule.getPointExchangeAmount() == null) {
            return BigDecimal.ZERO;
        }
        return customer.getPoint().multiply(AppState.customerPointRule.getPointExchangeAmount()).setScale(2, RoundingMode.DOWN);
    }

    public BigDecimal getTaxFee() {
        return BigDecimal.ZERO;
    }

    public BigDecimal getServiceFee() {
        return BigDecimal.ZERO;
    }

    public BigDecimal getRounding() {
        return BigDecimal.ZERO;
    }

    public BigDecimal getCustomerRewardPoint() {
        return sellingData.customRewardPoint;
    }

    /** The fee of that name the sale pays on top ("surcharge": the pay method's surcharge). */
    public BigDecimal getTotalAdditionalFee(String name) {
        return "surcharge".equals(name) ? sellingData.surcharge : BigDecimal.ZERO;
    }

    public BigDecimal getUsedCouponDiscountMoney(String couponCode) {
        return BigDecimal.ZERO;
    }

    public DiscountContext getDiscountContext() {
        return new DiscountContext(sellingData.paymethods);
    }

    public DiscountOptimization getDiscountOptimization() {
        return new DiscountOptimization(this);
    }

    public static class BasketItem {
        private final List<DiscountComposite> composites;

        BasketItem(DiscountComposite composite) {
            composites = Collections.singletonList(composite);
        }

        public List<DiscountComposite> groupDiscountComposites() {
            return composites;
        }
    }

    public static class DiscountContext {
        private final List<Paymethod> paymethods;

        DiscountContext(List<Paymethod> paymethods) {
            this.paymethods = paymethods;
        }

        public List<Paymethod> getPaymethods() {
            return paymethods;
        }
    }

    public static class DiscountOptimization {
        private final DiscountResult result;

        DiscountOptimization(DiscountResult result) {
            this.result = result;
        }

        public DiscountOptimization getApplyingCustomerPoint() {
            return this;
        }

        public BigDecimal getAppliedMoneyFromCustomerPoint() {
            return result.getAppliedMoneyFromCustomerPoint();
        }
    }
}
