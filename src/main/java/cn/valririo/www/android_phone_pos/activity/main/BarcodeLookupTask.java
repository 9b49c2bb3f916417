/*
 * Resolves a scanned or typed barcode, given a cursor of matching products, into a cart action.
 * One match is added to MainActivity's current state, and several matches open a selection popup.
 * With no match it tries, in order, a serial-number lookup, MainActivity.searchBarcodeProduct, and
 * a search outside the current category. After that it offers to add a new product, gated by
 * AuthCheckListener's permission check. The task owns the cursor and closes it on each path where
 * it is non-null.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.database.Cursor;

import cn.leapad.valririo.sync.entity.SyncProductSN;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.util.ActionGuard;
import cn.valririo.www.util.IndustryCheckKt;
import cn.valririo.www.vo.SdkProduct;

import common.PayNavigator;

import java.math.BigDecimal;

import app.printer.config.AppConfig;
import app.printer.config.AppState;

import dao.ProductSnTable;

class BarcodeLookupTask implements Runnable {
    final Cursor cursor;
    final InputEvent event;
    final String barcode;
    final MainActivity mainActivity;

    BarcodeLookupTask(MainActivity mainActivity, Cursor cursor, String barcode, InputEvent event) {
        this.mainActivity = mainActivity;
        this.cursor = cursor;
        this.barcode = barcode;
        this.event = event;
    }

    @Override
    public void run() {
        // A null cursor is handled like an empty one: both go to the fallback lookups below.
        if (cursor == null || cursor.getCount() == 0) {
            if (IndustryCheckKt.isSnEnabled()) {
                // When serial numbers are enabled, the barcode is first tried as a product serial.
                // A hit adds one line that carries that serial, at the product's default quantity.
                SyncProductSN productSn = ProductSnTable.getInstance().findBySn(this.barcode);
                if (productSn != null) {
                    SdkProduct sdkProduct = mainActivity.networkManager.findByUid(productSn.getProductUid());
                    mainActivity.isBarcodeScanning = true;
                    BigDecimal qty = AppState.getDefaultQty(sdkProduct);
                    Product product = new Product(sdkProduct, qty);
                    product.setEnableSn(1);
                    product.setProductSn(productSn.getSn());
                    mainActivity.currentState.addProduct(product);
                    if (cursor != null) {
                        cursor.close();
                        return;
                    }
                    return;
                }
            }
            // A true result ends the lookup here, with no prompt.
            if (mainActivity.searchBarcodeProduct(this.barcode)) {
                if (cursor != null) {
                    cursor.close();
                    return;
                }
                return;
            }
            // The cursor is closed before any dialog, since the remaining steps run their own
            // query.
            if (cursor != null) {
                cursor.close();
            }
            ActionGuard.onProductNotFound();
            // With a category filter set (any value other than -999), the query is repeated with
            // -999 as the category. A hit there shows the other-category toast instead of the add
            // prompt.
            if (mainActivity.categoryUid != -999) {
                Cursor otherCursor = mainActivity.networkManager.queryCategoryProducts(this.barcode, 1, -999, false, AppState.session.mode, true);
                if (otherCursor != null) {
                    if (otherCursor.getCount() > 0) {
                        mainActivity.showToast(R.string.product_under_other_category);
                        otherCursor.close();
                        return;
                    }
                    otherCursor.close();
                }
            }
            if (!AppConfig.canAddProduct) {
                mainActivity.showToast(R.string.store_has_no_add_product_auth);
                return;
            }
            // In full-screen locked mode the confirm dialog is skipped, and the permission check
            // in AuthCheckListener runs straight away.
            if (mainActivity.isFullScreenLocked()) {
                new AuthCheckListener(this).onConfirm(null);
            } else {
                // Skip maps to onCancel, which AuthCheckListener ignores. The add-product button
                // maps to onConfirm and its permission check.
                WarningDialogFragment dialog = WarningDialogFragment.newWithMessage(mainActivity.getString(R.string.barcode_product_not_found, this.barcode));
                dialog.setCancelText(mainActivity.getString(R.string.skip));
                dialog.setConfirmText(mainActivity.getString(R.string.menu_product_add));
                dialog.setResultListener(new AuthCheckListener(this));
                dialog.show(mainActivity);
            }
            ActionGuard.onLookupEnd();
        } else {
            ActionGuard.onProductFound();
            // A single match is read from the first row and added straight to the cart.
            if (this.cursor.getCount() == 1) {
                mainActivity.isBarcodeScanning = true;
                this.cursor.moveToFirst();
                Product product = mainActivity.networkManager.toProduct(this.cursor);
                mainActivity.currentState.addProduct(product);
            } else {
                // With several matches, the cashier picks one in PopProductSelectActivity, which
                // receives the barcode, search type 1 and the current category. In session mode 4
                // it also receives target 3.
                mainActivity.hideKeyboard();
                mainActivity.isBarcodeScanning = true;
                Intent intent = new Intent().setClassName(mainActivity, "cn.valririo.www.android_phone_pos.activity.main.PopProductSelectActivity");
                intent.putExtra("preBarcode", this.barcode);
                intent.putExtra("searchType", 1);
                intent.putExtra("categoryUid", mainActivity.categoryUid);
                if (AppState.session.mode == 4) {
                    intent.putExtra("target", 3);
                }
                PayNavigator.openPopProductSelect(mainActivity, intent);
            }
            // Closing happens only after toProduct has read the row, because the Product is built
            // from the cursor.
            this.cursor.close();
        }
    }
}
