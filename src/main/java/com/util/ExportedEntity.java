/*
 * A plain data holder for one device's exported temperature and humidity summary: model, IMEI,
 * min/max/average readings, alarm limits, time range, record count, temperature unit and a list of
 * Track entries. Four boolean flags say which series are shown. Readings and the other values are
 * kept as strings. The getters for the min, max and average readings add a unit suffix to what was
 * stored. All other accessors read and write the stored field directly.
 */
package com.util;

import java.util.List;

public class ExportedEntity {

	/**
	 * All four display flags start true, so every series is shown unless a caller turns it off
	 * with its setter.
	 */
	private boolean temperatureShow = true,humidityShow = true,tmp1Show = true,lightShow = true;
	
	/**设备型号*/
	private String devModel;
	/**设备IMEI*/
	private String devImei;
	/**最高温度*/
	private String TempMax;
	/**最高湿度*/
	private String HumidityMax;
	/**最小湿度*/
	private String HumidityMin;
	/**最小温度*/
	private String TempMin;
	/**平均温度*/
	private String TempAverage;
	/**平均湿度*/
	private String HumidityAverage;
	/**温度超上限*/
	private String TempAlarmUp;
	/**温度超下限*/
	private String TempAlarmLow;
	/**湿度超下限*/
	private String HumidityAlarmLow;
	/**湿度超上限*/
	private String HumidityAlarmUp;
	/**开始时间*/
	private String startTime;
	/**结束时间*/
	private String EndTime;
	/**数据条数*/
	private String DataCount;
	/**温度单位*/
	private String TempUnit;
	
	/**
	 * The list is stored by reference as passed to the constructor or setTracks; it is not copied,
	 * so later changes to the caller's list show up here.
	 */
	private List<Track> tracks;
	
	public boolean isTemperatureShow() {
		return temperatureShow;
	}

	public void setTemperatureShow(boolean temperatureShow) {
		this.temperatureShow = temperatureShow;
	}

	public boolean isHumidityShow() {
		return humidityShow;
	}

	public void setHumidityShow(boolean humidityShow) {
		this.humidityShow = humidityShow;
	}

	public boolean isTmp1Show() {
		return tmp1Show;
	}

	public void setTmp1Show(boolean tmp1Show) {
		this.tmp1Show = tmp1Show;
	}

	public boolean isLightShow() {
		return lightShow;
	}

	public void setLightShow(boolean lightShow) {
		this.lightShow = lightShow;
	}

	/**
	 * Leaves every field null except the four display flags.
	 */
	public ExportedEntity() {
		super();
	}

	/**
	 * Parameters are all strings in a fixed order (model, IMEI, tempMax, humidityMax, humidityMin,
	 * tempMin, tempAverage, humidityAverage, startTime, endTime, dataCount, tempUnit), so swapping
	 * two arguments still compiles. Check call sites against this order.
	 */
	public ExportedEntity(String devModel, String devImei, String tempMax, String humidityMax, String humidityMin, String tempMin, String tempAverage, String humidityAverage, String startTime, String endTime, String dataCount, String tempUnit,List<Track> tracks) {
		super();
		this.devModel = devModel;
		this.devImei = devImei;
		TempMax = tempMax;
		HumidityMax = humidityMax;
		HumidityMin = humidityMin;
		TempMin = tempMin;
		TempAverage = tempAverage;
		HumidityAverage = humidityAverage;
		TempAlarmUp = TempAlarmUp;
		TempAlarmLow = TempAlarmLow;
		HumidityAlarmLow = HumidityAlarmLow;
		HumidityAlarmUp = HumidityAlarmUp;
		this.startTime = startTime;
		EndTime = endTime;
		DataCount = dataCount;
		TempUnit = tempUnit;
		this.tracks = tracks;
	}
	public String getDevModel() {
		return devModel;
	}
	public void setDevModel(String devModel) {
		this.devModel = devModel;
	}
	public String getDevImei() {
		return devImei;
	}
	public void setDevImei(String devImei) {
		this.devImei = devImei;
	}
	/**
	 * Returns the stored value plus " ℃". For example, setTempMax("25.3") gives "25.3 ℃", and an
	 * unset field gives "null ℃". The suffix is fixed and does not look at TempUnit. Passing a
	 * getter's result back into the setter stores the suffix, and the next get adds it a second
	 * time.
	 */
	public String getTempMax() {
		return TempMax + " ℃";
	}
	public void setTempMax(String tempMax) {
		TempMax = tempMax;
	}
	/**
	 * Same pattern as getTempMax, with " %RH" added. For example, a stored "60" comes back as "60
	 * %RH".
	 */
	public String getHumidityMax() {
		return HumidityMax + " %RH";
	}
	public void setHumidityMax(String humidityMax) {
		HumidityMax = humidityMax;
	}
	public String getHumidityMin() {
		return HumidityMin + " %RH";
	}
	public void setHumidityMin(String humidityMin) {
		HumidityMin = humidityMin;
	}
	public String getTempMin() {
		return TempMin + " ℃";
	}
	public void setTempMin(String tempMin) {
		TempMin = tempMin;
	}
	public String getTempAverage() {
		return TempAverage + " ℃";
	}
	public void setTempAverage(String tempAverage) {
		TempAverage = tempAverage;
	}
	public String getHumidityAverage() {
		return HumidityAverage + " %RH";
	}
	public void setHumidityAverage(String humidityAverage) {
		HumidityAverage = humidityAverage;
	}
	/**
	 * Unlike the reading getters, the alarm-limit getters return the stored string with no unit
	 * added.
	 */
	public String getTempAlarmUp() {
		return TempAlarmUp;
	}
	public void setTempAlarmUp(String tempAlarmUp) {
		TempAlarmUp = tempAlarmUp;
	}
	public String getTempAlarmLow() {
		return TempAlarmLow;
	}
	public void setTempAlarmLow(String tempAlarmLow) {
		TempAlarmLow = tempAlarmLow;
	}
	public String getHumidityAlarmLow() {
		return HumidityAlarmLow;
	}
	public void setHumidityAlarmLow(String humidityAlarmLow) {
		HumidityAlarmLow = humidityAlarmLow;
	}
	public String getHumidityAlarmUp() {
		return HumidityAlarmUp;
	}
	public void setHumidityAlarmUp(String humidityAlarmUp) {
		HumidityAlarmUp = humidityAlarmUp;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return EndTime;
	}
	public void setEndTime(String endTime) {
		EndTime = endTime;
	}
	public String getDataCount() {
		return DataCount;
	}
	public void setDataCount(String dataCount) {
		DataCount = dataCount;
	}
	/**
	 * Stored for callers to read. None of the suffixing getters above use it.
	 */
	public String getTempUnit() {
		return TempUnit;
	}
	public void setTempUnit(String tempUnit) {
		TempUnit = tempUnit;
	}
	public List<Track> getTracks() {
		return tracks;
	}
	public void setTracks(List<Track> tracks) {
		this.tracks = tracks;
	}
	

	
}
