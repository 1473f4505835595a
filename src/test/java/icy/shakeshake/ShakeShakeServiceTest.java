/*
 * Runs ShakeShakeService under Robolectric, feeding it accelerometer readings and, in one test, a
 * magnetometer reading. Its private soundPool is read by reflection to see which note files were
 * played. Each test waits for the service's nested threads before sending events, since the note
 * files and sounds must exist first. The tests cover how a shake peak picks a note by strength
 * band, broadcasts to the shake screen and optionally vibrates. They also cover the cases that
 * must stay silent: paused, destroyed, restarted without an intent, and below threshold. Finally
 * they cover removing gravity on a tilted phone and the 100 ms limit between notes.
 */
package icy.shakeshake;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import icy.shakeshake.settings.ExtraKeys;

// Instrumented, so that the service's System.currentTimeMillis() follows Robolectric's clock.
@Config(instrumentedPackages = "icy.shakeshake")
@RunWith(RobolectricTestRunner.class)
public class ShakeShakeServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the service with the intent ShakeShake sent, once its seven sounds are loaded. */
    private static ShakeShakeService start(Intent intent) throws InterruptedException {
        // create() followed by startCommand is the order the system uses, so extras are only read
        // in onStartCommand.
        ShakeShakeService service = Robolectric.buildService(ShakeShakeService.class, intent).create().startCommand(0, 1).get();
        // Joins every thread whose class is declared inside ShakeShakeService, which waits for
        // background loading to finish. Other threads are left alone.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getEnclosingClass() == ShakeShakeService.class) {
                thread.join();
            }
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        return service;
    }

    /**
     * Builds the start intent directly, with threshold 1.1 and sound type 1, instead of going
     * through the shake screen. The extra keys here are the same literals ShakeShakeTest reads
     * from the screen's intent.
     */
    private static ShakeShakeService start(boolean pause, boolean vibration) throws InterruptedException {
        ShakeShakeTest.addAccelerometer();
        return start(new Intent(RuntimeEnvironment.getApplication(), ShakeShakeService.class)
                .putExtra("isPause", pause).putExtra("isVibration", vibration)
                .putExtra("forceThresh", 1.1).putExtra("soundType", 1));
    }

    /** Sends accelerometer readings, 20 ms apart, whose force with gravity removed is each value. */
    private static void shake(float... forces) {
        // Along z only. For example, shake(0, 5, 0) sends z values of 9.8, 14.8 and 9.8 at 20, 40
        // and 60 ms.
        shakeAlong(0, 1, forces);
    }

    /** Sends readings of gravity plus each force, all along the unit direction (0, y, z). */
    private static void shakeAlong(float y, float z, float... forces) {
        SensorManager sensorManager = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Each reading advances the clock 20 ms, so a run of readings spans 20 ms times its
        // length.
        for (float force : forces) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0, (9.8f + force) * y, (9.8f + force) * z}).build());
        }
    }

    /**
     * Reflection ties the test to the private field name soundPool; renaming that field breaks
     * every test here.
     */
    private static ShadowSoundPool sounds(ShakeShakeService service) throws Exception {
        Field field = ShakeShakeService.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        return shadowOf((SoundPool) field.get(service));
    }

    private String note(int i) {
        return app.getFileStreamPath("mid" + i + ".mid").toString();
    }

    /**
     * Sums playbacks over mid0 to mid6, so a note played from the wrong band still counts toward
     * the total.
     */
    private int playedCount(ShadowSoundPool sounds) {
        int count = 0;
        for (int i = 0; i < 7; i++) {
            count += sounds.getPathPlaybacks(note(i)).size();
        }
        return count;
    }

    @Test
    public void shakePeakPlaysNoteAndFlashesShakeScreen() throws Exception {
        ShakeShake shake = ShakeShakeTest.openDrum().get();
        ShakeShakeService service = start(shadowOf(shake).getNextStartedService());

        // The files are read only after start returns, so the service must have written all seven
        // before its nested threads finish.
        byte[] notes = {60, 62, 64, 65, 67, 69, 71};
        for (int i = 0; i < 7; i++) {
            byte[] midi = Files.readAllBytes(new File(note(i)).toPath());
            assertEquals(41, midi.length);
            assertEquals(notes[i], midi[31]);
            assertEquals(notes[i], midi[35]);
            assertEquals(AppValue.SoundDrum, midi[24]);
        }

        // The background colour is taken before the shake, so any change afterwards can only come
        // from the broadcast.
        ColorDrawable background = (ColorDrawable) shake.findViewById(R.id.shake_bg2).getBackground();
        int before = background.getColor();
        // Threshold 1.1 gives bands 1.27 wide: a peak of 5 is the fourth note.
        shake(0, 5, 0);
        // Idling the main looper delivers the service's broadcast to ShakeShake, which changes the
        // background.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, playedCount(sounds(service)));
        assertTrue(sounds(service).wasPathPlayed(note(3)));
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        assertEquals(1, shadowOf(app).getBroadcastIntents().get(0).getIntExtra(ExtraKeys.KEY_SHAKE_VALUE, 0));
        assertNotEquals(before, background.getColor());
        // The drum intent carries isVibration false, so a played note must not vibrate.
        assertFalse(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
    }

    @Test
    public void peakVibratesWhenVibrationIsOn() throws Exception {
        ShakeShakeService service = start(false, true);
        // A peak of 3 clears the 1.1 threshold; with vibration on, one note plays and the vibrator
        // gets the pattern checked below.
        shake(0, 3, 0);
        assertEquals(1, playedCount(sounds(service)));
        assertArrayEquals(new long[]{100, 200, 0, 0}, shadowOf(app.getSystemService(Vibrator.class)).getPattern());
    }

    @Test
    public void peakWhilePausedOrBelowThresholdPlaysNothing() throws Exception {
        ShakeShakeService paused = start(true, false);
        // A destroyed service no longer hears the accelerometer.
        start(false, true).onDestroy();
        // A sticky restart brings no intent: the service waits, paused, for the shake screen.
        Robolectric.buildService(ShakeShakeService.class).create().get().onStartCommand(null, 0, 1);
        // Sent while the paused service, the destroyed one and the one restarted without an intent
        // are all registered; none of them may play.
        shake(0, 5, 0);
        // Both services hear the readings below.
        ShakeShakeService playing = start(false, false);
        // Peaks of 1.0 and 0.5 both stay under the 1.1 threshold, so even the running, unpaused
        // service stays silent.
        shake(0, 1.0f, 0, 0.5f, 0);
        assertEquals(0, playedCount(sounds(paused)));
        assertEquals(0, playedCount(sounds(playing)));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        // No pattern at all means no vibration happened, not even from the destroyed service that
        // had vibration on.
        assertNull(shadowOf(app.getSystemService(Vibrator.class)).getPattern());
    }

    @Test
    public void tiltedPhoneRemovesGravityAlongItsTilt() throws Exception {
        SensorManager sensorManager = app.getSystemService(SensorManager.class);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensorManager).addSensor(magnetometer);
        ShakeShakeService service = start(false, false);
        // The event goes only to the magnetometer's listeners and gives the service a field
        // reading, so it can work out the phone's tilt before the shake.
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(magnetometer, new float[]{0, 20, -40}).build(), magnetometer);
        // Tilted 45 degrees about x: a push of 5 along gravity leaves about 3.5 on z, the second note.
        shakeAlong((float) Math.sqrt(0.5), (float) Math.sqrt(0.5), 0, 5, 0);
        // A 5 m/s² push along tilted gravity leaves about 5 × 0.707 ≈ 3.54 on z. That gives (3.54
        // − 1.1) / 1.27 ≈ 1.9, which selects band 1.
        assertEquals(1, playedCount(sounds(service)));
        assertTrue(sounds(service).wasPathPlayed(note(1)));
    }

    @Test
    public void strengthBandsPickNotesAtMostOnePer100Ms() throws Exception {
        ShakeShakeService service = start(false, false);
        ShadowSoundPool sounds = sounds(service);
        // Splits the range from the threshold up to 10 into seven equal bands: (10 − 1.1) / 7 ≈
        // 1.271.
        float scale = (10 - 1.1f) / 7;
        for (int band = 0; band < 7; band++) {
            // 150 ms clears the 100 ms gap, so each call in the loop is allowed to play.
            ShadowSystemClock.advanceBy(Duration.ofMillis(150));
            // Adding 0.01 puts the value just inside band b. For example, band 2 gets 1.1 + 2.542
            // + 0.01 = 3.652, which plays mid2.
            service.playNoteFor(1.1f + band * scale + 0.01f);
            assertEquals(1, sounds.getPathPlaybacks(note(band)).size());
        }
        // Comes right after the last loop call with no time passing, so it is suppressed even
        // though 30 is far above threshold.
        service.playNoteFor(30);
        assertEquals(1, sounds.getPathPlaybacks(note(6)).size());
        // After 101 ms the same call plays again. Values above the top band map to the last note,
        // mid6.
        ShadowSystemClock.advanceBy(Duration.ofMillis(101));
        service.playNoteFor(30);
        assertEquals(2, sounds.getPathPlaybacks(note(6)).size());
    }
}
