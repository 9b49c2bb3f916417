package cn.valririo.www.vo

/**
 * A table held by a reservation: when the guests come, how many, and whether it is completed.
 */
class AppointmentTableStatus(
    val tableUid: Long,
    val appointmentUid: Long,
    val appointmentTime: String?,
    val isCompleted: Int
) {
    var numberOfPeople: Int = 0
}
