package cn.valririo.www.mo;

import java.math.BigDecimal;
import java.util.List;

/** The tags of one product (by barcode) that the store could not take, reported to the supply warehouse. */
public class SubmitRfidAbnormalEpcDTO {
    private String barcode;
    private List<ProductItems> productEpcItems;

    public String getBarcode() { return barcode; }
    public void setBarcode(String barcode) { this.barcode = barcode; }
    public List<ProductItems> getProductEpcItems() { return productEpcItems; }
    public void setProductEpcItems(List<ProductItems> productEpcItems) { this.productEpcItems = productEpcItems; }

    /** One such tag, with its piece's weight and dates. */
    public static class ProductItems {
        private String rfidCardEpc;
        private BigDecimal weight;
        private String productionDate;
        private String expiryDate;

        public String getRfidCardEpc() { return rfidCardEpc; }
        public void setRfidCardEpc(String rfidCardEpc) { this.rfidCardEpc = rfidCardEpc; }
        public BigDecimal getWeight() { return weight; }
        public void setWeight(BigDecimal weight) { this.weight = weight; }
        public String getProductionDate() { return productionDate; }
        public void setProductionDate(String productionDate) { this.productionDate = productionDate; }
        public String getExpiryDate() { return expiryDate; }
        public void setExpiryDate(String expiryDate) { this.expiryDate = expiryDate; }
    }
}
