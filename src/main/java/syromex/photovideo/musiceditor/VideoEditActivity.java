/*
 * On create, builds the seventeen-entry gpuFilters list, collects the numbered frame files 0.jpg,
 * 1.jpg and so on until the first gap, and lists the theme thumbnails. It then shows frame 0 and
 * schedules nextSlide, which advances frameIndex cyclically and reposts itself every slideTime
 * seconds on the main-thread Handler. Each frame change decodes the file anew and runs it through
 * a fresh FilterRenderer with the shared DeviceUtils.filterIndex, so a filter or theme chosen in
 * the menus appears at the next refresh. Music comes back from AudioSelectActivity under request
 * 101 and plays looping in one MediaPlayer owned here, released on change and in onDestroy.
 */
package syromex.photovideo.musiceditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

import syromex.photovideo.musiceditor.adapter.ThemeListAdapter;
import syromex.photovideo.musiceditor.filter.BrannanFilter;
import syromex.photovideo.musiceditor.filter.EarlyBirdFilter;
import syromex.photovideo.musiceditor.filter.FilterRenderer;
import syromex.photovideo.musiceditor.model.ThemeItem;
import syromex.photovideo.musiceditor.preview.FilterPreview;
import syromex.photovideo.musiceditor.preview.MusicPreview;
import syromex.photovideo.musiceditor.preview.SlideTimeMenu;
import syromex.photovideo.musiceditor.utils.DeviceUtils;

/**
 * Plays the rendered frames (QyzxcTmp/0.jpg, 1.jpg, …) as a slideshow, one frame per slide time,
 * with the chosen filter (DeviceUtils.filterIndex), the chosen theme frame (DeviceUtils.themePath)
 * over it and the chosen music. The bottom menu opens the filter strip, the theme list, the music
 * panel and the slide-time menu.
 */
public class VideoEditActivity extends AppCompatActivity {
    /**
     * The filters of FilterPreview's names 1..17, in that order; FilterRenderer reads them.
     */
    public static ArrayList<GPUImageFilter> gpuFilters = new ArrayList<>();

    ImageView previewView;
    ImageView themeView;
    FrameLayout panel;
    View filterView, musicView, timeView;
    RecyclerView themeList;
    MusicPreview musicPreview;
    ImageLoader imageLoader;
    /**
     * Frame paths in number order; frameIndex indexes this list.
     */
    ArrayList<String> frames = new ArrayList<>();
    ArrayList<ThemeItem> themes = new ArrayList<>();
    /**
     * Kept within 0..frames.size()-1 by the modulo in nextSlide.
     */
    int frameIndex = 0;
    /**
     * Seconds per slide; 2 gives 2000 ms between frames.
     */
    float slideTime = 2;
    /**
     * Replaced for every frame in refreshFrame.
     */
    FilterRenderer frameRenderer;
    MediaPlayer mediaPlayer;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run there
     * and may touch views.
     */
    Handler handler = new Handler();

    Runnable nextSlide = new Runnable() {
        @Override
        public void run() {
            // Wraps to the start: with three frames, index 2 is followed by 0.
            frameIndex = (frameIndex + 1) % frames.size();
            refreshFrame();
            // Each run posts itself again, so a single post keeps the slideshow going until
            // removeCallbacks.
            handler.postDelayed(this, (long) (slideTime * 1000));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_edit_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.preview);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        previewView = (ImageView) findViewById(R.id.ivPreview);
        themeView = (ImageView) findViewById(R.id.ivTheme);
        panel = (FrameLayout) findViewById(R.id.flPanel);
        // The adapters give their own display options, so the loader's defaults serve.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        // Rebuilt on every onCreate, replacing the static list; BrannanFilter and EarlyBirdFilter
        // take this activity as their context.
        gpuFilters = new ArrayList<>(Arrays.asList(
                new GPUImageRGBFilter(1.1f, 0.95f, 1.05f),
                new GPUImageBrightnessFilter(0.1f),
                new BrannanFilter(this),
                new EarlyBirdFilter(this),
                new GPUImageContrastFilter(1.4f),
                new GPUImageRGBFilter(0.9f, 1.0f, 1.2f),
                new GPUImageGrayscaleFilter(),
                new GPUImageVignetteFilter(),
                new GPUImageWhiteBalanceFilter(7000f, 0f),
                new GPUImageSepiaToneFilter(0.5f),
                new GPUImageExposureFilter(0.3f),
                new GPUImageSaturationFilter(0.7f),
                new GPUImageGammaFilter(1.5f),
                new GPUImageRGBFilter(1.2f, 0.95f, 0.8f),
                new GPUImageMonochromeFilter(0.3f, new float[]{1f, 0.9f, 0.7f, 1f}),
                new GPUImageRGBFilter(1.05f, 1.05f, 0.85f),
                new GPUImageSaturationFilter(1.6f)));

        // App folder: external storage root plus the folder name from resources.
        String folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.foldername);
        // Counting stops at the first missing number: with 0.jpg, 1.jpg and 3.jpg present, only 0
        // and 1 are shown.
        for (int i = 0; new File(folderPath + "/QyzxcTmp/" + i + ".jpg").exists(); i++) {
            frames.add(folderPath + "/QyzxcTmp/" + i + ".jpg");
        }
        // File.list returns null when the folder is missing or unreadable; no themes are listed
        // then.
        String[] themeFiles = new File(folderPath + "/Themes").list();
        if (themeFiles != null) {
            // Sorting gives the theme cards a stable alphabetical order.
            Arrays.sort(themeFiles);
            for (String name : themeFiles) {
                // Only thumbnails become items; the second argument drops "_thumb", so
                // "a_thumb.png" yields "a.png".
                if (name.endsWith("_thumb.png")) {
                    themes.add(new ThemeItem("file://" + folderPath + "/Themes/" + name, name.replace("_thumb", "")));
                }
            }
        }

