package scan;

import android.content.Context;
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

    public CameraScanView(Context context, OnScanListener listener) {
        super(context);
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setOnEditorActionListener((v, actionId, event) -> {
            String code = getText().toString().trim();
            if (!code.isEmpty()) {
                listener.onScan(code);
                setText("");
            }
            return true;
        });
    }
}
