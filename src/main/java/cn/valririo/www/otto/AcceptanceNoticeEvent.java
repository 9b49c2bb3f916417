package cn.valririo.www.otto;

/** Posted when a goods acceptance notice comes in (the main screen then fetches it). */
public class AcceptanceNoticeEvent {
}
