package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkProductUnit;
import kotlin.Pair;
import unit.ProductUnitHelper;

/**
 * The discard editor of one product (extra "product"): the quantity discarded and, when the
 * product has several units and "disable_unit_change" is not set, its unit. Extra "type" 2: a
 * line of a discard record being changed. Returns RESULT_OK with the line as extra "product"; a
 * quantity of zero takes the line off the discard.
 */
public class PopProductDiscardActivity extends PopBaseActivity {
    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.qty_tv)
    TextView qtyTv;
    @Bind(R.id.unit_tv)
    TextView unitTv;

    private Product product;
    private List<SdkProductUnit> units;
    private SdkProductUnit unit;
    private boolean unitChangeDisabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_product_discard);
        ButterKnife.bind(this);
        setupPopWindow();
        product = (Product) getIntent().getSerializableExtra("product");
        unitChangeDisabled = getIntent().getBooleanExtra("disable_unit_change", false);
        titleTv.setText(getString(getIntent().getIntExtra("type", 1) == 2 ? R.string.discard_modify : R.string.menu_discard)
                + ": " + product.getSdkProduct().getName());
        qtyTv.setHint(NumberUtil.formatQuantity(product.getQty()));
        Pair<List<SdkProductUnit>, SdkProductUnit> found = ProductUnitHelper.getUnits(product, true);
        units = found.getFirst();
        unit = found.getSecond();
        showUnit();

        NumberKeyboardFragment keyboardFragment = NumberKeyboardFragment.newInstance();
        addFragment(keyboardFragment, R.id.keyboard_fl, false);
        keyboardFragment.setInputView(qtyTv);
        keyboardFragment.setInputListener(this::confirm);
    }

    private void showUnit() {
        unitTv.setText(unit == null || unit.getSyncProductUnit() == null ? "" : unit.getSyncProductUnit().getName());
    }

    @OnClick({R.id.cancel_btn, R.id.unit_tv})
    public void onClick(View view) {
        if (view.getId() == R.id.cancel_btn) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (units.size() > 1 && !unitChangeDisabled) {
            // the next of the product's units
            unit = units.get((units.indexOf(unit) + 1) % units.size());
            showUnit();
        }
    }

    /** The typed quantity (none typed: the line's own) goes back with the unit chosen. */
    private void confirm(String text) {
        BigDecimal qty = StringUtil.isEmpty(text) ? product.getQty() : NumberUtil.parseDecimal(text);
        if (qty == null || qty.signum() < 0) {
            showToast(R.string.input_first);
            return;
        }
        product.setQty(qty);
        if (unit != null) {
            product.setProductUnitUid(unit.getUid());
            product.setProductUnitName(unit.getSyncProductUnit() == null ? null : unit.getSyncProductUnit().getName());
        }
        Intent data = new Intent();
        data.putExtra("product", product);
        setResult(RESULT_OK, data);
        finish();
    }
}
