package checkout;

import java.math.BigDecimal;
import java.util.List;

import app.printer.config.AppState;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.pay_data.PayInfoData;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkOnlinePayResult;
import cn.valririo.www.vo.SdkTicketPayment;

/**
 * The payment of this checkout: the amount to pay worked out from the sale, the order numbers of
 * an online payment, the code scanned and the payment a third-party terminal made.
 */
public class PayData2 {
    private String orderNo;
    private String paymentId;
    private String orderSn;
    private String onlinePayCode;
    private String localOrderNo;
    private String externalOrderNo;
    private String onlineOrderNo;
    private Object onlinePayInfo;
    private SdkOnlinePayResult onlinePayResult;
    private String faceCode;
    private SdkTicketPayment ticketPayment;
    private SdkDiscountDetail discountDetail;
    private List<Object> voucherInfos;
    private Integer payType;
    public String payRef;
    public List<PayInfoData> payInfoList;

    /** A payment of its own for this checkout of the sale. */
    public void init() {
        orderNo = String.valueOf(AppState.session.ticketUid);
        paymentId = String.valueOf(AppState.session.payUid);
    }

    /** The amount to pay is the payable amount. */
    public void refresh() {
        CheckoutData.setPayAmount(CheckoutData.getPayableAmount());
    }

    /** The sale was worked out again: the payable amount follows it. */
    public void refreshAmounts() {
        CheckoutData.setPayableAmount(AppState.session.getRealPayAmount().abs());
        refresh();
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderUid() {
        return orderNo;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    /** The code scanned from the payer (an online or multi-code payment). */
    public String getOnlinePayCode() {
        return onlinePayCode;
    }

    public void setOnlinePayCode(String code) {
        onlinePayCode = code;
        CheckoutData.setPayCode(code);
    }

    public String getLocalOrderNo() {
        return localOrderNo;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public String getExternalOrderNo() {
        return externalOrderNo;
    }

    public void setExternalOrderNo(String externalOrderNo) {
        this.externalOrderNo = externalOrderNo;
    }

    public void setOnlineOrderNo(String orderNo) {
        onlineOrderNo = orderNo;
    }

    public void setOnlinePayInfo(Object info) {
        onlinePayInfo = info;
    }

    public void setOnlinePayResult(SdkOnlinePayResult result) {
        onlinePayResult = result;
    }

    public void setFaceCode(String code) {
        faceCode = code;
        CheckoutData.setPayCode(code);
    }

    /** The payment a third-party terminal made (null: none). */
    public SdkTicketPayment getTicketPayment() {
        return ticketPayment;
    }

    public void setTicketPayment(SdkTicketPayment payment) {
        ticketPayment = payment;
    }

    public SdkTicketPayment buildTicketPayment() {
        return ticketPayment;
    }

    /** What an integrated terminal shows for the order: the pay method and the amount. */
    public String buildOrderInfo(SdkCustomerPayMethod method) {
        return method.getDisplayName() + ":" + CheckoutData.getPayItems().get(method);
    }

    public void setDiscountDetail(SdkDiscountDetail detail) {
        discountDetail = detail;
    }

    public void setVoucherInfos(List<Object> infos) {
        voucherInfos = infos;
    }

    public Integer getPayType() {
        return payType;
    }

    public void setPayType(Integer type) {
        payType = type;
    }

    /** The promotions still being applied to the sale: its discount rules. */
    public List<Object> getPromotion() {
        return AppState.session.sellingData.discountRules;
    }
}
