package com.norrivik.smartzone.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.DBFunction;
import com.norrivik.smartzone.Classes.GlobalData;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.Dialogs.ErrorMessagesDialog;
import com.norrivik.smartzone.MainActivity;
import com.norrivik.smartzone.Model.LoginUserModel;
import com.norrivik.smartzone.Model.MemberModel;
import com.norrivik.smartzone.Model.OwnerPlaceModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.Model.UserProfilePlaceModel;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.Utils.NumberHandler;
import com.norrivik.smartzone.Utils.PhoneHandler;

/**
 * Log in with a mobile number or an email and a password, or go on as a visitor. Started for a
 * result (request code 10) it returns RESULT_OK after a login; otherwise it opens MainActivity in
 * a new task.
 */
public class LoginActivity extends ActivityBase {
    private LinearLayout mobileLY;
    private EditText mobileTxt;
    private EditText emailTxt;
    private EditText passwordTxt;
    private TextView changeLoginBtn;
    private Button loginBtn;
    private TextView forgetPasswordBtn;
    private TextView registerBtn;
    private TextView skipLoginBtn;

    boolean isMobileLogin;
    String FCMToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(getString(R.string.login_sign_in));

        mobileLY = findViewById(R.id.mobileLY);
        mobileTxt = findViewById(R.id.mobileTxt);
        emailTxt = findViewById(R.id.emailTxt);
        passwordTxt = findViewById(R.id.passwordTxt);
        changeLoginBtn = findViewById(R.id.changeLoginBtn);
        loginBtn = findViewById(R.id.loginBtn);
        forgetPasswordBtn = findViewById(R.id.forgetPasswordBtn);
        registerBtn = findViewById(R.id.registerBtn);
        skipLoginBtn = findViewById(R.id.skipLoginBtn);

        // Starts in mobile mode, as ForgetPasswordActivity does.
        isMobileLogin = true;

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String mobile = NumberHandler.arabicToDecimal(mobileTxt.getText().toString().trim());
                    String email = NumberHandler.arabicToDecimal(emailTxt.getText().toString().trim());
                    String password = NumberHandler.arabicToDecimal(passwordTxt.getText().toString());

                    // Only the input of the active mode is checked and sent.
                    if (isMobileLogin) {
                        if (!PhoneHandler.isValidPhoneNumber(mobile))
                            throw new Exception("phone");
                        if (!PhoneHandler.validateUsing_libphonenumber("00968", mobile))
                            throw new Exception("phone_valid");
                    } else if (email.isEmpty())
                        throw new Exception("email");

                    if (password.isEmpty())
                        throw new Exception("password");

                    String username;
                    if (isMobileLogin) {
                        // The same prefix rule as registration, so the number matches the stored
                        // one: "0912" and "912" both become prefix + "912".
                        if (mobile.startsWith("0"))
                            username = mobile.replaceFirst("0", getString(R.string.prefix));
                        else
                            username = getString(R.string.prefix) + mobile;
                    } else
                        username = email;

