package cn.valririo.www.otto;

import android.content.Intent;

/** Asks screens to refresh: the type says what; content, delivery type and intent data go with some types. */
public class RefreshEvent {
    private int type;
    private String content;
    private int deliveryTypeId;
    private Intent data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getDeliveryTypeId() {
        return deliveryTypeId;
    }

    public void setDeliveryTypeId(int deliveryTypeId) {
        this.deliveryTypeId = deliveryTypeId;
    }

    public Intent getData() {
        return data;
    }

    public void setData(Intent data) {
        this.data = data;
    }
}
