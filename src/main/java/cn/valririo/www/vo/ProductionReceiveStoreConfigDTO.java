package cn.valririo.www.vo;

import java.util.List;

/** The stores that produce a store's appointment orders, and which of them is the default. */
public class ProductionReceiveStoreConfigDTO {

    private Long defaultReceiveStoreId;
    private List<ReceiveStore> receiveStores;

    public Long getDefaultReceiveStoreId() {
        return defaultReceiveStoreId;
    }

    public List<ReceiveStore> getReceiveStores() {
        return receiveStores;
    }

    public static class ReceiveStore {
        private Long storeId;
        private Boolean isDefault;

        public Long getStoreId() {
            return storeId;
        }

        public Boolean getIsDefault() {
            return isDefault;
        }
    }
}
