package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;

import app.printer.config.AppState;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import common.PayNavigator;

/** The manual discount of a cart line, opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PopProductDiscountActivityTest {
    private ActivityController<MainActivity> main;

    @After
    public void tearDown() {
        main.pause().stop().destroy();
        AppState.session.sellingData.products.clear();
    }

    @Test
    public void aTypedDiscountLowersTheLinesPrice() {
        AppState.cashierData = new CashierData(new SdkCashier());
        main = Robolectric.buildActivity(MainActivity.class).setup();
        SdkProduct cola = new SdkProduct(1, null, null, null, "Cola", "6901", BigDecimal.ONE, new BigDecimal("20.00"),
                BigDecimal.TEN, null, null, "cola", BigDecimal.ZERO, null, null, 0,
                null, null, null, null, 1, 1, 0, null, 1, null, null);
        AppState.session.sellingData.products.add(new Product(cola, BigDecimal.ONE));
        AppState.session.recalculate();

        PayNavigator.toProductDiscount(main.get(), AppState.session.sellingData.products.get(0));
        ShadowActivity.IntentForResult opened = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(13, opened.requestCode);
        PopProductDiscountActivity pop = Robolectric.buildActivity(PopProductDiscountActivity.class, opened.intent).setup().get();
        ((TextView) pop.findViewById(R.id.discount_percent_tv)).setText("80");
        TextView priceAfterDiscount = pop.findViewById(R.id.price_after_discount_tv);
        assertEquals(0, new BigDecimal("16").compareTo(new BigDecimal(priceAfterDiscount.getText().toString())));
        pop.findViewById(R.id.key_ok).performClick();

        Product line = (Product) shadowOf(pop).getResultIntent().getSerializableExtra("product");
        AppState.session.sellingData.products.set(0, line);
        AppState.session.recalculate();
        assertEquals(new BigDecimal("16.00"), line.getAmount());
    }

    @Test
    public void aDiscountBelowTheCashiersLowestWaitsForAnAuthorizerWithALowerOne() {
        SdkCashier cashier = new SdkCashier();
        cashier.setLowestDiscount(90);
        AppState.cashierData = new CashierData(cashier);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        SdkProduct cola = new SdkProduct(1, null, null, null, "Cola", "6901", BigDecimal.ONE, new BigDecimal("20.00"),
                BigDecimal.TEN, null, null, "cola", BigDecimal.ZERO, null, null, 0,
                null, null, null, null, 1, 1, 0, null, 1, null, null);
        PayNavigator.toProductDiscount(main.get(), new Product(cola, BigDecimal.ONE));
        PopProductDiscountActivity pop = Robolectric.buildActivity(PopProductDiscountActivity.class,
                shadowOf(main.get()).getNextStartedActivityForResult().intent).setup().get();
        ((TextView) pop.findViewById(R.id.discount_percent_tv)).setText("80");
        pop.findViewById(R.id.key_ok).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(pop.isFinishing());
        assertTrue(pop.getSupportFragmentManager().findFragmentByTag("AuthDialogFragment") instanceof AuthDialogFragment);

        SdkCashier authorizer = new SdkCashier();
        authorizer.setLowestDiscount(70);
        new PopProductDiscountActivity$ConfirmActionListener$DiscountAuthCallback(
                new PopProductDiscountActivity$ConfirmActionListener(pop)).onAuthorized(authorizer);
        Product line = (Product) shadowOf(pop).getResultIntent().getSerializableExtra("product");
        assertEquals(0, new BigDecimal("80").compareTo(line.getManualDiscount()));
    }
}