        // Each panel view is built once and reused; the tabs only swap which one sits in panel.
        filterView = new FilterPreview(this).createView();
        themeList = new RecyclerView(this);
        themeList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        themeList.setAdapter(new ThemeListAdapter(this, themes, imageLoader));
        musicPreview = new MusicPreview(this);
        musicView = musicPreview.createView();
        timeView = new SlideTimeMenu(this).createView();
        bindTab(R.id.tvFilter, filterView);
        bindTab(R.id.tvTheme, themeList);
        bindTab(R.id.tvMusic, musicView);
        bindTab(R.id.tvTime, timeView);
        // The filter panel is shown first.
        panel.addView(filterView);

        // Frame 0 is shown at once; the first advance comes after slideTime.
        refreshFrame();
        handler.postDelayed(nextSlide, (long) (slideTime * 1000));
    }

    private void bindTab(int tabId, final View content) {
        findViewById(tabId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the panel first leaves one panel visible and frees content from its
                // previous parent, which addView requires.
                panel.removeAllViews();
                panel.addView(content);
            }
        });
    }

    /**
     * Shows the current frame with the chosen filter, and the chosen theme frame over it.
     */
    public void refreshFrame() {
        // The frame is decoded from disk on every call; no bitmap is cached.
        Bitmap bitmap = BitmapFactory.decodeFile(frames.get(frameIndex));
        frameRenderer = new FilterRenderer(this, bitmap);
        // DeviceUtils.filterIndex is read at each refresh, so a filter changed elsewhere shows on
        // the next frame.
        previewView.setImageBitmap(frameRenderer.applyFilter(DeviceUtils.filterIndex, true));
        if (DeviceUtils.themePath != null) {
            themeView.setImageBitmap(BitmapFactory.decodeFile(DeviceUtils.themePath.replace("file://", "")));
        } else {
            // With no theme chosen the overlay is cleared.
            themeView.setImageDrawable(null);
        }
    }

    /**
     * Puts the theme frame at this path over the preview and marks its card.
     */
    public void setBackgroundPath(String path) {
        DeviceUtils.themePath = path;
        refreshFrame();
        // A new adapter rebinds every theme card after DeviceUtils.themePath changed.
        themeList.setAdapter(new ThemeListAdapter(this, themes, imageLoader));
    }

    /**
     * Seconds per slide; the next slide comes after the new time.
     */
    public void setSlideTime(float slideTime, float totalTime, int from) {
        this.slideTime = slideTime;
        // Removing first keeps one pending nextSlide; otherwise two chains would each advance
        // frames. A time of 3.5 gives a 3500 ms delay.
        handler.removeCallbacks(nextSlide);
        handler.postDelayed(nextSlide, (long) (slideTime * 1000));
    }

    public void openAudioSelect(int musicSource) {
        Intent intent = new Intent(this, AudioSelectActivity.class);
        intent.putExtra("mindex", musicSource);
        // 101 must match the check in onActivityResult.
        startActivityForResult(intent, 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick with data changes the music; cancelling leaves the current track
        // playing.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            playAudio(data.getStringExtra("audiopath"), data.getStringExtra("audioname"));
        }
    }

    void playAudio(String path, String name) {
        // The old player is released before a new one exists, so at most one plays.
        resetAudio();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            // prepare() blocks until the source is ready; it and setDataSource throw on an
            // unusable path, which the catch handles.
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
            // getDuration, in milliseconds, is known only after prepare.
            musicPreview.showMusic(path, name, 0, mediaPlayer.getDuration());
        } catch (Exception e) {
            // On any failure the half-built player is released and no music plays.
            resetAudio();
        }
    }

    public void resetAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void setAudioPosition(int position) {
        if (mediaPlayer != null) {
            // position is in milliseconds; the call does nothing when no music is loaded.
            mediaPlayer.seekTo(position);
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the slide loop keeps it from touching views after destruction, and releasing
        // frees the player.
        handler.removeCallbacks(nextSlide);
        resetAudio();
        super.onDestroy();
    }
}
