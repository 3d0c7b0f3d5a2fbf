/*
 * Shows either a menu for picking music or a panel for the chosen track with a seek bar and a
 * moving time label, and passes picks, removal and seeking on to the VideoEditActivity context.
 * createView must run first because it binds every view field that the listeners, showMusic and
 * onProgressChanged use. showMusic switches to the track panel and schedules labelUpdater after a
 * short delay so the label is placed once the views have sizes. After that, each progress change
 * moves the label under the thumb and sends the new position to the activity.
 */
package syromex.photovideo.musiceditor.preview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import mehdi.sakout.fancybuttons.FancyButton;

import syromex.photovideo.musiceditor.R;
import syromex.photovideo.musiceditor.VideoEditActivity;

public class MusicPreview implements SeekBar.OnSeekBarChangeListener {

    TextView nameText, thumbText;
    SeekBar seekBar;
    LinearLayout menuLayout, musicLayout;
    /**
     * The label's own layout params, changed in place and set back on the label to move it.
     */
    RelativeLayout.LayoutParams labelParams;
    Context context;
    LayoutInflater inflater;
    /**
     * A Handler built with no argument posts to the looper of the thread that constructs this
     * object.
     */
    Handler handler = new Handler();

    View.OnClickListener onlineListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((VideoEditActivity)context).openAudioSelect(0);
        }
    };

    View.OnClickListener offlineListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((VideoEditActivity)context).openAudioSelect(1);
        }
    };

    View.OnClickListener removeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both panels are hidden, then only the menu is shown, so the track panel disappears
            // before the activity drops its audio.
            hideMusicViews();
            menuLayout.setVisibility(View.VISIBLE);
            ((VideoEditActivity)context).resetAudio();
        }
    };

    Runnable labelUpdater = new Runnable() {
        @Override
        public void run() {
            labelParams.addRule(RelativeLayout.BELOW, seekBar.getId());

            // Position the tick view below the center of the thumb
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                // Left margin is thumb center minus half the label width; a thumb centered at
                // 200px with a 60px label gives a margin of 170px.
                labelParams.setMargins(seekBar.getThumb().getBounds().centerX() - (thumbText.getWidth() / 2), 0, 0, 0);
            }

            thumbText.setLayoutParams(labelParams);
            thumbText.setText(formatTime(seekBar.getProgress()));
            // Drops any other queued runs of this updater, such as one from a second showMusic
            // call within the delay.
            handler.removeCallbacks(labelUpdater);
        }
    };

    public MusicPreview(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Minutes are whole minutes and seconds are the remainder; 125000 ms gives 2 and 125 - 120 =
     * 5, so "02:05".
     */
    public static String formatTime(long millis) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    @SuppressLint("InflateParams")
    public View createView() {
        View view = inflater.inflate(R.layout.view_preview_music, null);

        menuLayout = (LinearLayout)view.findViewById(R.id.ll_music_menu);
        musicLayout = (LinearLayout)view.findViewById(R.id.ll_music_view);

        // The offline button calls openAudioSelect(1) and the online one calls openAudioSelect(0).
        FancyButton offlineButton = (FancyButton)view.findViewById(R.id.ivbtn_preview_music_offline);
        offlineButton.setOnClickListener(offlineListener);

        FancyButton onlineButton = (FancyButton)view.findViewById(R.id.ivbtn_preview_music_online);
        onlineButton.setOnClickListener(onlineListener);

        nameText = (TextView)view.findViewById(R.id.tv_music_name);
        thumbText = (TextView)view.findViewById(R.id.tv_thumb_view);
        // The cast needs the label's parent in the layout to be a RelativeLayout.
        labelParams = (RelativeLayout.LayoutParams) thumbText.getLayoutParams();

        FancyButton removeButton = (FancyButton)view.findViewById(R.id.btn_remove_music);
        removeButton.setOnClickListener(removeListener);

        seekBar = (SeekBar)view.findViewById(R.id.seek_music);
        seekBar.setOnSeekBarChangeListener(this);

        // The view starts with only the music menu visible.
        hideMusicViews();
        menuLayout.setVisibility(View.VISIBLE);

        return view;
    }

    public void showMusic(String path, String name, int position, int max) {
        hideMusicViews();
        musicLayout.setVisibility(View.VISIBLE);

        nameText.setText(name);
        // The max is set before the progress because a SeekBar clamps progress to its current max.
        seekBar.setMax(max);
        seekBar.setProgress(position);
        // The 100 ms delay lets a layout pass run first, since the label width and thumb bounds
        // read 0 until then.
        handler.postDelayed(labelUpdater, 100);
    }

    /**
     * Callers make exactly one panel visible right after this.
     */
    void hideMusicViews() {
        menuLayout.setVisibility(View.GONE);
        musicLayout.setVisibility(View.GONE);
    }

    @Override
    @SuppressLint("NewApi")
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // This runs for user drags and also for setProgress in showMusic when the value changes;
        // fromUser is not checked, so both move the label and call setAudioPosition.
        labelParams.addRule(RelativeLayout.BELOW, seekBar.getId());
        labelParams.setMargins(seekBar.getThumb().getBounds().centerX() - (thumbText.getWidth() / 2), 0, 0, 0);
        thumbText.setLayoutParams(labelParams);
        thumbText.setText(formatTime(progress));

        ((VideoEditActivity)context).setAudioPosition(progress);
    }

    /**
     * Touch start and stop need nothing, because all the work happens in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
