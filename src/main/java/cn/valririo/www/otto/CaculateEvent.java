package cn.valririo.www.otto;

import java.util.List;

import cn.valririo.www.mo.Product;

/** Posted when the cart was calculated: the priced lines. */
public class CaculateEvent {
    private final List<Product> resultPlus;

    public CaculateEvent(List<Product> resultPlus) {
        this.resultPlus = resultPlus;
    }

    public List<Product> getResultPlus() {
        return resultPlus;
    }
}
