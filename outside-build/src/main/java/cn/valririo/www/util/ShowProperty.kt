/*
 * Reads display text for products, product attributes and categories from entity properties
 * through DbHelper and caches it on the receiver's own fields. Each load function queries one
 * property code keyed by the receiver's uid. Each fill function calls its loader only when
 * AppConfig.showPropertyEnabled is on and the target field is still null, so once a non-null value
 * is stored the lookup is not repeated for that object.
 */
package cn.valririo.www.util

import app.printer.config.AppConfig
import app.dao.DbHelper
import cn.valririo.www.vo.SdkCategory
import cn.valririo.www.vo.SdkProduct
import cn.valririo.www.vo.SdkProductAttribute

fun SdkProduct.loadProductProperty2(): String? {
    // The uid is bound as a string by concatenation, so a uid of 42 becomes "42"; a null result
    // passes straight through to the caller.
    val result = DbHelper.instance.queryValue(
        "entityPropertyCode=? AND entityUid=?",
        arrayOf("100002", "" + uid)
    )
    return if (result != null) result else null
}

fun SdkProductAttribute.loadAttributeProperty(): String? {
    val result = DbHelper.instance.queryValue(
        "entityPropertyCode=? AND entityUid=?",
        arrayOf("102001", "" + uid)
    )
    return if (result != null) result else null
}

fun SdkCategory.loadCategoryProperty(): String? {
    val result = DbHelper.instance.queryValue(
        "entityPropertyCode=? AND entityUid=?",
        arrayOf("101001", "" + uid)
    )
    return if (result != null) result else null
}

fun SdkProduct.loadProductProperty1(): String? {
    val result = DbHelper.instance.queryValue(
        "entityPropertyCode=? AND entityUid=?",
        arrayOf("100001", "" + uid)
    )
    return if (result != null) result else null
}


/**
 * 读取实体属性 100002，并缓存到 showAttribute6
 */
fun SdkProduct.fillShowAttribute6(): String? {
    // Returns a value only on the call that loads it; when the field is already set or the flag is
    // off, null is returned even though showAttribute6 may hold text, so callers wanting the
    // cached value read the field itself.
    if (AppConfig.showPropertyEnabled && showAttribute6 == null) {
        // If the lookup gives null the field stays null, so the next call with the flag on queries
        // again.
        showAttribute6 = this.loadProductProperty2()
        if (showAttribute6 != null) {
            return showAttribute6!!
        }
    }
    return null
}

/**
 * 读取属性值的实体属性 102001，并缓存到 showAttributeName
 * @receiver SdkProductAttribute
 * @return String?
 */
fun SdkProductAttribute.fillShowAttributeName(): String? {
    if (AppConfig.showPropertyEnabled && showAttributeName == null) {
        showAttributeName = this.loadAttributeProperty()
        if (showAttributeName != null) {
            return showAttributeName!!
        }
    }
    return null
}

fun SdkCategory.fillCategoryShowName(): String? {
    if (AppConfig.showPropertyEnabled && showName == null) {
        showName = this.loadCategoryProperty()
        if (showName != null) {
            return showName!!
        }
    }
    return null
}

/**
 * 读取实体属性 100001，并缓存到 showName
 */
fun SdkProduct.fillProductShowName(): String? {
    if (AppConfig.showPropertyEnabled && showName == null) {
        showName = this.loadProductProperty1()
        if (showName != null) {
            return showName!!
        }
    }
    return null
}
