package cn.valririo.www.vo;

/** An alliance promotion coupon: the partner merchant that takes it, and where. */
public class AlliancePromotionCoupon {
    private String name;
    private String company;
    private String address;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
