/*
 * Builds .xls files with the jxl library in two passes. initExcel creates a one-sheet workbook
 * with a headline and a row of column names. writeObjListToExcel then reopens that file, copies it
 * and adds a device header row, caller-supplied rows, a summary block and one numbered row per
 * Track. The cell formats live in static fields that only format() fills, and only initExcel calls
 * format(), so initExcel must run before the writer. Exceptions are printed and swallowed, and the
 * writer signals success only through its boolean result.
 */
package com.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

public class ExcelUtil {
    private static final String UTF8_ENCODING = "UTF-8";
    /**
     * These static formats are shared by both methods and stay null until format() has run.
     */
    private static WritableCellFormat arial14format = null;
    private static WritableCellFormat arial10format = null;
    private static WritableCellFormat arial12format = null;
    private static WritableCellFormat arial11format = null;
    private static WritableCellFormat arial9format = null;
    private static WritableCellFormat arial8format = null;

    private static WritableFont arial14font;
    private static WritableFont arial10font;
    private static WritableFont arial11font;
    private static WritableFont arial12font;
    private static WritableFont arial9font;
    private static WritableFont arial8font;

    /**
     * Rebuilds all six font and format pairs on every call, all in the same typeface, with thin
     * borders and centring. The field names do not give the size: arial8 is 18pt bold, arial14 is
     * 14pt bold light blue on very light yellow, arial10 is 10pt bold on grey, arial9 is 10pt bold
     * red, and arial11 and arial12 are plain 10pt.
     */
    private static void format(){
        try {
            arial14font = new WritableFont(
                    WritableFont.createFont("楷体"), 14, WritableFont.BOLD);
            arial14font.setColour(Colour.LIGHT_BLUE);
            arial14format = new WritableCellFormat(arial14font);
            arial14format.setAlignment(Alignment.CENTRE);
            arial14format.setVerticalAlignment(VerticalAlignment.CENTRE);
            arial14format.setBorder(Border.ALL, BorderLineStyle.THIN);
            arial14format.setBackground(Colour.VERY_LIGHT_YELLOW);


            arial10font = new WritableFont(WritableFont.createFont("楷体"), 10, WritableFont.BOLD);
            arial10format = new WritableCellFormat(arial10font);
            arial10format.setAlignment(Alignment.CENTRE);
            arial10format.setVerticalAlignment(VerticalAlignment.CENTRE);
            arial10format.setBorder(Border.ALL, BorderLineStyle.THIN);
            arial10format.setBackground(Colour.GRAY_25);

            arial11font = new WritableFont(WritableFont.createFont("楷体"), 10);

            arial11format = new WritableCellFormat(arial11font);
            arial11format.setBorder(Border.ALL, BorderLineStyle.THIN);
            arial11format.setAlignment(Alignment.CENTRE);
            arial11format.setVerticalAlignment(VerticalAlignment.CENTRE);

            arial8font = new WritableFont(
                    WritableFont.createFont("楷体"), 18, WritableFont.BOLD);

            arial8format = new WritableCellFormat(arial8font);
            arial8format.setBorder(Border.ALL, BorderLineStyle.THIN);
            arial8format.setAlignment(Alignment.CENTRE);
            arial8format.setVerticalAlignment(VerticalAlignment.CENTRE);


            arial9font = new WritableFont(
                    WritableFont.createFont("楷体"), 10, WritableFont.BOLD);
            arial9font.setColour(Colour.RED);

            arial9format = new WritableCellFormat(arial9font);
            arial9format.setBorder(Border.ALL, BorderLineStyle.THIN);
            arial9format.setAlignment(Alignment.CENTRE);
            arial9format.setVerticalAlignment(VerticalAlignment.CENTRE);

            arial12font = new WritableFont(WritableFont.createFont("楷体"), 10);
            arial12format = new WritableCellFormat(arial12font);
            arial10format.setAlignment(Alignment.CENTRE);
            arial10format.setVerticalAlignment(VerticalAlignment.CENTRE);
            arial12format.setBorder(Border.ALL, BorderLineStyle.THIN);
            arial12format.setAlignment(Alignment.CENTRE);
            arial12format.setVerticalAlignment(VerticalAlignment.CENTRE);
        } catch (WriteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates or overwrites fileName with a sheet at index 0. The headline goes at column 2, row
     * 0, and the column names go on row recordCount+4. For example, recordCount 3 puts the names
     * on 0-based row 7. Failures are printed, so the caller cannot tell whether the file was
     * written.
     */
    public static void initExcel(String fileName,List<String> colName,String sheetName,String headline,int recordCount){
        format();
        WritableWorkbook workbook = null;
        try{
            File file = new File(fileName);
            if(!file.exists()){
                file.createNewFile();
            }
            workbook = Workbook.createWorkbook(file);
            WritableSheet sheet = workbook.createSheet(sheetName, 0);
            for(int col = 0;col < colName.size(); ++col){
                // jxl's Label takes column first, then row.
                sheet.addCell(new Label(col, recordCount+4, colName.get(col), arial10format));
            }

            sheet.addCell(new Label(2,0,headline,arial8format));
            // Columns 0 to 5 get width 30 regardless of how many column names are given.
            sheet.setColumnView(0, 30);
            sheet.setColumnView(1, 30);
            sheet.setColumnView(2, 30);
            sheet.setColumnView(3, 30);
            sheet.setColumnView(4, 30);
            sheet.setColumnView(5, 30);
            // Sets height 600 on rows 0 through recordCount+3, i.e. every row above the
            // column-name row.
            for(int row = 0; row < recordCount+4; ++row){
                sheet.setRowView(row,600);
            }
            workbook.write();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the workbook even when adding cells failed.
            if (workbook != null) {
                try {
                    workbook.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Returns false when objList is null or empty, or when anything throws, including a cast of an
     * element to Track. labels needs at least 16 entries, because indices 0, 1 and 12 to 15 are
     * read. The file at filePath must already be a workbook, normally from initExcel, because it
     * is read before being rewritten.
     */
    public static <T> boolean writeObjListToExcel(List<List<String>> cList, List<T> objList, String filePath, ExportedEntity entity, String labels[]) {
        if (objList != null && objList.size() > 0) {
            WritableWorkbook writableWorkbook = null;
            FileInputStream fis = null;
            Workbook oldWb = null;
            timeConversion tConversion = new timeConversion();

            try {
                WorkbookSettings ws = new WorkbookSettings();
                ws.setEncoding(UTF8_ENCODING);
                fis = new FileInputStream(new File(filePath));
                oldWb = Workbook.getWorkbook(fis);
                // Copies the existing workbook into a writable one at the same path, so the
                // headline and column names from initExcel are kept and sheet 0 is edited.
                writableWorkbook = Workbook.createWorkbook(new File(filePath), oldWb);
                WritableSheet writableSheet = writableWorkbook.getSheet(0);
                // Row 1 holds the device header: labels[0], model, labels[1] and IMEI in columns 0
                // to 3.
                writableSheet.addCell(new Label(0, 1, labels[0], arial11format));
                writableSheet.addCell(new Label(1, 1, entity.getDevModel(), arial12format));
                writableSheet.addCell(new Label(2, 1, labels[1], arial11format));
                writableSheet.addCell(new Label(3, 1, entity.getDevImei(), arial12format));
                // Each inner list of cList becomes one sheet row starting at row 2, with its items
                // in successive columns.
                for (int i = 0; i < cList.size(); ++i) {
                    for (int j = 0; j < cList.get(i).size(); ++j){
                        writableSheet.addCell(new Label(j, i+2, cList.get(i).get(j), arial12format));
                    }
                }

                // The summary uses rows cList.size()+2 and cList.size()+3. With 3 cList rows, the
                // data fills rows 2 to 4 and the summary fills rows 5 and 6.
                writableSheet.addCell(new Label(0, cList.size()+2, labels[12], arial11format));
                writableSheet.addCell(new Label(1, cList.size()+2, tConversion.parseSvrTime2Locale(entity.getStartTime()), arial12format));
                writableSheet.addCell(new Label(2, cList.size()+2, labels[13], arial11format));
                writableSheet.addCell(new Label(3, cList.size()+2, tConversion.parseSvrTime2Locale(entity.getEndTime()), arial12format));
                writableSheet.addCell(new Label(0, cList.size()+3, labels[14], arial11format));
                writableSheet.addCell(new Label(1, cList.size()+3, entity.getDataCount(), arial12format));
                writableSheet.addCell(new Label(2, cList.size()+3, labels[15], arial11format));
                writableSheet.addCell(new Label(3, cList.size()+3, entity.getTempUnit(), arial12format));

                // one numbered row per track, below the summary rows
                int rowGap = cList.size() + 4;
                // The loop runs i from rowGap up to rowGap+objList.size()-1 but writes to row i+1.
                // With 3 cList rows, rowGap is 7 and tracks start on row 8. That leaves row 7
                // free, which is where initExcel put the column names when recordCount was 3.
                for(int i = rowGap; i < (objList.size() + cList.size() + 4); ++i){
                    Track track = (Track)objList.get(i-rowGap);
                    List<String> strList = new ArrayList<>();
                    // The first column is a 1-based sequence number: index 0 in objList is shown
                    // as 1.
                    strList.add(String.valueOf(i-rowGap+1));
                    strList.add(tConversion.parseSvrTime2Locale(track.getTime()));
                    // The optional columns are appended in the fixed order temperature, tmp1,
                    // humidity, light. A hidden column shifts the later ones left, so a row has 2
                    // to 6 cells.
                    if(entity.isTemperatureShow()){
                        strList.add(track.getTemperature());
                    }
                    if(entity.isTmp1Show()){
                        strList.add(track.getTmp1());
                    }
                    if(entity.isHumidityShow()){
                        strList.add(track.getHumidity());
                    }
                    if(entity.isLightShow()){
                        strList.add(track.getLight());
                    }
                    for(int j = 0; j < strList.size(); ++j){
                        writableSheet.addCell(new Label(j, i+1, strList.get(j), arial12format));
                    }
                    // Track rows are given height 350, lower than the 600 that initExcel set on
                    // the rows above.
                    writableSheet.setRowView((i+1),350);
                }
                // write() runs before returning true. The finally block still closes the streams
                // and workbooks afterwards.
                writableWorkbook.write();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cleanup closes the input stream, then the writable workbook, then the source
                // workbook. Each step is skipped if that object was never created.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
                if (writableWorkbook != null) {
                    try {
                        writableWorkbook.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (oldWb != null) {
                    oldWb.close();
                }
            }
            // Reached only when an exception was caught in the try block.
            return false;
        } else {
            return false;
        }
    }
}
