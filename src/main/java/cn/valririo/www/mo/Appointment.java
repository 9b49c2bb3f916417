package cn.valririo.www.mo;

import java.io.Serializable;
import java.util.List;

/**
 * A reservation: when it begins, for how many people, at which tables.
 */
public class Appointment implements Serializable {
    private long uid;
    private List<AppointmentTable> appointmentTables;
    private String beginDateTime;
    private int numberOfPeople;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public List<AppointmentTable> getAppointmentTables() {
        return appointmentTables;
    }

    public void setAppointmentTables(List<AppointmentTable> appointmentTables) {
        this.appointmentTables = appointmentTables;
    }

    public String getBeginDateTime() {
        return beginDateTime;
    }

    public void setBeginDateTime(String beginDateTime) {
        this.beginDateTime = beginDateTime;
    }

    public int getNumberOfPeople() {
        return numberOfPeople;
    }

    public void setNumberOfPeople(int numberOfPeople) {
        this.numberOfPeople = numberOfPeople;
    }

    /** 0 open, 1 completed (its sale is done), -1 cancelled. */
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
