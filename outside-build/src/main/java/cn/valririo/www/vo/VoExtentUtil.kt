/*
 * Converts a birthday with DateUtil2.toLunarDate, stores it on SdkCustomerExt and splits it on '-'
 * into a year and a month-plus-day string.
 */
package cn.valririo.www.vo

import cn.valririo.www.util.DateUtil2

fun SdkCustomerExt.setLunar(lunarBirthday: String) {
    val lunar = DateUtil2.toLunarDate(lunarBirthday)
    this.lunarBirthday = lunar
    val strs = lunar.split("-".toRegex()).toTypedArray()
    this.lunarYear = strs[0]
    var lunarMonth = strs[1]
    // Only one leading zero is dropped and no separator is added, so "1990-05-12" gives lunarYear
    // "1990" and lunarMonthDay "512".
    if (lunarMonth.startsWith("0")) {
        lunarMonth = lunarMonth.substring(1)
    }
    this.lunarMonthDay = lunarMonth + strs[2]
}
