package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A cashier of the store, with the ids of the permissions granted to them. */
public class SdkCashier implements Serializable {

    private long uid;
    private String jobNumber;
    private String name;
    private List<Long> sdkCashierAuths = new ArrayList<>();
    /** 1: the cashier sells only the categories granted (cashierproductauth). */
    private Integer limitProductAuth;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    public void setJobNumber(String jobNumber) {
        this.jobNumber = jobNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSdkCashierAuths(List<Long> sdkCashierAuths) {
        this.sdkCashierAuths = sdkCashierAuths;
    }

    public boolean hasAuth(long authId) {
        return sdkCashierAuths != null && sdkCashierAuths.contains(authId);
    }

    public Integer getLimitProductAuth() {
        return limitProductAuth;
    }

    public void setLimitProductAuth(Integer limitProductAuth) {
        this.limitProductAuth = limitProductAuth;
    }
    private String password;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    private int authBackend;

    public int getAuthBackend() {
        return authBackend;
    }

    public void setAuthBackend(int authBackend) {
        this.authBackend = authBackend;
    }

    /** The lowest discount (percent) the cashier may give without authorization; null: no limit. */
    private Integer lowestDiscount;
    /** The most the cashier may take off a price without authorization; null or 0: no limit. */
    private java.math.BigDecimal lowestPrice;

    public Integer getLowestDiscount() {
        return lowestDiscount;
    }

    public void setLowestDiscount(Integer lowestDiscount) {
        this.lowestDiscount = lowestDiscount;
    }

    public java.math.BigDecimal getLowestPrice() {
        return lowestPrice;
    }

    /** A copy that later changes to this cashier do not reach. */
    public SdkCashier deepCopy() {
        return cn.valririo.www.util.JsonUtils.getGson().fromJson(cn.valririo.www.util.JsonUtils.getGson().toJson(this), SdkCashier.class);
    }
}
