/*
 * Shows one SMS thread or a blank new message, and sends and drafts from it. onCreate builds the
 * list, its adapter and the header, then either opens the thread named by the intent's uri or
 * shows the recipient field. openThread fills mThreadId, mConversation and mDests, which sending,
 * drafting, the header buttons and onResume all read. loadMessages queries the intent's uri, so
 * the intent must carry the thread before it runs. onPause stores the field's text as the thread's
 * draft row, and a successful first send switches the screen to the new thread in place.
 */
package com.brimetia.mms.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony.MmsSms;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Threads;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.brimetia.mms.data.Contact;
import com.brimetia.mms.data.ContactList;
import com.brimetia.mms.data.Conversation;
import com.brimetia.mms.transaction.SmsMessageSender;
import com.brimetia.mms.util.DraftCache;
import com.dorrotec.mms.core.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

/**
 * Conversation screen: a thread's messages, oldest first, with the contact header, or a recipient
 * field for a new message; a text field and Send. Unsent text is kept as the thread's draft.
 */
public class ComposeMessageActivity extends Activity
        implements SMSContentListHearderView.OnContactButtonClickListener {
    private static final String TAG = "ComposeMessageActivity";

    /** Messages shown at first and added by each View more. */
    private static final int PAGE_SIZE = 20;
    /**
     * Columns that MessageItem reads by name; dropping one makes its constructor throw.
     */
    private static final String[] PROJECTION = {
        MmsSms.TYPE_DISCRIMINATOR_COLUMN, Sms._ID, Sms.TYPE, Sms.DATE, Sms.BODY
    };
    /**
     * Thread id first, then the draft box type; loadDraft and saveDraft both pass their arguments
     * in that order.
     */
    private static final String DRAFT_WHERE = Sms.THREAD_ID + "=? AND " + Sms.TYPE + "=?";

    /**
     * Stays -1 until a thread is open; sendMessage and saveDraft treat any value above 0 as an
     * open thread and otherwise fall back to the recipient field.
     */
    private long mThreadId = -1;
    private Conversation mConversation;
    /**
     * The thread's numbers in recipient order; element 0 is the number the header shows and dials,
     * and the one bindContact looks up.
     */
    private String[] mDests;
    /**
     * Grows by PAGE_SIZE on each View more tap, so after two taps 60 messages are loaded.
     */
    private int mLimit = PAGE_SIZE;

    private MessageListView mMsgListView;
    private SMSContentListHearderView mHeader;
    private EditText mRecipientsEditor;
    private EditText mTextEditor;
    private ArrayAdapter<MessageItem> mAdapter;

    /**
     * threadId -1 opens a new message; any other id opens that thread by its uri.
     */
    public static Intent createIntent(Context context, long threadId) {
        Intent intent = new Intent(context, ComposeMessageActivity.class);
        // Only ids above 0 set the data, so 0 opens a new message as well.
        if (threadId > 0) {
            intent.setData(ContentUris.withAppendedId(Threads.CONTENT_URI, threadId));
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compose_message_activity);
        mRecipientsEditor = (EditText) findViewById(R.id.compose_recipients);
        mTextEditor = (EditText) findViewById(R.id.compose_text);
        mMsgListView = (MessageListView) findViewById(R.id.compose_list);
        mHeader = (SMSContentListHearderView) getLayoutInflater().inflate(
                R.layout.sms_content_list_header, mMsgListView, false);
        mHeader.setOnContactButtonClickListener(this);
        mAdapter = new ArrayAdapter<MessageItem>(this, R.layout.message_list_item) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows reuse convertView, so each call sets both the message and the select mark
                // again.
                MessageListItem item = (MessageListItem) (convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.message_list_item, parent, false));
                item.bind(getItem(position));
                // Rows bound after setEditMode follow the list's mode too.
                if (mMsgListView.getEditMode()) {
                    item.enterEditMode();
                } else {
                    item.leaveEditMode();
                }
                return item;
            }
        };
        mMsgListView.setAdapter(mAdapter);
        findViewById(R.id.compose_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        // Only a thread uri opens a thread and its draft; the draft query needs mThreadId, which
        // openThread sets before loadDraft runs.
        Uri uri = getIntent().getData();
        if (uri != null) {
            openThread(uri);
            mTextEditor.setText(loadDraft());
        } else {
            mRecipientsEditor.setVisibility(View.VISIBLE);
        }
    }

    private void openThread(Uri uri) {
        // parseId reads the last path segment, so a uri ending in /42 gives 42.
        mThreadId = ContentUris.parseId(uri);
        mConversation = Conversation.get(this, uri, true);
        ContactList recipients = mConversation.getRecipients();
        mDests = new String[recipients.size()];
        for (int i = 0; i < mDests.length; i++) {
            mDests[i] = recipients.get(i).getNumber();
        }
        setTitle(recipients.formatNames(", "));
        mRecipientsEditor.setVisibility(View.GONE);
        mHeader.setPhoneNumber(mDests[0]);
        // The header sits above the messages and holds the View more button that loadMessages
        // shows or hides.
        mMsgListView.addHeaderView(mHeader, null, false);
        loadMessages();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new message has no conversation yet, so nothing is bound or marked read.
        if (mConversation != null) {
            bindContact();
            mConversation.markAsRead();
        }
    }

    /* The contact may have been added or removed while we were away: Contact's observer marked it stale. */
    private void bindContact() {
        Contact contact = Contact.get(mDests[0], false);
        mHeader.setContactUri(contact.getUri());
        // onRightButtonClickAction reads this flag: true makes it offer adding the number as a
        // contact.
        mHeader.setIsNewAdd(!contact.existsInDatabase());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause stores the field, so leaving the screen in any way keeps unsent text.
        saveDraft();
        // A thread opened from the pop-up left the keyguard off so that it shows.
        brimeTiaPopMessage.checkKeyguard();
    }

    /* The newest mLimit messages of the thread, oldest first; drafts are not listed. */
    private void loadMessages() {
        ArrayList<MessageItem> items = new ArrayList<MessageItem>();
        // The default sort order lists the newest first, so the loop keeps the newest rows.
        Cursor c = getContentResolver().query(getIntent().getData(), PROJECTION, Sms.TYPE + "<>?",
                new String[] { String.valueOf(Sms.MESSAGE_TYPE_DRAFT) }, Sms.DEFAULT_SORT_ORDER);
        boolean more = false;
        if (c != null) {
            while (c.moveToNext()) {
                // One row past the limit is enough to know that more exist. With mLimit 20 and 25
                // rows, 20 are added and the 21st sets more; with exactly 20 rows the loop ends
                // and more stays false.
                if (items.size() == mLimit) {
                    more = true;
                    break;
                }
                items.add(new MessageItem(c));
            }
            c.close();
        }
        // Turns newest-first into oldest-first for display.
        Collections.reverse(items);
        // The whole list is rebuilt, so a larger mLimit fetches everything again from the newest
        // message.
        mAdapter.clear();
        mAdapter.addAll(items);
        mHeader.findViewById(R.id.sms_viewmore_btn).setVisibility(more ? View.VISIBLE : View.GONE);
    }

    private void sendMessage() {
        String text = mTextEditor.getText().toString();
        // An open thread always sends to its own numbers and ignores the recipient field.
        String[] dests = mThreadId > 0 ? mDests : typedRecipients();
        // Empty text or no recipients ends here without any notice, leaving the field as it is.
        if (text.length() == 0 || dests.length == 0) {
            return;
        }
        // For a new message the numbers go into a set, so "555;555" looks up or creates the thread
        // of a single number.
        long threadId = mThreadId > 0 ? mThreadId
                : Threads.getOrCreateThreadId(this, new HashSet<String>(Arrays.asList(dests)));
        try {
            new SmsMessageSender(this, dests, text, threadId).sendMessage(threadId);
        } catch (Exception e) {
            Log.e(TAG, "Failed to send SMS message, threadId=" + threadId, e);
            // Returning before the field is cleared keeps the text, so onPause stores it as a
            // draft.
            return;
        }
        mTextEditor.setText("");
        if (mThreadId > 0) {
            loadMessages();
        } else {
            // The new message now has its thread: show it like an opened one.
            setIntent(createIntent(this, threadId));
            openThread(getIntent().getData());
            bindContact();
        }
    }

    /* The numbers of the recipient field: its parts between ";", trimmed, empty ones left out. */
    private String[] typedRecipients() {
        ArrayList<String> dests = new ArrayList<String>();
        // "555 ; ;777" gives 555 and 777; an empty field gives no numbers.
        for (String part : TextUtils.split(mRecipientsEditor.getText().toString(), ";")) {
            if (part.trim().length() > 0) {
                dests.add(part.trim());
            }
        }
        return dests.toArray(new String[dests.size()]);
    }

    private String loadDraft() {
        String body = "";
        Cursor c = getContentResolver().query(Sms.CONTENT_URI, new String[] { Sms.BODY }, DRAFT_WHERE,
                new String[] { String.valueOf(mThreadId), String.valueOf(Sms.MESSAGE_TYPE_DRAFT) }, null);
        if (c != null) {
            // Only the first matching row's body is used; with no row the result stays "".
            if (c.moveToFirst()) {
                body = c.getString(0);
            }
            c.close();
        }
        return body;
    }

    /* Replaces the thread's draft by the text left in the field, if any. */
    private void saveDraft() {
        String text = mTextEditor.getText().toString();
        String[] recipients = typedRecipients();
        long threadId = mThreadId;
        // A new message gets a draft only when it has both text and recipients; its thread is then
        // created so that the draft belongs to one.
        if (threadId <= 0) {
            if (text.length() == 0 || recipients.length == 0) {
                return;
            }
            threadId = Threads.getOrCreateThreadId(this, new HashSet<String>(Arrays.asList(recipients)));
        }
        ContentResolver cr = getContentResolver();
        String[] args = { String.valueOf(threadId), String.valueOf(Sms.MESSAGE_TYPE_DRAFT) };
        ContentValues values = new ContentValues();
        values.put(Sms.BODY, text);
        values.put(Sms.DATE, System.currentTimeMillis());
        // Clearing the field removes the draft instead of storing an empty body.
        if (text.length() == 0) {
            cr.delete(Sms.CONTENT_URI, DRAFT_WHERE, args);
        } else if (cr.update(Sms.CONTENT_URI, values, DRAFT_WHERE, args) == 0) {
            values.put(Sms.THREAD_ID, threadId);
            values.put(Sms.TYPE, Sms.MESSAGE_TYPE_DRAFT);
            cr.insert(Sms.CONTENT_URI, values);
        }
        // ConversationListItemData reads this cache to show the draft mark in the list.
        DraftCache.getInstance().setDraftState(threadId, text.length() > 0);
    }

    @Override
    public boolean onMoreButtonClickAction(View v) {
        // Widens the window and reloads the whole list, for example from 20 to 40 messages.
        mLimit += PAGE_SIZE;
        loadMessages();
        return true;
    }

    @Override
    public boolean onLeftButtonClickAction(View v) {
        // The header view passed in supplies the number for a tel: dial intent.
        startActivity(new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + ((SMSContentListHearderView) v).getPhoneNumber())));
        return true;
    }

    @Override
    public boolean onRightButtonClickAction(View v) {
        SMSContentListHearderView header = (SMSContentListHearderView) v;
        // bindContact set isNewAdd when the number has no contact in the database: then one is
        // added, otherwise the existing contact's uri is opened.
        if (header.isNewAdd()) {
            startActivity(ConversationList.createAddContactIntent(header.getPhoneNumber()));
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, header.getContactUri()));
        }
        return true;
    }
}
