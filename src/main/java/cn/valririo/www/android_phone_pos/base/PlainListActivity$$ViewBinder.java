package cn.valririo.www.android_phone_pos.base;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.elc.R;

/**
 * Binds views by id. findRequiredView fails when the layout lacks an id. Taps on the confirm button
 * go through a debouncing listener, so rapid repeat taps are dropped. ButterKnife looks a screen's
 * binder up along its superclasses, so every PlainListActivity is bound by this one.
 */
public class PlainListActivity$$ViewBinder<T extends PlainListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.list_title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.input_et, "field 'inputEt'");
    target.inputEt = finder.castView(view, R.id.input_et, "field 'inputEt'");
    view = finder.findRequiredView(source, R.id.list_ls, "field 'listLs'");
    target.listLs = finder.castView(view, R.id.list_ls, "field 'listLs'");
    view = finder.findRequiredView(source, R.id.confirm_btn, "field 'confirmBtn' and method 'onClick'");
    target.confirmBtn = finder.castView(view, R.id.confirm_btn, "field 'confirmBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.titleTv = null;
    target.inputEt = null;
    target.listLs = null;
    target.confirmBtn = null;
  }
}
