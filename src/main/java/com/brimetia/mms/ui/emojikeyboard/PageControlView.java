package com.brimetia.mms.ui.emojikeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PageControlView extends LinearLayout {
    public PageControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindScrollViewGroup(ScrollLayout scrollLayout) {
        throw new UnsupportedOperationException("issue 6");
    }

    public void setCurrentIndex(int index) {
        throw new UnsupportedOperationException("issue 6");
    }

    public int getCount() {
        throw new UnsupportedOperationException("issue 6");
    }
}
