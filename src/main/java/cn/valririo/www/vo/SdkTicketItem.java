/*
 * Models one line of a stored ticket as a mutable bean that links to its ticket, product,
 * promotion rule and guiders, and carries prices, quantities, fees, discount records and many
 * optional item details. There is no no-argument constructor, so a caller must either pass just
 * the uid, leaving every other field at its default, or pass the uid and sixteen core values
 * through the long constructor. All remaining fields are then filled through setters. No method
 * computes or cross-checks a value, so totals, fees and profit are exactly what a caller set. Many
 * fields share names with SdkTicketAddItem, though several differ in type or name.
 */
package cn.valririo.www.vo;

import cn.valririo.www.mo.MatchSceneMarketingRule;
import cn.valririo.www.mo.ProductExtPrice;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkNextConsumptionReminder;
import cn.valririo.www.mo.SdkSaleGuider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SdkTicketItem {
    /**
     * A primitive long and the only field both constructors set; new SdkTicketItem(7) yields uid 7
     * with object fields null, numbers 0 and hasRefund false.
     */
    private long uid;
    /**
     * Link to the owning ticket; nothing here checks that the ticket also holds this item, so
     * callers must keep both sides in step.
     */
    private SdkTicket sdkTicket;
    /**
     * Guiders are SdkGuider objects here, while SdkTicketAddItem carries guider ids as a Long
     * array; sdkSaleGuiders below is a third, separate list.
     */
    private List<SdkGuider> sdkGuiders;
    /**
     * Product and promotion rule are object links that stay null after the uid-only constructor.
     */
    private SdkProduct sdkProduct;
    private SdkPromotionRule sdkPromotionRule;
    /**
     * The item name is stored independently of sdkProduct; nothing here copies one from the other.
     */
    private String name;
    /**
     * Prices, quantity and the two discounts are independent BigDecimals, null until set; none is
     * derived from another in this class.
     */
    private BigDecimal buyPrice;
    private BigDecimal sellPrice;
    private BigDecimal customerPrice;
    private BigDecimal quantity;
    private BigDecimal discount;
    private BigDecimal customerDiscount;
    /**
     * totalAmount and totalProfit are not computed: an item with sellPrice 4 and quantity 3 still
     * reports whatever total was last set, or null if none was.
     */
    private BigDecimal totalAmount;
    private BigDecimal totalProfit;
    /**
     * An int rather than a boolean, so any int value is kept as given.
     */
    private int isCustomerDiscount;
    private String productAttribute1;
    private String productAttribute2;
    /**
     * A plain String here, where SdkTicketAddItem holds a TicketItemRemark under the name remark.
     */
    private String remarks;
    /**
     * Attribute entries use SdkProductAttribute here, not the SdkTicketAddItemAttribute type of
     * SdkTicketAddItem.
     */
    private List<SdkProductAttribute> sdkProductAttributes;
    private List<String> discountTypes;
    private SdkCustomerPassProductCost sdkCustomerPassProductCost;
    /**
     * Defaults to false; because it is a boolean, its getter takes the bean form isHasRefund
     * rather than getHasRefund.
     */
    private boolean hasRefund;
    private long kitchenOrderItemUid;
    /**
     * Tax and service fees start null and are not added into totalAmount anywhere in this class.
     */
    private BigDecimal taxFee;
    private BigDecimal serviceFee;
    /**
     * Stored as an int with no range check.
     */
    private int disableMergeAndSplit;
    private List<SdkDiscountDetail> discountDetails;
    /**
     * A long id defaulting to 0; packageUid below is a String, unlike the long ids around it.
     */
    private long promotionPassProductUid;
    private String packageUid;
    private List<SdkSaleGuider> sdkSaleGuiders;
    /**
     * Kept as text with no parsing or format check, so a date in any form is accepted.
     */
    private String productionDate;
    /**
     * A bare int, 0 by default, with no unit stated in this class.
     */
    private int shelfLife;
    /**
     * Typed as the concrete ArrayList, so the setter accepts only an ArrayList or a subclass,
     * unlike the other list fields.
     */
    private ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList;
    /**
     * The single reminder and the reminder list further down are separate fields; setting one
     * leaves the other unchanged.
     */
    private SdkNextConsumptionReminder ticketItemNextConsumptionReminder;
    /**
     * A primitive long, 0 when unset, like originalTicketItemUid and kitchenOrderItemUid.
     */
    private long productOrderItemId;
    private SdkTicketCycleProduct sdkTicketCycleProduct;
    /**
     * productSns, productTraceAbilityCodes, tagWeighLogSns and rfidCardEpcs are plain string lists
     * with no duplicate or format check here.
     */
    private List<String> productSns;
    private ProductExtPrice productExtPrice;
    private long originalTicketItemUid;
    /**
     * depositQuantity and takeAwayNum are not checked against quantity, so quantity 3 with
     * takeAwayNum 5 is stored without complaint.
     */
    private BigDecimal depositQuantity;
    private List<ProductBatchCost> batchCosts;
    private List<SdkNextConsumptionReminder> ticketItemNextConsumptionReminders;
    /**
     * Package option, TicketItemPackage and TicketItemStandardPackage are three independent
     * references, each null until set.
     */
    private SdkProductPackageOption productPackageOption;
    private int isNewlyProduct;
    /**
     * Not derived from sellPrice and discount; it holds only what a caller sets, and the same goes
     * for sellAmount beside it.
     */
    private BigDecimal discountedSellPrice;
    private BigDecimal sellAmount;
    /**
     * cartId is free text and stays null until set.
     */
    private String cartId;
    private int caseProductDiningMode;
    private List<String> productTraceAbilityCodes;
    /**
     * Group ids are primitive longs, so 0 is the only value available for an unset group.
     */
    private long groupUId;
    private long groupBatchUId;
    private TicketItemPackage ticketItemPackage;
    /**
     * Any int is stored; nothing here limits it to particular values.
     */
    private int isNoCode;
    private BigDecimal takeAwayNum;
    private List<String> tagWeighLogSns;
    private List<String> rfidCardEpcs;
    /**
     * giveReason is free text with no length or emptiness check.
     */
    private String giveReason;
    /**
     * A primitive long, 0 when no cashier id was set.
     */
    private long cashierUid;
    /**
     * A date-time kept as a plain String with no parsing.
     */
    private String operateDiscountDatetime;
    /**
     * An opaque string passed through unchanged; nothing here reads its contents.
     */
    private String selfServiceOrderExtData;
    private TicketItemStandardPackage ticketItemStandardPackage;
    /**
     * Separate from totalAmount; setting either never updates the other.
     */
    private BigDecimal oldTotalAmount;

    /**
     * Sets only uid; every other field stays at its Java default until a setter is called.
     */
    public SdkTicketItem(long uid) {
        this.uid = uid;
    }

    /**
     * Copies its seventeen arguments into the matching fields in declaration order and leaves
     * every later field at its default. Eight BigDecimal parameters run in a row from buyPrice to
     * totalProfit, so swapped arguments there still compile and silently land in the wrong field.
     */
    public SdkTicketItem(long uid, SdkTicket sdkTicket, List<SdkGuider> sdkGuiders, SdkProduct sdkProduct, SdkPromotionRule sdkPromotionRule, String name, BigDecimal buyPrice, BigDecimal sellPrice, BigDecimal customerPrice, BigDecimal quantity, BigDecimal discount, BigDecimal customerDiscount, BigDecimal totalAmount, BigDecimal totalProfit, int isCustomerDiscount, String productAttribute1, String productAttribute2) {
        this.uid = uid;
        this.sdkTicket = sdkTicket;
        this.sdkGuiders = sdkGuiders;
        this.sdkProduct = sdkProduct;
        this.sdkPromotionRule = sdkPromotionRule;
        this.name = name;
        this.buyPrice = buyPrice;
        this.sellPrice = sellPrice;
        this.customerPrice = customerPrice;
        this.quantity = quantity;
        this.discount = discount;
        this.customerDiscount = customerDiscount;
        this.totalAmount = totalAmount;
        this.totalProfit = totalProfit;
        this.isCustomerDiscount = isCustomerDiscount;
        this.productAttribute1 = productAttribute1;
        this.productAttribute2 = productAttribute2;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public SdkTicket getSdkTicket() {
        return sdkTicket;
    }

    /**
     * Replaces the ticket link only; the previous ticket is not told about the change.
     */
    public void setSdkTicket(SdkTicket sdkTicket) {
        this.sdkTicket = sdkTicket;
    }

    /**
     * Null if it was never set; adding to the returned list changes this item's guider list.
     */
    public List<SdkGuider> getSdkGuiders() {
        return sdkGuiders;
    }

    public void setSdkGuiders(List<SdkGuider> sdkGuiders) {
        this.sdkGuiders = sdkGuiders;
    }

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
    }

    public SdkPromotionRule getSdkPromotionRule() {
        return sdkPromotionRule;
    }

    public void setSdkPromotionRule(SdkPromotionRule sdkPromotionRule) {
        this.sdkPromotionRule = sdkPromotionRule;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(BigDecimal buyPrice) {
        this.buyPrice = buyPrice;
    }

    public BigDecimal getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(BigDecimal sellPrice) {
        this.sellPrice = sellPrice;
    }

    public BigDecimal getCustomerPrice() {
        return customerPrice;
    }

    public void setCustomerPrice(BigDecimal customerPrice) {
        this.customerPrice = customerPrice;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    /**
     * Stores quantity as given, even if it is zero or negative; totals, depositQuantity and
     * takeAwayNum are not adjusted.
     */
    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getCustomerDiscount() {
        return customerDiscount;
    }

    public void setCustomerDiscount(BigDecimal customerDiscount) {
        this.customerDiscount = customerDiscount;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    /**
     * Stores the value as given and leaves oldTotalAmount untouched.
     */
    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getTotalProfit() {
        return totalProfit;
    }

    public void setTotalProfit(BigDecimal totalProfit) {
        this.totalProfit = totalProfit;
    }

    public int getIsCustomerDiscount() {
        return isCustomerDiscount;
    }

    public void setIsCustomerDiscount(int isCustomerDiscount) {
        this.isCustomerDiscount = isCustomerDiscount;
    }

    public String getProductAttribute1() {
        return productAttribute1;
    }

    public void setProductAttribute1(String productAttribute1) {
        this.productAttribute1 = productAttribute1;
    }

    public String getProductAttribute2() {
        return productAttribute2;
    }

    public void setProductAttribute2(String productAttribute2) {
        this.productAttribute2 = productAttribute2;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public List<SdkProductAttribute> getSdkProductAttributes() {
        return sdkProductAttributes;
    }

    public void setSdkProductAttributes(List<SdkProductAttribute> sdkProductAttributes) {
        this.sdkProductAttributes = sdkProductAttributes;
    }

    public List<String> getDiscountTypes() {
        return discountTypes;
    }

    public void setDiscountTypes(List<String> discountTypes) {
        this.discountTypes = discountTypes;
    }

    public SdkCustomerPassProductCost getSdkCustomerPassProductCost() {
        return sdkCustomerPassProductCost;
    }

    public void setSdkCustomerPassProductCost(SdkCustomerPassProductCost sdkCustomerPassProductCost) {
        this.sdkCustomerPassProductCost = sdkCustomerPassProductCost;
    }

    public boolean isHasRefund() {
        return hasRefund;
    }

    /**
     * Sets the flag only; no amounts change when it becomes true.
     */
    public void setHasRefund(boolean hasRefund) {
        this.hasRefund = hasRefund;
    }

    public long getKitchenOrderItemUid() {
        return kitchenOrderItemUid;
    }

    public void setKitchenOrderItemUid(long kitchenOrderItemUid) {
        this.kitchenOrderItemUid = kitchenOrderItemUid;
    }

    public BigDecimal getTaxFee() {
        return taxFee;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public int getDisableMergeAndSplit() {
        return disableMergeAndSplit;
    }

    public void setDisableMergeAndSplit(int disableMergeAndSplit) {
        this.disableMergeAndSplit = disableMergeAndSplit;
    }

    public List<SdkDiscountDetail> getDiscountDetails() {
        return discountDetails;
    }

    public void setDiscountDetails(List<SdkDiscountDetail> discountDetails) {
        this.discountDetails = discountDetails;
    }

    public long getPromotionPassProductUid() {
        return promotionPassProductUid;
    }

    public void setPromotionPassProductUid(long promotionPassProductUid) {
        this.promotionPassProductUid = promotionPassProductUid;
    }

    public String getPackageUid() {
        return packageUid;
    }

    public void setPackageUid(String packageUid) {
        this.packageUid = packageUid;
    }

    public List<SdkSaleGuider> getSdkSaleGuiders() {
        return sdkSaleGuiders;
    }

    public void setSdkSaleGuiders(List<SdkSaleGuider> sdkSaleGuiders) {
        this.sdkSaleGuiders = sdkSaleGuiders;
    }

    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public int getShelfLife() {
        return shelfLife;
    }

    public void setShelfLife(int shelfLife) {
        this.shelfLife = shelfLife;
    }

    public ArrayList<MatchSceneMarketingRule> getMatchSceneMarketingRuleList() {
        return matchSceneMarketingRuleList;
    }

    /**
     * Keeps the caller's ArrayList reference, so later edits to it show up here.
     */
    public void setMatchSceneMarketingRuleList(ArrayList<MatchSceneMarketingRule> matchSceneMarketingRuleList) {
        this.matchSceneMarketingRuleList = matchSceneMarketingRuleList;
    }

    public SdkNextConsumptionReminder getTicketItemNextConsumptionReminder() {
        return ticketItemNextConsumptionReminder;
    }

    public void setTicketItemNextConsumptionReminder(SdkNextConsumptionReminder ticketItemNextConsumptionReminder) {
        this.ticketItemNextConsumptionReminder = ticketItemNextConsumptionReminder;
    }

    public long getProductOrderItemId() {
        return productOrderItemId;
    }

    public void setProductOrderItemId(long productOrderItemId) {
        this.productOrderItemId = productOrderItemId;
    }

    public SdkTicketCycleProduct getSdkTicketCycleProduct() {
        return sdkTicketCycleProduct;
    }

    public void setSdkTicketCycleProduct(SdkTicketCycleProduct sdkTicketCycleProduct) {
        this.sdkTicketCycleProduct = sdkTicketCycleProduct;
    }

    public List<String> getProductSns() {
        return productSns;
    }

    public void setProductSns(List<String> productSns) {
        this.productSns = productSns;
    }

    public ProductExtPrice getProductExtPrice() {
        return productExtPrice;
    }

    public void setProductExtPrice(ProductExtPrice productExtPrice) {
        this.productExtPrice = productExtPrice;
    }

    public long getOriginalTicketItemUid() {
        return originalTicketItemUid;
    }

    public void setOriginalTicketItemUid(long originalTicketItemUid) {
        this.originalTicketItemUid = originalTicketItemUid;
    }

    public BigDecimal getDepositQuantity() {
        return depositQuantity;
    }

    public void setDepositQuantity(BigDecimal depositQuantity) {
        this.depositQuantity = depositQuantity;
    }

    /**
     * Hands back the list reference; nothing here sums these costs into buyPrice or totalProfit.
     */
    public List<ProductBatchCost> getBatchCosts() {
        return batchCosts;
    }

    public void setBatchCosts(List<ProductBatchCost> batchCosts) {
        this.batchCosts = batchCosts;
    }

    public List<SdkNextConsumptionReminder> getTicketItemNextConsumptionReminders() {
        return ticketItemNextConsumptionReminders;
    }

    public void setTicketItemNextConsumptionReminders(List<SdkNextConsumptionReminder> ticketItemNextConsumptionReminders) {
        this.ticketItemNextConsumptionReminders = ticketItemNextConsumptionReminders;
    }

    public SdkProductPackageOption getProductPackageOption() {
        return productPackageOption;
    }

    public void setProductPackageOption(SdkProductPackageOption productPackageOption) {
        this.productPackageOption = productPackageOption;
    }

    public int getIsNewlyProduct() {
        return isNewlyProduct;
    }

    /**
     * Any int is stored unchanged.
     */
    public void setIsNewlyProduct(int isNewlyProduct) {
        this.isNewlyProduct = isNewlyProduct;
    }

    public BigDecimal getDiscountedSellPrice() {
        return discountedSellPrice;
    }

    public void setDiscountedSellPrice(BigDecimal discountedSellPrice) {
        this.discountedSellPrice = discountedSellPrice;
    }

    public BigDecimal getSellAmount() {
        return sellAmount;
    }

    public void setSellAmount(BigDecimal sellAmount) {
        this.sellAmount = sellAmount;
    }

    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public int getCaseProductDiningMode() {
        return caseProductDiningMode;
    }

    public void setCaseProductDiningMode(int caseProductDiningMode) {
        this.caseProductDiningMode = caseProductDiningMode;
    }

    public List<String> getProductTraceAbilityCodes() {
        return productTraceAbilityCodes;
    }

    public void setProductTraceAbilityCodes(List<String> productTraceAbilityCodes) {
        this.productTraceAbilityCodes = productTraceAbilityCodes;
    }

    public long getGroupUId() {
        return groupUId;
    }

    public void setGroupUId(long groupUId) {
        this.groupUId = groupUId;
    }

    public long getGroupBatchUId() {
        return groupBatchUId;
    }

    public void setGroupBatchUId(long groupBatchUId) {
        this.groupBatchUId = groupBatchUId;
    }

    public TicketItemPackage getTicketItemPackage() {
        return ticketItemPackage;
    }

    public void setTicketItemPackage(TicketItemPackage ticketItemPackage) {
        this.ticketItemPackage = ticketItemPackage;
    }

    public int getIsNoCode() {
        return isNoCode;
    }

    public void setIsNoCode(int isNoCode) {
        this.isNoCode = isNoCode;
    }

    public BigDecimal getTakeAwayNum() {
        return takeAwayNum;
    }

    public void setTakeAwayNum(BigDecimal takeAwayNum) {
        this.takeAwayNum = takeAwayNum;
    }

    public List<String> getTagWeighLogSns() {
        return tagWeighLogSns;
    }

    public void setTagWeighLogSns(List<String> tagWeighLogSns) {
        this.tagWeighLogSns = tagWeighLogSns;
    }

    /**
     * Returns the list as stored, duplicates and empty entries included.
     */
    public List<String> getRfidCardEpcs() {
        return rfidCardEpcs;
    }

    public void setRfidCardEpcs(List<String> rfidCardEpcs) {
        this.rfidCardEpcs = rfidCardEpcs;
    }

    public String getGiveReason() {
        return giveReason;
    }

    public void setGiveReason(String giveReason) {
        this.giveReason = giveReason;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public String getOperateDiscountDatetime() {
        return operateDiscountDatetime;
    }

    public void setOperateDiscountDatetime(String operateDiscountDatetime) {
        this.operateDiscountDatetime = operateDiscountDatetime;
    }

    public String getSelfServiceOrderExtData() {
        return selfServiceOrderExtData;
    }

    public void setSelfServiceOrderExtData(String selfServiceOrderExtData) {
        this.selfServiceOrderExtData = selfServiceOrderExtData;
    }

    public TicketItemStandardPackage getTicketItemStandardPackage() {
        return ticketItemStandardPackage;
    }

    /**
     * Replaces only the standard package reference; ticketItemPackage and productPackageOption are
     * untouched.
     */
    public void setTicketItemStandardPackage(TicketItemStandardPackage ticketItemStandardPackage) {
        this.ticketItemStandardPackage = ticketItemStandardPackage;
    }

    public BigDecimal getOldTotalAmount() {
        return oldTotalAmount;
    }

    /**
     * Replaces only oldTotalAmount; totalAmount keeps its current value.
     */
    public void setOldTotalAmount(BigDecimal oldTotalAmount) {
        this.oldTotalAmount = oldTotalAmount;
    }
}
