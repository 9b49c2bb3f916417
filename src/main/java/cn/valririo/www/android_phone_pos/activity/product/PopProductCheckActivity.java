/*
 * Lets the user edit one product's quantity, price, gift quantity, unit, supplier, serial numbers,
 * batch, stock position, area and photos in a popup, then returns the edited Product to the
 * caller. onCreate reads the Product and a tag_from string from the Intent, binds the views and
 * calls bindProduct to fill them. It then shows, hides or relabels rows according to that tag. A
 * shared number keyboard fragment types into whichever TextView onClick last selected. The
 * keyboard's input callback recomputes the total and the serial count. Its action callback checks
 * the values, copies them into the Product and finishes with RESULT_OK. Sub-screens report back
 * through onActivityResult, which updates the same Product.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import cn.leapad.valririo.sync.entity.SyncProductStockPositionRule;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.GenNumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.IndustryCheckKt;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductBatch;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkSupplier;

import common.DisplayUtil;
import common.PayNavigator;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import app.outbound.PriceType;

import kotlin.Pair;

import app.printer.config.AppConfig;
import app.printer.config.CurrencyConfig;
import app.printer.config.AppState;

import settings.PosSettings;

import checker.StockChecker;

import dao.StockPositionRuleDao;
import app.dao.ProductCommonAttributeDao;

import app.dao.DatabaseProvider;

import log.Logger;

import unit.ProductUnitHelper;

/**
 * Most behaviour branches on fromTag, compared against fixed string literals such as FlowInNew or
 * outboundProduct. A tag that matches none of them skips every tag-specific branch in onCreate,
 * onClick and the keyboard action.
 */
public class PopProductCheckActivity extends PopBaseActivity {

    /**
     * The Product being edited and returned in the result. onActivityResult replaces it with new
     * objects for results 270, 311 and 316. sdkProduct is not reassigned at that point, so it
     * keeps the SdkProduct of the object loaded earlier.
     */
    private Product checkProduct;

    /**
     * The quantity the Product already carried when the popup opened. When it is null, bindProduct
     * picks a starting value from checkZero and showStock.
     */
    private BigDecimal lastInputQty;
    /**
     * Set in onCreate from an AppState.hasAuth check before bindProduct runs, because bindProduct
     * reads this field when lastInputQty is null. The local variable of the same name inside
     * bindProduct is a separate value.
     */
    private boolean showStock = false;
    private String fromTag = "";
    private int supplierType = 0;
    private boolean canEditQty = true;
    /**
     * An ordinal of PriceType. Only the outboundProduct tag replaces the default from the Intent.
     * Together with showPriceAmount and hasEditOutboundPrice, it decides whether outbound prices
     * are shown or masked as ***.
     */
    private int priceType = PriceType.LAST_BUY_PRICE.ordinal();
    /**
     * Evaluated once when the activity object is created. When true, every total is price field
     * times quantity and is never masked.
     */
    private boolean showPriceAmount = AppState.hasAuth(1376879633495704861L);

    /**
     * Echoed back unchanged as the position extra, so the caller can find the list row it opened.
     */
    private int listPosition = -1;
    private List<SdkProductUnit> productUnits;
    private SdkProductUnit selectedUnit;
    private SdkProduct sdkProduct;
    private SdkSupplier supplier;
    /**
     * Created in onCreate. refreshTotalPrice, onClick and onKeyDown dereference it without a null
     * check, so they rely on onCreate having got past the missing-product exit.
     */
    private GenNumberKeyboardFragment keyboardFragment;
    private long supplierUid;
    private List<SyncProductAreaRule> areaRules = new ArrayList<>();
    /**
     * Both the area chooser and the stock-position chooser return request code 75. This flag, set
     * just before each launch, tells onActivityResult which list the returned index belongs to.
     */
    private boolean isAreaSelection = false;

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

    @Bind(R.id.stock_position_rl)
    RelativeLayout stockPositioRl;
    @Bind(R.id.stock_position_tv)
    TextView stockPositionTv;

    @Bind(R.id.sales_price_tv)
    TextView salesPriceTv;
    @Bind(R.id.sales_price)
    TextView salesPrice;
    @Bind(R.id.inventory_num_tv)
    TextView inventoryNumTv;
    @Bind(R.id.inventory_num)
    TextView inventoryNum;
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
    private boolean addPhotos = false;
    /**
     * photoPaths and photoIds are parallel lists: entry i of one belongs to entry i of the other.
     * Removal in refreshPhotos deletes the same index from both to keep them aligned.
     */
    private ArrayList<String> photoPaths = new ArrayList<>();
    private ArrayList<Integer> photoIds = new ArrayList<>();

    /**
     * Gift quantity kept as text. It may be null until the gift buttons, the Intent
     * (FlowSyncDetialActivity) or the keyboard action set it.
     */
    private String giftQty;

    /**
     * Loaded fresh each time the stock-position row is clicked. The index returned from the
     * chooser is valid against this list only as long as it is not reloaded in between.
     */
    private ArrayList<SyncProductStockPositionRule> stockPositionRules;
    private SyncProductAreaRule productArea;

    /**
     * Appends the tile that opens the photo picker. Its label shows the count against the limit of
     * five, for example 2/5 with two photos, or the add-picture text when there are none.
     */
    private void addAddPhotoButton(LinearLayout linearLayout) {
        LayoutInflater inflater = LayoutInflater.from(PopProductCheckActivity.this);
        View itemView = inflater.inflate(R.layout.item_add_view, null, false);
        ImageView iv = (ImageView) itemView.findViewById(R.id.iv_ad_icon);
        TextView tv = itemView.findViewById(R.id.tv_add);
        iv.setBackgroundResource(R.drawable.photo_picker_add_photo);
        if (photoPaths != null && photoPaths.size() > 0) {
            tv.setText(photoPaths.size() + "/" + 5);
        } else {
            tv.setText(getString(R.string.add_picture));
        }
        itemView.setOnClickListener(v -> openPhotoPicker(v));
        linearLayout.addView(itemView);
    }

