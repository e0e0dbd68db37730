// Stand-in for iText's BaseColor (iText is AGPL and not used): the java.awt.Color that OpenPDF's
// fonts and cells take.
package com.itextpdf.text;

public class BaseColor extends java.awt.Color {

	public static final BaseColor BLACK = new BaseColor(0, 0, 0);
	public static final BaseColor LIGHT_GRAY = new BaseColor(192, 192, 192);
	public static final BaseColor RED = new BaseColor(255, 0, 0);

	public BaseColor(int red, int green, int blue) {
		super(red, green, blue);
	}
}
