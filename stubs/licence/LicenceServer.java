package licence;

import java.util.Collections;
import java.util.Set;

/**
 * Stands in for the licence server of the larger program (it activates terminals and grants the
 * paid services, auth codes such as "1800", until a date), which is not part of this code. It
 * refuses every terminal asked about: none is activated, none holds a paid service.
 */
public final class LicenceServer {

    /** What the licence server says of one terminal. */
    public static final class Activation {
        public final boolean activated;
        public final Set<String> auths;
        /** The day the paid services end (empty: none held). */
        public final String authExpireDate;

        Activation(boolean activated, Set<String> auths, String authExpireDate) {
            this.activated = activated;
            this.auths = auths;
            this.authExpireDate = authExpireDate;
        }
    }

    private LicenceServer() {
    }

    /** The activation of the store account's terminal: refused, whoever asks. */
    public static Activation activation(String account) {
        return new Activation(false, Collections.emptySet(), "");
    }
}
