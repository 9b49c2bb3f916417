/*
 * Builds the click listeners used by the main screen's product lists, each bound to one
 * MainActivity. initListeners must run before the four listener properties are read, because they
 * stay null until then and can be set only from inside this class. Taps are routed to activity
 * methods, ProductDao and CheckDao lookups, AuthDialogFragment permission checks and PayNavigator
 * screens. Most handlers read AppState.session at tap time. categoryOption is lateinit and must be
 * assigned before ComboGroupListener reads it.
 */
package app.main.ui

import android.content.Intent
import android.widget.ImageView
import app.printer.config.AppState
import cn.valririo.www.android_phone_pos.activity.main.MainActivity
import cn.valririo.www.android_phone_pos.elc.R
import cn.valririo.www.mo.Product
import cn.valririo.www.util.ActionGuard
import cn.valririo.www.vo.SdkCashier
import cn.valririo.www.vo.SdkCategoryOption
import checkout.CheckoutState
import common.PayNavigator
import java.math.BigDecimal

class ProductListController(val activity: MainActivity) {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var categoryOption: SdkCategoryOption
    var productListener: ProductClickListener? = null
        private set
    var quickProductListener: ProductClickListener? = null
        private set
    var comboListener: OrderListener? = null
        private set
    var productAdapterListener: OrderListener? = null
        private set

