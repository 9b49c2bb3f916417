package cn.valririo.www.vo;

/** One item of a price label template: what it shows (key) and its text. */
public class PriceLabelPrintItem {
    private String key;
    private String text;

    public String getKey() {
        return key;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
