/*
 * Before each test, fills the shared AppState.colorSizeProducts with four variants (Red/Blue ×
 * S/M, each with sell price 80, buy price 40 and stock 1), and clears the list afterwards.
 * PopColorSizeBatchEditActivity is then opened with an intentTypeSetting extra, and the variants
 * it changed are read back from that same list. Type 1 sets one stock on all variants. Type 2
 * takes colour and size lists, lets a colour be picked in ColorSizeSelectActivity (whose result
 * the test passes back by hand), and applies the prices.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.printer.config.AppState;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductColorSize;

/**
 * The batch editor of a clothing style's colour/size variants (AppState.colorSizeProducts),
 * started with its intent extras as the product editor would; the cashier signed in may see buy
 * prices but not change stock.
 */
@RunWith(RobolectricTestRunner.class)
public class PopColorSizeBatchEditActivityTest {

    @Before
    public void setUp() {
        // The list is static and shared, so it is emptied first in case another test left variants
        // in it.
        AppState.colorSizeProducts.clear();
        long uid = 1;
        for (String color : new String[]{"Red", "Blue"}) {
            for (String size : new String[]{"S", "M"}) {
                // Uids run from 1 to 4 in the order Red S, Red M, Blue S, Blue M.
                SdkProduct variant = new SdkProduct(uid++);
                variant.setAttribute1(color);
                variant.setAttribute2(size);
                variant.setSellPrice(new BigDecimal(80));
                variant.setBuyPrice(new BigDecimal(40));
                variant.setStock(BigDecimal.ONE);
                AppState.colorSizeProducts.add(new Product(variant, BigDecimal.ONE));
            }
        }
    }

    @After
    public void tearDown() {
        AppState.colorSizeProducts.clear();
    }

    /**
     * Builds colour or size entries that have only their name set, as the pop's extras.
     */
    private static ArrayList<SdkProductColorSize> names(String... names) {
        ArrayList<SdkProductColorSize> list = new ArrayList<>();
        for (String name : names) {
            SdkProductColorSize entry = new SdkProductColorSize();
            entry.setName(name);
            list.add(entry);
        }
        return list;
    }

    @Test
    public void oneStockIsSetOnEveryVariantButNotWithoutOne() {
        PopColorSizeBatchEditActivity pop = Robolectric.buildActivity(PopColorSizeBatchEditActivity.class,
                new Intent().putExtra("intentTypeSetting", 1)).setup().get();
        TextView stock = pop.findViewById(R.id.stockInputTv);
        // With no stock typed, OK must show the enter-stock toast and leave the pop open.
        stock.setText("");
        pop.findViewById(R.id.key_ok).performClick();
        assertEquals(ManagerApp.getInstance().getString(R.string.enter_stock_first), ShadowToast.getTextOfLatestToast());
        // isFinishing being false shows that the empty input did not close the pop.
        assertFalse(pop.isFinishing());

        stock.setText("12");
        pop.findViewById(R.id.key_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pop).getResultCode());
        for (Product variant : AppState.colorSizeProducts) {
            // All four variants now hold 12; compareTo ignores scale.
            assertEquals(0, new BigDecimal(12).compareTo(variant.getSdkProduct().getStock()));
        }
    }

    @Test
    public void pricesGoToTheVariantsOfTheColourChosen() {
        PopColorSizeBatchEditActivity pop = Robolectric.buildActivity(PopColorSizeBatchEditActivity.class,
                new Intent().putExtra("intentTypeSetting", 2).putExtra("colorSelected", names("Red", "Blue"))
                        .putExtra("sizeSelected", names("S", "M"))).setup().get();
        pop.findViewById(R.id.colorRl).performClick();
        ShadowActivity.IntentForResult select = shadowOf(pop).getNextStartedActivityForResult();
        assertEquals(181, select.requestCode);
        ColorSizeSelectActivity colors = Robolectric.buildActivity(ColorSizeSelectActivity.class, select.intent).setup().get();
        ((ListView) colors.findViewById(R.id.item_ls)).performItemClick(null, 0, 0);
        // The picker's result is passed back by hand, since Robolectric does not deliver it.
        shadowOf(pop).receiveResult(select.intent, shadowOf(colors).getResultCode(), shadowOf(colors).getResultIntent());
        // Position 0 of the picker's list is Red, the first colour passed in.
        assertEquals("Red", ((TextView) pop.findViewById(R.id.colorTv)).getText().toString());

        ((TextView) pop.findViewById(R.id.sellprice_et)).setText("99");
        ((TextView) pop.findViewById(R.id.buyPriceInputTv)).setText("50");
        ((TextView) pop.findViewById(R.id.stockInputTv)).setText("7");
        pop.findViewById(R.id.key_ok).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(pop).getResultCode());
        List<Product> variants = AppState.colorSizeProducts;
        for (Product variant : variants) {
            boolean red = "Red".equals(variant.getSdkProduct().getAttribute1());
            // Only the Red variants (uids 1 and 2) take 99 and 50; the Blue ones keep 80 and 40.
            // intValue drops any scale before comparing.
            assertEquals(new BigDecimal(red ? 99 : 80).intValue(), variant.getSdkProduct().getSellPrice().intValue());
            assertEquals(new BigDecimal(red ? 50 : 40).intValue(), variant.getSdkProduct().getBuyPrice().intValue());
            // the stock needs a permission the cashier does not hold
            assertEquals(1, variant.getSdkProduct().getStock().intValue());
        }
    }

    @Test
    public void theAllColoursEntryPricesEveryVariant() {
        PopColorSizeBatchEditActivity pop = Robolectric.buildActivity(PopColorSizeBatchEditActivity.class,
                new Intent().putExtra("intentTypeSetting", 2).putExtra("colorSelected", names("Red", "Blue"))
                        .putExtra("sizeSelected", names("S", "M"))).setup().get();
        pop.findViewById(R.id.colorRl).performClick();
        ShadowActivity.IntentForResult select = shadowOf(pop).getNextStartedActivityForResult();
        ColorSizeSelectActivity colors = Robolectric.buildActivity(ColorSizeSelectActivity.class, select.intent).setup().get();
        ((ListView) colors.findViewById(R.id.item_ls)).performItemClick(null, 2, 2);
        // Position 2, after Red and Blue, is the entry the pop shows as all colours.
        shadowOf(pop).receiveResult(select.intent, shadowOf(colors).getResultCode(), shadowOf(colors).getResultIntent());
        assertEquals(pop.getString(R.string.all_color), ((TextView) pop.findViewById(R.id.colorTv)).getText().toString());

        ((TextView) pop.findViewById(R.id.sellprice_et)).setText("99");
        pop.findViewById(R.id.key_ok).performClick();
        for (Product variant : AppState.colorSizeProducts) {
            // With all colours chosen, all four variants take the sell price 99.
            assertEquals(99, variant.getSdkProduct().getSellPrice().intValue());
        }
    }
}
