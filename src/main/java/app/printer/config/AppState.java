package app.printer.config;

/** The app's shared run-time state (static). */
public class AppState {

    public static Session session = new Session();

    /** The state of the current selling session. */
    public static class Session {
        /** The main screen's mode (selling, stock-taking, ...). */
        public int mode;
        public boolean stockCheckAll;
        public boolean inStockOnly;

        public boolean isInStockOnly() {
            return inStockOnly;
        }
    }
}
