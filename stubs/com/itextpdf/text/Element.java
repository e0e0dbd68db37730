// Stand-in for iText's Element (iText is AGPL and not used): OpenPDF's Element, whose alignment
// constants it carries; Document.add takes these.
package com.itextpdf.text;

public interface Element extends com.lowagie.text.Element {
}
