package cn.valririo.www.mo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import cn.leapad.valririo.sync.entity.SyncProductAreaRule;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductBatch;
import unit.ProductUnitHelper;

/** One line of a sale (or of a check/flow list): a product and its quantity. */
public class Product implements Serializable {
    private SdkProduct sdkProduct;
    private BigDecimal qty;
    private BigDecimal amount;
    private BigDecimal originalAmount;
    /** Percentage (100 = no discount). */
    private BigDecimal manualDiscount = cn.valririo.www.util.NumberUtil.DEFAULT_DISCOUNT;
    private String showBarcode;
    private Integer enableSn;
    private String productSn;
    private int disableMergeAndSplit;
    private boolean scaleWeighing;
    private String scaleBarCode;
    private String productUnitName;
    private Long productUnitUid;
    private List<String> traceCodeList;
    private String remarks;
    private BigDecimal showMinPrice;
    private BigDecimal showMaxPrice;
    private boolean hasMore;
    private long promotionPassProductUid;
    private String pluCode;
    private int isCounting;
    private int hotKey;
    private boolean transfer;

    /** The pictures taken for this line (an appointment's), shown before the product's own. */
    private List<cn.valririo.www.vo.AppointmentProductImage> images;

    public List<cn.valririo.www.vo.AppointmentProductImage> getImages() { return images; }
    public void setImages(List<cn.valririo.www.vo.AppointmentProductImage> images) { this.images = images; }

    public Product(SdkProduct sdkProduct, BigDecimal qty) {
        this.sdkProduct = sdkProduct;
        this.qty = qty;
    }

    public SdkProduct getSdkProduct() { return sdkProduct; }
    public void setSdkProduct(SdkProduct sdkProduct) { this.sdkProduct = sdkProduct; }
    public BigDecimal getQty() { return qty; }
    public void setQty(BigDecimal qty) { this.qty = qty; }
    public BigDecimal getAmount() { return amount; }
    public void setAmount(BigDecimal amount) { this.amount = amount; }
    public BigDecimal getOriginalAmount() { return originalAmount; }
    public void setOriginalAmount(BigDecimal originalAmount) { this.originalAmount = originalAmount; }
    public BigDecimal getManualDiscount() { return manualDiscount; }
    public void setManualDiscount(BigDecimal manualDiscount) { this.manualDiscount = manualDiscount; }
    public String getShowBarcode() { return showBarcode; }
    public void setShowBarcode(String showBarcode) { this.showBarcode = showBarcode; }
    public Integer getEnableSn() { return enableSn; }
    public void setEnableSn(Integer enableSn) { this.enableSn = enableSn; }
    public String getProductSn() { return productSn; }
    public void setProductSn(String productSn) { this.productSn = productSn; }
    public int getDisableMergeAndSplit() { return disableMergeAndSplit; }
    public void setDisableMergeAndSplit(int disableMergeAndSplit) { this.disableMergeAndSplit = disableMergeAndSplit; }
    public boolean isScaleWeighing() { return scaleWeighing; }
    public void setScaleWeighing(boolean scaleWeighing) { this.scaleWeighing = scaleWeighing; }
    public String getScaleBarCode() { return scaleBarCode; }
    public void setScaleBarCode(String scaleBarCode) { this.scaleBarCode = scaleBarCode; }
    public String getProductUnitName() { return productUnitName; }
    public void setProductUnitName(String productUnitName) { this.productUnitName = productUnitName; }
    public Long getProductUnitUid() { return productUnitUid; }
    public void setProductUnitUid(Long productUnitUid) { this.productUnitUid = productUnitUid; }
    public List<String> getTraceCodeList() { return traceCodeList; }
    public void setTraceCodeList(List<String> traceCodeList) { this.traceCodeList = traceCodeList; }
    public String getRemarks() { return remarks; }
    public void setRemarks(String remarks) { this.remarks = remarks; }

    /** Why the line is discarded (null: no reason given). */
    private cn.leapad.valririo.sync.entity.SyncDiscardReason syncDiscardReason;
    /** The bakery kitchen display (KDS) that bakes this line of an appointment (null: the default one). */
    private cn.valririo.www.vo.KdsBakeResult bakeKds;

    public cn.leapad.valririo.sync.entity.SyncDiscardReason getSyncDiscardReason() { return syncDiscardReason; }
    public cn.valririo.www.vo.KdsBakeResult getBakeKds() { return bakeKds; }
    public void setBakeKds(cn.valririo.www.vo.KdsBakeResult bakeKds) { this.bakeKds = bakeKds; }

    /** A line is the same line when its uid is, also once it came back from another screen as a copy. */
    @Override
    public boolean equals(Object o) {
        return o instanceof Product && ((Product) o).uid == uid;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(uid);
    }

