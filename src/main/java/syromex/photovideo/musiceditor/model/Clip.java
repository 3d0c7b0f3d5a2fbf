package syromex.photovideo.musiceditor.model;

import android.net.Uri;

import java.util.ArrayList;

/**
 * One album (MediaStore image bucket) with its photos, as held in DeviceUtils.entries.
 */
public class Clip {
    public String bucketId;
    public String name;
    public int imageCount;
    public int selectedCount;
    public ArrayList<Item> images = new ArrayList<>();

    /**
     * A photo of the album. selectedIndex is its place in the pick order, -1 while not picked.
     */
    public static class Item {
        public int sourceId;
        public Uri uri;
        public int selectedIndex = -1;
    }
}
