/*
 * Builds an exception report as a PDF on external storage and passes the file path to a Callback.
 * createPDF first builds bold label cells into the fields. Only when an SBNException was given
 * does it call createExceptionPDF, which places those cells in a logo-or-title header table and a
 * two-column label/value table, then writes the file. The callback runs on the calling thread
 * before createPDF returns. Without an SBNException only the question-style cells are built: no
 * file is written and the callback is not called.
 */
package com.beldeno.android.ergonomics.reports;

import android.content.Context;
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
import com.beldeno.android.ergonomics.callbacks.Callback;
import com.beldeno.android.ergonomics.data.LocalData;
import com.beldeno.android.ergonomics.data.LocalFileCleaner;
import com.beldeno.android.ergonomics.model.SBNException;
import com.beldeno.android.ergonomics.util.DateUtils;

import harmony.java.awt.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

public class PDF {
	private Context mContext;
	private SBNException mSBNException;
    private String mFile;
	private Callback mCallback;
	private HashMap<String, Image> mImageMap = new HashMap<String, Image>();
	private short outstandingRequests = 0;
	
	/**
	 * Label cells shared between two methods: createPDF fills them and createExceptionPDF places
	 * them. Each is rebuilt on every createPDF call.
	 */
	private Cell LOCATION;
	private Cell DUE_DATE;
	private Cell DESCRIPTION;
	private Cell PRIORITY;
	private Cell PICTURE;
	private Cell OWNER;
	private Cell QUESTION;
	private Cell NOTES;
	private Cell ANSWER;
	private Cell EXCEPTION;
	
	/**
	 * Every report photo is scaled to this fixed pixel size, 128 wide by 228 high, before it is
	 * embedded.
	 */
	private static final int IMAGE_X = 128;
	private static final int IMAGE_Y = 228;
	
	private static final Font fontLarge = FontFactory.getFont(FontFactory.HELVETICA, 22);
	private static final Font fontMedium = FontFactory.getFont(FontFactory.HELVETICA, 16);
	
	public PDF (Context context, SBNException sbnException){
		mContext = context;
		mSBNException = sbnException;
	}
	
	/**
	 * The callback is kept in a field because createExceptionPDF reads it from there. Every label
	 * uses the same bold 11-point Helvetica font.
	 */
	public void createPDF(Callback callback){
		mCallback = callback;
		
		Paragraph p; 
		Font font = FontFactory.getFont(FontFactory.HELVETICA, 11);
		font.setStyle(Font.BOLD);
		if(null != mSBNException){
			p = new Paragraph();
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

			// The cells above must exist before this call, since the detail table adds them by
			// reference.
			createExceptionPDF();
			
		}		
		else
		{
			p = new Paragraph();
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

		}// end else
	}

