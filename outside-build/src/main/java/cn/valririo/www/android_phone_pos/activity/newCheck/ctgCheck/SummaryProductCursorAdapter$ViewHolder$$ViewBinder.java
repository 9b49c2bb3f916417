/*
 * Connects each annotated view field of SummaryProductCursorAdapter.ViewHolder to its view in a
 * row layout and clears those fields again on unbind. bind looks up every id under the source and
 * casts the found view to the field's declared type.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.elc.R;

/**
 * The type bound lets this binder fill a ViewHolder or any subclass of it.
 */
public class SummaryProductCursorAdapter$ViewHolder$$ViewBinder<T extends SummaryProductCursorAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when an id is absent from the
    // source, so any layout used with this holder must contain all ten ids.
    view = finder.findRequiredView(source, R.id.img, "field 'img'");
    target.img = finder.castView(view, R.id.img, "field 'img'");
    view = finder.findRequiredView(source, R.id.barcode_tv, "field 'barcodeTv'");
    target.barcodeTv = finder.castView(view, R.id.barcode_tv, "field 'barcodeTv'");
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    // The layout id checked_stock_tv fills the field named stockTv.
    view = finder.findRequiredView(source, R.id.checked_stock_tv, "field 'stockTv'");
    target.stockTv = finder.castView(view, R.id.checked_stock_tv, "field 'stockTv'");
    view = finder.findRequiredView(source, R.id.ext_tv, "field 'extTv'");
    target.extTv = finder.castView(view, R.id.ext_tv, "field 'extTv'");
    view = finder.findRequiredView(source, R.id.original_stock_tv, "field 'originalStockTv'");
    target.originalStockTv = finder.castView(view, R.id.original_stock_tv, "field 'originalStockTv'");
    view = finder.findRequiredView(source, R.id.batch_no_tv, "field 'batch_no_tv'");
    target.batch_no_tv = finder.castView(view, R.id.batch_no_tv, "field 'batch_no_tv'");
    view = finder.findRequiredView(source, R.id.batch_arrow_iv, "field 'batch_arrow_iv'");
    target.batch_arrow_iv = finder.castView(view, R.id.batch_arrow_iv, "field 'batch_arrow_iv'");
    view = finder.findRequiredView(source, R.id.diff_money_tv, "field 'diff_money_tv'");
    target.diff_money_tv = finder.castView(view, R.id.diff_money_tv, "field 'diff_money_tv'");
    view = finder.findRequiredView(source, R.id.sell_price_tv, "field 'sell_price_tv'");
    target.sell_price_tv = finder.castView(view, R.id.sell_price_tv, "field 'sell_price_tv'");
  }

  @Override
  public void unbind(T target) {
    // Nulling each field drops the holder's references to the row's views; the holder must be
    // bound again before these fields are used.
    target.img = null;
    target.barcodeTv = null;
    target.nameTv = null;
    target.stockTv = null;
    target.extTv = null;
    target.originalStockTv = null;
    target.batch_no_tv = null;
    target.batch_arrow_iv = null;
    target.diff_money_tv = null;
    target.sell_price_tv = null;
  }
}
