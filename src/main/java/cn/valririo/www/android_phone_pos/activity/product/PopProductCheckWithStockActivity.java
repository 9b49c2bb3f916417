/*
 * Shows a dialog-style screen where one product's quantity is entered and, depending on the
 * calling screen, also its price, total, gift quantity, unit, supplier, batch, serial numbers,
 * storage area and photos, then returns the edited product. onCreate reads the product and options
 * from the intent, binds views, runs loadProduct to fill fields and pick units, and installs a
 * number keyboard whose target text view onClick swaps. Keyboard input refreshes the total and
 * serial-number count; the keyboard's action validates stock and batch totals before placing the
 * product in the result. Sub-screens return through onActivityResult, which may replace the held
 * product, and qtyFilter re-spreads batch quantities as the quantity text changes.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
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

import cn.leapad.valririo.sync.entity.SyncProductAreaRule;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.GenNumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.IndustryCheckKt;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.ImageUrlUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductBatch;
import cn.valririo.www.vo.SdkProductImage;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkSupplier;

import com.android.volley.toolbox.NetworkImageView;

import common.DisplayUtil;
import common.PayNavigator;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.outbound.PriceType;

import kotlin.Pair;

import app.printer.config.AppConfig;
import app.printer.config.CurrencyConfig;
import app.printer.config.AppState;

import settings.PosSettings;

import checker.StockChecker;

import app.dao.ProductBatchDao;
import app.dao.ProductCommonAttributeDao;
import app.dao.ProductImageCache;

import log.Logger;
import api.ApiConfig;
import unit.ProductUnitHelper;
import app.dao.DatabaseProvider;

/**
 * 商品盘点弹框，显示库存
 */
public class PopProductCheckWithStockActivity extends PopBaseActivity {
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
    @Bind(R.id.img)
    NetworkImageView img;
    @Bind(R.id.stock_tv)
    TextView stockTv;
    @Bind(R.id.stock_tag_tv)
    TextView stockTagTv;
    @Bind(R.id.area_rl)
    RelativeLayout areaRl;
    @Bind(R.id.area_tv)
    TextView areaTv;
    @Bind(R.id.photo_mdf_root)
    LinearLayout photoMdfRoot;
    @Bind(R.id.photo_mdf_hsv)
    HorizontalScrollView photoMdfHsv;
    @Bind(R.id.photo_mdf_ll)
    LinearLayout photoMdfLl;
    /**
     * Set from an auth check in onCreate before loadProduct; when false the header shows *** for
     * stock and a product with no stored quantity starts at 0.
     */
    private boolean showStock = false;
    /**
     * The product being edited; onActivityResult can replace it with the object returned by the
     * serial-number and batch screens, and the keyboard action puts it in the result.
     */
    private Product product;
    private SdkProduct sdkProduct;
    /**
     * Names the calling screen and selects the layout and rules; every comparison is written
     * literal-first, so a missing extra (null) simply matches no branch.
     */
    private String tagFrom = "";
    /**
     * Values 1 and 2 show the supplier row in onCreate; with 1 the row is made read-only.
     */
    private int supplierType = 0;
    /**
     * When false, onCreate disables the keyboard and both plus and minus buttons.
     */
    private boolean canEditQty = true;
    private GenNumberKeyboardFragment keyboard;

    /**
     * Quantity held by the product when loaded, or the rescaled total after a unit switch; null
     * means none stored, so loadProduct falls back to stock or 0.
     */
    private BigDecimal lastInputQty;
    private List<SdkProductUnit> units;
    private SdkProductUnit selectedUnit;
    private PopupWindow unitPopup;

    /**
     * Read from the intent only for outboundProduct; while it is LAST_BUY_PRICE or PURCHASE_PRICE
     * and the outbound price has not been edited, prices and totals are masked as *** unless
     * useBuyPrice is set.
     */
    private int priceType = PriceType.LAST_BUY_PRICE.ordinal();
    private SdkSupplier supplier;
    /**
     * Gift quantity text; filled by the gift buttons, by confirmation for FlowInNew, or from the
     * intent for FlowSyncDetialActivity, and null until one of these runs.
     */
    private String giftQty;
    /**
     * Auth flag read once when the activity is constructed; when set, adjustQty and
     * refreshTotalPrice always multiply the shown price by the quantity.
     */
    private boolean useBuyPrice = AppState.hasAuth(1376879633495704861L);
    /**
     * Passed back unchanged in the result intent so the caller can match the edited product to its
     * entry.
     */
    private int position = -1;
    private List<SyncProductAreaRule> areaRules = new ArrayList<>();
    /**
     * Area currently chosen for the product; set only when product areas are enabled, and replaced
     * when an area is picked from areaRules.
     */
    private SyncProductAreaRule area;
    /**
     * Marks that the product is being newly added; it switches batch handling in qtyFilter,
     * rescaleBatches, checkBatchQty and loadProduct.
     */
    private boolean addProduct = false;
    /**
     * photos and photoIds are parallel: index j in one matches index j in the other, and
     * refreshPhotos removes entries from both together.
     */
    private ArrayList<String> photos = new ArrayList<>();
    private ArrayList<Integer> photoIds = new ArrayList<>();
    // 通过规格对库存进行了修改，需要对库存进行联动处理
    private boolean batchEdited = false;
    /**
     * Computed in getRefreshProduct as old unit's exchange quantity divided by the new one's;
     * switching from a unit worth 12 to one worth 1 gives 12, so each batch quantity is multiplied
     * by 12.
     */
    private BigDecimal unitRatio = BigDecimal.ONE; // 通过规格计算选择的规格数量差异

