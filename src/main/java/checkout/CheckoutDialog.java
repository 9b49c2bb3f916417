package checkout;

import android.content.Intent;
import android.view.View;

import cn.valririo.www.otto.CaculateEvent;

/**
 * A checkout panel inside the main screen (over its root view): shown or hidden, refreshed when
 * the cart changes, told the results of the pages it opened.
 */
public class CheckoutDialog {
    protected final View rootView;
    private Runnable onShowListener;

    public CheckoutDialog(View rootView) {
        this.rootView = rootView;
    }

    /** Sets the panel's views up. */
    public void init() {
        refresh();
    }

    public void setOnShowListener(Runnable onShowListener) {
        this.onShowListener = onShowListener;
    }

    public void show() {
        boolean wasShown = rootView.getVisibility() == View.VISIBLE;
        rootView.setVisibility(View.VISIBLE);
        refresh();
        if (!wasShown && onShowListener != null) {
            onShowListener.run();
        }
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    /** The panel shows the cart as it is now. */
    public void refresh() {
    }

    /** The orders it lists changed. */
    public void refreshOrders() {
        refresh();
    }

    public void onCaculateEvent(CaculateEvent event) {
        refresh();
    }

    public void handleResult(int requestCode, int resultCode, Intent data) {
        refresh();
    }

    /**
     * A page opened over the main screen (View.GONE, 8) or the main screen is on top again
     * (View.VISIBLE, 0): then the panel shows the cart as it is now.
     */
    public void notifyActivityCode(int activityCode) {
        if (activityCode == View.VISIBLE) {
            refresh();
        }
    }

    public void release() {
        onShowListener = null;
    }
}
