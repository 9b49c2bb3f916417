/*
 * Runs the whole app start under Robolectric and prints what the main screen shows. CloudApiServer
 * is started first, on the port in the settings' serverUrl. Catalogue rows are then written
 * straight into the database, and MainActivity is built and brought to its visible state. The main
 * looper runs until the store config arrives. Last, the window's view tree is walked and each
 * visible text and list row is printed, indented by depth. The server is stopped whatever happens.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import api.CloudApiServer;
import app.dao.DatabaseProvider;
import app.dao.ProductDao;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;
import settings.PosSettings;

/**
 * Starts the app as Android would, with Robolectric as the host: the manifest's Application
 * (ManagerApp: settings from pos.properties, sign-in, database), the cloud API stand-in on the
 * settings' port, then the launcher MainActivity; prints what the main screen shows.
 * A small catalogue is written to the database first; the main screen's first cloud sync adds
 * the store's changes from the stand-in.
 * Run: mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server must be listening before the activity is set up, because the screen's first
        // cloud sync calls this port during or right after setup.
        CloudApiServer server = CloudApiServer.start(java.net.URI.create(PosSettings.getServerUrl()).getPort());
        try {
            // Written before the activity is built, so the main screen finds these categories and
            // products when it first loads.
            writeCatalogue();
            // setup() takes the activity through create, start, resume and visible, so its view
            // tree exists once this returns.
            org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            // Runs the main-thread work that setup posted, including tasks delayed by up to two
            // seconds of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // the store's config answer lays the screen out again when it changes a switch or the currency sign
            api.CloudStandIn.idleUntil(() -> PosSettings.getString("storeConfig", null) != null);
            MainActivity activity = main.get();
            System.out.println("==== " + activity.getClass().getSimpleName() + " shows:");
            // Starts at the decor view so the whole window is printed; the indent grows by one
            // space for each level of nesting.
            print(activity.getWindow().getDecorView(), "");
        } finally {
            // In finally so the port is released even when setup or the wait throws.
            server.stop();
        }
    }

    /**
     * Two categories, uid 10 and 20, are inserted as raw rows with parentUid 0 and enable 1. Three
     * products follow through ProductDao: uids 1 and 2 under category 10, and uid 3 under category
     * 20.
     */
    private static void writeCatalogue() {
        String[][] categories = {{"10", "Drinks"}, {"20", "Bakery"}};
        for (String[] c : categories) {
            ContentValues row = new ContentValues();
            row.put("uid", Long.parseLong(c[0]));
            row.put("parentUid", 0L);
            row.put("name", c[1]);
            row.put("enable", 1);
            DatabaseProvider.getDatabase().insert("category", null, row);
        }
        ProductDao.getInstance().insertProducts(new SdkProduct[]{
                product(1, "Cola", "6901", 10, "3.50"), product(2, "Orange juice", "6902", 10, "5.00"),
                product(3, "Baguette", "6903", 20, "4.00")}, 0, true);
    }

    /**
     * Only the uid is set on the SdkCategory, which is enough to link the product to a category
     * row. The price string is turned into two of the BigDecimal arguments, and the lowercased
     * name fills another argument. Every other argument is the same for each product.
     */
    private static SdkProduct product(long uid, String name, String barcode, long categoryUid, String price) {
        SdkCategory category = new SdkCategory();
        category.setUid(categoryUid);
        return new SdkProduct(uid, category, null, null, name, barcode, BigDecimal.ONE, new BigDecimal(price),
                new BigDecimal(100), null, null, name.toLowerCase(), BigDecimal.ZERO, new BigDecimal(price), null, 0,
                null, null, null, null, 1, 1, 0, null, 1, "2026-01-01 10:00:00", "2026-01-01 10:00:00");
    }

    /** Each shown text, and each list's rows, indented by depth. */
    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Each row is built by the adapter's getView with no view to reuse, so every adapter row
        // is printed, not only those on screen. A null adapter prints 0 rows.
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            System.out.println(indent + "[list " + name(view) + ", " + (adapter == null ? 0 : adapter.getCount()) + " rows]");
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                System.out.println(indent + "  - " + texts(adapter.getView(i, null, (ViewGroup) view)));
            }
        } else if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            // The count is the adapter's item count, but only the children currently attached are
            // printed, so there can be fewer lines than rows.
            System.out.println(indent + "[list " + name(view) + ", " + ((RecyclerView) view).getAdapter().getItemCount() + " rows]");
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                System.out.println(indent + "  - " + texts(((ViewGroup) view).getChildAt(i)));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + " ");
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Empty texts are left out, so labels that are still blank do not clutter the output.
            System.out.println(indent + name(view) + ": " + ((TextView) view).getText());
        }
    }

    private static String texts(View row) {
        List<String> out = new ArrayList<>();
        collect(row, out);
        // Joins a row's texts in tree order, for example "Cola | 3.50".
        return String.join(" | ", out);
    }

    private static void collect(View view, List<String> out) {
        // A null row or a hidden view adds nothing to the row's texts.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static String name(View view) {
        // A view with no id prints its class name. Otherwise it prints its id's resource entry
        // name, so an id declared as @+id/total prints "total".
        return view.getId() == View.NO_ID ? view.getClass().getSimpleName()
                : view.getResources().getResourceEntryName(view.getId());
    }
}