    /**
     * Runs on every change to currentStockTv, including setText calls; it acts only when session
     * mode is 4, a product is being added and the incoming text is non-empty, otherwise the text
     * passes unchanged.
     */
    private InputFilter qtyFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (AppState.session.mode == 4 && addProduct && !TextUtils.isEmpty(source)) {
                // Allocation is tried on a deep copy carrying the selected unit and new quantity,
                // so the real product's batches change only when allocation succeeds.
                Product productCopy = product.deepCopy();
                if (selectedUnit != null) {
                    productCopy.setProductUnitUid(selectedUnit.getSyncProductUnit().getUid());
                }
                productCopy.setQty(NumberUtil.toBigDecimal(source.toString()));
                // On success the copy's batch split is adopted; on failure the incoming text is
                // replaced by what the field already shows, so the quantity stays as it was.
                if (BatchQtyAllocator.allocate(productCopy)) {
                    product.setProductBatches(productCopy.getProductBatches());
                } else {
                    source = currentStockTv.getText().toString();
                    // 通过选择规格对批次库存进行修改了，库存取批次数量之和
                    if (batchEdited) {
                        batchEdited = false;
                        BigDecimal stockBatchQty = BigDecimal.ZERO;
                        for (SdkProductBatch productBatch : productCopy.getProductBatches()) {
                            stockBatchQty = stockBatchQty.add(productBatch.getQty());
                        }
                        source = NumberUtil.format(stockBatchQty);
                    }
                    currentStockTv.setText(source);
                }
            }

