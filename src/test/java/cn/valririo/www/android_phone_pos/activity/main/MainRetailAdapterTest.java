/*
 * Builds the adapter over a one-line list and draws row 0. It then changes that line's quantity in
 * the same list and draws again into the same row view. This covers the path where getView reuses
 * a row instead of inflating a new one. The quantity is expected with two decimals, so 3 shows as
 * "3.00".
 */
package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

/** The retail cart's rows: a line whose quantity changes shows the new quantity when the list is drawn again. */
@RunWith(RobolectricTestRunner.class)
public class MainRetailAdapterTest {

    @Test
    public void aShownLineDrawnAgainShowsItsNewQuantity() {
        SdkProduct cola = new SdkProduct(1);
        cola.setName("Cola");
        cola.setSellPrice(new BigDecimal("3.50"));
        List<Product> lines = new ArrayList<>();
        lines.add(new Product(cola, BigDecimal.ONE));
        MainRetailAdapter adapter = new MainRetailAdapter(RuntimeEnvironment.getApplication(), lines);
        FrameLayout list = new FrameLayout(RuntimeEnvironment.getApplication());
        View row = adapter.getView(0, null, list);

        lines.get(0).setQty(new BigDecimal(3));
        // Passing the first row back as convertView is what the test checks: the old quantity of 1
        // would still be shown only if a reused row were not refreshed.
        adapter.getView(0, row, list);
        assertEquals("3.00", ((TextView) row.findViewById(R.id.qty_tv)).getText().toString());
    }
}
