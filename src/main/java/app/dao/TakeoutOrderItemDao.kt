/*
 * Stores takeout order line items in a local SQLite table and reads them back. createTable defines
 * the schema and two indexes. insertItem and updateItem both go through the private
 * toContentValues extension, which writes decimals as text and attribute lists as Gson JSON.
 * queryItems reads rows back by fixed column position and reverses those conversions, so the
 * column order in createTable is what ties the writer to the reader.
 */
package app.dao

import android.content.ContentValues
import cn.valririo.www.util.AmountFormatter
import cn.valririo.www.util.CursorUtil
import cn.valririo.www.util.JsonUtils
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.vo.ItemAttribute
import com.google.gson.reflect.TypeToken

object TakeoutOrderItemDao : BaseDao(){
    init {
        // Set in init so the name is in place before any method of this object runs.
        tableName = "takeoutorderItem"
    }

    override fun createTable(): Boolean {
        // queryItems reads positions 0 to 37 in exactly this order, so new columns belong at the
        // end and none may be moved. DECIMAL gives the column NUMERIC affinity in SQLite, so text
        // such as "1.50" is stored as the number 1.5 and reads back as "1.5".
        val createTableSql = """
            CREATE TABLE IF NOT EXISTS $tableName (
                id INTEGER PRIMARY KEY,
                orderId INTEGER,
                productUid INTEGER,
                productName VARCHAR,
                productBarcode VARCHAR,
                productQuantity DECIMAL(10,5),
                productPrice DECIMAL(10,5),
                eShopSellPrice DECIMAL(10,5), 
                productBuyPrice DECIMAL(10,5),
                productSellPrice DECIMAL(10,5),
                productEShopSellPrice DECIMAL(10,5),
                isCustomerDiscount INT(2) DEFAULT 0,
                customerDiscount DECIMAL(10,5),
                customerPrice DECIMAL(10,5),
                promotionRuleUid INTEGER,
                isCustomerPoint INT(2) DEFAULT 0,
                comment VARCHAR,
                boxNum INTEGER,
                boxPrice DECIMAL(10,5),
                unit VARCHAR,
                manualDiscount DECIMAL(10,5),
                productTotalProfit DECIMAL(10,5),
                productTotalAmount DECIMAL(10,5),
                productDiscount DECIMAL(10,5),
                discountTypes VARCHAR,
                orderItemAttributes TEXT DEFAULT '[]',
                packageNo VARCHAR,
                appliedCustomerPassProductUid INTEGER,
                isNeedPackage INT(2),
                sceneMarketingRule VARCHAR,
                state INT(2),
                packageComboGroupUid INTEGER,
                packageCount DECIMAL(10,5),
                packageUid INTEGER,
                cartId VARCHAR(127),
                productPackageUid INT(19) DEFAULT NULL,
                takeAwayNum DECIMAL(10,5) DEFAULT '0',
                totalAmount DECIMAL(10,5) DEFAULT NULL
                );
        """.trimIndent()
        // Every statement uses IF NOT EXISTS, so createTable can run on each start without error,
        // but an existing table keeps its old columns.
        database.execSQL(createTableSql)

        // The index statements name the table literally rather than through tableName.
        database.execSQL("CREATE INDEX IF NOT EXISTS `takeoutOrderItemProductNameIds` ON `takeoutorderItem` (`productName`);");
        database.execSQL("CREATE INDEX IF NOT EXISTS `takeoutOrderItemOrderId` ON `takeoutorderItem` (`orderId`);");

        return true;
    }

    fun insertItem(data: cn.valririo.www.vo.web_order.Item) {
        // The item's own id is written into the INTEGER PRIMARY KEY column, so the caller chooses
        // the id and an id already present conflicts with the primary key.
        database.insert(tableName, null, data.toContentValues())
    }

