/*
 * Offers to email an exception report and, when asked, sends it with a generated PDF attached.
 * send either shows a two-button dialog or goes straight to doMail, depending on whether
 * skipDialog was called first. doMail builds an email intent from the SBNException fields, then
 * asks PDF for the report file. PDF calls back before createPDF returns, so callMail runs inside
 * doMail's try block and its failures land in the same catch. The paths end in success or error on
 * the RequestCallback.
 */
package com.beldeno.android.ergonomics.reports;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.beldeno.android.ergonomics.callbacks.Callback;
import com.beldeno.android.ergonomics.callbacks.RequestCallback;
import com.beldeno.android.ergonomics.model.SBNException;

import java.io.File;

public class ReportEmailer {
    private Context mContext;
    private SBNException mException;
    private RequestCallback mCallback;
    /**
     * True by default. skipDialog clears it, and the change only matters if it happens before
     * send.
     */
    private boolean useDialog = true;

    public ReportEmailer(Context context, SBNException exception) {
        mContext = context;
        mException = exception;
    }

    public void skipDialog() {
        useDialog = false;
    }

    public void send(RequestCallback callback) {
        // Stored for doMail and callMail. The Done button calls the same object through the
        // parameter.
        mCallback = callback;
        if (!useDialog)
            doMail();
        else {
            final AlertDialog.Builder chooserBuilder = new AlertDialog.Builder(mContext);
            // The dialog is not cancelable, so it closes only through Done, which reports success,
            // or through Email Report.
            final AlertDialog chooser = chooserBuilder.create();
            chooser.setMessage("Upload Successful!");
            chooser.setCancelable(false);
            chooser.setButton(DialogInterface.BUTTON_NEGATIVE, "Done", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    chooser.dismiss();
                    callback.success();
                }
            });
            chooser.setButton(DialogInterface.BUTTON_POSITIVE, "Email Report", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // On this path, the mail step decides between success and error.
                    doMail();
                }
            });
            chooser.show();

        }
    }

    private void doMail() {
        final ProgressDialog progress = new ProgressDialog(mContext);
        progress.setTitle("Generating PDF");
        progress.setMessage("Please be patient...");
        progress.show();
        progress.setCancelable(false);
        try {
            // The mailto: selector set below means only email apps can handle this intent.
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            final StringBuffer body = new StringBuffer();
            intent.putExtra(Intent.EXTRA_SUBJECT, "Exception Report");
            body.append("\nLocation: " + mException.getLocationName());
            body.append("\nDescription: " + mException.getDescription());
            body.append("\nPriority: " + mException.getPriority());
            body.append("\nOwner: " + mException.getOwnerName());
            // Only a null path gives "no"; an empty path still reads "yes".
            body.append("\nPhoto: " + (mException.getPhotoPath() == null ? "no" : "yes"));
            intent.putExtra(Intent.EXTRA_TEXT, body.toString());
            // A SEND carries the attachment; unlike setData, the selector leaves the type.
            intent.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));

            (new PDF(mContext, mException)).createPDF(
                    new Callback() {
                        @Override
                        public void result(Object result) {
                            String path = (String) result;
                            File file = new File(path);
                            progress.dismiss();
                            // The File is built from whatever path PDF returns, and callMail
                            // decides from whether it exists if it can be attached.
                            callMail(file, intent);
                        }
                    }
            );
        } catch (Exception e) {
            // No mail app, or a failed PDF step: the progress dialog closes and the error is reported.
            e.printStackTrace();
            progress.dismiss();
            mCallback.error();
        }
    }

    private void callMail(File file, Intent intent) {
        if (file.exists() && file.canRead()) {
            Uri uri = Uri.parse("file://" + file);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // NEW_TASK lets startActivity work when mContext is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Success is reported once the mail app is started; without one, startActivity throws
            // and doMail reports the error.
            mContext.startActivity(intent);
            mCallback.success();
        } else {
            // Reached when PDF failed, since a failed report is deleted before its path is
            // returned, or when the file cannot be read.
            mCallback.error();
        }
    }
}
