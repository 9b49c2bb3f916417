/*
 * Lists the chain's stores other than the logged-in one, and the picked store becomes the flow-out
 * target. If the store list is already cached it is shown at once. Otherwise it is fetched behind
 * a loading indicator, cached in BrotherUserCache and then shown. A failed fetch only shows a
 * network-error toast and leaves the list empty. showStores fills the stores field in the same
 * order as the row names, so a picked row position indexes it directly, and onPick copies that
 * store into AppState.flowOutTarget.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import app.printer.config.AppState;
import callback.ApiCallback;
import cn.valririo.www.android_phone_pos.base.PlainListActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.vo.BrotherUser;
import cn.valririo.www.vo.SdkUser;
import store.BrotherUserCache;

/**
 * The flow-out target: another store of the chain (the chain's stores as the cloud lists them).
 * The pick becomes AppState.flowOutTarget and the screen returns RESULT_OK.
 */
public class FlowOutTypeSelectActivity extends PlainListActivity {
    /**
     * Runs parallel to the shown rows: entry i is the store named on row i.
     */
    private final List<BrotherUser> stores = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.flow_out_target));
        if (BrotherUserCache.getBrotherUsers() != null) {
            showStores();
            return;
        }
        showLoading();
        BrotherUserCache.queryBrotherUsers(TAG + "queryBrotherUsers", new ApiCallback<BrotherUser[]>() {
            @Override
            public void success(ApiRespondData<BrotherUser[]> data) {
                hideLoading();
                // Caching the result means the next time this screen opens it skips the network
                // request.
                BrotherUserCache.setBrotherUsers(data.getResult());
                showStores();
            }

            @Override
            public void error(ApiRespondData<BrotherUser[]> data) {
                hideLoading();
                // The screen stays open with no rows, so nothing can be picked.
                showToast(R.string.net_error_warning);
            }
        });
    }

    /** The chain's stores but this one. */
    private void showStores() {
        // With no logged-in user the own id is 0, so no store is left out unless one has id 0.
        long ownId = AppState.loginUser == null ? 0 : AppState.loginUser.getUserId();
        List<String> names = new ArrayList<>();
        BrotherUser[] users = BrotherUserCache.getBrotherUsers();
        // A null cached array, for example from a successful response with no result, yields no
        // rows.
        for (BrotherUser user : users == null ? new BrotherUser[0] : users) {
            // A store without an id is skipped. The Long id is unboxed, so the comparison with
            // ownId is numeric.
            if (user.getUserId() != null && user.getUserId() != ownId) {
                stores.add(user);
                names.add(user.getCompany());
            }
        }
        showRows(names);
    }

    @Override
    protected void onPick(int position) {
        BrotherUser store = stores.get(position);
        // Only the id and the company name are copied into the target.
        SdkUser target = new SdkUser();
        target.setUserId(store.getUserId());
        target.setCompany(store.getCompany());
        AppState.flowOutTarget = target;
        finishWith(RESULT_OK, null);
    }
}
