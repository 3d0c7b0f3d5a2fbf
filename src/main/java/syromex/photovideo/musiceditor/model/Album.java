package syromex.photovideo.musiceditor.model;

import android.net.Uri;

/**
 * A row of the album list: the bucket, its name, its cover photo and how many photos it holds.
 */
public class Album {
    public String bucketId;
    public String bucketName;
    public Uri coverUri;
    public int imageCount;
}
