package cn.valririo.www.android_phone_pos.activity.product;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import app.dao.CheckDao;
import app.dao.ProductDao;
import cn.valririo.www.android_phone_pos.base.PlainListActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.util.NumberUtil;

/**
 * The stock check's confirm: the products counted in the category (extra "categoryUid", -999: in
 * every category), each with its stock and count; confirming makes each count the product's stock
 * and returns RESULT_OK (the main screen then drops the check's rows and goes back to selling).
 */
public class CheckConfirmActivity extends PlainListActivity {
    private List<SdkProductCK> checks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long categoryUid = getIntent().getLongExtra("categoryUid", -999L);
        if (categoryUid == -999L) {
            checks = CheckDao.getInstance().query("planUid ISNULL AND participantUid ISNULL", null);
        } else {
            checks = CheckDao.getInstance().query("syncUid=? AND planUid ISNULL AND participantUid ISNULL", new String[]{"" + categoryUid});
        }
        setTitleText(getString(R.string.check_confirm_title, checks.size()));
        List<String> names = new ArrayList<>();
        for (SdkProductCK check : checks) {
            if (check.getSdkProduct() != null) {
                names.add(getString(R.string.check_confirm_line, check.getSdkProduct().getName(),
                        NumberUtil.formatQuantity(check.getSdkProduct().getStock()), NumberUtil.formatQuantity(check.getUpdateStock())));
            }
        }
        showRows(names);
        showConfirm(R.string.confirm);
    }

    @Override
    protected void onConfirm() {
        for (SdkProductCK check : checks) {
            if (check.getSdkProduct() != null && check.getUpdateStock() != null) {
                ProductDao.getInstance().updateStock(check.getSdkProduct().getUid(), check.getUpdateStock());
            }
        }
        finishWith(RESULT_OK, null);
    }
}
