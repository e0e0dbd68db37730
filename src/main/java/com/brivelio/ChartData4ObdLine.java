/*
 * Parses a JSON reply into per-day chart series and axis scales for a line chart. The constructor
 * runs parser, which resets every field through init and reads errorcode. Only when errorcode is 0
 * does it turn each element of the data array into an ObdNote. calc then merges adjacent notes
 * that share the first ten characters of TimeEnd into one point, summing mileage and fuel and
 * deriving fuel per 100 km, and turns the largest values into axis maxima that are whole multiples
 * of STEP_TOTAL. The accessors return the field lists themselves, so callers share them with this
 * object.
 */
package com.brivelio;

import com.util.ObdNote;
import com.util.Tools;

import java.text.DecimalFormat;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据准备
 */

public class ChartData4ObdLine {

	/**
	 * Public so the chart view can pass it to its data axis as the detail-mode step count.
	 */
	public static final double STEP_MODE = 5;					// 明细模式刻度步数
	//--【KEY】--//
	private final String KEY_ERR = "errorcode";
	private final String KEY_DATA = "data";
	private final String KEY_SIZE = "size";
	
	/**
	 * Every axis is split into this many steps: calc sets each maximum to STEP_TOTAL times its
	 * whole-number step.
	 */
	private final double STEP_TOTAL = 35;	// 刻度总步数
	
	/**
	 * -1 means no errorcode has been read; only 0 lets parser read the data array and lets
	 * toString print details.
	 */
	private int m_iErr = -1;
	/**
	 * Counts parsed notes, not chart points: several notes on one day make a single point.
	 */
	private int m_iSize = 0;
	
	/**
	 * Raw records in input order; calc reads them by index, so same-day records must be adjacent
	 * to merge.
	 */
	private LinkedList<ObdNote> m_notes = null;

	/**
	 * The four lists below run in parallel with one entry per day group, so index i of each
	 * describes the same point.
	 */
	private LinkedList<Double> m_mileages = null;		//里程
	private LinkedList<Double> m_fuel = null;			//油耗
	private LinkedList<Double> m_100KmFuel = null;		//百公里油耗
	private LinkedList<String> m_labels = null;			//[日期]
	
	/**
	 * All maxima and steps stay -1 unless calc runs, which needs errorcode 0 and a non-empty data
	 * array.
	 */
	private double m_dAxisFuelMax = -1;		//油耗上限
	private double m_dAxisFuelStep = -1;	//油耗步数
	
	private double m_dAxisMileageMax = -1;	//里程上限
	private double m_dAxisMileageStep = -1;	//里程步数
	
	private double m_dAxis100KmFuelMax = -1;		//百公里油耗上限
	private double m_dAxis100KmFuelStep = -1;		//百公里油耗步数
	
	//构造函数
	public ChartData4ObdLine(String jsonStr){
		parser(jsonStr);
	}
	
	//访问器
	public int err(){
		return m_iErr;
	}
	public int size(){
		return m_iSize;
	}
	public double AxisFuelMax(){
		return m_dAxisFuelMax;
	}
	public double AxisFuelStep(){
		return m_dAxisFuelStep;
	}
	public double AxisMileageMax(){
		return m_dAxisMileageMax;
	}
	public double AxisMileageStep(){
		return m_dAxisMileageStep;
	}
	//构图要素
	public LinkedList<String> labels(){
		return m_labels;
	}
	public LinkedList<Double> mileages(){
		return m_mileages;
	}
	public LinkedList<Double> fuel(){
		return m_fuel;
	}
	public LinkedList<Double> fuel100Km(){
		return m_100KmFuel;
	}
	
