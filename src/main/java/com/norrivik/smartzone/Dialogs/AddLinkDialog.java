/*
 * Dialog that shows a title and an editable link, and hands the edited text back to the caller
 * through DataFetcherCallBack when OK is pressed. It builds its view and shows itself from the
 * constructor, so callers do not call show().
 */
package com.norrivik.smartzone.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.Utils.NumberHandler;

public class AddLinkDialog extends Dialog {

    DataFetcherCallBack dataFetcherCallBack;
    Activity activity;

    private TextView titleTxt;
    private EditText linkTxt;
    private TextView okBtn;

    public AddLinkDialog(Activity activity, String title, String link, DataFetcherCallBack dataFetcherCallBack) {
        super(activity);
        this.activity = activity;
        this.dataFetcherCallBack = dataFetcherCallBack;
        // The window background is made transparent and the title bar is removed before
        // setContentView, because requestWindowFeature must come before the content is set.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_link);

        titleTxt = findViewById(R.id.titleTxt);
        linkTxt = findViewById(R.id.linkTxt);
        okBtn = findViewById(R.id.okBtn);

        titleTxt.setText(title);
        linkTxt.setText(link);

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The text goes through NumberHandler.arabicToDecimal. An empty result reaches the
                // callback as null, with "InfoDialog" as the source tag and status true.
                String url = NumberHandler.arabicToDecimal(linkTxt.getText().toString());

                if (dataFetcherCallBack != null)
                    dataFetcherCallBack.Result(url.isEmpty()?null:url, "InfoDialog", true);
                dismiss();
            }
        });

        // show() is skipped when the activity is null or finishing, and a failure while showing
        // leads to dismiss.
        if (activity != null) {
            try {
                if (!activity.isFinishing())
                    show();
            } catch (Exception e) {
                dismiss();
            }
        }

    }

    private AddLinkDialog getDialog() {
        return this;
    }


}
