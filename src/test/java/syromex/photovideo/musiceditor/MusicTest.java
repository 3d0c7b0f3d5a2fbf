/*
 * Tests picking background music for the video preview. Two buttons in the preview's music menu
 * open AudioSelectActivity, one for the bundled tracks and one for device audio listed in the
 * media store. The picked name and path come back as a result to VideoEditActivity, which plays
 * the track, drives a seek bar and can remove it. ShadowMediaPlayer knows only the durations
 * registered through playable, so each track that gets played is registered before it is picked.
 */
package syromex.photovideo.musiceditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;


public class MusicTest extends AppTest {

    /**
     * Reads the name in the row bound at a position; findViewHolderForAdapterPosition returns null
     * for a row that is not laid out, so the position must be on screen.
     */
    static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvDisplayName)).getText().toString();
    }

    /**
     * Clicking a row's rlGridCelll picks that track and sets the activity's result intent.
     */
    static void pick(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rlGridCelll).performClick();
    }

    /** What the device's decoder knows of a file: its length. */
    static void playable(String path, int millis) {
        // The first MediaInfo argument is the duration in milliseconds that the shadow player
        // reports for this path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(millis, 0));
    }

    /**
     * The tvMusic button shows the music menu, and the given button starts AudioSelectActivity,
     * which next returns.
     */
    AudioSelectActivity openMusic(VideoEditActivity preview, int button) {
        preview.findViewById(R.id.tvMusic).performClick();
        preview.findViewById(button).performClick();
        AudioSelectActivity music = next(preview, AudioSelectActivity.class);
        idle();
        return music;
    }

    @Test
    public void appMusicPickPlaysWithNameAndSeekBarAndRemoveStops() throws Exception {
        VideoEditActivity preview = openPreview(2);
        String path = new File(appFolder(), "music/Morning Light.mp3").getPath();
        playable(path, 5000);
        AudioSelectActivity music = openMusic(preview, R.id.ivbtn_preview_music_online);
        // The online button passes mindex 0; the default of -1 would show that the extra is
        // missing.
        assertEquals(0, music.getIntent().getIntExtra("mindex", -1));
        RecyclerView list = music.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Morning Light", title(list, 0));
        pick(list, 0);
        assertEquals("Morning Light", shadowOf(music).getResultIntent().getStringExtra("audioname"));
        returnResult(music, preview);

        assertEquals("Morning Light", ((TextView) preview.findViewById(R.id.tv_music_name)).getText().toString());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.ll_music_view).getVisibility());
        SeekBar seek = preview.findViewById(R.id.seek_music);
        // The seek bar's max equals the registered duration of 5000 ms.
        assertEquals(5000, seek.getMax());
        assertTrue(preview.mediaPlayer.isPlaying());

        waitUntil(() -> seek.getWidth() > 0);
        // x is the middle of the track between the paddings: with 16 px on each side and a width
        // of 232, x = 16 + 0.5 * 200 = 116, which maps to half of 5000, that is 2500.
        float x = seek.getPaddingLeft() + 0.5f * (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight());
        touch(seek, MotionEvent.ACTION_DOWN, x, seek.getHeight() / 2f);
        touch(seek, MotionEvent.ACTION_UP, x, seek.getHeight() / 2f);
        idle();
        // The 100 ms tolerance covers the pixel rounding of the touch, and the player's position
        // must follow the bar within 50 ms.
        assertEquals(2500, seek.getProgress(), 100);
        assertEquals(seek.getProgress(), preview.mediaPlayer.getCurrentPosition(), 50);

        preview.findViewById(R.id.btn_remove_music).performClick();
        // Removing sets the player field to null and swaps the music view back to the menu.
        assertNull(preview.mediaPlayer);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.ll_music_menu).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.ll_music_view).getVisibility());
    }

    @Test
    public void deviceMusicIsSearchedAndPicked() throws Exception {
        VideoEditActivity preview = openPreview(2);
        File songs = new File(Environment.getExternalStorageDirectory(), "Music");
        songs.mkdirs();
        String[] titles = {"Sunrise", "Rainy Day", "Sunset Drive"};
        for (String title : titles) {
            File file = new File(songs, title + ".mp3");
            // Empty files are enough, since the list is built from media store rows that carry
            // each title.
            new FileOutputStream(file).close();
            media().addAudio(file, title);
        }
        AudioSelectActivity music = openMusic(preview, R.id.ivbtn_preview_music_offline);
        RecyclerView list = music.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());

        Toolbar toolbar = music.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // "sun" keeps Sunrise and Sunset Drive in that order, and an empty query brings back all
        // three.
        search.setQuery("sun", false);
        idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Sunrise", title(list, 0));
        assertEquals("Sunset Drive", title(list, 1));
        search.setQuery("", false);
        idle();
        assertEquals(3, list.getAdapter().getItemCount());

        String path = new File(songs, "Rainy Day.mp3").getPath();
        playable(path, 8000);
        // With the search cleared, position 0 is Rainy Day, although Sunrise was added first, so
        // the list is ordered by title.
        pick(list, 0);
        Intent result = shadowOf(music).getResultIntent();
        // A device track comes back with its file path in audiopath.
        assertEquals(path, result.getStringExtra("audiopath"));
        returnResult(music, preview);
        assertEquals("Rainy Day", ((TextView) preview.findViewById(R.id.tv_music_name)).getText().toString());
        assertEquals(8000, ((SeekBar) preview.findViewById(R.id.seek_music)).getMax());
    }

    @Test
    public void backFromTheMusicScreenChangesNothing() throws Exception {
        VideoEditActivity preview = openPreview(2);
        AudioSelectActivity music = openMusic(preview, R.id.ivbtn_preview_music_online);
        // Back finishes the screen without a pick, so the returned result leaves the preview with
        // no player and the music menu showing.
        music.onBackPressed();
        assertTrue(music.isFinishing());
        returnResult(music, preview);
        assertNull(preview.mediaPlayer);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.ll_music_menu).getVisibility());
    }
}
