/*
 * A list header row that doubles as a search box. A press while the edit field is hidden swaps the
 * static label for the field and a cancel button, focuses the field, shows the keyboard and
 * reports search mode on. Each text change is forwarded to OnSearchInfoListener, and the cancel
 * button reverses the swap through cancelSearch. It extends ConversationListItem but turns the
 * binding and edit-mode overrides into no-ops, so list code that walks rows leaves it untouched.
 * Theme styling applies only when SendingRingCb.IsIos7 returns true.
 */
package com.brimetia.mms.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrotec.mms.core.R;
import com.brimetia.mms.ThemeEle;
import com.brimetia.mms.data.Contact;
import com.brimetia.mms.ui.cb.SendingRingCb;
import com.brimetia.mms.util.HelperPeople;

public class ConversationHeaderSearchView extends ConversationListItem {
	private static final String TAG = "ConversationHeaderSearchView";
	private static final boolean DEBUG = false;
	
	private OnSearchInfoListener mOnSearchInfoListener = null;
	/**
	 * True from the press that opens the field until cancelSearch runs.
	 */
	private boolean isInSearchMode = false;
	private TextView mSearchTextView;
	private EditText mSearchEditView;
	private Button   mSearchCancelBtn;
	private Button   mSearchDeleteBtn;

	public interface OnSearchInfoListener {
		void OnSearchTextChanged(String text);
		void OnSearchModeChanged(boolean isSearchMode);
	}
	
