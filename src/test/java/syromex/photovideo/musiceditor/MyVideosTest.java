/*
 * Tests the My Videos screen opened from the home screen's third button. It checks that the list
 * holds only the videos MediaStore records in the app's folder, newest first, and that each row's
 * share, open and delete buttons act on that row's video. The videos are empty files registered in
 * the fake MediaStore. Their taken times alone set the order, and nothing reads their contents.
 */
package syromex.photovideo.musiceditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class MyVideosTest extends AppTest {

    /**
     * Registers the file with the given taken time; a bigger value sorts nearer the top of the
     * list.
     */
    File video(File dir, String name, long taken) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        new FileOutputStream(file).close();
        media().addVideo(file, taken);
        return file;
    }

    MyVideoActivity openMyVideos() {
        MainActivity main = launch();
        main.findViewById(R.id.third).performClick();
        return next(main, MyVideoActivity.class);
    }

    static TextView name(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvVideoName);
    }

    @Test
    public void listsTheAppFolderVideosToShareOpenAndDelete() throws Exception {
        grantStorage();
        File older = video(appFolder(), "older.mp4", 10);
        File newer = video(appFolder(), "newer.mp4", 20);
        // Taken at 30, this is the newest video, yet it must not be listed because it lies outside
        // the app's folder; so the count of two below shows the folder filter.
        video(new File(Environment.getExternalStorageDirectory(), "Movies"), "other.mp4", 30);
        MyVideoActivity videos = openMyVideos();
        RecyclerView list = videos.findViewById(R.id.rvAlubmPhotos);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("newer.mp4", name(list, 0).getText().toString());
        assertEquals("older.mp4", name(list, 1).getText().toString());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvShare).performClick();
        Intent chooser = shadowOf(videos).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(Uri.parse("file://" + newer.getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Open starts FinalActivity, whose VideoView is given the row's file path.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvOpen).performClick();
        FinalActivity player = next(videos, FinalActivity.class);
        VideoView view = player.findViewById(R.id.videoView);
        assertEquals(older.getPath(), shadowOf(view).getVideoPath());

        // Deleting row 0 removes the newer file and its list entry. The MediaStore count below
        // stays at two because the rows themselves remain.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvDelete).performClick();
        idle();
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals("Video Deleted Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("older.mp4", name(list, 0).getText().toString());
        Cursor rows = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        assertEquals(2, rows.getCount());
        rows.close();
    }

    @Test
    public void withNoVideosTheListIsEmpty() {
        grantStorage();
        // Installs an empty fake MediaStore, so the video query has a store to run against and
        // returns no rows.
        media();
        MyVideoActivity videos = openMyVideos();
        RecyclerView list = videos.findViewById(R.id.rvAlubmPhotos);
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
