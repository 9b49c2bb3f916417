package cn.valririo.www.vo;

import java.io.Serializable;

/** A way an order can be delivered: its name and type id. */
public class DeliverBean implements Serializable {
    private String type;
    private int typeId;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }
}
