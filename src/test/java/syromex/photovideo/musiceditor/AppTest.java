package syromex.photovideo.musiceditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubhost.MoreAppsServer;
import syromex.photovideo.musiceditor.utils.DeviceUtils;

/**
 * Runs the app in Robolectric the way Android does: activity by activity, each started from the
 * intent the one before it fired. The HTTP proxy points at a closed port unless a test starts the
 * more-apps server, and AsyncTasks run their background part at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
    protected Application app;
    protected MoreAppsServer server;
    private FakeMediaStore media;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        DeviceUtils.photos.clear();
        DeviceUtils.items.clear();
        DeviceUtils.entries.clear();
        DeviceUtils.themePath = null;
        DeviceUtils.filterIndex = -1;
    }

    @After
    public void tearDownHost() {
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        if (server != null) {
            server.stop();
        }
        if (media != null) {
            media.shutdown();
        }
        // The image loaders are singletons whose threads and context belong to this test's app.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        try {
            Field picasso = Picasso.class.getDeclaredField("singleton");
            picasso.setAccessible(true);
            picasso.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    protected void startServer() throws IOException {
        server = new MoreAppsServer(MoreAppsServer.defaultData(), 0).start();
    }

    /** The device's MediaStore, set up on first use. */
    protected FakeMediaStore media() {
        if (media == null) {
            media = FakeMediaStore.install();
        }
        return media;
    }

    protected void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected File appFolder() {
        return new File(Environment.getExternalStorageDirectory(), app.getString(R.string.foldername));
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    /** The app as the launcher starts it: the manifest's MAIN/LAUNCHER activity. */
    protected MainActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(MainActivity.class, intent);
    }

    /** Starts the activity that the given one fired last, checking it is the expected one. */
    protected <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    /** Hands the result that a finished activity set back to the activity that started it. */
    protected static void returnResult(Activity from, Activity to) {
        shadowOf(to).receiveResult(new Intent(to, from.getClass()), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    /** One touch event at (x, y) in the view's own coordinates. */
    protected static void touch(View view, int action, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main loop and the clock run until the condition holds (image loads run on real threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** A photo on the device: a JPEG of one colour. */
    protected static File photo(File dir, String name, int color) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    protected static int red() {
        return Color.RED;
    }

    /** The colours of the photos that choosePhotos puts on the device, in order. */
    protected static final int[] PHOTO_COLORS = {0xFFC02020, 0xFF20C020, 0xFF2020C0, 0xFFC0C020};

    /**
     * The photo choice as a person makes it: home, album list, first album, a tap on each of the
     * first count photos, Done; returns the arrange screen once it has rendered every photo.
     */
    protected ImageSelectActivity choosePhotos(int count) throws IOException {
        grantStorage();
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        for (int i = 0; i < count; i++) {
            media().addImage(photo(camera, "p" + i + ".jpg", PHOTO_COLORS[i]), 100 - i);
        }
        MainActivity main = launch();
        main.findViewById(R.id.second).performClick();
        ListAlbumActivity albums = next(main, ListAlbumActivity.class);
        albums.openAlbum(0);
        AlbumDisplayActivity album = next(albums, AlbumDisplayActivity.class);
        RecyclerView grid = album.findViewById(R.id.rvAlubmPhotos);
        for (int i = 0; i < count; i++) {
            grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.ivSelection).performClick();
        }
        shadowOf(album).clickMenuItem(R.id.action_done);
        idle();
        ImageSelectActivity arrange = next(album, ImageSelectActivity.class);
        waitUntil(() -> !arrange.progressDialog.isShowing());
        return arrange;
    }

    /** Chooses the photos and taps "done" on the arrange screen; returns the preview it opens. */
    protected VideoEditActivity openPreview(int count) throws IOException {
        ImageSelectActivity arrange = choosePhotos(count);
        shadowOf(arrange).clickMenuItem(R.id.action_done);
        waitUntil(() -> shadowOf(arrange).peekNextStartedActivity() != null);
        return next(arrange, VideoEditActivity.class);
    }

    /** The colour at the centre of a tile's rendered photo. */
    protected static int tileColor(View tile) {
        Bitmap bitmap = ((BitmapDrawable) tile.getBackground()).getBitmap();
        return colorAt(tile, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The colour at a point of a tile's rendered photo. */
    protected static int colorAt(View tile, int x, int y) {
        return ((BitmapDrawable) tile.getBackground()).getBitmap().getPixel(x, y);
    }

    /** Whether two colours are the same but for JPEG's small errors. */
    protected static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 24 && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
    }
}
