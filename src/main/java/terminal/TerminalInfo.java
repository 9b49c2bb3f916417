package terminal;

/** What the store account says about this terminal. */
public class TerminalInfo {
    /** The store belongs to a chain (set when the account signs in). */
    public static boolean chainStore;

    public static boolean isChainStore() {
        return chainStore;
    }
}
