/*
 * Hosts the shake-to-play screen and keeps the user's settings in fields: pause flag, vibration,
 * force threshold and instrument. restartService sends these settings to ShakeShakeService.
 * onResume calls it, and so do the OK buttons of the vibration and threshold dialogs. The service
 * is started in onResume and stopped in onStop. A ColorFlashReceiver is registered in onResume and
 * unregistered in onPause, and it recolors the background whenever the service broadcasts
 * ExtraKeys.ACTION_SHAKE. Menu items open dialogs by id through showDialog and onCreateDialog, and
 * the lifecycle methods pass start, resume, pause, stop and destroy on to the splash and
 * interstitial ad singletons.
 */
package icy.shakeshake;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.List;

import permissions.dispatcher.PermissionRequest;
import ddd.eee.adsdk.ads.interstitial.InterstitialAd;
import ddd.eee.adsdk.ads.interstitial.InterstitialListener;
import ddd.eee.adsdk.ads.splash.SplashAd;
import icy.shakeshake.settings.ExtraKeys;
import icy.shakeshake.settings.SettingsLauncher;

public class ShakeShake extends AppCompatActivity {

    //Context
    private Context context;

    //UI views

    SeekBar thresholdBar;
    /**
     * Lives inside vibrationView; its checked state is copied into isVibration only when the
     * vibration dialog's OK is pressed.
     */
    ToggleButton vibrationToggle;
    private LinearLayout adLayout;
    private RelativeLayout backgroundLayout;
    private ColorFlashReceiver colorReceiver;

    //Stateful Variables
    private Button changeButton;
    private ImageView imageView;
    /**
     * Sent to the service as "isPause"; the service skips shake detection while it is true.
     */
    private Boolean isPaused = false;
    /**
     * Instrument id read from the launching intent in onCreate and passed on to the service, which
     * writes it into each note's MIDI file as the program.
     */
    private int soundType = AppValue.SoundPiano;
    private View thresholdView;
    private TextView instrumentNameText;
    private String instrumentName = "";
    private Boolean isRelease = false;
    private View vibrationView;
    /**
     * Prefix of the sensor error text; checkSensors appends the accelerometer clause and
     * createSensorErrorDialog shows the combined string.
     */
    private String sensorErrorMessage = "对不起，您手机上的";