    /** This line as counted in a stock taking of the plan and participant (null: no plan). */
    public SdkProductCK productConvert2Ck(Long planUid, Long participantUid) {
        SdkProductCK check = new SdkProductCK();
        check.setSdkProduct(sdkProduct);
        check.setUpdateStock(qty);
        check.setRemarks(remarks);
        check.setProductUnitUid(productUnitUid);
        check.setUpdateUnitName(productUnitName);
        check.setPlanUid(planUid);
        check.setParticipantUid(participantUid);
        return check;
    }
    public BigDecimal getShowMinPrice() { return showMinPrice; }
    public void setShowMinPrice(BigDecimal showMinPrice) { this.showMinPrice = showMinPrice; }
    public BigDecimal getShowMaxPrice() { return showMaxPrice; }
    public void setShowMaxPrice(BigDecimal showMaxPrice) { this.showMaxPrice = showMaxPrice; }
    public boolean isHasMore() { return hasMore; }
    public void setHasMore(boolean hasMore) { this.hasMore = hasMore; }
    public long getPromotionPassProductUid() { return promotionPassProductUid; }
    public void setPromotionPassProductUid(long promotionPassProductUid) { this.promotionPassProductUid = promotionPassProductUid; }
    public String getPluCode() { return pluCode; }
    public void setPluCode(String pluCode) { this.pluCode = pluCode; }
    public int getIsCounting() { return isCounting; }
    public void setIsCounting(int isCounting) { this.isCounting = isCounting; }
    public int getHotKey() { return hotKey; }
    public void setHotKey(int hotKey) { this.hotKey = hotKey; }
    public boolean isTransfer() { return transfer; }
    public void setTransfer(boolean transfer) { this.transfer = transfer; }

    /** How the manual discount was typed: 0 as a percentage, 1 as the price after discount. */
    private int manualDiacountType;
    /** The tags (flavours, add-ons) chosen for this line. */
    private List<cn.valririo.www.vo.SdkProductAttribute> tags;
    /** The discounts applied to this line by the last calculation. */
    private List<cn.leapad.valririo.checkout.vo.DiscountType> discountTypes = new java.util.ArrayList<>();

    public int getManualDiacountType() { return manualDiacountType; }
    public void setManualDiacountType(int manualDiacountType) { this.manualDiacountType = manualDiacountType; }
    public List<cn.valririo.www.vo.SdkProductAttribute> getTags() { return tags; }
    public void setTags(List<cn.valririo.www.vo.SdkProductAttribute> tags) { this.tags = tags; }
    public List<cn.leapad.valririo.checkout.vo.DiscountType> getDiscountTypes() { return discountTypes; }

    /** The hung order (and its line) this line came from; 0 for none. */
    private long hangReceiptUid;
    private long hangItemUid;
    /** The product's tags are still to be chosen. */
    private boolean tagHas2Select;

    public long getHangReceiptUid() { return hangReceiptUid; }
    public void setHangReceiptUid(long hangReceiptUid) { this.hangReceiptUid = hangReceiptUid; }
    public long getHangItemUid() { return hangItemUid; }
    public void setHangItemUid(long hangItemUid) { this.hangItemUid = hangItemUid; }
    public boolean tagHas2Select() { return tagHas2Select; }
    public void setTagHas2Select(boolean tagHas2Select) { this.tagHas2Select = tagHas2Select; }

    /** The quantity in the product's base unit. */
    public BigDecimal getBaseUnitQty() {
        if (productUnitUid == null) {
            return qty;
        }
        if (sdkProduct.getSdkProductUnits() == null) {
            // The units are not kept when the line is sent on (through an Intent).
            ProductUnitHelper.getUnits(this, false);
        }
        return qty.multiply(getExchangeQuantity(productUnitUid));
    }

    /** What a discarded quantity was worth: buy price × base-unit quantity. */
    public BigDecimal getDiscardAmount() {
        BigDecimal buyPrice = sdkProduct.getBuyPrice() == null ? BigDecimal.ZERO : sdkProduct.getBuyPrice();
        return buyPrice.multiply(getBaseUnitQty());
    }

