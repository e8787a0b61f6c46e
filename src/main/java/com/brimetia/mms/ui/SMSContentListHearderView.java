/*
 * A header bar with call, contact and "view more" buttons that forwards each click to one
 * registered listener, passing itself so the listener can read the contact Uri and phone number
 * stored here. The buttons are looked up and wired in onFinishInflate, so the layout must contain
 * the three ids. setIsNewAdd changes the contact button's label and needs that inflation to have
 * happened first.
 */
package com.brimetia.mms.ui;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorrotec.mms.core.R;

public class SMSContentListHearderView extends LinearLayout {
    
	private static final String TAG = "SMSContentListHearderView";

    private static final boolean DEBUG = false;
	
	/**
	 * Each callback receives the header view itself, not the clicked button; the returned boolean
	 * is not used by this class.
	 */
	public interface OnContactButtonClickListener {
		
		public boolean onMoreButtonClickAction(View v);
		public boolean onLeftButtonClickAction(View v);
		public boolean onRightButtonClickAction(View v);
    }
	
	private Button mViewmoreBtn;
	private Button mContactsBtn;
	private Button mCallBtn;
	
	/**
	 * Single listener slot, written by both setters below; whichever is called last wins.
	 */
	private OnContactButtonClickListener mOnContactButtonClickListener;
	
	private boolean  mIsNew;
	private Uri mContactUri;
	private String mPhoneNumber;
	
	private Context mContext;
	
	public SMSContentListHearderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }
	
		
	
	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();
		// The flag starts true, but the contact button's label is not changed here; it keeps the
		// layout's text until setIsNewAdd is called.
		mIsNew = true;

		mCallBtn = (Button)findViewById(R.id.sms_call_btn);
		mCallBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onCallClick(v);
			}

			
		});
		
		mContactsBtn = (Button)findViewById(R.id.sms_contact_btn);
		mContactsBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onContactClick(v);
			}

			
		});
		
		mViewmoreBtn = (Button)findViewById(R.id.sms_viewmore_btn);
		mViewmoreBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onViewmoreClick(v);
			}

			
		});
	}
	
	public void setContactUri(Uri contact_uri){
		mContactUri = contact_uri;
		
	}
	
	public Uri getContactUri(){
		return mContactUri;
	}
	
	public void setPhoneNumber(String phone_number){
		mPhoneNumber = phone_number;
	}
	
	public String getPhoneNumber(){
		return mPhoneNumber;
	}
	
	/**
	 * mContactsBtn is assigned in onFinishInflate, so calling this before inflation completes
	 * throws a NullPointerException.
	 */
	public void setIsNewAdd(boolean isNew){
		mIsNew = isNew;
		// True shows the "add to contacts" label and false the "view contact" label, and isNewAdd
		// reports the same flag.
		if(mIsNew) mContactsBtn.setText(R.string.menu_add_to_contacts);
		else mContactsBtn.setText(R.string.menu_view_contact);
		
	}
	
	public boolean isNewAdd(){
		return mIsNew;
	}
	
	/**
	 * With no listener registered, a click is silently ignored; the same holds for the call and
	 * contact handlers.
	 */
	public void onViewmoreClick(View source){
		if(mOnContactButtonClickListener != null)
			mOnContactButtonClickListener.onMoreButtonClickAction(this);
	}
	
	public void setViewMoreButtonClickListener(OnContactButtonClickListener l) {
		mOnContactButtonClickListener = l;
    }
	
	/**
	 * The call button maps to the left-button callback.
	 */
	public void onCallClick(View source){
		if(mOnContactButtonClickListener != null)
			mOnContactButtonClickListener.onLeftButtonClickAction(this);
	}
	
	/**
	 * The contact button maps to the right-button callback.
	 */
	public void onContactClick(View source){
		if(mOnContactButtonClickListener != null)
			mOnContactButtonClickListener.onRightButtonClickAction(this);
	}

	public void setOnContactButtonClickListener(
			OnContactButtonClickListener listener) {
		mOnContactButtonClickListener = listener;
	}



	

}
