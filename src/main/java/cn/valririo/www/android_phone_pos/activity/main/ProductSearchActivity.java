/*
 * The list fills only when search is pressed with a non-blank keyword. The products list and the
 * displayed rows are built in the same order, so a tapped row's position indexes straight into
 * products. A tap wraps that product with its default quantity and finishes. Cancel finishes with
 * RESULT_CANCELED and no data.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.dao.ProductDao;
import app.printer.config.AppState;
import app.printer.config.CurrencyConfig;
import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkProduct;

/**
 * The keyword search over the enabled products (by name, barcode or pinyin) of the category
 * "categoryUid" (-999: all). The product tapped comes back as "product" (and as the one element
 * of "products") with RESULT_OK.
 */
public class ProductSearchActivity extends PopBaseActivity {
    @Bind(R.id.keyword_et)
    EditText keywordEt;
    @Bind(R.id.product_ls)
    ListView productLs;
    @Bind(R.id.cancel_btn)
    TextView cancelBtn;

    /**
     * This list is shared by search and the item click listener. It is cleared and refilled on
     * every search, and row i of the list view is products.get(i).
     */
    private final List<SdkProduct> products = new ArrayList<>();

    @OnClick({R.id.cancel_btn, R.id.search_btn})
    public void onClick(View v) {
        // Any other id falls through to cancel; only the cancel button reaches here that way.
        if (v.getId() == R.id.search_btn) {
            search(keywordEt.getText().toString().trim());
            return;
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_search);
        // bind sets keywordEt, productLs and cancelBtn, so productLs can be used only after this
        // call.
        ButterKnife.bind(this);
        setupPopWindow();
        productLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SdkProduct sdkProduct = products.get(position);
                // The picked product starts at AppState's default quantity for it, not at 1.
                Product product = new Product(sdkProduct, AppState.getDefaultQty(sdkProduct));
                ArrayList<Product> picked = new ArrayList<>();
                picked.add(product);
                Intent intent = new Intent();
                intent.putExtra("product", product);
                // Both extras carry the same Product, so a reader of either key gets the same item
                // and quantity.
                intent.putExtra("products", picked);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void search(String keyword) {
        // The keyword was trimmed in onClick, so a whitespace-only entry also returns here and
        // leaves the previous results on screen.
        if (keyword.isEmpty()) {
            return;
        }
        ProductDao productDao = ProductDao.getInstance();
        // With no "categoryUid" extra, the default -999 is used.
        long categoryUid = getIntent().getLongExtra("categoryUid", -999L);
        // Clearing first stops results from piling up across searches.
        products.clear();
        products.addAll(productDao.readAll(productDao.queryByCategoryOrAll(keyword, 0, categoryUid, AppState.session.mode), true));
        // Even with no match, the list is still given the new empty adapter below, so the old rows
        // disappear along with the toast.
        if (products.isEmpty()) {
            showToast(R.string.product_search_none);
        }
        List<String> rows = new ArrayList<>();
        for (SdkProduct product : products) {
            // Each row is formatted from the string resource as name, barcode and price, where the
            // price is the currency symbol followed by NumberUtil's formatting of the sell price.
            rows.add(getString(R.string.product_search_row, product.getName(), product.getBarcode(),
                    CurrencyConfig.symbol + NumberUtil.format(product.getSellPrice())));
        }
        productLs.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
