/*
 * Runs two command-line mains directly on the JVM. One test captures standard output around
 * SandBox.main and matches a UTC timestamp. The other points PDFTester at a temporary folder
 * through the pdftester.dir property and expects exactly one file there that begins with the PDF
 * header.
 */
package com.beldeno.android.ergonomics.sandbox;

import com.beldeno.android.ergonomics.util.SandBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The two plain mains run on the JVM alone.
 */
public class PlainMainsTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Test
	public void sandBoxPrintsTheTimeInUtc() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			SandBox.main(new String[0]);
		} finally {
			// Restored in finally so a throwing main cannot leave later tests printing into the
			// buffer.
			System.setOut(out);
		}
		// The trimmed output must be a single yyyy-MM-ddTHH:mm:ss stamp ending in the +0000
		// offset; the raw text is the failure message.
		assertTrue(printed.toString(), printed.toString().trim().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\+0000"));
	}

	@Test
	public void pdfTesterWritesItsSamplePdf() throws Exception {
		System.setProperty("pdftester.dir", mFolder.getRoot().getPath());
		try {
			PDFTester.main(new String[0]);
		} finally {
			System.clearProperty("pdftester.dir");
		}
		File[] pdfs = mFolder.getRoot().listFiles();
		assertEquals(1, pdfs.length);
		byte[] head = new byte[5];
		FileInputStream in = new FileInputStream(pdfs[0]);
		in.read(head);
		in.close();
		assertEquals("%PDF-", new String(head, "US-ASCII"));
	}
}
