/*
 * Holds the answers and file references for one ergonomic evaluation and uploads a finished
 * evaluation to Parse. Setters fill the model; saveToParse then runs an AsyncTask that builds an
 * "ErgonomicEvaluation" ParseObject off the UI thread from LocalData values, resource question
 * arrays and EvaluationUtils/RecommendationUtils output. That task uploads two photos and a
 * generated PDF as ParseFiles before saving the record, and shows each step in a ProgressDialog.
 * Success or error goes to the stored RequestCallback on the UI thread. A private pair of methods
 * can also build the PDF and hand it to a mail app.
 */
package com.beldeno.android.ergonomics.model;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.beldeno.android.ergonomics.CONSTANTS;
import com.beldeno.android.ergonomics.R;
import com.beldeno.android.ergonomics.callbacks.Callback;
import com.beldeno.android.ergonomics.callbacks.RequestCallback;
import com.beldeno.android.ergonomics.data.LocalData;
import com.beldeno.android.ergonomics.reports.ErgoEvaluationPDF;
import com.beldeno.android.ergonomics.util.EvaluationUtils;
import com.beldeno.android.ergonomics.util.RecommendationUtils;
import com.beldeno.android.ergonomics.util.UiUtils;
import com.beldeno.android.ergonomics.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Date;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class SBNErgoEvaluation implements SBNModel , Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible class edits,
     * instead of relying on an id the runtime would compute from the class shape.
     */
    private static final long serialVersionUID = -2936942449108720121L;

    /**
     * Set either directly or by parsing a delimited string in setLocation. It is compared in
     * equals and is the first value mixed into hashCode.
     */
    private SBNLocation location;
    private String locationComment;
    private String[] energySources;
    private String[] protectiveEquipment;
    private String[] safetyEquipment;
    private String name;
    private String signatureFilePath;
    private String equipmentName;
    private String barcode;
    private String scopeOfWork;
    private String contactName;
    private String contactInfo;
    private String operatorName;

    private String operatorEmail;
    private String operatorHeight;
    private String operatorWeight;
    /**
     * These answer and comment arrays are only stored and returned here. The upload does not read
     * them: it rebuilds every section through EvaluationUtils from the context and the resource
     * question arrays.
     */
    private String[] initEvals;
    private String[] Measurements;
    private String[] EvalQuestions;
    private String[] EvalComments;
    private String[] EvalCommentSections;

    /**
     * The upload does not use these paths. It reads the photos from the LocalData keys
     * "photo1path" and "photo2path" instead, although photoFilePath still takes part in equals and
     * hashCode.
     */
    private String photoFilePath;
    private String photoFilePath2;

    /**
     * Stays null until a setter runs or getCompletionDate fills it with the current time on first
     * read.
     */
    private Date completionDate;
    /**
     * Written by saveToParse(Context, RequestCallback) and copied into the task when the task
     * object is created, so the copy is fixed from then on.
     */
    private RequestCallback callback = null;

    /**
     * Written inside the PDF callback during an upload. It is attached to the record only when
     * pdfMeta has a non-null "name".
     */
    private ParseFile pdfFile;
    private String pdfPath;
    /**
     * Built in the PDF callback from the uploaded file's URL and checked after createPDF returns
     * to decide whether a PDF is attached.
     */
    private JSONObject pdfMeta;
    /**
     * Passed to every ErgoEvaluationPDF created in this class.
     */
    private SBNException mSBNException = new SBNException();

    public String getPdfPath() {
        return pdfPath;
    }

    /**
     * saveToParse calls this with the LocalData "reportPDFPath" value, or "" when that key is
     * absent, before the background task starts.
     */
    public void setPdfPath(String pdfPath) {
        this.pdfPath = pdfPath;
    }

    public SBNLocation getLocation() {
        return location;
    }

