/*
 * Checks conditions from the shared AppState.customerPointRule and whether a product list carries
 * a point-exchange discount. isWithinLimitDate returns true when date limits are off or unset.
 * Otherwise it compares today with limitDate according to limitDateType, and it returns false for
 * a missing type, an empty limit or an unknown type. hasPointExchangeProduct stops at the first
 * product whose discountTypes include CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT.
 */
@file:JvmName("PointRuleUtil")

package cn.valririo.www.util

import app.printer.config.AppState
import log.Logger
import cn.leapad.valririo.checkout.vo.DiscountType
import cn.valririo.www.mo.Product

/**
 * 积分规则未启用日期限制时返回 true；启用时按限制类型判断当前日期是否符合
 * （1=日期区间，2=每月几号，3=星期几）
 */
fun isWithinLimitDate(): Boolean {
    if (AppState.customerPointRule?.enableLimitDate == null || AppState.customerPointRule.enableLimitDate != 1) {
        return true
    }
    // Limits are enabled but no type is set, so the rule never applies.
    val limitDateType = AppState.customerPointRule.limitDateType ?: return false
    val limitDate = AppState.customerPointRule.limitDate
    if (!StringUtil.isNotEmpty(limitDate)) {
        return false
    }
    when (limitDateType) {
        1 -> {
            val strs: List<String> = limitDate.split('~')
            // A limit without exactly one '~' falls through to the final false.
            if (strs.size == 2) {
                val nowDate = DateUtil2.getNowDateStr()
                // Strings are compared, not dates. Both ends are inclusive, and this is correct
                // only when the limits and DateUtil2.getNowDateStr use the same zero-padded
                // format.
                if (strs[0] > nowDate || nowDate > strs[1]) {
                    return false
                }
                return true
            }
        }
        2 -> {
            val strs: List<String> = limitDate.split(',')
            val nowDate = DateUtil2.getTodayStr()
            val dayList: MutableList<Int> = ArrayList()
            for (str in strs) {
                // A blank or non-numeric entry, such as one left by a trailing comma, makes toInt
                // throw NumberFormatException.
                dayList.add(str.toInt())
            }
            // The last two characters of today's string are taken as the day of the month, so a
            // date ending in "07" matches an entry of 7.
            return dayList.contains(nowDate.substring(nowDate.length - 2).toInt())
        }
        3 -> {
            val strs: List<String> = limitDate.split(',')
            val weekInt = DateUtil2.getDayOfWeek()
            val weekList: MutableList<Int> = ArrayList()
            for (str in strs) {
                weekList.add(str.toInt())
            }
            // Week numbers must follow whatever numbering DateUtil2.getDayOfWeek returns.
            return weekList.contains(weekInt)
        }
    }
    return false
}

/**
 * 是否存在兑换商品的优惠
 */
fun hasPointExchangeProduct(productList: List<Product>): Boolean {
    Logger.log("chllll hasPointExchangeProduct>>>>>>>>")
    for (product in productList) {
        val discountTypes = product.discountTypes
        if (discountTypes != null && discountTypes.isNotEmpty() && discountTypes.contains(
                DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT
            )
        ) {
            return true
        }
    }

    return false
}
