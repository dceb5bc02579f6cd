package com.beldeno.android.ergonomics.data;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.beldeno.android.ergonomics.BackendUsers;
import com.beldeno.android.ergonomics.callbacks.RequestCallback;
import com.beldeno.android.ergonomics.manager.UserManager;
import com.beldeno.android.ergonomics.model.SBNException;
import com.beldeno.android.ergonomics.model.SBNExceptionAction;
import com.beldeno.android.ergonomics.model.SBNUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
		return new RequestCallback() {
			public void success() {
				successes.incrementAndGet();
			}

			public void error() {
			}
		};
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
		ParseObject info = ParseUser.getCurrentUser().getParseObject("userInfo");
		info.put("roleName", "Evaluator");
		info.put("title", "Ergonomist");
		info.save();
		String key = "key-" + UUID.randomUUID();
		byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
		ParseFile logoFile = new ParseFile("logo.png", png);
		logoFile.save();
		ParseObject setting = new ParseObject("ClientInfo");
		setting.put("key", key);
		setting.put("value", "on");
		ParseObject logo = new ParseObject("ClientInfo");
		logo.put("key", "defaultLogoImage");
		logo.put("value", logoFile.getUrl());
		ParseObject.saveAll(Arrays.asList(setting, logo));
		try {
			AtomicInteger done = new AtomicInteger();
			new UserDataFetcher(mActivity, counting(done));
			waitFor(done);
		} finally {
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
	public void cacheWarmerSucceedsOnceItsThreeQueriesAnswer() throws Exception {
		AtomicInteger done = new AtomicInteger();
		new CacheWarmer(mActivity).doWarmUps(counting(done));
		waitFor(done);
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, done.get());
	}

	@Test
	public void uploadAllSendsTheOfflineExceptionsAndActions() throws Exception {
		final OfflineDataManager offline = new OfflineDataManager(mActivity);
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
		assertEquals(ParseUser.getCurrentUser().getObjectId(), saved.getParseObject("creator").getObjectId());
	}

	@Test
	public void uploadAllWithoutNetworkKeepsThem() {
		OfflineDataManager offline = new OfflineDataManager(mActivity);
		offline.addException(new SBNException());
		shadowOf((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		new OfflineDataSyncer(mActivity).uploadAll();
		assertEquals("In order to upload Exceptions you need to be on the wireless network.",
				ShadowToast.getTextOfLatestToast());
		assertEquals(1, offline.getExceptions().size());
	}
}
