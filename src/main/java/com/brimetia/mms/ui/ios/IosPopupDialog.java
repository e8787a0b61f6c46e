package com.brimetia.mms.ui.ios;

public class IosPopupDialog {
    public interface OnCloseListener {
        void onClose();
    }

    public static void setCloseListener(OnCloseListener l) {
        throw new UnsupportedOperationException("issue 7");
    }
}
