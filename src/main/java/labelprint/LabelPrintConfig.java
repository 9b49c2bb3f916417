package labelprint;

import java.util.List;

import cn.valririo.www.vo.PriceLabelPrintItem;

/**
 * A label laid out by items (texts at places) rather than by lines: its items and how the labels
 * sit on the paper.
 */
public interface LabelPrintConfig {
    List<PriceLabelPrintItem> getLabelItems();

    boolean isLabelSettingEnabled();

    int getLabelHorizontalOffset();

    int getLabelVerticalOffset();

    int getLabelGapSize();

    int getPrintType();

    boolean isLabelExtraSettingEnabled();

    /** Items without a text are left off the label. */
    boolean skipWhenNullOrEmpty();
}
