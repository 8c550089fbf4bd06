package com.norrivik.smartzone.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.R;

/**
 * Asks the user to check the mobile number (or email) a code is about to be sent to. Confirm
 * reports (mobile, "ConfirmMobileDialog", true) to the callback and closes; Edit only closes, so
 * the user can correct the field. Unlike most dialogs here it does not show itself: the caller
 * sets a dismiss listener and calls show().
 */
public class ConfirmMobileDialog extends Dialog {

    DataFetcherCallBack dataFetcherCallBack;
    Activity activity;
    private TextView mobileTxt;
    private TextView confirmBtn;
    private TextView editBtn;

    public ConfirmMobileDialog(Activity activity, final String mobile, DataFetcherCallBack dataFetcherCallBack) {
        super(activity);
        this.activity = activity;
        this.dataFetcherCallBack = dataFetcherCallBack;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm_mobile);

        mobileTxt = findViewById(R.id.mobileTxt);
        confirmBtn = findViewById(R.id.confirmBtn);
        editBtn = findViewById(R.id.editBtn);

        mobileTxt.setText(mobile);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ConfirmMobileDialog.this.dataFetcherCallBack != null)
                    ConfirmMobileDialog.this.dataFetcherCallBack.Result(mobile, "ConfirmMobileDialog", true);
                dismiss();
            }
        });
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
