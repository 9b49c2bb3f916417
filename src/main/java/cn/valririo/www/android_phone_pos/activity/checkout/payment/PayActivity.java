package cn.valririo.www.android_phone_pos.activity.checkout.payment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.Arrays;

import app.printer.config.AppState;
import checkout.CheckoutData;
import cn.valririo.www.android_phone_pos.activity.comm.CommInputDialog;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.base.PlainListActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkOnlinePayCancelResult;
import cn.valririo.www.vo.SdkOnlinePayResult;
import cn.valririo.www.vo.pay.PaymentPayRequest;
import cn.valririo.www.vo.pay.PaymentPayResponse;
import service.PayLogReporter;

/**
 * The online pay screen (the checkout's goToPayActivity, request 378, with "paymentPayRequest";
 * PayNavigator.toPayMethod, request 378, with "payMethod" and "amount"). It pays the amount
 * through the cloud's pay gateway with the payer's code (the one the checkout took, else typed
 * here), asks the payment's state until it is paid, and gives RESULT_OK with the
 * "paymentPayResponse" the checkout reads. Its rows: cancel the payment (the gateway cancels the
 * order; one paid meanwhile counts as paid) and complete it by hand (with the trade number the
 * payer shows, recorded on the ticket).
 */
public class PayActivity extends PlainListActivity {
    /** How long a payment still waiting for the payer rests before its state is asked again. */
    private static final long POLL_MS = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String orderNo;
    private SdkCustomerPayMethod method;
    private BigDecimal amount;
    private String localOrderNo;
    private boolean done;
    private boolean sent;
    private boolean cancelAsked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PaymentPayRequest request = (PaymentPayRequest) getIntent().getSerializableExtra("paymentPayRequest");
        if (request != null) {
            orderNo = request.getPaymentId();
            method = request.getMethod();
            amount = request.getAmount();
        } else {
            orderNo = String.valueOf(AppState.session.payUid);
            method = (SdkCustomerPayMethod) getIntent().getSerializableExtra("payMethod");
            amount = (BigDecimal) getIntent().getSerializableExtra("amount");
        }
        setTitleText(method.getDisplayName() + "  " + NumberUtil.formatAmount(amount));
        showRows(Arrays.asList(getString(R.string.online_pay_cancel), getString(R.string.pay_complete_by_hand)));
        if (TextUtils.isEmpty(CheckoutData.getPayCode())) {
            inputEt.setVisibility(View.VISIBLE);
            showConfirm(R.string.pay_with_code);
        } else {
            pay();
        }
    }

    @Override
    protected void onConfirm() {
        if (!TextUtils.isEmpty(inputEt.getText().toString().trim())) {
            CheckoutData.setPayCode(inputEt.getText().toString().trim());
            pay();
        }
    }

    private void pay() {
        confirmBtn.setEnabled(false);
        showLoading(R.string.online_pay_ing);
        sent = true;
        addRequestTag(TAG + "pay");
        PayLogReporter.reportPay(AppState.session.uid, orderNo, amount, method.getCode(), 0, AppState.session.sellingData.ticketSn, TAG + "pay");
    }

    private void askState() {
        addRequestTag(TAG + "state");
        PayLogReporter.report(orderNo, TAG + "state");
    }

    @Override
    protected void onPick(int position) {
        if (position == 0) {
            cancelPayment();
        } else {
            CommInputDialog dialog = new CommInputDialog();
            dialog.setTitle(getString(R.string.history_order_pay_input_trade_no));
            dialog.setWarningText(getString(R.string.history_order_pay_input_trade_no_warning));
            dialog.setConfirmWarning(getString(R.string.history_order_pay_force_complete_confirm_warning));
            dialog.setResultListener(new BaseDialogFragment.DialogResultListener() {
                @Override
                public void onConfirm(Intent data) {
                    PaymentPayResponse response = new PaymentPayResponse();
                    response.setRemark(data.getStringExtra("value"));
                    response.setForceComplete(true);
                    finishPaid(response);
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onClose() {
                }
            });
            dialog.show(this);
        }
    }

    @Override
    public void onBackPressed() {
        cancelPayment();
    }

    /** Nothing sent: the screen just closes; sent but without the order's number yet: the cancel waits for it; else the gateway is asked to cancel the order. */
    private void cancelPayment() {
        if (localOrderNo == null) {
            if (sent) {
                cancelAsked = true;
                return;
            }
            finishNotPaid();
            return;
        }
        addRequestTag(TAG + "cancel");
        PayLogReporter.cancelPay(localOrderNo, TAG + "cancel");
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData<?> data) {
        String tag = data.getTag();
        if (done || !requestTags.remove(tag)) {
            return;
        }
        if (!data.isSuccess()) {
            // Not reached: the payment's state is asked (again); refused: it is not paid.
            if (data.getVolleyError() != null) {
                showToast(R.string.net_error_warning);
                askStateLater();
            } else {
                showToast(data.getAllErrorMessage());
                finishNotPaid();
            }
            return;
        }
        if (tag.equals(TAG + "cancel")) {
            if (((SdkOnlinePayCancelResult) data.getResult()).isPayed()) {
                askState();
            } else {
                finishNotPaid();
            }
            return;
        }
        SdkOnlinePayResult result = (SdkOnlinePayResult) data.getResult();
        localOrderNo = result.getLocalOrderNo();
        if ("paid".equals(result.getPayState())) {
            PaymentPayResponse response = new PaymentPayResponse();
            response.setSdkOnlinePayResult(result);
            finishPaid(response);
        } else if ("cancelled".equals(result.getPayState())) {
            finishNotPaid();
        } else if (cancelAsked && localOrderNo != null) {
            cancelPayment();
        } else {
            askStateLater();
        }
    }

    private void askStateLater() {
        handler.postDelayed(() -> {
            if (!done && !requestTags.contains(TAG + "cancel")) {
                askState();
            }
        }, POLL_MS);
    }

    private void finishPaid(PaymentPayResponse response) {
        done = true;
        hideLoading();
        finishWith(RESULT_OK, new Intent().putExtra("paymentPayResponse", response));
    }

    private void finishNotPaid() {
        done = true;
        hideLoading();
        PaymentPayResponse response = new PaymentPayResponse();
        response.setClearLocalPreOrder(true);
        finishWith(RESULT_CANCELED, new Intent().putExtra("paymentPayResponse", response));
    }
}
