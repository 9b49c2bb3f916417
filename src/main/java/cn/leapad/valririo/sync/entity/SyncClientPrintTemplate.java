package cn.leapad.valririo.sync.entity;

/**
 * A receipt template the store designed in the cloud: its kind (1 an order's receipt, 3 a receipt
 * for taking an order), its paper (0: 58 mm, 1: 80 mm, 2: wider), what it is for (0 both, 1 store,
 * 2 delivery), its content and its settings (JSON).
 */
public class SyncClientPrintTemplate {
    private int templateType;
    private int templateSize;
    private Integer useType;
    private String jsonData;
    private String metaData;

    public SyncClientPrintTemplate(int templateType, int templateSize, Integer useType, String jsonData, String metaData) {
        this.templateType = templateType;
        this.templateSize = templateSize;
        this.useType = useType;
        this.jsonData = jsonData;
        this.metaData = metaData;
    }

    public int getTemplateType() {
        return templateType;
    }

    public int getTemplateSize() {
        return templateSize;
    }

    public Integer getUseType() {
        return useType;
    }

    public String getJsonData() {
        return jsonData;
    }

    public String getMetaData() {
        return metaData;
    }
}
