/*
 * Fetches the about page when the screen is created and renders its story as HTML in contentTxt.
 * The text stays empty until a successful answer that carries data arrives.
 */
package com.norrivik.smartzone.Activity;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Model.PageModel;
import com.norrivik.smartzone.Model.ResultAPIModel;
import com.norrivik.smartzone.R;

/**
 * Shows the "about us" page content, rendered as HTML, as TermsActivity does for the terms.
 */
public class AboutActivity extends ActivityBase {
    private TextView contentTxt;
    PageModel aboutModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(getString(R.string.about_app));
        contentTxt = findViewById(R.id.contentTxt);
        // Starts empty, so only the fetched story ever shows here.
        contentTxt.setText("");

        getAbout();
    }

    private void initData() {
        // A page without a story clears the text instead of passing null on.
        String story = aboutModel.story != null ? aboutModel.story : "";
        // FROM_HTML_MODE_LEGACY exists from API 24 (N) on; older versions only have the
        // one-argument fromHtml, which parses the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentTxt.setText(Html.fromHtml(story, Html.FROM_HTML_MODE_LEGACY));
        } else {
            contentTxt.setText(Html.fromHtml(story));
        }
    }

    /**
     * The page is fetched on every opening (nothing stores it); "error" and "fail" only show a
     * toast.
     */
    private void getAbout() {
        new DataFeacher(getActiviy(), new DataFetcherCallBack() {
            @Override
            public void Result(Object obj, String message, boolean success) {
                // The status is tested before success, so an "error" or "fail" answer never
                // reaches the cast below.
                if (message.equals("error")) {
                    Toast(R.string.error_in_data);
                } else if (message.equals("fail")) {
                    Toast(R.string.fail_to_get_data);
                } else if (success) {
                    aboutModel = ((ResultAPIModel<PageModel>) obj).data;
                    // A successful answer without data leaves the text empty.
                    if (aboutModel != null) {
                        initData();
                    }
                }
            }
        }).getAbout(false);
    }
}
