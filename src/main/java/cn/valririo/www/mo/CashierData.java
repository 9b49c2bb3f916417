package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkCashier;

/** The cashier signed in on this terminal, and since when. */
public class CashierData {

    private SdkCashier loginCashier;
    private String loginDatetime;

    public SdkCashier getLoginCashier() {
        return loginCashier;
    }

    public void setLoginCashier(SdkCashier loginCashier) {
        this.loginCashier = loginCashier;
    }

    public String getLoginDatetime() {
        return loginDatetime;
    }

    public void setLoginDatetime(String loginDatetime) {
        this.loginDatetime = loginDatetime;
    }
}
