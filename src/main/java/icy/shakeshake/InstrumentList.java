/*
 * Builds the instrument list screen and hands the chosen instrument to ShakeShake. onCreate turns
 * the instrument_names string array into one row map per name for InstrumentAdapter. A row tap
 * starts ShakeShake with the sound type from SOUND_TYPES at the same index, plus the row's name.
 * Only after the list is wired does it start the permission request through StoragePermission. The
 * package-private hooks either delegate the banner and rationale dialog to Start's shared helpers
 * or show warning toasts, and permission results are passed back to StoragePermission.
 */
package icy.shakeshake;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import permissions.dispatcher.PermissionRequest;
import icy.shakeshake.settings.ExtraKeys;

/**
 * Instrument list. Tapping a row opens ShakeShake with that instrument's sound type and name; the
 * banner ad is added once the storage and phone-state permissions are granted.
 */
public class InstrumentList extends Activity {
	// Index-aligned with the R.array.instrument_names rows.
	private static final int[] SOUND_TYPES = {AppValue.SoundPiano, AppValue.SoundDrum,
			AppValue.SoundGanggu, AppValue.SoundTante, AppValue.SoundZhongguan};

	/**
	 * Kept as a field so the click listener can look up the tapped row's name by its position.
	 */
	private String[] names;

	public static void start(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, InstrumentList.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instrumentlist);

		names = getResources().getStringArray(R.array.instrument_names);
		List<Map<String, Object>> rows = new ArrayList<>();
		// Each name becomes a map holding only a "title" entry, in array order, so a row's
		// position matches its index in both names and SOUND_TYPES.
		for (String name : names) {
			Map<String, Object> row = new HashMap<>();
			row.put("title", name);
			rows.add(row);
		}
		ListView listView = (ListView) findViewById(R.id.instrumentlist_lv);
		listView.setAdapter(new InstrumentAdapter(this, rows));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(InstrumentList.this, ShakeShake.class);
				// The position indexes both arrays, so instrument_names must keep the same length
				// and order as SOUND_TYPES. For example, position 1 sends SoundDrum with the name
				// "架子鼓", as the tests expect.
				intent.putExtra(ExtraKeys.KEY_SOUND_TYPE, SOUND_TYPES[position]);
				intent.putExtra(ExtraKeys.KEY_INSTRUMENT_NAME, names[position]);
				startActivity(intent);
			}
		});

		// Runs last, as in Start, because it can call loadAd synchronously.
		StoragePermission.requestStoragePermission(this);
	}

	void loadAd() {
		Start.loadAd(this);
	}

	void showPermissionDialog(PermissionRequest callback) {
		Start.showPermissionRationale(this, callback);
	}

	void showLagWarning() {
		Toast.makeText(this, "有可能造成演奏卡顿", Toast.LENGTH_SHORT).show();
	}

	void showSdCardWarning() {
		Toast.makeText(this, "不能访问SD卡，有可能造成演奏卡顿，您可以在设置里打开权限", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the request code and grant results are forwarded; the permission names are dropped,
		// so StoragePermission reads the results by index.
		StoragePermission.onRequestPermissionsResult(this, requestCode, grantResults);
	}
}
