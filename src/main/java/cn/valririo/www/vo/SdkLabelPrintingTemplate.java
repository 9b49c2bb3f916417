package cn.valririo.www.vo;

/**
 * The store's price label template: its kind (10001: a text template with #{...} tokens, else a
 * JSON list of items), its content and the label's size in mm.
 */
public class SdkLabelPrintingTemplate {
    private int specType;
    private String templateJson;
    private int width;
    private int height;

    public SdkLabelPrintingTemplate(int specType, String templateJson, int width, int height) {
        this.specType = specType;
        this.templateJson = templateJson;
        this.width = width;
        this.height = height;
    }

    public int getSpecType() {
        return specType;
    }

    public String getTemplateJson() {
        return templateJson;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
