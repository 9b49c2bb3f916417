package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import java.math.BigDecimal;

import app.dao.ProductDao;
import cn.valririo.www.android_phone_pos.base.PlainListActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkProduct;

/**
 * The price editor of the adjust-price list: the new sell price of a product (extra "product").
 * The line comes back as "product" with the new price; its quantity is 1 when the price differs
 * from the catalogue's (the line stays in the list) and 0 when it does not (the line leaves it).
 */
public class PopProductAdjustPriceActivity extends PlainListActivity {
    private Product product;
    private BigDecimal catalogPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        product = (Product) getIntent().getSerializableExtra("product");
        SdkProduct stored = ProductDao.getInstance().findByUid(product.getSdkProduct().getUid());
        catalogPrice = stored != null ? stored.getSellPrice() : product.getSdkProduct().getSellPrice();
        setTitleText(getString(R.string.adjust_price_title, product.getSdkProduct().getName(), NumberUtil.formatPrice(catalogPrice)));
        inputEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        inputEt.setText(NumberUtil.formatPrice(product.getSdkProduct().getSellPrice()));
        inputEt.setVisibility(View.VISIBLE);
        showConfirm(R.string.confirm);
    }

    @Override
    protected void onConfirm() {
        BigDecimal price;
        try {
            price = new BigDecimal(inputEt.getText().toString().trim());
        } catch (NumberFormatException e) {
            // an empty or unreadable price is refused, as the no-code pop-up refuses an empty amount
            showToast(R.string.input_first);
            return;
        }
        product.getSdkProduct().setSellPrice(price);
        product.setQty(catalogPrice != null && price.compareTo(catalogPrice) == 0 ? BigDecimal.ZERO : BigDecimal.ONE);
        finishWith(RESULT_OK, new Intent().putExtra("product", product));
    }
}
