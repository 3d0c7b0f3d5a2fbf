/*
 * Reads the "videourl" extra once in onCreate, titles the toolbar with that file's name and plays
 * the file in the VideoView with the standard media controls. The toolbar's navigation button acts
 * as back, and playback is paused each time the activity leaves the foreground.
 */
package syromex.photovideo.musiceditor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

/**
 * Plays one finished video, given as "videourl"; "fromactivity" names the screen that opened it.
 */
public class FinalActivity extends AppCompatActivity {
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.final_activity);
        String videoUrl = getIntent().getStringExtra("videourl");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Only the last path segment is shown, e.g. "/sdcard/x/clip.mp4" gives "clip.mp4".
        toolbar.setTitle(new File(videoUrl).getName());
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(videoUrl);
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // videoView is set in onCreate, which always runs before onPause, so it is never null
        // here; pausing stops the video playing behind another screen.
        videoView.pause();
    }
}
