/*
 * Dialog that asks for a mobile number, checks it with PhoneHandler, adds the prefix and hands the
 * result to the caller through DataFetcherCallBack. It builds and shows itself from the
 * constructor. Only a number that passes both checks closes it.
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
import com.norrivik.smartzone.Utils.PhoneHandler;

public class AssignMobileDialog extends Dialog {

    DataFetcherCallBack dataFetcherCallBack;
    Activity activity;
    private EditText mobileTxt;
    private TextView okBtn;


    public AssignMobileDialog(Activity activity, DataFetcherCallBack dataFetcherCallBack) {
        super(activity);
        this.activity = activity;
        this.dataFetcherCallBack = dataFetcherCallBack;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_mobile);

        // With cancelling turned off, back presses and taps outside do not close the dialog.
        setCancelable(false);

        mobileTxt = findViewById(R.id.mobileTxt);
        okBtn = findViewById(R.id.okBtn);


        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    String phone = NumberHandler.arabicToDecimal(mobileTxt.getText().toString());

                    // A failed check is signalled by throwing, and the catch below absorbs it, so
                    // a rejected number triggers no callback and no dismiss.
                    if (!PhoneHandler.isValidPhoneNumber(phone))
                        throw new Exception("phone");
                    if (!PhoneHandler.validateUsing_libphonenumber("00968", phone)){
                        throw new Exception("phone_valid");
                    }


                    // A leading "0" is replaced by the R.string.prefix value; otherwise the prefix
                    // is put in front. "0123" and "123" both become the prefix followed by "123".
                    if (phone.startsWith("0"))
                        phone = phone.replaceFirst("0", activity.getString(R.string.prefix));
                    else
                        phone = activity.getString(R.string.prefix) + phone;


                    if (dataFetcherCallBack != null)
                        dataFetcherCallBack.Result(phone, "InfoDialog", true);

                    dismiss();
                } catch (Exception e) {
                    // invalid numbers keep the dialog open
                }

            }
        });

        // show() runs only for a non-null activity that is not finishing; an exception while
        // showing dismisses the dialog.
        try {

            if (activity != null) {

                if (!activity.isFinishing())
                    show();
            }

        } catch (Exception e) {
            dismiss();
        }

    }

    private AssignMobileDialog getDialog() {
        return this;
    }


}
