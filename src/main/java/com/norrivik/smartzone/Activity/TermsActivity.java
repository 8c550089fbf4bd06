/*
 * Shows the terms of use as HTML text. getTerms first reads cached terms from DBFunction and
 * renders them with initData. When nothing is stored it fetches the terms through DataFeacher and,
 * on success, calls itself again to re-read the store. Errors are reported with a toast and the
 * text stays blank.
 */
package com.norrivik.smartzone.Activity;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.norrivik.smartzone.ApiHandler.DataFeacher;
import com.norrivik.smartzone.ApiHandler.DataFetcherCallBack;
import com.norrivik.smartzone.Classes.DBFunction;
import com.norrivik.smartzone.Model.PageModel;
import com.norrivik.smartzone.R;

public class TermsActivity  extends ActivityBase {
    private TextView contentTxt;
    PageModel termsModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        setTitle(getString(R.string.use_terms));
        contentTxt = findViewById(R.id.contentTxt);
        // Starts blank so nothing is shown until terms are available.
        contentTxt.setText("");

        getTerms();

    }

    /**
     * Only reached when termsModel is non-null. API 24 and above need the flag overload of
     * Html.fromHtml, and older versions fall back to the one-argument form.
     */
    private void initData() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentTxt.setText(Html.fromHtml(termsModel.story, Html.FROM_HTML_MODE_LEGACY));
        } else {
            contentTxt.setText(Html.fromHtml(termsModel.story));
        }
    }

    /**
     * Re-entered after a successful fetch. If the store still returns null it starts another
     * fetch; otherwise it renders.
     */
    private void getTerms() {
        termsModel = DBFunction.getTerms();
        if (termsModel == null) {
            new DataFeacher(getActiviy(), new DataFetcherCallBack() {
                @Override
                public void Result(Object obj, String message, boolean success) {

                    // The message strings "error" and "fail" are checked before success, so either
                    // one shows a toast whatever the success flag is.
                    if (message.equals("error")) {
                        Toast(R.string.error_in_data);
                    } else if (message.equals("fail")) {
                        Toast(R.string.fail_to_get_data);
                    } else {
                        if (success) {
                            getTerms();
                        }
                    }
                }
            }).getTerms(false);
        } else {
            initData();
        }

    }
}
