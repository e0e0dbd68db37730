/*
 * Draws daily fuel or mileage from a ChartData4ObdLine as a line chart and reveals its lines one
 * at a time. Construction fills m_chartData with one line for mileage or two for fuel and fuel per
 * 100 km, then configures m_chart's axes, titles and label formats from the same data, then starts
 * a background thread. That thread replaces m_chart's data source every 100 ms and calls
 * postInvalidate, while render draws m_chart on the view's thread, so the two threads share
 * m_chart. onSizeChanged keeps the chart range equal to the view size.
 */
package com.brivelio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;

import com.lorvetix.tracker.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.LineChart;
import org.xclcharts.chart.LineData;
import org.xclcharts.common.DensityUtil;
import org.xclcharts.common.IFormatterDoubleCallBack;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.renderer.XChart;
import org.xclcharts.renderer.XEnum;

/**
 * Runnable lets initView run chartAnimation on a new Thread with this view as its task.
 */
public class ChartObdLine extends TouchView implements Runnable {

	private String TAG = ChartObdLine.class.getSimpleName();
	
	public enum chartType {
		fuel,		//油耗
		mileage		//里程
	}
	
	private LineChart m_chart = new LineChart();
	/**
	 * Built once by chartDataSet; the animation thread only reads it by index.
	 */
	private LinkedList<LineData> m_chartData = new LinkedList<LineData>();

	private ChartData4ObdLine m_data = null;
	/**
	 * Stays fuel for the layout constructors, which leave m_data null.
	 */
	private chartType m_cType = chartType.fuel;
	
