/*
 * Drives Shaker with synthetic accelerometer readings through Robolectric's shadow sensor manager
 * and counts the start and stop callbacks, with the test itself as the callback. Only z carries
 * the reading. The later helper advances the main looper's clock between readings, which is how
 * the time gap is measured.
 */
package com.quaranix.trebel.utils.Sensors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShakerTest implements Shaker.Callback {

	private int m_int_Started;
	private int m_int_Stopped;
	private SensorManager m_SM_Manager;
	private Sensor m_Sensor;

	public void shakingStarted() {
		m_int_Started++;
	}

	public void shakingStopped() {
		m_int_Stopped++;
	}

	@Test
	public void startsOverTheThresholdAndStopsAfterTheGap() {
		m_SM_Manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		m_Sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(m_SM_Manager).addSensor(m_Sensor);
		// Threshold 2.5 and gap 2000 ms; the instance is not kept, because the test reaches it
		// only through events sent to the manager's listeners.
		new Shaker(RuntimeEnvironment.getApplication(), 2.5d, 2000, this);

		// 2 m/s^2 beyond gravity is under the threshold of 2.5
		send(SensorManager.GRAVITY_EARTH + 2f);
		assertEquals(0, m_int_Started);
		// Two strong readings in a row must still give a single start, not one per reading.
		send(SensorManager.GRAVITY_EARTH + 3f);
		send(SensorManager.GRAVITY_EARTH + 3f);
		assertEquals(1, m_int_Started);

		// calm, but within the gap of the last strong reading
		later(1500);
		send(SensorManager.GRAVITY_EARTH);
		assertEquals(0, m_int_Stopped);
		// 1500 + 1000 = 2500 ms after the last strong reading, past the 2000 ms gap; the second
		// calm reading must not add a second stop.
		later(1000);
		send(SensorManager.GRAVITY_EARTH);
		send(SensorManager.GRAVITY_EARTH);
		assertEquals(1, m_int_Stopped);
		assertEquals(1, m_int_Started);
	}

	private void send(float a_f_Z) {
		shadowOf(m_SM_Manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(m_Sensor)
				.setValues(new float[] { 0f, 0f, a_f_Z }).build());
	}

	private static void later(int a_int_Millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(a_int_Millis));
	}
}
