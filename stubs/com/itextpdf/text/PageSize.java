// Stand-in for iText's PageSize (iText is AGPL and not used): OpenPDF's page sizes.
package com.itextpdf.text;

public class PageSize extends com.lowagie.text.PageSize {
}
