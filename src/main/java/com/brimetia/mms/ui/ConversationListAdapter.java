/*
 * A CursorAdapter for the conversation list with a search filter and a list-wide edit mode. Each
 * cursor row becomes a Conversation, then a ConversationListItemData, which bindView hands to a
 * recycled ConversationListItem. filterText stores the cursor positions whose subject or sender
 * starts with the search text, and during search getCount, getItem, getItemId and getView read
 * rows through that mapping. swapCursor reruns the filter on new data, and the mode set by
 * BrimeTiaSmsListView.setMode is reapplied on every bind. bindView also counts rows with errors
 * and, past a limit, saves a preference that hides error marks from then on.
 */
package com.brimetia.mms.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;

import com.dorrotec.mms.core.R;
import com.brimetia.mms.data.Conversation;

import java.util.ArrayList;

public class ConversationListAdapter extends CursorAdapter implements AbsListView.RecyclerListener {
    private static final String TAG = "ConversationListAdapter";
    private static final boolean LOCAL_LOGV = false;

    private final LayoutInflater mFactory;
    private OnContentChangedListener mOnContentChangedListener;
    private ConversationListItem.OnDeleteBtnClickListener mOnDeleteBtnClickListener;
    private boolean mBlackBackground;
    private boolean mInSearchResult = false;
    /**
     * Index is the list position and value is the cursor row. Example: with rows 0 to 4 and
     * matches at 1 and 3, the list is [1, 3], so list position 1 reads cursor row 3.
     */
    private ArrayList<Integer>  mPositionToCursorList = new ArrayList<Integer>();
    private String mSearchText = "";
    /**
     * Counts every bind of a row with an error, so a conversation bound again after scrolling is
     * counted again.
     */
    private int    mErrorCount  = 0;
    private int    mListMode    = BrimeTiaSmsListView.LIST_MODE_NORMAL;
    
    public ConversationListAdapter(Context context, Cursor cursor) {
        // Auto-requery is off; content changes arrive through onContentChanged.
        super(context, cursor, false /* auto-requery */);
        mFactory = LayoutInflater.from(context);
        mErrorCount = 0;
    }
    
    public void bindViewOld(View view, Context context, Cursor cursor) {
        if (!(view instanceof ConversationListItem)) {
            Log.e(TAG, "Unexpected bound view: " + view);
            return;
        }

        final ConversationListItem listItem = (ConversationListItem) view;
        
        final Conversation conv = Conversation.from(context, cursor);
        final ConversationListItemData ch = new ConversationListItemData(context, conv);
        listItem.bind(context, ch);
    }
    
