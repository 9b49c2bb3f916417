package cn.valririo.www.service.push;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.SdkKitchenProductItem;

/** What the push channel delivered for the main screen: orders to serve and dishes the kitchen finished. */
public class GeTuiPushService {
    public static final List<Object> servingOrders = new ArrayList<>();
    public static final List<SdkKitchenProductItem> kitchenItems = new ArrayList<>();
}
