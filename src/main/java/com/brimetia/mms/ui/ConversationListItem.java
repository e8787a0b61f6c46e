/*
 * Displays one conversation list row and its delete states. Static font state, read from a
 * "package:assetPath" preference, is loaded once for all rows and applied in bind; bind also
 * registers the row for contact updates until unbind. The four edit modes are applied only by
 * showEditMode, which sets mEditMode and whether the indicator, the Delete button and the date are
 * visible. Taps on the indicator and on the row move between modes 2 and 3, and the listeners
 * report a Delete tap and each switch into mode 3.
 */
package com.brimetia.mms.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrotec.mms.core.R;
import com.brimetia.mms.data.Contact;
import com.brimetia.mms.ui.emojikeyboard.EmojiKeyboard;

/**
 * One row of the conversation list. Edit modes: 0 none, 1 delete-one (Delete button, after a
 * swipe), 2 select-all (delete indicator on the left), 3 indicator tapped (its Delete button too).
 */
public class ConversationListItem extends RelativeLayout implements Contact.UpdateListener {
    /**
     * Screen width in pixels, filled once by ConversationList.
     */
    public static int MAX_LENGTH = 0;
    /**
     * Shared by every row; while it is null, bind leaves the rows' typeface alone.
     */
    private static Typeface mTypeface = null;
    /**
     * Asset path of the loaded font, or "" when none is loaded.
     */
    private static String mFontName = "";

    private TextView mFromView;
    private TextView mSubjectView;
    private TextView mDateView;
    private View mUnreadView;
    private View mErrorView;
    private View mDraftView;
    private Button mDeleteIndicator;
    private Button mDeleteBtn;
    private ConversationListItemData mConversationHeader;
    private OnDeleteBtnClickListener mOnDeleteBtnClickListener;
    private OnModeChangeListener mOnModeChangeListener;
    /**
     * When set, bind keeps the error mark hidden even for threads that have errors.
     */
    private boolean mHideError = false;
    /**
     * 0 to 3 as in the class comment; changed only through showEditMode.
     */
    private int mEditMode = 0;

    public interface OnDeleteBtnClickListener {
        boolean OnDeleteBtnClick(View view, ConversationListItemData ccli);
    }

    public interface OnModeChangeListener {
        void OnModeChange(int mode, View view);
    }

    public ConversationListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The conversation font pref holds "package:assetPath", like the pop-up's font.
     */
    private static String[] getFontPref(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String selectFont = prefs.getString("pref_key_conv_font_name", "");
        // "p:fonts/a.ttf" gives two parts; an unset pref, a value with no colon or one with two
        // colons gives null.
        String[] values = selectFont.split(":");
        return values.length == 2 ? values : null;
    }

    public static void setFontName(Context context) {
        // A valid font is always loaded again, even the same one; an invalid pref keeps the
        // current font, unlike initConversationFont.
        String[] values = getFontPref(context);
        if (values != null) {
            mFontName = values[1];
            mTypeface = brimeTiaPopMessage.getTtfFont(context, values[0], values[1]);
        }
    }

    /**
     * True when a valid font is set and none is loaded yet or another one is loaded.
     */
    public static boolean checkFontChanged(Context context) {
        String[] values = getFontPref(context);
        // The names are compared without case, so a loaded "a.ttf" and a pref of "p:A.TTF" count
        // as unchanged.
        return values != null && (mFontName.length() <= 0 || !mFontName.equalsIgnoreCase(values[1]));
    }

