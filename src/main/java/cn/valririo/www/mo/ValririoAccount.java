package cn.valririo.www.mo;

import android.text.TextUtils;

/** The store account the app is signed in with. */
public class ValririoAccount {

    private String account;
    private String password;

    public ValririoAccount(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    /** Both the account name and its password are given. */
    public boolean isCorrect() {
        return !TextUtils.isEmpty(account) && !TextUtils.isEmpty(password);
    }
}
