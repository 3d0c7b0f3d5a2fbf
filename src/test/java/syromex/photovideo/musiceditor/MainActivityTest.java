/*
 * Robolectric tests of the home screen. They check the three buttons and a single test ad at
 * launch, and the storage permission flow that copies bundled music and theme images into the app
 * folder and clears leftover files. They also check the store link on the fourth button and the
 * press-back-twice exit when the device is offline.
 */
package syromex.photovideo.musiceditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsHomeScreenWithStandInAd() {
        MainActivity main = launch();
        assertNotNull(main.findViewById(R.id.toolbar));
        for (int id : new int[]{R.id.second, R.id.third, R.id.fourth}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
        LinearLayout ads = main.findViewById(R.id.ads_fb_native);
        // The native ad container holds exactly one child, the test ad titled "Test ad".
        assertEquals(1, ads.getChildCount());
        assertEquals("Test ad", ((TextView) ads.findViewById(R.id.native_ad_title)).getText().toString());
    }

    @Test
    public void grantedStorageCopiesMusicAndThemesAndClearsOldFiles() throws Exception {
        // Plants leftovers before launch: a jpg, an empty png and a jpg inside QyzxcTmp, all three
        // of which must be gone once storage is granted.
        File folder = appFolder();
        File oldJpg = photo(folder, "old.jpg", red());
        File oldPng = new File(folder, "old.png");
        oldPng.createNewFile();
        File tempFrame = photo(new File(folder, "QyzxcTmp"), "0.jpg", red());
        grantStorage();
        launch();
        assertFalse(oldJpg.exists());
        assertFalse(oldPng.exists());
        assertFalse(tempFrame.exists());
        // File.list returns names in no fixed order, so they are sorted before comparing; the
        // folder holds the two bundled tracks and a .nomedia file.
        String[] music = new File(folder, "music").list();
        Arrays.sort(music);
        assertEquals(Arrays.asList(".nomedia", "Morning Light.mp3", "Slow Waves.mp3"), Arrays.asList(music));
        assertTrue(new File(folder, "Themes/theme1.png").isFile());
        assertTrue(new File(folder, "Themes/theme2_thumb.png").isFile());
    }

    @Test
    public void withoutPermissionItIsAskedAndTheGrantCopiesTheAssets() {
        MainActivity main = launch();
        // Without a grant, nothing is copied at launch.
        assertFalse(new File(appFolder(), "music").exists());
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals("android.permission.READ_EXTERNAL_STORAGE", asked[0]);
        // Request code 101 with result 0, which is PackageManager.PERMISSION_GRANTED, acts as the
        // user accepting, and the copy then runs.
        main.onRequestPermissionsResult(101, asked, new int[]{0});
        assertTrue(new File(appFolder(), "music/Slow Waves.mp3").isFile());
    }

    @Test
    public void fourthButtonOpensTheStorePage() {
        MainActivity main = launch();
        main.findViewById(R.id.fourth).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=syromex.photovideo.musiceditor", intent.getDataString());
    }

    @Test
    public void offlineBackAsksTwiceToExit() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, the case where back shows a toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = launch();
        main.onBackPressed();
        assertEquals("Please click BACK again to exit.", ShadowToast.getTextOfLatestToast());
        // The first press only warns; the second press finishes the activity.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
