package count;

/** What the item count page counts. */
public enum CountScope {
    DEFAULT(0);

    private final int value;

    CountScope(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
