package com.brimetia.mms.ui.ios;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IPhoneDialog extends Dialog {
    public IPhoneDialog(Context context) {
        super(context);
    }

    public TextView getTitleView() {
        throw new UnsupportedOperationException("issue 6");
    }

    public void showMessageTime(boolean show, String time) {
        throw new UnsupportedOperationException("issue 6");
    }

    public void setIgnoreBackKey(boolean ignore) {
        throw new UnsupportedOperationException("issue 6");
    }

    public void setAutoDismis(boolean autoDismiss) {
        throw new UnsupportedOperationException("issue 6");
    }

    public Button getPositiveView() {
        throw new UnsupportedOperationException("issue 6");
    }

    public Button getNegativeView() {
        throw new UnsupportedOperationException("issue 6");
    }

    public LinearLayout getTopLinearView() {
        throw new UnsupportedOperationException("issue 6");
    }

    public static class BuilderEx {
        public BuilderEx(Context context) {
        }

        public BuilderEx setTitle(CharSequence title) {
            throw new UnsupportedOperationException("issue 6");
        }

        public BuilderEx setView(View view) {
            throw new UnsupportedOperationException("issue 6");
        }

        public BuilderEx setPositiveButton(int textId, View.OnClickListener l) {
            throw new UnsupportedOperationException("issue 6");
        }

        public BuilderEx setNegativeButton(int textId, View.OnClickListener l) {
            throw new UnsupportedOperationException("issue 6");
        }

        public IPhoneDialog show() {
            throw new UnsupportedOperationException("issue 6");
        }
    }
}
