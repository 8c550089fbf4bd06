package com.norrivik.smartzone.Activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norrivik.smartzone.R;
import com.rd.PageIndicatorView;

/**
 * Base of the app's screens. onCreate adds no content; a screen calls setContentView, and when its
 * layout holds the shared top bar (layout/tool_bar: mainTitleTxt, backTxt, filtersBtn,
 * indicatorView) those views are bound here: the back arrow goes back, the filters button and the
 * page indicator start hidden for the screens that use them to show, and setTitle writes into the
 * bar's title. onActivityResult is not declared here, so subclasses may keep it protected or
 * public.
 */
public class ActivityBase extends AppCompatActivity {

    private TextView mainTitleTxt;
    protected TextView backTxt;
    protected View filtersBtn;
    protected PageIndicatorView indicatorView;

    /**
     * This activity, for use inside listeners and callbacks where "this" is the listener.
     */
    public ActivityBase getActiviy() {
        return this;
    }

    /**
     * Binds whichever top bar views the layout has; the fields of views it lacks stay null.
     * Screens call setTitle after this.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        mainTitleTxt = findViewById(R.id.mainTitleTxt);
        backTxt = findViewById(R.id.backTxt);
        filtersBtn = findViewById(R.id.filtersBtn);
        indicatorView = findViewById(R.id.indicatorView);

        if (backTxt != null) {
            backTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
        if (filtersBtn != null)
            filtersBtn.setVisibility(View.GONE);
        if (indicatorView != null)
            indicatorView.setVisibility(View.GONE);
    }

    /**
     * Shows the title in the top bar's mainTitleTxt (setTitle(int) comes here too).
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (mainTitleTxt != null)
            mainTitleTxt.setText(title);
    }

    /**
     * Shows the messages joined one per line, e.g. the detail messages of an API error. Skipped
     * when the activity is finishing.
     */
    public void Toast(String... messages) {
        if (isFinishing() || messages == null)
            return;
        StringBuilder result = new StringBuilder();
        for (String s : messages) {
            if (s == null)
                continue;
            if (result.length() > 0)
                result.append("\n");
            result.append(s);
        }
        Toast.makeText(this, result.toString(), Toast.LENGTH_SHORT).show();
    }

    public void Toast(int stringId) {
        if (!isFinishing())
            Toast.makeText(this, getString(stringId), Toast.LENGTH_SHORT).show();
    }
}