                    login(username, password);

                } catch (Exception e) {
                    e.printStackTrace();
                    if (e.getMessage() == null)
                        return;
                    if (e.getMessage().equals("phone") || e.getMessage().equals("phone_valid"))
                        mobileTxt.setError(getString(R.string.enter_mobile_number));
                    else if (e.getMessage().equals("email"))
                        emailTxt.setError(getString(R.string.enter_email));
                    else if (e.getMessage().equals("password"))
                        passwordTxt.setError(getString(R.string.login_enter_password));
                }
            }
        });

        changeLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isMobileLogin = !isMobileLogin;
                setLoginType();
            }
        });

        forgetPasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActiviy(), ForgetPasswordActivity.class);
                startActivity(intent);
            }
        });

        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActiviy(), SelectUserTypeActivity.class);
                startActivity(intent);
            }
        });

        skipLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UtilityApp.setIsSkipLogin(true);
                // A visitor browses as a client, as after the walkthrough (not as the owner who
                // signed out, or chose "owner" to register: the owner screens need a user).
                UtilityApp.setUserType("client");
                // Started for a result, the caller is still there: just go back to it (cancelled).
                if (getCallingActivity() != null) {
                    finish();
                } else {
                    Intent intent = new Intent(getActiviy(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        });

        setLoginType();
        getDeviceToken();
    }

    private void login(final String username, String password) {
        LoginUserModel loginUserModel = new LoginUserModel();
        loginUserModel.username = username;
        loginUserModel.password = password;
        loginUserModel.user_type = UtilityApp.getUserType();
        // May still be null if the token fetch in getDeviceToken has not finished.
        loginUserModel.fcm_token = FCMToken;

        new DataFeacher(getActiviy(), new DataFetcherCallBack() {
            @Override
            public void Result(Object result, String response_status, boolean success) {
                if (response_status.equals("error")) {
                    ResultAPIModel resultAPIModel = (ResultAPIModel) result;
                    if (resultAPIModel != null && resultAPIModel.error != null) {
                        String[] messages = resultAPIModel.error.details;
                        try {
                            ErrorMessagesDialog.with(getActiviy());
                            ErrorMessagesDialog.ErrorDialog.setMessages(messages);
                            ErrorMessagesDialog.ErrorDialog.build();
                        } catch (Exception e) {
                            Toast(messages);
                        }
                    } else {
                        try {
                            ErrorMessagesDialog.with(getActiviy());
                            ErrorMessagesDialog.ErrorDialog.setMessages(getString(R.string.fail_signin));
                            ErrorMessagesDialog.ErrorDialog.build();
                        } catch (Exception e) {
                            Toast(R.string.fail_signin);
                        }
                    }
                } else {
                    MemberModel member = null;
                    if (success && result != null) {
                        member = ((ResultAPIModel<MemberModel>) result).data;
                    }
                    if (member == null) {
                        Toast(R.string.fail_signin);
                    } else if (member.confirmed != null && !member.isConfirmed()) {
                        // An account whose code was never entered is confirmed first. Nothing is
                        // stored until then, so the user stays logged out.
                        Intent intent = new Intent(getActiviy(), ConfirmAccountActivity.class);
                        intent.putExtra("key_mobile", member.mobile != null ? member.mobile
                                : (member.email != null ? member.email : username));
                        startActivity(intent);
                    } else {
                        saveMember(member);
                        onLoginDone();
                    }
                }
            }
        }).loginHandle(loginUserModel, true);
    }

    /**
     * Stores a logged-in member and what follows from it: the user type, the owner's place (or
     * none), no visitor mode, and a rebuild of the drawer menu on its next resume.
     */
    public static void saveMember(MemberModel member) {
        UtilityApp.setUserData(member);
        if (member.accountType != null) {
            UtilityApp.setUserType(member.accountType);
        }
        UtilityApp.setOwnerPlace(member.place != null ? toOwnerPlace(member.place) : null);
        // The summary stands until the whole place (what ManagePlaceActivity edits) arrives.
        if (member.place != null && member.apiToken != null)
            new DataFeacher(null).getOwnerPlaceDetails(false);
        UtilityApp.setIsSkipLogin(false);
        // The stored counts were the account's before.
        DBFunction.setAnalytics(null);
        GlobalData.REFRESH_NAV_LIST = true;
    }

    /**
     * The member carries only a summary of the owner's place (id, name, flags), stored in the shape
     * ManagePlaceActivity reads (the name in the field of the current language) until the whole
     * place is fetched.
     */
    static OwnerPlaceModel toOwnerPlace(UserProfilePlaceModel place) {
        OwnerPlaceModel ownerPlace = new OwnerPlaceModel();
        ownerPlace.id = place.id;
        ownerPlace.placeId = place.id;
        if ("ar".equals(UtilityApp.getLanguage()))
            ownerPlace.nameAr = place.name;
        else
            ownerPlace.nameEn = place.name;
        ownerPlace.verifiedByAdmin = place.IsVerified() ? 1 : 0;
        return ownerPlace;
    }

    /**
     * Back to the caller with RESULT_OK when started for a result, else MainActivity in a new task
     * so Back cannot return to the login screens.
     */
    private void onLoginDone() {
        if (getCallingActivity() != null) {
            setResult(RESULT_OK);
            finish();
        } else {
            Intent intent = new Intent(getActiviy(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * Shows the input of the current mode and names the other mode on the switch.
     */
    private void setLoginType() {
        if (isMobileLogin) {
            mobileLY.setVisibility(View.VISIBLE);
            emailTxt.setVisibility(View.GONE);
            changeLoginBtn.setText(getString(R.string.change_to_email));
        } else {
            emailTxt.setVisibility(View.VISIBLE);
            mobileLY.setVisibility(View.GONE);
            changeLoginBtn.setText(getString(R.string.change_to_mobile));
        }
    }

    /**
     * Uses the cached FCM token when there is one; otherwise asks Firebase and caches the answer.
     */
    private void getDeviceToken() {
        FCMToken = UtilityApp.getFCMToken();
        if (FCMToken == null) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    FCMToken = instanceIdResult.getToken();
                    UtilityApp.setFCMToken(FCMToken);
                }
            });
        }
    }
}