//    expects a two-character prefix followed by up to three '|'-separated parts
    public void setLocation(String location) {
        // Input shorter than two characters throws StringIndexOutOfBoundsException here.
        location = location.substring(2);
        // Parts that are missing stay as "", so SBNLocation always receives three non-null
        // strings.
        String[] array = new String[] {"","",""};
        StringTokenizer tokenizer = new StringTokenizer(location, "|");

        int i=0;
        // StringTokenizer skips empty tokens. For example, "xxA||C" becomes "A||C", which yields A
        // and C, and gives SBNLocation("A", "C", ""). A fourth non-empty part would index past the
        // three-slot array.
        while(tokenizer.hasMoreTokens()){
            array[i++] = tokenizer.nextToken();
        }
        this.location = new SBNLocation(array[0], array[1], array[2]);
    }

    public void setLocation(SBNLocation location) {
        this.location = location;
    }

    public String getLocationComment() {
        return locationComment;
    }

    public void setLocationComment(String locationComment) {
        this.locationComment = locationComment;
    }


    public String[] getEnergySources() {
        return energySources;
    }

    public void setEnergySources(String[] energySources) {
        this.energySources = energySources;
    }

    public String[] getProtectiveEquipment() {
        return protectiveEquipment;
    }

    public void setProtectiveEquipment(String[] protectiveEquipment) {
        this.protectiveEquipment = protectiveEquipment;
    }

    public String[] getSafetyEquipment() {
        return safetyEquipment;
    }

    public void setSafetyEquipment(String[] safetyEquipment) {
        this.safetyEquipment = safetyEquipment;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getSignatureFilePath() {
        return signatureFilePath;
    }

    public void setSignatureFilePath(String signatureFilePath) {
        this.signatureFilePath = signatureFilePath;
    }

    public String getEquipmentName() {
        return equipmentName;
    }

    public void setEquipmentName(String equipmentName) {
        this.equipmentName = equipmentName;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getScopeOfWork() {
        return scopeOfWork;
    }

    public void setScopeOfWork(String scopeOfWork) {
        this.scopeOfWork = scopeOfWork;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactInfo() {
        return contactInfo;
    }

    public void setContactInfo(String contactInfo) {
        this.contactInfo = contactInfo;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getOperatorEmail() {
        return operatorEmail;
    }

    public void setOperatorEmail(String operatorEmail) {
        this.operatorEmail = operatorEmail;
    }

    public String getOperatorHeight() {
        return operatorHeight;
    }

    public void setOperatorHeight(String operatorHeight) {
        this.operatorHeight = operatorHeight;
    }

    public String getOperatorWeight() {
        return operatorWeight;
    }

    public void setOperatorWeight(String operatorWeight) {
        this.operatorWeight = operatorWeight;
    }

    public String[] getInitEvals() {
        return initEvals;
    }

    public void setInitEvals(String[] initEvals) {
        this.initEvals = initEvals;
    }


    public String[] getMeasurements() {
        return Measurements;
    }

    public void setMeasurements(String[] measurements) {
        // measurements must be non-null, because its length is read for logging before the field
        // is assigned.
        for (int i=0; i< measurements.length; i++) {
            Utils.sbnLog("SBN Ergo", "Added answer to model class, item is: " + measurements[i]);
        }
        Measurements = measurements;
    }

    public String[] getEvalQuestions() {
        return EvalQuestions;
    }

    public void setEvalQuestions(String[] evalQuestions) {
        EvalQuestions = evalQuestions;
    }


    public String getPhotoFilePath() {
        return photoFilePath;
    }

    public void setPhotoFilePath(String photoFilePath) {
        this.photoFilePath = photoFilePath;
    }

    public String getPhotoFilePath2() {
        return photoFilePath2;
    }

    public void setPhotoFilePath2(String photoFilePath2) {
        this.photoFilePath2 = photoFilePath2;
    }

    public Date getCompletionDate() {
        // On first read with no date set, the current time is stored, so later calls, including
        // the upload, all see that same instant.
        if (completionDate != null) {
            return completionDate;
        } else {
            Date d = new Date();
            setCompletionDate(d);
            return completionDate;
        }
    }

    public void setCompletionDate(Date completionDate) {
        this.completionDate = completionDate;
    }

    public void setCompletionDate() {
        Date d = new Date();
        // Stores the current time after passing it through UiUtils.toHR, rather than the raw value
        // the one-argument setter or getCompletionDate would store.
        completionDate= (UiUtils.toHR(d));
    }

    public String getCompletionDateString() {
        // Reads the field directly, so unlike getCompletionDate it does not fill in a date when
        // none has been set.
        return UiUtils.longForm(completionDate);
    }

    public String[] getEvalComments() {
        return EvalComments;
    }

    public void setEvalComments(String[] evalComments) {
        EvalComments = evalComments;
    }

    public String[] getEvalCommentSections() {
        return EvalCommentSections;
    }

    public void setEvalCommentSections(String[] evalCommentSections) {
        EvalCommentSections = evalCommentSections;
    }


    @Override
    public boolean equals(Object o) {
        // Identity is decided by thirteen descriptive fields: location, contact, equipment, scope,
        // names, the equipment arrays and the signature and first photo paths. Operator data,
        // answer arrays, photoFilePath2, dates and PDF fields do not affect equality.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SBNErgoEvaluation that = (SBNErgoEvaluation) o;

        if (barcode != null ? !barcode.equals(that.barcode) : that.barcode != null) return false;
        if (contactInfo != null ? !contactInfo.equals(that.contactInfo) : that.contactInfo != null) return false;
        if (contactName != null ? !contactName.equals(that.contactName) : that.contactName != null) return false;
        // Arrays.equals compares element by element and treats two null arrays as equal, matching
        // the null handling used for the string fields.
        if (!Arrays.equals(energySources, that.energySources)) return false;
        if (equipmentName != null ? !equipmentName.equals(that.equipmentName) : that.equipmentName != null) return false;
        if (location != null ? !location.equals(that.location) : that.location != null) return false;
        if (locationComment != null ? !locationComment.equals(that.locationComment) : that.locationComment != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (photoFilePath != null ? !photoFilePath.equals(that.photoFilePath) : that.photoFilePath != null) return false;
        if (!Arrays.equals(protectiveEquipment, that.protectiveEquipment)) return false;
        if (!Arrays.equals(safetyEquipment, that.safetyEquipment)) return false;
        if (scopeOfWork != null ? !scopeOfWork.equals(that.scopeOfWork) : that.scopeOfWork != null) return false;
        if (signatureFilePath != null ? !signatureFilePath.equals(that.signatureFilePath) : that.signatureFilePath != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        // Mixes in the same thirteen fields as equals, so equal objects get equal hashes. Each
        // null adds 0 before the next multiply by 31; with every field null the result is 0, and
        // with only location set the result is location.hashCode() times 31 to the twelfth power,
        // in int overflow arithmetic.
        result = (location != null ? location.hashCode() : 0);
        result = 31 * result + (locationComment != null ? locationComment.hashCode() : 0);
        result = 31 * result + (energySources != null ? Arrays.hashCode(energySources) : 0);
        result = 31 * result + (protectiveEquipment != null ? Arrays.hashCode(protectiveEquipment) : 0);
        result = 31 * result + (safetyEquipment != null ? Arrays.hashCode(safetyEquipment) : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (signatureFilePath != null ? signatureFilePath.hashCode() : 0);
        result = 31 * result + (equipmentName != null ? equipmentName.hashCode() : 0);
        result = 31 * result + (barcode != null ? barcode.hashCode() : 0);
        result = 31 * result + (scopeOfWork != null ? scopeOfWork.hashCode() : 0);
        result = 31 * result + (photoFilePath != null ? photoFilePath.hashCode() : 0);
        result = 31 * result + (contactName != null ? contactName.hashCode() : 0);
        result = 31 * result + (contactInfo != null ? contactInfo.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // A multi-line debug dump that covers mostly the fields equals ignores: operator details,
        // answer arrays and both photo paths.
        return "SBNErgoEval{" + "\n\n" +
                " operatorName=" + operatorName +
                "\n operatorEmail='" + operatorEmail +
                "\n operatorHeight=" + operatorHeight +
                "\n operatorWeight=" + operatorWeight +
                "\n initEvals=" + Arrays.toString(initEvals) +
                "\n Measurements=" + Arrays.toString(Measurements) +
                "\n EvalQuestions=" + Arrays.toString(EvalQuestions) +
                "\n photoFilePath='" + photoFilePath + '\'' +
                "\n photoFilePath2='" + photoFilePath2 +
                '}';
    }

    /**
     * The callback is stored on the model, and the background save started here reports to it when
     * it finishes or fails, even if a later save stores another.
     */
    public void saveToParse(Context context, RequestCallback c) {
        // The field has to be set before the task is created, because the task copies it at
        // construction.
        this.callback = c;
        saveToParse(context);
    }

    @Override
    public String saveToParseForeground(Context ctx) {
        return null;
    }

    @Override
    public void saveToParse(final Context context) {

        // The path is also read again inside the PDF callback, so the upload uses whatever the key
        // holds at that later moment.
        String reportPDFPath = LocalData.getString(context, "reportPDFPath", "");
        setPdfPath(reportPDFPath);
        // Takes no input, publishes String step messages to the dialog and produces no result.
        // Success and failure are signalled only through onPostExecute versus onCancelled.
        new AsyncTask<Void,String,Void>() {
            // Constructed together with the task object on the thread that calls saveToParse,
            // before execute runs.
            private ProgressDialog mDialog = new ProgressDialog(context);
            private final RequestCallback mCallback = callback;
            int mCurrent = 0;
            int mCount = 0;

            @Override
            protected void onPreExecute() {
                // Because the dialog is non-cancelable, the user cannot dismiss it during the
                // blocking uploads. Only onPostExecute or onCancelled closes it.
                mDialog.setCancelable(false);
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {

                ParseObject sbnErgo;

                // A new ErgonomicEvaluation is created whether or not a locationComment is set.
                if (locationComment != null) {
                    sbnErgo = new ParseObject("ErgonomicEvaluation");
                } else {
                    sbnErgo = new ParseObject("ErgonomicEvaluation");
                }

                // This entry is replaced further down when "completionDate" is put again with the
                // model's own date.
                sbnErgo.put("completionDate", new Date());

                // The fallback is also written back into the model field, so a null or empty
                // operator becomes the stored LocalData name, or "Evaluator", for later reads too.
                if (operatorName == null || operatorName.isEmpty()) {
                    operatorName = LocalData.getString(context, "operatorName", "Evaluator");
                }
                sbnErgo.put("operator", operatorName);

                // Question sets for each section
                String[] iqs = context.getResources().getStringArray(R.array.initial_evaluation_questions);
                String[] mqs = context.getResources().getStringArray(R.array.measurement_questions);
                String[] eqs = context.getResources().getStringArray(R.array.evaluation_questions);


                //Comments
                String commentsText = LocalData.getString(context, "commentsText", "");
                String commentsSections = LocalData.getString(context, "commentsSections", "");

                // Each object stays null until its builder returns. A builder that throws leaves
                // its own object and all later ones null.
                JSONObject initsI = null;
                JSONObject initsM = null;
                JSONObject initsE = null;

                JSONObject initsRecD = null;
                JSONObject initsRecK = null;
                JSONObject initsRecM = null;
                JSONObject initsRecS = null;


                JSONObject commentsJS = null;

                //run generateSeatRecs for the following equipment:
                //Desk
                //Keyboard & Mouse
                //Monitor
                //Seat

                try {
                     // All seven builders share one try block, so the first JSONException skips
                     // the rest. For example, a failure in the "Monitor" recommendations leaves
                     // initsRecM, initsRecS and commentsJS null, and the exception is only
                     // printed.
                     initsI = EvaluationUtils.initEvalJS(context, iqs, "initial-", CONSTANTS.INITIAL_COUNT);
                     initsM = EvaluationUtils.initEvalJS(context, mqs, "measurement-", CONSTANTS.MEASUREMENTS_COUNT);
                     initsE = EvaluationUtils.initEvalJS(context, eqs, "evaluation-", CONSTANTS.EVALUATIONS_COUNT);
                     initsRecD = RecommendationUtils.generateSeatRecs(context, "Desk");
                     initsRecK = RecommendationUtils.generateSeatRecs(context, "Keyboard & Mouse");
                     initsRecM = RecommendationUtils.generateSeatRecs(context, "Monitor");
                     initsRecS = RecommendationUtils.generateSeatRecs(context, "Seat");

                    commentsJS = EvaluationUtils.initCommentsJS(context, commentsText, commentsSections);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    initsI.toString(3);
                    initsM.toString(3);
                    initsE.toString(3);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The three question sections are stored under their own keys next to the four
                // recommendation objects and the comments.
                sbnErgo.put("initialEvaluation", initsI);
                sbnErgo.put("evaluationQuestions", initsE);
                sbnErgo.put("measurements", initsM);

                sbnErgo.put("recommendationsDesk", initsRecD);
                sbnErgo.put("recommendationsKeyboardMouse", initsRecK);
                sbnErgo.put("recommendationsMonitor", initsRecM);
                sbnErgo.put("recommendationsSeat", initsRecS);

                sbnErgo.put("comments", commentsJS);

                //----------End comments construction

                sbnErgo.put("evaluator", ParseUser.getCurrentUser());

                // getCompletionDate never returns null, because it stores the current time when
                // the field is empty. The else branch therefore saves the model's date, which
                // stays fixed for later reads.
                if (getCompletionDate() == null) {
                    Date d = new Date();
                    sbnErgo.put("completionDate", d);
                } else {
                    sbnErgo.put("completionDate", getCompletionDate());
                }

                // Side view photo
                File image1 = new File(LocalData.getString(context, "photo1path"));
                // The buffer is sized from the file length cast to int. When the path does not
                // exist, length() is 0, the open below fails and is only printed, and an empty
                // array goes on to the upload.
                byte[] byteArray1 = new byte[(int)image1.length()];
                FileInputStream fis1 = null;

                String fileName1 = "";
                try {
                    fis1 = new FileInputStream(image1);
                    fis1.read(byteArray1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String label1 = LocalData.getString(context, "photo1path");
                label1 = label1.replace("/","");
                try {
                    label1 = "SideView.jpeg";
                     // UTF-8 is always supported by the platform, so the catch does not run and
                     // fileName1 ends up as "SideView.jpeg".
                     fileName1 = URLDecoder.decode(label1, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


                // The uploaded name is always "SideView.jpeg", whatever the local file is called.
                ParseFile parseImage1 = new ParseFile(fileName1, byteArray1);

                String[] message1 = {"Saving picture # 1"};
                // publishProgress hands the message to onProgressUpdate on the UI thread, which
                // shows it in the dialog while save() blocks this thread.
                publishProgress(message1);
                try {
                    // save() blocks, which is why it runs in doInBackground. A failure cancels the
                    // task, so the record is not saved and the error is reported.
                    parseImage1.save();
                } catch (ParseException e) {
                    e.printStackTrace();
                    cancel(true);
                    return null;
                }

                // The URL is read only after a successful save, because a failed save has already
                // cancelled the task and returned.
                String url1 = parseImage1.getUrl();

                // The object follows Parse's file-reference JSON shape: a "__type" of "File" plus
                // "url" and "name". The name is the last URL segment, so "a/b/x.jpeg" yields
                // "x.jpeg", and a null URL or one without "/" yields "Photo".
                JSONObject jsonObj1 = new JSONObject();
                try {
                    jsonObj1.put("url", url1);
                    jsonObj1.put("__type", "File");
                    String nameFrom1 = "Photo";
                    if (url1 != null && url1.contains("/"))
                        nameFrom1 = url1.substring(url1.lastIndexOf("/")+1);
                    jsonObj1.put("name", nameFrom1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                sbnErgo.put("sideView", jsonObj1);

                //---------------------------------------------------------------------------------------
                // Back view photo
                File image2 = new File(LocalData.getString(context, "photo2path"));
                // The back view repeats the side-view steps under the LocalData key "photo2path",
                // including the same empty-buffer result when the file is missing.
                byte[] byteArray2 = new byte[(int)image2.length()];
                FileInputStream fis2 = null;
                try {
                    fis2 = new FileInputStream(image2);
                    fis2.read(byteArray2);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String label2 = LocalData.getString(context, "photo2path");
                label2 = label2.replace("/","");

                // The back view skips the URL decoding used for the side view and passes the fixed
                // name directly.
                ParseFile parseImage2 = new ParseFile("BackView.jpeg", byteArray2);

                String[] message2 = {"Saving picture # 2"};
                publishProgress(message2);
                try {
                    // As with the first photo, a failed save cancels the task, so onCancelled
                    // reports the error and the record is never saved.
                    parseImage2.save();
                } catch (ParseException e) {
                    e.printStackTrace();
                    cancel(true);
                    return null;
                }

                String url2 = parseImage2.getUrl();

                JSONObject jsonObj2 = new JSONObject();
                try {
                    jsonObj2.put("url", url2);
                    jsonObj2.put("__type", "File");
                    String nameFrom2 = "Photo";
                    if (url2 != null && url2.contains("/"))
                        nameFrom2 = url2.substring(url2.lastIndexOf("/")+1);
                    jsonObj2.put("name", nameFrom2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sbnErgo.put("backView", jsonObj2);

                // PDF generation and upload

                new ErgoEvaluationPDF(context, mSBNException).createPDF(new Callback() {
                    @Override
                    public void result(Object data) {
                        // The callback data must be a String path; any other type throws
                        // ClassCastException here.
                        File exportPdf = new File((String) data);
                        // When the generated file is missing or unreadable, mCallback.error() is
                        // called on whatever thread createPDF calls back on. The method then
                        // continues to the upload below.
                        if (exportPdf.exists() && exportPdf.canRead()) {
                            Uri uri = Uri.parse("file://" + exportPdf);
                        } else {
                            if (mCallback != null)
                                mCallback.error();
                        }

                        // A non-empty LocalData "reportPDFPath" takes precedence over the path
                        // passed to this callback, and that file is the one uploaded.
                        String reportPDFPath = LocalData.getString(context, "reportPDFPath", "");
                        if (!reportPDFPath.isEmpty() & !reportPDFPath.equalsIgnoreCase("")) {
                            exportPdf = new File(reportPDFPath);
                            Utils.sbnLog("SBN Ergonomics", "Acquired PDF localdata path: " + reportPDFPath);
                        } else {
                            Utils.sbnLog("SBN Ergonomics", "Failed to acquire PDF localdata path");
                        }

                        // The buffer is sized from the chosen file's length, so a file that does
                        // not exist produces a zero-length PDF upload.
                        byte[] byteArray = new byte[(int)exportPdf.length()];
                        Utils.sbnLog("SBN Ergonomics", "Created byte array for size: " + exportPdf.length());

                        FileInputStream fis = null;
                        try {
                            Utils.sbnLog("SBN Ergonomics", "Attempting PDF inputstream-read: " + reportPDFPath);
                            fis = new FileInputStream(exportPdf);
                            fis.read(byteArray);
                            Utils.sbnLog("SBN Ergonomics", "Done with PDF inputstream-read: " + reportPDFPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Stored on the model rather than in a local variable, so the code after
                        // createPDF can attach it to the record.
                        pdfFile = new ParseFile("file.pdf", byteArray);
                        Utils.sbnLog("SBN Ergonomics", "Created new ParseFile with size: " + byteArray.length);
                        String message3[] = new String[] {"Saving pdf copy"};
                        publishProgress(message3);
                        try {
                            Utils.sbnLog("SBN Ergonomics", "Attempting PDF save");
                            // A failed PDF save is only logged. The task is not cancelled, and
                            // getUrl below can then return null.
                            pdfFile.save();
                            Utils.sbnLog("SBN Ergonomics", "Succeeded PDF save");
                        } catch (ParseException e) {
                            Utils.sbnLog("SBN Ergonomics", "Failed PDF save");
                            e.printStackTrace();
                        }

                        String pdfPathU = pdfFile.getUrl();
                        Utils.sbnLog("SBN Ergonomics", "Got new URL from Parse: " + pdfFile.getUrl());

                        // Unlike the photo objects, "name" here holds the whole URL rather than
                        // its last segment.
                        JSONObject jsonObj1 = new JSONObject();
                        try {
                            Utils.sbnLog("SBN Ergonomics", "Started PDF meta gen");
                            jsonObj1.put("url", pdfPathU);
                            jsonObj1.put("__type", "File");
                            // org.json's put with a null value removes the key, so a null URL
                            // leaves pdfMeta without "url" or "name".
                            jsonObj1.put("name", pdfPathU);

                            pdfMeta = jsonObj1;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });



                // isNull is true when "name" is absent. For example, after a failed PDF save the
                // record is saved without a "pdf" field, and the task still reports success.
                if (!pdfMeta.isNull("name")) {
                    sbnErgo.put("pdf", pdfFile);
                    Utils.sbnLog("SBN Ergonomics", "Put ParseFile in ParseObject");
                }

                // This is the last step message before the record itself is saved.
                String [] message3 = {"Saving final report"};
                publishProgress(message3);
                try {
                    // This blocks until the server answers, and it stores the record together with
                    // the uploaded photo and PDF files it refers to.
                    sbnErgo.save();
                } catch (ParseException e) {
                    Utils.sbnLog("SBN Ergo", "Caught error, step 0");
                    Utils.sbnLog("SBN Ergo", "Caught error, step 1");
                    // A cancelled AsyncTask runs onCancelled instead of onPostExecute on the UI
                    // thread, so mCallback.error() is reported there and mCallback.success() is not.
                    cancel(true);
                    Utils.sbnLog("SBN Ergo", "Caught error, step 3");

                    Utils.sbnLog("SBN Ergo", "Caught error, step 4");

                    e.printStackTrace();

                    Utils.sbnLog("SBN Ergo", "Caught error, step 5");
                }

                // The task returns normally even when the PDF upload failed, so success is
                // reported as long as the photo uploads and the final save succeed.
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // This runs on the UI thread only when the task was not cancelled, so success is
                // reported at most once per save.
                super.onPostExecute(aVoid);
                mDialog.dismiss();
                if(mCallback != null)
                    mCallback.success();
            }

            @Override
            protected void onCancelled() {
                // This runs on the UI thread after any cancel(true) in doInBackground, and it
                // closes the dialog before reporting the error.
                mDialog.dismiss();
                if (mCallback != null)
                    mCallback.error();
            }

            @Override
            protected void onProgressUpdate(String... values) {
                // The message is always values[0], so each publishProgress call must pass at least
                // one string. The bar settings apply only when mCount is positive.
                if (mDialog == null) {
                    mDialog = new ProgressDialog(context);
                    mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mDialog.setCancelable(false);
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.setTitle("Saving Evaluation to Cloud");
                }
                mDialog.setMessage(values[0]);
                if (mCount > 0) {
                    mDialog.setMax(100);
                    mDialog.setProgress(mCurrent);
                }
                mDialog.show();
            }


            // Applies the same dialog setup as onProgressUpdate to a single message. It touches
            // the dialog, so it must run on the UI thread.
            private void report(String message) {
                if (mDialog == null) {
                    mDialog = new ProgressDialog(context);
                    mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mDialog.setCancelable(false);
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.setTitle("Saving Evaluation to Cloud");
                }
                mDialog.setMessage(message);
                if (mCount > 0) {
                    mDialog.setMax(100);
                    mDialog.setProgress(mCurrent);
                }
                mDialog.show();
            }

        }.execute();

    }

    @Override
    public boolean isReady() {
        return false;
    }



    /**
     * Shows a non-cancelable dialog while ErgoEvaluationPDF builds the report, then passes the
     * resulting file to callMail from the PDF callback.
     */
    private void sendPDFMail(final Context mContext, final RequestCallback mCallback) {
        final ProgressDialog progress = new ProgressDialog(mContext);
        progress.setTitle("Generating PDF");
        progress.setMessage("Please be patient...");
        progress.show();
        progress.setCancelable(false);
        new ErgoEvaluationPDF(mContext, mSBNException).createPDF(new Callback() {
            @Override
            public void result(Object response) {
                // The dialog is dismissed before the mail step, so it closes whether callMail
                // launches a mail app or reports an error.
                File exportPdf = new File((String) response);
                progress.dismiss();
                callMail(mContext, mCallback, exportPdf);
            }
        });

    }

    private void callMail(final Context mContext, final RequestCallback mCallback, File exportPdf) {
        // The mail app is launched only for a file that exists and is readable; otherwise
        // mCallback must be non-null, since error() is called on it directly.
        if (exportPdf.exists() && exportPdf.canRead()) {
            Uri uri = Uri.parse("file://" + exportPdf);

            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("text/plain");
            StringBuffer body = new StringBuffer();
            intent.putExtra(Intent.EXTRA_SUBJECT, "Evaluation Report");

            body.append("\nLocation: ");

            body.append("\nDescription:");

            body.append("\nPriority: ");

            body.append("\nOwner: ");

            body.append("\nPhoto: ");
            intent.putExtra(Intent.EXTRA_TEXT, body.toString());
            // Intent.setData clears any type set earlier, so the intent is matched by the mailto
            // data alone.
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a Context that
            // is not an Activity, which this method accepts.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else {
            mCallback.error();
        }

    }

}
