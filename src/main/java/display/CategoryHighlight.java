package display;

import java.util.HashSet;
import java.util.Set;

/** Categories marked in the category list (e.g. those with products in a running check). */
public class CategoryHighlight {

    public static final Set<Long> highlighted = new HashSet<>();

    public static void clear() {
        highlighted.clear();
    }
}
