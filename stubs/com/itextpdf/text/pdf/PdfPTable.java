// Stand-in for iText's PdfPTable (iText is AGPL and not used): OpenPDF's PdfPTable.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Element;

public class PdfPTable extends com.lowagie.text.pdf.PdfPTable implements Element {

	public PdfPTable(int numColumns) {
		super(numColumns);
	}
}
