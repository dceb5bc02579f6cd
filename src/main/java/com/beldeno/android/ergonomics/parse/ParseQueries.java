/*
 * Hands out three shared Parse queries, built lazily and filtered on the logged-in user: due jobs,
 * completed jobs, and exceptions the user created. Each getter calls init first, so the queries
 * are rebuilt when any is missing or the current user has changed. Every caller receives the same
 * query instance, so settings a caller adds to it stay on it.
 */
package com.beldeno.android.ergonomics.parse;

import com.parse.ParseQuery;
import com.parse.ParseUser;

public class ParseQueries {
	private static ParseQuery jobQuery;
	private static ParseQuery jobHistoryQuery;
	private static ParseQuery exceptionQuery;
	private static ParseUser queryUser;

	public static void init() {
		// If any query is null, or another user has logged in since they were built, all three are
		// rebuilt with the current user as their filter.
		if(jobQuery == null || jobHistoryQuery == null || exceptionQuery == null || queryUser != ParseUser.getCurrentUser()) {
			queryUser = ParseUser.getCurrentUser();
			jobQuery = new ParseQuery("Job");
			jobQuery.whereEqualTo("inspector", ParseUser.getCurrentUser());
			jobQuery.whereEqualTo("status", "DUE");
			jobQuery.include("location");
			// CACHE_THEN_NETWORK answers from the cache first and then again from the network, so
			// a find callback can run twice.
			jobQuery.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
			jobQuery.setLimit(1000);
			jobHistoryQuery = new ParseQuery("Job");
			jobHistoryQuery.whereEqualTo("inspector", ParseUser.getCurrentUser());
			jobHistoryQuery.whereEqualTo("status", "COMPLETED");
			jobHistoryQuery.orderByDescending("createdAt");
			jobHistoryQuery.include("location");
			jobHistoryQuery.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
			// History keeps only the 30 newest completed jobs, while due jobs allow up to 1000 and
			// the exception query sets no limit.
			jobHistoryQuery.setLimit(30);
			exceptionQuery = new ParseQuery("Exception");
			exceptionQuery.whereEqualTo("creator", ParseUser.getCurrentUser());
			exceptionQuery.include("location");
			exceptionQuery.include("owner");
			exceptionQuery.orderByDescending("createdAt");
			exceptionQuery.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
		}
	}
	
	public static ParseQuery getJobQuery() {
		init();
		return jobQuery;
	}
	
	public static ParseQuery getJobHistoryQuery() {
		init();
		return jobHistoryQuery;
	}
	
	public static ParseQuery getExceptionQuery() {
		init();
		return exceptionQuery;
	}
}
