/*
 * Connects MainActivity's fields to the views of its main layout, routes taps on many of them to
 * the activity's one onClick(View), and nulls those fields on unbind. bind looks up each id with
 * findRequiredView, casts the view to its field's widget type with castView and stores it on the
 * target. Each clickable view gets its own debouncing listener that passes the tapped view to
 * onClick, whether or not that view is also kept in a field. The three close icons at the end get
 * only a listener. unbind clears the fields in the same order as bind assigns them.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.view.MyHorizontalScrollView;
import me.grantland.widget.AutofitTextView;
import cn.valririo.www.android_phone_pos.elc.R;

/**
 * ButterKnife binder for MainActivity (activity_main): its bound views, and onClick(View) for
 * the clickable ids.
 */
public class MainActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.main.MainActivity> implements ButterKnife.ViewBinder<T> {

    /**
     * obj is what finder searches for each id, and t receives the views. A lookup that throws
     * stops bind there, so every field after it stays null.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T t, Object obj) {
        View view;
        // Each field-only line does lookup and cast in one expression. findRequiredView throws if
        // the id is absent, castView throws if the view is not of the target type, and the quoted
        // text names the field in either error.
        t.amountSymbolTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.amount_symbol_tv, "field 'amountSymbolTv'"), R.id.amount_symbol_tv, "field 'amountSymbolTv'");
        t.amountTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.amount_tv, "field 'amountTv'"), R.id.amount_tv, "field 'amountTv'");
        // bottomLl is cast to RelativeLayout, so the view with id bottom_ll must be a
        // RelativeLayout whatever the field's name. The cast in each line, not the name, decides
        // what the layout must hold.
        t.bottomLl = (RelativeLayout) finder.castView((View) finder.findRequiredView(obj, R.id.bottom_ll, "field 'bottomLl'"), R.id.bottom_ll, "field 'bottomLl'");
        t.carInfoRl = (RelativeLayout) finder.castView((View) finder.findRequiredView(obj, R.id.car_info_rl, "field 'carInfoRl'"), R.id.car_info_rl, "field 'carInfoRl'");
        t.carIv = (ImageView) finder.castView((View) finder.findRequiredView(obj, R.id.car_iv, "field 'carIv'"), R.id.car_iv, "field 'carIv'");
        // A view that is both a field and clickable is looked up once into view, so the same
        // object is cast into the field and given the listener.
        view = (View) finder.findRequiredView(obj, R.id.car_ll, "field 'carLl' and method 'onClick'");
        t.carLl = (LinearLayout) finder.castView(view, R.id.car_ll, "field 'carLl'");
        // All these listeners share one enabled flag. After an accepted tap, every bound view
        // ignores taps until the main thread runs the reset that tap posted, so two quick taps on
        // different buttons fire only the first.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // Every listener here makes the same call with the tapped view, so v is the only
                // argument onClick gets to tell which control was hit.
                t.onClick(v);
            }
        });
        // cart_info_rl and car_info_rl are separate ids bound to separate fields; each lookup must
        // find its own view.
        t.cart_info_rl = (RelativeLayout) finder.castView((View) finder.findRequiredView(obj, R.id.cart_info_rl, "field 'cart_info_rl'"), R.id.cart_info_rl, "field 'cart_info_rl'");
        t.checkZeroLogIv = (ImageView) finder.castView((View) finder.findRequiredView(obj, R.id.check_zero_log_iv, "field 'checkZeroLogIv'"), R.id.check_zero_log_iv, "field 'checkZeroLogIv'");
        // checkout_btn is kept only as a field with no listener; the clickable checkout views are
        // checkout_tv and ll_checkout_btn.
        t.checkoutBtn = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.checkout_btn, "field 'checkoutBtn'"), R.id.checkout_btn, "field 'checkoutBtn'");
        view = (View) finder.findRequiredView(obj, R.id.checkout_tv, "field 'checkoutTv' and method 'onClick'");
        t.checkoutTv = (TextView) finder.castView(view, R.id.checkout_tv, "field 'checkoutTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        // The comment, general, self-order and takeout notification rows are all clickable;
        // flow_ntf_ll below is bound without a listener.
        view = (View) finder.findRequiredView(obj, R.id.comment_ntf_ll, "field 'commentNtfLl' and method 'onClick'");
        t.commentNtfLl = (LinearLayout) finder.castView(view, R.id.comment_ntf_ll, "field 'commentNtfLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        // AutofitTextView comes from a widget library, so this id must be declared as that view
        // type in the layout or the cast fails.
        t.commentNtfMsgTv = (AutofitTextView) finder.castView((View) finder.findRequiredView(obj, R.id.comment_ntf_msg_tv, "field 'commentNtfMsgTv'"), R.id.comment_ntf_msg_tv, "field 'commentNtfMsgTv'");
        t.count_ll = (LinearLayout) finder.castView((View) finder.findRequiredView(obj, R.id.count_ll, "field 'count_ll'"), R.id.count_ll, "field 'count_ll'");
        // count_tv is clickable, while its container count_ll is only a field.
        view = (View) finder.findRequiredView(obj, R.id.count_tv, "field 'count_tv' and method 'onClick'");
        t.count_tv = (TextView) finder.castView(view, R.id.count_tv, "field 'count_tv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        // ctgLs, productLs and productGv are all required, so the layout must contain the category
        // list, the product list and the product grid at once.
        t.ctgLl = (LinearLayout) finder.castView((View) finder.findRequiredView(obj, R.id.ctg_ll, "field 'ctgLl'"), R.id.ctg_ll, "field 'ctgLl'");
        t.ctgLs = (ListView) finder.castView((View) finder.findRequiredView(obj, R.id.ctg_ls, "field 'ctgLs'"), R.id.ctg_ls, "field 'ctgLs'");
        t.discardAmountTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.discard_amount_tv, "field 'discardAmountTv'"), R.id.discard_amount_tv, "field 'discardAmountTv'");
        // discardBottomLl is a LinearLayout and is not clickable; its two text fields are filled
        // by the activity.
        t.discardBottomLl = (LinearLayout) finder.castView((View) finder.findRequiredView(obj, R.id.discard_bottom_ll, "field 'discardBottomLl'"), R.id.discard_bottom_ll, "field 'discardBottomLl'");
        t.discardSubtotalTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.discard_subtotal_tv, "field 'discardSubtotalTv'"), R.id.discard_subtotal_tv, "field 'discardSubtotalTv'");
        view = (View) finder.findRequiredView(obj, R.id.discount_rules_select_iv, "field 'discount_rules_select_iv' and method 'onClick'");
        t.discount_rules_select_iv = (ImageView) finder.castView(view, R.id.discount_rules_select_iv, "field 'discount_rules_select_iv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        // flow_ntf_ll has no listener, unlike the other notification rows, so taps on it reach
        // onClick only if the activity adds a listener itself.
        t.flowNtfLl = (LinearLayout) finder.castView((View) finder.findRequiredView(obj, R.id.flow_ntf_ll, "field 'flowNtfLl'"), R.id.flow_ntf_ll, "field 'flowNtfLl'");
        t.flowNtfMsgTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.flow_ntf_msg_tv, "field 'flowNtfMsgTv'"), R.id.flow_ntf_msg_tv, "field 'flowNtfMsgTv'");
        // fun1_btn must be a Button or a subclass of it; a plain TextView at this id would fail
        // castView.
        view = (View) finder.findRequiredView(obj, R.id.fun1_btn, "field 'fun1Btn' and method 'onClick'");
        t.fun1Btn = (Button) finder.castView(view, R.id.fun1_btn, "field 'fun1Btn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        // Both hang_get_iv and hang_tv forward to onClick, while their container hang_rl is bound
        // without a listener.
        view = (View) finder.findRequiredView(obj, R.id.hang_get_iv, "field 'hangGetIv' and method 'onClick'");
        t.hangGetIv = (ImageView) finder.castView(view, R.id.hang_get_iv, "field 'hangGetIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(obj, R.id.hang_tv, "field 'hangTv' and method 'onClick'");
        t.hangTv = (TextView) finder.castView(view, R.id.hang_tv, "field 'hangTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        t.hang_rl = (RelativeLayout) finder.castView((View) finder.findRequiredView(obj, R.id.hang_rl, "field 'hang_rl'"), R.id.hang_rl, "field 'hang_rl'");
        // hys_setting is an ImageView with a listener; the title bar pieces that follow are only
        // fields.
        view = (View) finder.findRequiredView(obj, R.id.hys_setting, "field 'hysSetting' and method 'onClick'");
        t.hysSetting = (ImageView) finder.castView(view, R.id.hys_setting, "field 'hysSetting'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        t.hysTitleBar = (LinearLayout) finder.castView((View) finder.findRequiredView(obj, R.id.hys_title_bar, "field 'hysTitleBar'"), R.id.hys_title_bar, "field 'hysTitleBar'");
        // hysTitleBarRv is cast to the androidx RecyclerView, so the layout must use that class
        // and not an older support one.
        t.hysTitleBarRv = (RecyclerView) finder.castView((View) finder.findRequiredView(obj, R.id.hys_title_bar_rv, "field 'hysTitleBarRv'"), R.id.hys_title_bar_rv, "field 'hysTitleBarRv'");
        t.leftIv = (ImageView) finder.castView((View) finder.findRequiredView(obj, R.id.left_iv, "field 'leftIv'"), R.id.left_iv, "field 'leftIv'");
        t.leftShadowIv = (ImageView) finder.castView((View) finder.findRequiredView(obj, R.id.left_shadow_iv, "field 'leftShadowIv'"), R.id.left_shadow_iv, "field 'leftShadowIv'");
        // ll_checkout_btn is a LinearLayout with its own listener, separate from checkout_tv's.
        view = (View) finder.findRequiredView(obj, R.id.ll_checkout_btn, "field 'llCheckoutBtn' and method 'onClick'");
        t.llCheckoutBtn = (LinearLayout) finder.castView(view, R.id.ll_checkout_btn, "field 'llCheckoutBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        t.mainCarIv = (ImageView) finder.castView((View) finder.findRequiredView(obj, R.id.main_car_iv, "field 'mainCarIv'"), R.id.main_car_iv, "field 'mainCarIv'");
        // menuHsv must be the app's own MyHorizontalScrollView; a plain HorizontalScrollView at
        // this id fails the cast.
        t.menuHsv = (MyHorizontalScrollView) finder.castView((View) finder.findRequiredView(obj, R.id.menu_hsv, "field 'menuHsv'"), R.id.menu_hsv, "field 'menuHsv'");
        t.messageIv = (ImageView) finder.castView((View) finder.findRequiredView(obj, R.id.message_iv, "field 'messageIv'"), R.id.message_iv, "field 'messageIv'");
        view = (View) finder.findRequiredView(obj, R.id.message_ll, "field 'messageLl' and method 'onClick'");
        // messageLl is cast to RelativeLayout; the icon and count inside it are bound as plain
        // fields.
        t.messageLl = (RelativeLayout) finder.castView(view, R.id.message_ll, "field 'messageLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        t.messageQtyTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.message_qty_tv, "field 'messageQtyTv'"), R.id.message_qty_tv, "field 'messageQtyTv'");
        view = (View) finder.findRequiredView(obj, R.id.more_iv, "field 'moreIv' and method 'onClick'");
        t.moreIv = (ImageView) finder.castView(view, R.id.more_iv, "field 'moreIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        // net_status_iv is clickable, so a tap on the network icon also goes through onClick.
        view = (View) finder.findRequiredView(obj, R.id.net_status_iv, "field 'netStatusIv' and method 'onClick'");
        t.netStatusIv = (ImageView) finder.castView(view, R.id.net_status_iv, "field 'netStatusIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(obj, R.id.no_code_iv, "field 'noCodeIv' and method 'onClick'");
        t.noCodeIv = (ImageView) finder.castView(view, R.id.no_code_iv, "field 'noCodeIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        // Unlike the three close icons bound at the end, ntf_close_iv is also kept in a field, so
        // unbind clears it.
        view = (View) finder.findRequiredView(obj, R.id.ntf_close_iv, "field 'ntfCloseIv' and method 'onClick'");
        t.ntfCloseIv = (ImageView) finder.castView(view, R.id.ntf_close_iv, "field 'ntfCloseIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(obj, R.id.ntf_ll, "field 'ntfLl' and method 'onClick'");
        t.ntfLl = (LinearLayout) finder.castView(view, R.id.ntf_ll, "field 'ntfLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        t.ntfMsgTv = (AutofitTextView) finder.castView((View) finder.findRequiredView(obj, R.id.ntf_msg_tv, "field 'ntfMsgTv'"), R.id.ntf_msg_tv, "field 'ntfMsgTv'");
        t.operaLl = (LinearLayout) finder.castView((View) finder.findRequiredView(obj, R.id.opera_ll, "field 'operaLl'"), R.id.opera_ll, "field 'operaLl'");
        // productGv is a GridView, and the same required lookup applies, so it must be in the
        // layout even when the list form is in use.
        t.productGv = (GridView) finder.castView((View) finder.findRequiredView(obj, R.id.product_gv, "field 'productGv'"), R.id.product_gv, "field 'productGv'");
        t.productLs = (ListView) finder.castView((View) finder.findRequiredView(obj, R.id.product_ls, "field 'productLs'"), R.id.product_ls, "field 'productLs'");
        t.productLsHeaderTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.product_ls_header_tv, "field 'productLsHeaderTv'"), R.id.product_ls_header_tv, "field 'productLsHeaderTv'");
        t.qtyAmountTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.qty_amount_tv, "field 'qtyAmountTv'"), R.id.qty_amount_tv, "field 'qtyAmountTv'");
        // The field qtyTv is filled from id all_qty_tv, not qty_tv, so renaming either the field
        // or the id must keep this pairing.
        t.qtyTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.all_qty_tv, "field 'qtyTv'"), R.id.all_qty_tv, "field 'qtyTv'");
        t.quickAmountTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.quick_amount_tv, "field 'quickAmountTv'"), R.id.quick_amount_tv, "field 'quickAmountTv'");
        // quickBottomRl and quickCheckoutRl are cast to LinearLayout, so those ids must be
        // LinearLayouts.
        t.quickBottomRl = (LinearLayout) finder.castView((View) finder.findRequiredView(obj, R.id.quick_bottom_rl, "field 'quickBottomRl'"), R.id.quick_bottom_rl, "field 'quickBottomRl'");
        t.quickCheckoutRl = (LinearLayout) finder.castView((View) finder.findRequiredView(obj, R.id.quick_checkout_rl, "field 'quickCheckoutRl'"), R.id.quick_checkout_rl, "field 'quickCheckoutRl'");
        t.quickCurrencyTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.quick_currency_tv, "field 'quickCurrencyTv'"), R.id.quick_currency_tv, "field 'quickCurrencyTv'");
        t.quickQtyTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.quick_qty_tv, "field 'quickQtyTv'"), R.id.quick_qty_tv, "field 'quickQtyTv'");
        // rfid_title_tv must be an AppCompatTextView or a subclass of it for the cast to pass.
        t.rfid_title_tv = (AppCompatTextView) finder.castView((View) finder.findRequiredView(obj, R.id.rfid_title_tv, "field 'rfid_title_tv'"), R.id.rfid_title_tv, "field 'rfid_title_tv'");
        t.rightIv = (ImageView) finder.castView((View) finder.findRequiredView(obj, R.id.right_iv, "field 'rightIv'"), R.id.right_iv, "field 'rightIv'");
        t.rightShadowIv = (ImageView) finder.castView((View) finder.findRequiredView(obj, R.id.right_shadow_iv, "field 'rightShadowIv'"), R.id.right_shadow_iv, "field 'rightShadowIv'");
        // right_tv and right_tv_clear get separate listeners, but both end in the same onClick.
        view = (View) finder.findRequiredView(obj, R.id.right_tv, "field 'rightTv' and method 'onClick'");
        t.rightTv = (TextView) finder.castView(view, R.id.right_tv, "field 'rightTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(obj, R.id.right_tv_clear, "field 'rightTvClear' and method 'onClick'");
        t.rightTvClear = (TextView) finder.castView(view, R.id.right_tv_clear, "field 'rightTvClear'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        // rl_bottom is a clickable RelativeLayout. A tap on a clickable view inside it goes to
        // that view, and only other taps reach this listener.
        view = (View) finder.findRequiredView(obj, R.id.rl_bottom, "field 'rlBottom' and method 'onClick'");
        t.rlBottom = (RelativeLayout) finder.castView(view, R.id.rl_bottom, "field 'rlBottom'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        t.rlMain = (RelativeLayout) finder.castView((View) finder.findRequiredView(obj, R.id.rl_main, "field 'rlMain'"), R.id.rl_main, "field 'rlMain'");
        // scan_mode_iv and search_iv are clickable icons beside the product lists.
        view = (View) finder.findRequiredView(obj, R.id.scan_mode_iv, "field 'scan_mode_iv' and method 'onClick'");
        t.scan_mode_iv = (ImageView) finder.castView(view, R.id.scan_mode_iv, "field 'scan_mode_iv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(obj, R.id.search_iv, "field 'searchIv' and method 'onClick'");
        t.searchIv = (ImageView) finder.castView(view, R.id.search_iv, "field 'searchIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        // self_order_ntf_ll is clickable; its close icon is wired near the end of bind without a
        // field.
        view = (View) finder.findRequiredView(obj, R.id.self_order_ntf_ll, "field 'selfOrderNtfLl' and method 'onClick'");
        t.selfOrderNtfLl = (LinearLayout) finder.castView(view, R.id.self_order_ntf_ll, "field 'selfOrderNtfLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        t.selfOrderNtfMsgTv = (AutofitTextView) finder.castView((View) finder.findRequiredView(obj, R.id.self_order_ntf_msg_tv, "field 'selfOrderNtfMsgTv'"), R.id.self_order_ntf_msg_tv, "field 'selfOrderNtfMsgTv'");
        t.servingIv = (ImageView) finder.castView((View) finder.findRequiredView(obj, R.id.serving_iv, "field 'servingIv'"), R.id.serving_iv, "field 'servingIv'");
        // servingLl is a clickable RelativeLayout, while servingIv and servingQtyTv inside it are
        // only fields.
        view = (View) finder.findRequiredView(obj, R.id.serving_ll, "field 'servingLl' and method 'onClick'");
        t.servingLl = (RelativeLayout) finder.castView(view, R.id.serving_ll, "field 'servingLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        t.servingQtyTv = (TextView) finder.castView((View) finder.findRequiredView(obj, R.id.serving_qty_tv, "field 'servingQtyTv'"), R.id.serving_qty_tv, "field 'servingQtyTv'");
        // shopping_card_ll is a LinearLayout with its own listener.
        view = (View) finder.findRequiredView(obj, R.id.shopping_card_ll, "field 'shoppingCardLl' and method 'onClick'");
        t.shoppingCardLl = (LinearLayout) finder.castView(view, R.id.shopping_card_ll, "field 'shoppingCardLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        // takeout_ntf_ll is clickable; its message text is a field and its close icon gets only a
        // listener.
        view = (View) finder.findRequiredView(obj, R.id.takeout_ntf_ll, "field 'takeoutNtfLl' and method 'onClick'");
        t.takeoutNtfLl = (LinearLayout) finder.castView(view, R.id.takeout_ntf_ll, "field 'takeoutNtfLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        t.takeoutNtfMsgTv = (AutofitTextView) finder.castView((View) finder.findRequiredView(obj, R.id.takeout_ntf_msg_tv, "field 'takeoutNtfMsgTv'"), R.id.takeout_ntf_msg_tv, "field 'takeoutNtfMsgTv'");
        t.titleBar = (LinearLayout) finder.castView((View) finder.findRequiredView(obj, R.id.title_bar, "field 'titleBar'"), R.id.title_bar, "field 'titleBar'");
        // titleBarLeftDv is typed as View, so the found view is stored directly with no castView.
        t.titleBarLeftDv = (View) finder.findRequiredView(obj, R.id.title_bar_left_dv, "field 'titleBarLeftDv'");
        t.titleTv = (AutofitTextView) finder.castView((View) finder.findRequiredView(obj, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        // These three close icons get a listener but no field, so the activity cannot reach them
        // through t and unbind has nothing to clear for them.
        view = (View) finder.findRequiredView(obj, R.id.takeout_ntf_close_iv, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(obj, R.id.self_order_ntf_close_iv, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(obj, R.id.comment_ntf_close_iv, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                t.onClick(v);
            }
        });
    }

    /**
     * Nulls each field bind assigned, in the same order, so the activity holds no views after
     * unbinding. The listeners stay on the views.
     */
    @Override
    public void unbind(T t) {
        // If a field is added to bind, it needs a matching line in this list, or unbind leaves it
        // set.
        t.amountSymbolTv = null;
        t.amountTv = null;
        t.bottomLl = null;
        t.carInfoRl = null;
        t.carIv = null;
        t.carLl = null;
        t.cart_info_rl = null;
        t.checkZeroLogIv = null;
        t.checkoutBtn = null;
        t.checkoutTv = null;
        t.commentNtfLl = null;
        t.commentNtfMsgTv = null;
        t.count_ll = null;
        t.count_tv = null;
        t.ctgLl = null;
        t.ctgLs = null;
        t.discardAmountTv = null;
        t.discardBottomLl = null;
        t.discardSubtotalTv = null;
        t.discount_rules_select_iv = null;
        t.flowNtfLl = null;
        t.flowNtfMsgTv = null;
        t.fun1Btn = null;
        t.hangGetIv = null;
        t.hangTv = null;
        t.hang_rl = null;
        t.hysSetting = null;
        t.hysTitleBar = null;
        t.hysTitleBarRv = null;
        t.leftIv = null;
        t.leftShadowIv = null;
        t.llCheckoutBtn = null;
        t.mainCarIv = null;
        t.menuHsv = null;
        t.messageIv = null;
        t.messageLl = null;
        t.messageQtyTv = null;
        t.moreIv = null;
        t.netStatusIv = null;
        t.noCodeIv = null;
        t.ntfCloseIv = null;
        t.ntfLl = null;
        t.ntfMsgTv = null;
        t.operaLl = null;
        t.productGv = null;
        t.productLs = null;
        t.productLsHeaderTv = null;
        t.qtyAmountTv = null;
        t.qtyTv = null;
        t.quickAmountTv = null;
        t.quickBottomRl = null;
        t.quickCheckoutRl = null;
        t.quickCurrencyTv = null;
        t.quickQtyTv = null;
        t.rfid_title_tv = null;
        t.rightIv = null;
        t.rightShadowIv = null;
        t.rightTv = null;
        t.rightTvClear = null;
        t.rlBottom = null;
        t.rlMain = null;
        t.scan_mode_iv = null;
        t.searchIv = null;
        t.selfOrderNtfLl = null;
        t.selfOrderNtfMsgTv = null;
        t.servingIv = null;
        t.servingLl = null;
        t.servingQtyTv = null;
        t.shoppingCardLl = null;
        t.takeoutNtfLl = null;
        t.takeoutNtfMsgTv = null;
        t.titleBar = null;
        t.titleBarLeftDv = null;
        // The last field bind assigns; the close icons bound after it have no field here.
        t.titleTv = null;
    }
}
