package cn.valririo.www.android_phone_pos.activity.checkout.payment;

import android.content.Intent;
import android.os.Bundle;

import java.util.Collections;

import callback.ApiCallback;
import cn.valririo.www.android_phone_pos.base.PlainListActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.MutiCodeToCustomer;
import cn.valririo.www.vo.SdkCustomer;
import customer.CustomerSync;

/**
 * The customer a travel pay code belongs to (multi-code pay, request 405; extra "customer", the
 * cloud's MutiCodeToCustomer): the customer as the cloud holds it; confirming gives it back as
 * "data", leaving gives none (the sale is paid without a customer).
 */
public class MultiCodeCustomerActivity extends PlainListActivity {
    private SdkCustomer customer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.multi_code_customer));
        MutiCodeToCustomer owner = (MutiCodeToCustomer) getIntent().getSerializableExtra("customer");
        CustomerSync.queryCustomer(this, String.valueOf(owner.getUid()), new ApiCallback<SdkCustomer>() {
            @Override
            public void success(ApiRespondData<SdkCustomer> data) {
                customer = data.getResult();
                if (customer == null) {
                    showToast(data.getAllErrorMessage());
                    return;
                }
                showRows(Collections.singletonList(customer.getName() + "  " + customer.getTel()));
                showConfirm(R.string.confirm);
            }

            @Override
            public void error(ApiRespondData<SdkCustomer> data) {
                showToast(R.string.net_error_warning);
            }
        });
    }

    @Override
    protected void onConfirm() {
        finishWith(RESULT_OK, new Intent().putExtra("data", customer));
    }
}
