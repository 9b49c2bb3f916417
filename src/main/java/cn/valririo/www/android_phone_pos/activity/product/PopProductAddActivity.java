/*
 * A form that creates a product for an unknown barcode. onCreate shows the barcode and fills the
 * category spinner, keeping the categories list in the same order as the spinner's names so the
 * selected position indexes it. OK runs save, which checks the name and price, builds an
 * SdkProduct with a new uid, and stores it through ProductDao. It then adds the product to the
 * session's new products and returns it with its price. Cancel returns RESULT_CANCELED with no
 * data.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.dao.ProductDao;
import app.printer.config.AppState;
import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.DateUtil2;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;

/**
 * A new product for a code the catalogue does not know (extra "barcode"): its name, sell price
 * and category are typed, it is saved in the catalogue (and kept among the session's new products)
 * and handed back as "sdkProduct" with its "currentPrice" (RESULT_OK), which the main screen sells.
 */
public class PopProductAddActivity extends PopBaseActivity {
    @Bind(R.id.barcode_tv)
    TextView barcodeTv;
    @Bind(R.id.name_et)
    EditText nameEt;
    @Bind(R.id.price_et)
    EditText priceEt;
    @Bind(R.id.category_sp)
    Spinner categorySp;
    @Bind(R.id.cancel_btn)
    TextView cancelBtn;

    /**
     * Null when the intent has no "barcode" extra.
     */
    private String barcode;
    /** The store's own categories the product may go in (the main screen's, virtual ones left out). */
    private final List<SdkCategory> categories = new ArrayList<>();

    @OnClick({R.id.cancel_btn, R.id.ok_btn})
    public void onClick(View v) {
        // Only the OK button saves; the only other bound view is cancel, which closes without a
        // result.
        if (v.getId() == R.id.ok_btn) {
            save();
            return;
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_add);
        ButterKnife.bind(this);
        setupPopWindow();
        barcode = getIntent().getStringExtra("barcode");
        barcodeTv.setText(getString(R.string.barcode_str, barcode));
        List<String> names = new ArrayList<>();
        for (SdkCategoryOption option : AppState.categoryOptions) {
            // Options that have no category are skipped as well.
            if (option.getSdkCategory() != null && option.getSdkCategory().getUid() > 0) {
                categories.add(option.getSdkCategory());
                names.add(option.getSdkCategory().getName());
            }
        }
        categorySp.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
    }

    private void save() {
        String name = nameEt.getText().toString().trim();
        // The name is trimmed first, so a name of only spaces is refused.
        if (name.isEmpty()) {
            showToast(R.string.product_add_name_empty);
            return;
        }
        BigDecimal price;
        try {
            // For example "12.50" parses as 12.50, while an empty or non-numeric entry throws and
            // is refused with a toast.
            price = new BigDecimal(priceEt.getText().toString().trim());
        } catch (NumberFormatException e) {
            showToast(R.string.money_error);
            return;
        }
        SdkProduct sdkProduct = new SdkProduct(NumberUtil.generateUid());
        // With no categories the product is saved without one. Math.max turns the spinner's -1
        // (nothing selected) into the first category.
        if (!categories.isEmpty()) {
            sdkProduct.setSdkCategory(categories.get(Math.max(0, categorySp.getSelectedItemPosition())));
        }
        sdkProduct.setName(name);
        sdkProduct.setBarcode(barcode);
        sdkProduct.setSellPrice(price);
        sdkProduct.setBuyPrice(BigDecimal.ZERO);
        sdkProduct.setIsCustomerDiscount(1);
        sdkProduct.setEnable(1);
        sdkProduct.setCreatedDatetime(DateUtil2.getCurrentDateTime());
        // A new product gets the same time for its created and updated stamps.
        sdkProduct.setUpdatedDatetime(sdkProduct.getCreatedDatetime());
        // The product is saved before the screen returns, so it is in the catalogue even if the
        // caller ignores the result.
        ProductDao.getInstance().saveProduct(sdkProduct);
        // The starting line quantity comes from AppState.getDefaultQty for this product.
        Product product = new Product(sdkProduct, AppState.getDefaultQty(sdkProduct));
        AppState.session.newProducts.add(product);

        Intent intent = new Intent();
        intent.putExtra("sdkProduct", product);
        // The typed price, the same value as the product's sell price.
        intent.putExtra("currentPrice", price);
        setResult(RESULT_OK, intent);
        finish();
    }
}
