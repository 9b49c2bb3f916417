package cn.valririo.www.android_phone_pos.activity.weborder;

import java.math.BigDecimal;

/** The parcel of a takeout order handed to a courier. */
public class PopDeliverPackageFragment {

    /** What was entered: the parcel count, its weight and whether it needs packing. */
    public interface PackageConfirmListener {
        void onConfirm(BigDecimal num, BigDecimal weight, boolean isNeedPack);
    }
}
