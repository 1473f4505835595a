package icy.shakeshake;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import icy.shakeshake.settings.ExtraKeys;

/**
 * Instrument picker. All four buttons share one listener, which sets soundType to the tapped
 * button's instrument and opens ShakeShake with it.
 */
public class SoundChoose extends Activity {
    private ImageButton gangguButton;
    private ImageButton pianoButton;
    private ImageButton zhongguanButton;
    private ImageButton drumButton;
    private int soundType = AppValue.SoundPiano;
    private OnClickListener clickListener= new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.soundchoose_bt_drum: soundType = AppValue.SoundDrum; break;
                case R.id.soundchoose_bt_ganggu: soundType = AppValue.SoundGanggu; break;
                case R.id.soundchoose_bt_piano: soundType = AppValue.SoundPiano; break;
                case R.id.soundchoose_bt_zhongguan: soundType = AppValue.SoundZhongguan; break;
            }
            launchShake(soundType);
        }
    };

    /**
     * Each call starts a new ShakeShake, passing soundType under ExtraKeys.KEY_SOUND_TYPE. This
     * activity stays on the back stack.
     */
    private void launchShake(int soundType) {
        Bundle bundle = new Bundle();
        bundle.putInt(ExtraKeys.KEY_SOUND_TYPE, soundType);

        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(this, ShakeShake.class);
        startActivity(intent);
    }
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.soundchoose);
        setTitle("ShakeShake: 请选择乐器");

        drumButton = (ImageButton)findViewById(R.id.soundchoose_bt_drum);
        gangguButton = (ImageButton)findViewById(R.id.soundchoose_bt_ganggu);
        pianoButton = (ImageButton)findViewById(R.id.soundchoose_bt_piano);
        zhongguanButton = (ImageButton)findViewById(R.id.soundchoose_bt_zhongguan);

        drumButton.setOnClickListener(clickListener);
        gangguButton.setOnClickListener(clickListener);
        pianoButton.setOnClickListener(clickListener);
        zhongguanButton.setOnClickListener(clickListener);
    }

    /**
     * Creates the menu.
     *
     * @param menu The options menu
     * @return If the menu should be displayed
     */
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles the menu item selections.
     *
     * @param item The menu item
     * @return If the menu item selection was handled
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
