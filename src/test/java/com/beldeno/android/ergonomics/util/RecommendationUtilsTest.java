/*
 * Fills LocalData with evaluation answers and measurements and runs
 * RecommendationUtils.generateSeatRecs for the Seat and Monitor areas. Each recommendation's
 * details are then looked up by title. The seat case runs twice with changed measurements, so the
 * height and depth advice can be seen to switch.
 */
package com.beldeno.android.ergonomics.util;

import android.content.Context;

import com.beldeno.android.ergonomics.data.LocalData;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The recommendations chosen from the evaluation answers and the measurements. */
@RunWith(RobolectricTestRunner.class)
public class RecommendationUtilsTest {

	/**
	 * Searches linearly by recommendationTitle. When no title matches it fails the test, naming
	 * the missing title, instead of returning null.
	 */
	private String detail(JSONArray recs, String title) throws Exception {
		for (int i = 0; i < recs.length(); i++) {
			if (recs.getJSONObject(i).getString("recommendationTitle").equals(title)) {
				return recs.getJSONObject(i).getString("recommendationDetails");
			}
		}
		throw new AssertionError("no " + title);
	}

	@Test
	public void seatRecommendationsFollowAnswersAndMeasurements() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		LocalData.setString(c, "evaluation-1", "Yes");
		LocalData.setString(c, "evaluation-3", "No");
		LocalData.setString(c, "measurement-1", "20");
		LocalData.setString(c, "measurement-2", "18");
		LocalData.setString(c, "measurement-6", "2");

		JSONArray recs = RecommendationUtils.generateSeatRecs(c, "Seat").getJSONArray("recommendations");
		// With these inputs the Seat area must yield seven recommendations, each with a title and
		// details.
		assertEquals(7, recs.length());
		assertEquals("ADJUST SEAT PAN TILT TO LEVEL", detail(recs, "Seat Pan Tilt"));
		assertTrue(detail(recs, "Back Support Curve").startsWith("RAISE OR LOWER BACK SUPPORT"));
		// seat height 18 below the knee height 20: raise the chair
		assertTrue(detail(recs, "Seat Height").startsWith("RAISE THE CHAIR"));
		// seat depth: twice the value less the value, 2, lies within 1..3
		assertEquals("NO ADJUSTMENT NECESSARY", detail(recs, "Seat Depth"));

		// A seat height of 22 now exceeds the knee height of 20, and the depth value 5 falls
		// outside 1..3, so both items must turn into adjustments.
		LocalData.setString(c, "measurement-2", "22");
		LocalData.setString(c, "measurement-6", "5");
		recs = RecommendationUtils.generateSeatRecs(c, "Seat").getJSONArray("recommendations");
		assertTrue(detail(recs, "Seat Height").startsWith("LOWER SEAT HEIGHT"));
		assertTrue(detail(recs, "Seat Depth").startsWith("ADJUST SEAT DEPTH"));
	}

	@Test
	public void monitorRecommendationsAreTitledByTheirAdvice() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// With these two initial answers set to Yes, the Monitor list must hold items titled
		// Bifocals and Headset.
		LocalData.setString(c, "initial-7", "Yes");
		LocalData.setString(c, "initial-15", "Yes");
		JSONArray recs = RecommendationUtils.generateSeatRecs(c, "Monitor").getJSONArray("recommendations");
		assertTrue(detail(recs, "Bifocals").contains("BIFOCALS"));
		assertTrue(detail(recs, "Headset").startsWith("PROVIDE A HEADSET"));
	}
}
