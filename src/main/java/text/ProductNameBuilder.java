package text;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import cn.valririo.www.android_phone_pos.elc.R;
import common.DisplayUtil;

/** A product's name for a list row; a product counted by batches is marked so. */
public class ProductNameBuilder {

    public static SpannableStringBuilder build(String name, boolean batched) {
        SpannableStringBuilder text = new SpannableStringBuilder(name == null ? "" : name);
        if (batched) {
            int start = text.length();
            text.append(" ").append(DisplayUtil.getString(R.string.batch_mark));
            text.setSpan(new ForegroundColorSpan(DisplayUtil.getColor(R.color.themeRed)), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
