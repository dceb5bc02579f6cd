/*
 * Robolectric smoke tests that start activities and inflate resources, so a screen that throws
 * while starting, a missing view id, or a broken layout or menu fails the build. The table-driven
 * helper open builds one Intent per row from alternating extra names and values, runs the activity
 * through setup, and asserts that each listed view id is found. The test methods differ only in
 * the table they pass, plus any backend sign-up or permission grant done first. One test reflects
 * over the generated R.layout and R.menu classes instead. The last drives the status selector
 * through its save button and reads back the result.
 */
package com.beldeno.android.ergonomics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.Spinner;

import com.beldeno.android.ergonomics.energy.EnergySourceDetail;
import com.beldeno.android.ergonomics.energy.EnergySourceDetailsSelector;
import com.beldeno.android.ergonomics.energy.EnergySourceSequenceSelector;
import com.beldeno.android.ergonomics.energy.EnergySourcesSelector;
import com.beldeno.android.ergonomics.model.SBNErgoEvaluation;
import com.beldeno.android.ergonomics.model.SBNException;
import com.beldeno.android.ergonomics.model.SBNProcedure;
import com.beldeno.android.ergonomics.pager.evaluation.CommentsListActivity;
import com.beldeno.android.ergonomics.pager.evaluation.EvaluationActivity;
import com.beldeno.android.ergonomics.pager.evaluation.MeasurementsActivity;
import com.beldeno.android.ergonomics.selectors.CommentsSelector;
import com.beldeno.android.ergonomics.selectors.DescriptionSelector;
import com.beldeno.android.ergonomics.selectors.HeightSelector;
import com.beldeno.android.ergonomics.selectors.LocationSelector;
import com.beldeno.android.ergonomics.selectors.RecommendationSelector;
import com.beldeno.android.ergonomics.selectors.StatusSelector;
import com.beldeno.android.ergonomics.selectors.UserSelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Executor;