    /**
     * Changes the quantity text by one step and refreshes the total and the serial count. Mode 0
     * adds one. Mode 1 subtracts one, but returns early at zero or below, so 0 stays 0 and nothing
     * else is refreshed. Any other mode leaves the quantity unchanged and only refreshes the
     * dependent text.
     */
    private void adjustQty(int mode) {
        BigDecimal qty = NumberUtil.toBigDecimal(currentStockTv.getText().toString());
        if (mode == 0) {
            qty = qty.add(BigDecimal.ONE);
        } else if (mode == 1) {
            if (qty.compareTo(BigDecimal.ZERO) <= 0) {
                return;
            } else {
                qty = qty.subtract(BigDecimal.ONE);
            }
        }

        currentStockTv.setText(NumberUtil.format(qty));
        String amount;
        // The total comes from one of three sources. With showPriceAmount it is the price field
        // times the quantity, for example 2.50 × 4 = 10.00. For outboundProduct it is masked
        // unless the price may be shown. Otherwise it is the product's sell price times the
        // quantity.
        if (showPriceAmount) {
            BigDecimal price = NumberUtil.toBigDecimal(currentPriceTv.getText().toString());
            amount = CurrencyConfig.symbol + NumberUtil.formatAmount(price.multiply(qty));
        } else if ("outboundProduct".equals(fromTag)) {
            boolean checkPrice = true;
            // A price the user has typed counts as editable even under a masked price type,
            // because refreshTotalPrice sets hasEditOutboundPrice when the price field is edited.
            if (!checkProduct.hasEditOutboundPrice()) {
                //不能修改流出价格 && (最新进价或者进货价)
                if (priceType == PriceType.LAST_BUY_PRICE.ordinal() || priceType == PriceType.PURCHASE_PRICE.ordinal()) {
                    checkPrice = false;
                }
            }

            if (checkPrice) {
                BigDecimal price = NumberUtil.toBigDecimal(currentPriceTv.getText().toString());
                amount = CurrencyConfig.symbol + NumberUtil.format(price.multiply(qty));
            } else {
                amount = "***";
            }
        } else {
            amount = CurrencyConfig.symbol + NumberUtil.formatAmount(checkProduct.getSdkProduct().getSellPrice().multiply(qty));
        }
        totalCurrentPriceTv.setText(amount);

        // The serial count shows quantity plus gift, so it must follow every quantity change.
        refreshSnText();
    }

    /**
     * Sends the current selections so the picker opens with them already chosen. MAX_COUNT 5
     * matches the limit that refreshPhotos and addAddPhotoButton enforce. The picker's answer
     * comes back in onActivityResult under the same SELECTED_PHOTOS and SELECTED_PHOTO_IDS keys.
     */
    private void openPhotoPicker(View v) {
        Intent intent = new Intent().setClassName(PopProductCheckActivity.this, "cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.PhotoPickerActivity");
        intent.putExtra("column", 4);
        intent.putExtra("MAX_COUNT", 5);
        intent.putExtra("SHOW_CAMERA", true);
        intent.putExtra("SHOW_GIF", true);
        intent.putExtra("SELECTED_PHOTOS", photoPaths);
        intent.putExtra("SELECTED_PHOTO_IDS", photoIds);
        intent.putExtra("ARG_TARGET", 1);
        PayNavigator.toPhotoPicker(PopProductCheckActivity.this, intent);

    }

    /**
     * Lists the batch numbers as bracketed items, for example [A1] [B2] . With a null product or
     * no batches, the text is left as it was.
     */
    private void showBatchNos(Product product) {
        if (product != null && ListUtil.isNotEmpty(product.getProductBatches())) {
            StringBuilder sb = new StringBuilder();
            for (SdkProductBatch sdkProductBatch : product.getProductBatches()) {
                sb.append("[").append(sdkProductBatch.getProductBatch().getBatchNo()).append("] ");
            }
            batchNoTv.setText(sb.toString());
        }
    }

    /**
     * Only for serial-tracked products (enableSn equal to 1). Shows the number of serials entered
     * against quantity plus gift: 2 serials, quantity 3 and gift 1 give 2/4.
     */
    private void refreshSnText() {
        if (checkProduct.getEnableSn() != null && checkProduct.getEnableSn() == 1) {
            List existedSns = checkProduct.getSdkProduct().getProductSns();
            BigDecimal qty = NumberUtil.toBigDecimal(currentStockTv.getText().toString()).add(NumberUtil.toBigDecimal(giftQty));
            int snSize = existedSns == null ? 0 : existedSns.size();
            snTv.setText(snSize + "/" + qty.toPlainString());
        }
    }


    /**
     * Runs after each keystroke and reacts only for FlowInNew and outboundProduct. Which field the
     * keyboard is typing into decides the direction of the calculation.
     */
    private void refreshTotalPrice() {
        if ("FlowInNew".equals(fromTag)) {
            // When the total itself is being typed, the unit price is derived from it instead of
            // the other way round.
            if (keyboardFragment.getInputView() == totalCurrentPriceTv) {
                //反向计算进货价
                BigDecimal totalPrice = NumberUtil.toBigDecimal(totalCurrentPriceTv.getText().toString());
                BigDecimal qty = NumberUtil.toBigDecimal(currentStockTv.getText().toString());
                // Divides at scale 9 with HALF_EVEN rounding: a total of 10 over a quantity of 3
                // gives 3.333333333 before formatPrice. A zero quantity yields a price of zero,
                // which avoids a division by zero.
                BigDecimal price = qty.signum() == 0 ? BigDecimal.ZERO : totalPrice.divide(qty, 9, RoundingMode.HALF_EVEN);
                currentPriceTv.setText(NumberUtil.formatPrice(price));
                return;
            }
        }
        if ("outboundProduct".equals(fromTag) || "FlowInNew".equals(fromTag)) {
            if (keyboardFragment.getInputView() == currentStockTv
                    || keyboardFragment.getInputView() == currentPriceTv) {
                if ("outboundProduct".equals(fromTag)) {
                    if (keyboardFragment.getInputView() == currentPriceTv) {
                        // Once the outbound price has been typed, it counts as edited, which
                        // unmasks the price and the total from here on.
                        checkProduct.setHasEditOutboundPrice(true);
                    }
                }
                BigDecimal qty = NumberUtil.toBigDecimal(currentStockTv.getText().toString());
                String amount;
                if (showPriceAmount) {
                    BigDecimal totalPrice = NumberUtil.toBigDecimal(currentPriceTv.getText().toString()).multiply(qty);
                    amount = CurrencyConfig.symbol + NumberUtil.formatAmount(totalPrice);
                } else if ("outboundProduct".equals(fromTag)) {
                    if (!checkProduct.hasEditOutboundPrice()) {
                        amount = ("***");
                    } else {
                        BigDecimal totalPrice = NumberUtil.toBigDecimal(currentPriceTv.getText().toString()).multiply(qty);
                        amount = CurrencyConfig.symbol + NumberUtil.format(totalPrice);
                    }
                } else {
                    BigDecimal totalPrior = checkProduct.getSdkProduct().getSellPrice().multiply(qty);
                    amount = CurrencyConfig.symbol + NumberUtil.formatAmount(totalPrior);
                }
                totalCurrentPriceTv.setText(amount);
            }
        }
    }


