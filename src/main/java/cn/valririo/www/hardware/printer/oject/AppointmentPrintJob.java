/*
 * Lays out an appointment's slip as a list of text lines for an ESC printer. The constructor
 * copies the products and takes the appointment and customer; the coupon and prepaid-card lists
 * are optional and must be set before printing. toPrintStrings first stores the printer and its
 * line width in the inherited fields that twoColumns reads, so twoColumns works only during that
 * call. Lines come in order: the company, the heading, the appointment's details, the products,
 * the amounts, then coupons, prepaid cards and remarks.
 */
package cn.valririo.www.hardware.printer.oject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.printer.config.AppState;
import app.printer.rfid.EscPrinter;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.TicketUsedCoupon;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.SdkCustomer;

/**
 * The slip of an appointment taken: the store, the appointment's numbers, the customer, when and
 * where it is picked up (or delivered), its products, what it comes to, the deposit and the
 * rest; the coupons and prepaid cards the deposit used.
 */
public class AppointmentPrintJob extends PrintJob {
    private final List<Product> products;
    private final Appointment appointment;
    private final SdkCustomer customer;
    private List<TicketUsedCoupon> usedCoupons;
    private List<PrepaidCardCost> prepaidCardCosts;

    public AppointmentPrintJob(List<Product> products, Appointment appointment, SdkCustomer customer) {
        // A copy, so later changes to the caller's list don't change the slip.
        this.products = new ArrayList<>(products);
        this.appointment = appointment;
        this.customer = customer;
        uid = appointment.getUid();
    }

    public void setUsedCoupons(List<TicketUsedCoupon> usedCoupons) {
        this.usedCoupons = usedCoupons;
    }

    public void setPrepaidCardCosts(List<PrepaidCardCost> prepaidCardCosts) {
        this.prepaidCardCosts = prepaidCardCosts;
    }

    private static String text(int resId, Object... args) {
        return ManagerApp.getInstance().getString(resId, args);
    }

    /** The left text and the right text on one line, the right one at the line's end. */
    private String twoColumns(String left, String right) {
        // Pads with spaces so the right text ends at the line's width. For example, with a width
        // of 32, "x2" (2) and "12.00" (5) get 25 spaces. If the two texts together are too wide,
        // for example 20 and 15, max keeps one space between them. Width comes from the printer's
        // widthOf rather than String.length.
        int spaces = Math.max(1, maxLineLen - printer.widthOf(left) - printer.widthOf(right));
        return left + " ".repeat(spaces) + right;
    }

    @Override
    public ArrayList<String> toPrintStrings(EscPrinter escPrinter) {
        printer = escPrinter;
        maxLineLen = escPrinter.getLineWidth();
        ArrayList<String> lines = new ArrayList<>();
        // A separator of dashes as wide as the printer's line.
        String separator = "-".repeat(maxLineLen);
        if (AppState.loginUser != null) {
            lines.add(AppState.loginUser.getCompany());
        }
        lines.add(text(R.string.appointment_info));
        lines.add(separator);
        // A null appointment number prints as empty rather than "null".
        lines.add(text(R.string.appointment_no_ph, appointment.getAppointmentNo() == null ? "" : appointment.getAppointmentNo()));
        lines.add(text(R.string.appointment_sys_no_ph, appointment.getSysAppointmentNo()));
        lines.add(text(R.string.appointment_customer_ph, appointment.getCustomerName(), appointment.getCustomerTel()));
        if (customer != null && customer.getNumber() != null) {
            lines.add(text(R.string.appointment_member_ph, customer.getNumber()));
        }
        lines.add(text(R.string.appointment_time_ph, appointment.getEndDateTime()));
        // Pickup type 1 labels the store as the pickup store, and any other value as the delivery
        // store. The customer's address follows only for type 2.
        lines.add(text(appointment.getPickupType() == 1 ? R.string.pickup_store : R.string.delivery_store) + ": " + appointment.getPickupStoreName());
        if (appointment.getPickupType() == 2) {
            lines.add(appointment.getCustomerAddress());
        }
        lines.add(text(R.string.production_department) + ": " + appointment.getProduceStoreName());
        lines.add(separator);
        for (Product product : products) {
            // With no amount set, the amount is the sell price times the quantity, for example
            // 8.50 × 3 = 25.50.
            BigDecimal amount = product.getAmount() != null ? product.getAmount()
                    : product.getSdkProduct().getSellPrice().multiply(product.getQty());
            lines.add(product.getSdkProduct().getName());
            lines.add(twoColumns("x" + NumberUtil.formatQuantity(product.getQty()), NumberUtil.formatAmount(amount)));
        }
        lines.add(separator);
        lines.add(twoColumns(text(R.string.appointment_amount), NumberUtil.formatAmount(appointment.getAppointAmount())));
        lines.add(twoColumns(text(R.string.appointment_prepay), NumberUtil.formatAmount(appointment.getPrepayAount())));
        lines.add(twoColumns(text(R.string.appointment_rest), NumberUtil.formatAmount(appointment.getRestAmount())));
        // A null coupon or prepaid-card list leaves its section out. Coupon discounts print with a
        // leading minus.
        if (usedCoupons != null) {
            for (TicketUsedCoupon coupon : usedCoupons) {
                lines.add(twoColumns(coupon.getName(), "-" + NumberUtil.formatAmount(coupon.getTotalDiscountPrice())));
            }
        }
        if (prepaidCardCosts != null) {
            for (PrepaidCardCost cost : prepaidCardCosts) {
                lines.add(twoColumns(cost.getSn(), NumberUtil.formatAmount(cost.getAmount())));
            }
        }
        // Remarks print only when present and non-empty.
        if (appointment.getRemarks() != null && !appointment.getRemarks().isEmpty()) {
            lines.add(appointment.getRemarks());
        }
        return lines;
    }
}
