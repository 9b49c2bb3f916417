package cn.valririo.www.hostclient.communication.entity;

/** The action a till asked the table host for: its type (2007 change an order, 2009 reverse to the table) and the asker's tag. */
public class ActionRequestCallbackData {
    private int actionType;
    private String actionTag;

    public int getActionType() {
        return actionType;
    }

    public String getActionTag() {
        return actionTag;
    }
}
