/*
 * Loads the signed-in user's completed ErgonomicEvaluation records from Parse and lists them in a
 * searchable list, then downloads and opens the PDF for a chosen record. onCreate shows an empty
 * list and, if the network is available, starts RemoteDataTask. Its background step fills
 * parseResultList, and its onPostExecute step turns that list into "operator - date" rows,
 * installs a new adapter and replaces the first row-click listener. Tapping a row finds the
 * evaluation with the same label and offers a download, and openPDF then fetches the pdf field,
 * writes it to external storage and launches a viewer. Comments returned by CommentsSelector are
 * appended to the row list through onActivityResult and addComment.
 */
package com.beldeno.android.ergonomics;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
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
import com.beldeno.android.ergonomics.data.LocalData;
import com.beldeno.android.ergonomics.data.LocalFileCleaner;
import com.beldeno.android.ergonomics.pager.evaluation.Photo1Activity;
import com.beldeno.android.ergonomics.pager.evaluation.Photo2Activity;
import com.beldeno.android.ergonomics.selectors.CommentsSelector;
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

public class ViewCompletedListActivity extends ListActivity implements View.OnClickListener {
	/**
	 * The ListView with id android.R.id.list; its adapter and click listener are swapped once
	 * RemoteDataTask finishes.
	 */
	private ListView results;
	private Context mContext;

	/**
	 * Built over the first visibleDateList but never set on a view; it is only notified after a
	 * comment is added.
	 */
	private ArrayAdapter<String> mAdapter;
	private Button backBtn;
	private Button sideBtn;
	private static final int EVALUATION_COMMENTS = 0;
	 /**
	  * Only request code 0 is handled in onActivityResult, so results from the PHOTO_BACK request
	  * (code 1) are ignored.
	  */
	 private final int PHOTO_SIDE = 0, PHOTO_BACK = 1;
			
	private String[] commentSectionArray;
	private String[] commentTextArray;
	public int commentcount;
	private SearchEvalsAdapter sAdapter;
	/**
	 * Written by RemoteDataTask.doInBackground from a blocking query and read on the UI thread by
	 * onPostExecute and the row listener; null until a query succeeds.
	 */
	private List<ParseObject> parseResultList;
	/**
	 * Assigned the same list object as parseResultList, not a copy.
	 */
	private List<ParseObject> trimResultList;

    /**
     * visibleDateList is the list the current sAdapter displays, and onPostExecute swaps it for a
     * new list; reportDateList only receives comment sections from addComment.
     */
    private ArrayList<String> reportDateList;
    private ArrayList<String> visibleDateList;
    private ArrayList<String> evalIDList;
    private ArrayList<String> evalDateList;
    /**
     * Set only from the findInBackground callback, which runs at an unknown time after the
     * evaluation query starts.
     */
    private ParseUser currentUser;
    /**
     * Holds the object id of the last evaluation compared during a row-click search.
     */
    private String currentObjId;
    private String path1;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		setContentView(R.layout.completed_list);
		commentcount = 0;

        visibleDateList = new ArrayList<String>();
        reportDateList = new ArrayList<String>();
		
		Intent intent = getIntent();

		results = (ListView) findViewById(android.R.id.list);
		results.setVisibility(View.VISIBLE);
		// Replaced in onPostExecute by an adapter that uses the list_breakdown_item layout.
		sAdapter = new SearchEvalsAdapter(this, R.layout.completed_breakdown_item, visibleDateList, true);
		mAdapter = new ArrayAdapter<String>(this, R.layout.list_breakdown_item, visibleDateList);

		results.setAdapter(sAdapter);
		Log.v("SBN Ergo", "Built list");
		
		// Active only until onPostExecute installs the listener that looks up the evaluation.
		results.setOnItemClickListener(listener);
        if (Utils.isNetworkAvailable(mContext)) {
            // The " " argument is passed back unchanged by doInBackground, and onPostExecute does
            // not use it.
            new RemoteDataTask().execute(" ");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // With cancel disabled, back cannot close the dialog; its one button finishes the
            // activity.
            builder.setCancelable(false);
            builder.setTitle("Connection error").setMessage("Could not connect to the cloud to retrieve completed evaluations. Please try again when the device is connected to the Internet").setPositiveButton("Go to Dashboard", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }

        // ActionBar
        ActionBar actionBar = getActionBar();
        // Enabling the home button routes android.R.id.home to onOptionsItemSelected, which
        // finishes.
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setLogo(R.drawable.nav_left);

        setTitle("View Completed");
    }
	
