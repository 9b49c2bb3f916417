package cn.valririo.www.android_phone_pos.activity.trace;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.valririo.www.android_phone_pos.activity.comm.WarningDialogFragment;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.databinding.ActivityTraceBinding;
import cn.valririo.www.hardware.uhf.UhfReader;
import receive.TraceReceiveControllerKt;

/**
 * The goods receiving by RFID tags (its trace tab is not in this code): the UHF reader reads the
 * tags of the goods that came in, one tag handled at a time (receive.TraceReceiveController).
 */
public class TraceActivity extends BaseActivity implements UhfReader.TagListener {
    public ActivityTraceBinding binding;
    /** The tag being handled. */
    private String currentEpc;
    /** A tag is being handled: the tags heard meanwhile are not taken (the reader hears them again). */
    private boolean handlingEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityTraceBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        initBaseView();
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        TraceReceiveControllerKt.initReceiveView(this);
    }

    @Override
    protected void onDestroy() {
        stopReading();
        super.onDestroy();
    }

    public String getCurrentEpc() {
        return currentEpc;
    }

    public void setHandlingEvent(boolean handlingEvent) {
        this.handlingEvent = handlingEvent;
    }

    public void startReading() {
        UhfReader.getInstance().startInventory(this);
    }

    public void stopReading() {
        UhfReader.getInstance().stopInventory();
    }

    /** A message the cashier confirms (type 0: an error). */
    public void showMessage(int type, String message) {
        WarningDialogFragment.newWithMessage(message).show(this);
    }

    @Override
    public void onTagRead(String epc) {
        runOnUiThread(() -> {
            if (!handlingEvent && !isFinishing()) {
                currentEpc = epc;
                TraceReceiveControllerKt.onEpcScanned(this);
            }
        });
    }
}
