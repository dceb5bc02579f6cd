/*
 * Tests SBNException storage in two places: the local list that OfflineDataManager keeps, and a
 * round trip through a Parse server. In the server tests an exception is saved under a freshly
 * signed-up user and fetched with ParseQueries.getExceptionQuery. The fetched object is rebuilt
 * with SBNException.inflate. Query results arrive in a callback posted to the main looper, so each
 * server test idles that looper in a bounded polling loop before asserting. The last test checks
 * that the query is built for whichever user is logged in at the time it is requested.
 */
package com.beldeno.android.ergonomics.model;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.beldeno.android.ergonomics.BackendUsers;
import com.beldeno.android.ergonomics.SBNActivity;
import com.beldeno.android.ergonomics.data.OfflineDataManager;
import com.beldeno.android.ergonomics.parse.ParseQueries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SBNExceptionTest {

    @Test
    public void offlineCopyIsRemovedByItsCreationTime() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        OfflineDataManager offline = new OfflineDataManager(ctx);
        SBNException kept = new SBNException();
        kept.setDescription("kept");
        // The pause gives the second exception a later creation time than the first, so the two
        // entries can be told apart when removal matches on creation time.
        Thread.sleep(5);
        SBNException uploaded = new SBNException();
        offline.addException(kept);
        offline.addException(uploaded);

        // Removing the second entry must leave only the first; the second has no description, so
        // the description check below shows which entry survived.
        offline.removeException(uploaded);

        List<SBNException> left = offline.getExceptions();
        assertEquals(1, left.size());
        // The description set on the first exception identifies it as the survivor.
        assertEquals("kept", left.get(0).getDescription());
    }

    /**
     * Needs the Parse server (stubs/parse-server). SBNActivity initialises Parse with keys "2"
     * and "1", so this also checks their first values.
     */
    @Test
    public void savedExceptionReadsBackThroughTheExceptionQuery() throws Exception {
        Activity activity = Robolectric.buildActivity(SBNActivity.class).create().get();
        ParseUser user = new ParseUser();
        // The nanoTime suffix gives each run its own username, so signUp does not fail on a name
        // left on the server by an earlier run.
        user.setUsername("inspector" + System.nanoTime());
        user.setPassword("secret");
        user.signUp();
        ParseObject location = new ParseObject("Location");
        location.put("primary", "Plant");
        location.put("secondary", "Line 1");
        location.save();
        // The exception's photo path must point at an existing file, so a three-byte file is
        // written to the cache directory first.
        File photo = new File(activity.getCacheDir(), "guard.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[] {1, 2, 3});
        out.close();

        SBNException exception = new SBNException();
        exception.setDescription("Guard missing");
        exception.setLocationId(location.getObjectId());
        exception.setOwnerId(user.getObjectId());
        exception.setOwnerName("Ann Lee");
        exception.setPriority("2");
        Date due = new Date(1700000000000L);
        exception.setDueDate(due);
        exception.setLat(36.5);
        exception.setLon(-119.5);
        exception.setPhotoPath(photo.getPath());
        // isReady is checked before the save, so a missing field fails here rather than inside the
        // save.
        assertTrue(exception.isReady());
        // A null return from the foreground save counts as failure.
        assertNotNull(exception.saveToParseForeground(activity));

        // The list is final so the anonymous callback can capture it; it stays empty until the
        // callback has run on the main looper.
        final List<ParseObject> found = new ArrayList<ParseObject>();
        ParseQueries.getExceptionQuery().findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                // A query error leaves the list empty, which makes the size check below fail
                // instead of throwing here.
                if (e == null)
                    found.addAll(list);
            }
        });
        // Polls at most 100 times with 100 ms sleeps, about ten seconds. Each round idles the main
        // looper so Robolectric runs the posted callback. The loop stops as soon as a result has
        // arrived.
        for (int i = 0; i < 100 && found.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The user was created in this run and the query follows the logged-in user, so only the
        // one exception saved above may come back.
        assertEquals(1, found.size());

        // inflate builds the location name by joining primary and secondary with " / ". It gives a
        // new exception the OPEN status and an open date, marks the photo as still to be fetched,
        // and leaves history null.
        SBNException back = SBNException.inflate(activity, found.get(0));
        assertEquals("Guard missing", back.getDescription());
        assertEquals("Plant / Line 1", back.getLocationName());
        assertEquals("Ann Lee", back.getOwnerName());
        assertEquals("2", back.getPriority());
        assertEquals("OPEN", back.getStatus());
        assertEquals(due, back.getDueDate());
        // A delta of 0 demands exact equality; -119.5 is exactly representable as a double, so the
        // value read back must match bit for bit.
        assertEquals(-119.5, back.getLon(), 0);
        assertNotNull(back.getOpenDate());
        assertTrue(back.inflatePhotoNeeded());
        assertNull(back.getHistory());
    }

    /** Needs the Parse server. The next user logged in gets the queries with its own filter. */
    @Test
    public void exceptionQueryFollowsTheUserLoggedIn() throws Exception {
        Activity activity = Robolectric.buildActivity(SBNActivity.class).create().get();
        // The first user creates an exception that belongs to it through the "creator" field.
        BackendUsers.signUp(activity, null);
        ParseObject first = new ParseObject("Exception");
        first.put("creator", ParseUser.getCurrentUser());
        first.save();
        // The query is requested once while the first user is logged in. The later request after
        // the second sign-up therefore shows whether the query follows the new user or keeps the
        // first user's filter.
        ParseQueries.getExceptionQuery();
        BackendUsers.signUp(activity);

        final List<List<ParseObject>> answers = new ArrayList<List<ParseObject>>();
        ParseQueries.getExceptionQuery().findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if (e == null)
                    answers.add(list);
            }
        });
        for (int i = 0; i < 100 && answers.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, answers.size());
        // The second user is new and has created nothing, so its query finds nothing even though
        // the first user's exception is on the server.
        assertTrue(answers.get(0).isEmpty());
    }
}
