/*
 * Configures an MPAndroidChart line chart with up to three series: a temperature, a second
 * temperature and a humidity series. showChart builds its data through the three-list setLineData,
 * which adds a dataset only for each non-empty list. Each dataset is styled by getLineDateSet,
 * where a type index of 0, 1 or 2 picks the colors and the axis. Humidity is plotted against the
 * right axis and the other series against the left. X-axis labels are looked up in a list of
 * strings by entry index, and a marker view shows the value and time of a highlighted point.
 */
package com.util;

import android.content.Context;
import android.widget.TextView;

import com.lorvetix.tracker.R;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

public class ChartUtil {

	/**
	 * All three entry lists must be non-null, and each entry's x value is used as an index into
	 * xDataList for the axis labels.
	 */
	public static void showChart(final Context context, LineChart mChart,
			final List<String> xDataList, List<Entry> tmpList,
			List<Entry> tmpExList,List<Entry> humidityList) {

		mChart.setData(setLineData(context, tmpList, tmpExList,humidityList));

		mChart.setDrawBorders(true);
		mChart.getDescription().setText("");
		mChart.setDrawGridBackground(false);
		// This later call wins, so the chart is drawn without borders.
		mChart.setDrawBorders(false);
		mChart.setTouchEnabled(false);
		mChart.setDragEnabled(true);
		mChart.setScaleEnabled(true);
		mChart.setPinchZoom(false);
		Legend legend = mChart.getLegend();
		legend.setForm(Legend.LegendForm.SQUARE);
		legend.setFormSize(8f);
		legend.setTextColor(context.getResources().getColor(R.color.black));
		legend.setTextSize(12f);
		legend.setEnabled(true);

		// The right axis is shown only when humidity data exists, because only the type-2
		// (humidity) dataset is bound to it.
		mChart.getAxisRight().setEnabled(humidityList.size()>0);
	
		
		if(humidityList.size()>0){
			mChart.getAxisRight().setDrawGridLines(false);
			mChart.getAxisRight().setAxisLineWidth(1f);
		}
		
		mChart.getAxisLeft().setAxisLineWidth(1f);

		XAxis xAxis = mChart.getXAxis();
		xAxis.setDrawLabels(true);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setValueFormatter(new ValueFormatter() {

			@Override
			public String getFormattedValue(float value) {
				String ret = "";
				try {
					int i = (int) value;
					ret = xDataList.get(i).substring(5, 10);
				} catch (Exception e) {

				}
				return ret;
			}
		});
		xAxis.setDrawGridLines(false);
		xAxis.setAxisLineWidth(1f);

		// Animates the lines in along the x axis over 2500 ms.
		mChart.animateX(2500);
	}

	/**
	 * Single-series variant with fixed colors, always bound to the left axis, labelled with the
	 * unit text.
	 */
	private static LineData setLineData(Context context, List<Entry> yVals,  String unit)
	{
		List<ILineDataSet> lineDataS = new ArrayList<ILineDataSet>();
        
		LineDataSet bds = new LineDataSet(yVals, unit);

		bds.setDrawValues(false);// 不绘制数据
		bds.setMode(LineDataSet.Mode.CUBIC_BEZIER);
		bds.setDrawCircles(true);
		bds.setHighlightEnabled(true);
		bds.setLineWidth(2f);
		bds.setCircleSize(1f);
		bds.setColor(context.getApplicationContext().getResources()
				.getColor(R.color.float_button_pressed));
		bds.setCircleColor(context.getApplicationContext().getResources()
				.getColor(R.color.float_button_pressed));
		bds.setHighLightColor(context.getApplicationContext().getResources()
				.getColor(R.color.red));
		bds.setFillColor(context.getApplicationContext().getResources()
				.getColor(R.color.salmon));
		bds.setDrawCircleHole(false);
		bds.setFillAlpha(65);
		bds.setDrawFilled(true);
		bds.setAxisDependency(YAxis.AxisDependency.LEFT);
		bds.setValueTextSize(14f);
		bds.setCubicIntensity(0.2f);

		lineDataS.add(bds);
		LineData lineData = new LineData(lineDataS);
		
		return lineData;
	}
	
	/**
	 * Datasets are added in the fixed order temperature, second temperature, humidity, and empty
	 * lists are skipped. If all three lists are empty, the returned LineData has no datasets.
	 */
	private static LineData setLineData(final Context context, List<Entry> yTmpList,
			final List<Entry> yTmpExList, List<Entry> humidityList){

		List<ILineDataSet> lineDataS = new ArrayList<ILineDataSet>();
		if(yTmpList.size()>0)
			lineDataS.add(getLineDateSet(context, yTmpList, context
					.getString(R.string.playback_tmp_description)
					+ "(" + "℃" + ")",0));

		if(yTmpExList.size()>0)
			lineDataS.add(getLineDateSet(context, yTmpExList, context
					.getString(R.string.playback_tmp_description_ex)
					+ "(" + "℃" + ")",1));
		
		if(humidityList.size()>0)
			lineDataS.add(getLineDateSet(context, humidityList, context
					.getString(R.string.dev_sensor_humidity),2));
		
		LineData lineData = new LineData(lineDataS);
		
		return lineData;
	}
	
