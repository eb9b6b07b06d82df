/*
 * One accelerometer entry kept by MovementDetector: its wall-clock time in milliseconds and its
 * magnitude change.
 */
package com.ixrerex.netswipe.sdk.device;

class MovementSample {
	final MovementDetector detector;
	public long timestamp = 0;
	public float magnitude = 0;
	
	public MovementSample (MovementDetector detector, long timestamp, float magnitude) {
		this.detector=detector;
		this.timestamp = timestamp;
		this.magnitude = magnitude;
	}
}
