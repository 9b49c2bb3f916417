package scan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * Stands in for the camera scanner (the camera preview and its barcode decoder), which can't be
 * had here: a one-line text field; each code typed into it and confirmed is handed to the
 * listener as the camera's read, and the field is emptied for the next.
 */
public class CameraScanView extends EditText {

    /** A code was read. */
    public interface OnScanListener {
        void onScan(String code);
    }

    private OnScanListener listener;

    public CameraScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setOnEditorActionListener((v, actionId, event) -> {
            String code = getText().toString().trim();
            if (!code.isEmpty() && listener != null) {
                listener.onScan(code);
                setText("");
            }
            return true;
        });
    }

    public void setOnScanListener(OnScanListener listener) {
        this.listener = listener;
    }
}