    /**
     * Leaves for the instrument list and closes this screen; finishing runs onPause and onStop, so
     * the receiver is unregistered and the service is stopped.
     */
    private OnClickListener changeListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isPaused) {
                isPaused = true;
            }
            InstrumentList.start(context);
            finish();
        }
    };

    private OnClickListener helpListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(ShakeShake.this, DrawLine.class);
            startActivity(intent);
            Log.d("ICY", "start serveice");
        }
    };

    @Override
    public void onBackPressed() {
        // Asks the interstitial ad to preload when it reports ready, then lets the default back
        // handling close the activity.
        if (InterstitialAd.getInstance(context).isReady()) {
            InterstitialAd.getInstance(context).preload();
        }
        super.onBackPressed();
    }

    //Service variables
    private double forceThreshold = 1.1;
    /**
     * Seek bar position last confirmed with OK in the threshold dialog, restored when Cancel is
     * pressed.
     */
    private int savedProgress;
    /**
     * Changed only by the vibration dialog's OK button and forwarded to the service as
     * "isVibration".
     */
    private boolean isVibration = false;

    /**
     * Registered in onResume, and unregistered in onPause, for ExtraKeys.ACTION_SHAKE, which the
     * service sends after each note it plays.
     */
    public class ColorFlashReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's extras are not read; each received shake just picks a new random
            // color.
            randomizeBackground(1);
        }
    }

    /**
     * Returns null; no dialog is created for this id.
     *
     * @param context The context
     * @return Always null
     */
    private Dialog createBlankDialog(Context context) {
        return null;
    }

    private void randomizeBackground(int duration) {
        // Each channel is Math.random() * 255 truncated to an int, so it ranges from 0 to 254, and
        // alpha stays fully opaque; the instrument name is set to white on every flash.
        int red = (int) (Math.random() * 255);
        int green = (int) (Math.random() * 255);
        int blue = (int) (Math.random() * 255);
        backgroundLayout.setBackgroundColor(Color.argb(255, red, green, blue));
        instrumentNameText.setTextColor(Color.WHITE);
    }

    private void openImagePicker(Context context) {
        String state = Environment.getExternalStorageState();
        // The picker opens only when external storage is mounted, otherwise the menu choice does
        // nothing; request code 1 tags the result.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Intent imagePickIntent = new Intent();
            imagePickIntent.setType("image/*");
            imagePickIntent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(imagePickIntent, 1);

        }
    }

    private Dialog createVibrationDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.shakeshake_dialog_vibration_title);
        // onCreateDialog builds each id only once, so the same inflated vibrationView and its
        // toggle are reused on every showing and keep their last state.
        builder.setView(vibrationView);
        builder.setPositiveButton(
                R.string.shakeshake_dialog_vibration_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int id) {
                        isVibration = vibrationToggle.isChecked();
                        // Sending a fresh start command is how the new setting reaches the running
                        // service.
                        restartService();
                    }
                });
        builder.setNegativeButton(R.string.shakeshake_dialog_vibration_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int id) {
                // nothing happens
            }
        });
        return builder.create();
    }

    private Dialog createThresholdDialog(Context context) {
        // The last confirmed position, so Cancel can move the bar back to it.
        savedProgress = thresholdBar.getProgress();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.shakeshake_dialog_threshold_title);
        builder.setView(thresholdView);
        builder.setPositiveButton(
                R.string.shakeshake_dialog_threshold_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int id) {
                        // Integer division makes the threshold move in whole steps: progress 60
                        // gives 60/25 = 2, so 5 - 2 + 0.1 = 3.1, while progress 0 gives 5.1; a
                        // higher progress means a lower threshold, so lighter shakes play.
                        forceThreshold = 5 - (thresholdBar.getProgress() / 25) + 0.1;
                        savedProgress = thresholdBar.getProgress();
                        restartService();
                        Log.d("ICY", "thresh:" + forceThreshold);
                    }
                });
        builder.setNegativeButton(R.string.shakeshake_dialog_threshold_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int id) {
                // Undoes moves made while the dialog was open, since the bar keeps its position
                // between showings.
                thresholdBar.setProgress(savedProgress);
                Log.d("ICY", "Canceled:" + savedProgress);
            }
        });
        return builder.create();
    }

    private Boolean checkSensors() {
        Boolean hasAccelerometer = false;
        Boolean hasMagnetometer = false;
        Boolean hasOrientation = false;

        SensorManager sensorManager= (SensorManager) getSystemService(SENSOR_SERVICE);
        // Scans every sensor the device reports; only the accelerometer result changes what
        // happens next.
        List<Sensor> list = sensorManager.getSensorList(Sensor.TYPE_ALL);
        for (int i=0; i<list.size(); i++) {
            if (list.get(i).getType() == Sensor.TYPE_ACCELEROMETER) {
                hasAccelerometer = true;
            }
            if (list.get(i).getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                hasMagnetometer = true;
            }
            if (list.get(i).getType() == Sensor.TYPE_ORIENTATION) {
                hasOrientation = true;
            }
        }
        // Without an accelerometer the message is completed and dialog 107 is shown, and its OK
        // button finishes the activity.
        if (!hasAccelerometer) {
            sensorErrorMessage += "加速度感应器，与本软件不兼容";
            showDialog(107);
        }
        return hasAccelerometer;
    }

    private Dialog createEmptyDialog(Context context) {
        return null;
    }

    /**
     * startService on a running service just delivers another onStartCommand, where the service
     * re-reads these extras and rebuilds its sounds.
     */
    private void restartService() {
        Intent playServiceIntent = new Intent();

        playServiceIntent.setClass(this, ShakeShakeService.class);
        // These key names must match the ones read in ShakeShakeService.onStartCommand, or the
        // service falls back to its defaults.
        playServiceIntent.putExtra("isPause", isPaused);
        playServiceIntent.putExtra("isVibration", isVibration);
        playServiceIntent.putExtra("forceThresh", forceThreshold);
        playServiceIntent.putExtra("soundType", soundType);
        playServiceIntent.putExtra("isrelease", isRelease);
        startService(playServiceIntent);
    }

    private Dialog createHelpDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.shakeshake_dialog_help_title);
        builder.setMessage(R.string.shakeshake_dialog_help_content);
        builder.setPositiveButton(
                R.string.shakeshake_dialog_help_bt_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int id) {
                    }
                });
        return builder.create();
    }

    private Dialog createSensorErrorDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.shakeshake_dialog_sensorproblem);
        builder.setMessage(sensorErrorMessage);
        builder.setPositiveButton(
                R.string.shakeshake_dialog_sensorproblemok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int id) {
                        // Confirming the sensor error closes the screen.
                        finish();
                    }
                });
        return builder.create();
    }

    /**
     * Sets up the interstitial singleton and shows it with a listener whose callbacks do nothing.
     */
    void initAdSystem() {
        InterstitialAd.getInstance(context).setMode(2);
        InterstitialAd.getInstance(context).setGravity(2);

        InterstitialAd.getInstance(context).show(context, new InterstitialListener() {
            @Override
            public void onAdShown() {

            }

            @Override
            public void onAdFailed(int reason) {

            }

            @Override
            public void onAdClosed(boolean click) {

            }

            @Override
            public void onAdClicked() {

            }
        });
    }

    void askStoragePermission(final PermissionRequest request) {
        // Hands the pending request to Start.showPermissionRationale.
        Start.showPermissionRationale(this, request);
    }

    void showStutterToast() {
        // Both toasts warn that playback may stutter; the second adds that the SD card cannot be
        // accessed and that the permission can be enabled in settings.
        Toast.makeText(this, "有可能造成演奏卡顿", Toast.LENGTH_SHORT).show();
    }

    void showSdCardToast() {
        Toast.makeText(this, "不能访问SD卡，有可能造成演奏卡顿，您可以在设置里打开权限", Toast.LENGTH_SHORT).show();
    }

    /**
     * Invoked when the activity is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // FLAG_KEEP_SCREEN_ON keeps the display on for this window while the user plays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.shakeshake);

        // The listeners, dialogs, ad calls and later lifecycle methods use context, so it is set
        // before any of them run.
        context = this;

        // Runs before the views are wired; when the accelerometer is missing it only queues the
        // error dialog, and setup continues.
        checkSensors();

        imageView = (ImageView) this.findViewById(R.id.shakeshake_iv);


        changeButton = (Button) this.findViewById(R.id.shakeshake_bt_change);

        changeButton.setOnClickListener(changeListener);

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // The dialog bodies are inflated once here so that the OK and Cancel handlers can later
        // read their seek bar and toggle.
        thresholdView = layoutInflater.inflate(R.layout.dialogthreshold,
                (ViewGroup) findViewById(R.id.dialogthreshold));
        thresholdBar = (SeekBar) thresholdView.findViewById(R.id.main_dialog_seekbar);

        vibrationView = layoutInflater.inflate(R.layout.dialogvibrate, null);
        vibrationToggle = (ToggleButton) vibrationView
                .findViewById(R.id.main_dialog_toggle);

        // Extras come from the launching intent; SoundChoose passes the instrument under
        // ExtraKeys.KEY_SOUND_TYPE.
        Bundle bundle = getIntent().getExtras();
        // Falls back to the piano when the extra is absent.
        soundType = bundle.getInt(ExtraKeys.KEY_SOUND_TYPE, AppValue.SoundPiano);
        instrumentName = getIntent().getExtras().getString(ExtraKeys.KEY_INSTRUMENT_NAME);
        instrumentNameText = (TextView) this.findViewById(R.id.shakeshake_instruname);
        instrumentNameText.setText(instrumentName);

        // The hardware volume keys then adjust the music stream, which the service's SoundPool
        // plays on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        backgroundLayout = (RelativeLayout) this.findViewById(R.id.shake_bg2);
        colorReceiver = new ColorFlashReceiver();
        adLayout = (LinearLayout) findViewById(R.id.adLayout);

        // The play count is incremented before it is read, so the permission request runs on every
        // second opening: the 2nd, the 4th, and so on.
        SettingsLauncher.incrementPlayTimes(context);
        if (SettingsLauncher.getPlayTimes(context) % 2 == 0) {
            ShakePermissions.requestPermissions(this);
        }
    }

    /**
     * Invoked when a dialog is to be created. This is called only once per
     * dialog id.
     *
     * @param id The dialog id
     * @return The dialog
     */
    protected Dialog onCreateDialog(int id) {
        // Ids 100, 102 and 105 map to builders that return null, and so does any id not listed, so
        // no dialog appears for them.
        Dialog dialog = null;

        switch (id) {
            case 100:
                dialog = createBlankDialog(this);
                break;
            case 102:
                dialog = createBlankDialog(this);
                break;
            case 103:
                dialog = createVibrationDialog(this);
                break;
            case 104:
                dialog = createThresholdDialog(this);
                break;
            case 105:
                dialog = createEmptyDialog(this);
                break;
            case 106:
                dialog = createHelpDialog(this);
                break;
            case 107:
                dialog = createSensorErrorDialog(this);
                break;

        }


        return dialog;
    }

    /**
     * Creates the menu.
     *
     * @param menu The options menu
     * @return If the menu should be displayed
     */
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Item ids 3, 4 and 6 lead to dialogs 103, 104 and 106 through onOptionsItemSelected.
        menu.add(0, 3, 0, R.string.shakeshake_menu_vib);
        menu.add(0, 4, 0, R.string.shakeshake_menu_threshold);
        menu.add(0, 6, 0, R.string.shakeshake_menu_help);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad singletons are torn down after super.onDestroy, using the context set in
        // onCreate.
        SplashAd.getInstance(context).destroy();
        InterstitialAd.getInstance(context).destroy();
        InterstitialAd.getInstance(context).release();
    }

    /**
     * Handles the menu item selections.
     *
     * @param item The menu item
     * @return If the menu item selection was handled
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                showDialog(100);
                break;
            case 2:
                openImagePicker(this);
                break;
            case 3:
                showDialog(103);
                break;
            case 4:
                showDialog(104);
                break;
            case 5:
                showDialog(105);
                break;
            case 6:
                showDialog(106);
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws, so the two calls must stay balanced.
        unregisterReceiver(colorReceiver);
        SplashAd.getInstance(context).pause();
        InterstitialAd.getInstance(context).pause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on to ShakePermissions, which decides what runs for these grant
        // results.
        ShakePermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Invoked when the activity is resumed. Registers the shake receiver and
     * restarts the service.
     */
    @Override
    protected void onResume() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ExtraKeys.ACTION_SHAKE);

        // Registered before the service is restarted, so broadcasts from the first notes are
        // caught.
        registerReceiver(colorReceiver, filter);

        // Each resume sends the current settings; after onStop has stopped the service, this
        // starts it again.
        restartService();

        SplashAd.getInstance(context).resume();
        InterstitialAd.getInstance(context).resume();
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The splash ad is shown on every start, including returns from other activities.
        SplashAd.getInstance(context).show();
    }

    /**
     * Invoked when the activity is stopped.
     */
    protected void onStop() {
        super.onStop();

        Intent playServiceIntent = new Intent();
        playServiceIntent.setClass(context, ShakeShakeService.class);
        // Stopping the service here tears down its sensor listener and sound pool once the screen
        // is hidden; onResume starts it again.
        stopService(playServiceIntent);

        SplashAd.getInstance(context).stop();
        InterstitialAd.getInstance(context).pause();
    }

}
