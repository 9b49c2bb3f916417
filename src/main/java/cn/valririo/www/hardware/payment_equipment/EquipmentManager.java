package cn.valririo.www.hardware.payment_equipment;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.SdkThirdPartyPayment;

/** The pay equipment attached to the till (none unless a device registers itself). */
public class EquipmentManager {
    private final List<PayEquipment> equipments = new ArrayList<>();

    /** A device that takes payments. */
    public interface PayEquipment {
        void offerPayOrderInfo(PayData payData, PayResultListener listener);
    }

    public interface PayResultListener {
        void onResult(SdkThirdPartyPayment payment);
    }

    public synchronized void register(PayEquipment equipment) {
        equipments.add(equipment);
    }

    /** The first pay equipment attached, or null. */
    public synchronized PayEquipment findPayEquipment(Context context) {
        return equipments.isEmpty() ? null : equipments.get(0);
    }
}
