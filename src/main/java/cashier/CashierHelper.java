package cashier;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import checkout.SellingData;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.util.JsonUtils;
import cn.valririo.www.vo.SdkRestaurantTable;
import log.AppLogger;
import order.PendingOrderService;

/**
 * The tables a sale is served at: their status as the bill goes out (the pre-bill printed), sent
 * to the LAN host (PendingOrderService), and the coupons on their orders.
 */
public class CashierHelper {
    private SellingData sellingData;
    private BigDecimal amount;

    public void setSellingData(SellingData sellingData, BigDecimal amount, Object extra) {
        this.sellingData = sellingData;
        this.amount = amount;
    }

    /** The sale's bill went out for the table: its status says the pre-bill is printed. */
    public void updateTableStatus(String tag, TableStatus status, SellingData sellingData) {
        this.sellingData = sellingData;
        TableStatus.TableStatusAdditionalInfo info = status.getAdditionalInfo() == null ? null
                : JsonUtils.getGson().fromJson(status.getAdditionalInfo(), TableStatus.TableStatusAdditionalInfo.class);
        if (info == null) {
            info = new TableStatus.TableStatusAdditionalInfo();
        }
        info.setPrintPreOrderTicket(true);
        status.setAdditionalInfo(JsonUtils.getGson().toJson(info));
    }

    /** The tables' statuses (in the tables' order) go to the host. */
    public void updateTableStatuses(String tag, List<SdkRestaurantTable> tables, List<TableStatus> statuses) {
        for (int i = 0; i < tables.size(); i++) {
            TableStatus status = statuses.get(i);
            if (status != tables.get(0).getTableStatus()) {
                updateTableStatus(tag, status, sellingData);
            }
            changeTableStatus(tag, status);
        }
    }

    /** The table's status goes to the host; a refusal is logged (the host keeps the status it had). */
    public void changeTableStatus(String tag, TableStatus status) {
        new PendingOrderService(ManagerApp.getInstance()).updateTableStatus(tag, status, (errorCode, errorMsg) -> {
            if (errorCode != 0) {
                AppLogger.getInstance().log(tag, "table status not taken", status.getUid(), errorMsg);
            }
        });
    }

    /** The group-buy coupons the pending order was paid with (none kept here). */
    public List<CouponCost> getCouponCosts(PendingOrder pendingOrder) {
        return new ArrayList<>();
    }

    public static class CouponCost {
        public String promotionCouponStr;
    }
}
