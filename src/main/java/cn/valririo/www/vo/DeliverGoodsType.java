package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

/** The goods and cargo types a delivery company takes for an order. */
public class DeliverGoodsType implements Serializable {
    private List<CargoTypesBean> cargoTypes;

    public List<CargoTypesBean> getCargoTypes() {
        return cargoTypes;
    }

    public void setCargoTypes(List<CargoTypesBean> cargoTypes) {
        this.cargoTypes = cargoTypes;
    }

    /** One cargo type: its name and its code. */
    public static class CargoTypesBean implements Serializable {
        private String typeName;
        private int type;

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
