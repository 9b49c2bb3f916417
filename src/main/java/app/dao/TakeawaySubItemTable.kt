/*
 * Stores the sub-items of takeaway order items, one row each, and reads them back. insert turns
 * prices and amounts into strings through NumberUtil and turns attributes into JSON through the
 * shared gson. query reads columns by position in createTable's order, parses amounts with
 * AmountFormatter and turns the JSON back into ItemAttribute lists. insert and query must change
 * together when a column is added or moved.
 */
package app.dao

import android.content.ContentValues
import cn.valririo.www.util.AmountFormatter
import cn.valririo.www.util.CursorUtil
import cn.valririo.www.util.JsonUtils
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.vo.ItemAttribute
import cn.valririo.www.vo.web_order.ProductOrderItemTakeawaySubItem
import com.google.gson.reflect.TypeToken

object TakeawaySubItemTable : BaseDao() {

    /**
     * One gson serves both insert and query, so attributes are read with the same settings they
     * were written with.
     */
    private val gson = JsonUtils.getGson()

    override fun createTable(): Boolean {
        // id INTEGER PRIMARY KEY aliases the rowid, so the id set by insert is kept as is and a
        // repeated id fails to insert. attributes defaults to an empty JSON list.
        database.execSQL(
            """CREATE TABLE IF NOT EXISTS $tableName (
            id INTEGER PRIMARY KEY,
            productOrderId INTEGER,
            productOrderItemId INTEGER,
            productName VARCHAR,
            productUid INTEGER,
            productBarcode VARCHAR,
            comment VARCHAR,
            eShopSellPrice DECIMAL(10,5),
            productEShopSellPrice DECIMAL(10,5),
            productBuyPrice DECIMAL(10,5),
            productSellPrice DECIMAL(10,5),
            productTotalAmount DECIMAL(10,5),
            productTotalProfit DECIMAL(10,5),
            productQuantity DECIMAL(10,5),
            manualDiscount DECIMAL(10,5),
            discountTypes VARCHAR,
            attributes TEXT DEFAULT '[]'
            );
        """.trimIndent()
        )
        return true
    }

    fun insert(data: ProductOrderItemTakeawaySubItem) {
        val values = ContentValues()
        with(data) {
            values.put("id", getId())
            values.put("productOrderId", getProductOrderId())
            values.put("productOrderItemId", getProductOrderItemId())
            values.put("productName", getProductName())
            values.put("productUid", getProductUid())
            values.put("productBarcode", getProductBarcode())
            values.put("comment", getComment())
            values.put("eShopSellPrice", NumberUtil.toDbString(geteShopSellPrice()))
            values.put("productEShopSellPrice", NumberUtil.toDbString(getProductEShopSellPrice()))
            // Only the buy price is written with toPriceString, and query reads it back by column
            // name through CursorUtil rather than by position.
            values.put("productBuyPrice", NumberUtil.toPriceString(getProductBuyPrice()))
            values.put("productSellPrice", NumberUtil.toDbString(getProductSellPrice()))
            values.put("productTotalAmount", NumberUtil.toDbString(getProductTotalAmount()))
            values.put("productTotalProfit", NumberUtil.toDbString(getProductTotalProfit()))
            values.put("productQuantity", NumberUtil.toDbString(getProductQuantity()))
            values.put("manualDiscount", NumberUtil.toDbString(getManualDiscount()))
            values.put("discountTypes", getDiscountTypes())
            // Null attributes leave the column out, so the '[]' default is stored and query parses
            // it into an empty list rather than null.
            getAttributes()?.let {
                values.put("attributes", gson.toJson(it))
            }
        }
        database.insert(tableName, null, values)
    }

    fun query(
        searchKeywords: String?,
        values: Array<String>?
    ): List<ProductOrderItemTakeawaySubItem> {
        val list = arrayListOf<ProductOrderItemTakeawaySubItem>()
        val cursor = database.query(
            tableName,
            null,
            searchKeywords,
            values,
            null,
            null,
            null
        )
        // The TypeToken keeps the List<ItemAttribute> element type that erasure drops, so gson
        // builds ItemAttribute objects instead of generic maps.
        val attributeListType = object : TypeToken<List<ItemAttribute>>() {}.type
        cursor?.run {
            if (moveToFirst()) {
                while (!isAfterLast) {
                    val subItem = ProductOrderItemTakeawaySubItem().apply {
                        setId(getLong(0))
                        setProductOrderId(getLong(1))
                        setProductOrderItemId(getLong(2))
                        setProductName(getString(3))
                        setProductUid(getLong(4))
                        setProductBarcode(getString(5))
                        setComment(getString(6))
                        seteShopSellPrice(AmountFormatter.parseAmount(getString(7)))
                        setProductEShopSellPrice(AmountFormatter.parseAmount(getString(8)))
                        // this@run passes the cursor itself, since inside apply this refers to the
                        // sub-item.
                        setProductBuyPrice(CursorUtil.getBigDecimal(this@run, "productBuyPrice"))
                        setProductSellPrice(AmountFormatter.parseAmount(getString(10)))
                        setProductTotalAmount(AmountFormatter.parseAmount(getString(11)))
                        setProductTotalProfit(AmountFormatter.parseAmount(getString(12)))
                        setProductQuantity(AmountFormatter.parseAmount(getString(13)))
                        setManualDiscount(AmountFormatter.parseAmount(getString(14)))
                        setDiscountTypes(getString(15))
                        setAttributes(gson.fromJson(getString(16), attributeListType))
                    }
                    list.add(subItem)
                    moveToNext()
                }
            }
            close()
        }
        return list
    }

    /**
     * Runs at object load, so tableName is set before createTable or any query uses it.
     */
    init {
        tableName = "takeoutOrderItemTakeawaySubItem"
    }


}
