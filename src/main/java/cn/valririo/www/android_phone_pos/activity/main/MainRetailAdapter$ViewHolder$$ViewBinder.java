/*
 * ButterKnife binder for MainRetailAdapter.ViewHolder. bind looks up each of the seven row views
 * by id in the given source and stores it in the matching holder field, and unbind clears those
 * fields. Every id listed here must exist in the row layout the adapter inflates.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.elc.R;

public class MainRetailAdapter$ViewHolder$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.main.MainRetailAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    public MainRetailAdapter$ViewHolder$$ViewBinder() {
    }

    @Override
    public void bind(ButterKnife.Finder finder, T t, Object obj) {
        // findRequiredView and castView report the quoted description when the view is missing or
        // has the wrong type, which names the field at fault.
        t.promotionIv = (ImageView) finder.castView((View) finder.findRequiredView(obj, R.id.promotion_iv, "field 'promotionIv'"), R.id.promotion_iv, "field 'promotionIv'");
        t.barcodeTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.barcode_tv, "field 'barcodeTv'"), R.id.barcode_tv, "field 'barcodeTv'");
        t.priceTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.price_tv, "field 'priceTv'"), R.id.price_tv, "field 'priceTv'");
        t.multipleTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.multiple_tv, "field 'multipleTv'"), R.id.multiple_tv, "field 'multipleTv'");
        t.qtyTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.qty_tv, "field 'qtyTv'"), R.id.qty_tv, "field 'qtyTv'");
        t.nameTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
        t.subtotalTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.subtotal_tv, "field 'subtotalTv'"), R.id.subtotal_tv, "field 'subtotalTv'");
    }

    @Override
    public void unbind(T t) {
        // Nulling the fields drops the holder's references to the row's views.
        t.promotionIv = null;
        t.barcodeTv = null;
        t.priceTv = null;
        t.multipleTv = null;
        t.qtyTv = null;
        t.nameTv = null;
        t.subtotalTv = null;
    }
}
