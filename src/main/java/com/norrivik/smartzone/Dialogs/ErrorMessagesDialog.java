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
 * Shows the messages of a failed request (the API's error.details) in a dialog with OK. Used in
 * three steps:
 * <pre>
 * ErrorMessagesDialog.with(activity);
 * ErrorMessagesDialog.ErrorDialog.setMessages(messages);
 * ErrorMessagesDialog.ErrorDialog.build();
 * </pre>
 * with() makes a new dialog for that activity and keeps it in ErrorDialog, so each error gets its
 * own dialog on the activity that is showing.
 */
public class ErrorMessagesDialog {

    public static MessagesDialog ErrorDialog;

    public static MessagesDialog with(Activity activity) {
        ErrorDialog = new MessagesDialog(activity);
        return ErrorDialog;
    }

    public static class MessagesDialog extends Dialog {

        Activity activity;
        private TextView messagesTxt;
        private TextView okBtn;
        private String[] messages;

        protected MessagesDialog(Activity activity) {
            super(activity);
            this.activity = activity;
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_error_messages);

            messagesTxt = findViewById(R.id.messagesTxt);
            okBtn = findViewById(R.id.okBtn);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        /**
         * One message or several (an array is passed as it is). Null entries are skipped.
         */
        public MessagesDialog setMessages(String... messages) {
            this.messages = messages;
            return this;
        }

        /**
         * Fills in the messages, one per line (each after a bullet when there are several), and
         * shows the dialog unless the activity is finishing.
         */
        public MessagesDialog build() {
            StringBuilder text = new StringBuilder();
            int count = 0;
            if (messages != null)
                for (String m : messages)
                    if (m != null) count++;
            if (messages != null) {
                for (String m : messages) {
                    if (m == null)
                        continue;
                    if (text.length() > 0)
                        text.append("\n");
                    text.append(count > 1 ? "\u2022 " + m : m);
                }
            }
            messagesTxt.setText(text.toString());

            if (activity != null) {
                try {
                    if (!activity.isFinishing())
                        show();
                } catch (Exception e) {
                    dismiss();
                }
            }
            return this;
        }
    }
}
