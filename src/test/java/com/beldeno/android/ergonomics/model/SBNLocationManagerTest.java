/*
 * Stores three location rows through SQLiteLocationDataSource and checks SBNLocationManager
 * against them: row count, lookup of an object id by location and of a location by object id, and
 * deletion. It also checks the nested map that LocationTree.refreshTree builds from the same
 * stored rows.
 */
package com.beldeno.android.ergonomics.model;

import android.content.ContentValues;
import android.content.Context;

import com.beldeno.android.ergonomics.model.sqlite.SQLiteLocationDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SBNLocationManagerTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Builds one row for the location table from its four columns. A missing level is passed as an
     * empty string, as the rows below do, not as null.
     */
    private static ContentValues row(String objectId, String p, String s, String t) {
        ContentValues cv = new ContentValues();
        cv.put("p_object_id", objectId);
        cv.put("primary_loc", p);
        cv.put("secondary_loc", s);
        cv.put("tertiary_loc", t);
        return cv;
    }

    @Test
    public void storedLocationsFeedTheTreeAndTheLookups() {
        new SQLiteLocationDataSource(ctx).runLocationInserts(Arrays.asList(
                row("a1", "Plant", "Line 1", "Cell 3"), row("a2", "Plant", "Line 2", ""), row("b1", "Office", "", "")));
        SBNLocationManager manager = new SBNLocationManager(ctx);
        assertEquals(3, manager.countLocations());

        // The map goes from primary name to secondary name to a list of tertiary names. An empty
        // tertiary gives an empty list, and a primary whose secondary is empty gives an empty
        // inner map.
        Map<String, Map<String, List>> tree = LocationTree.getInstance().refreshTree(ctx);
        assertEquals(Arrays.asList("Cell 3"), tree.get("Plant").get("Line 1"));
        assertTrue(tree.get("Plant").get("Line 2").isEmpty());
        assertTrue(tree.get("Office").isEmpty());

        // A location read from Parse with a missing level finds the row stored with an empty one.
        assertEquals("a2", manager.getObjectId(new SBNLocation("Plant", "Line 2", null)));
        // No row has that secondary level, so the lookup returns null rather than a partial match
        // on the primary.
        assertNull(manager.getObjectId(new SBNLocation("Plant", "Line 9", "")));
        // format joins the non-empty levels with " / ", so the empty tertiary adds nothing.
        assertEquals("Plant / Line 2", manager.getByObjectId("a2").format());
        assertNull(manager.getByObjectId("zz"));

        // After deleting every row, both the count and the full list must be empty.
        manager.deleteAllLocations();
        assertEquals(0, manager.countLocations());
        assertTrue(manager.allLocations().isEmpty());
    }
}
