/*
 * Connects ProductDetailActivity's fields to the views of its layout and routes clicks to the
 * activity's onClick. bind handles one id at a time: findRequiredView looks the id up in the
 * source, castView casts the view to the field's type, and ids that take clicks also get a
 * debouncing listener on that same view. unbind clears every field that bind set, in the same
 * order. Every listener passes the tapped view itself to t.onClick, so onClick can tell the clicks
 * apart only by the view it receives.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.view.PredicateLayout;
import com.lihang.ShadowLayout;
import me.grantland.widget.AutofitTextView;
import cn.valririo.www.android_phone_pos.elc.R;

/**
 * ButterKnife binder for ProductDetailActivity (activity_product_detail_new): its bound views, and
 * onClick(View) for the clickable ids.
 */
public class ProductDetailActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.main.ProductDetailActivity> implements ButterKnife.ViewBinder<T> {

    /**
     * obj is the source handed to ButterKnife, and ids are resolved against it one by one. A
     * failure partway through leaves the fields set so far in place and sets none after it.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T t, Object obj) {
        // Holds the looked-up view for ids that get both a field and a listener, so the listener
        // lands on the same object the field refers to.
        View view;
        // The description string is what findRequiredView and castView put into their error when
        // the id is missing or holds another type. It names the field and, where there is one, the
        // method.
        view = (View) finder.findRequiredView(obj, R.id.add_iv, "field 'addIv' and method 'onClick'");
        t.addIv = (ImageView) finder.castView(view, R.id.add_iv, "field 'addIv'");
        // DebouncingOnClickListener drops another click that arrives in the same frame; doClick
        // hands the tapped view on unchanged.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        // setOnClickListener also makes a view clickable, which is what lets plain containers such
        // as the LinearLayouts further down take taps.
        view = (View) finder.findRequiredView(obj, R.id.batch_add_iv, "field 'batchAddIv' and method 'onClick'");
        t.batchAddIv = (ImageView) finder.castView(view, R.id.batch_add_iv, "field 'batchAddIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        // Ids bound without a listener use this one-expression form and only get a field.
        // batch_qty_et is one of them, unlike qty_et and wholesale_qty_et.
        t.batchQtyEt = (EditText) finder.castView((View) finder.findRequiredView(obj, R.id.batch_qty_et, "field 'batchQtyEt'"), R.id.batch_qty_et, "field 'batchQtyEt'");
        t.batchQtyLl = (LinearLayout) finder.castView((View) finder.findRequiredView(obj, R.id.batch_qty_ll, "field 'batchQtyLl'"), R.id.batch_qty_ll, "field 'batchQtyLl'");
        view = (View) finder.findRequiredView(obj, R.id.batch_subtract_iv, "field 'batchSubtractIv' and method 'onClick'");
        t.batchSubtractIv = (ImageView) finder.castView(view, R.id.batch_subtract_iv, "field 'batchSubtractIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        // batch_tv is a TextView that takes clicks, just like the image views around it.
        view = (View) finder.findRequiredView(obj, R.id.batch_tv, "field 'batchTv' and method 'onClick'");
        t.batchTv = (TextView) finder.castView(view, R.id.batch_tv, "field 'batchTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        t.calculateTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.calculate_tv, "field 'calculateTv'"), R.id.calculate_tv, "field 'calculateTv'");
        // Each clickable id gets its own listener instance, but all of them call the same onClick
        // with the tapped view.
        view = (View) finder.findRequiredView(obj, R.id.choose_btn, "field 'chooseBtn' and method 'onClick'");
        t.chooseBtn = (Button) finder.castView(view, R.id.choose_btn, "field 'chooseBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        // close_iv gets a field but no listener; the close taps handled here come through close_ll
        // at the end of bind.
        t.closeIv = (ImageView) finder.castView((View) finder.findRequiredView(obj, R.id.close_iv, "field 'closeIv'"), R.id.close_iv, "field 'closeIv'");
        t.colorPl = (PredicateLayout) finder.castView((View) finder.findRequiredView(obj, R.id.color_pl, "field 'colorPl'"), R.id.color_pl, "field 'colorPl'");
        t.colorSizeLl = (LinearLayout) finder.castView((View) finder.findRequiredView(obj, R.id.color_size_ll, "field 'colorSizeLl'"), R.id.color_size_ll, "field 'colorSizeLl'");
        // The field name and the id differ here (selectedAttrTv and color_size_selected_tv);
        // renaming either one means changing this line too.
        t.selectedAttrTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.color_size_selected_tv, "field 'selectedAttrTv'"), R.id.color_size_selected_tv, "field 'selectedAttrTv'");
        t.currentPriceTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.current_price_tv, "field 'currentPriceTv'"), R.id.current_price_tv, "field 'currentPriceTv'");
        view = (View) finder.findRequiredView(obj, R.id.discount_ll, "field 'discountLl' and method 'onClick'");
        t.discountLl = (LinearLayout) finder.castView(view, R.id.discount_ll, "field 'discountLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        t.discountTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.discount_tv, "field 'discountTv'"), R.id.discount_tv, "field 'discountTv'");
        // The field keeps the name edit_iv, and that exact name appears both in the description
        // and in unbind.
        view = (View) finder.findRequiredView(obj, R.id.edit_iv, "field 'edit_iv' and method 'onClick'");
        t.edit_iv = (ImageView) finder.castView(view, R.id.edit_iv, "field 'edit_iv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        t.giftCountTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.gift_count_tv, "field 'giftCountTv'"), R.id.gift_count_tv, "field 'giftCountTv'");
        t.giftHintTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.gift_hint_tv, "field 'giftHintTv'"), R.id.gift_hint_tv, "field 'giftHintTv'");
        view = (View) finder.findRequiredView(obj, R.id.gift_ll, "field 'giftLl' and method 'onClick'");
        t.giftLl = (LinearLayout) finder.castView(view, R.id.gift_ll, "field 'giftLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(obj, R.id.guider_ll, "field 'guiderLl' and method 'onClick'");
        t.guiderLl = (LinearLayout) finder.castView(view, R.id.guider_ll, "field 'guiderLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        t.guiderTitleTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.guider_title_tv, "field 'guiderTitleTv'"), R.id.guider_title_tv, "field 'guiderTitleTv'");
        t.img_indicator_tv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.img_indicator_tv, "field 'img_indicator_tv'"), R.id.img_indicator_tv, "field 'img_indicator_tv'");
        t.imgRl = (RelativeLayout) finder.castView((View) finder.findRequiredView(obj, R.id.img_rl, "field 'imgRl'"), R.id.img_rl, "field 'imgRl'");
        // kitchen_print_cb is bound without a listener, so checking or unchecking it does not pass
        // through onClick.
        t.kitchen_print_cb = (CheckBox) finder.castView((View) finder.findRequiredView(obj, R.id.kitchen_print_cb, "field 'kitchen_print_cb'"), R.id.kitchen_print_cb, "field 'kitchen_print_cb'");
        t.kitchen_print_ll = (LinearLayout) finder.castView((View) finder.findRequiredView(obj, R.id.kitchen_print_ll, "field 'kitchen_print_ll'"), R.id.kitchen_print_ll, "field 'kitchen_print_ll'");
        t.multiSizeLl = (LinearLayout) finder.castView((View) finder.findRequiredView(obj, R.id.multi_size_ll, "field 'multiSizeLl'"), R.id.multi_size_ll, "field 'multiSizeLl'");
        // castView checks the view against AutofitTextView, so the layout must hold that widget
        // under name_tv and not a plain TextView.
        t.nameTv = (AutofitTextView) finder.castView((View) finder.findRequiredView(obj, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
        t.notWholesaleLl = (LinearLayout) finder.castView((View) finder.findRequiredView(obj, R.id.not_wholesale_ll, "field 'notWholesaleLl'"), R.id.not_wholesale_ll, "field 'notWholesaleLl'");
        t.oldPriceTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.old_price_tv, "field 'oldPriceTv'"), R.id.old_price_tv, "field 'oldPriceTv'");
        view = (View) finder.findRequiredView(obj, R.id.product_discount_ll, "field 'productDiscountLl' and method 'onClick'");
        t.productDiscountLl = (LinearLayout) finder.castView(view, R.id.product_discount_ll, "field 'productDiscountLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        // qty_et is an EditText wired to onClick, so a tap on the field reaches the activity;
        // typing into it does not pass through this listener.
        view = (View) finder.findRequiredView(obj, R.id.qty_et, "field 'qtyEt' and method 'onClick'");
        t.qtyEt = (EditText) finder.castView(view, R.id.qty_et, "field 'qtyEt'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        t.qtyLl = (LinearLayout) finder.castView((View) finder.findRequiredView(obj, R.id.qty_ll, "field 'qtyLl'"), R.id.qty_ll, "field 'qtyLl'");
        view = (View) finder.findRequiredView(obj, R.id.remark_ll, "field 'remarkLl' and method 'onClick'");
        t.remarkLl = (LinearLayout) finder.castView(view, R.id.remark_ll, "field 'remarkLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        t.remarkTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.remark_tv, "field 'remarkTv'"), R.id.remark_tv, "field 'remarkTv'");
        // root_ll takes clicks as well. A tap on a clickable child goes to that child's listener,
        // so root_ll receives only the taps that no clickable child takes.
        view = (View) finder.findRequiredView(obj, R.id.root_ll, "field 'rootLl' and method 'onClick'");
        t.rootLl = (LinearLayout) finder.castView(view, R.id.root_ll, "field 'rootLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        t.selectedGuiderLl = (LinearLayout) finder.castView((View) finder.findRequiredView(obj, R.id.selected_guider_ll, "field 'selectedGuiderLl'"), R.id.selected_guider_ll, "field 'selectedGuiderLl'");
        t.sellPriceTimeUnitTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.sell_price_time_unit_tv, "field 'sellPriceTimeUnitTv'"), R.id.sell_price_time_unit_tv, "field 'sellPriceTimeUnitTv'");
        t.shoppingCardCntTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.shopping_card_cnt_tv, "field 'shoppingCardCntTv'"), R.id.shopping_card_cnt_tv, "field 'shoppingCardCntTv'");
        view = (View) finder.findRequiredView(obj, R.id.shopping_card_product_ll, "field 'shoppingCardProductLl' and method 'onClick'");
        t.shoppingCardProductLl = (LinearLayout) finder.castView(view, R.id.shopping_card_product_ll, "field 'shoppingCardProductLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        t.sizePl = (PredicateLayout) finder.castView((View) finder.findRequiredView(obj, R.id.size_pl, "field 'sizePl'"), R.id.size_pl, "field 'sizePl'");
        // sizeTitleDv is kept as a plain View, so any widget under size_title_dv passes the cast.
        t.sizeTitleDv = (View) finder.castView((View) finder.findRequiredView(obj, R.id.size_title_dv, "field 'sizeTitleDv'"), R.id.size_title_dv, "field 'sizeTitleDv'");
        t.sizeTitleLl = (LinearLayout) finder.castView((View) finder.findRequiredView(obj, R.id.size_title_ll, "field 'sizeTitleLl'"), R.id.size_title_ll, "field 'sizeTitleLl'");
        t.sizeTitlePriceTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.size_title_price_tv, "field 'sizeTitlePriceTv'"), R.id.size_title_price_tv, "field 'sizeTitlePriceTv'");
        t.stockLl = (LinearLayout) finder.castView((View) finder.findRequiredView(obj, R.id.stock_ll, "field 'stockLl'"), R.id.stock_ll, "field 'stockLl'");
        t.stockTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.stock_tv, "field 'stockTv'"), R.id.stock_tv, "field 'stockTv'");
        view = (View) finder.findRequiredView(obj, R.id.subtract_iv, "field 'subtractIv' and method 'onClick'");
        t.subtractIv = (ImageView) finder.castView(view, R.id.subtract_iv, "field 'subtractIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        // tagRcv only gets a field here; its adapter and layout manager are not set by the binder.
        t.tagRcv = (RecyclerView) finder.castView((View) finder.findRequiredView(obj, R.id.tag_rcv, "field 'tagRcv'"), R.id.tag_rcv, "field 'tagRcv'");
        t.totalAmountTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.total_amount_tv, "field 'totalAmountTv'"), R.id.total_amount_tv, "field 'totalAmountTv'");
        // vp is cast to the androidx ViewPager2, so the layout must use that widget and not the
        // older ViewPager.
        t.vp = (ViewPager2) finder.castView((View) finder.findRequiredView(obj, R.id.vp, "field 'vp'"), R.id.vp, "field 'vp'");
        t.waitWeighTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.wait_weigh_tv, "field 'waitWeighTv'"), R.id.wait_weigh_tv, "field 'waitWeighTv'");
        view = (View) finder.findRequiredView(obj, R.id.weigh_status_ll, "field 'weighStatusLl' and method 'onClick'");
        // weighStatusLl is cast to ShadowLayout even though its id ends in _ll like the
        // LinearLayouts; a change of container type in the layout must be matched here.
        t.weighStatusLl = (ShadowLayout) finder.castView(view, R.id.weigh_status_ll, "field 'weighStatusLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        t.weighStatusTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.weigh_status_tv, "field 'weighStatusTv'"), R.id.weigh_status_tv, "field 'weighStatusTv'");
        t.weightQtyTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.weight_qty_tv, "field 'weightQtyTv'"), R.id.weight_qty_tv, "field 'weightQtyTv'");
        // wholesale_add_iv and wholesale_subtract_iv follow the pattern of add_iv, subtract_iv and
        // the batch pair: each ImageView is both stored in a field and wired to onClick.
        view = (View) finder.findRequiredView(obj, R.id.wholesale_add_iv, "field 'wholesaleAddIv' and method 'onClick'");
        t.wholesaleAddIv = (ImageView) finder.castView(view, R.id.wholesale_add_iv, "field 'wholesaleAddIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        t.wholesaleCurrentPriceTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.wholesale_current_price_tv, "field 'wholesaleCurrentPriceTv'"), R.id.wholesale_current_price_tv, "field 'wholesaleCurrentPriceTv'");
        view = (View) finder.findRequiredView(obj, R.id.wholesale_gift_tv, "field 'wholesaleGiftTv' and method 'onClick'");
        t.wholesaleGiftTv = (TextView) finder.castView(view, R.id.wholesale_gift_tv, "field 'wholesaleGiftTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        t.wholesaleLl = (LinearLayout) finder.castView((View) finder.findRequiredView(obj, R.id.wholesale_ll, "field 'wholesaleLl'"), R.id.wholesale_ll, "field 'wholesaleLl'");
        t.wholesaleOldPriceTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.wholesale_old_price_tv, "field 'wholesaleOldPriceTv'"), R.id.wholesale_old_price_tv, "field 'wholesaleOldPriceTv'");
        view = (View) finder.findRequiredView(obj, R.id.wholesale_qty_et, "field 'wholesaleQtyEt' and method 'onClick'");
        t.wholesaleQtyEt = (EditText) finder.castView(view, R.id.wholesale_qty_et, "field 'wholesaleQtyEt'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(obj, R.id.wholesale_subtract_iv, "field 'wholesaleSubtractIv' and method 'onClick'");
        t.wholesaleSubtractIv = (ImageView) finder.castView(view, R.id.wholesale_subtract_iv, "field 'wholesaleSubtractIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        // close_ll is looked up only for its listener. It has no field, so unbind has nothing to
        // clear for it, yet a layout without close_ll still makes bind fail.
        view = (View) finder.findRequiredView(obj, R.id.close_ll, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
    }

    /**
     * Clearing the fields removes no listener. A click after unbind still calls t.onClick, while
     * every field listed here is null.
     */
    @Override
    public void unbind(T t) {
        // This list must stay in step with bind: a field added there but not here keeps its view
        // after unbind.
        t.addIv = null;
        t.batchAddIv = null;
        t.batchQtyEt = null;
        t.batchQtyLl = null;
        t.batchSubtractIv = null;
        t.batchTv = null;
        t.calculateTv = null;
        t.chooseBtn = null;
        t.closeIv = null;
        t.colorPl = null;
        t.colorSizeLl = null;
        t.selectedAttrTv = null;
        t.currentPriceTv = null;
        t.discountLl = null;
        t.discountTv = null;
        t.edit_iv = null;
        t.giftCountTv = null;
        t.giftHintTv = null;
        t.giftLl = null;
        t.guiderLl = null;
        t.guiderTitleTv = null;
        t.img_indicator_tv = null;
        t.imgRl = null;
        t.kitchen_print_cb = null;
        t.kitchen_print_ll = null;
        t.multiSizeLl = null;
        t.nameTv = null;
        t.notWholesaleLl = null;
        t.oldPriceTv = null;
        t.productDiscountLl = null;
        t.qtyEt = null;
        t.qtyLl = null;
        t.remarkLl = null;
        t.remarkTv = null;
        t.rootLl = null;
        t.selectedGuiderLl = null;
        t.sellPriceTimeUnitTv = null;
        t.shoppingCardCntTv = null;
        t.shoppingCardProductLl = null;
        t.sizePl = null;
        t.sizeTitleDv = null;
        t.sizeTitleLl = null;
        t.sizeTitlePriceTv = null;
        t.stockLl = null;
        t.stockTv = null;
        t.subtractIv = null;
        t.tagRcv = null;
        t.totalAmountTv = null;
        t.vp = null;
        t.waitWeighTv = null;
        t.weighStatusLl = null;
        t.weighStatusTv = null;
        t.weightQtyTv = null;
        t.wholesaleAddIv = null;
        t.wholesaleCurrentPriceTv = null;
        t.wholesaleGiftTv = null;
        t.wholesaleLl = null;
        t.wholesaleOldPriceTv = null;
        t.wholesaleQtyEt = null;
        t.wholesaleSubtractIv = null;
    }
}
