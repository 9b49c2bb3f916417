/*
 * Carries a stock flow type code and a warehouse user id as a plain bean; both are primitives that
 * read 0 until their setters are called.
 */
package cn.valririo.www.vo;

public class TicketStockFlowDto {
    private int stockFlowType;
    private long warehouseUserId;

    public int getStockFlowType() {
        return stockFlowType;
    }

    public void setStockFlowType(int stockFlowType) {
        this.stockFlowType = stockFlowType;
    }

    public long getWarehouseUserId() {
        return warehouseUserId;
    }

    public void setWarehouseUserId(long warehouseUserId) {
        this.warehouseUserId = warehouseUserId;
    }
}
