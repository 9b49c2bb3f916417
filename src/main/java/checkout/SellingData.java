package checkout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.Product;

/** The cart of the current sale: its lines, the selected line and the totals. */
public class SellingData {
    /** The lines as the cashier added them. */
    public final List<Product> products = new ArrayList<>();
    /** The lines as last calculated (amounts filled in); what is paid. */
    public final List<Product> cartProducts = new ArrayList<>();
    /** Index of the selected line, -1 for none. */
    public int selectedIndex = -1;
    public BigDecimal totalQty = BigDecimal.ZERO;
    public BigDecimal totalAmount = BigDecimal.ZERO;
    /** Amount still to settle (the total, less what is already paid). */
    public BigDecimal amount = BigDecimal.ZERO;
    /** The cashier's answer to "use the ex product?" for this sale: 0 not asked, 1 yes, -1 no. */
    public int exProductChoice;
    /** Uids of the products that are ex products for this sale (e.g. the customer's own). */
    public final java.util.Set<Long> exProducts = new java.util.HashSet<>();
    public boolean exProductPrompted;
    public String remark;

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }
}
