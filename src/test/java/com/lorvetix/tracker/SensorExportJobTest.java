package com.lorvetix.tracker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PRTokeniser;
import com.util.DevFunSet;
import com.widget.FileLoading;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
        AppDriver.startServer();
        login("cold@example.com");
        AppMoreInfoTab tab = AppDriver.start(AppMoreInfoTab.class, detail(DID, "Fridge Van", "3", "TH20", "{\"gps\":1,\"efc\":1}"));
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
        Activity done = started(FileLoading.class);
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

    /**
     * Logs in through AppLogin and starts the main screen it opens; once that monitors a device it
     * goes to the background, as when the screen under test opens over it.
     */
    static void login(String uid) {
        AppLogin a = AppDriver.start(AppLogin.class, new Intent(AppDriver.app(), AppLogin.class));
        ((TextView) a.findViewById(R.id.login_usr_input_account)).setText(uid);
        ((TextView) a.findViewById(R.id.login_usr_password_input_val)).setText("123456");
        a.findViewById(R.id.login_button_act_login).performClick();
        Intent[] i = new Intent[1];
        AppDriver.waitFor(() -> (i[0] = shadowOf(AppDriver.app()).getNextStartedActivity()) != null
                && i[0].getComponent() != null && i[0].getComponent().getClassName().equals(AppMain.class.getName()));
        ActivityController<AppMain> main = Robolectric.buildActivity(AppMain.class, i[0]).setup().windowFocusChanged(true);
        TextView title = main.get().findViewById(R.id.app_items_textView_title);
        AppDriver.waitFor(() -> title.getText().length() > 0 && !title.getText().toString().equals(AppDriver.app().getString(R.string.app_name)));
        main.pause().stop();
    }

    /** Waits for the app to start an activity of the class (skipping others) and starts it. */
    static Activity started(Class<?> cls) {
        Intent[] i = new Intent[1];
        AppDriver.waitFor(() -> (i[0] = shadowOf(AppDriver.app()).getNextStartedActivity()) != null
                && i[0].getComponent() != null && i[0].getComponent().getClassName().equals(cls.getName()));
        return AppDriver.follow(i[0]);
    }

    /** The extras AppMain.launchItem(1303, 6, AppMoreInfoTab.class) gives for the selected device. */
    static Intent detail(String did, String name, String mdl, String model, String mval) throws Exception {
        Bundle b = new Bundle();
        DevFunSet fun = new DevFunSet(new JSONObject(mval));
        b.putString("usrId", AppDriver.app().m_cfg.login_szUsr);
        b.putString("devName", name);
        b.putString("devDid", did);
        b.putString("devImei", did);
        b.putString("devPic", "1");
        b.putString("devStatus", "1");
        b.putString("devProtocol", "0");
        b.putString("modelId", mdl);
        b.putString("modelName", model);
        b.putParcelable("modelFun", fun);
        b.putString("timeRegister", "2023-05-02 09:00:00");
        b.putString("timePay", "2023-04-01");
        b.putString("timeExpired", "2030-12-31");
        b.putString("timeZone", "8");
        b.putBoolean("permission", true);
        b.putBoolean("cmdVersion", true);
        b.putBoolean("isNewCmd", true);
        b.putParcelable("devVersion", fun);
        b.putString("devBmapLat", "22.562");
        b.putString("devBmapLng", "114.086");
        b.putString("devGmapLat", "22.556");
        b.putString("devGmapLng", "114.080");
        b.putString("timeGps", "");
        b.putInt("from", 6);
        b.putInt("tabId", 0);
        b.putString("openNickName", "");
        b.putInt("user_power", 1);
        b.putBoolean("isExpire", false);
        return new Intent(AppDriver.app(), AppMoreInfoTab.class).putExtras(b);
    }
}
