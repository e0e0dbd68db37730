/*
 * Holds one command record (number, parameter string, time and push flag); getPar pulls the
 * parameter list out of the raw string.
 */
package com.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class cmd_arr {
	private String cmdNo;
	private String par;
	private long time;	
	private boolean isPush;
	
	public cmd_arr(String cmdNo,String par,long time,boolean isPush){	
		this.cmdNo=cmdNo;
		this.par=par;
		this.time=time;
		this.isPush=isPush;
	}
	public void setCmdNo(String cmdNo){
		this.cmdNo=cmdNo;
	}
	public void setPar(String par){
		this.par = par;
	}
	public void setTime(long time){
		this.time = time;
	}
	public void setIsPush(boolean isPush){
		this.isPush = isPush;
	}
	public String getCmdNo(){
		return this.cmdNo;
	}
	public String[] getPar(){
			// The lookbehinds take everything after the first comma and drop trailing # marks, so
			// "33,a,b#" gives "a,b", which cmdNo 33 then splits into [a, b]. Without a comma the
			// result stays one empty string. par must not be null, because matcher rejects it.
			String pa	= "(?<=,).*(?<!#)";
			Pattern pp	= Pattern.compile(pa);
			Matcher mm	= pp.matcher(par);
			String[] par_str = {""};
			int i=0;
			if(mm.find()){
				 par_str[i] = mm.group();
				 i++;
			}
			if("33".equals(cmdNo)){
				return par_str[0].split(",");
			}else {
				return par_str;
			}
	}
	public String[] getParOne(){
		String[] par_str = {par};
		return par_str;
	}
	public String[] getParTwo(){
		String[] par_str = {par};
		return par_str;
	}
	public long getTime(){
		return this.time;
	}
	public boolean getIsPush(){
		return this.isPush;
	}
	public String getCmdArr(){
		return "["+cmdNo+","+par+","+time+","+isPush+"]";
	}
}
