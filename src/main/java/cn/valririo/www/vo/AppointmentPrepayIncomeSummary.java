package cn.valririo.www.vo;

import java.math.BigDecimal;

/** The appointment prepayments of one kind taken (or refunded) in the summary's time. */
public class AppointmentPrepayIncomeSummary {
    private BigDecimal totalPrepayAount;

    public BigDecimal getTotalPrepayAount() {
        return totalPrepayAount;
    }
}
