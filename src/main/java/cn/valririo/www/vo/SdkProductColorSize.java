package cn.valririo.www.vo;

/** A colour (type 1) or size (type 2) name of the store, in the store's order. */
public class SdkProductColorSize {
    private String name;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
