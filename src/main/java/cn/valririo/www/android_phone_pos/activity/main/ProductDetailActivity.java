package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import log.Logger;

import dao.ProductColorSizeDao;
import app.dao.ProductCommonAttributeDao;

import app.printer.config.AppConfig;
import app.printer.config.AppState;
import app.printer.config.CurrencyConfig;

import settings.ConfigUpdater;
import settings.PosSettings;

import checkout.CheckoutState;

import common.DisplayUtil;
import common.PayNavigator;

import com.squareup.otto.Subscribe;

import scale.ScaleFactory;

import cn.leapad.valririo.sync.entity.SyncProductAttributePackage;
import cn.leapad.valririo.sync.entity.SyncProductCommonAttribute;
import cn.leapad.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.CaseProductStockHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.view.LinearItemDecoration;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.electronic_scale.ScaleReader;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.ScaleEvent;
import cn.valririo.www.util.ActionGuard;
import cn.valririo.www.util.AmountFormatter;
import cn.valririo.www.util.DateUtil2;
import cn.valririo.www.util.IndustryCheckKt;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtil;
import cn.valririo.www.util.ScaleBarcodeUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.view.PredicateLayout;
import cn.valririo.www.vo.ProductStockCheckResult;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductBatch;
import cn.valririo.www.vo.SdkProductColorSize;
import cn.valririo.www.vo.SdkProductUnit;

import com.lihang.ShadowLayout;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import me.grantland.widget.AutofitTextView;

