/*
 * Edits one product line of a stock document: its quantity, unit, price, gift quantity, supplier,
 * serial numbers and batches, and returns the edited Product to the caller. onCreate reads the
 * Product and options from the intent, binds the views, calls loadProduct to fill them, then shows
 * or hides rows according to the tag_from mode. A GenNumberKeyboardFragment types into whichever
 * TextView is its current input view. Each keystroke runs syncPriceAndTotal and refreshSnCount,
 * and the keyboard's action listener validates stock, batches and serial counts before finishing
 * with RESULT_OK. Screens opened from onClick report back through onActivityResult, which replaces
 * product or batchDate and redraws the batch summary.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.leapad.valririo.sync.entity.SyncProductBatch;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.GenNumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.DateUtil2;
import cn.valririo.www.util.IndustryCheckKt;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductBatch;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkSupplier;

import app.printer.config.AppConfig;
import app.printer.config.AppState;
import app.printer.config.CurrencyConfig;

import app.dao.ProductBatchDao;
import app.dao.ProductCommonAttributeDao;

import log.Logger;

import app.outbound.PriceType;

import settings.PosSettings;

import checker.StockChecker;

import common.DisplayUtil;
import common.PayNavigator;

import unit.ProductUnitHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;

/**
 * 货号库存修改页面
 */
public class PopProductBatchCheckActivity extends PopBaseActivity {