    /**
     * Fills the quantity, price, sales price, inventory, batch and area views from product and
     * sets the unit fields. It must run after ButterKnife.bind, because it writes to bound views.
     * It must also run after fromTag, priceType and showStock are set, because it reads them.
     */
    public void bindProduct(Product product) {
        checkProduct = product;
        sdkProduct = checkProduct.getSdkProduct();
        lastInputQty = checkProduct.getQty();
        Logger.debug("PopProductCheck lastInputQty = " + lastInputQty);
        Logger.debug("PopProductCheck checkZero = " + AppState.session.checkZero);
        //获取商品的单位信息
        boolean needPrimaryUnit = "".equals(fromTag);
        Pair<List<SdkProductUnit>, SdkProductUnit> unitSorts = ProductUnitHelper.getUnits(product, needPrimaryUnit);
        productUnits = unitSorts.getFirst();
        selectedUnit = unitSorts.getSecond();
        if (AppState.session.checkZero == true) {
            titleTv.setText(R.string.menu_product_check_zero);
        }

        String input;
        // A null lastInputQty means no quantity has been entered yet. A zero check then starts at
        // 0, stock-visible users start at the current stock, and everyone else starts at 0. A
        // stored quantity always wins.
        if (lastInputQty == null) {
            if (AppState.session.checkZero == true) {
                input = "0";
            } else if (showStock) {
                input = NumberUtil.format(sdkProduct.getStock());
            } else {
                input = "0";
            }
        } else {
            input = NumberUtil.format(lastInputQty);
        }

        Logger.debug("input = " + input);
        currentStockTv.setText(input);
        currentStockTv.setActivated(true);

        boolean inCart = false;
        // Decides whether the product already sits in the session's product list, by comparing
        // SdkProduct with equals.
        for (Product cartProdcut : AppState.session.products) {
            if (cartProdcut.getSdkProduct().equals(product.getSdkProduct())) {
                inCart = true;
                break;
            }
        }

        if ("FlowInNew".equals(fromTag)) {
            inCart = true;
        }
        BigDecimal buyPrice = product.getSdkProduct().getBuyPrice();
        // In session mode 4, a product not yet in the list starts from its flow-out price instead
        // of its buy price. FlowInNew forces inCart to true, so it always keeps the buy price.
        if (AppState.session.mode == 4) {
            if (!inCart) {
                buyPrice = sdkProduct.getFlowOutPrice();
            }
        }

        if ("outboundProduct".equals(fromTag)) {
            BigDecimal outboundPrice = product.getOutboundPrice();
            BigDecimal totalPrice = outboundPrice.multiply(product.getQty());
            // Masked only when all three conditions hold: amounts are not shown, the price type is
            // purchase or last buy, and the price has not been edited. For example, LAST_BUY_PRICE
            // with an unedited price shows *** in both fields.
            if (showPriceAmount == false
                    && (priceType == PriceType.PURCHASE_PRICE.ordinal() || priceType == PriceType.LAST_BUY_PRICE.ordinal()) && product.hasEditOutboundPrice() == false) {
                currentPriceTv.setText("***");
                totalCurrentPriceTv.setText("***");
            } else {
                currentPriceTv.setText(NumberUtil.format(outboundPrice));
                totalCurrentPriceTv.setText(CurrencyConfig.symbol + NumberUtil.format(totalPrice));
            }
        } else {
            currentPriceTv.setText(NumberUtil.formatPrice(buyPrice));
        }


        if (PosSettings.isShowSalesPrice()) {
            salesPriceTv.setVisibility(View.VISIBLE);
            salesPrice.setVisibility(View.VISIBLE);
            // The sales price uses a fixed currency sign here rather than CurrencyConfig.symbol.
            salesPrice.setText("\uffe5" + NumberUtil.format(sdkProduct.getSellPrice()));
        } else {
            salesPriceTv.setVisibility(View.GONE);
            salesPrice.setVisibility(View.GONE);
        }

        // Row visibility follows the setting, while the value follows the auth check, so a visible
        // row can still show ***.
        boolean showStock = PosSettings.isShowInventory();
        if (showStock) {
            inventoryNumTv.setVisibility(View.VISIBLE);
            inventoryNum.setVisibility(View.VISIBLE);
            if (AppState.hasAuth(1369619075620456481L)) {
                inventoryNum.setText(NumberUtil.format(sdkProduct.getStock()));
            } else {
                inventoryNum.setText("***");
            }
        } else {
            inventoryNumTv.setVisibility(View.GONE);
            inventoryNum.setVisibility(View.GONE);

        }

        showBatchNos(product);

        // The area row starts hidden and appears only when product areas are in use. The product's
        // own area wins, and AppState.defaultArea fills in when it has none.
        areaRl.setVisibility(View.GONE);
        if (AppConfig.useProductArea()) {
            areaRl.setVisibility(View.VISIBLE);
            areaRules = DatabaseProvider.areaRuleTable.queryByAccount(AppState.getAccount());
            if (product.getProductArea() != null) {
                productArea = product.getProductArea();
            } else {
                productArea = AppState.defaultArea;
            }
            areaTv.setText(productArea.getAreaName());
        }
    }

