package com.norrivik.smartzone.SpichalViews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * A material TabLayout that can change the text colour of its unselected tabs alone.
 */
public class STabLayout extends TabLayout {

    public STabLayout(Context context) {
        super(context);
    }

    public STabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public STabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets color on the unselected tabs and keeps the selected tabs' current colour (the same
     * color when none is set yet).
     */
    public void setTabTextColor(int color) {
        int selectedColor = color;
        ColorStateList current = getTabTextColors();
        if (current != null)
            selectedColor = current.getColorForState(new int[]{android.R.attr.state_selected}, color);
        setTabTextColors(color, selectedColor);
    }
}
