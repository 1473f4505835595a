/*
 * Checks that AjustAccelerate listens to the sensors only after its button is pressed, and that
 * later accelerometer readings move its progress bar. The clock is advanced by hand between
 * readings because the bar accepts a reading only when more than 100 ms have passed since the last
 * one it took.
 */
package icy.shakeshake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

// Instrumented, so that the screen's System.currentTimeMillis() follows Robolectric's clock.
@Config(instrumentedPackages = "icy.shakeshake")
@RunWith(RobolectricTestRunner.class)
public class AjustAccelerateTest {
    @Test
    public void buttonRegistersSensorsAndReadingsMoveTheBar() {
        SensorManager sensorManager = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // Shadow sensors must be added to the manager, or the screen would find no accelerometer
        // or magnetometer to register.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensorManager).addSensor(accelerometer);
        shadowOf(sensorManager).addSensor(magnetometer);
        AjustAccelerate ajust = Robolectric.buildActivity(AjustAccelerate.class).create().get();
        // Right after creation the screen holds no listener; registration is tied to the button.
        assertFalse(shadowOf(sensorManager).hasListener(ajust.Accelistener));
        ajust.findViewById(R.id.ajust_bt).performClick();
        assertTrue(shadowOf(sensorManager).hasListener(ajust.Accelistener, accelerometer));
        assertTrue(shadowOf(sensorManager).hasListener(ajust.Accelistener, magnetometer));

        // The magnetometer reading goes first, so a field value is already known when the
        // accelerometer readings arrive.
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(magnetometer, new float[]{20, 0, -40}).build());
        // 60 ms apart: the bar takes only readings more than 100 ms after the last one it took.
        float[][] readings = {{1, 2, 6}, {3, 1, 9}, {0, 9, 2}, {5, 5, 5}, {-4, 1, 12}, {2, 2, 2}};
        // With 60 ms between readings, the six readings land at 60, 120, 180, 240, 300 and 360 ms.
        // The 100 ms gate decides which of them reach the bar, so changing the step changes the
        // expected progress.
        for (float[] reading : readings) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(60));
            shadowOf(sensorManager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, reading).build());
        }
        assertEquals(9, ((ProgressBar) ajust.findViewById(R.id.ajust_pb)).getProgress());
    }
}
