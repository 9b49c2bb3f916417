/*
 * Holds three unread counts as plain ints. It does no counting itself, so each value is whatever a
 * setter last stored, or zero until then.
 */
package message;

/** The unread counts behind the main screen's message badge. */
public class MessageCounter {
    private int msgWebOrderCount;
    private int msgFlowSyncCount;
    /**
     * Its getter and setter keep the m prefix in their names.
     */
    private int mMsgSelfServiceOrderCount;

    public int getMsgWebOrderCount() {
        return msgWebOrderCount;
    }

    public void setMsgWebOrderCount(int msgWebOrderCount) {
        this.msgWebOrderCount = msgWebOrderCount;
    }

    public int getMsgFlowSyncCount() {
        return msgFlowSyncCount;
    }

    public void setMsgFlowSyncCount(int msgFlowSyncCount) {
        this.msgFlowSyncCount = msgFlowSyncCount;
    }

    public int getmMsgSelfServiceOrderCount() {
        return mMsgSelfServiceOrderCount;
    }

    public void setmMsgSelfServiceOrderCount(int mMsgSelfServiceOrderCount) {
        this.mMsgSelfServiceOrderCount = mMsgSelfServiceOrderCount;
    }
}
