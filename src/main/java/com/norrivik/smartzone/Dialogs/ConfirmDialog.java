package com.norrivik.smartzone.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norrivik.smartzone.R;

/**
 * A yes/no question, e.g. "Do you want to delete this photo?" with OK and Cancel. Shows itself
 * from the constructor, so callers never call show(). Either button closes it.
 */
public class ConfirmDialog extends Dialog {

    /**
     * What a button does when pressed.
     */
    public interface Click {
        void click();
    }

    Activity activity;
    private TextView messageTxt;
    private TextView okBtn;
    private TextView cancelBtn;

    /**
     * @param messageRes  the question
     * @param okRes       the confirming button's word
     * @param cancelRes   the other button's word
     * @param okClick     runs on the confirming button, before the dialog closes
     * @param cancelClick runs on the other button; null (every caller) just closes
     */
    public ConfirmDialog(Activity activity, int messageRes, int okRes, int cancelRes, final Click okClick, final Click cancelClick) {
        super(activity);
        this.activity = activity;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);

        messageTxt = findViewById(R.id.messageTxt);
        okBtn = findViewById(R.id.okBtn);
        cancelBtn = findViewById(R.id.cancelBtn);

        messageTxt.setText(messageRes);
        okBtn.setText(okRes);
        cancelBtn.setText(cancelRes);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (okClick != null)
                    okClick.click();
                dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelClick != null)
                    cancelClick.click();
                dismiss();
            }
        });

        // Not shown on a finishing activity; a failure while showing dismisses instead.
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
