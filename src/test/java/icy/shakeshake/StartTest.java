package icy.shakeshake;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensStartScreen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("icy.shakeshake");
        Start start = Robolectric.buildActivity(Start.class, launch).setup().get();
        assertEquals(View.VISIBLE, start.findViewById(R.id.start_bt_new).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.tvt_setting).getVisibility());
    }
}
