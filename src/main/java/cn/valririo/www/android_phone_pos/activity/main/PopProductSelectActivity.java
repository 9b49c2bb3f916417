/*
 * Lets the cashier pick one product among those matching a code. onCreate reads the caller's
 * extras, runs ProductDao.queryCategoryProducts, turns the result into SdkProducts with readAll
 * and lists them. Tapping a row calls show, which fills the detail block and records the pick in
 * chosen. The first match is shown at once, so with a single match the cashier can choose without
 * tapping. Close returns RESULT_CANCELED; choose returns a result only when something is picked.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.dao.ProductDao;
import app.printer.config.AppState;
import app.printer.config.CurrencyConfig;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.databinding.ActivityPopProductSelectNewBinding;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.util.IndustryCheckKt;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkProduct;

/**
 * The pick among the products a code matches (extras "preBarcode", "searchType", "categoryUid",
 * searched as the scan searched them). A tapped match shows above the list; choosing hands it back
 * as "chooseProduct" with the caller's "target" (RESULT_OK, request 8).
 */
public class PopProductSelectActivity extends PopBaseActivity {
    private ActivityPopProductSelectNewBinding binding;
    private final List<SdkProduct> products = new ArrayList<>();
    private SdkProduct chosen;
    /**
     * Read from the extra (0 when it is absent) and returned unchanged beside the pick.
     */
    private int target;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityPopProductSelectNewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupPopWindow();

        Intent intent = getIntent();
        target = intent.getIntExtra("target", 0);
        // The same -999L goes to the query when category search is off and when the caller passed
        // no categoryUid, so those two cases search alike.
        long categoryUid = IndustryCheckKt.categoryQueryEnabled() ? intent.getLongExtra("categoryUid", -999L) : -999L;
        ProductDao productDao = ProductDao.getInstance();
        products.addAll(productDao.readAll(productDao.queryCategoryProducts(intent.getStringExtra("preBarcode"),
                intent.getIntExtra("searchType", 1), categoryUid, false, AppState.session.mode, false), true));

        binding.tagRcv.setLayoutManager(new LinearLayoutManager(this));
        binding.tagRcv.setAdapter(new MatchAdapter());
        // With no match, chosen stays null, the name line shows product_not_exist, and the choose
        // button then does nothing.
        show(products.isEmpty() ? null : products.get(0));
        binding.closeIv.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        binding.chooseBtn.setOnClickListener(v -> {
            if (chosen != null) {
                Intent result = new Intent();
                result.putExtra("chooseProduct", chosen);
                result.putExtra("target", target);
                setResult(RESULT_OK, result);
                finish();
            }
        });
    }

    /**
     * For null only the name line changes; the barcode, price and stock lines keep whatever text
     * they already held.
     */
    private void show(SdkProduct product) {
        chosen = product;
        if (product == null) {
            binding.nameTv.setText(R.string.product_not_exist);
            return;
        }
        binding.nameTv.setText(product.getName());
        binding.goodsNoTv.setText(getString(R.string.barcode_str, product.getBarcode()));
        binding.currentPriceTv.setText(CurrencyConfig.symbol + NumberUtil.format(product.getSellPrice()));
        binding.stockTv.setText(getString(R.string.product_stock, NumberUtil.format(product.getStock())));
    }

    class MatchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_select_same_product, parent, false);
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; each row's
            // text views are looked up with findViewById on every bind.
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final SdkProduct product = products.get(position);
            ((TextView) holder.itemView.findViewById(R.id.name_tv)).setText(product.getName());
            ((TextView) holder.itemView.findViewById(R.id.barcode_tv)).setText(product.getBarcode());
            ((TextView) holder.itemView.findViewById(R.id.sell_price_tv)).setText(CurrencyConfig.symbol + NumberUtil.format(product.getSellPrice()));
            // The listener is set again on every bind, so a recycled row always picks the product
            // it now shows.
            holder.itemView.setOnClickListener(v -> show(product));
        }

        @Override
        public int getItemCount() {
            return products.size();
        }
    }
}
