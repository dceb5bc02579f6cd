/*
 * Builds an ergonomic evaluation report as a PDF with the iText (com.lowagie) library and hands
 * the file path to a Callback. createPDF stores the callback and fills label cells in fields. Only
 * when an SBNException was given does it call createEvaluationPDF, which does all the writing.
 * That method reads every value from LocalData and the app resources and writes, in page order: a
 * cover with operator and date, a note and a table of contents, measurements, up to two photos,
 * five recommendation categories from RecommendationUtils, a closing note and the user's comments.
 * The two insertLines overloads pad text with newlines so table rows come out taller; the report
 * itself calls the String form.
 */
package com.beldeno.android.ergonomics.reports;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfWriter;
import com.beldeno.android.ergonomics.CONSTANTS;
import com.beldeno.android.ergonomics.R;
import com.beldeno.android.ergonomics.ReportConstants;
import com.beldeno.android.ergonomics.callbacks.Callback;
import com.beldeno.android.ergonomics.data.LocalData;
import com.beldeno.android.ergonomics.data.LocalFileCleaner;
import com.beldeno.android.ergonomics.model.SBNException;
import com.beldeno.android.ergonomics.util.RecommendationUtils;

import harmony.java.awt.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ErgoEvaluationPDF{
	/**
	 * Static 22 pt Helvetica, shared by every instance; used for the "Evaluation Report" title
	 * that stands in when no header image is built.
	 */
	private static final Font fontLarge = FontFactory.getFont(FontFactory.HELVETICA, 22f);
	private static final Font fontMedium = FontFactory.getFont(FontFactory.HELVETICA, 16f);
	/**
	 * With IMAGE_Y, the pixel size each photo is scaled to before embedding; both are 225, so
	 * every photo becomes a square whatever its original proportions.
	 */
	private static final int IMAGE_X = 225;
	private static final int IMAGE_Y = 225;
	private Context mContext;
	/**
	 * Decides what createPDF does: when non-null the full report is written, when null only the
	 * question/answer label cells are built.
	 */
	private SBNException mSBNException;
	/**
	 * Label cells filled by createPDF; which of them get set depends on the branch taken there,
	 * and the others stay null.
	 */
	private Cell QUESTION;
	private Cell ANSWER;
	private Cell NOTES;
	private Cell PICTURE;
	private Cell EXCEPTION;
	private Cell LOCATION;
	private Cell DUE_DATE;
	private Cell DESCRIPTION;
	private Cell PRIORITY;
	private Cell OWNER;
    /**
     * EVALUATOR and EVAL_DATE are rebuilt on every createEvaluationPDF run; the cover table itself
     * uses the separate cells c1 to c4, which share these cells' paragraphs.
     */
    private Cell EVALUATOR;
    private Cell COMPANY;
	private Cell EVALUATEE;
	private Cell EVAL_DATE;	
	/**
	 * Report palette: sbnBlue for rules, borders and section header backgrounds, sbnHalfBlue for
	 * shading every second row, sbnWhite to hide borders and for text on blue, sbnBlack for
	 * heading text.
	 */
	private Color sbnBlue = new Color(3,89,149);
	private Color sbnHalfBlue = new Color(212,237,254);
	private Color sbnWhite = new Color(255,255,255);
	private Color sbnBlack = new Color(0,0,0);
	@SuppressWarnings("unused")
	private short outstandingRequests = 0;
	/**
	 * Path of the report being written; set by createEvaluationPDF and passed to the callback even
	 * when writing failed.
	 */
	private String mFile;
	/**
	 * Stored by createPDF, then copied into a local by createEvaluationPDF, which calls it once at
	 * its very end.
	 */
	private Callback mCallback;
	private HashMap<String, Image> mImageMap = new HashMap<String, Image>();
	/**
	 * The context serves resource lookups and every LocalData read; the exception decides whether
	 * createPDF writes a report at all.
	 */
	public ErgoEvaluationPDF(Context mContext, SBNException mSBNException) {
		this.mContext = mContext;
		this.mSBNException = mSBNException;
	}
	/**
	 * Entry point. Only the non-null mSBNException branch writes a file and reaches the callback;
	 * the other branch builds label cells and returns without calling it.
	 */
	public void createPDF(Callback callback) {
		mCallback = callback;
		Font font = FontFactory.getFont(FontFactory.HELVETICA, 12);
		font.setStyle(Font.NORMAL);

		Font boldfont = FontFactory.getFont(FontFactory.HELVETICA, 12);
		boldfont.setStyle(Font.BOLD);
		if (mSBNException != null) {
			// assign strings to PDF content
			Paragraph p = new Paragraph();
			p.setFont(font);
			p.add("Location");
			LOCATION = new Cell();
			LOCATION.add(p);

			p = new Paragraph();
			p.setFont(font);
			p.add("Due Date");
			DUE_DATE = new Cell();
			DUE_DATE.add(p);

			p = new Paragraph();
			p.setFont(font);
			p.add("Description");
			DESCRIPTION = new Cell();
			DESCRIPTION.add(p);

			p = new Paragraph();
			p.setFont(font);
			p.add("Priority");
			PRIORITY = new Cell();
			PRIORITY.add(p);

			p = new Paragraph();
			p.setFont(font);
			p.add("Picture");
			PICTURE = new Cell();
			PICTURE.add(p);
			
			p = new Paragraph();
			p.setFont(font);
			p.add("Owner");
			OWNER = new Cell();
			OWNER.add(p);

			// All writing and the callback happen inside this call, on the calling thread, since
			// the shown code starts no other thread.
			createEvaluationPDF();
		} else {
			Paragraph p = new Paragraph();
			p.setFont(font);
			p.add("Question");
			QUESTION = new Cell();
			QUESTION.add(p);

			p = new Paragraph();
			p.setFont(font);
			p.add("Answer");
			ANSWER = new Cell();
			ANSWER.add(p);

			p = new Paragraph();
			p.setFont(font);
			p.add("Notes");
			NOTES = new Cell();
			NOTES.add(p);

			p = new Paragraph();
			p.setFont(font);
			p.add("Picture");
			PICTURE = new Cell();
			PICTURE.add(p);

			p = new Paragraph();
			p.setFont(font);
			p.add("Exception");
			EXCEPTION = new Cell();
			EXCEPTION.add(p);

		}
	}

	/**
	 * Writes the whole report in one pass, adding each section to the open Document in page order;
	 * the fixed newPage calls place sections on the pages the table of contents names. Any
	 * exception from layout, file access or data parsing stops the run at that point and leaves
	 * written false, so the partial file is deleted before the callback.
	 */
	private void createEvaluationPDF() {
		final Callback callback = mCallback;
		String directory_name = Environment.getExternalStorageDirectory().toString();

				// If the directory cannot be made, the FileOutputStream below throws
				// FileNotFoundException, an IOException, and the report is deleted.
				new File(directory_name+"/" + "saved_pdfs").mkdirs();
				Random generator = new Random();
				int n = 1000000;
				// nextInt(1000000) yields 0 to 999999; e.g. 48213 gives saved_pdfs/PDF-48213.pdf.
				// A repeated number reuses the path, and the new report replaces the older file.
				n = generator.nextInt(n);
				mFile = directory_name+"/saved_pdfs/PDF-" + n + ".pdf";
				// Remember which path was used for the report
				LocalData.setString(mContext, "reportPDFPath", mFile);
				// The path is queued for deletion by LocalFileCleaner before the file exists,
				// whether or not the write later succeeds.
				new LocalFileCleaner(mContext).queueFilePathForDeletion(mFile);
				Document document = new Document();
				// Becomes true only after document.close() completes; the code after finally
				// relies on it to delete a partial file.
				boolean written = false;
				try {
					// The writer must be attached before document.open(); creating the stream also
					// creates or truncates the file at mFile.
					PdfWriter.getInstance(document, new FileOutputStream(mFile));
					// Create a general font for reuse
					Font font = FontFactory.getFont(FontFactory.HELVETICA, 12);
					font.setStyle(Font.NORMAL);
					
					// 2 pt font for the single-newline paragraphs placed under section titles,
					// which leave a thin gap between a title and its blue bottom rule.
					Font tinyfont = FontFactory.getFont(FontFactory.HELVETICA, 2);
					tinyfont.setStyle(Font.NORMAL);
					
					Font boldfont = FontFactory.getFont(FontFactory.HELVETICA, 12);
					boldfont.setStyle(Font.BOLD);
					
					Font headerfont = FontFactory.getFont(FontFactory.HELVETICA, 20);
					headerfont.setStyle(Font.BOLD);
					headerfont.setColor(sbnBlack);
					
					// White bold 16 pt for text on blue backgrounds: the measurement column heads
					// and each recommendation category row.
					Font sectionfont = FontFactory.getFont(FontFactory.HELVETICA, 16);
					sectionfont.setStyle(Font.BOLD);
					sectionfont.setColor(sbnWhite);
					
					document.open();
					document.addTitle("SBN Ergonomic Evaluation");
					document.addKeywords("SBN, PDF, , Ergonomics, Evaluation");
					// Author and creator both come from the LocalData entry stored under key "4".
					document.addAuthor(LocalData.getString(mContext, "4"));
					document.addCreator(LocalData.getString(mContext, "4"));     
					document.newPage();
					//Setting up Margins
					Log.v("SBN Ergonomics PDF", "Got these margins: left: "+document.leftMargin());
					Log.v("SBN Ergonomics PDF", "Got these margins: right: "+document.rightMargin());
					Log.v("SBN Ergonomics PDF", "Got these margins: top: "+document.topMargin());
					Log.v("SBN Ergonomics PDF", "Got these margins: bottom: "+document.bottomMargin());

					// Arguments are left, right, top, bottom: side margins drop to 0 and top and
					// bottom become 36 pt, half an inch; the Log lines around it print the values
					// before and after.
					document.setMargins(0, 0, 36, 36);	
					
					Log.v("SBN Ergonomics PDF", "Got these new margins: left: "+document.leftMargin());
					Log.v("SBN Ergonomics PDF", "Got these new margins: right: "+document.rightMargin());
					Log.v("SBN Ergonomics PDF", "Got these new margins: top: "+document.topMargin());
					Log.v("SBN Ergonomics PDF", "Got these new margins: bottom: "+document.bottomMargin());
					//Use the report header image when a company logo path is saved
					Element element = new Paragraph("Evaluation Report", fontLarge);
					Image headerL = null;
					// The saved path is only opened as a FileInputStream and never read; if
					// opening fails, the IOException is caught and headerL stays null. If it
					// opens, the bundled eval_report_header drawable, not the file at logoPath, is
					// encoded as a lossless PNG and used as a full-width header image.
					String logoPath = LocalData.getString(mContext, "10");
					if (logoPath != null) {
						try{

							FileInputStream fileInputStream = new FileInputStream(logoPath);
							Resources res = mContext.getResources();
							Bitmap imageBitmap = BitmapFactory.decodeResource(res, R.drawable.eval_report_header);
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos );
							headerL = Image.getInstance(baos.toByteArray());
							headerL.setWidthPercentage(100f);
						} catch (BadElementException e) {		
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					// Two-column cover table: a header row spanning both columns, then the
					// operator row and the date row. endHeaders marks the first row as the header,
					// which iText repeats if the table breaks across pages.
					Table table = new Table(2);
					table.setBorderColor(sbnWhite);
					table.setBorder(Rectangle.NO_BORDER);
					table.setBorderWidth(0);
					table.setPadding(2);
					table.setTableFitsPage(true);
					table.setCellsFitPage(true);
					// add table header
					Cell cell = null;

					cell = new Cell();
					cell.setHorizontalAlignment(Element.ALIGN_CENTER);
					// Uses the 22 pt "Evaluation Report" paragraph when no header image was built.
					if(headerL != null){
						cell.addElement(headerL);
					}else{
						cell.addElement(element);	
					}
					cell.setHeader(true);
	
					cell.setBorderColor(Color.white);
					cell.setColspan(2);
					table.addCell(cell);
					table.endHeaders();
					
					//Add name of evaluator and date
					Font metafont = FontFactory.getFont(FontFactory.HELVETICA, 12);
					metafont.setStyle(Font.NORMAL);
					
					// EvaluatorPara and EvalResultsPara are the left-hand labels. The same
					// Paragraph objects are added both to the EVALUATOR/EVAL_DATE fields and to
					// cells c1 to c4, and only c1 to c4 go into the table.
					Paragraph EvaluatorPara = new Paragraph();
					EvaluatorPara.setFont(metafont);
					EvaluatorPara.add("Evaluation For: ");
					EVALUATOR = new Cell();
					EVALUATOR.add(EvaluatorPara);
					EVALUATOR.setBorderColor(sbnWhite);
					
					Paragraph EvalResultsPara = new Paragraph();
					EvalResultsPara.setFont(metafont);
					EvalResultsPara.add("Date of Evaluation: ");
					EVAL_DATE = new Cell();
					EVAL_DATE.add(EvalResultsPara);
					EVAL_DATE.setBorderColor(sbnWhite);
					
					// A missing key gives "Unknown Operator", and a stored empty string is shown
					// as "Unknown".
					String operatorName = LocalData.getString(mContext, "operatorName", "Unknown Operator");
					if(operatorName.isEmpty() || operatorName.equalsIgnoreCase("")){operatorName = "Unknown";}
					
					
					
					
					String completionDate = LocalData.getString(mContext, "completionDate", "Unknown Date");
					// Drops the last ten characters of the stored date; e.g. a 20-character value
					// keeps its first 10. A value shorter than ten characters makes substring
					// throw, the general catch handles it, and the report is deleted.
					String rehashedDate = completionDate.substring(0, completionDate.length()-10);
					
					
					Paragraph EvaluatorParaResults = new Paragraph();
					EvaluatorParaResults.setFont(metafont);
					EvaluatorParaResults.add(operatorName);
					EVALUATOR.clear();
					EVALUATOR.setBorderColor(sbnWhite);
					EVALUATOR.add(EvaluatorParaResults);
					
					Cell c1 = new Cell();
					Cell c2 = new Cell();
					
					c1.setBorderColor(sbnWhite);
					c2.setBorderColor(sbnWhite);
					
					c1.add(EvaluatorPara);
					c2.add(EvaluatorParaResults);
					
					table.addCell(c1);
					table.addCell(c2);
					
					
					Paragraph EvalResultsParaResults = new Paragraph();
					EvalResultsParaResults.setFont(metafont);
					EvalResultsParaResults.add(rehashedDate);
					EVAL_DATE.clear();
					EVAL_DATE.setBorderColor(sbnWhite);
					EVAL_DATE.add(EvalResultsParaResults);
					
					Cell c3 = new Cell();
					Cell c4 = new Cell();
					
					c3.setBorderColor(sbnWhite);
					c4.setBorderColor(sbnWhite);
					
					c3.add(EvalResultsPara);
					c4.add(EvalResultsParaResults);
					
					table.addCell(c3);
					table.addCell(c4);
					
					
					// Page 1 holds only this cover table; the newPage below starts page 2, which
					// the table of contents lists as Measurements.
					document.add(table);
					//Now we have header
					document.newPage();
					
					// An empty paragraph, reused below as a spacer before the table of contents
					// and around each recommendations table.
					Paragraph p = new Paragraph("");
					document.add(p);
					
					//Forward Notes 				
					Paragraph notetitle = new Paragraph();
					notetitle.setFont(boldfont);
					notetitle.add("Note: ");			
					
					//Create single cell to hold text
					Cell noteCell = new Cell();
					noteCell.setBorder(Rectangle.TOP);
					noteCell.setBorderWidth(0);
					noteCell.setBorderColor(sbnWhite);		
					
					noteCell.add(notetitle);
					noteCell.add(new Paragraph(ReportConstants.PDF_SECTION_TEXT[0]));

					// Borderless one-cell table holding "Note: " and the first entry of
					// ReportConstants.PDF_SECTION_TEXT; the closing note near the end uses the
					// second entry.
					Table noteTable = new Table(1);
					//Format sections
					noteTable.setPadding(1);
					noteTable.setBorder(Rectangle.BOX);
					noteTable.setBorderColor(sbnWhite);
					noteTable.setTableFitsPage(true);
					noteTable.setCellsFitPage(true);
					noteTable.addCell(noteCell);
					//Add to document now
					document.add(noteTable);
					
					Paragraph tocpara = new Paragraph("Table of Contents");
					
					Cell prime = new Cell();
					prime.setBorder(Rectangle.TOP);
					prime.setUseVariableBorders(true);
					prime.setBorderWidthBottom(2);
					prime.setBorderWidthLeft(0);
					prime.setBorderWidthRight(0);
					prime.setBorderWidthTop(0);
	
					//TOP BORDER
					prime.setBorderColorTop(sbnWhite);
					//LEFT BORDER
					prime.setBorderColorLeft(sbnWhite);
					//RIGHT BORDER
					prime.setBorderColorRight(sbnWhite);
					//BOTTOM BORDER
					prime.setBorderColorBottom(sbnBlue);
					
					
					// The header row, "Table of Contents" and "Page #", is closed with endHeaders
					// so it would repeat on a page break.
					Table toc = new Table(2);
					//Format sections
					toc.setBorder(Rectangle.NO_BORDER);
					toc.setBorderColor(sbnWhite);
					toc.setBorderWidth(0);
					toc.setPadding(2);
					toc.setTableFitsPage(true);
					toc.setCellsFitPage(true);
					
					Paragraph lp  = new Paragraph();
					lp.setFont(boldfont);
					lp.setFont(headerfont);
					lp.add("Table of Contents");
					
					Cell lt = new Cell();
					lt.setBorderWidth(1);
		            lt.setUseVariableBorders(true);
					lt.setBorderColorLeft(sbnWhite);
					lt.setBorderColorRight(sbnWhite);
					lt.setBorderColorTop(sbnWhite);
					lt.setBorderColorBottom(sbnBlue);
					lt.add(lp);
					
					Paragraph tocSubOne = new Paragraph();
					tocSubOne.setFont(tinyfont);
					tocSubOne.add("\n");
					lt.add(tocSubOne);
					
					toc.addCell(lt);
					
					
					Font tocSfont = FontFactory.getFont(FontFactory.HELVETICA, 12);
					tocSfont.setStyle(Font.BOLD);
					
					
					Paragraph rp  = new Paragraph();
					rp.setFont(tocSfont);
					rp.add("Page #");
					Cell rt = new Cell();
					rt.setBorderWidth(1);
		            rt.setUseVariableBorders(true);
					rt.setBorderColorLeft(sbnWhite);
					rt.setBorderColorRight(sbnWhite);
					rt.setBorderColorTop(sbnWhite);
					rt.setBorderColorBottom(sbnBlue);
					rt.setHorizontalAlignment(Element.ALIGN_RIGHT);
					rt.add(rp);
					
					Paragraph tocSubTwo = new Paragraph();
					tocSubTwo.setFont(tinyfont);
					tocSubTwo.add("\n");
					rt.add(tocSubTwo);

					toc.addCell(rt);
					toc.endHeaders();

					
					// Entries alternate label and page, and the page numbers are fixed text. With
					// the newPage calls below they line up: cover on 1, measurements on 2, photos
					// on 3, recommendations on 4 to 7 and comments on 8, as long as no table
					// overflows its page.
					String[] tocContents = new String[]{"Measurements", "2", 
							"Photos", "3", "Recommendations", "4-7", "Comments", "8"};
					int i = 0;
					Font tocfont = FontFactory.getFont(FontFactory.HELVETICA, 12);
					tocfont.setStyle(Font.NORMAL);
						
					
					for(String tciterator : tocContents){						
							Cell c  = new Cell();
							c.setBorderColor(sbnWhite);
							Paragraph m1 = new Paragraph();
							m1.setFont(tocfont);
							m1.add(tciterator);
							c.add(m1);
							// Odd indexes are the page-number entries (e.g. i = 1 is "2"), so they
							// sit right-aligned in the second column.
							if(i%2 == 1){
								c.setHorizontalAlignment(Element.ALIGN_RIGHT);
							}
							toc.addCell(c);
						i++;
					}
					
					document.add(new Paragraph("\n"));
					document.add(new Paragraph("\n"));
					// p is the empty paragraph from above, one more spacer ahead of the table of
					// contents.
					document.add(p);
					document.add(toc);
					
					Rectangle headerline = new Rectangle(prime);
					headerline.setBorder(Rectangle.TOP);
					headerline.setUseVariableBorders(true);
					headerline.setBorderWidthBottom(2);
					headerline.setBorderWidthLeft(0);
					headerline.setBorderWidthRight(0);
					headerline.setBorderWidthTop(0);
	
					//TOP BORDER
					headerline.setBorderColorTop(sbnWhite);
					//LEFT BORDER
					headerline.setBorderColorLeft(sbnWhite);
					//RIGHT BORDER
					headerline.setBorderColorRight(sbnWhite);
					//BOTTOM BORDER
					headerline.setBorderColorBottom(sbnBlue);

					document.add(new Paragraph("\n"));
					document.add(new Paragraph("\n"));
					
					//Measurements Portion
					Paragraph mp  = new Paragraph();
					mp.setFont(headerfont);
					mp.setSpacingAfter(6f);
		            mp.setExtraParagraphSpace(6f);
		            mp.add("Measurements");
		            
		            
		           
					
					// Each section title uses this pattern: a headerfont paragraph and a tiny
					// newline in one cell whose only visible border is a blue bottom line, wrapped
					// in a one-column borderless table. Photos, Recommendations and Additional
					// Comments repeat it.
					Cell mphcell = new Cell();
					
					mphcell.setBorderWidth(1);
		            mphcell.setUseVariableBorders(true);
		            mphcell.setBorderColorLeft(sbnWhite);
					mphcell.setBorderColorRight(sbnWhite);
					mphcell.setBorderColorTop(sbnWhite);
					mphcell.setBorderColorBottom(sbnBlue);
					mphcell.setUseBorderPadding(true);
		            mphcell.add(mp);
		            
					Paragraph mpsub = new Paragraph();
					mpsub.setFont(tinyfont);
					mpsub.add("\n");
					mphcell.add(mpsub);
					
					
					Table mphtable = new Table(1);
					mphtable.setBorder(Rectangle.NO_BORDER);
					mphtable.setBorderWidth(0);
					mphtable.setUseVariableBorders(true);
					mphtable.setBorderColorLeft(sbnWhite);
					mphtable.setBorderColorRight(sbnWhite);
					mphtable.setBorderColorTop(sbnWhite);
					mphtable.setBorderColorBottom(sbnBlue);
					mphtable.setCellsFitPage(true);
					mphtable.setTableFitsPage(true);
					mphtable.addCell(mphcell);
					
					document.add(mphtable);
					
		            
					Table sections = null;
					
					// New Table: 2 columns
					sections = new Table(2);
					sections.setBorder(Rectangle.BOX);
					sections.setBorderColor(sbnBlue);
					sections.setPadding(2);
					// The Area column is three times as wide as the Inches column.
					float[] widths = new float[] {3f, 1f};
					sections.setWidths(widths);
					
					// labelFont is the same Font object as boldfont, so turning it white turns
					// boldfont white too. Both are set back to black before boldfont prints the
					// question text and, later, the comments.
					Font labelFont = boldfont;
					labelFont.setColor(sbnWhite);
					
					//Build Areas/Inches row
					//Top Left
					Paragraph sectiontitle = new Paragraph();
					sectiontitle.setFont(sectionfont);
					sectiontitle.add("Area");
					Cell recHeaderC = new Cell();
					recHeaderC.setBorderColor(sbnBlue);
					recHeaderC.setBackgroundColor(sbnBlue);
					recHeaderC.add(sectiontitle);
					sections.addCell(recHeaderC);
					//Top Right
					Paragraph sectionsubtitle = new Paragraph();
					sectionsubtitle.setFont(sectionfont);
					sectionsubtitle.add("Inches");
									
					
					Cell subtitlecontainer = new Cell();
					subtitlecontainer.setBorderColor(sbnBlue);
					subtitlecontainer.setBackgroundColor(sbnBlue);
					subtitlecontainer.add(sectionsubtitle);
					sections.addCell(subtitlecontainer);
					
					
					ArrayList<Cell> results = new ArrayList<Cell>();
					String[] measurementsAs = new String[CONSTANTS.MEASUREMENTS_COUNT];
					// The measurement_questions string array needs at least MEASUREMENTS_COUNT
					// entries. If it is shorter, measurementsQs[ii] throws, the general catch ends
					// the report and the file is deleted.
					String[] measurementsQs = mContext.getResources().getStringArray(R.array.measurement_questions);

					String fieldname = "";
					// Answers come from keys "measurement-1" to "measurement-N", where N is
					// CONSTANTS.MEASUREMENTS_COUNT, with "0" when a key is missing; e.g. k = 0
					// reads "measurement-1".
					for(int k=0; k<CONSTANTS.MEASUREMENTS_COUNT;k++){
						fieldname = "measurement-" + (k+1);
						measurementsAs[k] = LocalData.getString(mContext, fieldname, "0");
					}

					labelFont.setColor(sbnBlack);
					boldfont.setColor(sbnBlack);
					
					
					// Each pass adds one row, question cell first and then answer cell, because
					// the two-column table fills left to right. Rows with an odd index (the 2nd,
					// 4th, ...) get the light blue background.
					for(int ii=0; ii<CONSTANTS.MEASUREMENTS_COUNT;ii++){	
						
						Cell lcell = new Cell();
						
						//BOTTOM BORDER
						lcell.setBorderWidthBottom(1);
						//LEFT BORDER
						lcell.setBorderWidthLeft(0);
						//RIGHT BORDER
						lcell.setBorderWidthRight(0);
						//TOP BORDER
						lcell.setBorderWidthTop(1);
						
						//TOP BORDER
						lcell.setBorderColorTop(sbnWhite);
						//LEFT BORDER
						lcell.setBorderColorLeft(sbnWhite);
						//RIGHT BORDER
						lcell.setBorderColorRight(sbnWhite);
						//BOTTOM BORDER
						lcell.setBorderColorBottom(sbnBlue);
						
						Paragraph lval = new Paragraph();
						lval.setFont(boldfont);
						lval.add(measurementsQs[ii]);
						lcell.add(lval);
						if(ii%2 != 0){
							lcell.setBackgroundColor(sbnHalfBlue);
						}
						results.add(lcell);
						
						sections.addCell(lcell);
						Log.v("SBN Ergo", "Added this question! : "+measurementsQs[ii]);
						
						Cell rcell = new Cell();
						rcell.setHorizontalAlignment(Element.ALIGN_RIGHT);
						
						//BOTTOM BORDER
						rcell.setBorderWidthBottom(1);
						//LEFT BORDER
						rcell.setBorderWidthLeft(0);
						//RIGHT BORDER
						rcell.setBorderWidthRight(0);
						//TOP BORDER
						rcell.setBorderWidthTop(1);
						
						//TOP BORDER
						rcell.setBorderColorTop(sbnWhite);
						//LEFT BORDER
						rcell.setBorderColorLeft(sbnWhite);
						//RIGHT BORDER
						rcell.setBorderColorRight(sbnWhite);
						//BOTTOM BORDER
						rcell.setBorderColorBottom(sbnBlue);

						Paragraph rval = new Paragraph();
						rval.setFont(font);
						
						// A stored empty string is shown as "0", the same as the default for a
						// missing key.
						if(measurementsAs[ii].equalsIgnoreCase("") || measurementsAs[ii].isEmpty()){
							measurementsAs[ii] = "0";
						}
						
						rval.add(measurementsAs[ii]);
						rcell.add(rval);
						if(ii%2 != 0){
							rcell.setBackgroundColor(sbnHalfBlue);
						}
						results.add(rcell);
						
						sections.addCell(rcell);
						Log.v("SBN Ergo", "Added this answer! : "+measurementsAs[ii]);
					}
					
					document.add(sections);
					// Ends page 2; the photos start on page 3.
					document.newPage();
					//Photos			
					
					Paragraph photosTitle = new Paragraph();
					photosTitle.setFont(headerfont);
					photosTitle.add("Photos");
					
					Paragraph photosTitleP = new Paragraph();
					photosTitleP.setFont(headerfont);
					photosTitleP.setSpacingAfter(6f);
					photosTitleP.setExtraParagraphSpace(6f);
					photosTitleP.add("Photos");
					Cell photosTitleC  = new Cell();
					photosTitleC.setBorderWidth(1);
		            photosTitleC.setUseVariableBorders(true);
		            photosTitleC.setBorderColorLeft(sbnWhite);
					photosTitleC.setBorderColorRight(sbnWhite);
					photosTitleC.setBorderColorTop(sbnWhite);
					photosTitleC.setBorderColorBottom(sbnBlue);
					photosTitleC.setUseBorderPadding(true);
		            photosTitleC.add(photosTitleP);
		            
		            Paragraph photoSubtitleP = new Paragraph();
		            photoSubtitleP.setFont(tinyfont);
		            photoSubtitleP.add("\n");
		            photosTitleC.add(photoSubtitleP);
		            
		            Table photosTitleTable = new Table(1);
		            photosTitleTable.setBorder(Rectangle.NO_BORDER);
		            photosTitleTable.setBorderWidth(0);
		            photosTitleTable.setUseVariableBorders(true);
		            photosTitleTable.setBorderColorLeft(sbnWhite);
		            photosTitleTable.setBorderColorRight(sbnWhite);
		            photosTitleTable.setBorderColorTop(sbnWhite);
		            photosTitleTable.setBorderColorBottom(sbnBlue);
		            photosTitleTable.setCellsFitPage(true);
		            photosTitleTable.setTableFitsPage(true);
		            photosTitleTable.addCell(photosTitleC);
		            
		            document.add(photosTitleTable);
		            
					// The empty default means a missing path key skips that photo; with neither
					// path set, the photos table has no rows.
					String photo1 = LocalData.getString(mContext, "photo1path", "");
					String photo2 = LocalData.getString(mContext, "photo2path", "");
					Bitmap imageBitmap;

					Log.e("SBN Ergonomics", " Trying to grab thumbnail: " + photo1);
					Log.e("SBN Ergonomics", " Trying to grab thumbnail: " + photo2);
					
					
					Table photos = new Table(1);
					//Format sections
					photos.setBorder(Rectangle.NO_BORDER);
					photos.setPadding(2);
					photos.setBorder(Rectangle.NO_BORDER);
					photos.setTableFitsPage(true);
					photos.setCellsFitPage(true);

					Font photoTitleFont = FontFactory.getFont(FontFactory.HELVETICA, 16);
					photoTitleFont.setStyle(Font.BOLD);
					photoTitleFont.setColor(sbnBlack);
					
					if (photo1 != null && !photo1.isEmpty()) {
		
						// The file is decoded in full, stretched to 225 by 225 with filtering off,
						// and re-encoded as JPEG at quality 100 for iText. A missing file throws
						// FileNotFoundException, caught as an IOException. A file that does not
						// decode gives null, and createScaledBitmap then throws, which the general
						// catch handles. Either way the report is deleted.
						imageBitmap = BitmapFactory.decodeStream(new FileInputStream(photo1));
						imageBitmap = Bitmap.createScaledBitmap(imageBitmap, IMAGE_X, IMAGE_Y, false);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						Image pic = Image.getInstance(baos.toByteArray());
						Cell picture  = new Cell();
						picture.setHorizontalAlignment(Element.ALIGN_LEFT);
						picture.setBorderColor(sbnWhite);
						picture.addElement(pic);
						Paragraph photoText1P = new Paragraph("Side Photo");
						photoText1P.setFont(photoTitleFont);
						
						Cell phototext1  = new Cell();
						phototext1.setBorderColor(sbnWhite);
						phototext1.add(photoText1P);
						
						// Title cell first, then image cell, so in this one-column table each
						// label sits above its photo.
						photos.addCell(phototext1);
						photos.addCell(picture);	
					}
					if (photo2 != null && !photo2.isEmpty()) {					
						imageBitmap = BitmapFactory.decodeStream(new FileInputStream(photo2));
						imageBitmap = Bitmap.createScaledBitmap(imageBitmap, IMAGE_X, IMAGE_Y, false);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						Image pic = Image.getInstance(baos.toByteArray());
						Cell backpicture  = new Cell();
						backpicture.setHorizontalAlignment(Element.ALIGN_LEFT);
						backpicture.setBorderColor(sbnWhite);
						backpicture.addElement(pic);
						Paragraph photoText2P = new Paragraph("Back Photo");
						photoText2P.setFont(photoTitleFont);
						Cell phototext2  = new Cell();
						phototext2.setBorderColor(sbnWhite);
						phototext2.add(photoText2P);
						photos.addCell(phototext2);
						photos.addCell(backpicture);	
					}
					
					document.add(photos);

//Recommendations -----------------------------------------------------------------------------------------			
document.add(new Paragraph(""));
// Page 4 starts the recommendations.
document.newPage();
//Recommendations
Paragraph recsTitleP = new Paragraph();
recsTitleP.setFont(headerfont);
recsTitleP.setSpacingAfter(6f);
recsTitleP.setExtraParagraphSpace(6f);
recsTitleP.add("Recommendations");
Cell recsTitleC  = new Cell();
recsTitleC.setUseVariableBorders(true);
recsTitleC.setBorderWidth(1);
recsTitleC.setBorderColorLeft(sbnWhite);
recsTitleC.setBorderColorRight(sbnWhite);
recsTitleC.setBorderColorTop(sbnWhite);
recsTitleC.setBorderColorBottom(sbnBlue);
recsTitleC.setUseBorderPadding(true);
recsTitleC.add(recsTitleP);

Paragraph recsSubtitleP = new Paragraph();
recsSubtitleP.setFont(tinyfont);
recsSubtitleP.add("\n");
recsTitleC.add(recsSubtitleP);

Table recsTitleTable = new Table(1);
recsTitleTable.setBorder(Rectangle.NO_BORDER);
recsTitleTable.setBorderWidth(0);
recsTitleTable.setUseVariableBorders(true);
recsTitleTable.setBorderColorLeft(sbnWhite);
recsTitleTable.setBorderColorRight(sbnWhite);
recsTitleTable.setBorderColorTop(sbnWhite);
recsTitleTable.setBorderColorBottom(sbnBlue);
recsTitleTable.setCellsFitPage(true);
recsTitleTable.setTableFitsPage(true);
recsTitleTable.addCell(recsTitleC);

document.add(recsTitleTable);

// Four columns: a thin spacer, the title, the details and another thin spacer. The details column
// is three times the title column, and each spacer is a tenth of it.
float[] recwidths = new float[] {.1f, 1f, 3f, .1f};

Font recTableFont = FontFactory.getFont(FontFactory.HELVETICA, 11);

//New Table -------------------------------------------------------------------
int counter = 1;
String[] cats = new String[] {"General", "Desk", "Seat", 
		"Keyboard & Mouse", "Monitor"};
	
// Each category name is passed in turn to RecommendationUtils.generateSeatRecs. counter starts at
// 1 and rises after each category, so at the test below it equals the category's position plus
// one; e.g. after "Desk" it is 3.
for(String cat : cats){
	
	// One table per category: a blue header row spanning all four columns, then one row of four
	// cells per recommendation.
	Table recs = new Table(4);
	
	recs.setPadding(2);
	recs.setBorder(Rectangle.BOX);
	recs.setBorderColor(sbnWhite);
	recs.setTableFitsPage(true);
	recs.setCellsFitPage(true);
	recs.setWidths(recwidths);
	
	

	Paragraph recheaderP  = new Paragraph();
	recheaderP.setFont(sectionfont);
	recheaderP.add(cat);
	Cell recHeaderC1  = new Cell();
	recHeaderC1.setBackgroundColor(sbnBlue);
	recHeaderC1.add(recheaderP);
	recHeaderC1.setColspan(4);
	recs.addCell(recHeaderC1);		
	
	// The result must hold a "recommendations" array, and each item must have
	// "recommendationTitle" and "recommendationDetails". A missing key throws JSONException, which
	// goes to the general catch, which ends the report, and the report is deleted.
	JSONObject recSeat = RecommendationUtils.generateSeatRecs(mContext, cat);
	JSONArray recCats = recSeat.getJSONArray("recommendations");


	int colordet = 0;
	for(int index = 0; index < recCats.length(); index++){
		JSONObject item = recCats.getJSONObject(index);	
		String title = item.getString("recommendationTitle");
		String rec = item.getString("recommendationDetails");
		colordet++;
		// The title is padded toward 7 lines: a 100-character title estimates 100/48 = 2 lines, so
		// (7 - 2)/2 = 2 newlines go on each side, plus one at the end.
		title = insertLines(title, 7);

		// The left and right spacer cells carry the thick blue side borders (width 2), and every
		// cell in the row has blue top and bottom lines, so each recommendation appears boxed.
		Cell leftSpace = new Cell(new Paragraph(" "));

		leftSpace.setBorderWidthBottom(1);
		leftSpace.setBorderWidthLeft(2);
		leftSpace.setBorderWidthRight(0);
		leftSpace.setBorderWidthTop(1);

		leftSpace.setBorderColorTop(sbnBlue);
		leftSpace.setBorderColorLeft(sbnBlue);
		leftSpace.setBorderColorRight(sbnWhite);
		leftSpace.setBorderColorBottom(sbnBlue);
		
		// Shading follows index, so the 2nd, 4th, ... recommendation in each category is light
		// blue.
		if(index%2 != 0){
			leftSpace.setBackgroundColor(sbnHalfBlue);
		}
		

		recs.addCell(leftSpace);

		Cell recTitle  = new Cell();		
		recTitle.setBorderWidthBottom(1);
		recTitle.setBorderWidthLeft(0);
		recTitle.setBorderWidthRight(0);
		recTitle.setBorderWidthTop(1);

		recTitle.setBorderColorTop(sbnBlue);
		recTitle.setBorderColorLeft(sbnWhite);
		recTitle.setBorderColorRight(sbnWhite);
		recTitle.setBorderColorBottom(sbnBlue);
		recTitle.setVerticalAlignment(Element.ALIGN_CENTER);
		recTitle.setHorizontalAlignment(Element.ALIGN_LEFT);
		if(index%2 != 0){
			recTitle.setBackgroundColor(sbnHalfBlue);
		}

		Paragraph recTitleP  = new Paragraph();
		recTitleP.setFont(recTableFont);
		recTitleP.add(title);
		recTitleP.setExtraParagraphSpace(12f);
		recTitleP.setLeading(14f);
		recTitleP.setSpacingAfter(16f);
		recTitle.add(recTitleP);			
		recTitle.setMaxLines(5);

		recs.addCell(recTitle);

		// Details are padded toward 6 lines. Text of 288 characters or more estimates at least 6
		// lines, so halfdiff is 0 or negative and only the trailing newline is added.
		rec = insertLines(rec, 6);
		Cell recText  = new Cell();		
		recText.setBorderWidthBottom(1);
		recText.setBorderWidthLeft(0);
		recText.setBorderWidthRight(0);
		recText.setBorderWidthTop(1);
		recText.setBorderColorTop(sbnBlue);
		recText.setBorderColorLeft(sbnWhite);
		recText.setBorderColorRight(sbnWhite);
		recText.setBorderColorBottom(sbnBlue);
		recText.setVerticalAlignment(Element.ALIGN_CENTER);

		if(index%2 != 0){
			recText.setBackgroundColor(sbnHalfBlue);
		}

		Paragraph recTextP = new Paragraph();

		recTextP.setFont(recTableFont);
		recTextP.add(rec);
		recTextP.setExtraParagraphSpace(12f);
		recTextP.setLeading(14f);
		recTextP.setSpacingAfter(16f);
		recText.add(recTextP);

		recs.addCell(recText);

		Cell rightSpace = new Cell(new Paragraph(" "));

		rightSpace.setBorderWidthBottom(1);
		rightSpace.setBorderWidthLeft(0);
		rightSpace.setBorderWidthRight(2);
		rightSpace.setBorderWidthTop(1);

		rightSpace.setBorderColorTop(sbnBlue);
		rightSpace.setBorderColorLeft(sbnWhite);
		rightSpace.setBorderColorRight(sbnBlue);
		rightSpace.setBorderColorBottom(sbnBlue);
		
		if(index%2 != 0){
			rightSpace.setBackgroundColor(sbnHalfBlue);
		}

		recs.addCell(rightSpace);	
		
	}
	// Empty spacer paragraph added before each category table.
	p = new Paragraph("");
	document.add(p);
	
	document.add(recs);
	recs.flushContent();
	counter++;
	
	// A page break follows categories 2, 3 and 4 (counter 3, 4, 5), but not 1 or 5. General and
	// Desk share page 4, Seat is on 5, Keyboard & Mouse on 6, and Monitor plus the closing note on
	// 7, matching the 4-7 entry in the table of contents.
	if(counter != 2 && counter != 6){
		// counter has already been incremented, so cats[counter-2] is the category just added.
		Log.v("SBN Ergonomics Reporting", "Added new page after section: "+cats[counter-2]);
		document.newPage();
	}
	
	p = new Paragraph("");
	document.add(p);
}


//Thank you!
Paragraph forward = new Paragraph();
forward.setFont(boldfont);
// The closing text is the second entry of PDF_SECTION_TEXT, set in bold inside a borderless
// one-cell table; the braces below only limit the scope of its locals.
forward.add(ReportConstants.PDF_SECTION_TEXT[1]);

document.add(new Paragraph("\n"));
document.add(new Paragraph("\n"));

				{
				//Create single cell to hold text
				Cell forward_cell = new Cell();
				forward_cell.setBorder(Rectangle.TOP);
				forward_cell.setBorderWidth(0);
				forward_cell.setBorderColor(sbnWhite);

				forward_cell.add(forward);

				Table forward_table = new Table(1);
				//Format sections
				forward_table.setPadding(1);
				forward_table.setBorder(Rectangle.BOX);
				forward_table.setBorderColor(sbnWhite);
				forward_table.setTableFitsPage(true);
				forward_table.setCellsFitPage(true);

				forward_table.addCell(forward_cell);
				document.add(forward_table);
				}

// The comments go on page 8, the last page.
document.newPage();		

//COMMENTS DOCUMENT


//PARAGRAPH TO CELL
Paragraph commentsTitleP = new Paragraph();
commentsTitleP.setFont(headerfont);
commentsTitleP.setSpacingAfter(6f);
commentsTitleP.setExtraParagraphSpace(6f);
commentsTitleP.add("Additional Comments");
Cell commentsTitleC  = new Cell();
commentsTitleC.setUseVariableBorders(true);
commentsTitleC.setBorderWidth(1);
commentsTitleC.setBorderColorLeft(sbnWhite);
commentsTitleC.setBorderColorRight(sbnWhite);
commentsTitleC.setBorderColorTop(sbnWhite);
commentsTitleC.setBorderColorBottom(sbnBlue);
commentsTitleC.setUseBorderPadding(true);
commentsTitleC.add(commentsTitleP);

Paragraph commentsSubtitleP = new Paragraph();
commentsSubtitleP.setFont(tinyfont);
commentsSubtitleP.add("\n");
commentsTitleC.add(commentsSubtitleP);

//CELL TO TABLE FINALLY

Table commentsTitleTable = new Table(1);
commentsTitleTable.setBorder(Rectangle.NO_BORDER);
commentsTitleTable.setBorderWidth(0);
commentsTitleTable.setUseVariableBorders(true);
commentsTitleTable.setBorderColorLeft(sbnWhite);
commentsTitleTable.setBorderColorRight(sbnWhite);
commentsTitleTable.setBorderColorTop(sbnWhite);
commentsTitleTable.setBorderColorBottom(sbnBlue);
commentsTitleTable.setCellsFitPage(true);
commentsTitleTable.setTableFitsPage(true);
commentsTitleTable.addCell(commentsTitleC);

document.add(commentsTitleTable);

// The comments table is built only when both strings are non-empty; otherwise a "No additional
// comments" table is added instead.
String commentsstring = LocalData.getString(mContext,  "commentsText", "");
String sectionsstring = LocalData.getString(mContext,  "commentsSections", "");

if(!commentsstring.isEmpty() && !commentsstring.equalsIgnoreCase("") 
		&& !sectionsstring.isEmpty() && !sectionsstring.equalsIgnoreCase("")){

			Table comments = new Table(2);
			//Format sections
			comments.setPadding(2);
			comments.setBorder(Rectangle.BOX);
			comments.setBorderColor(sbnBlue);
			comments.setTableFitsPage(true);
			comments.setCellsFitPage(true);
			float[] commentwidths = new float[] {1f,4f};
			comments.setWidths(commentwidths);

			
			Log.v("SBN Ergonomics", "Attempting listings!");
			
			// The regex [||] is a character class holding '|', so it splits at every single pipe.
			// "Posture|Lighting" gives two entries, and "a||b" gives "a", "", "b". split drops
			// trailing empty entries.
			List<String> comText = Arrays.asList(commentsstring.split("[||]"));
			List<String> secText = Arrays.asList(sectionsstring.split("[||]"));
			
			// comText and secText are paired by index, one row per comment: the category on the
			// left (1 part wide) and the text on the right (4 parts). secText needs at least as
			// many entries as comText; if it has fewer, get throws, the general catch ends the
			// report and the file is deleted.
			for(int ind=0; ind<comText.size(); ind++){
			
				String comCat = secText.get(ind);
				String comTxt = comText.get(ind);
			
				// Both sides are padded toward 3 lines. Text under 96 characters gets one newline
				// on each side; 96 characters or more gets only the trailing newline.
				comCat = insertLines(comCat, 3);
				comTxt = insertLines(comTxt, 3);
			
			            Paragraph commentCatP = new Paragraph();
			            // boldfont was set back to black in the measurements section, so comments
			            // print in black bold.
			            commentCatP.setFont(boldfont);
			            commentCatP.add(comCat);
			            commentCatP.setExtraParagraphSpace(12f);
			    		commentCatP.setLeading(14f);
			    		commentCatP.setSpacingAfter(16f);


						Cell commentCat  = new Cell();
						commentCat.setBorderWidthBottom(1);
						commentCat.setBorderWidthLeft(0);
						commentCat.setBorderWidthRight(0);
						commentCat.setBorderWidthTop(1);
						
						commentCat.setBorderColorTop(sbnBlue);
						commentCat.setBorderColorLeft(sbnWhite);
						commentCat.setBorderColorRight(sbnWhite);
						commentCat.setBorderColorBottom(sbnBlue);
			
						if(ind%2 != 0){
							commentCat.setBackgroundColor(sbnHalfBlue);
						}			
						
						commentCat.add(commentCatP);	
			
						comments.addCell(commentCat);
			
						Paragraph commentTextP = new Paragraph();
						commentTextP.setFont(boldfont);
						commentTextP.add(comTxt);
						commentTextP.setExtraParagraphSpace(12f);
						commentTextP.setLeading(14f);
						commentTextP.setSpacingAfter(16f);
						
						Cell commentText  = new Cell();
						commentText.setBorderWidthBottom(1);
						commentText.setBorderWidthLeft(0);
						commentText.setBorderWidthRight(0);
						commentText.setBorderWidthTop(1);
						
						commentText.setBorderColorTop(sbnBlue);
						commentText.setBorderColorLeft(sbnWhite);
						commentText.setBorderColorRight(sbnWhite);
						commentText.setBorderColorBottom(sbnBlue);
			
						if(ind%2 != 0){
							commentText.setBackgroundColor(sbnHalfBlue);
						}
						
						commentText.add(commentTextP);
						
						comments.addCell(commentText);
			}
			
			Log.v("SBN Ergonomics", "Added "+comText.size()+" comments");
			document.add(comments);
			comments.flushContent();
			
		}else{
			
			Log.v("SBN Ergonomics", "No comments");
			Table commentsNoneTable = new Table(2);
			//Format sections
			commentsNoneTable.setPadding(1);
			commentsNoneTable.setBorder(Rectangle.BOX);
			commentsNoneTable.setBorderColor(sbnWhite);
			commentsNoneTable.setTableFitsPage(true);
			commentsNoneTable.setCellsFitPage(true);
			
			Cell commentsNoneCell = new Cell();
			commentsNoneCell.setBorderWidthBottom(0);
			commentsNoneCell.setBorderWidthLeft(0);
			commentsNoneCell.setBorderWidthRight(0);
			commentsNoneCell.setBorderWidthTop(0);
			
			commentsNoneCell.setBorderColorTop(sbnWhite);
			commentsNoneCell.setBorderColorLeft(sbnWhite);
			commentsNoneCell.setBorderColorRight(sbnWhite);
			commentsNoneCell.setBorderColorBottom(sbnWhite);
			
			commentsNoneCell.add(new Paragraph("No additional comments"));
			
			commentsNoneTable.addCell(commentsNoneCell);
			document.add(commentsNoneTable);
			commentsNoneTable.flushContent();
}

// Closing writes the last page to mFile. written is set only afterwards, so a close that throws
// still counts as a failure.
document.close();
written = true;
} catch (DocumentException de) {
	// Each catch only logs and none rethrows, so after any Exception control still reaches the
	// delete and the callback after finally.
	Log.e("PDF","DocumentException:" + de);
	de.printStackTrace();
} catch (IOException e) {
	Log.e("PDF","ioException:" + e);
	e.printStackTrace();
}catch (Exception e){
	Log.e("General","Exception:" + e);
	e.printStackTrace();
}finally {


	// After a failure this closes the still-open document and its writer; on success the document
	// is already closed and this is skipped.
	if (document.isOpen())
		document.close();


}
// This runs after the try/catch/finally, so the callback receives the path whether or not writing
// succeeded. A report that failed part way is deleted first, so the file is then absent.
if (!written)
	new File(mFile).delete();
callback.result(mFile);
}

/**
 * Reads the same measurement keys and question array as the report, with "0" for a missing answer,
 * and returns a list of 2 × MEASUREMENTS_COUNT entries, added question then answer for each
 * measurement.
 */
private ArrayList<Cell> generateMeasurementsTable() {
	
ArrayList<Cell> results = new ArrayList<Cell>();
String[] measurementsAs = new String[CONSTANTS.MEASUREMENTS_COUNT];
String[] measurementsQs = mContext.getResources().getStringArray(R.array.measurement_questions);

String fieldname = "";
for(int i=0; i<CONSTANTS.MEASUREMENTS_COUNT;i++){
	fieldname = "measurement-" + (i+1);
	measurementsAs[i] = LocalData.getString(mContext, fieldname, "0");
}

//Header
Font font = FontFactory.getFont(FontFactory.HELVETICA, 11);
font.setStyle(Font.NORMAL);
Font boldfont = FontFactory.getFont(FontFactory.HELVETICA, 11);
boldfont.setStyle(Font.BOLD);
// prime has blue top and bottom rules and no visible side borders.
Cell prime = new Cell();
prime.setBorder(Rectangle.TOP);
prime.setUseVariableBorders(true);
prime.setBorderWidthBottom(1);
prime.setBorderWidthLeft(0);
prime.setBorderWidthRight(0);
prime.setBorderWidthTop(1);

//TOP BORDER
prime.setBorderColorTop(sbnBlue);
//LEFT BORDER
prime.setBorderColorLeft(sbnWhite);
//RIGHT BORDER
prime.setBorderColorRight(sbnWhite);
//BOTTOM BORDER
prime.setBorderColorBottom(sbnBlue);



for(int i=0; i<CONSTANTS.MEASUREMENTS_COUNT;i++){	

	//Paragraph for question
	Paragraph lp = new Paragraph();
	lp.setFont(boldfont);
	lp.add(measurementsQs[i]);
	
	Cell lcell = prime;
	lcell.add(lp);
	
	Cell rcell = prime;
	
	results.add(lcell);
	Log.v("SBN Ergo", "Added this question! : "+measurementsQs[i]);
	Paragraph rp = new Paragraph();
	rp.setFont(font);
	rp.add(measurementsAs[i]);
	
	rcell.add(rp);
		
	results.add(rcell);
	Log.v("SBN Ergo", "Added this answer! : "+measurementsAs[i]);
}		
		
		return results;
}

// Pads the text with newlines so it roughly fills the required number of lines
public Cell insertLines(String input, Font selectedfont, int requiredLineHeight){
//Look at string length
Font tinyfont = FontFactory.getFont(FontFactory.HELVETICA, 2);
tinyfont.setStyle(Font.NORMAL);
Font regfont = FontFactory.getFont(FontFactory.HELVETICA, 2);
regfont.setStyle(Font.NORMAL);

// The returned Cell holds a one-newline spacer paragraph followed by the padded text, and is
// centred vertically.
Cell output = new Cell();

String n = "\n";
// Uses the same estimate as the String form: one line per 48 characters, rounded down, with half
// the shortfall in newlines on each side. For example, 50 characters with requiredLineHeight 5
// gives (5 - 1)/2 = 2 newlines before and after.
int len = input.length();
int lim = 48;
int estlines = len/lim;
int reqlines = requiredLineHeight;
int halfdiff = (reqlines-estlines)/2;
Paragraph main = new Paragraph();
main.setFont(regfont);

Paragraph linespace = new Paragraph();
linespace.add(n);
linespace.setFont(tinyfont);
output.add(linespace);

for (int i=0; i<halfdiff; i++){
	main.add(n);
}

main.add(input);

for (int j=0; j<halfdiff; j++){
	main.add(n);
}

output.setVerticalAlignment(Element.ALIGN_CENTER);
output.add(main);

return output;

}

// Pads the text with newlines so it roughly fills the required number of lines
String insertLines(String input, int requiredLineHeight){
//Look at string length
String n = "\n";
// Estimates one line per 48 characters, rounded down, then splits the shortfall evenly above and
// below. Integer division drops an odd remainder: 10 characters with requiredLineHeight 6 gives 0
// estimated lines and halfdiff 3. Once the estimate reaches the target, halfdiff is 0 or negative
// and no padding is added. A null input throws at input.length().
int len = input.length();
int lim = 48;
int estlines = len/lim;
int reqlines = requiredLineHeight;

int halfdiff = (reqlines-estlines)/2;
String output = "";

for (int i=0; i<halfdiff; i++){
	output += n;
}
output += input;
for (int j=0; j<halfdiff; j++){
	output += n;
}

// One newline is always appended, even when there is no padding.
return output+"\n";

}

}
