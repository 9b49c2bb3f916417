/*
 * Carries what a scale-label lookup found: the code, its layout type as text, the amount, quantity
 * and price read from it, and a database cursor over the matching products. Setters only store
 * values, and none is derived from another here.
 */
package cn.valririo.www.mo;

import android.database.Cursor;

import java.math.BigDecimal;

/** A scale label's barcode read apart: its layout, amount, quantity, price, and the products it names. */
public class ScaleBarcodeSearchResult {
    private String code;
    private String scaleBarcodeType;
    private BigDecimal scaleBarcodeAmount;
    private BigDecimal scaleBarcodeQty;
    private BigDecimal scaleBarcodePrice;
    /**
     * An Android Cursor stays open until someone closes it, and holding it here does not close it.
     */
    private Cursor cursor;

    /** The scanned barcode. */
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getScaleBarcodeType() { return scaleBarcodeType; }
    public void setScaleBarcodeType(String scaleBarcodeType) { this.scaleBarcodeType = scaleBarcodeType; }
    public BigDecimal getScaleBarcodeAmount() { return scaleBarcodeAmount; }
    public void setScaleBarcodeAmount(BigDecimal scaleBarcodeAmount) { this.scaleBarcodeAmount = scaleBarcodeAmount; }
    public BigDecimal getScaleBarcodeQty() { return scaleBarcodeQty; }
    public void setScaleBarcodeQty(BigDecimal scaleBarcodeQty) { this.scaleBarcodeQty = scaleBarcodeQty; }
    public BigDecimal getScaleBarcodePrice() { return scaleBarcodePrice; }
    public void setScaleBarcodePrice(BigDecimal scaleBarcodePrice) { this.scaleBarcodePrice = scaleBarcodePrice; }
    /**
     * Returns the same cursor object each time, so moving it moves the position every holder sees.
     */
    public Cursor getCursor() { return cursor; }
    public void setCursor(Cursor cursor) { this.cursor = cursor; }
}
