/*
 * Wires the discount dialog's twelve view fields to their layout ids using ButterKnife's finder,
 * and casts each one to the field's declared type. Three views get a debouncing click listener:
 * the cancel button, the price-after-discount row and the discount-percent row. Each listener
 * passes the tapped view to the activity's single onClick(View), which tells the three apart by
 * view id. unbind nulls all twelve fields again.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.elc.R;

public class PopProductDiscountActivity$$ViewBinder<T extends PopProductDiscountActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
    target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
    // The view is passed through so that the activity's one shared handler can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.price_after_discount_tv, "field 'priceAfterDiscountTv'");
    target.priceAfterDiscountTv = finder.castView(view, R.id.price_after_discount_tv, "field 'priceAfterDiscountTv'");
    view = finder.findRequiredView(source, R.id.price_after_discount_ll, "field 'priceAfterDiscountLl' and method 'onClick'");
    target.priceAfterDiscountLl = finder.castView(view, R.id.price_after_discount_ll, "field 'priceAfterDiscountLl'");
    // The activity's loadData calls performClick on this row or the percent row, so its initial
    // field selection also travels through this listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.discount_percent_tv, "field 'discountPercentTv'");
    target.discountPercentTv = finder.castView(view, R.id.discount_percent_tv, "field 'discountPercentTv'");
    view = finder.findRequiredView(source, R.id.discount_percent_ll, "field 'discountPercentLl' and method 'onClick'");
    target.discountPercentLl = finder.castView(view, R.id.discount_percent_ll, "field 'discountPercentLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The remaining views get fields only, with no listener. keyboard_fl is the container the
    // activity adds its number keyboard fragment into.
    view = finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'");
    target.keyboardFl = finder.castView(view, R.id.keyboard_fl, "field 'keyboardFl'");
    view = finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'");
    target.rootRl = finder.castView(view, R.id.root_rl, "field 'rootRl'");
    view = finder.findRequiredView(source, R.id.price_symbol_tv, "field 'priceSymbolTv'");
    target.priceSymbolTv = finder.castView(view, R.id.price_symbol_tv, "field 'priceSymbolTv'");
    view = finder.findRequiredView(source, R.id.discount_symbol_tv, "field 'discountSymbolTv'");
    target.discountSymbolTv = finder.castView(view, R.id.discount_symbol_tv, "field 'discountSymbolTv'");
    view = finder.findRequiredView(source, R.id.original_price_tv, "field 'originalPriceTv'");
    target.originalPriceTv = finder.castView(view, R.id.original_price_tv, "field 'originalPriceTv'");
    view = finder.findRequiredView(source, R.id.price_ll, "field 'priceLl'");
    target.priceLl = finder.castView(view, R.id.price_ll, "field 'priceLl'");
    view = finder.findRequiredView(source, R.id.discount_ll, "field 'discountLl'");
    target.discountLl = finder.castView(view, R.id.discount_ll, "field 'discountLl'");
  }

  /**
   * The order matches bind; every field assigned there is cleared here.
   */
  @Override
  public void unbind(T target) {
    target.cancelBtn = null;
    target.priceAfterDiscountTv = null;
    target.priceAfterDiscountLl = null;
    target.discountPercentTv = null;
    target.discountPercentLl = null;
    target.keyboardFl = null;
    target.rootRl = null;
    target.priceSymbolTv = null;
    target.discountSymbolTv = null;
    target.originalPriceTv = null;
    target.priceLl = null;
    target.discountLl = null;
  }
}
