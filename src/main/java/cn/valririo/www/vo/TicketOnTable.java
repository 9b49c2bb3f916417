/*
 * Describes a table's ticket: the table's ids, name and number, the opening and finish times, a
 * quantity, a card number and the cashier who opened it. Further TicketOnTable entries nest in
 * details, so one value can form a tree. It has only getters and setters and no logic.
 */
package cn.valririo.www.vo;

import java.util.List;

public class TicketOnTable {
    /**
     * The table and area uids are boxed Longs and may be null, while openTableCashierUid is a
     * primitive long that reads 0 when unset.
     */
    private Long tableUid;
    private Long tableAreaUid;
    private String tableName;
    private String tableNumber;
    /**
     * Child entries of the same type. The list is null until set, and the getter hands back the
     * list itself rather than a copy.
     */
    private List<TicketOnTable> details;
    /**
     * Times are plain strings that are not parsed here, so keeping the opening before the finish
     * is up to callers.
     */
    private String finishedTime;
    private String openingTime;
    private Integer tableQuantity;
    private String tableCardNo;
    private long openTableCashierUid;

    public Long getTableUid() {
        return tableUid;
    }

    public void setTableUid(Long tableUid) {
        this.tableUid = tableUid;
    }

    public Long getTableAreaUid() {
        return tableAreaUid;
    }

    public void setTableAreaUid(Long tableAreaUid) {
        this.tableAreaUid = tableAreaUid;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableNumber() {
        return tableNumber;
    }

    public void setTableNumber(String tableNumber) {
        this.tableNumber = tableNumber;
    }

    public List<TicketOnTable> getDetails() {
        return details;
    }

    public void setDetails(List<TicketOnTable> details) {
        this.details = details;
    }

    public String getFinishedTime() {
        return finishedTime;
    }

    public void setFinishedTime(String finishedTime) {
        this.finishedTime = finishedTime;
    }

    public String getOpeningTime() {
        return openingTime;
    }

    public void setOpeningTime(String openingTime) {
        this.openingTime = openingTime;
    }

    public Integer getTableQuantity() {
        return tableQuantity;
    }

    public void setTableQuantity(Integer tableQuantity) {
        this.tableQuantity = tableQuantity;
    }

    public String getTableCardNo() {
        return tableCardNo;
    }

    public void setTableCardNo(String tableCardNo) {
        this.tableCardNo = tableCardNo;
    }

    public long getOpenTableCashierUid() {
        return openTableCashierUid;
    }

    public void setOpenTableCashierUid(long openTableCashierUid) {
        this.openTableCashierUid = openTableCashierUid;
    }
}
