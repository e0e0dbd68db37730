// Stand-in for iText's PdfPCell (iText is AGPL and not used): OpenPDF's PdfPCell.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Phrase;

public class PdfPCell extends com.lowagie.text.pdf.PdfPCell {

	public PdfPCell(Phrase phrase) {
		super(phrase);
	}
}
