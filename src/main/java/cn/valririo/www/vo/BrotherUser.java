package cn.valririo.www.vo;

import java.io.Serializable;

/** A store of the same chain. */
public class BrotherUser implements Serializable {

    private Long userId;
    private String company;

    public Long getUserId() {
        return userId;
    }

    public String getCompany() {
        return company;
    }
}
