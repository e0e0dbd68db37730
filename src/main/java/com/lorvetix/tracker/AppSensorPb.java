/*
 * Shows a line chart of recorded sensor readings, one sensor at a time. parseBundle reads the
 * device's sensor flags and the playback points from the intent. It builds CO2, humidity, light
 * and temperature series whose x value is the point's index, and keeps their time labels in
 * xValues. Only series whose flag is set are kept in yValues, with their label resource in resId
 * at the same index. showSwitchDialog lists those same sensors in the same order, so a chosen
 * position selects both series and label for initVal, which draws it; the refresh button reopens
 * the dialog.
 */
package com.lorvetix.tracker;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welveTo.AppBaseFragmentActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.util.DevFunSet;
import com.util.PlaybackPoint;
import com.util.timeConversion;
import com.widget.DialogButton;
import com.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc.
 * 传感器回放界面
 */
public class AppSensorPb extends AppBaseFragmentActivity{

    public static final String TAG = "AppSensorPb";
    private LineChart lineChart;
    /**
     * Time labels indexed like the x values of the entries, so label i belongs to point i.
     */
    private ArrayList<String> xValues;
    /**
     * Each kept series sits at the same index as its label resource in resId; both lists are
     * filled in the fixed order c, h, l, t.
     */
    private List<ArrayList<Entry>> yValues;
    private DevFunSet devFunSet;
    private List<Integer> resId;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            procOnClick(v);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_sensor_pb);
        parseBundle();
        initWidget();
        // The chart holds no data until a sensor is picked in this dialog.
        showSwitchDialog();
    }


    //解析主界面传入的bundle
    private void parseBundle() {
        xValues = new ArrayList<>();
        yValues = new ArrayList<>();
        resId = new ArrayList<>();
        Bundle bundle = this.getIntent().getExtras();
        // parseBundle expects both the "modelFun" and "devList" extras to be present.
        devFunSet = bundle.getParcelable("modelFun");
        ArrayList<PlaybackPoint> points = bundle.getParcelableArrayList("devList");
        timeConversion timeConversion = new timeConversion();
        ArrayList<Entry> Ty = new ArrayList<>();
        ArrayList<Entry> Ly = new ArrayList<>();
        ArrayList<Entry> Hy = new ArrayList<>();
        ArrayList<Entry> Cy = new ArrayList<>();

        //对传入的点数据进行遍历，解析
        for (int i = 0; i < points.size(); i++) {
            PlaybackPoint point = points.get(i);
            xValues.add(timeConversion.parseSvrTime2Locale(point.getTime()));
            // x is the loop index, not the time, so points are evenly spaced on the chart whatever
            // the gaps between their timestamps.
            Ty.add(new Entry(i, point.getTemperature()));
            Ly.add(new Entry(i, point.getLight()));
            Hy.add(new Entry(i, point.getHumidity()));
            Cy.add(new Entry(i, point.getCo2()));
        }
        // This check order must match showSwitchDialog. For example, with only humidity and
        // temperature enabled, yValues becomes [Hy, Ty] and the dialog lists humidity then
        // temperature, so position 1 picks Ty.
        if (devFunSet.m_sensor_c()) {
            yValues.add(Cy);
            resId.add(R.string.playback_sensor_c);
        }
        if (devFunSet.m_sensor_h()) {
            yValues.add(Hy);
            resId.add(R.string.playback_sensor_h);
        }
        if (devFunSet.m_sensor_l()) {
            yValues.add(Ly);
            resId.add(R.string.playback_sensor_l);
        }
        if (devFunSet.m_sensor_t()) {
            yValues.add(Ty);
            resId.add(R.string.playback_sensor_t);
        }
    }

    private void initWidget() {
        TextView title = (TextView) findViewById(R.id.app_items_textView_title);
        title.setText(getString(R.string.str_monitor_pop_view_func_right));
        findViewById(R.id.app_items_imageButton_left).setOnClickListener(onClickListener);
        IconTextView right = (IconTextView) findViewById(R.id.app_items_imageButton_right);
        right.setOnClickListener(onClickListener);
        right.setText(R.string.actionbar_refresh);
        lineChart = (LineChart) findViewById(R.id.chart);
        Description description = new Description();
        description.setText("");
        lineChart.setDescription(description);
        // Pinch zoom works only along the x axis.
        lineChart.setScaleYEnabled(false);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineColor(Color.parseColor("#66CDAA"));
        xAxis.setAxisLineWidth(5f);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Truncates the axis value to an index into xValues. For instance, 3.0 shows the
                // fourth time label, while values outside the list, such as axis ticks past the
                // last point, get an empty label.
                int index = (int) value;
                if (index < 0 || index >= xValues.size())
                    return "";
                return xValues.get(index);
            }
        });
        xAxis.setLabelRotationAngle(-60f);
        xAxis.setEnabled(true);
        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.setAxisLineColor(Color.parseColor("#66CDAA"));
        yAxis.setAxisLineWidth(5f);
        yAxis.setDrawGridLines(false);
        // Only the left axis shows values.
        lineChart.getAxisRight().setEnabled(false);
    }

    private void initVal(List<Entry> values, int resId) {
        LineDataSet lineDataSet = new LineDataSet(values, getString(resId));
        lineDataSet.setColor(Color.RED);
        lineDataSet.setCircleColor(Color.RED);
        lineDataSet.setDrawValues(false);
        ArrayList<ILineDataSet> iLineDataSets = new ArrayList<>();
        iLineDataSets.add(lineDataSet);
        LineData lineData = new LineData(iLineDataSets);
        // Clearing first drops any previously chosen series, so the chart holds just the one data
        // set built here, drawn in red without value text.
        lineChart.clear();
        lineChart.setData(lineData);
        lineChart.notifyDataSetChanged();
    }

    private void showSwitchDialog() {
        // With no function set, or with no sensor enabled at the size check below, no dialog is
        // shown and the chart stays empty.
        if(devFunSet == null)
            return;
        List<String> names = new ArrayList<>();
        if (devFunSet.m_sensor_c()) {
            String str = getString(R.string.playback_sensor_c);
            names.add(str);
        }
        if (devFunSet.m_sensor_h()) {
            String str = getString(R.string.playback_sensor_h);
            names.add(str);
        }
        if (devFunSet.m_sensor_l()) {
            String str = getString(R.string.playback_sensor_l);
            names.add(str);
        }
        if (devFunSet.m_sensor_t()) {
            String str = getString(R.string.playback_sensor_t);
            names.add(str);
        }
        if (names.size() <= 0)
            return;
        DialogButton dialogButton = new DialogButton(this, names);
        dialogButton.setItemClickListener(new DialogButton.OnItemClickListener() {
            @Override
            public void itemClick(int topPosition, int position, Object object) {
                // Position -1 is ignored; any other position indexes yValues and resId directly.
                if(position!=-1){
                    initVal(yValues.get(position),resId.get(position));
                }
            }
        });
        dialogButton.show();
    }

    private void procOnClick(View v) {
        switch (v.getId()) {
            case R.id.app_items_imageButton_left:
                toExit(0, true);
                break;
            case R.id.app_items_imageButton_right:
                // The refresh button reopens the sensor picker rather than reloading data.
                showSwitchDialog();
                break;
        }
    }
}
