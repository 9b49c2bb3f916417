/*
 * Fills tables of the local database, by raw SQL or through the DAOs, and checks what the
 * marketing DAOs read back: gift packages on sale with their gift lines, customer face features
 * kept by save, customer-management settings mapped column by column, and the tables that opening
 * the database creates. Each test opens the database first and keeps its handle for raw inserts.
 */
package app.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import cn.leapad.valririo.sync.entity.SyncCustomerManagement;
import cn.valririo.www.util.DateUtil2;
import cn.valririo.www.vo.SdkGiftPackage;
import cn.valririo.www.vo.SdkGiftPackageItem;
import cn.valririo.www.vo.face.CustomerFaceOfflineInfo;

import com.pospalface.bean.FeatureWithFaceID;
import com.tencent.wcdb.database.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomerMarketingDaoTest {

    private SQLiteDatabase db;

    @Before
    public void openDatabase() {
        DatabaseProvider.open(RuntimeEnvironment.getApplication());
        db = DatabaseProvider.getDatabase();
    }

    @Test
    public void availableGiftPackagesAreOnSaleNowWithTheirNamedGifts() {
        // One hour either side of now, in the same text format as the package dates, so package
        // 2's window is open now and package 3's start lies ahead.
        String past = DateUtil2.formatDateTime(new Date(System.currentTimeMillis() - 3_600_000));
        String future = DateUtil2.formatDateTime(new Date(System.currentTimeMillis() + 3_600_000));
        db.execSQL("INSERT INTO giftPackage VALUES (1, 9, 'open', '10.5', 1, 1, NULL, NULL)");
        db.execSQL("INSERT INTO giftPackage VALUES (2, 9, 'in window', '8', 0, 1, '" + past + "', '" + future + "')");
        db.execSQL("INSERT INTO giftPackage VALUES (3, 9, 'not yet', '8', 0, 1, '" + future + "', NULL)");
        db.execSQL("INSERT INTO giftPackage VALUES (4, 9, 'hidden', '8', 0, 0, NULL, NULL)");
        db.execSQL("INSERT INTO giftPackage VALUES (5, 9, 'free', '0', 0, 1, NULL, NULL)");
        // Coupon 70 is enabled and coupon 71 is not; gift lines of package 1 name both of them.
        db.execSQL("INSERT INTO promotionCoupon (uid, name, enable) VALUES (70, 'Ten off', 1), (71, 'Old', 0)");
        db.execSQL("INSERT INTO customerPrivilegeCardRule (uid, name, enable) VALUES (80, 'Gold', 1)");
        // Package 1 gets five gift lines, and three are expected back: the giftType 0 line with
        // quantity 20, coupon 70 and card 80; the line for disabled coupon 71 and the giftType 7
        // line are expected absent.
        db.execSQL("INSERT INTO giftPackageItem (userId, giftPackageUid, giftType, giftUserId, giftUid, quantity) VALUES "
                + "(9, 1, 0, 0, 0, '20'), (9, 1, 2, 9, 70, '2'), (9, 1, 2, 9, 71, '1'), (9, 1, 24, 9, 80, '1'), (9, 1, 7, 9, 1, '1')");

        List<SdkGiftPackage> packages = GiftPackageDao.getInstance().getAvailableGiftPackages();

        List<String> names = new ArrayList<>();
        for (SdkGiftPackage giftPackage : packages) {
            names.add(giftPackage.getName());
        }
        // Packages 3 to 5 are expected left out: 3 starts an hour ahead, 4 has 0 in the sixth
        // column where the others have 1, and 5 has a price of 0.
        assertEquals(List.of("open", "in window"), names);
        List<SdkGiftPackageItem> items = packages.get(0).getGiftPackageItems();
        assertEquals(3, items.size());
        assertEquals("Balance", items.get(0).getName());
        // compareTo, because BigDecimal.equals also compares scale and would fail 20 against
        // 20.00.
        assertEquals(0, new BigDecimal("20").compareTo(items.get(0).getQuantity()));
        assertEquals("Coupon: Ten off", items.get(1).getName());
        assertEquals("Privilege card: Gold", items.get(2).getName());
    }

    @Test
    public void customerFaceIsInsertedUpdatedAndRemovedBySave() {
        CustomerFaceOfflineDao dao = CustomerFaceOfflineDao.INSTANCE;
        CustomerFaceOfflineInfo face = face("c1", new byte[]{1, 2}, "2026-01-01 10:00:00");
        // Saving c1, then c2, then c1 again with a new feature is expected to update c1's row in
        // place, leaving two rows.
        dao.save(face);
        dao.save(face("c2", new byte[]{5}, "2026-01-02 10:00:00"));
        face.setFeature(Base64.encodeToString(new byte[]{3, 4, 5}, Base64.NO_WRAP));
        dao.save(face);

        assertEquals(2, dao.count());
        List<FeatureWithFaceID> found = dao.queryByKeywords("customerUid=?", new String[]{"c1"});
        assertEquals(1, found.size());
        assertEquals("c1", found.get(0).getFaceID());
        // Three bytes, so c1's second save replaced its 2-byte feature.
        assertEquals(3, found.get(0).getFeature().length);
        // The expected last query time is the latest update time saved, c2's, even though c1 was
        // saved after it.
        assertEquals("2026-01-02 10:00:00", dao.getLastQueryTime());

        // Saving with a null feature is expected to delete that customer's row rather than keep an
        // empty one.
        face.setFeature(null);
        dao.save(face);
        assertEquals(1, dao.count());
        dao.clearAll();
        assertNull(dao.getLastQueryTime());
    }

    /**
     * Builds a face with the given uid and update time and the feature as Base64 without line
     * breaks; both user ids are fixed at 9.
     */
    private static CustomerFaceOfflineInfo face(String customerUid, byte[] feature, String time) {
        CustomerFaceOfflineInfo face = new CustomerFaceOfflineInfo();
        face.setCustomerUid(customerUid);
        face.setFeature(Base64.encodeToString(feature, Base64.NO_WRAP));
        face.setUpdateDateTime(time);
        face.setUserId(9);
        face.setCustomerUserId(9);
        return face;
    }

    @Test
    public void membershipSettingsAreReadByColumn() {
        // Each column gets a distinct value, so a getter that reads the wrong column fails its
        // assertion.
        db.execSQL("INSERT INTO customermanagement (userId, membershipCardImagePath, promotionCouponUidForFresher, "
                + "promotionCouponUidForTicketComment, rewardPointForFresher, defaultCategoryUidForFresher, rewardPointForReferrer, "
                + "rewardCouponUidForReferrer, customerDayType, customerDay, customerDayPointMultiple, defaultCategoryUidForClient, customerDays) "
                + "VALUES (9, 'card.png', 11, 12, 50, 13, 30, 14, 2, 8, '1.5', 15, '8,18')");

        List<SyncCustomerManagement> settings = CustomerManagementDao.getInstance().queryCustomers("userId=?", new String[]{"9"});

        assertEquals(1, settings.size());
        SyncCustomerManagement s = settings.get(0);
        assertEquals(11, s.getPromotionCouponUidForFresher());
        assertEquals(30, s.getRewardPointForReferrer());
        assertEquals(2, s.getCustomerDayType());
        assertEquals(8, s.getCustomerDay());
        // Stored as the text '1.5' and read back as a BigDecimal.
        assertEquals(0, new BigDecimal("1.5").compareTo(s.getCustomerDayPointMultiple()));
        assertEquals("8,18", s.getCustomerDays());
    }

    @Test
    public void openingTheDatabaseLaysOutTheMarketingTables() {
        // These tables are expected right after open, before any test data is written.
        for (String table : new String[]{"customerbabytag", "customergroupcateext", "autoupgraderule", "promotiongradientdiscount",
                "promotionrulecustomercategory", "promotionShareRuleOrder", "SceneMarketingProductSelectionRuleItem",
                "SceneMarketingRewardRule", "queuenumbersetting", "passproduct", "shoppingCardRule"}) {
            assertTrue(table, DatabaseProvider.tableExists(table));
        }
    }
}