	@Override
	public String toString(){
		// Always writes the error code, adds size only for error 0, and adds day rows and axis
		// values only when size is non-zero.
		String ret = "{\t";
		ret += "errorcode: " + m_iErr;

		if( 0 == m_iErr ){
			
			ret += ",\n";
			ret += "\t" + "size: " + m_iSize;
			
			if( 0 != m_iSize ){
				
				ret += ",\n";
				ret += "\tData:\n";
				ret += "\t {\n";
				
				int i = 0;
				// The loop stops one short of the list size so every row but the last ends with a
				// comma; the last row is written after it without one.
				for(/* */; i < m_mileages.size()-1; i++ ){
					ret += "\t\t" + m_labels.get(i);
					ret += ": {";
					ret += "mileage:" + new DecimalFormat("0.00").format(m_mileages.get(i));
					ret += ",\tfuel:" + new DecimalFormat("0.00").format(m_fuel.get(i));
					ret += ",\t100KmFuel:" + new DecimalFormat("0.00").format(m_100KmFuel.get(i));
					ret += "},\n";
				}
				
				ret += "\t\t" + m_labels.get(i);
				ret += ": {";
				ret += "mileage:" + new DecimalFormat("0.00").format(m_mileages.get(i));
				ret += ",\tfuel:" + new DecimalFormat("0.00").format(m_fuel.get(i));
				ret += ",\t100KmFuel:" + new DecimalFormat("0.00").format(m_100KmFuel.get(i));
				ret += "}\n";
				
				ret += "\tAxisFuelMax:" + m_dAxisFuelMax + ",  AxisFuelStep:" + m_dAxisFuelStep + ",\n";
				ret += "\tAxis100KmFuelMax:" + m_dAxis100KmFuelMax + ",  Axis100KmFuelStep:" + m_dAxis100KmFuelStep + ",\n";
				ret += "\tAxisMileageMax:" + m_dAxisMileageMax + ",  AxisMileageStep:" + m_dAxisMileageStep + "\n";
				ret += "\t }\n";
			}
		}
		ret += "}";
		return ret;
	}

	//初始化
	private void init(){
		// Gives fresh empty lists and -1 markers, so the accessors never return null after
		// construction.
		m_iErr = -1;
		m_iSize = 0;
		
		m_dAxisFuelMax = -1;
		m_dAxisFuelStep = -1;
		
		m_dAxisMileageMax = -1;
		m_dAxisMileageStep = -1;
		
		m_dAxis100KmFuelMax = -1;
		m_dAxis100KmFuelStep = -1;
		
		m_mileages = new LinkedList<Double>();
		m_fuel = new LinkedList<Double>();
		m_100KmFuel = new LinkedList<Double>();
		
		m_notes = new LinkedList<ObdNote>();
		m_labels = new LinkedList<String>();
	}
	
	//JSON数据解析
	private void parser( String jsonStr ){
		
		// Runs first so the lists are non-null and the markers reset on every return or exception
		// path below.
		init();
		
		try {
			//解析json数据
			JSONObject obj = new JSONObject(jsonStr);
			
			// errorcode
			if( obj.has( KEY_ERR ) ){
				// Without this key m_iErr stays -1 and the data array is ignored.
				m_iErr = obj.getInt(KEY_ERR);
			}
			
			if( 0 == m_iErr ){
				
				JSONArray data = null;
				if( obj.has( KEY_DATA ) ){
					data = obj.getJSONArray( KEY_DATA );
				}
				
				// A missing or empty data array leaves size 0 and no axis values.
				if( null == data || 0 == data.length() )
					return;
				
				for(int i = 0; i < data.length(); i++){
					ObdNote note = new ObdNote(data.getJSONObject(i));
					m_notes.add( note);
				}
				m_iSize = m_notes.size();
				
				//构图要素
				if( 0 != m_iSize ){
					// calc reads element 0 directly, so it needs at least one note.
					calc();
				}
			}
			
		} catch (JSONException e) {
			// A malformed string or element only prints the stack trace; fields keep whatever was
			// set before the failure.
			e.printStackTrace();
		}
		
	}
	
