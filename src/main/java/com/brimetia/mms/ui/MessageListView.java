/*
 * A ListView whose rows are MessageListItem views; it records its own measured height in the
 * default shared preferences, copies a selected SMS body to the clipboard on the C shortcut, and
 * switches its visible rows in and out of edit mode. Only the two-argument constructor, the one
 * used when inflating from a layout, registers the one-shot layout listener that writes the
 * height. The static getter reads the height back under the same key.
 */
package com.brimetia.mms.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import com.brimetia.mms.util.HelperPeople;

public final class MessageListView extends ListView {
	
    public static final String TAG = "MessageListView";
    
    private boolean mListEditMode = false;
    
    /**
     * Views built with this constructor register no layout listener, so they never store a height.
     */
    public MessageListView(Context context) {
        super(context);
    }

    public MessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setListviewHeight();
    }
    
    /**
     * Gives the stored portrait height in pixels, or 0 when no qualifying layout has been recorded
     * yet.
     */
    public static int getListViewHeight(Context context){
    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    	return sharedPreferences.getInt("pref_key_conv_height", 0);
    }
    
    /* Remembers the list height measured in portrait once it covers more than half the screen. */
    private void setListviewHeight(){
    	 // A global layout callback runs after layout, when getHeight returns the real size
    	 // instead of 0.
    	 getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
         {
             @Override
             public void onGlobalLayout()
             {
                 // Removing the listener first makes this a single measurement; otherwise every
                 // later layout pass would run this code again.
                 getViewTreeObserver().removeGlobalOnLayoutListener(this);
                 int h = getHeight();
                 int scr_h = HelperPeople.getScreenHeight(getContext());
                 // Integer halving of the screen height: with a 1920 px screen the limit is 960,
                 // so a 1200 px list is stored and an 800 px list is not.
                 if(h > (scr_h / 2)){
                	 SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                     
                     Resources resources = getResources();
                     Configuration config = resources.getConfiguration();
                     
                     // A landscape measurement is ignored, so the stored value only ever comes
                     // from a portrait layout.
                     if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
                     }else if(config.orientation == Configuration.ORIENTATION_PORTRAIT){
                    	 SharedPreferences.Editor ed = sharedPreferences.edit();
                          ed.putInt("pref_key_conv_height", h);
                          ed.commit();
                     }
                 }
                 
             }
         });
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        boolean handled = false;
        
        // Only C is handled here; every other key goes straight to the ListView's own shortcut
        // handling below.
        switch (keyCode) {
            case KeyEvent.KEYCODE_C:
                // The header is not selectable, so the selected row is a MessageListItem.
                final MessageListItem listItem = (MessageListItem) getSelectedView();
                if (listItem != null) {
                    MessageItem msgItem = listItem.getMessageItem();
                    // A missing item or a non-SMS message leaves handled false, so the shortcut
                    // falls through to the superclass.
                    if (msgItem != null && msgItem.isSms()) {
                        ClipboardManager clip = (ClipboardManager) getContext().
                                getSystemService(Context.CLIPBOARD_SERVICE);
                        clip.setText(msgItem.mBody);
                        handled = true;
                    }
                }
                break;
        }
        
        // The superclass is consulted only when the copy did not happen, so a copied SMS consumes
        // the shortcut.
        if (!handled) {
            handled = super.onKeyShortcut(keyCode, event);
        }
        
        return handled;
    }

	public void setEditMode(boolean isEditMode) {
		if(isEditMode){
			// Only rows currently attached as children are switched; the instanceof test skips any
			// child that is not a MessageListItem.
			for (int i = 0; i < getChildCount(); i++){
				if(getChildAt(i) instanceof MessageListItem){
					MessageListItem li = (MessageListItem)getChildAt(i);
					if(li != null){
						li.enterEditMode();
					}
				}
				
			}
		}else{
			for (int i = 0; i < getChildCount(); i++){
				if(getChildAt(i) instanceof MessageListItem){
					MessageListItem li = (MessageListItem)getChildAt(i);
					if(li != null){
						li.leaveEditMode();
					}
				}
			}
		}
		
		// The flag is set after the rows are switched and is what getEditMode reports.
		mListEditMode  = isEditMode;
		
	}
	
	public boolean getEditMode(){
		return mListEditMode;
	}
}
