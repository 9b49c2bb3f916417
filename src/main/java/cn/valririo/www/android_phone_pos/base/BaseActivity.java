package cn.valririo.www.android_phone_pos.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.util.KeyCodeMapperKt;

/**
 * The base of every screen: registered on the event bus while it lives (so its @Subscribe
 * handlers, among them the tagged HTTP responses, reach it), the request tags it sent, toasts,
 * the loading dialog, the title bar's left/right actions and the barcode scanner that types
 * like a keyboard (each code ended by Enter is posted as an {@link InputEvent} of type 0).
 */
public class BaseActivity extends AppCompatActivity {

    /** This screen, for navigators and dialogs. */
    public BaseActivity activity;
    /** Prefix of this screen's request tags and log lines. */
    public String TAG;
    /** Tags of the requests this screen sent; responses with other tags are not its own. */
    public final Set<String> requestTags = new HashSet<>();
    /** True between onResume and onPause. */
    public boolean isActive;
    /** Set while the app is restarted (its state was lost); the screen then sets up nothing. */
    public boolean restarting;
    /** The screens that are open, the newest first. */
    public static final List<Activity> activityStack = new ArrayList<>();

    private boolean busRegistered;
    private boolean fullScreenLocked;
    private ProgressDialog loadingDialog;
    private final StringBuilder scanBuffer = new StringBuilder();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        activity = this;
        TAG = getClass().getSimpleName() + "-";
        super.onCreate(savedInstanceState);
        activityStack.add(0, this);
        BusProvider.getInstance().register(this);
        busRegistered = true;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!restarting && !isFinishing()) {
            loadData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    protected void onPause() {
        isActive = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        activityStack.remove(this);
        if (busRegistered) {
            BusProvider.getInstance().unregister(this);
            busRegistered = false;
        }
        hideLoading();
        super.onDestroy();
    }

    public boolean isActive() {
        return isActive;
    }

    /** Runs once the screen's views are set up: fill them, set the first focus. */
    protected boolean loadData() {
        return true;
    }

    /**
     * Wires the title bar (left_iv: back, right_iv/right_tv: the screen's right action); a button
     * the screen already bound to its own handler keeps it.
     */
    protected void initBaseView() {
        View left = findViewById(R.id.left_iv);
        if (left != null) {
            left.setOnClickListener(this::onTitleLeftClick);
        }
        for (int id : new int[]{R.id.right_iv, R.id.right_tv}) {
            View right = findViewById(id);
            if (right != null && !right.hasOnClickListeners()) {
                right.setOnClickListener(this::onTitleRightClick);
            }
        }
    }

    public void onTitleLeftClick(View v) {
        onBackPressed();
    }

    public void onTitleRightClick(View v) {
    }

    /** Whether the back key may close the screen. */
    protected boolean allowBack() {
        return true;
    }

    @Override
    public void onBackPressed() {
        if (allowBack()) {
            super.onBackPressed();
        }
    }

    public void addRequestTag(String tag) {
        requestTags.add(tag);
    }

    /** Cancels the requests this screen still has on the queue. */
    public void cancelRequests() {
        for (String tag : requestTags) {
            ManagerApp.getRequestQueue().cancelAll(tag);
        }
        requestTags.clear();
    }

    public void showToast(@StringRes int resId) {
        showToast(getString(resId));
    }

    public void showToast(String msg) {
        if (msg != null) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showLoading() {
        showLoading(getString(R.string.loading));
    }

    public void showLoading(@StringRes int resId) {
        showLoading(getString(resId));
    }

    public void showLoading(String msg) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(msg);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Full screen with the system bars hidden (kiosk devices). */
    protected void applyImmersiveMode() {
        fullScreenLocked = true;
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void addFragment(Fragment fragment, int containerId, boolean addToBackStack) {
        androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment, fragment.getClass().getSimpleName());
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commitAllowingStateLoss();
    }

    /** Whether the screen is locked in full screen (a kiosk). */
    public boolean isFullScreenLocked() {
        return fullScreenLocked;
    }

    /** Starts the app again from its launcher screen, after its state was lost. */
    protected void restartApp() {
        restarting = true;
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }

    /** Hook: logs the cashier out; the screen then opens the welcome screen. */
    protected void logoutToWelcome() {
        cancelRequests();
    }

    /** Hook: whether the RFID reading may be switched on or off now. */
    protected boolean isRfidSwitchEnabled() {
        return true;
    }

    /** Hook: shows whether the RFID reader is reading. */
    protected void refreshRfidState() {
    }

    /** Hook: selects the first entry of the screen's list, or offers to add one. */
    protected boolean selectFirstOrAddProduct() {
        return true;
    }

    /** Hook: whether a scanned code is handled by the screen's own scan path. */
    protected boolean shouldHandleScan() {
        return false;
    }

    /**
     * A scanner that types like a keyboard sends its characters as key presses ended by Enter;
     * when no text field has the focus they are gathered and posted as one InputEvent. The keys
     * still reach the screen (a screen's own number-pad handling goes on working), except the
     * Enter that ends a scan: it would press the focused view (the title bar's menu button).
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!(getCurrentFocus() instanceof EditText)) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                if (scanBuffer.length() > 0) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        String code = scanBuffer.toString();
                        scanBuffer.setLength(0);
                        BusProvider.getInstance().post(new InputEvent(0, code));
                    }
                    return true;
                }
            } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                char c = KeyCodeMapperKt.keyCodeToChar(keyCode, event.isShiftPressed());
                if (c != 0) {
                    scanBuffer.append(c);
                } else if (!KeyEvent.isModifierKey(keyCode)) {
                    scanBuffer.setLength(0);
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /** Closes the screen (the close button); screens put their result first. */
    public void close() {
        finish();
    }

    /** The loading dialog is showing. */
    public boolean isLoading() {
        return loadingDialog != null && loadingDialog.isShowing();
    }
}
