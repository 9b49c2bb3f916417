/*
 * Binds PopPresetProductSelectActivity's three view fields to their layout ids through
 * ButterKnife's finder. Taps on the cancel view go to the activity's no-argument onClick. bind
 * looks the ids up in source, so the layout must already be in place; unbind clears the same three
 * fields.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.elc.R;

public class PopPresetProductSelectActivity$$ViewBinder<T extends PopPresetProductSelectActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.barcode_tv, "field 'barcodeTv'");
    target.barcodeTv = finder.castView(view, R.id.barcode_tv, "field 'barcodeTv'");
    view = finder.findRequiredView(source, R.id.data_ls, "field 'ls'");
    target.ls = finder.castView(view, R.id.data_ls, "field 'ls'");
    view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
    target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
    // The debouncing listener stops rapid repeated taps from each reaching onClick, so a double
    // tap cannot run the cancel handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  /**
   * Nulling the fields lets the activity drop its view references; the listener set in bind stays
   * on the view itself.
   */
  @Override
  public void unbind(T target) {
    target.barcodeTv = null;
    target.ls = null;
    target.cancelBtn = null;
  }
}
