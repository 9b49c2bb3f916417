package cn.valririo.www.android_phone_pos.activity.main;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import app.dao.ProductDao;
import app.printer.config.AppConfig;
import app.printer.config.AppState;
import cn.valririo.www.android_phone_pos.activity.comm.ImageUploadHelper;
import cn.valririo.www.android_phone_pos.base.PlainListActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.IndustryCheckKt;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkProduct;

/**
 * The list of the discard (mode 7) or adjust-price (mode 12) mode: its lines, a tap takes a line
 * out (leaving returns RESULT_CANCELED, and the main screen redraws the list). Confirming returns
 * RESULT_OK: the adjust-price list stores each line's new sell price first, as the main screen
 * stores a changed price; the discard list is emptied by the main screen.
 */
public class EditFunctionActivity extends PlainListActivity {
    private boolean adjustPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adjustPrice = AppState.session.mode == 12;
        setTitleText(getString(adjustPrice ? R.string.adjust_price_list : R.string.discard_list));
        showLines();
        showConfirm(adjustPrice ? R.string.confirm : R.string.clear_list);
    }

    private void showLines() {
        List<String> lines = new ArrayList<>();
        for (Product line : AppState.session.products) {
            SdkProduct sdkProduct = line.getSdkProduct();
            if (adjustPrice) {
                SdkProduct stored = ProductDao.getInstance().findByUid(sdkProduct.getUid());
                lines.add(sdkProduct.getName() + "  " + NumberUtil.formatPrice(stored == null ? null : stored.getSellPrice())
                        + " -> " + NumberUtil.formatPrice(sdkProduct.getSellPrice()));
            } else {
                lines.add(sdkProduct.getName() + "  x" + NumberUtil.formatQuantity(line.getQty()));
            }
        }
        showRows(lines);
    }

    @Override
    protected void onPick(int position) {
        AppState.session.products.remove(position);
        showLines();
    }

    @Override
    protected void onConfirm() {
        if (adjustPrice) {
            for (Product line : AppState.session.products) {
                SdkProduct sdkProduct = line.getSdkProduct();
                if (IndustryCheckKt.isPageMode() && AppConfig.sellPriceChangeEnabled) {
                    ImageUploadHelper.INSTANCE.saveSellPrice(sdkProduct);
                }
                ProductDao.getInstance().updateProductDefault(sdkProduct, 0);
            }
        }
        finishWith(RESULT_OK, null);
    }
}
