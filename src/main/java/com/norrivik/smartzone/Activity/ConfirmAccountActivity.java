/*
 * Reads the typed code, converts it with NumberHandler.arabicToDecimal and sends it with the
 * mobile to DataFeacher.confirmRegister. On success it stores the returned member through
 * LoginActivity.saveMember before moving on. resendCode sends to the same mobile, and both
 * requests show an "error" status through showErrors, each with its own failure text.
 */
package com.norrivik.smartzone.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Dialogs.ErrorMessagesDialog;
import com.norrivik.smartzone.Model.MemberModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.Utils.NumberHandler;

/**
 * Confirms a new account with the code the server sent to the mobile (or email) given in the
 * "key_mobile" extra, then opens SuccessRegisterActivity. The code can be sent again.
 */
public class ConfirmAccountActivity extends ActivityBase {
    private TextView mobileTxt;
    private EditText confirmCodeTxt;
    private Button confirmBtn;
    private TextView resendCodeBtn;

    /**
     * Taken from the extras once. It stays null when the extra is missing and is then sent as null
     * by both requests.
     */
    String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_account);
        setTitle(getString(R.string.confirm_account_title));

        mobileTxt = findViewById(R.id.mobileTxt);
        confirmCodeTxt = findViewById(R.id.confirmCodeTxt);
        confirmBtn = findViewById(R.id.confirmBtn);
        resendCodeBtn = findViewById(R.id.resendCodeBtn);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mobile = bundle.getString("key_mobile");
        }
        mobileTxt.setText(mobile != null ? mobile : "");

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed and converted before the check, so a field of only spaces counts as
                // empty.
                String code = NumberHandler.arabicToDecimal(confirmCodeTxt.getText().toString().trim());
                if (code.isEmpty()) {
                    // The error shows on the field itself and no request is sent.
                    confirmCodeTxt.setError(getString(R.string.enter_confirm_code));
                    return;
                }
                confirmAccount(code);
            }
        });

        resendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resendCode();
            }
        });
    }

    private void confirmAccount(String code) {
        new DataFeacher(getActiviy(), new DataFetcherCallBack() {
            @Override
            public void Result(Object result, String response_status, boolean success) {
                // An "error" status is handled before success is looked at.
                if (response_status.equals("error")) {
                    showErrors((ResultAPIModel) result, R.string.fail_confirm_account);
                } else if (success) {
                    // A null result, or one without data, still leads to the success screen, just
                    // without storing a member.
                    MemberModel member = result != null ? ((ResultAPIModel<MemberModel>) result).data : null;
                    // The confirmed member comes with its token and is logged in here.
                    if (member != null) {
                        LoginActivity.saveMember(member);
                    }
                    Intent intent = new Intent(getActiviy(), SuccessRegisterActivity.class);
                    startActivity(intent);
                    // Finishing removes this screen, so back from the success screen does not
                    // return to the code entry.
                    finish();
                } else {
                    Toast(R.string.fail_confirm_account);
                }
            }
        }).confirmRegister(mobile, code, true);
    }

    private void resendCode() {
        new DataFeacher(getActiviy(), new DataFetcherCallBack() {
            @Override
            public void Result(Object result, String response_status, boolean success) {
                if (response_status.equals("error")) {
                    // A failed resend uses the same error path, with the resend failure text as
                    // its fallback.
                    showErrors((ResultAPIModel) result, R.string.fail_send_confirm_code);
                } else if (success) {
                    Toast(R.string.success_send_confirm_code);
                } else {
                    Toast(R.string.fail_send_confirm_code);
                }
            }
        }).sendRegisterConfirmCode(mobile, true);
    }

    /**
     * The server's detail messages in a dialog, or the given failure text when there are none; a
     * toast when the dialog cannot be built.
     */
    private void showErrors(ResultAPIModel resultAPIModel, int failResId) {
        // Uses the server's detail messages only when the result carries an error object.
        if (resultAPIModel != null && resultAPIModel.error != null) {
            String[] messages = resultAPIModel.error.details;
            try {
                ErrorMessagesDialog.with(getActiviy());
                ErrorMessagesDialog.ErrorDialog.setMessages(messages);
                ErrorMessagesDialog.ErrorDialog.build();
            } catch (Exception e) {
                // If building the dialog throws, the same messages go to a toast; Toast(String...)
                // skips null entries and does nothing for a null array.
                Toast(messages);
            }
        } else {
            try {
                ErrorMessagesDialog.with(getActiviy());
                ErrorMessagesDialog.ErrorDialog.setMessages(getString(failResId));
                ErrorMessagesDialog.ErrorDialog.build();
            } catch (Exception e) {
                // Without error details, the fallback is the given failure text, as a dialog or,
                // if that throws, as a toast.
                Toast(failResId);
            }
        }
    }
}
