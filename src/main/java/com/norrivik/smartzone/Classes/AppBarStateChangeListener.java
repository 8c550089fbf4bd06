package com.norrivik.smartzone.Classes;

import com.google.android.material.appbar.AppBarLayout;

/**
 * An AppBarLayout offset listener that also reports when the bar becomes fully expanded, fully
 * collapsed or sits in between. onBarOffsetChanged gets every offset; onStateChanged only gets
 * changes of state.
 */
public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    private State mCurrentState = State.IDLE;

    /**
     * verticalOffset is 0 when expanded and minus the total scroll range when collapsed.
     */
    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        onBarOffsetChanged(appBarLayout, verticalOffset);

        State state;
        if (verticalOffset == 0)
            state = State.EXPANDED;
        else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange())
            state = State.COLLAPSED;
        else
            state = State.IDLE;

        if (state != mCurrentState) {
            mCurrentState = state;
            onStateChanged(appBarLayout, state);
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);

    public abstract void onBarOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
}
