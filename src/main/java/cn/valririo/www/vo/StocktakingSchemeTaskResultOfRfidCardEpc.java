/*
 * A plain holder that links one read tag to its task, its task result and its product through ids,
 * with getters and setters and no checks.
 */
package cn.valririo.www.vo;

/**
 * One RFID tag (EPC) read for a product in a stock-taking task.
 */
public class StocktakingSchemeTaskResultOfRfidCardEpc {
    /**
     * This is the only int id here, while the other ids are long, so a value copied in from a long
     * must fit the int range.
     */
    private int schemetaskUserId;
    private long schemetaskUid;
    private long stocktakingschemetaskresultId;
    private long productUid;
    /**
     * Stored as given: nothing trims, upper-cases or checks the tag string, so two forms of one
     * tag that differ in case compare unequal.
     */
    private String rfidCardEpc;

    public int getSchemetaskUserId() {
        return schemetaskUserId;
    }

    public void setSchemetaskUserId(int schemetaskUserId) {
        this.schemetaskUserId = schemetaskUserId;
    }

    public long getSchemetaskUid() {
        return schemetaskUid;
    }

    public void setSchemetaskUid(long schemetaskUid) {
        this.schemetaskUid = schemetaskUid;
    }

    public long getStocktakingschemetaskresultId() {
        return stocktakingschemetaskresultId;
    }

    public void setStocktakingschemetaskresultId(long stocktakingschemetaskresultId) {
        this.stocktakingschemetaskresultId = stocktakingschemetaskresultId;
    }

    public long getProductUid() {
        return productUid;
    }

    public void setProductUid(long productUid) {
        this.productUid = productUid;
    }

    public String getRfidCardEpc() {
        return rfidCardEpc;
    }

    public void setRfidCardEpc(String rfidCardEpc) {
        this.rfidCardEpc = rfidCardEpc;
    }
}
