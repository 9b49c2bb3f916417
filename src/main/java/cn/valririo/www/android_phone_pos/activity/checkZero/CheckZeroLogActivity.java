package cn.valririo.www.android_phone_pos.activity.checkZero;

import android.content.ContentValues;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import app.dao.CheckDao;
import app.dao.DatabaseProvider;
import app.dao.ProductDao;
import cn.valririo.www.android_phone_pos.base.PlainListActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.util.NumberUtil;

/**
 * The zero check's log: the products counted so far (the rows of plan and participant -1). Opened
 * from the log icon, it offers to start over (RESULT_FIRST_USER: the main screen drops the rows and
 * starts again). Opened as the zero check's confirm (extra "confirm"), it applies the check: every
 * product not counted has no stock left, each counted one has its count; the rows are then done
 * with, and the screen returns RESULT_OK (the main screen goes back to selling).
 */
public class CheckZeroLogActivity extends PlainListActivity {
    private List<SdkProductCK> checks;
    private boolean confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        confirm = getIntent().getBooleanExtra("confirm", false);
        checks = CheckDao.getInstance().query("planUid=-1 AND participantUid=-1", null);
        setTitleText(getString(R.string.check_confirm_title, checks.size()));
        List<String> names = new ArrayList<>();
        for (SdkProductCK check : checks) {
            if (check.getSdkProduct() != null) {
                names.add(check.getSdkProduct().getName() + "  " + NumberUtil.formatQuantity(check.getUpdateStock()));
            }
        }
        showRows(names);
        showConfirm(confirm ? R.string.confirm : R.string.check_zero_restart);
    }

    @Override
    protected void onConfirm() {
        if (!confirm) {
            finishWith(RESULT_FIRST_USER, null);
            return;
        }
        ContentValues noStock = new ContentValues();
        noStock.put("stock", NumberUtil.formatQuantity(java.math.BigDecimal.ZERO));
        DatabaseProvider.getDatabase().update("product", noStock, "enable=?", new String[]{"1"});
        for (SdkProductCK check : checks) {
            if (check.getSdkProduct() != null && check.getUpdateStock() != null) {
                ProductDao.getInstance().updateStock(check.getSdkProduct().getUid(), check.getUpdateStock());
            }
        }
        CheckDao.getInstance().delete("planUid=-1 AND participantUid=-1", new String[0]);
        finishWith(RESULT_OK, null);
    }
}
