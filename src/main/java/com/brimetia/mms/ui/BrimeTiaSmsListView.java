/*
 * A ListView that turns a leftward swipe over one row into a single-row delete mode, and also
 * switches the whole list into select-all or gesture-disabled editing. A press in normal mode
 * records the row and x position in onTouchEvent, and later move events measure how far the finger
 * went left. Past the threshold, onItemScroll puts the row into edit mode and notifies the
 * OnEditModeChangedListener. The next press closes the row through resetTouchScrollStatus and
 * onItemReset. setMode pushes each mode to the wrapped ConversationListAdapter so rows bound later
 * match, and updates the rows already visible.
 */
package com.brimetia.mms.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

public class BrimeTiaSmsListView extends ListView implements GestureDetector.OnGestureListener {
    private static final String TAG = "BrimeTiaSmsListView";
    private static final boolean DEBUG = false;
    // Horizontal swipe distance, in pixels, that puts an item into delete mode.
    private static final int      ITEM_SCROLL_DX_MAX       = 70;
    
    /**
     * Values for mTouchStatus: DOWN_IN_ITEM after a press in normal mode, EDIT_MODE once a swipe
     * opened a row, EDIT_CANCEL after a press closed it; resets store 0 rather than one of these.
     */
    private static final int TOUCH_STATE_NONE = 4;
    private static final int TOUCH_STATE_DOWN_IN_ITEM = 1;
    private static final int TOUCH_STATE_EDIT_CANCEL = 2;
    private static final int TOUCH_STATE_EDIT_MODE = 3;

    /**
     * Public list modes, shared with ConversationListAdapter through setMode.
     */
    public static final int LIST_MODE_NORMAL = 0;
    public static final int LIST_MODE_EDIT_DELETE_ONE = 1;
    public static final int LIST_MODE_EDIT_SELECT_ALL = 2;
    public static final int LIST_MODE_EDIT_DISABLE_GESTURE = 3;
    
