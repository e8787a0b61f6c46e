/*
 * Shows the phone's message threads as a list with a navigation bar above it and a search field as
 * the list's first row, and handles opening, composing and deleting threads. Thread data is loaded
 * off the main thread: startAsyncQuery sends a query through ThreadListQueryHandler, whose
 * onQueryComplete swaps the adapter cursor and restores the saved scroll position. Deleting goes
 * through the same handler in steps: confirmDeleteThread first asks whether the thread has locked
 * messages, then confirmDeleteThreadDialog shows the choice, DeleteThreadListener starts the
 * delete, and onDeleteComplete queries the list again. The theme package name is static state
 * shared with ThemeEle.PREFIX; onResume compares it, and the font, with the values recorded at
 * creation and restarts the whole process when either differs. The rest reads preferences and
 * remote config values to decide on one-time popups, the in-app billing check, a settings reset
 * for unpaid users, and analytics events for the ad dialog.
 */
package com.brimetia.mms.ui;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.PendingIntent;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SqliteWrapper;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.inbuymodule.InappBuy;
import com.android.common.inbuymodule.TrackerWrapper;
import com.android.common.inbuymodule.UpdateVersion;
import com.dorrotec.mms.core.R;
import com.hungo.zen.AdMobs;
import com.hungo.zen.GrowZen;
import com.brimetia.mms.ConstSetting;
import com.brimetia.mms.MmsApp;
import com.brimetia.mms.ThemeEle;
import com.brimetia.mms.data.Contact;
import com.brimetia.mms.data.ContactList;
import com.brimetia.mms.data.Conversation;
import com.brimetia.mms.transaction.MessagingNotification;
import com.brimetia.mms.ui.cb.SendingRingCb;
import com.brimetia.mms.ui.cb.ShowChoiceListCb;
import com.brimetia.mms.ui.cb.StatusbarCb;
import com.brimetia.mms.ui.emojikeyboard.EmojiParser;
import com.brimetia.mms.ui.ios.IosCommonUsed;
import com.brimetia.mms.ui.ios.IosPopupDialog;
import com.brimetia.mms.ui.iosactivity.AboutUsActivity;
import com.brimetia.mms.ui.iosactivity.MessageSettingActivity;
import com.brimetia.mms.util.DraftCache;
import com.brimetia.mms.util.HelperPeople;
import com.brimetia.mms.util.Recycler;
import com.keyboard.common.remotemodule.core.utils.Utils;
import com.keyboard.common.remotemodule.core.zero.ZeroApi;
import com.keyboard.common.remotemodule.core.zero.ZeroClient;
import com.keyboard.common.remotemodule.core.zero.data.ZeroAdsInfo;
import com.keyboard.common.remotemodule.core.zero.view.AdsDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Acts as the draft listener so rows can redraw their draft marker, and as the ZeroApi client and
 * custom-button provider for the ad dialog that onResume pops up.
 */
