package com.norrivik.smartzone.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.R;

/**
 * Bottom sheet asking where a photo comes from. Shows itself from the constructor. The choice is
 * reported as the message of the callback, (null, "capture", true) for the camera or
 * (null, "pick", true) for the gallery, and the caller starts that; the sheet then closes. Back or
 * a touch outside closes it without a report.
 */
public class PickImageDialog extends Dialog {

    DataFetcherCallBack dataFetcherCallBack;
    Activity activity;
    private TextView captureBtn;
    private TextView pickBtn;

    public PickImageDialog(Activity activity, DataFetcherCallBack dataFetcherCallBack) {
        super(activity, R.style.BottomDialogTheme);
        this.activity = activity;
        this.dataFetcherCallBack = dataFetcherCallBack;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pick_image);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        captureBtn = findViewById(R.id.captureBtn);
        pickBtn = findViewById(R.id.pickBtn);

        captureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choose("capture");
            }
        });
        pickBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choose("pick");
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

    /**
     * Closes first, so the camera or gallery opens over the screen and not over the sheet.
     */
    private void choose(String action) {
        dismiss();
        if (dataFetcherCallBack != null)
            dataFetcherCallBack.Result(null, action, true);
    }
}
