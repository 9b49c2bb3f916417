package cn.valririo.www.otto;

/** The store password was changed (type 1) elsewhere. */
public class UpdateStorePasswordEvent {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
