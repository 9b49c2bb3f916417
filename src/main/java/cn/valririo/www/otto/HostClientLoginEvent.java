package cn.valririo.www.otto;

/** The till signed in to the LAN host again (its table locks are renewed). */
public class HostClientLoginEvent {
}
