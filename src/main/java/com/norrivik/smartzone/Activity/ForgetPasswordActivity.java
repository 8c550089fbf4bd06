/*
 * Lets a user request a password reset by mobile number or by email. A toggle switches which input
 * is visible. The reset button validates the active input, builds a username and shows a
 * ConfirmMobileDialog; only when that dialog reports back is sendForgetPassword called. That
 * method asks the server to reset the password and, on success, opens ResetPasswordActivity with
 * the username. Validation failures are thrown as exceptions whose message names the field, and
 * the catch block turns those messages into field errors.
 */
package com.norrivik.smartzone.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Dialogs.ConfirmMobileDialog;
import com.norrivik.smartzone.Dialogs.ErrorMessagesDialog;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.Utils.NumberHandler;
import com.norrivik.smartzone.Utils.PhoneHandler;

public class ForgetPasswordActivity extends ActivityBase {
    private LinearLayout backBtn;
    private TextView changeLoginBtn;
    private TextInputLayout emailLY;
    private EditText emailTxt;
    private LinearLayout mobileLY;
    private EditText mobileTxt;
    private Button resetBtn;
    /**
     * Set to true in onCreate, so the mobile form is shown first; the toggle button flips it and
     * setLoginType updates the views to match.
     */
    boolean isMobileLogin;
    ConfirmMobileDialog confirmMobileDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        backBtn = (LinearLayout) findViewById(R.id.backBtn);
        changeLoginBtn = (TextView) findViewById(R.id.changeLoginBtn);
        emailLY = (TextInputLayout) findViewById(R.id.emailLY);
        emailTxt = (EditText) findViewById(R.id.emailTxt);
        mobileLY = (LinearLayout) findViewById(R.id.mobileLY);
        mobileTxt = (EditText) findViewById(R.id.mobileTxt);
        resetBtn = (Button) findViewById(R.id.resetBtn);

        isMobileLogin=true;

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ForgetPasswordActivity.this.onBackPressed();
            }
        });
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // Both inputs are read and passed through NumberHandler.arabicToDecimal in
                    // either mode, but only the active one is checked below.
                    String mobile= NumberHandler.arabicToDecimal(mobileTxt.getText().toString());
                    String email=NumberHandler.arabicToDecimal(emailTxt.getText().toString());
                    String username="";

                    if (isMobileLogin){
                        if (!PhoneHandler.isValidPhoneNumber(mobile))
                            throw new Exception("phone");
                        // A number that passes the format check can still fail here, which raises
                        // "phone_valid"; both phone failures show the same message on the mobile
                        // field.
                        if (!PhoneHandler.validateUsing_libphonenumber("00968",mobile))
                            throw new Exception("phone_valid");
                    }
                    else if (email.isEmpty())
                        throw new Exception("email");

                    if (isMobileLogin){
                        // Builds the username from the prefix string resource. A leading 0 is
                        // replaced once by the prefix, so input "0912" becomes prefix + "912".
                        // Input "912" with no leading zero gets the prefix put in front, giving
                        // the same username.
                        if (mobile.startsWith("0"))
                            username=mobile.replaceFirst("0",getString(R.string.prefix));
                        else
                            username=getString(R.string.prefix)+mobile;
                    }else
                        username=email;

                    // The anonymous callback below needs an effectively final copy, because
                    // username is reassigned above.
                    final String usernameStr=username;
                    // While a dialog is already open, another press does nothing; the dismiss
                    // listener clears the field so the next press can open a fresh dialog.
                    if (confirmMobileDialog==null){
                        confirmMobileDialog=new ConfirmMobileDialog(getActiviy(),username, new DataFetcherCallBack() {
                            @Override
                            public void Result(Object object, String status, boolean success) {
                                // The callback's arguments are ignored; any result from the dialog
                                // sends the reset request with the username built on that click.
                                sendForgetPassword(usernameStr);
                            }
                        });
                        confirmMobileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                confirmMobileDialog=null;
                            }
                        });
                        confirmMobileDialog.show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    // Maps the tags thrown above to an error on the input that failed.
                    if (e.getMessage().equals("phone"))
                        mobileTxt.setError(getString(R.string.enter_mobile_number));
                    else if (e.getMessage().equals("phone_valid"))
                        mobileTxt.setError(getString(R.string.enter_mobile_number));
                    else if (e.getMessage().equals("email"))
                        emailTxt.setError(getString(R.string.enter_email));
                }

            }
        });
        changeLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isMobileLogin=!isMobileLogin;
               setLoginType();
            }
        });


        setLoginType();
    }

    /**
     * On the "error" status, shows the server's detail messages, or a generic failure if there are
     * none, and falls back to a Toast if the dialog cannot be built. Otherwise, success opens
     * ResetPasswordActivity.
     */
    private void sendForgetPassword(String username) {
        new DataFeacher(getActiviy(), new DataFetcherCallBack() {
            @Override
            public void Result(Object object, String status, boolean success) {
                // An "error" status is handled before success is looked at, and object is cast to
                // ResultAPIModel in that case.
                if (status.equals("error")){
                    ResultAPIModel resultAPIModel =(ResultAPIModel) object;
                    if(resultAPIModel.error != null){
                        String[] messages = resultAPIModel.error.details;
                        try{
                            // ErrorMessagesDialog is driven through static state: with binds the
                            // activity, setMessages fills it, then build is called, so these three
                            // calls keep this order.
                            ErrorMessagesDialog.with(getActiviy());
                            ErrorMessagesDialog.ErrorDialog.setMessages(messages);
                            ErrorMessagesDialog.ErrorDialog.build();
                        } catch (Exception e) {
                            Toast(messages);
                        }
                    }else {
                        try{
                            ErrorMessagesDialog.with(getActiviy());
                            ErrorMessagesDialog.ErrorDialog.setMessages(getString(R.string.fail_to_reset_password));
                            ErrorMessagesDialog.ErrorDialog.build();
                        } catch (Exception e) {
                            Toast(new String[]{getString(R.string.fail_to_reset_password)});
                        }
                    }
                }else {
                    // Any other status still needs success to be true before moving on; otherwise
                    // only a short failure toast is shown.
                    if (success) {
                        Intent intent=new Intent(getActiviy(), ResetPasswordActivity.class);
                        // ResetPasswordActivity receives the same username that was sent to the
                        // server, under "key_user_name".
                        intent.putExtra("key_user_name",username);
                        startActivity(intent);
                    } else
                        Toast(R.string.fail_to_reset_password);
                }
            }
        }).resetPassword(username,true);
    }


    /**
     * Shows exactly one of the two input layouts and sets the toggle's label to name the other
     * mode; it runs once in onCreate and after every toggle.
     */
    private void setLoginType() {
        if (isMobileLogin){
            mobileLY.setVisibility(View.VISIBLE);
            emailLY.setVisibility(View.GONE);
            changeLoginBtn.setText(getString(R.string.change_to_email));
        }else {
            emailLY.setVisibility(View.VISIBLE);
            mobileLY.setVisibility(View.GONE);
            changeLoginBtn.setText(getString(R.string.change_to_mobile));
        }
    }

}