	//按日期汇总并计算坐标轴数据
	private void calc(){
		
		// The first note seeds the first day group's totals, so the loop starts at index 1.
		double mileage= Double.parseDouble( m_notes.get(0).Mileage() );
		double fuel = Double.parseDouble( m_notes.get(0).Fuel() );

		// Days are keyed by the first ten characters of TimeEnd, so every TimeEnd must be at least
		// that long.
		String lastTimeStr = m_notes.get(0).TimeEnd().substring(0, 10);	//日期
		double d100KmFuel = 0.0d;	//百公里油耗
		
		for( int i=1 ; i<m_notes.size() ; i++ ){
			
			String TimeEndStr = m_notes.get(i).TimeEnd().substring(0, 10);
			// Only adjacent notes merge: dates A, A, B, A give three points, A with two notes,
			// then B, then A again.
			if( lastTimeStr.equals(TimeEndStr) ){
				mileage += Double.parseDouble( m_notes.get(i).Mileage() );
				fuel += Double.parseDouble( m_notes.get(i).Fuel() );
			}
			else{
				// A date change closes the previous group, appending its label, totals and fuel /
				// mileage * 100, e.g. 6.4 over 80 gives 8.0; the totals then restart from the
				// current note.
				m_labels.add( Tools.shortDate( lastTimeStr ) );		//日期
				m_mileages.add(mileage);		//里程
				m_fuel.add(fuel);				//油量
				d100KmFuel = fuel / mileage * 100.0d;
				m_100KmFuel.add( d100KmFuel );	//百公里油耗

				mileage = Double.parseDouble( m_notes.get(i).Mileage() );
				fuel = Double.parseDouble( m_notes.get(i).Fuel() );
				
				lastTimeStr = TimeEndStr;
			}
			
			//统计上限
			if( m_dAxisMileageMax < mileage ){
				m_dAxisMileageMax = mileage;
			}
			if( m_dAxisFuelMax < fuel ){
				m_dAxisFuelMax = fuel;
			}
			// Zero mileage with non-zero fuel gives infinity, excluded here; 0/0 gives NaN, which
			// fails the comparison.
			if( m_dAxis100KmFuelMax < d100KmFuel && !Double.isInfinite(d100KmFuel) ){
				m_dAxis100KmFuelMax = d100KmFuel;
			}
		}
		
		// The last group meets no date change, so it is appended here; with a single note this is
		// the only point.
		m_labels.add( Tools.shortDate( lastTimeStr ) );			//日期
		m_mileages.add(mileage);		//里程
		m_fuel.add(fuel);			//油量
		d100KmFuel = fuel / mileage * 100.0d;
		m_100KmFuel.add( d100KmFuel );	//百公里油耗
		
		//统计上限
		if( m_dAxisMileageMax < mileage ){
			m_dAxisMileageMax = mileage;
		}
		// Step is the integer part of max/35 + 1, then max becomes 35 steps: 100 gives 3.857, step
		// 3, axis 105; 70 also gives step 3 and 105, so a non-negative maximum always sits below
		// the axis top.
		m_dAxisMileageStep = Double.valueOf( ( m_dAxisMileageMax / STEP_TOTAL + 1) ).intValue();	//向上扩大1步
		m_dAxisMileageMax = STEP_TOTAL * m_dAxisMileageStep;
		
		if( m_dAxisFuelMax < fuel ){
			m_dAxisFuelMax = fuel;
		}
		if( m_dAxis100KmFuelMax < d100KmFuel && !Double.isInfinite(d100KmFuel) ){
			m_dAxis100KmFuelMax = d100KmFuel;
		}
		//油耗、百公里油耗 由同一座标系统表达
		if( m_dAxisFuelMax < m_dAxis100KmFuelMax ){
			m_dAxisFuelMax = m_dAxis100KmFuelMax;
		}
		m_dAxis100KmFuelStep = Double.valueOf( ( m_dAxis100KmFuelMax / STEP_TOTAL + 1) ).intValue();	//向上扩大1步
		m_dAxis100KmFuelMax = STEP_TOTAL * m_dAxis100KmFuelStep;
		m_dAxisFuelStep = Double.valueOf( ( m_dAxisFuelMax / STEP_TOTAL + 1) ).intValue();	//向上扩大1步
		m_dAxisFuelMax = STEP_TOTAL * m_dAxisFuelStep;

	}
	
}
