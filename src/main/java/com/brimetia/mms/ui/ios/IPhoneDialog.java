/*
 * Dialog with a fixed layout whose title, time, content and buttons are filled in after
 * construction. BuilderEx gathers a title, a view and button settings. Its show then creates the
 * dialog, reveals only the parts that were set, and puts it on screen. Buttons go through
 * setButton, which wraps the caller's listener so the dialog closes after it unless auto-dismiss
 * is off.
 */
package com.brimetia.mms.ui.ios;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * iOS-style alert: title, optional time, a custom view and up to two buttons side by side, on
 * the My.R layout iphone_dlg.
 */
public class IPhoneDialog extends Dialog {
    /**
     * Read when a button is clicked, not when it is set up, so a change made after show still
     * applies.
     */
    private boolean mAutoDismiss = true;
    private final TextView mTitleView;
    private final TextView mTimeView;
    private final FrameLayout mContainer;
    private final Button mPositive;
    private final Button mNegative;
    private final LinearLayout mTopLayout;

    public IPhoneDialog(Context context) {
        super(context, My.R.style.IPhoneDialog);
        setContentView(My.R.layout.iphone_dlg);
        // Views are looked up once here; an id missing from the layout leaves its field null.
        mTopLayout = (LinearLayout) findViewById(My.R.id.iphone_dlg_top_layout);
        mTitleView = (TextView) findViewById(My.R.id.title_view);
        mTimeView = (TextView) findViewById(My.R.id.popup_time);
        mContainer = (FrameLayout) findViewById(My.R.id.frame_container);
        mPositive = (Button) findViewById(My.R.id.buttonLeft);
        mNegative = (Button) findViewById(My.R.id.buttonRight);
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    /**
     * With show false the view is GONE, taking no space, although its text is still updated.
     */
    public void showMessageTime(boolean show, String time) {
        mTimeView.setText(time);
        mTimeView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** An ignored back key leaves the dialog up. */
    public void setIgnoreBackKey(boolean ignore) {
        // Works through the cancelable flag, so an ignored back key also means a touch outside the
        // dialog won't cancel it.
        setCancelable(!ignore);
    }

    /** Off: a button runs its listener and the dialog stays. */
    public void setAutoDismis(boolean autoDismiss) {
        mAutoDismiss = autoDismiss;
    }

    public Button getPositiveView() {
        return mPositive;
    }

    public Button getNegativeView() {
        return mNegative;
    }

    public LinearLayout getTopLinearView() {
        return mTopLayout;
    }

    /**
     * Shows the button and installs a wrapper. The caller's listener, which may be null, runs
     * first and the dismiss second, so the listener can still read the dialog's views.
     */
    private void setButton(Button button, int textId, final View.OnClickListener l) {
        button.setText(textId);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (l != null) {
                    l.onClick(v);
                }
                if (mAutoDismiss) {
                    dismiss();
                }
            }
        });
    }

    /**
     * Collects settings and applies them only in show; a text id of 0 means that button was never
     * set.
     */
    public static class BuilderEx {
        private final Context mContext;
        private CharSequence mTitle;
        private View mView;
        private int mPositiveTextId;
        private int mNegativeTextId;
        private View.OnClickListener mPositiveListener;
        private View.OnClickListener mNegativeListener;

        public BuilderEx(Context context) {
            mContext = context;
        }

        public BuilderEx setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public BuilderEx setView(View view) {
            mView = view;
            return this;
        }

        public BuilderEx setPositiveButton(int textId, View.OnClickListener l) {
            mPositiveTextId = textId;
            mPositiveListener = l;
            return this;
        }

        public BuilderEx setNegativeButton(int textId, View.OnClickListener l) {
            mNegativeTextId = textId;
            mNegativeListener = l;
            return this;
        }

        public IPhoneDialog show() {
            IPhoneDialog dlg = new IPhoneDialog(mContext);
            // Only parts that were set are made visible, so the layout's own visibility decides
            // how unset parts look.
            if (mTitle != null) {
                dlg.mTitleView.setText(mTitle);
                dlg.mTitleView.setVisibility(View.VISIBLE);
            }
            if (mView != null) {
                // The view becomes a child of the container; a view that already has a parent
                // makes addView throw.
                dlg.mContainer.addView(mView);
            }
            // Positive goes on the buttonLeft view and negative on buttonRight, per the ids read
            // in the constructor.
            if (mPositiveTextId != 0) {
                dlg.setButton(dlg.mPositive, mPositiveTextId, mPositiveListener);
            }
            if (mNegativeTextId != 0) {
                dlg.setButton(dlg.mNegative, mNegativeTextId, mNegativeListener);
            }
            // Already showing when returned; the caller can still adjust it through the getters.
            dlg.show();
            return dlg;
        }
    }
}
