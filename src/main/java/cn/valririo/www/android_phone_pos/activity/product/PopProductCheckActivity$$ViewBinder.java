/*
 * Connects PopProductCheckActivity's view fields to the views of its layout and sends their clicks
 * to the activity's single onClick handler. bind looks up each id in the source through the
 * ButterKnife Finder, casts the view to the field's declared type and stores it on the target. For
 * fifteen of the ids it also installs a click listener that forwards the clicked view, so onClick
 * has to tell the views apart by id. unbind clears the same fields again. bind has to run after
 * the activity's layout is set, because every lookup is required and fails when an id is absent.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.elc.R;

public class PopProductCheckActivity$$ViewBinder<T extends PopProductCheckActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Fills every bound field of target in one pass. Each lookup goes through findRequiredView,
   * which fails and reports the description string when the layout has no view with that id. Each
   * cast goes through castView, which reports the same text when the found view is not of the
   * field's type. A layout change that drops or retypes one of these views therefore stops bind at
   * the first such view, not later at use.
   */
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // The description names the field, so a failing lookup or cast points to the exact member in
    // the activity.
    target.currentStockTv = finder.castView((View) finder.findRequiredView(source, R.id.current_stock_tv, "field 'currentStockTv'"), R.id.current_stock_tv, "field 'currentStockTv'");
    target.currentUnitTv = finder.castView((View) finder.findRequiredView(source, R.id.current_unit_tv, "field 'currentUnitTv'"), R.id.current_unit_tv, "field 'currentUnitTv'");
    target.arrowDown = finder.castView((View) finder.findRequiredView(source, R.id.arrow_down, "field 'arrowDown'"), R.id.arrow_down, "field 'arrowDown'");
    // One local is reused for every view that also gets a listener, because that view is needed
    // twice: once for the field and once for setOnClickListener.
    View view;
    // For clickable views the description mentions both the field and the onClick method, since
    // both depend on this id being present.
    view = (View) finder.findRequiredView(source, R.id.unit_ll, "field 'unitLl' and method 'onClick'");
    target.unitLl = finder.castView(view, R.id.unit_ll, "field 'unitLl'");
    // DebouncingOnClickListener filters rapid repeat clicks before doClick runs. Every such
    // listener calls the same target.onClick, which picks the action from v.getId().
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.unitContentLl = finder.castView((View) finder.findRequiredView(source, R.id.unit_content_ll, "field 'unitContentLl'"), R.id.unit_content_ll, "field 'unitContentLl'");
    target.keyboardFl = finder.castView((View) finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'"), R.id.keyboard_fl, "field 'keyboardFl'");
    target.rootRl = finder.castView((View) finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'"), R.id.root_rl, "field 'rootRl'");
    // The divider fields are declared as plain View, so the found view is stored without a
    // castView step.
    target.dv = (View) finder.findRequiredView(source, R.id.dv, "field 'dv'");
    target.nameTv = finder.castView((View) finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
    view = (View) finder.findRequiredView(source, R.id.current_stock_ll, "field 'currentStockLl' and method 'onClick'");
    target.currentStockLl = finder.castView(view, R.id.current_stock_ll, "field 'currentStockLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.priceTv = finder.castView((View) finder.findRequiredView(source, R.id.price_tv, "field 'priceTv'"), R.id.price_tv, "field 'priceTv'");
    target.currentPriceTv = finder.castView((View) finder.findRequiredView(source, R.id.current_price_tv, "field 'currentPriceTv'"), R.id.current_price_tv, "field 'currentPriceTv'");
    view = (View) finder.findRequiredView(source, R.id.current_price_ll, "field 'currentPriceLl' and method 'onClick'");
    target.currentPriceLl = finder.castView(view, R.id.current_price_ll, "field 'currentPriceLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.dv2 = (View) finder.findRequiredView(source, R.id.dv2, "field 'dv2'");
    target.totalPriceTv = finder.castView((View) finder.findRequiredView(source, R.id.total_price_tv, "field 'totalPriceTv'"), R.id.total_price_tv, "field 'totalPriceTv'");
    target.totalCurrentPriceTv = finder.castView((View) finder.findRequiredView(source, R.id.total_current_price_tv, "field 'totalCurrentPriceTv'"), R.id.total_current_price_tv, "field 'totalCurrentPriceTv'");
    view = (View) finder.findRequiredView(source, R.id.total_price_ll, "field 'totalPriceLl' and method 'onClick'");
    target.totalPriceLl = finder.castView(view, R.id.total_price_ll, "field 'totalPriceLl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.dv3 = (View) finder.findRequiredView(source, R.id.dv3, "field 'dv3'");
    view = (View) finder.findRequiredView(source, R.id.remark_rl, "field 'remarkRl' and method 'onClick'");
    target.remarkRl = finder.castView(view, R.id.remark_rl, "field 'remarkRl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.remarkTv = finder.castView((View) finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv'"), R.id.remark_tv, "field 'remarkTv'");
    target.remarkTitleTv = finder.castView((View) finder.findRequiredView(source, R.id.remark_title_tv, "field 'remarkTitleTv'"), R.id.remark_title_tv, "field 'remarkTitleTv'");
    target.titleTv = finder.castView((View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
    view = (View) finder.findRequiredView(source, R.id.sn_rl, "field 'snRl' and method 'onClick'");
    target.snRl = finder.castView(view, R.id.sn_rl, "field 'snRl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.barcodeTv = finder.castView((View) finder.findRequiredView(source, R.id.barcode_tv, "field 'barcodeTv'"), R.id.barcode_tv, "field 'barcodeTv'");
    target.snTv = finder.castView((View) finder.findRequiredView(source, R.id.sn_tv, "field 'snTv'"), R.id.sn_tv, "field 'snTv'");
    view = (View) finder.findRequiredView(source, R.id.add_iv, "field 'addIv' and method 'onClick'");
    target.addIv = finder.castView(view, R.id.add_iv, "field 'addIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.sub_iv, "field 'subIv' and method 'onClick'");
    target.subIv = finder.castView(view, R.id.sub_iv, "field 'subIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.giftLl = finder.castView((View) finder.findRequiredView(source, R.id.gift_ll, "field 'giftLl'"), R.id.gift_ll, "field 'giftLl'");
    target.giftDv = (View) finder.findRequiredView(source, R.id.gift_dv, "field 'giftDv'");
    view = (View) finder.findRequiredView(source, R.id.gift_sub_iv, "field 'giftSubIv' and method 'onClick'");
    target.giftSubIv = finder.castView(view, R.id.gift_sub_iv, "field 'giftSubIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.gift_qty_tv, "field 'giftQtyTv' and method 'onClick'");
    target.giftQtyTv = finder.castView(view, R.id.gift_qty_tv, "field 'giftQtyTv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.gift_add_iv, "field 'giftAddIv' and method 'onClick'");
    target.giftAddIv = finder.castView(view, R.id.gift_add_iv, "field 'giftAddIv'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.batch_no_rl, "field 'batchNoRl' and method 'onClick'");
    target.batchNoRl = finder.castView(view, R.id.batch_no_rl, "field 'batchNoRl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.batchNoTv = finder.castView((View) finder.findRequiredView(source, R.id.batch_no_tv, "field 'batchNoTv'"), R.id.batch_no_tv, "field 'batchNoTv'");
    // The field is named stockPositioRl while the id is stock_position_rl. The field name here
    // must stay in step with the activity's field name, or the assignment no longer matches a
    // member.
    view = (View) finder.findRequiredView(source, R.id.stock_position_rl, "field 'stockPositioRl' and method 'onClick'");
    target.stockPositioRl = finder.castView(view, R.id.stock_position_rl, "field 'stockPositioRl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.stockPositionTv = finder.castView((View) finder.findRequiredView(source, R.id.stock_position_tv, "field 'stockPositionTv'"), R.id.stock_position_tv, "field 'stockPositionTv'");
    target.salesPriceTv = finder.castView((View) finder.findRequiredView(source, R.id.sales_price_tv, "field 'salesPriceTv'"), R.id.sales_price_tv, "field 'salesPriceTv'");
    // salesPrice and salesPriceTv are two separate TextViews with their own ids, one for the label
    // and one for the value.
    target.salesPrice = finder.castView((View) finder.findRequiredView(source, R.id.sales_price, "field 'salesPrice'"), R.id.sales_price, "field 'salesPrice'");
    target.inventoryNumTv = finder.castView((View) finder.findRequiredView(source, R.id.inventory_num_tv, "field 'inventoryNumTv'"), R.id.inventory_num_tv, "field 'inventoryNumTv'");
    target.inventoryNum = finder.castView((View) finder.findRequiredView(source, R.id.inventory_num, "field 'inventoryNum'"), R.id.inventory_num, "field 'inventoryNum'");
    view = (View) finder.findRequiredView(source, R.id.area_rl, "field 'areaRl' and method 'onClick'");
    target.areaRl = finder.castView(view, R.id.area_rl, "field 'areaRl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.areaTv = finder.castView((View) finder.findRequiredView(source, R.id.area_tv, "field 'areaTv'"), R.id.area_tv, "field 'areaTv'");
    target.photoMdfRoot = finder.castView((View) finder.findRequiredView(source, R.id.photo_mdf_root, "field 'photoMdfRoot'"), R.id.photo_mdf_root, "field 'photoMdfRoot'");
    target.photoMdfHsv = finder.castView((View) finder.findRequiredView(source, R.id.photo_mdf_hsv, "field 'photoMdfHsv'"), R.id.photo_mdf_hsv, "field 'photoMdfHsv'");
    target.photoMdfLl = finder.castView((View) finder.findRequiredView(source, R.id.photo_mdf_ll, "field 'photoMdfLl'"), R.id.photo_mdf_ll, "field 'photoMdfLl'");
    // close_ib gets only a listener and no field, so the activity can react to it but holds no
    // reference to it, and unbind has nothing to clear for it.
    view = (View) finder.findRequiredView(source, R.id.close_ib, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Sets every field that bind assigned back to null, so the activity stops pointing at the old
   * views. The click listeners stay attached to the views themselves; only the activity's
   * references are dropped.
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
    target.stockPositioRl = null;
    target.stockPositionTv = null;
    target.salesPriceTv = null;
    target.salesPrice = null;
    target.inventoryNumTv = null;
    target.inventoryNum = null;
    target.areaRl = null;
    target.areaTv = null;
    target.photoMdfRoot = null;
    target.photoMdfHsv = null;
    target.photoMdfLl = null;
  }
}
