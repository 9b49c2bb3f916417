package display;

import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ClientDisplayEvent;

/** Hands what the customer display should show to whoever drives it (over the event bus). */
public class ClientDisplayNotifier {

    public static void send(ClientDisplayEvent event) {
        BusProvider.getInstance().post(event);
    }
}
