// Stand-in for PageIndicatorView (not served by any registry here), written for this project: a
// small view that draws one dot per page of a ViewPager, the current page's dot darker; it
// follows page changes and adapter changes of the pager given to setViewPager. Usable in XML
// layouts (wrap_content sizes it to the dots).
package com.rd;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class PageIndicatorView extends View {

    private static final int SELECTED_COLOR = Color.parseColor("#555555");
    private static final int UNSELECTED_COLOR = Color.parseColor("#CCCCCC");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;
    private ViewPager viewPager;
    private PagerAdapter adapter;
    private int count;
    private int selection;

    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selection = position;
            invalidate();
        }
    };

    private final ViewPager.OnAdapterChangeListener adapterListener = new ViewPager.OnAdapterChangeListener() {
        @Override
        public void onAdapterChanged(@NonNull ViewPager pager, @Nullable PagerAdapter oldAdapter, @Nullable PagerAdapter newAdapter) {
            watchAdapter(newAdapter);
        }
    };

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }
    };

    /**
     * Reads no piv_ attributes, so the dot radius, spacing and colours are fixed, unlike the
     * library's view, which takes them from layout attributes such as piv_radius and
     * piv_selectedColor.
     */
    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        gap = 8 * density;
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
            viewPager.removeOnAdapterChangeListener(adapterListener);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(pageListener);
        pager.addOnAdapterChangeListener(adapterListener);
        watchAdapter(pager.getAdapter());
    }

    private void watchAdapter(PagerAdapter newAdapter) {
        if (adapter != null) adapter.unregisterDataSetObserver(dataObserver);
        adapter = newAdapter;
        if (adapter != null) adapter.registerDataSetObserver(dataObserver);
        refresh();
    }

    private void refresh() {
        count = adapter == null ? 0 : adapter.getCount();
        selection = viewPager == null ? 0 : viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * gap);
        int h = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = count * 2 * radius + Math.max(0, count - 1) * gap;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2 + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? SELECTED_COLOR : UNSELECTED_COLOR);
            canvas.drawCircle(x + i * (2 * radius + gap), y, radius, paint);
        }
    }
}
