package record;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.mo.Product;

/** The products sold lately (kept when the store records its sales' products). */
public class ProductRecorder {
    private static final ProductRecorder INSTANCE = new ProductRecorder();
    private final List<Product> recorded = new ArrayList<>();

    public static ProductRecorder getInstance() {
        return INSTANCE;
    }

    public synchronized void record(List<Product> products) {
        if (products != null) {
            recorded.addAll(products);
        }
    }
}
