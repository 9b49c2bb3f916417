/*
 * Attaches one click handler to six buttons of the order detail screen and stores no view on the
 * activity, so unbind has nothing to clear. Every tap reaches onClick(View) with the tapped view
 * as its argument.
 */
package cn.valririo.www.android_phone_pos.activity.history;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.elc.R;

/**
 * Binds the screen's six buttons (@OnClick) to onClick; the views themselves come through its
 * view binding. findRequiredView fails when the layout lacks an id.
 */
public class HistoryOrderDetailActivity$$ViewBinder<T extends HistoryOrderDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The buttons are wired in this order, so a missing id throws here and leaves the buttons
    // after it with no listener.
    view = finder.findRequiredView(source, R.id.refund_btn, "method 'onClick'");
    // One listener per button, but all of them share a single enabled flag: after an accepted tap,
    // a tap on any of the six is ignored until the main thread runs the reset that tap posted.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.reverse_btn, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.print_btn, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.query_btn, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.fill_order_btn, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.reuse_btn, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Empty because bind assigns no field; the listeners stay on their views.
   */
  @Override
  public void unbind(T target) {
  }
}
