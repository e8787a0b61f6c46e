/*
 * Shows a title-less dialog with the given title and text. Every way of closing it, whether the
 * button, the back key or a dismiss from code, ends in the dismiss listener. The close listener is
 * static and shared by all instances, so whichever dialog closes calls the one set last.
 */
package com.brimetia.mms.ui.ios;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dorrotec.mms.core.R;

/**
 * iOS-style pop-up: a title, scrolling text and a Close button. However it is closed, it calls
 * the listener last given to setCloseListener, which callers set after showing it.
 */
public class IosPopupDialog extends Dialog {
    private static OnCloseListener mCloseListener;

    public interface OnCloseListener {
        void onClose();
    }

    public static void setCloseListener(OnCloseListener l) {
        mCloseListener = l;
    }

    public IosPopupDialog(Context context, String title, String text) {
        super(context);
        // Has to come before setContentView, since a window feature can't be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ios_popup_dialog);
        ((TextView) findViewById(My.R.id.ios_title)).setText(title);
        ((TextView) findViewById(My.R.id.body_text)).setText(text);
        findViewById(My.R.id.buttonLeft).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        // Dismiss also follows a cancel, so this one listener covers every close.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                if (mCloseListener != null) {
                    mCloseListener.onClose();
                }
            }
        });
    }
}
