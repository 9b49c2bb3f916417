package cn.valririo.www.android_phone_pos.activity.comm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.valririo.www.android_phone_pos.elc.R;

/**
 * An on-screen number pad: its keys type into the input view (digits, one decimal point,
 * delete); OK hands the typed text to the input listener.
 */
public class NumberKeyboardFragment extends Fragment {
    private static final String[][] ROWS = {{"7", "8", "9"}, {"4", "5", "6"}, {"1", "2", "3"}, {".", "0", "⌫"}};

    /** OK was pressed with the input view's text. */
    public interface InputListener {
        void onAction(String text);
    }

    private TextView inputView;
    private InputListener inputListener;

    public static NumberKeyboardFragment newInstance() {
        return new NumberKeyboardFragment();
    }

    public void setInputView(TextView inputView) {
        this.inputView = inputView;
    }

    public TextView getInputView() {
        return inputView;
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout pad = new LinearLayout(inflater.getContext());
        pad.setOrientation(LinearLayout.VERTICAL);
        for (String[] keys : ROWS) {
            LinearLayout row = new LinearLayout(inflater.getContext());
            for (String key : keys) {
                row.addView(key(inflater, key, v -> type(key)), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            pad.addView(row);
        }
        Button ok = key(inflater, getString(R.string.ok), v -> {
            if (inputListener != null) {
                inputListener.onAction(inputView == null ? "" : inputView.getText().toString());
            }
        });
        ok.setId(R.id.key_ok);
        pad.addView(ok);
        return pad;
    }

    private static Button key(LayoutInflater inflater, String label, View.OnClickListener onClick) {
        Button button = new Button(inflater.getContext());
        button.setText(label);
        button.setOnClickListener(onClick);
        return button;
    }

    private void type(String key) {
        if (inputView == null) {
            return;
        }
        String text = inputView.getText().toString();
        if ("⌫".equals(key)) {
            inputView.setText(text.isEmpty() ? text : text.substring(0, text.length() - 1));
        } else if (!".".equals(key) || !text.contains(".")) {
            inputView.setText(text + key);
        }
    }
}
