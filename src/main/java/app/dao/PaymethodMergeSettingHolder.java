/*
 * Holds one in-memory merge setting for the whole app. The instance is created eagerly, and any
 * caller can read or replace its setting. Nothing here touches the database, and there is no
 * locking.
 */
package app.dao;

/**
 * The store's setting that shows its WeChat and Alipay pay methods as one "mobile payment" tile
 * (null: shown apart).
 */
public class PaymethodMergeSettingHolder {
    private static final PaymethodMergeSettingHolder INSTANCE = new PaymethodMergeSettingHolder();
    private Setting setting;

    public static PaymethodMergeSettingHolder getInstance() {
        return INSTANCE;
    }

    public Setting getSetting() {
        return setting;
    }

    public void setSetting(Setting setting) {
        this.setting = setting;
    }

    /**
     * Pairs the WeChat and Alipay pay method codes with the label of the merged tile; codes that
     * are never set stay 0, and the name stays null.
     */
    public static class Setting {
        private int wxpayMethodCode;
        private int alipayPayMethodCode;
        private String showName;

        public int getWxpayMethodCode() {
            return wxpayMethodCode;
        }

        public void setWxpayMethodCode(int wxpayMethodCode) {
            this.wxpayMethodCode = wxpayMethodCode;
        }

        public int getAlipayPayMethodCode() {
            return alipayPayMethodCode;
        }

        public void setAlipayPayMethodCode(int alipayPayMethodCode) {
            this.alipayPayMethodCode = alipayPayMethodCode;
        }

        public String getShowName() {
            return showName;
        }

        public void setShowName(String showName) {
            this.showName = showName;
        }
    }
}
