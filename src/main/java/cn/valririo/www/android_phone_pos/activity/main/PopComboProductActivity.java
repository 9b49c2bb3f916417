/*
 * Shows the combo that the session has marked as being chosen and lets the cashier take it or drop
 * it. onCreate takes AppState.session.sellingData.selectedComboGroup, loads the group's product
 * lines through PromotionComboDao by its uid, and lists each line by name and quantity. onClick
 * either runs addLines or cancels, then clears the session field and finishes. The caller must set
 * selectedComboGroup before this activity starts; if it is null, the activity closes at once and
 * never calls setResult.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import app.dao.PromotionComboDao;
import app.printer.config.AppState;
import app.printer.config.CurrencyConfig;
import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkPromotionComboGroup;

/**
 * The lines of the combo being chosen (sellingData.selectedComboGroup). OK puts them in the cart,
 * each on its own line, priced down together to the combo's price; either way the combo is no
 * longer being chosen.
 */
public class PopComboProductActivity extends PopBaseActivity {
    @Bind(R.id.name_tv)
    TextView nameTv;
    @Bind(R.id.price_tv)
    TextView priceTv;
    @Bind(R.id.line_ls)
    ListView lineLs;
    @Bind(R.id.cancel_btn)
    TextView cancelBtn;

    /**
     * Kept from onCreate; addLines reads the combo price from this reference, not from the
     * session.
     */
    private SdkPromotionComboGroup group;
    /**
     * Empty until onCreate loads it, so an OK pressed before any lines are loaded takes the cancel
     * path.
     */
    private List<Product> lines = new ArrayList<>();

    @OnClick({R.id.cancel_btn, R.id.ok_btn})
    public void onClick(View v) {
        if (v.getId() == R.id.ok_btn && !lines.isEmpty()) {
            addLines();
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        // Cleared on OK and on cancel alike. addLines has already run by this point and works from
        // the group field, so the order of these steps does not change any price.
        AppState.session.sellingData.selectedComboGroup = null;
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_combo_product);
        ButterKnife.bind(this);
        setupPopWindow();
        group = AppState.session.sellingData.selectedComboGroup;
        if (group == null) {
            finish();
            return;
        }
        lines = PromotionComboDao.getInstance().queryComboProducts(group.getUid());
        nameTv.setText(group.getComboName());
        priceTv.setText(CurrencyConfig.symbol + NumberUtil.format(group.getComboPrice()));
        List<String> rows = new ArrayList<>();
        for (Product line : lines) {
            rows.add(getString(R.string.combo_line, line.getSdkProduct().getName(), NumberUtil.format(line.getQty())));
        }
        lineLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    private void addLines() {
        BigDecimal sum = BigDecimal.ZERO;
        for (Product line : lines) {
            if (line.getSdkProduct().getSellPrice() != null) {
                sum = sum.add(line.getSdkProduct().getSellPrice().multiply(line.getQty()));
            }
        }
        // The combo's price as a discount (percent) on each of its lines.
        BigDecimal discount = null;
        if (group.getComboPrice() != null && sum.signum() > 0) {
            discount = group.getComboPrice().multiply(BigDecimal.valueOf(100)).divide(sum, 4, RoundingMode.HALF_UP);
        }
        for (Product line : lines) {
            line.setDisableMergeAndSplit(1);
            if (discount != null) {
                line.setManualDiscount(discount);
            }
            AppState.session.addToCart(line);
        }
    }
}
