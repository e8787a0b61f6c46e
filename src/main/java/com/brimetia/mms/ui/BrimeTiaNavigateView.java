/*
 * Custom bar inflated from XML. onFinishInflate finds the buttons and title among the inflated
 * children, wires clicks to listeners that callers set later, and may restyle everything from the
 * current theme. Callers switch between normal and edit mode with changeMode, enable Edit, and
 * refresh the title's unread count, which queries the SMS provider on the calling thread.
 */
package com.brimetia.mms.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.provider.Telephony;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrotec.mms.core.R;
import com.brimetia.mms.ThemeEle;
import com.brimetia.mms.ui.cb.SendingRingCb;
import com.brimetia.mms.util.HelperPeople;

/**
 * Navigation bar of the conversation list: Edit (or Done in edit mode) on the left, the title
 * with the unread count in the middle and the compose button on the right.
 */
public class BrimeTiaNavigateView extends RelativeLayout {
    /**
     * The boolean returned by these callbacks is ignored by this view.
     */
    public interface OnLeftButtonClickListener {
        boolean onLeftButtonClickAction(View v);
    }

    public interface OnNewButtonClickListener {
        boolean onNewButtonClickAction(View v);
    }

    public interface OnCompleteButtonClickListener {
        boolean onCompleteButtonClickAction(View v);
    }

    private Button mEditBtn;
    private Button mDoneBtn;
    private Button mNewBtn;
    private TextView mTitleView;
    private OnLeftButtonClickListener mOnLeftButtonClickListener;
    private OnNewButtonClickListener mOnNewButtonClickListener;
    private OnCompleteButtonClickListener mOnCompleteButtonClickListener;

    public BrimeTiaNavigateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The child views exist only once inflation has finished, so lookups and theming cannot happen
     * in the constructor. The layout must contain nav_edit, nav_done, nav_new and nav_title, or
     * the listener setup throws.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mEditBtn = (Button)findViewById(R.id.nav_edit);
        mDoneBtn = (Button)findViewById(R.id.nav_done);
        mNewBtn = (Button)findViewById(R.id.nav_new);
        mTitleView = (TextView)findViewById(R.id.nav_title);
        mEditBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Listeners are read on each click, so a click before a listener is set does
                // nothing.
                if(mOnLeftButtonClickListener != null) mOnLeftButtonClickListener.onLeftButtonClickAction(v);
            }
        });
        mNewBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mOnNewButtonClickListener != null) mOnNewButtonClickListener.onNewButtonClickAction(v);
            }
        });
        mDoneBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(mOnCompleteButtonClickListener != null) mOnCompleteButtonClickListener.onCompleteButtonClickAction(v);
            }
        });
        applyThemeRes();
    }

    private void applyThemeRes() {
        Context context = getContext();
        // Theming runs only when SendingRingCb.IsIos7 returns true; otherwise the look defined in
        // the layout stays. Each lookup uses ThemeEle.PREFIX as it is at inflation, so a later
        // theme change reaches only a newly inflated view.
        if(SendingRingCb.IsIos7(context)) {
            setBackgroundDrawable(HelperPeople.getThemeDrawable(context, "drawable", ThemeEle.PREFIX, ThemeEle.THE_NAV_BG));
            mTitleView.setTextColor(HelperPeople.getThemeColor(context, "color", ThemeEle.PREFIX, ThemeEle.THE_NAV_TITLE_COLOR));
            // The dimension comes back in pixels, so the text size is set with COMPLEX_UNIT_PX to
            // keep it from being scaled again.
            int textsize = HelperPeople.getThemeDimenPixel(context, "dimen", ThemeEle.PREFIX, ThemeEle.THE_NAV_BTN_TEXTSIZE);
            ColorStateList colors = HelperPeople.getThemeColorList(context, "color", ThemeEle.PREFIX, ThemeEle.THE_NAV_BTN_TEXTCOLOR);
            // All three buttons get the same background, size and colour list, so Done matches the
            // others when changeMode shows it.
            for(Button b : new Button[] {mEditBtn, mDoneBtn, mNewBtn}) {
                b.setBackgroundDrawable(HelperPeople.getThemeDrawable(context, "drawable", ThemeEle.PREFIX, ThemeEle.THE_NAV_COMMON_BTN));
                b.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
                b.setTextColor(colors);
            }
        }
    }

    /**
     * Mode 1 is normal (Edit and compose), mode 2 is edit (Done only).
     */
    public void changeMode(int mode) {
        // Only 2 means edit mode. Mode 1 shows Edit and compose and hides Done, mode 2 does the
        // reverse, and any other value behaves like 1.
        boolean edit = mode == 2;
        mEditBtn.setVisibility(edit ? View.GONE : View.VISIBLE);
        mNewBtn.setVisibility(edit ? View.GONE : View.VISIBLE);
        mDoneBtn.setVisibility(edit ? View.VISIBLE : View.GONE);
    }

    public void setIsEditEnabled(boolean enabled) {
        // Disables only Edit; compose and Done stay clickable.
        mEditBtn.setEnabled(enabled);
    }

    /**
     * Counts the unread inbox messages and shows them in the title, e.g. "Messages (3)".
     */
    public void getUnreadMessageCount(Context context) {
        int count = 0;
        // Counts inbox rows with read 0 regardless of seen. The title can therefore include
        // messages that the notification no longer counts because they were seen.
        Cursor c = context.getContentResolver().query(Telephony.Sms.CONTENT_URI, new String[] {Telephony.Sms._ID},
                Telephony.Sms.READ + " = ? AND " + Telephony.Sms.TYPE + " = ?",
                new String[] {"0", String.valueOf(Telephony.Sms.MESSAGE_TYPE_INBOX)}, null);
        if(c != null) {
            count = c.getCount();
            c.close();
        }
        String label = context.getString(R.string.app_label);
        // With no unread messages the title is the app label alone.
        mTitleView.setText(count > 0 ? context.getString(R.string.nav_title_unread, label, count) : label);
    }

    public void setOnLeftButtonClickListener(OnLeftButtonClickListener l) {
        mOnLeftButtonClickListener = l;
    }

    public void setOnNewButtonClickListener(OnNewButtonClickListener l) {
        mOnNewButtonClickListener = l;
    }

    public void setOnCompleteButtonClickListener(OnCompleteButtonClickListener l) {
        mOnCompleteButtonClickListener = l;
    }
}
