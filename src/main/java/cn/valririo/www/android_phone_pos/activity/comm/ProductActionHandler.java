/*
 * Builds the chain of handlers a product passes through when it is acted on, and exposes it
 * through ProductHandlerChain. The constructor links a fixed order: head, first, stock, quantity,
 * unit, ex-product, no-op, detail, edit and tail. handleProduct sets the product's merge-and-split
 * flag and starts at the head, and addStep attaches a caller's step through the edit handler.
 * Several handlers open a dialog or screen and return false from onHandle, and the stock handler
 * may hand off to CaseProductStockHelper. So parts of the chain continue from callbacks rather
 * than within one call, and every handler shares the activity given to create.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.content.Intent;

import androidx.annotation.Nullable;

import app.dao.ProductCommonAttributeDao;
import dao.CaseProductItemDao;
import app.printer.config.AppConfig;
import app.printer.config.AppState;
import cn.leapad.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.ProductStockCheckResult;

import common.DisplayUtil;
import common.PayNavigator;

import handler.ChainHeadHandler;
import handler.DetailHandler;
import handler.TailHandler;
import handler.NoOpHandler;
import handler.ExProductHandler;
import handler.UnitHandler;
import handler.StepHandler;
import handler.QuantityHandler;
import handler.StockHandler;
import handler.FirstHandler;
import handler.EditHandler;

public class ProductActionHandler implements ProductHandlerChain {
    /**
     * Asks whether to use the ex product. Every dialog outcome stores a choice in sellingData: 1
     * on confirm, which also clears exProductPrompted, and -1 on close or cancel. It then calls
     * handle on this handler again with the same product.
     */
    private ExProductHandler exProductHandler = new ExProductHandler() {
        @Override
        public boolean onHandle(final Product product) {
            BaseDialogFragment dialogFragment = WarningDialogFragment.newWithMessageRes(R.string.confirm_use_ex_product);
            dialogFragment.setResultListener(new BaseDialogFragment.DialogResultListener() {
                @Override
                public void onClose() {
                    AppState.session.sellingData.exProductChoice = -1;
                    exProductHandler.handle(product);
                }

                @Override
                public void onCancel() {
                    AppState.session.sellingData.exProductChoice = -1;
                    exProductHandler.handle(product);
                }

                @Override
                public void onConfirm(Intent data) {
                    AppState.session.sellingData.exProductChoice = 1;
                    AppState.session.sellingData.exProductPrompted = false;
                    exProductHandler.handle(product);
                }
            });

            dialogFragment.show(activity);
            // Returns false while the dialog is open; the listener above re-enters the handler
            // once the user answers.
            return false;
        }
    };
    private NoOpHandler noOpHandler = new NoOpHandler() {
    };
    private DetailHandler detailHandler = new DetailHandler() {
        @Override
        public boolean onHandle(Product product) {
            PayNavigator.openProductDetail(activity, product);
            return false;
        }
    };
    private EditHandler editHandler = new EditHandler() {
        @Override
        public boolean onHandle(Product product) {
            PayNavigator.openProductEdit(activity, product);
            return false;
        }
    };
    private ChainHeadHandler chainHead = new ChainHeadHandler() {
    };
    private TailHandler tailHandler = new TailHandler();
    /**
     * Only onStockNotEnough and its helpers are overridden, and onStockNotEnough returns true on
     * every path.
     */
    private StockHandler stockHandler = new StockHandler() {

        /**
         * 判断是否需整件逻辑处理
         * 有需要则页面进入 loading
         * 回调处理
         * @return 是否使用整件库进行库存判断处理，true:使用整件判断
         */
        private boolean tryCaseSplit( Product product) {
            // 增加库存是否需要进行整件判断
            CaseProductStockHelper caseProductStockHelper = new CaseProductStockHelper(activity, new CaseProductStockHelper.OnProductReadyListener() {
                @Override
                public void onProductReady(Product product) {
                    continueWithProduct(product);
                }
            });
            // A new helper is built for each attempt and registers on the bus in its constructor.
            // The product's own quantity is passed, and the helper adds the cart quantities of the
            // same product to it.
            return caseProductStockHelper.tryCaseRequest(product, product.getQty());
        }

        // Resumes the chain after the case flow. When the user option's stock-below-zero value is
        // nonzero, the session checks stock again and a shortfall stops with a toast; otherwise
        // the next handler runs unconditionally.
        private void continueWithProduct(Product product) {
            SyncUserOption syncUserOption = AppState.userOption;
            boolean multipleCostPriceOn = syncUserOption != null && syncUserOption.getStockBelowZero() != 0;
            if (multipleCostPriceOn) {
                // 本地计算
                if (AppState.session.isStockEnough(product)) {
                    next.handle(product);
                } else {
                    ManagerApp.getInstance().showToastRes(R.string.stock_not_enough);
                }
            } else {
                next.handle(product);
            }
        }

        @Override
        public boolean onStockNotEnough(final Product product, final ProductStockCheckResult stockCheckResult) {

            // Batch-managed products are not offered a split here. When batches are enabled and
            // this product uses them, only the shortage toast is shown.
            boolean needCaseProduct = AppConfig.batchEnabled && ProductCommonAttributeDao.getInstance().isEnableBatch(product.getSdkProduct().getUid());
            if (needCaseProduct) {
                ManagerApp.getInstance().showToastRes(R.string.stock_not_enough);
                return true;
            } else {
                // 判断是否满足整件条件
                if (AppConfig.caseProductEnabled && AppState.session.entryType == 1
                        && CaseProductItemDao.getInstance().hasCaseProduct(product)
                        && !CaseProductItemDao.getInstance().isCaseProduct(product.getSdkProduct())) {
                    // The split is offered only when case products are enabled, the session entry
                    // type is 1, and the product has a case product without being one. The user
                    // must confirm before tryCaseSplit runs.
                    BaseDialogFragment baseDialogFragment = WarningDialogFragment.newWithMessage(
                            DisplayUtil.getString(R.string.confirm_unpack_product_warn)
                    );
                    baseDialogFragment.setResultListener(new BaseDialogFragment.DialogResultListener() {
                        @Override
                        public void onClose() {

                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onConfirm(@Nullable Intent data) {
                            // If the helper does not start the case flow, the toast names the case
                            // products from the stock check result when there are any. Otherwise
                            // it shows the plain shortage message.
                            boolean applyCase = tryCaseSplit(product);
                            if (!applyCase) {
                                if (stockCheckResult.getCaseProducts().size() > 0) {
                                    ManagerApp.getInstance().showToast(ManagerApp.getInstance().getString(R.string.product_stock_not_enough,stockCheckResult.getCaseProductNames()));
                                } else {
                                    ManagerApp.getInstance().showToastRes(R.string.stock_not_enough);
                                }
                            }
                        }
                    });
                    baseDialogFragment.show(activity);
                } else {
                    // Without the split offer, the same two toasts are chosen the same way.
                    if (stockCheckResult.getCaseProducts().size()>0){
                        ManagerApp.getInstance().showToast(ManagerApp.getInstance().getString(R.string.product_stock_not_enough,stockCheckResult.getCaseProductNames()));
                    }else {
                        ManagerApp.getInstance().showToastRes(R.string.stock_not_enough);
                    }
                }
            }
            return true;
        }
    };

    /**
     * Like the detail and edit steps, this opens a screen for the product through PayNavigator and
     * returns false from onHandle.
     */
    private QuantityHandler quantityHandler = new QuantityHandler() {
        @Override
        public boolean onHandle(Product product) {
            PayNavigator.toProductQuantity(activity, product);
            return false;
        }
    };
    private UnitHandler unitHandler = new UnitHandler() {
    };
    private FirstHandler firstHandler = new FirstHandler() {
    };

    private BaseActivity activity;

    /**
     * Private so instances come only from create. The links below fix the order in which a product
     * meets each step.
     */
    private ProductActionHandler(BaseActivity activity) {
        this.activity = activity;
        chainHead.setNext(firstHandler);
        firstHandler.setNext(stockHandler);
        stockHandler.setNext(quantityHandler);
        quantityHandler.setNext(unitHandler);
        unitHandler.setNext(exProductHandler);
        exProductHandler.setNext(noOpHandler);
        noOpHandler.setNext(detailHandler);
        detailHandler.setNext(editHandler);
        editHandler.setNext(tailHandler);
    }

    @Override
    public void handleProduct(Product product) {
        // Set to 1 when the underlying product ignores merge or split and to 0 otherwise, before
        // any handler sees the product.
        product.setDisableMergeAndSplit(product.getSdkProduct().ignoreMergeOrSplit() ? 1 : 0);
        chainHead.handle(product);
    }

    public static ProductActionHandler create(BaseActivity activity) {
        ProductActionHandler handler = new ProductActionHandler(activity);
        return handler;
    }

    @Override
    public void addStep(StepHandler step) {
        // The step is attached through editHandler, the last handler the constructor links before
        // tailHandler.
        editHandler.setNext(step);
    }


}
