package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.Objects;

/** A bakery KDS (kitchen display) client that appointment orders can be sent to. */
public class KdsBakeResult implements Serializable {

    private String clientNo;
    private String storeCompany;
    private Long userId;

    public String getClientNo() {
        return clientNo;
    }

    public void setClientNo(String clientNo) {
        this.clientNo = clientNo;
    }

    public String getStoreCompany() {
        return storeCompany;
    }

    public void setStoreCompany(String storeCompany) {
        this.storeCompany = storeCompany;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /** The client number with the store it stands in, as pickers list it. */
    public String showClientNo() {
        return storeCompany == null || storeCompany.isEmpty() ? clientNo : clientNo + " (" + storeCompany + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof KdsBakeResult)) {
            return false;
        }
        KdsBakeResult other = (KdsBakeResult) o;
        return Objects.equals(clientNo, other.clientNo) && Objects.equals(userId, other.userId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(clientNo, userId);
    }
}
