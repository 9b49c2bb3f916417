/*
 * Runs the case-split check for one product being added to the cart. It applies when the product
 * is a retail item unpacked from an enabled case product. The helper then asks the server, or
 * falls back to a local unpack, for enough item stock to cover the cart quantity plus the new
 * quantity. tryCaseRequest decides whether the flow applies and starts it, and fetchCaseProducts
 * performs the local unpack. Both paths end in applyCaseResponses, which writes the returned stock
 * and buy price into the cart and the pending product. The product reaches the caller through
 * OnProductReadyListener, either directly from applyCaseResponses or from onLoadingEvent after a
 * matching LoadingEvent.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import app.dao.ProductDao;
import dao.CaseProductItemDao;
import app.printer.config.AppConfig;
import app.printer.config.AppState;
import cn.leapad.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkCaseProductRequest;
import cn.valririo.www.mo.SdkCaseProductResponse;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;

import com.squareup.otto.Subscribe;

import log.Logger;

import checkout.CheckoutState;

import common.DisplayUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import settings.NetUtils;

import api.CaseProductApi;

import callback.ApiCallback;

/**
 * 整件逻辑通用处理
 */
public class CaseProductStockHelper {
    /**
     * Created by showLoading and closed by dismissLoading; it stays null until the first loading
     * dialog is shown.
     */
    private LoadingDialog loadingDialog;
    private String tag;
    private Integer requestType;
    private BaseActivity activity;
    /**
     * Set by applyCaseResponses when a response matches the product's uid, then handed to the
     * listener by onLoadingEvent. It is not cleared after use.
     */
    private Product pendingProduct;
    /**
     * Tracks whether this instance is on the Otto bus, so register and unregister each take effect
     * only once per cycle. Otto's unregister throws for an object that is not registered.
     */
    private boolean registered = false;
    private OnProductReadyListener listener;

    /**
     * The helper registers on the bus at construction and again when a case flow starts, and stays
     * subscribed until dismissLoading, a handled loading event or a false return from
     * tryCaseRequest unregisters it. Request type 9 doubles as the tag "9", which is how
     * responses and loading events are matched to this helper.
     */
    public CaseProductStockHelper(BaseActivity activity, OnProductReadyListener listener) {
        this.activity = activity;
        this.requestType = 9;
        this.tag = String.valueOf(requestType);
        this.listener = listener;
        register();
    }

