package com.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExcelUtilTest {
    @Test
    public void writesSensorTracksBelowTheSummary() throws Exception {
        File f = File.createTempFile("tracks", ".xls");
        List<Track> tracks = new Gson().fromJson(
                "[{\"time\":\"2026-01-02 03:04:05\",\"temperature\":\"21.5\",\"humidity\":\"40\"},"
                        + "{\"time\":\"2026-01-02 03:14:05\",\"temperature\":\"22.0\",\"humidity\":\"41\"}]",
                new TypeToken<List<Track>>() {}.getType());
        ExportedEntity entity = new ExportedEntity();
        entity.setDevModel("M1");
        entity.setDevImei("860000000000001");
        entity.setTemperatureShow(true);
        entity.setHumidityShow(true);
        entity.setTmp1Show(false);
        entity.setStartTime("2026-01-02 03:00:00");
        entity.setEndTime("2026-01-02 04:00:00");
        String[] labels = new String[16];
        Arrays.fill(labels, "L");
        List<List<String>> summary = Collections.singletonList(Arrays.asList("max", "22.0"));

        ExcelUtil.initExcel(f.getPath(), Arrays.asList("No", "Time", "Temp", "Hum"), "s", "head", 1);
        assertTrue(ExcelUtil.writeObjListToExcel(summary, tracks, f.getPath(), entity, labels));

        Sheet sheet = Workbook.getWorkbook(f).getSheet(0);
        assertEquals("860000000000001", sheet.getCell(3, 1).getContents());
        assertEquals("22.0", sheet.getCell(1, 2).getContents());
        // rows: 0 title, 1 device, 2 summary, 3-4 totals, 5 column names, 6.. tracks
        assertEquals("No", sheet.getCell(0, 5).getContents());
        assertEquals("1", sheet.getCell(0, 6).getContents());
        assertEquals("21.5", sheet.getCell(2, 6).getContents());
        assertEquals("41", sheet.getCell(3, 7).getContents());
    }
}
