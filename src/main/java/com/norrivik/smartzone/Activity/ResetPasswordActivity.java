/*
 * Finishes a password reset: the user types the code they received and a new password twice. Once
 * the annotations pass, the code and password are sent to the server together with the username
 * taken from the intent. Server errors appear in a dialog, with a toast as fallback if the dialog
 * cannot be built. Success opens the success screen.
 */
package com.norrivik.smartzone.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Dialogs.ErrorMessagesDialog;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.Utils.NumberHandler;

import java.util.List;

public class ResetPasswordActivity extends ActivityBase implements Validator.ValidationListener {

    @NotEmpty(messageResId = R.string.enter_confirm_code)
    private EditText confirmCodeTxt;

    @Password(messageResId = R.string.enter_password)
    private EditText passwordTxt;

    @ConfirmPassword(messageResId = R.string.invalid_repassword)
    private EditText confirmPasswordTxt;

    private Button resetPasswordBtn;
    private LinearLayout backBtn;

    /**
     * Read from the "key_user_name" extra. It stays null when the intent has no extras and is sent
     * as it is.
     */
    String username;
    Validator validator;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        confirmCodeTxt = findViewById(R.id.confirmCodeTxt);
        passwordTxt = findViewById(R.id.passwordTxt);
        confirmPasswordTxt = findViewById(R.id.confirmPasswordTxt);

        resetPasswordBtn = findViewById(R.id.resetPasswordBtn);
        backBtn = findViewById(R.id.backBtn);

        validator = new Validator(this);
        validator.setValidationListener(this);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            username = bundle.getString("key_user_name");
        }

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        resetPasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validator.validate();
            }
        });
    }

    @Override
    public void onValidationSucceeded() {
        // The confirmation field is not read here because the validator has already checked that
        // it matches.
        String password = NumberHandler.arabicToDecimal(passwordTxt.getText().toString());
        String confirmCode = NumberHandler.arabicToDecimal(confirmCodeTxt.getText().toString());

        sendConfirmReset(password,confirmCode);
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            if (error.getView() instanceof EditText)
                ((EditText) error.getView()).setError(error.getCollatedErrorMessage(this));
        }
    }

    /**
     * The request goes out with the username from the intent, the new password and the code. An
     * "error" status is handled separately from a non-error answer whose success flag is false.
     */
    private void sendConfirmReset(String password, String confirmCode){
        new DataFeacher(getActiviy(), new DataFetcherCallBack() {
            @Override
            public void Result(Object result, String response_status, boolean success) {
                if(response_status.equals("error")){
                    ResultAPIModel resultAPIModel = (ResultAPIModel) result;
                    if(resultAPIModel.error != null){
                        String[] messages = resultAPIModel.error.details;
                        // If building the dialog throws, the same messages are shown as a toast
                        // instead, so the user still sees why the reset failed.
                        try{
                            ErrorMessagesDialog.with(getActiviy());
                            ErrorMessagesDialog.ErrorDialog.setMessages(messages);
                            ErrorMessagesDialog.ErrorDialog.build();
                        }catch (Exception e){
                            Toast(messages);
                        }
                    } else {
                        try{
                            ErrorMessagesDialog.with(getActiviy());
                            ErrorMessagesDialog.ErrorDialog.setMessages(getString(R.string.fail_to_reset_password));
                            ErrorMessagesDialog.ErrorDialog.build();
                        }catch (Exception e){
                            Toast(new String[]{getString(R.string.fail_to_reset_password)});
                        }
                    }
                } else {
                    // SuccessResetPasswordActivity is started without finishing this screen, so it
                    // stays on the back stack. A non-error answer without success falls back to a
                    // plain toast.
                    if(success){
                        Intent intent = new Intent(getActiviy() ,SuccessResetPasswordActivity.class);
                        startActivity(intent);
                    }else Toast(R.string.fail_to_reset_password);
                }
            }
        }).confirmResetPassword(username,password,confirmCode,true);
    }
}
