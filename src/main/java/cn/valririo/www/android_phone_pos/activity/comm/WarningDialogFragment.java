/*
 * Shows a confirmation dialog with a title, a message and close, cancel and confirm controls, and
 * reports the outcome to the BaseDialogFragment result listener. Static factories put the title
 * and message, or a single detail text, into the fragment arguments. Setters store buttons, text
 * and layout options in fields that onCreateDialog reads when it builds the view, so they only
 * matter if called before the dialog is created. Close reports onClose, cancel and a system cancel
 * report onCancel, and the ok and confirm buttons both report onConfirm with null data.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.util.ActionGuard;
import common.DisplayUtil;

public class WarningDialogFragment extends BaseDialogFragment {
    private boolean hideButtons = false;
    private boolean singleButtonMode;
    private boolean showCloseButton;
    private boolean cancelable;
    private String confirmText;
    private String cancelText;
    /**
     * A value of -1 keeps the layout's own height for the message scroll view. Any other value is
     * used as that view's height in pixels.
     */
    private int msgHeight;
    private boolean okEnabled;
    private String okText;
    private boolean cancelButtonTransparent;
    private boolean useHtml;
    /**
     * When true the message scroll view wraps its content. A msgHeight other than -1 still wins,
     * because that height is applied afterwards.
     */
    private boolean wrapContentHeight;

    /**
     * Defaults: two buttons, close icon shown, cancelable, confirm enabled, HTML message and the
     * layout's message height. Setter values live only in fields, so a fragment the system
     * recreates from its arguments starts again from these defaults.
     */
    public WarningDialogFragment() {
        singleButtonMode = false;
        showCloseButton = true;
        cancelable = true;
        okEnabled = true;
        msgHeight = -1;
        useHtml = true;
        cancelButtonTransparent = false;
        wrapContentHeight = false;
    }

    /**
     * Uses the hint string as the title and resolves the message resource when the fragment is
     * created.
     */
    public static WarningDialogFragment newWithMessageRes(@StringRes int msgResId) {
        return newWithTitleAndMessage(ManagerApp.getInstance().getString(R.string.hint), ManagerApp.getInstance().getString(msgResId));
    }

    public static WarningDialogFragment newWithTitleRes(@StringRes int titleResId, @StringRes int msgResId) {
        return newWithTitleAndMessage(ManagerApp.getInstance().getString(titleResId), ManagerApp.getInstance().getString(msgResId));
    }

    public static WarningDialogFragment newWithTitleAndMessage(String title, String msg) {
        WarningDialogFragment warningDialogFragment = new WarningDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("msg", msg);
        warningDialogFragment.setArguments(args);
        return warningDialogFragment;
    }

    /**
     * Sets only msg2, so the dialog shows this detail text instead of the scrolling message and
     * leaves the layout's title text unchanged.
     */
    public static WarningDialogFragment newWithDetail(String msg) {
        WarningDialogFragment warningDialogFragment = new WarningDialogFragment();
        Bundle args = new Bundle();
        args.putString("msg2", msg);
        warningDialogFragment.setArguments(args);
        return warningDialogFragment;
    }

    /**
     * Called when the dialog is cancelled, for example by Back while cancelable. The buttons call
     * dismiss instead, so they reach the listener only through their own click handlers and are
     * not reported twice.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (resultListener != null) {
            resultListener.onCancel();
        }
        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Missing arguments read as null, which the empty checks below treat the same as empty
        // text.
        String title = getArguments().getString("title");
        String msg = getArguments().getString("msg");
        String msg2 = getArguments().getString("msg2");
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_warning, null, false);

        TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
        ImageView closeIb = (ImageView) view.findViewById(R.id.close_ib);
        TextView msgTv = (TextView) view.findViewById(R.id.msg_tv);
        TextView msgTv2 = (TextView) view.findViewById(R.id.msg_tv2);
        Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        Button okBtn = (Button) view.findViewById(R.id.ok_btn);
        Button confirmBtn = (Button) view.findViewById(R.id.confirm_btn);
        LinearLayout doubleLl = (LinearLayout) view.findViewById(R.id.double_btn_ll);
        LinearLayout singleLl = (LinearLayout) view.findViewById(R.id.single_btn_ll);
        ScrollView msgSv = (ScrollView) view.findViewById(R.id.msg_sv);
        if (wrapContentHeight) {
            ViewGroup.LayoutParams lp = msgSv.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            msgSv.setLayoutParams(lp);
        }
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }

        // The message is parsed as HTML unless setUseHtml(false) was called. An empty message
        // leaves the layout's own text.
        if (!TextUtils.isEmpty(msg)) {
            if (useHtml) {
                msgTv.setText(Html.fromHtml(msg));
            } else {
                msgTv.setText(msg);
            }
        }

        // A detail text hides the scrolling message and is always parsed as HTML, whatever useHtml
        // says.
        if (!TextUtils.isEmpty(msg2)) {
            msgSv.setVisibility(View.GONE);
            msgTv2.setVisibility(View.VISIBLE);
            msgTv2.setText(Html.fromHtml(msg2));
        }

        if (!TextUtils.isEmpty(okText)) {
            okBtn.setText(okText);
        }

        if (!TextUtils.isEmpty(cancelText)) {
            cancelBtn.setText(cancelText);
        }

        if (!TextUtils.isEmpty(confirmText)) {
            confirmBtn.setText(confirmText);
        }

        if (!showCloseButton) {
            closeIb.setVisibility(View.INVISIBLE);
        }

        // Applied after the wrap-content step, so an explicit height wins when both are set.
        if (msgHeight != -1) {
            ViewGroup.LayoutParams layoutParams = msgSv.getLayoutParams();
            layoutParams.height = msgHeight;
            msgSv.setLayoutParams(layoutParams);
        }

        okBtn.setEnabled(okEnabled);

        // With alpha 0 the cancel button is invisible but still laid out and still clickable.
        if (cancelButtonTransparent) {
            cancelBtn.setAlpha(0f);
        }

        // Each control ignores taps that ActionGuard reports as too fast. It then requests
        // dismissal before calling the listener.
        closeIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActionGuard.isFastClick()) {
                    return;
                }
                dismiss();
                if (resultListener != null) {
                    resultListener.onClose();
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActionGuard.isFastClick()) {
                    return;
                }
                dismiss();
                if (resultListener != null) {
                    resultListener.onCancel();
                }
            }
        });

        // The ok and confirm buttons both report onConfirm with null data, so the listener cannot
        // tell which one was pressed.
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActionGuard.isFastClick()) {
                    return;
                }
                dismiss();
                if (resultListener != null) {
                    resultListener.onConfirm(null);
                }
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActionGuard.isFastClick()) {
                    return;
                }
                dismiss();
                if (resultListener != null) {
                    resultListener.onConfirm(null);
                }
            }
        });

        // hideButtons hides both rows. Otherwise the two-button row is the default, and
        // singleButtonMode switches to the single-button row.
        if (hideButtons) {
            singleLl.setVisibility(View.GONE);
            doubleLl.setVisibility(View.GONE);
        } else if (!singleButtonMode) {

            singleLl.setVisibility(View.GONE);
            doubleLl.setVisibility(View.VISIBLE);
        } else {
            doubleLl.setVisibility(View.GONE);
            singleLl.setVisibility(View.VISIBLE);
        }

        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        // On key down, Enter clicks the ok button and Escape clicks the close icon, so both go
        // through the same fast-click guard and listener calls. Back is consumed when the dialog
        // is not cancelable and is otherwise left to default handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
                if (event != null && event.getAction() == android.view.KeyEvent.ACTION_DOWN) {
                    if (keyCode == android.view.KeyEvent.KEYCODE_ENTER) {
                        okBtn.performClick();
                        return true;
                    } else if (keyCode == android.view.KeyEvent.KEYCODE_ESCAPE) {
                        closeIb.performClick();
                        return true;
                    } else if (keyCode== android.view.KeyEvent.KEYCODE_BACK){
                        if(!cancelable){
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizes the window on each resume, giving it the width of the dialog_width_mini dimension
        // and a height that follows the content.
        getDialog().getWindow().setLayout(DisplayUtil.getDimen(R.dimen.dialog_width_mini), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Same as newWithMessageRes, but takes an already resolved message string.
     */
    public static WarningDialogFragment newWithMessage(String msg) {
        return newWithTitleAndMessage(ManagerApp.getInstance().getString(R.string.hint), msg);
    }


    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
    }

    public void setSingleButtonMode(boolean singleButtonMode) {
        this.singleButtonMode = singleButtonMode;
    }

    /**
     * Stored in a field and applied to the Dialog in onCreateDialog, where it also decides whether
     * the key listener swallows Back.
     */
    public void setDialogCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setMsgHeight(int msgHeight) {
        this.msgHeight = msgHeight;
    }


    public void setOkText(String okText) {
        this.okText = okText;
    }

    public void setCancelButtonTransparent(boolean cancelButtonTransparent) {
        this.cancelButtonTransparent = cancelButtonTransparent;
    }

    /**
     * Affects only the main message; the detail text is always parsed as HTML.
     */
    public void setUseHtml(boolean useHtml) {
        this.useHtml = useHtml;
    }

    public void setWrapContentHeight(boolean wrapContentHeight) {
        this.wrapContentHeight = wrapContentHeight;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
