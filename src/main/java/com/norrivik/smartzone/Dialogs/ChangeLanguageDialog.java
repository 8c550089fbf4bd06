/*
 * Bottom-sheet dialog that lists Arabic and English, lets the user pick one and applies it. The
 * adapter's callback records the pick in currLang. The select button then sends the change to the
 * server first when a member is logged in, or applies it directly otherwise. Applying it stores
 * the language, sets the locale, moves the Firebase marketing-topic subscription to match and
 * restarts the app at SplashScreen in a cleared task. The caller creates the dialog and calls
 * show().
 */
package com.norrivik.smartzone.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.franmontiel.localechanger.LocaleChanger;
import com.google.firebase.messaging.FirebaseMessaging;
import com.norrivik.smartzone.Adapter.LanguagesAdapter;
import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.GlobalData;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.Model.LanguageModel;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.SplashScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChangeLanguageDialog {

    Activity activity;
    Dialog dialog;
    private RecyclerView rv;
    private Button selectLangBtn;
    /**
     * Starts as the stored language, which is null if none has been chosen, and is replaced by
     * each selection from the list.
     */
    String currLang;

    public ChangeLanguageDialog(Context context) {
        this.activity = (Activity) context;
        dialog = new Dialog(activity, R.style.BottomDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_language);

        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        rv = dialog.findViewById(R.id.rv);
        selectLangBtn = dialog.findViewById(R.id.selectLangBtn);


        rv.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // The divider uses the same vertical orientation as the layout manager.
        rv.addItemDecoration(new DividerItemDecoration(activity, layoutManager.getOrientation()));
        rv.setLayoutManager(layoutManager);

        currLang = UtilityApp.getLanguage();

        selectLangBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For a logged-in member the change goes to the server first. The local switch
                // runs only when the response status is true, so a failed request leaves the
                // stored language unchanged.
                if (UtilityApp.isLogin()) {
                    new DataFeacher(activity, new DataFetcherCallBack() {
                        @Override
                        public void Result(Object result, String from, boolean status) {

                            if (from.equals("error")) {
                                GlobalData.Toast(activity, R.string.error_in_data);
                            } else {
                                if (from.equals("fail")) {
                                    GlobalData.Toast(activity, R.string.fail_to_get_data);
                                } else {

                                    if (status) {
                                        updateLanguage();
                                    } else
                                        GlobalData.Toast(activity, R.string.fail_change_language);

                                }

                            }

                        }
                    }).changeLanguage(currLang, true);
                } else {
                    updateLanguage();
                }


            }
        });


        initAdapter();

    }

    /**
     * Steps run in this order: store the language, set the LocaleChanger locale, update topic
     * subscriptions, set GlobalData.Position back to 0, then restart at SplashScreen.
     */
    private void updateLanguage() {
        GlobalData.Toast(activity, R.string.success_change_language);
        UtilityApp.setLanguage(currLang);
        LocaleChanger.setLocale(new Locale(currLang));

        // Any code other than "en" is handled as Arabic: with "ar" the app subscribes to
        // "marketing_ar" and leaves "marketing_en".
        if (currLang.equals("en")) {
            FirebaseMessaging.getInstance().subscribeToTopic("marketing_en");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("marketing_ar");
        } else {
            FirebaseMessaging.getInstance().subscribeToTopic("marketing_ar");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("marketing_en");
        }

        GlobalData.Position = 0;

        Intent intent = new Intent(activity, SplashScreen.class);
        // NEW_TASK together with CLEAR_TASK removes every existing activity, including the one
        // hosting this dialog, so the screens are created again under the new locale.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    private void initAdapter() {
        List<LanguageModel> list = new ArrayList<>();
        // Each entry pairs a language key with a label and a flag. The key is the value that gets
        // stored and sent to the server.
        list.add(new LanguageModel("ar",activity.getString(R.string.arabic_kas), R.drawable.ic_saudi_arabia_flag));
        list.add(new LanguageModel("en",activity.getString(R.string.english_usa), R.drawable.ic_united_states_flag));
        LanguagesAdapter languagesAdapter = new LanguagesAdapter(activity, list, new DataFetcherCallBack() {
            @Override
            public void Result(Object result, String from, boolean status) {
                // The adapter's result is cast to LanguageModel, and only its key is kept.
                LanguageModel languageModel = (LanguageModel) result;
                currLang = languageModel.key;
            }
        });
        rv.setAdapter(languagesAdapter);
    }

    public void show() {
        dialog.show();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        dialog.setOnDismissListener(onDismissListener);
    }

}
