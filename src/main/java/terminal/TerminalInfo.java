package terminal;

/** What the store account says about this terminal. */
public class TerminalInfo {
    /** The store belongs to a chain (set when the account signs in). */
    public static boolean chainStore;

    public static boolean isChainStore() {
        return chainStore;
    }

    /** Whether this terminal is activated, the paid services (auth codes) it holds and until when. */
    private static boolean activated;
    private static java.util.Set<String> auths = new java.util.HashSet<>();
    private static String authExpireDate = "";

    /** Reads the terminal's activation from the licence server. */
    public static void load() {
        licence.LicenceServer.Activation activation = licence.LicenceServer.activation(
                app.printer.config.AppState.valririoAccount == null ? null : app.printer.config.AppState.valririoAccount.getAccount());
        activated = activation.activated;
        auths = new java.util.HashSet<>(activation.auths);
        authExpireDate = activation.authExpireDate;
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
