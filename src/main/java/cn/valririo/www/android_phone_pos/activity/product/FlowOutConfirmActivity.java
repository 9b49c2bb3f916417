package cn.valririo.www.android_phone_pos.activity.product;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import app.dao.ProductDao;
import app.printer.config.AppState;
import cn.valririo.www.android_phone_pos.base.PlainListActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkProduct;

/**
 * The flow out's confirm: the lines of the flow-out list going to AppState.flowOutTarget;
 * confirming takes each line's quantity, in the base unit, off the product's stock and returns RESULT_OK (the main
 * screen then leaves the flow out).
 */
public class FlowOutConfirmActivity extends PlainListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.flow_out_confirm_title,
                AppState.flowOutTarget == null ? "" : AppState.flowOutTarget.getCompany()));
        List<String> names = new ArrayList<>();
        for (Product line : AppState.session.products) {
            names.add(line.getSdkProduct().getName() + "  x" + NumberUtil.formatQuantity(line.getQty()));
        }
        showRows(names);
        showConfirm(R.string.confirm);
    }

    @Override
    protected void onConfirm() {
        for (Product line : AppState.session.products) {
            SdkProduct stored = ProductDao.getInstance().findByUid(line.getSdkProduct().getUid());
            if (stored != null && stored.getStock() != null) {
                ProductDao.getInstance().updateStock(stored.getUid(), stored.getStock().subtract(line.getBaseUnitQty()));
            }
        }
        finishWith(RESULT_OK, null);
    }
}
