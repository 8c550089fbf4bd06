/*
 * Builds and shows a no-connection notice: a borderless dialog with no title and one button that
 * closes it.
 */
package com.norrivik.smartzone.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.norrivik.smartzone.R;

/**
 * Holds one shared ConnectionDialog per process. with() builds it on the first call and for each
 * new activity; later calls from the same activity return that same instance.
 */
public class NoConnectionDialog {

    static ConnectionDialog connectionDialog;

    /**
     * A repeat call from the same activity returns the existing dialog without showing it again,
     * because the dialog is shown only in its constructor.
     */
    public static ConnectionDialog with(Activity activity) {
        if (connectionDialog == null || connectionDialog.activity != activity)
            connectionDialog = new ConnectionDialog(activity);
        return connectionDialog;
    }

    public static class ConnectionDialog extends Dialog {

        Activity activity;
        private LinearLayout okBtn;

        /**
         * Showing happens here, so building the dialog is what puts it on screen. A finishing
         * activity gets a built but hidden dialog, and a show that throws is followed by dismiss.
         */
        protected ConnectionDialog(Activity activity) {
            super(activity);
            this.activity = activity;
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_no_connection);
            okBtn = findViewById(R.id.okBtn);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getDialog gives this anonymous listener a reference to the enclosing dialog.
                    getDialog().dismiss();
                }
            });

            if (activity != null)
                try {
                    if (!activity.isFinishing())
                        this.show();
                } catch (Exception ex) {
                    this.dismiss();
                }
        }

        private ConnectionDialog getDialog() {
            return this;
        }
    }

}
