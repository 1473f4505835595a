/*
 * Turns device shakes into notes. The sensor listener keeps the latest accelerometer and
 * magnetometer readings and derives azimuth, pitch and roll from them. Unless paused, it calls
 * computeMotion, which removes a rotated gravity vector and feeds the dominant axis into
 * detectShake. A peak above forceThreshold goes to playAndVibrate and playNoteFor, which picks one
 * of seven pitches by strength, plays it from the SoundPool and broadcasts ExtraKeys.ACTION_SHAKE.
 * Settings arrive through onStartCommand, and each command rebuilds the pool by writing seven
 * one-note MIDI files and loading them on a background thread.
 */
package icy.shakeshake;

import android.app.Service;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import icy.shakeshake.midi.MidiWriter;
import icy.shakeshake.settings.ExtraKeys;

public class ShakeShakeService extends Service {
    /**
     * Last accelerometer reading, refreshed at most about every 5 ms; used together with
     * geomagnetic to build the rotation matrix.
     */
    float[] gravity = new float[3];
    float[] geomagnetic = new float[3];
    long lastSensorTime = 0;
    /**
     * Gravity at rest in world coordinates: 9.8 along z and nothing along x and y.
     */
    private float baseX = 0;
    private float baseY = 0;
    private float baseZ = 9.8f;
    SensorManager sensorManager;
    /**
     * Starts true, so no shakes are handled until the first start command sets it.
     */
    private boolean isPaused = true;
    private float[] lastValues = {0, 0, 0};
    private float sampleX = 0;
    private float sampleY = 0;
    private float sampleZ = 0;
    private float sampleA = 0;
    private float sampleB = 0;
    private float sampleC = 0;
    private int mode = 1;
    private long startTime = 0;
    private long endTime = 0;
    private float accelX;
    private float accelY;
    private float accelZ;
    private long serviceStartTime;
    private float pitch;
    private float roll;
    private Sensor accelerometer;
    private float azimuth;
    private Vibrator vibrator;

    private MidiWriter[] midiWriters;
    private byte[] notes;
    private byte program = 1;
    private ArrayList<DataCell> recentForces;
    private ArrayList<DataCell> recentPeaks;
    private DataCell lastSample;
    private ArrayList<DataCell> recentSamples;
    private ArrayList<Point> points;

    final String tag = "ICY";
    /**
     * Minimum gap in milliseconds between played notes; peaks that arrive sooner are dropped.
     */
    private int minIntervalMs = 100;
    private long lastPlayMillis = 0;
    private int soundType = 22;
    /**
     * Maps note slots 0 to 6 to SoundPool sample ids; a slot holds -1 until the background load
     * returns its id.
     */
    private HashMap<Integer, Integer> soundIds;
    private Boolean vibrateEnabled = false;
    private double forceThreshold = 1.1;
    int volume = 50;
    private SoundPool soundPool = null;


