/*
 * Holds a playback result: an error code string, a playback type and an array of points. Only
 * pbtype has a setter here, and toString prints the array reference rather than its points.
 */
package com.util;

public class Points {

	private String errorcode;
	private int pbtype;
	private PlaybackPoint[] data;
	public void setPbtype(int pbtype) {
		this.pbtype = pbtype;
	}
	public String getErrorcode() {
		return errorcode;
	}
	
	public PlaybackPoint[] getData() {
		return data;
	}
	
	public int getPbtype() {
		return pbtype;
	}
	
	@Override
	public String toString() {
		return "Points [errorcode=" + errorcode + ", data=" + data + ", pbtype=" + pbtype
				+ "]";
	}
	
}
