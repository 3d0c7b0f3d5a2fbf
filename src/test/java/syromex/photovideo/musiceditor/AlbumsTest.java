/*
 * Drives photo picking end to end in Robolectric. Each test puts photos in a fake MediaStore,
 * opens the album list from the home screen's second button, and steps through the album and grid
 * screens with next(). Results are checked on the views, on the static lists that DeviceUtils
 * fills, and in the imagedetail table of imgdata.sqlite. The last test calls ImageDbHelper
 * directly to check that loading follows imgpos.
 */
package syromex.photovideo.musiceditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import syromex.photovideo.musiceditor.database.ImageDbHelper;
import syromex.photovideo.musiceditor.model.ImageRecord;
import syromex.photovideo.musiceditor.utils.DeviceUtils;

public class AlbumsTest extends AppTest {
    /**
     * Camera gets three photos and Holiday one, so the list should show two albums.
     */
    File camera, holiday;
    List<File> cameraPhotos = new ArrayList<>();

    @Before
    public void devicePhotos() throws Exception {
        grantStorage();
        FakeMediaStore media = media();
        camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        holiday = new File(Environment.getExternalStorageDirectory(), "Pictures/Holiday");
        for (int i = 1; i <= 3; i++) {
            // Each photo gets its own opaque colour by multiplying i into the RGB bits and setting
            // the alpha byte.
            cameraPhotos.add(photo(camera, "p" + i + ".jpg", 0xFF000000 | (i * 0x402010)));
            // Newest first: p1 is the newest, so it is the album's first photo and its cover.
            media.addImage(cameraPhotos.get(i - 1), 100 - i);
        }
        // albumsListedWithNamesAndCovers expects this album at row 1, after Camera.
        media.addImage(photo(holiday, "beach.jpg", 0xFF2080C0), 50);
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Returns null for a row that is not laid out, so only rows on screen can be used.
        return list.findViewHolderForAdapterPosition(position);
    }

    ListAlbumActivity openAlbumList() {
        MainActivity main = launch();
        // The tap fires the album list intent, which next() checks and then starts.
        main.findViewById(R.id.second).performClick();
        return next(main, ListAlbumActivity.class);
    }

    void tapPhoto(RecyclerView grid, int position) {
        // The tap goes to the selection view inside the row, which is what picks or unpicks a
        // photo.
        row(grid, position).itemView.findViewById(R.id.ivSelection).performClick();
    }

    @Test
    public void albumsListedWithNamesAndCovers() {
        ListAlbumActivity albums = openAlbumList();
        RecyclerView list = albums.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Camera", ((TextView) row(list, 0).itemView.findViewById(R.id.tvAlbumName)).getText().toString());
        assertEquals("Holiday", ((TextView) row(list, 1).itemView.findViewById(R.id.tvAlbumName)).getText().toString());
        assertEquals(3, DeviceUtils.entries.get(0).images.size());
        assertEquals(1, DeviceUtils.entries.get(1).images.size());
        // Covers load on the image loader's own threads, so the test waits until both ImageViews
        // have a drawable rather than asserting at once.
        waitUntil(() -> ((ImageView) row(list, 0).itemView.findViewById(R.id.ivAlbumPhoto)).getDrawable() != null
                && ((ImageView) row(list, 1).itemView.findViewById(R.id.ivAlbumPhoto)).getDrawable() != null);
    }

