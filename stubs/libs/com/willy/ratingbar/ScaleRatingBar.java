// Stand-in for ScaleRatingBar (not served by any registry here), written for this project: the
// platform's RatingBar in its small style, for showing a rating in layouts. It reads the
// platform's android: attributes (numStars, rating, stepSize, isIndicator); by that style it is
// display-only unless a layout sets android:isIndicator="false".
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

public class ScaleRatingBar extends RatingBar {

    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.ratingBarStyleSmall);
    }
}
