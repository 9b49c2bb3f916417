package checkout;

import cn.valririo.www.vo.SdkProductBatch;
import cn.valririo.www.vo.ProductStockCheckResult;
import settings.PosSettings;
import android.text.TextUtils;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import app.printer.config.AppConfig;
import app.printer.config.AppState;
import android.database.Cursor;

import app.dao.CategoryDao;
import app.dao.ProductDao;
import app.dao.PromotionComboDao;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkCurrentPrice;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.util.IndustryCheckKt;
import cn.valririo.www.util.NumberUtil;

/**
 * The state of the current selling session (AppState.session): the main screen's mode, the cart
 * and the work list of the other modes (check, flow, discard, adjust price).
 */
public class CheckoutState {
    /** True while a checkout runs. */
    public static boolean checkingOut;

    // The checkout of this sale (CheckoutNewActivity reads it as its checkout state).
    /** The uid of the ticket this sale becomes, of its payment attempt, of its pre-ticket, of the order it continues (0: none). */
    public long ticketUid = NumberUtil.generateUid();
    public long payUid;
    public long uid;
    public long preTicketUid;
    public long orderUid;
    /** 2: an order that may be paid before its mark amount is reached. */
    public int orderType;
    /** A pre-bill was printed for the sale: leaving its checkout keeps its discount. */
    public boolean needPrint;

    /** The amount the sale pays after its discounts; a refund pays it back (negative). */
    public BigDecimal getRealPayAmount() {
        BigDecimal amount = sellingData.getDiscountResult().getTotalAmount();
        return isReturnMode() ? amount.negate() : amount;
    }

    public boolean isReturnMode() {
        return mode == 2;
    }

    /** An appointment's checkout (mode 13). */
    public boolean isAppointment() {
        return mode == 13;
    }

    /** Lines are returned in this sale (temporary returns). */
    public boolean hasReturnItems() {
        return !sellingData.tempReturnList.isEmpty();
    }

