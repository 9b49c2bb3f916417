/*
 * A popup that builds a product without a barcode from a price typed on a number keyboard. When
 * the keyboard's onAction fires, it parses priceTv and rejects empty or zero input. It then
 * returns a new Product of quantity one in the "product" extra with RESULT_OK. Cancel returns
 * RESULT_CANCELED with no data.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;

import app.printer.config.CurrencyConfig;

public class PopNoCodeProduct extends PopBaseActivity {
    @Bind(R.id.cancel_btn)
    TextView cancelBtn;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;
    @Bind(R.id.price_ll)
    LinearLayout priceLl;
    @Bind(R.id.price_tv)
    TextView priceTv;
    @Bind(R.id.symbol_tv)
    TextView symbolTv;
    @Bind(R.id.title_tv)
    TextView titleTv;

    @OnClick({R.id.cancel_btn})
    public void onClick() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_no_code_product);
        ButterKnife.bind(this);
        setupPopWindow();
        this.symbolTv.setText(CurrencyConfig.symbol);
        this.priceLl.setSelected(true);
        this.priceTv.setActivated(true);
        NumberKeyboardFragment keyboardFragment = NumberKeyboardFragment.newInstance();
        addFragment(keyboardFragment, R.id.keyboard_fl, false);
        keyboardFragment.setInputListener(new NumberKeyboardFragment.InputListener() {
            @Override
            public void onAction(String str) {
                String charSequence = PopNoCodeProduct.this.priceTv.getText().toString();
                // Empty input only prompts with a toast and keeps the popup open.
                if (StringUtil.isEmpty(charSequence)) {
                    PopNoCodeProduct.this.showToast(R.string.input_first);
                    return;
                }
                try {
                    BigDecimal price = NumberUtil.parseDecimal(charSequence);
                    // compareTo ignores scale, unlike equals, so "0", "0.0" and "0.00" are all
                    // rejected as free items.
                    if (price.compareTo(BigDecimal.ZERO) == 0) {
                        PopNoCodeProduct.this.showToast(R.string.no_code_product_not_free);
                        return;
                    }
                    // Each no-code item gets a newly generated uid, so two items entered at the
                    // same price are still distinct products.
                    SdkProduct sdkProduct = new SdkProduct(NumberUtil.generateUid());
                    sdkProduct.setName(PopNoCodeProduct.this.getString(R.string.no_code_product));
                    // All four price fields take the typed price. For example, entering 12.50
                    // makes the sell, second sell, buy and customer prices all 12.50.
                    sdkProduct.setSellPrice(price);
                    sdkProduct.setSellPrice2(price);
                    sdkProduct.setBuyPrice(price);
                    sdkProduct.setCustomerPrice(price);
                    sdkProduct.setBarcode("");
                    sdkProduct.setIsPoint(0);
                    // Stock is set to one, matching the quantity of one given to the Product
                    // below.
                    sdkProduct.setStock(BigDecimal.ONE);
                    Product product = new Product(sdkProduct, BigDecimal.ONE);
                    product.setIsNoCode(true);
                    Intent intent = new Intent();
                    // Passing the Product as an extra requires it to be Serializable or
                    // Parcelable.
                    intent.putExtra("product", product);
                    PopNoCodeProduct.this.setResult(RESULT_OK, intent);
                    PopNoCodeProduct.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    PopNoCodeProduct.this.showToast(R.string.price_error);
                }
            }
        });
        keyboardFragment.setInputView(this.priceTv);
    }
}
