package com.beldeno.android.ergonomics;

import android.content.Context;
import android.os.Looper;

import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test users on the backend (stubs/parse-server, which must be running), made through the Parse
 * SDK, and a wait that runs the main looper while background work finishes.
 */
public class BackendUsers {

	public static final String PASSWORD = "secret-1";

	/**
	 * Signs up a new user with a userInfo row, as UserDataFetcher expects; it stays logged in. Only
	 * it can read itself: the user sync reads every user it can read, and the database is kept
	 * between runs.
	 */
	public static String signUp(Context context) throws ParseException {
		return signUp(context, new ParseACL());
	}

	/** The same with that ACL; null leaves the backend's default for new users. */
	public static String signUp(Context context, ParseACL acl) throws ParseException {
		Parse.initialize(context, CONFIG.PARSE_INITIAL_APPLICATION_ID, CONFIG.PARSE_INITIAL_CLIENT_ID);
		ParseUser.logOut();
		String name = "user-" + UUID.randomUUID();
		ParseObject info = new ParseObject("UserInfo");
		info.put("firstName", "Test");
		info.put("lastName", "User");
		info.save();
		ParseUser user = new ParseUser();
		user.setUsername(name);
		user.setPassword(PASSWORD);
		user.setEmail(name + "@example.com");
		user.put("userInfo", info);
		if (acl != null) {
			user.setACL(acl);
		}
		user.signUp();
		return name;
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.nanoTime() + 30000000000L;
		while (!condition.call()) {
			if (System.nanoTime() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}
}
