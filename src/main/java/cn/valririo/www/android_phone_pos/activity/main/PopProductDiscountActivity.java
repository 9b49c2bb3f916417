/*
 * Edits one product's manual discount, entered either as a percentage or as a price after
 * discount. A number keyboard fragment types into whichever of the two fields is selected. Text
 * watchers keep the fields in step: typing a price recomputes the percentage from the sell price,
 * typing a percentage recomputes the price, and either one strikes through the original price when
 * the percentage is not 100. The percentage held in discount is the state that
 * ConfirmActionListener checks against the cashier's limits when the keyboard confirms. The
 * product arrives as the serializable "product" extra, and loadData selects the field matching its
 * saved discount type.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import log.Logger;

import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ActionGuard;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;

import app.printer.config.CurrencyConfig;
import app.printer.config.AppState;
import common.DisplayUtil;

public class PopProductDiscountActivity extends PopBaseActivity {
    @Bind(R.id.cancel_btn)
    TextView cancelBtn;
    @Bind(R.id.price_after_discount_tv)
    TextView priceAfterDiscountTv;
    @Bind(R.id.price_after_discount_ll)
    LinearLayout priceAfterDiscountLl;
    @Bind(R.id.discount_percent_tv)
    TextView discountPercentTv;
    @Bind(R.id.discount_percent_ll)
    LinearLayout discountPercentLl;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;
    @Bind(R.id.root_rl)
    LinearLayout rootRl;
    @Bind(R.id.price_symbol_tv)
    TextView priceSymbolTv;
    @Bind(R.id.discount_symbol_tv)
    TextView discountSymbolTv;
    @Bind(R.id.original_price_tv)
    TextView originalPriceTv;
    @Bind(R.id.price_ll)
    LinearLayout priceLl;
    @Bind(R.id.discount_ll)
    LinearLayout discountLl;

    /**
     * 当前控制的商品
     */
    Product product;
    /**
     * 当前商品的基础信息
     */
    private SdkProduct sdkProduct;

    /**
     * manualDiscountType 0折扣
     * manualDiscountType 1金额
     */
    int manualDiscountType;
    /**
     * 收银员允许的最低折扣
     */
    Integer lowestDiscount;
    /**
     * 收银员的最低价格设置
     */
    BigDecimal lowestPrice;
    /**
     * Each watcher compares its own field with this fragment's input view, so only the field being
     * typed in drives recalculation.
     */
    private NumberKeyboardFragment keyboardFragment;

    /**
     * 折扣
     * 0-100代表产品的折扣
     */
    BigDecimal discount = NumberUtil.HUNDRED;
    private boolean defaultEnabled = true;

    /**
     * Field setup must follow ButterKnife.bind, and the watchers must be attached before
     * refreshDiscountViews, which is the first to write text into both fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 状态栏颜色设为透明
        getWindow().setStatusBarColor(DisplayUtil.getColor(R.color.transparent));
        setContentView(R.layout.dialog_product_discount);
        ButterKnife.bind(this);

        setupPopWindow();

        // A missing product shows a toast and finishes. None of the later setup runs in that case,
        // so the keyboard, limits and sdkProduct stay unset.
        product = (Product) getIntent().getSerializableExtra("product");
        if ((product == null)) {
            showToast(R.string.product_not_exist);
            finish();
        } else {
            // The percentage starts from the product's saved manual discount, replacing the
            // default of 100.
            discount = product.getManualDiscount();
            sdkProduct = product.getSdkProduct();
            manualDiscountType = product.getManualDiacountType();
            priceAfterDiscountTv.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // This guard stops a feedback loop. setDiscountFromPrice writes the percent
                    // field, whose watcher then fires, but it ignores the write because the input
                    // view is still the price field. The same holds the other way round.
                    if (keyboardFragment.getInputView() == priceAfterDiscountTv) {
                        BigDecimal inputPrice = NumberUtil.parseDecimal(s.toString());
                        setDiscountFromPrice(inputPrice);
                    }
                }
            });
            discountPercentTv.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (keyboardFragment.getInputView() == discountPercentTv) {
                        String discountStr = s.toString();
                        BigDecimal discount;
                        // An emptied percent field counts as 100, which means no discount.
                        if (StringUtil.isEmpty(discountStr)) {
                            discount = NumberUtil.HUNDRED;
                        } else {
                            discount = NumberUtil.parseDecimal(discountStr);
                        }
                        // The normalized value is the one later read by the confirm checks and
                        // written onto the product.
                        PopProductDiscountActivity.this.discount = ActionGuard.normalizeDiscount(discount);
                        refreshPriceAfterDiscount(PopProductDiscountActivity.this.discount);
                    }
                }
            });
            // The keyboard lives in keyboard_fl. Its confirm action goes to ConfirmActionListener,
            // which shares this activity's state.
            keyboardFragment = NumberKeyboardFragment.newInstance();
            addFragment(keyboardFragment, R.id.keyboard_fl, false);
            keyboardFragment.setInputListener(new PopProductDiscountActivity$ConfirmActionListener(PopProductDiscountActivity.this));

            // 原价
            originalPriceTv.setText(CurrencyConfig.symbol + NumberUtil.format(product.getSdkProduct().getSellPrice()));
            // The currency symbol sits in its own view beside the editable price field.
            priceSymbolTv.setText(CurrencyConfig.symbol);

            // Fills both fields from the saved discount before any field has been selected through
            // onClick, which is the only place here that sets the keyboard's input view.
            refreshDiscountViews();

            // 查询到当前收银员下折扣信息
            lowestDiscount = AppState.cashierData.getLoginCashier().getLowestDiscount();
            // If the saved discount is already below the cashier's floor, the floor drops to just
            // under it. For example, a floor of 80 and a saved 70 give 70 - 0.5 = 69.5, truncated
            // to 69. Confirming 70 unchanged then needs no authorization, while going below 69
            // still does.
            if (lowestDiscount != null && new BigDecimal(lowestDiscount).compareTo(discount) > 0) {
                lowestDiscount = discount.subtract(new BigDecimal("0.5")).intValue();
            }
            // Kept as given; null means no reduction limit, and ConfirmActionListener also skips
            // values of zero or less.
            lowestPrice = AppState.cashierData.getLoginCashier().getLowestPrice();
        }
    }

    @Override
    protected boolean loadData() {
        // Type 1 selects the price field and any other value selects the percent field.
        // performClick runs through the bound listener into onClick, which also sets the
        // keyboard's input view.
        if (manualDiscountType == 1) {
            priceAfterDiscountLl.performClick();
        } else {
            discountPercentLl.performClick();
        }
        return super.loadData();
    }

    /**
     * All three ids share this handler and are told apart by the view's id.
     */
    @OnClick({R.id.cancel_btn, R.id.price_after_discount_ll, R.id.discount_percent_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.price_after_discount_ll:
                discountPercentTv.setActivated(false);
                discountSymbolTv.setActivated(false);
                priceAfterDiscountTv.setActivated(true);
                priceSymbolTv.setActivated(true);
                // Records the field chosen last. ConfirmActionListener writes this flag onto the
                // product.
                manualDiscountType = 1;
                keyboardFragment.setInputView(priceAfterDiscountTv);
                break;
            case R.id.discount_percent_ll:
                priceAfterDiscountTv.setActivated(false);
                priceSymbolTv.setActivated(false);
                discountPercentTv.setActivated(true);
                discountSymbolTv.setActivated(true);
                manualDiscountType = 0;
                keyboardFragment.setInputView(discountPercentTv);
                break;
            case R.id.cancel_btn:
                // Leaves the product untouched and returns no data.
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }

    private void refreshDiscountViews() {
        // Price equals sell price times percentage divided by 100, kept to 9 decimals with half-up
        // rounding. For example, a sell price of 20 at 85 gives 17.000000000.
        BigDecimal priceAfterDiscount = sdkProduct.getSellPrice().multiply(product.getManualDiscount()).divide(NumberUtil.HUNDRED, 9, BigDecimal.ROUND_HALF_UP);
        priceAfterDiscountTv.setText(NumberUtil.format(priceAfterDiscount));
        // The percent field shows the normalized discount, while the price line above uses the
        // product's saved value, which is the same number at this point in onCreate.
        discountPercentTv.setText(NumberUtil.format(ActionGuard.normalizeDiscount(discount)));
    }

    /**
     * 设置优惠后的价格
     */
    private void refreshPriceAfterDiscount(BigDecimal discount) {
        // Uses the same formula as refreshDiscountViews, but with the percentage just typed.
        BigDecimal priceAfterDiscount = product.getSdkProduct().getSellPrice().multiply(discount)
                .divide(NumberUtil.HUNDRED, 9, BigDecimal.ROUND_HALF_UP);
        priceAfterDiscountTv.setText(NumberUtil.format(priceAfterDiscount));
        setOriginalPriceLine(discount);
    }

    /**
     * setFlags replaces the whole paint flag set, leaving only the strike-through flag, or no
     * flags at all for 100.
     */
    private void setOriginalPriceLine(BigDecimal discount) {
        Logger.log("setOriginalPriceLine discount = " + discount);
        // compareTo ignores scale, so 100.00 counts as 100 and removes the strike-through.
        if (discount.compareTo(NumberUtil.HUNDRED) != 0) {
            originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            originalPriceTv.getPaint().setFlags(0);
        }
    }

    private void setDiscountFromPrice(BigDecimal price) {
        // Reverse of refreshPriceAfterDiscount. For example, price 17 on sell price 20 gives 1700
        // / 20 = 85. A sell price of zero gives no discount to derive, so the discount stays.
        if (product.getSdkProduct().getSellPrice().signum() == 0) {
            return;
        }
        // discount keeps the full 9-decimal quotient, for example 10 on a sell price of 30 gives
        // 33.333333333; only the displayed text goes through normalizeDiscount.
        this.discount = price.multiply(NumberUtil.HUNDRED).divide(product.getSdkProduct().getSellPrice(), 9, BigDecimal.ROUND_HALF_UP);
        // Writing the percent field fires its watcher, which does nothing because the keyboard is
        // still typing into the price field.
        discountPercentTv.setText(NumberUtil.format(ActionGuard.normalizeDiscount(this.discount)));
        setOriginalPriceLine(this.discount);
    }
}