    /**
     * searchKeywords is a WHERE clause with ? placeholders that values fills; null for both
     * returns every row. Null columns selects all of them in table order, which the numeric
     * indexes below rely on. No match gives an empty list.
     */
    fun queryItems(searchKeywords: String?, values: Array<String>?): MutableList<cn.valririo.www.vo.web_order.Item> {
        val items = mutableListOf<cn.valririo.www.vo.web_order.Item>()
        val cursor: com.tencent.wcdb.Cursor? = database.query(tableName, null, searchKeywords, values, null, null, null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val item = cn.valririo.www.vo.web_order.Item().also {
                        it.id = cursor.getLong(0)
                        it.orderId = cursor.getLong(1)
                        it.productUid = cursor.getLong(2)
                        it.productName= cursor.getString(3)
                        it.productBarcode= cursor.getString(4)
                        // Decimal columns come back as text and go through
                        // AmountFormatter.parseAmount; a SQL NULL reaches it as null.
                        it.productQuantity= AmountFormatter.parseAmount(cursor.getString(5))
                        it.productPrice= AmountFormatter.parseAmount(cursor.getString(6))
                        it.eshopSellPrice= AmountFormatter.parseAmount(cursor.getString(7))

                        // This column alone is found by name through CursorUtil, and it is written
                        // with toDbStringPlain rather than toDbString.
                        it.productBuyPrice = CursorUtil.getBigDecimal(cursor, "productBuyPrice")

                        it.productSellPrice= AmountFormatter.parseAmount(cursor.getString(9))
                        it.productEShopSellPrice= AmountFormatter.parseAmount(cursor.getString(10))
                        // Booleans are stored as 1 or 0, and only 1 reads back as true, so NULL
                        // gives false.
                        it.isCustomerDiscount= cursor.getInt(11) == 1
                        it.customerDiscount= AmountFormatter.parseAmount(cursor.getString(12))
                        it.customerPrice= AmountFormatter.parseAmount(cursor.getString(13))
                        it.promotionRuleUid= cursor.getLong(14)
                        it.customerPoint= cursor.getInt(15) == 1
                        it.comment= cursor.getString(16)
                        it.boxNum= cursor.getInt(17)
                        it.boxPrice= AmountFormatter.parseAmount(cursor.getString(18))
                        it.unit= cursor.getString(19)
                        it.manualDiscount= AmountFormatter.parseAmount(cursor.getString(20))
                        it.productTotalProfit= AmountFormatter.parseAmount(cursor.getString(21))
                        it.productTotalAmount= AmountFormatter.parseAmount(cursor.getString(22))
                        it.productDiscount= AmountFormatter.parseAmount(cursor.getString(23))
                        it.discountTypes= cursor.getString(24)
                        // The TypeToken subclass lets Gson build ItemAttribute objects rather than
                        // untyped maps.
                        val attrType= TakeoutAttributeListType().type
                        it.attributes= JsonUtils.getGson().fromJson(cursor.getString(25), attrType)
                          // Attributes pass through formatAttributes here and again before writing
                          // in toContentValues.
                          AmountFormatter.formatAttributes(it.attributes);
                        it.packageNo= cursor.getString(26)
                        it.appliedCustomerPassProductUid= cursor.getLong(27)
                        it.isNeedPackage= cursor.getInt(28)
                        it.sceneMarketingRule= cursor.getString(29)
                        it.state= cursor.getInt(30)
                        it.packageComboGroupUid= cursor.getLong(31)
                        it.packageCount= NumberUtil.parseDecimal(cursor.getString(32))
                        it.packageUid= cursor.getLong(33)
                        it.cartId= cursor.getString(34)
                        // Looked up by name and assigned only when the cursor has this column;
                        // otherwise the item keeps its default.
                        val productPackageUidIndex = cursor.getColumnIndex("productPackageUid")
                        if (productPackageUidIndex != -1) {
                          it.setProductPackageUid(cursor.getLong(productPackageUidIndex));
                        }
                        it.takeAwayNum= AmountFormatter.parseAmount(cursor.getString(36))
                        // A NULL totalAmount leaves the field unset, matching toContentValues,
                        // which omits the column when the field is null.
                        if (!cursor.isNull(37)) {
                          it.setTotalAmount(AmountFormatter.parseAmount(cursor.getString(37)))
                        }
                    }
                    items.add(item)
                    cursor.moveToNext()
                }
            }
            cursor.close()
        }
        return items
    }



    /**
     * A subclass is needed because TypeToken only keeps its generic argument at runtime through a
     * subclass's signature.
     */
    class TakeoutAttributeListType : TypeToken<MutableList<ItemAttribute>>()

    /**
     * Maps each Item field to its column by name for both insert and update: decimals become
     * strings through NumberUtil, while ids, flags and text are stored as they are.
     */
    private fun cn.valririo.www.vo.web_order.Item.toContentValues(): ContentValues {
        val contentValues = ContentValues()
          contentValues.put("id", id)
          contentValues.put("orderId", orderId)
          contentValues.put("productUid", productUid)
          contentValues.put("productName", productName)
          contentValues.put("productBarcode", productBarcode)
          contentValues.put("productQuantity", NumberUtil.toDbString( productQuantity))
          contentValues.put("productPrice", NumberUtil.toDbString( productPrice))
          contentValues.put("eShopSellPrice", NumberUtil.toDbString( eshopSellPrice))
          contentValues.put("productBuyPrice", NumberUtil.toDbStringPlain( productBuyPrice))
          contentValues.put("productSellPrice", NumberUtil.toDbString( productSellPrice))
          contentValues.put("productEShopSellPrice", NumberUtil.toDbString( productEShopSellPrice))
          contentValues.put("isCustomerDiscount", isCustomerDiscount)
          contentValues.put("customerDiscount", NumberUtil.toDbString( customerDiscount))
          contentValues.put("customerPrice", NumberUtil.toDbString( customerPrice))
          contentValues.put("promotionRuleUid", promotionRuleUid)
          contentValues.put("isCustomerPoint", customerPoint)
          contentValues.put("comment", comment)
          contentValues.put("boxNum", boxNum)
          contentValues.put("boxPrice", NumberUtil.toDbString( boxPrice))
          contentValues.put("unit", unit)
          contentValues.put("manualDiscount", NumberUtil.toDbString( manualDiscount))
          contentValues.put("productTotalProfit", NumberUtil.toDbString( productTotalProfit))
          contentValues.put("productTotalAmount", NumberUtil.toDbString( productTotalAmount))
          contentValues.put("productDiscount", NumberUtil.toDbString( productDiscount))
          contentValues.put("discountTypes", discountTypes)
          AmountFormatter.formatAttributes(attributes)
          contentValues.put("orderItemAttributes", JsonUtils.getGson().toJson( attributes))
          contentValues.put("packageNo", packageNo)
          contentValues.put("appliedCustomerPassProductUid", appliedCustomerPassProductUid)
          contentValues.put("isNeedPackage", isNeedPackage)
          contentValues.put("sceneMarketingRule", sceneMarketingRule)
          contentValues.put("state", state)
          contentValues.put("packageComboGroupUid", packageComboGroupUid)
          contentValues.put("packageCount", NumberUtil.toDbString( packageCount))
          contentValues.put("packageUid", packageUid)
          contentValues.put("cartId", cartId)
          contentValues.put("productPackageUid", productPackageUid)
          contentValues.put("takeAwayNum", NumberUtil.toDbString( takeAwayNum))
        /**
         * Omitting a null totalAmount leaves it NULL on insert, and on update it keeps the stored
         * value instead of clearing it.
         */
        if (totalAmount!=null){
              contentValues.put("totalAmount", NumberUtil.toDbString( totalAmount))
          }
        return contentValues
    }

    fun updateItem(data: cn.valririo.www.vo.web_order.Item): Boolean {
        // Rewrites every column of the row with data.id, except a null totalAmount, and returns
        // true only if a row changed; an unknown id gives false and inserts nothing.
        return database.update(tableName, data.toContentValues(), "id=?", arrayOf(data.id.toString())) > 0
    }
}
