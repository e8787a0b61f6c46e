/*
 * Shows one MessageItem as a chat bubble with its date. The compose screen's adapter calls bind on
 * every getView and then enterEditMode or leaveEditMode, so a reused row gets both its message and
 * its select mark set again.
 */
package com.brimetia.mms.ui;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimetia.mms.ui.emojikeyboard.EmojiKeyboard;
import com.dorrotec.mms.core.R;

/**
 * A message row: incoming bubbles on the left, outgoing on the right, and a selection mark shown
 * in edit mode.
 */
public class MessageListItem extends LinearLayout {
    private MessageItem mMessageItem;
    private View mSelectMark;
    private LinearLayout mBubble;
    private TextView mBodyView;
    private TextView mDateView;

    public MessageListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSelectMark = findViewById(R.id.msg_select_mark);
        mBubble = (LinearLayout) findViewById(R.id.msg_bubble);
        mBodyView = (TextView) findViewById(R.id.msg_body);
        mDateView = (TextView) findViewById(R.id.msg_date);
    }

    public void bind(MessageItem item) {
        mMessageItem = item;
        // Every box except the inbox counts as outgoing, so drafts and sent messages both sit on
        // the right.
        boolean in = item.isIncoming();
        mBubble.setGravity(in ? Gravity.LEFT : Gravity.RIGHT);
        mBodyView.setBackgroundResource(in ? R.drawable.compose_bubble_in : R.drawable.compose_bubble_out);
        mBodyView.setTextColor(getResources().getColor(in ? R.color.compose_in_text : R.color.compose_out_text));
        mBodyView.setText(EmojiKeyboard.executeEmojiReplace(item.mBody));
        // Shows both date and time, abbreviated, whereas list rows show one or the other.
        mDateView.setText(DateUtils.formatDateTime(getContext(), item.mDate,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL));
    }

    public MessageItem getMessageItem() {
        return mMessageItem;
    }

    public void enterEditMode() {
        // Only the mark changes; the bubble stays where bind put it.
        mSelectMark.setVisibility(View.VISIBLE);
    }

    public void leaveEditMode() {
        mSelectMark.setVisibility(View.GONE);
    }
}
