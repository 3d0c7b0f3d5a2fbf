/*
 * A ContentProvider registered under the MediaStore authority. It backs the image, audio and video
 * URIs with three tables in an in-memory SQLite database. install() creates and attaches it
 * through Robolectric. The add helpers build a row from a real file. The CRUD methods choose the
 * table from the URI and narrow to one row when the URI ends in an id.
 */
package syromex.photovideo.musiceditor;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * The device's MediaStore as the tests fill it: rows for images, audio and video that point at
 * real files, answered with the selection and order the app asks for.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Created in onCreate and closed in shutdown; SQLiteDatabase.create(null) makes an in-memory
     * database, so its rows last only as long as the provider.
     */
    private SQLiteDatabase db;

    public static FakeMediaStore install() {
        return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // All three tables share one set of columns; add never fills duration.
        for (String table : new String[]{"images", "audio", "video"}) {
            db.execSQL("CREATE TABLE " + table + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, "
                    + "title TEXT, bucket_id TEXT, bucket_display_name TEXT, date_added INTEGER, datetaken INTEGER, "
                    + "_size INTEGER, duration INTEGER)");
        }
        return true;
    }

    @Override
    public void shutdown() {
        db.close();
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    /**
     * A fourth segment, as in external/images/media/7, replaces the caller's selection with "_id =
     * 7"; otherwise the selection is passed through unchanged.
     */
    private static String byId(Uri uri, String selection) {
        return uri.getPathSegments().size() > 3 ? "_id = " + ContentUris.parseId(uri) : selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, byId(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The row id returned by SQLite is appended to the table URI, giving an item URI that byId
        // can query back.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), byId(uri, selection), args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, byId(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private Uri add(Uri table, File file, String title, long order) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_display_name", file.getName());
        values.put("title", title);
        // Files in the same folder share a bucket_id, the string form of the parent path's
        // hashCode; bucket_display_name is the folder's own name, such as "Camera" for
        // DCIM/Camera.
        values.put("bucket_id", String.valueOf(file.getParent().hashCode()));
        values.put("bucket_display_name", file.getParentFile().getName());
        // One number fills both date columns, so the same value sets the order whether rows are
        // sorted by date_added or by datetaken.
        values.put("date_added", order);
        values.put("datetaken", order);
        values.put("_size", file.length());
        return insert(table, values);
    }

    public Uri addImage(File file, long dateAdded) {
        return add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, file, file.getName(), dateAdded);
    }

    public Uri addAudio(File file, String title) {
        // Audio rows take an explicit title and order 0.
        return add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, file, title, 0);
    }

    public Uri addVideo(File file, long dateTaken) {
        return add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, file, file.getName(), dateTaken);
    }
}
