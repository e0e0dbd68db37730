// Stand-in for iText's Paragraph (iText is AGPL and not used): OpenPDF's Paragraph.
package com.itextpdf.text;

public class Paragraph extends com.lowagie.text.Paragraph implements Element {

	public Paragraph(String string, Font font) {
		super(string, font);
	}
}
