package cn.valririo.www.vo;

import java.io.Serializable;

/** One choice of a single-choice dialog: an optional text id and a name. */
public class SingleItemSelectBean implements Serializable {
    private int id;
    private String name;

    public SingleItemSelectBean(String name) {
        this.name = name;
    }

    public SingleItemSelectBean(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
