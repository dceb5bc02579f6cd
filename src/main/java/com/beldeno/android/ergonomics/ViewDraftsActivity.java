/*
 * Lists the evaluation drafts stored on the device and lets the user retry uploading one, upload
 * all of them, or delete all of them. onCreate reads the "draftCount" key, and getDraftsTexts
 * fills visibleDateList with one "operator - date" row per slot, for SearchEvalsAdapter to show. A
 * row click loads that slot into sbnEvaluation, validates it and saves it to Parse. The chosen
 * slot is kept in globalDraftPosition so the asynchronous save callbacks can purge it on success
 * or write it back on failure. RemoteDataTask and openPDF list the user's cloud evaluations and
 * download one as a PDF to open, and the static saveAllDrafts and createBulkSaveDialog run a bulk
 * upload from any Context.
 */
package com.beldeno.android.ergonomics;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.beldeno.android.ergonomics.adapters.SearchEvalsAdapter;
import com.beldeno.android.ergonomics.callbacks.RequestCallback;
import com.beldeno.android.ergonomics.data.LocalData;
import com.beldeno.android.ergonomics.data.LocalEvalDraftsData;
import com.beldeno.android.ergonomics.data.LocalFileCleaner;
import com.beldeno.android.ergonomics.model.SBNErgoEvaluation;
import com.beldeno.android.ergonomics.pager.evaluation.Photo1Activity;
import com.beldeno.android.ergonomics.pager.evaluation.Photo2Activity;
import com.beldeno.android.ergonomics.parse.EvaluationMassSaver;
import com.beldeno.android.ergonomics.selectors.CommentsSelector;
import com.beldeno.android.ergonomics.util.EvaluationBulkSaveUtils;
import com.beldeno.android.ergonomics.util.EvaluationDraftUtils;
import com.beldeno.android.ergonomics.util.EvaluationUtils;
import com.beldeno.android.ergonomics.util.EvaluationValidator;
import com.beldeno.android.ergonomics.util.Toaster;
import com.beldeno.android.ergonomics.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class ViewDraftsActivity extends ListActivity implements OnClickListener {

	private String[] commentTextArray;
	private String[] commentSectionArray;
	/**
	 * Request code for CommentsSelector; onActivityResult accepts a result only when its request
	 * code equals this value and it returns RESULT_OK.
	 */
	private static final int EVALUATION_COMMENTS = 0;
	/**
	 * Filled by RemoteDataTask.doInBackground with the user's cloud evaluations, newest first.
	 * onPostExecute and its row click read it to build the row texts and map rows back to objects.
	 */
	private List<ParseObject> parseResultList;
	private List<ParseObject> trimResultList;
	/**
	 * Row texts passed to each SearchEvalsAdapter and to mAdapter. getDraftsTexts, addComment and
	 * the click handlers change it and then call notifyDataSetChanged.
	 */
	private ArrayList<String> visibleDateList;
	private ArrayList<String> evalIDList;
	private ArrayList<String> evalDateList;
	private ArrayList<String> reportDateList;
	private ParseUser currentUser;
	private String currentObjId;
	private String path1;
	private SearchEvalsAdapter sAdapter;
	private ArrayAdapter<String> mAdapter;
	private ListView results;
	private Context mContext;
	private Button purgeBtn;
	private Button uploadBtn;
	private AlertDialog.Builder builder;

	public int commentcount;
	/**
	 * 1-based draft slot of the last tapped row, or 0 before any tap. It is a field because the
	 * dialog buttons and the save callbacks run after onItemClick has returned.
	 */
	private int globalDraftPosition;

	private final int PHOTO_SIDE = 0;
	private final int PHOTO_BACK = 1;
	/**
	 * One evaluation object reused by every retry. populateFieldsFromDraft fills it from a slot,
	 * and EvaluationUtils.populateFields returns the object that is then validated and saved.
	 */
	private SBNErgoEvaluation sbnEvaluation = new SBNErgoEvaluation();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		setContentView(R.layout.eval_drafts_list);

		commentcount = 0;

		// Both lists must exist before the adapters are built, because the adapters are given
		// visibleDateList as their data.
		visibleDateList = new ArrayList<String>();
		reportDateList = new ArrayList<String>();


		ActionBar bar = getActionBar();

		bar.setHomeButtonEnabled(true);
		bar.setDisplayUseLogoEnabled(true);
		bar.setLogo(R.drawable.nav_left);

		this.setTitle("View Unsaved Evaluations");

		builder = new AlertDialog.Builder(this.mContext);

		results = (ListView) findViewById(android.R.id.list);
		results.setVisibility(ListView.VISIBLE);

		// Built before the draft check so that the setAdapter call further down always has an
		// adapter, even when there are no drafts.
		sAdapter = new SearchEvalsAdapter(this, R.layout.list_breakdown_item,
				visibleDateList, true);
		mAdapter = new ArrayAdapter<String>(this,
				R.layout.list_breakdown_item, visibleDateList);

		globalDraftPosition = 0;
		// Drafts live in numbered slots 1 through draftCount. The default of 0 covers a device
		// that has never saved a draft.
		int draftCount = LocalData.getInt(mContext, "draftCount", 0);

		// Rows and the row click listener are added only when drafts exist. With a count of 0 the
		// list stays empty and rows have no click handler.
		if (draftCount != 0) {
			getDraftsTexts();
			// Rebuilt after getDraftsTexts has filled visibleDateList, so the adapter starts from
			// the filled list.
			sAdapter = new SearchEvalsAdapter(this, R.layout.list_breakdown_item,
					visibleDateList, true);
			results.setAdapter(sAdapter);
			Log.v("SBN Ergonomics Drafts", "Built list");
			Log.v("SBN Ergonomics Drafts", "Found " + draftCount
					+ " unsaved drafts");

			results.setOnItemClickListener(listener);

			Log.v("SBN Ergonomics Drafts", "Added " + visibleDateList.size()
					+ " items to list");

			sAdapter.notifyDataSetChanged();
		}

		// Set ListView adapter
		results.setAdapter(sAdapter);
		// With notifyOnChange set, the adapter's own add, remove and clear calls refresh the view
		// without an explicit notify.
		sAdapter.setNotifyOnChange(true);

		purgeBtn = (Button) findViewById(R.id.purge_btn);
		purgeBtn.setOnClickListener(purgeListener);

		uploadBtn = (Button) findViewById(R.id.upload_all_btn);
		uploadBtn.setOnClickListener(uploadlistener);

		// A count of 0 or less hides both buttons, since there is nothing to purge or upload.
		if (draftCount < 1) {
			purgeBtn.setVisibility(View.GONE);
			uploadBtn.setVisibility(View.GONE);
		}

	}

	public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {

			Log.e("Inside Listener", "" + position);

			final String itemAtPosition = (String) results
					.getItemAtPosition(position);

			// Draft slots are numbered from 1. getDraftsTexts fills visibleDateList in slot order,
			// 1 through draftCount, so the row's text finds its slot even in a filtered list.
			int draftPosition = visibleDateList.indexOf(itemAtPosition) + 1;

			// Example: rows for slots 1 and 2 read "A - d1" and "B - d2". A search that leaves
			// only "B - d2" puts it at position 0, yet indexOf still returns 1, so the slot is 2.
			// If two rows share a text, indexOf returns the first, so the lower slot is used.
			globalDraftPosition = draftPosition;
			String cDate = LocalEvalDraftsData.getString(mContext,
					draftPosition, "completionDate");
			String cName = LocalEvalDraftsData.getString(mContext,
					draftPosition, "operatorName");

			AlertDialog.Builder builder = new AlertDialog.Builder(
					mContext);
			builder.setTitle("View evaluation report?")
					.setMessage(
							"About to view Draft #" + draftPosition
									+ "\nEval for: " + cName + " on "
									+ cDate + "\n\nTry saving this evaluation to the cloud again?")
					.setPositiveButton("Retry saving",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {

									sAdapter.notifyDataSetChanged();

									// The slot is loaded into sbnEvaluation before populateFields
									// runs. The save then sends whatever that call returns,
									// reassigned to the same field.
									EvaluationDraftUtils
											.populateFieldsFromDraft(
													mContext,
													globalDraftPosition,
													sbnEvaluation);
									Log.e("SBN Ergo",
											"Running toast drop for Draft #"
													+ globalDraftPosition);
									Log.e("SBN Ergo","populated fields!");
									
									sbnEvaluation = EvaluationUtils.populateFields(
											mContext, sbnEvaluation);

									Log.e("SBN Ergo","copied fields to log!");
									Log.e("SBN Ergo","saving to parse!");
									// 0 means the evaluation passed. Any other value is an index
									// into EvaluationValidator.MISSING_TEXT, whose text is toasted
									// in the else branch.
									int check = EvaluationValidator
											.validate(mContext);
									if (check == 0) {
										// Without a network nothing is written or deleted, so the
										// draft stays in its slot and the row can be tapped again
										// later.
										if (Utils
												.isNetworkAvailable(mContext)) {
											sbnEvaluation.saveToParse(
													mContext,
													new RequestCallback() {
														@Override
														public void success() {
															Toaster.pop(
																	mContext,
																	"Saved evaluation to cloud!");
															
															// The success dialog is shown first. Then the slot's
															// local data is purged and the slot itself is
															// deleted, both using globalDraftPosition as it was
															// when the row was tapped.
															createDialog(1);
															EvaluationDraftUtils
																	.purgeLocalEvalData(
																			mContext,
																			globalDraftPosition);
															EvaluationDraftUtils
																	.deleteDraft(
																			mContext,
																			globalDraftPosition);
															// The slot's row goes too, so the rows keep
															// matching the slots.
															visibleDateList.remove(itemAtPosition);
															sAdapter.notifyDataSetChanged();
															// Read back after the deletion only so the log shows
															// the remaining count.
															int draftNum = LocalData
																	.getInt(mContext,
																			"draftCount");
															Log.e("SBN Ergo",
																	"Found "
																			+ draftNum
																			+ " drafts");
														}

														@Override
														public void error() {
															Log.e("SBN Ergo","failed to send to parse!");
															Log.e("SBN Ergo","the network was found but failed to transmit!");
											
															// the parse save didn't work, so the record is written back as a draft.
															Toaster.pop(
																	mContext,
																	"Could not save evaluation to the cloud due to an error with the network. \nPlease try again in another network.");
										
															// A failed cloud save writes the evaluation back
															// into its own slot, so the draft is kept once and
															// can be retried again.
															EvaluationDraftUtils
																	.writeFieldsToDraft(
																			mContext,
																			globalDraftPosition,
																			sbnEvaluation);
															// Status 0 selects the failure dialog, whose button
															// returns to MainActivity.
															createDialog(0);
														}

													});
										} else {
											Log.e("SBN Ergo","failure!");
											Log.e("SBN Ergo","triggered a save here as fallback because... ");
											Log.e("SBN Ergo","the app failed to send eval data to parse!");
											Toaster.pop(
													mContext,
													"Couldn't connect to the cloud, \ntry again once the device is connected to the internet.");
											
											Log.v("SBN Ergo", "the app already has the evaluation saved locally, so it can be resent!");
										}
										Log.e("SBN Ergo","success!");
										Log.e("SBN Ergo","StatusCode check 0!");
										
									} else {
										Toaster.pop(
												mContext,
												EvaluationValidator.MISSING_TEXT[check]);
									}

								}

							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}

							});
			builder.create().show();

		}
	};

	/**
	 * Deletes every draft after the user confirms. The count is read again inside the confirm
	 * handler, so the value used is the one current at confirmation.
	 */
	public OnClickListener purgeListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			int numDrafts = LocalData.getInt(mContext, "draftCount", 0);
			Log.v("SBN Ergonomics", "Detected " + numDrafts + " drafts");
			
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("Delete all unsaved data?")
					.setMessage(
							"There are still some evaluations that have not been saved to the cloud. Delete these evaluations?")
					.setPositiveButton("Delete all",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									sAdapter.notifyDataSetChanged();

									EvaluationDraftUtils
											.populateFieldsFromDraft(
													mContext,
													globalDraftPosition,
													sbnEvaluation);
									
									int numDrafts = LocalData.getInt(mContext,
											"draftCount", 0);
									Log.v("SBN Ergonomics", "Detected " + numDrafts + " drafts");
									
									
									// Purges slots for the count read just above. draftCount is
									// then set to 0 so that getDraftsTexts builds an empty list
									// next time.
									EvaluationDraftUtils.purgeAllDrafts(mContext, numDrafts);
									
									Log.v("SBN Ergonomics", "Deleted " + numDrafts + " drafts!");
									Toaster.pop(
											mContext,
											"Deleted all drafts!");
									LocalData.setInt(mContext,
											"draftCount", 0);
									sAdapter.notifyDataSetChanged();
									results.setAdapter(sAdapter);

									// CLEAR_TOP brings an existing MainActivity to the front and
									// closes the activities above it in the task, including this
									// one.
									Intent intent = new Intent(mContext,
											MainActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);

								}

							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}

							});
			builder.create().show();

		}

	};

	/**
	 * Asks before uploading every draft. Note that the NEGATIVE button, labelled "OK!", starts the
	 * upload, while the POSITIVE button, "Remind me later.", only closes the dialog.
	 */
	public OnClickListener uploadlistener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {

			int numdrafts = LocalData.getInt(mContext, "draftCount", 0);
			AlertDialog.Builder chooserBuilder = new AlertDialog.Builder(
					mContext);

			final AlertDialog chooser = chooserBuilder.create();
			// build a new string for the dialog.
			String messageString = "You have " + numdrafts + " items on this device which need to be uploaded to the server.  Would you like to upload now?";

			chooser.setMessage(messageString);
			// Not cancelable, so back or an outside touch cannot close the dialog without a
			// choice.
			chooser.setCancelable(false);
			chooser.setButton(AlertDialog.BUTTON_NEGATIVE, "OK!",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
							chooser.dismiss();

							// upload operator drafts.
							EvaluationBulkSaveUtils unsavedEvals = new EvaluationBulkSaveUtils();
							// The bulk upload goes through EvaluationBulkSaveUtils, not through
							// the static saveAllDrafts of this class. The visible rows are cleared
							// right after the call returns, whatever its outcome.
							unsavedEvals.saveAllDrafts(mContext, 1);

							// clear the visible list.
							visibleDateList.clear();
							sAdapter.notifyDataSetChanged();

						}
					});
			chooser.setButton(AlertDialog.BUTTON_POSITIVE, "Remind me later.",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
							chooser.dismiss();
						}
					});
			chooser.show();

		}

	};

	/**
	 * Photo views open the side or back photo activity, each with its own request code.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.photo_side_view) {
			Intent i = new Intent(this, Photo1Activity.class);
			startActivityForResult(i, PHOTO_SIDE);
		}

		else if (v.getId() == R.id.photo_back_view) {
			Intent i = new Intent(this, Photo2Activity.class);
			startActivityForResult(i, PHOTO_BACK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results whose request code matches EVALUATION_COMMENTS and that return RESULT_OK
		// are read. The "commentText" and "commentSection" extras are appended through addComment.
		if (requestCode == EVALUATION_COMMENTS
				&& resultCode == Activity.RESULT_OK) {
			Log.v("SBN Ergo", "Landing, pre initial");
			Bundle b = data.getExtras();
			Log.v("SBN Ergo", "Landing, get bundle");
			String commentText = b.getString("commentText");
			String commentSection = b.getString("commentSection");
			Log.v("SBN Ergo", "Landing, set string " + commentText);
			addComment(commentText, commentSection);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Inflates the search-only menu and links its SearchView to this activity's searchable
	 * configuration.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.searchonly, menu);

		// Build a Menu that includes a search function.
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(R.id.search)
				.getActionView();
		searchView.setSearchableInfo(searchManager
				.getSearchableInfo(getComponentName()));

		// Filter the list as the query is submitted or changed.
		searchView
				.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					// Both submit and change pass the query to the adapter's filter, so the rows
					// narrow as the user types. Returning false leaves SearchView's default
					// handling in place.
					@Override
					public boolean onQueryTextSubmit(String newText) {
						sAdapter.getFilter().filter(newText);
						Log.i("SBN Ergo", newText);
						return false;
					}

					@Override
					public boolean onQueryTextChange(String newText) {
						sAdapter.getFilter().filter(newText);
						Log.i("SBN Ergo", newText);
						return false;
					}
				});

		return true;
	}

	/**
	 * Any item returns true. add_new opens CommentsSelector for a result, and the home button
	 * finishes this screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle the add option and the home button
		if (item.getItemId() == R.id.add_new) {
			Intent i = new Intent(this, CommentsSelector.class);
			startActivityForResult(i, EVALUATION_COMMENTS);
		} else if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	/**
	 * Loads the current user's evaluations from Parse. onPreExecute shows a progress dialog,
	 * doInBackground runs the queries, and onPostExecute builds the rows and a click handler that
	 * offers a PDF download.
	 */
	private class RemoteDataTask extends AsyncTask<String, Void, String> {

		private ProgressDialog dialog;

		/**
		 * This is a plain method, not a constructor, because its name differs from the class.
		 * onPreExecute creates the dialog in any case.
		 */
		public void RecordAndAlignTask() {
			dialog = new ProgressDialog(mContext);
		}

		@Override
		protected void onPreExecute() {
			// Not cancelable either way, so the dialog stays up until onPostExecute dismisses it.
			dialog = new ProgressDialog(mContext);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("Connecting to cloud.");
			dialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			String creatorquery = " ";

			try {
				dialog.setMessage("Searching for evaluations");
				ParseQuery<ParseUser> userQuery = ParseUser.getQuery();
				userQuery.include("userInfo");
				// The user id is also stored under LocalData key "13".
				userQuery.whereEqualTo("objectId", ParseUser.getCurrentUser()
						.getObjectId());
				LocalData.setString(mContext, "13", ParseUser.getCurrentUser()
						.getObjectId());
				Log.v("SBN Ergonomics",
						"Current ID is: "
								+ ParseUser.getCurrentUser().getObjectId());

				// Runs asynchronously. currentUser is set only when done is called, possibly after
				// this task has finished, and done reads the first user and its userInfo without
				// checking for an empty result.
				userQuery.findInBackground(new FindCallback<ParseUser>() {

					public void done(List<ParseUser> parseUsers,
							ParseException e) {
						ParseObject userInfo = (ParseObject) parseUsers.get(0)
								.get("userInfo");
						String fName = userInfo.getString("firstName");
						String lName = userInfo.getString("lastName");

						currentUser = parseUsers.get(0);
						Log.v("SBN Ergonomics",
								"Assigned CurrentUser ID to object: "
										+ currentUser.getObjectId());

					}
				});

				// Find data for the evaluations list
				ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(
						"ErgonomicEvaluation");
				// NETWORK_ONLY skips the query cache and always asks the server.
				query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
				query.include("userInfo");
				query.addDescendingOrder("completionDate");

				ParseObject.createWithoutData("_User", creatorquery);

				// Limits results to evaluations whose evaluator is the current user. The
				// descending order puts the newest completionDate first.
				query.whereEqualTo("evaluator", ParseUser.getCurrentUser());

				// Get Data Query
				parseResultList = query.find();
				// Refers to the same list object as parseResultList, not a copy.
				trimResultList = parseResultList;
			} catch (ParseException e1) {
				Log.v("SKG Ergonomics Error", "Parse save error - main function");
			}

			// The task's result is its first argument, so execute must be given at least one
			// string.
			return arg0[0];

		}

		@Override
		protected void onPostExecute(String result) {
			// Rebuilds the three lists fresh. For each evaluation they grow at the same index: row
			// text, objectId, and date formatted as "MMM dd, yyyy, HH:mm:ss".
			dialog.setMessage("Compiling List");

			visibleDateList = new ArrayList<String>();
			evalIDList = new ArrayList<String>();
			evalDateList = new ArrayList<String>();
			Log.v("SBN Ergonomics", "List size is: " + parseResultList.size());

			// An empty result shows one placeholder row and hides both buttons.
			if (parseResultList != null && parseResultList.size() != 0) {
				for (ParseObject evaluation : parseResultList) {

					Date date = evaluation.getDate("completionDate");
					String longdate = date.toString();
					SimpleDateFormat df = new SimpleDateFormat(
							"MMM dd, yyyy, HH:mm:ss");
					String shorten = df.format(date);
					String op = evaluation.getString("operator");
					String objectId = evaluation.getObjectId();
					Log.v("SBN Ergonomics", "Added item" + longdate);
					Log.v("SBN Ergonomics", "Added shortitem" + shorten);
					String testname = op + " - " + shorten;

					visibleDateList.add(testname);
					evalIDList.add(objectId);
					evalDateList.add(shorten);

				}

			} else {

				visibleDateList.add("No results matching your ID");
				purgeBtn.setVisibility(View.GONE);
				uploadBtn.setVisibility(View.GONE);
			}

			// A new adapter is needed because visibleDateList now refers to a new list object.
			sAdapter = new SearchEvalsAdapter(mContext,
					R.layout.list_breakdown_item, visibleDateList, true);
			results.setAdapter(sAdapter);
			sAdapter.setNotifyOnChange(true);

			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// Rebuilds each cloud row text in the same format as above and compares it
			// case-insensitively with the tapped text. On the first match, the object at the
			// clicked position supplies the id stored under key "14", and the Download button
			// reads that key back.
			results.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view,
						int position, long id) {

					Log.e("Inside Listener", "" + position);

					String itemAtPosition = (String) results
							.getItemAtPosition(position);
					Log.v("SBN Ergonomics", "Going to try chosenname "
							+ itemAtPosition);
					SimpleDateFormat df1 = new SimpleDateFormat("MMM dd, yyyy");
					SimpleDateFormat df = new SimpleDateFormat(
							"MMM dd, yyyy, HH:mm:ss");
					for (ParseObject p : parseResultList) {
						String testdate = df.format(p.getDate("completionDate"));
						String op = p.getString("operator");
						String testname = op + " - " + testdate;
						currentObjId = p.getObjectId();

						Log.v("SBN Ergonomics", "Going to try testname "
								+ testname);
						if (testname
								.equalsIgnoreCase(itemAtPosition)) {
							ParseObject current = parseResultList
									.get(position);
							currentObjId = current.getObjectId();
							Log.v("SBN Ergonomics", "Found string "
									+ itemAtPosition + " in inner " + testname);
							Log.v("SBN Ergonomics",
									"Attempting with object ID: "
											+ currentObjId + " at position "
											+ position);
							LocalData.setString(mContext, "14", currentObjId);

							// Build related Alert Box

							AlertDialog.Builder builder = new AlertDialog.Builder(
									mContext);
							builder.setTitle("View Report");
							String message = "Evaluation submitted at "
									+ testdate + "\n\n";
							message += "Operator: "
									+ p.getString("operator") + "\n";
							builder.setMessage(message)
									.setPositiveButton(
											"Download PDF",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													String objectId = LocalData
															.getString(mContext,
																	"14", "0");
													Log.v("SBN Ergonomics",
															"Triggered click! "
																	+ objectId);
													openPDF(objectId);
													dialog.dismiss();
												}

											})
									.setNegativeButton(
											"Cancel",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}

											});
							builder.create().show();
							// Stops after the first match, so a duplicate row text never opens a
							// second dialog.
							break;
						}

					}

				}

			});

		}

	}

	private static int draftCandidatePosition;

	/**
	 * Closes this screen.
	 */
	public void next() {
		Log.v("SBN Ergonomics", "Hit Next");


		finish();
	}

	/**
	 * Appends the comment text as a visible row and its section to reportDateList.
	 */
	public void addComment(String text, String section) {
		visibleDateList.add(text);
		reportDateList.add(section);
	}

	/**
	 * Fetches one evaluation by objectId synchronously, downloads its "pdf" file to external
	 * storage, and opens it in a PDF viewer. Parse and file errors are only printed.
	 */
	public void openPDF(String objectId) {
		ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(
				"ErgonomicEvaluation");
		boolean isValidFile = false;
		Log.v("SBN Ergonomics", "Init fx!");
		try {
			// Send querying data request to Parse
			query = new ParseQuery<ParseObject>("ErgonomicEvaluation");
			query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
			query.whereEqualTo("objectId", objectId);
			Log.v("SBN Ergonomics", "Set Params! objectId " + objectId);

			List<ParseObject> ls;
			// Run query
			ls = query.find();

			if (query == null || ls.isEmpty()) {
				Toaster.pop(mContext,
						"Sorry, the PDF could not be found online");
			} else {
				ParseObject currentSelected = ls.get(0);
				Log.v("SBN Ergonomics", "Assigned Object! "
						+ currentSelected.getObjectId());
				Log.v("SBN Ergonomics", "Assigned Operator! "
						+ currentSelected.getString("operator"));
				ParseFile pdf = currentSelected.getParseFile("pdf");
				// An evaluation with no "pdf" file leads to the same not-found toast as an empty
				// query.
				isValidFile = pdf == null ? false : true;

				if (query != null && isValidFile) {

					byte[] pdfBytes = null;
					try {
						Log.v("SBN Ergonomics", "File is valid: " + isValidFile);
						pdfBytes = pdf.getData();

					} catch (ParseException e) {
						Log.v("SBN Ergonomics",
								"Failed to push ParseFile onto bytearray");
						e.printStackTrace();
					}

					// Save under a random file name
					String root = Environment.getExternalStorageDirectory()
							.toString();
					File myDir = new File(root + "/saved_pdfs");
					myDir.mkdirs();
					Random generator = new Random();
					int n = 1000000;
					// nextInt(1000000) returns a value from 0 to 999999; for example, 42 gives the
					// name PDF-42.pdf.
					n = generator.nextInt(n);
					String pdfPath = root + "/saved_pdfs/PDF-" + n + ".pdf";
					// The path is stored under "viewReportPDFPath" and queued with
					// LocalFileCleaner for later deletion, before the bytes are written.
					LocalData.setString(mContext, "viewReportPDFPath", pdfPath);

					// Queue the file for later deletion
					LocalFileCleaner cleaner = new LocalFileCleaner(mContext);

					cleaner.queueFilePathForDeletion(pdfPath);

					FileOutputStream fos = new FileOutputStream(pdfPath);
					fos.write(pdfBytes);
					fos.close();

					File pdfFile = new File(pdfPath);

					Log.v("SBN Ergonomics", "Got file!");
					Intent intent = new Intent();
					intent.setType("application/pdf");
					intent.setAction(Intent.ACTION_VIEW);

					Uri uri = Uri.fromFile(pdfFile);

					intent.setDataAndType(uri, "application/pdf");
					// NEW_TASK is set because the viewer is started through mContext rather than
					// through this activity's own startActivity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);

				} else {
					Toaster.pop(mContext,
							"Sorry, the PDF could not be found online");

				}
			}

		} catch (ParseException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends one row per slot, from 1 through draftCount, without clearing the list first. A
	 * missing field reads "None"; for example, a slot with no data gives the row "None - None".
	 */
	public void getDraftsTexts() {

		int count = LocalData.getInt(mContext, "draftCount", 0);

		if (count == 0) {
			Log.v("SBN Ergonomics Drafts", "Found no drafts when building list");

		} else {

			// The order here, slot 1 at index 0, is what onItemClick relies on when it converts a
			// row's index back to a slot number.
			for (int i = 1; i < count + 1; i++) {
				String opname = LocalEvalDraftsData.getString(mContext, i,
						"operatorName", "None");
				String date = LocalEvalDraftsData.getString(mContext, i,
						"completionDate", "None");
				String name = opname + " - " + date;
				visibleDateList.add(name);
			}

		}

	}

	/**
	 * Shows the result of a single retry using the builder field created in onCreate. Status 0 is
	 * a failed save; any other value is a successful save that offers to email the report.
	 */
	public void createDialog(int statusCode) {

		builder.setCancelable(false);
		if (statusCode == 0) {
			Log.e("SBN Ergo","StatusCode check 0!");
			builder.setTitle("Couldn't save report to cloud!")
			.setMessage(
					"The report could not be saved to the cloud. If your device is connected to the internet, you can try saving those reports from the Dashboard, using the Upload Evaluations button")
			.setPositiveButton("Go to Dashboard",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							Intent intent = new Intent(mContext,
									MainActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					});
		} else {
			Log.e("SBN Ergo","StatusCode check 1!");
			builder.setTitle("Report generated!")
			.setPositiveButton("Email report",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// A SEND carries the attachment; its mailto: selector limits the chooser
							// to email apps and, unlike setData, leaves the type set just below.
							Intent i = new Intent(Intent.ACTION_SEND);

							i.setType("text/plain");
							// The body holds only the field labels, each on its own line, and no
							// values.
							StringBuffer body = new StringBuffer();
							i.putExtra(Intent.EXTRA_SUBJECT,
									"Evaluation Report");
							body.append("\nLocation: ");
							body.append("\nDescription:");
							body.append("\nPriority: ");
							body.append("\nOwner: ");
							body.append("\nPhoto: ");

							String pdfPath = LocalData.getString(
									mContext, "reportPDFPath");
							File pdfFile = new File(pdfPath);
							Uri uri = Uri.parse("file://" + pdfFile);
							i.putExtra(Intent.EXTRA_TEXT,
									body.toString());
							i.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
							i.putExtra(Intent.EXTRA_STREAM, uri);

							// Open Mail
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(i);

						}

					})
			.setNegativeButton("Go to Dashboard",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							Intent intent = new Intent(mContext,MainActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					});
		}
		builder.create().show();


	}
	
	
	/**
	 * Validates the draft in slot 1 and, with a network, hands the upload to EvaluationMassSaver.
	 * The callbacks clear the drafts on success or append a draft on failure, then show
	 * createBulkSaveDialog.
	 */
	public static void saveAllDrafts(final Context mContext, int num) {
		
		// The value returned here is not kept.
		LocalData.getInt(mContext, "draftCount", 0);
		int c = 0;
		
		draftCandidatePosition = 0;
		
		final SBNErgoEvaluation sbnEvaluation = new SBNErgoEvaluation();
		draftCandidatePosition = 1;
		// c ends at 1, so a validation error always names Draft #1.
		c++;

		Log.e("SBN Ergo","saving to parse!");
		int check = EvaluationValidator.validateDraft(mContext, draftCandidatePosition);
		if (check == 0) {
			if (Utils.isNetworkAvailable(mContext)) {
				EvaluationMassSaver.saveToParse(mContext, new RequestCallback() {
					@Override
					public void success() {
						Log.v("SBN Ergonomics", "Saved report #" + draftCandidatePosition + "to cloud");
						
						int draftNum = LocalData.getInt(mContext, "draftCount");
						
						// Runs draftNum + 1 times, each time on slot draftCandidatePosition + 1.
						// After the loop, purgeAllDrafts is given the count read just above.
						for (int i = 0; i <= draftNum; i++) {
							
							
							EvaluationDraftUtils.purgeLocalEvalData(mContext, draftCandidatePosition + 1);
							EvaluationDraftUtils.deleteDraft(mContext, draftCandidatePosition + 1);
						}
						
						
						EvaluationDraftUtils.purgeAllDrafts(mContext, draftNum);
						
						
						Log.e("SBN Ergo", "Found " + draftNum + " drafts");
						
						createBulkSaveDialog(mContext, 1);
					}

					@Override
					public void error() {

						Log.e("SBN Ergo","failed to send to parse!");
						Log.e("SBN Ergo","the network was found but failed to transmit!");

						// the parse save didn't work, so the record is
						// written back as a draft.
						Toaster.pop(
								mContext,
								"Could not save evaluation to the cloud due to an error with the network. \nPlease try again in another network.");

						// The failure path appends sbnEvaluation as a new slot after the last one
						// and raises draftCount by one. For example, with a count of 3, slot 4 is
						// written and the count becomes 4.
						int currentDraftNumber = LocalData.getInt(mContext,
								"draftCount", 0);
						
						EvaluationDraftUtils.writeFieldsToDraft(mContext,
								currentDraftNumber + 1, sbnEvaluation);
						
						LocalData
								.setInt(mContext,
										"draftCount",
										currentDraftNumber + 1);
						
						createBulkSaveDialog(mContext, 0);
					}

				});
			} else {
				Log.e("SBN Ergo","failure!");
				Log.e("SBN Ergo","triggered a save here as fallback because... ");
				Log.e("SBN Ergo","the app failed to send eval data to parse!");
				Toaster.pop(mContext,
						"Could not connect to the cloud, \ntry again once the device is connected to the internet.");
				
				Log.v("SBN Ergo", "the app already has the evaluation saved locally, so it can be resent!");
			}
			Log.e("SBN Ergo","success!");
			Log.e("SBN Ergo","StatusCode check 0!");
			
		} else {
			Toaster.pop(
					mContext,
					("Error in Draft #" + c + "\n" + EvaluationValidator.MISSING_TEXT[check]));
		}

	}

	
	
	
	/**
	 * Builds a new dialog on the given Context. Status 0 reports a failure and any other value
	 * reports success; both buttons lead to MainActivity with NEW_TASK, since the start goes
	 * through that Context.
	 */
	public static void createBulkSaveDialog(final Context mContext, int statusCode) {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				mContext);

		builder.setCancelable(false);
		if (statusCode == 0) {
			Log.e("SBN Ergo","StatusCode check 0!");
			builder.setTitle("Could not save a report to the cloud!")
			.setMessage(
					"The report could not be saved to the cloud. If your device is connected to the internet, you can try saving those reports from the Dashboard, using the Upload Evaluations button")
			.setPositiveButton("Go to Dashboard",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							Intent intent = new Intent(mContext,
									MainActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						}
					});
		} else {
			Log.e("SBN Ergo","StatusCode check 1!");
			builder.setTitle("Report generated!")
			.setMessage("All unsaved reports were successfully uploaded to the cloud.")
			.setPositiveButton("Go to Dashboard",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							Intent intent = new Intent(mContext,
									MainActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(intent);
						}
					});
		}
		builder.create().show();


	}
	
	
}
