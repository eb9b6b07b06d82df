/*
 * Estimates from accelerometer readings whether the device is held still. The constructor
 * registers for the default accelerometer. onSensorChanged stores how much the scaled acceleration
 * magnitude changed since the previous reading and keeps the newest 20 of these. isStill averages
 * the ones from the last 1.2 seconds. Without an accelerometer the device always counts as still,
 * and stop unregisters the listener.
 */
package com.ixrerex.netswipe.sdk.device;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.ixrerex.netswipe.sdk.log.Logger;

import java.util.Stack;

public class MovementDetector implements SensorEventListener {

	private float lastMagnitude = 0f;
	private SensorManager sensorManager = null;
	/**
	 * Holds up to 20 MovementSample entries, oldest at index 0. It is used as a list: old entries
	 * are removed from the front.
	 */
	private Stack samples = null;
	private Sensor accelerometer = null;

	public MovementDetector(SensorManager sensorManager) {

		this.sensorManager = sensorManager;

		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (accelerometer != null) {
			this.sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		}
		samples = new Stack();
	}

	public void stop() {
		if (accelerometer != null) {
			sensorManager.unregisterListener(this);
		}
		sensorManager = null;
	}
	
	public boolean isStill() {
		if (accelerometer == null) {
			return true;
		}

		long now = System.currentTimeMillis();
		float sum = 0;
		int c = 0;
		int l = samples.size();
		for (int i = 0; i < l; i++) {
			MovementSample sample = (MovementSample)samples.get(i);
			if (sample != null && now - sample.timestamp < 1200) { // last 1.2 seconds
				c++;
				sum += sample.magnitude;
			}
		}
		
		// With no recent samples, for example before the sensor has reported, the device counts as
		// still.
		if (c == 0) {
			return true;
		}
		
		float average = sum / c;
		Logger.debug("DeviceMovementManager", "average: " + average);
		// The threshold uses the ×10 units from onSensorChanged, so it means an average change
		// under 0.15 m/s² between readings.
		if (average < 1.5f) {
			return true;
		}
		
		return false;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			// This is the magnitude in m/s² times 10. At rest gravity alone gives about 98, which
			// is why only the change between readings is stored.
			float magnitude = (float) Math.sqrt(x * x + y * y + z * z) * 10;
			// The first reading has nothing to compare with, so its delta is 0.
			float delta = lastMagnitude == 0f ? 0f : Math.abs(lastMagnitude - magnitude);
			samples.add(new MovementSample(this, System.currentTimeMillis(), delta));
			// Drops the oldest sample, keeping at most 20.
			if (samples.size() > 20) {
				samples.remove(0);
			}
			lastMagnitude = magnitude;
		}
	}
	
}
