/*
 * Runs one payment on a till terminal chosen by the kind extra and closes with the result the
 * checkout reads. onCreate reads the kind, pay method and amount, then starts one of three paths:
 * the AllInHK helper, an Adyen terminal API request, or a PAX sale on a worker thread whose
 * answers are posted back to the UI thread. The paths end in finishWith with RESULT_OK, or in
 * failed, which shows the reason and closes cancelled.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pax.paxsemilinklibrary.api.ResponseCode;
import com.pax.paxsemilinklibrary.api.SemiLinkApi;
import com.pax.paxsemilinklibrary.listener.ITransListener;
import com.pax.paxsemilinklibrary.model.BaseSemiRequest;
import com.pax.paxsemilinklibrary.model.DeviceInfo;
import com.pax.paxsemilinklibrary.model.TaskType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import api.ApiRequest;
import app.printer.config.AppConfig;
import app.printer.config.AppState;
import cn.valririo.www.android_phone_pos.base.PlainListActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.payment_equipment.PayResultData;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.util.JsonUtils;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ThirdPartyDrivePayConfig;
import listener.PayListener;
import pay.AllInHkPayHelper;
import repository.PayConfigRepository;
import settings.PosSettings;

/**
 * Pays the amount ("amount", with its "payMethod") on a payment terminal of the till and gives
 * the checkout what it reads on the request it opened this with ("kind"):
 * allInHk (request 389): the AllInHK terminal at the settings' terminal address, through
 * AllInHkPayHelper with the store's configuration of the pay code;
 * card (request 389) and thirdPay (PayLauncher, request 16842: "payResultData" and "pay_type"): a
 * card sale on the PAX terminal over its semi-integrated link, on the serial port the settings
 * name ("paxTerminalPort");
 * adyen (request 2022: "surcharge", "localOrderNo"): the Adyen terminal of the store's Adyen
 * configuration (AppConfig.adyenConfig: its terminal API "url", "poiId", "currency"), over its
 * terminal API.
 * A refused or unreachable payment is told, and the screen closes cancelled.
 */
