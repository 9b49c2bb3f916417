package terminal;

/** What the store account says about this terminal. */
public class TerminalInfo {
    /** The store belongs to a chain (set when the account signs in). */
    public static boolean chainStore;

    public static boolean isChainStore() {
        return chainStore;
    }

    /**
     * Whether this terminal is activated, the paid services (auth codes) it holds and until when.
     * They come from the licence server, which is not part of this code: it refuses every
     * terminal, so none is activated and none holds a paid service.
     */
    private static boolean activated;
    private static java.util.Set<String> auths = new java.util.HashSet<>();
    private static String authExpireDate = "";

    /** Reads the terminal's activation: the licence server's refusal. */
    public static void load() {
        activated = false;
        auths = new java.util.HashSet<>();
        authExpireDate = "";
    }

    public static boolean isActivated() {
        return activated;
    }

    public static boolean hasAuth(String authCode) {
        return auths.contains(authCode);
    }

    /** The services ran out (their end date is before today); no end date never runs out. */
    public static boolean isAuthExpired() {
        return !authExpireDate.isEmpty() && authExpireDate.compareTo(cn.valririo.www.util.DateUtil2.getCurrentDateTime()) < 0;
    }
}
