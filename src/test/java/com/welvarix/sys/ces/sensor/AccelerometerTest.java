/*
 * Robolectric test of Accelerometer.readSnapshot against a shadow accelerometer. When the shadow
 * manager makes listener registration fail, the snapshot must fall back to "0.0, 0.0, 0.0".
 * Otherwise a snapshot taken on another thread waits until the test sends an event, and returns
 * the three values. Afterwards the accelerometer must no longer be registered.
 */
package com.welvarix.sys.ces.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.eltavex.pick.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AccelerometerTest {

    @Test
    public void snapshotGivesTheReadingOrZerosWithoutOne() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(sensor);
        Accelerometer accelerometer = Accelerometer.getInstance(app);

        // The sensor refuses the listener: no reading arrives.
        sensors.setForceListenersToFail(true);
        assertEquals("0.0, 0.0, 0.0", accelerometer.readSnapshot());
        sensors.setForceListenersToFail(false);

        // The caller waits off the main thread while the sensor delivers a reading.
        FutureTask<String> snapshot = new FutureTask<>(accelerometer::readSnapshot);
        new Thread(snapshot).start();
        // Waits until the background read has registered its listener, so the event sent next has
        // a receiver and is not lost.
        assertTrue(TestSupport.waitFor(() -> sensors.hasListener(accelerometer)));
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[]{9.81f, 0.04f, 0f}).build());
        // The values 9.81, 0.04 and 0 come back as "9.8, 0.0, 0.0", one decimal each. The
        // five-second limit makes a read that never returns fail the test instead of hanging it.
        assertEquals("9.8, 0.0, 0.0", snapshot.get(5, TimeUnit.SECONDS));
        assertFalse(sensors.hasListener(accelerometer));
    }
}
