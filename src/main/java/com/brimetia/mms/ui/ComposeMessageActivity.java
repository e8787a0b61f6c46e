package com.brimetia.mms.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ComposeMessageActivity extends Activity {
    public static Intent createIntent(Context context, long threadId) {
        throw new UnsupportedOperationException("issue 5");
    }
}
