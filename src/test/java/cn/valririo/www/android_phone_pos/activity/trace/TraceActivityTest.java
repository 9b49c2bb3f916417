/*
 * Runs the receiving screen against CloudStandIn and the reader singleton. bind() stores a
 * tag-to-product binding; readTag() places the tag in the reader's field, taps the read icon and
 * waits for the screen's receive list to settle. The outcome is read from two places: the binding
 * status on the receive list's entry and the card status stored for the tag. setUp stores two
 * products and builds the screen; tearDown destroys it, takes the tags out of the reader and stops
 * the cloud, since both outlive a test.
 */
package cn.valririo.www.android_phone_pos.activity.trace;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.math.BigDecimal;

import api.CloudStandIn;
import app.dao.ProductDao;
import cn.leapad.valririo.sync.entity.SyncUhfRfidProductBinding;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.hardware.uhf.UhfReader;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;
import dao.SyncUhfRfidProductBindingDao;
import receive.TraceReceiveControllerKt;

/**
 * Goods received by their RFID tags, as the receiving screen is started: the reader (stand-in)
 * hears the tags in its field; a tag that is due is reported received to the cloud ERP
 * (stand-in), one past its period is reported to the supply warehouse as not taken.
 */
@RunWith(RobolectricTestRunner.class)
public class TraceActivityTest {
    private CloudStandIn cloud;
    private ActivityController<TraceActivity> controller;

    @Before
    public void setUp() throws IOException {
        cloud = new CloudStandIn("");
        ProductDao.getInstance().insertProducts(new SdkProduct[]{product(1, "Beef", "6901"), product(2, "Baguette", "6902")}, 0, true);
        controller = Robolectric.buildActivity(TraceActivity.class).setup();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // The reader is a singleton, so a tag left placed would be heard by the next test's
        // screen.
        UhfReader.getInstance().removeTag("E280-0001");
        UhfReader.getInstance().removeTag("E280-0002");
        cloud.stop();
    }

    /**
     * Both products sit in category 10; their names and barcodes differ so that two bindings can
     * name different products.
     */
    private static SdkProduct product(long uid, String name, String barcode) {
        SdkCategory category = new SdkCategory();
        category.setUid(10L);
        return new SdkProduct(uid, category, null, null, name, barcode, BigDecimal.ONE, new BigDecimal("30"), new BigDecimal(100),
                null, null, name.toLowerCase(), BigDecimal.ZERO, new BigDecimal("30"), null, 0, null, null, null, null, 1, 1, 0,
                null, 1, "2026-01-01 10:00:00", "2026-01-01 10:00:00");
    }

    private static void bind(String epc, String periodDate) {
        bind(epc, periodDate, 1);
    }

    /**
     * Each binding is saved with card status 1; the tests read a received tag as status 2 and a
     * refused one as still 1.
     */
    private static void bind(String epc, String periodDate, long productUid) {
        SyncUhfRfidProductBinding binding = new SyncUhfRfidProductBinding();
        binding.setProductUid(productUid);
        binding.setUserId(1001);
        binding.setRfidCardEpc(epc);
        binding.setRfidCardStatus(1);
        binding.setPeriodDate(periodDate);
        binding.setWeight(new BigDecimal("1.2"));
        SyncUhfRfidProductBindingDao.save(binding);
    }

    /**
     * Reads the first stored binding for the tag; with none stored, get(0) throws.
     */
    private static int cardStatus(String epc) {
        return SyncUhfRfidProductBindingDao.query("rfidCardEpc=?", new String[]{epc}).get(0).getRfidCardStatus();
    }

    private void readTag(String epc) {
        UhfReader.getInstance().placeTag(epc);
        controller.get().findViewById(R.id.reader_iv).performClick();
        // Waits until the list has an entry, its first entry's status is no longer 0 and the tip
        // panel is hidden, so the asserts see a finished read rather than one still under way.
        CloudStandIn.idleUntil(() -> !TraceReceiveControllerKt.getReceiveList().isEmpty()
                && TraceReceiveControllerKt.getReceiveList().get(0).getBinding().getStatus() != 0
                && controller.get().findViewById(R.id.tip_ll).getVisibility() != android.view.View.VISIBLE);
    }

    @Test
    public void aTagDueIsReceived() {
        // A period in 2099 is still ahead, so the tag counts as due: its entry goes to 1 and, once
        // the cloud call is done, its card goes to 2.
        bind("E280-0001", "2099-01-01 00:00:00");
        readTag("E280-0001");
        CloudStandIn.idleUntil(() -> cardStatus("E280-0001") == 2);
        assertEquals(1, TraceReceiveControllerKt.getReceiveList().get(0).getBinding().getStatus());
    }

    @Test
    public void twoTagsInTheFieldTogetherAreBothReceived() {
        bind("E280-0001", "2099-01-01 00:00:00");
        bind("E280-0002", "2099-01-01 00:00:00", 2);
        // The first tag is placed without a tap; the single read started for the second tag must
        // hear both.
        UhfReader.getInstance().placeTag("E280-0001");
        readTag("E280-0002");
        CloudStandIn.idleUntil(() -> cardStatus("E280-0001") == 2 && cardStatus("E280-0002") == 2);
        assertEquals(2, TraceReceiveControllerKt.getReceiveList().size());
    }

    @Test
    public void aTagPastItsPeriodIsReportedNotTaken() {
        // The period is already past, so the entry is marked -1 and the card keeps status 1.
        bind("E280-0001", "2020-01-01 00:00:00");
        readTag("E280-0001");
        assertEquals(-1, TraceReceiveControllerKt.getReceiveList().get(0).getBinding().getStatus());
        assertEquals(1, cardStatus("E280-0001"));
    }
}
