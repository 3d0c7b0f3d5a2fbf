/*
 * Tests the more-apps features against a local test server. The home grid lists the server's apps
 * with their icons, and each icon opens a store listing. A device registration is sent while a
 * counter in default shared preferences stays below 2. The exit dialog shows the same list with
 * rate and exit buttons, and the grid stays hidden when no server runs.
 */
package syromex.photovideo.musiceditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MoreAppsTest extends AppTest {

    @Test
    public void homeScreenShowsTheServersAppsAndRegistersOnce() throws Exception {
        startServer();
        // A fixed ANDROID_ID lets the registration be checked for the exact value sent.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
        MainActivity main = launch();
        GridView grid = main.findViewById(R.id.app_grid1);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        // The icons arrive later, so the test polls until the server has served both and the
        // second tile has a drawable.
        waitUntil(() -> server.servedIcons.size() >= 2 && grid.getChildCount() == 2
                && ((ImageView) grid.getChildAt(1).findViewById(R.id.grid_image)).getDrawable() != null);
        assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.grid_image)).getDrawable());

        // One registration carries the device id and the app key, and the counter stored under
        // that key reads 1 after the first launch.
        assertEquals(1, server.registrations.size());
        assertEquals("device-42", server.registrations.get(0)[0]);
        assertEquals("Photo_Video_Music_Editor(SyroMex)", server.registrations.get(0)[1]);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("Photo_Video_Music_Editor(SyroMex)", 0));

        // Clicking the first app starts a market URI for that app's listing.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("market://details?id=com.example.collagemaker", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void registrationStopsAfterTheSecondLaunch() throws Exception {
        startServer();
        // With the counter seeded at 2, launch sends no registration at all.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("Photo_Video_Music_Editor(SyroMex)", 2).commit();
        launch();
        assertEquals(0, server.registrations.size());
    }

    @Test
    public void backOnlineOpensTheExitDialog() throws Exception {
        startServer();
        MainActivity main = launch();
        // With the server up, back opens the exit dialog, which lists the same two apps.
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(2, ((GridView) dialog.findViewById(R.id.app_grid)).getAdapter().getCount());
        // The yes button starts the app's own market page, and the no button finishes the
        // activity.
        dialog.findViewById(R.id.yes).performClick();
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=syromex.photovideo.musiceditor", rate.getDataString());
        dialog.findViewById(R.id.no).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void withTheServerDownTheGridStaysHidden() {
        // No server is started, so the grid stays GONE and the ad container still holds its single
        // ad.
        MainActivity main = launch();
        assertEquals(View.GONE, main.findViewById(R.id.app_grid1).getVisibility());
        assertEquals(1, ((android.widget.LinearLayout) main.findViewById(R.id.ads_fb_native)).getChildCount());
    }
}
