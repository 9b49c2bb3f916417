package cn.valririo.www.vo.face

/**
 * A customer's face feature (Base64 text) kept for recognition without the network.
 */
class CustomerFaceOfflineInfo {
    var feature: String? = null
    var customerUserId: Int = 0
    var customerUid: String? = null
    var updateDateTime: String? = null
    var userId: Int = 0

    /** A record with no customer or no feature says the customer's face was removed. */
    fun useableData(): Boolean = !customerUid.isNullOrEmpty() && !feature.isNullOrEmpty()
}
