// Stand-in for the maker's theme chooser screen (com.sms.common.thememodule.view): a list of the
// local then online themes, a page of getPageItemNum() at a time, the current theme marked.
package com.sms.common.thememodule.view;

import android.app.Activity;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.keyboard.common.remotemodule.core.utils.SuggestInfoUtils;
import com.sms.common.thememodule.data.SmsThemeInfo;

import java.util.ArrayList;

public abstract class SmsThemeActivity extends Activity {
    private final ArrayList<SmsThemeInfo> mThemes = new ArrayList<SmsThemeInfo>();
    private int mLocalNum;
    private int mShown;
    private String mCurrentTheme = "";
    private BaseAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mThemes.addAll(getLocalBuildInThemeList());
        mLocalNum = mThemes.size();
        mThemes.addAll(getOnlineBuildInThemeList());
        mShown = Math.min(getPageItemNum(), mThemes.size());
        mAdapter = new BaseAdapter() {
            public int getCount() {
                // One more row ("More") while themes remain unshown.
                return mShown < mThemes.size() ? mShown + 1 : mShown;
            }

            public Object getItem(int position) {
                return position < mShown ? mThemes.get(position) : null;
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                if (position >= mShown) {
                    return row("More", null);
                }
                SmsThemeInfo info = mThemes.get(position);
                String pkg = SuggestInfoUtils.getPkgNameFromInstallSource(info.mPkg);
                boolean installed = position < mLocalNum || SuggestInfoUtils.isApkInstalled(parent.getContext(), pkg);
                View v = row((pkg.equals(mCurrentTheme) ? "\u2713 " : "") + info.mTitle, installed ? "installed" : "download");
                ((ImageView)v.findViewWithTag("preview")).setImageURI(Uri.parse(info.mSmallPreview));
                return v;
            }
        };
        ListView list = new ListView(this);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < mShown) {
                    clickItem(mThemes.get(position));
                } else {
                    mShown = Math.min(mShown + getPageItemNum(), mThemes.size());
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        setContentView(list);
    }

    private View row(String title, String hint) {
        float dp = getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding((int)(12 * dp), (int)(8 * dp), (int)(12 * dp), (int)(8 * dp));
        if (hint != null) {
            ImageView preview = new ImageView(this);
            preview.setTag("preview");
            row.addView(preview, new LinearLayout.LayoutParams((int)(36 * dp), (int)(60 * dp)));
        }
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setTypeface(null, title.startsWith("\u2713") ? Typeface.BOLD : Typeface.NORMAL);
        titleView.setPadding((int)(12 * dp), 0, 0, 0);
        row.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (hint != null) {
            TextView hintView = new TextView(this);
            hintView.setText(hint);
            row.addView(hintView);
        }
        return row;
    }

    public void setCurrentTheme(String theme) {
        mCurrentTheme = theme;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    protected abstract ArrayList<SmsThemeInfo> getOnlineBuildInThemeList();

    protected abstract ArrayList<SmsThemeInfo> getLocalBuildInThemeList();

    protected abstract String getAppId();

    protected abstract String getAdsId();

    protected abstract int getPageItemNum();

    protected abstract void clickItem(SmsThemeInfo themeInfo);
}