	private void createExceptionPDF()
	{
		Callback cb = mCallback;
		// Generate the PDF
		String sdcardRoot = Environment.getExternalStorageDirectory().toString();
		File saved_folder = new File(sdcardRoot + "/saved_pdfs");
		// mkdirs creates any missing parent folders and returns false when the folder already
		// exists, which is not treated as an error.
		saved_folder.mkdirs();

		Random generator = new Random();
		int n = 1000000;
		// nextInt(1000000) gives 0 to 999999, so a draw of 4821 names the file
		// saved_pdfs/PDF-4821.pdf under the storage root. A repeated number makes FileOutputStream
		// replace the older file of that name.
		n = generator.nextInt(n);
		mFile = sdcardRoot + "/saved_pdfs/PDF-"+ n +".pdf";

		// The path is handed to LocalFileCleaner before any bytes are written, so it is registered
		// even if writing fails later.
		new LocalFileCleaner(mContext).queueFilePathForDeletion(mFile);

		Document document = new Document();
		boolean written = false;
		try 
		{
			// The writer must be attached before open, since open starts the output that it sends
			// to the file.
			PdfWriter.getInstance(document, 
					new FileOutputStream(mFile));
			document.open();

			document.addTitle("SBN Exception Report");
			document.addKeywords("SBN, PDF, Exception");

			// Author and creator both come from the locally stored string under key 4.
			document.addAuthor(LocalData.getString(mContext, "4"));
			document.addCreator(LocalData.getString(mContext, "4"));
			document.newPage();
			Element title = new Paragraph("Inspection Report", fontLarge);
			Image headerL = null;
			// A stored path under key 10 selects a header picture. When that path is null, the
			// file is missing or it does not decode, the header falls back to the title text.
			String photoPath = LocalData.getString(mContext, "10");
			if (photoPath != null)
			{
				try {
					FileInputStream fis= new FileInputStream(photoPath);
					Bitmap header = BitmapFactory.decodeStream(fis);

					// A file that does not decode leaves headerL null too.
					if (header != null) {
						ByteArrayOutputStream baH = new ByteArrayOutputStream();
						// Re-encoding to PNG turns whatever format BitmapFactory read into bytes
						// that Image.getInstance can parse. PNG is lossless, so the quality value
						// has no effect.
						header.compress(Bitmap.CompressFormat.PNG, 100, baH);

						headerL = Image.getInstance(baH.toByteArray());
					}

				} catch (BadElementException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The header cell spans both columns of this two-column table, so it takes the whole
			// row.
			Table headerTable = new Table(2);
			headerTable.setBorder(Rectangle.NO_BORDER);
			headerTable.setPadding(5);
			headerTable.setTableFitsPage(true);
			headerTable.setCellsFitPage(true);

			Cell headerCell = new Cell();
			headerCell.setHorizontalAlignment(Cell.ALIGN_CENTER);
			headerCell.addElement((headerL != null ? headerL : title));
			headerCell.setHeader(true);
			headerCell.setBorderColor(Color.white);

			headerCell.setColspan(2);
			headerTable.addCell(headerCell);
			headerTable.endHeaders();

			document.add(headerTable);

			Paragraph blankLine = new Paragraph("");
			document.add(blankLine);

			// With two columns, each pair of addCell calls makes one row: the bold label, then its
			// value.
			Table table = new Table(2);
			table.setBorder(Rectangle.NO_BORDER);
			table.setPadding(5);

			table.addCell(LOCATION);
			table.addCell(mSBNException.getLocationName());

			table.addCell(DESCRIPTION);
			table.addCell(mSBNException.getDescription());

			table.addCell(DUE_DATE);
			table.addCell(DateUtils.midForm(mSBNException.getDueDate()));

			table.addCell(PRIORITY);
			table.addCell(mSBNException.getPriority());

			table.addCell(OWNER);
			table.addCell(mSBNException.getOwnerName());

			// The picture row is added only for a non-null, non-empty photo path whose file decodes.
			Bitmap bi = null;
			if (mSBNException.getPhotoPath()!=null && !mSBNException.getPhotoPath().isEmpty()) 
			{
				FileInputStream fileIn = new FileInputStream(mSBNException.getPhotoPath());

				bi = BitmapFactory.decodeStream(fileIn);
			}
			if (bi != null)
			{
				// Scaling ignores the source aspect ratio, so a 1000 by 1000 photo becomes 128 by
				// 228. The false argument skips filtering.
				bi = Bitmap.createScaledBitmap(bi, IMAGE_X, IMAGE_Y, false);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bi.compress(Bitmap.CompressFormat.JPEG, 100, bos);

				Image img = Image.getInstance(bos.toByteArray());
				Cell imageCell = new Cell();
				imageCell.setHorizontalAlignment(Cell.ALIGN_CENTER);
				imageCell.addElement(img);

				table.addCell(PICTURE);
				table.addCell(imageCell);
			}

			document.add(table);
			document.close();
			// This is set only after close returns, so any exception before this point leaves
			// written false.
			written = true;
		}
		catch(DocumentException de) {
			Log.e("PDF", "DocumentException:" + de);
			de.printStackTrace();
		}
		catch(IOException ioe) {
			Log.e("PDF", "ioException:" +ioe);
			ioe.printStackTrace();
		}
		catch(Exception e) {
			Log.e("General", "Exception:" +e);
			e.printStackTrace();

		}
		finally {
			// This closes the document if an exception left it open, so the writer releases the
			// file.
			if(document.isOpen())
				document.close();
		}
		// This is always called with the path, even when writing failed. A failed report is deleted
		// first, so callers must check that the file exists.
		if (!written)
			new File(mFile).delete();
		cb.result(mFile);
	}
}
