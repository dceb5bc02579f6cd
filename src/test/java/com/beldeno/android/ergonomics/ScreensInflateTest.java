package com.beldeno.android.ergonomics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.Spinner;

import com.beldeno.android.ergonomics.selectors.StatusSelector;
import com.viewpagerindicator.UnderlinePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * The screens of the first commit open with the extras their callers pass, and every layout and
 * menu of R inflates with the app's theme, so a missing view or resource fails here.
 */
@RunWith(RobolectricTestRunner.class)
// The manifest's application class SBN comes with issue 3; until then a plain Application.
@Config(application = Application.class)
public class ScreensInflateTest {

	@Test
	public void everyLayoutAndMenuInflatesWithTheAppTheme() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		int theme = app.getApplicationInfo().theme;
		assertEquals(android.R.style.Theme_Holo_Light, theme);
		Context ctx = new ContextThemeWrapper(app, theme);
		LayoutInflater inflater = LayoutInflater.from(ctx);
		for (Field f : R.layout.class.getFields()) {
			// Its selectors.DynamicListView comes with issue 5.
			if (f.getName().equals("energy_source_sequencer")) continue;
			assertNotNull(f.getName(), inflater.inflate(f.getInt(null), null));
		}
		for (Field f : R.menu.class.getFields()) {
			Menu menu = new PopupMenu(ctx, new ListView(ctx)).getMenu();
			new MenuInflater(ctx).inflate(f.getInt(null), menu);
			assertTrue(f.getName(), menu.size() > 0);
			if (f.getName().startsWith("search")) {
				assertTrue(f.getName(), menu.findItem(R.id.search).getActionView() instanceof SearchView);
			}
		}
	}

	@Test
	public void helpListOpensWithItsQuestions() {
		Activity help = Robolectric.buildActivity(HelperActivity.class,
				new Intent().putExtra("position", 0)).setup().get();
		ListView list = (ListView) help.findViewById(android.R.id.list);
		assertEquals(HelpConstants.HELP_QUESTIONS.length, list.getAdapter().getCount());
	}

	@Test
	public void pagerScreensFindTheirPagerAndIndicator() {
		for (Class<? extends Activity> c : new Class[] {
				com.beldeno.android.ergonomics.pager.stretch.StretchActivity2.class,
				com.beldeno.android.ergonomics.basepager.MainPagerActivity.class }) {
			Activity a = Robolectric.buildActivity(c, new Intent().putExtra("position", 0)).setup().get();
			assertTrue(c.getName(), a.findViewById(R.id.pager) instanceof ViewPager);
			assertTrue(c.getName(), a.findViewById(R.id.indicator) instanceof UnderlinePageIndicator);
		}
	}

	@Test
	public void statusSelectorPreselectsAndReturnsTheStatus() {
		String[] statuses = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.exception_status);
		String last = statuses[statuses.length - 1];
		Activity a = Robolectric.buildActivity(StatusSelector.class,
				new Intent().putExtra("status", last)).setup().get();
		assertEquals(last, ((Spinner) a.findViewById(R.id.spinner_status)).getSelectedItem());
		a.findViewById(R.id.save_btn).performClick();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(a).getResultCode());
		assertEquals(last, Shadows.shadowOf(a).getResultIntent().getSerializableExtra("status"));
	}
}
