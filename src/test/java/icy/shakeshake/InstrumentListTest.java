/*
 * Drives the instrument list along the real path from Start's button. It checks the rows, the
 * intent a tap sends, view recycling, and the permission flow, which uses request code 0. open and
 * drumIntent are shared with ShakeShakeTest and ShakeShakeServiceTest, so a change in how Start
 * opens the list affects all three.
 */
package icy.shakeshake;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static icy.shakeshake.StartTest.PERMISSIONS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import icy.shakeshake.settings.ExtraKeys;

@RunWith(RobolectricTestRunner.class)
public class InstrumentListTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the list as Start's start button does. */
    static InstrumentList open() {
        // Launching through Start and taking the intent it fired checks that the start button
        // really targets InstrumentList, not just that the list works when built directly.
        Start start = StartTest.launch();
        start.findViewById(R.id.start_bt_new).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(InstrumentList.class.getName(), intent.getComponent().getClassName());
        // setup() runs the lifecycle through resume, so the permission request made in onCreate
        // has already happened when open returns.
        return Robolectric.buildActivity(InstrumentList.class, intent).setup().get();
    }

    /** The intent with which the list's 架子鼓 row opens ShakeShake. */
    static Intent drumIntent() {
        InstrumentList list = open();
        // Position 1 is the drum row, which sends AppValue.SoundDrum and "架子鼓".
        shadowOf((ListView) list.findViewById(R.id.instrumentlist_lv)).performItemClick(1);
        return shadowOf(list).getNextStartedActivity();
    }

    /**
     * Assumes the adapter gives each row a plain ColorDrawable background; any other drawable
     * would fail the cast.
     */
    private static int colour(View row) {
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void rowsOpenShakeScreenWithTheirInstrument() {
        ListView listView = open().findViewById(R.id.instrumentlist_lv);
        ListAdapter adapter = listView.getAdapter();
        // Five rows, the same count as SOUND_TYPES in InstrumentList.
        assertEquals(5, adapter.getCount());
        View piano = adapter.getView(0, null, listView);
        View drum = adapter.getView(1, null, listView);
        assertEquals("钢琴", ((TextView) piano.findViewById(R.id.instu_title)).getText().toString());
        assertEquals("架子鼓", ((TextView) drum.findViewById(R.id.instu_title)).getText().toString());
        // Rows alternate by position: even rows are white and odd rows light grey.
        assertEquals(0xffffffff, colour(piano));
        assertEquals(0xfff1f1f1, colour(drum));

        Intent intent = drumIntent();
        assertEquals(ShakeShake.class.getName(), intent.getComponent().getClassName());
        assertEquals(AppValue.SoundDrum, intent.getIntExtra(ExtraKeys.KEY_SOUND_TYPE, -1));
        assertEquals("架子鼓", intent.getStringExtra(ExtraKeys.KEY_INSTRUMENT_NAME));
    }

    @Test
    public void recycledRowTakesNewTitleAndColour() {
        ListView listView = open().findViewById(R.id.instrumentlist_lv);
        ListAdapter adapter = listView.getAdapter();
        // Passing the first row back as the convertView should return that same view. Its title
        // and colour then come from position 4 ("中管", white), so nothing from row 1 is left
        // behind.
        View row = adapter.getView(1, null, listView);
        assertSame(row, adapter.getView(4, row, listView));
        assertEquals("中管", ((TextView) row.findViewById(R.id.instu_title)).getText().toString());
        assertEquals(0xffffffff, colour(row));
    }

    @Test
    public void permissionFlowAddsBannerOrWarns() {
        InstrumentList list = open();
        // The list asks for permissions at once with code 0, which is distinct from Start's 3 and
        // ShakeShake's 2.
        assertEquals(0, shadowOf(list).getLastRequestedPermission().requestCode);
        // Both denied: the SD card warning.
        list.onRequestPermissionsResult(0, PERMISSIONS, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertEquals(StartTest.SD_CARD, ShadowToast.getTextOfLatestToast());
        // Both granted: exactly one banner view is added to adLayout.
        list.onRequestPermissionsResult(0, PERMISSIONS, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertEquals(1, ((ViewGroup) list.findViewById(R.id.adLayout)).getChildCount());

        // With the rationale flag set for phone state and only that permission denied, the shorter
        // lag warning is shown instead.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
        list.onRequestPermissionsResult(0, PERMISSIONS, new int[]{PERMISSION_DENIED, PERMISSION_GRANTED});
        assertEquals(StartTest.LAG, ShadowToast.getTextOfLatestToast());

        // The rationale flag set above persists, so a fresh list shows the rationale dialog rather
        // than requesting. Pressing OK then requests with code 0.
        list = open();
        StartTest.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, shadowOf(list).getLastRequestedPermission().requestCode);
        list = open();
        // Cleared so the toast checked below can only come from the negative button.
        ShadowToast.reset();
        // Declining the rationale dialog requests nothing and shows the lag warning.
        StartTest.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(list).getLastRequestedPermission());
        assertEquals(StartTest.LAG, ShadowToast.getTextOfLatestToast());

        // With both permissions already granted, no request is made and the banner is added during
        // setup.
        shadowOf(app).grantPermissions(PERMISSIONS);
        list = open();
        assertEquals(1, ((ViewGroup) list.findViewById(R.id.adLayout)).getChildCount());
        // The banner leaves the list its rows on screen.
        ListView listView = list.findViewById(R.id.instrumentlist_lv);
        // A positive height and at least one laid-out child show that the banner does not push the
        // list off screen.
        assertTrue(listView.getHeight() > 0);
        assertTrue(listView.getChildCount() > 0);
    }
}
