// Stand-in for WCDB's com.tencent.wcdb.Cursor (WCDB ships only as native Android libraries).
// WCDB cursors are Android cursors, so callers may hand them to code typed on android.database.Cursor.
package com.tencent.wcdb;

public interface Cursor extends android.database.Cursor {
}