public class ConversationList extends ListActivity implements DraftCache.OnDraftChangedListener 
,ZeroClient.ZeroClientListener ,AdsDialog.AdsDlgCustomListener{
    private static final String TAG = "ConversationList";
    private static final boolean DEBUG = false;
    private static final boolean LOCAL_LOGV = DEBUG;
    /**
     * The KEY_ values are parameter names and the EVENT_ values are event names for the analytics
     * maps built in the ZeroApi callbacks; ZERO_ADS_SMS_TYPE is the ads type passed to
     * ZeroApi.popupAdsDialog.
     */
    private final static String KEY_RET = "ret";
    private final static String KEY_PKG = "pkg";
    private final static String KEY_LABEL = "label";
    private final static String KEY_FETCH_TIME = "fetch_time";
    private final static String EVENT_ZERO_FETCH_ADS = "zero_fetch_ads";
    private final static String EVENT_ZERO_ADS_SHOW = "zero_ads_show";
    private final static String EVENT_ZERO_ADS_CLICK = "zero_ads_click";
    private final static String ZERO_ADS_SMS_TYPE = "theme";
    
    // Menu ids
    public static final int MENU_COMPOSE_NEW     = 0;
    public static final int MENU_SEARCH          = 1;
    /**
     * MENU_DELETE to MENU_ADD_TO_CONTACTS are context-menu ids and reuse values 0 to 3 of the
     * options-menu ids; this works because the two menus are handled by separate methods,
     * onContextItemSelected and onOptionsItemSelected.
     */
    public static final int MENU_DELETE          = 0;
    public static final int MENU_VIEW            = 1;
    public static final int MENU_VIEW_CONTACT    = 2;
    public static final int MENU_ADD_TO_CONTACTS = 3;
    public static final int MENU_PREFERENCES  = 4;
    public static final int MENU_DELETE_ALL      = 3;
    public static final int MENU_MARK_ALL_READ   = 5;
    public static final int MENU_SNAPSHOT   = 6;
    public static final int MENU_ABOUTUS   = 7;
    public static final int MENU_THEME   = 8;
    
    /**
     * The BrimeTia Navigation Action bar 
     */
    BrimeTiaNavigateView mApplestyleNav = null;
    LinearLayout mRootLinear;

    /**
     * Tokens that route async results in ThreadListQueryHandler. The two public ones are used by
     * the static delete helpers, which take a handler from their caller.
     */
    private static final int THREAD_LIST_QUERY_TOKEN       = 1701;
    public static final int DELETE_CONVERSATION_TOKEN      = 1801;
    public static final int HAVE_LOCKED_MESSAGES_TOKEN     = 1802;
    private static final int DELETE_OBSOLETE_THREADS_TOKEN = 1803;
    
    private ThreadListQueryHandler mQueryHandler;
    private ConversationListAdapter mListAdapter;
    private SharedPreferences mPrefs;
    private Handler mHandler;
    /**
     * Set to true on each onStart and cleared by the first thread-list result afterwards, so
     * marking threads as seen and deleting obsolete threads run once per start, not on every
     * requery.
     */
    private boolean mNeedToMarkAsSeen;
    BrimeTiaSmsListView mListView;
    private CharSequence mTitle;
    /**
     * Read once in onCreate to pick between the two list layouts; a later change only takes effect
     * when the activity is recreated.
     */
    private boolean mBlackBackground;
    
    /**
     * Preference key that markCheckedMessageLimit sets to true once the legacy storage-limit check
     * has run.
     */
    private final static String CHECKED_MESSAGE_LIMITS = "checked_message_limits";
    
    /**
     * Static start time of the latest onCreate, used only for the timing log lines.
     */
    private static long mStartTime = 0L;
    
    /**
     * First visible list position, saved when scrolling goes idle and restored after each thread
     * query. The constructor resets it to 0, so a new instance starts at the top while requeries
     * within one instance keep their place.
     */
    private static int mListPos = 0;
    /**
     * Added as a list header, so it sits at position 0 and the conversation rows start at position
     * 1.
     */
    ConversationHeaderSearchView mheaderView;
    /**
     * Copies the list view's own edit-mode changes onto the nav bar: mode 2 on entering, mode 1 on
     * leaving. Nothing happens while the bar is hidden, which the search listener does during
     * search.
     */
    private final BrimeTiaSmsListView.OnEditModeChangedListener mOnListViewEditModeChangedListener = new BrimeTiaSmsListView.OnEditModeChangedListener() {
        @Override
        public boolean OnEnterEditModeListener() {
            if(mApplestyleNav!=null&&mApplestyleNav.getVisibility()==View.VISIBLE){
    		    mApplestyleNav.changeMode(2);
            }
            return true;
        }
        
        @Override
        public boolean OnLeaveEditModeListener() {
            if(mApplestyleNav!=null&&mApplestyleNav.getVisibility()==View.VISIBLE){
                mApplestyleNav.changeMode(1);
            }
            return true;
        }
    };
    // Navigation mode 1 is the normal (non-edit) mode
    public void completeEditMode(){
        // Unlike the edit-mode listener, this does not check mApplestyleNav for null, so it needs
        // addNavbar to have run.
        mListView.setMode(BrimeTiaSmsListView.LIST_MODE_NORMAL);
        mApplestyleNav.changeMode(1);
    }
    /**
     * Must run after setContentView, because it looks up the root layout by id. The bar is
     * inflated with the root as parent but not attached, so it gets that root's layout params, and
     * is then inserted at index 0 so it sits above the list. The left button enters select-all
     * edit mode, the new button composes, and the complete button leaves edit mode.
     */
    private void addNavbar(){
        mRootLinear = (LinearLayout) findViewById(R.id.brimetia_conversion_list );
        LayoutInflater inflater = LayoutInflater.from(this);
        mApplestyleNav = (BrimeTiaNavigateView)inflater.inflate(R.layout.brimetia_navbar,mRootLinear,false);
        mRootLinear.addView(mApplestyleNav,0);
        mApplestyleNav.setOnLeftButtonClickListener(new BrimeTiaNavigateView.OnLeftButtonClickListener() {
            public boolean onLeftButtonClickAction(View v){
                mApplestyleNav.changeMode(2);
                mListView.setMode(BrimeTiaSmsListView.LIST_MODE_EDIT_SELECT_ALL);
                return false;
            }
        });
        mApplestyleNav.setOnNewButtonClickListener(new BrimeTiaNavigateView.OnNewButtonClickListener() {
            public boolean onNewButtonClickAction(View v){
                createNewMessage();
                return true;
            }
        });
        mApplestyleNav.setOnCompleteButtonClickListener(new BrimeTiaNavigateView.OnCompleteButtonClickListener(){
            public boolean onCompleteButtonClickAction(View v){
                completeEditMode();
                return true;
            }
        });
        mApplestyleNav.changeMode(1);
    }
    
    /**
     * Resets the static scroll position, so a new activity instance does not reuse an offset saved
     * by an earlier one.
     */
    public ConversationList() {
        super();
        mListPos = 0;
    }
    

    /**
     * Handles the per-row delete button, which deletes at once with no confirmation dialog. When
     * the cursor holds one row or none, the delete will leave the list empty, so edit mode is
     * ended and the Edit button disabled first. The default-SMS check runs before the delete
     * starts.
     */
    private final ConversationListItem.OnDeleteBtnClickListener mOnDeleteListener = new ConversationListItem.OnDeleteBtnClickListener() {
        public boolean OnDeleteBtnClick(View view,ConversationListItemData ccli){
            if(mListAdapter.getCursor().getCount()<=1){
                completeEditMode();
                mApplestyleNav.setIsEditEnabled(false);
            }
            checkSmsApp(ConversationList.this);
            deleteFromItemClick(ccli.getThreadId());
            return true;
         }
	};
	
	/**
	 * Switches between search and browse. Entering search hides the nav bar and puts the list in a
	 * mode with gestures disabled. Leaving search drops the filter, restores normal mode and the
	 * bar, and enables Edit only when the adapter still has rows, then redraws the visible rows.
	 */
	private ConversationHeaderSearchView.OnSearchInfoListener mOnSearchInfoListener = new ConversationHeaderSearchView.OnSearchInfoListener(){

        @Override
        public void OnSearchModeChanged(boolean searchModeOn) {
            if(!searchModeOn){
                if(mListAdapter!=null){
                    mListAdapter.disableSearch();
                }
                mListView.setMode(BrimeTiaSmsListView.LIST_MODE_NORMAL);
                mApplestyleNav.setVisibility(View.VISIBLE);
                mApplestyleNav.changeMode(1);
                if(mListAdapter!=null&&mListAdapter.getCount()==0){
                    mApplestyleNav.setIsEditEnabled(false);
                }else{
                    mApplestyleNav.setIsEditEnabled(true);
                }
                mListView.invalidateViews();
            }else{
                mApplestyleNav.setVisibility(View.GONE);
                mListView.setMode(BrimeTiaSmsListView.LIST_MODE_EDIT_DISABLE_GESTURE);
            }
        }

        @Override
        public void OnSearchTextChanged(String searchText) {
            // Filters the adapter's rows by the typed text and then redraws the list.
            if(mListAdapter!=null){
                mListAdapter.filterText(searchText);
            }
            mListAdapter.notifyDataSetChanged();
        }
	};
    /**
     * Passes true as the locked-message flag, which is the same parameter DeleteThreadListener
     * fills from its checkbox, so locked messages in this thread are deleted too. The result
     * arrives in onDeleteComplete, which queries the list again, and the draft flag is cleared so
     * the row loses its draft marker.
     */
    public void deleteFromItemClick(long threadId){
        Conversation.startDelete(mQueryHandler, DELETE_CONVERSATION_TOKEN,
                true, threadId);
        DraftCache.getInstance().setDraftState(threadId, false);
        mListView.resetTouchScrollStatus();
    }
    protected void onCreate2(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.testactivity);
    }
    
    /**
     * Reapplies the saved language before super.onCreate and before any layout is inflated, so
     * resources resolve in that language.
     */
    private void checkLanguage(){
        HelperPeople.setLanguage(this,HelperPeople.getLanguage(this));
    }
    
    /**
     * The stored time defaults to now, so a missing key gives an elapsed time near zero and
     * nothing happens. For an unpaid install with a non-zero time that is at least 15 days old
     * (15*24*3600*1000 = 1,296,000,000 ms), settings are reset and 0 is stored, and the date!=0
     * test keeps the reset from happening again. Example: a time 20 days old gives 1,728,000,000
     * ms, so the reset runs. Math.abs means a clock that moved backwards by 15 days also counts.
     */
    private void checkCleanSetting(boolean SetTrue){
        long date = SendingRingCb.getLongKey(this, "pref_key_changed_settings_date", System.currentTimeMillis());
        long mCurrentDate = Math.abs(System.currentTimeMillis() - date);
        if(!HelperPeople.buyTest(this, SetTrue) && date!=0 && Math.abs(System.currentTimeMillis() - date)>=15*24*3600*1000L){
              alertCleanData();
              SendingRingCb.setLongKey(this, "pref_key_changed_settings_date", 0L);
        }
    }
    
    /**
     * When the settings-change time has been stored, it is passed on as the first-install time;
     * otherwise the overload without a time is used.
     */
    private void setInstallDate(){
        if(mPrefs!=null&&mPrefs.contains("pref_key_changed_settings_date")){
            long changedDate = SendingRingCb.getLongKey(this,"pref_key_changed_settings_date",System.currentTimeMillis());
            UpdateVersion.setFirstInstall(this, "pref_key_theme_name", changedDate);
        }else{
            UpdateVersion.setFirstInstall(this, "pref_key_theme_name");
        }
    }
    
    
    /**
     * The order matters here. The window feature must be requested before setContentView. The
     * theme prefix, font, language and settings-reset checks run before super.onCreate and before
     * the layout is chosen, so every resource and theme lookup already sees the final values.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        setThemeName(this);
        ConversationListItem.setFontName(this);
        checkCleanSetting(false);
        setInstallDate();
        checkLanguage();
        mStartTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        
        // The third-party starters run after super.onCreate and before the layout is set.
        GrowZen.start(this);
        AdMobs.addFullScreen(this);
        
        mBlackBackground = mPrefs.getBoolean("pref_key_mms_black_background",false);
        if(mBlackBackground==false){
            setContentView(R.layout.conversation_list_screen);
        }else{
            setContentView(R.layout.conversation_list_screen_black);
        }
        
        // Must follow setContentView, because addNavbar looks up the root layout from the inflated
        // content.
        addNavbar();
        
        mQueryHandler = new ThreadListQueryHandler(getContentResolver());
        // The cast needs the layout's list element to be the custom list view class; any other
        // class throws ClassCastException here.
        mListView = (BrimeTiaSmsListView)getListView();
        mListView.setOnEditModeChangedListener(mOnListViewEditModeChangedListener);
        // MAX_LENGTH is static, and 0 means it has not been set yet. It is filled from the screen
        // width in pixels once per process, so later rotations do not change it.
        if(ConversationListItem.MAX_LENGTH==0){
            DisplayMetrics metric = new DisplayMetrics();  
            this.getWindowManager().getDefaultDisplay().getMetrics(metric); 
            ConversationListItem.MAX_LENGTH = metric.widthPixels;
        }
        
        LayoutInflater inflater = LayoutInflater.from(this);
	    // Inflated with the list as parent so it gets list layout params. It is added with null
	    // data, so getItemAtPosition(0) returns null for it, and onListItemClick ignores it
	    // because of that.
	    mheaderView = (ConversationHeaderSearchView)inflater.inflate(R.layout.conversation_header_search,mListView,false);
	    mheaderView.enableEdit(false);
        mheaderView.setOnSearchInfoListener(mOnSearchInfoListener);
        mListView.addHeaderView(mheaderView,null,true);

        mListView.setOnCreateContextMenuListener(mConvListOnCreateContextMenuListener);
        mListView.setOnKeyListener(mThreadListKeyListener);

        // The adapter starts with no cursor; rows only appear once the query started in onStart
        // completes.
        initListAdapter();
        mTitle = getString(R.string.app_label);
        mHandler = new Handler();
        Log.e("LOADEMOJI","ConversationList onCreate:"+(System.currentTimeMillis()-mStartTime));
        HelperPeople.init(this);
        StatusbarCb.checkStartStatusbarService(this);
        Log.e("LOADEMOJI","EndTime:"+(System.currentTimeMillis()-MmsApp.mAppStart));
        MessagingPreferenceActivity.reCheckBubbleTheme(this);
        checkSmsApp(this);
        // Deferred by 500 ms on the main handler so these checks run after onCreate returns. Each
        // may show a dialog or change preferences.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                UpdateVersion.checkUpdateWhenStart(ConversationList.this);
                popupChangeLog();
                checkEmojiPkg();
                popupNew();
            }
        }, 500);
        
        // Billing is only queried when the install is not marked as bought and no billing session
        // is active yet. On the result, success saves the purchase status and failure calls
        // buyTest with true.
        boolean buyInApp = HelperPeople.buyTest(this, false);
        if(!buyInApp&&!InappBuy.getInstance(this).isActive()){
            // The public key is set before querying in app billing
            InappBuy.setRSAKey(ConstSetting.mRSAKey);
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    InappBuy.getInstance(ConversationList.this).onInAppBilling();
                    InappBuy.getInstance(ConversationList.this).setFinishedListener(new InappBuy.OnQueryFinishedListener(){
                        public void onFinished(boolean success) {
                            if(success){
                                UpdateVersion.saveStatus(ConversationList.this, success);
                            } else {
                                HelperPeople.buyTest(ConversationList.this, true);
                            }
                        }
                    });
                }
            }, 500);
        }
        
        
        
        // Needs mRootLinear, which is set by addNavbar. The ads listener registered next is
        // removed again in onDestroy.
        applyThemeRes();
        ZeroApi.addClientListener(this);
        
    }
    
    
    /**
     * Only when the emoji plugin is missing does a remote value replace the plugin package name;
     * an empty value or the literal text "null" in any case leaves it as is.
     */
    private void checkEmojiPkg(){
        EmojiParser emojiParser = EmojiParser.getInstance();
        if(!emojiParser.checkPluginInstall()){
            String pkg = TrackerWrapper.getOnlineKeyValue(this, "emoji_pkg");
            if(!TextUtils.isEmpty(pkg)&&!pkg.equalsIgnoreCase("null")){
                ConstSetting.EMOJI_PKG_NAME = pkg;
            }
        }
    }
    
    /**
     * Called before deletes, because on current Android only the default SMS app can write to the
     * SMS provider. When this app is not the default, HelperPeople.setDefaultSms is called to
     * change that.
     */
    public static void checkSmsApp(Context context){
        if(!HelperPeople.checkDefaultSmsApp(context)){
            HelperPeople.setDefaultSms(context);
        }
    }
    
    /**
     * Runs when the not-licensed flag is set or the remote popup_new_all value is "true", in any
     * case. The news index comes from remote config and defaults to 0; a value that is not a
     * number aborts the method.
     */
    private void popupNew(){
        String mNewAll = TrackerWrapper.getOnlineKeyValue(this, "popup_new_all");
        boolean bNewAll = false;
        if(!TextUtils.isEmpty(mNewAll)&&mNewAll.equalsIgnoreCase("true"))bNewAll = true;
        if(getNotLicenseStatus()||bNewAll){
            // Example: index 5 uses key pref_key_not_licensed_5, and its neighbours are _4 and _6.
            int index = 0;
            String newnum = TrackerWrapper.getOnlineKeyValue(this, "new_current_num");
            if(!TextUtils.isEmpty(newnum)&&newnum.length()>0){
                try{
                    index = Integer.parseInt(newnum);
                }catch(Exception ex){
                    return;
                }
            }
            // The keys of the neighbouring indexes are reset along with the current one
            final String key = "pref_key_not_licensed_" + index;
            final String pre_key = "pref_key_not_licensed_" + (index-1);
            final String next_key = "pref_key_not_licensed_" + (index+1);
            // The shown flag is only written from the close listener, so the news appears again on
            // the next launch until the user closes it. Clearing the neighbouring keys lets the
            // news show again when the remote index later moves by one in either direction.
            if(!mPrefs.getBoolean(key,false)){
                String new_content = TrackerWrapper.getOnlineKeyValue(this, "new");
                if(!TextUtils.isEmpty(new_content)&&!new_content.equalsIgnoreCase("null")){
                    final SharedPreferences.Editor editor = mPrefs.edit();
                    AboutUsActivity.popupIosDialog(this, "Good News", new_content);
                    IosPopupDialog.setCloseListener(new IosPopupDialog.OnCloseListener(){
                        @Override
                        public void onClose() {
                            editor.putBoolean(key, true);
                            editor.putBoolean(pre_key, false);
                            editor.putBoolean(next_key, false);
                            editor.commit();
                        }
                    });
                    UpdateVersion.onEventPopupNews(this);
                }
            }else{
                final SharedPreferences.Editor editor = mPrefs.edit();
                editor.putBoolean(pre_key, false);
                editor.putBoolean(next_key, false);
                editor.commit();
            }
        }
    }
    
    /**
     * Clears every default preference, writes the defaults back and rechecks the bubble theme. The
     * dialog cannot be cancelled, and its dismiss listener restarts the whole process, so every
     * screen reloads from the reset settings.
     */
    private void alertCleanData(){
        mPrefs.edit().clear().commit();
        SendingRingCb.initDefaultValue(this);
        MessagingPreferenceActivity.reCheckBubbleTheme(this);
        
        Dialog myDialog = new AlertDialog.Builder(this)
        .setTitle("Free Version now:")
        .setIcon(android.R.drawable.ic_dialog_info)
        .setMessage(R.string.pref_summary_cleansetting_alert)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).create();
        myDialog.setCancelable(false);
        if(myDialog!=null){
            myDialog.show();
        }
        myDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                public void onDismiss(DialogInterface dialog) {
                auto_restart(ConversationList.this);
            }
        }
        );
        
        
    }
    /**
     * The shown flag is keyed by carrier code and the text by app version code. The flag is saved
     * before the popup, so the changelog appears at most once per carrier key; when the remote
     * text is empty, no flag is written and the check is tried again on the next launch.
     */
    private void popupChangeLog(){
        String keyChange = "pref_key_change_popup_" + HelperPeople.getCarrierCode(this);
        if(!mPrefs.contains(keyChange)){
            String content = TrackerWrapper.getOnlineKeyValue(this, "changelog_" + HelperPeople.getAppVersionCode(this));
            if(!TextUtils.isEmpty(content)){
                final SharedPreferences.Editor editor = mPrefs.edit();
                editor.putBoolean(keyChange, true);
                editor.commit();
                AboutUsActivity.popupIosDialog(this, "ChangeLog", content);
            }
        }
    }
    
    /**
     * Storing false also resets the counter used by addNolicenseNum, and storing true logs an
     * event. clearNolicenseNum commits its own editor before this method's editor commits.
     */
    private void noLicensed(boolean notlicensed){
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit= mPrefs.edit();
        edit.putBoolean("pref_key_conv_not_licensed_new", notlicensed);
        if(!notlicensed){
            clearNolicenseNum();
        }else{
            UpdateVersion.onEventNotlicense(this);
        }
        edit.commit();
    }
    private void clearNolicenseNum(){
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit= mPrefs.edit();
        edit.putInt("pref_key_conv_not_licensed_new_num", 0);
        edit.commit();
    }
    /**
     * The check reads the value from before the increment, so the flag is set once the stored
     * count is 11 or more. Example: a stored count of 11 writes 12 and calls noLicensed(true),
     * which sets the flag.
     */
    private void addNolicenseNum(){
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit= mPrefs.edit();
        int num = mPrefs.getInt("pref_key_conv_not_licensed_new_num", 0);
        edit.putInt("pref_key_conv_not_licensed_new_num", num+1);
        if(num>10){
            noLicensed(true);
        }
        edit.commit();
    }
    private boolean getNotLicenseStatus(){
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        return mPrefs.getBoolean("pref_key_conv_not_licensed_new", false);
    }
    private boolean getLicenseStatus(){
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        return mPrefs.getBoolean("pref_key_conv_licensed", false);
    }
    private boolean setLicenseStatus(boolean licensed){
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        return mPrefs.edit().putBoolean("pref_key_conv_licensed", licensed).commit();
    }
    /**
     * Any change in the adapter's content starts a new query. The adapter also receives the row
     * delete clicks and is installed as the recycler listener, so it is told when rows are
     * recycled. The scroll listener installed last records the position that restorePosition uses
     * later.
     */
    private void initListAdapter() {
        mListAdapter = new ConversationListAdapter(this, null);
        mListAdapter.setOnContentChangedListener(mContentChangedListener);
        mListAdapter.setOnDeleteListener(mOnDeleteListener);
        setListAdapter(mListAdapter);
        getListView().setRecyclerListener(mListAdapter);
        initPosition();
    }
    /**
     * Synchronized on the activity. When auto delete is off, the thread check runs on a background
     * thread. Both preference writes are posted to the UI thread, and the check is marked as done
     * whether or not any thread was over the limit.
     */
    public synchronized void runOneTimeStorageLimitCheckForLegacyMessages() {
        // With auto delete on, old message limits are not checked
        if(Recycler.isAutoDeleteEnabled(this)){
            markCheckedMessageLimit();
        }else{
            new Thread(new Runnable() {
                public void run() {
                    if (Recycler.checkForThreadsOverLimit(ConversationList.this)) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 2000);
                    }else{
                        // No thread was over the limit, so auto delete is switched on.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                mPrefs.edit().putBoolean("pref_key_auto_delete",true).commit();
                            }
                        });
                    }
                    
                    runOnUiThread( new Runnable(){
                        public void run() {
                            markCheckedMessageLimit();
                        }
                    });
                }
            }).start();
        }
    }
    
    
    private void markCheckedMessageLimit() {
        mPrefs.edit().putBoolean(CHECKED_MESSAGE_LIMITS, true).commit();
    }
    

    /**
     * Called when the adapter reports a change in its content; querying the list again keeps the
     * rows current.
     */
    private final ConversationListAdapter.OnContentChangedListener mContentChangedListener =
        new ConversationListAdapter.OnContentChangedListener() {
        public void onContentChanged(ConversationListAdapter adapter) {
            startAsyncQuery();
        }
    };

    /**
     * Only starts a new query; the new intent is not kept with setIntent, so getIntent still
     * returns the first one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        startAsyncQuery();
    }

    /**
     * Clears the new-message notification, since the user now sees the list. The draft listener
     * added here is removed in onStop. mNeedToMarkAsSeen is set before the query starts so that
     * the result can act on it.
     */
    @Override
    protected void onStart() {
        super.onStart();

        MessagingNotification.cancelNotification(getApplicationContext(),
                MessagingNotification.NEW_MESSAGE_NOTIFICATION_ID);
        
        DraftCache.getInstance().addOnDraftChangedListener(this);
        mNeedToMarkAsSeen = true;

        startAsyncQuery();
        
        // The contact cache is kept while Conversation.loadingThreads() reports true.
        if (!Conversation.loadingThreads()) {
            Contact.invalidateCache();
        }

    }

    /**
     * Undoes the ZeroApi registration made in onCreate and closes any ad dialog that is still
     * showing for this activity.
     */
    @Override
    protected void onDestroy() {
        
        super.onDestroy();
        System.gc();
        ZeroApi.removeClientListener(this); 
        ZeroApi.cancelPopupAdsDialog(this);
    }

    /**
     * changeCursor(null) closes the old cursor, and onStart queries a new one.
     */
    @Override
    protected void onStop() {
        super.onStop();

        DraftCache.getInstance().removeOnDraftChangedListener(this);

        // Close the cursor in the ListAdapter if the activity stopped.
        mListAdapter.changeCursor(null);
    }

    /**
     * Draft changes may be reported off the main thread. mQueryHandler was built on the main
     * thread in onCreate, so the posted Runnable runs on the main looper.
     */
    public void onDraftChanged(final long threadId, final boolean hasDraft) {
        // Run notifyDataSetChanged() on the main thread.
        mQueryHandler.post(new Runnable() {
            public void run() {
                if (Log.isLoggable("Mms:app", Log.VERBOSE)) {
                    log("onDraftChanged: threadId=" + threadId + ", hasDraft=" + hasDraft);
                }
                mListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The title shows the refreshing text until onQueryComplete sets mTitle back. A
     * SQLiteException is passed to SqliteWrapper instead of being thrown, and in that case the
     * title stays at the refreshing text.
     */
    private void startAsyncQuery() {
        try {
            setTitle(getString(R.string.refreshing));
            Conversation.startQueryForAll(mQueryHandler, THREAD_LIST_QUERY_TOKEN);
        } catch (SQLiteException e) {
            SqliteWrapper.checkSQLiteException(this, e);
        }
    }

    /**
     * The icon is looked up in the current theme under ThemeEle.PREFIX, and the bundled icon is
     * used when the theme lacks one. The title resource is found by its name through
     * getLocalResourceId.
     */
    private void addSnapshot(Menu menu){
        Drawable d1 = HelperPeople.getThemeDrawable(this, "drawable", ThemeEle.PREFIX, "ic_menu_snapshot");
        if(d1==null){
            menu.add(0, ConversationList.MENU_SNAPSHOT, 0,
                     HelperPeople.getLocalResourceId(this, "string", "attach_snapshot"))
                     .setIcon(R.drawable.ic_menu_snapshot);
        }else{
            menu.add(0, ConversationList.MENU_SNAPSHOT, 0,
                     HelperPeople.getLocalResourceId(this, "string", "attach_snapshot"))
                     .setIcon(d1);
        }
    }

    /**
     * Adds the theme item (MENU_THEME), with the theme's own icon when it has one and the default
     * icon otherwise.
     */
    private void addAboutUs(Menu menu){
        Drawable d1 = HelperPeople.getThemeDrawable(this, "drawable", ThemeEle.PREFIX, ThemeEle.THE_MENU_THEME);
        if(d1==null){
            menu.add(0, ConversationList.MENU_THEME, 0,
                     R.string.theme)
                     .setIcon(R.drawable.ic_menu_theme_default);
        }else{
            menu.add(0, ConversationList.MENU_THEME, 0,
                     R.string.theme)
                     .setIcon(d1);
        }
    }
    
    /**
     * Consumes the search request without opening the system search UI; the header view in the
     * list does the searching.
     */
    @Override
    public boolean onSearchRequested() {
        return true;
    }

    /**
     * Uses position 1 because position 0 is the search header. A null item is skipped, and any
     * exception is printed and ignored, so opening settings goes ahead anyway.
     */
    private void saveFirstThread(){
        try{
            Cursor cursor = (Cursor)getListView().getItemAtPosition(1);
            if (cursor != null) {
                Conversation conv = Conversation.from(this, cursor);
                long tid = conv.getThreadId();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putLong("pref_key_conv_first_threadid", tid);
                edit.commit();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Items are added with order 0 in call order: preferences, delete all, mark all read,
     * snapshot, theme, about.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_PREFERENCES, 0, R.string.menu_preferences);
        menu.add(0, MENU_DELETE_ALL, 0, R.string.menu_delete_all_threads);
        menu.add(0, MENU_MARK_ALL_READ, 0, R.string.menu_mark_all_read);
        addSnapshot(menu);
        addAboutUs(menu);
        menu.add(0, MENU_ABOUTUS, 0, R.string.menu_about);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }
    public boolean onPrepareOptionsMenuOld(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case MENU_COMPOSE_NEW:
                createNewMessage();
                break;
            // The first thread's id is saved before settings opens.
            case MENU_PREFERENCES: {
                Intent intent = new Intent(this, MessageSettingActivity.class);
                saveFirstThread();
                startActivityIfNeeded(intent,-1);
                break;
            }
            case MENU_SEARCH:
                onSearchRequested();
                break;
            case MENU_DELETE_ALL:
                // The invalid threadId of -1 means all threads here.
                confirmDeleteThread(this, -1, mQueryHandler);
                break;
            case MENU_MARK_ALL_READ:
                Conversation.markAllConversationsAsSeen(getApplicationContext(),true);
                break;
            case MENU_SNAPSHOT:
                HelperPeople.getInstance(this).doSnapshot(this);
                break;
            case MENU_ABOUTUS:
                Intent i = new Intent(this, AboutUsActivity.class);
                startActivityIfNeeded(i,-1);
                break;
            // Opens settings and then the theme chooser, passing "menu" as the source.
            case MENU_THEME:
                Intent intent = new Intent(this, MessageSettingActivity.class);
                saveFirstThread();
                startActivityIfNeeded(intent,-1);
                ShowChoiceListCb.startThemeSetting(this, "menu");
                break;
            default:
                return true;
        }
        return false;
    }

    /**
     * The position counts the search header, and the header's data is null, so a click on the
     * header opens nothing.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Cursor cursor = (Cursor)getListView().getItemAtPosition(position);
        if (cursor != null) {
            Conversation conv = Conversation.from(this, cursor);
                long tid = conv.getThreadId();
                openThread(tid);
        }
    }

    /**
     * Leaves edit mode first, so the list is normal when the user returns. A thread id of -1 means
     * a new conversation.
     */
    private void createNewMessage() {
        mListView.setMode(BrimeTiaSmsListView.LIST_MODE_NORMAL);
        mApplestyleNav.changeMode(1);
        startActivity(ComposeMessageActivity.createIntent(this, -1));
    }

    /**
     * A thread id of 0 is mapped to -1, so compose treats it as a new conversation.
     */
    private void openThread(long threadId) {
        Log.e("openThread","threadid = "+threadId);
        startActivity(ComposeMessageActivity.createIntent(this, threadId==0?-1:threadId));
    }

    /**
     * ACTION_INSERT_OR_EDIT lets the user choose between a new contact and an existing one. An
     * email address fills the email field; anything else is stored as a mobile number.
     */
    public static Intent createAddContactIntent(String address) {
        // address must be a single recipient
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        if (Telephony.Mms.isEmailAddress(address)) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, address);
        } else {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, address);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        return intent;
    }

    
    /**
     * Uses the adapter cursor's current position, not the position in menuInfo, to choose the
     * conversation. There is no menu when there is no cursor or the cursor is before the first
     * row. The header uses the recipients' names joined with commas.
     */
    private final  View.OnCreateContextMenuListener mConvListOnCreateContextMenuListener =
        new View.OnCreateContextMenuListener() {
        public void onCreateContextMenu(ContextMenu menu, View v,
                ContextMenu.ContextMenuInfo menuInfo) {
            Cursor cursor = mListAdapter.getCursor();
            if (cursor == null || cursor.getPosition() < 0) {
                return;
            }
            Conversation conv = Conversation.from(ConversationList.this, cursor);
            ContactList recipients = conv.getRecipients();
            menu.setHeaderTitle(recipients.formatNames(","));

            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            // Position 0 is the search header
            if(info.position>0){
                menu.add(0, MENU_VIEW, 0, R.string.menu_view);
                // The view-contact and add-contact items only appear for a single recipient, and
                // which one depends on whether that contact is already stored.
                if (recipients.size() == 1) {
                    if (recipients.get(0).existsInDatabase()) {
                        menu.add(0, MENU_VIEW_CONTACT, 0, R.string.menu_view_contact);
                    } else {
                        menu.add(0, MENU_ADD_TO_CONTACTS, 0, R.string.menu_add_to_contacts);
                    }
                }
                menu.add(0, MENU_DELETE, 0, R.string.menu_delete);
            }
            
        }
    };

    /**
     * Uses the same cursor position as the context menu. A delete goes through the locked-message
     * check and confirmation, not straight to deletion. The item is always passed on to super as
     * well.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) { 
        Cursor cursor = mListAdapter.getCursor();
        if (cursor != null && cursor.getPosition() >= 0) {
            Conversation conv = Conversation.from(this, cursor);
            long threadId = conv.getThreadId();
            switch (item.getItemId()) {
                case MENU_DELETE:
                    confirmDeleteThread(this, threadId, mQueryHandler);
                    break;
                case MENU_VIEW:
                    openThread(threadId);
                    break;
                case MENU_VIEW_CONTACT: {
                    Contact contact = conv.getRecipients().get(0);
                    Intent intent = new Intent(Intent.ACTION_VIEW, contact.getUri());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    startActivity(intent);
                    break;
                }
                case MENU_ADD_TO_CONTACTS: {
                    String address = conv.getRecipients().get(0).getNumber();
                    startActivity(createAddContactIntent(address));
                    break;
                }
                default:
                    break;
            }
        }
        
        return super.onContextItemSelected(item);
    }

    /**
     * Shows no dialog itself. It queries for locked messages, and the dialog appears when the
     * handler gets HAVE_LOCKED_MESSAGES_TOKEN, so the handler passed in must handle that token the
     * way ThreadListQueryHandler does. A thread id of -1 stands for all threads.
     */
    public static void confirmDeleteThread(Context context, long threadId, AsyncQueryHandler handler) {
        checkSmsApp(context);
        Conversation.startQueryHaveLockedMessages(handler, threadId, HAVE_LOCKED_MESSAGES_TOKEN);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * deleteAll only picks the message text. When there are no locked messages, the checkbox is
     * hidden and the listener keeps its default of false. Otherwise the listener is given the
     * checkbox's current state and updated on every click.
     */
    public static void confirmDeleteThreadDialog(final DeleteThreadListener listener,  
            boolean deleteAll,
            boolean hasLockedMessages, Context context) {
        View contents = View.inflate(context, R.layout.delete_thread_dialog_view, null);
        TextView msg = (TextView)contents.findViewById(R.id.message);

        msg.setText(deleteAll
                ? R.string.confirm_delete_all_conversations
                        : R.string.confirm_delete_conversation);
        final CheckBox checkbox = (CheckBox)contents.findViewById(R.id.delete_locked);
        if (!hasLockedMessages) {
            checkbox.setVisibility(View.GONE);
        } else {
            listener.setDeleteLockedMessage(checkbox.isChecked());
            checkbox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listener.setDeleteLockedMessage(checkbox.isChecked());
                }
            });
        }
        showDeleteDialog(context,contents,listener);
    }
    /**
     * Any exception while building or showing the dialog is printed and ignored, and then no
     * delete takes place.
     */
    private static void showDeleteDialog(final Context context,View contents,DeleteThreadListener listener){
        try{
            BrimeTiaDialog dialog = new BrimeTiaDialog(context);
            dialog.setPosBtnText(R.string.menu_delete_all);
            dialog.setNevBtnText(android.R.string.cancel);
            dialog.setOnClickListener(listener);
            dialog.show();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Carries one delete request from the dialog to the provider: mThreadId is a thread id, or -1
     * for all threads; mDeleteLockedMessages starts false and is set by the checkbox.
     */
    public static class DeleteThreadListener implements DialogInterface.OnClickListener {
        private boolean mDeleteLockedMessages;
        private final long mThreadId;
        private final AsyncQueryHandler mHandler;
        private final Context mContext;

        public DeleteThreadListener(long threadId, AsyncQueryHandler handler,
                Context context) {
            mThreadId = threadId;
            mHandler = handler;
            mContext = context;
        }

        public void setDeleteLockedMessage(boolean deleteLockedMessages) {
            mDeleteLockedMessages = deleteLockedMessages;
        }

        /**
         * The delete is done inside the Runnable handed to MessageUtils.handleReadReport. Deleting
         * all threads refreshes the whole draft cache, while a single delete only clears that
         * thread's draft flag. Either way the result comes back as DELETE_CONVERSATION_TOKEN, and
         * the dialog is dismissed at once.
         */
        public void onClick(DialogInterface dialog, int whichButton) {
            // 129: read status "deleted without being read"
            MessageUtils.handleReadReport(mContext, mThreadId,
                    129,
                    new Runnable() {
                        public void run() {
                            int token = DELETE_CONVERSATION_TOKEN;
                            if(mThreadId==-1){
                                Conversation.startDeleteAll(mHandler, token,
                                        mDeleteLockedMessages);
                                DraftCache.getInstance().refresh();
                            }else{
                                Conversation.startDelete(mHandler, token,
                                        mDeleteLockedMessages, mThreadId);
                                DraftCache.getInstance().setDraftState(mThreadId, false);
                            }
                        }
                    });
            dialog.dismiss();
        }
    }
    /**
     * getFirstVisiblePosition counts the header, so setting the same saved value brings back the
     * same first row.
     */
    private void restorePosition(){
        if(mListPos>=0)getListView().setSelection(mListPos);
    }
    /**
     * The position is saved only when scrolling goes idle, so a fling does not store the positions
     * it passes on the way.
     */
    private void initPosition(){
       AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    mListPos = getListView().getFirstVisiblePosition();
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
        getListView().setOnScrollListener(listener);
    }

    /**
     * On key down, Delete asks to delete the selected thread. The id>0 test skips both no
     * selection and the header. The key is consumed even when nothing is selected, and other keys
     * fall through.
     */
    private final View.OnKeyListener mThreadListKeyListener = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DEL: {
                        long id = getListView().getSelectedItemId();
                        if (id > 0) {
                            confirmDeleteThread(ConversationList.this, id, mQueryHandler);
                        }
                        return true;
                    }
                }
            }
            return false;
        }
        
    };

    /**
     * Created on the main thread in onCreate, so all its completion callbacks run on the main
     * thread.
     */
    private final class ThreadListQueryHandler extends AsyncQueryHandler {
        public ThreadListQueryHandler(ContentResolver contentResolver) {
            super(contentResolver);
        }

        /**
         * For the thread list, the old cursor is closed by changeCursor and the title is restored.
         * For the locked-message query, the cookie holds the thread id given to
         * startQueryHaveLockedMessages, where -1 means all threads, and a non-empty cursor means
         * locked messages exist. Only the count is needed, so that cursor is closed right away.
         */
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
            case THREAD_LIST_QUERY_TOKEN:
                mListAdapter.changeCursor(cursor);
                mApplestyleNav.getUnreadMessageCount(ConversationList.this);
                setTitle(mTitle);
                // Runs only on the first result after onStart; later requeries from content
                // changes or deletes skip it.
                if (mNeedToMarkAsSeen) {
                    mNeedToMarkAsSeen = false;
                    Conversation.markAllConversationsAsSeen(getApplicationContext());
                    // Delete any obsolete threads.
                    Conversation.asyncDeleteObsoleteThreads(mQueryHandler,
                            DELETE_OBSOLETE_THREADS_TOKEN);
                }
                restorePosition();
                break;

            case HAVE_LOCKED_MESSAGES_TOKEN:
                long threadId = (Long)cookie;
                confirmDeleteThreadDialog(new DeleteThreadListener(threadId, mQueryHandler,
                        ConversationList.this),threadId == -1,
                        cursor != null && cursor.getCount() > 0,
                        ConversationList.this);
                if (cursor != null) {
                    cursor.close();
                }
                break;

            default:
                Log.e(TAG, "onQueryComplete called with unknown token " + token);
            }
        }

        /**
         * Only DELETE_CONVERSATION_TOKEN leads to further work, and the deleted-row count is not
         * used; the result of the obsolete-thread delete is ignored here.
         */
        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            switch (token) {
            case DELETE_CONVERSATION_TOKEN:
                // Make sure the conversation cache reflects the threads in the DB.
                Conversation.init(ConversationList.this);

                // Update the notification for new messages.
                MessagingNotification.nonBlockingUpdateNewMessageIndicator(ConversationList.this, false, false);
                // Update the notification for failed messages.
                MessagingNotification.updateSendFailedNotification(ConversationList.this);
                
                // Make sure the list reflects the delete
                startAsyncQuery();
                break;
            }
        }
    }

    /**
     * Prefixes each message with the calling thread's id, which shows whether a callback ran on
     * the main thread.
     */
    private void log(String format, Object... args) {
        String s = String.format(format, args);
        Log.d(TAG, "[" + Thread.currentThread().getId() + "] " + s);
    }
    // Restart the application
    public static void auto_restart(Context context){
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity.
        Intent intent=new Intent(context,ConversationList.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, and newer
        // Android versions require FLAG_IMMUTABLE or FLAG_MUTABLE to be set.
        PendingIntent restartIntent=PendingIntent.getActivity(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);    
        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // The alarm belongs to AlarmManager, so it still fires about 100 ms later after this
        // process is killed on the next line. The caller never gets control back, so any code
        // after a call to auto_restart does not run.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis()+100,restartIntent);
        android.os.Process.killProcess(android.os.Process.myPid()); 
        System.exit(10);
    }

    /**
     * Rechecks the settings reset and the unread count on every return to the screen. The theme
     * prefix and fonts are static values set at creation, so if either has changed the process
     * restarts before the rest of this method can run. The ad dialog gets the user's day count and
     * the current theme data.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkCleanSetting(false);
        TrackerWrapper.resume(this);
        if(mApplestyleNav!=null){
            mApplestyleNav.getUnreadMessageCount(this);
        }
        if(checkTheme(this)||ConversationListItem.checkFontChanged(this)){
            auto_restart(this);
        }
        ConversationListItem.initConversationFont(this);
        if(!HelperPeople.buyTest(this,false)){
            brimeTiaPopMessage.stopAd(this);
        }
        
        int days = UpdateVersion.getUserDays(this);
        ZeroApi.popupAdsDialog(this,this,days,ZERO_ADS_SMS_TYPE, false, HelperPeople.getCurrentTheme(this),HelperPeople.getThemeNum(this, ConstSetting.THEME_PKG_PREFIX));
        
        UpdateVersion.onEventOpenActivity(this,"conv");
    }
    
    
    /**
     * Pairs with TrackerWrapper.resume in onResume.
     */
    @Override
    public void onPause(){
        super.onPause();
        TrackerWrapper.pause(this);
        brimeTiaPopMessage.checkKeyguard();
    }
    
    
    
    /**
     * The first Back press sends the task to the background instead of finishing, so the activity
     * and its list stay alive; repeated Back events go to super. The stopWhenBackspace call runs
     * on every Back key event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
      switch (keyCode) {
         case KeyEvent.KEYCODE_BACK:{
           	IosCommonUsed.stopWhenBackspace(this);
           }
           break;
      }
      if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
        moveTaskToBack(true);
        return true;
      }
      return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Unlike createAddContactIntent, ACTION_INSERT on the contacts URI always creates a new
     * contact. The email or mobile-number choice is the same.
     */
    public static Intent createAddNewContactIntent(String address){
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        if (Telephony.Mms.isEmailAddress(address)) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, address);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        if (!Telephony.Mms.isEmailAddress(address)) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, address);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        }
        return intent;
    }
    
    /**
     * The background is only themed for the iOS 7 style, and only once the root layout exists.
     */
    private void applyThemeRes(){
        if(SendingRingCb.IsIos7(this)&&mRootLinear!=null){
            applyThemeConvBg(mRootLinear);
        }
    }
    
    /**
     * With the custom background enabled, the order is: the saved image (portrait only), then the
     * theme's background, then white. Without it, the iOS 7 style uses the theme background or
     * white, and any other style keeps the layout's own background.
     */
    public void applyThemeConvBg(View rootView){
        if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_key_conv_bkimage_enable",false)){
            Drawable d = null; 
            Configuration cfg = getResources().getConfiguration();
            if(cfg.orientation==Configuration.ORIENTATION_LANDSCAPE){
                // No custom background image in landscape
            }else{
                d = PictureSelectActivity.getConversationBackDrawable(this,"conv_bk_image.png");
            }
            if(d!=null){
                rootView.setBackgroundDrawable(d);
            }else{
                Drawable d1 = HelperPeople.getThemeDrawable(this, "drawable", ThemeEle.PREFIX, ThemeEle.THE_CONV_BG);
                if(d1==null){
                    rootView.setBackgroundColor(Color.WHITE);
                }else{
                    rootView.setBackgroundDrawable(d1);
                }
            }
        }else if(SendingRingCb.IsIos7(this)){
            Drawable d1 = HelperPeople.getThemeDrawable(this, "drawable", ThemeEle.PREFIX, ThemeEle.THE_CONV_BG);
            if(d1==null){
                rootView.setBackgroundColor(Color.WHITE);
            }else{
                rootView.setBackgroundDrawable(d1);
            }
        }

    }
    /**
     * Package name of the active theme, shared by every instance. setThemeName records it and
     * checkTheme compares against it to detect a change.
     */
    private static String mThemeName = "";
    /**
     * Loaded lazily, and only when the stored name contains a dot, meaning an external theme
     * package; loading also blanks ThemeEle.PREFIX. Example: a stored com.example.theme gives that
     * name and PREFIX "". A name without a dot leaves this empty, so the preference is read again
     * on every call.
     */
    public static String getThemeName(Context ctx){
        if(TextUtils.isEmpty(mThemeName)){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            if(prefs!=null){
              String themeName = prefs.getString("pref_key_theme_name",ThemeEle.DEFAULT);
              if(themeName.contains(".")){
                  mThemeName  = themeName;
                  ThemeEle.PREFIX = "";
              }
            }
        }
        return mThemeName;
    }
    
    /**
     * The stored name becomes ThemeEle.PREFIX, except that a dotted package name blanks it. When
     * the name is empty or that package is not installed, themeNoExist resets it, and the app's
     * own package is recorded instead. Example: com.x.theme not installed resets the preference to
     * DEFAULT and records the app's package.
     */
    private static void setThemeName(Context ctx){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        if(prefs!=null){
           ThemeEle.PREFIX = prefs.getString("pref_key_theme_name",ThemeEle.DEFAULT);
        }
       
        String originalThemeName = ThemeEle.PREFIX;
        if(ThemeEle.PREFIX.contains(".")) ThemeEle.PREFIX = "";
        if(originalThemeName.length()<=0||!HelperPeople.checkApkExist(ctx, originalThemeName)){
            themeNoExist(ctx,originalThemeName);
            originalThemeName = ctx.getPackageName();
        }
        mThemeName = originalThemeName;
        UpdateVersion.onEventUploadEx(ctx, "event_theme_name", "theme", "popuptheme", mThemeName,"");
    }
    
    /**
     * Only a dotted package name is reset; an empty name or a name without a dot leaves the
     * preference and PREFIX as they are.
     */
    private static void themeNoExist(Context context,String pkgName){
         if(!TextUtils.isEmpty(pkgName)&&pkgName.contains(".")){
           SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
           ThemeEle.PREFIX = ThemeEle.DEFAULT;
           prefs.edit().putString("pref_key_theme_name",ThemeEle.DEFAULT).commit(); 
        }
    }
    
    /**
     * Applies the same rules as setThemeName, then compares the result with the previous
     * mThemeName, ignoring case, before storing it. A true result makes onResume restart the
     * process. Unlike setThemeName, no event is uploaded.
     */
    public static boolean checkTheme(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if(prefs!=null){
           ThemeEle.PREFIX = prefs.getString("pref_key_theme_name",ThemeEle.DEFAULT);
        }
       
        String originalThemeName = ThemeEle.PREFIX;
        if(ThemeEle.PREFIX.contains(".")) ThemeEle.PREFIX = "";
        boolean bChanged = false;
        if(originalThemeName.length()<=0||!HelperPeople.checkApkExist(context, originalThemeName)){
            themeNoExist(context,originalThemeName);
            originalThemeName = context.getPackageName();
        }
        if(!originalThemeName.equalsIgnoreCase(mThemeName)){
            bChanged = true;
        }
        mThemeName = originalThemeName;
        
        return bChanged;
    }
    
    

    /**
     * Required by the ZeroApi client interface; nothing is recorded for this callback or the next
     * one.
     */
    @Override
    public void onPostRequest(String url, String appId) {

    }


    @Override
    public void onGetUpdateTime(String appId, long costTime) {

    }


    /**
     * fetch_time is always sent. ret and pkg are only added when ad info came back, and pkg only
     * when the package is not empty.
     */
    @Override
    public void onGetAds(String appId, String adsType, ZeroAdsInfo adsInfo, long costTime) {
        String timeString = HelperPeople.convertFetchStatsTime(costTime);
		
		if (MmsApp.isDebugBuild()) {
			Log.d(TAG, "onGetAds costTime=" + timeString);
		}
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(KEY_FETCH_TIME, timeString);
		if (adsInfo != null) {
		    params.put(KEY_RET, Boolean.toString(adsInfo.mNeedShow));
		    if (!Utils.isStringNull(adsInfo.mAdsPkg)) {
				params.put(KEY_PKG, adsInfo.mAdsPkg);
			}
		}
		addCommonStatsInfo(this, params);
		MobclickAgent.onEvent(this, EVENT_ZERO_FETCH_ADS, params);
    }
    
    
    /**
     * Sends the shown event with the ad's package when known, plus the user's day count and
     * country.
     */
    @Override
    public void onAdsDialogShow(String appId, String adsType, ZeroAdsInfo adsInfo) {
		if (MmsApp.isDebugBuild()) {
			Log.d(TAG, "onAdsDialogShow !!");
		}
		HashMap<String, String> params = new HashMap<String, String>();
		if (adsInfo != null) {
			if (!Utils.isStringNull(adsInfo.mAdsPkg)) {
				params.put(KEY_PKG, adsInfo.mAdsPkg);
			}
		}
		addCommonStatsInfo(this, params);
		MobclickAgent.onEvent(this, EVENT_ZERO_ADS_SHOW, params);
    }


    /**
     * The button label is always sent, and pkg only when known.
     */
    @Override
    public void onAdsDialogClick(String appId, String adsType, ZeroAdsInfo adsInfo, String buttonLabel) {
		if (MmsApp.isDebugBuild()) {
			Log.d(TAG, "onAdsDialogClick: label=" + buttonLabel);
		}
		HashMap<String, String> params = new HashMap<String, String>();
		if (adsInfo != null) {
            if (!Utils.isStringNull(adsInfo.mAdsPkg)) {
                params.put(KEY_PKG, adsInfo.mAdsPkg);
            }
		}
		params.put(KEY_LABEL, buttonLabel);
		addCommonStatsInfo(this, params);
		MobclickAgent.onEvent(this, EVENT_ZERO_ADS_CLICK, params);
		
		//start theme
		if(!buttonLabel.equalsIgnoreCase("custom")){
		    // Any label other than "custom", in any case, opens the theme settings with the label
		    // as the source.
		    ShowChoiceListCb.startThemeSetting(this, buttonLabel);
		}
    }
    /**
     * Adds the user's day count as a decimal string and the country to the map; a null map is left
     * as is.
     */
    private static void addCommonStatsInfo(Context context, HashMap<String, String> params){
        if(params!=null){
            int userdays = UpdateVersion.getUserDays(context);
            String country = UpdateVersion.getCountry(context);
            params.put("newusedays", ""+userdays);
            params.put("country", country);
        }
    }
	/**
	 * Text for the ad dialog's custom button; tapping it opens the theme settings with "popup" as
	 * the source.
	 */
	@Override
	public String getAdsDlgCustomBtnText(){
	    return "More themes";
	}
    @Override
    public void onAdsDlgCustomBtnClick(){
        ShowChoiceListCb.startThemeSetting(this, "popup");
    }
}
