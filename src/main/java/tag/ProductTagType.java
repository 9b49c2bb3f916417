package tag;

/** How a tag product is picked: the default is one tag out of the product's tags. */
public class ProductTagType {
    public static final Companion Companion = new Companion();
    private final int value;

    private ProductTagType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static class Companion {
        public ProductTagType defaultType() {
            return new ProductTagType(0);
        }
    }
}