    /**
     * Saves the flag once the count reaches 10; nothing here sets it back to false.
     */
    private void setErrorIndicator(Context context, int count) {
        if(count >= 10) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            preferences.edit().putBoolean("pref_key_conv_error_flag", true).commit();
        }
    }
    
    private boolean getErrorIndicatorStatus(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("pref_key_conv_error_flag", false);
    }
    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (!(view instanceof ConversationListItem)) {
            Log.e(TAG, "Unexpected bound view: " + view);
            return;
        }

        final ConversationListItem listItem = (ConversationListItem) view;
        listItem.setOnDeleteBtnClickListener(mOnDeleteBtnClickListener);
        final Conversation conv = Conversation.from(context, cursor);
        final ConversationListItemData ch = new ConversationListItemData(context, conv);
        // Recycled views are reset before binding so no state carries over from an earlier row.
        listItem.resetView();
        // With the saved flag set, errors are hidden without counting. Otherwise, from the fifth
        // error bind on, every row bound is marked hidden, including rows with no error. At the
        // tenth error bind the flag is saved.
        if(getErrorIndicatorStatus(context)) {
            listItem.setHideError(true);
        } else {
            if(ch.hasError()) {
                mErrorCount++;
            }
            if(mErrorCount >= 5) {
                listItem.setHideError(true);            
            }
            setErrorIndicator(context, mErrorCount);
        }
        listItem.bind(context, ch);
        // Reapplied on each bind so recycled rows match the current list mode.
        if(mListMode == BrimeTiaSmsListView.LIST_MODE_EDIT_SELECT_ALL) {
            listItem.enterEditMode(BrimeTiaSmsListView.LIST_MODE_EDIT_SELECT_ALL, false);
        } else {
            listItem.leaveEditMode(false);
        }
    }

    public void onMovedToScrapHeap(View view) {
        // Assumes every recycled view is a ConversationListItem; unbind releases the row's binding
        // before reuse.
        ConversationListItem listItem = (ConversationListItem) view;
        listItem.unbind();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        
        // The preference is read on each inflation, so a change reaches only newly created views;
        // recycled ones keep their old layout.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        mBlackBackground = preferences.getBoolean("pref_key_mms_black_background", false); 
        return  !mBlackBackground ? mFactory.inflate(R.layout.conversation_list_item, parent, false) : mFactory.inflate(R.layout.conversation_list_item_black, parent, false);
    }
    
    public interface OnContentChangedListener {
        void onContentChanged(ConversationListAdapter adapter);
    }
    
    public void setOnContentChangedListener(OnContentChangedListener l) {
        mOnContentChangedListener = l;
    }

    public void setOnDeleteListener(ConversationListItem.OnDeleteBtnClickListener l) {
        mOnDeleteBtnClickListener = l;
    }

    @Override 
    protected void onContentChanged() {
        // No requery happens here; the change is forwarded only while the cursor is open.
        if (mCursor != null && !mCursor.isClosed()) {
            if (mOnContentChangedListener != null) {
                mOnContentChangedListener.onContentChanged(this);
            }
        }
    }
    
    public void setListMode(int mode) {
        this.mListMode = mode;
    }
    
    private void printListMode() {
        Log.e(TAG, "mListMode:" + mListMode + " this:" + this);
    }
    
    /**
     * Clears only the flag, keeping the old mapping, and does not notify observers itself.
     */
    public void disableSearch() {
        mInSearchResult = false;
    }
    
    public void filterText(String search) {
        mInSearchResult = true;
        // The text is kept as given for swapCursor to rerun, while the match lowercases both
        // sides. An empty search matches every row because any string starts with "".
        mSearchText = search;
        search = search.toLowerCase();
        mPositionToCursorList.clear();
        
        // Walks the whole cursor and builds item data for each row; a null cursor leaves the
        // mapping empty.
        for(int i = 0; mCursor != null && i< mCursor.getCount(); i++) {
            mCursor.moveToPosition(i);
            Conversation conv = Conversation.from(mContext, mCursor);
            ConversationListItemData item = new ConversationListItemData(mContext, conv);
            if(item.getSubject().toLowerCase().startsWith(search) || item.getFrom().toLowerCase().startsWith(search)) {
                mPositionToCursorList.add(i);
            }
        }
    }
    
    /**
     * A new cursor while a search result is shown is filtered again with the same search text.
     */
    @Override
    public Cursor swapCursor(Cursor newCursor) {
        Cursor old = super.swapCursor(newCursor);
        // Outside search, the call to super already refreshes observers; during search the mapping
        // must be rebuilt for the new rows first.
        if (mInSearchResult) {
            filterText(mSearchText);
            notifyDataSetChanged();
        }
        return old;
    }

    @Override
    public int getCount() {
        // During search the count is the number of matches, not the number of cursor rows.
        if(!mDataValid || mCursor == null) {    
            return 0;
        }
        if(!mInSearchResult) {
            return super.getCount();
        }
        return mPositionToCursorList.size();
    }
    
    @Override
    public Object getItem(int position) {
        if(mDataValid && mCursor != null && mInSearchResult) {
            // During search the position is mapped before the cursor is returned; outside search
            // the cursor is returned as it stands.
            mCursor.moveToPosition(mPositionToCursorList.get(position));
        }
        return mCursor;
    }
    
    @Override
    public long getItemId(int position) {
        // A position past the mapping makes ArrayList.get throw IndexOutOfBoundsException.
        if(mDataValid && mCursor != null && mInSearchResult) {
            mCursor.moveToPosition(mPositionToCursorList.get(position));
            return mCursor.getLong(mRowIDColumn);
        } else {
            return super.getItemId(position);
        }
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        // Follows CursorAdapter's own path but moves the cursor through the mapping, reusing
        // convertView when one is given.
        if(mDataValid && mCursor != null && mInSearchResult) {
            if(!mCursor.moveToPosition(mPositionToCursorList.get(position))) {
                throw new IllegalStateException("couldn't move cursor to position " + position);
            }
            if (convertView == null) {
                v = newView(mContext, mCursor, parent);
            } else {
                v = convertView;
            }
            bindView(v, mContext, mCursor);
        } else {
            v = super.getView(position, convertView, parent);
        }
        return v;
    }
}
