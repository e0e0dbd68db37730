/*
 * Holds five strings (behavior, imei, orderid, ttime, target) with getters and setters. The only
 * way to build one is the all-arguments constructor.
 */
package com.util;

public class Filt {

	private String behavior;
	private String imei;
	private String orderid;
	private String ttime;
	private String target;
	
	
	/**
	 * All five parameters are strings, so the argument order at call sites is not checked by the
	 * compiler. Swapping two of them still compiles.
	 */
	public Filt(String behavior, String imei, String orderid, String ttime, String target) {
		super();
		this.behavior = behavior;
		this.imei = imei;
		this.orderid = orderid;
		this.ttime = ttime;
		this.target = target;
	}



	public String getBehavior() {
		return behavior;
	}
	public void setBehavior(String behavior) {
		this.behavior = behavior;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public String getTtime() {
		return ttime;
	}
	public void setTtime(String ttime) {
		this.ttime = ttime;
	}
	public String getTarget() {
		return target;
	}
	public void setTarget(String target) {
		this.target = target;
	}
	
	
	
}
