/*
 * Sends the trimmed keyword to the cloud search on each search tap and keeps the answer in a list
 * that backs the result rows position for position. A row tap writes that customer into the shared
 * session and finishes. Requests are tagged so they can be cancelled in onDestroy. Cancel finishes
 * with RESULT_CANCELED without touching the session.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.ApiConfig;
import api.ApiRequest;
import app.printer.config.AppState;
import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.vo.SdkCustomer;

/**
 * Finds the store's customers in the cloud (customer/searchCustomers, by number, phone or name);
 * the one tapped goes on the sale (sellingData.customer) and the screen answers RESULT_OK, on
 * which the main screen takes the customer's discount.
 */
public class CustomerSearchActivity extends PopBaseActivity {
    @Bind(R.id.keyword_et)
    EditText keywordEt;
    @Bind(R.id.customer_ls)
    ListView customerLs;
    @Bind(R.id.cancel_btn)
    TextView cancelBtn;

    /**
     * Holds the last successful search's customers in row order; the item click reads this list by
     * position, so it has to be refilled together with the adapter.
     */
    private final List<SdkCustomer> customers = new ArrayList<>();

    /** The answer of customer/searchCustomers. */
    public static class SearchResult {
        /**
         * May be null; onSearchResult treats that the same as no customers.
         */
        List<SdkCustomer> sdkCustomers;
    }

    @OnClick({R.id.cancel_btn, R.id.search_btn})
    public void onClick(View v) {
        if (v.getId() == R.id.search_btn) {
            // The keyword is trimmed, so input made only of spaces counts as empty and sends
            // nothing.
            search(keywordEt.getText().toString().trim());
            return;
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_search);
        ButterKnife.bind(this);
        setupPopWindow();
        customerLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes customers, which matches the rows exactly as built in
                // onSearchResult.
                AppState.session.sellingData.customer = customers.get(position);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void search(String keyword) {
        // An empty keyword sends no request and leaves the earlier results on screen.
        if (keyword.isEmpty()) {
            return;
        }
        // Copies the shared common parameters into a new map, so adding the keyword leaves
        // ApiConfig.commonParams unchanged.
        Map<String, Object> body = new HashMap<>(ApiConfig.commonParams);
        body.put("keyword", keyword);
        // The tag, TAG plus the endpoint name, is registered so that cancelRequests in onDestroy
        // covers this call.
        String tag = TAG + "searchCustomers";
        ApiRequest<SearchResult> request = new ApiRequest<>(ApiConfig.buildUrl(ApiConfig.host, "pos/v1/customer/searchCustomers"),
                body, SearchResult.class, tag);
        // The answer arrives in onSearchResult.
        request.setResponseListener(this::onSearchResult);
        addRequestTag(tag);
        ManagerApp.getRequestQueue().add(request);
    }

    private void onSearchResult(ApiRespondData<SearchResult> data) {
        // On failure, the previous customers and rows stay as they were.
        if (!data.isSuccess()) {
            showToast(data.getAllErrorMessage());
            return;
        }
        // A successful answer replaces the old results even when it holds none, so an empty search
        // clears the list and shows the not-found toast.
        customers.clear();
        if (data.getResult() != null && data.getResult().sdkCustomers != null) {
            customers.addAll(data.getResult().sdkCustomers);
        }
        if (customers.isEmpty()) {
            showToast(R.string.customer_not_found);
        }
        List<String> rows = new ArrayList<>();
        for (SdkCustomer customer : customers) {
            rows.add(getString(R.string.customer_row, customer.getName(), customer.getNumber(), customer.getTel()));
        }
        // A new adapter per search keeps rows and customers in step; for example, two customers
        // give rows 0 and 1, and tapping row 1 picks customers.get(1).
        customerLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    protected void onDestroy() {
        // Called before super.onDestroy, so it runs against the tags added in search.
        cancelRequests();
        super.onDestroy();
    }
}
