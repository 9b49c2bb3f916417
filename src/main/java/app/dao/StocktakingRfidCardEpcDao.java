/*
 * Records which RFID card EPC values were captured for a product within a stocktaking scheme task.
 * It builds on BaseDao, whose tableName and db fields the constructor sets. Rows can be removed
 * per task or per single EPC, added, or replaced, and queryCardEpcs returns only the EPC strings
 * of the matching rows. Write methods are synchronized on the shared instance, so replaceEpc's
 * delete followed by insert runs without another writer on this object in between.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.vo.StocktakingSchemeTaskResultOfRfidCardEpc;

import java.util.ArrayList;

/**
 * 库存盘点任务结果RFID卡EPC数据表操作
 */
public class StocktakingRfidCardEpcDao extends BaseDao {

    private static StocktakingRfidCardEpcDao instance;

    private StocktakingRfidCardEpcDao() {
        tableName = "stocktakingschemetaskresultofrfidcardepc";
        db = DatabaseProvider.getDatabase();
    }

    public synchronized static StocktakingRfidCardEpcDao getInstance() {
        if (instance == null) {
            instance = new StocktakingRfidCardEpcDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        db = DatabaseProvider.getDatabase();
        // The UNIQUE key on task, product and EPC means that inserting a triple already stored is
        // rejected, which is why replaceEpc deletes the match first.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                + "`id` INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "`schemetaskUserId` INT (10) NOT NULL,"
                + "`schemetaskUid` BIGINT(19) NOT NULL,"
                + "`stocktakingschemetaskresultId` BIGINT(19) NOT NULL,"
                + "`productUid` BIGINT(19) NOT NULL,"
                + "`rfidCardEpc` varchar(32) NOT NULL,"
                + "UNIQUE(schemetaskUid,productUid,rfidCardEpc)"
                + ");");
        return true;
    }

    /**
     * Removes every EPC row of the given task, across all products.
     */
    public synchronized void deleteByTask(long schemeTaskUid) {
        String whereClause = "schemetaskUid=?";
        String[] whereArgs = new String[]{String.valueOf(schemeTaskUid)};
        db.delete(tableName, whereClause, whereArgs);
    }

    public synchronized void deleteEpc(StocktakingSchemeTaskResultOfRfidCardEpc epc) {
        String whereClause = "schemetaskUid=? AND productUid=? AND rfidCardEpc=?";
        String[] whereArgs = new String[]{epc.getSchemetaskUid() + "", epc.getProductUid() + "", epc.getRfidCardEpc()};
        db.delete(tableName, whereClause, whereArgs);
    }

    public synchronized void insertEpc(StocktakingSchemeTaskResultOfRfidCardEpc epc) {
        ContentValues values = new ContentValues();
        values.put("schemetaskUserId", epc.getSchemetaskUserId());
        values.put("schemetaskUid", epc.getSchemetaskUid());
        values.put("stocktakingschemetaskresultId", epc.getStocktakingschemetaskresultId());
        values.put("productUid", epc.getProductUid());
        values.put("rfidCardEpc", epc.getRfidCardEpc());
        db.insert(tableName, null, values);
    }

    /**
     * Deletes any row with the same task, product and EPC, then inserts the new values, so fields
     * outside the key, such as the result id and user id, take the new values.
     */
    public synchronized void replaceEpc(StocktakingSchemeTaskResultOfRfidCardEpc epc) {
        deleteEpc(epc);
        insertEpc(epc);
    }

    public ArrayList<String> queryCardEpcs(String selection, String[] selectionArgs) {
        ArrayList<String> taskPdtRfidCardEpcList = new ArrayList<>();
        Cursor cursor = db.query(tableName, null, selection, selectionArgs, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Column 5 is rfidCardEpc in CREATE order, with id at 0. A null selection
                    // returns the EPCs of every row, and duplicates across tasks are kept.
                    String rfidCardEpc = cursor.getString(5);
                    taskPdtRfidCardEpcList.add(rfidCardEpc);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return taskPdtRfidCardEpcList;
    }

}
