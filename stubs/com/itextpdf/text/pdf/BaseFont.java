// Stand-in for iText's BaseFont (iText is AGPL and not used): holds the OpenPDF BaseFont made by
// OpenPDF's createFont (which knows the CJK font STSong-Light with UniGB-UCS2-H).
package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;

import java.io.IOException;

public class BaseFont {

	private final com.lowagie.text.pdf.BaseFont baseFont;

	private BaseFont(com.lowagie.text.pdf.BaseFont baseFont) {
		this.baseFont = baseFont;
	}

	public static BaseFont createFont(String name, String encoding, boolean embedded)
			throws DocumentException, IOException {
		try {
			return new BaseFont(com.lowagie.text.pdf.BaseFont.createFont(name, encoding, embedded));
		} catch (com.lowagie.text.DocumentException e) {
			throw new DocumentException(e);
		}
	}

	public com.lowagie.text.pdf.BaseFont getBaseFont() {
		return baseFont;
	}
}
