/*
 * Builds a settings screen by inflating views into one vertical container. Each addGroup appends a
 * group and, optionally, a summary after it. addLine appends lines to a group already returned, so
 * groups appear in call order and their lines in the order they were added.
 */
package com.brimetia.mms.ui.ios;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds the groups of a settings screen: each group is a box of lines in the scrolling
 * container, with an optional summary under it.
 */
public class SettingsController {
    private final LinearLayout mContainer;
    private final LayoutInflater mInflater;

    public SettingsController(LinearLayout container) {
        mContainer = container;
        mInflater = LayoutInflater.from(container.getContext());
    }

    /** Adds an empty group, followed by its summary when there is one. */
    public LinearLayout addGroup(String summary) {
        // Inflated with the container as parent to get its layout params, but attached by hand so
        // that the summary can follow it.
        LinearLayout group = (LinearLayout) mInflater.inflate(My.R.layout.list_container_listview,
                mContainer, false);
        mContainer.addView(group);
        if (!TextUtils.isEmpty(summary)) {
            TextView desc = (TextView) mInflater.inflate(My.R.layout.list_container_descliption,
                    mContainer, false);
            desc.setText(summary);
            mContainer.addView(desc);
        }
        return group;
    }

    /** Adds a line titled title to the group; its footer views start hidden. */
    public View addLine(LinearLayout group, String title) {
        // Inflated against the group so the line gets matching layout params; the caller reveals
        // whichever footer it needs.
        View line = mInflater.inflate(My.R.layout.setting_line, group, false);
        ((TextView) line.findViewById(My.R.id.header)).setText(title);
        group.addView(line);
        return line;
    }
}
