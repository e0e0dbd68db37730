// Stand-in for iText's Phrase (iText is AGPL and not used): OpenPDF's Phrase.
package com.itextpdf.text;

public class Phrase extends com.lowagie.text.Phrase {

	public Phrase(String string, Font font) {
		super(string, font);
	}
}
