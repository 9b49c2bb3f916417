package cn.valririo.www.vo.web_order;

/** Why a web order's payment goes back: the sale is reversed. */
public enum ProductOrderTradeType {
    REVERSE
}
