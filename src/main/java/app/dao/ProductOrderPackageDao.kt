/*
 * Stores the package lines of orders in a local table and reads them back as
 * SdkProductOrderPackage objects. insert writes every decimal through NumberUtil.formatDecimal,
 * and readPackage parses them back with NumberUtil.parseDecimal, reading columns by their position
 * in the CREATE statement. updateRefundQuantity changes only the refund quantity of rows matching
 * an order number and package uid. sumProductAmount loads an order's packages and totals their
 * amounts, scaling down refunded lines in memory without writing them back.
 */
package app.dao

import android.content.ContentValues
import cn.valririo.www.util.ListUtil
import cn.valririo.www.util.NumberUtil
import cn.valririo.www.vo.SdkProductOrderPackage
import com.tencent.wcdb.Cursor
import java.math.BigDecimal
import java.math.RoundingMode

object ProductOrderPackageDao : BaseDao(){
    init {
        tableName = "productorderpackage"
    }

    override fun createTable(): Boolean {
        // readPackage reads by column index in exactly this order, with id at 0 and comment at 25.
        // Any added or reordered column must be mirrored there. There is no unique constraint, so
        // repeated inserts create duplicate rows.
        val createProductOrderPackage = "CREATE TABLE IF NOT EXISTS $tableName (" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT," +
                "`userId` INT(10) NOT NULL," +
                "`productOrderId` INT(10) NOT NULL," +
                "`orderNo` VARCHAR(32) NOT NULL," +
                "`productUid` BIGINT(19) NOT NULL," +
                "`productName` VARCHAR(255) DEFAULT NULL," +
                "`productQuantity` DECIMAL(10,2) DEFAULT NULL," +
                "`eShopSellPrice` DECIMAL(10,2) DEFAULT NULL," +
                "`productBuyPrice` DECIMAL(10,2) DEFAULT NULL," +
                "`productSellPrice` DECIMAL(10,2) DEFAULT NULL," +
                "`productTotalProfit` DECIMAL(10,2) DEFAULT NULL," +
                "`productTotalAmount` DECIMAL(10,2) DEFAULT NULL," +
                "`productDiscount` DECIMAL(10,2) DEFAULT NULL," +
                "`isCustomerDiscount` INT(1) DEFAULT NULL," +
                "`customerDiscount` DECIMAL(10,2) DEFAULT NULL," +
                "`customerPrice` DECIMAL(10,2) DEFAULT NULL," +
                "`isCustomerPoint` SMALLINT(1) DEFAULT NULL," +
                "`usedPoint` DECIMAL(10,2) DEFAULT NULL," +
                "`discountTypes` VARCHAR(5000) DEFAULT NULL," +
                "`packageUserId` INT(10) DEFAULT NULL," +
                "`packageUid` BIGINT(19) DEFAULT NULL," +
                "`packageOptionName` VARCHAR(50) DEFAULT NULL," +
                "`state` SMALLINT(4) NOT NULL DEFAULT 0," +
                "`refundQuantity` DECIMAL(10,2) DEFAULT '0.00'," +
                "`refundState` SMALLINT(4) DEFAULT '-2'," +
                "`comment` VARCHAR(300) DEFAULT NULL" +
                ");"

        database.execSQL(createProductOrderPackage)
        return true
    }

    /**
     * Returns without writing when no row matches. Otherwise every row with this orderNo and
     * packageUid gets the same refundQuantity, and no other column changes.
     */
    fun updateRefundQuantity(productOrderPackage: SdkProductOrderPackage) {
        val list = query("orderNo=? AND packageUid=?", arrayOf(productOrderPackage.orderNo, productOrderPackage.packageUid.toString()))
        if (list.isEmpty()) {
            return
        }

        val contentValues = ContentValues()
        contentValues.put("refundQuantity", NumberUtil.formatDecimal(productOrderPackage.refundQuantity))
        database.update(tableName, contentValues, "orderNo=? AND packageUid=?", arrayOf(productOrderPackage.orderNo, productOrderPackage.packageUid.toString()))
    }

