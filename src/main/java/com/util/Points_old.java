/*
 * Holds a playback query result: an error code, an array of track points and a playback type that
 * starts at 1.
 */
package com.util;

public class Points_old {
	private String errorcode;
	private PlaybackPoint_old[] data;
	private int pbtype = 1;

	public void setPbtype(int pbtype) {
		this.pbtype = pbtype;
	}

	public String getErrorcode() {
		return errorcode;
	}

	public PlaybackPoint_old[] getData() {
		return data;
	}

	public int getPbtype() {
		return pbtype;
	}

	@Override
	public String toString() {
		return "Points [errorcode=" + errorcode + ", data=" + data + ", pbtype=" + pbtype + "]";
	}

}
