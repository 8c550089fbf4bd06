// Stand-in for permissionslib (not served by any registry here), written for this project: asks
// for runtime permissions through the platform's permission API. If all are granted already the
// callback's onGrant runs at once; otherwise a headless retained fragment added to the
// FragmentActivity asks (after an explanation dialog with the rationale when the system says one
// is due) and reports onGrant, or onDenied with the first refused permission.
package com.kcode.permissionslib.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionCompat {

    private final Context context;
    private final String[] permissions;
    private final String rationale;
    private final OnRequestPermissionsCallBack callBack;

    private PermissionCompat(Builder builder) {
        context = builder.context;
        permissions = builder.permissions;
        rationale = builder.rationale;
        callBack = builder.callBack;
    }

    public void request() {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        if (missing.isEmpty()) {
            if (callBack != null) callBack.onGrant();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = missing.toArray(new String[0]);
        fragment.rationale = rationale;
        fragment.callBack = callBack;
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .add(fragment, "permission_request").commitAllowingStateLoss();
    }

    public static class Builder {
        private final Context context;
        private String[] permissions = new String[0];
        private String rationale;
        private OnRequestPermissionsCallBack callBack;

        /**
         * context must be a FragmentActivity (the app's activities are).
         */
        public Builder(Context context) {
            this.context = context;
        }

        public Builder addPermissions(String[] permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder addPermissionRationale(String rationale) {
            this.rationale = rationale;
            return this;
        }

        public Builder addRequestPermissionsCallBack(OnRequestPermissionsCallBack callBack) {
            this.callBack = callBack;
            return this;
        }

        public PermissionCompat build() {
            return new PermissionCompat(this);
        }
    }

    /**
     * Asks once when created, reports the answer and removes itself.
     */
    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 42;

        String[] permissions;
        String rationale;
        OnRequestPermissionsCallBack callBack;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            if (permissions == null) {
                // Re-created by the system without a request: nothing to ask.
                finish();
                return;
            }
            boolean explain = false;
            for (String p : permissions) {
                if (shouldShowRequestPermissionRationale(p)) explain = true;
            }
            if (explain && rationale != null) {
                new AlertDialog.Builder(requireActivity())
                        .setMessage(rationale)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(permissions, REQUEST_CODE);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                OnRequestPermissionsCallBack cb = callBack;
                                finish();
                                if (cb != null) cb.onDenied(permissions[0]);
                            }
                        })
                        .show();
            } else {
                requestPermissions(permissions, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] perms, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE) return;
            OnRequestPermissionsCallBack cb = callBack;
            String denied = null;
            if (grantResults.length == 0) denied = permissions[0];
            for (int i = 0; i < grantResults.length && denied == null; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) denied = perms[i];
            }
            finish();
            if (cb == null) return;
            if (denied == null) cb.onGrant();
            else cb.onDenied(denied);
        }

        private void finish() {
            callBack = null;
            if (isAdded()) requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