public class ProductDetailActivity extends BaseActivity {
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.choose_btn)
    Button chooseBtn;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.wholesale_subtract_iv)
    ImageView wholesaleSubtractIv;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.wholesale_add_iv)
    ImageView wholesaleAddIv;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.wholesale_qty_et)
    EditText wholesaleQtyEt;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.wholesale_current_price_tv)
    TextView wholesaleCurrentPriceTv;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.img_indicator_tv)
    TextView img_indicator_tv;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.wholesale_gift_tv)
    TextView wholesaleGiftTv;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.subtract_iv)
    ImageView subtractIv;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.wholesale_old_price_tv)
    TextView wholesaleOldPriceTv;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.old_price_tv)
    TextView oldPriceTv;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.multi_size_ll)
    LinearLayout multiSizeLl;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.qty_et)
    EditText qtyEt;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.add_iv)
    ImageView addIv;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.sell_price_time_unit_tv)
    TextView sellPriceTimeUnitTv;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.batch_subtract_iv)
    ImageView batchSubtractIv;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.weigh_status_tv)
    TextView weighStatusTv;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.wait_weigh_tv)
    TextView waitWeighTv;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.wholesale_ll)
    LinearLayout wholesaleLl;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.weight_qty_tv)
    TextView weightQtyTv;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.size_title_ll)
    LinearLayout sizeTitleLl;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.current_price_tv)
    TextView currentPriceTv;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.batch_qty_ll)
    LinearLayout batchQtyLl;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.qty_ll)
    LinearLayout qtyLl;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.total_amount_tv)
    TextView totalAmountTv;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.calculate_tv)
    TextView calculateTv;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.shopping_card_cnt_tv)
    TextView shoppingCardCntTv;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.color_size_selected_tv)
    TextView selectedAttrTv;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.tag_rcv)
    RecyclerView tagRcv;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.batch_tv)
    TextView batchTv;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.remark_ll)
    LinearLayout remarkLl;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.size_title_dv)
    View sizeTitleDv;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.selected_guider_ll)
    LinearLayout selectedGuiderLl;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.weigh_status_ll)
    ShadowLayout weighStatusLl;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.root_ll)
    LinearLayout rootLl;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.discount_ll)
    LinearLayout discountLl;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.kitchen_print_ll)
    LinearLayout kitchen_print_ll;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.vp)
    ViewPager2 vp;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.edit_iv)
    ImageView edit_iv;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.not_wholesale_ll)
    LinearLayout notWholesaleLl;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.guider_ll)
    LinearLayout guiderLl;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.guider_title_tv)
    TextView guiderTitleTv;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.product_discount_ll)
    LinearLayout productDiscountLl;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.stock_tv)
    TextView stockTv;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.gift_ll)
    LinearLayout giftLl;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.gift_count_tv)
    TextView giftCountTv;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.stock_ll)
    LinearLayout stockLl;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.name_tv)
    AutofitTextView nameTv;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.img_rl)
    RelativeLayout imgRl;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.gift_hint_tv)
    TextView giftHintTv;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.shopping_card_product_ll)
    LinearLayout shoppingCardProductLl;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.batch_add_iv)
    ImageView batchAddIv;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.remark_tv)
    TextView remarkTv;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.discount_tv)
    TextView discountTv;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.batch_qty_et)
    EditText batchQtyEt;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.kitchen_print_cb)
    CheckBox kitchen_print_cb;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.color_pl)
    PredicateLayout colorPl;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.color_size_ll)
    LinearLayout colorSizeLl;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.size_pl)
    PredicateLayout sizePl;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.size_title_price_tv)
    TextView sizeTitlePriceTv;
    @Bind(cn.valririo.www.android_phone_pos.elc.R.id.close_iv)
    ImageView closeIv;

    /**
     * Working quantity, in sale units or, for a product with a time attribute, in minutes.
     * readQtyInput overwrites it from the active quantity field, so code that reads it after the
     * user may have typed must call readQtyInput first, as the confirm, gift and weigh handlers
     * do.
     */
    private BigDecimal qty;
    /**
     * Part of qty that is given away. It comes from the gift-quantity screen result or from an
     * existing gift line found in refreshPrice, is subtracted from the charged amount in
     * refreshTotalAmount and is split into its own gift product in confirmAndReturn.
     */
    private BigDecimal giftQty = BigDecimal.ZERO;
    private boolean modified = false;
    private SdkProduct sdkProduct;
    private String selectedSize;

    /**
     * Line being edited; a tag, color or size choice can replace it with another variant through
     * setCurrentProduct.
     */
    private Product currentProduct;
    /**
     * Holds the object read from the intent, so the cart reduction record and the same-product
     * stock check compare against the starting state even after currentProduct is swapped.
     */
    private Product originalProduct;
    /**
     * Gift line tied to this product. Outside wholesale mode it is the session entry whose uid
     * equals currentProduct's gift uid, or the copy built in confirmAndReturn; in wholesale mode
     * it is the entry of CheckoutState.wholesaleGifts with the same barcode.
     */
    private Product giftProduct;

    /**
     * Index of the line in the caller's list, or -1 when the product is being added. With -1 the
     * product is deep-copied, qty starts at atLeastQty, the shopping-card row is shown, and stock
     * is checked with qty plus qtyInCart instead of the difference used for existing lines.
     */
    private int positionInList;
    /**
     * Read from the intent and passed back unchanged in every result so the caller can locate the
     * line; -1 when the extra is absent.
     */
    private int groupPosition;

    /**
     * 是否经过权限验证
     */
    private boolean discountAuthorized = AppState.hasAuth(1356752322002306705L) | AppState.hasAuth(1356752328991462543L);
    /**
     * Set in the constructor only when isYSixMode holds. The confirm handler needs it before
     * accepting a quantity below the original, and the auth dialog sets it to true before
     * re-running the click so the second pass gets through.
     */
    private boolean shoppingCardAuthorized = false;

    /**
     * 是否是批发模式
     */
    private boolean wholesaleMode = false;

    /**
     * Caller mode from the "from" extra. In this code 2 locks discount, guider and quantity
     * controls, 3 shows the kitchen-print checkbox and narrows the sibling variants, 5 hides the
     * plus and minus buttons, 4 suppresses the weigh panel, 6 joins the zero-quantity check, and
     * only 0 allows the edit icon.
     */
    private int fromType = 0;

    /**
     * Step for the plus and minus buttons of timed products. onCreate leaves it at one when the
     * sale price covers 60 or 1440 minutes and otherwise sets it to that minute count, so a
     * 30-minute price gives steps of 30.
     */
    private BigDecimal timeUnitDivisor;
    /**
     * The chained assignment starts both atLeastQty and timeUnitDivisor at one. onCreate then
     * replaces atLeastQty with the intent product's qty and, for timed products, with the minimum
     * minutes, which the minus button does not go below.
     */
    private BigDecimal atLeastQty = timeUnitDivisor = BigDecimal.ONE;
    /**
     * Replaced in onCreate by the "max_qty" extra, which can leave it null; the add handler tests
     * for null before comparing.
     */
    private BigDecimal maxQty = NumberUtil.MAX_QTY;

    /**
     * Copies of the product's tags made in loadAttributes, or the default tags when it has none.
     * The tag adapter is given this same list, and confirmAndReturn puts it on the result product.
     */
    private List<SdkProductAttribute> selectedTags;
    /**
     * Tag packages and tags of the current SdkProduct; the packages drive the required-tag check
     * on confirm and decide which tag prices take the discount in refreshTotalAmount.
     */
    private List<SyncProductAttributePackage> attributePackages;
    private List<SdkProductAttribute> attributes;
    private int defaultIndex = -1;
    /**
     * Created only when the product is not in color-size mode, so it stays null for color-size
     * products and the confirm handler tests for null before asking it for invalid selections.
     */
    private TagPackageAdapter tagPackageAdapter;
    private List<SdkGuider> guiders;
    /**
     * Quantity of this product already in the cart, from "qtyInCartExt", defaulting to zero. It is
     * added to the requested quantity before every stock check on confirm.
     */
    private BigDecimal qtyInCart = BigDecimal.ZERO;
    private String remarks;

    /**
     * Evaluated once when the activity object is created; refreshPrice shows the stock figure only
     * when it is true and otherwise hides the whole stock row.
     */
    private boolean showStock = AppState.hasAuth(1369619075620456481L);

    /**
     * Field initialisers have already run here. Outside isYSixMode shoppingCardAuthorized stays
     * false, which does not matter because the reduction check on confirm also requires
     * isYSixMode.
     */
    public ProductDetailActivity() {
        if (IndustryCheckKt.isYSixMode()) {
            shoppingCardAuthorized = AppState.hasAuth(1708658137864599448L);
        }
    }

    /**
     * Loaded once and used as a guard so onCreate adds the spacing decoration to tagRcv a single
     * time.
     */
    private Drawable itemDecorationDrawable;

    /**
     * Base unit name and uid, set only for fresh-weighing products without a time attribute.
     * adjustQtyForScale hands the name to ScaleBarcodeUtil.convertUnit when unit conversion is on;
     * otherwise it stays null.
     */
    private String timeUnitName;
    private long timeUnitUid;
    /**
     * Copied from sdkProduct.isWeighting in onCreate. It gates scale connection and scale events,
     * and with fresh weighing it blocks manual quantity edits unless the product allows changing
     * the sale quantity.
     */
    private boolean weighing;

    /**
     * Kept up to date by the global layout listener; a click on the root hides the keyboard only
     * while this is true.
     */
    private boolean keyboardVisible;

    /**
     * Step order matters: intent values are read before the timed branch derives atLeastQty and
     * timeUnitDivisor, those exist before qty is chosen, and the text watchers are attached at the
     * very end, so none of the setText calls above them reach refreshTotalAmount while the state
     * is half built. loadData refreshes price, tags and total again afterwards.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When a restart is already under way or AppState reports lost data, the rest of setup is
        // skipped; the code below reads AppState.cashierData and the session, which it could not
        // do on lost data.
        if (restarting) {
            return;
        } else if (AppState.isDataLost()) {
            restarting = true;
            restartApp();
            return;
        }


        Window window = getWindow();
        // Draws the layout behind a transparent status bar; rootLl.setFitsSystemWindows(false)
        // below stops the root from padding itself for that bar.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(DisplayUtil.getColor(cn.valririo.www.android_phone_pos.elc.R.color.status_bar_transparent_bg));
        setContentView(cn.valririo.www.android_phone_pos.elc.R.layout.activity_product_detail_new);
        ButterKnife.bind(this);
        initBaseView();

        wholesaleMode = IndustryCheckKt.isWholesaleTrade();

        //图片高度为屏幕宽度的60%
        Point point = ActionGuard.getScreenSize(this);
        // Integer arithmetic: on a 1080-pixel-wide screen the pager becomes 1080 * 6 / 10 = 648
        // pixels tall. Multiplying first matters, since 6 / 10 alone would truncate to zero.
        int imgHeight = point.x * 6 / 10;
        ViewGroup.LayoutParams params = vp.getLayoutParams();
        params.height = imgHeight;
        vp.setLayoutParams(params);

        rootLl.setFitsSystemWindows(false);

        Intent intent = getIntent();
        // The product extra is required, because getQty is called on it a few lines down.
        // qtyInCartExt is defaulted to zero just below; max_qty is left as read, possibly null.
        currentProduct = (Product) intent.getSerializableExtra("product");
        originalProduct = currentProduct;
        positionInList = intent.getIntExtra("position", -1);
        groupPosition = intent.getIntExtra("groupPosition", -1);
        fromType = intent.getIntExtra("from", 0);
        maxQty = (BigDecimal) intent.getSerializableExtra("max_qty");
        // For a new line this is the starting quantity, so a product arriving with qty 2 starts at
        // 2; the timed branch below replaces it with the minimum minutes.
        atLeastQty = currentProduct.getQty();
        qtyInCart = (BigDecimal) intent.getSerializableExtra("qtyInCartExt");
        if (qtyInCart == null) {
            qtyInCart = BigDecimal.ZERO;
        }

        // A new line works on a deep copy, so edits here leave the object in originalProduct
        // untouched. For an existing line both fields point to the same deserialized object.
        if (positionInList == -1) {
            currentProduct = currentProduct.deepCopy();
        }

        if (fromType == 3) {
            kitchen_print_ll.setVisibility(View.VISIBLE);
        }

        guiders = currentProduct.getSdkGuiders();

        sdkProduct = currentProduct.getSdkProduct();
        // A non-null time attribute makes the product a timed one: while this screen is open qty
        // counts minutes, and confirmAndReturn converts it back to sale units.
        timeAttribute = sdkProduct.getTimeAttribute();
        // In isYSixMode the unit label comes from the base unit name and no timed setup runs, so
        // timeUnitDivisor and atLeastQty keep their earlier values here.
        if (IndustryCheckKt.isYSixMode()) {
            String baseUnitName = currentProduct.getSdkProduct().getBaseUnitName();
            if (StringUtil.isNotEmpty(baseUnitName)) {
                sellPriceTimeUnitTv.setText("/" + baseUnitName);
                sellPriceTimeUnitTv.setVisibility(View.VISIBLE);
            } else {
                sellPriceTimeUnitTv.setVisibility(View.GONE);
            }
        } else {
            if (timeAttribute != null) {
                Integer minutesForSalePrice = timeAttribute.getMinutesForSalePrice();
                Integer atLeastMinutes = timeAttribute.getAtLeastMinutes();
                // Prices per 60 or 1440 minutes keep a step of one; any other minute count becomes
                // the step, e.g. 15 gives steps of 15. atLeastQty becomes the minimum minutes.
                if (minutesForSalePrice == 60) {
                    timeUnitDivisor = BigDecimal.ONE;
                } else if (minutesForSalePrice == 1440) {
                    timeUnitDivisor = BigDecimal.ONE;
                } else {
                    timeUnitDivisor = new BigDecimal(timeAttribute.getMinutesForSalePrice().intValue());
                }
                atLeastQty = new BigDecimal(atLeastMinutes);

                String unitName = DateUtil2.getTimeUnitName(timeAttribute.getMinutesForSalePrice());
                sellPriceTimeUnitTv.setText("/" + unitName);
                sellPriceTimeUnitTv.setVisibility(View.VISIBLE);
            } else {
                sellPriceTimeUnitTv.setVisibility(View.GONE);
            }
        }

        // New lines start at atLeastQty. Existing lines start from their stored qty, and for timed
        // products that sale quantity is turned back into minutes by calcTimeAttributeQty so the
        // minute-based buttons apply.
        if (positionInList == -1) {
            qty = atLeastQty;
        } else {
            qty = currentProduct.getQty().add(BigDecimal.ZERO);
            if (timeAttribute != null) {
                qty = calcTimeAttributeQty(qty);
            }
        }

        // In isYSixMode a weighing product that is new, or whose wait flag is -1, is marked as
        // waiting to be weighed, and a waiting line shows qty zero until a weight arrives; confirm
        // later turns a zero weight into one and keeps the flag.
        if (IndustryCheckKt.isYSixMode()) {
            if (currentProduct.getSdkProduct().isWeighting()) {
                if (positionInList == -1 || currentProduct.getIsWaitWeigh() == -1) {
                    currentProduct.setIsWaitWeigh(1);
                }

                if (currentProduct.getIsWaitWeigh() == 1) {
                    qty = BigDecimal.ZERO;
                }

            }
        }
        nameTv.setText(sdkProduct.getName());

        if (positionInList > -1) {
            chooseBtn.setText(cn.valririo.www.android_phone_pos.elc.R.string.modify);
        }

        updateEditIcon();

        setupImages();

        oldPriceTv.setText(CurrencyConfig.symbol + NumberUtil.format(sdkProduct.getSellPrice()));
        oldPriceTv.getPaint().setAntiAlias(true);
        // Wholesale mode swaps the gift and normal quantity panels for the wholesale panel,
        // relabels the guider row as stock (its click then opens the stock screen) and shows
        // sellPrice2 as both old and current price until refreshPrice applies a discount.
        if (wholesaleMode) {
            giftLl.setVisibility(View.GONE);
            notWholesaleLl.setVisibility(View.GONE);
            wholesaleLl.setVisibility(View.VISIBLE);
            guiderTitleTv.setText(cn.valririo.www.android_phone_pos.elc.R.string.stock);

            BigDecimal wholesalePrice = sdkProduct.getSellPrice2();
            wholesaleOldPriceTv.setText(CurrencyConfig.symbol + NumberUtil.format(wholesalePrice));
            wholesaleOldPriceTv.getPaint().setAntiAlias(true);

            wholesaleCurrentPriceTv.setText(CurrencyConfig.symbol + NumberUtil.format(wholesalePrice));
            wholesaleQtyEt.setText(NumberUtil.format(currentProduct.getQty()));
            if (wholesaleQtyEt.length() > 0) {
                wholesaleQtyEt.setSelection(wholesaleQtyEt.length());
            }

            if (AppConfig.qtyEditable) {
                wholesaleQtyEt.setEnabled(true);
            } else {
                wholesaleQtyEt.setEnabled(false);
            }

            // The wholesale gift button appears only when the cashier lacks this auth id. An entry
            // in CheckoutState.wholesaleGifts with the same barcode becomes giftProduct and its
            // quantity is shown; the loop stops at the first match.
            if (!AppState.cashierData.getLoginCashier().hasAuth(1473430314500210927L)) {
                wholesaleGiftTv.setVisibility(View.VISIBLE);
                for (Product product : CheckoutState.wholesaleGifts) {
                    if (product.getSdkProduct().getBarcode().equals(currentProduct.getSdkProduct().getBarcode())) {
                        giftProduct = product;
                        wholesaleGiftTv.setText(getString(cn.valririo.www.android_phone_pos.elc.R.string.wholesale_gift_qty) + NumberUtil.format(product.getQty()));
                        break;
                    }
                }
            } else {
                wholesaleGiftTv.setVisibility(View.GONE);
            }
        }

        // Remarks keep the product's value unless the remark screen returns a new one; an empty
        // value leaves the layout's placeholder text in place.
        remarks = currentProduct.getRemarks();
        if (!StringUtil.isEmpty(remarks)) {
            remarkTv.setText(remarks);
        }

        //导购
        if (ListUtil.isNotEmpty(guiders)) {
            for (SdkGuider guider : guiders) {
                View guiderView = LayoutInflater.from(this).inflate(cn.valririo.www.android_phone_pos.elc.R.layout.include_guider, selectedGuiderLl, false);
                TextView nameTv = (TextView) guiderView.findViewById(cn.valririo.www.android_phone_pos.elc.R.id.name_tv);
                nameTv.setText(guider.getName());
                selectedGuiderLl.addView(guiderView);
            }
        }

        // Shows the saving already on the line. Example: sell price 20, a rate worth 80% of
        // FULL_DISCOUNT and qty 3 give a discounted unit price of 16 and a label of "-" + symbol +
        // 12, that is (20 - 16) * 3. A rate equal to FULL_DISCOUNT hides the label.
        discountRate = currentProduct.getManualDiscount();
        if (discountRate.compareTo(NumberUtil.FULL_DISCOUNT) != 0) {
            productDiscountLl.setActivated(true);
            discountTv.setVisibility(View.VISIBLE);
            BigDecimal discountSomePriceBigDecimal = sdkProduct.getSellPrice().multiply(discountRate).divide(NumberUtil.FULL_DISCOUNT, 9, BigDecimal.ROUND_HALF_UP);
            BigDecimal discountSunPriceBigDecimal = sdkProduct.getSellPrice()
                    .subtract(discountSomePriceBigDecimal)
                    .multiply(currentProduct.getQty());
            String formatSunPriceString = "-" + CurrencyConfig.symbol + NumberUtil.format(discountSunPriceBigDecimal);
            discountTv.setText(formatSunPriceString);
        } else {
            productDiscountLl.setActivated(false);
            discountTv.setVisibility(View.GONE);
        }


        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tagRcv.setLayoutManager(layoutManager);

        setupTagsOrColorSize();

        if (itemDecorationDrawable == null) {
            itemDecorationDrawable = getResources().getDrawable(cn.valririo.www.android_phone_pos.elc.R.drawable.rc_space);
            tagRcv.addItemDecoration(new LinearItemDecoration(this, LinearLayoutManager.HORIZONTAL, itemDecorationDrawable));
        }

        // This runs after setupTagsOrColorSize, so for workMode 0, 1 and 6 it shows again a
        // product discount row that call may have hidden; loadData then calls setupTagsOrColorSize
        // once more. Other modes hide the discount and guider rows.
        if (AppConfig.workMode == 0 || AppConfig.workMode == 1 || AppConfig.workMode == 6) {
            productDiscountLl.setVisibility(View.VISIBLE);
            discountLl.setVisibility(View.VISIBLE);
            guiderLl.setVisibility(View.VISIBLE);
        } else {
            productDiscountLl.setVisibility(View.GONE);
            discountLl.setVisibility(View.GONE);
            guiderLl.setVisibility(View.GONE);
        }

        // Both fields get text before any watcher is attached; the cursor goes to the end so typed
        // digits append.
        qtyEt.setText(NumberUtil.format(qty));
        wholesaleQtyEt.setText(NumberUtil.format(currentProduct.getQty()));
        if (qtyEt.length() > 0) {
            qtyEt.setSelection(qtyEt.length());
        }

        if (!AppConfig.qtyEditable) {
            qtyEt.setEnabled(false);
        } else {
            qtyEt.setEnabled(true);
        }

        // For fromType 2 the discount, guider and quantity controls are all disabled, so only
        // tags, remarks and confirm stay usable from this block.
        if (fromType == 2) {
            productDiscountLl.setEnabled(false);
            discountLl.setEnabled(false);
            guiderLl.setEnabled(false);

            addIv.setEnabled(false);
            subtractIv.setEnabled(false);
            qtyEt.setEnabled(false);
            qtyEt.setClickable(false);

        }
        else if (fromType == 5) {
            // For fromType 5 the quantity field is locked and the plus and minus buttons turn
            // INVISIBLE, so they keep their space in the layout.
            qtyEt.setEnabled(false);
            qtyEt.setClickable(false);
            qtyEt.setSelected(false);
            subtractIv.setVisibility(View.INVISIBLE);
            addIv.setVisibility(View.INVISIBLE);
        }


        // TYPE_NULL stops the soft keyboard from opening on focus. The qty_et and wholesale_qty_et
        // click handlers switch to a decimal number type before showing the keyboard, and the
        // layout listener below switches back once it hides.
        qtyEt.setInputType(InputType.TYPE_NULL);
        wholesaleQtyEt.setInputType(InputType.TYPE_NULL);

        // Detects the soft keyboard from the visible frame. Example: root height 2000 and visible
        // bottom 1200 give 800, above 15% of 2000 (300), so the keyboard counts as shown; at 1950
        // the gap of 50 counts as hidden and both fields go back to TYPE_NULL.
        rootLl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                final Rect r = new Rect();
                rootLl.getWindowVisibleDisplayFrame(r);
                // 获取root在窗体的可视区域
                final int screenHeight = rootLl.getRootView().getHeight();
                // 计算root视图的高度是否有显著的改变
                final int keypadHeight = screenHeight - r.bottom;

                Logger.debug(TAG, "keypadHeight = " + keypadHeight);

                if (keypadHeight > screenHeight * 0.15) {
                    // 键盘显示
                    keyboardVisible = true;
                } else {
                    // 键盘隐藏
                    keyboardVisible = false;

                    qtyEt.setInputType(InputType.TYPE_NULL);
                    wholesaleQtyEt.setInputType(InputType.TYPE_NULL);
                }
            }
        });

        weighing = sdkProduct.isWeighting();
        // Connects to the scale after scaleRetryDelay (500 ms) and only if the activity is still
        // active then; startScaleConnection itself checks that the product is weighed and the
        // scale is enabled.
        rootLl.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (isActive()) {
                    startScaleConnection();
                }
            }
        }, scaleRetryDelay);

        // Products without a time attribute get a scale unit only with fresh weighing, taken from
        // the base unit when its name is non-empty; otherwise name and uid are cleared. Timed
        // products leave both untouched.
        if (sdkProduct.getTimeAttribute() == null) {
            if (IndustryCheckKt.isFreshWeighing()) {
                SdkProductUnit sdkProductUnit = sdkProduct.getBaseUnit();
                if (sdkProductUnit != null && sdkProductUnit.getSyncProductUnit() != null) {
                    if (StringUtil.isNotEmpty(sdkProductUnit.getSyncProductUnit().getName())) {
                        timeUnitName = sdkProductUnit.getSyncProductUnit().getName();
                        timeUnitUid = sdkProductUnit.getSyncProductUnit().getUid();
                    }
                }
            } else {
                timeUnitName = null;
                timeUnitUid = 0;
            }
        }

        // Existing lines hide the shopping-card row and the batch toggle; new lines count how many
        // matching shopping-card items are already in the session.
        if (positionInList != -1) {
            shoppingCardProductLl.setVisibility(View.GONE);
            batchTv.setVisibility(View.GONE);
        } else {
            //获取该商品关联的次卡、计次商品数量
            refreshShoppingCardCount();
        }

        // In color-size mode the summary label is written by the size rows instead, so the tag
        // summary is only filled for tag products.
        if (!colorSizeMode) {
            refreshSelectedTagText();
        }


        // The pairing is crosswise: qtyEt drives wholesaleQtyWatcher and wholesaleQtyEt drives
        // qtyWatcher. In wholesale mode a change on either field is copied to the other, and the
        // text-equality test in wholesaleQtyWatcher ends the back and forth by refreshing the
        // total once both match. Outside wholesale mode qtyEt changes just refresh the total.
        qtyEt.addTextChangedListener(wholesaleQtyWatcher);
        wholesaleQtyEt.addTextChangedListener(qtyWatcher);
        batchQtyEt.addTextChangedListener(batchQtyWatcher);

        // The gift row needs all three: the cashier lacks this auth id, the product has no time
        // attribute and its gift flag is non-zero.
        if (!AppState.cashierData.getLoginCashier().hasAuth(1473430314500210927L) && sdkProduct.getTimeAttribute() == null && sdkProduct.getIsGift() != 0) {
            giftLl.setVisibility(View.VISIBLE);
        } else {
            giftLl.setVisibility(View.GONE);
        }
    }

    private SyncProductCommonAttribute timeAttribute;

    /**
     * Inverse of the minute conversion in confirmAndReturn. Example: atLeastAmount 10, sell price
     * 5, minutesForSalePrice 60, atLeastMinutes 30 and stored qty 3: 10 / 5 = 2, 3 - 2 = 1, 1 * 60
     * = 60, 30 + 60 = 90 minutes. The division keeps 9 places with half-even rounding.
     */
    private BigDecimal calcTimeAttributeQty(BigDecimal qty) {
        BigDecimal atLeastAmount = timeAttribute.getAtLeastAmount();
        BigDecimal minutesForSalePrice = new BigDecimal(timeAttribute.getMinutesForSalePrice());
        BigDecimal minqty = qty.subtract(atLeastAmount.divide(sdkProduct.getSellPrice(), 9, RoundingMode.HALF_EVEN));
        minqty = minqty.multiply(minutesForSalePrice);
        minqty = new BigDecimal(timeAttribute.getAtLeastMinutes()).add(minqty);
        return minqty;
    }

    /**
     * Returns the weight unchanged unless scaleUnitConvert is on; then ScaleBarcodeUtil converts
     * it using timeUnitName, which is null for products without a resolved unit.
     */
    private BigDecimal adjustQtyForScale(BigDecimal qty) {
        if (AppConfig.scaleUnitConvert) {
            qty = ScaleBarcodeUtil.convertUnit(timeUnitName, qty);
        }
        return qty;
    }

    /**
     * Lenient parse for the size and batch fields: "" and "." give zero, ".5" becomes "0.5" and so
     * 0.5, and text BigDecimal rejects is logged and yields zero without a toast, unlike
     * readQtyInput.
     */
    private BigDecimal parseQty(TextView qtyEt) {
        String qtyStr = qtyEt.getText().toString();
        BigDecimal qty = BigDecimal.ZERO;
        if (!(qtyStr.equals("") || qtyStr.equals("."))) {
            if (qtyStr.startsWith(".")) {
                qtyStr = "0" + qtyStr;
            }
            try {
                qty = new BigDecimal(qtyStr);
            } catch (Exception e) {
                Logger.error(e);
            }
        } else {
            qty = BigDecimal.ZERO;
        }
        return qty;
    }

    /**
     * Recomputes the total label. Batch color-size mode sums the selected variants; every other
     * case prices the single current product with tags, discount and gift quantity and also
     * refreshes the discount label and weigh panel.
     */
    private void refreshTotalAmount() {
        // Each selected variant adds qty * sell price * discountRate / FULL_DISCOUNT, rounded half
        // up to 9 places; tags play no part in this path.
        if (colorSizeMode && batchMode) {  //颜色尺寸模式下多选
            BigDecimal resultValue = BigDecimal.ZERO;

            List<Product> products = new ArrayList<>();
            for (ArrayList<Product> productArrayList : colorSizeSelections.values()) {
                products.addAll(productArrayList);
            }

            for (Product product : products) {
                if (product.getManualGift() != null && product.getManualGift()) {
                    break;
                }

                SdkProduct tmpProduct = product.getSdkProduct();
                BigDecimal qty = product.getQty();
                resultValue = resultValue.add(qty.multiply(tmpProduct.getSellPrice()).multiply(discountRate).divide(NumberUtil.FULL_DISCOUNT, 9, BigDecimal.ROUND_HALF_UP));
            }

            String totalAmountStr = CurrencyConfig.symbol + NumberUtil.format(resultValue);
            totalAmountTv.setText(totalAmountStr);

        } else {
            // qty is re-read first so the total matches what is typed; the rate is turned into a
            // fraction rounded to 9 places, exactly 1 at FULL_DISCOUNT.
            readQtyInput();
            BigDecimal basicPrice = currentProduct.getSdkProduct().getSellPrice();
            BigDecimal resultValue;
            BigDecimal discountRateBigDecimal = discountRate.divide(NumberUtil.FULL_DISCOUNT, 9, BigDecimal.ROUND_HALF_UP);

            BigDecimal tagTotalPrice = BigDecimal.ZERO;
            BigDecimal tagDiscountTotalPrice = BigDecimal.ZERO;
            // Each selected tag is priced against its package. A fixed-price tag costs its
            // original value times selected count once; others are also multiplied by qty. Only
            // packages with enjoyDiscount 1 apply the rate to their tags; the inner loop stops at
            // the first package whose uid matches.
            if (selectedTags != null && selectedTags.size() > 0) {
                for (SdkProductAttribute spa : selectedTags) {
                    for (SyncProductAttributePackage syncProductAttributePackage : attributePackages) {
                        if (syncProductAttributePackage.getUid() == spa.getPackageUid()) {
                            if (syncProductAttributePackage.getEnjoyDiscount() != null
                                    && syncProductAttributePackage.getEnjoyDiscount() == 1) {
                                Integer fixPrice = spa.getFixedPrice();
                                BigDecimal originalPrice = new BigDecimal(spa.getOriginalAttributeValue());
                                BigDecimal total;
                                if (fixPrice != null && fixPrice == 1) {
                                    total = originalPrice.multiply(new BigDecimal(spa.getSelectedQty()));
                                } else {
                                    total = originalPrice.multiply(new BigDecimal(spa.getSelectedQty())).multiply(qty);
                                }
                                tagTotalPrice = tagTotalPrice.add(total);
                                tagDiscountTotalPrice = tagDiscountTotalPrice.add(total.multiply(discountRateBigDecimal));

                            } else {
                                Integer fixPrice = spa.getFixedPrice();
                                BigDecimal originalPrice = new BigDecimal(spa.getOriginalAttributeValue());
                                BigDecimal total;
                                if (fixPrice != null && fixPrice == 1) {
                                    total = originalPrice.multiply(new BigDecimal(spa.getSelectedQty()));
                                } else {
                                    total = originalPrice.multiply(new BigDecimal(spa.getSelectedQty())).multiply(qty);
                                }
                                tagTotalPrice = tagTotalPrice.add(total);
                                tagDiscountTotalPrice = tagDiscountTotalPrice.add(total);
                            }
                            break;
                        }
                    }
                }
            }
            // Example at full rate: price 10, qty 3, giftQty 1 and one non-fixed tag worth 2
            // chosen once give resultValue 30 + 6 = 36 and resultDiscountValue 10 * (3 - 1) + 6 =
            // 26, so the discount label shows 10. Gift units are left out of the charged amount
            // but not out of resultValue.
            resultValue = basicPrice.multiply(qty).add(tagTotalPrice);
            BigDecimal resultDiscountValue = basicPrice.multiply(qty.subtract(giftQty)).multiply(discountRateBigDecimal).add(tagDiscountTotalPrice);

            // An existing line that was already a manual gift is charged nothing, whatever qty
            // shows.
            if (positionInList != -1 && originalProduct != null) {
                //如果该商品是赠品类型
                if (originalProduct.getManualGift() != null && originalProduct.getManualGift()) {
                    resultDiscountValue = BigDecimal.ZERO;
                }
            }

            String totalAmountStr = CurrencyConfig.symbol + NumberUtil.format(resultDiscountValue);
            totalAmountTv.setText(totalAmountStr);


            BigDecimal discountValue = resultValue.subtract(resultDiscountValue);
            String discountStr = "-" + CurrencyConfig.symbol + NumberUtil.format(discountValue);
            discountTv.setText(discountStr);

            refreshWeighStatus();
        }
    }

    private BigDecimal discountRate = NumberUtil.FULL_DISCOUNT;

    /**
     * sdkProduct must change before refreshPrice and setupTagsOrColorSize, which both read it.
     * discountRate is left alone here, so callers reset it themselves.
     */
    private void setCurrentProduct(Product product) {
        currentProduct = product;
        sdkProduct = product.getSdkProduct();
        updateEditIcon();
        refreshPrice();
        setupTagsOrColorSize();
        setupImages();
    }

    /**
     * Last step of confirm, reached only after the onClick checks or an auth callback. It converts
     * timed minutes, records cart reductions, splits off the gift quantity, writes tags, guiders,
     * remarks and print count onto currentProduct and returns RESULT_OK. A new line with qty zero
     * or below is refused with a toast instead.
     */
    private void confirmAndReturn() {
        if (positionInList <= -1 && qty.signum() != 1) {
            showToast(cn.valririo.www.android_phone_pos.elc.R.string.qty_error);
        } else {

            // Converts minutes back to sale units before returning. Example: atLeastMinutes 30,
            // minutesForFree 10, minutesForSalePrice 60, qty 90 gives minutesPastMinimum 60 and
            // minutesPastFree 50. That is not negative, so extraQty = 60/60 = 1 and qty = miniQty
            // + 1. When minutesPastFree is below zero, only miniQty is charged.
            if (timeAttribute != null) {
                BigDecimal minutesForFree = new BigDecimal(timeAttribute.getMinutesForFree());
                BigDecimal atLeastMinutes = new BigDecimal(timeAttribute.getAtLeastMinutes());
                BigDecimal minutesForSalePrice = new BigDecimal(timeAttribute.getMinutesForSalePrice());

                BigDecimal miniQty = sdkProduct.getMiniQty();
                BigDecimal minutesPastMinimum = qty.subtract(atLeastMinutes);
                BigDecimal minutesPastFree = minutesPastMinimum.subtract(minutesForFree);
                // Rounded half up to 9 decimal places. minutesPastMinimum, not minutesPastFree, is
                // divided, so the free minutes only decide whether anything past the minimum is charged.
                BigDecimal extraQty = minutesPastFree.signum() >= 0 ? minutesPastMinimum.divide(minutesForSalePrice, 9, RoundingMode.HALF_UP) : BigDecimal.ZERO;
                qty = miniQty.add(extraQty);
            }

            // For an existing line a lower quantity is recorded. Example: original 5 and qty 3
            // record a reduction of 2 without the delete flag; qty 0 records 5 with the delete
            // flag.
            if (positionInList > -1) {
                BigDecimal carQty = originalProduct.getQty().subtract(qty);
                if (carQty.signum() > 0) {
                    boolean delete = qty.signum() <= 0;
                    if (delete) {
                        ConfigUpdater.recordQtyReduce(currentProduct.getSdkProduct().getName(), carQty, true, currentProduct);
                    } else {
                        ConfigUpdater.recordQtyReduce(currentProduct.getSdkProduct().getName(), carQty, false, currentProduct);
                    }
                }
            }

            // Gift lines are only built outside wholesale mode and fromType 2. A positive giftQty
            // reuses the existing gift's uid or draws a new one, and currentProduct points to it
            // by that uid.
            long giftProductUid = 0;
            if (!wholesaleMode) {
                if (fromType != 2) {
                    if (giftQty.compareTo(BigDecimal.ZERO) > 0) {
                        if (giftProduct == null) {
                            giftProductUid = NumberUtil.generateUid();
                        } else {
                            int position = AppState.session.sellingData.products.indexOf(giftProduct);
                            giftProductUid = giftProduct.getUid();
                        }
                        currentProduct.setGiftProductUid(giftProductUid);
                    } else {
                        // Gift quantity went back to zero while a gift line exists, so that line
                        // is taken out of the session at its index and the link cleared.
                        if (giftProduct != null) {
                            //赠品商品已经存入购物车中，则需要再赠品商品中删除
                            int position = AppState.session.sellingData.products.indexOf(giftProduct);
                            currentProduct.setGiftProductUid(0);
                            AppState.session.removeAt(position);
                        }
                    }

                    // The gift is a deep copy of the product with giftQty as its quantity, no
                    // manual discount and the manual-gift flag set. It points back to the parent's
                    // uid only when qty is positive.
                    if (giftProductUid != 0) {
                        giftProduct = currentProduct.deepCopy();
                        giftProduct.setRemarks(remarks);
                        giftProduct.setUid(giftProductUid);
                        giftProduct.setGiftProductUid(0);
                        giftProduct.setGiftParentProductUid(qty.signum() > 0 ? currentProduct.getUid() : 0);
                        giftProduct.setQty(giftQty);
                        giftProduct.setManualDiacountType(0);
                        giftProduct.setManualDiscount(BigDecimal.ZERO);
                        giftProduct.setManualGift(true); //标记赠品商品
                    }
                }
            }

            Intent data = new Intent();
            // Example: qty 5 with 2 gifts leaves 3 on the product and 2 on the gift line. qty 2
            // with 2 gifts gives zero, so the product itself takes the 2 gift units and becomes
            // the gift, with its gift link and discount cleared.
            BigDecimal resultQty = qty.subtract(giftQty);
            if (resultQty.signum() > 0) {
                currentProduct.setQty(resultQty);
            } else {
                currentProduct.setQty(giftQty);
                currentProduct.setGiftProductUid(0);
                currentProduct.setManualDiacountType(0);
                currentProduct.setManualDiscount(BigDecimal.ZERO);
                currentProduct.setManualGift(true); //标记赠品商品
            }

            currentProduct.setTags(selectedTags);
            currentProduct.setSdkGuiders(guiders);
            currentProduct.setRemarks(remarks);
            // The print count is only set for fromType 3, where the kitchen-print checkbox is
            // shown; other modes keep the product's own value.
            if (fromType == 3) {
                if (kitchen_print_cb.isChecked()) {
                    currentProduct.setPrintCnt(1);
                } else {
                    currentProduct.setPrintCnt(0);
                }
            }

            // "PromotionOptionPackage" is passed through from the launching intent unchanged, so
            // the caller gets back whatever it sent.
            data.putExtra("position", positionInList);
            data.putExtra("product", currentProduct);
            data.putExtra("groupPosition", groupPosition);
            data.putExtra("PromotionOptionPackage", getIntent().getSerializableExtra("PromotionOptionPackage"));
            if (!wholesaleMode && fromType != 2) {
                // The gift line is only handed back when some paid quantity remains. When
                // resultQty is zero or below, the product itself was turned into the gift above.
                if (resultQty.signum() > 0) {
                    data.putExtra("giftProduct", giftProduct);
                }
            }
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Batch quantity field for the selected color. Every size row whose color and size exist among
     * the siblings is set to the same number, and each row's own watcher then updates
     * colorSizeSelections, the badge and the total.
     */
    private TextWatcher batchQtyWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                batchQtyEt.setSelection(s.length());
            }
            BigDecimal qty = parseQty(batchQtyEt);

            for (int i = 0; i < multiSizeLl.getChildCount(); i++) {
                View view = multiSizeLl.getChildAt(i);
                EditText sizeQtyEt = view.findViewById(cn.valririo.www.android_phone_pos.elc.R.id.qty_et);
                String otherValue = (String) view.getTag(); // 尺寸

                boolean hasColorSize = false;
                for (SdkProduct sdkProduct : colorSizeProducts) {
                    if (sdkProduct.getAttribute1().equals(selectedColor) && sdkProduct.getAttribute2().equals(otherValue)) {
                        hasColorSize = true;
                    }
                }
                if (hasColorSize) {
                    sizeQtyEt.setText(NumberUtil.format(qty));
                }
            }
        }
    };


    /**
     * Attached to qtyEt. In wholesale mode it copies a differing text into wholesaleQtyEt and
     * refreshes the total only once both texts match; otherwise it refreshes the total on every
     * change.
     */
    private TextWatcher wholesaleQtyWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (wholesaleMode) {
                String wholesaleQtyStr = wholesaleQtyEt.getText().toString();
                String qtyStr = s.toString();
                if (!TextUtils.equals(wholesaleQtyStr, qtyStr)) {
                    wholesaleQtyEt.setText(s);
                } else {
                    refreshTotalAmount();
                }
            } else {
                refreshTotalAmount();
            }
        }
    };

    /**
     * Attached to wholesaleQtyEt; it copies the text into qtyEt, whose own watcher then finishes
     * the sync and refreshes the total.
     */
    private TextWatcher qtyWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            qtyEt.setText(s);
        }
    };

    /**
     * Called by CaseProductStockHelper once a case product is ready after a stock shortfall. When
     * the stock option equals 1, the remaining qty beyond the case product's quantity is checked
     * again; on success the returned product takes this screen's qty, tags, guiders and remarks,
     * without the gift split of confirmAndReturn.
     */
    private CaseProductStockHelper.OnProductReadyListener productSelectListener = new CaseProductStockHelper.OnProductReadyListener() {
        @Override
        public void onProductReady(Product product) {
            SyncUserOption userOption = AppState.userOption;
            if (userOption != null && userOption.getStockBelowZero() == 1
                    && !AppState.session.hasEnoughStock(sdkProduct, qty.subtract(product.getQty()))) {
                showToast(cn.valririo.www.android_phone_pos.elc.R.string.stock_not_enough);
                return;
            }
            Intent data = new Intent();
            product.setQty(qty);
            product.setTags(selectedTags);
            product.setSdkGuiders(guiders);
            product.setRemarks(remarks);
            data.putExtra("position", positionInList);
            data.putExtra("product", product);
            data.putExtra("groupPosition", groupPosition);
            setResult(RESULT_OK, data);
            finish();
        }
    };

    /**************************************颜色尺寸**************************************/

    private boolean batchMode = false;
    /**
     * colorSizeMode is set from attribute8 equal to "1" in setupTagsOrColorSize. batchMode follows
     * the batch toggle and allows several sizes of several colors at once; colorSizeSelections
     * maps each color to the variants chosen for it with quantities and survives color switches,
     * so earlier picks are kept.
     */
    private boolean colorSizeMode = false;
    private List<String> colorList = new ArrayList<>();
    private List<String> sizeList = new ArrayList<>();
    private String selectedColor;
    private Map<String, ArrayList<Product>> colorSizeSelections = new HashMap<>();
    /**
     * Sibling variants that share attribute5 with the product, ordered by spec order then id.
     * Throughout this code attribute1 is compared with the color and attribute2 with the size.
     */
    private List<SdkProduct> colorSizeProducts;

    /**
     * True when some sibling has exactly this color and size, false for an empty list. Both
     * arguments must be non-null, since equals is called on them.
     */
    private boolean hasColorSizeProduct(String attribute1, String attribute2) {
        if (!ListUtil.isEmpty(colorSizeProducts)) {
            for (SdkProduct sdkProduct : colorSizeProducts) {
                if (attribute1.equals(sdkProduct.getAttribute1()) && attribute2.equals(sdkProduct.getAttribute2())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds one row per size that exists for selectedColor. Rows are thrown away and recreated
     * on every color switch, so each row's watcher only lives as long as its row.
     */
    private void refreshBatchSizeList() {
        multiSizeLl.removeAllViews();

        String color = selectedColor;

        List<String> availableSizes = getAvailableColors();
        for (final String size : availableSizes) {
            View itemView = getLayoutInflater().inflate(cn.valririo.www.android_phone_pos.elc.R.layout.item_product_size_multi_select, multiSizeLl, false);
            multiSizeLl.addView(itemView);

            TextView sizeNameTv = itemView.findViewById(cn.valririo.www.android_phone_pos.elc.R.id.name_tv);
            TextView priceTv = itemView.findViewById(cn.valririo.www.android_phone_pos.elc.R.id.sell_price_tv);
            ImageView subtractIv = itemView.findViewById(cn.valririo.www.android_phone_pos.elc.R.id.subtract_iv);
            EditText qtyEt = itemView.findViewById(cn.valririo.www.android_phone_pos.elc.R.id.qty_et);
            ImageView addIv = itemView.findViewById(cn.valririo.www.android_phone_pos.elc.R.id.add_iv);


            itemView.setTag(size);
            sizeNameTv.setText(size);

            boolean hasColorSize = false;
            for (SdkProduct sdkProduct : colorSizeProducts) {
                if (sdkProduct.getAttribute1().equals(selectedColor) && sdkProduct.getAttribute2().equals(size)) {
                    hasColorSize = true;
                }
            }
            if (hasColorSize) {
                qtyEt.setEnabled(true);
                qtyEt.setClickable(true);
                itemView.setBackgroundColor(getResources().getColor(cn.valririo.www.android_phone_pos.elc.R.color.white));

                // Price range over all siblings with this color and size. Since this branch runs
                // only when at least one exists, minPrice and maxPrice are set before use.
                BigDecimal maxPrice = null;
                BigDecimal minPrice = null;
                for (SdkProduct sdkProduct : colorSizeProducts) {
                    if (sdkProduct.getAttribute1().equals(selectedColor) && sdkProduct.getAttribute2().equals(size)) {
                        BigDecimal sellPrice = sdkProduct.getSellPrice();
                        if (maxPrice == null || sellPrice.compareTo(maxPrice) > 0) {
                            maxPrice = sellPrice;
                        }
                        if (minPrice == null || minPrice.compareTo(sellPrice) > 0) {
                            minPrice = sellPrice;
                        }
                    }
                }

                // Quantities picked earlier for this color are restored from colorSizeSelections;
                // with no list for the color the field starts at "0".
                ArrayList<Product> products = colorSizeSelections.get(color);
                if (ListUtil.isNotEmpty(products)) {
                    for (Product product : products) {
                        SdkProduct sdkProduct = product.getSdkProduct();
                        if (sdkProduct.getAttribute1().equals(selectedColor) && sdkProduct.getAttribute2().equals(size)) {
                            qtyEt.setText(NumberUtil.format(product.getQty()));
                        }
                    }
                } else {
                    // 没有已选数量时设为 0
                    qtyEt.setText("0");
                }

                // One price shows alone; different prices show as a range, e.g. 59 and 69 give
                // "59~69".
                if (minPrice.compareTo(maxPrice) == 0) {
                    priceTv.setText(NumberUtil.format(minPrice));
                } else {
                    priceTv.setText(NumberUtil.format(minPrice) + "~" + NumberUtil.format(maxPrice));
                }


                subtractIv.setOnClickListener(v -> decreaseQty(qtyEt, v));
                addIv.setOnClickListener(v -> increaseQty(qtyEt, v));

                // Keeps colorSizeSelections in step with this row. It reads selectedColor at
                // change time rather than a captured color, which holds because the rows are
                // rebuilt whenever the color changes.
                qtyEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // 处理文本变化时的逻辑
                        if (s.length() > 0) {
                            qtyEt.setSelection(s.length());
                        }

                        BigDecimal qty = parseQty(qtyEt);

                        ArrayList<Product> products = colorSizeSelections.get(selectedColor);

                        if (products == null) {
                            products = new ArrayList<>();
                            colorSizeSelections.put(selectedColor, products);
                        }

                        int index = -1;
                        for (int i = 0; i < products.size(); i++) {
                            SdkProduct sdkProduct = products.get(i).getSdkProduct();
                            String c = sdkProduct.getAttribute1();
                            String s2 = sdkProduct.getAttribute2();
                            if (c.equals(selectedColor) && s2.equals(size)) {
                                index = i;
                                break;
                            }
                        }

                        // Zero or below removes the size from the color's list; a positive value
                        // adds a Product for the first matching sibling or updates the quantity
                        // already stored.
                        if (qty.signum() <= 0) {
                            if (index != -1) {
                                products.remove(index);
                            }
                        } else {
                            if (index == -1) {
                                for (SdkProduct sdkProduct : colorSizeProducts) {
                                    if (sdkProduct.getAttribute1().equals(selectedColor) && sdkProduct.getAttribute2().equals(size)) {
                                        products.add(new Product(sdkProduct, qty));
                                        break;
                                    }
                                }
                            } else {
                                Product product = products.get(index);
                                product.setQty(qty);
                            }
                        }

                        // The color chip's badge shows the summed quantity of the color, or hides
                        // at zero; the loop stops at the chip tagged with this color.
                        BigDecimal colorTotalQty = BigDecimal.ZERO;
                        for (Product product : products) {
                            colorTotalQty = colorTotalQty.add(product.getQty());
                        }
                        for (int i = 0; i < colorPl.getChildCount(); i++) {
                            View colorItemView = colorPl.getChildAt(i);
                            TextView colorQtyTv = colorItemView.findViewById(cn.valririo.www.android_phone_pos.elc.R.id.qty_tv);
                            String c = (String) colorItemView.getTag();
                            if (selectedColor.equals(c)) {
                                if (colorTotalQty.signum() > 0) {
                                    colorQtyTv.setText(NumberUtil.format(colorTotalQty));
                                    colorQtyTv.setVisibility(View.VISIBLE);
                                } else {
                                    colorQtyTv.setVisibility(View.GONE);
                                }
                                break;
                            }
                        }

                        // Summary over all colors, e.g. "Red/M+Blue/L×2": a quantity of exactly
                        // one shows no multiplier. An empty selection hides the label.
                        List<Product> productList = new ArrayList<>();
                        for (ArrayList<Product> products1 : colorSizeSelections.values()) {
                            productList.addAll(products1);
                        }

                        if (!productList.isEmpty()) {
                            selectedAttrTv.setVisibility(View.VISIBLE);
                            StringBuilder stringBuilder = new StringBuilder();
                            for (Product product : productList) {
                                if (stringBuilder.length() > 0) {
                                    stringBuilder.append("+");
                                }
                                stringBuilder.append(product.getSdkProduct().getAttribute1() + "/" + product.getSdkProduct().getAttribute2());
                                if (product.getQty().compareTo(BigDecimal.ONE) > 0) {
                                    stringBuilder.append("×");
                                    stringBuilder.append(NumberUtil.format(product.getQty()));
                                }
                            }
                            selectedAttrTv.setText(stringBuilder.toString());
                        } else {
                            selectedAttrTv.setVisibility(View.GONE);
                        }


                        refreshTotalAmount();


                    }
                });

            } else {
                // Sizes with no variant for this color are disabled and greyed; they get no
                // listeners.
                qtyEt.setEnabled(false);
                qtyEt.setClickable(false);
                itemView.setBackgroundColor(getResources().getColor(cn.valririo.www.android_phone_pos.elc.R.color.gray08));
            }
        }
    }

    /**
     * Returns the entries of sizeList that exist for selectedColor, keeping sizeList's order;
     * empty when no color is selected.
     */
    private List<String> getAvailableColors() {
        List<String> mainAttrs = new ArrayList<>();
        if (selectedColor == null) {
            return mainAttrs;
        }

        for (String size : sizeList) {
            if (hasColorSizeProduct(selectedColor, size)) {
                mainAttrs.add(size);
            }
        }

        return mainAttrs;
    }

    /**
     * Batch confirm. An empty selection is refused; every positive quantity must pass the session
     * stock check, and the first shortfall aborts the whole submit with an alert naming the
     * variant. The shared discount, guiders and remarks are copied onto each product before the
     * list goes back under "colorSizeBatchProducts".
     */
    private void submitColorSizeBatch() {
        List<Product> products = new ArrayList<>();
        for (List<Product> productArrayList : colorSizeSelections.values()) {
            products.addAll(productArrayList);
        }

        if (products.isEmpty()) {
            showToast(cn.valririo.www.android_phone_pos.elc.R.string.color_size_product_select_error);
            return;
        }

        for (Product product : products) {
            SdkProduct sdkProduct = product.getSdkProduct();
            BigDecimal qty = product.getQty();
            if (qty.signum() == 1) {// > 0
                boolean success = AppState.session.hasEnoughStock(sdkProduct, qty);
                if (!success) {
                    ActionGuard.alert();
                    showToast(sdkProduct.getAttribute1() + "/" + sdkProduct.getAttribute2() + getString(cn.valririo.www.android_phone_pos.elc.R.string.stock_not_enough));
                    return;
                }
            } else {
                showToast(sdkProduct.getAttribute1() + "/" + sdkProduct.getAttribute2() + getString(cn.valririo.www.android_phone_pos.elc.R.string.qty_error));
            }

            product.setManualDiscount(discountRate);
            //导购员
            product.setSdkGuiders(guiders);
            //备注
            product.setRemarks(remarks);
        }

        Intent data = new Intent();

        data.putExtra("position", positionInList);
        data.putExtra("colorSizeBatchSelect", true);
        data.putExtra("colorSizeBatchProducts", (Serializable) products);
        data.putExtra("groupPosition", groupPosition);

        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Adds one to the parsed value, so an empty field becomes 1.
     */
    private void increaseQty(EditText qtyEt, View view) {
        BigDecimal qty = parseQty(qtyEt);
        String newString = NumberUtil.format(BigDecimal.ONE.add(qty));
        qtyEt.setText(newString);
    }

    /**
     * Subtracts one only when the value is above zero, so 0 stays 0.
     */
    private void decreaseQty(EditText qtyEt, View view) {
        BigDecimal qty = parseQty(qtyEt);
        if (qty.signum() > 0) {
            qty = qty.subtract(BigDecimal.ONE);
        }
        String newString = NumberUtil.format(qty);
        qtyEt.setText(newString);
    }

    /**
     * Ascending by id; used for siblings without a spec order.
     */
    private static int compareById(SdkProduct product1, SdkProduct product2) {
        if (product1.getId() > product2.getId()) {
            return 1;
        } else if (product1.getId() < product2.getId()) {
            return -1;
        }
        return 0;
    }


    /**
     * Ascending by spec order. Only the list whose entries all have a non-null order is sorted
     * with it.
     */
    private static int compareBySpecOrder(SdkProduct product1, SdkProduct product2) {
        return product1.getSpecProductOrder().compareTo(product2.getSpecProductOrder());
    }

    /**
     * Rebuilds the size chips for selectedColor. With no sizes the selection is cleared; otherwise
     * a selection that no longer exists for this color falls back to the first available size.
     */
    private void refreshSizeTags() {
        sizePl.removeAllViews();

        List<String> availableSizes = getAvailableColors();

        if (ListUtil.isEmpty(availableSizes)) {
            selectedSize = null;
            return;
        }


        if (selectedSize == null || !availableSizes.contains(selectedSize)) {
            selectedSize = availableSizes.get(0);
        }

        for (final String size : availableSizes) {
            View tagView = getLayoutInflater().inflate(cn.valririo.www.android_phone_pos.elc.R.layout.adapter__oval_tag, sizePl, false);
            TextView tagTv = (TextView) tagView.findViewById(cn.valririo.www.android_phone_pos.elc.R.id.tag_tv);
            tagTv.setText(size);
            if (selectedSize.equals(size)) {
                tagTv.setSelected(true);
            } else {
                tagTv.setSelected(false);
            }
            tagTv.setOnClickListener(v -> selectSize(tagTv, size, v));
            sizePl.addView(tagView);
        }
    }

    /**
     * Only one size chip stays selected; the new size then swaps currentProduct to the matching
     * variant.
     */
    private void selectSize(TextView subTv, String size, View view) {
        final int count = sizePl.getChildCount();
        for (int j = 0; j < count; j++) {
            View subView = sizePl.getChildAt(j);
            TextView jsubTv = (TextView) subView.findViewById(cn.valririo.www.android_phone_pos.elc.R.id.tag_tv);
            jsubTv.setSelected(false);
        }
        subTv.setSelected(true);
        selectedSize = size;
        selectProductByColorSize();
    }

    /**
     * Marks the tapped color chip as the only selected one. In batch mode the rows are rebuilt and
     * the batch field reset to "0" with its watcher detached, so the reset does not wipe the
     * quantities just restored into the rows.
     */
    private void selectColor(String color, TextView colorTv, View view) {
        selectedColor = color;

        for (int i = 0; i < colorPl.getChildCount(); i++) {
            View colorItemView = colorPl.getChildAt(i);
            TextView colorTv1 = colorItemView.findViewById(cn.valririo.www.android_phone_pos.elc.R.id.tag_tv);
            colorTv1.setSelected(false);
        }

        colorTv.setSelected(true);

        if (batchMode) {
            refreshBatchSizeList();
            batchQtyEt.removeTextChangedListener(batchQtyWatcher);
            batchQtyEt.setText("0");
            batchQtyEt.addTextChangedListener(batchQtyWatcher);
        } else {
            refreshSizeTags();
            selectProductByColorSize();
        }

    }

    /**
     * Rebuilds the color chips and, depending on batchMode, either the size chips or the size
     * rows. selectedColor must be non-null, because each chip compares it with equals.
     */
    private void refreshColorList() {
        colorPl.removeAllViews();
        sizePl.removeAllViews();
        multiSizeLl.removeAllViews();

        if (batchMode) {
            sizePl.setVisibility(View.GONE);
            multiSizeLl.setVisibility(View.VISIBLE);
        } else {
            sizePl.setVisibility(View.VISIBLE);
            multiSizeLl.setVisibility(View.GONE);
        }

        for (final String mColor : colorList) {
            View tagView = getLayoutInflater().inflate(cn.valririo.www.android_phone_pos.elc.R.layout.item_color_size, colorPl, false);
            TextView tagTv = (TextView) tagView.findViewById(cn.valririo.www.android_phone_pos.elc.R.id.tag_tv);
            TextView qtyTv = (TextView) tagView.findViewById(cn.valririo.www.android_phone_pos.elc.R.id.qty_tv);
            tagView.setTag(mColor);
            tagTv.setText(mColor);
            if (selectedColor.equals(mColor)) {
                tagTv.setSelected(true);
            } else {
                tagTv.setSelected(false);
            }
            if (!batchMode) {
                qtyTv.setVisibility(View.GONE);
            } else {
                // In batch mode each color chip shows the summed quantity of its stored
                // selections, hidden at zero.
                BigDecimal colorQty = BigDecimal.ZERO;
                ArrayList<Product> products = colorSizeSelections.get(mColor);
                if (ListUtil.isNotEmpty(products)) {
                    for (Product product : products) {
                        colorQty = colorQty.add(product.getQty());
                    }
                }

                if (colorQty.signum() > 0) {
                    qtyTv.setText(NumberUtil.format(colorQty));
                    qtyTv.setVisibility(View.VISIBLE);
                } else {
                    qtyTv.setVisibility(View.GONE);
                }
            }

            tagTv.setOnClickListener(v -> selectColor(mColor, tagTv, v));
            colorPl.addView(tagView);
        }

        // Single mode hides the batch header parts with INVISIBLE so the layout keeps its height;
        // batch mode adds 8 dp vertical padding and shows them.
        if (!batchMode) {
            sizeTitleLl.setPadding(0, 0, 0, 0);
            sizeTitlePriceTv.setVisibility(View.INVISIBLE);
            batchQtyLl.setVisibility(View.INVISIBLE);
            sizeTitleDv.setVisibility(View.INVISIBLE);

            refreshSizeTags();
        } else {
            int paddignV = DisplayUtil.dp2px(8);
            sizeTitleLl.setPadding(0, paddignV, 0, paddignV);
            sizeTitlePriceTv.setVisibility(View.VISIBLE);
            batchQtyLl.setVisibility(View.VISIBLE);
            sizeTitleDv.setVisibility(View.VISIBLE);

            refreshBatchSizeList();
        }
    }

    /**
     * Needs both a color and a size. The first sibling with that pair becomes a new Product
     * carrying the typed qty, with the discount reset to FULL_DISCOUNT, and the total is
     * recomputed.
     */
    private void selectProductByColorSize() {
        String color = selectedColor;
        String size = selectedSize;

        if (color == null || size == null) {
            return;
        }

        readQtyInput();
        for (int i = 0; i < colorSizeProducts.size(); i++) {
            SdkProduct cSdkProduct = colorSizeProducts.get(i);
            String c = cSdkProduct.getAttribute1();
            String s = cSdkProduct.getAttribute2();
            if (color.equals(c) && size.equals(s)) {
                currentProduct = new Product(cSdkProduct, qty);
                discountRate = NumberUtil.FULL_DISCOUNT;
                currentProduct.setManualDiscount(discountRate);
                setCurrentProduct(currentProduct);

                productDiscountLl.setActivated(false);
                discountTv.setVisibility(View.GONE);

                refreshTotalAmount();
                break;
            }
        }
    }

    /**
     * Siblings are found by the product's attribute5; an empty attribute5 leaves the list empty.
     * Each sibling's spec order is taken from the first stored common attribute, then ordered
     * siblings are sorted by that order and the rest by id, ordered ones first.
     */
    private void loadColorSizeProducts() {
        colorSizeProducts = new ArrayList<>();

        List<SdkProduct> matchProducts = new ArrayList<>();
        List<SdkProduct> hasOrderProducts = new ArrayList<>();
        List<SdkProduct> nonOrderProducts = new ArrayList<>();
        String parentId = sdkProduct.getAttribute5();
        if (!TextUtils.isEmpty(parentId)) {
            matchProducts = AppState.session.findProductsByAttribute(parentId, 5);
        }

        if (ListUtil.isNotEmpty(matchProducts)) {
            for (SdkProduct product : matchProducts) {
                List<SyncProductCommonAttribute> list = ProductCommonAttributeDao.getInstance().queryAttributes("productUid=?", new String[]{"" + product.getUid()});
                if (ListUtil.isNotEmpty(list)) {
                    SyncProductCommonAttribute syncProductCommonAttribute = list.get(0);
                    product.setSpecProductOrder(syncProductCommonAttribute.getSpecProductOrder());
                }

                if (product.getSpecProductOrder() != null) {
                    hasOrderProducts.add(product);
                } else {
                    nonOrderProducts.add(product);
                }
            }
        }

        if (ListUtil.isNotEmpty(hasOrderProducts)) {
            Collections.sort(hasOrderProducts, (s1, s2) -> ProductDetailActivity.compareBySpecOrder(s1, s2));
        }

        if (ListUtil.isNotEmpty(nonOrderProducts)) {
            Collections.sort(nonOrderProducts, (s1, s2) -> ProductDetailActivity.compareById(s1, s2));
        }

        // For fromType 3 only the sibling from the unordered group whose uid equals the current
        // product is kept; ordered siblings are left out.
        if (fromType == 3) {
            for (SdkProduct product : nonOrderProducts) {
                if (product.getUid() == currentProduct.getSdkProduct().getUid()) {
                    colorSizeProducts.add(product);
                }
            }
        } else {
            colorSizeProducts.addAll(hasOrderProducts);
            colorSizeProducts.addAll(nonOrderProducts);
        }
    }

    /**
     * Reorders colors (1) or sizes (2) by the order the DAO returns. Example: colors [Red, Blue,
     * Green] with a DAO result of Blue then Red give [Blue, Red, Green]; names the DAO does not
     * return are appended in their original order.
     */
    private void filterColorsOrSizes(int attribute_type) {
        List<String> strings = attribute_type == 1 ? colorList : sizeList;
        ArrayList<SdkProductColorSize> sdkProductColorSizeArrayList = ProductColorSizeDao.getInstance().query(attribute_type, strings);

        ArrayList<String> orderList = new ArrayList<>();
        for (SdkProductColorSize sdkProductColorSize : sdkProductColorSizeArrayList) {
            for (String name : strings) {
                if (name.equals(sdkProductColorSize.getName()) && !orderList.contains(name)) {
                    orderList.add(name);
                }
            }
        }

        if (sdkProductColorSizeArrayList.size() != strings.size()) {
            for (String name : strings) {
                if (!orderList.contains(name)) {
                    orderList.add(name);
                }
            }
        }

        if (attribute_type == 1) {
            colorList = orderList;
        } else {
            sizeList = orderList;
        }
    }

    /**
     * Reloads siblings and tags for the current sdkProduct and builds either the color-size
     * pickers or the tag list. The product discount row is hidden when there are neither tag
     * packages nor siblings.
     */
    private void setupTagsOrColorSize() {
        loadColorSizeProducts();
        loadAttributes(sdkProduct);


        if (ListUtil.isEmpty(attributePackages) && ListUtil.isEmpty(colorSizeProducts)) {
            productDiscountLl.setVisibility(View.GONE);
        }

        colorSizeMode = "1".equals(currentProduct.getSdkProduct().getAttribute8());
        if (colorSizeMode) {
            // The color-size pickers are only built while colorList and sizeList are empty, so
            // later calls, such as from setCurrentProduct or loadData, leave the existing chips
            // and selection as they are.
            if (colorList.isEmpty() && sizeList.isEmpty()) {
                colorSizeLl.setVisibility(View.VISIBLE);
                tagRcv.setVisibility(View.GONE);

                for (SdkProduct sdkProduct : colorSizeProducts) {
                    String color = sdkProduct.getAttribute1();
                    String size = sdkProduct.getAttribute2();

                    if (!colorList.contains(color)) {
                        colorList.add(color);
                    }

                    if (!sizeList.contains(size)) {
                        sizeList.add(size);
                    }
                }

                filterColorsOrSizes(1);
                filterColorsOrSizes(2);

                // The first color and size are the fallback; the current product's own color and
                // size win when present in the lists.
                if (ListUtil.isNotEmpty(colorList) && ListUtil.isNotEmpty(sizeList)) {
                    selectedColor = colorList.get(0);
                    selectedSize = sizeList.get(0);
                    if (colorList.contains(sdkProduct.getAttribute1())) {
                        selectedColor = sdkProduct.getAttribute1();
                    }
                    if (sizeList.contains(sdkProduct.getAttribute2())) {
                        selectedSize = sdkProduct.getAttribute2();
                    }
                }

                refreshColorList();
            }
        } else {
            colorSizeLl.setVisibility(View.GONE);
            tagRcv.setVisibility(View.VISIBLE);

            tagPackageAdapter = new TagPackageAdapter(this, currentProduct, attributePackages, attributes, selectedTags, colorSizeProducts);

            // A variant change resets the discount, swaps the product and reprices; a plain tag
            // change only relabels and reprices.
            tagPackageAdapter.setOnChangeListener(new TagPackageAdapter.OnChangeListener() {
                @Override
                public void onProductChanged(Product mainProduct) {
                    discountRate = NumberUtil.FULL_DISCOUNT;

                    discountLl.setActivated(false);
                    discountTv.setVisibility(View.GONE);
                    setCurrentProduct(mainProduct);
                    refreshSelectedTagText();
                    refreshTotalAmount();

                }

                @Override
                public void onTagChanged() {
                    refreshSelectedTagText();
                    refreshTotalAmount();

                }

            });

            tagRcv.setAdapter(tagPackageAdapter);
        }

    }

    /**************************************颜色尺寸**************************************/

    private void updateEditIcon() {
        // The edit icon needs fromType 0 and this auth id; INVISIBLE keeps its space.
        if (fromType == 0 && AppState.hasAuth(1393235727077015344L)) {
            edit_iv.setVisibility(View.VISIBLE);
        } else {
            edit_iv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the gift count and hint only for a positive giftQty.
     */
    private void refreshGiftCount() {
        if (giftQty.signum() > 0) {
            giftCountTv.setVisibility(View.VISIBLE);
            giftCountTv.setText(getString(cn.valririo.www.android_phone_pos.elc.R.string.gift_count_str, NumberUtil.format(giftQty)));

            giftHintTv.setVisibility(View.VISIBLE);
            giftHintTv.setText(getString(cn.valririo.www.android_phone_pos.elc.R.string.gift_count_hint, NumberUtil.format(giftQty)));
        } else {
            giftCountTv.setVisibility(View.GONE);
            giftHintTv.setVisibility(View.GONE);
        }
    }

    /**
     * 设置顶部Image信息
     */
    private void setupImages() {
        // Tapping an image opens the image viewer at that index. The adapter is rebuilt on every
        // call, including after a variant change and after the edit screen returns.
        ProductImageAdapter images = new ProductImageAdapter(this, currentProduct, new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer index) {
                PayNavigator.toProductImages(ProductDetailActivity.this, currentProduct, index);
                return null;
            }
        });

        vp.setAdapter(images);
        final int imageCount = images.getItemCount();
        Logger.info("setImage count = " + imageCount);

        // Example: on the second of five images the indicator reads "2/5"; it is hidden when there
        // is one image or none.
        vp.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            //当界面停留在 第一个图片时，获取的currentPosition = 0
            //当界面停留在 第二个图片时，获取的currentPosition = 1

            @Override
            public void onPageSelected(int currentPosition) {
                super.onPageSelected(currentPosition);
                img_indicator_tv.setText((currentPosition + 1) + "/" + imageCount);
            }
        });

        if (imageCount > 1) {
            img_indicator_tv.setVisibility(View.VISIBLE);
        } else {
            img_indicator_tv.setVisibility(View.GONE);
        }
    }

    /**
     * Prices the current product. A discount other than FULL_DISCOUNT shows sell price * discount
     * / FULL_DISCOUNT in the danger color, and the old price is struck through only when the
     * discount is below full.
     */
    private void refreshPrice() {
        BigDecimal discount = currentProduct.getManualDiscount();
        Logger.info("setProduct discount = " + discount);

        if (discount.compareTo(NumberUtil.FULL_DISCOUNT) != 0) {
            BigDecimal sellPrice = sdkProduct.getSellPrice();
            if (wholesaleMode) {
                BigDecimal wholesalePrice = sellPrice.multiply(discount).divide(NumberUtil.FULL_DISCOUNT);

                if (discount.compareTo(NumberUtil.FULL_DISCOUNT) < 0) {
                    wholesaleOldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    wholesaleOldPriceTv.setVisibility(View.VISIBLE);
                } else {
                    wholesaleOldPriceTv.setVisibility(View.GONE);
                }

                wholesaleCurrentPriceTv.setText(CurrencyConfig.symbol + NumberUtil.format(wholesalePrice));
            }

            BigDecimal price = sellPrice.multiply(discount).divide(NumberUtil.FULL_DISCOUNT);
            currentPriceTv.setText(CurrencyConfig.symbol + NumberUtil.format(price));
            currentPriceTv.setTextColor(getResources().getColor(cn.valririo.www.android_phone_pos.elc.R.color.danger));
            if (discount.compareTo(NumberUtil.FULL_DISCOUNT) < 0) {
                oldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                oldPriceTv.setVisibility(View.VISIBLE);
            } else {
                oldPriceTv.setVisibility(View.GONE);
            }
        } else {
            currentPriceTv.setText(CurrencyConfig.symbol + NumberUtil.format(sdkProduct.getSellPrice()));
            currentPriceTv.setTextColor(getResources().getColor(cn.valririo.www.android_phone_pos.elc.R.color.gray01));
            oldPriceTv.setVisibility(View.GONE);
            wholesaleOldPriceTv.setVisibility(View.GONE);
        }

        if (showStock) {
            stockTv.setText(NumberUtil.format(sdkProduct.getStock()));
        } else {
            stockLl.setVisibility(View.GONE);
        }

        // A product linked to a gift line loads that line from the session and takes its quantity
        // as giftQty, so an edit starts from the stored gift split.
        if (currentProduct.getGiftProductUid() != 0) {
            for (Product product : AppState.session.sellingData.products) {
                if (product.getUid() == currentProduct.getGiftProductUid()) {
                    giftProduct = product;
                    giftQty = giftProduct.getQty();
                    break;
                }
            }
            refreshGiftCount();
        }
    }

    /**
     * Only in isYSixMode. A weighing product, unless fromType is 4, shows the weight panel instead
     * of the quantity row.
     */
    private void refreshWeighStatus() {
        if (IndustryCheckKt.isYSixMode()) {
            if (currentProduct.getIsWaitWeigh() == 1) {
                waitWeighTv.setVisibility(View.VISIBLE);
                totalAmountTv.setVisibility(View.GONE);
            } else {
                waitWeighTv.setVisibility(View.GONE);
                totalAmountTv.setVisibility(View.VISIBLE);
            }

            if (currentProduct.getSdkProduct().isWeighting() && fromType != 4) {
                //称重模式
                weighStatusLl.setVisibility(View.VISIBLE);
                qtyLl.setVisibility(View.GONE);

                // A positive weight shows with 3 decimals plus a price × weight hint; zero shows
                // the waiting label instead of the total.
                if (qty.compareTo(BigDecimal.ZERO) > 0) {
                    String waitWeighTxt = NumberUtil.formatScale(qty, "", 3);
                    weightQtyTv.setText(waitWeighTxt);
                    calculateTv.setText("(" + NumberUtil.format(sdkProduct.getSellPrice()) + "×" + waitWeighTxt + ")");
                    waitWeighTv.setVisibility(View.GONE);
                    totalAmountTv.setVisibility(View.VISIBLE);
                    calculateTv.setVisibility(View.VISIBLE);
                } else {
                    weightQtyTv.setText("");
                    waitWeighTv.setVisibility(View.VISIBLE);
                    totalAmountTv.setVisibility(View.GONE);
                    calculateTv.setVisibility(View.GONE);
                }

                // With a manual discount the total is drawn selected and the price × weight hint
                // is hidden, since that hint shows the undiscounted price.
                boolean discount = discountRate.compareTo(NumberUtil.FULL_DISCOUNT) == 0 ? false : true;
                totalAmountTv.setSelected(discount);
                if (discount) {
                    calculateTv.setVisibility(View.GONE);
                }

            } else {
                //不是称重模式
                weighStatusLl.setVisibility(View.GONE);
                qtyLl.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 标签相关
     */
    private void refreshSelectedTagText() {
        // Hidden when the product has no tags at all; a hint in grey appears when tags exist but
        // none is chosen.
        if (ListUtil.isEmpty(attributes)) {
            selectedAttrTv.setVisibility(View.GONE);
            return;
        }

        selectedAttrTv.setVisibility(View.VISIBLE);
        if (ListUtil.isEmpty(selectedTags)) {
            selectedAttrTv.setText(cn.valririo.www.android_phone_pos.elc.R.string.select_tag_hint);
            selectedAttrTv.setTextColor(getResources().getColor(cn.valririo.www.android_phone_pos.elc.R.color.gray04));
        } else {
            // Example: tags A once and B twice read "A/Bx2"; the trailing "/" after the last tag
            // is removed.
            StringBuilder sb = new StringBuilder();
            for (SdkProductAttribute attribute : selectedTags) {
                sb.append(attribute.getAttributeName());
                if (attribute.getSelectedQty() > 1) {
                    sb.append("x");
                    sb.append(attribute.getSelectedQty());
                }

                sb.append("/");
            }
            if (!TextUtils.isEmpty(sb)) {
                sb.deleteCharAt(sb.length() - 1);
            }

            selectedAttrTv.setText(sb.toString());
            selectedAttrTv.setTextColor(getResources().getColor(cn.valririo.www.android_phone_pos.elc.R.color.mainColor));
        }
    }

    /**
     * Field by field copy, so changes made through selectedTags do not touch the tag objects
     * stored on the product until confirmAndReturn sets the list.
     */
    private SdkProductAttribute copyAttribute(SdkProductAttribute attribute) {
        SdkProductAttribute mAttribute = new SdkProductAttribute();
        mAttribute.setUid(attribute.getUid());
        mAttribute.setPackageUid(attribute.getPackageUid());
        mAttribute.setAttributeGroup(attribute.getAttributeGroup());
        mAttribute.setAttributeName(attribute.getAttributeName());
        mAttribute.setAttributeValue(attribute.getAttributeValue());
        mAttribute.setSortValue(attribute.getSortValue());
        mAttribute.setOriginalAttributeValue(attribute.getOriginalAttributeValue());
        mAttribute.setSelectedQty(attribute.getSelectedQty());
        mAttribute.setFixedPrice(attribute.getFixedPrice());
        return mAttribute;
    }

    /**
     * Takes packages and tags from the given SdkProduct and copies the product's chosen tags; with
     * none chosen the default tags from AmountFormatter are used. A product with a null tag list
     * gets an empty one first.
     */
    private void loadAttributes(SdkProduct sdkProduct) {
        attributePackages = sdkProduct.getAttributePackages();
        attributes = sdkProduct.getAttributes();

        selectedTags = new ArrayList<>();
        if (currentProduct.getTags() == null) {
            currentProduct.setTags(new ArrayList<>());
        }

        Logger.info("QQQQQQPP attributePackages = " + attributePackages.size());
        Logger.info("QQQQQQPP allTags = " + attributes.size());
        Logger.info("QQQQQQPP tag = " + currentProduct.getTags().size());
        Logger.info("QQQQQQPP mDist = " + currentProduct.getManualDiscount());

        for (SdkProductAttribute attribute : currentProduct.getTags()) {
            selectedTags.add(copyAttribute(attribute));
        }

        if (ListUtil.isEmpty(selectedTags)) {
            selectedTags = AmountFormatter.getDefaultTags(currentProduct);
        }

    }

    /**
     * Sums the main products of session groups that match this product: by uid when the group
     * product has no attribute5, otherwise by equal attribute5. Example: two groups with
     * quantities 1 and 2 for the same item give 3.
     */
    private BigDecimal countShoppingCardQty() {
        BigDecimal qty = BigDecimal.ZERO;
        for (GroupProduct groupProduct : AppState.session.groupProducts) {
            Product mainProduct = groupProduct.getMainProduct();

            if (mainProduct != null) {

                SdkProduct sdkProduct = mainProduct.getSdkProduct();
                if (TextUtils.isEmpty(sdkProduct.getAttribute5())) {
                    if (sdkProduct.getUid() == currentProduct.getSdkProduct().getUid()) {
                        qty = qty.add(mainProduct.getQty());
                    }
                } else {
                    if (sdkProduct.getAttribute5().equals(currentProduct.getSdkProduct().getAttribute5())) {
                        qty = qty.add(mainProduct.getQty());
                    }
                }
            }
        }

        return qty;
    }

    /**
     * A positive count marks the row active and shows "×3"-style text; zero only hides the count.
     */
    private void refreshShoppingCardCount() {
        //获取该商品关联的次卡、计次商品数量
        BigDecimal shoppingCardCnt = countShoppingCardQty();
        if (shoppingCardCnt.signum() > 0) {
            shoppingCardProductLl.setActivated(true);
            shoppingCardCntTv.setVisibility(View.VISIBLE);
            shoppingCardCntTv.setText("×" + NumberUtil.format(shoppingCardCnt));
        } else {
            shoppingCardCntTv.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after onCreate through the base class: price, tags and total are refreshed and the
     * quantity field takes focus.
     */
    @Override
    protected boolean loadData() {
        refreshPrice();

        setupTagsOrColorSize();

        qtyEt.requestFocus();

        refreshTotalAmount();

        return super.loadData();
    }

    /**
     * Fills qty from the wholesale field in wholesale mode and from qtyEt otherwise. Rules match
     * parseQty, except unparsable text also shows an input-error toast.
     */
    private void readQtyInput() {
        String inputString = wholesaleMode ? wholesaleQtyEt.getText().toString() : qtyEt.getText().toString();
        if (!(inputString.equals("") || inputString.equals("."))) {
            if (inputString.startsWith(".")) {
                inputString = "0" + inputString;
            }
            try {
                qty = new BigDecimal(inputString);
            } catch (Exception e) {
                Logger.error(e);
                showToast(cn.valririo.www.android_phone_pos.elc.R.string.input_error);
                qty = BigDecimal.ZERO;
            }
        } else {
            qty = BigDecimal.ZERO;
        }
    }

    /**
     * Each branch handles one sub-screen started from onClick or the tag and image views; several
     * ignore a cancelled result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info("ProductDetailActivity onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode);
        switch (requestCode) {
            // A new product object comes back with its discount. currentProduct is replaced by it,
            // and the saving is shown only while the discount row is visible, using the typed qty.
            case 13: { //商品单品折扣设置
                if (resultCode == RESULT_OK && data != null) {
                    currentProduct = (Product) data.getSerializableExtra("product");
                    discountRate = currentProduct.getManualDiscount();
                    refreshPrice();
                    if (discountRate.compareTo(NumberUtil.FULL_DISCOUNT) != 0) {
                        productDiscountLl.setActivated(true);
                        if (discountLl.getVisibility() == View.VISIBLE) {
                            discountTv.setVisibility(View.VISIBLE);

                            BigDecimal basicPrice = currentProduct.getSdkProduct().getSellPrice();
                            BigDecimal discountSomePriceBigDecimal = basicPrice.multiply(currentProduct.getManualDiscount()).divide(NumberUtil.FULL_DISCOUNT, 9, BigDecimal.ROUND_HALF_UP);
                            readQtyInput();
                            BigDecimal discountSunPriceBigDecimal = basicPrice.subtract(discountSomePriceBigDecimal)
                                    .multiply(qty);

                            String formatSunPriceString = "-" + CurrencyConfig.symbol + NumberUtil.format(discountSunPriceBigDecimal);
                            discountTv.setText(formatSunPriceString);
                        }
                    } else {
                        productDiscountLl.setActivated(false);
                        if (discountLl.getVisibility() == View.VISIBLE) {
                            discountTv.setVisibility(View.GONE);
                        }
                    }
                    refreshTotalAmount();
                }
                break;
            }
            // A returned remark replaces remarks and is shown.
            case 342: {//备注
                if (resultCode == RESULT_OK) {
                    remarks = data.getStringExtra("remark");
                    remarkTv.setText(remarks);
                }
                break;
            }
            // The guider list is replaced and its rows rebuilt; it assumes a non-null list on
            // RESULT_OK.
            case 41: { //导购员
                if (resultCode == RESULT_OK) {
                    guiders = (List<SdkGuider>) data.getSerializableExtra("sdkGuiders");
                    selectedGuiderLl.removeAllViews();
                    for (SdkGuider guider : guiders) {
                        View guiderView = LayoutInflater.from(this).inflate(cn.valririo.www.android_phone_pos.elc.R.layout.include_guider, selectedGuiderLl, false);
                        TextView nameTv = guiderView.findViewById(cn.valririo.www.android_phone_pos.elc.R.id.name_tv);
                        nameTv.setText(guider.getName());
                        selectedGuiderLl.addView(guiderView);
                    }
                }

                break;
            }
            // The image screen may have changed the pictures, so the pager is rebuilt and
            // imageEdited set, which close reports to the caller. It runs whatever the result
            // code.
            case 172: {
                setupImages();
                imageEdited = true;
                break;
            }
            // Wholesale gifts are matched by barcode. A quantity of zero or below removes the
            // entry; a gift not yet listed is added with amount zero when its quantity is positive.
            case 173: {
                if (resultCode == RESULT_OK) {
                    boolean found = false;

                    giftProduct = (Product) data.getSerializableExtra("product");

                    BigDecimal qty = giftProduct.getQty();

                    for (Product product : CheckoutState.wholesaleGifts) {
                        if (product.getSdkProduct().getBarcode().equals(giftProduct.getSdkProduct().getBarcode())) {
                            //更新赠品数量
                            if (qty.compareTo(BigDecimal.ZERO) <= 0) {
                                CheckoutState.wholesaleGifts.remove(product);
                                giftProduct = null;
                            } else {
                                product.setQty(qty);
                            }
                            found = true;
                            break;
                        }
                    }

                    if (!found && qty.compareTo(BigDecimal.ZERO) > 0) {
                        giftProduct.setAmount(BigDecimal.ZERO);
                        CheckoutState.wholesaleGifts.add(giftProduct);
                    }

                    if (giftProduct != null && giftProduct.getQty().compareTo(BigDecimal.ZERO) > 0) {
                        wholesaleGiftTv.setText(getString(cn.valririo.www.android_phone_pos.elc.R.string.wholesale_gift_qty) + NumberUtil.format(giftProduct.getQty()));
                    } else {
                        wholesaleGiftTv.setText(getString(cn.valririo.www.android_phone_pos.elc.R.string.wholesale_gift));
                    }
                }
                break;
            }
            // The shopping-card screen may have changed session groups, so the count is
            // recomputed.
            case 355: {
                refreshShoppingCardCount();
                break;
            }
            // Number pad result: a positive number is shown with 3 decimals, anything else as "0";
            // the qty watcher then refreshes the total.
            case 264: {
                if (resultCode == RESULT_OK) {
                    String numberString = data.getStringExtra("number");
                    BigDecimal number = NumberUtil.parseDecimal(numberString);
                    if (number.compareTo(BigDecimal.ZERO) > 0) {
                        qtyEt.setText(NumberUtil.formatScale(number, "0", 3));
                    } else {
                        qtyEt.setText("0");
                    }
                }
                break;
            }
            // New gift quantity from the gift screen; the total and gift labels follow.
            case 386: {
                if (resultCode == RESULT_OK) {
                    giftQty = (BigDecimal) data.getSerializableExtra("INTENT_GIFT_QTY");
                    refreshTotalAmount();
                    refreshGiftCount();
                }
                break;
            }
            default:
                break;

        }
    }

    /**
     * Single click handler for all bound controls. Checks that decide refusal come before any
     * state changes, and auth dialogs re-enter onClick with the same view after approval so every
     * check runs again.
     */
    @OnClick({cn.valririo.www.android_phone_pos.elc.R.id.wholesale_add_iv,
            cn.valririo.www.android_phone_pos.elc.R.id.choose_btn,
            cn.valririo.www.android_phone_pos.elc.R.id.wholesale_subtract_iv,
            cn.valririo.www.android_phone_pos.elc.R.id.wholesale_qty_et,
            cn.valririo.www.android_phone_pos.elc.R.id.edit_iv,
            cn.valririo.www.android_phone_pos.elc.R.id.subtract_iv,
            cn.valririo.www.android_phone_pos.elc.R.id.add_iv,
            cn.valririo.www.android_phone_pos.elc.R.id.qty_et,
            cn.valririo.www.android_phone_pos.elc.R.id.weigh_status_ll,
            cn.valririo.www.android_phone_pos.elc.R.id.remark_ll,
            cn.valririo.www.android_phone_pos.elc.R.id.guider_ll,
            cn.valririo.www.android_phone_pos.elc.R.id.discount_ll,
            cn.valririo.www.android_phone_pos.elc.R.id.product_discount_ll,
            cn.valririo.www.android_phone_pos.elc.R.id.shopping_card_product_ll,
            cn.valririo.www.android_phone_pos.elc.R.id.wholesale_gift_tv,
            cn.valririo.www.android_phone_pos.elc.R.id.gift_ll,
            cn.valririo.www.android_phone_pos.elc.R.id.root_ll,
            cn.valririo.www.android_phone_pos.elc.R.id.batch_add_iv,
            cn.valririo.www.android_phone_pos.elc.R.id.batch_subtract_iv,
            cn.valririo.www.android_phone_pos.elc.R.id.batch_tv,
            cn.valririo.www.android_phone_pos.elc.R.id.close_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case cn.valririo.www.android_phone_pos.elc.R.id.close_ll:
                close();
                break;
            // Batch plus and minus change only the batch field; its watcher spreads the value to
            // every existing size row. Minus does nothing at zero.
            case cn.valririo.www.android_phone_pos.elc.R.id.batch_add_iv: {

                BigDecimal qty = parseQty(batchQtyEt);
                qty = qty.add(BigDecimal.ONE);
                String qtyStr = NumberUtil.format(qty);
                batchQtyEt.setText(qtyStr);
                break;
            }
            case cn.valririo.www.android_phone_pos.elc.R.id.batch_subtract_iv: {

                BigDecimal qty = parseQty(batchQtyEt);
                if (qty.signum() > 0) {
                    qty = qty.subtract(BigDecimal.ONE);
                    String qtyStr = NumberUtil.format(qty);
                    batchQtyEt.setText(qtyStr);
                }
                break;
            }
            // Switching batch mode hides the discount row and quantity row, resets the color and
            // size to the current product's, clears the summary and rebuilds the pickers. Stored
            // selections in colorSizeSelections are kept.
            case cn.valririo.www.android_phone_pos.elc.R.id.batch_tv: {

                boolean isActive = batchTv.isActivated();

                batchTv.setActivated(!isActive);
                batchMode = !isActive;

                if (batchMode) {
                    discountLl.setVisibility(View.GONE);
                    qtyLl.setVisibility(View.INVISIBLE);
                } else {
                    discountLl.setVisibility(View.VISIBLE);
                    qtyLl.setVisibility(View.VISIBLE);
                }

                selectedColor = currentProduct.getSdkProduct().getAttribute1();
                selectedSize = currentProduct.getSdkProduct().getAttribute2();
                selectedAttrTv.setText("");
                selectedAttrTv.setVisibility(View.GONE);

                refreshColorList();

                refreshTotalAmount();
                break;
            }
            // In wholesale mode this row opens the stock screen; otherwise the guider chooser gets
            // the current guiders.
            case cn.valririo.www.android_phone_pos.elc.R.id.guider_ll: {
                if (wholesaleMode) {
                    PayNavigator.toProductStock(this, currentProduct);
                } else {
                    Intent intent = new Intent().setClassName(this, "cn.valririo.www.android_phone_pos.activity.customer.GuiderChooseActivity");
                    intent.putExtra("sdkGuiders", (Serializable) guiders);
                    PayNavigator.toGuiderChoose(this, intent);
                }
                break;
            }
            // Opens the number pad seeded with the current weight; its result comes back through
            // request 264.
            case cn.valririo.www.android_phone_pos.elc.R.id.weigh_status_ll: {
                readQtyInput();

                PayNavigator.toNumberInput(activity, 3, NumberUtil.format(qty), "菜品重量");
                break;
            }
            // Discount needs a positive sell price and a product that allows discounts. Without
            // authorization a non-gift product, or a cashier with this auth id, gets the auth
            // dialog and, once approved, the click is repeated; otherwise the discount screen
            // opens directly.
            case cn.valririo.www.android_phone_pos.elc.R.id.discount_ll:
            case cn.valririo.www.android_phone_pos.elc.R.id.product_discount_ll: {
                if (sdkProduct.getSellPrice().compareTo(BigDecimal.ZERO) > 0) {
                    if (sdkProduct.isDisableDiscountProduct()) {
                        showToast(cn.valririo.www.android_phone_pos.elc.R.string.fix_price_product_cant_discount);
                        return;
                    }
                    if (discountAuthorized) {
                        PayNavigator.toProductDiscount(ProductDetailActivity.this, currentProduct);
                    } else {
                        if (sdkProduct.getIsGift() == 0 || AppState.hasAuth(1473430314500210927L)) {
                            AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(1356752328991462543L);
                            authDialogFragment.setAuthCallback(new AuthDialogFragment.AuthCallback() {
                                @Override
                                public void onAuthorized(SdkCashier sdkCashier) {
                                    discountAuthorized = true;
                                    onClick(productDiscountLl);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            authDialogFragment.show(ProductDetailActivity.this);
                            break;
                        } else {
                            PayNavigator.toProductDiscount(ProductDetailActivity.this, currentProduct);
                        }
                    }
                } else {
                    showToast(cn.valririo.www.android_phone_pos.elc.R.string.price_zero_can_not_discount);
                }
                break;
            }
            // Fresh-weighing products that forbid quantity edits and timed products refuse typing;
            // otherwise the field switches to a decimal number type and shows the keyboard.
            case cn.valririo.www.android_phone_pos.elc.R.id.qty_et: {
                if (weighing && IndustryCheckKt.isFreshWeighing() && !sdkProduct.isAllowUpdateSaleQuantity()) {
                    showToast(cn.valririo.www.android_phone_pos.elc.R.string.weight_product_cannot_modify_qty);
                    return;
                }

                if (timeAttribute != null) {
                    showToast(cn.valririo.www.android_phone_pos.elc.R.string.timing_product_cannot_modify_qty);
                    return;
                }

                qtyEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                qtyEt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                qtyEt.selectAll();
                ActionGuard.showKeyboard(qtyEt);
                break;
            }
            case cn.valririo.www.android_phone_pos.elc.R.id.wholesale_qty_et: {
                wholesaleQtyEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                wholesaleQtyEt.selectAll();
                ActionGuard.showKeyboard(wholesaleQtyEt);
                break;
            }
            // Minus for both fields; it writes the result into both so they stay equal, and the
            // watchers refresh the total.
            case cn.valririo.www.android_phone_pos.elc.R.id.subtract_iv:
            case cn.valririo.www.android_phone_pos.elc.R.id.wholesale_subtract_iv: {
                if (weighing && IndustryCheckKt.isFreshWeighing() && !sdkProduct.isAllowUpdateSaleQuantity()) {
                    showToast(cn.valririo.www.android_phone_pos.elc.R.string.weight_product_cannot_modify_qty);
                    return;
                }

                if (AppConfig.qtyEditable) {
                    readQtyInput();
                    BigDecimal sub = qty;
                    BigDecimal infoSubUnitBigDecimal = AppState.getQtyStep(sdkProduct);
                    // Timed products drop by timeUnitDivisor only above atLeastQty. Example:
                    // minimum 30 and step 30 turn 60 into 30, and 30 stays 30.
                    if (timeAttribute != null) {
                        if (sub.compareTo(atLeastQty) > 0) {
                            sub = sub.abs().subtract(timeUnitDivisor);
                        }
                    } else {
                        // Others drop by the product's step and stop at zero: with step 1, a qty
                        // of 0.5 or 1 becomes 0 and 3 becomes 2.
                        if (sub.compareTo(infoSubUnitBigDecimal) <= 0) {
                            sub = BigDecimal.ZERO;
                        } else {
                            sub = sub.subtract(infoSubUnitBigDecimal);
                        }
                    }
                    String infoSubUnit = NumberUtil.format(sub);
                    qtyEt.setText(infoSubUnit);
                    if (qtyEt.length() > 0) {
                        qtyEt.setSelection(qtyEt.length());
                    }

                    wholesaleQtyEt.setText(infoSubUnit);
                    if (wholesaleQtyEt.length() > 0) {
                        wholesaleQtyEt.setSelection(wholesaleQtyEt.length());
                    }
                } else {
                    showToast(cn.valririo.www.android_phone_pos.elc.R.string.split_mode_can_not_mdf_qty);
                }
                break;
            }
            // Plus for both fields, written into both.
            case cn.valririo.www.android_phone_pos.elc.R.id.add_iv:
            case cn.valririo.www.android_phone_pos.elc.R.id.wholesale_add_iv: {
                if (weighing && IndustryCheckKt.isFreshWeighing() && !sdkProduct.isAllowUpdateSaleQuantity()) {
                    showToast(cn.valririo.www.android_phone_pos.elc.R.string.weight_product_cannot_modify_qty);
                    return;
                }

                if (AppConfig.qtyEditable) {
                    readQtyInput();
                    BigDecimal add = qty;

                    // The check is made on the value before adding: with maxQty 5, a qty of 5 is
                    // refused while 4 becomes 5.
                    if (maxQty != null) {
                        //数量不能超过传入的最大值
                        if (add.compareTo(maxQty) >= 0) {
                            showToast(cn.valririo.www.android_phone_pos.elc.R.string.sale_qty_too_large);
                            return;
                        }
                    }


                    BigDecimal addValue = AppState.getQtyStep(sdkProduct);
                    //计时商品按时间单位增加
                    if (timeAttribute != null) {
                        addValue = timeUnitDivisor;
                    }
                    add = add.add(addValue);

                    // Results at or above NumberUtil.MAX_QTY are refused with a toast and the
                    // field is left unchanged.
                    if (add.compareTo(NumberUtil.MAX_QTY) < 0) {
                        String showAdd = NumberUtil.format(add);
                        qtyEt.setText(showAdd);
                        if (qtyEt.length() > 0) {
                            qtyEt.setSelection(qtyEt.length());
                        }

                        wholesaleQtyEt.setText(showAdd);
                        if (wholesaleQtyEt.length() > 0) {
                            wholesaleQtyEt.setSelection(wholesaleQtyEt.length());
                        }
                    } else {
                        showToast(cn.valririo.www.android_phone_pos.elc.R.string.sale_qty_too_large);
                    }
                } else {
                    showToast(cn.valririo.www.android_phone_pos.elc.R.string.split_mode_can_not_mdf_qty);
                }
                break;
            }
            case cn.valririo.www.android_phone_pos.elc.R.id.remark_ll: {
                PayNavigator.toRemark(this, remarks, 1);
                break;
            }
            // Opens the product editor with the SdkProduct; the icon is only visible for fromType
            // 0 with the edit auth.
            case cn.valririo.www.android_phone_pos.elc.R.id.edit_iv: {
                Intent intent = new Intent();
                intent.putExtra("product", currentProduct.getSdkProduct());
                PayNavigator.toProductEdit(activity, intent);
                break;
            }
            // Confirm. Stopped products are refused when checkStopSelling is on and the newly
            // state is 3. After that the checks run in order: color-size choice, required tags,
            // zero quantity, isYSixMode reduction auth, MAX_QTY, stock, batch allocation, tag
            // adapter validity and the session-mode reduction auth, and any failure returns
            // without changing the cart.
            case cn.valririo.www.android_phone_pos.elc.R.id.choose_btn: {
                if (AppConfig.checkStopSelling && sdkProduct.getNewlyState() == 3) {
                    showToast(getString(cn.valririo.www.android_phone_pos.elc.R.string.product_has_stopped_selling, sdkProduct.getName()));
                } else {
                    // Batch color-size mode goes straight to submitColorSizeBatch and skips every
                    // later check; single mode needs a sibling for the chosen color and size.
                    if (colorSizeMode) {
                        if (batchMode) {
                            submitColorSizeBatch();
                            break;
                        } else {
                            //validate
                            boolean selected = false;
                            for (SdkProduct sdkProduct : colorSizeProducts) {
                                if (sdkProduct.getAttribute1().equals(selectedColor) && sdkProduct.getAttribute2().equals(selectedSize)) {
                                    selected = true;
                                    break;
                                }
                            }
                            if (!selected) {
                                showToast(getString(cn.valririo.www.android_phone_pos.elc.R.string.color_size_product_no_exist, selectedColor, selectedSize));
                                return;
                            }
                        }
                    }

                    //校验所有标签是否选择了必须选择的标签
                    for (SyncProductAttributePackage mPackage : attributePackages) {
                        // Packages with a type above 2 require at least one chosen tag; the first
                        // package without one alerts and stops the confirm.
                        final long tagPackageId = mPackage.getUid();
                        int packageType = mPackage.getPackageType();
                        if (packageType > 2) {
                            boolean selected = false;
                            for (SdkProductAttribute productTag : selectedTags) {
                                if (productTag.getPackageUid() == tagPackageId) {
                                    selected = true;
                                    break;
                                }
                            }
                            if (!selected) {
                                ActionGuard.alert();
                                String err = getString(cn.valririo.www.android_phone_pos.elc.R.string.tag_must_be_selected_str, mPackage.getPackageName());
                                showToast(err);
                                return;
                            }
                        }
                    }

                    // A zero quantity is refused in isYSixMode or for fromType 6, except for
                    // weighing products, which may wait for the scale.
                    readQtyInput();
                    if ((IndustryCheckKt.isYSixMode() || fromType == 6) && qty.compareTo(BigDecimal.ZERO) == 0 && !currentProduct.getSdkProduct().isWeighting()) {
                        showToast(cn.valririo.www.android_phone_pos.elc.R.string.qty_of_items_cannot_be_zero);
                        return;
                    }

                    // In isYSixMode lowering a non-weighing product below the original quantity
                    // needs the extra authorization; approval sets the flag and repeats the click.
                    if (IndustryCheckKt.isYSixMode() && !sdkProduct.isWeighting() && qty.compareTo(originalProduct.getQty()) < 0) {
                        if (!shoppingCardAuthorized) {
                            AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(1708658137864599448L);
                            authDialogFragment.setAuthCallback(new AuthDialogFragment.AuthCallback() {
                                @Override
                                public void onAuthorized(SdkCashier sdkCashier) {
                                    shoppingCardAuthorized = true;
                                    onClick(chooseBtn);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            authDialogFragment.show(ProductDetailActivity.this);
                            break;
                        }
                    }

                    // A weighing product with no weight in isYSixMode goes in as quantity 1 marked
                    // as waiting; any weight clears the waiting mark.
                    if (qty.compareTo(NumberUtil.MAX_QTY) < 0) {
                        if (IndustryCheckKt.isYSixMode()) {
                            if (qty.compareTo(BigDecimal.ZERO) == 0) {
                                if (currentProduct.getSdkProduct().isWeighting()) {//称重
                                    qty = BigDecimal.ONE;
                                    currentProduct.setIsWaitWeigh(1);
                                }
                            } else {
                                if (currentProduct.getSdkProduct().isWeighting()) {
                                    currentProduct.setIsWaitWeigh(0);
                                }
                            }
                        }


                        // Existing lines check only the extra stock they would take. Example: qty
                        // 5 plus 1 gift, current qty 4 for the same product and 0 in cart check 5
                        // + 1 - 4 = 2. A changed variant subtracts nothing, since its stock is
                        // separate.
                        if (positionInList > -1) {
                            BigDecimal qtyVerify = qty;
                            if (!wholesaleMode) {
                                if (giftQty.signum() > 0) {
                                    qtyVerify = qty.add(giftQty);
                                }
                            }
                            if (sdkProduct.equals(originalProduct.getSdkProduct())) {
                                qtyVerify = qtyVerify.subtract(currentProduct.getQty());
                            }
                            qtyVerify = qtyVerify.add(qtyInCart);

                            ProductStockCheckResult productStockCheckResult = AppState.session.checkStock(sdkProduct, qtyVerify);
                            if (productStockCheckResult.isResult()) {
                                //go
                            } else {
                                ActionGuard.alert();
                                CaseProductStockHelper caseProductStockHelper = new CaseProductStockHelper(this, productSelectListener);
                                boolean tryCase = caseProductStockHelper.tryCaseRequest(currentProduct, qtyVerify);
                                if (!tryCase) {
                                    if (productStockCheckResult.getCaseProducts().size() > 0) {
                                        String err = getString(cn.valririo.www.android_phone_pos.elc.R.string.product_stock_not_enough, productStockCheckResult.getCaseProductNames());
                                        showToast(err);
                                    } else {
                                        showToast(cn.valririo.www.android_phone_pos.elc.R.string.stock_not_enough);
                                    }
                                }
                                return;
                            }
                        } else {
                            //检查库存
                            BigDecimal verifyQty = qty.add(qtyInCart);
                            // New lines check qty plus what is already in the cart. On a shortfall
                            // a case request is tried and, if started, productSelectListener
                            // finishes the screen later.
                            boolean enoughStock = AppState.session.hasEnoughStock(sdkProduct, verifyQty);

                            //下单的库存检查
                            if (enoughStock) {
                                //go
                            } else {
                                ActionGuard.alert();
                                CaseProductStockHelper caseProductStockHelper = new CaseProductStockHelper(this, productSelectListener);
                                boolean tryCase = caseProductStockHelper.tryCaseRequest(currentProduct, qty);
                                if (!tryCase) {
                                    showToast(cn.valririo.www.android_phone_pos.elc.R.string.stock_not_enough);
                                }
                                return;
                            }
                        }
                        // For batch-tracked products on an existing line, a larger quantity must
                        // be allocated across batches or confirm stops; a smaller one updates the
                        // batches through a copy carrying the new qty.
                        if (positionInList > -1 && AppConfig.batchEnabled && ProductCommonAttributeDao.getInstance().isEnableBatch(currentProduct.getSdkProduct().getUid())) {
                            List<SdkProductBatch> productBatches = currentProduct.getProductBatches();
                            if (ListUtil.isNotEmpty(productBatches)) {
                                BigDecimal sameBatchQty = BigDecimal.ZERO;
                                for (SdkProductBatch productBatch : productBatches) {
                                    sameBatchQty = sameBatchQty.add(productBatch.getQty());
                                }

                                BigDecimal needAddQty = qty.subtract(sameBatchQty);
                                if (needAddQty.signum() > 0) {//表示扩大了
                                    if (!CheckoutState.allocateBatch(currentProduct, qty)) {
                                        ManagerApp.getInstance().showToastRes(cn.valririo.www.android_phone_pos.elc.R.string.no_batch_to_sale_current);
                                        return;
                                    }
                                } else if (needAddQty.signum() < 0) {//表示减小了
                                    Product p_ = currentProduct.deepCopy();
                                    p_.setQty(qty);
                                    CheckoutState.updateBatch(p_);
                                }
                            }
                        }
                        // The tag adapter reports invalid selections itself, so confirm just stops
                        // here.
                        if (tagPackageAdapter != null && tagPackageAdapter.checkInvalid()) {
                            return;
                        }

                        // In session mode 1, lowering an existing line of the same product without
                        // this auth id needs a supervisor's approval, and confirmAndReturn runs
                        // from the callback instead of directly.
                        if (positionInList > -1 && AppState.session.mode == 1 && !AppState.hasAuth(1533391464052506157L) &&
                                sdkProduct.equals(originalProduct.getSdkProduct()) && (qty.subtract(currentProduct.getQty()).signum() < 0)) {
                            //如果数量变小了
                            AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(1533391464052506157L);
                            authDialogFragment.setAuthCallback(new AuthDialogFragment.AuthCallback() {
                                @Override
                                public void onAuthorized(SdkCashier sdkCashier) {
                                    confirmAndReturn();
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            authDialogFragment.show(activity);
                        } else {
                            confirmAndReturn();
                        }
                    } else {
                        showToast(cn.valririo.www.android_phone_pos.elc.R.string.sale_qty_too_large);
                    }
                }
                break;
            }
            case cn.valririo.www.android_phone_pos.elc.R.id.shopping_card_product_ll: {
                PayNavigator.toShoppingCard(this, currentProduct);

                break;
            }
            // In wholesale mode a gift placeholder with zero quantity is created on first use; the
            // gift screen's answer returns through request 173.
            case cn.valririo.www.android_phone_pos.elc.R.id.wholesale_gift_tv: {
                if (giftProduct == null) {
                    giftProduct = new Product(currentProduct.getSdkProduct(), BigDecimal.ZERO);
                }

                PayNavigator.toWholesaleGift(this, giftProduct);
                break;
            }
            // The gift screen gets a copy with the typed quantity, so it can limit the gift to
            // what is on the line without changing currentProduct.
            case cn.valririo.www.android_phone_pos.elc.R.id.gift_ll: {
                readQtyInput();
                //传递最新的数量
                Product giftSourceProduct = currentProduct.deepCopy();
                giftSourceProduct.setQty(qty);
                PayNavigator.toGiftQty(this, giftSourceProduct, giftQty);
                break;
            }
            // Tapping outside the fields hides the keyboard from both; the layout listener then
            // resets their input types.
            case cn.valririo.www.android_phone_pos.elc.R.id.root_ll: {
                if (keyboardVisible) {
                    ActionGuard.hideKeyboard(qtyEt);
                    ActionGuard.hideKeyboard(wholesaleQtyEt);
                }
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (attributePackages != null) {
            attributePackages.clear();
        }
        if (attributes != null) {
            attributes.clear();
        }
        if (selectedTags != null) {
            selectedTags.clear();
        }
        super.onDestroy();
    }

    /**
     * workMode 4 re-applies immersive mode each time the screen comes back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppConfig.workMode == 4) {
            applyImmersiveMode();
        }
    }

    /**
     * Cancels the edit but still reports whether images were edited, so the caller can reload
     * them.
     */
    @Override
    public void close() {
        Intent intent = new Intent();
        intent.putExtra("hasEditedImage", imageEdited);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Created by ScaleFactory only when a connection is started.
     */
    private ScaleReader scaleReader;

    private BigDecimal lastScaleWeight;
    /**
     * The chained assignment starts both weights at zero. lastScaleWeight filters repeated
     * readings on the event thread; currentScaleWeight is the value used on the UI thread.
     */
    private BigDecimal currentScaleWeight = lastScaleWeight = BigDecimal.ZERO;

    /**
     * Set by the first scale event, after which startScaleConnection does not connect again.
     */
    private boolean scaleEventReceived = false;

    private long scaleRetryDelay = 500;

    /**
     * Otto delivers scale events. Type 2 carries a connection status, status 32 shows the connect
     * error, and either way the loading dialog closes.
     */
    @Subscribe
    public void onScaleEvent(final ScaleEvent event) {
        if (event != null) {
            scaleEventReceived = true;
        }
        if (event.getType() == 2) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (event.getStatus() == 32) {
                        showToast(cn.valririo.www.android_phone_pos.elc.R.string.connect_scale_error);
                    }
                    hideLoading();
                }
            });
            return;
        }
        BigDecimal qty = event.getWeight();
        Logger.info("ScaleEvent = " + qty);
        // Only a weight that differs from the previous reading, for a weighing product, goes on;
        // equal readings do not rewrite the field.
        if (qty != null && qty.compareTo(lastScaleWeight) != 0 && weighing) {
            lastScaleWeight = qty;
            Logger.info("ScaleEvent lastWeight= " + lastScaleWeight);

            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The raw reading goes into the session first; tare is only subtracted from
                    // the value shown here when deductTare is on. Example: 1.250 read with tare
                    // 0.050 shows 1.200 before any unit conversion.
                    if (isActive()) {
                        currentScaleWeight = lastScaleWeight;
                        AppState.session.sellingData.scaleWeight = currentScaleWeight;

                        if (AppConfig.deductTare) {
                            currentScaleWeight = currentScaleWeight.subtract(AppState.session.getTare());
                        }

                        BigDecimal adjustQty = adjustQtyForScale(currentScaleWeight);
                        // scaleType 7 and weighing products in isYSixMode show 3 decimals; writing
                        // the field fires the qty watcher and so refreshes the total.
                        if (AppConfig.scaleType == 7 || (IndustryCheckKt.isYSixMode() && currentProduct.getSdkProduct().isWeighting())) {
                            qtyEt.setText(NumberUtil.formatScale(adjustQty, "0", 3));
                        } else {
                            qtyEt.setText(NumberUtil.format(adjustQty));
                        }
                    }
                }
            });
        }
    }

    private boolean imageEdited;

    /**
     * Connects only when no event has arrived yet, the scale is enabled, the product is weighed
     * and a scale type is configured. The connect call runs on its own thread, and a later status
     * event closes the loading dialog.
     */
    public void startScaleConnection() {
        if (!scaleEventReceived && CheckoutState.isScaleEnabled() && weighing) {
            this.scaleReader = ScaleFactory.getReader();
            if (scaleReader != null && !TextUtils.isEmpty(PosSettings.getScaleType())) {
                showLoading(cn.valririo.www.android_phone_pos.elc.R.string.connect_scale_ing);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        scaleReader.connect();
                    }
                }).start();
            }
        }
    }
}
