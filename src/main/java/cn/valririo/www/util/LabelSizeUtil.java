package cn.valririo.www.util;

import cn.valririo.www.vo.SdkLabelPrintingTemplate;

/** The size a label template prints at. */
public class LabelSizeUtil {
    /** The usual price label when the template names no size (mm). */
    private static final int DEFAULT_WIDTH = 40;
    private static final int DEFAULT_HEIGHT = 30;

    /** {width, height} in mm. */
    public static int[] getSize(SdkLabelPrintingTemplate template) {
        int width = template.getWidth() > 0 ? template.getWidth() : DEFAULT_WIDTH;
        int height = template.getHeight() > 0 ? template.getHeight() : DEFAULT_HEIGHT;
        return new int[]{width, height};
    }
}
