/*
 * Connects the activity's layout views to its fields and sends clicks from the interactive ones to
 * the activity's single onClick handler. bind looks up each view by id in the source through the
 * ButterKnife finder, casts it to the field's declared type and stores it on the target. Views
 * that also carry a click binding get a debouncing listener that forwards the clicked view to
 * target.onClick. unbind nulls every field bind assigned, so it belongs after bind, and the target
 * must not use these views afterwards.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.elc.R;

/**
 * The type parameter lets the binder write directly to the activity's package-level fields for
 * this class and any subclass of it.
 */
public class PopProductCheckWithStockActivity$$ViewBinder<T extends PopProductCheckWithStockActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each findRequiredView overwrites it before the
    // following cast or listener uses it.
    View view;
    // findRequiredView throws, quoting the description string, when the id is absent from source,
    // so a layout missing any of these ids fails here instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.current_stock_tv, "field 'currentStockTv'");
    // castView converts to the field's declared type; a view of the wrong class fails at this
    // point with the same description.
    target.currentStockTv = finder.castView(view, R.id.current_stock_tv, "field 'currentStockTv'");
    view = finder.findRequiredView(source, R.id.current_unit_tv, "field 'currentUnitTv'");
    target.currentUnitTv = finder.castView(view, R.id.current_unit_tv, "field 'currentUnitTv'");
    view = finder.findRequiredView(source, R.id.arrow_down, "field 'arrowDown'");
    target.arrowDown = finder.castView(view, R.id.arrow_down, "field 'arrowDown'");
    // The description names both the field and onClick because this view is stored and also made
    // clickable; the same reference then receives the listener below.
    view = finder.findRequiredView(source, R.id.unit_ll, "field 'unitLl' and method 'onClick'");
    target.unitLl = finder.castView(view, R.id.unit_ll, "field 'unitLl'");
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a fast double tap on this row
    // reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the clicked view; onClick switches on its id, which is why every listener in bind
        // can forward to the same method.
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.unit_content_ll, "field 'unitContentLl'");
    target.unitContentLl = finder.castView(view, R.id.unit_content_ll, "field 'unitContentLl'");
    view = finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'");
    target.keyboardFl = finder.castView(view, R.id.keyboard_fl, "field 'keyboardFl'");
    view = finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'");
    target.rootRl = finder.castView(view, R.id.root_rl, "field 'rootRl'");
    view = finder.findRequiredView(source, R.id.dv, "field 'dv'");
    // dv is stored as a plain View, so no cast is needed; dv2, dv3 and giftDv below are handled
    // the same way.
    target.dv = view;
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.current_stock_ll, "field 'currentStockLl' and method 'onClick'");
    target.currentStockLl = finder.castView(view, R.id.current_stock_ll, "field 'currentStockLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.price_tv, "field 'priceTv'");
    target.priceTv = finder.castView(view, R.id.price_tv, "field 'priceTv'");
    view = finder.findRequiredView(source, R.id.current_price_tv, "field 'currentPriceTv'");
    target.currentPriceTv = finder.castView(view, R.id.current_price_tv, "field 'currentPriceTv'");
    view = finder.findRequiredView(source, R.id.current_price_ll, "field 'currentPriceLl' and method 'onClick'");
    target.currentPriceLl = finder.castView(view, R.id.current_price_ll, "field 'currentPriceLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.dv2, "field 'dv2'");
    target.dv2 = view;
    view = finder.findRequiredView(source, R.id.total_price_tv, "field 'totalPriceTv'");
    target.totalPriceTv = finder.castView(view, R.id.total_price_tv, "field 'totalPriceTv'");
    view = finder.findRequiredView(source, R.id.total_current_price_tv, "field 'totalCurrentPriceTv'");
    target.totalCurrentPriceTv = finder.castView(view, R.id.total_current_price_tv, "field 'totalCurrentPriceTv'");
    view = finder.findRequiredView(source, R.id.total_price_ll, "field 'totalPriceLl' and method 'onClick'");
    target.totalPriceLl = finder.castView(view, R.id.total_price_ll, "field 'totalPriceLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.dv3, "field 'dv3'");
    target.dv3 = view;
    view = finder.findRequiredView(source, R.id.remark_rl, "field 'remarkRl' and method 'onClick'");
    target.remarkRl = finder.castView(view, R.id.remark_rl, "field 'remarkRl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv'");
    target.remarkTv = finder.castView(view, R.id.remark_tv, "field 'remarkTv'");
    view = finder.findRequiredView(source, R.id.remark_title_tv, "field 'remarkTitleTv'");
    target.remarkTitleTv = finder.castView(view, R.id.remark_title_tv, "field 'remarkTitleTv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.sn_rl, "field 'snRl' and method 'onClick'");
    target.snRl = finder.castView(view, R.id.sn_rl, "field 'snRl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.barcode_tv, "field 'barcodeTv'");
    target.barcodeTv = finder.castView(view, R.id.barcode_tv, "field 'barcodeTv'");
    view = finder.findRequiredView(source, R.id.sn_tv, "field 'snTv'");
    target.snTv = finder.castView(view, R.id.sn_tv, "field 'snTv'");
    // The plus and minus buttons share the onClick target; onClick tells them apart by id and
    // steps the quantity up or down.
    view = finder.findRequiredView(source, R.id.add_iv, "field 'addIv' and method 'onClick'");
    target.addIv = finder.castView(view, R.id.add_iv, "field 'addIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.sub_iv, "field 'subIv' and method 'onClick'");
    target.subIv = finder.castView(view, R.id.sub_iv, "field 'subIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.gift_ll, "field 'giftLl'");
    target.giftLl = finder.castView(view, R.id.gift_ll, "field 'giftLl'");
    view = finder.findRequiredView(source, R.id.gift_dv, "field 'giftDv'");
    target.giftDv = view;
    view = finder.findRequiredView(source, R.id.gift_sub_iv, "field 'giftSubIv' and method 'onClick'");
    target.giftSubIv = finder.castView(view, R.id.gift_sub_iv, "field 'giftSubIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // giftQtyTv is a text view that also takes clicks; tapping it makes it the keyboard's input
    // target in onClick.
    view = finder.findRequiredView(source, R.id.gift_qty_tv, "field 'giftQtyTv' and method 'onClick'");
    target.giftQtyTv = finder.castView(view, R.id.gift_qty_tv, "field 'giftQtyTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.gift_add_iv, "field 'giftAddIv' and method 'onClick'");
    target.giftAddIv = finder.castView(view, R.id.gift_add_iv, "field 'giftAddIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.batch_no_rl, "field 'batchNoRl' and method 'onClick'");
    target.batchNoRl = finder.castView(view, R.id.batch_no_rl, "field 'batchNoRl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.batch_no_tv, "field 'batchNoTv'");
    target.batchNoTv = finder.castView(view, R.id.batch_no_tv, "field 'batchNoTv'");
    // img is cast to the image view type the activity declares, which loads product pictures from
    // a URL.
    view = finder.findRequiredView(source, R.id.img, "field 'img'");
    target.img = finder.castView(view, R.id.img, "field 'img'");
    view = finder.findRequiredView(source, R.id.stock_tv, "field 'stockTv'");
    target.stockTv = finder.castView(view, R.id.stock_tv, "field 'stockTv'");
    view = finder.findRequiredView(source, R.id.stock_tag_tv, "field 'stockTagTv'");
    target.stockTagTv = finder.castView(view, R.id.stock_tag_tv, "field 'stockTagTv'");
    view = finder.findRequiredView(source, R.id.area_rl, "field 'areaRl' and method 'onClick'");
    target.areaRl = finder.castView(view, R.id.area_rl, "field 'areaRl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.area_tv, "field 'areaTv'");
    target.areaTv = finder.castView(view, R.id.area_tv, "field 'areaTv'");
    view = finder.findRequiredView(source, R.id.photo_mdf_root, "field 'photoMdfRoot'");
    target.photoMdfRoot = finder.castView(view, R.id.photo_mdf_root, "field 'photoMdfRoot'");
    view = finder.findRequiredView(source, R.id.photo_mdf_hsv, "field 'photoMdfHsv'");
    target.photoMdfHsv = finder.castView(view, R.id.photo_mdf_hsv, "field 'photoMdfHsv'");
    view = finder.findRequiredView(source, R.id.photo_mdf_ll, "field 'photoMdfLl'");
    target.photoMdfLl = finder.castView(view, R.id.photo_mdf_ll, "field 'photoMdfLl'");
    // close_ib is bound only for its click and kept in no field, which is why unbind has nothing
    // to clear for it.
    view = finder.findRequiredView(source, R.id.close_ib, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields drops the activity's references to its views; the listeners set in bind
    // remain attached to the views themselves.
    target.currentStockTv = null;
    target.currentUnitTv = null;
    target.arrowDown = null;
    target.unitLl = null;
    target.unitContentLl = null;
    target.keyboardFl = null;
    target.rootRl = null;
    target.dv = null;
    target.nameTv = null;
    target.currentStockLl = null;
    target.priceTv = null;
    target.currentPriceTv = null;
    target.currentPriceLl = null;
    target.dv2 = null;
    target.totalPriceTv = null;
    target.totalCurrentPriceTv = null;
    target.totalPriceLl = null;
    target.dv3 = null;
    target.remarkRl = null;
    target.remarkTv = null;
    target.remarkTitleTv = null;
    target.titleTv = null;
    target.snRl = null;
    target.barcodeTv = null;
    target.snTv = null;
    target.addIv = null;
    target.subIv = null;
    target.giftLl = null;
    target.giftDv = null;
    target.giftSubIv = null;
    target.giftQtyTv = null;
    target.giftAddIv = null;
    target.batchNoRl = null;
    target.batchNoTv = null;
    target.img = null;
    target.stockTv = null;
    target.stockTagTv = null;
    target.areaRl = null;
    target.areaTv = null;
    target.photoMdfRoot = null;
    target.photoMdfHsv = null;
    target.photoMdfLl = null;
  }
}
