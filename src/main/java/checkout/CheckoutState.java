package checkout;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import app.printer.config.AppConfig;
import app.printer.config.AppState;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.util.IndustryCheckKt;

/**
 * The state of the current selling session (AppState.session): the main screen's mode, the cart
 * and the work list of the other modes (check, flow, discard, adjust price).
 */
public class CheckoutState {
    /** True while a checkout runs. */
    public static boolean checkingOut;

    /** The main screen's mode: 1 selling, 2 refund, 3 stock check, 4 flow out, 7 discard, ... */
    public int mode = 1;
    public boolean stockCheckAll;
    public boolean inStockOnly;
    /** How products are entered: 1 picked or scanned one by one. */
    public int entryType = 1;
    public SellingData sellingData = new SellingData();
    /** The work list of the check, flow, discard and adjust-price modes. */
    public final List<Product> products = new ArrayList<>();

    public boolean isInStockOnly() {
        return inStockOnly;
    }

    /** Detail mode: a picked product opens its detail page before it goes into the cart. */
    public static boolean detailMode;

    public static boolean shouldShowProductDetail() {
        return detailMode;
    }

    public boolean isExProduct(SdkProduct sdkProduct) {
        return sellingData.exProducts.contains(sdkProduct.getUid());
    }

    public static boolean isSellMode() {
        return AppState.session.mode == 1;
    }

    /** Whether the cart already holds a line of this product. */
    public boolean contains(Product product) {
        return indexOf(product) >= 0;
    }

    private int indexOf(Product product) {
        long uid = product.getSdkProduct().getUid();
        List<Product> lines = sellingData.products;
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).getSdkProduct().getUid() == uid) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds a line to the cart. A product already in the cart gets its quantity added to that line,
     * unless either line must stay on its own (serial number, scale label, no merging).
     */
    public void addToCart(Product product) {
        int index = indexOf(product);
        List<Product> lines = sellingData.products;
        if (index >= 0 && isMergeable(lines.get(index)) && isMergeable(product)) {
            Product line = lines.get(index);
            line.setQty(line.getQty().add(product.getQty()));
        } else {
            lines.add(product);
            index = lines.size() - 1;
        }
        sellingData.selectedIndex = index;
        recalculate();
    }

    private static boolean isMergeable(Product p) {
        return p.getDisableMergeAndSplit() == 0 && p.getEnableSn() == 0 && !p.isScaleWeighing();
    }

    /** Whether the stock covers this product's quantity on top of what the cart already holds. */
    public boolean isStockEnough(Product product) {
        BigDecimal stock = product.getSdkProduct().getStock();
        if (stock == null) {
            return true;
        }
        BigDecimal need = product.getQty();
        int index = indexOf(product);
        if (index >= 0) {
            need = need.add(sellingData.products.get(index).getQty());
        }
        return stock.compareTo(need) >= 0;
    }

    public void removeAt(int index) {
        sellingData.products.remove(index);
        sellingData.selectedIndex = sellingData.products.isEmpty() ? -1 : Math.min(index, sellingData.products.size() - 1);
        recalculate();
    }

    /**
     * Prices each line (sell price × quantity, less the manual discount percentage), sums the
     * totals and posts the calculated lines as a CaculateEvent.
     */
    public void recalculate() {
        BigDecimal qty = BigDecimal.ZERO;
        BigDecimal total = BigDecimal.ZERO;
        List<Product> result = new ArrayList<>();
        for (Product line : sellingData.products) {
            BigDecimal price = line.getSdkProduct().getSellPrice() == null ? BigDecimal.ZERO : line.getSdkProduct().getSellPrice();
            BigDecimal original = price.multiply(line.getQty()).setScale(2, RoundingMode.HALF_UP);
            BigDecimal amount = original;
            if (line.getManualDiscount() != null) {
                amount = original.multiply(line.getManualDiscount()).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
            }
            line.setOriginalAmount(original);
            line.setAmount(amount);
            qty = qty.add(line.getQty());
            total = total.add(amount);
            result.add(line);
        }
        sellingData.totalQty = qty;
        sellingData.totalAmount = total;
        sellingData.amount = total;
        BusProvider.getInstance().post(new CaculateEvent(result));
    }

    /** Empties the cart and the work list. */
    public void reset() {
        sellingData = new SellingData();
        products.clear();
        recalculate();
    }

    /** The app serves the customers' own ordering (RShop client). */
    public static boolean isClientMode() {
        return IndustryCheckKt.isRShopMode();
    }

    /** Case products (sold by the case) are listed only where case products are switched on. */
    public static boolean hidesCaseProducts(int mode) {
        return !AppConfig.caseProductEnabled;
    }

    /** Clothing shops list one row per style, with its colour and size specs grouped. */
    public static boolean groupsSpecs() {
        return IndustryCheckKt.isClothingIndustry();
    }

    /** Products hidden from the e-shop stay out of the customers' client. */
    public static boolean usesEShopVisibility(int industry) {
        return isClientMode();
    }

    /** Rounds an amount as the store's amount mode says (AppConfig.amountMode). */
    public static BigDecimal formatAmount(int amountMode, BigDecimal amount) {
        switch (amountMode) {
            case 1:
                return amount.setScale(1, RoundingMode.HALF_UP);
            case 2:
                return amount.setScale(0, RoundingMode.HALF_UP);
            case 3:
                return amount.setScale(1, RoundingMode.DOWN);
            case 4:
                return amount.setScale(0, RoundingMode.DOWN);
            default:
                return amount.setScale(2, RoundingMode.HALF_UP);
        }
    }

    /** Cases are unpacked for the sale modes only (selling, hang add, appointment). */
    public static boolean supportsCaseSplit() {
        int mode = AppState.session.mode;
        return mode == 1 || mode == 6 || mode == 13;
    }

    /** No unpacking while the checkout runs. */
    public static boolean isCaseSplitBlocked() {
        return checkingOut;
    }
}
