package cn.valririo.www.vo;

/** A colour (type 1) or size (type 2) name of the store, in the store's order. */
public class SdkProductColorSize implements java.io.Serializable {
    private Long id;
    private String name;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
