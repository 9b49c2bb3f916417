package checkout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkRestaurantTable;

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

    /** The sale's customer and the discount the customer gets (percent). */
    public SdkCustomer customer;
    public BigDecimal customerDiscount;
    /** The customer's discount is taken into the sale's prices. */
    public boolean useCustomerDiscount;
    /** The whole sale's discount (percent, 100 none). */
    public BigDecimal totalDiscount = cn.valririo.www.util.NumberUtil.DEFAULT_DISCOUNT;
    /** Set when the customer (and so the discount) changed since the last calculation. */
    public boolean discountChanged;
    public SdkGuider guider;
    /** The tables of a table sale; the table an order is hung on. */
    public List<SdkRestaurantTable> tables = new ArrayList<>();
    public SdkRestaurantTable hangTable;
    /** Lines of hung orders merged into this sale; the lines of the hung order picked from. */
    public List<Product> mergedItems = new ArrayList<>();
    public final List<Product> hangItems = new ArrayList<>();
    /** The pick-up (mark) number, the number of people, the quantity of restored lines. */
    public String markNo;
    public int cnt;
    public BigDecimal productQty = BigDecimal.ZERO;
    /** The combo group being filled. */
    public SdkPromotionComboGroup selectedComboGroup;
    /** The discount rules that apply to the sale. */
    public final List<Object> discountRules = new ArrayList<>();
    /** Data the sale carries for another screen (e.g. a customer-facing order). */
    public Object extra;
    /** The next back press is taken by the cart (appointment product selection). */
    public boolean ignoreNextBack;
    /** The hung order this table sale is kept as. */
    public HangReceipt receipt;

    /** The scale's last weight, before the tare is taken off. */
    public BigDecimal scaleWeight = BigDecimal.ZERO;
}
