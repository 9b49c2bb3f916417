/*
 * Holds the signed-in store's account record as plain fields with getters and setters and no
 * logic. The setters accept any value, including null for the string fields.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/** The store (user of the cloud account) signed in. */
public class SdkUser implements Serializable {

    /**
     * id and userId are two distinct ids, both primitive longs, so a fresh instance reads 0 for
     * each rather than null, and 0 cannot be told apart from unset.
     */
    private long id;
    private long userId;
    private String account;
    private String company;
    private String industry;
    private String secondIndustry;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getSecondIndustry() {
        return secondIndustry;
    }

    public void setSecondIndustry(String secondIndustry) {
        this.secondIndustry = secondIndustry;
    }

    /**
     * Kept as an int rather than a boolean and used as it stands. It defaults to 0 until set.
     */
    private int isReturnOut;

    public int getIsReturnOut() {
        return isReturnOut;
    }

    public void setIsReturnOut(int isReturnOut) {
        this.isReturnOut = isReturnOut;
    }

    /** The store's address and phone, printed at the head of its slips. */
    private String address;
    private String tel;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
