// Stand-in for iText's PdfWriter (iText is AGPL and not used): attaches OpenPDF's PdfWriter, so the
// document is written to the stream once opened.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;

import java.io.OutputStream;

public class PdfWriter {

	public static com.lowagie.text.pdf.PdfWriter getInstance(Document document, OutputStream os)
			throws DocumentException {
		try {
			return com.lowagie.text.pdf.PdfWriter.getInstance(document, os);
		} catch (com.lowagie.text.DocumentException e) {
			throw new DocumentException(e);
		}
	}
}
