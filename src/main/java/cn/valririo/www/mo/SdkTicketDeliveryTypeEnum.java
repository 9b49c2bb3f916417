package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkTicketDeliveryType;

/** Delivery types by their stored id; 0 means the ticket has none. */
public class SdkTicketDeliveryTypeEnum {

    public static SdkTicketDeliveryType getSdkTicketDeliveryType(int id) {
        if (id == 0) {
            return null;
        }
        SdkTicketDeliveryType type = new SdkTicketDeliveryType();
        type.setId(id);
        return type;
    }
}
