package cn.valririo.www.vo;

import java.util.ArrayList;

import cn.leapad.valririo.sync.entity.SyncUhfRfidProductBinding;

/**
 * One product being received by its RFID tags: the tag read last, and the tags of the product
 * due to be taken before it. One entry per product (equal by the product's uid).
 */
public class TraceReceiveDTO {
    private final SdkProduct product;
    private SyncUhfRfidProductBinding binding;
    private final ArrayList<SyncUhfRfidProductBinding> recommendBindings = new ArrayList<>();

    public TraceReceiveDTO(SdkProduct product) {
        this.product = product;
    }

    public SdkProduct getProduct() { return product; }
    public SyncUhfRfidProductBinding getBinding() { return binding; }
    public void setBinding(SyncUhfRfidProductBinding binding) { this.binding = binding; }
    public ArrayList<SyncUhfRfidProductBinding> getRecommendBindings() { return recommendBindings; }

    @Override
    public boolean equals(Object o) {
        return o instanceof TraceReceiveDTO && ((TraceReceiveDTO) o).product.getUid() == product.getUid();
    }

    @Override
    public int hashCode() {
        return Long.hashCode(product.getUid());
    }
}
