/*
 * Turns saved evaluation answers into one recommendation text per question index 0–21, from either
 * the live answers (LocalData) or a numbered draft (LocalEvalDraftsData). Yes/no questions pick
 * CATEGORY_ONE or CATEGORY_TWO, and the numeric questions at 13–17 compare an answer with a paired
 * value against a threshold to pick one of three categories. The seat methods then keep only the
 * entries whose REC_CATEGORIES text contains the seat name and pair each with its REC_TITLES entry
 * in a JSON object. Each result is appended in index order, so list position i always matches
 * index i of the constant arrays.
 */
package com.beldeno.android.ergonomics.util;

import android.content.Context;

import com.beldeno.android.ergonomics.RecommendationsConstants;
import com.beldeno.android.ergonomics.data.LocalData;
import com.beldeno.android.ergonomics.data.LocalEvalDraftsData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendationUtils {
	/**
	 * Builds the 22-entry list from live answers, in three passes over contiguous index ranges;
	 * the seat filters depend on entry i coming from question i, so the loop bounds must stay
	 * contiguous and in order.
	 */
	public static ArrayList<String> generate(Context mContext) {
		String[] positions = RecommendationsConstants.REC_POSITIONS;
		String[] categories = RecommendationsConstants.REC_CATEGORIES;	
		ArrayList<String> selectedItems = new ArrayList<String>();
		// For Yes No Questions
		for (int i = 0; i < 13; i++) {
			String positionName = positions[i];
			// An unanswered question reads as "No" and so falls to CATEGORY_TWO.
			String query = LocalData.getString(mContext, positionName, "No");
			String result;
			// Any answer text containing "Yes" counts, so "Yes, sometimes" picks CATEGORY_ONE.
			if (query == "Yes" || query.contains("Yes")) {
				result = RecommendationsConstants.CATEGORY_ONE[i];
			} else {
				result = RecommendationsConstants.CATEGORY_TWO[i];
			}
			selectedItems.add(result);
		}

		// For Other Questions
		for (int i = 13; i < 18; i++) {
			String positionName = positions[i];
			// Both values default to "0"; REC_COMPARES is indexed from 0 with i - 13, pairing its
			// five entries with questions 13–17.
			String query = LocalData.getString(mContext, positionName, "0");
			String comparequery = LocalData.getString(mContext,
					RecommendationsConstants.REC_COMPARES[i - 13], "0");
			int value1;
			// An empty stored string counts as 0, but any other non-numeric text makes
			// Integer.parseInt throw NumberFormatException, which is not caught here.
			if ("".equals(query)) {
				value1 = 0;
			} else {
				value1 = Integer.parseInt(query);
			}
			int value2;
			if ("".equals(comparequery)) {
				value2 = 0;
			} else {
				value2 = Integer.parseInt(comparequery);
			}
			// The threshold comes from REC_CRITERIA. With a threshold of 3 the lower bound becomes
			// 1 and the answer is doubled: answer 4, compare 5 gives 8 - 5 = 3, neither above 3
			// nor below 1, so CATEGORY_THREE; answer 5 gives 10 - 5 = 5 and CATEGORY_ONE. Any
			// other threshold t is both bounds, so CATEGORY_THREE is chosen only when the
			// difference is exactly t.
			int fulcrum = RecommendationsConstants.REC_CRITERIA[i - 13];
			int antifulcrum;
			if (fulcrum == 3) {
				antifulcrum = 1;
			} else {
				antifulcrum = fulcrum;
			}
			if (fulcrum == 3) {
				value1 = value1 * 2;
			}

			String result;
			// Above the upper bound wins first; the lower check runs only when the difference is
			// not above it.
			if ((value1 - value2) > fulcrum) {
				result = RecommendationsConstants.CATEGORY_ONE[i];
			} else if ((value1 - value2) < antifulcrum) {
				result = RecommendationsConstants.CATEGORY_TWO[i];
			} else {
				result = RecommendationsConstants.CATEGORY_THREE[i];
			}
			selectedItems.add(result);
		}

		// For Yes No Questions and Yes No
		for (int i = 18; i < 22; i++) {
			String positionName = positions[i];
			String query = LocalData.getString(mContext, positionName, "No");
			String result;
			if (query == "Yes" || query.contains("Yes")) {
				result = RecommendationsConstants.CATEGORY_ONE[i];
			} else {
				result = RecommendationsConstants.CATEGORY_TWO[i];
			}
			selectedItems.add(result);
		}
		String ultimate = "";
		for (String s : selectedItems) {
			ultimate = ultimate + s + "\n";
		}
		return selectedItems;
	}
	
	/**
	 * Same three passes and rules as generate, but every answer is read from the given draft
	 * number; a change to one method must be mirrored in the other.
	 */
	public static ArrayList<String> generateForDraft(Context mContext, int draft) {
		String[] positions = RecommendationsConstants.REC_POSITIONS;
		String[] categories = RecommendationsConstants.REC_CATEGORIES;	
		ArrayList<String> selectedItems = new ArrayList<String>();
		// For Yes No Questions
		for (int i = 0; i < 13; i++) {
			String positionName = positions[i];
			String query = LocalEvalDraftsData.getString(mContext, draft, positionName, "No");
			String result;
			if (query == "Yes" || query.contains("Yes")) {
				result = RecommendationsConstants.CATEGORY_ONE[i];
			} else {
				result = RecommendationsConstants.CATEGORY_TWO[i];
			}
			selectedItems.add(result);
		}

		// For Other Questions
		for (int i = 13; i < 18; i++) {
			String positionName = positions[i];
			String query = LocalEvalDraftsData.getString(mContext, draft, positionName, "0");
			String comparequery = LocalEvalDraftsData.getString(mContext, draft,
					RecommendationsConstants.REC_COMPARES[i - 13], "0");
			int value1;
			if ("".equals(query)) {
				value1 = 0;
			} else {
				value1 = Integer.parseInt(query);
			}
			int value2;
			if ("".equals(comparequery)) {
				value2 = 0;
			} else {
				value2 = Integer.parseInt(comparequery);
			}
			int fulcrum = RecommendationsConstants.REC_CRITERIA[i - 13];
			int antifulcrum;
			if (fulcrum == 3) {
				antifulcrum = 1;
			} else {
				antifulcrum = fulcrum;
			}
			if (fulcrum == 3) {
				value1 = value1 * 2;
			}

			String result;
			if ((value1 - value2) > fulcrum) {
				result = RecommendationsConstants.CATEGORY_ONE[i];
			} else if ((value1 - value2) < antifulcrum) {
				result = RecommendationsConstants.CATEGORY_TWO[i];
			} else {
				result = RecommendationsConstants.CATEGORY_THREE[i];
			}
			selectedItems.add(result);
		}

		// For Yes No Questions and Yes No
		for (int i = 18; i < 22; i++) {
			String positionName = positions[i];
			String query = LocalEvalDraftsData.getString(mContext, draft, positionName, "No");
			String result;
			if (query == "Yes" || query.contains("Yes")) {
				result = RecommendationsConstants.CATEGORY_ONE[i];
			} else {
				result = RecommendationsConstants.CATEGORY_TWO[i];
			}
			selectedItems.add(result);
		}
		String ultimate = "";
		for (String s : selectedItems) {
			ultimate = ultimate + s + "\n";
		}

		return selectedItems;
	}
	
	/**
	 * Walks the live list with count in step, so REC_CATEGORIES[count] and REC_TITLES[count]
	 * describe the same entry. The match is a substring test, so a category text naming several
	 * seats puts its entry in each of them. With no match the result still has "sectionTitle" and
	 * an empty "recommendations" array.
	 */
	public static JSONObject generateSeatRecs(Context mContext, String seat) throws JSONException {
		ArrayList<String> rawRecommendations = new ArrayList<String>();
		ArrayList<String> seatRecs = new ArrayList<String>();
		ArrayList<String> seatRecsTitles = new ArrayList<String>();

		int count = 0;

		// The list from generate replaces the empty one made above.
		rawRecommendations = generate(mContext);

		for(String recs_raw : rawRecommendations) {
			if(RecommendationsConstants.REC_CATEGORIES[count].contains(seat)) {
				seatRecs.add(recs_raw);
				seatRecsTitles.add(RecommendationsConstants.REC_TITLES[count]);
			}
			count++;
		}

		JSONObject questionsObj = new JSONObject();
		JSONArray questionsArr = new JSONArray();

		for (int i = 0; i < seatRecs.size(); i++) {
			JSONObject item = new JSONObject();

			String value = seatRecs.get(i);
			String title = seatRecsTitles.get(i);

			item.put("recommendationDetails", value);
			item.put("recommendationTitle", title);

			questionsArr.put(item);
		}
		
		questionsObj.put("recommendations", questionsArr);
		questionsObj.put("sectionTitle", seat);

		return questionsObj;
	}

	/**
	 * Same filtering and JSON shape as generateSeatRecs, over the answers of the given draft.
	 */
	public static JSONObject generateSeatRecsForDraft(Context mContext, String seat, int draft) throws JSONException {
		ArrayList<String> rawRecommendations = new ArrayList<String>();
		ArrayList<String> seatRecs = new ArrayList<String>();
		ArrayList<String> seatRecsTitles = new ArrayList<String>();

		int count = 0;

		rawRecommendations = generateForDraft(mContext, draft);

		for(String recs_raw : rawRecommendations) {
			if(RecommendationsConstants.REC_CATEGORIES[count].contains(seat)) {
				seatRecs.add(recs_raw);
				seatRecsTitles.add(RecommendationsConstants.REC_TITLES[count]);
			}
			count++;
		}

		JSONObject questionsObj = new JSONObject();
		JSONArray questionsArr = new JSONArray();

		for (int i = 0; i < seatRecs.size(); i++) {
			JSONObject item = new JSONObject();

			String value = seatRecs.get(i);
			String title = seatRecsTitles.get(i);

			item.put("recommendationDetails", value);
			item.put("recommendationTitle", title);

			questionsArr.put(item);
		}
		
		questionsObj.put("recommendations", questionsArr);
		questionsObj.put("sectionTitle", seat);

		return questionsObj;
	}

	/**
	 * Builds exactly the JSON object that generateSeatRecs builds, from the live answers.
	 */
	public static JSONObject generateRecsString(Context mContext, String seat) throws JSONException {
		ArrayList<String> rawRecommendations = new ArrayList<String>();
		ArrayList<String> seatRecs = new ArrayList<String>();
		ArrayList<String> seatRecsTitles = new ArrayList<String>();

		int count = 0;

		rawRecommendations = generate(mContext);

		for(String recs_raw : rawRecommendations) {
			if(RecommendationsConstants.REC_CATEGORIES[count].contains(seat)) {
				seatRecs.add(recs_raw);
				seatRecsTitles.add(RecommendationsConstants.REC_TITLES[count]);
			}
			count++;
		}

		JSONObject questionsObj = new JSONObject();
		JSONArray questionsArr = new JSONArray();

		for (int i = 0; i < seatRecs.size(); i++) {
			JSONObject item = new JSONObject();

			String value = seatRecs.get(i);
			String title = seatRecsTitles.get(i);

			item.put("recommendationDetails", value);
			item.put("recommendationTitle", title);

			questionsArr.put(item);
		}
		
		questionsObj.put("recommendations", questionsArr);
		questionsObj.put("sectionTitle", seat);

		return questionsObj;
	}
}
