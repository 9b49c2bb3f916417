package stat;

import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.RefreshEvent;

/** The sales figures the screens show; refresh() asks them to reload. */
public class StatisticsManager {

    public static void refresh() {
        BusProvider.getInstance().post(new RefreshEvent());
    }
}
