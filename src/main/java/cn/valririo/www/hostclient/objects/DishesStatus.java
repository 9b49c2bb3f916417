/*
 * Two dish states, each tied to an int code that getStatus gives out and getDishesStatus reads
 * back.
 */
package cn.valririo.www.hostclient.objects;

public enum DishesStatus {
    Normal(0), ServeOfFood(1);

    private final int status;

    DishesStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public static DishesStatus getDishesStatus(int status) {
        for (DishesStatus value : values()) {
            if (value.status == status) {
                return value;
            }
        }
        // Codes with no constant, such as 7, become Normal.
        return Normal;
    }
}