            return source;
        }
    };

    /**
     * Clicking the stock row first makes the quantity text the keyboard target and highlights its
     * row before the base loading runs.
     */
    @Override
    protected boolean loadData() {
        currentStockLl.performClick();
        return super.loadData();
    }

    /**
     * One handler for every clickable view the view binder wires; choosing a value row points the
     * keyboard at that row's text view and sets selected and activated states so only that row is
     * highlighted.
     */
    @OnClick(value = {R.id.close_ib, R.id.current_stock_ll, R.id.current_price_ll, R.id.unit_ll, R.id.sn_rl,
            R.id.remark_rl, R.id.total_price_ll, R.id.batch_no_rl, R.id.area_rl, R.id.gift_qty_tv, R.id.gift_add_iv, R.id.add_iv, R.id.sub_iv, R.id.gift_sub_iv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
                // Closing returns RESULT_CANCELED, so the caller receives no product.
                setResult(RESULT_CANCELED);
                finish();
                return;
            case R.id.batch_no_rl:
                // The batch screen gets a copy carrying the currently selected unit, so the held
                // product is not modified by the navigation itself.
                Product productCopy = product.deepCopy();
                if (selectedUnit != null) {
                    productCopy.setProductUnitUid(selectedUnit.getSyncProductUnit().getUid());
                }
                PayNavigator.toProductBatch(activity, productCopy, 0, addProduct);
                break;
            case R.id.current_price_ll:
                // For FlowSyncDetialActivity the price row shows the gift quantity set in
                // onCreate, and tapping it does nothing.
                if ("FlowSyncDetialActivity".equals(tagFrom)) {
                    break;
                }
                // Without this auth the price stays read-only and a toast explains why; the
                // keyboard target does not change.
                if (!AppState.hasAuth(1350603183915852799L)) {
                    showToast(R.string.no_edit_jurisdiction);
                    return;
                }
                keyboard.setInputView(currentPriceTv);
                currentStockLl.setSelected(false);
                currentStockTv.setActivated(false);
                totalPriceLl.setSelected(false);
                totalCurrentPriceTv.setActivated(false);
                currentPriceLl.setSelected(true);
                currentPriceTv.setActivated(true);
                break;
            case R.id.current_stock_ll:
                keyboard.setInputView(currentStockTv);
                currentStockLl.setSelected(true);
                currentStockTv.setActivated(true);
                currentPriceLl.setSelected(false);
                currentPriceTv.setActivated(false);
                totalPriceLl.setSelected(false);
                totalCurrentPriceTv.setActivated(false);
                break;
            case R.id.gift_qty_tv:
                keyboard.setInputView(giftQtyTv);
                giftLl.setSelected(true);
                giftQtyTv.setActivated(true);
                break;
            case R.id.unit_ll:
                showUnitPopup();
                break;
            case R.id.gift_add_iv: {
                giftQty = giftQtyTv.getText().toString();
                // Adds one to the shown gift quantity, for example 2 becomes 3; the text before
                // the change is kept in giftQty.
                BigDecimal gift = NumberUtil.toBigDecimal(giftQty).add(BigDecimal.ONE);
                giftQtyTv.setText(NumberUtil.format(gift));
            }
            break;
            case R.id.gift_sub_iv: {
                giftQty = giftQtyTv.getText().toString();
                BigDecimal gift = NumberUtil.toBigDecimal(giftQty);
                // Subtracts only while the value is positive, so 0 stays at 0.
                if (gift.signum() > 0) {
                    gift = gift.subtract(BigDecimal.ONE);
                }
                giftQtyTv.setText(NumberUtil.format(gift));
            }
            break;
            case R.id.add_iv: {
                // adjustQty takes 0 to add one and 1 to subtract one.
                adjustQty(0);
                break;
            }
            case R.id.sub_iv: {
                adjustQty(1);
                break;
            }
            case R.id.remark_rl: {
                PayNavigator.toSupplierChoose(this, supplier);
                break;
            }
            case R.id.sn_rl: {
                // In mode 4 the product goes to the serial-number editor as held; otherwise the
                // typed quantity is first stored on the product so the serial input screen sees it
                // together with giftQty.
                if (AppState.session.mode == 4) {
                    PayNavigator.toProductSnEdit(activity, product);
                } else {
                    BigDecimal qty = NumberUtil.toBigDecimal(currentStockTv.getText().toString());
                    product.setQty(qty);
                    Intent intent = new Intent().setClassName(PopProductCheckWithStockActivity.this, "cn.valririo.www.android_phone_pos.activity.product.PopSerialNumberInputActivity");
                    intent.putExtra("entity", product);
                    intent.putExtra("giftQty", giftQty);
                    PayNavigator.toSerialNumberInput(this, intent);
                }
                break;
            }
            case R.id.total_price_ll:
                // The total row can be edited only for FlowInNew; in every other case the tap
                // returns at once.
                if (!"FlowInNew".equals(tagFrom)) {     // 存货
                    return;
                }
                if (!AppState.hasAuth(1350603183915852799L)) {
                    showToast(R.string.no_edit_jurisdiction);
                    return;
                }
                keyboard.setInputView(totalCurrentPriceTv);
                totalPriceLl.setSelected(true);
                totalCurrentPriceTv.setActivated(true);
                currentStockLl.setSelected(false);
                currentStockTv.setActivated(false);
                currentPriceLl.setSelected(false);
                currentPriceTv.setActivated(false);
                break;
            case R.id.area_rl:
                // Builds the area name list and preselects the index whose uid matches the current
                // area, defaulting to index 0 when none matches; this local position shadows the
                // field, which keeps the intent value.
                List<String> areaNames = new ArrayList<>();
                int position = 0;
                for (int i = 0; i < areaRules.size(); i++) {
                    SyncProductAreaRule rule = areaRules.get(i);
                    areaNames.add(rule.getAreaName());
                    if (rule.getUid() == area.getUid()) {
                        position = i;
                    }
                }
                String title = getString(R.string.stall);
                String[] areaNameArray = areaNames.toArray(new String[0]);
                PayNavigator.startSelectActivity(this, title, areaNameArray, position, true);
                break;
            default:
                break;
        }
    }

    /**
     * Steps the quantity by one, returning without change when subtracting from zero or less, then
     * rebuilds the total text and serial count. Example with useBuyPrice: quantity 2 and price 3.5
     * become quantity 3 and a total of the currency symbol plus 10.5.
     */
    private void adjustQty(int type) {
        BigDecimal qty = NumberUtil.toBigDecimal(currentStockTv.getText().toString());
        if (type == 0) { // add
            qty = qty.add(BigDecimal.ONE);
        } else if (type == 1) { // sub
            if (qty.compareTo(BigDecimal.ZERO) <= 0) {
                return;
            }
            qty = qty.subtract(BigDecimal.ONE);
        }
        // This setText passes through qtyFilter, so in mode 4 while adding, a step that batches
        // cannot cover is undone.
        currentStockTv.setText(NumberUtil.format(qty));
        String totalQty = null;
        if (useBuyPrice) {
            BigDecimal price = NumberUtil.toBigDecimal(currentPriceTv.getText().toString());
            totalQty = CurrencyConfig.symbol + NumberUtil.format(price.multiply(qty));
        } else {
            if ("outboundProduct".equals(tagFrom)) {
                // Outbound totals are shown only once the price was edited or the price type is
                // neither last buy nor purchase price; otherwise *** hides them.
                if (product.hasEditOutboundPrice() || (priceType != PriceType.LAST_BUY_PRICE.ordinal() && priceType != PriceType.PURCHASE_PRICE.ordinal())) {
                    BigDecimal price = NumberUtil.toBigDecimal(currentPriceTv.getText().toString());
                    totalQty = CurrencyConfig.symbol + NumberUtil.format(price.multiply(qty));
                } else {
                    totalQty = "***";
                }
            } else {
                // Callers other than outboundProduct compute the total from the product's sell
                // price, whatever price is shown.
                totalQty = CurrencyConfig.symbol + NumberUtil.format(product.getSdkProduct().getSellPrice().multiply(qty));
            }
        }
        totalCurrentPriceTv.setText(totalQty);
        refreshSnCount();
    }

    // 对选择的规格进行处理
    private void getRefreshProduct(int position) {
        // Must read the previous unit's exchange quantity and uid before selectedUnit is replaced,
        // so price and batches convert from the old unit to the new one.
        BigDecimal qty = product.getExchangeQuantity(selectedUnit.getSyncProductUnit().getUid());
        Long precUid = selectedUnit.getSyncProductUnit().getUid();
        selectedUnit = units.get(position);
        BigDecimal currentQty = product.getExchangeQuantity(selectedUnit.getSyncProductUnit().getUid());
        Long currentUid = selectedUnit.getSyncProductUnit().getUid();

        // 选择规格之后，对价格进行转化
        BigDecimal buyPrice = NumberUtil.toBigDecimal(currentPriceTv.getText().toString());
        // The shown price is converted between the two unit uids; the converted value replaces the
        // price text.
        BigDecimal currentProductPrice = sdkProduct.getConvertUnitBuyPrice(precUid, currentUid, buyPrice);
        currentUnitTv.setText(selectedUnit.getSyncProductUnit().getName());
        currentPriceTv.setText(NumberUtil.format(currentProductPrice));
        // Four decimals, HALF_UP: from a unit worth 1 to one worth 12 gives 0.0833, from 12 to 1
        // gives 12.0000.
        unitRatio = qty.divide(currentQty, 4, RoundingMode.HALF_UP);
        rescaleBatches();
        // Runs after rescaleBatches, so the FlowInNew total multiplies the converted price by the
        // already rescaled quantity.
        if ("FlowInNew".equals(tagFrom)){
            String qtyText = currentStockTv.getText().toString();
            BigDecimal currentStock = NumberUtil.toBigDecimal(qtyText);
            BigDecimal productCount = currentProductPrice.multiply(currentStock);
            totalCurrentPriceTv.setText(CurrencyConfig.symbol + NumberUtil.format(productCount));
        }
    }

    /**
     * While adding, the text is re-set with batchEdited so qtyFilter replaces it with the batch
     * sum; otherwise each batch is multiplied by unitRatio and the product quantity becomes their
     * total, for example batches 2 and 1 with ratio 12 give 24 and 12, quantity 36.
     */
    private void rescaleBatches() {
        if (addProduct) {
            // 增加商品时，批次是处理的，所以产品列表更新库存时 需要刷新，因此通过将文本重赋值（触发输入过滤）
            batchEdited = true;
            currentStockTv.setText(currentStockTv.getText());
        } else {
            BigDecimal qty = BigDecimal.ZERO;
            for (SdkProductBatch productBatch : product.getProductBatches()) {
                productBatch.setQty(productBatch.getQty().multiply(unitRatio));
                qty = qty.add(productBatch.getQty());
            }
            product.setQty(qty);
            lastInputQty = product.getQty();
            // qtyFilter leaves this text untouched because this branch runs only when addProduct
            // is false.
            currentStockTv.setText(NumberUtil.format(lastInputQty));
        }
    }

    /**
     * Supplies the unit list shown in the popup, one name per row, indexed the same as units so a
     * clicked row index picks the unit directly.
     */
    private class UnitAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return units.size();
        }

        @Override
        public Object getItem(int i) {
            return units.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = View.inflate(viewGroup.getContext(), R.layout.adapter_text, null);
            }
            UnitViewHolder holder = (UnitViewHolder) view.getTag();
            if (holder == null) {
                holder = new UnitViewHolder(view);
            }
            // The holder remembers the index it last showed, so a recycled row is rebound only
            // when it now shows another unit.
            if (holder.position != i) {
                holder.bindUnit(i);
                view.setTag(holder);
            }

            return view;
        }

        class UnitViewHolder {
            TextView nameView;
            int position = -1;

            UnitViewHolder(View view) {
                nameView = (TextView) view.findViewById(R.id.text_tv);
            }

            void bindUnit(int position) {
                SdkProductUnit unit = units.get(position);
                nameView.setText(unit.getSyncProductUnit().getName());
                this.position = position;
            }
        }
    }

    // 展示规格选择框
    private void showUnitPopup() {
        // A new popup is built only when none is showing, so repeated taps do not stack popups.
        if (unitPopup == null || !unitPopup.isShowing()) {
            unitPopup = new PopupWindow(this);
            View view = View.inflate(this, R.layout.pop_discard_reason_selector, null);
            ListView list = (ListView) view.findViewById(R.id.reason_list);
            list.setAdapter(new UnitAdapter());
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // With no unit chosen yet, the base unit stands in as the previous unit so
                    // getRefreshProduct has one to convert from.
                    if (selectedUnit == null) {
                        selectedUnit = sdkProduct.getBaseUnit();
                    }
                    getRefreshProduct(i);
                    if (unitPopup != null && unitPopup.isShowing()) {
                        unitPopup.dismiss();
                    }
                }
            });
            unitPopup.setContentView(view);
            unitPopup.setWidth(DisplayUtil.dp2px(180));
            unitPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            unitPopup.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.white_rect));
            unitPopup.setOutsideTouchable(true);
            // Focusable and outside-touchable together let a tap outside the list close the popup;
            // it opens anchored below unitContentLl.
            unitPopup.setFocusable(true);
            unitPopup.showAsDropDown(unitContentLl);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The product extra is required; without it a toast is shown and the activity finishes
        // before any view is bound.
        product = (Product) getIntent().getSerializableExtra("product");
        supplierType = getIntent().getIntExtra("typeSupplier", 0);
        tagFrom = getIntent().getStringExtra("tag_from");
        canEditQty = getIntent().getBooleanExtra("canEditQty", true);
        position = getIntent().getIntExtra("position", -1);
        addProduct = getIntent().getBooleanExtra("addProduct", false);
        if (product == null) {
            showToast(R.string.product_not_exist);
            finish();
            return;
        }
        // Only outbound callers supply priceType; all others keep the LAST_BUY_PRICE default.
        if ("outboundProduct".equals(tagFrom)) {
            priceType = getIntent().getIntExtra("priceType", PriceType.LAST_BUY_PRICE.ordinal());
        }
        sdkProduct = product.getSdkProduct();
        // Must be set before loadProduct, which reads showStock to choose the starting quantity.
        showStock = AppState.hasAuth(1369619075620456481L);
        setContentView(R.layout.dialog_product_check_with_stock);
        // Views must be bound before loadProduct, which writes into them and installs qtyFilter.
        ButterKnife.bind(this);
        loadProduct(product);
        // The unit row is hidden when there are no units, in a check-zero session, or with no
        // selected unit; with exactly one unit it is shown but disabled and without the arrow.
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
        StringBuilder name = new StringBuilder(32);
        name.append(sdkProduct.getName());
        if (showStock) {
            name.append(getString(R.string.original_stock, NumberUtil.format(sdkProduct.getStock())));
        } else {
            name.append(getString(R.string.original_stock, "***"));
        }
        nameTv.setText(name.toString());
        barcodeTv.setText(product.getSdkProduct().getBarcode());
        snRl.setVisibility(View.GONE);
        // The serial-number row appears only for products with enableSn equal to 1 outside
        // FlowSyncDetialActivity; outbound callers hide it again further down.
        if (product.getEnableSn() != null && product.getEnableSn() == 1 && !"FlowSyncDetialActivity".equals(tagFrom)) {
            snRl.setVisibility(View.VISIBLE);
        }

        // The keyboard fragment lives in keyboard_fl and starts by editing the quantity text.
        keyboard = GenNumberKeyboardFragment.Companion.newInstance();
        addFragment(keyboard, R.id.keyboard_fl, false);
        keyboard.setInputView(currentStockTv);

        keyboard.setInputType(9);
        // Check-zero sessions replace the input type set just above.
        if (AppState.session.checkZero) {
            keyboard.setInputType(2);
        }
        if ("outboundProduct".equals(tagFrom) || ("FlowOut".equals(tagFrom) && AppState.session.mode == 4)) {
            keyboard.setDecimalType(1);
        }

        areaRl.setVisibility(View.GONE);
        // With product areas enabled, rules are loaded for the current account and the product's
        // own area is shown, else the default area.
        if (AppConfig.useProductArea()) {
            areaRl.setVisibility(View.VISIBLE);
            areaRules = DatabaseProvider.areaRuleTable.queryByAccount(AppState.getAccount());
            if (product.getProductArea() != null) {
                area = product.getProductArea();
            } else {
                area = AppState.defaultArea;
            }
            areaTv.setText(area.getAreaName());
        }

        keyboard.setOnInputListener(new GenNumberKeyboardFragment.OnInputListener() {
            @Override
            public boolean onInput(String input) {
                // Each key press recomputes the total and the serial-number count from the texts
                // as they now stand.
                refreshTotalPrice();
                refreshSnCount();
                return false;
            }
        });

        keyboard.setOnActionListener(new GenNumberKeyboardFragment.OnKeyboardActionListener() {
            @Override
            public void onAction(String action) {
                Intent intent = new Intent();
                // Confirmation reads the quantity from the shown text; RECOVERY instead uses the
                // product's stock in the catering industry, otherwise NumberUtil.DEFAULT_VALUE,
                // and sets a flag on the product.
                BigDecimal qty = NumberUtil.toBigDecimal(currentStockTv.getText().toString());

                if (action.equals("RECOVERY")) {
                    qty = IndustryCheckKt.isCateringIndustry() ? sdkProduct.getStock() : NumberUtil.DEFAULT_VALUE;
                    product.setFlag(-993684);
                }

                // Outbound callers get a toast when the stock check fails; other callers return
                // without one from this code, and in both cases the screen stays open.
                if ("outboundProduct".equals(tagFrom)) {
                    if (!StockChecker.checkOutbound(qty, product.getSdkProduct(), false)) {
                        showToast(R.string.stock_below_zero_not_allow_outbound);
                        return;
                    }
                } else {
                    if (!StockChecker.check(qty, product.getSdkProduct())) {
                        return;
                    }
                }

                // The quantity is stored before checkBatchQty, which compares it with the sum of
                // the batches.
                product.setQty(qty);
                String currentPrice = currentPriceTv.getText().toString();
                if ("FlowInNew".equals(tagFrom)) {
                    // For FlowInNew, when the entered price differs from the stored buy price, the
                    // old buy price is kept as last buy price before it is overwritten below.
                    if (NumberUtil.toBigDecimal(currentPrice).compareTo(sdkProduct.getBuyPrice()) != 0) {
                        product.setLastBuyPrice(sdkProduct.getBuyPrice());
                    }
                    giftQty = giftQtyTv.getText().toString();
                    product.setGiftUnitQuantity(NumberUtil.toBigDecimal(giftQty));
                }

                if ("outboundProduct".equals(tagFrom)) {
                    // A masked *** price is not parsed, so the stored outbound price stays as it
                    // was.
                    if (!"***".equals(currentPrice)) {
                        product.setOutboundPrice(NumberUtil.toBigDecimal(currentPrice));
                    }
                } else {
                    // Every caller except outboundProduct stores the entered price as the
                    // product's buy price.
                    product.getSdkProduct().setBuyPrice(NumberUtil.toBigDecimal(currentPrice));
                }
                Logger.debug("PopCheckInputFragment qty = " + qty);
                Logger.debug("back selectedUnit = " + selectedUnit);
                if (selectedUnit != null) {
                    Logger.debug("back selectedUnit.name = " + selectedUnit.getSyncProductUnit().getName());
                    product.setProductUnitName(selectedUnit.getSyncProductUnit().getName());
                    product.setProductUnitUid(selectedUnit.getSyncProductUnit().getUid());
                }
                if (supplier != null) {
                    product.getSdkProduct().setSdkSupplier(supplier);
                }
                // Photo lists are attached even when empty, replacing whatever the product held.
                product.setPhotos(photos);
                product.setPhotoIds(photoIds);
                if (!checkBatchQty()) {
                    return;
                }
                intent.putExtra("product", product);
                intent.putExtra("position", position);
                // For FlowSyncDetialActivity the price row holds the gift quantity, so its text is
                // returned under giftQty.
                if ("FlowSyncDetialActivity".equals(tagFrom)) {
                    intent.putExtra("giftQty", currentPriceTv.getText().toString());
                }
                // For FlowInNew and FlowOut digital-appliance products with serial numbers, a
                // positive quantity plus gift must equal the serial count; for example quantity 3
                // plus gift 1 with 3 serials shows a warning and keeps the screen open.
                if (("FlowInNew".equals(tagFrom) || "FlowOut".equals(tagFrom)) && IndustryCheckKt.isDigitalAppliance() && product.getEnableSn() != null && product.getEnableSn() == 1
                        && ListUtil.isNotEmpty(product.getSdkProduct().getProductSns())) {
                    BigDecimal qtyGift = qty.add(NumberUtil.toBigDecimal(giftQty));
                    if (qtyGift.compareTo(BigDecimal.ZERO) > 0 && qtyGift.compareTo(new BigDecimal(product.getSdkProduct().getProductSns().size())) != 0) {
                        String message;
                        if ("FlowOut".equals(tagFrom)) {
                            message = getString(R.string.sn_no_same_as_qty, getString(R.string.flow_out));
                        } else {
                            message = getString(R.string.sn_no_same_as_qty, getString(R.string.product_flow_in));
                        }
                        WarningDialogFragment commDialogFragment = WarningDialogFragment.newWithMessage(message);
                        commDialogFragment.setSingleButtonMode(true);
                        commDialogFragment.show(activity);
                        return;
                    }
                }
                intent.putExtra("tag_from", tagFrom);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Per-caller layout: titles, which rows show and how their labels read depend on tagFrom.
        if ("FlowSyncDetialActivity".equals(tagFrom)) {
            boolean gift = getIntent().getBooleanExtra("gift", false);
            giftQty = getIntent().getStringExtra("giftQty");
            if (gift) {
                currentPriceLl.setVisibility(View.VISIBLE);
                priceTv.setText(getString(R.string.gift_qty));
                currentPriceTv.setText(giftQty);
            }
            dv.setVisibility(gift ? View.VISIBLE : View.GONE);
            unitLl.setVisibility(View.GONE);
            nameTv.setText(sdkProduct.getName());
            titleTv.setText(getResources().getString(R.string.product_flow_change_qty));
        } else if ("FlowOut".equals(tagFrom)) {
            nameTv.setText(sdkProduct.getName());
            titleTv.setText(AppState.session.mode == 4 ? getString(R.string.flow_out) : getString(R.string.flow_in_qty));
            stockTagTv.setText(getString(AppState.session.mode == 4 ? R.string.flow_out_qty : R.string.qty));
            // In mode 9 with the buy-price auth the price row shows, and its divider dv2 only when
            // units exist; without that auth both are hidden.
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
            titleTv.setText(getString(R.string.flow_in_qty));
            dv3.setVisibility(View.VISIBLE);
            totalPriceLl.setVisibility(View.VISIBLE);
            if (PosSettings.isEnableFlowInGift()) {
                giftLl.setVisibility(View.VISIBLE);
                giftDv.setVisibility(View.VISIBLE);
                giftQtyTv.setText(NumberUtil.format(product.getGiftUnitQuantity()));
            }
            // FlowInNew total starts as buy price times quantity with the buy-price auth,
            // otherwise sell price times the base-unit quantity.
            BigDecimal totalQty = BigDecimal.ZERO;
            if (AppState.hasAuth(1376879633495704861L)) {
                totalPriceTv.setText(R.string.total_flow_in_buy_price);
                totalQty = product.getSdkProduct().getBuyPrice().multiply(product.getQty());
            } else {
                totalPriceTv.setText(R.string.total_flow_in_sell_price);
                totalQty = product.getSdkProduct().getSellPrice().multiply(product.getBaseUnitQty());
            }
            totalCurrentPriceTv.setText("\uffe5" + NumberUtil.format(totalQty));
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
            currentPriceLl.setVisibility(View.VISIBLE);
            totalPriceLl.setVisibility(View.VISIBLE);
            // The outbound total row is shown greyed; taps on it do nothing because total editing
            // is limited to FlowInNew.
            totalPriceLl.setBackgroundColor(getResources().getColor(R.color.gray09));
            totalCurrentPriceTv.setTextColor(getResources().getColor(R.color.gray03));
            dv2.setVisibility(View.VISIBLE);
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

        // Supplier row: shows the product's supplier, or a null label for type 1 and a select hint
        // for type 2 when none is set.
        if (supplierType == 2 || supplierType == 1) {
            remarkRl.setVisibility(View.VISIBLE);
            remarkTitleTv.setText(R.string.supplier);
            supplier = product.getSdkProduct().getSdkSupplier();
            if (supplier != null) {
                remarkTv.setText(supplier.getName());
            } else {
                if (supplierType == 1) {
                    remarkTv.setText(getString(R.string.null_str));
                } else {
                    remarkTv.setHint(R.string.please_select);
                }
            }
            if (supplierType == 1) {
                // Removing the listener replaces the binder's click handler, so for type 1 the
                // supplier cannot be changed, and its indicator drawables are cleared.
                remarkRl.setOnClickListener(null);
                remarkTv.setCompoundDrawables(null, null, null, null);
            }
        }

        // The first serial count runs here, after giftQty may have been filled from the intent.
        refreshSnCount();
        if (!canEditQty) {
            keyboard.setDisabled(true);
            addIv.setEnabled(false);
            subIv.setEnabled(false);
        }

        // Photos are shown only in mode 4 when the flow-out target has isReturnOut equal to 1;
        // existing photos are copied into the lists before the row is drawn.
        if (AppState.session.mode == 4 && AppState.flowOutTarget.getIsReturnOut() == 1) {
            photoMdfRoot.setVisibility(View.VISIBLE);
            if (ListUtil.isNotEmpty(product.getPhotos())) {
                photos.addAll(product.getPhotos());
                photoIds.addAll(product.getPhotoIds());
                refreshPhotos();
            } else {
                addAddPhotoButton(photoMdfLl);
            }
        } else {
            photoMdfRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Editing the FlowInNew total sets the unit price to total divided by quantity at nine places,
     * HALF_EVEN; total 10 with quantity 3 gives 3.333333333, and quantity 0 gives price 0 instead
     * of dividing.
     */
    private void refreshTotalPrice() {
        if ("FlowInNew".equals(tagFrom) && keyboard.getInputView() == totalCurrentPriceTv) {  // 存货
            // 总价 除以 数量 = 单价
            BigDecimal qty = NumberUtil.toBigDecimal(totalCurrentPriceTv.getText().toString());
            BigDecimal currentStock = NumberUtil.toBigDecimal(currentStockTv.getText().toString());
            BigDecimal div = null;
            if (currentStock.signum() == 0) {
                div = BigDecimal.ZERO;
            } else {
                div = qty.divide(currentStock, 9, BigDecimal.ROUND_HALF_EVEN);
            }
            currentPriceTv.setText(NumberUtil.format(div));
            return;
        }
        // Editing the quantity or price for outbound or FlowInNew callers rebuilds the total text
        // by the same rules as adjustQty.
        if (("outboundProduct".equals(tagFrom) || "FlowInNew".equals(tagFrom)) && (keyboard.getInputView() == currentStockTv || keyboard.getInputView() == currentPriceTv)) {
            String totalQty = null;
            if ("outboundProduct".equals(tagFrom) && keyboard.getInputView() == currentPriceTv) {
                // Editing the outbound price marks it edited, which unmasks totals here, in
                // adjustQty and in loadProduct.
                product.setHasEditOutboundPrice(true);
            }
            BigDecimal qty = NumberUtil.toBigDecimal(currentStockTv.getText().toString());
            if (useBuyPrice) {
                BigDecimal price = NumberUtil.toBigDecimal(currentPriceTv.getText().toString());
                totalQty = CurrencyConfig.symbol + NumberUtil.format(price.multiply(qty));
            } else {
                if ("outboundProduct".equals(tagFrom)) {
                    if (!product.hasEditOutboundPrice()) {
                        totalQty = "***";
                    } else {
                        BigDecimal price = NumberUtil.toBigDecimal(currentPriceTv.getText().toString());
                        totalQty = CurrencyConfig.symbol + NumberUtil.format(price.multiply(qty));
                    }
                } else {
                    totalQty = CurrencyConfig.symbol + NumberUtil.format(product.getSdkProduct().getSellPrice().multiply(qty));
                }
            }
            totalCurrentPriceTv.setText(totalQty);
        }
    }

    /**
     * Returns false only in mode 4, when not adding, and when the product quantity differs from
     * its batch sum, for example 5 against batches 3 and 1; a product without batches always
     * passes.
     */
    private boolean checkBatchQty() {
        if (product != null && ListUtil.isNotEmpty(product.getProductBatches())) {
            BigDecimal tempChangeQty = BigDecimal.ZERO;
            for (SdkProductBatch productBatch : product.getProductBatches()) {
                tempChangeQty = tempChangeQty.add(productBatch.getQty());
            }
            if (AppState.session.mode == 4) {
                if (product.getQty().compareTo(tempChangeQty) != 0 && !addProduct) {
                    showToast(R.string.check_flow_out_batch_qty);
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 79:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // Photo results replace both lists wholesale and redraw the thumbnails.
                        photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                        photoIds = data.getIntegerArrayListExtra("SELECTED_PHOTO_IDS");
                        refreshPhotos();
                    }
                }
                break;
            case 270:
                if (resultCode == RESULT_OK) {
                    // Serial-number results replace the whole product; only the serial count is
                    // refreshed from it.
                    product = (Product) data.getSerializableExtra("entity");
                    refreshSnCount();
                }
                break;
            case 311:
                if (resultCode == RESULT_OK) {
                    product = (Product) data.getSerializableExtra("product");
                    refreshSnCount();
                }
                break;
            case 169:
                if (resultCode == RESULT_OK) {
                    supplier = (SdkSupplier) data.getSerializableExtra("supplier");
                    if (supplier != null) {
                        remarkTv.setText(supplier.getName());
                    }
                }
                break;
            case 75:
                if (resultCode == RESULT_OK) {
                    int position = data.getIntExtra("defaultPosition", 0);
                    // The returned index is looked up in the areaRules list loaded in onCreate and
                    // becomes the product's area.
                    area = areaRules.get(position);
                    product.setProductArea(area);
                    areaTv.setText(area.getAreaName());
                }
                break;
            case 316:
                if (resultCode == RESULT_OK) {
                    product = (Product) data.getSerializableExtra("entity");
                    // Batch results replace the product and show the first batch's number.
                    if (product != null && ListUtil.isNotEmpty(product.getProductBatches())) {
                        batchNoTv.setText(product.getProductBatches().get(0).getProductBatch().getBatchNo());
                        if (AppState.session.mode == 4 && addProduct) {
                            // 新建商品选择批次后，不经过输入过滤，直接用批次数量之和给库存赋值
                            currentStockTv.setFilters(new InputFilter[0]);
                            BigDecimal qty = BigDecimal.ZERO;
                            for (SdkProductBatch batch : product.getProductBatches()) {
                                qty = qty.add(batch.getQty());
                            }
                            currentStockTv.setText(NumberUtil.formatQuantity(qty));
                            currentStockTv.setFilters(new InputFilter[]{qtyFilter});
                        }
                    }
                }
                return;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware keys go to the visible number keyboard first; only keys it does not consume
        // reach the default handling.
        if (keyboard.isVisible()) {
            if (keyboard.onKeyDown(keyCode)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Looks up images cached for the product's barcode; the last one with a path and cover flag 1
     * wins, its path is normalised and prefixed with the image URL prefix, and without one a null
     * URL leaves the default image.
     */
    private void loadCoverImage() {
        final List<SdkProductImage> imageList = ProductImageCache.getInstance().queryImages("barcode=?", new String[]{sdkProduct.getBarcode()});
        SdkProductImage cover = null;
        if (imageList.size() > 0) {
            for (SdkProductImage image : imageList) {
                if (!TextUtils.isEmpty(image.getPath()) && image.getIsCover() == 1) {
                    image.setPath(ImageUrlUtil.fixImagePath(image.getPath()));
                    cover = image;
                }
            }
        }

        String imageUrl = cover != null ? cover.getPath() : null;
        img.setDefaultImageResId(DisplayUtil.getDefaultProductImage());
        img.setErrorImageResId(DisplayUtil.getDefaultProductImage());
        if (StringUtil.isEmpty(imageUrl)) {
            img.setImageUrl(null, ManagerApp.getImageLoader());
        } else {
            imageUrl = ApiConfig.imageUrlPrefix + cover.getPath();
            img.setImageUrl(imageUrl, ManagerApp.getImageLoader());
        }
    }

    /**
     * Fills the screen from a product: units and the selected unit come from ProductUnitHelper,
     * whose flag is true only when tagFrom is the empty string.
     */
    public void loadProduct(Product product) {
        this.product = product;
        sdkProduct = product.getSdkProduct();
        lastInputQty = product.getQty();
        Logger.debug("PopProductCheck lastInputQty = " + lastInputQty);
        Logger.debug("PopProductCheck checkZero = " + AppState.session.checkZero);

        Pair<List<SdkProductUnit>, SdkProductUnit> pair = ProductUnitHelper.getUnits(product, "".equals(tagFrom));
        units = pair.getFirst();
        selectedUnit = pair.getSecond();

        if (AppState.session.checkZero) {
            titleTv.setText(R.string.menu_product_check_zero);
        }

        String input = null;
        // Starting quantity: the stored quantity if any; otherwise 0 in check-zero sessions or
        // without stock auth, else the current stock.
        if (lastInputQty == null) {
            input = AppState.session.checkZero || !showStock ? "0" : NumberUtil.format(sdkProduct.getStock());
        } else {
            input = NumberUtil.format(lastInputQty);
        }
        if (AppConfig.batchEnabled && ProductCommonAttributeDao.getInstance().isEnableBatch(product.getSdkProduct().getUid())) {
            batchNoRl.setVisibility(View.VISIBLE);
            // When adding a batch-enabled product with no batches, the first enabled batch the
            // query returns with stock above zero is attached and given the starting quantity.
            if (addProduct && ListUtil.isEmpty(product.getProductBatches())) {
                List<SdkProductBatch> batches = ProductBatchDao.getInstance().query(
                        "productUid=? and enabled=? and currentStock>?", new String[]{product.getSdkProduct().getUid() + "", "1", "0"});
                if (ListUtil.isNotEmpty(batches)) {
                    SdkProductBatch batch = batches.get(0);
                    batch.setQty(lastInputQty != null ? lastInputQty : NumberUtil.toBigDecimal(input));
                    product.setProductBatches(Collections.singletonList(batch));
                }
            }
        }
        Logger.debug("input = " + input);
        // The text is set before qtyFilter is installed, so the starting value is not run through
        // batch allocation.
        currentStockTv.setText(input);
        currentStockTv.setActivated(true);
        currentStockTv.setFilters(new InputFilter[]{qtyFilter});

        boolean checkFlowIn = false;
        // The product counts as already checked in when an equal product is in the session list,
        // or always for FlowInNew; in mode 4 an unmatched product shows its flow-out price instead
        // of buy price.
        for (Product productCheckIn : AppState.session.products) {
            if (productCheckIn.getSdkProduct().equals(product.getSdkProduct())) {
                checkFlowIn = true;
                break;
            }
        }
        if ("FlowInNew".equals(tagFrom)) {  // 存货
            checkFlowIn = true;
        }
        BigDecimal price = product.getSdkProduct().getBuyPrice();
        if (AppState.session.mode == 4 && !checkFlowIn) {
            price = sdkProduct.getFlowOutPrice();
        }

        if ("outboundProduct".equals(tagFrom)) {
            BigDecimal price2 = product.getOutboundPrice();
            BigDecimal totalPrice = price2.multiply(product.getQty());

            // Outbound price and total are shown when useBuyPrice is set, the price type is
            // neither purchase nor last buy price, or the price was edited; otherwise both read
            // ***.
            if (useBuyPrice || ((priceType != PriceType.PURCHASE_PRICE.ordinal() && priceType != PriceType.LAST_BUY_PRICE
                    .ordinal()) || product.hasEditOutboundPrice())) {
                currentPriceTv.setText(NumberUtil.format(price2));
                totalCurrentPriceTv.setText(CurrencyConfig.symbol + NumberUtil.format(totalPrice));
            } else {
                currentPriceTv.setText("***");
                totalCurrentPriceTv.setText("***");
            }
        } else {
            currentPriceTv.setText(NumberUtil.format(price));
        }
        if (ListUtil.isNotEmpty(product.getProductBatches())) {
            batchNoTv.setText(product.getProductBatches().get(0).getProductBatch().getBatchNo());
        }

        boolean checkSeeStock = AppState.hasAuth(1369619075620456481L);

        // Without the stock auth the stock field shows ** instead of a number.
        stockTv.setText(checkSeeStock ? NumberUtil.format(sdkProduct.getStock()) : "**");

        loadCoverImage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppConfig.deviceType == 4) {
            applyImmersiveMode();
        }
    }

    /**
     * Shows serial count over quantity plus gift for serial-enabled products; 2 serials with
     * quantity 3 and gift 1 read 2/4.
     */
    private void refreshSnCount() {
        if (product.getEnableSn() != null && product.getEnableSn() == 1) {
            List<?> sns = product.getSdkProduct().getProductSns();
            BigDecimal qty = NumberUtil.toBigDecimal(currentStockTv.getText().toString()).add(NumberUtil.toBigDecimal(giftQty));
            int snCount = sns == null ? 0 : sns.size();
            snTv.setText(snCount + "/" + qty.toPlainString());
        }
    }

    /**
     * The add tile shows the photo count out of 5 once photos exist, otherwise the add-picture
     * label.
     */
    private void addAddPhotoButton(LinearLayout llContainer) {
        View viewAdItem = LayoutInflater.from(PopProductCheckWithStockActivity.this).inflate(R.layout.item_add_view, null, false);
        ImageView ivAddBtn = viewAdItem.findViewById(R.id.iv_ad_icon);
        TextView tvAdText = viewAdItem.findViewById(R.id.tv_add);
        ivAddBtn.setBackgroundResource(R.drawable.photo_picker_add_photo);
        if (photos != null && photos.size() > 0) {
            tvAdText.setText(photos.size() + "/5");
        } else {
            tvAdText.setText(getString(R.string.add_picture));
        }
        viewAdItem.setOnClickListener(view -> openPhotoPicker(view));
        llContainer.addView(viewAdItem);
    }

    /**
     * The picker is limited to 5 photos and receives both current lists so earlier choices stay
     * selected.
     */
    private void openPhotoPicker(View view) {
        Intent mIntent = new Intent().setClassName(PopProductCheckWithStockActivity.this, "cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.PhotoPickerActivity");
        mIntent.putExtra("column", 4);
        mIntent.putExtra("MAX_COUNT", 5);
        mIntent.putExtra("SHOW_CAMERA", true);
        mIntent.putExtra("SHOW_GIF", true);
        mIntent.putExtra("SELECTED_PHOTOS", photos);
        mIntent.putExtra("SELECTED_PHOTO_IDS", photoIds);
        mIntent.putExtra("ARG_TARGET", 1);
        PayNavigator.toPhotoPicker(PopProductCheckWithStockActivity.this, mIntent);
    }

    /**
     * Rebuilds the thumbnails; each is decoded at a quarter of its width and height, and the add
     * tile is appended while fewer than 5 photos exist.
     */
    private void refreshPhotos() {
        if (photoMdfLl != null) {
            photoMdfLl.removeAllViews();
        }
        if (ListUtil.isNotEmpty(photos)) {
            for (int j = 0; j < photos.size(); j++) {
                View viewShowItem = LayoutInflater.from(PopProductCheckWithStockActivity.this).inflate(R.layout.item_photo_show, null, false);
                ImageView ivShow = viewShowItem.findViewById(R.id.iv_product_add);
                ImageView ivShowIcon = viewShowItem.findViewById(R.id.iv_product_del);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                Logger.debug("inSampleSize   " + photos.get(j) + "  ");
                ivShow.setImageBitmap(BitmapFactory.decodeFile(photos.get(j), options));
                // The loop index is copied so the delete listener removes the entry at this
                // thumbnail's position from both lists before redrawing.
                int position = j;
                ivShowIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        photos.remove(position);
                        photoIds.remove(position);
                        refreshPhotos();
                    }
                });
                photoMdfLl.addView(viewShowItem);
            }
        }
        if (photos == null || photos.size() < 5) {
            addAddPhotoButton(photoMdfLl);
        }
    }
}
