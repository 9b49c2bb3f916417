// Stand-in for WCDB's com.tencent.wcdb.SQLException: unchecked, thrown for SQL failures
// (e.g. a constraint clash in SQLiteDatabase.insertWithOnConflict).
package com.tencent.wcdb;

public class SQLException extends RuntimeException {
    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
