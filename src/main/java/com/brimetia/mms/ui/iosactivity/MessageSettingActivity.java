/*
 * Builds a settings screen out of resource-named setting groups and sets up in-app billing when a
 * purchase check fails. setupViews sets the title, may start the shared InappBuy instance, then
 * posts two batches of items to be added later. onActivityResult passes billing results to that
 * instance's helper, and onDestroy releases the instance. The static helpers read online key
 * values and fall back to built-in defaults when a value is empty.
 */
package com.brimetia.mms.ui.iosactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.common.inbuymodule.InappBuy;
import com.android.common.inbuymodule.TrackerWrapper;
import com.android.common.inbuymodule.UpdateVersion;
import com.android.common.inbuymodule.bill.IabHelper;
import com.dorrotec.mms.core.R;
import com.brimetia.mms.ConstSetting;
import com.brimetia.mms.ui.ios.SettingsController;
import com.brimetia.mms.util.HelperPeople;
import com.umeng.analytics.MobclickAgent;

public class MessageSettingActivity extends IosCommonSettingActivity {
	private final static String TAG = "InappBuy";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initView1() {
		SettingsController controller = getController();

		// When buyTest returns true the bubble-style group is added with its summary; otherwise
		// the purchase group is shown with the pro summary.
		if (HelperPeople.buyTest(this, false)) {
			addSettingItem(
					controller,
					HelperPeople.getLocalResourceId(this, "array",
							"iphone_relative"),
					getString(HelperPeople.getLocalResourceId(this, "string",
							"pref_summary_bubble_style")));
		} else {
			addSettingItem(
					controller,
					HelperPeople.getLocalResourceId(this, "array",
							"iphone_relative_buy"),
					getString(R.string.pref_summary_buy_pro));
		}

		HelperPeople.getStatusbarInfo(this);
		
		addSettingItem(
				controller,
				HelperPeople.getLocalResourceId(this, "array", "iphone_emoji"),
				null);
	}

	private void initView2() {
		SettingsController controller = getController();

		// The three groups are added in order, each with a summary string looked up by resource
		// name rather than by a generated id.
		addSettingItem(
				controller,
				HelperPeople.getLocalResourceId(this, "array",
						"base_send_receive"),
				HelperPeople
						.getLocalResourceString(this, "string",
								"pref_send_receive_notification_desc"));
		
		addSettingItem(
				controller,
				HelperPeople.getLocalResourceId(this, "array",
						"base_message_setting"),
				HelperPeople.getLocalResourceString(this, "string",
						"pref_mms_sms_message_desc"));
		
		addSettingItem(
				controller,
				HelperPeople.getLocalResourceId(this, "array",
						"base_extra_setting"),
				HelperPeople
						.getLocalResourceString(this, "string",
								"pref_extra_template_timestamp_desc"));

	}

	@Override
	protected void setupViews() {
        setTitle(HelperPeople.getLocalResourceId(this, "string",
				"preferences_title"));

		// Billing starts only when the purchase check fails and the shared InappBuy instance is
		// not already active, so reopening the screen does not start it twice. The RSA key is set
		// before onInAppBilling is called.
		boolean test = HelperPeople.buyTest(this, true);
		if (!test) {

			if (!InappBuy.getInstance(MessageSettingActivity.this).isActive()) {
				InappBuy.setRSAKey(ConstSetting.mRSAKey);
				InappBuy.getInstance(MessageSettingActivity.this)
						.onInAppBilling();
				InappBuy.getInstance(MessageSettingActivity.this)
						.setFinishedListener("preferences_title");
			}

		}

		// Both handlers post to the current thread's looper, so the items are added after
		// setupViews returns. The first group comes at 200 ms and the second at 1200 ms, which
		// keeps them in that order.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				initView1();
			}
		}, 200);

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				initView2();
			}
		}, 1200);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume in onResume so the analytics session for this screen
		// is opened and closed.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		UpdateVersion.onEventOpenActivity(this, "setting");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs whether or not setupViews started billing.
		InappBuy.getInstance(this).dispose();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 10001 is looked at. Results with any other code are neither handled
		// here nor passed to super.
		if (requestCode == 10001) {
			Log.e(TAG, "onActivityResult(" + requestCode + "," + resultCode
					+ "," + data);

			IabHelper mHelper = InappBuy.getInstance(this).getHelper();
			// Pass on the activity result to the helper for handling
			if (mHelper == null)
				return;

			// A false return means the billing helper did not use the result, so it goes on to the
			// superclass.
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so handle it ourselves (here's where you'd
				// perform any handling of activity results not related to
				// in-app
				// billing...
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d(TAG, "onActivityResult handled by IABUtil.");
			}
		}
	}

	/************************************************* for ad ********************************************************/

	public static void loadAdViewFirst(Context context, View adView) {
	}

	public static String getDefaultTitle(Context context) {
		// The online value is used when it is non-empty; otherwise the built-in title is returned.
		String title = TrackerWrapper.getOnlineKeyValue(context,
				"gift_default_pkg_title");
		if (title.length() <= 0) {
			title = "Emoji Keyboard";
		}

		return title;
	}

	public static String getDefaultPkg(Context context) {
		String pkg = TrackerWrapper.getOnlineKeyValue(context,
				"gift_default_package");
		if (pkg.length() <= 0) {
			pkg = "com.dorrotec.emoji.kitkat&referrer=utm_source%messaging7";
		}
		
		return pkg;
	}
	
	public static boolean checkYhEnable(Context context) {
		String yhEnable = TrackerWrapper.getOnlineKeyValue(context,
				"yh_enable_gift");
		// Enabled by default: only the text "false" in any case, for example "FALSE", turns it
		// off, while "no" still returns true.
		if (TextUtils.isEmpty(yhEnable) || !yhEnable.equalsIgnoreCase("false")) {
			return true;
		}
		
		return false;
	}

	public static boolean checkYhTextLinkEnable(Context context) {
		String yhEnable = TrackerWrapper.getOnlineKeyValue(context,
				"yh_enable_textlink_popup");
		// This is the opposite rule to checkYhEnable: an empty value or "true" turns it on, and
		// any other value such as "yes" turns it off.
		if (TextUtils.isEmpty(yhEnable) || yhEnable.equalsIgnoreCase("true")) {
			return true;
		}
		
		return false;
	}
	
	public static boolean checkYhComposeTextLinkEnable(Context context) {
		String yhEnable = TrackerWrapper.getOnlineKeyValue(context,
				"yh_enable_textlink_compose");
		// Same rule as checkYhTextLinkEnable, but read from the compose key.
		if (TextUtils.isEmpty(yhEnable) || yhEnable.equalsIgnoreCase("true")) {
			return true;
		}
		
		return false;
	}
	
}
