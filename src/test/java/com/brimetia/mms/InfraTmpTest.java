package com.brimetia.mms;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InfraTmpTest {
    @Test
    public void res() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("Messages", app.getString(com.dorrotec.mms.core.R.string.app_label));
        assertEquals(com.dorrotec.mms.core.R.string.app_label, app.getResources().getIdentifier("app_label", "string", app.getPackageName()));
    }
}
