package cn.valririo.www.android_phone_pos.activity.loginout;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import api.ApiConfig;
import app.printer.config.AppState;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.util.DateUtil2;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkUser;
import settings.PosSettings;
import terminal.TerminalInfo;

/**
 * Stands in for the sign-in of the larger app (the store-account and cashier login screens and
 * the account server behind them), which this code does not hold. The store account and the
 * cashier come from the app's settings file (pos.properties): account, password, userId,
 * company, industry, secondIndustry, chainStore; cashierUid, cashierJobNumber, cashierName and cashierAuths
 * (permission ids, comma-separated). The app's own checks then apply to what is signed in:
 * valririoAccount.isCorrect(), and each permission through AppState.hasAuth().
 */
public final class SignIn {

    private SignIn() {
    }

    /** Signs in the account and cashier of the settings; false, and no one signed in, if one is missing. */
    public static boolean signIn() {
        AppState.valririoAccount = new ValririoAccount(PosSettings.getString("account", null),
                PosSettings.getString("password", null));
        AppState.loginUser = null;
        AppState.cashierData = null;
        ApiConfig.commonParams.clear();
        String jobNumber = PosSettings.getString("cashierJobNumber", null);
        if (!AppState.valririoAccount.isCorrect() || TextUtils.isEmpty(jobNumber)) {
            return false;
        }
        SdkUser user = new SdkUser();
        user.setId(PosSettings.getLong("userId", 0L));
        user.setUserId(user.getId());
        user.setAccount(AppState.valririoAccount.getAccount());
        user.setCompany(PosSettings.getString("company", null));
        user.setIndustry(PosSettings.getString("industry", null));
        user.setSecondIndustry(PosSettings.getString("secondIndustry", null));

        SdkCashier cashier = new SdkCashier();
        cashier.setUid(PosSettings.getLong("cashierUid", 0L));
        cashier.setJobNumber(jobNumber);
        cashier.setName(PosSettings.getString("cashierName", jobNumber));
        List<Long> auths = new ArrayList<>();
        for (String id : PosSettings.getString("cashierAuths", "").split(",")) {
            if (!id.trim().isEmpty()) {
                auths.add(Long.parseLong(id.trim()));
            }
        }
        cashier.setSdkCashierAuths(auths);

        CashierData cashierData = new CashierData();
        cashierData.setLoginCashier(cashier);
        cashierData.setLoginDatetime(DateUtil2.getNowDateTimeStr());
        TerminalInfo.chainStore = PosSettings.getBoolean("chainStore", false);
        AppState.loginUser = user;
        AppState.cashierData = cashierData;
        ApiConfig.commonParams.put("account", user.getAccount());
        ApiConfig.commonParams.put("userId", user.getUserId());
        return true;
    }
}