    /**
     * Closes the dialog without risking a state-loss exception after onSaveInstanceState, and also
     * leaves the bus. The paths that stop the flow early or end in a shortfall go through here.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
        }
        unregister();
    }

    private void showLoading() {
        // The dialog is created with the same tag that applyCaseResponses later puts on its
        // completion LoadingEvent.
        loadingDialog = LoadingDialog.newInstance(tag, DisplayUtil.getString(R.string.case_product_item_for_retail_warning));
        loadingDialog.show(activity);
    }

    private void register() {
        if (!registered) {
            registered = true;
            BusProvider.getInstance().register(this);
        }
    }

    private void unregister() {
        if (registered) {
            registered = false;
            BusProvider.getInstance().unregister(this);
        }
    }

    /**
     * 单商品整件检查
     *
     * @param product  商品
     * @param quantity 数量
     * @return true:已进入整件处理流程
     */
    public boolean tryCaseRequest(final Product product, BigDecimal quantity) {
        // All four conditions must hold; otherwise control falls through to the unregister below
        // and false is returned. A null product also ends there.
        if (product != null && AppConfig.caseProductEnabled && CheckoutState.supportsCaseSplit() && !CheckoutState.isCaseSplitBlocked()) {
            // A product that is itself a case product is never split, so only items of a case go
            // further.
            boolean isCase = CaseProductItemDao.getInstance().isCaseProduct(product.getSdkProduct());
            if (!isCase) {
                // Only the first relation is used when several rows name this product as the item.
                // An empty result ends the check with false.
                List<SdkCaseProductItemForRetail> sdkCaseProductItemForRetails = CaseProductItemDao.getInstance().query("caseItemProductUid=?", new String[]{product.getSdkProduct().getUid() + ""});
                if (sdkCaseProductItemForRetails.size() > 0) {
                    SdkCaseProductItemForRetail sdkCaseProductItemForRetail = sdkCaseProductItemForRetails.get(0);
                    long caseProductUid = sdkCaseProductItemForRetail.getCaseProductUid();
                    // The case product must exist as an enabled product, otherwise there is
                    // nothing to unpack from and false is returned.
                    if (ProductDao.getInstance().findEnabledByUid(caseProductUid) != null) {
                        // 判断 商品在购物车的数量加当前选择数量 是否大于当前库存
                        BigDecimal totalProductQuantity = BigDecimal.ZERO;
                        // Sums every cart line of the same product. Example: lines with quantities
                        // 2 and 3 plus a new quantity of 1 give 6, the least item stock the
                        // request will ask for.
                        for (Product product1 : AppState.session.sellingData.cartProducts) {
                            if (product1.getSdkProduct().equals(product.getSdkProduct())) {
                                totalProductQuantity = totalProductQuantity.add(product1.getQty());
                            }
                        }
                        totalProductQuantity = totalProductQuantity.add(quantity);

                        // Copied to a final local so the anonymous callback below can capture it.
                        final BigDecimal finalTotalProductQuantity = totalProductQuantity;
                        // Registered again because an earlier call on the same helper may already
                        // have undone the constructor's registration.
                        register();
                        // The dialog is posted to the UI thread. When the activity is not active,
                        // the flow still runs, only without a dialog.
                        if (activity.isActive()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showLoading();
                                }
                            });
                        }
                        // Online the server performs the unpack. Offline, the same local unpack
                        // used for request errors runs at once.
                        if (NetUtils.isNetworkAvailable()) {
                            // The request names the item product and the total above as the least
                            // item stock needed after unpacking. Each request gets a freshly
                            // generated unpack uid.
                            SdkCaseProductRequest sdkCaseProductRequest = new SdkCaseProductRequest();
                            sdkCaseProductRequest.setUnPackUid(NumberUtil.generateUid());
                            sdkCaseProductRequest.setCaseItemProductUid(product.getSdkProduct().getUid());
                            sdkCaseProductRequest.setAtLeastNeedCaseItemProductStock(finalTotalProductQuantity);
                            CaseProductApi.requestUnpack(sdkCaseProductRequest, requestType, new ApiCallback() {
                                @Override
                                public void success(ApiRespondData apiRespondData) {
                                    // Only responses tagged with this helper's request type are
                                    // processed; any other response is ignored without touching
                                    // the dialog.
                                    Integer requestTypeCallBack = apiRespondData.getRequestType();
                                    if (requestTypeCallBack.equals(requestType)) {
                                        if (apiRespondData.isSuccess()) {
                                            // The result is cast to an array of responses. A
                                            // non-empty list is saved to local stock before being
                                            // applied, while an empty one just closes the dialog.
                                            SdkCaseProductResponse[] caseProductResponseArray = (SdkCaseProductResponse[]) apiRespondData.getResult();
                                            ArrayList<SdkCaseProductResponse> caseProductResponses = new ArrayList<>(Arrays.asList(caseProductResponseArray));
                                            if (ListUtil.isNotEmpty(caseProductResponses)) {
                                                // 保存到本地库存
                                                CaseProductApi.saveStocks(caseProductResponses);
                                                applyCaseResponses(product,caseProductResponses, quantity);
                                            } else {
                                                dismissLoading();
                                            }
                                        } else {
                                            // On a server-reported error the dialog closes and the
                                            // message is shown before any stock is touched.
                                            dismissLoading();
                                            // 服务器返回错误信息
                                            String allErrorMessage = apiRespondData.getAllErrorMessage();
                                            activity.showToast(allErrorMessage);
                                            Integer errorCOde = apiRespondData.getErrorCode();
                                            Logger.debug("caseLog", "errorCOde >>> " + errorCOde);
                                            // For error codes 5011 to 5016, any responses in the
                                            // result are still saved to local stock. Code 5014
                                            // also deletes every local relation for this item, so
                                            // later calls to tryCaseRequest return false for it.
                                            if (errorCOde != null && (errorCOde == 5011 || errorCOde == 5012 || errorCOde == 5013 || errorCOde == 5014 || errorCOde == 5015 || errorCOde == 5016)) {
                                                if (apiRespondData.getResult() != null) {
                                                    // 根据信息 更新整件相关商品的库存
                                                    SdkCaseProductResponse[] caseProductResponseArray = (SdkCaseProductResponse[]) apiRespondData.getResult();
                                                    ArrayList<SdkCaseProductResponse> caseProductResponses = new ArrayList<>(Arrays.asList(caseProductResponseArray));
                                                    if (ListUtil.isNotEmpty(caseProductResponses)) {
                                                        CaseProductApi.saveStocks(caseProductResponses);
                                                    }
                                                }
                                                if (errorCOde == 5014) {
                                                    // 删除本地的整件拆零关系
                                                    CaseProductItemDao.getInstance().delete("caseItemProductUid=?", new String[]{product.getSdkProduct().getUid() + ""});
                                                }
                                            }
                                        }
                                    }
                                }

                                // A failed request, as opposed to an error the server reports,
                                // falls back to the local unpack with the same totals.
                                @Override
                                public void error(ApiRespondData apiRespondData) {
                                    // 请求失败时改为本地处理
                                    fetchCaseProducts(product,finalTotalProductQuantity, quantity);
                                }
                            });
                            // True means the flow has started and its outcome arrives later
                            // through the listener, not that stock is sufficient.
                            return true;
                        } else {
                            fetchCaseProducts(product,finalTotalProductQuantity, quantity);
                            return true;
                        }

                    }
                }
            }
        }
        // Reached whenever any check above fails; leaving the bus here undoes the registration
        // made by the constructor.
        unregister();
        return false;
    }

    /**
     * Unpacks locally through CaseProductApi.unpackLocally, using the first case relation for the
     * product and its enabled case product. It ends like the server path: responses are saved and
     * applied, while an empty or failed result closes the dialog.
     */
    public void fetchCaseProducts(Product product, BigDecimal totalQuantity, BigDecimal quantity) {
        List<SdkCaseProductItemForRetail> caseItemsRetail = CaseProductItemDao.getInstance().query("caseItemProductUid=?", new String[]{product.getSdkProduct().getUid() + ""});

        // With no relation there is nothing to unpack, so the dialog closes and the method stops.
        if(caseItemsRetail.size() == 0) {
            dismissLoading();
            return;
        }
        SdkCaseProductItemForRetail sdkCaseProductItemForRetail = caseItemsRetail.get(0);
        long caseProductUid = sdkCaseProductItemForRetail.getCaseProductUid();
        ApiRespondData<List<SdkCaseProductResponse>> listApiRespondData = CaseProductApi.unpackLocally(null, ProductDao.getInstance().findEnabledByUid(caseProductUid), product, totalQuantity, sdkCaseProductItemForRetail, null);
        if (listApiRespondData.isSuccess()) {
            List<SdkCaseProductResponse> caseProductResponses = listApiRespondData.getResult();
            if (ListUtil.isNotEmpty(caseProductResponses)) {
                // 保存到本地库存
                CaseProductApi.saveStocks(caseProductResponses);
                applyCaseResponses(product,caseProductResponses, quantity);
            } else {
                dismissLoading();
            }
        } else {
            // The local error message is shown only when it is non-empty; the dialog closes either
            // way.
            String allErrorMessage = listApiRespondData.getAllErrorMessage();
            if (StringUtil.isNotEmpty(allErrorMessage)) {
                ManagerApp.getInstance().showToast(allErrorMessage);
            }
            dismissLoading();
        }
    }

    /**
     * 应用整件拉取/请求结果到本地数据并刷新UI
     */
    public void applyCaseResponses(Product product,List<SdkCaseProductResponse> caseProductResponses, BigDecimal quantity) {
        Logger.debug("caseLog", "caseProductResponses size >>>> " + caseProductResponses.size());
        // Each response carries one product's stock and buy price. They overwrite every cart line
        // with the same uid, and the requested product too when the uids match, which also makes
        // it pendingProduct.
        for (SdkCaseProductResponse sdkCaseProductResponse : caseProductResponses) {
            long productUid = sdkCaseProductResponse.getProductUid();
            BigDecimal stock = sdkCaseProductResponse.getStock();
            BigDecimal buyPrice = sdkCaseProductResponse.getBuyPrice();
            // 需要修改在购物车的商品库存
            for (Product cartProduct : AppState.session.sellingData.cartProducts) {
                if (productUid == cartProduct.getSdkProduct().getUid()) {
                    cartProduct.getSdkProduct().setStock(stock);
                    cartProduct.getSdkProduct().setBuyPrice(buyPrice);
                }
            }
            // 更新需要加入购物车的商品信息库存信息
            if (productUid == product.getSdkProduct().getUid()) {
                product.getSdkProduct().setStock(stock);
                product.getSdkProduct().setBuyPrice(buyPrice);
                pendingProduct = product;
            }
        }
        // Stock is compared with the cart quantity of the product plus the requested quantity, the
        // same total sent to the server.
        BigDecimal totalQuantity = quantity;
        for (Product cartProduct : AppState.session.sellingData.cartProducts) {
            if (cartProduct.getSdkProduct().equals(product.getSdkProduct())) {
                totalQuantity = totalQuantity.add(cartProduct.getQty());
            }
        }
        // Example: a stock of 5 after unpacking against a total of 6 is a shortfall. A stock of 6
        // or more posts the completion event instead.
        if (product.getSdkProduct().getStock().compareTo(totalQuantity) < 0) {
            SyncUserOption syncUserOption = AppState.userOption;
            // True only when the user option exists and its stock-below-zero value is nonzero; in
            // that case the shortfall is refused with a toast.
            boolean multipleCostPriceOn = syncUserOption != null && syncUserOption.getStockBelowZero() != 0;
            if (multipleCostPriceOn) {
                ManagerApp.getInstance().showToastRes(R.string.stock_not_enough);
                dismissLoading();
            } else {
                // Otherwise the dialog closes and the product is marked as cased. It is then
                // handed straight to the listener despite the shortfall, without waiting for a
                // LoadingEvent.
                dismissLoading();
                product.getSdkProduct().setHasCased(true);
                if (listener != null) {
                    listener.onProductReady(product);
                }
            }
        } else {
            // With enough stock, a LoadingEvent with this helper's tag, status 1 and a completion
            // message is posted. The hand-off to the listener then waits for onLoadingEvent, and
            // the helper stays on the bus until then.
            LoadingEvent loadingEvent = new LoadingEvent();
            loadingEvent.setTag(tag);
            loadingEvent.setStatus(1);
            loadingEvent.setMsg(DisplayUtil.getString(R.string.case_product_item_for_retail_complete));
            BusProvider.getInstance().post(loadingEvent);
        }
    }

    /**
     * Otto delivers every LoadingEvent posted while the helper is registered. Only events with
     * this helper's tag and callback code 1 act, and only when pendingProduct and a listener are
     * both set.
     */
    @Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        String tag1 = loadingEvent.getTag();
        Logger.debug("caseLog", "tag  ==== " + tag1);
        if (tag1.equals(tag)) {
            // 这是本地的通知
            int callBackCode = loadingEvent.getCallBackCode();
            if (callBackCode == 1) {
                if (pendingProduct != null && listener != null) {
                    listener.onProductReady(pendingProduct);
                    // Leaving the bus after the hand-off keeps a later event with the same tag
                    // from delivering the product a second time.
                    unregister();
                }
            }
        }
    }

    /**
     * Receives the product once the case flow has updated its stock, as the stock step in
     * ProductActionHandler does to resume its chain.
     */
    public interface OnProductReadyListener {
        void onProductReady(Product product);
    }
}
