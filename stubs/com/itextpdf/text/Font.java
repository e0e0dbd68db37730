// Stand-in for iText's Font (iText is AGPL and not used): OpenPDF's Font on the OpenPDF base font;
// a null base font gives OpenPDF's default font.
package com.itextpdf.text;

import com.itextpdf.text.pdf.BaseFont;

public class Font extends com.lowagie.text.Font {

	public Font(BaseFont bf, float size, int style) {
		super(bf == null ? null : bf.getBaseFont(), size, style);
	}
}
