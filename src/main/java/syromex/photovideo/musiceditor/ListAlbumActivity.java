/*
 * Queries MediaStore for every external image, newest first, and groups the rows by bucket into
 * two parallel lists: Clips in the shared DeviceUtils.entries, holding every photo of a bucket,
 * and Albums for the adapter, holding name, count and cover. Both lists are appended in the same
 * order, so index i in either refers to the same bucket, and that index is what openAlbum passes
 * on. The "instaidx" extra is read at start and forwarded unchanged to AlbumDisplayActivity.
 */
package syromex.photovideo.musiceditor;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;

import syromex.photovideo.musiceditor.adapter.AlbumListAdapter;
import syromex.photovideo.musiceditor.model.Album;
import syromex.photovideo.musiceditor.model.Clip;
import syromex.photovideo.musiceditor.utils.DeviceUtils;

/**
 * Lists the device's photo albums (MediaStore image buckets). Their photos are kept in
 * DeviceUtils.entries, one Clip per album, and a tap opens the album in AlbumDisplayActivity.
 */
public class ListAlbumActivity extends AppCompatActivity {
    ImageLoader imageLoader;
    RecyclerView recyclerView;
    /**
     * Forwarded to AlbumDisplayActivity; 0 when the opener gave no "instaidx".
     */
    int instaIndex = 0;

    /**
     * Opens the album list for a result, e.g. to add photos to those already chosen.
     */
    public static void start(int[] ids, Activity activity, int requestCode, int instaIndex) {
        // Only instaIndex travels in the intent; the result returns to the given activity's
        // onActivityResult under requestCode.
        Intent intent = new Intent(activity, ListAlbumActivity.class);
        intent.putExtra("instaidx", instaIndex);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_album_activity);
        instaIndex = getIntent().getIntExtra("instaidx", 0);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.select_album);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The adapters give their own display options, so the loader's defaults serve.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // loadAlbums also refills DeviceUtils.entries, so the Clips exist before any row can be
        // tapped.
        recyclerView.setAdapter(new AlbumListAdapter(this, imageLoader, loadAlbums()));
    }

    /**
     * Groups the device's photos by bucket, newest first, into DeviceUtils.entries, and returns one
     * Album per bucket with the newest photo as its cover.
     */
    ArrayList<Album> loadAlbums() {
        // Clearing first keeps a repeated call from listing a bucket twice; entries is shared, so
        // any other holder of indices into it sees the rebuilt list.
        DeviceUtils.entries.clear();
        ArrayList<Album> albums = new ArrayList<>();
        String[] projection = {"_id", "_data", "bucket_id", "bucket_display_name"};
        // With "date_added DESC" the first row met for a bucket is its newest photo, which becomes
        // that album's cover below.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, "date_added DESC");
        while (cursor.moveToNext()) {
            String bucketId = DeviceUtils.getStringFromCursor(cursor, "bucket_id");
            Clip clip = null;
            Album album = null;
            // Linear search over the buckets found so far; the same index works in albums because
            // both lists grow together, e.g. a photo of bucket B while entries holds [A, B] finds
            // i = 1 in both.
            for (int i = 0; i < DeviceUtils.entries.size(); i++) {
                if (DeviceUtils.entries.get(i).bucketId.equals(bucketId)) {
                    clip = DeviceUtils.entries.get(i);
                    album = albums.get(i);
                }
            }
            Clip.Item item = new Clip.Item();
            // sourceId is the MediaStore row id of this photo.
            item.sourceId = Integer.parseInt(DeviceUtils.getIdFromCursor(cursor));
            item.uri = Uri.fromFile(new File(DeviceUtils.getStringFromCursor(cursor, "_data")));
            // First photo of a new bucket: its Clip and Album are appended together, keeping the
            // two lists index-aligned.
            if (clip == null) {
                clip = new Clip();
                clip.bucketId = bucketId;
                clip.name = DeviceUtils.getStringFromCursor(cursor, "bucket_display_name");
                DeviceUtils.entries.add(clip);
                album = new Album();
                album.bucketId = bucketId;
                album.bucketName = clip.name;
                album.coverUri = item.uri;
                albums.add(album);
            }
            clip.images.add(item);
            // Counts are refreshed after every photo, so a bucket of three photos ends with
            // imageCount 3 in both the Clip and the Album.
            clip.imageCount = clip.images.size();
            album.imageCount = clip.imageCount;
        }
        cursor.close();
        return albums;
    }

    /**
     * index is a position in DeviceUtils.entries and the album list, sent as "bucketid"; it is not
     * the MediaStore bucket id string.
     */
    public void openAlbum(int index) {
        Intent intent = new Intent(this, AlbumDisplayActivity.class);
        intent.putExtra("bucketid", index);
        intent.putExtra("instaidx", instaIndex);
        startActivity(intent);
    }
}
