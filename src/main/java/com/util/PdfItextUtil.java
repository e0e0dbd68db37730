/*
 * Builds a PDF report on an A3 page with iText. The constructor opens the document on a file.
 * Callers then append to one shared six-column table: a title cell, a block of device summary
 * rows, and one row per track reading. The table reaches the document only when writeTable adds
 * it, while addTextToPdf writes paragraphs straight into the document, so text added first appears
 * above the table. The public builders return this for chaining, every filler keeps each row at
 * exactly six cells so columns stay aligned, and close must run last to finish the file.
 */
package com.util;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class PdfItextUtil {

	/**
	 * A3 page with margins of 50 points left and right and 30 points top and bottom, in the order
	 * iText's Document constructor takes them.
	 */
	private Document document = new Document(PageSize.A3, 50f, 50f, 30f, 30f);
	private timeConversion timeConversion = new timeConversion();
	/**
	 * Shared by the title, device info and track methods; cells fill left to right and wrap after
	 * every sixth, so each method pads its rows to six cells.
	 */
	private PdfPTable table = new PdfPTable(6);

	public PdfItextUtil(String pdfPath) throws FileNotFoundException, DocumentException {
		// Equal relative widths, so each column gets one sixth of the table width.
		table.setWidths(new int[] { 400, 400, 400, 400, 400, 400 });
		// The writer has to be bound before open(); an unwritable path throws
		// FileNotFoundException here and the document is never opened.
		PdfWriter.getInstance(document, new FileOutputStream(pdfPath));
		document.open();
	}

	/**
	 * Closing ends and writes out the PDF; the isOpen check makes a second call do nothing.
	 */
	public void close() {
		if (document.isOpen()) {
			document.close();
		}
	}

	public PdfItextUtil addTextToPdf(String text) throws DocumentException {
		// Uses the 12-point song font, and the paragraph goes into the document at once, not into
		// the shared table.
		Paragraph p = new Paragraph(text, this.setChineseFont());
		p.setAlignment(Element.ALIGN_BASELINE);
		document.add(p);
		return this;
	}

	public PdfItextUtil addTitleToPdf(String title) {
		try {
			// A single header cell spanning all six columns and three rows, in an 18-point font;
			// any exception is caught and printed so the call chain continues.
			PdfPCell cell = new PdfPCell(new Phrase(title, this.setChineseTiltleFont(18)));
			cell.setFixedHeight(100);
			cell.setRowspan(3);
			cell.setColspan(6);
			cell.setHorizontalAlignment(Element.ALIGN_CENTER);
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			table.addCell(cell);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return this;
	}

	private Font setChineseFont() {
		BaseFont bf;
		try {
			// STSong-Light with UniGB-UCS2-H is a CJK font and encoding pair; on failure the stack
			// trace is printed and null is returned.
			bf = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false); // 不嵌入
			return new Font(bf, 12, Font.NORMAL);
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private Font setChineseFont(int size) {
		BaseFont bf;
		try {
			bf = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", false); // 不嵌入
			return new Font(bf, size, Font.NORMAL);
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private Font setChineseTiltleFont(int size) {
		BaseFont bf;
		try {
			bf = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", true);
			return new Font(bf, size, Font.UNDEFINED);
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Appends eight rows of six cells: device model and IMEI, five statistic rows (maximum,
	 * minimum, average, upper alarm, lower alarm), start and end time, then data count and
	 * temperature unit. content must hold at least sixteen labels, because content[12] to
	 * content[15] are always read.
	 */
	public PdfItextUtil writeTableDevinfo(ExportedEntity etuty, String[] content) {
		table.addCell(getPdfPCellCTwo(new Phrase(content[0], this.ChineseFont())));
		table.addCell(getPdfPCellCTwo(new Phrase(etuty.getDevModel(), this.ChineseFont())));

		table.addCell(getPdfPCellCTwo(new Phrase(content[1], this.ChineseFont())));
		table.addCell(getPdfPCellCTwo(new Phrase(etuty.getDevImei(), this.ChineseFont())));

		table.addCell(getPdfPCellCTwo(new Phrase("", this.ChineseFont())));
		table.addCell(getPdfPCellCTwo(new Phrase("", this.ChineseFont())));

		// rest counts the cells still owed so each statistic row has four cells before its two
		// closing blanks. With temperature shown, rest is 2 and the humidity pair uses it up. With
		// only humidity shown, rest is 4, minus 2 leaves two blanks, and the humidity pair moves
		// into the first two columns.
		int rest = 0;
		if (etuty.isTmp1Show() || etuty.isTemperatureShow()) {
			rest = 2;
			table.addCell(getPdfPCellCTwo(new Phrase(content[2], this.ChineseFont())));
			table.addCell(getPdfPCellCTwo(new Phrase(etuty.getTempMax(), this.ChineseFont())));
		} else {
			rest = 4;
		}

		if (etuty.isHumidityShow()) {
			table.addCell(getPdfPCellCTwo(new Phrase(content[3], this.ChineseFont())));
			table.addCell(getPdfPCellCTwo(new Phrase(etuty.getHumidityMax(), this.ChineseFont())));
		} else {
			table.addCell(getPdfPCellCTwo(new Phrase("", this.ChineseFont())));
			table.addCell(getPdfPCellCTwo(new Phrase("", this.ChineseFont())));
		}
		// In this first statistic row the humidity branch always adds two cells, values or blanks,
		// so rest is reduced here whether or not humidity is shown.
		rest = rest - 2;
		if (rest > 0) {
			for (int m = 0; m < rest; m++) {
				table.addCell(getPdfPCellCTwo(new Phrase("", this.ChineseFont())));
			}
		}

		// These two blanks bring the row to six cells.
		table.addCell(getPdfPCellCTwo(new Phrase("", this.ChineseFont())));
		table.addCell(getPdfPCellCTwo(new Phrase("", this.ChineseFont())));

		// Same pattern for minimum values, but humidity cells are added only when shown. With
		// neither temperature nor humidity shown, rest stays 4 and four blanks fill the row.
		if (etuty.isTmp1Show() || etuty.isTemperatureShow()) {
			rest = 2;
			table.addCell(getPdfPCellCTwo(new Phrase(content[4], this.ChineseFont())));
			table.addCell(getPdfPCellCTwo(new Phrase(etuty.getTempMin(), this.ChineseFont())));
		} else {
			rest = 4;
		}

		if (etuty.isHumidityShow()) {
			table.addCell(getPdfPCellCTwo(new Phrase(content[5], this.ChineseFont())));
			table.addCell(getPdfPCellCTwo(new Phrase(etuty.getHumidityMin(), this.ChineseFont())));
			rest = rest - 2;
		}
		if (rest > 0) {
			for (int m = 0; m < rest; m++) {
				table.addCell(getPdfPCellCTwo(new Phrase("", this.ChineseFont())));
			}
		}

		table.addCell(getPdfPCellCTwo(new Phrase("", this.ChineseFont())));
		table.addCell(getPdfPCellCTwo(new Phrase("", this.ChineseFont())));

		if (etuty.isTmp1Show() || etuty.isTemperatureShow()) {
			rest = 2;
			table.addCell(getPdfPCellCTwo(new Phrase(content[6], this.ChineseFont())));
			table.addCell(getPdfPCellCTwo(new Phrase(etuty.getTempAverage(), this.ChineseFont())));
		} else {
			rest = 4;
		}

		if (etuty.isHumidityShow()) {
			table.addCell(getPdfPCellCTwo(new Phrase(content[7], this.ChineseFont())));
			table.addCell(getPdfPCellCTwo(new Phrase(etuty.getHumidityAverage(), this.ChineseFont())));
			rest = rest - 2;
		}
		if (rest > 0) {
			for (int m = 0; m < rest; m++) {
				table.addCell(getPdfPCellCTwo(new Phrase("", this.ChineseFont())));
			}
		}

		table.addCell(getPdfPCellCTwo(new Phrase("", this.ChineseFont())));
		table.addCell(getPdfPCellCTwo(new Phrase("", this.ChineseFont())));

		if (etuty.isTmp1Show() || etuty.isTemperatureShow()) {
			rest = 2;
			table.addCell(getPdfPCellCTwo(new Phrase(content[8], this.ChineseFont())));
			table.addCell(getPdfPCellCTwo(new Phrase(etuty.getTempAlarmUp(), this.ChineseFont())));
		} else {
			rest = 4;
		}

		if (etuty.isHumidityShow()) {
			table.addCell(getPdfPCellCTwo(new Phrase(content[9], this.ChineseFont())));
			table.addCell(getPdfPCellCTwo(new Phrase(etuty.getHumidityAlarmUp(), this.ChineseFont())));
			rest = rest - 2;
		}
		if (rest > 0) {
			for (int m = 0; m < rest; m++) {
				table.addCell(getPdfPCellCTwo(new Phrase("", this.ChineseFont())));
			}
		}

		table.addCell(getPdfPCellCTwo(new Phrase("", this.ChineseFont())));
		table.addCell(getPdfPCellCTwo(new Phrase("", this.ChineseFont())));

		if (etuty.isTmp1Show() || etuty.isTemperatureShow()) {
			rest = 2;
			table.addCell(getPdfPCellCTwo(new Phrase(content[10], this.ChineseFont())));
			table.addCell(getPdfPCellCTwo(new Phrase(etuty.getTempAlarmLow(), this.ChineseFont())));
		} else {
			rest = 4;
		}

		if (etuty.isHumidityShow()) {
			table.addCell(getPdfPCellCTwo(new Phrase(content[11], this.ChineseFont())));
			table.addCell(getPdfPCellCTwo(new Phrase(etuty.getHumidityAlarmLow(), this.ChineseFont())));
			rest = rest - 2;
		}
		if (rest > 0) {
			for (int m = 0; m < rest; m++) {
				table.addCell(getPdfPCellCTwo(new Phrase("", this.ChineseFont())));
			}
		}

		table.addCell(getPdfPCellCTwo(new Phrase("", this.ChineseFont())));
		table.addCell(getPdfPCellCTwo(new Phrase("", this.ChineseFont())));

		table.addCell(getPdfPCellCTwo(new Phrase(content[12], this.ChineseFont())));
		// Start and end times pass through parseSvrTime2Locale before display.
		table.addCell(getPdfPCellCTwo(new Phrase(timeConversion.parseSvrTime2Locale(etuty.getStartTime()), this.ChineseFont())));

		table.addCell(getPdfPCellCTwo(new Phrase(content[13], this.ChineseFont())));
		table.addCell(getPdfPCellCTwo(new Phrase(timeConversion.parseSvrTime2Locale(etuty.getEndTime()), this.ChineseFont())));

		table.addCell(getPdfPCellCTwo(new Phrase("", this.ChineseFont())));
		table.addCell(getPdfPCellCTwo(new Phrase("", this.ChineseFont())));

		table.addCell(getPdfPCellCTwo(new Phrase(content[14], this.ChineseFont())));
		table.addCell(getPdfPCellCTwo(new Phrase(etuty.getDataCount(), this.ChineseFont())));

		table.addCell(getPdfPCellCTwo(new Phrase(content[15], this.ChineseFont())));
		table.addCell(getPdfPCellCTwo(new Phrase(etuty.getTempUnit(), this.ChineseFont())));

		table.addCell(getPdfPCellCTwo(new Phrase("", this.ChineseFont())));
		table.addCell(getPdfPCellCTwo(new Phrase("", this.ChineseFont())));
		return this;
	}

	/**
	 * title is padded in place with empty strings up to six entries, so it must be a modifiable
	 * list and the caller sees the change; a list of six or more is left as is.
	 */
	public PdfItextUtil writeTable(List<Track> tracks, List<String> title, ExportedEntity e) throws DocumentException {
		int titleCount = title.size();
		for (int i = 0; i < 6 - titleCount; i++) {
			title.add("");
		}
		for (String str : title) {
			table.addCell(getPdfPCellTitle(new Phrase(str, this.ChineseFont(BaseColor.BLACK))));
		}

		for (int i = 0; i < tracks.size(); i++) {
			// Row numbers start at 1, and the formatted time fills the second column.
			table.addCell(getPdfPCell(new Phrase((i + 1) + "", this.ChineseFont())));
			table.addCell(getPdfPCell(new Phrase(timeConversion.parseSvrTime2Locale(tracks.get(i).getTime()), this.ChineseFont())));
			// Four sensor slots: each shown reading takes one and the remainder become empty
			// cells. For example, with temperature and humidity shown, rest ends at 2 and two
			// blanks follow.
			int rest = 4;
			if (e.isTemperatureShow()) {
				--rest;
				// false keeps the default black; only a true flag turns the text red.
				table.addCell(getPdfPCell(new Phrase(tracks.get(i).getTemperature(), this.ChineseFont(false))));
			}
			if (e.isTmp1Show()) {
				--rest;
				table.addCell(getPdfPCell(new Phrase(tracks.get(i).getTmp1(), this.ChineseFont(false))));
			}
			if (e.isHumidityShow()) {
				--rest;
				table.addCell(getPdfPCell(new Phrase(tracks.get(i).getHumidity(), this.ChineseFont(false))));
			}
			if (e.isLightShow()) {
				--rest;
				table.addCell(getPdfPCell(new Phrase(tracks.get(i).getLight(), this.ChineseFont(false))));
			}
			if (rest > 0) {
				for (int m = 0; m < rest; m++) {
					// addCell(String) uses the table's default cell, so these blanks do not get
					// the centered alignment of the other cells.
					table.addCell("");
				}
			}
		}
		// Only here does the table, with any title and device rows added earlier, enter the
		// document, so those methods must be called before this one.
		document.add(table);
		return this;
	}

	/**
	 * Cells for the summary block, fixed at 25 points high and centered both ways.
	 */
	private PdfPCell getPdfPCellCTwo(Phrase p) {
		PdfPCell cell = new PdfPCell(p);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER); // 水平居中
		cell.setFixedHeight(25); // 设置高度
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		return cell;
	}

	/**
	 * Header cells on a light gray background, with their height following the content.
	 */
	private PdfPCell getPdfPCellTitle(Phrase p) {
		PdfPCell cell = new PdfPCell(p);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER); // 水平居中
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		cell.setBackgroundColor(BaseColor.LIGHT_GRAY);
		return cell;
	}

	private PdfPCell getPdfPCell(Phrase p) {
		PdfPCell cell = new PdfPCell(p);
		cell.setHorizontalAlignment(Element.ALIGN_CENTER); // 水平居中
		cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		return cell;
	}

	/**
	 * A 10-point normal font whose base font is created again on each call; exceptions are
	 * printed, not thrown.
	 */
	public Font ChineseFont() {
		BaseFont bfChinese = null;
		try {
			bfChinese = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", true);
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Font FontChinese = new Font(bfChinese, 10, Font.NORMAL);

		return FontChinese;
	}
	
	public Font ChineseFont(BaseColor bc) {
		BaseFont bfChinese = null;
		try {
			bfChinese = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", true);
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Font FontChinese = new Font(bfChinese, 10, Font.NORMAL);
		
		FontChinese.setColor(bc);
		return FontChinese;
	}

	/**
	 * flag true colors the text red; false leaves the font's default color.
	 */
	public Font ChineseFont(boolean flag) {
		BaseFont bfChinese = null;
		try {
			bfChinese = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H", true);
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Font FontChinese = new Font(bfChinese, 10, Font.NORMAL);
		if (flag) {
			FontChinese.setColor(BaseColor.RED);
		}
		return FontChinese;
	}

}