/**
 * Every screen in the tables below opens with the extras its callers pass and finds the views it
 * binds, and every layout and menu of R inflates with the app's theme, so a missing view or
 * resource fails here. Screens whose jobs other tests drive (EvaluationScreensTest, SelectorsTest,
 * PagerAdaptersTest) are only opened. Parts need the backend (stubs/parse-server) running.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensInflateTest {

	/**
	 * Ids each evaluation pager screen must hold: the pager, its indicator, and the nav_left and
	 * nav_right views; a row using this array fails if any one of the four is absent.
	 */
	private static final int[] PAGER = { R.id.pager, R.id.indicator, R.id.nav_left, R.id.nav_right };
	/**
	 * The smaller id set for the stretch and base pager screens, which are checked only for the
	 * pager and its indicator.
	 */
	private static final int[] UNDERLINES = { R.id.pager, R.id.indicator };

	/** Opens each screen of the table: a class, its extras (name, value pairs), the view ids to find. */
	private static void open(Object[][] table) {
		// background work runs at once, so a crash in it fails the screen's opening
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			// Installed before the loop, so every row of the table runs its AsyncTask bodies
			// synchronously inside buildActivity rather than after the id checks.
			public void execute(Runnable task) {
				task.run();
			}
		});
		for (Object[] row : table) {
			// Each row has a fixed shape: index 0 is the activity class, 1 is the extras array and
			// 2 is the int[] of ids; a row of another shape fails with a ClassCastException or an
			// index error.
			Class<? extends Activity> c = (Class<? extends Activity>) row[0];
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), c);
			Object[] extras = (Object[]) row[1];
			// Extras come in name/value pairs, so the step is 2; for { "position", 0 } this makes
			// one putExtra("position", 0), and an odd-length array would overrun at extras[i + 1].
			// The cast picks the Serializable overload even for an Integer or Boolean.
			for (int i = 0; i < extras.length; i += 2) {
				intent.putExtra((String) extras[i], (Serializable) extras[i + 1]);
			}
			// setup() takes the activity through create, start, postCreate, resume and visible, so
			// onCreate and onResume code has run before any view is looked up.
			Activity a = Robolectric.buildActivity(c, intent).setup().get();
			for (int id : (int[]) row[2]) {
				// The message names the activity class and the resource entry name of the missing
				// id, such as the class name followed by sync_btn.
				assertNotNull(c.getName() + " " + a.getResources().getResourceEntryName(id), a.findViewById(id));
			}
		}
	}

	/**
	 * Extras for screens opened without any; the zero-length array makes the putExtra loop do
	 * nothing.
	 */
	private static Object[] none() {
		return new Object[0];
	}

	/**
	 * Uses the theme the manifest declares for the application, wrapped in a ContextThemeWrapper,
	 * so theme attributes referenced by layouts and menus resolve as they do in the app.
	 */
	@Test
	public void everyLayoutAndMenuInflatesWithTheAppTheme() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The application Robolectric built must be the app's own SBN class, not a default
		// Application.
		assertTrue(app instanceof SBN);
		int theme = app.getApplicationInfo().theme;
		// Pins the app theme to Holo Light; changing the manifest theme makes this fail before
		// anything is inflated.
		assertEquals(android.R.style.Theme_Holo_Light, theme);
		Context ctx = new ContextThemeWrapper(app, theme);
		LayoutInflater inflater = LayoutInflater.from(ctx);
		// Each public static field of R.layout is a layout id, so layouts added later are covered
		// without editing this test. Inflating with a null parent attaches the result to no root.
		for (Field f : R.layout.class.getFields()) {
			assertNotNull(f.getName(), inflater.inflate(f.getInt(null), null));
		}
		for (Field f : R.menu.class.getFields()) {
			// A PopupMenu anchored to a throwaway ListView supplies a fresh, empty Menu for each
			// resource, so items from earlier menus cannot satisfy the size check.
			Menu menu = new PopupMenu(ctx, new ListView(ctx)).getMenu();
			new MenuInflater(ctx).inflate(f.getInt(null), menu);
			// An empty menu resource fails here, as well as one that does not parse.
			assertTrue(f.getName(), menu.size() > 0);
			// Menus whose resource name starts with "search" must have an item with id search
			// whose action view is a SearchView; if that item is missing, findItem returns null
			// and the test fails with a NullPointerException.
			if (f.getName().startsWith("search")) {
				assertTrue(f.getName(), menu.findItem(R.id.search).getActionView() instanceof SearchView);
			}
		}
	}

	/**
	 * Rows with an empty id array only check that the screen starts without throwing.
	 */
	@Test
	public void dashboardAndListsOpen() throws Exception {
		// the completed list queries the logged-in user's evaluations
		BackendUsers.signUp(RuntimeEnvironment.getApplication());
		open(new Object[][] {
				{ MainActivity.class, none(), new int[] { R.id.buttons1, R.id.buttons2, R.id.sync_btn, R.id.create_btn,
						R.id.retrieve_btn, R.id.manage_btn, R.id.activate_btn, R.id.help_btn } },
				{ AboutActivity.class, none(), new int[] { R.id.user_name, R.id.user_title, R.id.role, R.id.version,
						R.id.build_date, R.id.imageView, R.id.check_updates, R.id.diagnostics } },
				{ HelperActivity.class, new Object[] { "position", 0 }, new int[] { android.R.id.list } },
				{ ViewDraftsActivity.class, new Object[] { "position", 0 }, new int[0] },
				{ ViewCompletedListActivity.class, new Object[] { "position", 0 }, new int[0] },
				{ com.beldeno.android.ergonomics.pager.stretch.StretchActivity.class, new Object[] { "position", 0 }, UNDERLINES },
				{ com.beldeno.android.ergonomics.pager.stretch.AtAGlanceActivity.class, new Object[] { "position", 0 }, UNDERLINES },
				{ HelpActivity.class, none(), new int[0] },
				{ ErgoReportActivity.class, none(), new int[] { R.id.ergo_report_content, R.id.save_btn,
						R.id.save_later_btn, R.id.cancel_btn } },
		});
	}

	@Test
	public void evaluationScreensOpen() {
		// One empty evaluation is shared by every row and travels in each Intent as the
		// "sbnEvaluation" extra; the measurements pager row also gets an empty SBNProcedure under
		// "sbnProcedure".
		SBNErgoEvaluation eval = new SBNErgoEvaluation();
		open(new Object[][] {
				{ ErgoEvalActivity.class, none(), new int[] { R.id.preparer_name, R.id.preparer_name_signature,
						R.id.save_later_btn, R.id.cancel_btn } },
				{ ErgoEvalInitialActivity.class, new Object[] { "sbnEvaluation", eval }, new int[0] },
				{ EvaluationActivity.class, new Object[] { "sbnEvaluation", eval }, PAGER },
				{ MeasurementsActivity.class, new Object[] { "sbnEvaluation", eval }, PAGER },
				{ com.beldeno.android.ergonomics.pager.evaluation.ErgoMeasurementsActivity.class, new Object[] {
						"sbnEvaluation", eval, "sbnProcedure", new SBNProcedure() }, PAGER },
				{ CommentsListActivity.class, new Object[] { "sbnEvaluation", eval }, new int[0] },
		});
	}

	/**
	 * Selector screens opened with the extras their callers pass: a description that is empty for
	 * the comments selector and "a" for the description selector, a height of 70, and the
	 * useRecommendations flag set to true.
	 */
	@Test
	public void selectorsOpen() {
		open(new Object[][] {
				{ CommentsSelector.class, new Object[] { "desc", "", "useRecommendations", true }, new int[] {
						R.id.recommendation_btn, R.id.cancel_btn } },
				{ DescriptionSelector.class, new Object[] { "desc", "a", "useRecommendations", true }, new int[] {
						R.id.add_desc_txt, R.id.recommendation_btn, R.id.save_btn, R.id.cancel_btn } },
				{ HeightSelector.class, new Object[] { "height", 70, "useRecommendations", true }, new int[] {
						R.id.height_entry_ft, R.id.height_entry_in, R.id.recommendation_btn, R.id.save_btn, R.id.cancel_btn } },
				{ RecommendationSelector.class, none(), new int[] { R.id.recs } },
				{ UserSelector.class, none(), new int[] { R.id.users } },
				{ LocationSelector.class, none(), new int[] { R.id.location_list, R.id.location_scroller } },
		});
	}

	/**
	 * Signs up a backend user and grants both location permissions on the shadow application
	 * before opening, so permission checks made while these screens start come back granted.
	 */
	@Test
	public void safetyScreensOpen() throws Exception {
		// FieldCheckActivity takes the logged-in user as the default owner
		BackendUsers.signUp(RuntimeEnvironment.getApplication());
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		// An exception with a description, priority "P 2" and a due date of now, passed whole to
		// the history details screen.
		SBNException exception = new SBNException();
		exception.setDescription("Loose cable");
		exception.setPriority("P 2");
		exception.setDueDate(new Date());
		// The source names come from the app's own energy_sources array, so both selectors get the
		// real list and EnergySourceDetail gets its first entry. An ArrayList is used because open
		// casts every extra value to Serializable.
		ArrayList<String> sources = new ArrayList<String>(Arrays.asList(
				RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.energy_sources)));
		open(new Object[][] {
				{ FieldCheckActivity.class, none(), new int[] { R.id.field_check_menu, R.id.set_desc_label,
						R.id.set_due_date_label, R.id.set_priority_label, R.id.add_photo_label, R.id.change_owner_label,
						R.id.photos_label, R.id.save_btn, R.id.cancel_btn } },
				{ ExceptionHistoryActivity.class, none(), new int[] { R.id.jobs } },
				{ ExceptionHistoryDetailsActivity.class, new Object[] { "sbnException", exception }, new int[] {
						R.id.camera_btn, R.id.gps_btn, R.id.list_btn } },
				{ CreateProcedureActivity.class, none(), new int[] { R.id.initial_evaluation, R.id.measurements,
						R.id.evaluation_questions, R.id.photos, R.id.preparer_name, R.id.preparer_name_signature,
						R.id.preparer_name_signature_thumbnail, R.id.save_btn, R.id.cancel_btn } },
				{ CreateProcedureGeneralInfoActivity.class, new Object[] { "sbnProcedure", new SBNProcedure() }, new int[] {
						R.id.equipment_name_label, R.id.barcode_label, R.id.scope_of_work_label, R.id.photo_thumbnail,
						R.id.contact_name_label, R.id.contact_info_label } },
				{ EnergySourcesSelector.class, none(), new int[0] },
				{ EnergySourceSequenceSelector.class, new Object[] { "energy_sources", sources }, new int[0] },
				{ EnergySourceDetailsSelector.class, new Object[] { "energy_sources", sources }, new int[] { R.id.list } },
				{ EnergySourceDetail.class, new Object[] { "energy_source", sources.get(0) }, new int[] {
						R.id.magnitude_group, R.id.isolation_label, R.id.photo_label, R.id.photo_thumbnail } },
		});
	}

	/**
	 * Covers the remaining pager variants, one MainPagerActivity from each base pager package,
	 * plus the map screen, which is only checked to start.
	 */
	@Test
	public void pagersOpen() {
		open(new Object[][] {
				{ com.beldeno.android.ergonomics.pager.stretch.StretchActivity2.class, new Object[] { "position", 0 }, UNDERLINES },
				{ com.beldeno.android.ergonomics.basepager.MainPagerActivity.class, new Object[] { "position", 0 }, UNDERLINES },
				{ com.beldeno.android.ergonomics.basechoicepager.MainPagerActivity.class, new Object[] { "position", 0 }, UNDERLINES },
				{ com.beldeno.android.ergonomics.baseinputpager.MainPagerActivity.class, new Object[] { "position", 0 }, UNDERLINES },
				{ com.beldeno.android.ergonomics.baserespager.MainPagerActivity.class, new Object[] { "position", 0 }, UNDERLINES },
				{ com.beldeno.android.ergonomics.maps.MapActivity.class, none(), new int[0] },
		});
	}

	/**
	 * Checks that the status extra preselects the matching spinner item and that save returns that
	 * same value with RESULT_OK under the same key.
	 */
	@Test
	public void statusSelectorPreselectsAndReturnsTheStatus() {
		String[] statuses = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.exception_status);
		// The last entry of exception_status is used, so preselection is tested away from the
		// spinner's default position 0 unless the array has only one entry.
		String last = statuses[statuses.length - 1];
		// A bare Intent with no component is enough, because buildActivity names the activity
		// class itself.
		Activity a = Robolectric.buildActivity(StatusSelector.class,
				new Intent().putExtra("status", last)).setup().get();
		assertEquals(last, ((Spinner) a.findViewById(R.id.spinner_status)).getSelectedItem());
		// performClick runs the save listener directly; the result code and result intent are then
		// read from the activity's shadow.
		a.findViewById(R.id.save_btn).performClick();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
		assertEquals(last, Shadows.shadowOf(a).getResultIntent().getSerializableExtra("status"));
	}
}
