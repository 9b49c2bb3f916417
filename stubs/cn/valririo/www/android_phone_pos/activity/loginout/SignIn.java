package cn.valririo.www.android_phone_pos.activity.loginout;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import api.ApiConfig;
import app.dao.CashierDao;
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
 * company, industry, secondIndustry, chainStore; cashierUid, cashierJobNumber, cashierName,
 * cashierPassword, cashierLowestDiscount and cashierAuths (permission ids, comma-separated).
 * The store's other cashiers are named in storeCashiers by the prefix of their settings
 * (prefixUid, prefixJobNumber, ... as for "cashier"). All of them are stored on the till (table
 * cashier), where the authorisation pop-up looks for the one who allows an action. The app's own
 * checks then apply to what is signed in: valririoAccount.isCorrect(), and each permission
 * through AppState.hasAuth().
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

        SdkCashier cashier = readCashier("cashier");
        CashierDao.getInstance().saveCashier(cashier);
        for (String prefix : PosSettings.getString("storeCashiers", "").split(",")) {
            if (!prefix.trim().isEmpty()) {
                CashierDao.getInstance().saveCashier(readCashier(prefix.trim()));
            }
        }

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

    /** The cashier whose settings start with the prefix. */
    private static SdkCashier readCashier(String prefix) {
        SdkCashier cashier = new SdkCashier();
        String jobNumber = PosSettings.getString(prefix + "JobNumber", null);
        cashier.setUid(PosSettings.getLong(prefix + "Uid", 0L));
        cashier.setJobNumber(jobNumber);
        cashier.setName(PosSettings.getString(prefix + "Name", jobNumber));
        cashier.setPassword(PosSettings.getString(prefix + "Password", null));
        int lowestDiscount = PosSettings.getInt(prefix + "LowestDiscount", -1);
        cashier.setLowestDiscount(lowestDiscount < 0 ? null : lowestDiscount);
        List<Long> auths = new ArrayList<>();
        for (String id : PosSettings.getString(prefix + "Auths", "").split(",")) {
            if (!id.trim().isEmpty()) {
                auths.add(Long.parseLong(id.trim()));
            }
        }
        cashier.setSdkCashierAuths(auths);
        return cashier;
    }
}
