/*
 * Checks that each of SoundChoose's four buttons opens ShakeShake with its matching sound type.
 */
package icy.shakeshake;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import icy.shakeshake.settings.ExtraKeys;

@RunWith(RobolectricTestRunner.class)
public class SoundChooseTest {
    @Test
    public void eachButtonOpensShakeScreenWithTheSoundType() {
        SoundChoose choose = Robolectric.buildActivity(SoundChoose.class).setup().get();
        // Index-aligned with soundTypes below, in an order different from InstrumentList's rows.
        int[] buttons = {R.id.soundchoose_bt_drum, R.id.soundchoose_bt_ganggu,
                R.id.soundchoose_bt_piano, R.id.soundchoose_bt_zhongguan};
        int[] soundTypes = {AppValue.SoundDrum, AppValue.SoundGanggu, AppValue.SoundPiano,
                AppValue.SoundZhongguan};
        for (int i = 0; i < buttons.length; i++) {
            choose.findViewById(buttons[i]).performClick();
            // Each click is checked against the next started activity in turn, and the screen
            // stays open between clicks, so one activity serves all four buttons.
            Intent intent = shadowOf(choose).getNextStartedActivity();
            assertEquals(ShakeShake.class.getName(), intent.getComponent().getClassName());
            assertEquals(soundTypes[i], intent.getIntExtra(ExtraKeys.KEY_SOUND_TYPE, -1));
        }
    }
}
