/*
 * Creates the producer table and reads its rows into SdkProducer objects. A lazily built,
 * synchronized singleton holds the database handle from DatabaseProvider, and createTable
 * refreshes that handle. queryEnabledProducers is queryProducers limited to rows whose enable
 * column is 1.
 */
package app.dao;

import android.database.Cursor;

import log.Logger;
import cn.valririo.www.vo.SdkProducer;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

public class ProducerDao {
    private static ProducerDao instance;
    private SQLiteDatabase database;

    private ProducerDao() {
        database = DatabaseProvider.getDatabase();
    }

    public synchronized static ProducerDao getInstance() {
        if (instance == null) {
            instance = new ProducerDao();
        }

        return instance;
    }

    public boolean createTable() {
        database = DatabaseProvider.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS producer (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INT(10)," +
                "uid INT(19) NOT NULL," +
                "number TEXT," +
                "name TEXT," +
                "tel TEXT," +
                "role TINYINT(4) NOT NULL," +
                "enable TINYINT(4) NOT NULL," +
                "createdDatetime TEXT," +
                "UNIQUE(uid));");

        return true;
    }

    /**
     * The text "1" matches rows holding the integer 1 because SQLite applies the column's integer
     * affinity to the comparison.
     */
    public ArrayList<SdkProducer> queryEnabledProducers() {
        return queryProducers("enable=?", new String[]{"1"});
    }

    /**
     * searchKeywords is a WHERE clause whose ? placeholders are filled from values in order; null
     * for both returns every row. The result is a new list, empty when nothing matches or the
     * cursor is null.
     */
    public ArrayList<SdkProducer> queryProducers(String searchKeywords, String[] values) {
        ArrayList<SdkProducer> result = new ArrayList<>();

        // The message prints the array's default toString (type and hash), not its elements.
        Logger.log("GGG database = " + database + ", tbname = producer, searchKeywords = " + searchKeywords + ", values = " + values);

        Cursor cursor = database.query("producer", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Column 0, the local id, is not read. Indexes 1 to 8 follow the createTable
                    // column order.
                    int userId = cursor.getInt(1);
                    long uid = cursor.getLong(2);
                    String number = cursor.getString(3);
                    String name = cursor.getString(4);
                    String tel = cursor.getString(5);
                    int role = cursor.getInt(6);
                    int enable = cursor.getInt(7);
                    String createdDatetime = cursor.getString(8);

                    SdkProducer producer = new SdkProducer();
                    producer.setUserId(userId);
                    producer.setUid(uid);
                    producer.setNumber(number);
                    producer.setName(name);
                    producer.setTel(tel);
                    producer.setRole(role);
                    producer.setEnable(enable);
                    producer.setCreatedDatetime(createdDatetime);

                    result.add(producer);

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return result;
    }
}
