/*
 * Defines several modes of the main sale screen as inner classes. Each onEnter writes a numeric
 * mode code into the shared AppState.checkout and adjusts the title, icon and visible panels. The
 * modes act on fields of the enclosing activity, so they share its UI state and the global
 * checkout. A listener subclass shows a one-time hint after a scan-triggered add.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;

import app.printer.config.AppState;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;

import common.PayNavigator;

import java.math.BigDecimal;

import listener.ProductAddListener;

import sale.CheckoutState;
import sale.SellingData;

public class MainActivity extends BaseActivity {

  class AppointmentSelectState extends SaleMode {
    @Override
    public void onEnter() {
      super.onEnter();
      leftIv.setImageResource(R.drawable.ic_page_back);
      CheckoutState checkout = AppState.checkout;
      checkout.mode = 13;
      SellingData sellingData = checkout.sellingData;
      // Position goes to -1 and amount to zero, so no earlier selection or amount carries into
      // this mode.
      sellingData.position = -1;
      sellingData.amount = BigDecimal.ZERO;
      titleTv.setText(R.string.select_appointment_product);
      hangGetIv.setVisibility(View.GONE);
      servingLl.setVisibility(View.GONE);
      hang_rl.setVisibility(View.GONE);
      checkoutTv.setText(R.string.product_selected);
    }

    AppointmentSelectState() {
      super();
    }

    @Override
    public void confirm() {
      super.confirm();
    }
  }

  class HangAddMode extends SaleMode {

    @Override
    public void onEnter() {
      super.onEnter();
      leftIv.setImageResource(R.drawable.ic_page_back);
      AppState.checkout.mode = 6;
      titleTv.setText(R.string.hang_add);
      hangGetIv.setVisibility(View.GONE);
      servingLl.setVisibility(View.GONE);
      hang_rl.setVisibility(View.GONE);
      checkoutTv.setText(R.string.hang_add);
    }

    HangAddMode() {
      super();
    }
  }

  class DiscardListState extends DiscardMode {
    @Override
    public void addProduct(Product product) {
      // reuse the product already in the discard list, if any
      for (Product discardProduct : AppState.checkout.discardProducts) {
        // Matches on the wrapped SDK product with equals. The first match replaces the argument;
        // with no match the passed product is opened.
        if (discardProduct.getSdkProduct().equals(product.getSdkProduct())) {
          product = discardProduct;
          break;
        }
      }

      PayNavigator.openDiscardProduct(MainActivity.this, product);
    }

    @Override
    public void onEnter() {
      // These ids and the mode code are set before super.onEnter(), so they already hold this
      // mode's values when the base entry runs.
      titleRes = R.string.menu_discard;
      listButtonRes = R.string.discard_list;
      deleteWarningRes = R.string.discard_delete_warning;
      exitWarningRes = R.string.check_discard_exit;

      AppState.checkout.mode = 7;
      super.onEnter();
    }

    DiscardListState() {
      super();
    }
  }

  class FlowInMode extends ListMode {

    @Override
    public void onEnter() {
      AppState.checkout.mode = 9;
      super.onEnter();
      titleTv.setText(R.string.flow_in_btn);
      fun1Btn.setText(getString(R.string.flow_in_list));
      // Totals are recomputed last, after the base entry and label changes.
      computeCartTotals();
    }

    FlowInMode() {
      super();
    }
  }

  /**
   * Shows a "+1" hint for products added by barcode scanning.
   */
  private class AddedHintListener extends ProductAddListener {
    @Override
    public boolean onProductAdded(Product product) {
      super.onProductAdded(product);

      if (isBarcodeScanning) {
        showToast(product.getSdkProduct().getName() + " +1");
        // Cleared after the toast so only the scan's own add shows the hint.
        isBarcodeScanning = false;
      }

      // Returns true whatever the base method returned.
      return true;
    }
  }

}
