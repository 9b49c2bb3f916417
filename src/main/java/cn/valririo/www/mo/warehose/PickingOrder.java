package cn.valririo.www.mo.warehose;

/** The supply warehouse's picking order an abnormal-tag report is filed under (read by no one here). */
public class PickingOrder {
}
