/*
 * Connects each view field of CheckProductCursorAdapter.ViewHolder to the view with the matching
 * id in an inflated row, and clears those fields again. ButterKnife.bind(this, view) in the
 * holder's constructor finds this class by name and calls bind with the row as source. unbind sets
 * every field back to null, so the holder stops referring to the row's views.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.rfid;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.elc.R;

public class CheckProductCursorAdapter$ViewHolder$$ViewBinder<T extends CheckProductCursorAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView throws, naming the quoted field, when the id is absent from the row.
        // castView then converts the view to the field's declared type. Each of the nine fields
        // uses the same pair of calls.
        target.img = finder.castView(finder.findRequiredView(source, R.id.img, "field 'img'"), R.id.img, "field 'img'");
        target.barcodeTv = finder.castView(finder.findRequiredView(source, R.id.barcode_tv, "field 'barcodeTv'"), R.id.barcode_tv, "field 'barcodeTv'");
        target.nameTv = finder.castView(finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
        target.read_stock_ll = finder.castView(finder.findRequiredView(source, R.id.read_stock_ll, "field 'read_stock_ll'"), R.id.read_stock_ll, "field 'read_stock_ll'");
        target.read_stock_tv = finder.castView(finder.findRequiredView(source, R.id.read_stock_tv, "field 'read_stock_tv'"), R.id.read_stock_tv, "field 'read_stock_tv'");
        target.extTv = finder.castView(finder.findRequiredView(source, R.id.ext_tv, "field 'extTv'"), R.id.ext_tv, "field 'extTv'");
        target.remain_stock_tv = finder.castView(finder.findRequiredView(source, R.id.remain_stock_tv, "field 'remain_stock_tv'"), R.id.remain_stock_tv, "field 'remain_stock_tv'");
        target.batch_no_tv = finder.castView(finder.findRequiredView(source, R.id.batch_no_tv, "field 'batch_no_tv'"), R.id.batch_no_tv, "field 'batch_no_tv'");
        target.sell_price_tv = finder.castView(finder.findRequiredView(source, R.id.sell_price_tv, "field 'sell_price_tv'"), R.id.sell_price_tv, "field 'sell_price_tv'");
    }

    @Override
    public void unbind(T target) {
        // Every field set in bind is nulled here, so a field added there needs a matching line
        // here too.
        target.img = null;
        target.barcodeTv = null;
        target.nameTv = null;
        target.read_stock_ll = null;
        target.read_stock_tv = null;
        target.extTv = null;
        target.remain_stock_tv = null;
        target.batch_no_tv = null;
        target.sell_price_tv = null;
    }
}
