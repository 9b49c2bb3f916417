package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import java.util.List;

import app.dao.CashierDao;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.elc.R;
import cn.valririo.www.vo.SdkCashier;

/**
 * Asks a cashier who holds the permission (job number and password) to allow an action the
 * signed-in cashier may not do.
 */
public class AuthDialogFragment extends BaseDialogFragment {
    private static final String ARG_AUTH = "authId";

    /** The outcome: the cashier who allowed it, or cancelled. */
    public interface AuthCallback {
        void onAuthorized(SdkCashier cashier);

        void onCancel();
    }

    private AuthCallback authCallback;
    /** The value (a discount, an amount off) the authorizer allows; shown in the dialog. */
    private java.math.BigDecimal authValue;

    public static AuthDialogFragment newInstance(long authId) {
        AuthDialogFragment fragment = new AuthDialogFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_AUTH, authId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setAuthCallback(AuthCallback authCallback) {
        this.authCallback = authCallback;
    }

    public void setAuthValue(java.math.BigDecimal authValue) {
        this.authValue = authValue;
    }

    /**
     * The store's cashier with this job number and password who may allow the action, or null.
     * A permission id needs that permission. The codes -1 (any cashier: the caller checks what
     * they may do), 222222 and 222223 (the caller applies the authoriser's own lowest discount or
     * price) are no permission: the right password is enough.
     */
    static SdkCashier findAuthorizer(List<SdkCashier> cashiers, String jobNumber, String password, long authId) {
        for (SdkCashier cashier : cashiers) {
            if (jobNumber.equals(cashier.getJobNumber()) && password.equals(cashier.getPassword())) {
                boolean callerChecks = authId == -1L || authId == 222222L || authId == 222223L;
                return callerChecks || cashier.hasAuth(authId) ? cashier : null;
            }
        }
        return null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        long authId = requireArguments().getLong(ARG_AUTH);
        View layout = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_auth, null, false);
        EditText jobNumberEt = (EditText) layout.findViewById(R.id.job_number_et);
        EditText passwordEt = (EditText) layout.findViewById(R.id.password_et);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.mainmerge_auth_title)
                .setMessage(authValue == null ? null : getString(R.string.auth_value, cn.valririo.www.util.NumberUtil.format(authValue)))
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    SdkCashier cashier = findAuthorizer(CashierDao.getInstance().queryCashiers(null, null),
                            jobNumberEt.getText().toString().trim(), passwordEt.getText().toString(), authId);
                    if (authCallback == null) {
                        return;
                    }
                    if (cashier != null) {
                        authCallback.onAuthorized(cashier);
                    } else {
                        authCallback.onCancel();
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (authCallback != null) {
                        authCallback.onCancel();
                    }
                })
                .create();
    }
}
