package settings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.printer.config.AppState;
import checkout.SellingData;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.DateUtil2;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkRestaurantTable;

/** Hanging a sale on tables and taking a hung order back into the cart. */
public class CheckoutUtil {

    /** The sale becomes a hung order on the tables (data.receipt). */
    public static void createTableHang(String remark, SellingData data, int peopleNum, List<SdkRestaurantTable> tables) {
        HangReceipt receipt = new HangReceipt();
        receipt.setUid(NumberUtil.generateUid());
        receipt.setOrderNo(NumberUtil.newSerialNo());
        receipt.setDatetime(DateUtil2.getCurrentDateTime());
        receipt.setRemark(remark == null || remark.isEmpty() ? data.remark : remark);
        receipt.setPeopleNum(peopleNum);
        receipt.setCnt(peopleNum);
        receipt.setSdkRestaurantTables(new ArrayList<>(tables));
        receipt.setSdkCustomer(data.customer);
        receipt.setSdkGuider(data.guider);
        setLines(receipt, data.products);
        receipt.setMarkNO(data.markNo);
        data.receipt = receipt;
    }

    /** The hung order holds these lines and their amount. */
    private static void setLines(HangReceipt receipt, List<Product> lines) {
        receipt.setProducts(new ArrayList<>(lines));
        BigDecimal amount = BigDecimal.ZERO;
        for (Product product : lines) {
            if (product.getSdkProduct().getSellPrice() != null) {
                amount = amount.add(product.getSdkProduct().getSellPrice().multiply(product.getQty()));
            }
        }
        receipt.setAmount(amount);
    }

    /** The hung order's lines into the sale (after its own lines when merging), with its customer and tables. */
    public static void restoreHang(HangReceipt receipt, SellingData data, boolean merge) {
        if (!merge) {
            data.products.clear();
        }
        if (receipt.getProducts() != null) {
            data.products.addAll(receipt.getProducts());
        }
        if (merge) {
            // The sale's lines join the hung order.
            setLines(receipt, data.products);
        }
        if (receipt.getSdkCustomer() != null) {
            data.customer = receipt.getSdkCustomer();
        }
        if (receipt.getSdkRestaurantTables() != null) {
            data.tables = new ArrayList<>(receipt.getSdkRestaurantTables());
        }
        data.receipt = receipt;
    }

    /** A hung order taken back as the current sale. */
    public static void restoreHangReceipt(HangReceipt receipt) {
        restoreHang(receipt, AppState.session.sellingData, false);
        AppState.session.recalculate();
    }

    /** The checkout is over: the sale's mark number is no longer held for it. */
    public static void reset() {
        mark.MarkNoManager.clear();
    }

    /** The hung orders not yet paid: {how many, their amount}. */
    public static BigDecimal[] getHangReceiptSummary() {
        BigDecimal count = BigDecimal.ZERO;
        BigDecimal amount = BigDecimal.ZERO;
        for (HangReceipt receipt : AppState.hangList) {
            if (receipt.getPayFlag() == 0) {
                count = count.add(BigDecimal.ONE);
                amount = amount.add(receipt.getAmount() == null ? BigDecimal.ZERO : receipt.getAmount());
            }
        }
        return new BigDecimal[]{count, amount};
    }
}
