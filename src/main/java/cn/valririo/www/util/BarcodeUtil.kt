/*
 * Turns EPC hex strings into barcodes and reports whether a device is connected. Both converters
 * keep only what comes before the last six characters, which must end in 'a' or 'A'. That prefix
 * is read as hexadecimal and written in base 36. epcToBarcode accepts only lengths 24 and 32,
 * while epcToBarcodeAnyLength accepts any length over six. isDeviceConnected reads the shared
 * AppState.currentDevice and treats null or a NoDevice as not connected.
 */
@file:JvmName("BarcodeUtil")

package cn.valririo.www.util

import app.printer.config.AppState
import log.Logger
import device.NoDevice
import java.math.BigInteger
import java.util.Locale

/**
 * EPC转条码：长度为24或32且末6位以a结尾时，去掉末6位，按16进制解析后转成36进制字符串
 * @return 条码；空值原样返回，格式不符返回null
 */
fun epcToBarcode(epcString: String?): String? {
    if (epcString.isNullOrEmpty()) {
        return epcString
    }
    when (epcString.length) {
        24 -> {
            val subString = epcString.substring(18)
            // Only the final character of the six-character tail is checked; the other five may be
            // anything.
            val last: String = subString.lowercase(Locale.getDefault())
            if (!last.endsWith("a")) {
                return null
            }
            val str = epcString.substring(0, 18)
            // A prefix that is not hex makes BigInteger throw NumberFormatException instead of
            // returning null; a prefix of "ff" (255) gives "73".
            val barcode: String = BigInteger(str, 16).toString(36)
            Logger.logWithTag("chllll ", " >>>>barcode>>>$barcode ")
            return barcode
        }

        32 -> {
            val subString = epcString.substring(26)
            val last: String = subString.lowercase(Locale.getDefault())
            if (!last.endsWith("a")) {
                return null
            }
            val str = epcString.substring(0, 26)
            val barcode: String = BigInteger(str, 16).toString(36)
            Logger.logWithTag("chllll ", " >>>>barcode>>>$barcode ")
            return barcode
        }

        else -> {}
    }
    return null
}

/**
 * 同 [epcToBarcode]，但不限制长度（需长于6位）
 */
fun epcToBarcodeAnyLength(epcString: String?): String? {
    if (epcString.isNullOrEmpty()) {
        return epcString
    }
    val currLength = epcString.length
    // Six or fewer characters leave no prefix to convert, so the result is null.
    if (currLength > 6) {
        val subString = epcString.substring(currLength - 6)
        val last: String = subString.lowercase(Locale.getDefault())
        if (!last.endsWith("a")) {
            return null
        }
        val str = epcString.substring(0, currLength - 6)
        val barcode: String = BigInteger(str, 16).toString(36)
        Logger.logWithTag("chllll ", " >>>>barcode>>>$barcode ")
        return barcode
    }
    return null
}

fun isDeviceConnected(): Boolean{
    val currDevice = AppState.currentDevice
    if(currDevice != null && currDevice !is NoDevice){
        return true
    }
    return false
}
