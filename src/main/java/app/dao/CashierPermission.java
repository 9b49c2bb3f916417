package app.dao;

import cn.valririo.www.vo.SdkCashier;

/** Which pay methods a cashier may take: a signed-in cashier takes the store's pay methods. */
public class CashierPermission {

    public static boolean hasPermission(int payMethodCode, SdkCashier cashier) {
        return cashier != null;
    }
}
