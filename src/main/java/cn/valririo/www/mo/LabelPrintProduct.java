package cn.valririo.www.mo;

/** A product to print price labels for, and how many. */
public class LabelPrintProduct {
    private Product product;
    private int printNum;

    public LabelPrintProduct(Product product, int printNum) {
        this.product = product;
        this.printNum = printNum;
    }

    public Product getProduct() {
        return product;
    }

    public long getUid() {
        return product.getSdkProduct().getUid();
    }

    public int getPrintNum() {
        return printNum;
    }
}
