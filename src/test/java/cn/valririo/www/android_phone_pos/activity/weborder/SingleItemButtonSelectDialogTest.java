/*
 * Shows the choice dialog as a fragment over a bare FragmentActivity and lets the looper commit
 * it. It then recreates the activity and finds the restored fragment by the tag it is shown under,
 * the dialog class's simple name. A list that still holds both choices means the items come back
 * with the fragment across recreation and are not lost with the old activity.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import cn.valririo.www.vo.SingleItemSelectBean;

/** The deliver-goods choice of a takeout order, shown over a screen that is then recreated (a turn of the device). */
@RunWith(RobolectricTestRunner.class)
public class SingleItemButtonSelectDialogTest {

    @Test
    public void theChoicesStayWhenTheScreenIsRecreated() {
        // The test idles the main looper after show and after recreate so the fragment
        // transactions have run before the fragment is looked up.
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        SingleItemButtonSelectDialog.newInstance("Deliver by", "Deliver", new ArrayList<>(Arrays.asList(
                new SingleItemSelectBean("Documents"), new SingleItemSelectBean("Food"))), -1).show(screen.get());
        shadowOf(Looper.getMainLooper()).idle();

        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment restored = (DialogFragment) screen.get().getSupportFragmentManager()
                .findFragmentByTag(SingleItemButtonSelectDialog.class.getSimpleName());
        assertEquals(2, ((AlertDialog) restored.getDialog()).getListView().getAdapter().getCount());
    }
}
