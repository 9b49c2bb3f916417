/*
 * Covers two cases. The first builds the discount pop-up alone for a free product. The second runs
 * the whole flow: it stores a product priced 20.00, posts its barcode on the bus, clicks the
 * product picture to open the detail page, passes the authorisation dialog, sets a discount, and
 * confirms. Each screen's result is handed back to its opener with receiveResult: discount to
 * detail, then detail to main. Every click is followed by idle, so that Handler posts and dialog
 * fragments take effect before the next step.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.dao.DatabaseProvider;
import app.dao.ProductDao;
import app.printer.config.AppState;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.util.ActionGuard;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;

/**
 * The manual discount of a product, as the program opens it: from the product's detail page (main
 * screen, its picture), where the store's supervisor (pos.properties) allows what the cashier on
 * duty may not (the discount page, a discount below the cashier's lowest); the discounted product
 * goes into the sale as a line of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class PopProductDiscountActivityTest {
    /**
     * Stays null in a test that never builds the main screen, which is why tearDown checks it
     * before destroying.
     */
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        ActionGuard.reset();
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Types job number and password into the authorisation pop-up shown and confirms. */
    private static void authorize(FragmentActivity screen, String jobNumber, String password) {
        // Idles first, so the dialog fragment committed by the click is attached before it is
        // looked up by its tag.
        idle();
        AuthDialogFragment auth = (AuthDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("AuthDialogFragment");
        AlertDialog dialog = (AlertDialog) auth.getDialog();
        List<EditText> fields = new ArrayList<>();
        // The dialog's EditTexts are gathered in view order, so the first is taken as the job
        // number and the second as the password.
        collect(dialog.getWindow().getDecorView(), fields);
        fields.get(0).setText(jobNumber);
        fields.get(1).setText(password);
        // Idles after the positive button, so whatever the authorisation posts runs before the
        // caller checks for a started screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void collect(View view, List<EditText> fields) {
        // Depth-first: an EditText is added and not searched further, and other view groups are
        // searched child by child in order.
        if (view instanceof EditText) {
            fields.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), fields);
            }
        }
    }

    @Test
    public void aPriceTypedForAFreeProductLeavesItsDiscountAlone() {
        SdkProduct free = new SdkProduct(2);
        free.setName("Sample");
        free.setSellPrice(BigDecimal.ZERO);
        // A product with quantity one and sell price zero, passed to the pop-up as its product
        // extra.
        Intent intent = new Intent().putExtra("product", new Product(free, BigDecimal.ONE));
        PopProductDiscountActivity pop = Robolectric.buildActivity(PopProductDiscountActivity.class, intent).setup().get();
        // Tapping the row makes the price after discount the field being edited, and 5 is then
        // written into it. A percent cannot be derived from a base price of zero, and the test
        // expects the percent to stay at 100.00.
        pop.findViewById(R.id.price_after_discount_ll).performClick();
        ((TextView) pop.findViewById(R.id.price_after_discount_tv)).setText("5");
        assertEquals("100.00", ((TextView) pop.findViewById(R.id.discount_percent_tv)).getText().toString());
    }

    @Test
    public void aDiscountTheSupervisorAllowsGoesIntoTheSaleAsItsOwnLine() {
        ContentValues drinks = new ContentValues();
        drinks.put("uid", 10L);
        drinks.put("parentUid", 0L);
        drinks.put("name", "Drinks");
        drinks.put("enable", 1);
        // Category uid 10 is written as a raw row, so the product's category reference has a
        // matching enabled row.
        DatabaseProvider.getDatabase().insert("category", null, drinks);
        SdkCategory category = new SdkCategory();
        category.setUid(10);
        ProductDao.getInstance().insertProducts(new SdkProduct[]{new SdkProduct(1, category, null, null, "Cola", "6901",
                BigDecimal.ONE, new BigDecimal("20.00"), BigDecimal.TEN, null, null, "cola", BigDecimal.ZERO,
                new BigDecimal("20.00"), null, 0, null, null, null, null, 1, 1, 0, null, 1,
                "2026-01-01 10:00:00", "2026-01-01 10:00:00")}, 0, true);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // The barcode 6901 reaches the main screen as an InputEvent on the bus. After idling, row
        // 0 of product_ls is Cola.
        BusProvider.getInstance().post(new InputEvent(0, "6901"));
        idle();

        ListView products = main.get().findViewById(R.id.product_ls);
        // The row is drawn with getView and its picture clicked. The detail page is then read from
        // the main screen's started-for-result queue.
        products.getAdapter().getView(0, null, products).findViewById(R.id.product_iv).performClick();
        idle();
        ShadowActivity.IntentForResult openedDetail = shadowOf(main.get()).getNextStartedActivityForResult();
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, openedDetail.intent).setup().get();

        // The cashier on duty may not discount: a wrong password allows nothing, the supervisor's does.
        detail.findViewById(R.id.product_discount_ll).performClick();
        authorize(detail, "1002", "wrong");
        // After the wrong password no screen has been started.
        assertNull(shadowOf(detail).getNextStartedActivityForResult());
        detail.findViewById(R.id.product_discount_ll).performClick();
        authorize(detail, "1002", "2468");
        ShadowActivity.IntentForResult openedDiscount = shadowOf(detail).getNextStartedActivityForResult();
        // The discount pop-up is opened from the detail page under request code 13.
        assertEquals(13, openedDiscount.requestCode);

        // 80 % is below the cashier's lowest discount (90): the supervisor's own lowest (50) allows it.
        PopProductDiscountActivity pop = Robolectric.buildActivity(PopProductDiscountActivity.class, openedDiscount.intent).setup().get();
        ((TextView) pop.findViewById(R.id.discount_percent_tv)).setText("80");
        // Worked number: 20.00 × 80 / 100 = 16.00, shown with two decimals as soon as the percent
        // is set.
        assertEquals("16.00", ((TextView) pop.findViewById(R.id.price_after_discount_tv)).getText().toString());
        pop.findViewById(R.id.key_ok).performClick();
        // Confirming a percent below the cashier's lowest asks for authorisation again. The
        // supervisor's login lets the pop-up finish with RESULT_OK.
        authorize(pop, "1002", "2468");
        assertEquals(Activity.RESULT_OK, shadowOf(pop).getResultCode());

        // Results go back in the reverse order of opening. The discount result goes to the detail
        // page first, choose_btn then finishes the detail page, and its result goes to the main
        // screen.
        shadowOf(detail).receiveResult(openedDiscount.intent, Activity.RESULT_OK, shadowOf(pop).getResultIntent());
        idle();
        detail.findViewById(R.id.choose_btn).performClick();
        idle();
        shadowOf(main.get()).receiveResult(openedDetail.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        idle();

        List<Product> lines = AppState.session.sellingData.products;
        // The scan left an undiscounted Cola line at 20.00. The discounted product becomes a
        // second line, with manual discount 80 and amount 16.00, rather than changing the first.
        assertEquals(2, lines.size());
        assertEquals(0, new BigDecimal("20.00").compareTo(lines.get(0).getAmount()));
        assertEquals(0, new BigDecimal("80").compareTo(lines.get(1).getManualDiscount()));
        assertEquals(0, new BigDecimal("16.00").compareTo(lines.get(1).getAmount()));
    }
}
