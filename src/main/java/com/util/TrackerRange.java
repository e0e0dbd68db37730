/*
 * Holds one playback track segment: the start and end indices, the two PlaybackPoint endpoints and
 * the mileage. It is filled either through the paired getter/setter methods or from a Rhino
 * NativeObject.
 */
package com.util;

import org.mozilla.javascript.NativeObject;

public class TrackerRange {
	private int start_index;
	private int end_index;
	private PlaybackPoint start_tr;
	private PlaybackPoint end_tr;
	private double mileage;

	public TrackerRange() {
		start_tr=null;
		end_tr=null;
		start_index=0;
		end_index=0;
		mileage=0.0;
	}
	
	public int startIndex() { return this.start_index; }
	public void startIndex(int v) { this.start_index=v; }

	public int endIndex() { return this.end_index; }
	public void enIndex(int v) { this.end_index=v; }

	public PlaybackPoint startTr() { return this.start_tr; }
	public void startTr(PlaybackPoint v) { this.start_tr=v; }

	public PlaybackPoint endTr() { return this.end_tr; }
	public void endTr(PlaybackPoint v) { this.end_tr=v; }

	public double mileage() { return this.mileage; }
	public void mileage(double v) { this.mileage=v; }

	/**
	 * Rhino returns JavaScript numbers as Double, so indices are truncated with intValue; a
	 * missing numeric key throws on unboxing.
	 */
	public TrackerRange(NativeObject obj) {
		start_tr=new PlaybackPoint((NativeObject)obj.get("start_tr"));
		end_tr=new PlaybackPoint((NativeObject)obj.get("end_tr"));
		start_index=((Double)obj.get("start_index")).intValue();
		end_index=((Double)obj.get("end_index")).intValue();
		mileage=((Double)obj.get("mileage")).doubleValue();
	}
	
}
