/*
 * Writes a sample PDF to a local folder from a plain main method, to preview table and text
 * layouts. It draws a bordered two-column table with a spanning header, then paragraphs at growing
 * indents and font sizes, a thin blue rule, and a long wrapped paragraph on a second page. All the
 * work happens in one try block. Nothing is returned; the output path stays in the static mFile.
 */
package com.beldeno.android.ergonomics.sandbox;

import android.util.Log;

import com.lowagie.text.Cell;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfWriter;
import com.beldeno.android.ergonomics.callbacks.Callback;

import harmony.java.awt.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

public class PDFTester {

	private Callback mCallback;
	private HashMap<String, Image> mImageMap = new HashMap<String, Image>();
	private short outstandingRequests = 0;
	private static String mFile;

	private static final int IMAGE_X = 128;
	private static final int IMAGE_Y = 228;
	
	/**
	 * Left indents in points, from 0 to 100, applied to the sample paragraphs in that order.
	 */
	private static final int INDENT_0 = 0;
	private static final int INDENT_1 = 20;
	private static final int INDENT_2 = 40;
	private static final int INDENT_3 = 80;
	private static final int INDENT_4 = 100;
	

	
	private static final Font fontXLarge = FontFactory.getFont(FontFactory.HELVETICA, 32);
	private static final Font fontLarge = FontFactory.getFont(FontFactory.HELVETICA, 22);
	private static final Font fontMedium = FontFactory.getFont(FontFactory.HELVETICA, 18);
	private static final Font fontSmall = FontFactory.getFont(FontFactory.HELVETICA, 14);

	public static void main(String[] args){
		
		// The folder is read from the system property pdftester.dir, whose default is the given one.
		File saved_folder = new File(System.getProperty("pdftester.dir", "/Users/sampleuser/PDFs"));
		saved_folder.mkdirs();


		Random generator = new Random();
		int n = 1000000;
		// n falls in 0 to 999999, so a draw of 731 gives <folder>/PDF-731.pdf. The folder path
		// comes from saved_folder's toString.
		n = generator.nextInt(n);
		mFile = saved_folder + "/PDF-"+ n +".pdf";
		


		Document document = new Document();
		try 
		{
			// The writer is attached before open so that open begins output to the file.
			PdfWriter.getInstance(document, 
					new FileOutputStream(mFile));
			document.open();

			document.addTitle("SBN Exception Report");
			document.addKeywords("SBN, PDF, Exception");

			document.newPage();
			Table table = new Table(2);
			table.setBorderWidth(2);
			table.setBorderColor(Color.blue);
			table.setPadding(5);
			// Both values are 5 points. Spacing separates the cells from each other, while padding
			// keeps the text off each cell's own border.
			table.setSpacing(5);
			table.setTableFitsPage(true);
			table.setCellsFitPage(true);
			Cell header = new Cell("OK");
			header.setHorizontalAlignment(Cell.ALIGN_CENTER);
			header.setHeader(true);
			// Spanning both columns makes the header fill the first row. endHeaders marks where
			// the header rows end, and the two Date cells then form the second row.
			header.setColspan(2);
			table.addCell(header);
			table.endHeaders();
			Cell cell1 = new Cell("Date");
			cell1.setBorderColor(Color.blue);
			table.addCell(cell1);
			Cell cell2 = new Cell("Date");
			cell2.setBorderColor(Color.blue);
			table.addCell(cell2);
			document.add(table);

			Paragraph topDetails = new Paragraph("INDENT_0 XLarge ", fontXLarge);
			topDetails.setIndentationLeft(INDENT_0);
			document.add(topDetails);
			
			topDetails = new Paragraph("INDENT_1 Large Large Large", fontLarge);
			topDetails.setIndentationLeft(INDENT_1);
			// A 500 by 2 point rectangle with a blue background serves as a horizontal rule. It is
			// added before the INDENT_1 paragraph, though that paragraph was built first.
			Rectangle t = new Rectangle(500, 2);
			t.setBorder(Rectangle.TOP);
			t.setBackgroundColor(Color.blue);
			document.add(t);
			document.add(topDetails);
			
			Paragraph location = new Paragraph("INDENT_2 MEDIUM MEDIUM MEDIUM MEDIUM", fontMedium);
			location.setIndentationLeft(INDENT_2);
			document.add(location);

			Paragraph owner = new Paragraph("INDENT_3 SMALL SMALL SMALL SMALL  ", fontSmall);
			owner.setIndentationLeft(INDENT_3);
			document.add(owner);
			
			document.newPage();
			// The text is long enough to wrap, so the lines after the first show whether the left
			// indent holds for them too.
			Paragraph sss = new Paragraph("INDENT_4 SMALL SMALL SMALL SMALL SMALL SMALL SMALL SMALL SMALL SMALL SMALL SMALL SMALL SMALL SMALL SMALL SMALL SMALL SMALL SMALL SMALL SMALL SMALL SMALL SMALL SMALL SMALL SMALL SMALL SMALL SMALL SMALL SMALL SMALL SMALL SMALL SMALL SMALL SMALL SMALL SMALL SMALL  ", fontSmall);
			sss.setIndentationLeft(INDENT_4);
			document.add(sss);
				
				document.close();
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
			// When an exception skipped the close above, this closes the document so the writer
			// finishes with the file.
			if(document.isOpen())
				document.close();
		}

	}
}
