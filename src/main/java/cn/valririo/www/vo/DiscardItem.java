/*
 * Serializable, mutable view of one discard line as the screen edits it. It holds the product's
 * identity, the quantity and its change, the unit and base-unit quantity, the reason, both prices
 * with the price type that picks between them, a modified flag, the catalogue Product and images.
 * DiscardUnitDisplayResolver reads productUnitUid and the Product to name the line's unit. The
 * case fields carry getters only, so this class reads them and never writes them.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import cn.valririo.www.mo.Product;

/** One line of a discard record: a product, how many were discarded and why. */
public class DiscardItem implements Serializable {
    /**
     * id and productUid are primitive longs, so an unset value reads as 0, never null.
     */
    private long id;
    private long productUid;
    private String name;
    private String barcode;
    private String category;
    /**
     * quantity starts at ZERO rather than null, so a new line reads as 0 before any count is
     * entered.
     */
    private BigDecimal quantity = BigDecimal.ZERO;
    /** The change against the quantity first shown. */
    private BigDecimal diffQty = BigDecimal.ZERO;
    /**
     * When this is null, or a uid not among the product's units, DiscardUnitDisplayResolver falls
     * back to the product's base unit name.
     */
    private Long productUnitUid;
    /**
     * Unlike quantity, this has no default and stays null until set.
     */
    private BigDecimal baseUnitQuantity;
    private String reason;
    /**
     * Both reason fields are set separately, so a line can hold reason text with a null reasonUid
     * or the reverse; nothing here keeps them in step.
     */
    private Long reasonUid;
    /**
     * Both prices start null; discardPriceType says which one values the discard.
     */
    private BigDecimal buyPrice;
    private BigDecimal sellPrice;
    /** The price the discard is valued at: 0 buy price, 1 sell price, else the product's choice. */
    private int discardPriceType = -1;
    /** The line was changed on this screen. */
    private boolean modified;
    /** The catalogue product of the line (null when the store no longer has it). */
    private Product product;
    /**
     * Null until setImages is called; the setter keeps the given list itself, so later changes to
     * that list show here.
     */
    private List<AppointmentProductImage> images;
    // a case product discarded as its pieces
    private Long discardCaseProductUid;
    /**
     * This class has no setters for these case fields, so they read null unless something sets the
     * fields directly.
     */
    private Long discardCaseProductUnitUid;
    private BigDecimal discardCaseProductQuantity;
    private Long discardCaseItemProductUnitUid;
    private BigDecimal discardCaseItemProductQuantity;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public long getProductUid() { return productUid; }
    public void setProductUid(long productUid) { this.productUid = productUid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getBarcode() { return barcode; }
    public void setBarcode(String barcode) { this.barcode = barcode; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public BigDecimal getQuantity() { return quantity; }
    public void setQuantity(BigDecimal quantity) { this.quantity = quantity; }
    public BigDecimal getDiffQty() { return diffQty; }
    public void setDiffQty(BigDecimal diffQty) { this.diffQty = diffQty; }
    public Long getProductUnitUid() { return productUnitUid; }
    public void setProductUnitUid(Long productUnitUid) { this.productUnitUid = productUnitUid; }
    public BigDecimal getBaseUnitQuantity() { return baseUnitQuantity; }
    public void setBaseUnitQuantity(BigDecimal baseUnitQuantity) { this.baseUnitQuantity = baseUnitQuantity; }
    public String getReason() { return reason; }
    public void setReason(String reason) { this.reason = reason; }
    public Long getReasonUid() { return reasonUid; }
    public void setReasonUid(Long reasonUid) { this.reasonUid = reasonUid; }
    public BigDecimal getBuyPrice() { return buyPrice; }
    public void setBuyPrice(BigDecimal buyPrice) { this.buyPrice = buyPrice; }
    public BigDecimal getSellPrice() { return sellPrice; }
    public void setSellPrice(BigDecimal sellPrice) { this.sellPrice = sellPrice; }
    public int getDiscardPriceType() { return discardPriceType; }
    public void setDiscardPriceType(int discardPriceType) { this.discardPriceType = discardPriceType; }
    public boolean getModified() { return modified; }
    public void setModified(boolean modified) { this.modified = modified; }
    /**
     * May return null; DiscardUnitDisplayResolver then gives an empty unit name.
     */
    public Product getProduct() { return product; }
    public void setProduct(Product product) { this.product = product; }
    public List<AppointmentProductImage> getImages() { return images; }
    public void setImages(List<AppointmentProductImage> images) { this.images = images; }
    public Long getDiscardCaseProductUid() { return discardCaseProductUid; }
    public Long getDiscardCaseProductUnitUid() { return discardCaseProductUnitUid; }
    public BigDecimal getDiscardCaseProductQuantity() { return discardCaseProductQuantity; }
    public Long getDiscardCaseItemProductUnitUid() { return discardCaseItemProductUnitUid; }
    public BigDecimal getDiscardCaseItemProductQuantity() { return discardCaseItemProductQuantity; }
}
