package syromex.photovideo.musiceditor.model;

import android.net.Uri;

/**
 * A video of the app's folder as MediaStore lists it.
 */
public class VideoItem {
    public String name;
    public String path;
    public Uri uri;
    public Boolean selected;

    public VideoItem(String name, String path, Uri uri, Boolean selected) {
        this.name = name;
        this.path = path;
        this.uri = uri;
        this.selected = selected;
    }
}