public class TerminalPayActivity extends PlainListActivity {
    private String kind;
    private SdkCustomerPayMethod method;
    private BigDecimal amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        kind = getIntent().getStringExtra("kind");
        method = (SdkCustomerPayMethod) getIntent().getSerializableExtra("payMethod");
        amount = (BigDecimal) getIntent().getSerializableExtra("amount");
        // A missing pay method gives an empty name in the title rather than failing here.
        setTitleText(getString(R.string.terminal_paying, method == null ? "" : method.getDisplayName(), NumberUtil.formatAmount(amount)));
        if ("allInHk".equals(kind)) {
            payAllInHk();
        } else if ("adyen".equals(kind)) {
            payAdyen();
        } else {
            // Any kind other than allInHk or adyen goes to the PAX terminal, including card,
            // thirdPay and no kind at all.
            payPax();
        }
    }

    @Override
    protected boolean allowBack() {
        return false;
    }

    private void failed(String reason) {
        // An empty reason falls back to the generic failure text, so the toast is never blank.
        String told = TextUtils.isEmpty(reason) ? getString(R.string.terminal_pay_failed) : reason;
        showToast(told);
        Intent data = null;
        // Only thirdPay callers read payResultData, so only they get one, with result code -1
        // against the 0 that a PAX success sets.
        if ("thirdPay".equals(kind)) {
            PayResultData result = new PayResultData();
            result.setResultCode(-1);
            result.setErrorMsg(told);
            data = new Intent().putExtra("payResultData", result);
        }
        finishWith(RESULT_CANCELED, data);
    }

    private void payAllInHk() {
        // The store's drive configuration is looked up by the pay method's code and passed to the
        // helper with the ticket's uid.
        ThirdPartyDrivePayConfig config = PayConfigRepository.getByCode(method.getCode());
        AllInHkPayHelper.INSTANCE.startPay(amount, AppState.session.ticketUid, config, new PayListener() {
            @Override
            public void success() {
                // Success returns RESULT_OK with no data intent, as the plain card PAX path also
                // does.
                finishWith(RESULT_OK, null);
            }

            @Override
            public void error(String msg) {
                failed(msg);
            }
        });
    }

    /** A card sale on the PAX terminal, over the link from a thread of its own (the link waits for the terminal). */
    private void payPax() {
        String port = PosSettings.getString("paxTerminalPort", "");
        // An sn extra names the order on the terminal; without it the ticket's uid does. The same
        // number later starts the third-party payment's sn.
        String orderNo = getIntent().hasExtra("sn") ? getIntent().getStringExtra("sn") : String.valueOf(AppState.session.ticketUid);
        new Thread(() -> {
            SemiLinkApi link = SemiLinkApi.getInstance(getApplicationContext());
            DeviceInfo terminal = new DeviceInfo("terminal", port);
            terminal.setCommType(DeviceInfo.CommType.SERIAL_PORT);
            // The serial line runs at 115200 baud, with 8 data bits, no parity and 1 stop bit.
            terminal.setAttr("115200,8,n,1");
            terminal.setFileDescriptor(port);
            // If the link does not connect, the payment ends before any sale is sent.
            if (link.connect(terminal) != ResponseCode.SM_RET_OK) {
                runOnUiThread(() -> failed(getString(R.string.terminal_not_available)));
                return;
            }
            Map<String, Object> data = new LinkedHashMap<>();
            // The terminal takes the amount in hundredths as a whole number, so 12.34 becomes
            // 1234. intValue drops anything past two decimals, so 12.345 also gives 1234.
            data.put("amount", amount.movePointRight(2).intValue());
            data.put("currency", AllInHkPayHelper.INSTANCE.getCurrencyCode());
            data.put("orderNo", orderNo);
            BaseSemiRequest<Map<String, Object>> sale = new BaseSemiRequest<>();
            sale.setTask(TaskType.SALE);
            sale.setData(data);
            try {
                // Each outcome is posted to the UI thread with runOnUiThread, because the screen
                // may only be changed there.
                link.doTransaction(sale, 60, new ITransListener() {
                    @Override
                    public void onResponseFailure(int errCode) {
                        runOnUiThread(() -> failed(getString(R.string.terminal_error, errCode)));
                    }

                    @Override
                    public void onResponseSuccess(String response) {
                        runOnUiThread(() -> paxAnswered(JSON.parseObject(response), orderNo));
                    }
                });
            } catch (org.json.JSONException e) {
                runOnUiThread(() -> failed(e.getMessage()));
            }
            // The link is closed once doTransaction returns or a JSONException has been caught.
            link.disconnect();
        }).start();
    }

    private void paxAnswered(JSONObject answer, String orderNo) {
        // Any response code other than 00 is a refusal, shown with the terminal's own message.
        if (!"00".equals(answer.getString("rspCode"))) {
            failed(answer.getString("rspMsg"));
            return;
        }
        // Plain card sales need nothing back; thirdPay callers also need the payment records built
        // below.
        if (!"thirdPay".equals(kind)) {
            finishWith(RESULT_OK, null);
            return;
        }
        SdkThirdPartyPayment payment = new SdkThirdPartyPayment();
        payment.setPayCode(method.getCode());
        payment.setPayName(method.getName());
        // The sn joins the order number and the terminal's trace number: order 8801 with trace
        // 000123 gives 8801-000123.
        payment.setSn(orderNo + "-" + answer.getString("traceNo"));
        PayResultData result = new PayResultData();
        result.setResultCode(0);
        result.setSdkThirdPartyPayments(new ArrayList<>(Collections.singletonList(payment)));
        // The ticket payment carries the full amount under the pay method's code, API name and
        // name, and goes back as pay_type.
        SdkTicketPayment ticketPayment = new SdkTicketPayment();
        ticketPayment.setPayMethodCode(method.getCode());
        ticketPayment.setPayMethod(method.getApiName());
        ticketPayment.setName(method.getName());
        ticketPayment.setAmount(amount);
        finishWith(RESULT_OK, new Intent().putExtra("payResultData", result).putExtra("pay_type", ticketPayment));
    }

    /** A payment request to the Adyen terminal's API; its answer says paid, with the surcharge it added. */
    private void payAdyen() {
        String config = AppConfig.adyenConfig;
        // With no stored Adyen configuration there is no terminal address, so nothing is sent.
        if (TextUtils.isEmpty(config)) {
            failed(getString(R.string.set_adyen_setting_warning));
            return;
        }
        Map<String, Object> header = new LinkedHashMap<>();
        header.put("MessageClass", "Service");
        header.put("MessageCategory", "Payment");
        header.put("MessageType", "Request");
        // The remainder keeps at most the last ten digits of the pay uid, so 123456789012345 gives
        // 6789012345.
        header.put("ServiceID", String.valueOf(AppState.session.payUid % 10000000000L));
        // When nobody is logged in, the sale id is 0.
        header.put("SaleID", String.valueOf(AppState.loginUser == null ? 0 : AppState.loginUser.getUserId()));
        header.put("POIID", JsonUtils.getString(config, "poiId"));
        Map<String, Object> amounts = new LinkedHashMap<>();
        amounts.put("Currency", JsonUtils.getString(config, "currency"));
        // Unlike the PAX path, the amount goes as the decimal itself, not in hundredths.
        amounts.put("RequestedAmount", amount);
        Map<String, Object> saleData = new HashMap<>();
        // The ticket's uid ties the terminal's transaction to this sale.
        saleData.put("SaleTransactionID", Collections.singletonMap("TransactionID", String.valueOf(AppState.session.ticketUid)));
        Map<String, Object> paymentRequest = new LinkedHashMap<>();
        paymentRequest.put("SaleData", saleData);
        paymentRequest.put("PaymentTransaction", Collections.singletonMap("AmountsReq", amounts));
        Map<String, Object> request = new LinkedHashMap<>();
        request.put("MessageHeader", header);
        request.put("PaymentRequest", paymentRequest);
        ApiRequest<Object> call = new ApiRequest<>(JsonUtils.getString(config, "url"), Collections.singletonMap("SaleToPOIRequest", request), Object.class, TAG + "adyen");
        call.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        call.setResponseListener(data -> {
            JsonObject response = JsonParser.parseString(data.getRaw()).getAsJsonObject()
                    .getAsJsonObject("SaleToPOIResponse").getAsJsonObject("PaymentResponse");
            JsonObject outcome = response.getAsJsonObject("Response");
            // Any Result other than Success is a refusal, shown with the terminal's
            // AdditionalResponse text.
            if (!"Success".equals(outcome.get("Result").getAsString())) {
                failed(outcome.get("AdditionalResponse").getAsString());
                return;
            }
            JsonObject paid = response.getAsJsonObject("PaymentResult").getAsJsonObject("AmountsResp");
            // A surcharge that is missing or null in the answer counts as zero, so the caller
            // always gets a number.
            BigDecimal surcharge = paid.has("SurchargeAmount") && !paid.get("SurchargeAmount").isJsonNull()
                    ? paid.get("SurchargeAmount").getAsBigDecimal() : BigDecimal.ZERO;
            // The terminal's own transaction id goes back as localOrderNo, next to the surcharge.
            finishWith(RESULT_OK, new Intent().putExtra("surcharge", surcharge)
                    .putExtra("localOrderNo", response.getAsJsonObject("POIData").getAsJsonObject("POITransactionID").get("TransactionID").getAsString()));
        }).setErrorListener(error -> failed(getString(R.string.terminal_not_available)));
        // Adding the call to the app's shared request queue sends it; a transport error ends as
        // the terminal not being available.
        ManagerApp.getRequestQueue().add(call);
    }
}
