package com.brimetia.mms.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class BrimeTiaDialog extends Dialog {
    public BrimeTiaDialog(Context context) {
        super(context);
    }

    public void setPosBtnText(int resId) {
        throw new UnsupportedOperationException("issue 4");
    }

    public void setNevBtnText(int resId) {
        throw new UnsupportedOperationException("issue 4");
    }

    public void setOnClickListener(DialogInterface.OnClickListener l) {
        throw new UnsupportedOperationException("issue 4");
    }
}
