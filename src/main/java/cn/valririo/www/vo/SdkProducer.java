/*
 * Bean for a producer with user id, uid, number, name, telephone, an int role, an int enable flag
 * and a creation datetime string; every accessor is a one-line getter or setter with no checks.
 */
package cn.valririo.www.vo;

/** A producer (manufacturer) of products. */
public class SdkProducer {
    private int userId;
    private long uid;
    private String number;
    private String name;
    private String tel;
    /**
     * Its int values are not defined or checked in this class.
     */
    private int role;
    /**
     * 0 until set; no meaning for its values is fixed here.
     */
    private int enable;
    /**
     * Kept as an unparsed string.
     */
    private String createdDatetime;

    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTel() { return tel; }
    public void setTel(String tel) { this.tel = tel; }
    public int getRole() { return role; }
    public void setRole(int role) { this.role = role; }
    public int getEnable() { return enable; }
    public void setEnable(int enable) { this.enable = enable; }
    public String getCreatedDatetime() { return createdDatetime; }
    public void setCreatedDatetime(String createdDatetime) { this.createdDatetime = createdDatetime; }
}
