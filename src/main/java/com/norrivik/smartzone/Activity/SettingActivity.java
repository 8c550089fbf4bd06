/*
 * Settings screen whose rows depend on account type and login: a notification switch, change
 * password, language, about, terms and share. The password and language dialogs are kept in fields
 * so only one of each is open, and each is released on dismiss. Toggling the switch sends the new
 * value through DataFeacher. On success the returned member is stored through UtilityApp; on an
 * error or fail message the switch is put back.
 */
package com.norrivik.smartzone.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.Dialogs.ChangeLanguageDialog;
import com.norrivik.smartzone.Dialogs.ChangePasswordDialog;
import com.norrivik.smartzone.Model.MemberModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.Utils.ActivityHandler;

public class SettingActivity extends ActivityBase {
    private Switch followedSW;
    private LinearLayout changePasswordLY;
    private LinearLayout languageLY;
    private LinearLayout aboutAppLY;
    private LinearLayout useTermsLY;
    private LinearLayout shareLY;

    ChangePasswordDialog changePasswordDialog;
    ChangeLanguageDialog changeLanguageDialog;

    /**
     * Cached member, loaded only when logged in, so it stays null for guests; replaced after a
     * successful notification update.
     */
    MemberModel user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle(getString(R.string.settings));

        followedSW=(Switch) findViewById(R.id.followedSW);
        changePasswordLY=(LinearLayout)findViewById(R.id.changePasswordLY);
        languageLY=(LinearLayout)findViewById(R.id.languageLY);
        aboutAppLY=(LinearLayout)findViewById(R.id.aboutAppLY);
        useTermsLY=(LinearLayout)findViewById(R.id.useTermsLY);
        shareLY=(LinearLayout)findViewById(R.id.shareLY);


        if(UtilityApp.isLogin()){
            user=UtilityApp.getUserData();
        }

        // Owners never see the notification switch. They see change password only when their
        // member record says it was registered "local"; a missing user or method hides it.
        if(UtilityApp.getUserType().equals("owner")){
            followedSW.setVisibility(View.GONE);
            if(user!=null&&user.registrationMethod!=null&&user.registrationMethod.equals("local")) {
                changePasswordLY.setVisibility(View.VISIBLE);
            }else{
                changePasswordLY.setVisibility(View.GONE);
            }
        }else{
            // For other account types, a logged-in user sees the switch, set from the stored
            // notification preference, and change password under the same "local" rule; guests see
            // neither.
            if(UtilityApp.isLogin()) {
                followedSW.setVisibility(View.VISIBLE);
                changePasswordLY.setVisibility(View.VISIBLE);
                if(user.registrationMethod!=null&&user.registrationMethod.equals("local")) {
                    changePasswordLY.setVisibility(View.VISIBLE);
                }else{
                    changePasswordLY.setVisibility(View.GONE);
                }
                followedSW.setChecked(user.IsRecieveNotification());
            }else{
                followedSW.setVisibility(View.GONE);
                changePasswordLY.setVisibility(View.GONE);
            }

        }

        followedSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // By the time onClick runs the switch has already flipped, so isChecked is the
                // requested new value.
                recieveNotification(followedSW.isChecked());
            }
        });

        changePasswordLY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against stacking dialogs; the dismiss listener resets the field so a
                // later tap can open a fresh one.
                if(changePasswordDialog==null) {
                    changePasswordDialog = new ChangePasswordDialog(getActiviy(), null);

                    changePasswordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            changePasswordDialog = null;
                        }
                    });
                    changePasswordDialog.show();
                }
            }
        });

        aboutAppLY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActiviy(), AboutActivity.class);
                startActivity(intent);
            }
        });

        useTermsLY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActiviy(), TermsActivity.class);
                startActivity(intent);
            }
        });

        languageLY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same single-instance pattern as the password dialog.
                if(changeLanguageDialog==null){
                    changeLanguageDialog = new ChangeLanguageDialog(getActiviy());
                    changeLanguageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            changeLanguageDialog=null;
                        }
                    });

                    changeLanguageDialog.show();
                }

            }
        });

        shareLY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share text is the app's invite string, then a blank line, then a store link
                // built from this package name.
                String url="https://play.google.com/store/apps/details?id="+getPackageName();
                String text=getString(R.string.you_can_use_smart_zone_app)+"\n\n"+url;
                ActivityHandler.shareTextUrl(getActiviy(),text,null,null);
            }
        });
    }


    /**
     * isRecieveNotification is final so the callback can restore the switch to its previous state,
     * the opposite of this value.
     */
    private void recieveNotification(final boolean isRecieveNotification) {
        DataFeacher dataFeacher = new DataFeacher(getActiviy(), new DataFetcherCallBack() {
            @Override
            public void Result(Object data, String message, boolean success) {
                // A change the server did not take is undone on the switch.
                if(message.equals("error")){
                    followedSW.setChecked(!isRecieveNotification);
                    Toast(R.string.error_in_data);
                }else if(message.equals("fail")){
                    followedSW.setChecked(!isRecieveNotification);
                    Toast(R.string.fail_to_get_data);
                }else{
                    // Any other message is treated as a response and the switch keeps its new
                    // position; only a successful one replaces user and the stored member data.
                    ResultAPIModel resultAPIModel = (ResultAPIModel) data;
                    if(success){
                        user = (MemberModel) resultAPIModel.data;
                        UtilityApp.setUserData(user);
                    }
                }
            }
        });
        dataFeacher.recieveNotifications(isRecieveNotification,true);
    }
}
