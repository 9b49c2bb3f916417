package cn.valririo.www.vo;

import cn.leapad.valririo.sync.entity.SyncUserTicketTag;

/** A ticket tag as chosen for a sale on the tag screen. */
public class SdkProductProperty extends SyncUserTicketTag {
}