    /**
     * Filled by the activity's view binder in onCreate. All of them must exist in
     * dialog_product_batch_check_new, and the views listed in the OnClick annotation route their
     * taps to onClick.
     */
    @Bind(R.id.current_stock_tv)
    TextView currentStockTv;
    @Bind(R.id.current_unit_tv)
    TextView currentUnitTv;
    @Bind(R.id.arrow_down)
    ImageView arrowDown;
    @Bind(R.id.unit_ll)
    LinearLayout unitLl;
    @Bind(R.id.unit_content_ll)
    LinearLayout unitContentLl;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;
    @Bind(R.id.root_rl)
    LinearLayout rootRl;
    @Bind(R.id.dv)
    View dv;
    @Bind(R.id.name_tv)
    TextView nameTv;
    @Bind(R.id.current_stock_ll)
    LinearLayout currentStockLl;
    @Bind(R.id.price_tv)
    TextView priceTv;
    @Bind(R.id.current_price_tv)
    TextView currentPriceTv;
    @Bind(R.id.current_price_ll)
    LinearLayout currentPriceLl;
    @Bind(R.id.dv2)
    View dv2;
    @Bind(R.id.total_price_tv)
    TextView totalPriceTv;
    @Bind(R.id.total_current_price_tv)
    TextView totalCurrentPriceTv;
    @Bind(R.id.total_price_ll)
    LinearLayout totalPriceLl;
    @Bind(R.id.dv3)
    View dv3;
    @Bind(R.id.remark_rl)
    RelativeLayout remarkRl;
    @Bind(R.id.remark_tv)
    TextView remarkTv;
    @Bind(R.id.remark_title_tv)
    TextView remarkTitleTv;
    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.sn_rl)
    RelativeLayout snRl;
    @Bind(R.id.barcode_tv)
    TextView barcodeTv;
    @Bind(R.id.sn_tv)
    TextView snTv;
    @Bind(R.id.add_iv)
    ImageButton addIv;
    @Bind(R.id.sub_iv)
    ImageButton subIv;
    @Bind(R.id.gift_ll)
    LinearLayout giftLl;
    @Bind(R.id.gift_dv)
    View giftDv;
    @Bind(R.id.gift_sub_iv)
    ImageView giftSubIv;
    @Bind(R.id.gift_qty_tv)
    TextView giftQtyTv;
    @Bind(R.id.gift_add_iv)
    ImageView giftAddIv;
    @Bind(R.id.batch_no_rl)
    RelativeLayout batchNoRl;
    @Bind(R.id.batch_no_tv)
    TextView batchNoTv;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.batch_qty_ll)
    LinearLayout batchQtyLl;
    @Bind(R.id.batch_qty_tv)
    TextView batchQtyTv;
    @Bind(R.id.batch_qty_title_tv)
    TextView batchQtyTitleTv;
    @Bind(R.id.batch_qty_dv)
    View batchQtyDv;
    @Bind(R.id.batch_created_datetime_ll)
    LinearLayout batchCreatedDatetimeLl;
    @Bind(R.id.batch_date_title_tv)
    TextView batchDateTitleTv;
    @Bind(R.id.batch_created_datetime_tv)
    TextView batchCreatedDatetimeTv;
    @Bind(R.id.batch_created_datetime_dv)
    View batchCreatedDatetimeDv;

    /**
     * The line being edited; onActivityResult may replace it with the Product returned by another
     * screen. sdkProduct is taken from it in onCreate and loadProduct and is not refreshed when
     * product is replaced.
     */
    private Product product;
    private SdkProduct sdkProduct;
    //是否显示商品库存
    private boolean showStockQty = false;
    /**
     * Mode string from the tag_from extra. The code compares it with FlowInNew, outboundProduct,
     * FlowSyncDetialActivity, FlowOut, RefundProduct and EditFlowCheckQty, and loadProduct treats
     * an empty value as running in the background. Every comparison puts the literal first, so a
     * missing extra (null) matches no mode.
     */
    private String tagFrom = "";
    /**
     * Units offered in the popup and the one currently chosen, both set from
     * ProductUnitHelper.getUnits in loadProduct. selectedUnit may be null; the unit row is then
     * hidden and no unit is written back on confirm.
     */
    private List<SdkProductUnit> units;
    private SdkProductUnit selectedUnit;
    /**
     * A value of 1 or 2 shows the supplier row. With 1 the row is read only and an empty supplier
     * reads as the null_str text; with 2 it can be tapped and shows a hint when empty.
     */
    private int typeSupplier = 0;
    private SdkSupplier selectedSupplier;
    // 赠送数量
    private String giftQty;
    // 批号日期
    private Calendar batchDate;
    // 是否启用批号管理
    private boolean batchManaged;
    // 该参数用于判断是否可以编辑库存
    private boolean canEditQty = true;
    // 供应商UID
    private long supplierUid;
    /**
     * Quantity the product carried when it was loaded. When it is not null it is shown instead of
     * the stock or zero.
     */
    private BigDecimal lastInputQty;
    //来自配送出库时的价格类型
    private int priceType = PriceType.LAST_BUY_PRICE.ordinal();

    // 是否使用价格
    private boolean usePriceFlag = AppState.hasAuth(1376879633495704861L);
    // 列表位置
    private int position = -1;

    /**
     * Opens a drop-down list of units under the unit row. Picking a unit converts the displayed
     * buy price from the old unit to the new one through sdkProduct and shows the new unit and
     * price. In FlowInNew it also recomputes the total. The quantity text is left as typed.
     */
    private void showUnitPopup() {
        // A second tap while the list is open does nothing, so only one popup exists at a time.
        if (unitPopup != null && unitPopup.isShowing()) {
            return;
        }

        unitPopup = new PopupWindow(this);

        // The list layout and its reason_list id are shared with another selector; only the
        // ListView inside it is used here.
        View unitRoot = View.inflate(this, R.layout.pop_discard_reason_selector, null);
        ListView unitLv = (ListView) unitRoot.findViewById(R.id.reason_list);
        UnitAdapter adapter = new UnitAdapter();
        unitLv.setAdapter(adapter);
        unitLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no unit chosen yet, the base unit stands in as the old unit, so the price
                // conversion always has a source unit id.
                if (selectedUnit == null) {
                    selectedUnit = sdkProduct.getBaseUnit();
                }

                Long oldUnitUid = selectedUnit.getSyncProductUnit().getUid();

                SdkProductUnit newSdkProductUnit = units.get(position);
                selectedUnit = newSdkProductUnit;

                Long newUnitUid = selectedUnit.getSyncProductUnit().getUid();

                BigDecimal oldPrice = NumberUtil.toBigDecimal(currentPriceTv.getText().toString());

                // The price is read back from the screen, so a price the user already typed is the
                // one converted, not the stored one.
                BigDecimal newPrice = sdkProduct.getConvertUnitBuyPrice(oldUnitUid, newUnitUid, oldPrice);

                currentUnitTv.setText(selectedUnit.getSyncProductUnit().getName());
                currentPriceTv.setText(NumberUtil.format(newPrice));
                // Only FlowInNew shows a total that must keep in step. For example, quantity 3 at
                // a converted price of 2.5 gives 7.5, shown after the currency symbol.
                if ("FlowInNew".equals(tagFrom)) {
                    BigDecimal currentQty = NumberUtil.toBigDecimal(currentStockTv.getText().toString());
                    BigDecimal totalPrice = newPrice.multiply(currentQty);
                    totalCurrentPriceTv.setText(CurrencyConfig.symbol + NumberUtil.format(totalPrice));
                }

                if (unitPopup != null && unitPopup.isShowing()) {
                    unitPopup.dismiss();
                }
            }
        });
        unitPopup.setContentView(unitRoot);

        unitPopup.setWidth(DisplayUtil.dp2px(180));
        unitPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        unitPopup.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.white_rect));

        // Outside-touchable and focusable, so a tap elsewhere closes the list and the popup takes
        // input while it is open.
        unitPopup.setOutsideTouchable(true);
        unitPopup.setFocusable(true);

        unitPopup.showAsDropDown(unitContentLl);
    }


    /**
     * A single handler for every tappable view, branching on id. Field rows give the shared
     * keyboard a new input view and move the selected and activated highlight to that row. Other
     * ids open screens, step quantities or close the page.
     */
    @OnClick({R.id.unit_ll, R.id.current_stock_ll,
            R.id.close_ib, R.id.ok_btn, R.id.sn_rl, R.id.add_iv, R.id.sub_iv,
            R.id.total_price_ll, R.id.current_price_ll, R.id.remark_rl,
            R.id.gift_qty_tv, R.id.gift_sub_iv, R.id.gift_add_iv,
            R.id.batch_no_rl, R.id.batch_qty_tv, R.id.batch_created_datetime_ll})
    public void onClick(View view) {
        BigDecimal stock;

        switch (view.getId()) {
            case R.id.unit_ll:
                showUnitPopup();
                break;
            case R.id.current_stock_ll:
                // The keyboard is shown before it gets an input view, because onCreate hides it at
                // the end.
                showKeyboardIfHidden();

                numberKeyboard.setInputView(currentStockTv);
                currentStockLl.setSelected(true);
                currentStockTv.setActivated(true);
                currentPriceLl.setSelected(false);
                currentPriceTv.setActivated(false);
                totalPriceLl.setSelected(false);
                totalCurrentPriceTv.setActivated(false);

                break;
            case R.id.current_price_ll:
                // In FlowSyncDetialActivity this row holds the gift quantity taken from the
                // intent, and it cannot be edited.
                if ("FlowSyncDetialActivity".equals(tagFrom)) {
                    break;
                }
                // Editing the price needs the permission checked here. Without it only a toast
                // appears, and the keyboard keeps its previous target.
                if (!AppState.hasAuth(1350603183915852799L)) {
                    showToast(R.string.no_edit_jurisdiction);

                    break;
                }

                showKeyboardIfHidden();

                numberKeyboard.setInputView(currentPriceTv);
                currentStockLl.setSelected(false);
                currentStockTv.setActivated(false);
                totalPriceLl.setSelected(false);
                totalCurrentPriceTv.setActivated(false);
                currentPriceLl.setSelected(true);
                currentPriceTv.setActivated(true);

                break;
            case R.id.total_price_ll:
                // The total can be edited only when entering new stock. Typing into it makes
                // syncPriceAndTotal derive the unit price from it.
                if (!"FlowInNew".equals(tagFrom)) {
                    break;
                }

                if (!AppState.hasAuth(1350603183915852799L)) {
                    showToast(R.string.no_edit_jurisdiction);

                    break;
                }

                showKeyboardIfHidden();

                numberKeyboard.setInputView(totalCurrentPriceTv);
                totalPriceLl.setSelected(true);
                totalCurrentPriceTv.setActivated(true);
                currentStockLl.setSelected(false);
                currentStockTv.setActivated(false);
                currentPriceLl.setSelected(false);
                currentPriceTv.setActivated(false);

                break;
            case R.id.close_ib:
                // Cancel finishes without putting the product into a result.
                setResult(RESULT_CANCELED);

                finish();
                break;
            case R.id.sn_rl:
                // In mode 4 the serial editor gets the product unchanged. Otherwise the displayed
                // quantity is written into the product first, and giftQty is passed along with it.
                if (AppState.session.mode == 4) {
                    PayNavigator.toProductSnEdit(activity, product);
                } else {
                    stock = NumberUtil.toBigDecimal(currentStockTv.getText().toString());
                    product.setQty(stock);
                    Intent intent = new Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.product.PopSerialNumberInputActivity");
                    intent.putExtra("entity", product);
                    intent.putExtra("giftQty", giftQty);
                    PayNavigator.toSerialNumberInput(this, intent);
                }

                break;
            case R.id.ok_btn:
                // No confirmation logic runs here; it is left to the keyboard fragment's confirm.
                numberKeyboard.confirm();
                break;
            case R.id.add_iv:
                // adjustQty takes 0 to add one and 1 to subtract one.
                adjustQty(0);
                break;
            case R.id.sub_iv:
                adjustQty(1);
                break;
            case R.id.gift_qty_tv:
                showKeyboardIfHidden();

                numberKeyboard.setInputView(giftQtyTv);
                giftLl.setSelected(true);
                giftQtyTv.setActivated(true);
                break;
            case R.id.gift_sub_iv:
                // giftQty is refreshed from the text before the step. onAction reads the field
                // again, so the result carries the stepped value. A value of 0 is left at 0.
                giftQty = giftQtyTv.getText().toString();
                BigDecimal qty = NumberUtil.toBigDecimal(giftQty);
                if (qty.signum() > 0) {
                    qty = qty.subtract(BigDecimal.ONE);
                }
                giftQtyTv.setText(NumberUtil.format(qty));
                break;
            case R.id.gift_add_iv:
                giftQty = giftQtyTv.getText().toString();
                qty = NumberUtil.toBigDecimal(giftQty);

                qty = qty.add(BigDecimal.ONE);

                giftQtyTv.setText(NumberUtil.format(qty));
                break;
            case R.id.remark_rl:
                // New stock entry and outbound use the selector that also receives the product
                // uid, the supplierUid extra and the mode. Other modes use the simpler chooser
                // with only the current supplier.
                if ("FlowInNew".equals(tagFrom) || "outboundProduct".equals(tagFrom)) {
                    PayNavigator.toSupplierSelect(this, selectedSupplier, sdkProduct.getUid(), supplierUid, tagFrom);
                } else {
                    PayNavigator.toSupplierChoose(this, selectedSupplier);
                }

                break;
            case R.id.batch_no_rl:
                // The batch screen gets edit mode 0 when entering new stock and 1 in every other
                // mode.
                int editMode = !"FlowInNew".equals(tagFrom) ? 1 : 0;
                PayNavigator.toProductBatch(activity, product, editMode);
                break;
            case R.id.batch_qty_tv:
                showKeyboardIfHidden();

                numberKeyboard.setInputView(batchQtyTv);
                // Unlike the other rows, the selected state is set on the text view itself, not on
                // a row layout.
                batchQtyTv.setSelected(true);
                batchQtyTv.setActivated(true);
                break;

            case R.id.batch_created_datetime_ll:
                PayNavigator.toDatePicker(this, 2, getString(R.string.start_timer), null);
                break;
        }
    }

    /**
     * Shows the keyboard fragment only when it is hidden, so repeated taps do not commit extra
     * transactions.
     */
    private void showKeyboardIfHidden() {
        if (numberKeyboard.isHidden()) {
            getSupportFragmentManager().beginTransaction().show(numberKeyboard).commit();
        }
    }

    private GenNumberKeyboardFragment numberKeyboard;

    /**
     * For serial-numbered products, shows captured serials over required ones, where required is
     * the displayed quantity plus giftQty. For example, 2 captured with quantity 3 and gift 1
     * gives 2/4. Products without serials leave snTv untouched.
     */
    private void refreshSnCount() {
        if (product.getEnableSn() != null && product.getEnableSn() == 1) {
            List<?> datas = product.getSdkProduct().getProductSns();
            BigDecimal oldQty = NumberUtil.toBigDecimal(currentStockTv.getText().toString());
            BigDecimal snQty = oldQty.add(NumberUtil.toBigDecimal(giftQty));
            // A missing serial list counts as zero captured.
            int sz = 0;
            if (datas != null) {
                sz = datas.size();
            }
            snTv.setText(sz + "/" + snQty.toPlainString());
        }
    }

    /**
     * 加减数量并刷新总价
     */
    private void adjustQty(int button) {
        // Reads the quantity from the screen, not from product, so typed and stepped values
        // combine.
        BigDecimal qty = NumberUtil.toBigDecimal(currentStockTv.getText().toString());
        if (button == 0) {
            qty = qty.add(BigDecimal.ONE);
        } else if (button == 1) {
            // Subtracting stops at zero: 0 stays 0, and 2 becomes 1.
            if (qty.compareTo(BigDecimal.ZERO) <= 0) {
                return;
            }

            qty = qty.subtract(BigDecimal.ONE);
        }

        currentStockTv.setText(NumberUtil.format(qty));

        String total;

        // With the price permission, the total is the typed price times the quantity. In outbound
        // without it, the typed price is used only after an outbound price edit or for price types
        // other than last-buy and purchase; otherwise the total stays masked as ***. In any other
        // mode the stored sell price is used. For example, price 4 and quantity 3 give 12.
        if (usePriceFlag) {
            BigDecimal buyPrice = NumberUtil.toBigDecimal(currentPriceTv.getText().toString());
            total = CurrencyConfig.symbol + NumberUtil.format(buyPrice.multiply(qty));
        } else if ("outboundProduct".equals(tagFrom)) {
            if (product.hasEditOutboundPrice() || (priceType != PriceType.LAST_BUY_PRICE.ordinal() && priceType != PriceType.PURCHASE_PRICE.ordinal())) {
                BigDecimal buyPrice = NumberUtil.toBigDecimal(currentPriceTv.getText().toString());
                total = CurrencyConfig.symbol + NumberUtil.format(buyPrice.multiply(qty));
            } else {
                total = "***";
            }
        } else {
            BigDecimal buyPrice = product.getSdkProduct().getSellPrice();
            total = CurrencyConfig.symbol + NumberUtil.format(buyPrice.multiply(qty));

        }

        totalCurrentPriceTv.setText(total);
        // The serial counter depends on the quantity, so it is redrawn after every step.
        refreshSnCount();
    }

    /**
     * 同步进货数量与批号数量
     */
    private void syncBatchQty() {
        // Runs only with batch quantities enabled in new-stock or outbound mode, and only while
        // the keyboard targets the batch quantity field. Text set from code while another field is
        // active changes no batches.
        if (AppConfig.enableBatchQty && ("FlowInNew".equals(tagFrom) || "outboundProduct".equals(tagFrom))) {
            TextView curKeyboardView = numberKeyboard.getInputView();
            if (curKeyboardView == batchQtyTv) {
                BigDecimal newQty = NumberUtil.toBigDecimal(batchQtyTv.getText().toString());
                // The typed figure becomes the product quantity before the batch list is adjusted.
                product.setQty(newQty);
                // Zero clears every batch and redraws the empty prompt.
                if (newQty.signum() == 0) {
                    product.setProductBatches(null);
                    product.setQty(newQty);
                    refreshBatchInfo(product);
                } else {
                    List<SdkProductBatch> batches = product.getProductBatches();
                    // With no batches yet, one is created by date for new stock, or the first
                    // batch with stock is taken for outbound. Either way it carries the typed
                    // quantity.
                    if (ListUtil.isEmpty(batches)) {
                        if ("FlowInNew".equals(tagFrom)) {
                            fillDefaultBatch();
                        } else if ("outboundProduct".equals(tagFrom)) {
                            loadStockBatch();
                        }

                        refreshBatchInfo(product);
                    } else {
                        // 如果批号录入数量与输入数量不一致
                        BigDecimal oldTotalQty = BigDecimal.ZERO;
                        for (SdkProductBatch sdkProductBatch : batches) {
                            oldTotalQty = oldTotalQty.add(sdkProductBatch.getQty());
                        }

                        // When the sum differs, only the first batch is kept and it gets the whole
                        // quantity: batches of 3 and 2 with 6 typed leave one batch of 6. An equal
                        // sum leaves the list alone.
                        if (newQty.compareTo(oldTotalQty) != 0) {
                            // 取出一个批号，把数量调整为newQty
                            SdkProductBatch sdkProductBatch = batches.get(0);
                            sdkProductBatch.setQty(newQty);

                            batches.clear();
                            batches.add(sdkProductBatch);

                            product.setProductBatches(batches);
                            refreshBatchInfo(product);
                        }
                    }
                }
            }
        }
    }

    /**
     * 出库时默认取第一个有库存的批号
     */
    private void loadStockBatch() {
        // Acts only when batch quantities are on and the product has no batches yet. The query
        // keeps enabled batches of this product whose current stock is above zero, and the first
        // row becomes the default, with the quantity from the batch quantity field. No match
        // leaves the product without batches.
        if (AppConfig.enableBatchQty && ListUtil.isEmpty(product.getProductBatches())) {
            ProductBatchDao productBatchDao = ProductBatchDao.getInstance();

            List<SdkProductBatch> filterBatchList = productBatchDao.queryStockBatches("productUid=? and enabled=? and currentStock>?",
                    new String[]{"" + product.getSdkProduct().getUid(), "1", "0"});

            if (ListUtil.isNotEmpty(filterBatchList)) {
                SdkProductBatch defBatch = filterBatchList.get(0);
                defBatch.setQty(NumberUtil.toBigDecimal(batchQtyTv.getText().toString()));

                List<SdkProductBatch> productBatches = new ArrayList<>();
                productBatches.add(defBatch);

                product.setProductBatches(productBatches);
            }
        }
    }

    /**
     * 如果启用了批号功能，默认选择的批号
     */
    private void fillDefaultBatch() {
        // Nothing happens if batches already exist. Modes 1 and 2 need a date picked by the user
        // and return without a batch while batchDate is null. Other modes use today's date.
        if (AppConfig.enableBatchQty && ListUtil.isEmpty(product.getProductBatches())) {
            if (AppConfig.batchNoMode == 1 || AppConfig.batchNoMode == 2) {
                if (batchDate == null) {
                    return;
                }

                assignBatch(NumberUtil.toBigDecimal(batchQtyTv.getText().toString()), DateUtil2.getDateStr(batchDate));
            } else {
                assignBatch(NumberUtil.toBigDecimal(batchQtyTv.getText().toString()), DateUtil2.getTodayStr());
            }

            // Redraws even though assignBatch already does so on a match, so a newly built batch
            // is shown too.
            refreshBatchInfo(product);
        }
    }

    /**
     * 按日期前缀匹配已有批号，没有则新建批号，并赋值数量
     */
    private void assignBatch(BigDecimal qty, String dateStr) {
        // Existing enabled batches of the product are scanned in query order, and the first batch
        // number that begins with dateStr is reused with qty.
        List<SyncProductBatch> syncProductBatchList = ProductBatchDao.getInstance().queryBatches("productUid=? AND enabled=1",
                new String[]{"" + product.getSdkProduct().getUid()});

        for (SyncProductBatch syncProductBatch : syncProductBatchList) {
            if (syncProductBatch.getBatchNo().startsWith(dateStr)) {
                SdkProductBatch sdkProductBatch = new SdkProductBatch(syncProductBatch, qty);

                List<SdkProductBatch> productBatchList = new ArrayList<>();
                productBatchList.add(sdkProductBatch);

                product.setProductBatches(productBatchList);

                refreshBatchInfo(product);

                return;
            }
        }

        //没有匹配的批号，新建批号
        if (AppConfig.batchNoMode == 0 || AppConfig.batchNoMode == 3) {
            // Modes 0 and 3 stamp the new batch with the current time. Modes 1 and 2 keep the date
            // the user picked, which fillDefaultBatch has already required.
            batchDate = Calendar.getInstance();
        }
        String batchNo = NumberUtil.createBatchNo(batchDate);

        SyncProductBatch syncProductBatch = new SyncProductBatch();
        syncProductBatch.setBatchNo(batchNo);

        // In mode 2 with a positive shelf life, the batch gets production date dateStr and an
        // expiry shelfLife days later, for example 30 days on. If DateUtil2.addDays returns null,
        // both dates stay unset.
        if (AppConfig.batchNoMode == 2) {
            int shelfLife = sdkProduct.getShelfLife();
            if (shelfLife > 0) {
                String expiredateStr = DateUtil2.addDays(dateStr, shelfLife);
                if (expiredateStr != null) {
                    syncProductBatch.setProductionDate(DateUtil2.parseDate(dateStr));
                    syncProductBatch.setExpiryDate(DateUtil2.parseDate(expiredateStr));
                }
            }
        }

        SdkProductBatch sdkProductBatch = new SdkProductBatch(syncProductBatch, qty);

        List<SdkProductBatch> productBatchList = new ArrayList<>();
        productBatchList.add(sdkProductBatch);

        // The new batch lives only on the product here. Nothing is written through ProductBatchDao
        // in this method, and the caller redraws it.
        product.setProductBatches(productBatchList);
    }

    /**
     * 刷新批号信息及总价
     */
    private void refreshBatchInfo(Product showProduct) {
        // When batches exist, their quantities are summed and the sum overwrites the product
        // quantity; for example, 2 and 3 make 5. With no batches, the product quantity stays and a
        // mode-specific prompt is shown.
        BigDecimal totalQty = BigDecimal.ZERO;

        if (showProduct != null && ListUtil.isNotEmpty(showProduct.getProductBatches())) {
            for (SdkProductBatch sdkProductBatch : showProduct.getProductBatches()) {
                totalQty = totalQty.add(sdkProductBatch.getQty());
            }

            showProduct.setQty(totalQty);

            int batchCount = showProduct.getProductBatches().size();
            String batchInfo = DisplayUtil.getString(R.string.product_batch_flow_selected, batchCount, NumberUtil.format(totalQty));

            batchNoTv.setText(batchInfo);
            batchNoTv.setTypeface(Typeface.DEFAULT_BOLD);
            batchNoTv.setTextColor(getResources().getColor(R.color.gray01));
        } else {
            if ("FlowInNew".equals(tagFrom)) {
                batchNoTv.setText(R.string.select_or_add_batch);
            } else {
                batchNoTv.setText(R.string.title_select_product_batch);
            }

            batchNoTv.setTypeface(Typeface.DEFAULT);
            batchNoTv.setTextColor(getResources().getColor(R.color.flow_list_new_item_color));
        }

        BigDecimal totalPrice;
        // The total uses the stored buy or sell price, chosen by the price permission, not the
        // price typed on screen.
        if (AppState.hasAuth(1376879633495704861L)) {
            totalPriceTv.setText(R.string.total_flow_in_buy_price);
            totalPrice = showProduct.getSdkProduct().getBuyPrice().multiply(showProduct.getQty());
        } else {
            totalPriceTv.setText(R.string.total_flow_in_sell_price);
            totalPrice = showProduct.getSdkProduct().getSellPrice().multiply(showProduct.getQty());
        }

        totalCurrentPriceTv.setText("\uffe5" + NumberUtil.format(totalPrice));
        // The stock field always ends up equal to the product quantity, so after this call it
        // mirrors the batch sum.
        currentStockTv.setText(NumberUtil.format(showProduct.getQty()));
    }

    /**
     * 同步价格和总价格
     */
    private void syncPriceAndTotal() {
        // While the total is being typed in new-stock mode, the unit price is the total divided by
        // the quantity to nine decimals, rounding half-even: 10 over 3 gives 3.333333333. A zero
        // quantity gives a price of 0 instead of dividing.
        if ("FlowInNew".equals(tagFrom) && numberKeyboard.getInputView() == totalCurrentPriceTv) {
            BigDecimal totalPrice = NumberUtil.toBigDecimal(totalCurrentPriceTv.getText().toString());
            BigDecimal currentStock = NumberUtil.toBigDecimal(currentStockTv.getText().toString());
            BigDecimal price;

            if (currentStock.signum() == 0) {
                price = BigDecimal.ZERO;
            } else {
                //divide设置精度
                price = totalPrice.divide(currentStock, 9, BigDecimal.ROUND_HALF_EVEN);

            }

            currentPriceTv.setText(NumberUtil.format(price));
        } else if (("outboundProduct".equals(tagFrom) || "FlowInNew".equals(tagFrom)) && (numberKeyboard.getInputView() == currentStockTv || numberKeyboard.getInputView() == currentPriceTv)) {
            if ("outboundProduct".equals(tagFrom) && numberKeyboard.getInputView() == currentPriceTv) {
                // An outbound price edit is recorded on the product. From then on it unmasks
                // totals here and in adjustQty.
                product.setHasEditOutboundPrice(true);
            }

            BigDecimal newQty = NumberUtil.toBigDecimal(currentStockTv.getText().toString());
            //计算新的总价
            BigDecimal newTotalPrice;
            if (usePriceFlag) {
                BigDecimal newPrice = NumberUtil.toBigDecimal(currentPriceTv.getText().toString());
                newTotalPrice = newPrice.multiply(newQty);

                totalCurrentPriceTv.setText(CurrencyConfig.symbol + NumberUtil.format(newTotalPrice));
            } else if ("outboundProduct".equals(tagFrom)) {
                if (!product.hasEditOutboundPrice()) {
                    totalCurrentPriceTv.setText("***");
                } else {
                    BigDecimal newPrice = NumberUtil.toBigDecimal(currentPriceTv.getText().toString());
                    newTotalPrice = newPrice.multiply(newQty);

                    totalCurrentPriceTv.setText(CurrencyConfig.symbol + NumberUtil.format(newTotalPrice));
                }
            } else {
                BigDecimal newPrice = product.getSdkProduct().getSellPrice();
                newTotalPrice = newPrice.multiply(newQty);
                totalCurrentPriceTv.setText(CurrencyConfig.symbol + NumberUtil.format(newTotalPrice));
            }
        }
    }

    private PopupWindow unitPopup;

    /**
     * Fills quantity, price, unit list and batch defaults from p. It writes to bound views, so it
     * must run after binding, as onCreate does.
     */
    public void loadProduct(Product p) {
        product = p;
        sdkProduct = product.getSdkProduct();

        lastInputQty = product.getQty();
        Logger.debug("PopProductCheck lastInputQty = " + lastInputQty);

        String input;

        Logger.debug("PopProductCheck checkZero = " + AppState.session.checkZero);

        // 转换
        boolean isRunInBackground = "".equals(tagFrom);
        // An empty mode string is passed as the background flag for the unit lookup. A null mode
        // is not empty and passes false.
        Pair<List<SdkProductUnit>, SdkProductUnit> pair = ProductUnitHelper.getUnits(product, isRunInBackground);

        units = pair.getFirst();
        selectedUnit = pair.getSecond();

        if (AppState.session.checkZero) {
            titleTv.setText(R.string.menu_product_check_zero);
        }

        // The starting quantity is the quantity already on the product. Failing that, it is the
        // stock, if the session is not a zero-check and stock may be shown. Otherwise it is 0.
        if (lastInputQty != null) {
            input = NumberUtil.format(lastInputQty);
        } else if (!AppState.session.checkZero && showStockQty) {
            BigDecimal stock = sdkProduct.getStock();
            input = NumberUtil.format(stock);
        } else {
            input = "0";
        }

        Logger.debug("input = " + input);
        currentStockTv.setText(input);
        currentStockTv.setActivated(true);

        //默认显示的价格
        BigDecimal price;

        //是否是新品
        boolean isNewCommodity = false;
        // The product counts as new when its SdkProduct equals one in the session's newProducts
        // list. New-stock entry treats every product as new.
        List<Product> newProducts = AppState.session.newProducts;
        for (Product newProduct : newProducts) {
            if (newProduct.getSdkProduct().equals(product.getSdkProduct())) {
                isNewCommodity = true;
                break;
            }
        }

        //新进货页面一律按新品处理
        if ("FlowInNew".equals(tagFrom)) {
            isNewCommodity = true;
        }

        price = product.getSdkProduct().getBuyPrice();

        // Mode 4 shows the flow-out price for products that are not new. Every other case starts
        // from the stored buy price.
        if (AppState.session.mode == 4) {
            if (!isNewCommodity) {
                price = sdkProduct.getFlowOutPrice();
            }
        }

        // Outbound uses the product's own outbound price and quantity. Without the price
        // permission, and with price type purchase or last-buy, both price and total stay masked
        // until the outbound price has been edited.
        if ("outboundProduct".equals(tagFrom)) {
            price = product.getOutboundPrice();
            BigDecimal total = price.multiply(product.getQty());

            if (!usePriceFlag && (priceType == PriceType.PURCHASE_PRICE.ordinal() || priceType == PriceType.LAST_BUY_PRICE.ordinal()) && !product.hasEditOutboundPrice()) {
                currentPriceTv.setText("***");
                totalCurrentPriceTv.setText("***");
            } else {
                currentPriceTv.setText(NumberUtil.format(price));

                totalCurrentPriceTv.setText(CurrencyConfig.symbol + NumberUtil.format(total));
            }
        } else {
            currentPriceTv.setText(NumberUtil.format(price));
        }

        // Batch-managed products get a default batch for new stock or outbound before the summary
        // is drawn.
        if (batchManaged) {
            if ("FlowInNew".equals(tagFrom)) {
                fillDefaultBatch();
            } else if ("outboundProduct".equals(tagFrom)) {
                loadStockBatch();
            }

            refreshBatchInfo(product);
        }
    }

    /**
     * Reads the extras, builds the layout, then sets up the keyboard and the rows for the current
     * mode. The order matters: loadProduct writes to views bound just before it, and the mode
     * blocks read the units and batch-row visibility set earlier.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        product = (Product) intent.getSerializableExtra("product");
        typeSupplier = intent.getIntExtra("typeSupplier", 0);
        tagFrom = intent.getStringExtra("tag_from");
        canEditQty = intent.getBooleanExtra("canEditQty", true);
        position = intent.getIntExtra("position", -1);
        supplierUid = intent.getLongExtra("supplierUid", 0L);

        // Without a product, the activity ends before any layout is set.
        if (product == null) {
            //异常，退出
            showToast(R.string.product_not_exist);
            finish();
            return;
        }

        // Batch handling needs both the global switch and the per-product attribute, and it is
        // decided before loadProduct reads it.
        batchManaged = AppConfig.batchEnabled && ProductCommonAttributeDao.getInstance().isEnableBatch(product.getSdkProduct().getUid());

        if ("outboundProduct".equals(tagFrom)) {
            // The price type is read only in outbound mode; elsewhere it keeps the last-buy
            // default.
            priceType = intent.getIntExtra("priceType", PriceType.LAST_BUY_PRICE.ordinal());
        }

        sdkProduct = product.getSdkProduct();
        showStockQty = AppState.hasAuth(1369619075620456481L);
        setContentView(R.layout.dialog_product_batch_check_new);
        ButterKnife.bind(this);
        loadProduct(product);

        // The unit row is hidden when there are no units, no chosen unit, or a zero-check session.
        // A single unit is shown but cannot be opened.
        if (units.size() == 0 || AppState.session.checkZero || selectedUnit == null) {
            dv.setVisibility(View.GONE);
            unitLl.setVisibility(View.GONE);
        } else {
            currentUnitTv.setText(selectedUnit.getSyncProductUnit().getName());
            dv.setVisibility(View.VISIBLE);
            unitLl.setVisibility(View.VISIBLE);

            if (units.size() == 1) {
                unitLl.setEnabled(false);
                arrowDown.setVisibility(View.GONE);
            }
        }

        StringBuilder sb = new StringBuilder(32);
        sb.append(sdkProduct.getName());
        // The original stock is appended to the name only with the stock permission, and is masked
        // as *** otherwise. Several modes below replace the text with the bare name.
        if (showStockQty) {
            sb.append(getString(R.string.original_stock, NumberUtil.format(sdkProduct.getStock())));
        } else {
            sb.append(getString(R.string.original_stock, "***"));
        }

        nameTv.setText(sb.toString());
        barcodeTv.setText(product.getSdkProduct().getBarcode());

        snRl.setVisibility(View.GONE);
        // Serial entry appears for serial-numbered products except in FlowSyncDetialActivity;
        // outbound hides it again below.
        if (product.getEnableSn() != null && product.getEnableSn() == 1 && !"FlowSyncDetialActivity".equals(tagFrom)) {
            snRl.setVisibility(View.VISIBLE);
        }

        if (batchManaged) {
            batchNoRl.setVisibility(View.VISIBLE);
            // With batch quantities on, a separate batch quantity field starts at the product
            // quantity, with a title for new stock or outbound. The batch date row appears only
            // for new stock in modes 1 and 2.
            if (AppConfig.enableBatchQty) {
                batchQtyLl.setVisibility(View.VISIBLE);
                batchQtyTv.setText(NumberUtil.format(product.getQty()));

                if ("FlowInNew".equals(tagFrom)) {
                    batchQtyTitleTv.setText(getString(R.string.flow_in_qty));
                } else if ("outboundProduct".equals(tagFrom)) {
                    batchQtyTitleTv.setText(getString(R.string.outbound_count));
                }

                batchQtyDv.setVisibility(View.VISIBLE);

                if ("FlowInNew".equals(tagFrom) && (AppConfig.batchNoMode == 1 || AppConfig.batchNoMode == 2)) {
                    batchCreatedDatetimeLl.setVisibility(View.VISIBLE);
                    batchCreatedDatetimeDv.setVisibility(View.VISIBLE);

                    if (AppConfig.batchNoMode == 1) {
                        batchDateTitleTv.setText(getString(R.string.batch_valid_date));
                    }
                    batchCreatedDatetimeTv.setText(product.getBatchGeneralDate());
                } else {
                    batchCreatedDatetimeLl.setVisibility(View.GONE);
                    batchCreatedDatetimeDv.setVisibility(View.GONE);
                }
            } else {
                batchQtyLl.setVisibility(View.GONE);
                batchQtyDv.setVisibility(View.GONE);
            }
        }

        // The keyboard starts by targeting the stock field. Input type 9 is replaced by 2 in a
        // zero-check session, and outbound sets decimal type 1; these values are passed to the
        // fragment as they are.
        numberKeyboard = GenNumberKeyboardFragment.Companion.newInstance();
        addFragment(numberKeyboard, R.id.keyboard_fl, false);
        numberKeyboard.setInputView(currentStockTv);
        numberKeyboard.setInputType(9);

        if (AppState.session.checkZero) {
            numberKeyboard.setInputType(2);
        }

        if ("outboundProduct".equals(tagFrom)) {
            numberKeyboard.setDecimalType(1);
        }

        // Runs after each keystroke to keep price, total and the serial counter in step, and
        // returns false every time.
        numberKeyboard.setOnInputListener(new GenNumberKeyboardFragment.OnInputListener() {
            @Override
            public boolean onInput(String tag) {
                syncPriceAndTotal();
                refreshSnCount();

                return false;
            }
        });

        // The confirm path picks the final quantity and checks stock, batches and serial counts.
        // It then writes price, unit and supplier into product and returns it with the position
        // and mode. Any failed check returns early and keeps the activity open.
        numberKeyboard.setOnActionListener(new GenNumberKeyboardFragment.OnKeyboardActionListener() {
            @Override
            public void onAction(String tag) {
                Intent intent = new Intent();
                BigDecimal qty = NumberUtil.toBigDecimal(currentStockTv.getText().toString());

                //按还原键时还原数量
                if (tag.equals("RECOVERY")) {
                    // The RECOVERY action resets the quantity to stock in catering and to
                    // NumberUtil.DEFAULT_VALUE otherwise, and flags the product with a fixed
                    // marker value.
                    qty = IndustryCheckKt.isCateringIndustry() ? sdkProduct.getStock() : NumberUtil.DEFAULT_VALUE;
                    product.setFlag(-993684);
                }
                if ("outboundProduct".equals(tagFrom)) {
                    // In outbound, a stock shortage only shows a toast and does not stop
                    // confirmation; the batch checks below do stop it.
                    boolean stockNoEnough = !StockChecker.checkOutbound(qty, product.getSdkProduct(), false);
                    if (stockNoEnough) {
                        showToast(R.string.stock_below_zero_not_allow_outbound);
                    }

                    if(batchManaged && qty.signum() > 0) {
                        //核对批号的库存是否足够
                        if (ListUtil.isEmpty(product.getProductBatches())) {
                            showToast(R.string.select_batch_first);
                            return;
                        }

                        for (SdkProductBatch sdkProductBatch : product.getProductBatches()) {
                            // Each chosen batch must have current stock at least equal to its
                            // assigned quantity. For example, stock 4 with 5 assigned is refused,
                            // and the toast names the batch.
                            if (sdkProductBatch.getProductBatch().getCurrentStock().compareTo(sdkProductBatch.getQty()) < 0) {
                                showToast(getString(R.string.batch_stock_no_enough, sdkProductBatch.getProductBatch().getBatchNo()));
                                return;
                            }
                        }
                    }
                } else if (!StockChecker.check(qty, product.getSdkProduct())) {
                    // Other modes stop on a failed stock check without showing a message here.
                    return;
                }
                // The quantity is stored on the product before the new-stock checks below, so an
                // early return from them leaves it updated while the activity stays open.
                product.setQty(qty);

                String price = currentPriceTv.getText().toString();
                if ("FlowInNew".equals(tagFrom)) {
                    if (batchManaged && qty.signum() > 0) {
                        //核对批号数量之和是否与输入数量一致
                        List<SdkProductBatch> batches = product.getProductBatches();
                        if (ListUtil.isEmpty(batches)) {
                            showToast(R.string.select_batch_first);
                            return;
                        }

                        BigDecimal total = BigDecimal.ZERO;
                        for (SdkProductBatch batch : batches) {
                            total = total.add(batch.getQty());
                        }
                        // Batch sums must match exactly: quantity 5 with batches of 2 and 3
                        // passes, while 2 and 2 fails.
                        if (qty.compareTo(total) != 0) {
                            showToast(R.string.product_batch_qty_error);
                            return;
                        }

                        //去除那些没有数量的值
                        Iterator<SdkProductBatch> iterator = batches.iterator();
                        // Zero-quantity batches are dropped only after the sum check, so they
                        // never affect it.
                        while (iterator.hasNext()) {
                            if (iterator.next().getQty().compareTo(BigDecimal.ZERO) == 0) {
                                iterator.remove();
                            }
                        }
                    }


                    // When the typed price differs from the stored buy price, the old price is
                    // kept as the last buy price before the stored price is overwritten below.
                    if (NumberUtil.toBigDecimal(price).compareTo(sdkProduct.getBuyPrice()) != 0) {
                        //对上次进货价格与手输入的进货价格不一致
                        product.setLastBuyPrice(sdkProduct.getBuyPrice());
                    }

                    // The gift field is read again here, so the result carries the value shown on
                    // screen.
                    giftQty = giftQtyTv.getText().toString();
                    product.setGiftUnitQuantity(NumberUtil.toBigDecimal(giftQty));
                }

                if ("outboundProduct".equals(tagFrom)) {
                    // A masked price is not written back. Other modes overwrite the stored buy
                    // price with the typed one.
                    if (!"***".equals(price)) {
                        product.setOutboundPrice(NumberUtil.toBigDecimal(price));
                    }
                } else {
                    product.getSdkProduct().setBuyPrice(NumberUtil.toBigDecimal(price));
                }

                Logger.debug("PopCheckInputFragment qty = " + qty);

                Logger.debug("back selectedUnit = " + selectedUnit);
                // The chosen unit's name and uid are returned only when a unit was chosen.
                if (selectedUnit != null) {
                    Logger.debug("back selectedUnit.name = " + selectedUnit.getSyncProductUnit().getName());
                    product.setProductUnitName(selectedUnit
                            .getSyncProductUnit().getName());

                    product.setProductUnitUid(selectedUnit
                            .getSyncProductUnit().getUid());
                }

                if (selectedSupplier != null) {
                    product.getSdkProduct().setSdkSupplier(selectedSupplier);
                }

                intent.putExtra("product", product);
                intent.putExtra("position", position);

                // In this mode the price field holds the gift quantity, so it is returned as
                // giftQty.
                if ("FlowSyncDetialActivity".equals(tagFrom)) {
                    intent.putExtra("giftQty", currentPriceTv.getText().toString());
                }

                // For serial-numbered products of the digital appliance industry in stock-in or
                // stock-out, a captured serial count that differs from quantity plus gift blocks
                // confirmation with a dialog; quantity 3 and gift 1 need 4. With no serials
                // captured, or a total of zero, the check is skipped.
                if (("FlowInNew".equals(tagFrom) || "FlowOut".equals(tagFrom))
                        && IndustryCheckKt.isDigitalAppliance()
                        && product.getEnableSn() != null
                        && product.getEnableSn() == 1) {
                    //录入SN
                    if (ListUtil.isNotEmpty(product.getSdkProduct().getProductSns())) {
                        BigDecimal snQty = qty.add(NumberUtil.toBigDecimal(giftQty));
                        if (snQty.compareTo(BigDecimal.ZERO) > 0 && snQty.compareTo(new BigDecimal(product.getSdkProduct().getProductSns().size())) != 0) {
                            String info;
                            if ("FlowOut".equals(tagFrom)) {
                                info = getString(R.string.sn_no_same_as_qty, getString(R.string.flow_out));
                            } else {
                                info = getString(R.string.sn_no_same_as_qty, getString(R.string.product_flow_in));
                            }
                            WarningDialogFragment dialog = WarningDialogFragment.newWithMessage(info);
                            dialog.setSingleButtonMode(true);
                            dialog.show(activity);
                            return;
                        }
                    }
                }

                intent.putExtra("tag_from", tagFrom);
                setResult(RESULT_OK, intent);

                finish();
            }
        });

        // The mode blocks adjust titles and rows after loading. In FlowSyncDetialActivity the
        // price row is reused for the gift quantity, and the unit row is hidden.
        if ("FlowSyncDetialActivity".equals(tagFrom)) {
            boolean gift = intent.getBooleanExtra("gift", false);
            giftQty = intent.getStringExtra("giftQty");
            if (gift) {
                currentPriceLl.setVisibility(View.VISIBLE);
                // 赠送库存
                priceTv.setText(getString(R.string.gift_qty));
                currentPriceTv.setText(giftQty);
            }
            dv.setVisibility(gift ? View.VISIBLE : View.GONE);

            // 不能修改商品单位
            unitLl.setVisibility(View.GONE);

            nameTv.setText(sdkProduct.getName());
            titleTv.setText(getResources().getString(R.string.product_flow_change_qty));
        } else if ("FlowOut".equals(tagFrom)) {
            nameTv.setText(sdkProduct.getName());
            titleTv.setText(AppState.session.mode == 4 ? getString(R.string.flow_out_qty) : getString(R.string.flow_in_qty));
            // In FlowOut with mode 9, the price row depends on the price permission, and the
            // second divider shows only when units exist.
            if (AppState.session.mode == 9) {
                if (AppState.hasAuth(1376879633495704861L)) {
                    currentPriceLl.setVisibility(View.VISIBLE);
                    if (units.size() == 0) {
                        dv.setVisibility(View.VISIBLE);
                        dv2.setVisibility(View.GONE);
                    } else {
                        dv.setVisibility(View.VISIBLE);
                        dv2.setVisibility(View.VISIBLE);
                    }
                } else {
                    currentPriceLl.setVisibility(View.GONE);
                    dv2.setVisibility(View.GONE);
                }
            }
        } else if ("RefundProduct".equals(tagFrom)) {
            titleTv.setText(getString(R.string.refund_product_qty));
        } else if ("FlowInNew".equals(tagFrom)) {
            nameTv.setText(sdkProduct.getName());
            // The title depends on whether the batch row was made visible above.
            if (batchNoRl.getVisibility() == View.VISIBLE) {
                titleTv.setText(R.string.product_batch_flow_in);
            } else {
                titleTv.setText(getString(R.string.flow_in_qty));
            }
            dv3.setVisibility(View.VISIBLE);
            totalPriceLl.setVisibility(View.VISIBLE);

            if (PosSettings.isEnableFlowInGift()) {
                giftLl.setVisibility(View.VISIBLE);
                giftDv.setVisibility(View.VISIBLE);
                giftQtyTv.setText(NumberUtil.format(product.getGiftUnitQuantity()));
            }
            // With batches present, this overwrites the stock field with their sum.
            refreshBatchInfo(product);

            // 进货 检查价格
            if (AppState.hasAuth(1376879633495704861L)) {
                currentPriceLl.setVisibility(View.VISIBLE);
                if (units.size() == 0) {
                    dv.setVisibility(View.VISIBLE);
                    dv2.setVisibility(View.GONE);
                } else {
                    dv.setVisibility(View.VISIBLE);
                    dv2.setVisibility(View.VISIBLE);
                }
            } else {
                currentPriceLl.setVisibility(View.GONE);
                dv2.setVisibility(View.GONE);
            }

        } else if ("outboundProduct".equals(tagFrom)) {
            nameTv.setText(sdkProduct.getName());
            titleTv.setText(getResources().getString(R.string.title_outbound_product));
            // Outbound shows the price and a greyed total, and hides the unit and serial rows.
            currentPriceLl.setVisibility(View.VISIBLE);

            totalPriceLl.setVisibility(View.VISIBLE);
            totalPriceLl.setBackgroundColor(getResources().getColor(R.color.gray09));
            totalCurrentPriceTv.setTextColor(getResources().getColor(R.color.gray03));
            dv2.setVisibility(View.VISIBLE);

            //配送出库不需要单位和SN
            unitLl.setVisibility(View.GONE);
            snRl.setVisibility(View.GONE);

            priceTv.setText(getString(R.string.outbound_price2));
            totalPriceTv.setText(R.string.total_outbound_price);

            remarkTv.setTextColor(getResources().getColor(R.color.gray01));
            remarkTv.setHintTextColor(getResources().getColor(R.color.gray04));
        } else if ("EditFlowCheckQty".equals(tagFrom)) {
            nameTv.setText(sdkProduct.getName());
            titleTv.setText(getResources().getString(R.string.edit_check_qty));
        }

        // For the supplier row, the current supplier is taken from the product and is what confirm
        // writes back unless another is picked.
        if (typeSupplier == 2 || typeSupplier == 1) {
            remarkRl.setVisibility(View.VISIBLE);
            remarkTitleTv.setText(R.string.supplier);

            selectedSupplier = product.getSdkProduct().getSdkSupplier();
            if (selectedSupplier != null) {
                remarkTv.setText(selectedSupplier.getName());
            } else {
                if (typeSupplier == 1) {
                    remarkTv.setText(getString(R.string.null_str));
                } else {
                    remarkTv.setHint(R.string.please_select);
                }
            }

            // For a read-only supplier, the click listener bound to this row is removed and its
            // drawables are cleared.
            if (typeSupplier == 1) {
                remarkRl.setOnClickListener(null);
                remarkTv.setCompoundDrawables(null, null, null, null);
            }
        }

        refreshSnCount();
        // When the quantity may not be edited, the keyboard and step buttons are disabled; the
        // other onClick branches stay active.
        if (!canEditQty) {
            numberKeyboard.setDisabled(true);
            addIv.setEnabled(false);
            subIv.setEnabled(false);
        }

        // The keyboard starts hidden and appears through showKeyboardIfHidden on the first field
        // tap.
        getSupportFragmentManager().beginTransaction().hide(numberKeyboard).commit();

        batchQtyTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The flag skips exactly one change: onActivityResult clears it before setting the
                // text itself, and it is set back right after.
                if (syncOnTextChange) {
                    syncBatchQty();
                }
                syncOnTextChange = true;
            }
        });
    }

    // 批号数量变化时是否同步批号，选择批号返回后跳过一次
    private boolean syncOnTextChange = true;

    /**
     * While the keyboard is visible, key presses go to it first; unhandled keys fall through to
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (numberKeyboard.isVisible() && numberKeyboard.onKeyDown(keyCode)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Lists units by name for the popup. Each row's holder remembers the position it shows and
     * rebinds only when the row is reused for a different one.
     */
    class UnitAdapter extends BaseAdapter {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_text, null);
            }

            UnitViewHolder vh = (UnitViewHolder) convertView.getTag();
            if (vh == null) {
                vh = new UnitViewHolder(convertView);
            }

            if (vh.position != position) {
                vh.bind(position);
                convertView.setTag(vh);
            }

            return convertView;
        }

        @Override
        public int getCount() {
            // Reads units live, so the list follows whatever loadProduct stored.
            return units.size();
        }

        @Override
        public Object getItem(int position) {
            return units.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class UnitViewHolder {
            TextView nameTv;
            int position = -1;

            UnitViewHolder(View convertView) {
                nameTv = (TextView) convertView.findViewById(R.id.text_tv);
            }

            void bind(int position) {
                SdkProductUnit unit = units.get(position);
                nameTv.setText(unit.getSyncProductUnit().getName());

                this.position = position;
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Device type 4 gets immersive mode each time the activity resumes.
        if (AppConfig.deviceType == 4) {
            applyImmersiveMode();
        }
    }

    @Override
    protected boolean allowBack() {
        return super.allowBack();
    }

    /**
     * Handles results by request code. 169 brings a supplier, 270 and 311 bring a Product under
     * entity or product that replaces the current one, 316 brings the product with chosen batches,
     * and 160 brings a date for the batch number. Results other than RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 169) {
            if(resultCode == RESULT_OK) {
                selectedSupplier = (SdkSupplier) data.getSerializableExtra("supplier");
                if(selectedSupplier != null) {
                    remarkTv.setText(selectedSupplier.getName());
                }
            }
        } else if (requestCode == 270) {
            if (resultCode == RESULT_OK) {
                product = (Product) data.getSerializableExtra("entity");
                //刷新录入的数量
                refreshSnCount();
            }
        } else if (requestCode == 311) {
            if (resultCode == RESULT_OK) {
                product = (Product) data.getSerializableExtra("product");

                //刷新录入的数量
                refreshSnCount();
            }
        } else if (requestCode == 316) {
            //选择批号
            if (RESULT_OK == resultCode) {
                // Stops the batch text watcher from reacting to the text set below, so
                // syncBatchQty does not reshape the chosen batches.
                syncOnTextChange = false;

                product = (Product) data.getSerializableExtra("entity");
                // The batch sum becomes the quantity: batches of 2 and 3 give 5, and no batches
                // give 0.
                BigDecimal totalQty = BigDecimal.ZERO;
                if (ListUtil.isNotEmpty(product.getProductBatches())) {
                    for (SdkProductBatch sdkProductBatch : product.getProductBatches()) {
                        totalQty = totalQty.add(sdkProductBatch.getQty());
                    }
                }

                batchQtyTv.setText(NumberUtil.format(totalQty));
                product.setQty(totalQty);
                refreshBatchInfo(product);
            }
        } else if(requestCode == 160){
            if (RESULT_OK == resultCode) {
                Calendar calendar = (Calendar) data.getSerializableExtra("calendar");
                String dateSelected = DateUtil2.getDisplayDateStr(calendar);

                batchDate = calendar;
                // The hour, minute and second are zeroed so only the chosen day remains in
                // batchDate.
                batchDate.set(Calendar.HOUR_OF_DAY, 0);
                batchDate.set(Calendar.MINUTE, 0);
                batchDate.set(Calendar.SECOND, 0);

                product.setBatchGeneralDate(dateSelected);
                batchCreatedDatetimeTv.setText(dateSelected);

                // A new date drops the batches and zeroes the quantity. fillDefaultBatch then
                // builds one batch for that date with the value in the batch quantity field.
                product.setProductBatches(null);
                product.setQty(BigDecimal.ZERO);
                fillDefaultBatch();
                refreshBatchInfo(product);
            }
        }
    }
}
