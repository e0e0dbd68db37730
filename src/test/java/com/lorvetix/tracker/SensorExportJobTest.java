package com.lorvetix.tracker;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PRTokeniser;
import com.widget.FileLoading;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 15: sensor history charts on the device details page and their export to PDF and Excel. */
@RunWith(RobolectricTestRunner.class)
public class SensorExportJobTest {
    static final String DID = "868120000000031";

    @Test
    public void sensorChartsAndPdfExport() throws Exception {
        View v = openDetails();
        List<View> charts = all(v, R.id.chart); // temperature/humidity, then light
        AppDriver.waitFor(() -> ((LineChart) charts.get(1)).getLineData() != null);
        // the last 24 h: a record every 4 h, inside temperature and humidity on one chart, light on the other
        LineData th = ((LineChart) charts.get(0)).getLineData();
        assertEquals(2, th.getDataSetCount());
        assertTrue(th.getDataSets().get(0).getValues().size() >= 6);
        assertEquals(3.5f, th.getDataSets().get(0).getYMin(), 0);
        assertEquals(72f, th.getDataSets().get(1).getYMax(), 0);
        assertEquals(300f, ((LineChart) charts.get(1)).getLineData().getDataSets().get(0).getYMax(), 0);

        File pdf = export(v, R.id.select_pdf, ".pdf");
        byte[] b = Files.readAllBytes(pdf.toPath());
        assertEquals("%PDF-", new String(b, 0, 5));
        PdfReader r = new PdfReader(b);
        String text = pdfText(r);
        assertTrue(text, text.contains(DID) && text.contains("72.0") && text.contains("80 %RH"));
    }

    /** The summary rules: extremes, averages, alarm limits of cmd 31 (temperature /256, humidity /10). */
    @Test
    public void excelExportSummarisesTheDay() throws Exception {
        File xls = export(openDetails(), R.id.select_xls, ".xls");
        Sheet s = Workbook.getWorkbook(xls).getSheet(0);
        assertEquals(DID, s.getCell(3, 1).getContents());
        String[][] want = {{"8.0 ℃", "72.0 %RH"}, {"3.5 ℃", "60.0 %RH"}, {"5.2 ℃", "67.0 %RH"}, {"8 ℃", "80 %RH"}, {"2 ℃", "30 %RH"}};
        for (int row = 0; row < want.length; row++) {
            assertEquals(want[row][0], s.getCell(1, row + 2).getContents());
            assertEquals(want[row][1], s.getCell(3, row + 2).getContents());
        }
        assertEquals("6", s.getCell(1, 8).getContents());
        // No., time, temperature, humidity, light; the 13:00 UTC record has light 300
        assertEquals(5, s.getRow(9).length);
        boolean found = false;
        for (int row = 10; row < 16; row++)
            found |= s.getCell(2, row).getContents().equals("8") && s.getCell(4, row).getContents().equals("300");
        assertTrue(found);
    }

    private static View openDetails() throws Exception {
        AppMoreInfoTab tab = AppDriver.details("cold@example.com", "Fridge Van");
        return tab.getSupportFragmentManager().getFragments().get(0).getView();
    }

    /** Exports yesterday's records in the format picked in the export dialog; returns the file written. */
    private static File export(View details, int format, String ext) {
        File dir = new File(AppDriver.app().getExternalFilesDir("DemoExcel"), DID);
        for (File f : dir.exists() ? dir.listFiles() : new File[0]) f.delete();
        details.findViewById(R.id.submit_all).performClick();
        Dialog d = AppDriver.waitForDialog();
        d.findViewById(R.id.select_yester).performClick();
        d.findViewById(format).performClick();
        d.findViewById(R.id.but_query).performClick();
        Activity done = AppDriver.nextOf(FileLoading.class);
        assertTrue(AppDriver.texts(done.getWindow().getDecorView()).toString().contains("Android/data/com.lorvetix.tracker/files/DemoExcel"));
        File[] out = dir.listFiles();
        assertEquals(1, out.length);
        assertTrue(out[0].getName().endsWith(ext));
        return out[0];
    }

    /** The page's text: the strings it shows, in the two-byte codes of the UniGB-UCS2-H font. */
    private static String pdfText(PdfReader r) throws Exception {
        PRTokeniser t = new PRTokeniser(r.getPageContent(1));
        StringBuilder out = new StringBuilder();
        while (t.nextToken())
            if (t.getTokenType() == PRTokeniser.TK_STRING)
                out.append(new String(t.getStringValue().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_16BE)).append('|');
        return out.toString();
    }

    private static List<View> all(View v, int id) {
        List<View> out = new ArrayList<>();
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i), id));
        return out;
    }
}
