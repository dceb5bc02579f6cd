/*
 * Drives the evaluation hub through Robolectric by clicking a hub row, building the screen the hub
 * started for a result, filling it through its views, saving, and handing the finished screen's
 * result back to the hub. Each test then checks the hub's label and the answers stored in
 * LocalData. The static helpers opened, returned, label and idle form that round trip. fillAnswers
 * writes the stored answers directly for tests that bypass the screens. setUp purges local
 * evaluation data before every test, so no answers carry over from one test to the next.
 */
package com.beldeno.android.ergonomics;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.beldeno.android.ergonomics.data.LocalData;
import com.beldeno.android.ergonomics.data.LocalEvalDraftsData;
import com.beldeno.android.ergonomics.pager.evaluation.CommentsListActivity;
import com.beldeno.android.ergonomics.pager.evaluation.EvaluationActivity;
import com.beldeno.android.ergonomics.pager.evaluation.MeasurementsActivity;
import com.beldeno.android.ergonomics.selectors.CommentsSelector;
import com.beldeno.android.ergonomics.util.EvaluationUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sections of a new evaluation, each opened from the hub (ErgoEvalActivity) and filled as a
 * user would; the hub's label shows what came back. Also the hub's refusal of an incomplete
 * evaluation and the drafts screen's delete all.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluationScreensTest {

	private ErgoEvalActivity mHub;

	@Before
	public void setUp() {
		// The purge needs a Context, so the hub is built first and then used as the context for
		// clearing stored evaluation data.
		mHub = Robolectric.buildActivity(ErgoEvalActivity.class).setup().get();
		EvaluationUtils.purgeLocalEvalData(mHub);
	}

	static void idle() {
		// Runs the tasks queued on the main looper, so posted work such as dialog button handling
		// and spinner selection callbacks completes before the next step or assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds the screen the caller started last. */
	static <T extends Activity> T opened(Activity caller, Class<T> expected) {
		// Takes the intent the caller most recently started for a result and fails unless it names
		// the expected class. The screen is then built from that same intent so its extras reach
		// it.
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		assertEquals(expected.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, started.intent).setup().get();
	}

	/** Hands a finished screen's result to its caller. */
	static void returned(Activity caller, Activity screen) {
		// The screen must already have called finish. Its original intent, result code and result
		// intent are delivered to the caller's onActivityResult through the shadow.
		assertTrue(screen.isFinishing());
		shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	static String label(Activity a, int id) {
		// Trimming lets labels padded with whitespace compare equal to plain strings such as "OK"
		// or "8 of 8".
		return ((TextView) a.findViewById(id)).getText().toString().trim();
	}

	/** Types into one of ErgoEvalInitialActivity's dialogs and confirms. */
	private void answer(ErgoEvalInitialActivity initial, int row, String... values) {
		// The row click opens a dialog whose view is treated as a ViewGroup of EditText children
		// filled in child order, so the height row takes "5" in the first field and "10" in the
		// second.
		initial.findViewById(row).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ViewGroup inputs = (ViewGroup) shadowOf(dialog).getView();
		for (int i = 0; i < values.length; i++) {
			((EditText) inputs.getChildAt(i)).setText(values[i]);
		}
		// Confirming and then idling lets the dialog's handler store the value before the next row
		// is clicked.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void initialQuestionsNeedAValidEmailAndReachTheHub() {
		mHub.findViewById(R.id.initial_evaluation).performClick();
		ErgoEvalInitialActivity initial = opened(mHub, ErgoEvalInitialActivity.class);
		answer(initial, R.id.operator_name, "Jane Doe");
		// An address with no domain makes save show a toast instead of finishing, so the same
		// screen stays open for the corrected answer and the later save.
		answer(initial, R.id.operator_email, "jane@");
		shadowOf(initial).clickMenuItem(R.id.save);
		assertEquals("Please enter a valid email", ShadowToast.getTextOfLatestToast());
		answer(initial, R.id.operator_email, "jane@example.com");
		answer(initial, R.id.operator_height, "5", "10");
		answer(initial, R.id.operator_weight, "150");
		int[] spinners = {R.id.spinner1, R.id.spinner2, R.id.spinner3, R.id.spinner4, R.id.spinner5,
				R.id.spinner6, R.id.spinner7, R.id.spinner8, R.id.spinner9, R.id.spinner10, R.id.spinner11};
		// i % 2 + 1 alternates selections 1, 2, 1, 2, and so on, so neighbouring answers differ,
		// which the "Yes" and "No" checks at the end rely on.
		for (int i = 0; i < spinners.length; i++) {
			((Spinner) initial.findViewById(spinners[i])).setSelection(i % 2 + 1);
			// Idling after each selection lets the spinner's selection listener record the answer.
			idle();
		}
		shadowOf(initial).clickMenuItem(R.id.save);
		returned(mHub, initial);

		assertEquals("OK", label(mHub, R.id.initial_evaluation_label));
		assertEquals("jane@example.com", LocalData.getString(mHub, "operatorEmail"));
		// The two height fields from the dialog are stored together as one string with units.
		assertEquals("5 ft, 10 in", LocalData.getString(mHub, "operatorHeight"));
		assertEquals("150", LocalData.getString(mHub, "initial-4"));
		assertEquals("Yes", LocalData.getString(mHub, "initial-5"));
		assertEquals("No", LocalData.getString(mHub, "initial-6"));
	}

	/** The views of the pager's pages, in page order. */
	private List<ViewGroup> pages(Activity pagerScreen) {
		ViewPager pager = (ViewPager) pagerScreen.findViewById(R.id.pager);
		List<ViewGroup> pages = new ArrayList<ViewGroup>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			// Switching without smooth scrolling and then idling makes the pager lay out the
			// requested page immediately.
			pager.setCurrentItem(i, false);
			idle();
			// the page shown is the one whose view lies at the pager's scroll position
			for (int c = 0; c < pager.getChildCount(); c++) {
				View page = pager.getChildAt(c);
				if (page.getLeft() == pager.getScrollX()) {
					// Each page view wraps its content, so the wrapper's first child is collected
					// as the page's root.
					pages.add((ViewGroup) ((ViewGroup) page).getChildAt(0));
				}
			}
		}
		return pages;
	}

	private static <T extends View> T find(ViewGroup g, Class<T> type) {
		// Depth-first search that returns the first child of the requested type. It descends only
		// into LinearLayouts and returns null when nothing matches.
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			if (type.isInstance(v)) {
				return type.cast(v);
			}
			if (v instanceof LinearLayout) {
				T inner = find((ViewGroup) v, type);
				if (inner != null) {
					return inner;
				}
			}
		}
		return null;
	}

	@Test
	public void measurementsTypedOnEachPageReachTheHub() {
		mHub.findViewById(R.id.measurements).performClick();
		MeasurementsActivity measurements = opened(mHub, MeasurementsActivity.class);
		List<ViewGroup> pages = pages(measurements);
		assertEquals(8, pages.size());
		for (int i = 0; i < pages.size(); i++) {
			EditText value = find(pages.get(i), EditText.class);
			// Page i receives 20 + i, so the last page (index 7) holds "27", which is checked
			// below as measurement-8.
			value.setText(String.valueOf(20 + i));
			if (i < pages.size() - 2) { // the shown page and its neighbour are saved without Done
				// Sending IME_ACTION_DONE through onEditorAction triggers the page's editor
				// listener for pages 0 to 5.
				value.onEditorAction(EditorInfo.IME_ACTION_DONE);
			}
		}
		shadowOf(measurements).clickMenuItem(R.id.save);
		returned(mHub, measurements);

		assertEquals("8 of 8", label(mHub, R.id.measurements_label));
		assertEquals("27", LocalData.getString(mHub, "measurement-8"));
	}

	@Test
	public void evaluationAnswersReachTheHub() {
		mHub.findViewById(R.id.evaluation_questions).performClick();
		EvaluationActivity questions = opened(mHub, EvaluationActivity.class);
		// Each page holds either a Switch or a Spinner. A switch is turned on, otherwise the
		// spinner's item 1 is chosen. A page with neither would make find return null and throw.
		for (ViewGroup page : pages(questions)) {
			Switch yes = find(page, Switch.class);
			if (yes != null) {
				yes.setChecked(true);
			} else {
				find(page, Spinner.class).setSelection(1);
			}
			idle();
		}
		shadowOf(questions).clickMenuItem(R.id.save);
		returned(mHub, questions);

		// All nine pages were answered, and a checked switch is stored as "Yes".
		assertEquals("9 of 9", label(mHub, R.id.evaluation_questions_label));
		assertEquals("Yes", LocalData.getString(mHub, "evaluation-1"));
	}

	@Test
	public void commentWrittenInTheEditorReachesTheHub() {
		mHub.findViewById(R.id.evaluation_comments).performClick();
		CommentsListActivity list = opened(mHub, CommentsListActivity.class);
		shadowOf(list).clickMenuItem(R.id.add_new);
		// The editor is started by the comments list, not by the hub, so its result goes back to
		// the list.
		CommentsSelector editor = opened(list, CommentsSelector.class);
		((EditText) editor.findViewById(R.id.add_desc_txt)).setText("Chair wobbles");
		((Spinner) editor.findViewById(R.id.comment_section_spinner)).setSelection(1);
		idle();
		// The section is read back from the spinner rather than written out, so the check below
		// does not depend on the spinner's entries.
		String section = ((Spinner) editor.findViewById(R.id.comment_section_spinner)).getSelectedItem().toString();
		editor.findViewById(R.id.save_btn).performClick();
		returned(list, editor);
		assertEquals(1, ((ListView) list.findViewById(android.R.id.list)).getCount());
		shadowOf(list).clickMenuItem(R.id.done);
		returned(mHub, list);

		assertEquals("1", label(mHub, R.id.evaluation_comments_label));
		// Comment texts and their sections are stored in two parallel strings, each entry followed
		// by "|".
		assertEquals("Chair wobbles|", LocalData.getString(mHub, "commentsText"));
		assertEquals(section + "|", LocalData.getString(mHub, "commentsSections"));

		// the next visit lists the comment again
		mHub.findViewById(R.id.evaluation_comments).performClick();
		// Reopening the list rebuilds it from the stored strings, which is why the comment appears
		// again.
		list = opened(mHub, CommentsListActivity.class);
		assertEquals(1, ((ListView) list.findViewById(android.R.id.list)).getCount());

		// deleted there, it stays deleted
		ListView rows = (ListView) list.findViewById(android.R.id.list);
		// A row click opens a confirmation dialog, and its positive button removes the comment.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		shadowOf(list).clickMenuItem(R.id.done);
		// The Done result carries the remaining texts as a string array, which is empty after the
		// deletion.
		assertEquals(0, shadowOf(list).getResultIntent().getStringArrayExtra("commentTextArray").length);
		returned(mHub, list);
		mHub.findViewById(R.id.evaluation_comments).performClick();
		list = opened(mHub, CommentsListActivity.class);
		assertEquals(0, ((ListView) list.findViewById(android.R.id.list)).getCount());
	}

	/** Fills every answer the validator checks, as the sections leave them. */
	static void fillAnswers(Activity a, String operator) throws Exception {
		// Operator name and email are written under both their named keys and initial-1 and
		// initial-2.
		LocalData.setString(a, "operatorName", operator);
		LocalData.setString(a, "initial-1", operator);
		LocalData.setString(a, "operatorEmail", "op@example.com");
		LocalData.setString(a, "initial-2", "op@example.com");
		LocalData.setString(a, "initial-3", "5 ft, 10 in");
		// initial-4 through initial-15 all receive "Yes", after initial-3 got the height string.
		for (int i = 4; i <= 15; i++) {
			LocalData.setString(a, "initial-" + i, "Yes");
		}
		for (int i = 1; i <= 8; i++) {
			LocalData.setString(a, "measurement-" + i, String.valueOf(20 + i));
		}
		for (int i = 1; i <= 9; i++) {
			LocalData.setString(a, "evaluation-" + i, "No");
		}
		// ReportsTest.photo supplies the path stored for each of the two photos.
		LocalData.setString(a, "photo1path", com.beldeno.android.ergonomics.reports.ReportsTest.photo(a, "side.jpg"));
		LocalData.setString(a, "photo2path", com.beldeno.android.ergonomics.reports.ReportsTest.photo(a, "back.jpg"));
		// One comment in the same "|"-terminated format the comments screen leaves.
		LocalData.setString(a, "commentsText", "Chair wobbles|");
		LocalData.setString(a, "commentsSections", "Seat|");
	}

	@Test
	public void saveRefusesAnEvaluationWithoutEmail() throws Exception {
		fillAnswers(mHub, "Jane Doe");
		// Only initial-2 is blanked while every other answer is filled, so the validator's message
		// names question #2.
		LocalData.setString(mHub, "initial-2", "");
		mHub.findViewById(R.id.save_btn).performClick();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Missing information", shadowOf(dialog).getTitle().toString());
		assertEquals("Missing Initial Evaluation question #2", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void deleteAllEmptiesTheDrafts() throws Exception {
		fillAnswers(mHub, "Jane Doe");
		// Two calls store two separate drafts, which the drafts list then shows as two rows.
		mHub.saveBackupDraftOfCurrent();
		mHub.saveBackupDraftOfCurrent();
		ViewDraftsActivity drafts = Robolectric.buildActivity(ViewDraftsActivity.class).setup().get();
		assertEquals(2, ((ListView) drafts.findViewById(android.R.id.list)).getCount());
		drafts.findViewById(R.id.purge_btn).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		// After the purge the count is zero, slot 1 reads back the default, and the drafts screen
		// starts MainActivity.
		assertEquals(0, LocalData.getInt(drafts, "draftCount", 0));
		assertEquals("", LocalEvalDraftsData.getString(drafts, 1, "operatorName", ""));
		assertEquals(MainActivity.class.getName(),
				shadowOf(drafts).getNextStartedActivity().getComponent().getClassName());
	}
}
