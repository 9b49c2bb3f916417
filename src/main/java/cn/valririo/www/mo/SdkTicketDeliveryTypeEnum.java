package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkTicketDeliveryType;

/** Delivery types by their stored id; 0 means the ticket has none. */
public class SdkTicketDeliveryTypeEnum {
    /** The sale handed over at the till. */
    public static final SdkTicketDeliveryTypeEnum CURRENT = new SdkTicketDeliveryTypeEnum(1);

    private final int id;

    private SdkTicketDeliveryTypeEnum(int id) {
        this.id = id;
    }

    public SdkTicketDeliveryType getSdkTicketDeliveryType() {
        return getSdkTicketDeliveryType(id);
    }

    public static SdkTicketDeliveryType getSdkTicketDeliveryType(int id) {
        if (id == 0) {
            return null;
        }
        SdkTicketDeliveryType type = new SdkTicketDeliveryType();
        type.setId(id);
        return type;
    }
}
