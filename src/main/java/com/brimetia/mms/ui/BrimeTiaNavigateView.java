package com.brimetia.mms.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class BrimeTiaNavigateView extends RelativeLayout {
    public interface OnLeftButtonClickListener {
        boolean onLeftButtonClickAction(View v);
    }

    public interface OnNewButtonClickListener {
        boolean onNewButtonClickAction(View v);
    }

    public interface OnCompleteButtonClickListener {
        boolean onCompleteButtonClickAction(View v);
    }

    public BrimeTiaNavigateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void changeMode(int mode) {
        throw new UnsupportedOperationException("issue 4");
    }

    public void setIsEditEnabled(boolean enabled) {
        throw new UnsupportedOperationException("issue 4");
    }

    public void getUnreadMessageCount(Context context) {
        throw new UnsupportedOperationException("issue 4");
    }

    public void setOnLeftButtonClickListener(OnLeftButtonClickListener l) {
        throw new UnsupportedOperationException("issue 4");
    }

    public void setOnNewButtonClickListener(OnNewButtonClickListener l) {
        throw new UnsupportedOperationException("issue 4");
    }

    public void setOnCompleteButtonClickListener(OnCompleteButtonClickListener l) {
        throw new UnsupportedOperationException("issue 4");
    }
}
