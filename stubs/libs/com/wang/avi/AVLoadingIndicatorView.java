// Stand-in for AVLoadingIndicatorView (not served by any registry here), written for this
// project: the platform's indeterminate ProgressBar (a spinning circle), shown and hidden
// through setVisibility; usable in XML layouts with the platform's android: attributes.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AVLoadingIndicatorView extends ProgressBar {

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
