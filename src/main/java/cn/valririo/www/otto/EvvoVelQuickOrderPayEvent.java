package cn.valririo.www.otto;

/** A quick order of the Chinese-food view was paid. */
public class EvvoVelQuickOrderPayEvent {
}