	/**
	 * Dispatches on the clicked view's id; any id other than the two photo views does nothing.
	 */
	public void onClick(View v) {


		if (v.getId() == R.id.photo_side_view) {

			Intent intent1 = new Intent(ViewCompletedListActivity.this,	Photo1Activity.class);

			// PHOTO_SIDE equals EVALUATION_COMMENTS, so a RESULT_OK from Photo1Activity also
			// enters the comments branch of onActivityResult.
			startActivityForResult(intent1, PHOTO_SIDE);
			
			}

			
			else if (v.getId() == R.id.photo_back_view) {

				Intent intent2 = new Intent(ViewCompletedListActivity.this,	Photo2Activity.class);
				startActivityForResult(intent2, PHOTO_BACK);
			
			}

	
	}
	
	/**
	 * Handles request code 0 with RESULT_OK, which covers CommentsSelector and Photo1Activity
	 * alike. The returned Intent is expected to carry extras; a missing key gives a null string,
	 * which is still added as a row.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == EVALUATION_COMMENTS && resultCode == Activity.RESULT_OK) {
			Log.v("SBN Ergo", "Landing, pre initial");
			Bundle bundle = data.getExtras();
			Log.v("SBN Ergo", "Landing, get bundle");

			String commentText = bundle.getString("commentText");
			String commentSection = bundle.getString("commentSection");

			Log.v("SBN Ergo", "Landing, set string " + commentText);

			addComment(commentText, commentSection);
			mAdapter.notifyDataSetChanged();
			
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.searchonly, menu);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView sv = (SearchView) menu.findItem(R.id.search).getActionView(); // android.widget.SearchView

		SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
		sv.setSearchableInfo(info);

		// Register the listener
		sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			public boolean onQueryTextSubmit(String s) {
				// The field is read on each call, so after the task finishes the filter acts on
				// the adapter built in onPostExecute.
				sAdapter.getFilter().filter(s);
				Log.i("SBN Ergo", s);
				return false;
			}

			public boolean onQueryTextChange(String s) {
				sAdapter.getFilter().filter(s);
				Log.i("SBN Ergo", s);
				return false;
			}
		});

		return true;
	}
	
	  @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
		 
	        // Handle item selection
	        switch (item.getItemId()) {
	        	case R.id.add_new:

		            Intent intent = new Intent(ViewCompletedListActivity.this, CommentsSelector.class);
					startActivityForResult(intent, EVALUATION_COMMENTS);
	                return true;
	            case android.R.id.home:
	                // The Home button closes this screen
	                finish();
	                return true;
	            default:
	                return true;
	        }
	    }

	
	/*
	 * Methods to be called based on clicked items. No over-arching logic. Logic
	 * should stem from activity.
	 */
	public void next() {

		// Finishes without setting a result for the caller.
		Log.v("SBN Ergonomics", "Hit Next");
		Intent intent = new Intent();

		this.finish();
	}

	/**
	 * Appends one entry to each list, so both grow by one per call; duplicates and nulls are
	 * accepted. After onPostExecute, visibleDateList is the list built there, so the text goes
	 * there.
	 */
	public void addComment(String text, String section) {

        visibleDateList.add(text);
        reportDateList.add(section);

	}
	
	   /**
	    * Android creates activities through this public no-argument constructor.
	    */
	   public ViewCompletedListActivity() {
	    }
	    