    /**
     * Sums productTotalAmount over the order's packages, with an empty order giving ZERO. A line
     * with a positive refund is prorated by remaining/original quantity. For example, quantity 3,
     * refund 1 and total 30.00 give 10.000000000 per unit and 20.000000000 remaining. If the
     * refund exceeds the quantity, the remainder is negative, so the line keeps its full total.
     * The adjusted values go only into the returned sum and are not saved.
     */
    fun sumProductAmount(webOrderNo: String): BigDecimal {
        var result = BigDecimal.ZERO
        val packList = query("orderNo=?", arrayOf(webOrderNo))

        if (ListUtil.isNotEmpty(packList)) {

            for (orderPackage in packList) {
                val oriProductQuantity = orderPackage.productQuantity
                val refundQuantity = orderPackage.refundQuantity

                if (refundQuantity != null && refundQuantity.signum() > 0) {
                    // 计算剩余套餐数量
                    val productQuantity = oriProductQuantity.subtract(refundQuantity)

                    // Inside this branch the original quantity is at least a positive refund, so the
                    // divisor below is always positive.
                    if (productQuantity.signum() >= 0) {
                        // 计算剩余商品总额(本地修改一下套餐商品的数量和总额)
                        val temp = orderPackage.productTotalAmount.divide(oriProductQuantity, 9, RoundingMode.HALF_UP)
                        val productTotalAmount = productQuantity.multiply(temp)

                        // These assignments change only the loaded objects, so the stored row
                        // still holds the original quantity and total.
                        orderPackage.productQuantity = productQuantity
                        orderPackage.productTotalAmount = productTotalAmount
                        orderPackage.productTotalProfit = productTotalAmount
                    }
                }

                result = result.add(orderPackage.productTotalAmount)
            }
        }

        return result
    }

    /**
     * Writes userId as 0 whatever the object holds. isCustomerPoint is stored as 1 or 0, and
     * readPackage converts it back by comparing with 1. Decimals are formatted into strings so
     * that parseDecimal can read them back.
     */
    fun insert(productOrderPackage: SdkProductOrderPackage) {
        val cv = ContentValues()
        cv.put("userId", 0)
        cv.put("productOrderId", productOrderPackage.productOrderId)
        cv.put("orderNo", productOrderPackage.orderNo)
        cv.put("productUid", productOrderPackage.productUid)
        cv.put("productName", productOrderPackage.productName)
        cv.put("productQuantity", NumberUtil.formatDecimal(productOrderPackage.productQuantity))
        cv.put("eShopSellPrice", NumberUtil.formatDecimal(productOrderPackage.eShopSellPrice))
        cv.put("productBuyPrice", NumberUtil.formatDecimal(productOrderPackage.productBuyPrice))
        cv.put("productSellPrice", NumberUtil.formatDecimal(productOrderPackage.productSellPrice))
        cv.put("productTotalProfit", NumberUtil.formatDecimal(productOrderPackage.productTotalProfit))
        cv.put("productTotalAmount", NumberUtil.formatDecimal(productOrderPackage.productTotalAmount))
        cv.put("productDiscount", NumberUtil.formatDecimal(productOrderPackage.productDiscount))
        cv.put("isCustomerDiscount", productOrderPackage.isCustomerDiscount)
        cv.put("customerDiscount", NumberUtil.formatDecimal(productOrderPackage.customerDiscount))
        cv.put("customerPrice", NumberUtil.formatDecimal(productOrderPackage.customerPrice))
        cv.put("isCustomerPoint", if (productOrderPackage.isCustomerPoint) 1 else 0)
        cv.put("usedPoint", NumberUtil.formatDecimal(productOrderPackage.usedPoint))
        cv.put("discountTypes", productOrderPackage.discountTypes)
        cv.put("packageUserId", productOrderPackage.packageUserId)
        cv.put("packageUid", productOrderPackage.packageUid)
        cv.put("packageOptionName", productOrderPackage.packageOptionName)
        cv.put("state", productOrderPackage.state)
        cv.put("refundQuantity", NumberUtil.formatDecimal(productOrderPackage.refundQuantity))
        cv.put("refundState", productOrderPackage.refundState)
        cv.put("comment", productOrderPackage.comment)
        database.insert(tableName, null, cv)
    }

