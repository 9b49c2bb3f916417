package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.dao.DatabaseProvider;
import app.dao.ProductDao;
import app.printer.config.AppConfig;
import app.printer.config.AppState;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;
import mode.ActiveMode;

/** A scanned barcode looked up in the catalogue: found, it goes to the current mode; not found, adding one asks for the permission. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeLookupTaskTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private final List<Product> added = new ArrayList<>();

    @Before
    public void setUp() {
        DatabaseProvider.open(RuntimeEnvironment.getApplication());
        SdkCategory category = new SdkCategory();
        category.setUid(10);
        SdkProduct cola = new SdkProduct(1, category, null, null, "Cola", "6901", BigDecimal.ONE, new BigDecimal("3.5"),
                BigDecimal.TEN, null, null, "cola", BigDecimal.ZERO, new BigDecimal("3.5"), null, 0,
                null, null, null, null, 1, 1, 0, null, 1, "2026-01-01 10:00:00", "2026-01-01 10:00:00");
        ProductDao.getInstance().insertProducts(new SdkProduct[]{cola}, 0, true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.currentState = new ActiveMode() {
            public void onEnter() { }
            public void addProduct(Product product) { added.add(product); }
            public void confirm() { }
            public boolean canLeave() { return true; }
        };
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        AppConfig.canAddProduct = false;
    }

    private Cursor search(String barcode) {
        return ProductDao.getInstance().queryCategoryProducts(barcode, 1, -999, false, AppState.session.mode, true);
    }

    @Test
    public void aScannedBarcodeOfOneProductGoesToTheCurrentMode() {
        new BarcodeLookupTask(activity, search("6901"), "6901", new InputEvent(0, "6901")).run();

        assertEquals(1, added.size());
        assertEquals(1, added.get(0).getSdkProduct().getUid());
        assertTrue(activity.isBarcodeScanning);
    }

    @Test
    public void anUnknownBarcodeOffersToAddAProductBehindThePermission() {
        AppConfig.canAddProduct = true;
        AppState.cashierData = new CashierData();
        AppState.cashierData.setLoginCashier(new SdkCashier());
        new BarcodeLookupTask(activity, search("0000"), "0000", new InputEvent(0, "0000")).run();
        ShadowLooper.idleMainLooper();
        assertTrue(added.isEmpty());
        WarningDialogFragment dialog = (WarningDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("WarningDialogFragment");
        assertNotNull(dialog);

        new AuthCheckListener(new BarcodeLookupTask(activity, null, "0000", new InputEvent(0, "0000"))).onConfirm(null);
        ShadowLooper.idleMainLooper();
        Fragment auth = activity.getSupportFragmentManager().findFragmentByTag("AuthDialogFragment");
        assertTrue(auth instanceof AuthDialogFragment);
    }
}