	    /**
	     * Asks for confirmation before a report is opened; its positive button only notifies
	     * sAdapter.
	     */
	    public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
	        	 AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	             builder.setTitle("View evaluation report?").setPositiveButton("View PDF", new DialogInterface.OnClickListener() {
	                 public void onClick(DialogInterface dialog, int which) {

	                	 sAdapter.notifyDataSetChanged();

	                 }
	             }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

	                 public void onClick(DialogInterface dialog, int which) {
	                     dialog.dismiss();
	                 }
	             });

	             AlertDialog alert = builder.create();

	             alert.show();

	         }
	     }; // listener


		    /**
		     * Blocks the calling thread on find() and getData(), so the dialog button runs it
		     * off the UI thread; its toasts go to the UI thread.
		     */
		    public void openPDF(String objectId) {

		    	   ParseQuery<ParseObject> query1 = new ParseQuery<ParseObject>("ErgonomicEvaluation");
		    	   byte[] data;
				Log.v("SBN Ergonomics", "Init fx!");
		           try {
		        	   // NETWORK_ONLY skips the local cache, and matching on objectId yields at
		        	   // most one evaluation.
		        	   ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("ErgonomicEvaluation");
		               query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
					query.whereEqualTo("objectId", objectId);

					Log.v("SBN Ergonomics", "Set Params! objectId " + objectId);
					// find() blocks until the server answers, which is why this method runs in a
					// background task.
					List<ParseObject> evals = query.find();

		               // With no match it shows a toast on the UI thread and returns before any
		               // file work.
		               if (query == null || evals.isEmpty()) {
		            	   
		            	   runOnUiThread(new Runnable() {
		            		   public void run() {
		            			   Toaster.pop(mContext, "Sorry, the PDF could not be found online");
		            		   }
		            	   });
		            	   return;
		            	   
		               }
		               
					ParseObject currentSelected = evals.get(0);
					Log.v("SBN Ergonomics", "Assigned Object! " + currentSelected.getObjectId());
					Log.v("SBN Ergonomics", "Assigned Operator! " + currentSelected.getString("operator"));
					// getParseFile gives null when the record has no file in the pdf field; that
					// leads to the final else branch and its toast.
					ParseFile pdf = currentSelected.getParseFile("pdf");
		            boolean isDataAvailable = pdf != null;
		               if (query != null && isDataAvailable) {
		            	 // get data
		                   try {
		                	   Log.v("SBN Ergonomics", "File is valid: " + isDataAvailable);
		                	   data = pdf.getData();
		                   }
		                   catch (com.parse.ParseException e) {
		                	   Log.v("SBN Ergonomics", "Failed to push ParseFile onto bytearray");
		                	   data = null;
		                	   e.printStackTrace();
		                	   // Without the data there is no file to write or open.
		                	   runOnUiThread(new Runnable() {
		                		   public void run() {
		                			   Toaster.pop(mContext, "Sorry, the PDF could not be downloaded");
		                		   }
		                	   });
		                	   return;
		                   }
		            	   
		                   // write the data to a file
		                   String root = Environment.getExternalStorageDirectory().toString();

		               // mkdirs only creates the folder when it is missing; a folder that already
		               // exists is kept.
		               File myDir = new File(root + "/saved_pdfs");    
		               myDir.mkdirs();
		               Random generator = new Random(); 
		               int n = 1000000;
		               // nextInt(1000000) gives 0 to 999999, so a draw of 4821 yields the path
		               // root + "/saved_pdfs/PDF-4821.pdf". A repeated number writes over the
		               // earlier file.
		               n = generator.nextInt(n);
		               String pdfPath =  root + "/saved_pdfs/PDF-"+n+".pdf";
		               
		                            // The path is stored and queued with LocalFileCleaner before
		                            // the write starts, so it is registered even if writing then
		                            // fails.
		                            LocalData.setString(mContext, "viewReportPDFPath", pdfPath);
		                            new LocalFileCleaner(mContext).queueFilePathForDeletion(pdfPath);

		                            // If the file cannot be created, the constructor throws
		                            // FileNotFoundException, which the catch near the end only
		                            // logs.
		                            FileOutputStream fos = new FileOutputStream(pdfPath);
		                            fos.write(data);
		                            fos.close();
		                            File pdfFile = new File(pdfPath);
							Log.v("SBN Ergonomics", "Got file!");

		                   // open the file in an external PDF viewer
		                   Intent intent = new Intent();
		                   intent.setType("application/pdf");
		                   intent.setAction(Intent.ACTION_VIEW);
		                            Uri uri = Uri.fromFile(pdfFile);

		                   // setDataAndType sets the file URI and the MIME type together; setType
		                   // alone clears any data, so this call is what gives the intent both.
		                   intent.setDataAndType(uri, "application/pdf");
						   intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                            mContext.startActivity(intent);
		               }
		               
		               else {
		            	   runOnUiThread(new Runnable() {
		            		   public void run() {
		            			   Toaster.pop(mContext, "Sorry, the PDF could not be found online");
		            		   }
		            	   });
		               }
		                   
		           } // try
		               
		           catch (com.parse.ParseException e) {
		                   e.printStackTrace();
		           }
		               
		           catch (FileNotFoundException e) {
		                   e.printStackTrace();
		           }
		           
		           catch (IOException e) {
		                   e.printStackTrace();
		           }
		       }		// openPDF
		
		    /**
		     * Shows a progress dialog on the UI thread, runs the Parse queries off it, then builds
		     * the row labels and installs a new adapter and click listener back on the UI thread.
		     */
		    private class RemoteDataTask extends AsyncTask<String, Void, String> {
		        private ProgressDialog dialog;

		        public void RecordAndAlignTask(){
		            dialog = new ProgressDialog(mContext);

		        }
		        protected void onPreExecute() {
		            
		            // The dialog is created here on the UI thread, so doInBackground and
		            // onPostExecute can use it.
		            dialog = new ProgressDialog(mContext);
		            dialog.setMessage("Connecting to cloud.");
		            
		            dialog.show();
		        }
			    protected String doInBackground(String... strs) {

		        	ParseQuery<ParseUser> userQuery = new ParseQuery<ParseUser>("User");

					String creatorquery = " ";

					try {
		                // The dialog's view may be changed only on the UI thread.
		                runOnUiThread(new Runnable() {
		                    public void run() {
		                        dialog.setMessage("Searching for evaluations");
		                    }
		                });

						ParseQuery<ParseUser> authorQuery = ParseUser.getQuery();
		                authorQuery.include("userInfo");
		                // Requires a signed-in user; with none, getCurrentUser() is null and this
		                // line throws an exception that the ParseException catch does not handle.
		                authorQuery.whereEqualTo("objectId", ParseUser.getCurrentUser().getObjectId());
		                // Stores the current user's object id under the key "13".
		                LocalData.setString(mContext, "13", ParseUser.getCurrentUser().getObjectId());
						Log.v("SBN Ergonomics", "Current ID is: " + ParseUser.getCurrentUser().getObjectId());

						// This lookup is not awaited. currentUser is set whenever the callback
						// runs with at least one user; a failed or empty lookup leaves it unset.
						authorQuery.findInBackground(new FindCallback<ParseUser>() {


							public void done(List<ParseUser> user, ParseException parseException) {
		                        if (parseException != null || user.isEmpty()) {
		                                return;
		                        }
		                        // The cast works because include("userInfo") returns the
		                        // pointed-to object together with the user.
		                        ParseObject userInfo = (ParseObject) user.get(0).get("userInfo");
		                        String firstName = userInfo.getString("firstName");
		                        String lastName = userInfo.getString("lastName");
		                        currentUser = user.get(0);
		                        Log.v("SBN Ergonomics", "Assigned CurrentUser ID to object: " + currentUser.getObjectId());
														
						}

					});

		             // Asks for evaluations whose evaluator is the current user, newest
		             // completionDate first, straight from the network.
		             ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("ErgonomicEvaluation");

		             query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
		                query.include("userInfo");
		                query.addDescendingOrder("completionDate");

		                ParseObject customUser = ParseObject.createWithoutData("_User", creatorquery);

		                 query.whereEqualTo("evaluator", ParseUser.getCurrentUser());
		                 // On a ParseException the empty catch leaves parseResultList as it was,
		                 // null on a first run, so onPostExecute shows the placeholder row.
		                 parseResultList = query.find();
		                 trimResultList = parseResultList;
		            
				} catch (ParseException e) {
				}

		            return strs[0];        
		        }
		        /**
		         * Runs on the UI thread. It rebuilds all row lists from parseResultList and
		         * replaces the adapter, so the rows reflect only the last query.
		         */
		        protected void onPostExecute(String result) {
		        	dialog.setMessage("Compiling List");   
		            visibleDateList = new ArrayList<String>();
		            evalIDList = new ArrayList<String>();
		            evalDateList = new ArrayList<String>();      
		                
		            // Null means the query failed and empty means nothing matched; both give one
		            // placeholder row. Tapping it finds no evaluation, or returns at once when the
		            // list is null.
		            if (parseResultList == null || parseResultList.size() == 0) {
		                
		                visibleDateList.add("No results matching your ID");
		                
		            }
		            
		            else {
		            	
		            	for (ParseObject evaluation:parseResultList) {
						// Each evaluation is expected to have a completionDate; a null date would
						// fail on the next line.
						Date date = evaluation.getDate("completionDate");
		                        String cDate = date.toString();
		                                // The label is the operator, " - ", then the date in this
		                                // pattern, using the device's default locale and time
		                                // zone. The click listener rebuilds the same string with
		                                // the same pattern to find the record, and a null operator
		                                // appears as "null" on both sides.
		                                SimpleDateFormat df = new SimpleDateFormat("MMM dd, yyyy, HH:mm:ss");
		                                String shorten = df.format(date);
		                                String op = evaluation.getString("operator");
		                                String objectId = evaluation.getObjectId();
		                                Log.v("SBN Ergonomics", "Added item" + cDate );
		                                Log.v("SBN Ergonomics", "Added shortitem" + shorten);
		                                String testname = op + " - " + shorten;

		                        visibleDateList.add(testname);
		                        evalIDList.add(objectId);
		                        // evalDateList holds the formatted date. All three lists
		                        // stay index-aligned with parseResultList.
		                        evalDateList.add(shorten);
		                }
		            
		            }
		            
		            // Search filtering acts on this new adapter from now on.
		            sAdapter = new SearchEvalsAdapter(mContext, R.layout.list_breakdown_item, visibleDateList, true);
		            
		    		results.setAdapter(sAdapter);
		    		sAdapter.setNotifyOnChange(true);


		            // The dialog is dismissed only while it is still showing, so a dialog already
		            // closed is left alone.
		            if (dialog.isShowing()) {
		            	
		            	dialog.dismiss();
		            
		            }
		            
		            // Replaces the placeholder listener set in onCreate.
		            results.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		                @Override
		                public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {

		                	Log.e("Inside Listener",String.valueOf(position));
		                        // The row's label, not its position, is matched against the
		                        // evaluations, so the result depends only on the text shown.
		                        String chosenname = (String) results.getItemAtPosition(position);

		                        Log.v("SBN Ergonomics", "Going to try chosenname " + chosenname);

		                        if (parseResultList == null) {
		                                return;
		                        }

		                        String testop;

		                                String operator;

		                                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
		                                SimpleDateFormat df = new SimpleDateFormat("MMM dd, yyyy, HH:mm:ss");

		                                        // find the evaluation whose label matches the clicked row
		                                        innerloop:
		                                                for (ParseObject p: parseResultList) {
		                                        testop = df.format(p.getDate("completionDate"));
		                                        operator= p.getString("operator");
		                                                                        
		                                                String testname = operator + " - " + testop;

		                                                        // Overwritten on every pass; only the matching pass
		                                                        // stores it under the key "14".
		                                                        currentObjId = p.getObjectId();
		                                                        Log.v("SBN Ergonomics", "Going to try testname " + testname);

                                                        if (testname.equalsIgnoreCase(chosenname)) {
		                                                                                currentObjId = p.getObjectId();
		                                                                                Log.v("SBN Ergonomics", "Found string " + chosenname + " in inner " + testname);
		                                                                                Log.v("SBN Ergonomics", "Attempting with object ID: " + currentObjId + " at position " + position);

		                                                        // The button handler reads the id back from this key
		                                                        // when it is clicked, so it uses the id from the
		                                                        // last dialog built; "0" is the fallback if nothing
		                                                        // was stored.
		                                                        LocalData.setString(mContext, "14", currentObjId);

												AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		                                            builder.setTitle("View Report");
		                                            String message = "Evaluation submitted at " + testop + "\n\n";
		                                            message += "Operator: " + p.getString("operator") + "\n";

		                                            builder.setMessage(message).setPositiveButton("Download PDF", new DialogInterface.OnClickListener() {
		                                                public void onClick(DialogInterface dialog, int which) {
		                                                        final String objectId = LocalData.getString(mContext, "14", "0");
		                                                                Log.v("SBN Ergonomics", "Triggered click! " + objectId);
		                                                                        // openPDF waits on the network, so it runs off the UI thread.
		                                                                        new AsyncTask<Void, Void, Void>() {
		                                                                                protected Void doInBackground(Void... params) {
		                                                                                        openPDF(objectId);
		                                                                                        return null;
		                                                                                }
		                                                                        }.execute();
		                                                                        // Dismisses the dialog right away, while the
		                                                                        // download goes on in the background task.
		                                                                        dialog.dismiss();

		                                            }
		                                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

		                                                public void onClick(DialogInterface dialog, int which) {
		                                                        dialog.dismiss();
		                                            }
		                                            });
		                                            AlertDialog alert = builder.create();
		                                        alert.show();
		                                        // Stops at the first match so only one dialog is
		                                        // shown.
		                                        break innerloop;
		                                }
		                                                                
		                }
		            
		            } // listener method
		        
		           });
		       } // onPostExecute
		}
}
