package constant;

import java.util.Collections;
import java.util.List;

/**
 * What this build holds: no pay codes of its own (a build flavour); the third-party pay module
 * (the pay app or integrated terminal that PayLauncher hands payments to) where the till has one
 * attached, as its settings say ("thirdPartyPay", read with them).
 */
public class BuildFlags {
    public static final List<Integer> ADD_PAY_CODES = Collections.emptyList();
    public static boolean HAS_THIRD_PARTY_PAY = false;
    /** A third-party pay app's payment may be reversed from the order history. */
    public static final boolean extPayReverseAllowed = false;
}
