/*
 * Turns accelerometer readings into shake-start and shake-stop callbacks. The constructor
 * registers at UI rate when the device has an accelerometer, and close is what unregisters it.
 */
package com.quaranix.trebel.utils.Sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Watches the accelerometer: a reading whose force beyond gravity exceeds the threshold (m/s^2)
 * starts a shake; the shake stops at the first calm reading once the gap (ms) has passed since
 * the last strong one.
 */
public class Shaker implements SensorEventListener {

	public interface Callback {
		void shakingStarted();

		void shakingStopped();
	}

	private final SensorManager m_SM_Manager;
	private final double m_d_Threshold;
	private final long m_l_Gap;
	private final Callback m_Callback;
	private boolean m_B_Shaking;
	private long m_l_LastShake;

	public Shaker(Context a_CNT_Context, double a_d_Threshold, long a_l_Gap, Callback a_Callback) {
		m_d_Threshold = a_d_Threshold;
		m_l_Gap = a_l_Gap;
		m_Callback = a_Callback;
		m_SM_Manager = (SensorManager) a_CNT_Context.getSystemService(Context.SENSOR_SERVICE);
		Sensor l_Sensor = m_SM_Manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Without an accelerometer nothing is registered and the callbacks never fire.
		if (l_Sensor != null)
			m_SM_Manager.registerListener(this, l_Sensor, SensorManager.SENSOR_DELAY_UI);
	}

	public void close() {
		m_SM_Manager.unregisterListener(this);
	}

	public void onSensorChanged(SensorEvent a_SE_Event) {
		float[] l_f_V = a_SE_Event.values;
		// The reading's magnitude minus standard gravity: a phone at rest reads about 9.81, so its
		// force is near 0, and a threshold of 5 needs a total over 14.81.
		double l_d_Force = Math.sqrt(l_f_V[0] * l_f_V[0] + l_f_V[1] * l_f_V[1] + l_f_V[2] * l_f_V[2]) - SensorManager.GRAVITY_EARTH;
		long l_l_Now = SystemClock.uptimeMillis();
		if (l_d_Force > m_d_Threshold) {
			// Every strong reading restarts the gap, so continued shaking keeps the shake going
			// and only a calm spell longer than the gap ends it.
			m_l_LastShake = l_l_Now;
			if (!m_B_Shaking) {
				m_B_Shaking = true;
				m_Callback.shakingStarted();
			}
		} else if (m_B_Shaking && l_l_Now - m_l_LastShake > m_l_Gap) {
			m_B_Shaking = false;
			m_Callback.shakingStopped();
		}
	}

	public void onAccuracyChanged(Sensor a_Sensor, int a_int_Accuracy) {
	}
}
