package scale;

import android.text.TextUtils;

import cn.valririo.www.hardware.electronic_scale.ScaleReader;
import settings.PosSettings;

/** The reader of the scale the settings name (scaleType); null when none is set up. */
public class ScaleFactory {
    public static ScaleReader getReader() {
        String scaleType = PosSettings.getScaleType();
        return TextUtils.isEmpty(scaleType) ? null : new ScaleReader(scaleType);
    }
}
