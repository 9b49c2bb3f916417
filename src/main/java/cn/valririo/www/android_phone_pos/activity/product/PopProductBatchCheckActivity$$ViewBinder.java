/*
 * Connects the activity's view fields to its layout and sends taps to one handler. bind looks up
 * each view by resource id in source through the finder, casts it to the field's declared type and
 * stores it on target. Views that react to taps also get a debouncing listener that passes the
 * tapped view to target.onClick, where the activity branches on the view id. unbind clears the
 * same fields so the target holds no view references once the layout is gone. bind must run after
 * the layout is set, because every lookup here is required.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.elc.R;

/**
 * The type parameter lets one binder serve PopProductBatchCheckActivity or any subclass of it.
 * Fields are written directly from this class, so they must not be private in the activity.
 */
public class PopProductBatchCheckActivity$$ViewBinder<T extends PopProductBatchCheckActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Source is whatever the finder searches, here the activity's content. Each lookup uses
   * findRequiredView, so a layout without one of these ids stops binding with an error whose text
   * is the quoted description. That text names the field and, for clickable views, the method too.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each listener calls target.onClick with the view it
    // receives, so reassigning this local does not change what an earlier listener reports.
    View view;
    view = finder.findRequiredView(source, R.id.current_stock_tv, "field 'currentStockTv'");
    target.currentStockTv = finder.castView(view, R.id.current_stock_tv, "field 'currentStockTv'");
    view = finder.findRequiredView(source, R.id.current_unit_tv, "field 'currentUnitTv'");
    target.currentUnitTv = finder.castView(view, R.id.current_unit_tv, "field 'currentUnitTv'");
    view = finder.findRequiredView(source, R.id.arrow_down, "field 'arrowDown'");
    target.arrowDown = finder.castView(view, R.id.arrow_down, "field 'arrowDown'");
    // unit_ll is both stored and clickable, so its description names the field and onClick. The
    // listener below is attached to the view that was just found.
    view = finder.findRequiredView(source, R.id.unit_ll, "field 'unitLl' and method 'onClick'");
    target.unitLl = finder.castView(view, R.id.unit_ll, "field 'unitLl'");
    // Debouncing drops a second tap that arrives before the first has been handled, so a quick
    // double tap on a row does not run onClick twice. Every listener here calls the same
    // target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.unit_content_ll, "field 'unitContentLl'");
    target.unitContentLl = finder.castView(view, R.id.unit_content_ll, "field 'unitContentLl'");
    view = finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'");
    target.keyboardFl = finder.castView(view, R.id.keyboard_fl, "field 'keyboardFl'");
    view = finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'");
    target.rootRl = finder.castView(view, R.id.root_rl, "field 'rootRl'");
    // dv is declared as a plain View, so it needs no cast and the found view is assigned directly.
    // The same holds for dv2, dv3, giftDv, batchQtyDv and batchCreatedDatetimeDv.
    view = finder.findRequiredView(source, R.id.dv, "field 'dv'");
    target.dv = view;
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.current_stock_ll, "field 'currentStockLl' and method 'onClick'");
    target.currentStockLl = finder.castView(view, R.id.current_stock_ll, "field 'currentStockLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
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
      public void doClick(View v) {
        target.onClick(v);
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
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.dv3, "field 'dv3'");
    target.dv3 = view;
    view = finder.findRequiredView(source, R.id.remark_rl, "field 'remarkRl' and method 'onClick'");
    target.remarkRl = finder.castView(view, R.id.remark_rl, "field 'remarkRl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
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
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.barcode_tv, "field 'barcodeTv'");
    target.barcodeTv = finder.castView(view, R.id.barcode_tv, "field 'barcodeTv'");
    view = finder.findRequiredView(source, R.id.sn_tv, "field 'snTv'");
    target.snTv = finder.castView(view, R.id.sn_tv, "field 'snTv'");
    // addIv and subIv both end in onClick. The activity tells them apart by id and calls adjustQty
    // with 0 to add or 1 to subtract.
    view = finder.findRequiredView(source, R.id.add_iv, "field 'addIv' and method 'onClick'");
    target.addIv = finder.castView(view, R.id.add_iv, "field 'addIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.sub_iv, "field 'subIv' and method 'onClick'");
    target.subIv = finder.castView(view, R.id.sub_iv, "field 'subIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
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
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // giftQtyTv is a text field made clickable. Tapping it points the number keyboard at it, while
    // giftSubIv and giftAddIv step the value by one.
    view = finder.findRequiredView(source, R.id.gift_qty_tv, "field 'giftQtyTv' and method 'onClick'");
    target.giftQtyTv = finder.castView(view, R.id.gift_qty_tv, "field 'giftQtyTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.gift_add_iv, "field 'giftAddIv' and method 'onClick'");
    target.giftAddIv = finder.castView(view, R.id.gift_add_iv, "field 'giftAddIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // batch_no_rl opens the batch screen from onClick. batchNoTv next to it only shows the summary
    // of the chosen batches.
    view = finder.findRequiredView(source, R.id.batch_no_rl, "field 'batchNoRl' and method 'onClick'");
    target.batchNoRl = finder.castView(view, R.id.batch_no_rl, "field 'batchNoRl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.batch_no_tv, "field 'batchNoTv'");
    target.batchNoTv = finder.castView(view, R.id.batch_no_tv, "field 'batchNoTv'");
    // A tap on okBtn hands the entry over to the number keyboard's confirm in the activity.
    view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
    target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // batchQtyLl is only stored so it can be shown or hidden. The tappable part is batchQtyTv,
    // which follows.
    view = finder.findRequiredView(source, R.id.batch_qty_ll, "field 'batchQtyLl'");
    target.batchQtyLl = finder.castView(view, R.id.batch_qty_ll, "field 'batchQtyLl'");
    view = finder.findRequiredView(source, R.id.batch_qty_tv, "field 'batchQtyTv' and method 'onClick'");
    target.batchQtyTv = finder.castView(view, R.id.batch_qty_tv, "field 'batchQtyTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.batch_qty_title_tv, "field 'batchQtyTitleTv'");
    target.batchQtyTitleTv = finder.castView(view, R.id.batch_qty_title_tv, "field 'batchQtyTitleTv'");
    view = finder.findRequiredView(source, R.id.batch_qty_dv, "field 'batchQtyDv'");
    target.batchQtyDv = view;
    view = finder.findRequiredView(source, R.id.batch_created_datetime_ll, "field 'batchCreatedDatetimeLl' and method 'onClick'");
    target.batchCreatedDatetimeLl = finder.castView(view, R.id.batch_created_datetime_ll, "field 'batchCreatedDatetimeLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.batch_date_title_tv, "field 'batchDateTitleTv'");
    target.batchDateTitleTv = finder.castView(view, R.id.batch_date_title_tv, "field 'batchDateTitleTv'");
    view = finder.findRequiredView(source, R.id.batch_created_datetime_tv, "field 'batchCreatedDatetimeTv'");
    target.batchCreatedDatetimeTv = finder.castView(view, R.id.batch_created_datetime_tv, "field 'batchCreatedDatetimeTv'");
    view = finder.findRequiredView(source, R.id.batch_created_datetime_dv, "field 'batchCreatedDatetimeDv'");
    target.batchCreatedDatetimeDv = view;
    // close_ib has no field in the activity, so the view is looked up only to attach a listener,
    // and unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.close_ib, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Nulls every field that bind set, in the same order. Listeners attached in bind are not removed
   * here.
   */
  @Override
  public void unbind(T target) {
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
    target.okBtn = null;
    target.batchQtyLl = null;
    target.batchQtyTv = null;
    target.batchQtyTitleTv = null;
    target.batchQtyDv = null;
    target.batchCreatedDatetimeLl = null;
    target.batchDateTitleTv = null;
    target.batchCreatedDatetimeTv = null;
    target.batchCreatedDatetimeDv = null;
  }
}
