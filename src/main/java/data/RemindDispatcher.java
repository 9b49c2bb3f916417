package data;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.MessageUpdateEvent;
import remind.Remind;

/** Keeps the takeout reminders until the takeout page shows them, and tells the message badge. */
public class RemindDispatcher {
    public static final RemindDispatcher instance = new RemindDispatcher();
    private final List<Remind> pending = new ArrayList<>();

    public synchronized void dispatch(Remind remind) {
        pending.add(remind);
        BusProvider.getInstance().post(new MessageUpdateEvent());
    }

    /** The reminders not shown yet; they are then taken out. */
    public synchronized List<Remind> takePending() {
        List<Remind> taken = new ArrayList<>(pending);
        pending.clear();
        return taken;
    }
}
