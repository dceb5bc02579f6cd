/*
 * Shows the generated ergonomics recommendations as HTML. On save, it writes that HTML to external
 * storage and opens a mail app with a PDF report attached. onCreate builds the HTML once and keeps
 * the body in textcontent. The save button passes that body to buildFile, which writes the file
 * and then calls sendPDFMail; sendPDFMail waits for ErgoEvaluationPDF's callback with the PDF path
 * and hands the file and a prepared mail intent to callMail. callMail starts the mail app only
 * when the file exists and is readable, and otherwise mCallback reports the failure with a toast.
 */
package com.beldeno.android.ergonomics;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.beldeno.android.ergonomics.callbacks.Callback;
import com.beldeno.android.ergonomics.callbacks.RequestCallback;
import com.beldeno.android.ergonomics.model.SBNException;
import com.beldeno.android.ergonomics.reports.ErgoEvaluationPDF;
import com.beldeno.android.ergonomics.util.EvaluationUtils;
import com.beldeno.android.ergonomics.util.RecommendationUtils;
import com.beldeno.android.ergonomics.util.Toaster;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

public class ErgoReportActivity extends Activity implements  View.OnClickListener{
	/**
	 * Passed with the context to ErgoEvaluationPDF when the PDF is created.
	 */
	private SBNException mSBNException = new SBNException();
	private Context mContext;
	private WebView content;
	/**
	 * Told when the PDF could not be attached to the mail.
	 */
	private RequestCallback mCallback = new RequestCallback() {
		// Left empty; only error() is called, from callMail.
		public void success() { }
		public void error() {
			Toaster.pop(mContext, "The PDF report could not be attached");
		}
	};
	/**
	 * HTML paragraphs without the head and body wrapper, reused by buildFile.
	 */
	private String textcontent;
	private ArrayList<String> recommendations;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.ergo_report_view);
		content = (WebView) findViewById(R.id.ergo_report_content);

        recommendations = RecommendationUtils.generate(mContext);

        String r = "";
        int count = 0;
        for (String item: recommendations ) {

            // Categories are matched by position, so item n is labelled REC_CATEGORIES[n]; more
            // recommendations than categories throws ArrayIndexOutOfBoundsException.
            r+="<p><strong>" + RecommendationsConstants.REC_CATEGORIES[count] + "</strong>: " + item + "</p>";
            count++;
        }

        content.loadDataWithBaseURL(null, "<head></head><body>"+r+"</body>", "text/html", "utf-8",null);

        textcontent = r;
		
		findViewById(R.id.save_btn).setOnClickListener(this);
		findViewById(R.id.save_later_btn).setOnClickListener(this);
		findViewById(R.id.cancel_btn).setOnClickListener(this);

		// Hidden from the start, although onClick still has a branch for it.
		findViewById(R.id.save_later_btn).setVisibility(View.GONE);

        EvaluationUtils.dataDumpRecommendationsToLog(mContext);

	}
	@Override
	public void onClick(View view) {
		
		if (view.getId() == R.id.save_later_btn) {
			buildFile(mContext,textcontent);
			// Save later
		}
		else if ( view.getId() == R.id.save_btn) {
			
			buildFile(mContext,textcontent);
			
			// Started with request code 1 right after buildFile returns.
			startActivityForResult(new Intent(ErgoReportActivity.this,MainActivity.class),1);

		} 
		
	}
	
	public void buildFile(Context ctx, String content) {

        String text = "<head></head><body>"+content+"</body>";

        String root = Environment.getExternalStorageDirectory().toString();
		
		Log.i("OK", root);
		Log.v("SBN Ergonomics", "Report file creation attempt");
		
		File myDir = new File(root + "/saved_reports");    
		myDir.mkdirs();
		
		// The name is "Report-" plus a random number from 0 to 999999; an existing file with the
		// same name is deleted and replaced.
		Random generator = new Random(); 
		int n = 1000000;
        n = generator.nextInt(n);
        
		String fname = "Report-"+ n +".html";
		File file = new File (myDir, fname);
		
		if (file.exists ()) {		
			file.delete (); 		
		}
		
		        
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(text.getBytes());
			out.flush();
			out.close();
			
			Log.v("SBN Ergonomics", "Report file successfully created: " + root + "/saved_pdfs : " + fname);
			
		} catch (Exception e) {
			Log.v("SBN Ergonomics", "Report file was not created");
			e.printStackTrace();
		}
		
		// The mail step runs whether or not the write succeeded, and any exception it throws is
		// only logged.
		try {
			sendPDFMail();
			Log.v("SBN Ergonomics", "Email content successfully generated: " + root + "/saved_pdfs : " + fname);
		}
		catch (Exception e) {
			Log.v("SBN Ergonomics", "Email content was not generated");
			e.printStackTrace();
		}
		
	}
	
	
	private void sendMail(File file) {

		
		Intent intent = new Intent(Intent.ACTION_SEND);
    	

    	intent.setType("text/plain");
    	
    	StringBuffer body = new StringBuffer();
		
		intent.putExtra(Intent.EXTRA_SUBJECT, "Evaluation Report");

		body.append("\nLocation: ");
		body.append("\nDescription:");
		body.append("\nPriority: ");
		body.append("\nOwner: ");
		body.append("\nPhoto: ");
		
		intent.putExtra(Intent.EXTRA_TEXT, body.toString());
    	
    	Uri data = Uri.parse("mailto:");
    	// A SEND carries the attachment; the mailto: selector keeps the choice to mail apps and,
    	// unlike setData, leaves the type.
    	intent.setSelector(new Intent(Intent.ACTION_SENDTO, data));
    	 callMail(file,intent);
	}

    private void sendPDFMail() {

        // Stays on screen and cannot be cancelled until the PDF callback dismisses it.
        final ProgressDialog progress = new ProgressDialog(mContext);
        progress.setTitle("Generating PDF");
        progress.setMessage("Please be patient...");
        progress.show();
        progress.setCancelable(false);



        Intent intent = new Intent(Intent.ACTION_SEND);


        intent.setType("text/plain");

        StringBuffer body = new StringBuffer();

        intent.putExtra(Intent.EXTRA_SUBJECT, "Evaluation Report");

        body.append("\nLocation: ");
        body.append("\nDescription:");
        body.append("\nPriority: ");
        body.append("\nOwner: ");
        body.append("\nPhoto: ");

        intent.putExtra(Intent.EXTRA_TEXT, body.toString());

        Uri data = Uri.parse("mailto:");
        // A SEND carries the attachment; the mailto: selector keeps the choice to mail apps and,
        // unlike setData, leaves the type.
        intent.setSelector(new Intent(Intent.ACTION_SENDTO, data));

        // Final copy so that the anonymous callback can capture the intent.
        final Intent finaltent = intent;

        new ErgoEvaluationPDF(mContext,mSBNException).createPDF(new Callback() {
            @Override
            public void result(Object v) {
                // The callback value is taken as the path of the generated PDF.
                File file = new File((String) v);
                progress.dismiss();

                callMail(file,finaltent);


            }
        });
		
	}

    private void callMail(File file, Intent intent) {
        if (file.exists() && file.canRead()) {
            Uri uri = Uri.parse("file://" + file);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else {
            mCallback.error();
        }


    }
}
