package helper;

/** The name of a takeout order's kind, shown in reminders. */
public class TakeoutOrderUtil {

    public static String getOrderTypeName(String orderSource, int platType, int businessType) {
        if ("meituan".equalsIgnoreCase(orderSource)) {
            return "美团外卖";
        }
        if ("eleme".equalsIgnoreCase(orderSource)) {
            return "饿了么";
        }
        return businessType == 1 ? "自提订单" : "外卖订单";
    }
}