    /**
     * Selecting "*" returns columns in table order, which the positional reads in readPackage
     * depend on. If nothing matches, the result is an empty list.
     */
    fun query(searchKeywords: String?, values: Array<String>): ArrayList<SdkProductOrderPackage> {
        val list = ArrayList<SdkProductOrderPackage>(16)
        val cursor = database.query(tableName, arrayOf("*"), searchKeywords, values, null, null, null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    list.add(readPackage(cursor))

                    cursor.moveToNext()
                }
            }
            cursor.close()
        }

        return list
    }

    private fun readPackage(cursor: Cursor): SdkProductOrderPackage {
        // 第0列为自增id，从第1列开始读取
        val userId = cursor.getInt(1)
        val productOrderId = cursor.getInt(2)
        val orderNo = cursor.getString(3)
        val productUid = cursor.getLong(4)
        val productName = cursor.getString(5)
        // Decimal columns are read as strings and turned back into numbers by
        // NumberUtil.parseDecimal, mirroring formatDecimal in insert.
        val productQuantity = NumberUtil.parseDecimal(cursor.getString(6))
        val eShopSellPrice = NumberUtil.parseDecimal(cursor.getString(7))
        val productBuyPrice = NumberUtil.parseDecimal(cursor.getString(8))
        val productSellPrice = NumberUtil.parseDecimal(cursor.getString(9))
        val productTotalProfit = NumberUtil.parseDecimal(cursor.getString(10))
        val productTotalAmount = NumberUtil.parseDecimal(cursor.getString(11))
        val productDiscount = NumberUtil.parseDecimal(cursor.getString(12))
        val isCustomerDiscount = cursor.getInt(13)
        val customerDiscount = NumberUtil.parseDecimal(cursor.getString(14))
        val customerPrice = NumberUtil.parseDecimal(cursor.getString(15))
        val isCustomerPoint = cursor.getInt(16)
        val usedPoint = NumberUtil.parseDecimal(cursor.getString(17))
        val discountTypes = cursor.getString(18)

        val packageUserId = cursor.getInt(19)
        val packageUid = cursor.getLong(20)
        val packageOptionName = cursor.getString(21)
        val state = cursor.getInt(22)
        val refundQuantity = NumberUtil.parseDecimal(cursor.getString(23))
        val refundState = cursor.getInt(24)
        val comment = cursor.getString(25)

        val productOrderPackage = SdkProductOrderPackage()
        productOrderPackage.userId = userId
        productOrderPackage.productOrderId = productOrderId
        productOrderPackage.orderNo = orderNo
        productOrderPackage.productUid = productUid
        productOrderPackage.productName = productName
        productOrderPackage.productQuantity = productQuantity
        productOrderPackage.eShopSellPrice = eShopSellPrice
        productOrderPackage.productBuyPrice = productBuyPrice
        productOrderPackage.productSellPrice = productSellPrice
        productOrderPackage.productTotalProfit = productTotalProfit
        productOrderPackage.productTotalAmount = productTotalAmount
        productOrderPackage.productDiscount = productDiscount
        productOrderPackage.isCustomerDiscount = isCustomerDiscount
        productOrderPackage.customerDiscount = customerDiscount
        productOrderPackage.customerPrice = customerPrice
        // Any stored value other than 1 reads back as false.
        productOrderPackage.isCustomerPoint = isCustomerPoint == 1
        productOrderPackage.usedPoint = usedPoint
        productOrderPackage.discountTypes = discountTypes
        productOrderPackage.packageUserId = packageUserId
        productOrderPackage.packageUid = packageUid
        productOrderPackage.packageOptionName = packageOptionName
        productOrderPackage.state = state
        productOrderPackage.refundQuantity = refundQuantity
        productOrderPackage.refundState = refundState
        productOrderPackage.comment = comment
        return productOrderPackage
    }

}
