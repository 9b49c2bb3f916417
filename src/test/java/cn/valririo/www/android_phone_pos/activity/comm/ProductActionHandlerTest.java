/*
 * Sends products through ProductActionHandler and reads the resulting cart lines from
 * AppState.session.sellingData. setUp gives each test a fresh CheckoutState and a new BaseActivity
 * for the handler, so the carts do not mix across tests. The tests cover three cases: a
 * serial-numbered line kept apart from a plain line of the same product, a product listed in
 * exProducts held until the cashier confirms a warning dialog, and stock limits applied with a
 * user option set.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import app.printer.config.AppState;
import checkout.CheckoutState;
import checkout.SellingData;
import cn.leapad.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

/** Picked products run through the handler chain into the cart. */
@RunWith(RobolectricTestRunner.class)
public class ProductActionHandlerTest {
    private ProductActionHandler handler;
    private BaseActivity activity;

    @Before
    public void setUp() {
        // A fresh session per test, so every cart starts empty.
        AppState.session = new CheckoutState();
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The handler is bound to this activity, and its warning dialogs are shown on that
        // activity's fragment manager.
        handler = ProductActionHandler.create(activity);
    }

    @After
    public void tearDown() {
        // Only withoutSellingBelowZeroAShortProductStaysOut sets the option. It is static, so it
        // is cleared for later tests.
        AppState.userOption = null;
    }

    /**
     * Builds a product from its uid, price and stock, named "P" followed by the uid.
     */
    private static SdkProduct product(long uid, String price, String stock) {
        SdkProduct p = new SdkProduct(uid);
        p.setName("P" + uid);
        p.setSellPrice(new BigDecimal(price));
        p.setStock(new BigDecimal(stock));
        return p;
    }

    @Test
    public void aSerialNumberedLineStaysApartFromTheSameProduct() {
        SdkProduct cola = product(1, "3.50", "10");
        handler.handleProduct(new Product(cola, BigDecimal.ONE));
        Product serial = new Product(cola, BigDecimal.ONE);
        serial.setEnableSn(1);
        serial.setProductSn("SN-1");
        // Same product and quantity as the first line, but with a serial number set.
        handler.handleProduct(serial);

        SellingData cart = AppState.session.sellingData;
        // The two lines stay separate instead of being merged into one line of quantity 2.
        assertEquals(2, cart.products.size());
        assertEquals("SN-1", cart.products.get(1).getProductSn());
    }

    @Test
    public void anExProductWaitsForTheCashiersAnswerOnce() {
        SdkProduct own = product(3, "5", "10");
        // Product uid 3 is listed in exProducts, so adding it goes through the warning first.
        AppState.session.sellingData.exProducts.add(3L);
        handler.handleProduct(new Product(own, BigDecimal.ONE));
        ShadowLooper.idleMainLooper();
        // Nothing has reached the cart while the dialog waits.
        assertTrue(AppState.session.sellingData.products.isEmpty());

        WarningDialogFragment dialog = (WarningDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("WarningDialogFragment");
        dialog.getDialog().findViewById(R.id.confirm_btn).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming records the choice as 1 and adds the line.
        assertEquals(1, AppState.session.sellingData.exProductChoice);
        assertEquals(1, AppState.session.sellingData.products.size());

        // The second add skips the dialog, since a choice was already made, and raises the
        // quantity of the existing line from 1 to 2.
        handler.handleProduct(new Product(own, BigDecimal.ONE));
        assertEquals(0, new BigDecimal("2").compareTo(AppState.session.sellingData.products.get(0).getQty()));
    }

    @Test
    public void withoutSellingBelowZeroAShortProductStaysOut() {
        SyncUserOption option = new SyncUserOption();
        // stockBelowZero is set to 1 on the option for this test.
        option.setStockBelowZero(1);
        AppState.userOption = option;
        SdkProduct tea = product(2, "2", "1");
        handler.handleProduct(new Product(tea, BigDecimal.ONE));
        // The tea's stock is 1, so this second unit is refused.
        handler.handleProduct(new Product(tea, BigDecimal.ONE));

        assertEquals(1, AppState.session.sellingData.products.size());
        assertEquals(0, BigDecimal.ONE.compareTo(AppState.session.sellingData.products.get(0).getQty()));
        assertTrue(ShadowToast.showedToast("Not enough stock"));

        // The stock counts every line of the product, here one line per serial number.
        SdkProduct phone = product(4, "99", "2");
        for (int i = 1; i <= 3; i++) {
            Product serial = new Product(phone, BigDecimal.ONE);
            serial.setEnableSn(1);
            serial.setProductSn("SN-" + i);
            handler.handleProduct(serial);
        }
        // The count is 3: the tea line plus two phone lines. The third serial number is refused
        // because the phone's stock is 2.
        assertEquals(3, AppState.session.sellingData.products.size());
    }
}