    SensorEventListener sensorListener = new SensorEventListener()
    {
        public void onAccuracyChanged(Sensor sensor, int accuracy) { }

        public void onSensorChanged(SensorEvent event) {
            final Sensor sensor = event.sensor;
            if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                long acc_time = System.currentTimeMillis();
                // lastSensorTime starts at 0, so the first event always passes; the > 5 test also
                // keeps length, the divisor below, above zero, and readings within 5 ms leave
                // gravity unchanged.
                if ((acc_time - lastSensorTime) > 5) {
                    long length = acc_time - lastSensorTime;
                    lastSensorTime = acc_time;
                    float diff = gravity[0] + gravity[1] + gravity[2] - event.values[0] - event.values[1] - event.values[2];
                    float speed = Math.abs(diff)/length * 10000;

                    if (speed > 350) {
                        String msg = String.format("shake detected");
                    }

                    gravity[0] = event.values[0];
                    gravity[1] = event.values[1];
                    gravity[2] = event.values[2];

                }

                // Unlike gravity, the raw acceleration is taken from every accelerometer event.
                accelX = event.values[0];
                accelY = event.values[1];
                accelZ = event.values[2];

            }
            else {
                // Any event that is not from the accelerometer is treated as magnetic, since
                // onCreate registers only the accelerometer and the magnetic field sensor.
                geomagnetic[0] = event.values[0];
                geomagnetic[1] = event.values[1];
                geomagnetic[2] = event.values[2];
            }
            float[] I = new float[16];
            float[] R = new float[16];
            // Orientation is recomputed on every event from either sensor, using the latest pair
            // of readings.
            SensorManager.getRotationMatrix(R, I, gravity, geomagnetic);
            float[] values = new float[3];
            SensorManager.getOrientation(R, values);
            azimuth = values[0];
            pitch = values[1];
            roll = values[2];

            if (!isPaused) {
                computeMotion();
            }
        }
    };


    private void initSounds() {
        if (soundPool != null) {
            soundPool.release();
        }

        // SoundPool.Builder exists from API 21 on; older devices use the constructor with the same
        // 20-stream limit on the music stream.
        if (Build.VERSION.SDK_INT >= 21 ) {
            SoundPool.Builder builder= new SoundPool.Builder();
            builder.setMaxStreams(20);
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attrBuilder.build());
            soundPool= builder.build();
        } else {
            soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 80);
        }
        soundIds = new HashMap<Integer, Integer> ();
        // Every slot starts at -1, which playNoteFor treats as not loaded, so a note is skipped
        // until its sample is ready.
        for (int i=0; i<7; ++i) {
            soundIds.put(i,-1);
        }

        program = (byte) soundType;


        midiWriters = new MidiWriter[7];
        // Write one MIDI file per note, then load them all into the sound pool
        new Thread() {
            public void run() {
                try {
                    for (int i = 0; i < 7; ++i) {
                        midiWriters[i] = new MidiWriter();
                        // Slot i uses pitch notes[i]. soundType reaches the file as its program.
                        midiWriters[i].setNote((byte) 0, (byte) 96, notes[i], (byte) 30, program);
                        // Each slot overwrites its own private file, mid0.mid to mid6.mid, so a
                        // new start command replaces the previous instrument's files.
                        FileOutputStream fos = openFileOutput("mid" + i + ".mid", MODE_PRIVATE);
                        try {
                            fos.write(midiWriters[i].toByteArray());
                        } finally {
                            fos.close();
                        }
                    }
                } catch (Exception e) {
                }

                // Loading runs even when writing failed; SoundPool.load returns the sample id
                // right away while decoding goes on, and that id replaces the -1.
                for (int i=0; i<7; ++i) {
                    soundIds.put(i, soundPool.load(getFileStreamPath("mid" + i + ".mid").toString(), 1));
                }
            }
        }.start();
    }


    /**
     * Starts far below any reading, so the first sample counts as rising.
     */
    private double lastForce = -100;
    private Boolean forceAbove = false;
    // Plays a note when the force passes a peak above the threshold
    private void detectShake(double force) {
        // With a threshold of 3.1, readings 2.0, 3.5 and 3.0 rise and then fall, so at 3.0 the
        // previous value 3.5 is a peak above 3.1 and is played; equal consecutive readings neither
        // change the rising flag nor play anything.
        if (force > lastForce)
        {
            forceAbove = true;
        }
        else if (force < lastForce)
        {
            if (forceAbove)
            {
                if (lastForce > forceThreshold) {
                    playAndVibrate((float) lastForce, 1);
                }
            }
            forceAbove = false;
        }
        lastForce = force;
    }


    private void playAndVibrate(float intensity, float duration) {
        playNoteFor(intensity);
        if (vibrateEnabled) {
            // Off and on times: wait 100 ms, then vibrate for 200 ms; repeat index -1 plays the
            // pattern once.
            long pattern[] = {100, 200, 0, 0};
            vibrator.vibrate(pattern, -1);
        }
    }

    private void sendShakeBroadcast(int duration) {
        Intent i = new Intent(ExtraKeys.ACTION_SHAKE);
        i.putExtra(ExtraKeys.KEY_SHAKE_VALUE, duration);
        this.sendBroadcast(i);
    }

    // Rotates the gravity vector into device coordinates and removes it from the acceleration
    private void computeMotion() {
        double x, y, z;

        // With baseX and baseY at zero, tiltedX and tiltedY1 are zero and only baseZ contributes;
        // lying flat, pitch and roll are 0, so tiltedZ2 is 9.8 and a resting z reading of 9.8
        // leaves z at 0.
        double tiltedX = baseX * Math.cos(azimuth) - baseY * Math.sin(azimuth);
        double tiltedY1 = baseX * Math.sin(azimuth) + baseY * Math.cos(azimuth);
        double tiltedZ1 = baseZ;

        double tiltedY = Math.cos(pitch) * tiltedY1 - Math.sin(pitch) * tiltedZ1;
        double tiltedZ = tiltedY1 * Math.sin(pitch) + tiltedZ1 * Math.cos(pitch);

        double tiltedX2 = tiltedX * Math.cos(roll) + tiltedZ * Math.sin(roll);
        double tiltedZ2 = tiltedZ * Math.cos(roll) - tiltedX * Math.sin(roll);

        x = accelX + tiltedX2;
        y = accelY - tiltedY;
        z = accelZ - tiltedZ2;

        // Only z and x compete, and z wins ties; the signed value is passed, so detectShake
        // follows its rises and falls.
        detectShake((Math.abs(z) >= Math.abs(x)) ? z : x);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        Log.d(tag + "S", "service created-------------");
        AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A muted music stream is raised to a third of its maximum, for example 5 when the maximum
        // is 15, with the system volume UI shown, and volume is then read again.
        if (volume == 0) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 3, AudioManager.FLAG_SHOW_UI);
        }
        volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Both sensors use SENSOR_DELAY_GAME and share one listener, which onDestroy unregisters
        // from both.
        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);

        recentForces = new ArrayList<>();
        recentPeaks = new ArrayList<>();
        recentSamples = new ArrayList<>();
        lastSample = new DataCell(0f,0f,0f, System.currentTimeMillis());

        vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        points = new ArrayList<>();

        // Seven ascending pitches, one per slot; initSounds reads them, so they must be set before
        // the first start command arrives.
        notes = new byte[]{60,62,64,65,67,69,71};

        super.onCreate();
    }

    public void onDestroy() {

        super.onDestroy();
        sensorManager.unregisterListener(sensorListener);
        if (soundPool!=null) {
            soundPool.release();
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart brings no intent: the service stays paused until ShakeShake sends one.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        isPaused = intent.getBooleanExtra("isPause", false);
        vibrateEnabled = intent.getBooleanExtra("isVibration", false);
        soundType = intent.getIntExtra("soundType", AppValue.SoundPiano);
        // 2.1 is used only when the intent carries no threshold.
        forceThreshold = intent.getDoubleExtra("forceThresh", 2.1);

        serviceStartTime = System.currentTimeMillis();

        // Rebuilt on every start command, so each settings change rewrites and reloads all seven
        // samples.
        initSounds();
        return super.onStartCommand(intent, flags, startId);
    }

    public void playNoteFor(float intensity) {
        int noteId = 0;
        float threshold = (float) forceThreshold;
        // The range from the threshold up to 10 is split into seven equal bands. With threshold
        // 3.1, scale is 0.9857, so an intensity of 5.0 gives (5.0 - 3.1) / 0.9857 = 1.93, which is
        // note 1, and anything from about 9.01 up is note 6. An intensity below the threshold
        // keeps note 0.
        float scale = (10 - threshold) / 7;
        if (intensity >= threshold && intensity < threshold + scale) {
            noteId = 0;
        }
        else if (intensity >= threshold + scale && intensity < threshold + 2*scale) {
            noteId = 1;
        }
        else if (intensity >= threshold + 2*scale && intensity < threshold + 3*scale) {
            noteId = 2;
        }
        else if (intensity >= threshold + 3*scale && intensity < threshold + 4*scale) {
            noteId = 3;
        }
        else if (intensity >= threshold + 4*scale&& intensity < threshold + 5*scale) {
            noteId = 4;
        }
        else if (intensity >= threshold + 5*scale&& intensity < threshold + 6*scale) {
            noteId = 5;
        }
        else if (intensity >= threshold + 6*scale) {
            noteId = 6;
        }

        long newPlayMillis = System.currentTimeMillis();
        // Slots 0 to 6 are always keys, so the time gap decides; when it passes, the time is
        // recorded and the broadcast is sent even if the sample is still -1 and nothing sounds.
        if (newPlayMillis - lastPlayMillis > minIntervalMs && soundIds.containsKey(noteId)) {
            if (soundIds.get(noteId)>0) {
                // volume is used for both the left and right channels, with priority 1, no loop
                // and normal rate.
                soundPool.play(soundIds.get(noteId), volume, volume, 1, 0, 1f);
            }

            lastPlayMillis = newPlayMillis;
            sendShakeBroadcast(1);
        }
    }

}
