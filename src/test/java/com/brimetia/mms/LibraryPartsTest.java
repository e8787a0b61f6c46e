/*
 * Checks two library behaviours under Robolectric. After the application starts, My.R should hold
 * the same values as the core R. Log should write every level under the single tag Log.LOGTAG.
 */
package com.brimetia.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.brimetia.mms.ui.ios.My;
import com.brimetia.mms.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    @Test
    public void appStartRemapsMyRIdsByNameAndZeroesMissingOnes() {
        RuntimeEnvironment.getApplication();
        assertEquals(com.dorrotec.mms.core.R.layout.iphone_dlg, My.R.layout.iphone_dlg);
        assertEquals(com.dorrotec.mms.core.R.id.title_view, My.R.id.title_view);
        assertNotEquals(My.R.id.title_view, My.R.id.popup_time);
        // A name with no matching resource is expected to read as 0.
        assertEquals(0, My.R.drawable.baidu);
    }

    @Test
    public void logWritesUnderOneTag() {
        Log.v("verbose line");
        Log.e("error line");
        // Entries come back in call order, so index 0 is the verbose line and index 1 the error
        // line.
        assertEquals("verbose line", ShadowLog.getLogsForTag(Log.LOGTAG).get(0).msg);
        assertEquals(android.util.Log.ERROR, ShadowLog.getLogsForTag(Log.LOGTAG).get(1).type);
    }
}