    public static void initConversationFont(Context context) {
        String[] values = getFontPref(context);
        if (values != null) {
            // Loads again only when the asset path differs, so repeated calls reuse the loaded
            // typeface; an invalid pref drops it.
            if (!mFontName.equalsIgnoreCase(values[1])) {
                mTypeface = brimeTiaPopMessage.getTtfFont(context, values[0], values[1]);
            }
            mFontName = values[1];
        } else {
            mTypeface = null;
            mFontName = "";
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mFromView = (TextView)findViewById(R.id.from);
        mSubjectView = (TextView)findViewById(R.id.subject);
        mDateView = (TextView)findViewById(R.id.date);
        mUnreadView = findViewById(R.id.unread);
        mErrorView = findViewById(R.id.error);
        mDraftView = findViewById(R.id.draft);
        mDeleteIndicator = (Button)findViewById(R.id.delete_indicator);
        mDeleteBtn = (Button)findViewById(R.id.delete_btn);
        mDeleteIndicator.setOnClickListener(new View.OnClickListener() {
            // In mode 2 this opens mode 3 and in mode 3 it goes back to 2; in modes 0 and 1 it
            // does nothing, because false acts only in mode 3.
            public void onClick(View v) {
                enableDeleteIndicatorInEdit(mEditMode == 2);
            }
        });
        mDeleteBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The listener gets this row and the data it was bound to; its return value is not
                // used.
                if (mOnDeleteBtnClickListener != null) {
                    mOnDeleteBtnClickListener.OnDeleteBtnClick(ConversationListItem.this, mConversationHeader);
                }
            }
        });
    }

    public void bind(Context context, ConversationListItemData ch) {
        mConversationHeader = ch;
        mFromView.setText(ch.getFrom());
        mSubjectView.setText(EmojiKeyboard.executeEmojiReplace(ch.getSubject()));
        mDateView.setText(ch.getDate());
        // INVISIBLE, unlike GONE, keeps the mark's space in the layout.
        mUnreadView.setVisibility(ch.hasUnread() ? View.VISIBLE : View.INVISIBLE);
        mErrorView.setVisibility(ch.hasError() && !mHideError ? View.VISIBLE : View.GONE);
        mDraftView.setVisibility(ch.hasDraft() ? View.VISIBLE : View.GONE);
        // With no font loaded the views keep the typeface they already have.
        if (mTypeface != null) {
            mFromView.setTypeface(mTypeface);
            mSubjectView.setTypeface(mTypeface);
        }
        // The row stays registered for contact updates until unbind removes it.
        Contact.addListener(this);
    }

    /**
     * Fills only the two text views and leaves the marks and the edit mode as they are.
     */
    public void bind(String title, String address) {
        mFromView.setText(title);
        mSubjectView.setText(address);
    }

    /**
     * Contacts are updated off the main thread; the name is refreshed on it.
     */
    public void onUpdate(Contact updated) {
        // getFrom formats the names again, so the row shows the updated contact.
        post(new Runnable() {
            public void run() {
                if (mConversationHeader != null) {
                    mFromView.setText(mConversationHeader.getFrom());
                }
            }
        });
    }

    public void unbind() {
        Contact.removeListener(this);
    }

    public void resetView() {
        // Sets mode 0 without the fade that leaveEditMode adds.
        mHideError = false;
        showEditMode(0);
    }

    public void setHideError(boolean hide) {
        mHideError = hide;
        if (hide) {
            mErrorView.setVisibility(View.GONE);
        }
    }

    public void setOnDeleteBtnClickListener(OnDeleteBtnClickListener l) {
        mOnDeleteBtnClickListener = l;
    }

    public void setOnModeChangeListener(OnModeChangeListener l) {
        mOnModeChangeListener = l;
    }

    public void enableEdit(boolean enable) {
        // Enables or disables both buttons without changing which of them are shown.
        mDeleteIndicator.setEnabled(enable);
        mDeleteBtn.setEnabled(enable);
    }

    /**
     * true turns mode 2 into 3 (and tells the listener), false turns 3 back into 2.
     */
    public void enableDeleteIndicatorInEdit(boolean enable) {
        // The listener hears only about the switch into mode 3, not about the way back.
        if (enable && mEditMode == 2) {
            showEditMode(3);
            if (mOnModeChangeListener != null) {
                mOnModeChangeListener.OnModeChange(3, this);
            }
        } else if (!enable && mEditMode == 3) {
            showEditMode(2);
        }
    }

    public void enterEditMode(int mode) {
        enterEditMode(mode, true);
    }

    /**
     * showDivIndi fades the delete indicator in; a row bound while the list is already in edit
     * mode shows it at once.
     */
    public void enterEditMode(int mode, boolean showDivIndi) {
        showEditMode(mode);
        // Mode 2 is the only mode that shows the indicator without the Delete button, so only it
        // fades the indicator in.
        if (showDivIndi && mode == 2) {
            mDeleteIndicator.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
        }
    }

    public void leaveEditMode() {
        leaveEditMode(true);
    }

    public void leaveEditMode(boolean animate) {
        showEditMode(0);
        // The date is visible again in mode 0, so it is the view that fades in.
        if (animate) {
            mDateView.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
        }
    }

    public int getEditMode() {
        return mEditMode;
    }

    public void setPresenceIcon(int iconId) {
        mFromView.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0);
    }

    private void showEditMode(int mode) {
        mEditMode = mode;
        boolean delete = mode == 1 || mode == 3;
        // Mode 0 shows only the date; 1 shows the Delete button and hides the date; 2 shows the
        // indicator and the date; 3 shows the indicator and the Delete button and hides the date.
        // INVISIBLE keeps the date's space.
        mDeleteIndicator.setVisibility(mode >= 2 ? View.VISIBLE : View.GONE);
        mDeleteBtn.setVisibility(delete ? View.VISIBLE : View.GONE);
        mDateView.setVisibility(delete ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * While this row shows its Delete button from the indicator, a tap elsewhere on it hides the
     * button instead of opening the thread.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In mode 3 all events are consumed and only ACTION_UP acts, so no press or click reaches
        // the row until it is back in mode 2.
        if (mEditMode == 3) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                enableDeleteIndicatorInEdit(false);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
