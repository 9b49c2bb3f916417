package cn.valririo.www.hardware.printer.oject;

import cn.valririo.www.mo.Product;
import cn.valririo.www.util.NumberUtil;

/**
 * A label to print: a template whose #{...} tokens are filled in passes (the common label tokens,
 * the product's, the final clean-up), its texts laid out by the tracker. "finish" ends a label.
 */
public abstract class LabelPrintBase extends PrintJob {
    /** The label's size (mm) and how it prints (1: a filled text template). */
    protected int labelWidth;
    protected int labelHeight;
    protected int printType;

    /** The label's own tokens: its size. */
    protected String applyCommonTokens(String template) {
        return template.replace("#{标签宽}", String.valueOf(labelWidth)).replace("#{标签高}", String.valueOf(labelHeight));
    }

    /** The line's own tokens that the catalogue does not hold: its remark and its amount. */
    protected String applyProductTokens(String template, Product product) {
        String remark = product.getSdkProduct().getDescription();
        return template.replace("#{备注}", remark == null ? "" : remark)
                .replace("#{金额}", NumberUtil.formatAmount(product.getAmount()));
    }

    /** Tokens no pass filled print as nothing; the template's line ends become the printer's. */
    protected String applyFinalTokens(String template) {
        return template.replaceAll("#\\{[^}]*\\}", "").replace("\r\n", "\n");
    }
}
