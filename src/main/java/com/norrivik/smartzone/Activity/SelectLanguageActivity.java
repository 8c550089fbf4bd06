/*
 * First-run language picker that lists Arabic and English and tracks the tapped choice in
 * selectedLang. On confirmation it saves the choice, switches the app locale, subscribes to a
 * marketing topic for that language and moves on. Where it goes next depends on whether location
 * permissions are already held. The screen finishes either way, so back does not return to it.
 */
package com.norrivik.smartzone.Activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.franmontiel.localechanger.LocaleChanger;
import com.google.firebase.messaging.FirebaseMessaging;
import com.norrivik.smartzone.Adapter.LanguagesAdapter;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.UtilityApp;
import com.norrivik.smartzone.Model.LanguageModel;
import com.norrivik.smartzone.R;
import com.norrivik.smartzone.Utils.MapHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SelectLanguageActivity extends ActivityBase  {
    private RecyclerView rv;
    private Button selectLangBtn;
    /**
     * Starts as the stored language from UtilityApp and is replaced by the adapter callback
     * whenever a row is picked; the button reads whatever value is current.
     */
    String selectedLang;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);
        rv=(RecyclerView) findViewById(R.id.rv);
        selectLangBtn=(Button) findViewById(R.id.selectLangBtn);

        rv.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(getActiviy());
        manager.setOrientation(RecyclerView.VERTICAL);
        final DividerItemDecoration decoration = new DividerItemDecoration(getActiviy(),manager.getOrientation());
        rv.addItemDecoration(decoration);
        rv.setLayoutManager(manager);

        selectLangBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UtilityApp.setLanguage(selectedLang);
                LocaleChanger.setLocale(new Locale(selectedLang));
                UtilityApp.setIsSelectLanguage(true);

                // Only "en" gets the English topic; any other value, here "ar", subscribes to the
                // Arabic one.
                if(selectedLang.equals("en")){
                    FirebaseMessaging.getInstance().subscribeToTopic("marketing_en");
                }else{
                    FirebaseMessaging.getInstance().subscribeToTopic("marketing_ar");
                }

                // Both coarse and fine location must be held to skip the permission screen and go
                // straight to the walkthrough.
                if(MapHandler.hasPermissions(getActiviy(),
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION)){
                    Intent intent = new Intent(getActiviy(),WalkthroughActivity.class);
                    startActivity(intent);
                    finish();
                }else {
                    Intent intent = new Intent(getActiviy(), AllowGpsPermissionActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        initAdapter();
    }

    private void initAdapter(){
        selectedLang=UtilityApp.getLanguage();
        List<LanguageModel> items = new ArrayList<>();
        // Keys are the language codes handed to Locale and to the topic choice above; the labels
        // come from string resources.
        items.add(new LanguageModel("ar",getString(R.string.arabic_kas),R.drawable.ic_saudi_arabia_flag));
        items.add(new LanguageModel("en",getString(R.string.english_usa),R.drawable.ic_united_states_flag));

        LanguagesAdapter mAdapter = new LanguagesAdapter(getActiviy() , items, new DataFetcherCallBack() {
            @Override
            public void Result(Object data, String message, boolean success) {
                // The adapter reports the tapped row as a LanguageModel, and only its key is kept.
                LanguageModel itemData = (LanguageModel) data;
                selectedLang=itemData.key;
            }
        });
        rv.setAdapter(mAdapter);
    }
}
