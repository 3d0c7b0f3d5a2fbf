/*
 * Robolectric tests of the photo arrange screen, ImageSelectActivity. Dragging a tile reorders the
 * shared DeviceUtils.photos and DeviceUtils.items lists, the grid's child views and tags, and the
 * imgpos order stored in the imagedetail table. A tap on a tile's corner deletes it only after a
 * confirm dialog, the add menu runs the album picker, and back offers to discard. When both
 * in-memory lists are empty, the photos are reloaded from the database. The tests read the static
 * ImageSelectActivity.gridView and the DeviceUtils lists directly, so each one depends on the
 * activity having filled them first.
 */
package syromex.photovideo.musiceditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import syromex.photovideo.musiceditor.animoto.android.views.DraggableGridView;
import syromex.photovideo.musiceditor.database.ImageDbHelper;
import syromex.photovideo.musiceditor.editorpack.EditState;
import syromex.photovideo.musiceditor.model.ImageRecord;
import syromex.photovideo.musiceditor.utils.DeviceUtils;

public class ArrangeTest extends AppTest {

    /**
     * Gives the horizontal centre in the parent's coordinates, used as a touch point: a tile at
     * left 100 with width 200 gives 200.0, and the float division keeps the half pixel of an odd
     * width.
     */
    static float centreX(View v) {
        return v.getLeft() + v.getWidth() / 2f;
    }

    static float centreY(View v) {
        return v.getTop() + v.getHeight() / 2f;
    }

    /**
     * Reads the toolbar title, which carries the photo count, as in "Edit Photo (3)".
     */
    static String title(ImageSelectActivity arrange) {
        return ((Toolbar) arrange.findViewById(R.id.toolbar)).getTitle().toString();
    }

    @Test
    public void dragReordersPhotosEditsAndStoredPositions() throws Exception {
        ImageSelectActivity arrange = choosePhotos(3);
        DraggableGridView grid = ImageSelectActivity.gridView;
        // These copies are taken before the drag, so the asserts can compare object identity
        // against the original order after the shared lists are reordered.
        ArrayList<ImageRecord> before = new ArrayList<>(DeviceUtils.photos);
        ArrayList<EditState> edits = new ArrayList<>(DeviceUtils.items);
        View first = grid.getChildAt(0);
        View third = grid.getChildAt(2);

        touch(grid, MotionEvent.ACTION_DOWN, centreX(first), centreY(first));
        // Advancing the main looper by a full second holds the press long enough for the grid to
        // take it as the start of a drag rather than a tap; without it the move would not carry
        // the tile.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(grid, MotionEvent.ACTION_MOVE, centreX(third), centreY(third));
        touch(grid, MotionEvent.ACTION_UP, centreX(third), centreY(third));
        idle();

        // Dropping tile 0 on slot 2 rotates the list: with [A, B, C] the result is [B, C, A], so
        // old entries 1 and 2 move up and old entry 0 lands last.
        assertSame(before.get(1), DeviceUtils.photos.get(0));
        assertSame(before.get(2), DeviceUtils.photos.get(1));
        assertSame(before.get(0), DeviceUtils.photos.get(2));
        // The edit states follow the same rotation, so each EditState stays paired with its photo.
        assertSame(edits.get(0), DeviceUtils.items.get(2));
        assertSame(edits.get(1), DeviceUtils.items.get(0));
        // The dragged view object itself is reused at slot 2, and each tag is rewritten to its new
        // index 0 to 2.
        assertSame(first, grid.getChildAt(2));
        for (int i = 0; i < 3; i++) {
            assertEquals(i, Integer.parseInt(grid.getChildAt(i).getTag().toString()));
        }
        // Opens the app database read-only to check that the new order was stored: rows sorted by
        // imgpos must give their indexid values in the same order as the in-memory list.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("imgdata.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor rows = db.rawQuery("SELECT indexid FROM imagedetail ORDER BY imgpos", null);
        for (int i = 0; i < 3; i++) {
            rows.moveToNext();
            assertEquals(DeviceUtils.photos.get(i).indexId, rows.getInt(0));
        }
        rows.close();
        db.close();
    }

    @Test
    @Config(qualifiers = "w360dp-h240dp-xhdpi")
    public void everyTileScrollsIntoViewAndAHeldTileStillDrags() throws Exception {
        // The qualifiers give a 360x240 dp screen at xhdpi, so four tiles overflow the scroll
        // view, as the assert below confirms.
        choosePhotos(4);
        DraggableGridView grid = ImageSelectActivity.gridView;
        // The grid's parent is a ScrollView, so touches go to the scroll view to check that it
        // hands a held press to the grid instead of scrolling.
        ScrollView scroll = (ScrollView) grid.getParent();
        View first = grid.getChildAt(0);
        View last = grid.getChildAt(3);
        assertTrue(last.getBottom() > scroll.getHeight());

        // Held, the first tile goes down onto the last one, and the page does not scroll.
        touch(scroll, MotionEvent.ACTION_DOWN, centreX(first), centreY(first));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(scroll, MotionEvent.ACTION_MOVE, centreX(last), centreY(last));
        touch(scroll, MotionEvent.ACTION_UP, centreX(last), centreY(last));
        idle();
        // The first tile now sits at index 3, and scrollY still 0 shows that the move went to the
        // drag, not to scrolling.
        assertSame(first, grid.getChildAt(3));
        assertEquals(0, scroll.getScrollY());

        // A swipe up from the free slot scrolls until the last row shows whole.
        touch(scroll, MotionEvent.ACTION_DOWN, 600, 300);
        touch(scroll, MotionEvent.ACTION_MOVE, 600, 250);
        touch(scroll, MotionEvent.ACTION_MOVE, 600, 50);
        touch(scroll, MotionEvent.ACTION_UP, 600, 50);
        idle();
        // A ScrollView stops scrolling at the bottom of its content, so scrollY plus the viewport
        // height equals the grid height exactly once it is fully scrolled.
        assertEquals(grid.getHeight(), scroll.getScrollY() + scroll.getHeight());
    }

