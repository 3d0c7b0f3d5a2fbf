package syromex.photovideo.musiceditor.model;

/**
 * A theme frame in the app's Themes folder: thumbPath is the loader URI of its thumbnail
 * (name_thumb.png), fileName the frame's own file name (name.png).
 */
public class ThemeItem {
    public String thumbPath;
    public String fileName;

    public ThemeItem(String thumbPath, String fileName) {
        this.thumbPath = thumbPath;
        this.fileName = fileName;
    }
}
