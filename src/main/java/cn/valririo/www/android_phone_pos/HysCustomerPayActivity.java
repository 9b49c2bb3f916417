/*
 * Takes a member card number and password, finds the member, checks the account and pays the
 * current sale from its stored balance. Card numbers come from the on-screen keypad (sent with the
 * pay key), a serial reader thread, type-1 input events or, in mode 2012, the inputEt field. Each
 * path calls searchCustomer, whose reply arrives in onHttpRespond. One match goes to
 * verifyCustomer and several go to a choice popup. Verification sets the customer on the shared
 * session and recalculates, and the next type-19 refresh event calls submitPayment. In mode 2011
 * the screen instead looks a member up by mobile number and returns it.
 */
package cn.valririo.www.android_phone_pos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android_serialport_api.SerialPort;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.elc.R;
import app.printer.config.AppConfig;
import app.printer.config.AppState;
import app.printer.config.CurrencyConfig;
import settings.NetUtils;
import callback.ApiCallback;
import net.ApiRequester;
import cn.valririo.www.http.vo.ApiRespondData;
import log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.otto.CallActivityFinishEvent;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.pay.PayCallback;
import cn.valririo.www.pay.PayOrder;
import cn.valririo.www.request.SearchRequestHelper;
import cn.valririo.www.util.DateUtil2;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerSearch;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketPayment;

import com.android.volley.VolleyError;
import com.squareup.otto.Subscribe;

import hardware.device.HardwareDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.security.InvalidParameterException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import settings.PosSettings;

/**
 * Every lookup path calls showPayingState() first, and paying stays true until hidePayingState().
 * The input-event handler and the inputEt editor action return early while it is set, and the
 * keypad views are disabled, so a second read cannot start a parallel search.
 */
public class HysCustomerPayActivity extends BaseActivity {


    @Bind(R.id.hys_et)
    EditText hysEt;
    @Bind(R.id.iv_clear)
    ImageView ivClear;
    @Bind(R.id.key_one)
    TextView keyOne;
    @Bind(R.id.key_two)
    TextView keyTwo;
    @Bind(R.id.key_three)
    TextView keyThree;
    @Bind(R.id.key_four)
    TextView keyFour;
    @Bind(R.id.key_five)
    TextView keyFive;
    @Bind(R.id.key_six)
    TextView keySix;
    @Bind(R.id.key_seven)
    TextView keySeven;
    @Bind(R.id.key_eight)
    TextView keyEight;
    @Bind(R.id.key_nine)
    TextView keyNine;
    @Bind(R.id.key_zero)
    TextView keyZero;
    @Bind(R.id.key_delete)
    TextView keyDelete;
    @Bind(R.id.key_pay)
    RelativeLayout keyPay;
    @Bind(R.id.tv_back)
    TextView tvBack;
    @Bind(R.id.progress_bar)
    ProgressBar progressBar;
    @Bind(R.id.tv_pay)
    TextView tvPay;
    @Bind(R.id.hys_et_password)
    EditText hysEtPassword;
    @Bind(R.id.iv_show_password)
    CheckBox ivShowPassword;
    @Bind(R.id.hys_et_password_ll)
    RelativeLayout hysEtPasswordLl;
    @Bind(R.id.rl_food_card)
    RelativeLayout rlFoodCard;
    @Bind(R.id.ll_keyboard)
    LinearLayout llKeyboard;
    @Bind(R.id.input_et)
    EditText inputEt;
    @Bind(R.id.pb_main)
    ProgressBar pbMain;
    @Bind(R.id.ll_card_paying_loading)
    LinearLayout llCardPayingLoading;

