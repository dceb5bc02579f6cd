package com.beldeno.android.ergonomics;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.beldeno.android.ergonomics.callbacks.RequestCallback;
import com.beldeno.android.ergonomics.data.CacheWarmer;
import com.beldeno.android.ergonomics.data.DatabaseLoginInitializer;
import com.beldeno.android.ergonomics.data.UserDataFetcher;
import com.beldeno.android.ergonomics.util.PasswordRecovery;
import com.beldeno.android.ergonomics.util.Toaster;
import com.beldeno.android.ergonomics.util.Utils;

/**
 * Launcher. Logs the user in to Parse, loads the user's data (UserDataFetcher, then
 * DatabaseLoginInitializer, with CacheWarmer alongside) and opens MainActivity. A user who is
 * already logged in goes straight on. MainActivity's logout finishes back to this screen.
 */
public class LoginActivity extends SBNActivity implements View.OnClickListener {

	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.login);
		((EditText) findViewById(R.id.username)).setText(CONFIG.DEFAULT_LOGIN);
		((EditText) findViewById(R.id.password)).setText(CONFIG.DEFAULT_PASSWORD);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.forgot_password_btn).setOnClickListener(this);

		if (ParseUser.getCurrentUser() != null) {
			startActivity(new Intent(this, MainActivity.class));
		}
	}

	@Override
	public void onClick(View view) {
		String username = ((EditText) findViewById(R.id.username)).getText().toString();
		String password = ((EditText) findViewById(R.id.password)).getText().toString();
		if (username.isEmpty()) {
			Toaster.pop(mContext, "Please enter your user name.");
		} else if (view.getId() == R.id.forgot_password_btn) {
			// PasswordRecovery blocks on the network, so it runs off the main thread.
			new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... params) {
					return PasswordRecovery.recover(params[0]);
				}

				@Override
				protected void onPostExecute(String answer) {
					Toaster.pop(mContext, answer);
				}
			}.execute(username);
		} else if (password.isEmpty()) {
			Toaster.pop(mContext, "Please enter your password.");
		} else {
			ParseUser.logInInBackground(username, password, new LogInCallback() {
				@Override
				public void done(ParseUser user, ParseException e) {
					if (user == null) {
						Toaster.pop(mContext, e.getMessage());
					} else {
						loadUserData();
					}
				}
			});
		}
	}

	/**
	 * UserDataFetcher stores the client and user info, then DatabaseLoginInitializer fills the
	 * local user table and the dashboard opens. CacheWarmer's queries run meanwhile; the dashboard
	 * does not wait for them.
	 */
	private void loadUserData() {
		new UserDataFetcher(mContext, new RequestCallback() {
			@Override
			public void success() {
				new CacheWarmer(mContext).doWarmUps(new RequestCallback() {
					@Override
					public void success() {
						Utils.sbnLog("LoginActivity", "cache warmed");
					}

					@Override
					public void error() {
					}
				});
				new DatabaseLoginInitializer(mContext).initialize(new RequestCallback() {
					@Override
					public void success() {
						startActivity(new Intent(mContext, MainActivity.class));
					}

					@Override
					public void error() {
					}
				});
			}

			@Override
			public void error() {
			}
		});
	}
}
