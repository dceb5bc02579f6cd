/*
 * Robolectric checks of LocalData's defaults: Parse keys "2" and "1" read as CONFIG's initial ids
 * until they are written; missing keys give null, 0, false or the caller's default; and writing
 * null clears a stored value.
 */
package com.beldeno.android.ergonomics.data;

import android.content.Context;

import com.beldeno.android.ergonomics.CONFIG;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

    private final Context c = RuntimeEnvironment.getApplication();

    @Test
    public void parseKeysStartFromConfigUntilWritten() {
        assertEquals(CONFIG.PARSE_INITIAL_APPLICATION_ID, LocalData.getString(c, "2"));
        assertEquals(CONFIG.PARSE_INITIAL_CLIENT_ID, LocalData.getString(c, "1"));
        LocalData.setString(c, "1", "written");
        assertEquals("written", LocalData.getString(c, "1"));
    }

    @Test
    public void missingValuesGiveTheCallersDefaults() {
        assertNull(LocalData.getString(c, "9"));
        assertEquals("Unknown", LocalData.getString(c, "completionDate", "Unknown"));
        assertEquals(0, LocalData.getInt(c, "draftCount"));
        assertEquals(0, LocalData.getLong(c, "12"));
        assertFalse(LocalData.getBoolean(c, "11"));
        LocalData.setString(c, "10", "/logo.png");
        // Writing "/logo.png" first and then null shows that null removes the earlier value rather
        // than being ignored.
        LocalData.setString(c, "10", null);
        assertNull(LocalData.getString(c, "10"));
    }
}
