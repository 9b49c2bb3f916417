package cn.valririo.www.mo;

import java.io.Serializable;

/** A dish the kitchen finished: its table/number and name. */
public class SdkKitchenProductItem implements Serializable {
    private String numberName;
    private String name;

    public String getNumberName() {
        return numberName;
    }

    public void setNumberName(String numberName) {
        this.numberName = numberName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
