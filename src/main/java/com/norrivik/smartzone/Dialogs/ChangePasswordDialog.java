/*
 * Bottom-sheet dialog that changes the logged-in member's password, using Saripaar form
 * validation. The send button runs validator.validate(), which checks the annotated fields and
 * calls back onValidationSucceeded or onValidationFailed on this class. On success the old and new
 * passwords are sent through DataFeacher.changePassword. Server errors open ErrorMessagesDialog
 * with the returned details, and a successful change shows a toast and closes the dialog. The
 * caller creates the dialog and calls show().
 */
package com.norrivik.smartzone.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.GlobalData;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.Model.MemberModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.Utils.NumberHandler;

import java.util.List;

public class ChangePasswordDialog implements Validator.ValidationListener {

    DataFetcherCallBack dataFetcherCallBack;
    Activity activity;
    Dialog dialog;
    Validator validator;
    MemberModel user;
    /**
     * The Saripaar annotations on these fields drive validation. The constructor must assign the
     * fields to their views before validate() runs.
     */
    @NotEmpty(messageResId = R.string.invalid_password)
    private EditText oldPasswordTxt;
    @Password(messageResId = R.string.invalid_password)
    private EditText newPasswordTxt;
    @ConfirmPassword(messageResId = R.string.invalid_repassword)
    private EditText confirmPasswordTxt;
    private Button sendBtn;

    public ChangePasswordDialog(Context context, DataFetcherCallBack dataFetcherCallBack) {
        this.activity = (Activity) context;
        this.dataFetcherCallBack = dataFetcherCallBack;
        dialog = new Dialog(activity, R.style.BottomDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_change_password);

        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        oldPasswordTxt = dialog.findViewById(R.id.oldPasswordTxt);
        newPasswordTxt = dialog.findViewById(R.id.newPasswordTxt);
        confirmPasswordTxt = dialog.findViewById(R.id.confirmPasswordTxt);
        sendBtn = dialog.findViewById(R.id.sendBtn);

        // init form validation
        validator = new Validator(this);
        // Validator scans this object's annotated fields. Registering this object as the listener
        // sends the results to the two overrides below.
        validator.setValidationListener(this);

        user = UtilityApp.getUserData();

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validator.validate();
            }
        });

    }


    public void show() {
        dialog.show();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        dialog.setOnDismissListener(onDismissListener);
    }


    @Override
    public void onValidationSucceeded() {


        try {

            // Only the old and new passwords are sent; the confirmation is used only in
            // validation.
            String oldPassword = NumberHandler.arabicToDecimal(oldPasswordTxt.getText().toString());
            String newPassword = NumberHandler.arabicToDecimal(newPasswordTxt.getText().toString());
            new DataFeacher(activity, new DataFetcherCallBack() {
                @Override
                public void Result(Object result, String from, boolean status) {

                    // Only the "error" source tag opens the error dialog. Any other tag, including
                    // "fail", falls through to the status check and a toast.
                    if (from.equals("error")) {
                        ResultAPIModel resultAPIModel = (ResultAPIModel) result;
                        // Detail messages from the server are shown when present; otherwise a
                        // single generic failure message is shown.
                        if (resultAPIModel != null && resultAPIModel.error != null) {
                            String[] messages = resultAPIModel.error.details;
                            // ErrorMessagesDialog is set up in three calls in this order:
                            // with(activity), then setMessages, then build.
                            ErrorMessagesDialog.with(activity);
                            ErrorMessagesDialog.ErrorDialog.setMessages(messages);
                            ErrorMessagesDialog.ErrorDialog.build();
                        } else {
                            ErrorMessagesDialog.with(activity);
                            ErrorMessagesDialog.ErrorDialog.setMessages(activity.getString(R.string.fail_change_password));
                            ErrorMessagesDialog.ErrorDialog.build();
                        }
                    } else {
                        if (status) {
                            GlobalData.Toast(activity, activity.getString(R.string.success_change_password));
                            dialog.dismiss();
                        } else
                            GlobalData.Toast(activity, activity.getString(R.string.fail_change_password));
                    }

                }
            }).changePassword(oldPassword, newPassword, true);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each failing field shows its collated message as an inline error on its view.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(activity);

            // Display error messages ;)
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else if (view instanceof AutoCompleteTextView) {
                ((AutoCompleteTextView) view).setError(message);
            }
        }
    }

}