    /**
     * Starts as the session's current delivery type and is replaced by the "deliveryType" extra
     * when the intent has extras. Extras without that key leave it null. submitPayment copies it
     * onto the PayOrder.
     */
    private SdkTicketDeliveryType sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType();
    /**
     * Time in milliseconds of the last accepted type-1 input event. It drives the 500 ms throttle
     * in onKeyboardEvent.
     */
    protected long lastKeyTime = 0;
    /**
     * True from showPayingState() until hidePayingState(). onKeyboardEvent and the inputEt editor
     * action ignore input while it is set.
     */
    private boolean paying = false;
    /**
     * Mirrors the card field's text. The field's watcher overwrites it on every non-empty change.
     * The keypad, the clear key and the serial reader edit it first and then push it back with
     * setText.
     */
    private StringBuffer cardBuffer = new StringBuffer();
    /**
     * Mirrors the password field. Its watcher also copies empty text, so clearing the field
     * empties this buffer.
     */
    private StringBuffer passwordBuffer = new StringBuffer();
    private boolean awaitingDiscount = false;//是否在等待折扣计算
    private String customerNum;
    /**
     * Mode from the caller's "tag" extra, 0 when absent. The values 2011 and 2012 change the
     * layout and the pay key's meaning, and the value also prefixes the search request tag.
     */
    private int tag;
    /**
     * The number last sent by searchByMobile. The response handler compares the returned record
     * with this value, so it is stored before the request goes out.
     */
    private String mobile;
    private cn.valririo.www.hardware.serial.SerialPortHelper serialPortHelper;
    protected SerialPort serialPort;//底层串口模块
    protected OutputStream serialOutput;
    private InputStream serialInput;
    /**
     * Polling thread. It exists only when openSerialPort actually opened a port, and onDestroy
     * interrupts it.
     */
    private HysCustomerPayActivity.SerialReaderThread serialReader;
    /**
     * Created and opened only in mode 2012. onDestroy closes it when present.
     */
    private HardwareDevice hardwareDevice;
    /**
     * Fixed rate passed to the serial helper's open call.
     */
    private int baudRate = 9600;
    /**
     * Device names from the serial_port array resource. The "serialPortIndex" setting selects one
     * entry.
     */
    private String[] serialPortNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_pay);
        // Must follow setContentView, because binding requires every annotated view to be present
        // in the inflated layout.
        ButterKnife.bind(this);
        initBaseView();
        // openSerialPort indexes this array, so it must be filled before loadData() opens the
        // port.
        serialPortNames = getResources().getStringArray(R.array.serial_port);
        if (getIntent() != null && getIntent().getExtras() != null) {
            sdkTicketDeliveryType = (SdkTicketDeliveryType) getIntent().getExtras().getSerializable("deliveryType");
        }

        // 点击卡号输入框时获取焦点，并把光标移到末尾
        hysEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hysEt.requestFocus();
                hysEt.setSelection(hysEt.getText().length());
                // Returning true consumes the touch, so the field's own touch handling does not
                // run. The only effect is focus plus a cursor at the end, which is where
                // appendDigit and deleteDigit edit.
                return true;
            }
        });
        hysEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-empty text is copied into cardBuffer. When the text becomes empty the
                // buffer is left untouched, which is why the clear key and deleteDigit empty the
                // buffer themselves before calling setText.
                if (s.length() > 0) {// 显示清除按钮
                    ivClear.setVisibility(View.VISIBLE);
                    if (cardBuffer != null) {
                        cardBuffer.delete(0, cardBuffer.length());
                        cardBuffer.append(s.toString());
                        // Keeps the cursor at the end after every change, including setText calls
                        // from the keypad and the serial reader.
                        hysEt.setSelection(s.length());
                    }
                } else {
                    ivClear.setVisibility(View.INVISIBLE);
                }
            }
        });

        // 点击密码输入框时获取焦点，并把光标移到末尾
        hysEtPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hysEtPassword.requestFocus();
                hysEtPassword.setSelection(hysEtPassword.getText().length());
                return true;
            }
        });
        hysEtPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (passwordBuffer != null) {
                    passwordBuffer.delete(0, passwordBuffer.length());
                    passwordBuffer.append(s.toString());
                    hysEtPassword.setSelection(s.length());
                }
            }
        });
        ivShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // 显示为 明文密码
                    hysEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    // 显示为 密文密码
                    hysEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                //密码光标
                hysEtPassword.setSelection(hysEtPassword.getText().length());
            }
        });
        //调用方传入的tag决定界面模式
        tag = getIntent().getIntExtra("tag", 0);
        // Any other tag, including the default 0, keeps the keypad layout with the password row.
        // There the pay key searches by card number.
        switch (tag) {
            case 2011:
                // Mode 2011 has no password row. The pay key becomes a confirm key, and the field
                // expects a phone number, which searchByMobile handles.
                hysEtPasswordLl.setVisibility(View.GONE);
                tvPay.setText(getResources().getString(R.string.hys_customer_ok));
                hysEt.setHint(getResources().getString(R.string.hys_customer_phone));
                break;
            case 2012:
                // Mode 2012 opens the hardware device for the screen's lifetime; onDestroy closes
                // it. The keypad is hidden, and codes arrive through inputEt.
                hardwareDevice =new HardwareDevice();
                hardwareDevice.open();
                inputEt.setEnabled(true);
                rlFoodCard.setVisibility(View.VISIBLE);
                llKeyboard.setVisibility(View.GONE);
                inputEt.setText("");
                // When the field submits, its text is searched right away, with no check that a
                // password was typed. The field is then cleared for the next code. While paying,
                // the action is consumed and nothing happens.
                inputEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                        if (paying) {
                            return true;
                        }
                        showPayingState();
                        String customerCode = inputEt.getText().toString();
                        searchCustomer(customerCode);
                        inputEt.setText("");
                        return true;
                    }
                });
                break;
        }

    }

    /**
     * Input events from the event bus. Only type 1 with non-null, non-empty data starts a search,
     * and only while the screen is active, not finishing and not paying.
     */
    @Subscribe
    public void onKeyboardEvent(InputEvent event) {
        if (!isActive)
            return;

        if (paying) {
            return;
        }

        final String data = event.getData();

        if (event.getType() == 1) {
            Logger.log("InputEvent.TYPE_IC...." + data);
            if (isFinishing()) {
                return;
            }

            // Throttle: if an event is accepted at 10000 ms, one at 10300 ms is dropped and
            // lastKeyTime stays 10000, so an event at 10600 ms is accepted.
            if (System.currentTimeMillis() - lastKeyTime < 500L) {
                return;
            }

            lastKeyTime = System.currentTimeMillis();
            if (data != null) {
                if (!data.equals("")) {
                    // The search changes views, so it is posted to the UI thread whatever thread
                    // delivered the event.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            searchCustomer(data);
                        }
                    });
                    return;
                }
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        applyImmersiveMode();
        // In mode 2012, focus returns to inputEt on every resume so that the next code lands in
        // it.
        if (tag == 2012) {
            inputEt.requestFocus();
        }
    }

    /**
     * The port is opened from loadData(). A failed open is only logged, and the base result is
     * returned either way.
     */
    @Override
    protected boolean loadData() {
        //打开串口
        openSerialPort();
        return super.loadData();
    }


    @OnClick({R.id.iv_clear, R.id.key_one, R.id.key_two, R.id.key_three, R.id.key_four,
            R.id.key_five, R.id.key_six, R.id.key_seven, R.id.key_eight, R.id.key_nine,
            R.id.key_zero, R.id.key_delete, R.id.key_pay, R.id.tv_back})
    public void onViewClicked(View view) {
        // Digit and delete keys act on whichever of the two fields has focus. The back key leaves
        // with RESULT_CANCELED.
        switch (view.getId()) {
            case R.id.iv_clear:
                // The buffer is emptied first because the card watcher does not copy empty text.
                if (cardBuffer != null && cardBuffer.length() > 0) {
                    cardBuffer.delete(0, cardBuffer.length());
                    hysEt.setText(cardBuffer.toString());
                    hysEt.setSelection(cardBuffer.length());
                }
                break;
            case R.id.tv_back:
                cancelAndExit();
                break;
            case R.id.key_delete:
                deleteDigit();
                break;
            case R.id.key_pay:
                // An empty card field only shows a prompt. In mode 2011 the text is sent as a
                // mobile number. Otherwise a non-empty password is required before the card
                // search.
                if (hysEt.getText() != null && hysEt.getText().toString().length() >= 1) {
                    if (tag == 2011) {
                        searchByMobile(hysEt.getText().toString());
                    } else {
                        if (hysEtPassword.getText().length() == 0) {
                            showToast(getResources().getString(R.string.hys_customer_password_not_empty));
                        } else {
                            customerNum = hysEt.getText().toString();
                            Logger.log("customerNum...." + customerNum);
                            searchCustomer(customerNum);
                        }
                    }

                } else {
                    showToast(getResources().getString(R.string.hys_customer_num_input));
                }
                break;
            case R.id.key_one:
                appendDigit(1);
                break;
            case R.id.key_two:
                appendDigit(2);
                break;
            case R.id.key_three:
                appendDigit(3);
                break;
            case R.id.key_four:
                appendDigit(4);
                break;
            case R.id.key_five:
                appendDigit(5);
                break;
            case R.id.key_six:
                appendDigit(6);
                break;
            case R.id.key_seven:
                appendDigit(7);
                break;
            case R.id.key_eight:
                appendDigit(8);
                break;
            case R.id.key_nine:
                appendDigit(9);
                break;
            case R.id.key_zero:
                appendDigit(0);
                break;
        }
    }


    private void searchByMobile(String mobile) {
        this.mobile = mobile;
        // The login account name picks a channel code from a fixed table of three accounts,
        // compared ignoring case. Any other account gets a message, and no request is made.
        String account = AppState.loginUser.getAccount();
        String channelCode = null;
        if (account.equalsIgnoreCase("examplestore01")) {
            channelCode = "A030";
        } else if (account.equalsIgnoreCase("examplestore02")) {
            channelCode = "A031";
        } else if (account.equalsIgnoreCase("examplestore03")) {
            channelCode = "A035";
        }
        if (channelCode == null) {
            showToast("该门店没有配置门店号，请联系我们配置门店号");
            return;
        }
        queryMemberByMobile(mobile, channelCode);
    }


    /**
     * The reply arrives later in onHttpRespond. Registering the tag with addRequestTag is what
     * lets that handler accept it.
     */
    private void searchCustomer(String searchCondition) {
        showPayingState();
        // This local hides the mode field. Mode 2012 gives "2012accurateSearchCustomers" and the
        // default gives "0accurateSearchCustomers". The handler matches with contains, so every
        // mode's reply is handled alike.
        String tag = this.tag + "accurateSearchCustomers";
        SearchRequestHelper.searchCustomers(searchCondition, tag);
        addRequestTag(tag);
    }

    /**
     * 根据手机号查询会员,并判断手机号是否已经注册
     */
    private void queryMemberByMobile(String mobile, String channel) {
        showPayingState();
        Map<String, Object> param = new HashMap<>();
        param.put("Mobile", mobile);
        param.put("Channel", channel);
        ApiRequester.request(PosSettings.getHysServerUrl() + "/myshopapi/service/call?service=com.myshopr5.memberguest.v1.querymemberguest&sign=md5", this, param, null, 11, null, new ApiCallback() {
            @Override
            public void success(ApiRespondData resp) {
                hidePayingState();
                // The raw JSON is read directly. Only the first element of the "data" array is
                // checked, and it matches only when its "mobile" field equals the stored number
                // exactly.
                String result = resp.getRaw().toString();
                if (result != null) {
                    try {
                        JSONObject json1 = new JSONObject(result);
                        JSONArray json2 = json1.optJSONArray("data");
                        if (json2 != null && json2.length() > 0) {
                            JSONObject json3 = json2.optJSONObject(0);
                            // On a match the caller gets RESULT_OK with the number in the "mobile"
                            // extra, and the screen closes.
                            if (json3.optString("mobile").equals(HysCustomerPayActivity.this.mobile)) {
                                showToast(R.string.hys_customer_authentication);
                                Intent intent = new Intent();
                                intent.putExtra("mobile", HysCustomerPayActivity.this.mobile);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                showToast(R.string.hys_customer_not_exist);
                            }
                        } else {
                            showToast(R.string.hys_customer_not_exist);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast(R.string.hys_customer_not_exist);
                }
            }

            @Override
            public void error(ApiRespondData resp) {
                // Falls back to the generic search-error text when the server gives no message.
                hidePayingState();
                String msg = resp.getAllErrorMessage();
                if (StringUtil.isEmpty(msg)) {
                    msg = getString(R.string.http_error_search_customer);
                }
                showToast(msg);

            }
        });
    }

    /**
     * Both exits set a result before finish(), so the caller can tell a cancel apart from a
     * completed payment.
     */
    private void cancelAndExit() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 用于获取网络请求返回数据
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        Logger.log("data tag = " + respondData.getTag() + ", isSuccess = " + respondData.isSuccess() + ", msg = " + respondData.getAllErrorMessage());

        String tag = respondData.getTag();
        // Only replies whose tag was registered through addRequestTag are handled. Any other
        // ApiRespondData posted on the bus is ignored.
        if (requestTags.contains(tag)) {
            if (respondData.isSuccess()) {
                if (tag.contains("accurateSearchCustomers")) {
                    SdkCustomerSearch sdkCustomerSearch = (SdkCustomerSearch) respondData.getResult();
                    if (sdkCustomerSearch == null) {
                        showToast(R.string.search_no_customers);
                        hidePayingState();
                        return;
                    }

                    final List<SdkCustomer> sdkCustomers = sdkCustomerSearch.getSdkCustomers();
                    if (sdkCustomers == null || sdkCustomers.size() == 0) {
                        showToast(R.string.search_no_customers);
                        hidePayingState();
                        return;
                    }

                    // Exactly one customer goes straight to verification with the paying state
                    // still shown. Several customers clear it and open the choice popup anchored
                    // at the password field.
                    if (sdkCustomers.size() == 1) {
                        verifyCustomer(sdkCustomers.get(0));
                    } else if (sdkCustomers.size() > 1) {
                        hidePayingState();
                        showCustomerChoicePopup(sdkCustomers, hysEtPassword);
                    } else {
                        showToast(R.string.customer_error);
                        hidePayingState();
                    }
                }
            } else {
                VolleyError error = respondData.getVolleyError();
                // A failure that carries a VolleyError shows no toast here; only failures without
                // one show a message. The paying state is cleared in both cases.
                if (tag.contains("accurateSearchCustomers") && error == null) {
                    String msg = respondData.getAllErrorMessage();
                    if (StringUtil.isEmpty(msg)) {
                        msg = getString(R.string.http_error_search_customer);
                    }

                    showToast(msg);
                }
                hidePayingState();
            }
        }
    }

    /**
     * The customer chosen for this payment. It is set at the start of verifyCustomer, read by
     * submitPayment, and cleared when the account is disabled or expired, but not when the
     * password is wrong.
     */
    private SdkCustomer selectedCustomer;

    /**
     * 校验会员密码、状态、有效期和余额
     */
    private void verifyCustomer(SdkCustomer sdkCustomer) {
        // The checks run in order, and the first failure stops the rest. A null stored password
        // skips the password check, so the typed text is then not compared.
        selectedCustomer = sdkCustomer;
        if (selectedCustomer.getPassword() != null && !selectedCustomer.getPassword().equals(hysEtPassword.getText().toString())) {
            showToast(getResources().getString(R.string.hys_customer_password_input_error));
            hidePayingState();
        } else {
            if (selectedCustomer.getEnable() == 0) {
                showToast(R.string.customer_disable);
                selectedCustomer = null;
                hidePayingState();
                return;
            }
            String expirDate = selectedCustomer.getExpiryDate();
            // The dates are compared as strings, so expiryDate and getCurrentDateTime() must share
            // one fixed-width format with the largest unit first. An empty expiry date means no
            // expiry.
            if (!StringUtil.isEmpty(expirDate) && expirDate.compareTo(DateUtil2.getCurrentDateTime()) < 0) {
                showToast(R.string.customer_expired);
                selectedCustomer = null;
                hidePayingState();
                return;
            }

            // Only accounts with credit 0 are checked for balance, and any other credit value
            // skips this check. For example, money 30 against a sale amount of 50 gives compareTo
            // -1, and the payment stops.
            if (selectedCustomer.getCredit() == 0 && selectedCustomer.getMoney().compareTo(AppState.session.sellingData.amount) < 0) {
                String msg = getString(R.string.hys_customer_balance_less);
                hidePayingState();
                // The customer is still set on the session and prices are recalculated before the
                // dialog. awaitingDiscount stays false, so the refresh event that follows submits
                // nothing.
                AppState.session.sellingData.customer = selectedCustomer;
                AppState.session.sellingData.discountChanged = true;
                AppState.session.recalculate();
                showBalanceDialog(msg + NumberUtil.format(selectedCustomer.getMoney()) + getString(R.string.hys_customer_pay_use_scan));
                return;
            }
            Logger.log("memberdiscount....." + selectedCustomer.getDiscount());
            AppState.session.sellingData.customer = selectedCustomer;
            // Raised before recalculate() so that the refresh event that follows finds it set.
            // onCaculateEvent clears it before submitting, so one verification leads to at most
            // one submitPayment.
            awaitingDiscount = true;
            AppState.session.sellingData.discountChanged = true;
            AppState.session.recalculate();
            // 计算完成后在 onCaculateEvent 中提交支付
        }
    }

    @Subscribe
    public void onCaculateEvent(RefreshEvent refreshEvent) {
        // Other event types, and this type with no pending verification, are ignored.
        if (refreshEvent.getType() == 19 && awaitingDiscount) {
            awaitingDiscount = false;
            submitPayment();
        }
    }

    /**
     * Single-button dialog. Confirm closes the screen with RESULT_CANCELED. Cancel and close do
     * nothing, which leaves the screen open with inputs already re-enabled.
     */
    private void showBalanceDialog(String msg) {
        cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment confirmDialog = cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment.newWithMessage(msg);
        confirmDialog.setSingleButtonMode(true);
        confirmDialog.setResultListener(new BaseDialogFragment.DialogResultListener() {
            @Override
            public void onConfirm(Intent data) {
                cancelAndExit();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onClose() {

            }
        });

        confirmDialog.show(this);
    }

    @Subscribe
    public void onCallActivityFinishEvent(CallActivityFinishEvent event) {
        // Another part of the app can close this screen by posting this event with the class name.
        // Result code 1 equals RESULT_FIRST_USER, distinct from OK and CANCELED.
        if ("HysCustomerPayActivity".equals(event.getType())) {
            setResult(1);
            finish();
        }
    }

    PayOrder payOrder;

    /**
     * Pays the whole session amount as one payment with method code 2. The customer's current
     * money is passed as the balance, and the other three amounts are zero.
     */
    private void submitPayment() {
        List<SdkTicketPayment> ticketPayments = new ArrayList<>(1);
        SdkTicketPayment payment = new SdkTicketPayment();
        payment.setAmount(AppState.session.sellingData.amount);
        payment.setPayMethod("储值卡");
        payment.setPayMethodCode(2);
        ticketPayments.add(payment);
        payOrder = new PayOrder(AppState.session, AppState.session.sellingData.amount, ticketPayments);
        List<Product> products = new ArrayList<>();
        // Each cart product goes into the order's own list through deepCopy().
        for (Product product : AppState.session.sellingData.cartProducts) {
            products.add(product.deepCopy());
        }
        payOrder.setProducts(products);
        if (selectedCustomer != null) {
            payOrder.setCustomer(selectedCustomer, selectedCustomer.getMoney(), BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
        }

        // The session's own mark number is kept when useServerMarkNo is set. With day numbering it
        // is today's next number, or 1 on a new day, padded to at least two digits: dayMarkNo 7
        // today gives "08", a stored date from another day gives "01", and 123 stays "123". Mode 4
        // puts markNoPrefix in front.
        String markno = AppState.session.sellingData.markNo;
        if (!AppConfig.useServerMarkNo) {
            if (AppConfig.useDayMarkNo) {
                long dayOrder;
                if (AppState.markNoDate != null && DateUtil2.getTodayStr().equals(AppState.markNoDate)) {
                    dayOrder = AppState.dayMarkNo + 1;
                } else {
                    dayOrder = 1;
                }

                markno = new DecimalFormat("00").format(dayOrder);

                if (AppConfig.markNoMode == 4) {
                    markno = AppConfig.markNoPrefix + markno;
                }
            } else {
                // Without day numbering, a same-day session reuses lastMarkNo. Otherwise the
                // "markNo" setting is used, with 1 when it is unset.
                int myMaxNo = PosSettings.getInt("markNo", 1);

                markno = "" + (AppState.markNoDate != null && DateUtil2.getTodayStr().equals(AppState.markNoDate)
                        ? (long) AppState.lastMarkNo : myMaxNo);
            }
        }

        payOrder.setMarkNO(markno);
        payOrder.setSdkTicketDeliveryType(sdkTicketDeliveryType);
        // prepare() must run before isReady(). When the order is not ready, pay() is not called
        // and the method returns.
        payOrder.prepare();
        if (payOrder.isReady()) {
            payOrder.pay(new PayCallback() {
                @Override
                public void onSuccess() {
                    // The ticket is saved before finishWithResult, on the UI thread, so the caller
                    // gets RESULT_OK only after saveTicket has returned.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (payOrder != null) {
                                payOrder.saveTicket();
                                finishWithResult();
                            }
                        }
                    });
                }

                @Override
                public void error() {
                    // The network message appears only when no network is available. Every error
                    // then closes the screen with RESULT_CANCELED.
                    if (!NetUtils.isNetworkAvailable()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(getResources().getString(R.string.hys_customer_pay_net_error));
                            }
                        });
                    }
                    cancelAndExit();
                }
            });
        }
    }

    /**
     * disableInputs and enableInputs toggle the same views. inputEt is not among them, so mode
     * 2012 relies on the paying flag instead.
     */
    public void disableInputs() {
        keyOne.setEnabled(false);
        keyTwo.setEnabled(false);
        keyThree.setEnabled(false);
        keyFour.setEnabled(false);
        keyFive.setEnabled(false);
        keySix.setEnabled(false);
        keySeven.setEnabled(false);
        keyEight.setEnabled(false);
        keyNine.setEnabled(false);
        keyZero.setEnabled(false);

        keyDelete.setEnabled(false);
        keyPay.setEnabled(false);
        ivClear.setEnabled(false);
        tvBack.setEnabled(false);
        ivShowPassword.setEnabled(false);
        hysEt.setEnabled(false);
        hysEtPassword.setEnabled(false);
    }

    public void enableInputs() {
        keyOne.setEnabled(true);
        keyTwo.setEnabled(true);
        keyThree.setEnabled(true);
        keyFour.setEnabled(true);
        keyFive.setEnabled(true);
        keySix.setEnabled(true);
        keySeven.setEnabled(true);
        keyEight.setEnabled(true);
        keyNine.setEnabled(true);
        keyZero.setEnabled(true);

        keyDelete.setEnabled(true);
        keyPay.setEnabled(true);
        ivClear.setEnabled(true);
        tvBack.setEnabled(true);
        ivShowPassword.setEnabled(true);
        hysEt.setEnabled(true);
        hysEtPassword.setEnabled(true);
    }

    /**
     * paying is set last, after the pay label is blanked and both loading views are shown.
     */
    private void showPayingState() {
        disableInputs();
        tvPay.setText("");
        progressBar.setVisibility(View.VISIBLE);
        llCardPayingLoading.setVisibility(View.VISIBLE);
        paying = true;
    }

    private void hidePayingState() {
        enableInputs();
        // The restored label depends on the mode: the confirm text in 2011 and the pay text
        // otherwise, matching what onCreate set.
        if (tag == 2011) {
            tvPay.setText(getResources().getString(R.string.hys_customer_ok));
        } else {
            tvPay.setText(getResources().getString(R.string.hys_customer_pay_btn));
        }
        progressBar.setVisibility(View.GONE);
        llCardPayingLoading.setVisibility(View.GONE);
        paying = false;
    }

    /**
     * 添加 卡号或者 密码字符
     *
     * @param digit 输入的数字
     */
    private void appendDigit(int digit) {
        // Only the focused field changes, and with neither field focused a key press does nothing.
        // The card holds at most 18 characters and the password at most 11: at 17 digits a press
        // gives 18, and the next press shows the limit message. The limit counts the buffer, which
        // also holds serial-read text.
        if (hysEt.hasFocus()) {
            if (cardBuffer != null && cardBuffer.length() < 18) {
                cardBuffer.append(digit);
                hysEt.setText(cardBuffer.toString());
                hysEt.setSelection(cardBuffer.length());
            } else {
                showToast(getResources().getString(R.string.hys_customer_pay_customer_limite));
            }
        } else if (hysEtPassword.hasFocus()) {
            if (passwordBuffer != null && passwordBuffer.length() < 11) {
                passwordBuffer.append(digit);
                hysEtPassword.setText(passwordBuffer.toString());
                hysEtPassword.setSelection(passwordBuffer.length());
            } else {
                showToast(getResources().getString(R.string.hys_customer_pay_password_limite));
            }
        }
    }

    /**
     * 删除上一个字符
     */
    private void deleteDigit() {
        // Removes the last character from the focused field's buffer and pushes the buffer back.
        // An empty buffer is left as it is.
        if (hysEt.hasFocus()) {
            if (cardBuffer != null && cardBuffer.length() > 0) {
                cardBuffer.deleteCharAt(cardBuffer.length() - 1);
                hysEt.setText(cardBuffer.toString());
                hysEt.setSelection(cardBuffer.length());
            }
        } else if (hysEtPassword.hasFocus()) {
            if (passwordBuffer != null && passwordBuffer.length() > 0) {
                passwordBuffer.deleteCharAt(passwordBuffer.length() - 1);
                hysEtPassword.setText(passwordBuffer.toString());
                hysEtPassword.setSelection(passwordBuffer.length());
            }
        }

    }

    /**
     * 打开串口
     */
    private void openSerialPort() {
        // Any failure is only logged and leaves the port field null. This includes an index
        // outside the array, caught by the last clause.
        try {
            serialPortHelper = new cn.valririo.www.hardware.serial.SerialPortHelper();
            // This local int hides the SerialPort field. The assignment below uses
            // this.serialPort.
            int serialPort = PosSettings.getInt("serialPortIndex", 0);
            this.serialPort = serialPortHelper.open(serialPortNames[serialPort], baudRate);
        } catch (SecurityException e) {
            Logger.log("You do not have read/write permission to the serial port");
        } catch (IOException e) {
            Logger.log("The serial port can not be opened for an unknown reason");
        } catch (InvalidParameterException e) {
            Logger.log("Please configure your serial port first");
        } catch (Exception e) {
            Logger.log("exception...");
        }

        // The streams and the reader thread exist only when the port opened. Otherwise there is
        // simply no serial input.
        if (serialPort != null) {
            serialOutput = serialPort.getOutputStream();
            serialInput = serialPort.getInputStream();
            serialReader = new HysCustomerPayActivity.SerialReaderThread();
            serialReader.start();
        }
    }

    @Override
    protected void onDestroy() {
        // The reader is interrupted before the port is closed. A thread sleeping in Thread.sleep
        // then gets InterruptedException and returns.
        super.onDestroy();
        if (serialReader != null) {
            serialReader.interrupt();
        }
        if (serialPort != null) {
            serialPort.close();
            serialPort = null;
        }
        serialPort = null;
        if (hardwareDevice != null) {
            hardwareDevice.close();
        }
    }

    /**
     * Polls every 100 ms instead of blocking in read, so interrupt() stops it between polls. While
     * the screen is inactive it only sleeps.
     */
    private class SerialReaderThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (!isInterrupted()) {
                try {
                    if (serialInput == null)
                        return;
                    if (!isActive) {
                        Thread.sleep(100);
                        continue;
                    }
                    // available() gives the bytes readable now, and each byte becomes one char, so
                    // the bytes '1','2','3' give "123". Non-numeric chunks are logged and dropped.
                    int size = serialInput.available();
                    if (size > 0) {
                        StringBuffer sb = new StringBuffer();
                        byte[] readData = new byte[size];
                        serialInput.read(readData);
                        for (byte data : readData) {
                            sb.append((char) data);
                        }
                        final String tempStr = sb.toString();
                        Logger.log("onDataReceived......" + tempStr);
                        if (NumberUtil.isNumeric(tempStr)) {
                            // A numeric chunk replaces the whole card number instead of appending
                            // to it. It runs on the UI thread because it calls setText.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (cardBuffer == null) {
                                        cardBuffer = new StringBuffer();
                                    }
                                    cardBuffer.delete(0, cardBuffer.length());
                                    cardBuffer.append(tempStr);
                                    hysEt.setText(cardBuffer.toString());
                                    hysEt.setSelection(cardBuffer.length());
                                }
                            });
                        }

                    }
                    Thread.sleep(100);
                } catch (IOException e) {
                    // Any read error or interrupt ends the thread for good; nothing restarts it.
                    e.printStackTrace();
                    return;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    /**
     * 显示会员选择框
     *
     * @param sdkCustomers     查询到的会员
     * @param backLocationView 定位参照的控件
     */
    private void showCustomerChoicePopup(final List<SdkCustomer> sdkCustomers, View backLocationView) {
        View llView = LayoutInflater.from(this).inflate(R.layout.customer_choose_popwindow, null);
        float width = getResources().getDimension(R.dimen.aiself_customer_pop_window_width);
        final PopupWindow popupWindow = new PopupWindow(llView, (int) width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ListView promotionLs = (ListView) llView.findViewById(R.id.pop_customer_ls);
        promotionLs.setItemsCanFocus(false);
        promotionLs.setAdapter(new HysCustomerPayActivity.CustomerAdapter(HysCustomerPayActivity.this, sdkCustomers));
        promotionLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is dismissed before verifying. verifyCustomer then runs without the
                // paying state, which was cleared before the popup opened.
                popupWindow.dismiss();
                SdkCustomer customer = sdkCustomers.get(position);
                verifyCustomer(customer);
            }
        });

        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        int[] location = new int[2];
        backLocationView.getLocationOnScreen(location);
        // Placed relative to the anchor's on-screen position, 80 px left and 70 px down. An anchor
        // at (300, 500) puts the popup's top-left at (220, 570).
        int x = location[0] - 80;
        int y = location[1] + 70;
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, x, y);

    }

    /**
     * Lists the given customers with name, phone and balance prefixed by the currency symbol. The
     * item id is just the position.
     */
    public class CustomerAdapter extends BaseAdapter {
        private Context mContext;
        private List<SdkCustomer> sdkCustomers;

        public CustomerAdapter(Context mContext, List<SdkCustomer> sdkCustomers) {
            this.mContext = mContext;
            this.sdkCustomers = sdkCustomers;
        }

        @Override
        public int getCount() {
            return sdkCustomers.size();
        }

        @Override
        public Object getItem(int position) {
            return sdkCustomers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_pop_customer_choose, parent, false);
            }
            // Rows are recycled, and the holder travels on the view's tag. A row is rebound only
            // when the holder's customer is not the same object as the one at this position, for
            // example a row that showed customer A and is now placed at B's position.
            HysCustomerPayActivity.CustomerAdapter.CustomerViewHolder holder = (HysCustomerPayActivity.CustomerAdapter.CustomerViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new HysCustomerPayActivity.CustomerAdapter.CustomerViewHolder();
            }
            SdkCustomer sdkCustomer = sdkCustomers.get(position);
            if (holder.sdkCustomer == null || holder.sdkCustomer != sdkCustomer) {
                holder.bindViews(convertView);
                holder.bindData(position, sdkCustomer);
                convertView.setTag(holder);
            }
            return convertView;
        }

        private class CustomerViewHolder {
            TextView nameView;
            TextView phoneView;
            TextView balanceView;
            SdkCustomer sdkCustomer;


            public void bindViews(View rootView) {
                nameView = (TextView) rootView.findViewById(R.id.name_tv);
                phoneView = (TextView) rootView.findViewById(R.id.phone_tv);
                balanceView = (TextView) rootView.findViewById(R.id.balance_tv);
            }

            /**
             * Keeps the customer so that getView can compare by identity and skip rebinding an
             * unchanged row.
             */
            public void bindData(int position, SdkCustomer sdkCustomer) {
                this.sdkCustomer = sdkCustomer;
                nameView.setText(sdkCustomer.getName());
                phoneView.setText(sdkCustomer.getTel());
                balanceView.setText(CurrencyConfig.symbol + NumberUtil.format(sdkCustomer.getMoney()));
            }
        }

    }
}
