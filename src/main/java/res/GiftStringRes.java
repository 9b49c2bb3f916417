package res;

import cn.valririo.www.android_phone_pos.elc.R;

/** The string resources of gift packages and product tags. */
public class GiftStringRes {
    public static final int photo_count = R.string.photo_count;
}
