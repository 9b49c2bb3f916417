package message;

import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.MessageUpdateEvent;

/** Goods acceptance notices: a new one changes the store's message counts. */
public class AcceptanceNoticeManager {

    public static void handleNotice() {
        BusProvider.getInstance().post(new MessageUpdateEvent());
    }
}
