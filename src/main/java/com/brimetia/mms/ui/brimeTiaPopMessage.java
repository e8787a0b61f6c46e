/*
 * Shows incoming SMS and MMS messages as swipeable pages inside one dialog, with close and reply
 * buttons. Each launch or new intent goes through initView, which puts a PopupInfo at the front of
 * the static mPopupList and then either builds the dialog with showPopupPages or prepends one more
 * page with addPopupPage; pages are also inserted at index 0, so the list index of a message
 * equals its page index in mScrollLayout. The reply button uses the current page index to pick the
 * PopupInfo, then either sends a quick SMS through sendSmsTextWorker or opens
 * ComposeMessageActivity. Wake locks and the keyguard are handled through ManageWakeLock and
 * ManageKeyguard: a partial lock is taken in initView, wakeApp turns it into a full wake, all
 * locks are released ten seconds later, and onPause re-enables the keyguard while mAutoLock is
 * still true. The static fields hold the dialog, the page list, the font cache and the lock flag,
 * so they are shared by every instance of this activity.
 */
package com.brimetia.mms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.common.inbuymodule.TrackerWrapper;
import com.android.common.inbuymodule.UpdateVersion;
import com.dorrotec.mms.core.R;
import com.brimetia.mms.ConstSetting;
import com.brimetia.mms.ThemeEle;
import com.brimetia.mms.data.Contact;
import com.brimetia.mms.data.Conversation;
import com.brimetia.mms.transaction.MessageSender;
import com.brimetia.mms.transaction.SmsMessageSender;
import com.brimetia.mms.ui.cb.SendingRingCb;
import com.brimetia.mms.ui.emojikeyboard.EmojiKeyboard;
import com.brimetia.mms.ui.emojikeyboard.EmojiParser;
import com.brimetia.mms.ui.emojikeyboard.PageControlView;
import com.brimetia.mms.ui.emojikeyboard.ScrollLayout;
import com.brimetia.mms.ui.ios.IPhoneDialog;
import com.brimetia.mms.ui.ios.IPhoneDialog.BuilderEx;
import com.brimetia.mms.ui.iosactivity.AboutUsActivity;
import com.brimetia.mms.ui.iosactivity.MessageSettingActivity;
import com.brimetia.mms.util.HelperPeople;
import com.brimetia.mms.util.ManageKeyguard;
import com.brimetia.mms.util.ManageWakeLock;
import com.keyboard.yhadsmodule.YhAdsEntry;
import com.keyboard.yhadsmodule.utils.AdsRecordItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/*
 * Activity that pops up a dialog showing incoming messages.
 */
public class brimeTiaPopMessage extends Activity {
    public static final String TAG = "brimeTiaPopMessage";
    /**
     * Set to true by initView and back to false in onDestroy; other code reads it through
     * isFront().
     */
    private static boolean mIsFront = false;
    private static Activity mInstance = null;
    /**
     * Set only when showPopupPages builds the dialog, and set to null in onStop, so onPause
     * re-enables the keyguard only while a built dialog is still present.
     */
    private static Dialog mPopupDialog = null;
    /**
     * Shared reminder receiver, created on the first checkReminder call with the reminder
     * preference on and then reused by later instances.
     */
    private static TimeTickerReceiver mTimer = null;
    /**
     * Newest message first; kept aligned with the children of mScrollLayout because both insert at
     * index 0, and cleared whenever the popup closes or hands over to another screen.
     */
    private static ArrayList<PopupInfo> mPopupList = new ArrayList<PopupInfo>();
    /**
     * Font cache: mFontName holds the asset part of the "package:asset" preference, so a new
     * typeface is loaded only when that name changes.
     */
    private static Typeface mTypeface = null;
    private static String mFontName = "";

    /**
     * Reset to true in each onCreate and set to false when the user moves on to a compose or list
     * screen, so onPause leaves the keyguard alone and checkKeyguard re-enables it instead.
     */
    private static boolean mAutoLock = true;

    /**
     * These four hold the values of the latest intent; showPopupMessageDialog and checkThreadId
     * read them, while paged replies use each page's PopupInfo.
     */
    private long mThreadId;
    private Uri mThreadUri;
    private String mAddress;
    private boolean mMmsType = false;
    /**
     * Created lazily by initYh and given to the first page's text link view.
     */
    private YhAdsEntry mAdsEntryTextLink = null;
    private Handler mHandler = new Handler();

    /**
     * Set by initPages; addPopupPage, closePopup and the button handlers all expect it to be
     * non-null.
     */
    private ScrollLayout mScrollLayout = null;
    private PageControlView mPageScroll = null;
    private View mParentContainer = null;
    private EditText mReplyEdit = null;
    private TextView mSubjectView = null;

