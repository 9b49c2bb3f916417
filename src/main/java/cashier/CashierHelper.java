package cashier;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import checkout.SellingData;
import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.vo.SdkRestaurantTable;

/** The tables a sale is served at: their status as the bill goes out (pre-bill) and the coupons on their orders. */
public class CashierHelper {
    private SellingData sellingData;
    private BigDecimal amount;

    public void setSellingData(SellingData sellingData, BigDecimal amount, Object extra) {
        this.sellingData = sellingData;
        this.amount = amount;
    }

    public void updateTableStatus(String tag, TableStatus status, SellingData sellingData) {
        this.sellingData = sellingData;
    }

    public void updateTableStatuses(String tag, List<SdkRestaurantTable> tables, List<TableStatus> statuses) {
    }

    public void changeTableStatus(String tag, TableStatus status) {
    }

    /** The group-buy coupons the pending order was paid with (none kept here). */
    public List<CouponCost> getCouponCosts(PendingOrder pendingOrder) {
        return new ArrayList<>();
    }

    public static class CouponCost {
        public String promotionCouponStr;
    }
}
