/*
 * Saves one Help row with a random question and an HTML answer to the Parse backend, then opens
 * HelpActivity. The test polls until the list has an adapter, checks that the loading dialog has
 * closed, and then searches the rows for its question. It compares the answer with how that HTML
 * renders as text.
 */
package com.beldeno.android.ergonomics;

import android.app.Application;
import android.view.View;
import android.widget.ListView;

import com.parse.Parse;
import com.parse.ParseObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;
import java.util.concurrent.Callable;

import static com.beldeno.android.ergonomics.SafetyScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The questions and answers of the backend's Help class (stubs/parse-server, which must be
 * running), listed once loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Test
	public void listsTheBackendsQuestionsAndAnswers() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Initializes Parse here because this test does not sign up a user through BackendUsers.
		Parse.initialize(app, CONFIG.PARSE_INITIAL_APPLICATION_ID, CONFIG.PARSE_INITIAL_CLIENT_ID);
		// The random suffix tells this row apart from Help rows left by other runs.
		String question = "How do I upload a draft? " + UUID.randomUUID();
		ParseObject help = new ParseObject("Help");
		help.put("question", question);
		help.put("answer", "<ol><li>Open Upload Evaluations</li><li>Tap Upload All</li></ol>");
		help.save();

		HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.list);
		// The list gets an adapter only once loading is done, so waitFor polls for that.
		BackendUsers.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		// The latest dialog, taken here as the loading dialog, is no longer showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text(row, R.id.question).equals(question)) {
				// Each list item of the HTML answer comes out as its text followed by two
				// newlines.
				assertEquals("Open Upload Evaluations\n\nTap Upload All\n\n", text(row, R.id.answer));
				return;
			}
		}
		// Reached only when no row's question matches.
		throw new AssertionError("question not listed");
	}
}