    /** A copy that shares nothing with this line. */
    public Product deepCopy() {
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
                out.writeObject(this);
            }
            try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray()))) {
                return (Product) in.readObject();
            }
        } catch (java.io.IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A line typed in at a price, with no product of the catalogue behind it. */
    private boolean isNoCode;

    public boolean isNoCode() { return isNoCode; }
    public void setIsNoCode(boolean isNoCode) { this.isNoCode = isNoCode; }

    // What the quantity editors (PopProductCheck*) set on a flow or check line.
    /** Gift quantity of a flow in, in the line's unit. */
    private BigDecimal giftUnitQuantity;
    /** The price it flows out at, and whether the cashier changed it. */
    private BigDecimal outboundPrice;
    private boolean hasEditOutboundPrice;
    /** The buy price before this flow in changed it. */
    private BigDecimal lastBuyPrice;
    /** Photos taken of it (paths) and their ids, index by index. */
    private List<String> photos;
    private List<Integer> photoIds;
    /** The stall it is counted in. */
    private SyncProductAreaRule productArea;
    /** The batches the quantity is taken from. */
    private List<SdkProductBatch> productBatches;
    /** A marker a screen sets on the line (e.g. its quantity was reset). */
    private int flag;

    public BigDecimal getGiftUnitQuantity() { return giftUnitQuantity; }
    public void setGiftUnitQuantity(BigDecimal giftUnitQuantity) { this.giftUnitQuantity = giftUnitQuantity; }
    public BigDecimal getOutboundPrice() { return outboundPrice; }
    public void setOutboundPrice(BigDecimal outboundPrice) { this.outboundPrice = outboundPrice; }
    public boolean hasEditOutboundPrice() { return hasEditOutboundPrice; }
    public void setHasEditOutboundPrice(boolean hasEditOutboundPrice) { this.hasEditOutboundPrice = hasEditOutboundPrice; }
    public BigDecimal getLastBuyPrice() { return lastBuyPrice; }
    public void setLastBuyPrice(BigDecimal lastBuyPrice) { this.lastBuyPrice = lastBuyPrice; }
    public List<String> getPhotos() { return photos; }
    public void setPhotos(List<String> photos) { this.photos = photos; }
    public List<Integer> getPhotoIds() { return photoIds; }
    public void setPhotoIds(List<Integer> photoIds) { this.photoIds = photoIds; }
    public SyncProductAreaRule getProductArea() { return productArea; }
    public void setProductArea(SyncProductAreaRule productArea) { this.productArea = productArea; }
    public List<SdkProductBatch> getProductBatches() { return productBatches; }
    public void setProductBatches(List<SdkProductBatch> productBatches) { this.productBatches = productBatches; }
    public int getFlag() { return flag; }
    public void setFlag(int flag) { this.flag = flag; }

    /** The line's own uid; the gift line given with it, and the line a gift line belongs to (0: none). */
    private long uid = cn.valririo.www.util.NumberUtil.generateUid();
    private long giftProductUid;
    private long giftParentProductUid;
    /** 1: a weighed line still waiting for its weight. */
    private int isWaitWeigh;
    /** True for a line given away (a gift). */
    private Boolean manualGift;
    /** How many kitchen tickets the line prints (0: none). */
    private int printCnt;
    private List<cn.valririo.www.vo.SdkGuider> sdkGuiders;

    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
    public long getGiftProductUid() { return giftProductUid; }
    public void setGiftProductUid(long giftProductUid) { this.giftProductUid = giftProductUid; }
    public long getGiftParentProductUid() { return giftParentProductUid; }
    public void setGiftParentProductUid(long giftParentProductUid) { this.giftParentProductUid = giftParentProductUid; }
    public int getIsWaitWeigh() { return isWaitWeigh; }
    public void setIsWaitWeigh(int isWaitWeigh) { this.isWaitWeigh = isWaitWeigh; }
    public Boolean getManualGift() { return manualGift; }
    public void setManualGift(Boolean manualGift) { this.manualGift = manualGift; }
    public int getPrintCnt() { return printCnt; }
    public void setPrintCnt(int printCnt) { this.printCnt = printCnt; }
    public List<cn.valririo.www.vo.SdkGuider> getSdkGuiders() { return sdkGuiders; }
    public void setSdkGuiders(List<cn.valririo.www.vo.SdkGuider> sdkGuiders) { this.sdkGuiders = sdkGuiders; }

    /** The combo a line belongs to (its portions), and the batch of lines added as one combo. */
    private cn.valririo.www.vo.TicketItemPackage ticketItemPackage;
    private long groupBatchUId;

    public cn.valririo.www.vo.TicketItemPackage getTicketItemPackage() { return ticketItemPackage; }
    public void setTicketItemPackage(cn.valririo.www.vo.TicketItemPackage ticketItemPackage) { this.ticketItemPackage = ticketItemPackage; }
    public long getGroupBatchUId() { return groupBatchUId; }
    public void setGroupBatchUId(long groupBatchUId) { this.groupBatchUId = groupBatchUId; }

    /** Base units per unit unitUid of its product. */
    public BigDecimal getExchangeQuantity(long unitUid) { return sdkProduct.getExchangeQuantity(unitUid); }

    /** The date (yyyyMMdd) of the batch made for this line. */
    private String batchGeneralDate;

    public String getBatchGeneralDate() { return batchGeneralDate; }
    public void setBatchGeneralDate(String batchGeneralDate) { this.batchGeneralDate = batchGeneralDate; }

    /** The line's unit price after its discount: the sell price at the line's discount (percent). */
    public BigDecimal getPriceAfterDiscount() {
        return sdkProduct.getSellPrice().multiply(manualDiscount).divide(cn.valririo.www.util.NumberUtil.DEFAULT_DISCOUNT, 2, java.math.RoundingMode.HALF_UP);
    }

    /** The special (discounted) unit price the line sells at, or null when it sells at its own price. */
    public BigDecimal getSpecialPrice() {
        BigDecimal price = getPriceAfterDiscount();
        return price.compareTo(sdkProduct.getSellPrice()) < 0 ? price : null;
    }
}
