/*
 * Shows a header with the barcode passed in by the caller and, below it, every product in the
 * session's shared hang items list. Picking a row returns its position and the caller's target
 * value with RESULT_OK. Cancel returns RESULT_CANCELED with no data. The adapter reads
 * AppState.session.sellingData.hangItems directly on each call instead of copying it. The returned
 * position therefore indexes that same list as it stood when the row was drawn.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.printer.config.CurrencyConfig;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;

import java.math.BigDecimal;
import java.util.List;

import app.printer.config.AppState;

/**
 * 预设产品选择界面
 */
public class PopPresetProductSelectActivity extends PopBaseActivity {

    @Bind(R.id.barcode_tv)
    TextView barcodeTv;
    @Bind(R.id.data_ls)
    ListView ls;
    @Bind(R.id.cancel_btn)
    TextView cancelBtn;

    /**
     * Read once from the "preBarcode" extra and used only to fill the header text.
     */
    private String preBarcode;
    /**
     * Taken from the "target" extra, 0 when absent, and sent back unchanged in the result so the
     * caller gets its own value again.
     */
    private int target;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_selector);
        ButterKnife.bind(this);

        Intent preIntent = this.getIntent();
        preBarcode = preIntent.getStringExtra("preBarcode");
        target = preIntent.getIntExtra("target", 0);

        // The adapter's item id equals the position, so the position alone identifies the chosen
        // row in the shared list.
        ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                returnSelection(position);
            }
        });
        barcodeTv.setText(getString(R.string.barcode_str, preBarcode));

        ProductAdapter adapter = new ProductAdapter();
        ls.setAdapter(adapter);
    }

    /**
     * The result intent carries two extras: "choosePosition" with the tapped row and "target"
     * echoing the caller's value. finish closes the popup, and the caller then receives RESULT_OK.
     */
    private void returnSelection(int choosePosition) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("choosePosition", choosePosition);
        returnIntent.putExtra("target", target);
        this.setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Row data is not cached here: getCount, getItem and getView each index the global hang items
     * list at the moment they are called.
     */
    class ProductAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ProductAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return AppState.session.sellingData.hangItems.size();
        }

        @Override
        public Object getItem(int position) {
            return AppState.session.sellingData.hangItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions; the list has no stable product ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the ListView offers one, and inflates the row layout only
            // otherwise.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_select_same_product, parent, false);
            }

            // The holder rides on the row view's tag, so it is created once per inflated row and
            // reused whenever that row is recycled.
            ProductViewHolder holder = (ProductViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ProductViewHolder(convertView);
                convertView.setTag(holder);
            }

            Product product = AppState.session.sellingData.hangItems.get(position);
            // Compares references, not contents. A recycled row already showing the same Product
            // object is not rebound; any other product, or a fresh holder, triggers bindProduct.
            Product oldProduct = holder.product;
            if (oldProduct == null || oldProduct != product) {
                holder.bindProduct(product);
            }

            return convertView;
        }

        /**
         * Caches the row's five text views and remembers the Product last bound, which getView
         * uses to skip redundant binding.
         */
        class ProductViewHolder {
            TextView barcodeTv;
            TextView nameTv;
            TextView attrTv;
            TextView tagTv;
            TextView sellPriceTv;
            Product product;

            ProductViewHolder(View convertView) {
                barcodeTv = (TextView) convertView.findViewById(R.id.barcode_tv);
                nameTv = (TextView) convertView.findViewById(R.id.name_tv);
                attrTv = (TextView) convertView.findViewById(R.id.attr_tv);
                tagTv = (TextView) convertView.findViewById(R.id.tag_tv);
                sellPriceTv = (TextView) convertView.findViewById(R.id.sell_price_tv);
            }

            void bindProduct(Product product) {
                this.product = product;
                SdkProduct sdkProduct = product.getSdkProduct();
                barcodeTv.setText(sdkProduct.getBarcode());
                nameTv.setText(sdkProduct.getName());

                // 属性
                String attributeStr1 = sdkProduct.getAttribute1();
                String attributeStr2 = sdkProduct.getAttribute2();

                // y/n 值不显示
                if (attributeStr1 != null && (attributeStr1.equalsIgnoreCase("y") || attributeStr1.equalsIgnoreCase("n"))) {
                    attributeStr1 = null;
                }

                if (attributeStr2 != null && (attributeStr2.equalsIgnoreCase("y") || attributeStr2.equalsIgnoreCase("n"))) {
                    attributeStr2 = null;
                }

                // The two attributes are joined with a comma only when both survive the y/n
                // filter. For example, "Red" and "L" give "Red,L", "Red" with "y" gives "Red", and
                // two blanks give an empty string.
                StringBuilder s = new StringBuilder(10);

                if (!(StringUtil.isEmpty(attributeStr1) && StringUtil.isEmpty(attributeStr2))) {
                    boolean add = false;
                    if (!StringUtil.isEmpty(attributeStr1)) {
                        s.append(attributeStr1);
                        add = true;
                    }

                    if (!StringUtil.isEmpty(attributeStr2)) {
                        if (add) {
                            s.append(",");
                        }
                        s.append(attributeStr2);
                    }
                }

                // The else branch sets an empty string explicitly so a recycled row does not keep
                // the previous product's attribute text.
                if (s.length() > 0) {
                    attrTv.setText(s.toString());
                } else {
                    attrTv.setText("");
                }

                // 标签部分
                List<SdkProductAttribute> tags = product.getTags();
                String remarks = product.getRemarks();
                // The tag line lists each tag and then the remarks, comma-separated. The block
                // runs only if at least one of the two is present.
                if (ListUtil.isNotEmpty(tags) || !TextUtils.isEmpty(remarks)) {
                    StringBuffer tag = new StringBuffer(20);
                    if (ListUtil.isNotEmpty(tags)) {
                        int attributeSize = tags.size();
                        for (int l = 0; l < attributeSize; l++) {
                            SdkProductAttribute sdkProductAttribute = tags.get(l);
                            // The attribute value is parsed as a decimal, and its sign picks the
                            // suffix. A positive value is shown as "(+value)", a negative one as
                            // "(value)" with its own minus sign, and zero shows the tag name
                            // alone.
                            BigDecimal attributeValue = new BigDecimal(sdkProductAttribute.getAttributeValue());
                            String value = "";
                            if (attributeValue.signum() == 1) {
                                value = "(+" + NumberUtil.format(attributeValue) + ")";
                            } else if (attributeValue.signum() == -1) {
                                value = "(" + NumberUtil.format(attributeValue) + ")";
                            }
                            tag.append(sdkProductAttribute.getAttributeName() + value);
                            // The comma goes between tags, never after the last one.
                            if (l != attributeSize - 1) {
                                tag.append(",");
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(remarks)) {
                        // Remarks get a leading comma only if tags already wrote text; remarks
                        // alone appear without one.
                        if (tag.length() > 0) {
                            tag.append(",");
                        }
                        tag.append(remarks);
                    }
                    tagTv.setText(tag.toString());
                } else {
                    // Cleared explicitly for the same recycling reason as the attribute text.
                    tagTv.setText("");
                }

                // Shows the product's current amount, with the configured currency symbol in
                // front.
                sellPriceTv.setText(CurrencyConfig.symbol + NumberUtil.format(product.getAmount()));
            }
        }
    }

    /**
     * Returns RESULT_CANCELED with no intent, so the caller gets no position or target back.
     */
    @OnClick(R.id.cancel_btn)
    public void onClick() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
