package cn.valririo.www.vo;

import java.util.ArrayList;
import java.util.List;

/** The answer of a stock check: enough or not, and the case products that could be unpacked. */
public class ProductStockCheckResult {
    private final boolean result;
    private final List<SdkProduct> caseProducts = new ArrayList<>();

    public ProductStockCheckResult(boolean result) {
        this.result = result;
    }

    public boolean isResult() {
        return result;
    }

    public List<SdkProduct> getCaseProducts() {
        return caseProducts;
    }

    /** The case products' names, joined with commas. */
    public String getCaseProductNames() {
        StringBuilder names = new StringBuilder();
        for (SdkProduct p : caseProducts) {
            if (names.length() > 0) {
                names.append(',');
            }
            names.append(p.getName());
        }
        return names.toString();
    }
}
