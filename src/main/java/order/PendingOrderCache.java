package order;

import java.util.List;

import app.printer.config.AppState;
import cn.valririo.www.vo.SdkRestaurantTable;

/** The table order the sale is the checkout of (the first of its tables). */
public class PendingOrderCache {

    public static String pendingOrderInfo() {
        return AppState.session.hangReceipt == null ? null : AppState.session.hangReceipt.getOrderNo();
    }

    public static long tableId() {
        SdkRestaurantTable table = table();
        return table == null ? 0L : table.getUid();
    }

    public static SdkRestaurantTable table() {
        List<SdkRestaurantTable> tables = AppState.session.sellingData.tables;
        return tables == null || tables.isEmpty() ? null : tables.get(0);
    }
}