    /**
     * Simulates a tap on the quantity row, so the keyboard targets the quantity and only that row
     * is highlighted before the base class loads.
     */
    @Override
    protected boolean loadData() {
        currentStockLl.performClick();
        return super.loadData();
    }

    /**
     * Dispatches on the request code. Requests 270 and 311 replace checkProduct with the returned
     * product and refresh the serial count. Request 316 replaces it and redraws the batch list.
     * Request 169 stores the chosen supplier.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 169) {
            if (resultCode == RESULT_OK) {
                supplier = (SdkSupplier) data.getSerializableExtra("supplier");
                if (supplier != null) {
                    remarkTv.setText(supplier.getName());
                }
            }
        } else if (requestCode == 270) {
            if (resultCode == RESULT_OK) {
                checkProduct = (Product) data.getSerializableExtra("entity");
                refreshSnText();
            }

        } else if (requestCode == 311) {
            if (resultCode == RESULT_OK) {
                checkProduct = (Product) data.getSerializableExtra("product");
                refreshSnText();
            }

        } else if (requestCode == 316) {
            if (resultCode == RESULT_OK) {
                checkProduct = (Product) data.getSerializableExtra("entity");
                showBatchNos(checkProduct);

            }

        } else if (requestCode == 75) {
            // Request 75 comes from either chooser. A position of -1 means nothing was chosen.
            if (data != null) {
                int position = data.getIntExtra("defaultPosition", -1);
                if (position != -1) {
                    //改变位置
                    if (!isAreaSelection && stockPositionRules.size() > position) {
                        checkProduct.getSdkProduct().setStockPosition(stockPositionRules.get(position).getParameterName());
                        stockPositionTv.setText(checkProduct.getSdkProduct().getStockPosition());
                    } else if (isAreaSelection && areaRules.size() > position) {
                        productArea = areaRules.get(position);
                        checkProduct.setProductArea(productArea);
                        areaTv.setText(productArea.getAreaName());
                    }

                }
            }


        } else if (requestCode == 79 && resultCode == RESULT_OK && data != null) {
            photoPaths = data.getStringArrayListExtra("SELECTED_PHOTOS");
            photoIds = data.getIntegerArrayListExtra("SELECTED_PHOTO_IDS");
            refreshPhotos();
        }
    }

    @OnClick(value = {R.id.close_ib, R.id.unit_ll, R.id.current_stock_ll, R.id.current_price_ll, R.id.sub_iv,
            R.id.add_iv, R.id.remark_rl, R.id.total_price_ll, R.id.sn_rl, R.id.gift_qty_tv, R.id.gift_add_iv,
            R.id.gift_sub_iv, R.id.batch_no_rl, R.id.stock_position_rl, R.id.area_rl})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.area_rl:
                List<String> areaList = new ArrayList<>();
                // selectIndex stays 0 when the current area matches no rule, so the chooser then
                // preselects the first entry.
                int selectIndex = 0;
                for (int i = 0; i < areaRules.size(); i++) {
                    SyncProductAreaRule rule = areaRules.get(i);
                    areaList.add(rule.getAreaName());
                    if (rule.getUid() == productArea.getUid()) {
                        selectIndex = i;
                    }

                }
                isAreaSelection = true;
                PayNavigator.startSelectActivity(this, getString(R.string.stall), areaList.toArray(new String[0]), selectIndex, true);
                break;
            case R.id.gift_qty_tv:
                // Points the keyboard at the gift field. Unlike the quantity and price rows, this
                // does not deselect the other rows.
                keyboardFragment.setInputView(giftQtyTv);

                giftLl.setSelected(true);
                giftQtyTv.setActivated(true);
                break;
            case R.id.gift_sub_iv:
                // giftQty keeps the text read before the change. The keyboard action reads the
                // field again for FlowInNew before saving it.
                giftQty = giftQtyTv.getText().toString();
                BigDecimal gift = NumberUtil.toBigDecimal(giftQty);
                // The gift quantity never drops below zero: 2 becomes 1, while 0 stays 0.
                if (gift.signum() > 0) {
                    gift = gift.subtract(BigDecimal.ONE);
                }
                giftQtyTv.setText(NumberUtil.format(gift));

                break;
            case R.id.gift_add_iv:
                giftQty = giftQtyTv.getText().toString();
                gift = NumberUtil.toBigDecimal(giftQty);
                gift = gift.add(BigDecimal.ONE);
                giftQtyTv.setText(NumberUtil.format(gift));

                break;
            case R.id.batch_no_rl:
                // The batch screen gets 1 for every tag except FlowInNew, which gets 0.
                int isFromStock = !"FlowInNew".equals(fromTag) ? 1 : 0;
                PayNavigator.toProductBatch(activity, checkProduct, isFromStock);
                break;
            case R.id.unit_ll:
                showUnitPopup();
                break;
            case R.id.sn_rl:
                // In session mode 4, serials are edited directly on the product. Otherwise the
                // current quantity is first written into checkProduct, so the serial input screen
                // sees the quantity on screen together with giftQty.
                if (AppState.session.mode == 4) {
                    PayNavigator.toProductSnEdit(this.activity, checkProduct);
                } else {
                    BigDecimal editQty = NumberUtil.toBigDecimal(currentStockTv.getText().toString());
                    checkProduct.setQty(editQty);
                    Intent intent = new Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.product.PopSerialNumberInputActivity");
                    intent.putExtra("entity", checkProduct);
                    intent.putExtra("giftQty", giftQty);
                    PayNavigator.toSerialNumberInput(this, intent);
                }
                break;
            case R.id.close_ib:
                setResult(RESULT_CANCELED);
                finish();
                break;
            // Exactly one of the three editable rows is highlighted at a time. Each of these cases
            // selects its own row and clears the other two.
            case R.id.current_stock_ll:
                keyboardFragment.setInputView(currentStockTv);

                currentStockLl.setSelected(true);
                currentStockTv.setActivated(true);

                currentPriceLl.setSelected(false);
                currentPriceTv.setActivated(false);

                totalPriceLl.setSelected(false);
                totalCurrentPriceTv.setActivated(false);
                break;
            case R.id.current_price_ll:

                // For FlowSyncDetialActivity the price row shows the gift quantity as a fixed
                // value, so tapping it does nothing.
                if ("FlowSyncDetialActivity".equals(fromTag)) {
                    return;
                }

                // Editing the price needs this auth id. Without it a toast is shown and the
                // keyboard target stays unchanged.
                if (AppState.hasAuth(1350603183915852799L) == false) {
                    showToast(R.string.no_edit_jurisdiction);
                    return;
                }

                keyboardFragment.setInputView(currentPriceTv);

                currentStockLl.setSelected(false);
                currentStockTv.setActivated(false);

                totalPriceLl.setSelected(false);
                totalCurrentPriceTv.setActivated(false);

                currentPriceLl.setSelected(true);
                currentPriceTv.setActivated(true);
                break;
            case R.id.sub_iv:
                adjustQty(1);
                break;
            case R.id.add_iv:
                adjustQty(0);
                break;
            case R.id.remark_rl:
                if ("FlowInNew".equals(fromTag) || "outboundProduct".equals(fromTag)) {
                    PayNavigator.toSupplierSelect(this, supplier, sdkProduct.getUid(), supplierUid, fromTag);
                } else {
                    PayNavigator.toSupplierChoose(this, supplier);
                }
                break;
            case R.id.total_price_ll:

                // Typing the total is offered only for FlowInNew, where refreshTotalPrice turns it
                // back into a unit price.
                if (!"FlowInNew".equals(fromTag)) {
                    return;
                }

                if (AppState.hasAuth(1350603183915852799L) == false) {
                    showToast(R.string.no_edit_jurisdiction);
                    return;
                }

                keyboardFragment.setInputView(totalCurrentPriceTv);
                totalPriceLl.setSelected(true);
                totalCurrentPriceTv.setActivated(true);

                currentStockLl.setSelected(false);
                currentStockTv.setActivated(false);

                currentPriceLl.setSelected(false);
                currentPriceTv.setActivated(false);
                break;
            case R.id.stock_position_rl:
                // Reloads all stock-position rules with no filter. An empty list shows a toast
                // instead of opening the chooser.
                stockPositionRules = StockPositionRuleDao.getInstance().query(null, null);
                if (stockPositionRules.isEmpty()) {
                    showToast(R.string.stock_position_empty);
                    return;
                }
                String[] stockPositions = new String[stockPositionRules.size()];
                String mStockPosition = checkProduct.getSdkProduct().getStockPosition();
                // Stays -1 when the product's current position matches no rule name, so the
                // chooser opens with no item preselected.
                int defaultPosition = -1;
                for (int i = 0; i < stockPositionRules.size(); i++) {
                    String ruleName = stockPositionRules.get(i).getParameterName();
                    stockPositions[i] = ruleName;
                    if (ruleName.equals(mStockPosition)) {
                        defaultPosition = i;
                    }
                }
                isAreaSelection = false;
                PayNavigator.toSingleChoiceWithExtra(this, getString(R.string.stock_position_acquiring), stockPositions, defaultPosition,
                        false, null);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkProduct = (Product) getIntent().getSerializableExtra("product");
        supplierType = getIntent().getIntExtra("typeSupplier", 0);
        fromTag = getIntent().getStringExtra("tag_from");
        canEditQty = getIntent().getBooleanExtra("canEditQty", true);
        addPhotos = getIntent().getBooleanExtra("addPhotos", false);
        listPosition = getIntent().getIntExtra("position", -1);
        supplierUid = getIntent().getLongExtra("supplierUid", 0);
        // Without a product nothing can be shown, so the activity closes straight away, before any
        // view is bound.
        if (checkProduct == null) {
            showToast(R.string.product_not_exist);
            finish();
            return;
        }

        if ("outboundProduct".equals(fromTag)) {
            priceType = getIntent().getIntExtra("priceType", PriceType.LAST_BUY_PRICE.ordinal());
        }

        sdkProduct = checkProduct.getSdkProduct();
        // Must be set before bindProduct, which reads this field to pick the starting quantity.
        showStock = AppState.hasAuth(1369619075620456481L);

        setContentView(R.layout.dialog_product_check_new);
        ButterKnife.bind(this);

        bindProduct(checkProduct);
        // The unit row appears only when units exist and one is selected. With a single unit, and
        // also for ProduceFlowOut or a zero check, the row is shown but cannot open the picker.
        if (productUnits.size() != 0 && selectedUnit != null) {
            currentUnitTv.setText(selectedUnit.getSyncProductUnit().getName());
            dv.setVisibility(View.VISIBLE);
            unitLl.setVisibility(View.VISIBLE);

            if (productUnits.size() == 1) {
                //只有一个的单位的话 不可以下拉选择
                unitLl.setEnabled(false);
                arrowDown.setVisibility(View.GONE);
            } else if ("ProduceFlowOut".equals(fromTag) || AppState.session.checkZero) {
                //加工产品出库 不可以单位切换
                //盘点 不允许修改数量和单位
                unitLl.setEnabled(false);
                arrowDown.setVisibility(View.GONE);
            }
        } else {
            dv.setVisibility(View.GONE);
            unitLl.setVisibility(View.GONE);
        }

        // Appends the original stock to the name, or *** without the stock auth. Several tag
        // branches below overwrite nameTv with the bare name.
        StringBuilder SBuilder = new StringBuilder(32);
        SBuilder.append(sdkProduct.getName());
        if (showStock) {
            SBuilder.append(getString(R.string.original_stock, NumberUtil.format(sdkProduct.getStock())));
        } else {
            SBuilder.append(getString(R.string.original_stock, "***"));
        }
        nameTv.setText(SBuilder.toString());
        barcodeTv.setText(checkProduct.getSdkProduct().getBarcode());

        // The serial row is shown only for serial-tracked products, and never for
        // FlowSyncDetialActivity.
        snRl.setVisibility(View.GONE);
        if (checkProduct.getEnableSn() != null && checkProduct.getEnableSn() == 1 && !"FlowSyncDetialActivity".equals(fromTag)) {
            snRl.setVisibility(View.VISIBLE);
        }

        if (AppConfig.batchEnabled && ProductCommonAttributeDao.getInstance().isEnableBatch(checkProduct.getSdkProduct().getUid())) {
            batchNoRl.setVisibility(View.VISIBLE);
        }

        // The keyboard starts on the quantity field, matching the row that loadData later selects.
        keyboardFragment = GenNumberKeyboardFragment.Companion.newInstance();
        addFragment(keyboardFragment, R.id.keyboard_fl, false);
        keyboardFragment.setInputView(currentStockTv);
        keyboardFragment.setInputType(9);
        if (AppState.session.checkZero == true) {
            keyboardFragment.setInputType(2);
        }
        if ("outboundProduct".equals(fromTag)) {
            keyboardFragment.setInputMode(1);
        }

        // Fires on every keystroke, so the total and the serial count stay in step with what is
        // typed.
        keyboardFragment.setOnInputListener(new GenNumberKeyboardFragment.OnInputListener() {
            @Override
            public boolean onInput(String result) {
                refreshTotalPrice();
                refreshSnText();
                return false;
            }
        });
        // Runs when the keyboard's confirm action fires. It checks the quantity against stock,
        // copies the screen values into checkProduct and returns them with RESULT_OK. Each check
        // that fails returns early and leaves the popup open.
        keyboardFragment.setOnActionListener(new GenNumberKeyboardFragment.OnKeyboardActionListener() {
            @Override
            public void onAction(String result) {
                Intent intent = new Intent();
                BigDecimal qty = NumberUtil.toBigDecimal(currentStockTv.getText().toString());
                // The RECOVERY action discards the typed quantity. Catering uses the current stock
                // and other industries use NumberUtil.DEFAULT_VALUE, and the product is marked
                // with a flag.
                if (result.equals("RECOVERY")) {
                    qty = IndustryCheckKt.isCateringIndustry() ? sdkProduct.getStock() : NumberUtil.DEFAULT_VALUE;
                    checkProduct.setFlag(-993684);
                }
                if ("outboundProduct".equals(fromTag)) {
                    if (!StockChecker.check(qty, checkProduct.getSdkProduct())) {
                        return;
                    }
                } else if (StockChecker.check(qty, checkProduct.getSdkProduct()) == false) {
                    return;
                }

                checkProduct.setQty(qty);

                String priceStr = currentPriceTv.getText().toString();
                if ("FlowInNew".equals(fromTag)) {
                    // The earlier buy price is kept as the last buy price only when the typed
                    // price differs. This must happen before the buy price is overwritten further
                    // down.
                    if (NumberUtil.toBigDecimal(priceStr).compareTo(sdkProduct.getBuyPrice()) != 0) {
                        checkProduct.setLastBuyPrice(sdkProduct.getBuyPrice());
                    }

                    giftQty = giftQtyTv.getText().toString();
                    checkProduct.setGiftUnitQuantity(NumberUtil.toBigDecimal(giftQty));
                }

                // The outbound price is taken only when the field shows a number rather than
                // "***". Other tags write the field into the SdkProduct buy price.
                if ("outboundProduct".equals(fromTag)) {
                    if (!("***".equals(priceStr))) {
                        checkProduct.setOutboundPrice(NumberUtil.toBigDecimal(priceStr));
                    }
                } else {
                    checkProduct.getSdkProduct().setBuyPrice(NumberUtil.toBigDecimal(priceStr));
                }

                Logger.debug("PopCheckInputFragment qty = " + qty);
                Logger.debug("back selectedUnit = " + selectedUnit);
                // The unit is written only when one is selected. Otherwise the product keeps its
                // previous unit name and uid.
                if (selectedUnit != null) {
                    Logger.debug("back selectedUnit.name = " + selectedUnit.getSyncProductUnit().getName());
                    checkProduct.setProductUnitName(selectedUnit.getSyncProductUnit().getName());
                    checkProduct.setProductUnitUid(selectedUnit.getSyncProductUnit().getUid());
                }
                if (supplier != null) {
                    checkProduct.getSdkProduct().setSdkSupplier(supplier);
                }

                checkProduct.setPhotos(photoPaths);
                checkProduct.setPhotoIds(photoIds);
                intent.putExtra("product", checkProduct);
                intent.putExtra("position", listPosition);
                // For FlowSyncDetialActivity the price field holds the gift quantity (see
                // onCreate), so the giftQty extra is read from it.
                if ("FlowSyncDetialActivity".equals(fromTag)) {
                    intent.putExtra("giftQty", currentPriceTv.getText().toString());
                }
                if ("FlowInNew".equals(fromTag) || "FlowOut".equals(fromTag) || "ProduceFlowOut".equals(fromTag)) {
                    // For digital-appliance serial products, quantity plus gift must equal the
                    // number of serials entered. Quantity 3, gift 1 and 3 serials give 4 against
                    // 3, which shows the warning and keeps the popup open. A sum of zero skips the
                    // check.
                    if (IndustryCheckKt.isDigitalAppliance() && checkProduct.getEnableSn() != null && checkProduct.getEnableSn() == 1 && ListUtil.isNotEmpty(checkProduct.getSdkProduct().getProductSns())) {
                        BigDecimal sumQty = qty.add(NumberUtil.toBigDecimal(giftQty));
                        if (sumQty.compareTo(BigDecimal.ZERO) > 0 && sumQty.compareTo(new BigDecimal(checkProduct.getSdkProduct().getProductSns().size())) != 0) {
                            String message;
                            if ("FlowOut".equals(fromTag) || "ProduceFlowOut".equals(fromTag)) {
                                message = getString(R.string.sn_no_same_as_qty, getString(R.string.flow_out));
                            } else {
                                message = getString(R.string.sn_no_same_as_qty, getString(R.string.product_flow_in));
                            }
                            WarningDialogFragment commDialogFragmentNew = WarningDialogFragment.newWithMessage(message);
                            commDialogFragmentNew.setSingleButtonMode(true);
                            commDialogFragmentNew.show(activity);
                            return;
                        }
                    }
                }

                // Stock-position acquiring cannot be confirmed until a position has been chosen.
                if ("stockPositionAcquiring".equals(fromTag) && TextUtils.isEmpty(checkProduct.getSdkProduct().getStockPosition())) {
                    showToast(R.string.select_stock_position_first);
                    return;
                }
                intent.putExtra("tag_from", fromTag);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // This tag reuses the price row to show the gift quantity passed in the Intent, and hides
        // the unit row.
        if ("FlowSyncDetialActivity".equals(fromTag)) {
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
        } else if ("FlowOut".equals(fromTag)) {
            nameTv.setText(sdkProduct.getName());
            String title = AppState.session.mode == 4 ? getString(R.string.flow_out_qty) : getString(R.string.flow_in_qty);
            titleTv.setText(title);
            // In session mode 9, the price row is shown only with the price auth. The second
            // divider is needed only when the unit row is also present.
            if (AppState.session.mode == 9) {
                if (AppState.hasAuth(1376879633495704861L)) {
                    currentPriceLl.setVisibility(View.VISIBLE);
                    if (productUnits.size() == 0) {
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
        } else if ("ProduceFlowOut".equals(fromTag)) {
            nameTv.setText(sdkProduct.getName());
            titleTv.setText(getString(R.string.flow_out_qty));
        } else if ("RefundProduct".equals(fromTag)) {
            titleTv.setText(getString(R.string.refund_product_qty));
        } else if ("FlowInNew".equals(fromTag)) {
            nameTv.setText(sdkProduct.getName());
            titleTv.setText(getString(R.string.flow_in_qty));

            dv3.setVisibility(View.VISIBLE);
            totalPriceLl.setVisibility(View.VISIBLE);
            if (PosSettings.isGiftEnabled()) {
                giftLl.setVisibility(View.VISIBLE);
                giftDv.setVisibility(View.VISIBLE);
                giftQtyTv.setText(NumberUtil.format(checkProduct.getGiftUnitQuantity()));
            }

            // With the price auth, the total is buy price times quantity. Without it, the total is
            // sell price times base-unit quantity, and the label changes to match.
            BigDecimal totalPrior;
            if (AppState.hasAuth(1376879633495704861L)) {
                totalPriceTv.setText(R.string.total_flow_in_buy_price);
                totalPrior = checkProduct.getSdkProduct().getBuyPrice().multiply(checkProduct.getQty());
            } else {
                totalPriceTv.setText(R.string.total_flow_in_sell_price);
                totalPrior = checkProduct.getSdkProduct().getSellPrice().multiply(checkProduct.getBaseUnitQty());
            }

            totalCurrentPriceTv.setText(CurrencyConfig.symbol + NumberUtil.formatAmount(totalPrior));

            if (AppState.hasAuth(1376879633495704861L)) {
                currentPriceLl.setVisibility(View.VISIBLE);
                if (productUnits.size() == 0) {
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

        } else if ("outboundProduct".equals(fromTag)) {
            nameTv.setText(sdkProduct.getName());
            titleTv.setText(getResources().getString(R.string.title_outbound_product));
            currentPriceLl.setVisibility(View.VISIBLE);
            totalPriceLl.setVisibility(View.VISIBLE);
            totalPriceLl.setBackgroundColor(getResources().getColor(R.color.gray09));
            totalCurrentPriceTv.setTextColor(getResources().getColor(R.color.gray03));
            dv2.setVisibility(View.VISIBLE);
            unitLl.setVisibility(View.GONE);
            snRl.setVisibility(View.GONE);

            priceTv.setText(getString(R.string.outbound_price2));
            totalPriceTv.setText(R.string.total_outbound_price);

            remarkTv.setTextColor(getResources().getColor(R.color.gray01));
            remarkTv.setHintTextColor(getResources().getColor(R.color.gray04));
        } else if ("EditFlowCheckQty".equals(fromTag)) {
            nameTv.setText(sdkProduct.getName());
            titleTv.setText(getResources().getString(R.string.edit_check_qty));
        } else if ("stockPositionAcquiring".equals(fromTag)) {
            titleTv.setText(getResources().getString(R.string.stock_position_acquiring));
            nameTv.setText(sdkProduct.getName());
            currentStockLl.setVisibility(View.GONE);
            currentPriceLl.setVisibility(View.VISIBLE);
            totalPriceLl.setVisibility(View.VISIBLE);

            priceTv.setText(getString(R.string.selling_price));
            currentPriceTv.setText(CurrencyConfig.symbol + NumberUtil.format(sdkProduct.getSellPrice()));
            totalPriceTv.setText(R.string.stock);
            if (AppState.hasAuth(1369619075620456481L)) {
                totalCurrentPriceTv.setText(NumberUtil.format(sdkProduct.getStock()));
            } else {
                totalCurrentPriceTv.setText("***");
            }

            stockPositioRl.setVisibility(View.VISIBLE);
            stockPositionTv.setText(sdkProduct.getStockPosition());
        }

        // Supplier types 1 and 2 show the supplier row. With no supplier, type 1 shows a null
        // placeholder and type 2 shows a hint inviting a choice.
        if (supplierType == 2
                || supplierType == 1) {
            remarkRl.setVisibility(View.VISIBLE);
            remarkTitleTv.setText(R.string.supplier);
            supplier = checkProduct.getSdkProduct().getSdkSupplier();
            if (supplier != null) {
                remarkTv.setText(supplier.getName());
            } else if (1 == supplierType) {
                remarkTv.setText(getString(R.string.null_str));
            } else {
                remarkTv.setHint(R.string.please_select);
            }

            // Type 1 is read-only. Clearing the listener replaces the one bound earlier, so taps
            // no longer open the supplier screen, and removing the drawables hides the arrow.
            if (supplierType == 1) {
                remarkRl.setOnClickListener(null);
                remarkTv.setCompoundDrawables(null, null, null, null);
            }
        }


        refreshSnText();

        //当数量不可编辑时
        if (!canEditQty) {
            keyboardFragment.setDisabled(true);
            addIv.setEnabled(false);
            subIv.setEnabled(false);
        }
        // Existing photos and ids are copied into the local lists, so the edits go to those lists
        // until the keyboard action writes them back.
        if (addPhotos) {
            photoMdfRoot.setVisibility(View.VISIBLE);
            if (ListUtil.isNotEmpty(checkProduct.getPhotos())) {
                photoPaths.addAll(checkProduct.getPhotos());
                photoIds.addAll(checkProduct.getPhotoIds());
                refreshPhotos();
            } else {
                addAddPhotoButton(photoMdfLl);
            }
        } else {
            photoMdfRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Lists productUnits by name for the unit popup. It reads the activity's list directly, so
     * that list must not change while the popup is open.
     */
    class UnitAdapter extends BaseAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_text, null);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
            }

            // A new holder starts at position -1, so it always binds and is stored as the tag. A
            // recycled view is bound again only when its position has changed.
            if (holder.position != position) {
                holder.bind(position);
                convertView.setTag(holder);
            }

            return convertView;
        }

        @Override
        public int getCount() {
            return productUnits.size();
        }

        @Override
        public Object getItem(int position) {
            return productUnits.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            TextView nameTv;

            int position = -1;

            public ViewHolder(View itemView) {
                nameTv = (TextView) itemView.findViewById(R.id.text_tv);
            }

            public void bind(int position) {
                SdkProductUnit u = productUnits.get(position);
                nameTv.setText(u.getSyncProductUnit().getName());
                this.position = position;
            }
        }
    }

    private PopupWindow unitPopup;

    /**
     * Builds a dropdown of units anchored under the unit row. It returns early while one is
     * already showing, so repeated taps do not stack popups.
     */
    private void showUnitPopup() {
        if (unitPopup != null && unitPopup.isShowing()) {
            return;
        }

        unitPopup = new PopupWindow(this);
        View contentView = View.inflate(this, R.layout.pop_discard_reason_selector, null);
        ListView listView = (ListView) contentView.findViewById(R.id.reason_list);
        listView.setAdapter(new UnitAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no selected unit, the base unit is taken as the unit being converted from.
                if (selectedUnit == null) {
                    selectedUnit = sdkProduct.getBaseUnit();
                }

                Long fromUnitUid = selectedUnit.getSyncProductUnit().getUid();
                selectedUnit = productUnits.get(position);
                Long toUnitUid = selectedUnit.getSyncProductUnit().getUid();

                String buyPriceStr = currentPriceTv.getText().toString();
                BigDecimal buyPrice = NumberUtil.toBigDecimal(buyPriceStr);
                // Converts the price shown from the old unit to the newly chosen one. For
                // FlowInNew the total is recomputed from that converted price times the quantity.
                // The quantity text itself is not converted.
                BigDecimal convertPrice = sdkProduct.getConvertUnitBuyPrice(fromUnitUid, toUnitUid, buyPrice);
                currentUnitTv.setText(selectedUnit.getSyncProductUnit().getName());
                currentPriceTv.setText(NumberUtil.format(convertPrice));
                if ("FlowInNew".equals(fromTag)) {
                    BigDecimal totalPrice = convertPrice.multiply(NumberUtil.toBigDecimal(currentStockTv.getText().toString()));
                    totalCurrentPriceTv.setText(CurrencyConfig.symbol + NumberUtil.formatAmount(totalPrice));
                }

                if (unitPopup != null && unitPopup.isShowing()) {
                    unitPopup.dismiss();
                }

            }
        });
        unitPopup.setContentView(contentView);
        unitPopup.setWidth(DisplayUtil.dp2px(180));
        unitPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        unitPopup.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.white_rect));
        // The popup is focusable and closes on outside touches, so it takes input while open and
        // goes away when the user taps elsewhere.
        unitPopup.setOutsideTouchable(true);
        unitPopup.setFocusable(true);
        if ("FlowInNew".equals(fromTag)) {
            unitPopup.showAsDropDown(unitContentLl);
        } else {
            unitPopup.showAsDropDown(unitContentLl);
        }
    }


    /**
     * While the number keyboard is visible, hardware keys go to it first. A key it consumes does
     * not reach the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyboardFragment.isVisible()) {
            if (keyboardFragment.onKeyDown(keyCode)) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Immersive mode is applied for device type 4 on every resume, so it returns after the
        // activity has been in the background.
        if (AppConfig.deviceType == 4) {
            applyImmersiveMode();
        }
    }

    /**
     * Rebuilds the thumbnail strip from scratch. It is called again after each removal, so the
     * remove listeners always capture current indices.
     */
    private void refreshPhotos() {
        if (photoMdfLl != null) {
            photoMdfLl.removeAllViews();
        }

        if (ListUtil.isNotEmpty(photoPaths)) {
            for (int i = 0; i < photoPaths.size(); i++) {
                LayoutInflater inflater = LayoutInflater.from(PopProductCheckActivity.this);
                View itemView = inflater.inflate(R.layout.item_photo_show, null, false);
                ImageView iv = (ImageView) itemView.findViewById(R.id.iv_product_add);
                ImageView removeIv = itemView.findViewById(R.id.iv_product_del);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 4 decodes each image at a quarter of its width and height,
                // which is 1/16 of the pixels, to keep thumbnails small in memory.
                options.inSampleSize = 4;
                Logger.debug("inSampleSize   " + photoPaths.get(i) + "  ");
                Bitmap bitmap = BitmapFactory.decodeFile(photoPaths.get(i), options);
                iv.setImageBitmap(bitmap);
                int finalI = i;
                removeIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        photoPaths.remove(finalI);
                        // finalI is an int, so ArrayList.remove(int) removes by index here and not
                        // by value, keeping photoIds aligned with photoPaths.
                        photoIds.remove(finalI);
                        refreshPhotos();
                    }
                });
                photoMdfLl.addView(itemView);

            }
        }
        // The add tile appears only below the five-photo limit used by the picker, so a full strip
        // has no add button.
        if (photoPaths == null || photoPaths.size() < 5) {
            addAddPhotoButton(photoMdfLl);
        }
    }
}
