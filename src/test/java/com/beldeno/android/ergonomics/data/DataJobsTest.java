/*
 * Robolectric tests for the data jobs that run at login and for the offline upload, against a
 * local Parse server. The login jobs covered are the user data fetch, user table initialization,
 * paged user and recommendation sync, and cache warming. setUp builds a plain Activity as the
 * context, signs up a fresh backend user and sets the network check property. Asynchronous jobs
 * report through a RequestCallback: counting turns successes into an AtomicInteger, and waitFor
 * polls that counter through BackendUsers.waitFor. Rows the tests create on the backend are
 * deleted in finally blocks, some of them through master, a REST helper that goes around the
 * client SDK.
 */
package com.beldeno.android.ergonomics.data;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseSession;
import com.parse.ParseUser;
import com.beldeno.android.ergonomics.BackendUsers;
import com.beldeno.android.ergonomics.CONFIG;
import com.beldeno.android.ergonomics.callbacks.RequestCallback;
import com.beldeno.android.ergonomics.manager.RecommendationManager;
import com.beldeno.android.ergonomics.manager.UserManager;
import com.beldeno.android.ergonomics.model.SBNException;
import com.beldeno.android.ergonomics.model.SBNExceptionAction;
import com.beldeno.android.ergonomics.model.SBNRecommendation;
import com.beldeno.android.ergonomics.model.SBNUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login-time data jobs and the offline upload, against stubs/parse-server. */
@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {

	private Activity mActivity;

	@Before
	public void setUp() throws Exception {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		BackendUsers.signUp(mActivity);
		System.setProperty("ergonomics.networkCheckUrl", "http://localhost:1337/parse/functions/networkCheck");
	}

	/** A callback that counts its successes. */
	private static RequestCallback counting(final AtomicInteger successes) {
		// error() does nothing, so a failing job leaves the count at 0 and waitFor never sees a
		// success.
		return new RequestCallback() {
			public void success() {
				successes.incrementAndGet();
			}

			public void error() {
			}
		};
	}

	/** A REST call to stubs/parse-server with the master key; returns the answer's body. */
	private static String master(String method, String path, String body) throws Exception {
		// Every call sends a body, even a DELETE sent with "{}", because setDoOutput and the write
		// below are unconditional.
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:1337/parse/" + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("X-Parse-Application-Id", CONFIG.PARSE_INITIAL_APPLICATION_ID);
		// The master key header lets these calls ignore per-object access rules, so the test can
		// create and delete users it is not signed in as.
		c.setRequestProperty("X-Parse-Master-Key", "masterKey");
		c.setRequestProperty("Content-Type", "application/json");
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes("UTF-8"));
		// The \A delimiter makes Scanner return the whole stream as a single token; an empty body
		// would throw NoSuchElementException.
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	private List<String> storedUserIds() {
		List<String> ids = new ArrayList<String>();
		for (SBNUser u : new UserManager(mActivity).getUsers()) {
			ids.add(u.getObjectId());
		}
		return ids;
	}

	private static void waitFor(final AtomicInteger successes) throws Exception {
		BackendUsers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return successes.get() > 0;
			}
		});
	}

	@Test
	public void userDataFetcherStoresClientInfoLogoAndUserInfo() throws Exception {
		// Gives the current user's userInfo a role and title, so the fetcher has values to store
		// under keys "7" and "8".
		ParseObject info = ParseUser.getCurrentUser().getParseObject("userInfo");
		info.put("roleName", "Evaluator");
		info.put("title", "Ergonomist");
		info.save();
		// A random key keeps this run's ClientInfo row apart from other runs' rows, so the "on"
		// read back can only have come from this one.
		String key = "key-" + UUID.randomUUID();
		byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
		ParseFile logoFile = new ParseFile("logo.png", png);
		logoFile.save();
		ParseObject setting = new ParseObject("ClientInfo");
		setting.put("key", key);
		setting.put("value", "on");
		ParseObject logo = new ParseObject("ClientInfo");
		logo.put("key", "defaultLogoImage");
		// The logo row's value is the uploaded file's URL; the local path read from key "10" must
		// hold exactly the uploaded bytes.
		logo.put("value", logoFile.getUrl());
		ParseObject.saveAll(Arrays.asList(setting, logo));
		try {
			AtomicInteger done = new AtomicInteger();
			new UserDataFetcher(mActivity, counting(done));
			waitFor(done);
		} finally {
			// Runs even if the wait fails, and before any assertion, so the asserts read only what
			// was stored locally.
			ParseObject.deleteAll(Arrays.asList(setting, logo));
		}
		assertEquals("on", LocalData.getString(mActivity, key));
		assertEquals("Test User", LocalData.getString(mActivity, "4"));
		assertEquals("Evaluator", LocalData.getString(mActivity, "7"));
		assertEquals("Ergonomist", LocalData.getString(mActivity, "8"));
		File stored = new File(LocalData.getString(mActivity, "10"));
		assertArrayEquals(png, java.nio.file.Files.readAllBytes(stored.toPath()));
	}

	@Test
	public void databaseLoginInitializerFillsTheUserTableWithOtherUsers() throws Exception {
		// another user, as the backend makes new users
		BackendUsers.signUp(mActivity, null);
		String other = ParseUser.getCurrentUser().getObjectId();
		BackendUsers.signUp(mActivity);
		AtomicInteger done = new AtomicInteger();
		new DatabaseLoginInitializer(mActivity).initialize(counting(done));
		waitFor(done);
		List<String> ids = new ArrayList<String>();
		for (SBNUser u : new UserManager(mActivity).getUsers()) {
			ids.add(u.getObjectId());
		}
		assertTrue(ids.contains(ParseUser.getCurrentUser().getObjectId()));
		assertTrue(ids.contains(other));
	}

	@Test
	public void userSyncReadsEveryPageAndDropsRemovedUsers() throws Exception {
		// more users than the backend's default page of 100, readable by everyone
		String info = ParseUser.getCurrentUser().getParseObject("userInfo").getObjectId();
		StringBuilder make = new StringBuilder();
		for (int i = 0; i < 100; i++) {
			// Each request starts with a comma, and substring(1) below drops the first one,
			// joining 100 POSTs into one batch; each user gets anonymous authData with a random
			// id.
			make.append(",{\"method\":\"POST\",\"path\":\"/parse/users\",\"body\":{\"authData\":{\"anonymous\":{\"id\":\""
					+ UUID.randomUUID() + "\"}},\"userInfo\":{\"__type\":\"Pointer\",\"className\":\"UserInfo\",\"objectId\":\"" + info + "\"}}}");
		}
		// Every objectId in the batch answer is captured in order, giving made one id per created
		// user and delete one DELETE request per id.
		Matcher m = Pattern.compile("\"objectId\":\"(\\w+)\"").matcher(master("POST", "batch", "{\"requests\":[" + make.substring(1) + "]}"));
		List<String> made = new ArrayList<String>();
		StringBuilder delete = new StringBuilder();
		while (m.find()) {
			made.add(m.group(1));
			delete.append(",{\"method\":\"DELETE\",\"path\":\"/parse/users/" + m.group(1) + "\"}");
		}
		UserManager users = new UserManager(mActivity);
		try {
			// getRemoteInForeground runs the sync on this thread and returns whether it succeeded;
			// the first run must store all the new ids.
			assertTrue(users.getRemoteInForeground());
			assertTrue(storedUserIds().containsAll(made));
			// One user is removed on the backend and a second sync runs; the drop and the other 99
			// are checked after cleanup, from the local table.
			master("DELETE", "users/" + made.get(0), "{}");
			assertTrue(users.getRemoteInForeground());
		} finally {
			master("POST", "batch", "{\"requests\":[" + delete.substring(1) + "]}");
		}
		assertFalse(storedUserIds().contains(made.get(0)));
		assertTrue(storedUserIds().containsAll(made.subList(1, 100)));
	}

	@Test
	public void recommendationSyncReadsPastTheFirstPageAndDropsRemovedRows() throws Exception {
		// A random prefix keeps these titles apart from rows of other runs.
		String run = "rec-" + UUID.randomUUID();
		List<ParseObject> made = new ArrayList<ParseObject>();
		// i runs from 0 to 1000 inclusive, making 1001 rows whose titles end -0000 to -1000
		// through the %04d format.
		for (int i = 0; i <= 1000; i++) {
			ParseObject r = new ParseObject("Recommendation");
			r.put("recommendationTitle", run + String.format("-%04d", i));
			r.put("recommendationText", "Raise the monitor");
			r.put("recommendationCategory", "Monitor");
			made.add(r);
		}
		// the last title is also made last
		ParseObject.saveAll(made.subList(0, 1000));
		made.get(1000).save();
		RecommendationManager recommendations = new RecommendationManager(mActivity);
		try {
			assertTrue(recommendations.getRemoteInForeground());
			// remove(0) takes the first row out of made before deleting it on the backend, so the
			// finally block deletes only the 1000 rows still there.
			made.remove(0).delete();
			assertTrue(recommendations.getRemoteInForeground());
		} finally {
			ParseObject.deleteAll(made);
		}
		List<String> titles = new ArrayList<String>();
		for (SBNRecommendation r : recommendations.getRecommendations()) {
			titles.add(r.getTitle());
		}
		// -0000 must be gone after the second sync, while -0001 and the separately saved -1000
		// must remain.
		assertFalse(titles.contains(run + "-0000"));
		assertTrue(titles.contains(run + "-0001"));
		assertTrue(titles.contains(run + "-1000"));
	}

	@Test
	public void cacheWarmerSucceedsOnceItsThreeQueriesAnswer() throws Exception {
		AtomicInteger done = new AtomicInteger();
		new CacheWarmer(mActivity).doWarmUps(counting(done));
		waitFor(done);
		// After the first success, the half-second pause and the main looper drain let any later
		// callback arrive, and a second success would fail the check for exactly 1.
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, done.get());
	}

	@Test
	public void cacheWarmerReportsAFailedQueryOnce() throws Exception {
		// the session is ended on the backend (as from another device), so it no longer answers
		bolts.Task<ParseSession> session = ParseSession.getCurrentSessionInBackground();
		session.waitForCompletion();
		session.getResult().delete();
		final AtomicInteger errors = new AtomicInteger();
		new CacheWarmer(mActivity).doWarmUps(new RequestCallback() {
			public void success() {
				// a success makes the count wrong
				errors.addAndGet(100);
			}

			public void error() {
				errors.incrementAndGet();
			}
		});
		// Returns on the first error; the pause and the looper drain then let any further error or
		// success land before the count is checked.
		waitFor(errors);
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, errors.get());
	}

	@Test
	public void uploadAllSendsTheOfflineExceptionsAndActions() throws Exception {
		final OfflineDataManager offline = new OfflineDataManager(mActivity);
		// A random description lets the query below find this run's uploaded row.
		String description = "leak-" + UUID.randomUUID();
		SBNException exception = new SBNException();
		exception.setDescription(description);
		offline.addException(exception);
		offline.addExceptionAction(new SBNExceptionAction());

		new OfflineDataSyncer(mActivity).uploadAll();
		BackendUsers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return offline.getExceptions().isEmpty() && offline.getExceptionActions().isEmpty();
			}
		});
		ParseObject saved = new ParseQuery<ParseObject>("Exception").whereEqualTo("description", description).getFirst();
		// The uploaded row's creator pointer must be the signed-up user.
		assertEquals(ParseUser.getCurrentUser().getObjectId(), saved.getParseObject("creator").getObjectId());
	}

	@Test
	public void uploadAllWithoutNetworkKeepsThem() {
		OfflineDataManager offline = new OfflineDataManager(mActivity);
		offline.addException(new SBNException());
		// The network is taken away after queueing, so uploadAll shows the wireless toast and the
		// one exception stays queued; the checks run at once, without waiting.
		shadowOf((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		new OfflineDataSyncer(mActivity).uploadAll();
		assertEquals("In order to upload Exceptions you need to be on the wireless network.",
				ShadowToast.getTextOfLatestToast());
		assertEquals(1, offline.getExceptions().size());
	}
}
