// Stand-in for WCDB's com.tencent.wcdb.database.SQLiteDatabase (WCDB ships only as native Android
// libraries). It hands every call on to android.database.sqlite.SQLiteDatabase. The wrapper stays one
// object for the app's life (the DAOs keep it); setDelegate swaps the database file under it.
package com.tencent.wcdb.database;

import android.content.ContentValues;
import android.database.CursorWrapper;
import android.os.CancellationSignal;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.SQLException;

/**
 * Forwards each call to an Android SQLiteDatabase held in a volatile field and wraps any cursor it
 * returns. Unlike WCDB, which opens its databases through static factory methods, this stub is
 * built around a database passed in. setDelegate can point it at another one, so holders of this
 * one wrapper reach the new file on their next call, while cursors already returned still read the
 * old one.
 */
public class SQLiteDatabase {
    public static final int CONFLICT_NONE = android.database.sqlite.SQLiteDatabase.CONFLICT_NONE;
    public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

    private volatile android.database.sqlite.SQLiteDatabase delegate;

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase delegate) {
        this.delegate = delegate;
    }

    public android.database.sqlite.SQLiteDatabase getDelegate() {
        return delegate;
    }

    public void setDelegate(android.database.sqlite.SQLiteDatabase delegate) {
        this.delegate = delegate;
    }

    private static Cursor wrap(android.database.Cursor cursor) {
        return cursor == null ? null : new WcdbCursor(cursor);
    }

    public void execSQL(String sql) {
        delegate.execSQL(sql);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return wrap(delegate.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return wrap(delegate.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return wrap(delegate.rawQuery(sql, selectionArgs));
    }

    public Cursor rawQuery(String sql, String[] selectionArgs, CancellationSignal cancellationSignal) {
        return wrap(delegate.rawQuery(sql, selectionArgs, cancellationSignal));
    }

    /** Returns -1 when the row can't be inserted, e.g. on a UNIQUE clash. */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return delegate.insert(table, nullColumnHack, values);
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        try {
            return delegate.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
        } catch (android.database.SQLException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return delegate.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return delegate.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        delegate.beginTransaction();
    }

    public void setTransactionSuccessful() {
        delegate.setTransactionSuccessful();
    }

    public void endTransaction() {
        delegate.endTransaction();
    }

    @Override
    public String toString() {
        return "SQLiteDatabase: " + (delegate == null ? "closed" : delegate.getPath());
    }

    private static final class WcdbCursor extends CursorWrapper implements Cursor {
        WcdbCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }
}
