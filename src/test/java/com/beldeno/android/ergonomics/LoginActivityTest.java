/*
 * Logs in to the Parse backend through LoginActivity's form. setUp signs up a fresh user and then
 * logs out, so each test starts at a login screen that stays open. Good credentials start
 * MainActivity and store the user's name; bad or empty ones only show a toast. The forgot-password
 * tests point the system property ergonomics.passwordRecoveryUrl at a service and check the toast
 * for its reply, or for a read timeout when it stays silent.
 */
package com.beldeno.android.ergonomics;

import android.content.Intent;
import android.widget.EditText;

import com.parse.ParseUser;
import com.beldeno.android.ergonomics.data.LocalData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The login start against the backend (stubs/parse-server must be running). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * The username BackendUsers.signUp returns; its password is BackendUsers.PASSWORD.
	 */
	private String mUsername;
	private LoginActivity mLogin;

	@Before
	public void setUp() throws Exception {
		mUsername = BackendUsers.signUp(RuntimeEnvironment.getApplication());
		// Without this logout, LoginActivity would start the dashboard at once, as the second half
		// of the first test shows.
		ParseUser.logOut();
		mLogin = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/**
	 * Fills both fields and presses login; any toast or started activity is left for the caller to
	 * check.
	 */
	private void logIn(String username, String password) {
		((EditText) mLogin.findViewById(R.id.username)).setText(username);
		((EditText) mLogin.findViewById(R.id.password)).setText(password);
		mLogin.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void goodLoginLoadsTheUserAndOpensTheDashboard() throws Exception {
		logIn(mUsername, BackendUsers.PASSWORD);
		// Login finishes asynchronously, so the test polls until some activity has been started.
		BackendUsers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(mLogin).peekNextStartedActivity() != null;
			}
		});
		Intent started = shadowOf(mLogin).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(mUsername, ParseUser.getCurrentUser().getUsername());
		// UserDataFetcher stored the userInfo name
		assertEquals("Test User", LocalData.getString(mLogin, "4"));
		// The dashboard is set up with the login's own intent.
		Robolectric.buildActivity(MainActivity.class, started).setup();

		// a logged-in user goes straight on
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		logIn(mUsername, "wrong");
		// A failed login only shows a toast, so the test polls for it.
		BackendUsers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("Invalid username/password.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(mLogin).getNextStartedActivity());
		// A refused login leaves no current user.
		assertNull(ParseUser.getCurrentUser());
	}

	@Test
	public void emptyFieldIsRefused() {
		// The empty password is reported first; the toast is read right after the click, without
		// waiting.
		logIn(mUsername, "");
		assertEquals("Please enter your password.", ShadowToast.getTextOfLatestToast());
		logIn("", BackendUsers.PASSWORD);
		assertEquals("Please enter your user name.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(mLogin).getNextStartedActivity());
	}

	@Test
	public void forgotPasswordShowsTheServiceAnswer() throws Exception {
		// The URL is read from this system property, so it can point at the local backend's reset
		// endpoint.
		System.setProperty("ergonomics.passwordRecoveryUrl",
				"http://localhost:1337/api/v1/core/user/reset_password_for_username/");
		((EditText) mLogin.findViewById(R.id.username)).setText(mUsername);
		mLogin.findViewById(R.id.forgot_password_btn).performClick();
		BackendUsers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		// The toast shows the service's answer as given, here "OK".
		assertEquals("OK", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forgotPasswordGivesUpOnASilentService() throws Exception {
		// a service that takes the connection but never answers
		ServerSocket silent = new ServerSocket(0);
		// The previous value is kept so the finally block can restore it for the other tests.
		String url = System.getProperty("ergonomics.passwordRecoveryUrl");
		// Port 0 gives a free port. The socket accepts connections but never answers, so the
		// request ends in a read timeout and its message becomes the toast.
		System.setProperty("ergonomics.passwordRecoveryUrl", "http://localhost:" + silent.getLocalPort() + "/");
		try {
			((EditText) mLogin.findViewById(R.id.username)).setText(mUsername);
			mLogin.findViewById(R.id.forgot_password_btn).performClick();
			BackendUsers.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowToast.getTextOfLatestToast() != null;
				}
			});
			assertEquals("Read timed out", ShadowToast.getTextOfLatestToast());
		} finally {
			System.setProperty("ergonomics.passwordRecoveryUrl", url);
			silent.close();
		}
	}
}
