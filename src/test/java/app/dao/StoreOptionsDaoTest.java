/*
 * Robolectric tests that open the app database before each case and check store-level persistence
 * through several DAO singletons: user options, appointment reminders, weighing-log upload state
 * and the AI model version text. Each case writes rows either through a DAO or with raw SQL on the
 * shared database handle, then reads them back through the DAO and compares fields. BigDecimal
 * values are compared with compareTo so that a stored scale, such as 1.250 against 1.25, does not
 * fail the check. The private helpers build appointments and rod records so each case sets only
 * the fields it checks.
 */
package app.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.printer.config.AppState;
import cn.leapad.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.AppointmentTable;
import cn.valririo.www.util.DateUtil2;
import cn.valririo.www.vo.AppointmentTableStatus;
import cn.valririo.www.vo.SdkUser;
import cn.valririo.www.vo.TagWeighLog;
import cn.valririo.www.vo.ai.AiCalculateRods;

import com.tencent.wcdb.database.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import settings.PosSettings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreOptionsDaoTest {

    /**
     * Handle taken once the database is open; it seeds tables with raw SQL that the DAOs under
     * test then read.
     */
    private SQLiteDatabase db;

    @Before
    public void openDatabase() {
        // Opening must come before getDatabase, and every test depends on this setup running
        // first.
        DatabaseProvider.open(RuntimeEnvironment.getApplication());
        db = DatabaseProvider.getDatabase();
    }

    @Test
    public void storeOptionsSavedAreTheOnlyOptionsReadBack() {
        // A row for user 1 is saved before the one for user 9, yet only one row is read back
        // below, so a later save is expected to replace the stored options rather than add a
        // second row.
        SyncUserOption first = new SyncUserOption();
        first.setUserId(1);
        UserOptionDao.getInstance().save(first);
        SyncUserOption option = new SyncUserOption();
        option.setUserId(9);
        option.setAmountExchangePoint(new BigDecimal("2.5"));
        option.setPopulateFromStore((byte) 1);
        option.setBalanceRoundingFen(1);
        option.setTaxFeeRate(new BigDecimal("0.06"));
        option.setKitchenPrinterTemplate("kitchen58");
        option.setChitPrinterTemplate80("chit80");
        option.setTicketPrinterTemplate110("ticket110");
        option.setBalanceWipeLimitPayMethods("1,2");
        option.setBalanceWipeMode(2);
        UserOptionDao.getInstance().save(option);

        // Null selection and arguments read every row.
        List<SyncUserOption> options = UserOptionDao.getInstance().query(null, null);

        assertEquals(1, options.size());
        SyncUserOption read = options.get(0);
        assertEquals(9, read.getUserId());
        // compareTo ignores scale, so 2.5 matches whatever scale the column hands back.
        assertEquals(0, new BigDecimal("2.5").compareTo(read.getAmountExchangePoint()));
        assertEquals(1, read.getPopulateFromStore());
        assertEquals(1, read.getBalanceRoundingFen());
        assertEquals(0, new BigDecimal("0.06").compareTo(read.getTaxFeeRate()));
        assertEquals("kitchen58", read.getKitchenPrinterTemplate());
        assertEquals("chit80", read.getChitPrinterTemplate80());
        assertEquals("ticket110", read.getTicketPrinterTemplate110());
        assertEquals("1,2", read.getBalanceWipeLimitPayMethods());
        assertEquals(2, read.getBalanceWipeMode());
    }

    @Test
    public void reservedTablesAreRemindedUntilCompleted() {
        // The appointments below link to table uids 1 to 3, so these rows exist for them.
        db.execSQL("INSERT INTO restaurantTable (uid) VALUES (1), (2), (3)");
        AppointmentDao dao = AppointmentDao.Companion.get();
        // Both saves use appointment uid 50, and deleteAndInsert replaces the first, so
        // appointment 50 ends with 6 people on table 2 only.
        dao.deleteAndInsert(appointment(50, in(10), 4, 1, 2));
        dao.deleteAndInsert(appointment(50, in(10), 6, 2));
        // Appointment 51 starts in 90 minutes: outside a 30-minute window, inside a 120-minute
        // one.
        dao.deleteAndInsert(appointment(51, in(90), 2, 3));

        // Within 30 minutes only appointment 50 (10 minutes away) qualifies, and it is left linked
        // to table 2 alone, giving one row with 6 people.
        List<AppointmentTableStatus> due = dao.findDueReminders(30);
        assertEquals(1, due.size());
        assertEquals(2, due.get(0).getTableUid());
        assertEquals(6, due.get(0).getNumberOfPeople());
        // A 120-minute window covers appointments 50 and 51, one table each, giving 2.
        assertEquals(2, dao.findDueReminders(120).size());

        // Once appointment 50 is completed it yields no reminder, leaving none within 30 minutes.
        dao.markCompleted(50);
        assertEquals(0, dao.findDueReminders(30).size());
    }

    /**
     * Formats now plus the given minutes, e.g. in(10) is ten minutes ahead; the long literal keeps
     * minutes * 60000 in long arithmetic.
     */
    private static String in(int minutes) {
        return DateUtil2.formatDateTime(new Date(System.currentTimeMillis() + minutes * 60_000L));
    }

    /**
     * Builds an appointment with one AppointmentTable link per given table uid; with no uids the
     * link list is empty.
     */
    private static Appointment appointment(long uid, String begin, int people, long... tableUids) {
        Appointment appointment = new Appointment();
        appointment.setUid(uid);
        appointment.setBeginDateTime(begin);
        appointment.setNumberOfPeople(people);
        List<AppointmentTable> tables = new ArrayList<>();
        for (long tableUid : tableUids) {
            AppointmentTable table = new AppointmentTable();
            table.setRestauranttableId(tableUid);
            tables.add(table);
        }
        appointment.setAppointmentTables(tables);
        return appointment;
    }

    @Test
    public void weighLogUploadStateIsUpdatedByUid() {
        // With no rows the DAO returns null, not an empty list.
        assertNull(TagWeighLogDao.getInstance().queryLogs(null, null, null));
        // Quantity is written as the text 1.250 so the read-back check also covers scale.
        db.execSQL("INSERT INTO tagweighlog (uid, operateType, productUid, productName, quantity, totalAmount, sentState, uploadCount, weightSn) "
                + "VALUES (7, 1, 100, 'Apples', '1.250', '6.25', 0, 0, 'W1'), (8, 1, 101, 'Pears', '0.5', '2', 0, 0, 'W2')");

        // After these two calls uid 7 is expected to have sentState 1 and uploadCount 3, while uid
        // 8 keeps sentState 0.
        TagWeighLogDao.getInstance().updateSentState(7, 1);
        TagWeighLogDao.getInstance().incrementUploadCount(7, 2);

        // Filtering on sentState 1 with a limit of 10 returns only uid 7.
        List<TagWeighLog> logs = TagWeighLogDao.getInstance().queryLogs("sentState=?", new String[]{"1"}, "10");
        assertEquals(1, logs.size());
        TagWeighLog log = logs.get(0);
        assertEquals(7, log.getUid());
        assertEquals("Apples", log.getProductName());
        // The stored 1.250 compares equal to 1.25.
        assertEquals(0, new BigDecimal("1.25").compareTo(log.getQuantity()));
        assertEquals(3, log.getUploadCount());
        assertEquals("W1", log.getWeightSn());
    }

    @Test
    public void modelVersionIsTheStoresLastModelChange() {
        // Logs in user 9, the same id the rods helper writes, before any model version is read.
        AppState.loginUser = new SdkUser();
        AppState.loginUser.setUserId(9);
        AiCalculateRodsDao dao = AiCalculateRodsDao.getInstance();
        // With no rods saved the text carries the Not updated marker and no version suffix.
        assertEquals("(model@Not updated)", dao.getModelVersionText());

        // The second save has a later rknn time and a null code time; the text is expected to show
        // the later rknn time, while the row keeps the first code time.
        dao.save(rods("2026-01-01 10:00:00", "2026-01-01 11:00:00"));
        dao.save(rods("2026-02-01 10:00:00", null));
        // This setting supplies the V3.1 suffix of the text.
        PosSettings.put("retailModelVersion", "3.1");

        assertEquals("(model@2026-02-01 10:00:00) V3.1", dao.getModelVersionText());
        // The null code time of the second save leaves the 11:00 code time from the first.
        assertEquals("2026-01-01 11:00:00", dao.queryRods(null, null).get(0).getCodeLastModifiedTime());
    }

    @Test
    public void savingRodsWithNoTimesKeepsTheStoredOnes() {
        AiCalculateRodsDao dao = AiCalculateRodsDao.getInstance();
        dao.save(rods("2026-01-01 10:00:00", "2026-01-01 11:00:00"));

        // An empty rknn time and a null code time; the stored 10:00 rknn time is expected to stay.
        dao.save(rods("", null));

        assertEquals("2026-01-01 10:00:00", dao.queryRods(null, null).get(0).getRknnLastModifiedTime());
    }

    /**
     * Builds a rods record for user 9 with the given times; either may be null or empty.
     */
    private static AiCalculateRods rods(String rknnTime, String codeTime) {
        AiCalculateRods rods = new AiCalculateRods();
        rods.setUserId(9);
        rods.setRknnLastModifiedTime(rknnTime);
        rods.setCodeLastModifiedTime(codeTime);
        return rods;
    }
}
