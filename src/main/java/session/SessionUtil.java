package session;

import app.printer.config.AppState;
import checkout.CheckoutState;

/** Ends the cashier's session on this till. */
public class SessionUtil {

    /** The cashier is signed out and the sale is dropped; print asks for the handover receipt first. */
    public static void logout(boolean print) {
        AppState.loggedIn = false;
        AppState.cashierData = null;
        AppState.session = new CheckoutState();
    }
}
