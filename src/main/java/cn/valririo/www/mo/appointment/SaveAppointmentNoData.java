package cn.valririo.www.mo.appointment;

/** An appointment number kept for the appointment being written. */
public class SaveAppointmentNoData {
    private final String appointmentNo;

    public SaveAppointmentNoData(String appointmentNo) {
        this.appointmentNo = appointmentNo;
    }

    public String getAppointmentNo() { return appointmentNo; }
}
