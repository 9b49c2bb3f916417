/*
 * Connects the pay screen's fields to views in an inflated layout and routes their clicks. bind()
 * finds each view by its resource id in the given source, casts it to the field's type and stores
 * it on the target. The fourteen tappable views also get a click listener that forwards to the
 * target's onViewClicked(View). unbind() later clears every field that bind() set. bind() must run
 * after the layout exists, because every lookup is required, and the fields must not be used after
 * unbind().
 */
package cn.valririo.www.android_phone_pos;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.elc.R;

/**
 * The type bound T lets bind() assign the package-private view fields of HysCustomerPayActivity,
 * or of any subclass, directly.
 */
public class HysCustomerPayActivity$$ViewBinder<T extends HysCustomerPayActivity> implements ButterKnife.ViewBinder<T> {


    /**
     * The finder decides how the source is searched. findRequiredView fails with an error naming
     * the quoted field when the id is absent. castView fails with the same description when the
     * view has another class. A layout edit that drops or retypes a view therefore fails here, not
     * later with a null field or a ClassCastException.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every clickable view. It holds the untyped View so that the same
        // object can be cast into the field and then given its listener.
        View view;
        target.hysEt = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.hys_et, "field 'hysEt'"), R.id.hys_et, "field 'hysEt'");
        view = (View) finder.findRequiredView(source, R.id.iv_clear, "field 'ivClear' and method 'onViewClicked'");
        target.ivClear = (ImageView) finder.castView(view, R.id.iv_clear, "field 'ivClear'");
        // The listener is set on the view and passes on the tapped View, so onViewClicked tells
        // the keys apart by getId(). The debouncing base class ignores a click that arrives before
        // the previous one has been handled on the main thread, so a very fast double tap may
        // count once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        // The digit keys repeat this pattern. Each has its own listener instance, but all end in
        // the same target method, which must hold a matching case for the id.
        view = (View) finder.findRequiredView(source, R.id.key_one, "field 'keyOne' and method 'onViewClicked'");
        target.keyOne = (TextView) finder.castView(view, R.id.key_one, "field 'keyOne'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.key_two, "field 'keyTwo' and method 'onViewClicked'");
        target.keyTwo = (TextView) finder.castView(view, R.id.key_two, "field 'keyTwo'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.key_three, "field 'keyThree' and method 'onViewClicked'");
        target.keyThree = (TextView) finder.castView(view, R.id.key_three, "field 'keyThree'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.key_four, "field 'keyFour' and method 'onViewClicked'");
        target.keyFour = (TextView) finder.castView(view, R.id.key_four, "field 'keyFour'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.key_five, "field 'keyFive' and method 'onViewClicked'");
        target.keyFive = (TextView) finder.castView(view, R.id.key_five, "field 'keyFive'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.key_six, "field 'keySix' and method 'onViewClicked'");
        target.keySix = (TextView) finder.castView(view, R.id.key_six, "field 'keySix'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.key_seven, "field 'keySeven' and method 'onViewClicked'");
        target.keySeven = (TextView) finder.castView(view, R.id.key_seven, "field 'keySeven'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.key_eight, "field 'keyEight' and method 'onViewClicked'");
        target.keyEight = (TextView) finder.castView(view, R.id.key_eight, "field 'keyEight'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.key_nine, "field 'keyNine' and method 'onViewClicked'");
        target.keyNine = (TextView) finder.castView(view, R.id.key_nine, "field 'keyNine'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.key_zero, "field 'keyZero' and method 'onViewClicked'");
        target.keyZero = (TextView) finder.castView(view, R.id.key_zero, "field 'keyZero'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.key_delete, "field 'keyDelete' and method 'onViewClicked'");
        target.keyDelete = (TextView) finder.castView(view, R.id.key_delete, "field 'keyDelete'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.key_pay, "field 'keyPay' and method 'onViewClicked'");
        // The pay key is a RelativeLayout, not a TextView. The cast type here must follow the
        // layout if that container type changes.
        target.keyPay = (RelativeLayout) finder.castView(view, R.id.key_pay, "field 'keyPay'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        // tvBack is the last view wired for clicks. Every view from here down is only looked up
        // and stored.
        view = (View) finder.findRequiredView(source, R.id.tv_back, "field 'tvBack' and method 'onViewClicked'");
        target.tvBack = (TextView) finder.castView(view, R.id.tv_back, "field 'tvBack'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        // The progress and loading views have no listeners. The activity shows and hides them
        // itself while a lookup or payment runs.
        target.progressBar = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'"), R.id.progress_bar, "field 'progressBar'");
        target.tvPay = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_pay, "field 'tvPay'"), R.id.tv_pay, "field 'tvPay'");
        target.hysEtPassword = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.hys_et_password, "field 'hysEtPassword'"), R.id.hys_et_password, "field 'hysEtPassword'");
        // The show-password toggle is cast to CheckBox so that the activity can attach a
        // checked-change listener. Its layout element must be a CheckBox or a subclass of it.
        target.ivShowPassword = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.iv_show_password, "field 'ivShowPassword'"), R.id.iv_show_password, "field 'ivShowPassword'");
        target.hysEtPasswordLl = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.hys_et_password_ll, "field 'hysEtPasswordLl'"), R.id.hys_et_password_ll, "field 'hysEtPasswordLl'");
        target.rlFoodCard = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.rl_food_card, "field 'rlFoodCard'"), R.id.rl_food_card, "field 'rlFoodCard'");
        target.llKeyboard = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_keyboard, "field 'llKeyboard'"), R.id.ll_keyboard, "field 'llKeyboard'");
        target.inputEt = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.input_et, "field 'inputEt'"), R.id.input_et, "field 'inputEt'");
        target.pbMain = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.pb_main, "field 'pbMain'"), R.id.pb_main, "field 'pbMain'");
        target.llCardPayingLoading = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ll_card_paying_loading, "field 'llCardPayingLoading'"), R.id.ll_card_paying_loading, "field 'llCardPayingLoading'");
    }

    /**
     * Only the field references are cleared here. The listeners attached in bind() are not removed
     * from their views.
     */
    @Override
    public void unbind(T target) {
        target.hysEt = null;
        target.ivClear = null;
        target.keyOne = null;
        target.keyTwo = null;
        target.keyThree = null;
        target.keyFour = null;
        target.keyFive = null;
        target.keySix = null;
        target.keySeven = null;
        target.keyEight = null;
        target.keyNine = null;
        target.keyZero = null;
        target.keyDelete = null;
        target.keyPay = null;
        target.tvBack = null;
        target.progressBar = null;
        target.tvPay = null;
        target.hysEtPassword = null;
        target.ivShowPassword = null;
        target.hysEtPasswordLl = null;
        target.rlFoodCard = null;
        target.llKeyboard = null;
        target.inputEt = null;
        target.pbMain = null;
        target.llCardPayingLoading = null;
    }
}