    @Test
    public void cornerDeleteAsksAndRemovesOnlyOnOk() throws Exception {
        ImageSelectActivity arrange = choosePhotos(3);
        assertEquals("Edit Photo (3)", title(arrange));
        ImageRecord second = DeviceUtils.photos.get(1);
        View tile = ImageSelectActivity.gridView.getChildAt(1);
        // Touching 4 px inside the tile's bottom-right corner hits the delete spot; a single DOWN
        // event is enough to open the dialog.
        touch(tile, MotionEvent.ACTION_DOWN, tile.getWidth() - 4, tile.getHeight() - 4);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure to delete this photo?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button cancels, and the list keeps all three photos.
        assertEquals(3, DeviceUtils.photos.size());

        // The same tile view is touched again; since the cancel changed nothing, it still shows
        // the second photo.
        touch(tile, MotionEvent.ACTION_DOWN, tile.getWidth() - 4, tile.getHeight() - 4);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, DeviceUtils.photos.size());
        assertEquals(2, DeviceUtils.items.size());
        // The removal reaches both lists and the grid, the tile that was at index 2 is renumbered
        // to tag "1", and the title count drops to 2.
        assertFalse(DeviceUtils.photos.contains(second));
        assertEquals(2, ImageSelectActivity.gridView.getChildCount());
        assertEquals("1", ImageSelectActivity.gridView.getChildAt(1).getTag().toString());
        assertEquals("Edit Photo (2)", title(arrange));
    }

    @Test
    public void addPicksMorePhotosIntoTheGrid() throws Exception {
        ImageSelectActivity arrange = choosePhotos(3);
        // Registers a fourth image in the fake media store under Pictures/Trip so that the picker
        // has it to offer; its colour PHOTO_COLORS[3] lets its tile be recognised later.
        media().addImage(photo(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Pictures/Trip"), "t.jpg", PHOTO_COLORS[3]), 1);
        shadowOf(arrange).clickMenuItem(R.id.action_add);
        // The add action starts the album list for a result with request code 98.
        assertEquals(98, shadowOf(arrange).getNextStartedActivityForResult().requestCode);
        ListAlbumActivity albums = next(arrange, ListAlbumActivity.class);
        albums.openAlbum(1);
        AlbumDisplayActivity album = next(albums, AlbumDisplayActivity.class);
        RecyclerView photos = album.findViewById(R.id.rvAlubmPhotos);
        // Selects the first photo of the opened album and presses done, which leads back to the
        // arrange screen; the test then polls until the grid holds four tiles.
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivSelection).performClick();
        shadowOf(album).clickMenuItem(R.id.action_done);
        idle();
        next(album, ImageSelectActivity.class);
        waitUntil(() -> ImageSelectActivity.gridView.getChildCount() == 4);
        assertEquals(4, DeviceUtils.items.size());
        // The tile's colour shows that the new photo was added at the end, index 3.
        assertTrue(near(PHOTO_COLORS[3], tileColor(ImageSelectActivity.gridView.getChildAt(3))));
    }

    @Test
    public void backOffersToDiscardAndDiscardGoesHome() throws Exception {
        ImageSelectActivity arrange = choosePhotos(2);
        arrange.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's discard view leads to MainActivity.
        dialog.findViewById(R.id.tvDiscard).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(arrange).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNoPhotosInMemoryTheyAreReloadedFromTheDatabase() throws Exception {
        ImageSelectActivity arrange = choosePhotos(3);
        // Saves the URIs in order before the memory lists are cleared, so the reload can be
        // checked against the same order.
        ArrayList<String> uris = new ArrayList<>();
        for (ImageRecord record : DeviceUtils.photos) {
            uris.add(record.imgUri);
        }
        DeviceUtils.photos.clear();
        DeviceUtils.items.clear();
        // A fresh ImageSelectActivity with a plain intent and empty lists has to fall back to the
        // stored rows.
        start(ImageSelectActivity.class, new android.content.Intent(app, ImageSelectActivity.class));
        waitUntil(() -> ImageSelectActivity.gridView.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            assertEquals(uris.get(i), DeviceUtils.photos.get(i).imgUri);
            assertTrue(near(PHOTO_COLORS[i], tileColor(ImageSelectActivity.gridView.getChildAt(i))));
        }
    }

    @Test
    public void aPhotoThatCannotBeReadGetsNoTile() throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        File broken = new File(camera, "broken.jpg");
        // Three bytes are not a decodable image, so the file is listed in the media store but
        // cannot be read.
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        media().addImage(broken, 101);
        // Of the two chosen photos only one tile appears, and it shows the first test colour.
        choosePhotos(2);
        assertEquals(1, ImageSelectActivity.gridView.getChildCount());
        assertTrue(near(PHOTO_COLORS[0], tileColor(ImageSelectActivity.gridView.getChildAt(0))));
    }

    @Test
    public void storedFlagsComeBackFromTheDatabase() {
        // Writes a record through ImageDbHelper and reloads it; loadAllRecords fills
        // DeviceUtils.photos, so both boolean flags are checked after the round trip.
        ImageDbHelper db = new ImageDbHelper(app);
        ImageRecord record = new ImageRecord();
        record.imgUri = "content://media/external/images/media/1";
        record.isFb = true;
        record.isDrop = true;
        db.insertImageRecord(record);
        db.loadAllRecords();
        assertTrue(DeviceUtils.photos.get(0).isFb);
        assertTrue(DeviceUtils.photos.get(0).isDrop);
    }
}