	/**
	 * The type index picks the line and fill colors through getColor and getFillColor: 0 for the
	 * first temperature series, 1 for the second and 2 for humidity. Only type 2 is bound to the
	 * right axis. The fill alpha of 65 on a 0–255 scale keeps the area under the line mostly
	 * transparent.
	 */
	private static LineDataSet getLineDateSet(Context context,List<Entry> list,String label,int type){
		LineDataSet bds = new LineDataSet(list, label);
		bds.setDrawValues(false);// 不绘制数据
		bds.setMode(LineDataSet.Mode.CUBIC_BEZIER);
		bds.setDrawCircles(true);
		bds.setHighlightEnabled(true);
		bds.setLineWidth(2f);
		bds.setCircleSize(1f);
		bds.setColor(context.getApplicationContext().getResources()
				.getColor(getColor(type)));
		bds.setCircleColor(context.getApplicationContext().getResources()
				.getColor(getColor(type)));
		bds.setHighLightColor(context.getApplicationContext().getResources()
				.getColor(R.color.black));
		bds.setFillColor(context.getApplicationContext().getResources()
				.getColor(getFillColor(type)));
		bds.setDrawCircleHole(false);
		bds.setFillAlpha(65);
		bds.setDrawFilled(true);
		
		if(type != 2){
			bds.setAxisDependency(YAxis.AxisDependency.LEFT);
		}else{
			bds.setAxisDependency(YAxis.AxisDependency.RIGHT);
		}
		bds.setValueTextSize(14f);
		bds.setCubicIntensity(0.2f);
		return bds;
	}
	
	/**
	 * 获取线的颜色ID
	 * 
	 * @param type
	 * @return
	 */
	private static int getColor(int type) {
		// Any type other than 1 or 2, including 0, falls through to the default color.
		switch (type) {
		case 1:
			return R.color.seekbar_progress;
		case 2:
			return R.color.paleturquoise;
		default:
			return R.color.float_button_pressed;
		}
	}

	/**
	 * 获取填充色ID
	 * 
	 * @param type
	 * @return
	 */
	private static int getFillColor(int type) {
		// As in getColor, type 0 and any unlisted value use the default fill color.
		switch (type) {
		case 1:
			return R.color.orchid;
		case 2:
			return R.color.salmon;
		default:
			return R.color.palegoldenrod;
		}
	}
	
	static class CustomMarkerView extends MarkerView {

		public static final int ARROW_SIZE = 40;

        private static final float STOKE_WIDTH = 5f;

        private TextView tvContent;
		private String unitName;

		private List<String> time = new ArrayList<String>();
		private TextView txt_time;
		
		/**
		 * The time labels are copied into the view's own list, so later changes to the caller's
		 * list do not affect the marker.
		 */
		public CustomMarkerView(Context context, int layoutResource,String unitName,List<String> time) {
			super(context, layoutResource);
			tvContent = (TextView) findViewById(R.id.txt_tips);
			txt_time=(TextView) findViewById(R.id.txt_time);
			this.unitName = unitName;
			this.time.clear();
			this.time.addAll(time);
		}

		// callbacks everytime the MarkerView is redrawn, can be used to update
		// the
		// content (user-interface)
		@Override
		public void refreshContent(Entry e, Highlight highlight) {
			// The text is a string resource, then the y value, then the unit name. The time label
			// is looked up by the entry's x value, so x must be a valid index into the time list.
			tvContent.setText(getContext().getString(R.string.playback_temperature_desc)+e.getY()+unitName);
			txt_time.setText(time.get((int) e.getX()));
		}

		 @Override
		    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {

		        // Reuses the view's offset object and changes it in place before returning it.
		        MPPointF offset = getOffset();

		        Chart chart = getChartView();
		        float width = getWidth();
		        float height = getHeight();
		        
		        // A point within height + 40 px of the chart top gets the marker drawn below it;
		        // otherwise the marker goes above it, also clearing the arrow and stroke. For
		        // example, with height 100, posY 120 gives 120 ≤ 140 and offset.y = 40, while posY
		        // 300 gives offset.y = -145.
		        if(posY <= height + ARROW_SIZE) {
		            // top
		            offset.y = ARROW_SIZE;
		            
		        } else {
		            // bottom
		            offset.y = -height - ARROW_SIZE-STOKE_WIDTH;
		        }
		        
		        // Near the right edge the marker shifts a full width left so it ends at the point.
		        // Elsewhere it is centered once posX exceeds half its width, and near the left
		        // edge it starts at the point. For example, with width 200 and chart width 1000,
		        // posX 900 gives -200, posX 500 gives -100 and posX 80 gives 0.
		        if(posX > chart.getWidth() - width){
		            // right
		            offset.x = -width;
		            
		        } else {
		            // center
		            offset.x = 0;
		            if(posX > width/2) {
		                offset.x = -width/2;
		            } 
		        }
		        
		        return offset;
		    }
	}

}
