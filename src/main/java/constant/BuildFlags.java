package constant;

import java.util.Collections;
import java.util.List;

/** What this build holds: no third-party pay module, no pay codes of its own (both are build flavours). */
public class BuildFlags {
    public static final List<Integer> ADD_PAY_CODES = Collections.emptyList();
    public static final boolean HAS_THIRD_PARTY_PAY = false;
    /** A third-party pay app's payment may be reversed from the order history. */
    public static final boolean extPayReverseAllowed = false;
}