	public ChartObdLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_data = null;
		initView();
	}
	public ChartObdLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_data = null;
		initView();
	}

	//功能：外部构图引用
	//参数：chartType.fuel/油耗	chartType.mileage/里程
	public ChartObdLine(Context context, ChartData4ObdLine data, chartType cType) {
		super(context);
		// data should already be parsed: chartRender reads its labels and axis values straight
		// away.
		m_data = data;
		m_cType = cType;
		initView();
	}

	//功能：初始化视图
	private void initView(){
		// The lines and axis settings are prepared before the thread starts reading m_chartData.
		chartDataSet();
		chartRender();	
		
        //开启线程
       new Thread(this).start();
	}

	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		//图所占范围大小
		m_chart.setChartRange(w,h);
	}
	
	//构图预览设置
	private void chartRender(){
		try 
		{
			// Only the left padding is replaced, with 45 dp converted to pixels.
			int [] ltrb = getBarLnDefaultSpadding();
			
			m_chart.setPadding(DensityUtil.dip2px(getContext(), 45), 
					ltrb[1],
					ltrb[2],
					ltrb[3]);
			
            //标签集合
            m_chart.setCategories(m_data.labels());
            
            m_chart.getCategoryAxis().setTickLabelRotateAngle(90);
            
            //数据轴最大值
            if( chartType.fuel == m_cType ){
                // The maximum is always 35 times the step passed with it, e.g. step 3 with top
                // 105.
                m_chart.getDataAxis().setAxisMax(m_data.AxisFuelMax());
                m_chart.getDataAxis().setAxisSteps(m_data.AxisFuelStep());
            }
            else{
                m_chart.getDataAxis().setAxisMax(m_data.AxisMileageMax());
                m_chart.getDataAxis().setAxisSteps(m_data.AxisMileageStep());
            }
            
            m_chart.getDataAxis().setDetailModeSteps(ChartData4ObdLine.STEP_MODE);
            
			//设置网格显示模式
			m_chart.getPlotGrid().showHorizontalLines();
			m_chart.getPlotGrid().showVerticalLines();
			if( chartType.fuel == m_cType ){
				m_chart.setTitle(getContext().getString(R.string.chart_type_oil) );
			}
			else{
				m_chart.setTitle(getContext().getString(R.string.chart_type_mileage));
			}
			m_chart.addSubtitle(getContext().getString(R.string.chart_time));
			
			//关闭顶轴和右轴显示
			m_chart.setTopAxisVisible(false);
			m_chart.setRightAxisVisible(false);
			
			//轴线同粗
			m_chart.getDataAxis().getAxisPaint().setStrokeWidth(2f);
			m_chart.getDataAxis().getTickMarksPaint().setStrokeWidth(2f);
			m_chart.getDataAxis().setTickLabelVisible(true);
			m_chart.getCategoryAxis().getAxisPaint().setStrokeWidth(2f);
			m_chart.getCategoryAxis().setTickMarksVisible(false);
			
			// Tick text is parsed back to a number and shown with at most one decimal, e.g.
			// "105.0" becomes "105" and "2.46" becomes "2.5".
			m_chart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack() {
	           
	            @Override
	            public String textFormatter(String value) {
	                //数据轴刻度格式化显示
	            	Double tmp = Double.parseDouble(value);
					DecimalFormat df = new DecimalFormat("#.#");      
					String p = df.format(tmp).toString(); 
					return (p);
	            }
	        });
			
			// Point labels use the same one-decimal format, so 8.0 shows as 8.
			m_chart.setItemLabelFormatter( new IFormatterDoubleCallBack() {
	            
                @Override
                public String doubleFormatter(Double value) {
                    //显示数据端点上的内容
                    DecimalFormat df=new DecimalFormat("#.#"); 
                    String szBalance=df.format(value).toString(); 
                    return (szBalance);
                }
            });
			
        } catch ( Exception e) 
        {
        	// Any exception is logged and every setting after the failing call is skipped.
        	Log.e(TAG, e.toString());
        }
	}
	
	private void chartDataSet() {
		// With no data no lines are added, so the animation loop has nothing to reveal.
		if (m_data == null) {
			return;
		}
		
		if( chartType.fuel == m_cType ){
			//加载数据--油耗
			LinkedList<Double> oiLen = m_data.fuel();
			LineData lineData = new LineData(getContext().getString(R.string.chart_title_oil), oiLen,
					Color.rgb(234, 83, 71));
			lineData.setDotStyle(XEnum.DotStyle.DOT);
			
			// 加载百公里油耗
			LinkedList<Double> kihOi = m_data.fuel100Km();
			LineData lineData2 = new LineData(getContext().getString(R.string.chart_title_fuel_100km), kihOi,
					Color.rgb(75, 166, 51));
			lineData2.setDotStyle(XEnum.DotStyle.PRISMATIC);
			lineData2.getPlotLine().getDotPaint().setColor(Color.rgb(234, 142, 43));
			lineData2.getDotLabelPaint().setColor(Color.rgb(234, 142, 43));
			lineData2.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);

			m_chartData.add( lineData );
			m_chartData.add( lineData2 );
		}
		else{
			//加载数据--里程
			LinkedList<Double> oiLen = m_data.mileages();
			LineData lineData = new LineData(getContext().getString(R.string.chart_title_mileage), oiLen,
					Color.rgb(234, 83, 71));
			lineData.setDotStyle(XEnum.DotStyle.PRISMATIC);
			lineData.getPlotLine().getDotPaint().setColor(Color.rgb(69, 181, 248));
			lineData.getDotLabelPaint().setColor(Color.rgb(234, 83, 71));
			lineData.getDotLabelPaint().setTextAlign(Paint.Align.LEFT);
			
			// A single line, so the animation finishes in one step.
			m_chartData.add(lineData);
		}
	}

	@Override
	public void render(Canvas canvas) {
		try 
		{
			// Drawing failures are logged instead of leaving render.
			m_chart.render(canvas);
			
		} catch (Exception e) 
		{
			Log.e(TAG, e.toString());
		}
	}

	// 功能：返回描图对象
	// 参数：无
	// 输出：XChart对象队列
	@Override
	public List<XChart> bindChart() {
		// A new list holding only m_chart is returned on each call.
		List<XChart> lst = new ArrayList<XChart>();
		lst.add(m_chart);
		return lst;
	}

	@Override
	public void run() {
		try 
		{
			chartAnimation();	//活动
		} catch (Exception e) 
		{
			// Restores the interrupt flag for any exception that reaches run.
			Thread.currentThread().interrupt();	//恢复中断状态
		}
	}

	//功能：美化显示动态效果
	//参数：无
	//输出：无
	private void chartAnimation(){
		
		//start
        int onCount = m_chartData.size();
        Log.i(TAG, "chartAnimation(" + onCount + ")" );
        
        // Line m becomes visible at step m after a 100 ms wait, so a fuel chart takes two steps:
        // fuel with an empty second line, then both lines.
        int m=0;
        while ( m < onCount)
        {
            try 
            {
                Thread.sleep(100);	// 每步间隔100ms
                
                // A new list is built each step instead of editing m_chartData, and empty
                // placeholders keep it at onCount entries.
                LinkedList<LineData> chartData = new LinkedList<LineData>();            
                for (int n = 0; n < onCount; n++) 
	            {
	                if(n > m) 
	                {
	                	//尚未显示的线放空数据
	                    LineData lData = new LineData();
	                    chartData.add(lData);
	                }
	                else
	                {
	                	//已显示的线使用实际数据
	                	chartData.add(m_chartData.get(n));
	                }
	                
	                Log.i(TAG, "chartAnimation(" + m + ", " + n + ")");
	            }
                
                m_chart.setDataSource(chartData);
                // postInvalidate is used because this loop runs off the UI thread.
                this.postInvalidate();
                m++;
            } catch (Exception e) 
            {
            	// An interrupted sleep or any other failure restores the interrupt flag and ends
            	// the animation, leaving the last data source in place.
            	Thread.currentThread().interrupt();	//恢复中断状态
                break;
            }
        }  
	}
}
