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
 * A message with an OK button. Shows itself from the constructor. OK reports
 * (null, "InfoDialog", true) to the callback, if any, and closes the dialog; callers that must act
 * whichever way it closes use a dismiss listener.
 */
public class InfoDialog extends Dialog {

    DataFetcherCallBack dataFetcherCallBack;
    Activity activity;
    private TextView messageTxt;
    private TextView okBtn;

    /**
     * @param cancelable false keeps the dialog up on Back and outside touches, so only OK closes it
     */
    public InfoDialog(Activity activity, String message, boolean cancelable, DataFetcherCallBack dataFetcherCallBack) {
        super(activity);
        this.activity = activity;
        this.dataFetcherCallBack = dataFetcherCallBack;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_info);
        setCancelable(cancelable);

        messageTxt = findViewById(R.id.messageTxt);
        okBtn = findViewById(R.id.okBtn);
        messageTxt.setText(message);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (InfoDialog.this.dataFetcherCallBack != null)
                    InfoDialog.this.dataFetcherCallBack.Result(null, "InfoDialog", true);
                dismiss();
            }
        });

        if (activity != null) {
            try {
                if (!activity.isFinishing())
                    show();
            } catch (Exception e) {
                dismiss();
            }
        }
    }
}