    /**
     * Each call replaces all four listeners with new instances. Anything holding an earlier
     * listener keeps using that older instance.
     */
    fun initListeners() {
        comboListener = ComboGroupListener(this)

        productListener =
                object : ProductClickListener {
                    override fun onAddClick(productUid: Long, image: ImageView, addButton: ImageView) {
                        // Delegates directly to the activity with the views passed in, without a
                        // fast-click guard.
                        activity.onProductScanned(productUid, image, addButton)
                    }

                    override fun onQuantityChanged(productUid: Long, amount: java.math.BigDecimal) {
                        TODO("Not yet implemented")
                    }

                    override fun onItemSelect(productUid: Long) {
                        // Same permission gate as ComboGroupListener. In mode 1 without the auth
                        // code permission, the product is handled only after successful
                        // authorization. Other modes skip the check.
                        if (AppState.session.mode == 1 &&
                                        !AppState.hasAuth(1533391464052506157L)
                        ) {
                            // 没有相关操作权限时，调用密码验证弹窗
                            val authDialogFragment =
                                    cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment
                                            .newInstance(1533391464052506157L)
                            authDialogFragment.setAuthCallback(
                                    object :
                                            cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment.AuthCallback {
                                        override fun onAuthorized(sdkCashier: SdkCashier) {
                                            activity.handleProductSelected(productUid)
                                        }

                                        // Cancelling the dialog selects nothing.
                                        override fun onCancel() {}
                                    }
                            )
                            authDialogFragment.show(activity)
                        } else {
                            activity.handleProductSelected(productUid)
                        }
                    }

                    override fun onItemClick(productUid: Long) {
                        val productDao = app.dao.ProductDao.getInstance()
                        // Looks up only enabled products. A missing or disabled uid ends with a
                        // "not exist" toast.
                        val sdkProduct = productDao.findEnabledByUid(productUid)
                        if (sdkProduct == null) {
                            activity.showToast(activity.getString(R.string.product_not_exist))
                        } else {
                            val barcode = sdkProduct.firstPartBarcode
                            // The quantity comes from AppState.getDefaultQty for this product.
                            val product = Product(sdkProduct, AppState.getDefaultQty(sdkProduct))
                            product.setShowBarcode(barcode)

                            // A barcode containing "-" first runs a search to count matches. Any
                            // other barcode opens the detail screen directly.
                            if (barcode.contains("-")) {
                                // Searches with search type 1 in the current session mode. A null
                                // cursor ends the click with no feedback.
                                val productCursor =
                                        productDao.queryByCategorySearchDefault(
                                                barcode,
                                                1,
                                                AppState.session.mode
                                        )
                                if (productCursor != null) {
                                    // Zero matches show a toast. More than one match opens the
                                    // picker with the barcode prefix. Exactly one match continues
                                    // to the detail or check screen.
                                    if (productCursor.count == 0) {
                                        activity.showToast(activity.getString(R.string.product_not_exist))
                                    } else if (productCursor.count > 1) {
                                        val it =
                                                Intent().setClassName(activity, "cn.valririo.www.android_phone_pos.activity.main.PopProductSelectActivity")
                                        it.putExtra("preBarcode", barcode)
                                        it.putExtra(
                                                "searchType",
                                                1
                                        )
                                        it.putExtra("target", 1)
                                        PayNavigator.openPopProductSelect(activity, it)
                                    } else {
                                        // With one match, the detail screen wins when
                                        // CheckoutState allows it. Otherwise, only mode 3 opens
                                        // the check screen, and in any other mode the click does
                                        // nothing further.
                                        if (CheckoutState.shouldShowProductDetail()) {
                                            val intent = Intent()
                                            intent.setClass(
                                                    activity,
                                                    cn.valririo.www.android_phone_pos.activity.main
                                                            .ProductDetailActivity::class.java
                                            )
                                            intent.putExtra("product", product)
                                            PayNavigator.openProductDetail(activity, intent)
                                        } else if (AppState.session.mode ==
                                                        3
                                        ) {
                                            // Selects check rows for this product's category and
                                            // uid that have no plan or participant. The uids are
                                            // bound as strings.
                                            val aList =
                                                    app.dao.CheckDao.getInstance().query(
                                                                    "syncUid=? AND uid=? AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) ",
                                                                    arrayOf(
                                                                            sdkProduct.sdkCategory
                                                                                    .uid
                                                                                    .toString() + "",
                                                                            sdkProduct.uid
                                                                                    .toString() + ""
                                                                    )
                                                            )
                                            activity.openProductCheck(product, aList, "")
                                        }
                                    }
                                    // Closed after every branch that follows a non-null cursor.
                                    productCursor.close()
                                }
                            } else {
                                val intent = Intent()
                                intent.setClass(
                                        activity,
                                        cn.valririo.www.android_phone_pos.activity.main
                                                .ProductDetailActivity::class.java
                                )
                                // Passes the Product wrapper built above, not the raw SdkProduct.
                                intent.putExtra("product", product)
                                PayNavigator.openProductDetail(activity, intent)
                            }
                        }
                    }

                    // Minus taps do nothing for this list.
                    override fun onMinusClick(productUid: Long) {
                    }
                }

        quickProductListener =
                object : ProductClickListener {
                    // Selection does nothing for the quick product list.
                    override fun onItemSelect(productUid: Long) {
                    }

                    override fun onAddClick(productUid: Long,
                                   image: android.widget.ImageView,
                                   addButton: android.widget.ImageView) {
                        // no-op
                    }

                    override fun onQuantityChanged(productUid: Long, amount: java.math.BigDecimal) {
                        TODO("Not yet implemented")
                    }

                    override fun onItemClick(productUid: Long) {
                        // Drops clicks that arrive within 30 ms of the previous accepted one. For
                        // example, a last click at 1000 ms ignores a click at 1020 ms and accepts
                        // one at 1030 ms. lastClickTime lives on the activity, so any other code
                        // updating it affects this check.
                        if (System.currentTimeMillis() - activity.lastClickTime <
                                        30L
                        ) {
                            return
                        } else {
                            activity.lastClickTime = System.currentTimeMillis()
                        }

                        val productDao = app.dao.ProductDao.getInstance()
                        val sdkProduct = productDao.findEnabledByUid(productUid)
                        // A missing or disabled product stops here after the toast.
                        if (sdkProduct == null) {
                            activity.showToast(activity.getString(R.string.product_not_exist))
                            return
                        }
                        val barcode = sdkProduct.firstPartBarcode
                        val product = Product(sdkProduct, AppState.getDefaultQty(sdkProduct))
                        product.setShowBarcode(barcode)
                        // A case product (isCaseProduct == 1) opens the case screen only when the
                        // session is not already in case mode. Every other product goes straight
                        // to the check screen.
                        if (!AppState.session.isCaseMode &&
                                        sdkProduct.isCaseProduct ==
                                                1
                        ) {
                            PayNavigator.openCaseProduct(activity, product)
                        } else {
                            // Uses the same check-row filter as the single-match branch of
                            // productListener.
                            val aList =
                                    app.dao.CheckDao.getInstance().query(
                                                    "syncUid=? AND uid=? AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) ",
                                                    arrayOf(
                                                            sdkProduct.sdkCategory.uid.toString() +
                                                                    "",
                                                            sdkProduct.uid.toString() + ""
                                                    )
                                            )
                            activity.openProductCheck(product, aList, "")
                        }
                    }

                    override fun onMinusClick(productUid: Long) {
                    }
                }

        productAdapterListener =
                object : OrderListener {
                    override fun onAddClick(position: Int, image: ImageView, addButton: ImageView) {
                        // ActionGuard.isFastClick drops rapid repeated taps before any list
                        // access.
                        if (ActionGuard.isFastClick()) {
                            return
                        }
                        // The position indexes AppState.session.products directly, so it must be
                        // within that list's current range.
                        val sdkProduct = AppState.session.products[position]
                        // Adds the session list element itself to the activity's current state.
                        activity.currentState.addProduct(sdkProduct)
                    }

                    override fun onItemSelect(itemPosition: Int) {
                        if (ActionGuard.isFastClick()) {
                            return
                        }
                        // Same permission gate as productListener, applied after the fast-click
                        // guard.
                        if (AppState.session.mode == 1 &&
                                        !AppState.hasAuth(1533391464052506157L)
                        ) {
                            // 没有相关操作权限时，调用密码验证弹窗
                            val authDialogFragment =
                                    cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment
                                            .newInstance(1533391464052506157L)
                            authDialogFragment.setAuthCallback(
                                    object :
                                            cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment.AuthCallback {
                                        override fun onAuthorized(sdkCashier: SdkCashier) {
                                            // The position is resolved only when authorization
                                            // succeeds, against the session list as it stands at
                                            // that moment.
                                            val sdkProduct = AppState.session.products[itemPosition]
                                            // Passes the wrapped sdkProduct, not the list element.
                                            AppState.session.handleProductClick(sdkProduct.sdkProduct)
                                        }

                                        override fun onCancel() {}
                                    }
                            )
                            authDialogFragment.show(activity)
                        } else {
                            val ask = AppState.session.products[itemPosition]
                            AppState.session.handleProductClick(ask.sdkProduct)
                        }
                    }

                    // Unlike the other two handlers, this one has no fast-click guard.
                    override fun onItemClick(itemPosition: Int) {
                        // 商品详情
                        val it = Intent()
                        val sdkProduct = AppState.session.products[itemPosition]
                        it.setClass(
                                activity,
                                cn.valririo.www.android_phone_pos.activity.main
                                        .ProductDetailActivity::class.java
                        )
                        // Passes the session list element itself as the "product" extra, where
                        // productListener passes a newly built Product.
                        it.putExtra("product", sdkProduct)
                        PayNavigator.openProductDetail(activity, it)
                    }
                }
    }
}
