package cn.valririo.www.android_phone_pos.base;

import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.valririo.www.android_phone_pos.elc.R;

/** A screen shown as a pop-up window over the one that opened it. */
public class PopBaseActivity extends BaseActivity {

    /** Sizes the window as a centred pop-up that dims what lies behind it. */
    protected void setupPopWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = getResources().getDimensionPixelSize(R.dimen.pop_window_width);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0.5f;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setFinishOnTouchOutside(false);
    }

    /** Hook: the pop-up is left without its answer; what it changed as it went is put back. */
    protected void applyDiscount() {
    }

    @Override
    public void onBackPressed() {
        applyDiscount();
        super.onBackPressed();
    }
}
