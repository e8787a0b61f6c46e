package com.brimetia.mms.ui;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import static java.util.concurrent.TimeUnit.MILLISECONDS;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClockTmpH7Test {
    @Test
    public void clock() {
        System.err.println("CLK0 " + SystemClock.uptimeMillis());
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        System.err.println("CLK1 " + SystemClock.uptimeMillis());
        ShadowLooper.idleMainLooper(200, MILLISECONDS);
        System.err.println("CLK2 " + SystemClock.uptimeMillis());
        a.getWindow().getDecorView().requestLayout();
        ShadowLooper.idleMainLooper(200, MILLISECONDS);
        System.err.println("CLK3 " + SystemClock.uptimeMillis());
    }
}