    /**
     * Adapter position under the last normal-mode press; pointToPosition gives -1 when the press
     * is not on a row.
     */
    private int currentPosition = -1;
    private int currentDeletePosition = -1;
    private int startX = 0;
    private int startY = 0;
    private int mTouchStatus = 0;
    private int  mListMode   = LIST_MODE_NORMAL;
    private OnEditModeChangedListener mOnEditModeChangedListener;
    private GestureDetector mGestureDetector;
	public BrimeTiaSmsListView(Context context) {
		this(context, null);
	}
	public BrimeTiaSmsListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}
	public BrimeTiaSmsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Long press is turned off so the detector never reports onLongPress.
		mGestureDetector = new GestureDetector(context, this);
		mGestureDetector.setIsLongpressEnabled(false);
	}
	
    /**
     * Enter is called each time a swipe opens a row outside select-all mode; leave is called from
     * onItemReset. This class ignores both return values.
     */
    public static interface OnEditModeChangedListener {
        boolean OnEnterEditModeListener();
        boolean OnLeaveEditModeListener();
    }
    
    public int getMode() {
    	return mListMode;
    }
    
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if(distanceX != e2.getX() || distanceY != e2.getY()) {
			// Acts only when the press began in a row and the scroll is still over that same row.
			if(mTouchStatus == TOUCH_STATE_DOWN_IN_ITEM) {
				int pos = pointToPosition((int)e2.getX(), (int)e2.getY());
				if(currentPosition == pos) {
					// only a mostly horizontal scroll counts as an item swipe
					if(Math.abs(distanceX) >= Math.abs(distanceY)) {
						onItemScroll(currentPosition, distanceX);
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Magnitudes below 70 do nothing, and select-all mode blocks the switch. Otherwise the list
	 * enters delete-one mode, even when it is already in it, so the listener can be told again.
	 */
	public void onItemScroll(int position, float distance) {
		if(Math.abs(distance) < ITEM_SCROLL_DX_MAX) {
		    
		} else {
		    if(mListMode != LIST_MODE_EDIT_SELECT_ALL) {
		        mTouchStatus = TOUCH_STATE_EDIT_MODE;
	            mListMode = LIST_MODE_EDIT_DELETE_ONE;
	            int firstVisiblePosition = getFirstVisiblePosition();
	            // The child index is the adapter position minus the first visible position;
	            // getChildAt gives null when the row is off screen.
	            ConversationListItem viewItem = (ConversationListItem)this.getChildAt(position - firstVisiblePosition);
	            if(viewItem != null) {
	                if(!viewItem.hasFocusable()) {
	                    viewItem.enterEditMode(mListMode);
	                }
	            }
	            if(mOnEditModeChangedListener != null) {
	                mOnEditModeChangedListener.OnEnterEditModeListener();
	            }
		    }
		}
	}
	
	/**
	 * Works on currentPosition from the last press, so it must run before a new press overwrites
	 * it. The leave callback fires even when the row has scrolled away.
	 */
	public void onItemReset() {
		int position = currentPosition;
		int firstPosition = getFirstVisiblePosition();
		ConversationListItem viewItem = (ConversationListItem)this.getChildAt((position - firstPosition));

		if(viewItem != null) {
			if(!viewItem.hasFocusable()) {
				viewItem.leaveEditMode();
			}
		}
		
		if(mOnEditModeChangedListener != null) {
			mOnEditModeChangedListener.OnLeaveEditModeListener();
		}
	}
	
	@Override
	public void onShowPress(MotionEvent e) {
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

	    // D-pad up and down are consumed and never reach ListView, so the keys cannot move the
	    // selection.
	    if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
	        return true;
	    }
		return super.onKeyDown(keyCode, event);

	}
	@Override
	public boolean  onTouchEvent(MotionEvent event) {
		boolean consumed = false;
		int action = event.getAction();

		int x = (int)event.getX();
		int y = (int)event.getY();
		switch(action) {
		case MotionEvent.ACTION_DOWN:
			if(mListMode == LIST_MODE_EDIT_SELECT_ALL || 
			        LIST_MODE_EDIT_DISABLE_GESTURE == mListMode) {
                if(mListMode != LIST_MODE_EDIT_SELECT_ALL) {
		            // In gesture-disabled mode, a press turns off the delete indicator on every
		            // visible row whose edit mode is 3.
		            for(int position = 0; position < this.getChildCount(); position++) {
	                    ConversationListItem  childItem = (ConversationListItem)getChildAt(position);
	                    if(childItem != null) {
	                        if(childItem.getEditMode() == 3) {
	                            childItem.enableDeleteIndicatorInEdit(false);
	                        }
	                    }
		            }
		        } else {
		            
		        }
		    } else if(this.mListMode == LIST_MODE_EDIT_DELETE_ONE) {
		        // A press while a row is open closes it and is rewritten as a cancel so the list
		        // does not treat it as a tap. EDIT_CANCEL is set after the reset, which stores 0,
		        // so that the moves and the lift of this gesture are swallowed.
		        resetTouchScrollStatus();
	            event.setAction(MotionEvent.ACTION_CANCEL);
		        this.mTouchStatus = TOUCH_STATE_EDIT_CANCEL;
	            startX = 0;
	            startY = 0;
	            break;
		    } else {
		        int position = pointToPosition(x, y);
                mTouchStatus = TOUCH_STATE_DOWN_IN_ITEM;
                this.currentPosition = position;
                startX = x;
                startY = y;
			}
		    break;
		case MotionEvent.ACTION_MOVE:
            // While a row is open, every move is passed on as a cancel.
            if(mListMode == LIST_MODE_EDIT_DELETE_ONE) {
                event.setAction(MotionEvent.ACTION_CANCEL);
	            break;
		    }
			if(mTouchStatus == TOUCH_STATE_DOWN_IN_ITEM) {
			    int position = pointToPosition(x, y);
			    // After the finger leaves the pressed row, the reset zeroes startX, so 0 - x
			    // cannot exceed 70 for an on-screen x. Later moves skip this branch because
			    // mTouchStatus is no longer DOWN_IN_ITEM.
			    if(currentPosition != position)	 {
                    resetTouchScrollStatus();
			    }

				// Only leftward travel counts. Example: startX 300 and x 220 give 80 > 70, so the
				// row opens. Zeroing startX stops the swipe from firing again in the same gesture.
				if((this.startX - x) > ITEM_SCROLL_DX_MAX &&
				        position >= 0) {
			        onItemScroll(currentPosition, this.startX - x);
			        startX = 0;
			        startY = 0;
				}
			} else if(mTouchStatus == TOUCH_STATE_EDIT_MODE) {

			} else if(mTouchStatus == TOUCH_STATE_EDIT_CANCEL) {
			    // Returning without calling super hides the rest of a closing gesture from
			    // ListView.
			    return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		    // Lifting after a swipe opened a row becomes a cancel, so no item click follows.
		    if(mTouchStatus == TOUCH_STATE_EDIT_MODE) {
		        event.setAction(MotionEvent.ACTION_CANCEL);
		        break;
		    } else if(mTouchStatus == TOUCH_STATE_EDIT_CANCEL) {
		        return true;
		    }
	        break;
		default:
			break;
		}
 		
		// consumed is still false here, so every event not returned early reaches ListView,
		// possibly rewritten as ACTION_CANCEL.
		if(!consumed) {
		        consumed = super.onTouchEvent(event);
		}
		return consumed;
	}
	
	
	public void resetTouchScrollStatus() {
            // Only delete-one mode closes the open row and falls back to normal; any other list
            // mode is kept.
            if(mListMode == LIST_MODE_EDIT_DELETE_ONE) {
                onItemReset();
                mTouchStatus = 0;
                mListMode    = LIST_MODE_NORMAL;
            } else {
	            mTouchStatus = 0;
	        }
	        startX = 0;
	        startY = 0;
	}
	
	public void setMode(int mode) {
	    // Expects a HeaderViewListAdapter wrapping a ConversationListAdapter; any other adapter
	    // makes these casts throw ClassCastException.
	    if(getAdapter() != null) {
	        ((ConversationListAdapter)
	            ((HeaderViewListAdapter)getAdapter()).getWrappedAdapter()).setListMode(mode);
	    }
	    if(mode == LIST_MODE_NORMAL) {
	        // cancel last maybe start edit mode
	        mLastEditView = null;
	        // Leaving select-all mode closes every visible row and returns early, skipping
	        // resetTouchScrollStatus.
	        if(mListMode == LIST_MODE_EDIT_SELECT_ALL) {
	            for(int i =0; i< this.getChildCount(); i++) {
	                ConversationListItem item = (ConversationListItem)getChildAt(i);
	                if(item != null) {
	                    item.leaveEditMode();
	                }
	            }
	            mListMode = mode;
	            return;
	        } else {
    	        resetTouchScrollStatus();
    	        mListMode = mode;
    	    }
	    }
	    if(mode == LIST_MODE_EDIT_DISABLE_GESTURE) {
	        resetTouchScrollStatus();
	        mListMode = mode;
	    }
	    if(mode == LIST_MODE_EDIT_SELECT_ALL) {
	        // Visible rows get the shared mode listener and enter select-all mode; rows bound
	        // later get the mode from the adapter's bindView.
	        for(int i =0; i< this.getChildCount(); i++) {
	            ConversationListItem item = (ConversationListItem)getChildAt(i);
	            if(item != null) {
	                item.setOnModeChangeListener(mOnModeChangeListener);
	                item.enterEditMode(LIST_MODE_EDIT_SELECT_ALL);
	            }
	        }
	        mListMode = mode;
	        printinfo();
	    }
	}
	
	public void setOnEditModeChangedListener(OnEditModeChangedListener l) {
	    this.mOnEditModeChangedListener = l;
	}
	
	private void printinfo() {
	    Log.e(TAG, "count:" + this.getChildCount() + " mode:" + this.mListMode);
	}
	
	/**
	 * The last row that reported mode 3 through mOnModeChangeListener; cleared by setMode when the
	 * list returns to normal.
	 */
	private ConversationListItem mLastEditView = null;
	
	// handle last enter edit mode view
	public ConversationListItem.OnModeChangeListener mOnModeChangeListener = new ConversationListItem.OnModeChangeListener() {
	    public void OnModeChange(int mode, View view) {
	        // When a row reports mode 3, a different earlier row still in mode 3 loses its delete
	        // indicator, so only one of these rows shows it at a time.
	        if(mode == 3) {
	            if(mLastEditView != null && mLastEditView != view) {
	                if(mLastEditView.getEditMode() == 3) {
	                    mLastEditView.enableDeleteIndicatorInEdit(false);
	                }
	            }
	            mLastEditView = (ConversationListItem)view;
	        }
	    }
	};
}
