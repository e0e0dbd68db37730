package com.lorvetix.tracker;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivelio.ChartData4ObdLine;
import com.brivelio.ChartObdLine;
import com.util.CarType;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 16: OBD latest data, the 30-day fuel/mileage chart, the vehicle check and the car type (cmd 15). */
@RunWith(RobolectricTestRunner.class)
public class ObdJobTest {
    static final String CAR = "868120000000011", REEFER = "868120000000032";

    @Test
    public void latestDataAndMileageChart() throws Exception {
        AppMoreInfoTab tab = details("user@example.com", CAR);
        View msg = tab.getSupportFragmentManager().getFragments().get(0).getView();
        TextView rpm = msg.findViewById(R.id.msg_diagnosis_rmp_val);
        AppDriver.waitFor(() -> rpm.getText().toString().contains("."));
        // the server's latest record: 08:30 UTC (1000 rpm, 40 km/h) or 17:30 UTC (750 rpm, 30 km/h)
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);
        boolean morning = !now.toLocalTime().isBefore(LocalTime.of(8, 30)) && now.toLocalTime().isBefore(LocalTime.of(17, 30));
        LocalDateTime at = now.toLocalDate().minusDays(now.toLocalTime().isBefore(LocalTime.of(8, 30)) ? 1 : 0).atTime(morning ? 8 : 17, 30);
        assertEquals(morning ? "1000.00  rpm" : "750.00  rpm", rpm.getText().toString());
        assertEquals(morning ? "40  km/h" : "30  km/h", text(msg, R.id.msg_diagnosis_speed_val));
        assertEquals(morning ? "55.0  L" : "48.0  L", text(msg, R.id.msg_diagnosis_oil_val));
        assertEquals(morning ? "8000  km" : "8320  km", text(msg, R.id.msg_diagnosis_mileage_val));
        assertEquals(at.atOffset(ZoneOffset.UTC).atZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
                ((TextView) msg.findViewById(R.id.msg_diagnosis_real_time_val)).getText().toString());

        tab.findViewById(R.id.chart_layout).performClick();
        AppDriver.waitFor(() -> tab.m_dataObdLine != null);
        View chart = tab.getSupportFragmentManager().getFragments().get(2).getView();
        ChartData4ObdLine d = tab.m_dataObdLine;
        // two trips a day (31.5 km / 2.9 l and 29.8 km / 3.1 l), summed per local day
        assertTrue(d.labels().size() >= 29);
        int full = d.mileages().indexOf(61.3);
        assertTrue(full >= 0);
        assertEquals(6.0, d.fuel().get(full), 1e-9);
        assertEquals(600 / 61.3, d.fuel100Km().get(full), 1e-9);
        assertEquals(70.0, d.AxisMileageMax(), 0); // step 61.3 / 35 + 1 = 2, times 35
        assertTrue(((android.view.ViewGroup) chart.findViewById(R.id.chart_line_view)).getChildAt(0) instanceof ChartObdLine);
        ((RadioButton) chart.findViewById(R.id.chart_type_mileage)).setChecked(true);
        assertEquals(1, ((android.view.ViewGroup) chart.findViewById(R.id.chart_line_view)).getChildCount());
    }

    /** A shared car (the demo account's, without write permission) still opens its chart page from the chart tab. */
    @Test
    public void chartTabOfASharedCarShowsTheChart() throws Exception {
        AppMoreInfoTab tab = details("demo@demo.example", CAR);
        tab.findViewById(R.id.chart_layout).performClick();
        assertEquals(AppDriver.app().getString(R.string.str_app_fragment_info_tab_chart), text(tab.getWindow().getDecorView(), R.id.app_items_textView_title));
    }

    /** 56081 from obd/now and obd/oneweek: placeholders and a toast, the chart's "no data" view (tap to retry). */
    @Test
    public void deviceWithoutObdData() throws Exception {
        AppMoreInfoTab tab = details("cold@example.com", REEFER);
        View msg = tab.getSupportFragmentManager().getFragments().get(0).getView();
        AppDriver.waitFor(() -> toasted(R.string.err_56081));
        assertEquals(AppDriver.app().getString(R.string.str_app_fragment_info_http_get_none),
                ((TextView) msg.findViewById(R.id.msg_diagnosis_rmp_val)).getText().toString());
        tab.findViewById(R.id.chart_layout).performClick();
        View chart = tab.getSupportFragmentManager().getFragments().get(2).getView();
        AppDriver.waitFor(() -> chart.findViewById(R.id.chart_question).getVisibility() == View.VISIBLE);
        chart.findViewById(R.id.chart_question).performClick();
        assertEquals(View.VISIBLE, chart.findViewById(R.id.chart_quering).getVisibility());
        AppDriver.waitFor(() -> chart.findViewById(R.id.chart_question).getVisibility() == View.VISIBLE);
        assertNull(tab.m_dataObdLine);
    }

    @Test
    public void vehicleCheckScoresTheCar() throws Exception {
        AppMoreInfoTab tab = details("user@example.com", CAR);
        Activity check = operate(tab, R.string.str_app_fragment_info_tab_opt_examination, AppMoreInfoTabOptExamination.class);
        check.findViewById(R.id.dev_examination_scanning_ani_mask_bottom).performClick();
        AppDriver.waitFor(() -> check.findViewById(R.id.dev_examination_sub_examination_rl_ll_ll_scan_info_score_ll).getVisibility() == View.VISIBLE);
        assertEquals("99", ((TextView) check.findViewById(R.id.dev_examination_score_text)).getText().toString());
        assertTrue(toasted(R.string.str_app_opt_examination_has_none_fault));
    }

    /** Cmd 15: the device's text reply carries the type; commit needs a choice; a set is read back. */
    @Test
    public void carTypeIsSetAndReadBack() throws Exception {
        AppMoreInfoTab tab = details("cold@example.com", REEFER);
        Activity car = operate(tab, R.string.car_type_title, AppMoreInfoTabOptCarType.class);
        AppDriver.waitFor(() -> toasted(R.string.car_type_unassign)); // nothing assigned yet
        car.findViewById(R.id.opt_sub_car_type_title_button_commit).performClick();
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(AppDriver.app().getString(R.string.car_type_assign)));
        ShadowDialog.getLatestDialog().dismiss();

        GridView grid = car.findViewById(R.id.opt_sub_car_type_sub_gridView);
        grid.performItemClick(grid.getAdapter().getView(9, null, grid), 9, 9);
        car.findViewById(R.id.opt_sub_car_type_title_button_commit).performClick();
        AppDriver.waitFor(() -> AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(AppDriver.app().getString(R.string.str_msgdlg_set_ok)));

        car.finish();
        Activity again = operate(tab, R.string.car_type_title, AppMoreInfoTabOptCarType.class);
        Adapter a = ((GridView) again.findViewById(R.id.opt_sub_car_type_sub_gridView)).getAdapter();
        AppDriver.waitFor(() -> ((CarType) a.getItem(9)).m_bAssigned);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static boolean toasted(int text) {
        return ShadowToast.showedToast(AppDriver.app().getString(text));
    }

    private static AppMoreInfoTab details(String uid, String did) throws Exception {
        return AppDriver.details(uid, did.equals(CAR) ? "Car 1" : "Reefer 2");
    }

    /** Taps the named item on the settings page of the device details; returns the screen it opens. */
    private static Activity operate(AppMoreInfoTab tab, int name, Class<? extends Activity> cls) {
        return cls.cast(AppDriver.operate(tab, AppDriver.app().getString(name)));
    }
}
