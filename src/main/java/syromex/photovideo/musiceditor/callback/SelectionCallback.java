package syromex.photovideo.musiceditor.callback;

/**
 * Handed to AudioFileAdapter by the page that shows it; the adapter returns the pick itself.
 */
public interface SelectionCallback {
}
