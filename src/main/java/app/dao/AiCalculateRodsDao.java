/*
 * Keeps one row per user id that records two last-modified time strings, and formats the stored
 * model time for display. The shared instance is built lazily under a class-level lock.
 * createTable must run before any query so the table exists, and it also replaces the database
 * handle the constructor took. Every read goes through queryRods, which maps rows by column
 * position. save does an update-or-insert keyed on userId, which matches the UNIQUE(userId)
 * constraint in the table definition.
 */
package app.dao;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.ai.AiCalculateRods;
import app.printer.config.AppState;
import feature.FeatureConfig;
import settings.PosSettings;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class AiCalculateRodsDao {
    private static AiCalculateRodsDao instance;
    /**
     * Taken in the constructor and replaced on each createTable call, so every later query or
     * write uses whichever handle was set last.
     */
    private SQLiteDatabase db;

    private AiCalculateRodsDao() {
        db = DatabaseProvider.getDatabase();
    }

    public synchronized static AiCalculateRodsDao getInstance() {
        if (instance == null) {
            instance = new AiCalculateRodsDao();
        }
        return instance;
    }

    public boolean createTable() {
        db = DatabaseProvider.getDatabase();
        // IF NOT EXISTS leaves an existing table and its rows as they are. UNIQUE(userId) means a
        // second insert for the same user is rejected, which is why save looks for an existing row
        // before choosing insert.
        db.execSQL("CREATE TABLE IF NOT EXISTS tableAiCalculateRods ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userId INTEGER,"
                + "rknnLastModifiedTime TEXT,"
                + "codeLastModifiedTime TEXT,"
                + "UNIQUE(userId)"
                + ");");
        return true;
    }

    // 获取修改时间
    public String getModelVersionText() {
        // Only the first matching row is used. Example: stored time "T" with the version flag on
        // and retail version 3 gives "(model@T) V3". With the flag off it gives "(model@T)". With
        // no row for the user, the fixed "Not updated" label is returned.
        String selection = "userId=?";
        // Requires AppState.loginUser to be set.
        String[] selectionArgs = new String[]{AppState.loginUser.getUserId() + ""};
        List<AiCalculateRods> aiCalculateRodsList = queryRods(selection, selectionArgs);
        if (ListUtil.isNotEmpty(aiCalculateRodsList)) {
            String postfix = "";
            if (FeatureConfig.shouldShowVersion()) {
                postfix = " V" + PosSettings.getRetailModelVersion();
            }
            return "(model@" + aiCalculateRodsList.get(0).getRknnLastModifiedTime() + ")" + postfix;
        } else {
            return "(model@Not updated)";
        }
    }

    // 获取修改时间
    public String getRknnLastModifiedTime2() {
        // Unlike the method above, this returns the raw stored time. It returns an empty string
        // when the user has no row or the stored time is null, and it also dereferences the
        // logged-in user to build the filter.
        String selection = "userId=?";
        String[] selectionArgs = new String[]{AppState.loginUser.getUserId() + ""};
        List<AiCalculateRods> aiCalculateRodsArrayList = queryRods(selection, selectionArgs);
        if (ListUtil.isNotEmpty(aiCalculateRodsArrayList)
                && aiCalculateRodsArrayList.get(0).getRknnLastModifiedTime() != null) {
            return aiCalculateRodsArrayList.get(0).getRknnLastModifiedTime();
        }
        return "";
    }

    public synchronized void save(AiCalculateRods aiCalculateRods) {
        // The lookup uses the user id carried by the argument, not the logged-in user, so callers
        // can save rows for any user.
        final List<AiCalculateRods> aiCalculateRodsArrayList = this.queryRods("userId=?", new String[]{aiCalculateRods.getUserId() + ""});

        if (ListUtil.isNotEmpty(aiCalculateRodsArrayList)) {
            ContentValues values = new ContentValues();
            // On update, only non-empty strings are written, so an empty or null time keeps the
            // stored value. If both times are empty, no update is issued at all.
            if (StringUtil.isNotEmpty(aiCalculateRods.getRknnLastModifiedTime())) {
                values.put("rknnLastModifiedTime", aiCalculateRods.getRknnLastModifiedTime());
            }
            if (StringUtil.isNotEmpty(aiCalculateRods.getCodeLastModifiedTime())) {
                values.put("codeLastModifiedTime", aiCalculateRods.getCodeLastModifiedTime());
            }
            if (values.size() > 0) {
                db.update("tableAiCalculateRods", values, "userId=?", new String[]{aiCalculateRods.getUserId() + ""});
            }
        } else {
            // On insert, all three columns are written exactly as given, including null times.
            ContentValues values = new ContentValues();
            values.put("userId", aiCalculateRods.getUserId());
            values.put("rknnLastModifiedTime", aiCalculateRods.getRknnLastModifiedTime());
            values.put("codeLastModifiedTime", aiCalculateRods.getCodeLastModifiedTime());
            db.insert("tableAiCalculateRods", null, values);
        }
    }

    public List<AiCalculateRods> queryRods(String selection, String[] selectionArgs) {
        List<AiCalculateRods> aiCalculateRodsArrayList = new ArrayList<>();
        // A null projection returns every column in table order, so index 0 is id and indices 1 to
        // 3 follow the CREATE statement. Adding or reordering columns would shift these reads.
        Cursor c = db.query("tableAiCalculateRods", null, selection, selectionArgs, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    int userId = c.getInt(1);
                    String rknnLastModifiedTime = c.getString(2);
                    String codeLastModifiedTime = c.getString(3);
                    AiCalculateRods aiCalculateRods = new AiCalculateRods();
                    aiCalculateRods.setUserId(userId);
                    aiCalculateRods.setRknnLastModifiedTime(rknnLastModifiedTime);
                    aiCalculateRods.setCodeLastModifiedTime(codeLastModifiedTime);
                    aiCalculateRodsArrayList.add(aiCalculateRods);
                    c.moveToNext();
                }
            }
            // The cursor is closed once reading ends. An empty result yields an empty list rather
            // than null.
            c.close();
        }
        return aiCalculateRodsArrayList;
    }

}