    @Test
    public void picksInOrderAreStoredAndOpenTheArrangeScreen() {
        ListAlbumActivity albums = openAlbumList();
        RecyclerView list = albums.findViewById(R.id.recyclerView);
        row(list, 0).itemView.findViewById(R.id.llGridCell).performClick();
        AlbumDisplayActivity album = next(albums, AlbumDisplayActivity.class);
        RecyclerView grid = album.findViewById(R.id.rvAlubmPhotos);
        assertEquals(3, grid.getAdapter().getItemCount());
        Toolbar toolbar = album.findViewById(R.id.toolbar);

        // Picks positions 2, 0, 1. Tapping 0 again unpicks it, so the count drops and its
        // selectedIndex returns to -1. Picking it once more puts it last, for a final order of 2,
        // 1, 0.
        tapPhoto(grid, 2);
        tapPhoto(grid, 0);
        tapPhoto(grid, 1);
        assertEquals("Photos (3)", toolbar.getTitle().toString());
        tapPhoto(grid, 0);
        assertEquals("Photos (2)", toolbar.getTitle().toString());
        assertEquals(-1, DeviceUtils.entries.get(0).images.get(0).selectedIndex);
        tapPhoto(grid, 0);
        assertEquals("Photos (3)", toolbar.getTitle().toString());

        shadowOf(album).clickMenuItem(R.id.action_done);
        // Lets the done handler's posted work run before next() looks for the started activity.
        idle();
        ImageSelectActivity arrange = next(album, ImageSelectActivity.class);
        assertNotNull(arrange);
        // Pick order: the third photo, then the second, then the first picked again.
        assertEquals(3, DeviceUtils.photos.size());
        // imgUri holds a file URI string, so it is turned back into a path to compare with the
        // file on disk.
        assertEquals(cameraPhotos.get(2).getPath(), new File(java.net.URI.create(DeviceUtils.photos.get(0).imgUri)).getPath());
        assertEquals(cameraPhotos.get(1).getPath(), new File(java.net.URI.create(DeviceUtils.photos.get(1).imgUri)).getPath());
        assertEquals(cameraPhotos.get(0).getPath(), new File(java.net.URI.create(DeviceUtils.photos.get(2).imgUri)).getPath());

        // Opens the database file read-only to check what was written, apart from ImageDbHelper.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("imgdata.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor rows = db.rawQuery("SELECT imguri, imgpos FROM imagedetail ORDER BY imgpos", null);
        assertEquals(3, rows.getCount());
        rows.moveToFirst();
        // The row with the lowest imgpos holds the first picked photo.
        assertEquals(DeviceUtils.photos.get(0).imgUri, rows.getString(0));
        rows.close();
        db.close();
    }

    @Test
    public void doneWithoutPicksAsksForOneAndWorksOncePicked() {
        ListAlbumActivity albums = openAlbumList();
        albums.openAlbum(0);
        AlbumDisplayActivity album = next(albums, AlbumDisplayActivity.class);
        shadowOf(album).clickMenuItem(R.id.action_done);
        idle();
        assertEquals("Select At Least One Image", ShadowToast.getTextOfLatestToast());
        // With no picks, done only shows a toast and starts nothing.
        assertEquals(null, shadowOf(album).getNextStartedActivity());

        RecyclerView grid = album.findViewById(R.id.rvAlubmPhotos);
        tapPhoto(grid, 0);
        tapPhoto(grid, 1);
        shadowOf(album).clickMenuItem(R.id.action_done);
        idle();
        assertNotNull(next(album, ImageSelectActivity.class));
        assertEquals(2, DeviceUtils.photos.size());
    }

    @Test
    public void databaseLoadsInPositionOrderAndKeepsMovedPositions() {
        ImageDbHelper db = new ImageDbHelper(app);
        // Starts from an empty table so only the three rows below are loaded.
        db.clearAll();
        int[] positions = {2, 0, 1};
        for (int i = 0; i < 3; i++) {
            ImageRecord record = new ImageRecord();
            record.indexId = i;
            record.imgId = 10 + i;
            record.imgUri = "file:///photo" + i + ".jpg";
            record.imgPos = positions[i];
            db.insertImageRecord(record);
        }
        // The assertions show this moves the record with indexId 0 to position 3. Positions become
        // 3, 0, 1 for photo0, photo1 and photo2, so loading gives photo1, photo2, photo0.
        db.updateImagePosition(0, 3);
        db.loadAllRecords();
        assertEquals(3, DeviceUtils.photos.size());
        assertEquals("file:///photo1.jpg", DeviceUtils.photos.get(0).imgUri);
        assertEquals("file:///photo2.jpg", DeviceUtils.photos.get(1).imgUri);
        assertEquals("file:///photo0.jpg", DeviceUtils.photos.get(2).imgUri);
        assertEquals(3, DeviceUtils.photos.get(2).imgPos);
        // imgId 11 was stored with photo1, so the other columns travel with the row when it is
        // reordered.
        assertEquals(11, DeviceUtils.photos.get(0).imgId);
        assertTrue(app.getDatabasePath("imgdata.sqlite").isFile());
    }
}
