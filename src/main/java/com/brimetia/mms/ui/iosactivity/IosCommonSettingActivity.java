/*
 * Base activity for the settings screens. onCreate sets up the frame, the back button and the
 * SettingsController, then calls setupViews, so subclasses can use getController there.
 * addSettingItem turns each array row into a switch or a text line bound to the default shared
 * preferences. Every change is written at once and then passed to onSettingChanged, which may
 * record the trial's start.
 */
package com.brimetia.mms.ui.iosactivity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimetia.mms.ui.cb.SendingRingCb;
import com.brimetia.mms.ui.ios.IPhoneDialog;
import com.brimetia.mms.ui.ios.My;
import com.brimetia.mms.ui.ios.SettingsController;
import com.brimetia.mms.util.HelperPeople;

import java.util.Arrays;
import java.util.List;

/**
 * iOS-style settings screen: a navigation bar with the title and a back button over scrolling
 * groups. Subclasses add their groups in setupViews, from string-arrays of "pref_key|Title" rows.
 */
public abstract class IosCommonSettingActivity extends Activity {
    /**
     * Stored once by onSettingChanged, as a time in milliseconds.
     */
    private static final String TRIAL_DATE_KEY = "pref_key_changed_settings_date";
    // The one string preference; every other row is a switch.
    private static final String TEXT_KEY = "pref_key_signature_content";
    // Switches whose readers default to on; the others default to off.
    private static final List<String> DEFAULT_ON = Arrays.asList("pref_key_enable_notifications",
            "pref_key_popup_enable", "pref_key_auto_pop_message_markread",
            "pref_key_emoji_enable", "pref_key_ios7_style");

    private SettingsController mController;
    private TextView mTitleView;
    private SharedPreferences mPrefs;

    protected abstract void setupViews();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as the framework requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(My.R.layout.ios_abs_setting_activity);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        mTitleView = (TextView) findViewById(My.R.id.ios_title);
        findViewById(My.R.id.buttonLeft).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // Created before setupViews, because subclasses add their groups through it.
        mController = new SettingsController((LinearLayout) findViewById(My.R.id.mainContainer));
        setupViews();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    public SettingsController getController() {
        return mController;
    }

    /** Adds one group with a line per row of the array, and the summary under it. */
    public void addSettingItem(SettingsController controller, int arrayId, String summary) {
        LinearLayout group = controller.addGroup(summary);
        for (String row : getResources().getStringArray(arrayId)) {
            // Splits on a literal pipe: "pref_key_x|Sound" gives the key pref_key_x and the title
            // Sound. A row without a pipe has no parts[1], and indexing it throws.
            String[] parts = row.split("\\|");
            View line = controller.addLine(group, parts[1]);
            // Only the signature key gets a text line; every other key becomes a switch.
            if (TEXT_KEY.equals(parts[0])) {
                addTextLine(line, parts[0], parts[1]);
            } else {
                addSwitchLine(line, parts[0]);
            }
        }
    }

    private void addSwitchLine(View line, final String key) {
        CompoundButton toggle = (CompoundButton) line.findViewById(My.R.id.toggleButton1);
        toggle.setVisibility(View.VISIBLE);
        // setChecked runs before the listener is attached, so showing the stored value writes
        // nothing back.
        toggle.setChecked(mPrefs.getBoolean(key, DEFAULT_ON.contains(key)));
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // commit writes synchronously, so the preference is already saved when
                // onSettingChanged runs.
                mPrefs.edit().putBoolean(key, isChecked).commit();
                onSettingChanged(IosCommonSettingActivity.this);
            }
        });
    }

    // The value shows at the end of the line; tapping the line prompts for a new one.
    private void addTextLine(View line, final String key, final String title) {
        final TextView value = (TextView) line.findViewById(My.R.id.text_footer);
        value.setVisibility(View.VISIBLE);
        // An unset signature shows as empty.
        value.setText(mPrefs.getString(key, ""));
        line.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A fresh editor on each tap, seeded from the shown value, so a cancelled edit
                // leaves both the preference and the label as they were.
                final EditText edit = new EditText(IosCommonSettingActivity.this);
                edit.setText(value.getText());
                new IPhoneDialog.BuilderEx(IosCommonSettingActivity.this).setTitle(title)
                        .setView(edit)
                        .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                            public void onClick(View v) {
                                // Saved before the label changes; the dialog then closes itself,
                                // because auto-dismiss is on by default.
                                mPrefs.edit().putString(key, edit.getText().toString()).commit();
                                value.setText(edit.getText());
                                onSettingChanged(IosCommonSettingActivity.this);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null).show();
            }
        });
    }

    /**
     * The first change made while unpaid (a settings row, or a chosen theme) dates the trial that
     * ConversationList counts.
     */
    public static void onSettingChanged(Context context) {
        // Stamps only when the app is not bought and no date is stored yet. The first change
        // therefore sets the time, later changes leave it alone, and a bought app never stamps.
        // buyTest may answer from its cached value.
        if (!HelperPeople.buyTest(context, false)
                && !PreferenceManager.getDefaultSharedPreferences(context).contains(TRIAL_DATE_KEY)) {
            // The current time in milliseconds since the epoch.
            SendingRingCb.setLongKey(context, TRIAL_DATE_KEY, System.currentTimeMillis());
        }
    }
}