    /** A line discounted for the customer's pass product needs the customer on the sale. */
    public boolean requiresCustomer() {
        for (Product line : sellingData.products) {
            if (line.getDiscountTypes().contains(cn.leapad.valririo.checkout.vo.DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                return true;
            }
        }
        return false;
    }

    /** What a pay terminal shows for this sale's payment. */
    public String buildPayRemark(String payMethodName) {
        return payMethodName + " " + ticketUid;
    }

    /** The main screen's mode: 1 selling, 2 refund, 3 stock check, 4 flow out, 7 discard, ... */
    public int mode = 1;
    public boolean stockCheckAll;
    public boolean inStockOnly;
    /** How products are entered: 1 picked or scanned one by one. */
    public int entryType = 1;
    public SellingData sellingData = new SellingData();
    /** The work list of the check, flow, discard and adjust-price modes. */
    public final List<Product> products = new ArrayList<>();
    /** The products added to the catalogue in this session (they are flowed in as new). */
    public final List<Product> newProducts = new ArrayList<>();

    public boolean isInStockOnly() {
        return inStockOnly;
    }

    /** Detail mode (setting detailMode): a picked product opens its detail page before it goes into the cart. */
    public static boolean shouldShowProductDetail() {
        return PosSettings.getBoolean("detailMode", false);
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
     * Adds a line to the cart. A product already in the cart at the same discount gets its
     * quantity added to that line, unless either line must stay on its own (serial number, scale
     * label, no merging); at another discount it is a line of its own.
     */
    public void addToCart(Product product) {
        int index = -1;
        List<Product> lines = sellingData.products;
        for (int i = 0; i < lines.size() && index < 0 && isMergeable(product); i++) {
            Product line = lines.get(i);
            if (line.getSdkProduct().getUid() == product.getSdkProduct().getUid() && isMergeable(line)
                    && discountOf(line).compareTo(discountOf(product)) == 0) {
                index = i;
            }
        }
        if (index >= 0) {
            Product line = lines.get(index);
            line.setQty(line.getQty().add(product.getQty()));
        } else {
            lines.add(product);
            index = lines.size() - 1;
        }
        sellingData.selectedIndex = index;
        recalculate();
    }

    private static BigDecimal discountOf(Product p) {
        return p.getManualDiscount() == null ? cn.valririo.www.util.NumberUtil.DEFAULT_DISCOUNT : p.getManualDiscount();
    }

    private static boolean isMergeable(Product p) {
        return p.getDisableMergeAndSplit() == 0 && (p.getEnableSn() == null || p.getEnableSn() == 0) && !p.isScaleWeighing();
    }

    /** Whether the stock covers this product's quantity on top of what the cart already holds. */
    public boolean isStockEnough(Product product) {
        BigDecimal stock = product.getSdkProduct().getStock();
        if (stock == null) {
            return true;
        }
        BigDecimal need = product.getQty();
        long uid = product.getSdkProduct().getUid();
        for (Product line : sellingData.products) {
            if (line.getSdkProduct().getUid() == uid) {
                need = need.add(line.getQty());
            }
        }
        return stock.compareTo(need) >= 0;
    }

    public void removeAt(int index) {
        sellingData.products.remove(index);
        sellingData.selectedIndex = sellingData.products.isEmpty() ? -1 : Math.min(index, sellingData.products.size() - 1);
        recalculate();
    }

    /**
     * Prices each line (sell price × quantity, less the manual and the customer discount percentages), sums the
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
            // The sale's customer gets the customer discount on the products that take it.
            if (sellingData.customerDiscount != null && line.getSdkProduct().getIsCustomerDiscount() == 1) {
                amount = amount.multiply(sellingData.customerDiscount).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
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
        // What the customer's points pay (as money, given on the points screen) is left out of the amount to take.
        sellingData.pointAmount = sellingData.customer != null && sellingData.usePointFlag == 1 ? sellingData.usePoint.min(total) : BigDecimal.ZERO;
        BusProvider.getInstance().post(new CaculateEvent(result));
    }

    /** Empties the cart and the work list. */
    public void reset() {
        reset(false, null);
    }

    /** Empties the cart and the work list; keepCustomer keeps the sale's customer. */
    public void reset(boolean keepCustomer, String reason) {
        log.Logger.log("reset", reason);
        SellingData old = sellingData;
        sellingData = new SellingData();
        if (keepCustomer) {
            sellingData.customer = old.customer;
            sellingData.customerDiscount = old.customerDiscount;
        }
        products.clear();
        fromHang = false;
        hangReceipt = null;
        recalculate();
    }

    /** Back to selling: no zero check, no case mode, no combo being filled. */
    public void resetMode() {
        checkZero = false;
        isCaseMode = false;
        sellingData.selectedComboGroup = null;
    }

    /** A new sale starts from the defaults: nothing selected, nothing asked yet. */
    public void resetDefaults() {
        resetMode();
        sellingData.selectedIndex = -1;
        sellingData.exProductChoice = 0;
        sellingData.exProductPrompted = false;
        recalculate();
    }

    /** Leaves the discard list; clearList also forgets its lines. */
    public void resetDiscardData(boolean clearList) {
        if (clearList) {
            products.clear();
        }
        recalculate();
    }

    /** The cart or the work list changed: recalculate and tell the screens. */
    public void notifyChanged() {
        recalculate();
    }

    /** Adds a line to the work list of the check, flow and discard modes. */
    public void addItem(Product product) {
        products.add(product);
        notifyChanged();
    }

    /** A counted product: its count adds to the line of the same product in the check list. */
    public void addCheckProduct(Product product) {
        for (Product line : products) {
            if (line.getSdkProduct().getUid() == product.getSdkProduct().getUid()) {
                line.setQty(line.getQty().add(product.getQty()));
                notifyChanged();
                return;
            }
        }
        addItem(product);
    }

    /** The line of the same product in the work list is replaced (or the product added). */
    public void replaceInCart(Product product) {
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).getSdkProduct().getUid() == product.getSdkProduct().getUid()) {
                products.set(i, product);
                notifyChanged();
                return;
            }
        }
        addItem(product);
    }

    /** A gift (or attribute) line that comes with a picked product goes into the cart. */
    public void addAttributeProduct(Product product) {
        if (product != null) {
            addToCart(product);
        }
    }

    /** A product picked from a list goes into the cart with its default quantity. */
    public void handleProductClick(SdkProduct sdkProduct) {
        addToCart(new Product(sdkProduct, AppState.getDefaultQty(sdkProduct)));
    }

    /** Selects the cart line of this product. */
    public void selectProduct(Product product) {
        sellingData.selectedIndex = indexOf(product);
        notifyChanged();
    }

    /** Selects a line of the combo being filled; select false clears the selection. */
    public void selectGroupProduct(int index, boolean select) {
        sellingData.selectedIndex = select ? index : -1;
        notifyChanged();
    }

    /** The product as the catalogue has it now (null: gone or disabled). */
    public SdkProduct findSdkProduct(long productUid) {
        return ProductDao.getInstance().findEnabledByUid(productUid);
    }

    /** A trace code is sold once: not when a cart line of the product already carries it. */
    public boolean canAddTraceCode(long productUid, String traceCode) {
        for (Product line : sellingData.products) {
            if (line.getSdkProduct().getUid() == productUid && line.getTraceCodeList() != null
                    && line.getTraceCodeList().contains(traceCode)) {
                return false;
            }
        }
        return true;
    }

    /** Adding is restricted while a combo group is being filled. */
    public boolean hasRestriction() {
        return sellingData.selectedComboGroup != null;
    }

    /** The sale cannot change while its checkout runs. */
    public boolean isLocked() {
        return checkingOut;
    }

    /** A product scanned while a tag target is chosen goes to the tag screen. */
    public static boolean needsBarcodeLookup() {
        return AppState.tagTargetProduct != null;
    }

    /** The first serial-numbered line whose quantity is not one unit, or null. */
    public static Product findSnQtyErrorProduct() {
        for (Product line : AppState.session.sellingData.products) {
            if (line.getEnableSn() != null && line.getEnableSn() != 0 && line.getQty().compareTo(BigDecimal.ONE) != 0) {
                return line;
            }
        }
        return null;
    }

    /** The products show with their pictures (the picture-grid layout). */
    public static boolean isShowImage() {
        return app.printer.config.AppConfig.mainProductShowType == 4;
    }

    /** The calculated lines came back: the totals follow them. */
    public static void updateResult(List<Product> result) {
        SellingData data = AppState.session.sellingData;
        BigDecimal qty = BigDecimal.ZERO;
        BigDecimal total = BigDecimal.ZERO;
        for (Product line : result) {
            qty = qty.add(line.getQty());
            total = total.add(line.getAmount() == null ? BigDecimal.ZERO : line.getAmount());
        }
        data.totalQty = qty;
        data.totalAmount = total;
        data.amount = total;
    }

    /** The app serves the customers' own ordering (RShop client). */
    public static boolean isClientMode() {
        return IndustryCheckKt.isRShopMode();
    }

    /**
     * Case products (sold by the case) are listed only where case products are switched on, and
     * not in a stock check (mode 3), which counts the single items.
     */
    public static boolean hidesCaseProducts(int mode) {
        return !AppConfig.caseProductEnabled || mode == 3;
    }

    /** Clothing shops list one row per style, with its colour and size specs grouped. */
    public static boolean groupsSpecs() {
        return IndustryCheckKt.isClothingIndustry();
    }

    /**
     * Products hidden from the e-shop stay out of what the customers' client sells (mode 1, or 0
     * for a list of no mode); its checks and flows still list them.
     */
    public static boolean usesEShopVisibility(int industry) {
        return isClientMode() && (industry == 0 || industry == 1);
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

    /** A zero check (the stock of unlisted products set to zero) is running. */
    public boolean checkZero;
    /** Case products are picked as cases (not opened on the case screen). */
    public boolean isCaseMode;
    /** The sale was restored from hung orders; hung orders wait to be merged in. */
    public boolean fromHang;
    public boolean hasHang;
    public List<HangReceipt> hangReceipts = new ArrayList<>();
    public HangReceipt hangReceipt;
    /** The sale is a hung order's checkout. */
    public boolean hangCheckout;
    /** The products changed under the screen: reload them once the cart is empty. */
    public boolean reloadNeeded;
    /** The chosen category has no products. */
    public boolean categoryEmpty;
    /** The combo groups on offer and the lines of the combo being filled. */
    public List<SdkPromotionComboGroup> comboGroups = new ArrayList<>();
    public List<GroupProduct> groupProducts = new ArrayList<>();

    /** The line at position of the cart becomes the edited product (its new quantity). */
    public void updateProductQty(Product product, int position) {
        sellingData.products.set(position, product);
        recalculate();
    }

    public void removeProduct(int position) {
        removeAt(position);
    }

    /** qty more of the line at position. */
    public void addProductQty(Product product, int position, BigDecimal qty) {
        product.setQty(product.getQty().add(qty));
        updateProductQty(product, position);
    }

    /** The combo row at position (of groupProducts) leaves the cart with all its lines. */
    public void subtractGroup(int position, boolean notify) {
        sellingData.products.removeAll(groupProducts.get(position).getGroupProducts());
        if (notify) {
            recalculate();
        }
    }

    /** Lines added together, as one more of a combo. */
    public void addGroupProducts(List<Product> lines) {
        sellingData.products.addAll(lines);
        recalculate();
    }

    /** The attributes shown under a product's name (its colour and size), comma-separated; y/n flags are left out. */
    public static String getProductAttrs(SdkProduct sdkProduct) {
        List<String> attrs = new ArrayList<>();
        for (String attr : new String[]{sdkProduct.getAttribute1(), sdkProduct.getAttribute2()}) {
            if (!TextUtils.isEmpty(attr) && !attr.equalsIgnoreCase("y") && !attr.equalsIgnoreCase("n")) {
                attrs.add(attr);
            }
        }
        return TextUtils.join(",", attrs);
    }
    /** The sell prices changed during this sale. */
    public final List<SdkCurrentPrice> priceChanges = new ArrayList<>();
    /** The serial number of the current payment attempt; the uid of the running flow out. */
    public String serialNo;
    public long flowUid;

    /** The products of a category (or its search), the lines of the combos and passed products. */
    public Cursor categoryCursor;
    public List<SdkPromotionComboGroup> virtualCategoryItems = new ArrayList<>();
    public List<Product> passedProducts = new ArrayList<>();

    /**
     * The categories the main screen lists: the combos on offer (virtual category -998) first, the
     * enabled top categories and their children, then the pass cards on sale (-997) and the
     * products in no category (-996, the products of its parent uid 0), each when it has any.
     */
    public void loadCategories() {
        AppState.categoryOptions.clear();
        AppState.categoryChildren.clear();
        if (!loadVirtualCategoryItems(true, 0L, null).isEmpty()) {
            AppState.categoryOptions.add(virtualCategory(-998L, R.string.virtual_category_combos));
        }
        for (SdkCategoryOption option : CategoryDao.getInstance().queryChildren(0)) {
            AppState.categoryOptions.add(option);
            List<SdkCategoryOption> children = CategoryDao.getInstance().queryChildren(option.getCategoryUid());
            if (!children.isEmpty()) {
                AppState.categoryChildren.put(option.getCategoryUid(), children);
            }
        }
        if (!ProductDao.getInstance().queryPassProductList().isEmpty()) {
            AppState.categoryOptions.add(virtualCategory(-997L, R.string.virtual_category_pass_products));
        }
        try (Cursor noCategory = ProductDao.getInstance().queryByCategoryUid(0L)) {
            if (noCategory.getCount() > 0) {
                AppState.categoryOptions.add(virtualCategory(-996L, R.string.virtual_category_uncategorized));
            }
        }
        categoryEmpty = AppState.categoryOptions.isEmpty();
    }

    private static SdkCategoryOption virtualCategory(long uid, int nameRes) {
        SdkCategory category = new SdkCategory();
        category.setUid(uid);
        category.setName(cn.valririo.www.app.ManagerApp.getInstance().getString(nameRes));
        SdkCategoryOption option = new SdkCategoryOption();
        option.setSdkCategory(category);
        option.setCategoryUid(uid);
        return option;
    }

    /** The products of a category (keyword: null for all). */
    public Cursor queryCategoryProducts(boolean inStockOnly, long categoryUid, String keyword) {
        return ProductDao.getInstance().queryCategoryProducts(keyword, 0, categoryUid, inStockOnly, mode, false);
    }

    /**
     * The combo groups on offer, the virtual category -998 (enabledOnly: the enabled ones, of
     * categoryUid: 0 any, keyword: null any); comboGroups holds them in the order listed.
     */
    public List<SdkPromotionComboGroup> loadVirtualCategoryItems(boolean enabledOnly, long categoryUid, String keyword) {
        comboGroups = PromotionComboDao.getInstance().queryComboGroups(enabledOnly, categoryUid, keyword);
        return comboGroups;
    }

    /** The wholesale gifts of this sale, one line per barcode. */
    public static List<Product> wholesaleGifts = new ArrayList<>();
    /** The container's weight (setting tare, in the scale's unit), taken off the scale's weight when AppConfig.deductTare. */
    public BigDecimal getTare() {
        return cn.valririo.www.util.NumberUtil.parseDecimal(PosSettings.getString("tare", null));
    }

    /** Whether a scale is set up in the settings. */
    public static boolean isScaleEnabled() {
        return !TextUtils.isEmpty(PosSettings.getScaleType());
    }

    /** Whether the stock covers qty; always so unless the store refuses selling below zero. */
    public boolean hasEnoughStock(SdkProduct sdkProduct, BigDecimal qty) {
        if (AppState.userOption == null || AppState.userOption.getStockBelowZero() != 1 || sdkProduct.getStock() == null) {
            return true;
        }
        return sdkProduct.getStock().compareTo(qty) >= 0;
    }

    public ProductStockCheckResult checkStock(SdkProduct sdkProduct, BigDecimal qty) {
        return new ProductStockCheckResult(hasEnoughStock(sdkProduct, qty));
    }

    /** The enabled products whose attribute{index} is value (the colour/size variants of one style share attribute5). */
    public List<SdkProduct> findProductsByAttribute(String value, int index) {
        return ProductDao.getInstance().findAllByAttribute(index, value);
    }

    /** Grows a batch-tracked line to qty, the extra taken from its last batch; false when it has none. */
    public static boolean allocateBatch(Product product, BigDecimal qty) {
        List<SdkProductBatch> batches = product.getProductBatches();
        if (batches == null || batches.isEmpty()) {
            return false;
        }
        BigDecimal sum = BigDecimal.ZERO;
        for (SdkProductBatch batch : batches) {
            sum = sum.add(batch.getQty());
        }
        SdkProductBatch last = batches.get(batches.size() - 1);
        last.setQty(last.getQty().add(qty.subtract(sum)));
        return true;
    }

    /** Shrinks a line's batches to its quantity, the last batches first. */
    public static void updateBatch(Product product) {
        List<SdkProductBatch> batches = product.getProductBatches();
        if (batches == null) {
            return;
        }
        BigDecimal left = product.getQty();
        for (SdkProductBatch batch : batches) {
            BigDecimal take = batch.getQty().min(left.max(BigDecimal.ZERO));
            batch.setQty(take);
            left = left.subtract(take);
        }
    }
}