	public ConversationHeaderSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Showing targets the edit field, which onTouchEvent focuses first; hiding goes by the field's
	 * window token.
	 */
	private void showInputMethodView(boolean show) {
		InputMethodManager manager = ((InputMethodManager)this.mSearchEditView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
		if(show) {
			manager.showSoftInput(mSearchEditView, 0);
		} else {
			manager.hideSoftInputFromWindow(this.mSearchEditView.getWindowToken(), 0);
		}
	}
	
	public boolean isInSearch() {
		return this.isInSearchMode;
	}

	/**
	 * Reverses onTouchEvent but leaves the typed text in place; the next opening clears it.
	 */
	public void cancelSearch() {
		applyThemeRes(ThemeEle.PREFIX);
		this.mSearchTextView.setVisibility(View.VISIBLE);
		this.mSearchEditView.setVisibility(View.INVISIBLE);
		this.mSearchCancelBtn.setVisibility(View.INVISIBLE);
		this.mSearchDeleteBtn.setVisibility(View.INVISIBLE);
		this.mSearchEditView.clearFocus();
		showInputMethodView(false);
		this.isInSearchMode = false;
		if(mOnSearchInfoListener != null) {
			mOnSearchInfoListener.OnSearchModeChanged(false);
		}
	}
	
	private TextWatcher mTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable arg0) {
		}
		public void beforeTextChanged(CharSequence str, int start, int count, int after) {
		}
		// Changes made by the delete button's setText("") also pass through here, so the listener
		// receives the empty string.
		public void onTextChanged(CharSequence str, int start, int count, int after) {
			// The delete button is visible only while the field holds text.
			if(str.length() > 0) {
				mSearchDeleteBtn.setVisibility(View.VISIBLE);
			} else {
				mSearchDeleteBtn.setVisibility(View.INVISIBLE);			
			}
			String text = str.toString();
			if(mOnSearchInfoListener != null) {
				mOnSearchInfoListener.OnSearchTextChanged(text);
			}
		}
	};

	@Override
	protected void onFinishInflate() {
		// The inflated layout must contain all four ids; a missing one leaves a null field, which
		// throws at its first use just below.
		mSearchTextView = (TextView)findViewById(R.id.search_textview);
		mSearchEditView = (EditText)findViewById(R.id.search_editview);
		mSearchEditView.addTextChangedListener(mTextWatcher);
		mSearchCancelBtn = (Button)findViewById(R.id.search_cancel);
		mSearchCancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				cancelSearch();
			}
		});
		mSearchDeleteBtn = (Button)findViewById(R.id.search_delete);
		mSearchDeleteBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mSearchEditView.setText("");
			}
		});
		// Runs last because applyThemeRes dereferences all four views found above.
		applyThemeRes(ThemeEle.PREFIX);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a press while the field is hidden opens search; presses during search change
		// nothing here. Returning true for every event keeps the whole gesture in the header.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			if(mSearchEditView.getVisibility() == View.INVISIBLE) {
				this.mSearchTextView.setVisibility(View.INVISIBLE);
				this.mSearchEditView.setVisibility(View.VISIBLE);
				this.mSearchCancelBtn.setVisibility(View.VISIBLE);
				this.mSearchEditView.setText("");
				this.mSearchEditView.requestFocus();
				this.isInSearchMode = true;
				showInputMethodView(true);
				if(mOnSearchInfoListener != null) {
					mOnSearchInfoListener.OnSearchModeChanged(true);
				}
			}
		}
		return true;
	}
	
	public void setOnSearchInfoListener(OnSearchInfoListener onSearchInfoListener) {
		this.mOnSearchInfoListener = onSearchInfoListener;
	}
	/**
	 * The header shows no conversation, so binding, selection and edit-mode calls from the list
	 * and adapter do nothing.
	 */
	@Override
	public final void bind(Context context, ConversationListItemData ch) {
		
	}
	@Override
	public void bind(String title, String address) {
		
	}
	@Override
	public void onUpdate(Contact updated) {
		
	}
	@Override
	public final void unbind() {

	}
	@Override
	public void setSelected(boolean selected) {

	}
	@Override
	public void setPressed(boolean pressed) {
	}
	@Override
	public void enableEdit(boolean enable) {
	}
	@Override
	public void enableDeleteIndicatorInEdit(boolean enable) {
	}
	@Override
	public void enterEditMode(int mode) {
		// Delegates with showDivIndi true to the no-op overload.
		enterEditMode(mode, true);
	}
	@Override
	public void enterEditMode(int mode, boolean showDivIndi) {
	}
	@Override
	public void leaveEditMode() {
	}
	@Override
	public int  getEditMode() {
		// Returning 0 means BrimeTiaSmsListView's checks for edit mode 3 never match the header.
		return 0;
	}
	
	@Override
	public void setPresenceIcon(int iconId) {
		
	}
	/**
	 * Looks up theme resources through HelperPeople by resource type and name; the cancel button's
	 * background always uses ThemeEle.PREFIX whatever theme is passed.
	 */
	private void applyThemeRes(String theme) {
		if(SendingRingCb.IsIos7(getContext())) {
			final Context context = getContext();
			int textsize = HelperPeople.getThemeDimenPixel(getContext(), "dimen", theme, ThemeEle.THE_NAV_BTN_TEXTSIZE);
			ColorStateList colors = HelperPeople.getThemeColorList(context, "color", theme, ThemeEle.THE_NAV_BTN_TEXTCOLOR);
			
			if(this.mSearchTextView.getParent() instanceof RelativeLayout) {
				RelativeLayout l = (RelativeLayout)this.mSearchEditView.getParent();
				l.setBackgroundDrawable(HelperPeople.getThemeDrawable(context, "drawable", theme, ThemeEle.THE_CONV_SEARCH_BG));
			}
			
			// One drawable backs both the label and the field, so they look the same as they swap
			// visibility.
			Drawable d = HelperPeople.getThemeDrawable(context, "drawable", theme, ThemeEle.THE_CONV_SEARCH_EDIT_BG);
			this.mSearchTextView.setBackgroundDrawable(d);
			this.mSearchEditView.setBackgroundDrawable(d);
			this.mSearchCancelBtn.setBackgroundDrawable(HelperPeople.getThemeDrawable(getContext(), "drawable", ThemeEle.PREFIX, ThemeEle.THE_NAV_COMMON_BTN));
			this.mSearchCancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
			this.mSearchCancelBtn.setTextColor(colors);
			this.mSearchCancelBtn.setTypeface(null, Typeface.NORMAL);
			
			this.mSearchEditView.setTextColor(HelperPeople.getThemeColor(context, "", "color", theme, ThemeEle.THE_CONV_EDITBOX_TEXTCOLOR));
		}
	}
}
