/*
 * Holds one table's uid, group uid, state and extra info text, with a nested flag type for that
 * info.
 */
package cn.valririo.www.hostclient.objects;

public class TableStatus {
    private long uid;
    private long groupUid;
    /**
     * The extra info is kept as a String; this class never converts it to or from
     * TableStatusAdditionalInfo.
     */
    private String additionalInfo;
    /**
     * status starts null, so an unset table has no TableInStatus at all.
     */
    private TableInStatus status;

    public TableInStatus getStatus() {
        return status;
    }

    public void setStatus(TableInStatus status) {
        this.status = status;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getGroupUid() {
        return groupUid;
    }

    public void setGroupUid(long groupUid) {
        this.groupUid = groupUid;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    /**
     * Static nested holder with one flag, false until set.
     */
    public static class TableStatusAdditionalInfo {
        private boolean printPreOrderTicket;

        public boolean isPrintPreOrderTicket() {
            return printPreOrderTicket;
        }

        public void setPrintPreOrderTicket(boolean printPreOrderTicket) {
            this.printPreOrderTicket = printPreOrderTicket;
        }
    }
}
