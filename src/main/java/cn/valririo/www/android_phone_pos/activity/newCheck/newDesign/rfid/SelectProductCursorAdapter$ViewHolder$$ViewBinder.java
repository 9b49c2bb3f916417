/*
 * Connects the ten view fields of SelectProductCursorAdapter.ViewHolder to views by id in an
 * inflated row, and clears them again. ButterKnife.bind in the holder's constructor finds this
 * class by name and calls bind with the row as source. unbind nulls every field that bind set.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.rfid;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.elc.R;

public class SelectProductCursorAdapter$ViewHolder$$ViewBinder<T extends SelectProductCursorAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView throws, naming the quoted field, if an id is missing from the row, and
        // castView converts the view to the field's type. Field names need not follow the ids:
        // stockTv comes from checked_stock_tv and originalStockTv from original_stock_tv.
        target.checkbox_iv = finder.castView(finder.findRequiredView(source, R.id.checkbox_iv, "field 'checkbox_iv'"), R.id.checkbox_iv, "field 'checkbox_iv'");
        target.img = finder.castView(finder.findRequiredView(source, R.id.img, "field 'img'"), R.id.img, "field 'img'");
        target.barcodeTv = finder.castView(finder.findRequiredView(source, R.id.barcode_tv, "field 'barcodeTv'"), R.id.barcode_tv, "field 'barcodeTv'");
        target.nameTv = finder.castView(finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
        target.check_str_tv = finder.castView(finder.findRequiredView(source, R.id.check_str_tv, "field 'check_str_tv'"), R.id.check_str_tv, "field 'check_str_tv'");
        target.stockTv = finder.castView(finder.findRequiredView(source, R.id.checked_stock_tv, "field 'stockTv'"), R.id.checked_stock_tv, "field 'stockTv'");
        target.extTv = finder.castView(finder.findRequiredView(source, R.id.ext_tv, "field 'extTv'"), R.id.ext_tv, "field 'extTv'");
        target.originalStockTv = finder.castView(finder.findRequiredView(source, R.id.original_stock_tv, "field 'originalStockTv'"), R.id.original_stock_tv, "field 'originalStockTv'");
        target.batch_no_tv = finder.castView(finder.findRequiredView(source, R.id.batch_no_tv, "field 'batch_no_tv'"), R.id.batch_no_tv, "field 'batch_no_tv'");
        target.sell_price_tv = finder.castView(finder.findRequiredView(source, R.id.sell_price_tv, "field 'sell_price_tv'"), R.id.sell_price_tv, "field 'sell_price_tv'");
    }

    @Override
    public void unbind(T target) {
        // Mirrors bind field for field, so a field added to bind needs a null here as well.
        target.checkbox_iv = null;
        target.img = null;
        target.barcodeTv = null;
        target.nameTv = null;
        target.check_str_tv = null;
        target.stockTv = null;
        target.extTv = null;
        target.originalStockTv = null;
        target.batch_no_tv = null;
        target.sell_price_tv = null;
    }
}
