/*
 * Bottom-docked dialog with two buttons. The caller sets the button texts and an optional click
 * listener after construction, and the dialog dismisses itself after either button is pressed.
 */
package com.brimetia.mms.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.dorrotec.mms.core.R;

/**
 * iOS-style action sheet at the bottom of the screen: a positive button that reports
 * BUTTON_POSITIVE to the listener, and a negative one that only dismisses.
 */
public class BrimeTiaDialog extends Dialog {
    private final Button mPosBtn;
    private final Button mNevBtn;
    private DialogInterface.OnClickListener mOnClickListener;

    public BrimeTiaDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.brimetia_dialog);
        Window window = getWindow();
        // The transparent window background lets the layout's own shape show. Bottom gravity with
        // full width and wrapped height docks the dialog like a sheet.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPosBtn = (Button)findViewById(R.id.brimetia_dialog_pos);
        mNevBtn = (Button)findViewById(R.id.brimetia_dialog_neg);
        mPosBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The listener is read at click time, so it may be set or replaced after
                // construction. It runs before dismiss, so it still sees the dialog showing.
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(BrimeTiaDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
                dismiss();
            }
        });
        mNevBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The negative button never reaches the listener; only the normal dismiss handling
                // follows.
                dismiss();
            }
        });
    }

    public void setPosBtnText(int resId) {
        mPosBtn.setText(resId);
    }

    public void setNevBtnText(int resId) {
        mNevBtn.setText(resId);
    }

    public void setOnClickListener(DialogInterface.OnClickListener l) {
        mOnClickListener = l;
    }
}
