/*
 * Opens the picture preview for a product line with two images, starting at the second one. A
 * local HTTP server stands where the images are hosted and records each path requested. The test
 * steps the main looper until the second image has been asked for, then checks the name, the page
 * count, the indicator and the recorded request.
 */
package cn.valririo.www.android_phone_pos.activity.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import api.ApiConfig;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.AppointmentProductImage;
import common.PayNavigator;

/** The pictures taken for a line, opened full size from the one tapped, are fetched from the image host. */
@RunWith(RobolectricTestRunner.class)
public class PicturePreviewActivityTest {

    @Test
    public void showsTheProductsImagesFromTheOneTapped() throws Exception {
        // The pager scrolls to the picture tapped frame by frame as the clock goes on: idling the
        // looper runs the frames due by then, not the whole scroll at once.
        ShadowChoreographer.setPaused(true);
        // The server's threads add paths while the test thread reads the list, so a copy-on-write
        // list is used.
        List<String> fetched = new CopyOnWriteArrayList<>();
        // Port 0 lets the system choose a free port, which is read back below to build the image
        // URL prefix.
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/", exchange -> {
            fetched.add(exchange.getRequestURI().getPath());
            // Each request is recorded and answered 404 with no body (length -1); the test needs
            // only that the request was made, not the image itself.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        host.start();
        try {
            // The prefix ends in a slash, so the image key "p/b.jpg" is requested as the path
            // "/p/b.jpg".
            ApiConfig.imageUrlPrefix = "http://127.0.0.1:" + host.getAddress().getPort() + "/";
            SdkProduct sdkProduct = new SdkProduct(2);
            sdkProduct.setName("Juice");
            Product line = new Product(sdkProduct, BigDecimal.ONE);
            line.setImages(Arrays.asList(new AppointmentProductImage("p/a.jpg"), new AppointmentProductImage("p/b.jpg")));
            Activity detail = Robolectric.buildActivity(Activity.class).setup().get();

            // Index 1 is the second of the two images, which is why the indicator reads 2/2.
            PayNavigator.toProductImages(detail, line, 1);
            Intent opened = shadowOf(detail).getNextStartedActivity();
            PicturePreviewActivity preview = Robolectric.buildActivity(PicturePreviewActivity.class, opened).setup().get();
            long end = System.currentTimeMillis() + 10000;
            // Each pass moves the looper clock 100 ms to run the due frames, and sleeps 20 ms of
            // real time so the image request can reach the server. The loop gives up after 10 s.
            while (!fetched.contains("/p/b.jpg") && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }

            assertEquals("Juice", ((TextView) preview.findViewById(R.id.name_tv)).getText().toString());
            assertEquals(2, ((ViewPager2) preview.findViewById(R.id.vp)).getAdapter().getItemCount());
            assertEquals("2/2", ((TextView) preview.findViewById(R.id.indicator_tv)).getText().toString());
            assertTrue(fetched.toString(), fetched.contains("/p/b.jpg"));
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            host.stop(0);
        }
    }
}
