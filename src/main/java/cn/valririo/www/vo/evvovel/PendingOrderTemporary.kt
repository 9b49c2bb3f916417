/*
 * A data class of seven mutable properties, whose equals and hashCode compare all seven.
 */
package cn.valririo.www.vo.evvovel

data class PendingOrderTemporary(
    var id: Long,
    var uid: Long,
    var userId: Int,
    var tableStatusUid: Long,
    var detail: String?,
    var createdDateTime: String?,
    var updatedDateTime: String?,
)
