package settings;

import java.util.ArrayList;
import java.util.List;

import app.printer.config.AppState;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.vo.SdkRestaurantTable;

/** The hung (parked) orders of this till (AppState.hangList), by table and by order number. */
public class HangOrderRepo {

    public static List<HangReceipt> getHangReceipts(SdkRestaurantTable table) {
        List<HangReceipt> receipts = new ArrayList<>();
        for (HangReceipt receipt : AppState.hangList) {
            if (receipt.getSdkRestaurantTables() == null) {
                continue;
            }
            for (SdkRestaurantTable hungOn : receipt.getSdkRestaurantTables()) {
                if (hungOn.getUid() == table.getUid()) {
                    receipts.add(receipt);
                    break;
                }
            }
        }
        return receipts;
    }

    /** The order's state (2: hung on its table). */
    public static void updateOrderState(String orderNo, int state) {
        for (HangReceipt receipt : AppState.hangList) {
            if (orderNo != null && orderNo.equals(receipt.getOrderNo())) {
                receipt.setState(state);
            }
        }
    }
}
