/*
 * A single Kotlin object over the customerPrivilegeCardRule table. Its init sets the table name
 * used by queryRules and by BaseDao's helpers. createTable lays the table out during
 * DatabaseProvider.open, with UNIQUE(uid). queryRules maps rows to SyncCustomerPrivilegeCardRule
 * objects with uid and name.
 */
package app.dao

import cn.leapad.valririo.sync.entity.SyncCustomerPrivilegeCardRule

/** The rules of the customers' privilege cards. */
object CustomerPrivilegeCardRuleDao : BaseDao() {
    init {
        tableName = "customerPrivilegeCardRule"
    }

    override fun createTable(): Boolean {
        database.execSQL("CREATE TABLE IF NOT EXISTS customerPrivilegeCardRule (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, name TEXT, enable INTEGER, UNIQUE(uid));")
        return true
    }

    /**
     * use closes the cursor when the block ends or throws. With no ORDER BY, the row order is not
     * guaranteed.
     */
    fun queryRules(selection: String?, selectionArgs: Array<String>?): List<SyncCustomerPrivilegeCardRule> =
        database.query(tableName, arrayOf("uid", "name"), selection, selectionArgs, null, null, null).use { cursor ->
            val rules = ArrayList<SyncCustomerPrivilegeCardRule>()
            while (cursor.moveToNext()) {
                rules.add(SyncCustomerPrivilegeCardRule().apply {
                    uid = cursor.getLong(0)
                    name = cursor.getString(1)
                })
            }
            rules
        }
}
