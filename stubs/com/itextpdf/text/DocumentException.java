// Stand-in for iText's DocumentException (iText is AGPL and not used): the checked exception of
// the iText stand-in, carrying the OpenPDF exception it was made from.
package com.itextpdf.text;

public class DocumentException extends Exception {

	public DocumentException(Exception cause) {
		super(cause);
	}
}
