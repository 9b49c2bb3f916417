package cn.valririo.www.android_phone_pos.activity.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;
import scan.CameraScanView;

/**
 * The main screen's scan page: a code the camera reads (stand-in: stubs/scan/CameraScanView) is
 * handed on as the scanner's input (InputEvent type 0); back closes it.
 */
public class MainScanFragment extends Fragment {

    public static MainScanFragment newInstance() {
        return new MainScanFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        CameraScanView cameraView = new CameraScanView(inflater.getContext(), code -> BusProvider.getInstance().post(new InputEvent(0, code)));
        cameraView.setHint(R.string.mainmerge_scanner_mode);
        return cameraView;
    }

    /** Keys while the page is open: it keeps none (back closes it). */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
