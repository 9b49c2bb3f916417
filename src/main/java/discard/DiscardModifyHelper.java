package discard;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.valririo.www.vo.DiscardInventoryItem;
import cn.valririo.www.vo.DiscardItem;
import kotlin.Pair;

/** The quantity arithmetic of changing a discard record. */
public class DiscardModifyHelper {

    /** How far a line moved from the quantity it started at. */
    public static BigDecimal calcDiffQty(BigDecimal quantity, BigDecimal baseQuantity) {
        return quantity.subtract(baseQuantity);
    }

    /** The quantities that later records (product uid, quantity) already took off a product. */
    public static BigDecimal sumReverseQuantity(long productUid, List<Pair<Long, BigDecimal>> reverseItems) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Pair<Long, BigDecimal> item : reverseItems) {
            if (item.getFirst() != null && item.getFirst() == productUid && item.getSecond() != null) {
                sum = sum.add(item.getSecond());
            }
        }
        return sum;
    }

    /**
     * The lines of a new record that changes an approved one: each line whose quantity differs
     * from where it started (by item id), with the difference as its quantity.
     */
    public static List<DiscardInventoryItem> buildInventoryItems(List<DiscardItem> items, Map<Long, BigDecimal> originalQuantities) {
        List<DiscardInventoryItem> changes = new ArrayList<>();
        for (DiscardItem item : items) {
            BigDecimal original = originalQuantities.get(item.getId());
            BigDecimal diff = calcDiffQty(item.getQuantity(), original == null ? item.getQuantity() : original);
            if (diff.signum() != 0) {
                changes.add(new DiscardInventoryItem(item.getProductUid(), diff, item.getProductUnitUid(),
                        item.getBaseUnitQuantity(), item.getReasonUid()));
            }
        }
        return changes;
    }
}