    /**
     * Loads a font from another installed package: PackageManager returns that package's
     * Resources, and the typeface is built from its assets. Any failure, such as a missing package
     * or a missing asset, is caught and gives null, which callers treat as "use the default font".
     */
    public static Typeface getTtfFont(Context context, String pluginPkg, String selectFont) {
        final PackageManager pm = context.getPackageManager();
        Typeface ttfFont = null;
        try {
            final Resources resOther = pm.getResourcesForApplication(pluginPkg);
            AssetManager assetManager = resOther.getAssets();
            ttfFont = Typeface.createFromAsset(assetManager, selectFont);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ttfFont;
    }

    /**
     * Reads the "package:asset" preference and always reloads the typeface when it splits into
     * exactly two parts; "a:b" loads asset b from package a, while "a:b:c" or an empty value
     * leaves the cache as it was.
     */
    public static void setFontName(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String selectFont = prefs.getString("pref_key_popup_font_name", "");
        if (selectFont != null && selectFont.length() > 0) {
            String[] values = selectFont.split(":");
            if (values != null && values.length == 2) {
                mFontName = values[1];
                mTypeface = getTtfFont(context, values[0],values[1]);
            }
        }
    }

    /**
     * Returns true only when the preference has exactly two parts and the cached name is empty or
     * differs from the asset part, ignoring case; an empty preference gives false even when a font
     * is cached.
     */
    public static boolean checkFontChanged(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String selectFont = prefs.getString("pref_key_popup_font_name", "");
        if (selectFont != null && selectFont.length() > 0) {
            String[] values = selectFont.split(":");
            if (values != null && values.length == 2) {
                if (mFontName != null && (mFontName.length() <= 0 || !mFontName.equalsIgnoreCase(values[1]))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike setFontName, this reloads the typeface only when the asset name differs from the
     * cache, and clears the cache when the preference is empty; a value without exactly two parts
     * changes nothing.
     */
    public static void initConversationFont(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String selectFont = prefs.getString("pref_key_popup_font_name", "");
        if (selectFont != null && selectFont.length() > 0) {
            String[] values = selectFont.split(":");
            if (values != null && values.length == 2) {
                if (!mFontName.equalsIgnoreCase(values[1])) {
                    mTypeface = getTtfFont(context,values[0],values[1]);
                }
                mFontName = values[1];
            }
        } else {
            mTypeface = null;
            mFontName = "";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No title bar, a transparent decor and a full-width, wrap-height window, so only the
        // dialog shows over what lies beneath.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(HelperPeople.getLocalResourceId(this, "layout", "pop_message_layout"));
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mAutoLock = true;
        // The font must be loaded before initView builds the pages, since each page reads
        // mTypeface when it is created.
        initConversationFont(this);
        initView(true, getIntent());

        // The same choice between startAd and stopAd, based on HelperPeople.buyTest, is made again
        // on each touch-down inside the pages.
        if (!HelperPeople.buyTest(this, false)) {
            startAd();
        } else {
            stopAd(this);
        }

        if (mScrollLayout != null) {
            mScrollLayout.mTouchListener = new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent evt) {
                    if (evt.getAction() == MotionEvent.ACTION_DOWN) {
                        if (!HelperPeople.buyTest(brimeTiaPopMessage.this, false)) {
                            brimeTiaPopMessage.this.startAd();
                        } else {
                            brimeTiaPopMessage.stopAd(brimeTiaPopMessage.this);
                        }
                    }

                    // Returning false lets the touch go on to the ScrollLayout, so paging still
                    // works.
                    return false;
                }
            };
        }
    }
    
    private void startAd(){
    }

    public static void stopAd(final Context context) {
    }
    
    /**
     * Acts only when the auto screen unlock preference is on: it sets up the keyguard manager and
     * takes a partial wake lock, which wakeApp later releases.
     */
    private void initLock(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean bUnlock = prefs.getBoolean("pref_auto_screen_unlock_key", false);
        if (bUnlock) {
            ManageKeyguard.initialize(context);
            ManageWakeLock.acquirePartial(context);
        }
    }

    /**
     * Does nothing while the reminder preference is off; onStart passes true to start listening
     * and onStop passes false to stop.
     */
    private void checkReminder(final Context context, final boolean on) {
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "pref_key_message_enable_reminder", false)) {
            if (mTimer == null) {
                mTimer = new TimeTickerReceiver(this);
            }

            if (on) {
                mTimer.startListening();
            } else {
                mTimer.stopListening();
            }
        }
    }

    /**
     * create is true from onCreate, which builds the dialog, and false from onNewIntent, which
     * adds a page to the dialog already built by this instance.
     */
    private void initView(boolean create, Intent intent) {
        final String theTitle = intent.getStringExtra("subject");
        final String theContent = intent.getStringExtra("content");
        // With auto unlock enabled, hold a partial wake lock to keep the CPU
        // alive till the message has been shown.
        initLock(this);

        mIsFront = true;
        mInstance = this;

        // A missing "threadid" extra gives 0, which the reply path treats as "no thread" and so
        // opens the conversation list.
        mThreadId = intent.getLongExtra("threadid", 0);
        mThreadUri = intent.getData();
        mAddress = intent.getStringExtra("address");
        String mmsType = intent.getStringExtra("mmstype");

        // The comparison ignores case, so "MMS" and "mms" both mark the message as MMS; any other
        // or missing value means SMS.
        if ((!TextUtils.isEmpty(mmsType)) && (mmsType.equalsIgnoreCase("mms"))) {
            mMmsType = true;
        } else {
            mMmsType = false;
        }

        PopupInfo popinfo = new PopupInfo(mMmsType, mThreadUri, mThreadId, mAddress, theContent);
        Log.e(TAG, "*** new add: popup content:" + theContent +" threadid:"+mThreadId +" mAddress:" + mAddress);
        // Inserting at index 0 matches addPopupPage's addView(parentView, 0), keeping list index
        // and page index equal.
        mPopupList.add(0,popinfo);
        
        // The title becomes the contact name only when it is the sender's number; if the lookup
        // throws, the raw subject stays as the title.
        String popTitle = theTitle;
        try { 
            String number = Contact.get(mAddress,false).getNumber();
            if ((number!=null) && (number.equalsIgnoreCase(theTitle)) ) {
                popTitle = Contact.getContactName(this,mAddress,theTitle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            initYh();
            // The emoji tables are set up once per process, before any text goes through
            // executeEmojiReplace.
            if (EmojiParser.getInstance() == null) {
                EmojiKeyboard.initAllEmoji(this);
            }
            if (create) {
                mPopupDialog = showPopupPages(this, EmojiKeyboard.executeEmojiReplace(popTitle), 
                        EmojiKeyboard.executeEmojiReplace(theContent),popinfo);
                // Theme colours are applied to the dialog buttons only when it is first built;
                // later pages get their own styling in addPopupPage.
                applyThemeRes(ThemeEle.PREFIX);
            } else {
                addPopupPage(this,EmojiKeyboard.executeEmojiReplace(popTitle),
                        EmojiKeyboard.executeEmojiReplace(theContent),popinfo);
            }
            if (mAdsEntryTextLink != null && mAdsEntryTextLink.needRefresh("popupmessage")) {
                mAdsEntryTextLink.loadAds();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Posted so the full wake happens after initView returns and the dialog is on screen.
        mHandler.post(new Runnable() {
            public void run() {
                wakeApp();
            }});
        // After 10000 ms (10 seconds) every wake lock taken by initLock or wakeApp is released,
        // even if the popup is still open.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                releaseAll();
            }
        }, 10000);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A message that arrives while this activity is alive becomes a new first page instead of
        // a new dialog.
        initView(false, intent);
    }

    public static boolean isFront() {
        return mIsFront;
    }

    public static boolean close() {
        return true;
    }

    /**
     * Marks the thread read unless "pref_key_auto_pop_message_markread" is off (it defaults to
     * true), then dismisses the dialog, clears both the list and the pages so they stay aligned,
     * and finishes.
     */
    private void closePopup() {
        Conversation conversation = Conversation.get(brimeTiaPopMessage.this,mThreadUri,false);
        if(conversation!=null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(brimeTiaPopMessage.this);
            boolean mark_read = prefs.getBoolean("pref_key_auto_pop_message_markread",true);
            if (mark_read)
                conversation.markAsRead();
        }

        if (mPopupDialog != null) {
            mPopupDialog.dismiss();
        }
        mPopupList.clear();
        mScrollLayout.removeAllViews();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        mIsFront = false;
        mInstance = null;
    }

    /**
     * Builds and shows a plain dialog with only a title and a "close" button; checkThreadId uses
     * it to report a thread id mismatch when the debug option is on.
     */
    public Dialog alertDialog(final Context context, final CharSequence title, final CharSequence subtitle) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(title);
        alertBuilder.setNegativeButton("close", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog tmpAlert = alertBuilder.create();
        tmpAlert.show();

        return tmpAlert;
    }
    
    /**
     * Formats the current time with the pattern "h:mm a", then swaps the first "AM" or "PM" for
     * the localized strings; 14:05 becomes "2:05 PM" before the swap. If the default locale prints
     * other markers, the replace finds nothing and the text stays as formatted.
     */
    private String getTime(Context context) {
        SimpleDateFormat dateFormat;
        dateFormat = new SimpleDateFormat("hh:mm");
        dateFormat.applyPattern("h:mm a");
        Date date = new Date();
        date.setTime(System.currentTimeMillis());
        String time = dateFormat.format(date);
        time = time.replaceFirst("AM", context.getString(R.string.am)).replaceFirst("PM", context.getString(R.string.pm));
        return time;
    }
    /**
     * Inflates the paged container and keeps its scroll layout, page indicator and shared reply
     * field in fields; any old pages are removed so the dialog starts empty.
     */
    private View initPages( final Context context) {
        int pages_id = HelperPeople.getLocalResourceId(context, "layout", "pop_message_pages");
        View parentView = getLayoutInflater().inflate(pages_id,null);
        if (parentView != null) {
            mParentContainer = parentView;
            mScrollLayout = (ScrollLayout) parentView.findViewById(HelperPeople.getLocalResourceId(context, "id", "pages_scrolllayout"));
            mPageScroll = (PageControlView) parentView.findViewById(HelperPeople.getLocalResourceId(context, "id", "pages_pagecontrol"));
            mReplyEdit = (EditText)parentView.findViewById(HelperPeople.getLocalResourceId(context, "id", "popup_edit_text"));
        }
        mScrollLayout.setNoScroll(false);
        mScrollLayout.removeAllViews();
        return parentView;
    }
    
    /**
     * Gives the tallest content text over all pages as line height times line count; for example
     * 18 px lines with 4 lines give 72 px.
     */
    private int getMaxHeight() {
        int max = 0;
        for(int i=0;i<mScrollLayout.getChildCount();i++) {
            View v = mScrollLayout.getChildAt(i);
            TextView text = (TextView) v.findViewById(HelperPeople.getLocalResourceId(this,"id", "popup_content_text"));
            int height = text.getLineHeight()*text.getLineCount();
            if(height>max) {
                max = height;
            }
        }
        return max;
    }
    /**
     * Builds one message page (title, optional time, MMS icon, content) and inserts it as the
     * first page; info supplies the thread and address its click handlers use.
     */
    private View addPopupPage(final Context context,CharSequence theTitle,final CharSequence theContent,
            PopupInfo orinfo) {
        
        int pages_id = HelperPeople.getLocalResourceId(context, "layout", "pop_message_page");
        View parentView = getLayoutInflater().inflate(pages_id,null);
        
        final PopupInfo info = orinfo;
        final TextView titleview = (TextView) parentView.findViewById(HelperPeople.getLocalResourceId(context, "id", "title_view"));
        if (titleview != null) {
            titleview.setText(theTitle);
            if (mTypeface != null)
                titleview.setTypeface(mTypeface);
        }
        
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final boolean show_time = prefs.getBoolean("pref_key_message_popup_time", false);
        final TextView timeview = (TextView) parentView.findViewById(HelperPeople.getLocalResourceId(context, "id", "popup_time"));
        if (timeview != null) {
            if (show_time) {
                timeview.setText(getTime(context));
                timeview.setVisibility(View.VISIBLE);
            } else {
                timeview.setVisibility(View.GONE);
            }
        }

        ImageView img = (ImageView) parentView.findViewById(HelperPeople.getLocalResourceId(context, "id", "popup_mms_view"));
        // The MMS icon opens the thread found or created for the sender's address, falling back to
        // the stored id; clearing mAutoLock before finish stops onPause from re-enabling the
        // keyguard.
        if (info.mMmsType) {
            img.setVisibility(View.VISIBLE);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Go to the current conversation.
                    long thread_id = getReplyThreadID(brimeTiaPopMessage.this,info.mThreadId,info.mAddress);
                    Intent intent = ComposeMessageActivity.createIntent(brimeTiaPopMessage.this, thread_id);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(intent);
                    mAutoLock = false;
                    mPopupList.clear();
                    finish();
    
                }
            });
        } else {
            img.setVisibility(View.GONE);
        }

        final TextView text = (TextView) parentView.findViewById(HelperPeople.getLocalResourceId(context, "id", "popup_content_text"));
        if (mTypeface != null)
            text.setTypeface(mTypeface);
        if (!TextUtils.isEmpty(theContent)) {
            text.setText(theContent);
            final ScrollView scroll = (ScrollView) parentView.findViewById(HelperPeople.getLocalResourceId(context, "id","popup_container"));
            scroll.setVisibility(View.VISIBLE);
            // Sizing waits for layout, when line counts are known, and the listener removes itself
            // after its first run.
            scroll.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // Worked example: originmax 300, pageview 20, title 30, time 0 give extra 50;
                    // text 200 plus half of an 18 px line gives 209, and 259 fits, so the layout
                    // is 259 tall. With text 280, 289 + 50 > 300, so the scroll area is capped at
                    // 250 and the layout at 300.
                    int originmax = (int)(brimeTiaPopMessage.this.getResources().getDimension(
                            HelperPeople.getLocalResourceId(brimeTiaPopMessage.this,"dimen", "popup_message_height")));
                    int pageview_height= (int)(brimeTiaPopMessage.this.getResources().getDimension(
                            HelperPeople.getLocalResourceId(brimeTiaPopMessage.this,"dimen", "popup_pageview_height")));
                    LayoutParams params = (LayoutParams) mScrollLayout.getLayoutParams();
                    int maxheight = brimeTiaPopMessage.this.getMaxHeight()+text.getLineHeight()/2;
                    int title_height = titleview.getHeight();
                    int time_height = timeview.getHeight();

                    Log.e("Height","title:"+title_height);
                    Log.e("Height","time:"+time_height);
                    Log.e("Height", "pageview:"+pageview_height);
                    
                    int extra = time_height+title_height+pageview_height;
                    scroll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    if(maxheight+extra>originmax) {
                        LayoutParams p1 = (LayoutParams) scroll.getLayoutParams();
                        p1.height = originmax-extra;
                        scroll.setLayoutParams(p1);
                        params.height = originmax;
                        mScrollLayout.setLayoutParams(params);
                    } else {
                        params.height = maxheight+extra;
                        mScrollLayout.setLayoutParams(params);
                    }
                    scroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        } else {
            final ScrollView scroll = (ScrollView) parentView.findViewById(HelperPeople.getLocalResourceId(context, "id","popup_container"));
            scroll.setVisibility(View.GONE);
        }

        // This is the same view as titleview; with quick reply on, the underlined title opens the
        // conversation for the page's stored thread id.
        TextView titleView = (TextView)parentView.findViewById(HelperPeople.getLocalResourceId(context, "id", "title_view"));
        if (prefs.getBoolean("pref_key_quickreply_switch", false)) {
            titleView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            titleView.setText(theTitle);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Go to the current conversation.
                    Intent intent = ComposeMessageActivity.createIntent(brimeTiaPopMessage.this, info.mThreadId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(intent);
                    mAutoLock = false;
                    mPopupList.clear();
                    finish();
                }
            });
        }
        
        applyThemePageRes(parentView);
        
        if (mScrollLayout != null) {
            // Index 0 keeps the newest page first, matching mPopupList; only the first page ever
            // added gets the text link, and once there are two or more pages setNoScroll(true) is
            // called.
            mScrollLayout.addView(parentView,0);
            if(mScrollLayout.getChildCount()>1) {
                mScrollLayout.setNoScroll(true);
            } else {
                View view = parentView.findViewById(R.id.adstextlink);
                if (view instanceof TextView) {
                    setYhSuggestTextLink(mAdsEntryTextLink, (TextView) view);
                }
            }
        }

        // The indicator is rebound after each insert so its page count is current, and it is shown
        // only when there is more than one page.
        if(mPageScroll!=null) {
            final int curindex = mScrollLayout.getCurScreen();
            mPageScroll.bindScrollViewGroup(mScrollLayout);
            mPageScroll.setCurrentIndex(curindex);
            mPageScroll.invalidate();
            if(mPageScroll.getCount()>1) {
                mPageScroll.setVisibility(View.VISIBLE);
            } else {
                mPageScroll.setVisibility(View.GONE);
            }
        }
        
        return parentView;
    }
    /**
     * With a positive thread id, quick reply on and an SMS page, the first tap turns the button
     * into "send", shows the edit field with a forced keyboard and swaps in sendTxt, so the next
     * tap sends. Otherwise it opens the compose screen (or the conversation list when the id is 0
     * or less) and closes the popup.
     */
    private void clickReply(PopupInfo rawinfo,View reply,final EditText editreply) {        
        final long threadId = rawinfo.mThreadId;
        final PopupInfo info = rawinfo;
        android.view.View.OnClickListener sendTxt = new android.view.View.OnClickListener() {
            public void onClick(View _view) {
                
                String txt = editreply.getText().toString();
                // The current page index selects the PopupInfo, since pages and list entries share
                // indices; nothing is sent when the text or the address is empty, but the popup
                // still closes.
                final int index = mScrollLayout.getCurScreen();
                if(mPopupList.size()>0) {
                    PopupInfo popup = mPopupList.get(index);
                    if (txt.length() > 0 && popup.mAddress.length() > 0) {
                        long threadid = getReplyThreadID(brimeTiaPopMessage.this,popup.mThreadId, popup.mAddress);
                        sendSmsTextWorker(brimeTiaPopMessage.this, editreply.getText().toString(), 
                                popup.mAddress,threadid);
                        Log.e("brimeTiaPopMessage", "threadid:"+threadid+" mThreadID:" + popup.mThreadId);
                    }
                    final InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputmanger.isActive()) {
                        inputmanger.hideSoftInputFromWindow(editreply.getWindowToken(), 0);
                    }
                    closePopup();
                }
            }
        };
        if (threadId > 0) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            if (prefs.getBoolean("pref_key_quickreply_switch",false) && !info.mMmsType) {
                if (reply instanceof Button) {
                    ((Button)reply).setText(HelperPeople.getLocalResourceString(this, "string", "send"));
                }
                
                editreply.setVisibility(View.VISIBLE);
                editreply.setFocusable(true);
                editreply.requestFocus();
                final InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.showSoftInput(editreply, InputMethodManager.SHOW_FORCED);
                reply.setOnClickListener(sendTxt);
            } else {
                Intent intent = ComposeMessageActivity.createIntent(this, threadId);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
                mAutoLock = false;
                finish();
                closePopup();
                Log.e("brimeTiaPopMessage", "open threadid:" + threadId);
            }
        } else {
            startActivity(new Intent(this, ConversationList.class));
            mAutoLock = false;
            finish();
            closePopup();
        }
    }
    /**
     * initPages must run first: it creates mParentContainer for setView and the mScrollLayout that
     * addPopupPage inserts into. The dialog ignores the back key and does not dismiss itself, so
     * only its buttons close it.
     */
    public Dialog showPopupPages(final Context context,CharSequence theTitle,final CharSequence theContent,
            PopupInfo orinfo) {
        final BuilderEx builder = new BuilderEx(this);
        
        initPages(context);
        builder.setView(mParentContainer);
        
        addPopupPage(context, theTitle, theContent, orinfo);
        
        mPageScroll.bindScrollViewGroup(mScrollLayout);
        // Close Button
        builder.setPositiveButton(HelperPeople.getLocalResourceId(context, "string", "button_close_text"),
                new View.OnClickListener() {
                    public void onClick(View view) {
                        final InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputmanger.isActive()&& mReplyEdit!=null) {
                            inputmanger.hideSoftInputFromWindow(mReplyEdit.getWindowToken(), 0);
                        }

                        closePopup();
                    }
                });

        builder.setNegativeButton(HelperPeople.getLocalResourceId(context, "string", "button_reply_text"),
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Guards against a page index with no matching list entry, for example
                        // after the list has been cleared.
                        int index = mScrollLayout.getCurScreen();
                        if(index<0||index>=mPopupList.size())
                            return;
                        
                        View child = mScrollLayout.getChildAt(index);
                        if (child != null)
                        if(mReplyEdit!=null) {
                            clickReply(mPopupList.get(index),v,mReplyEdit);
                        }
                    }
                });
        final IPhoneDialog dlg = builder.show();
        
        dlg.setIgnoreBackKey(true);
        dlg.setAutoDismis(false);
        return dlg;
    }

    /**
     * Single-message form that works from the instance fields instead of a PopupInfo, so its reply
     * and MMS handlers always refer to the latest intent.
     */
    public Dialog showPopupMessageDialog(final Context context,CharSequence theTitle,
            CharSequence theContent) {

        final BuilderEx builder = new BuilderEx(this);
        builder.setTitle(theTitle);

        int pages_id = HelperPeople.getLocalResourceId(context, "layout", "pop_message_page");
        View tempView = getLayoutInflater().inflate(pages_id, null);
        final EditText edit = (EditText)tempView.findViewById(HelperPeople.getLocalResourceId(context, "id", "popup_edit_text"));
        builder.setView(tempView);

        final ImageView img = (ImageView)tempView.findViewById(HelperPeople.getLocalResourceId(context, "id", "popup_mms_view"));
        if (mMmsType) {
            img.setVisibility(View.VISIBLE);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Go to the current conversation.
                    final long thread_id = checkThreadId();
                    Intent intent = ComposeMessageActivity.createIntent(brimeTiaPopMessage.this, thread_id);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(intent);
                    mAutoLock = false;
                    finish();

                }
            });
        } else {
            img.setVisibility(View.GONE);
        }


        final TextView text = (TextView)tempView.findViewById(HelperPeople.getLocalResourceId(context, "id", "popup_content_text"));
        if (!TextUtils.isEmpty(theContent)) {
            text.setText(theContent);
            final ScrollView scroll = (ScrollView) tempView.findViewById(HelperPeople.getLocalResourceId(context, "id","popup_container"));
            scroll.setVisibility(View.VISIBLE);
            scroll.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // The scroll area is switched to wrap content only when the text is between 1
                    // and 149 px tall; for taller text it keeps its layout height and the listener
                    // stays registered.
                    int height = text.getLineHeight() * text.getLineCount();
                    if (height > 0 && height < 150) {
                        scroll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                        scroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        } else {
            final ScrollView scroll = (ScrollView) tempView.findViewById(HelperPeople.getLocalResourceId(context, "id","popup_container"));
            scroll.setVisibility(View.GONE);
        }

        // Close Button
        builder.setPositiveButton(HelperPeople.getLocalResourceId(context, "string", "button_close_text"),
                new View.OnClickListener() {
                    public void onClick(View view) {
                        final InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputmanger.isActive()) {
                            inputmanger.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                        }

                        closePopup();
                    }
                });
        // Sends to mAddress (which may hold several numbers separated by ";") in the thread from
        // getReplyThreadID, then hides the keyboard and closes whether or not anything was sent.
        android.view.View.OnClickListener sendTxt = new android.view.View.OnClickListener() {
            public void onClick(View _view) {
                String txt = edit.getText().toString();
                if (txt.length() > 0 && mAddress.length() > 0) {
                    long threadid = getReplyThreadID(brimeTiaPopMessage.this,mThreadId, mAddress);
                    sendSmsTextWorker(brimeTiaPopMessage.this, edit.getText().toString(), mAddress,threadid);
                    Log.e(TAG, "threadid:"+threadid+" mThreadID:" + mThreadId);
                }
                final InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputmanger.isActive()) {
                    inputmanger.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                }
                closePopup();
            }
        };

        // Reply Button
        builder.setNegativeButton(HelperPeople.getLocalResourceId(context,
                "string", "button_reply_text"), new View.OnClickListener() {
            public void onClick(View v) {
                // Reply acts only when the intent carried a data Uri; checkThreadId may first
                // replace mThreadId with the id from HelperPeople.getThreadID.
                if (mThreadUri != null) {
                    final long threadId = checkThreadId();
                    if (threadId > 0) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(brimeTiaPopMessage.this);
                        if (prefs.getBoolean("pref_key_quickreply_switch",false) && !mMmsType) {
                            if (v instanceof Button) {
                                ((Button)v).setText(HelperPeople.getLocalResourceString(brimeTiaPopMessage.this, "string", "send"));
                            }
                            edit.setVisibility(View.VISIBLE);
                            edit.setFocusable(true);
                            edit.requestFocus();
                            final InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputmanger.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
                            v.setOnClickListener(sendTxt);
                        } else {
                            Intent intent = ComposeMessageActivity.createIntent(brimeTiaPopMessage.this, threadId);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(intent);
                            mAutoLock = false;
                            finish();
                        }
                    } else {
                        startActivity(new Intent(brimeTiaPopMessage.this, ConversationList.class));
                        mAutoLock = false;
                        finish();
                    }
                }
            }
        });
        final IPhoneDialog dlg = builder.show();
        TextView titleView = dlg.getTitleView();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final boolean show_time = prefs.getBoolean("pref_key_message_popup_time", false);
        // The time row is shown only when "pref_key_message_popup_time" is on.
        dlg.showMessageTime(show_time,getTime(context));

        if (prefs.getBoolean("pref_key_quickreply_switch",false)) {
            titleView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            titleView.setText(theTitle);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Go to the current conversation.
                    final long thread_id = checkThreadId();
                    Intent intent = ComposeMessageActivity.createIntent(brimeTiaPopMessage.this, thread_id);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(intent);
                    finish();
                }
            });
        }
        dlg.setIgnoreBackKey(true);
        dlg.setAutoDismis(false);

        return dlg;
    }

    /**
     * The background step does nothing and returns 0, so running this task only causes wakeApp to
     * run on the main thread afterwards.
     */
    private class UnreadAsyncTask extends AsyncTask<Integer, Integer, Integer> {

        protected void onPreExecute() {
        }

        protected Integer doInBackground(Integer... params) {
            return 0;
        }

        protected void onPostExecute(Integer result) {
            wakeApp();
        }
    }

    /**
     * Snapshot of one popup message: type, thread Uri, thread id, sender address and body; the
     * four-argument constructor leaves the body null.
     */
    private class PopupInfo {
        private boolean mMmsType;
        private Uri mThreadUri;
        private long mThreadId;
        private String mAddress;
        private String mContent;
        public PopupInfo(boolean type,Uri uri,long threadid,String address) {
            mMmsType = type;
            mThreadUri = uri;
            mThreadId = threadid;
            mAddress = address;
            mContent = null;
        }
        public PopupInfo(boolean type,Uri uri,long threadid,String address,String content) {
            mMmsType = type;
            mThreadUri = uri;
            mThreadId = threadid;
            mAddress = address;
            mContent = content;
        }
    }
    private void wakeApp() {
        // Wake the screen fully and drop the partial wake lock.
        ManageWakeLock.acquireFull(getApplicationContext());
        ManageWakeLock.releasePartial();
    }

    public synchronized static void checkKeyguard() {
        // Re-activate the keyguard once auto lock has been turned off.
        if (!mAutoLock)
            ManageKeyguard.reenableKeyguard();
    }

    /**
     * Re-enables the keyguard only when forceUpdate is true; onPause calls it with true while the
     * dialog exists and mAutoLock is set.
     */
    public synchronized static void reenableLock(boolean forceUpdate) {
        if (forceUpdate) {
            ManageKeyguard.reenableKeyguard();
        }
    }

    public synchronized static void releaseAll() {
        ManageWakeLock.releaseAll();
    }

    /**
     * Same as releaseAll, and it can also re-enable the keyguard first.
     */
    public synchronized static void clearAll(boolean reenableLock) {
        if (reenableLock) {
            ManageKeyguard.reenableKeyguard();
        }
        ManageWakeLock.releaseAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrackerWrapper.resume(this);
        UpdateVersion.onEventOpenActivity(this, "popup");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reminders are started and stopped together with the visible lifetime of the activity.
        checkReminder(this, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        checkReminder(this, false);
        // Setting this to null means a later onPause does not re-enable the keyguard until a new
        // dialog is built.
        mPopupDialog = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keyguard comes back on pause only while the dialog exists and the user has not gone
        // on to another screen.
        if (mPopupDialog != null && mAutoLock) {
            reenableLock(true);
        }
        if (!HelperPeople.buyTest(this, false)) {
            stopAd(this);
        }  
        TrackerWrapper.pause(this);

    }
    public void setTitle(String v) {
        CharSequence s = EmojiKeyboard.executeEmojiReplace(v);
        mSubjectView.setText(s);
    }
    /**
     * Splits the recipients on ";", so "111;222" gives two destinations, and appends the saved
     * signature after a newline when signatures are on. Send errors are logged, not thrown, so the
     * popup still closes.
     */
    private void sendSmsTextWorker(final Context context,final String msgText,final String semiSepRecipients,final long threadId) {

        final String[] dests = TextUtils.split(semiSepRecipients, ";");
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String new_msgText = msgText;
        if (prefs.getBoolean("pref_key_signature_sms_enable", false)) {
            String signature = prefs.getString("pref_key_signature_content", "");
            new_msgText = msgText + "\n" + signature;
        }
        MessageSender sender = new SmsMessageSender(context, dests, new_msgText, threadId);
        try {
            sender.sendMessage(threadId);
        } catch (Exception e) {
            Log.e(TAG, "Failed to send SMS message, threadId=" + threadId, e);
        }

    }

    /**
     * Looks up the thread for the address, creating it if needed; on any exception the given old
     * id is returned.
     */
    private long getReplyThreadID(Context context,long oldid,String naddress) {
        long id = oldid;
        try {
            id = Telephony.Threads.getOrCreateThreadId(context, naddress);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return id;
    }

    /**
     * Logs a mismatch with HelperPeople.getThreadID through an alert when the debug option is on;
     * the value returned is the mThreadId field.
     */
    private long checkThreadId(long threadid) {
        if(threadid!=HelperPeople.getThreadID(this)) {
            int id = HelperPeople.getThreadID(brimeTiaPopMessage.this);
            if(AboutUsActivity.getDebugOption(this))
                alertDialog(this, "error mThread:"+mThreadId+" right id:"+id+ " right:"+HelperPeople.getThreadID(brimeTiaPopMessage.this), "Error");
        }
        Log.e(TAG, "checkThreadId:"+threadid);
        return mThreadId;
    }
    /**
     * When mThreadId differs from HelperPeople.getThreadID, the field is replaced by that id
     * (after an alert in debug mode), so later calls see the new value.
     */
    private long checkThreadId() {
        if(mThreadId!=HelperPeople.getThreadID(brimeTiaPopMessage.this)) {
            int id = HelperPeople.getThreadID(brimeTiaPopMessage.this);
            if(AboutUsActivity.getDebugOption(this))
                alertDialog(this, "error mThread:"+mThreadId+" right id:"+id+ " right:"+HelperPeople.getThreadID(brimeTiaPopMessage.this), "Error");
            mThreadId = id;
        }
        Log.e(TAG, "checkThreadId:"+mThreadId);
        return mThreadId;
    }

    /**
     * Acts only when SendingRingCb.IsIos7 is true and the dialog is an IPhoneDialog; the button
     * text size is a raw pixel value, so it is set with COMPLEX_UNIT_PX.
     */
    private void applyThemeRes(String themePrefix) {
        if (SendingRingCb.IsIos7(this)&&mPopupDialog instanceof IPhoneDialog) {
            Context context = getBaseContext();
            Button positiveview = ((IPhoneDialog)mPopupDialog).getPositiveView();
            Button negativeview = ((IPhoneDialog)mPopupDialog).getNegativeView();
            LinearLayout container = ((IPhoneDialog)mPopupDialog).getTopLinearView();
            int themetextcolor = HelperPeople.getThemeColor(context, "color", themePrefix, "popup_dlg_btn_text_color");
            int btntextsize = HelperPeople.getThemeDimenPixel(context, "dimen", themePrefix, ThemeEle.THE_NAV_BTN_TEXTSIZE);

            container.setBackgroundDrawable(HelperPeople.getThemeDrawable(context, "drawable", themePrefix, "popup_dlg_bk"));
            positiveview.setTextSize(TypedValue.COMPLEX_UNIT_PX,btntextsize); 
            positiveview.setTextColor(themetextcolor);
            positiveview.setBackgroundDrawable(HelperPeople.getThemeDrawable(context, "drawable", themePrefix, "popup_dlg_btn_ok"));
            negativeview.setTextSize(TypedValue.COMPLEX_UNIT_PX,btntextsize);
            negativeview.setTextColor(themetextcolor);
            negativeview.setBackgroundDrawable(HelperPeople.getThemeDrawable(context, "drawable", themePrefix, "popup_dlg_btn_cancel"));
        }
    }
    /**
     * Applies theme colours to one page; the transparent shadow layer turns off any shadow on the
     * text. A loaded custom typeface replaces the bold style that was set just before it.
     */
    private void applyThemePageRes(View pageview) {
        if (SendingRingCb.IsIos7(this)) {
            Context context = getBaseContext();
            String theme = ThemeEle.PREFIX;
            int themeTitleColor = HelperPeople.getThemeColor(context,"","color", theme, "popup_dlg_title_color");
            int themeTextColor = HelperPeople.getThemeColor(context,"","color", theme, "popup_dlg_text_color");

            TextView text = ((TextView)pageview.findViewById(HelperPeople.getLocalResourceId(context, "id", "popup_content_text")));
            text.setTextColor(themeTextColor);
            text.setShadowLayer(1f, 1, 1, Color.TRANSPARENT);
            if (mTypeface != null)
                text.setTypeface(mTypeface);
            
            TextView titleView = ((TextView)pageview.findViewById(HelperPeople.getLocalResourceId(context, "id", "title_view")));
            titleView.setTextColor(themeTitleColor);
            titleView.setTypeface(null, Typeface.BOLD);
            if (mTypeface != null)
                titleView.setTypeface(mTypeface);

            TextView timeview = (TextView)pageview.findViewById(HelperPeople.getLocalResourceId(context, "id", "popup_time"));
            timeview.setShadowLayer(1f, 1, 1, Color.TRANSPARENT);
            timeview.setTextColor(themeTitleColor);
        }
    }

    /**
     * Does nothing when HelperPeople.buyTest is true or the text link setting is off; the first
     * call creates and sets up the entry, and later calls reload it only when needRefresh reports
     * that it is due.
     */
    private void initYh() {
        if (!HelperPeople.buyTest(this, false)) {
            if (MessageSettingActivity.checkYhTextLinkEnable(this)) {
                if (mAdsEntryTextLink == null) {
                    mAdsEntryTextLink = new YhAdsEntry();
                    mAdsEntryTextLink.initYhAds(this, ConstSetting.YH_APPID, ConstSetting.YH_POPUP_ID,"");
                    mAdsEntryTextLink.setDefaultPkg(MessageSettingActivity.getDefaultPkg(this));
                    mAdsEntryTextLink.setDefaultTitle(MessageSettingActivity.getDefaultTitle(this));
                    mAdsEntryTextLink.setPosition("popupmessage");
                } else {
                    if (mAdsEntryTextLink.needRefresh("popupmessage")) {
                        mAdsEntryTextLink.loadAds();
                    }
                }
            }
        }
    }
    
    /**
     * Hides the view when HelperPeople.buyTest is true and leaves it unchanged when link is null;
     * otherwise it sets the colour, the gift box background and a click handler.
     */
    public void setYhSuggestTextLink(final YhAdsEntry link, TextView textlink) {
        if (textlink == null)
            return;

        if(HelperPeople.buyTest(this, false)) {
            textlink.setVisibility(View.GONE);
            return;
        }
        
        if (link == null) {
            return;
        }
        
        final AdsRecordItem item = new AdsRecordItem();
        textlink.setTextColor(getResources().getColorStateList(R.color.textlink));
        String title = "";
        if (link != null) {
            // Fills item with the ad record as well.
            title = link.getAdsTitle(item);
            if (!TextUtils.isEmpty(title)) {
                if (title.length() > 30) {
                    title.substring(0, 29);
                }
            } else {
                title = "";
            }
        }
        
        title = "";
        textlink.setText(title);
        textlink.setBackgroundResource(R.drawable.giftbox_popup);
        // item was filled by getAdsTitle, so the click reports its package and title; an empty
        // package is reported as "more_app".
        textlink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (link != null) {
                    link.setPosition("popupmessage");
                    link.onClickAds();
                    UpdateVersion.onEventClickSuggestYhAds(view.getContext(), "emoji", item.pkg, item.title);
                    String pkg = item.pkg;
                    final Context context = view.getContext();
                    if (TextUtils.isEmpty(pkg)) {
                        pkg = "more_app";
                        UpdateVersion.onEventClickSuggest(context, pkg, "popup");
                    } else {
                        UpdateVersion.onEventClickSuggest(context, pkg, "popup");
                    }
                }
            }
        });
    }
}
