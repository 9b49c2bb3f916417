package cn.valririo.www.android_phone_pos.activity.product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigDecimal;
import java.util.ArrayList;

import app.dao.ProductDao;
import app.printer.config.AppState;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;

/** The stock-check pop-up, opened by the main screen for a product of the database. */
@RunWith(RobolectricTestRunner.class)
public class PopProductCheckActivityTest {

    @Test
    public void theTypedQuantityComesBackAndTheMainScreenTakesIt() {
        SdkCategory category = new SdkCategory();
        category.setUid(10L);
        ProductDao.getInstance().insertProducts(new SdkProduct[]{new SdkProduct(1, category, null, null, "Cola", "6901",
                BigDecimal.ONE, new BigDecimal("3.50"), new BigDecimal(100), null, null, "cola", BigDecimal.ZERO,
                new BigDecimal("3.50"), null, 0, null, null, null, null, 1, 1, 0, null, 1, "2026-01-01 10:00:00",
                "2026-01-01 10:00:00")}, 0, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        SdkProduct cola = ProductDao.getInstance().findEnabledByUid(1);
        main.openProductCheck(new Product(cola, BigDecimal.ONE), new ArrayList<>(), "");
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PopProductCheckActivity.class.getName(), opened.intent.getComponent().getClassName());

        PopProductCheckActivity pop = Robolectric.buildActivity(PopProductCheckActivity.class, opened.intent).setup().get();
        pop.onKeyDown(KeyEvent.KEYCODE_7, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7));
        pop.findViewById(R.id.key_ok).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(pop).getResultCode());
        Intent result = shadowOf(pop).getResultIntent();
        Product checked = (Product) result.getSerializableExtra("product");
        assertEquals(0, new BigDecimal(7).compareTo(checked.getQty()));
        assertEquals("", result.getStringExtra("tag_from"));

        shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, new BigDecimal(7).compareTo(AppState.session.sellingData.products.get(0).getQty()));
        controller.pause().stop().destroy();
    }
}
