/*
 * Draws a row of dots for a ScrollLayout's pages. bindScrollViewGroup must come after the pages
 * are added, because it copies their count once and hands itself to the pager. The pager then
 * calls setCurrentIndex on every snap.
 */
package com.brimetia.mms.ui.emojikeyboard;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * One dot for each page of the bound ScrollLayout; the current page's dot is highlighted
 * (selected) and follows the pager.
 */
public class PageControlView extends LinearLayout {
    private int mCount = 0;

    public PageControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindScrollViewGroup(ScrollLayout scrollLayout) {
        scrollLayout.mPageControl = this;
        mCount = scrollLayout.getChildCount();
        setCurrentIndex(scrollLayout.getCurScreen());
    }

    public void setCurrentIndex(int index) {
        // All dots are rebuilt on each call. The current one gets the first colour and the
        // selected state, and the rest get the second colour.
        removeAllViews();
        // Dots are 6 dp across with 3 dp of margin on each side: at density 2.0, 12-pixel dots
        // spaced 24 pixels apart.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mCount; i++) {
            ShapeDrawable dot = new ShapeDrawable(new OvalShape());
            dot.getPaint().setColor(i == index ? 0xFF007AFF : 0xFFBBBBBB);
            View view = new View(getContext());
            view.setBackgroundDrawable(dot);
            view.setSelected(i == index);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(size / 2, 0, size / 2, 0);
            addView(view, lp);
        }
    }

    public int getCount() {
        return mCount;
    }
}
