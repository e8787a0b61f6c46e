package com.brimetia.mms.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.brimetia.mms.data.Contact;

public class ConversationListItem extends RelativeLayout implements Contact.UpdateListener {
    public static int MAX_LENGTH = 0;

    public interface OnDeleteBtnClickListener {
        boolean OnDeleteBtnClick(View view, ConversationListItemData ccli);
    }

    public interface OnModeChangeListener {
        void OnModeChange(int mode, View view);
    }

    public ConversationListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setFontName(Context context) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static boolean checkFontChanged(Context context) {
        throw new UnsupportedOperationException("issue 4");
    }

    public static void initConversationFont(Context context) {
        throw new UnsupportedOperationException("issue 4");
    }

    public void bind(Context context, ConversationListItemData ch) {
        throw new UnsupportedOperationException("issue 4");
    }

    public void bind(String title, String address) {
        throw new UnsupportedOperationException("issue 4");
    }

    public void onUpdate(Contact updated) {
        throw new UnsupportedOperationException("issue 4");
    }

    public void unbind() {
        throw new UnsupportedOperationException("issue 4");
    }

    public void resetView() {
        throw new UnsupportedOperationException("issue 4");
    }

    public void setHideError(boolean hide) {
        throw new UnsupportedOperationException("issue 4");
    }

    public void setOnDeleteBtnClickListener(OnDeleteBtnClickListener l) {
        throw new UnsupportedOperationException("issue 4");
    }

    public void setOnModeChangeListener(OnModeChangeListener l) {
        throw new UnsupportedOperationException("issue 4");
    }

    public void enableEdit(boolean enable) {
        throw new UnsupportedOperationException("issue 4");
    }

    public void enableDeleteIndicatorInEdit(boolean enable) {
        throw new UnsupportedOperationException("issue 4");
    }

    public void enterEditMode(int mode) {
        throw new UnsupportedOperationException("issue 4");
    }

    public void enterEditMode(int mode, boolean showDivIndi) {
        throw new UnsupportedOperationException("issue 4");
    }

    public void leaveEditMode() {
        throw new UnsupportedOperationException("issue 4");
    }

    public void leaveEditMode(boolean animate) {
        throw new UnsupportedOperationException("issue 4");
    }

    public int getEditMode() {
        throw new UnsupportedOperationException("issue 4");
    }

    public void setPresenceIcon(int iconId) {
        throw new UnsupportedOperationException("issue 4");
    }
}
