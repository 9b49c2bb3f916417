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

    /**
     * The hung order the sale came from is paid: it leaves the hung orders. The answer is posted
     * on the event bus under the tag afterwards, as a cloud request's would be.
     */
    public static void deleteHangOrderTemp(long uid, String tag) {
        boolean removed = false;
        for (java.util.Iterator<HangReceipt> it = AppState.hangList.iterator(); it.hasNext(); ) {
            if (it.next().getUid() == uid) {
                it.remove();
                removed = true;
            }
        }
        cn.valririo.www.http.vo.ApiRespondData<Object> answer = new cn.valririo.www.http.vo.ApiRespondData<>();
        answer.setTag(tag);
        answer.setSuccess(removed);
        if (!removed) {
            answer.setMessage("hung order " + uid + " not found");
        }
        cn.valririo.www.util.UiThreadUtil.post(() -> cn.valririo.www.otto.BusProvider.getInstance().post(answer));
    }
}
