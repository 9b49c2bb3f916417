package cn.valririo.www.android_phone_pos.activity.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigDecimal;

import app.dao.ProductDao;
import app.printer.config.AppState;
import cn.valririo.www.android_phone_pos.activity.product.PopProductCheckWithStockActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkUser;

/** In flow-out mode the main screen opens the quantity pop-up with stock for a picked product. */
@RunWith(RobolectricTestRunner.class)
public class FlowOutQuantityTest {

    @After
    public void tearDown() {
        AppState.session.mode = 1;
        AppState.session.products.clear();
        AppState.flowOutTarget = null;
        AppState.loginUser = null;
    }

    @Test
    public void thePickedProductsFlowOutQuantityGoesIntoTheFlowList() {
        SdkCategory category = new SdkCategory();
        category.setUid(10L);
        ProductDao.getInstance().insertProducts(new SdkProduct[]{new SdkProduct(1, category, null, null, "Cola", "6901",
                BigDecimal.ONE, new BigDecimal("3.50"), new BigDecimal(100), null, null, "cola", BigDecimal.ZERO,
                new BigDecimal("3.50"), null, 0, null, null, null, null, 1, 1, 0, null, 1, "2026-01-01 10:00:00",
                "2026-01-01 10:00:00")}, 0, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        AppState.loginUser = new SdkUser();
        AppState.flowOutTarget = new SdkUser();
        AppState.flowOutTarget.setCompany("Branch");
        main.onActivityResult(2, Activity.RESULT_OK, null);
        main.currentState.addProduct(new Product(ProductDao.getInstance().findEnabledByUid(1), null));

        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PopProductCheckWithStockActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals("FlowOut", opened.intent.getStringExtra("tag_from"));
        PopProductCheckWithStockActivity pop = Robolectric.buildActivity(PopProductCheckWithStockActivity.class, opened.intent).setup().get();
        pop.onKeyDown(KeyEvent.KEYCODE_5, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
        pop.findViewById(R.id.key_ok).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(pop).getResultCode());
        main.onActivityResult(opened.requestCode, Activity.RESULT_OK, shadowOf(pop).getResultIntent());
        assertEquals(1, AppState.session.products.size());
        assertEquals(0, new BigDecimal(5).compareTo(AppState.session.products.get(0).getQty()));
        controller.pause().stop().destroy();
    }
}
