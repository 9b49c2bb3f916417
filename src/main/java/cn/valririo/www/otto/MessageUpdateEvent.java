package cn.valririo.www.otto;

/** Posted when the unread message counts may have changed. */
public class MessageUpdateEvent {
}
