package cn.valririo.www.otto;

/** A takeout order was paid at the checkout. */
public class TakeOutPayEvent {
}
