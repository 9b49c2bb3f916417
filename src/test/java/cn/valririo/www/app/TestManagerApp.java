package cn.valririo.www.app;

import android.app.Activity;
import android.app.Instrumentation;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import app.printer.config.CurrencyConfig;
import butterknife.internal.DebouncingOnClickListener;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.util.ActionGuard;
import sync.SyncManager;

/**
 * The app as Robolectric runs it in the tests (Robolectric takes Test + the manifest's
 * Application): when a test ends, what it left running ends with it, so no later test waits on
 * it: the screens still open are closed with their windows (a pager's scroll left running would
 * go on in the next test's frames), the cloud sync's repeating work stops, and the cloud
 * requests and image loads still under way are cancelled.
 */
public class TestManagerApp extends ManagerApp implements TestLifecycleApplication {

    /**
     * Each test starts as a till's first start, in the app's default currency, with no tap just before
     * it (the tap guard reads a clock that starts again with each test); and with ButterKnife's
     * click debouncer on (one static switch, turned on again by a task posted to the clicked view: a
     * click on a screen laid out again, or whose task a test's end cleared, would leave it off).
     */
    @Override
    public void beforeTest(Method method) {
        CurrencyConfig.symbol = "\u00a5";
        ActionGuard.reset();
        try {
            Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
            debounce.setAccessible(true);
            debounce.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (Activity screen : new ArrayList<>(BaseActivity.activityStack)) {
            Lifecycle.State state = ((LifecycleOwner) screen).getLifecycle().getCurrentState();
            instrumentation.runOnMainSync(() -> {
                screen.finish();
                if (state.isAtLeast(Lifecycle.State.RESUMED)) {
                    instrumentation.callActivityOnPause(screen);
                }
                if (state.isAtLeast(Lifecycle.State.STARTED)) {
                    instrumentation.callActivityOnStop(screen);
                }
                instrumentation.callActivityOnDestroy(screen);
                // its window goes too, and with it the views' animations still running
                if (screen.getWindow().getDecorView().isAttachedToWindow()) {
                    screen.getWindowManager().removeViewImmediate(screen.getWindow().getDecorView());
                }
            });
        }
        BaseActivity.activityStack.clear();
        SyncManager.reset();
        getRequestQueue().cancelAll(request -> true);
        getRequestQueue().stop();
    }
}
