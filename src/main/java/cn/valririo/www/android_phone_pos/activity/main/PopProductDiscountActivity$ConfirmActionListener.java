/*
 * Handles the keyboard's confirm action for the discount dialog, running up to three checks in
 * order before returning the edited product. First, the percentage discount is checked against the
 * cashier's lowest allowed discount. Then the amount taken off the original amount is checked
 * against the cashier's lowest price limit. Either failure shows a warning and opens an
 * authorization dialog, handing the case to a callback. For some industry modes and ordinary
 * products, the entered price must also not fall below the stored minimum sell price. If every
 * check passes, the discount type and percentage are written onto the product and it is returned
 * with RESULT_OK.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.app.Activity;
import android.content.Intent;

import log.Logger;

import cn.leapad.valririo.sync.entity.SyncProductCommonAttribute;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.util.IndustryCheckKt;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;

import java.math.BigDecimal;
import java.util.List;

import app.dao.ProductCommonAttributeDao;

/**
 * 确认输入: 折扣低于最低折扣或让价超出最低价格设置时需要授权
 */
class PopProductDiscountActivity$ConfirmActionListener implements NumberKeyboardFragment.InputListener {
    /**
     * The dialog activity whose package-visible state is read and written here: discount,
     * lowestDiscount, lowestPrice, manualDiscountType, product and the price field.
     */
    final PopProductDiscountActivity owner;
    /**
     * 如果折扣到小于最低折扣 弹出授权码的输入框
     */
    @Override
    public void onAction(String action) {
        Logger.log("PopProductDiscountActivity onAction discount = " + owner.discount);
        // Authorization is needed only when the floor is strictly above the current discount. For
        // example, a floor of 80 with a discount of 75 opens the dialog, while 80 exactly passes.
        // The activity lowers the floor when the saved discount already sits below it.
        if (owner.lowestDiscount != null && new BigDecimal(owner.lowestDiscount).compareTo(owner.discount) > 0) {
            //弹窗
            owner.showToast(owner.getString(R.string.lowest_discount_warning, owner.lowestDiscount + "",
                    NumberUtil.format(owner.discount)));
            // The dialog receives the offending discount as its value. The return leaves the
            // product unchanged until the callback acts.
            final AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(222222L);
            authDialogFragment.setAuthValue(owner.discount);
            authDialogFragment.setAuthCallback(new PopProductDiscountActivity$ConfirmActionListener$DiscountAuthCallback(this));
            authDialogFragment.show(owner);
            return;
        }

        // A null or non-positive lowestPrice skips this check entirely.
        if (owner.lowestPrice != null && owner.lowestPrice.compareTo(BigDecimal.ZERO) > 0) {
            final BigDecimal priceAfterDiscount = NumberUtil.parseDecimal(owner.priceAfterDiscountTv.getText().toString());
            // discountPrice is the reduction, not the new price. For example, an original amount
            // of 100 with an entered price of 70 gives 30, and a lowestPrice of 20 is below 30, so
            // authorization is asked for. A reduction equal to the limit passes.
            final BigDecimal discountPrice = owner.product.getOriginalAmount().subtract(priceAfterDiscount);
            if (owner.lowestPrice.compareTo(discountPrice) < 0) {
                owner.showToast(owner.getString(R.string.lowest_price_warning, owner.lowestPrice.toString(), NumberUtil.format(discountPrice)));
                final AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(222223L);
                authDialogFragment.setAuthValue(discountPrice);
                authDialogFragment.setAuthCallback(new PopProductDiscountActivity$ConfirmActionListener$PriceAuthCallback(this));
                authDialogFragment.show(owner);
                return;
            }
        }

        // The price is parsed again from the field here because the first check's local variable
        // is scoped to its block.
        final BigDecimal priceAfterDiscount = NumberUtil.parseDecimal(owner.priceAfterDiscountTv.getText().toString());
        // The minimum-price check applies only in the retail, maternity or clothing-shoes modes,
        // and only to products that are not current, time or discount-disabled ones. Among those,
        // it skips only a gift whose entered price is exactly zero.
        if ((IndustryCheckKt.isRetailMode() || IndustryCheckKt.isMaternityIndustry() || IndustryCheckKt.isClothingShoes()) && !owner.product.getSdkProduct().isCurrentProduct() && !owner.product.getSdkProduct().isTimeProduct()
                && !owner.product.getSdkProduct().isDisableDiscountProduct() && (owner.product.getSdkProduct().getIsGift() == 0 || priceAfterDiscount.compareTo(BigDecimal.ZERO) != 0)) {
            // Only the first attribute row for this product uid is used; an empty result skips the
            // check.
            List<SyncProductCommonAttribute> attributes = ProductCommonAttributeDao.getInstance()
                    .queryAttributes("productUid=?", new String[]{String.valueOf(owner.product.getSdkProduct().getUid())});
            if (ListUtil.isNotEmpty(attributes)) {
                final BigDecimal minSellPrice = attributes.get(0).getLimitMinSellPrice();
                // A null limit skips the check. An equal price passes; only a strictly lower one
                // blocks with a toast and no authorization path.
                if (minSellPrice != null && priceAfterDiscount.compareTo(minSellPrice) < 0) {
                    owner.showToast(R.string.product_price_not_exceed);
                    return;
                }
            }
        }

        // The activity's discount percentage is stored on the product, together with a type flag
        // recording whether the price field or the percent field was selected last.
        Intent intent = new Intent();
        owner.product.setManualDiacountType(owner.manualDiscountType);
        owner.product.setManualDiscount(owner.discount);
        intent.putExtra("product", owner.product);
        owner.setResult(Activity.RESULT_OK, intent);
        owner.finish();
    }

    PopProductDiscountActivity$ConfirmActionListener(PopProductDiscountActivity owner) {
        this.owner = owner;
    }
}
