/*
 * Builds an on-screen number pad whose keys edit the text of a TextView the caller assigns. The
 * digit, point and delete keys change that view directly and report nothing, and only OK calls the
 * input listener with the full text. The caller must set the input view before typing has any
 * effect, and it can switch the view between fields at any time.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
    /** The keys of layout number_keys; each types its label. */
    static final int[] KEY_IDS = {R.id.key_7, R.id.key_8, R.id.key_9, R.id.key_4, R.id.key_5, R.id.key_6,
            R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_point, R.id.key_0, R.id.key_delete};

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
        View pad = inflater.inflate(R.layout.fragment_number_keyboard, container, false);
        for (int id : KEY_IDS) {
            Button key = pad.findViewById(id);
            // Each key types its own label, so the delete key is recognised by its "⌫" label.
            key.setOnClickListener(v -> type(key.getText().toString()));
        }
        pad.findViewById(R.id.key_ok).setOnClickListener(v -> {
            if (inputListener != null) {
                // OK sends an empty string when no input view is set.
                inputListener.onAction(inputView == null ? "" : inputView.getText().toString());
            }
        });
        return pad;
    }

    private void type(String key) {
        // Key presses are ignored until an input view is set.
        if (inputView == null) {
            return;
        }
        String text = inputView.getText().toString();
        // Delete removes the last character and does nothing on empty text.
        if ("⌫".equals(key)) {
            inputView.setText(text.isEmpty() ? text : text.substring(0, text.length() - 1));
        } else if (!".".equals(key) || !text.contains(".")) {
            inputView.setText(text + key);
        }
    }
}
