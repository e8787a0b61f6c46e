package com.brimetia.mms.ui.emojikeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ScrollLayout extends ViewGroup {
    public View.OnTouchListener mTouchListener;

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        throw new UnsupportedOperationException("issue 6");
    }

    public int getCurScreen() {
        throw new UnsupportedOperationException("issue 6");
    }

    public void setNoScroll(boolean noScroll) {
        throw new UnsupportedOperationException("issue 6");
    }
}
