/*
 * Shows the chosen photos as a grid of draggable tiles and lets the user reorder them, delete one,
 * open one in the photo editor, or render them all into numbered JPEG files and move on to video
 * editing. Photos live in DeviceUtils.photos and their edits in DeviceUtils.items. These two
 * static lists are shared with other screens and kept parallel, so the same index means the same
 * photo. Each tile's tag holds its photo's index. onCreate builds the views and starts rendering.
 * onResume creates cacheStore, which moveImage needs, and reloads records through PrepareTask when
 * photos is empty. FrameRenderer renders one photo at a time and hands each frame either to the
 * grid or to a file.
 */
package syromex.photovideo.musiceditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import syromex.photovideo.musiceditor.animoto.android.views.DraggableGridView;
import syromex.photovideo.musiceditor.animoto.android.views.OnRearrangeListener;
import syromex.photovideo.musiceditor.database.ImageDbHelper;
import syromex.photovideo.musiceditor.editorpack.DrawingView;
import syromex.photovideo.musiceditor.editorpack.EditState;
import syromex.photovideo.musiceditor.editorpack.PathEntry;
import syromex.photovideo.musiceditor.editorpack.PhotoEditorActivity;
import syromex.photovideo.musiceditor.sticker.TextListener;
import syromex.photovideo.musiceditor.sticker.TextSticker;
import syromex.photovideo.musiceditor.model.ImageRecord;
import syromex.photovideo.musiceditor.utils.DeviceUtils;
import syromex.photovideo.musiceditor.utils.PreferenceManager;

public class ImageSelectActivity extends AppCompatActivity implements View.OnTouchListener, TextListener {

    /**
     * Set to this in onCreate; it is static, so it outlives any single call on the instance.
     */
    static Activity activityInstance;
    /**
     * Static, and holds one child per rendered photo, appended in the order of photos.
     */
    public static DraggableGridView gridView;
    /**
     * Folder that frame files are written to. The FrameRenderer constructor sets it to
     * folderPath/sourceFolder, and startPreview then replaces it with the temporary preview
     * folder.
     */
    String tempDir;
    Toolbar toolbar;
    FrameLayout overlayLayout, containerLayout, viewLayout;
    ImageView matrixView;
    ImageDbHelper cacheStore = null;
    /**
     * Index saved by confirmDelete and read later by removeImage, once the dialog is confirmed.
     */
    int selectedIndex = 0;
    ProgressDialog progressDialog;
    /**
     * Number used in the next frame file name, incremented after each write attempt. It starts at
     * 1, and startPreview resets it to 0.
     */
    int frameIndex = 1;
    Context context;
    ImageLoader imageLoader = null;
    /**
     * Read from the "instaidx" extra, defaulting to 0. It picks the back-press dialog, decides in
     * startPreview whether themePath is cleared, and is passed on to VideoEditActivity.
     */
    int instaIndex = 0;
    /**
     * External storage root plus the foldername string resource; set in onCreate and again in
     * onResume if still null.
     */
    private static String folderPath = null;
    /**
     * Size of photos captured when a FrameRenderer is built; the render chain stops when
     * frameCounter reaches it.
     */
    int imageCount;
    /**
     * Choose what frameTask does with each frame: frameSaveMode is checked first, then exportMode,
     * otherwise the frame goes to the grid. startPreview sets exportMode to true.
     */
    boolean frameSaveMode = false, exportMode = false;
    /**
     * Frame size in pixels, defaulting to a square of the screen width. frameCounter is the index
     * in photos of the photo being rendered.
     */
    int frameHeight = DeviceUtils.getScreenWidth(), frameWidth = DeviceUtils.getScreenWidth(), frameCounter = 0;
    /**
     * Read from the "foldername" extra. finishEditing returns to MainActivity only when it is
     * non-null, and startPreview clears it.
     */
    String sourceFolder = null;

    /**
     * The photo is set as the background and the frame drawable as the image, so the frame is
     * drawn over the photo. The tag is the photo's index in photos, read back in onTouch.
     */
    @SuppressLint("NewApi")
    private void addImageView(Bitmap image, int index) {
        ImageView cropImageView = new ImageView(context);
        cropImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        BitmapDrawable background = new BitmapDrawable(this.getResources(), image);
        // setBackground exists only from API 16 (Jelly Bean), so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            cropImageView.setBackgroundDrawable(background);
        } else {
            cropImageView.setBackground(background);
        }
        cropImageView.setImageResource(R.drawable.drag_image_frame);
        cropImageView.setOnTouchListener(this);
        cropImageView.setTag(index);
        gridView.addView(cropImageView);
        gridView.invalidate();
    }

    /**
     * Deletes only .jpg and .png files directly inside the folder; subfolders and other files
     * stay. listFiles returns null when the path is not a readable directory, which the null check
     * covers.
     */
    private void deleteImageFiles(String path) {
        File folder = new File(path);
        if (folder.exists()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.getName().endsWith(".jpg") || f.getName().endsWith(".png")) {
                        f.delete();
                    }
                }
            }
        }
    }

    /**
     * Picks the BitmapFactory sample size from the bounds read in a first decode pass. The value
     * starts at 2, so even a small image is decoded at half size.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Example with a 1080 x 1080 request: a 4000 x 3000 image gives halves 2000 x 1500, and
        // 1500 / 2 = 750 is not above 1080, so 2 is returned. An 8000 x 6000 image gives halves
        // 4000 x 3000; at 2 both quotients (2000, 1500) exceed 1080, so the value doubles to 4,
        // where 750 fails, and 4 is returned.
        int inSampleSize = 2;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    private void initViews() {
        gridView = (DraggableGridView) findViewById(R.id.dragView);
        // Dragging a tile in the grid calls moveImage, which reorders the shared lists and retags
        // the tiles to match.
        gridView.setOnRearrangeListener(new OnRearrangeListener() {
            @Override
            public void onRearrange(int oldIndex, int newIndex) {
                moveImage(oldIndex, newIndex);
            }

        });
        // The grid must start empty: addImageView appends, and drawNextFrame tags each new tile
        // with frameCounter, so child position and tag agree only when rendering starts from an
        // empty grid.
        if (gridView.getChildCount() > 0) {
            gridView.removeAllViews();
        }
        overlayLayout = (FrameLayout) findViewById(R.id.fl_tmanager);
        containerLayout = (FrameLayout) findViewById(R.id.flcontainer);
        viewLayout = (FrameLayout) findViewById(R.id.fl_view);
        matrixView = (ImageView) findViewById(R.id.iv_matrix);
    }

    /**
     * Clears the loader's memory and disk caches first, so each photo is fetched again rather than
     * reused from an earlier load. The dialog cannot be cancelled, and drawNextFrame dismisses it
     * after the last photo. When photos is empty, nothing is shown or rendered.
     */
    private void loadImages() {

        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
        }
        if (DeviceUtils.photos.size() > 0) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Loading images.. ");
            progressDialog.setCancelable(false);
            progressDialog.show();
            FrameRenderer renderer = new FrameRenderer();
            renderer.showNextFrame();
        }

    }

    /**
     * Same steps as loadImages; onActivityResult calls it after the photo editor returns, with the
     * grid already cleared.
     */
    private void reloadImages() {

        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
        }
        if (DeviceUtils.photos.size() > 0) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Loading images.. ");
            progressDialog.setCancelable(false);
            progressDialog.show();
            FrameRenderer renderer = new FrameRenderer();
            renderer.showNextFrame();
        }

    }

    @SuppressLint("ResourceType")
    private void showSaveDraftDialog() {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_ask_savedrafts);
        WindowManager.LayoutParams  wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        Window window = dialog.getWindow();
        // On screens at least 720 px wide the dialog is 320 dp wide; narrower screens get the full
        // width with an 8 dp horizontal margin. The same rule is used by showRateDialog and
        // confirmDelete.
        if(DeviceUtils.getScreenWidth()>=720) {
            wmlp.width = DeviceUtils.dpToPx(320);
        }else{
            wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmlp.horizontalMargin = DeviceUtils.dpToPx(8);
        }
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wmlp);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // The view with id tvDiscard is the button that leaves for MainActivity; tvCancel only
        // closes the dialog.
        TextView btnSave = (TextView) dialog.findViewById(R.id.tvDiscard);

        TextView btnCancel = (TextView) dialog.findViewById(R.id.tvCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ImageSelectActivity.this,
                        MainActivity.class);
                // NEW_TASK with CLEAR_TOP brings MainActivity forward and finishes the activities
                // above it in its task, including this one if it is there.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Deletes the .jpg files directly inside the app folder, creates the folder if it is missing,
     * and returns its path. The local folderPath hides the static field of the same name, which is
     * not changed here. onResume calls this on every resume.
     */
    private String prepareFolder() {
        String folderPath = Environment.getExternalStorageDirectory().getPath()
                + "/" + getResources().getString(R.string.foldername);

        File folder = new File(folderPath);
        if (folder.exists()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.getName().endsWith(".jpg")) {
                        f.delete();
                    }
                }
            }
        }

        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folderPath;
    }

    private void initImageLoader() {

        // ImageLoader.getInstance returns one shared loader. It is configured only the first time
        // this activity needs it, and the field is then reused.
        if (imageLoader == null) {
            // A weak-reference memory cache lets the system reclaim cached bitmaps. RGB_565 stores
            // 2 bytes per pixel instead of 4 and drops alpha. Images fade in over 400 ms.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(
                            new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                                    .bitmapConfig(Bitmap.Config.RGB_565)
                                    .displayer(new FadeInBitmapDisplayer(400)).build()).build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        }

    }

    @SuppressLint("ResourceType")
    private void showRateDialog() {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_rate_us);
        WindowManager.LayoutParams  wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(dialog.getWindow().getAttributes());
        Window window = dialog.getWindow();
        if(DeviceUtils.getScreenWidth()>=720) {
            wmlp.width = DeviceUtils.dpToPx(320);
        }else{
            wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmlp.horizontalMargin = DeviceUtils.dpToPx(8);
        }
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wmlp);
        TextView header = (TextView) dialog.findViewById(R.id.tvHeader);
        // The header shows the action_startagain string, and the buttons are relabelled YES and
        // NO; both buttons only dismiss the dialog.
        header.setText(getResources().getString(R.string.action_startagain));
        TextView btnCancel = (TextView) dialog.findViewById(R.id.tvCancel);
        btnCancel.setText("NO");
        TextView btnSave = (TextView) dialog.findViewById(R.id.tvSave);
        btnSave.setText("YES");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while frames render; onDestroy clears the flag.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.edit_photo_activity);
        // context must be set before loadImages, because the progress dialog is built with it.
        context = this;
        initImageLoader();
        activityInstance = this;
        DeviceUtils.count = 0;
        if (getIntent() != null && getIntent().getExtras() != null) {
            sourceFolder = getIntent().getStringExtra("foldername");
            instaIndex = getIntent().getIntExtra("instaidx", 0);
        }
        // folderPath has to be set before the FrameRenderer constructor builds tempDir from it.
        folderPath = Environment.getExternalStorageDirectory().getPath()
                + "/" + getResources().getString(R.string.foldername);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The order matters: initViews finds the layouts that the FrameRenderer constructor
        // resizes, and fillEffectList gives every photo the EditState that renderFrame reads at
        // the same index, so both run before loadImages.
        initViews();
        fillEffectList();
        loadImages();
        updateTitle();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.editphoto_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Done renders the preview frames; add opens the album picker.
        if (id == R.id.action_done) {
            startPreview();
        } else if (id == R.id.action_add) {
            openAlbum();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the photo count, so it has to be called again whenever photos changes size.
     */
    void updateTitle() {
        toolbar.setTitle(getResources().getString(R.string.editphoto_title)
                + " (" + DeviceUtils.photos.size() + ")");
    }

    /**
     * Request code 99. onActivityResult rebuilds the whole grid for this code whatever the result,
     * so edits made in the editor show up.
     */
    public void openPhotoEditor(int index) {
        Intent i = new Intent(ImageSelectActivity.this,
                PhotoEditorActivity.class);
        i.putExtra("position", index);
        i.putExtra("viewsave", 0);
        startActivityForResult(i, 99);
    }

    /**
     * Moves one entry from oldIndex to newIndex and shifts everything in between by one place.
     * Four things are kept in step: the photos list, the parallel items list (same index means
     * same photo), each grid child's tag and the stored position in cacheStore. For oldIndex 4 and
     * newIndex 1, the entries at 1, 2 and 3 move to 2, 3 and 4, and the moved entry lands at 1.
     * Equal indexes change nothing. cacheStore must already exist, which onResume ensures.
     */
    void moveImage(int oldIndex, int newIndex) {

        if (oldIndex != newIndex) {

            if (oldIndex > newIndex) {

                ArrayList<ImageRecord> imageHold = new ArrayList<ImageRecord>();
                ArrayList<EditState> stateHold = new ArrayList<EditState>();

                imageHold.add(DeviceUtils.photos.get(oldIndex));
                stateHold.add(DeviceUtils.items.get(oldIndex));
                gridView.getChildAt(oldIndex).setTag(newIndex);

                for (int i = oldIndex; i > newIndex; i = i - 1) {

                    DeviceUtils.photos.get(i - 1).imgPos = i;
                    cacheStore.updateImagePosition(DeviceUtils.photos.get(i - 1).indexId, i);
                    DeviceUtils.photos.set(i, DeviceUtils.photos.get(i - 1));
                    DeviceUtils.items.set(i, DeviceUtils.items.get(i - 1));
                    gridView.getChildAt(i - 1).setTag(i);
                }

                imageHold.get(0).imgPos = newIndex;
                cacheStore.updateImagePosition(imageHold.get(0).indexId, newIndex);
                DeviceUtils.photos.set(newIndex, imageHold.get(0));
                DeviceUtils.items.set(newIndex, stateHold.get(0));

            } else {

                ArrayList<ImageRecord> imageHold = new ArrayList<ImageRecord>();
                ArrayList<EditState> stateHold = new ArrayList<EditState>();

                imageHold.add(DeviceUtils.photos.get(oldIndex));
                stateHold.add(DeviceUtils.items.get(oldIndex));
                gridView.getChildAt(oldIndex).setTag(newIndex);
                for (int i = oldIndex; i < newIndex; i = i + 1) {
                    DeviceUtils.photos.get(i + 1).imgPos = i;
                    cacheStore.updateImagePosition(DeviceUtils.photos.get(i + 1).indexId, i);
                    DeviceUtils.photos.set(i, DeviceUtils.photos.get(i + 1));
                    DeviceUtils.items.set(i, DeviceUtils.items.get(i + 1));
                    gridView.getChildAt(i + 1).setTag(i);
                }
                imageHold.get(0).imgPos = newIndex;
                cacheStore.updateImagePosition(imageHold.get(0).indexId, newIndex);
                DeviceUtils.photos.set(newIndex, imageHold.get(0));
                DeviceUtils.items.set(newIndex, stateHold.get(0));

            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Two 32 dp hit zones: bottom-left opens the editor and bottom-right asks to delete. The
        // vertical test uses the view's width, so the zones sit at the bottom corners when the
        // tile is as tall as it is wide. With w = 300 and a padding of 96, a touch at (50, 250)
        // opens the editor.
        final int buttonPadding = DeviceUtils.dpToPx(32);
        final int w = v.getWidth();
        int x = (int) event.getX();
        int y = (int) event.getY();

        if (x < buttonPadding && y > (w - buttonPadding)) {

            // Only ACTION_DOWN acts, but every event inside a zone is consumed. Touches outside
            // both zones return false, so the grid still gets them for dragging.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The tag is the photo's current index in photos; moveImage and removeImage
                    // keep it current.
                    int position = Integer.parseInt(v.getTag().toString());
                    openPhotoEditor(position);
                    break;
            }
            return true;
        } else if (x > (w - buttonPadding) && y > (w - buttonPadding)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    int position = Integer.parseInt(v.getTag().toString());
                    confirmDelete(position);
                    break;
            }
            return true;
        }

        return false;

    }

    /**
     * TextListener is implemented only to satisfy the interface: these callbacks do nothing, and
     * canEnlargeText always returns false.
     */
    @Override
    public void onTapListener(View v) {

    }

    @Override
    public boolean canEnlargeText(boolean enlarge) {
        return false;
    }

    @Override
    public void setActiveText(TextSticker sticker) {

    }

    @Override
    public void setTextLayoutParams(FrameLayout.LayoutParams lp) {

    }

    @Override
    public void onTextEdit() {

    }

    @Override
    public void onTextDelete() {

    }

    @Override
    public void onTextCancel() {

    }

    /**
     * Renders photos one at a time in a chain. showNextFrame loads photos[frameCounter], and
     * renderFrame draws it into this.bitmap with its saved matrix, colour filter, drawing and
     * text. frameTask runs 120 ms later and hands the frame to one of three steps, chosen by
     * frameSaveMode and exportMode. Each step advances frameCounter and starts the next photo
     * until imageCount is reached, so only one photo is in flight at a time.
     */
    public class FrameRenderer {

        /**
         * Built on the thread that creates the renderer, so frameTask runs on that thread's
         * looper, the main thread in this activity.
         */
        Handler handler = new Handler();
        /**
         * Composed frame for the current photo, or null when the photo could not be decoded; each
         * step checks it to decide whether to use or skip the photo.
         */
        Bitmap bitmap;
        /**
         * Canvas over bitmap, kept so that frameTask can later draw the captured overlay onto the
         * same frame.
         */
        Canvas newCanvas;

        /**
         * The three layouts are sized to the frame so that captureLayout draws the overlay at the
         * same size as the photo bitmap. The frame size is set here only in square mode; otherwise
         * the earlier values of frameWidth and frameHeight stay, which start as the editor's square
         * of the screen width.
         */
        public FrameRenderer() {
            imageCount = DeviceUtils.photos.size();
            frameCounter = 0;

            if (PreferenceManager.getImgMode().equals("square")) {
                frameWidth = DeviceUtils.getScreenWidth();
                frameHeight = DeviceUtils.getScreenWidth();
            }
            // All three layouts get the frame size, so the overlay captured by captureLayout lines
            // up pixel for pixel with the photo bitmap.
            overlayLayout.setLayoutParams(new RelativeLayout.LayoutParams(frameWidth, frameHeight));
            containerLayout.setLayoutParams(new RelativeLayout.LayoutParams(frameWidth, frameHeight));
            viewLayout.setLayoutParams(new RelativeLayout.LayoutParams(frameWidth, frameHeight));
            // startPreview replaces this value right after construction, so the constructor must
            // run before that assignment.
            tempDir = folderPath + "/" + sourceFolder;
        }

        /**
         * Draws overlayLayout, which holds the drawing view and the text stickers, into a new
         * transparent ARGB_8888 bitmap of w x h; frameTask draws the result over the photo.
         */
        private Bitmap captureLayout(int w, int h) {

            Bitmap bmOverlay = Bitmap.createBitmap(w, h,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmOverlay);

            overlayLayout.draw(canvas);
            return bmOverlay;

        }

        /**
         * Rebuilds photo p's saved overlay: a DrawingView replaying its paths, then a layer of
         * text stickers above it. The views are added in that order, so text is drawn over the
         * drawing.
         */
        private void drawTextLayers(int p, int w, int h, ArrayList<PathEntry> paths) {

            DrawingView drawView = new DrawingView(context, 0, w, h);
            drawView.setDrawingCacheEnabled(true);
            overlayLayout.addView(drawView);
            drawView.setPathArr(paths);

            FrameLayout textLayer = new FrameLayout(context);
            textLayer.setLayoutParams(new FrameLayout.LayoutParams(w, h));
            overlayLayout.addView(textLayer);
            if (textLayer != null) {
                textLayer.removeAllViews();
                if (DeviceUtils.items.get(p).textItems != null) {
                    int textNum = DeviceUtils.items.get(p).textItems.size();
                    for (int i = 0; i < textNum; i++) {
                        TextSticker sticker = new TextSticker(context,
                                DeviceUtils.items.get(p).textItems.get(i).text);
                        sticker.setupIcons(R.drawable.ic_photo_tview_zoom,
                                R.drawable.ic_photo_tview_delete,
                                R.drawable.border_textview, DeviceUtils.dpToPx(24));
                        sticker.setTextColor(DeviceUtils.items.get(p).textItems.get(i).color);
                        String fontFile = DeviceUtils.items.get(p).textItems.get(i).fontPath;
                        // An empty fontFile keeps the default typeface. A font that fails to load
                        // is ignored, and the sticker keeps its current font.
                        if (!fontFile.equals("")) {
                            try {
                                Typeface tf = Typeface.createFromAsset(getAssets(), fontFile);
                                sticker.setTextFont(tf, fontFile);
                            } catch (Exception e){

                            }
                        }
                        // Restores the saved layout parameters and rotation, so the sticker sits
                        // where it was placed in the editor.
                        sticker.restoreLayout(DeviceUtils.items.get(p).textItems.get(i).layoutParams,
                                DeviceUtils.items.get(p).textItems.get(i).rotation);
                        textLayer.addView(sticker);
                        sticker.hideBorder();
                    }
                }
            }
        }

        /**
         * Writes the frame as frame_NNNNN.jpg, with frameIndex padded to five digits: 7 gives
         * frame_00007.jpg. A photo with no bitmap is skipped without using a number. After the
         * last photo, SaveFirstFrameTask runs.
         */
        private void saveFrameFile() {

            if (bitmap == null) {
                frameCounter++;
                if (frameCounter < imageCount) {
                    showNextFrame();
                } else {
                    new SaveFirstFrameTask().execute();

                }
            } else {

                File targetFile = new File(tempDir, "frame_"
                        + String.format(Locale.US, "%05d", frameIndex) + ".jpg");
                // frameIndex is advanced before the write, so a failed write still uses its
                // number.
                frameIndex++;
                try {
                    FileOutputStream ostream = new FileOutputStream(targetFile);
                    try {
                        // JPEG at quality 70. The stream is closed on both paths.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, ostream);
                        ostream.flush();
                        ostream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        try { ostream.close(); } catch (IOException ignored) { }
                        frameCounter++;
                        if (frameCounter < imageCount) {
                            showNextFrame();
                        } else {
                            new SaveFirstFrameTask().execute();
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    frameCounter++;
                    if (frameCounter < imageCount) {
                        showNextFrame();
                    } else {
                        new SaveFirstFrameTask().execute();
                    }
                    return;
                }

                frameCounter++;
                if (frameCounter < imageCount) {
                    showNextFrame();
                } else {
                    new SaveFirstFrameTask().execute();

                }

            }

        }

        /**
         * Preview export: files are named with the bare frameIndex, which startPreview sets to 0,
         * giving 0.jpg, 1.jpg and so on. When the last photo is done, the dialog closes and
         * VideoEditActivity starts with instaidx.
         */
        @SuppressLint("WrongConstant")
        private void exportVideo() {

            // No frame for this photo, so no file and no number are used; the chain moves on.
            if (bitmap == null) {

                frameCounter++;
                if (frameCounter < imageCount) {
                    showNextFrame();
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Intent i = new Intent(ImageSelectActivity.this,
                            VideoEditActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("instaidx", instaIndex);
                    startActivity(i);
                }
            } else {
                // As in saveFrameFile, the number is used even if the write below fails.
                File targetFile = new File(tempDir, frameIndex + ".jpg");
                frameIndex++;
                try {
                    FileOutputStream ostream = new FileOutputStream(targetFile);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70,
                                ostream);
                        ostream.flush();
                        ostream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        try { ostream.close(); } catch (IOException ignored) { }
                        frameCounter++;
                        if (frameCounter >= imageCount) {
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Intent i = new Intent(ImageSelectActivity.this,
                                    VideoEditActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.putExtra("instaidx", instaIndex);
                            startActivity(i);
                            return;
                        }
                        showNextFrame();
                        return;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    frameCounter++;
                    if (frameCounter < imageCount) {
                        showNextFrame();
                        return;
                    }
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Intent i = new Intent(ImageSelectActivity.this,
                            VideoEditActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("instaidx", instaIndex);
                    startActivity(i);
                    return;
                }

                frameCounter++;
                if (frameCounter < imageCount) {
                    showNextFrame();
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Intent i = new Intent(ImageSelectActivity.this,
                            VideoEditActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("instaidx", instaIndex);
                    startActivity(i);
                }

            }

        }

        /**
         * Adds the rendered frame to the grid, tagged with its index in photos, so grid order
         * matches list order. The progress dialog closes after the last photo.
         */
        private void drawNextFrame() {

            if (bitmap == null) {
                frameCounter++;
                if (frameCounter < imageCount) {
                    showNextFrame();
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            } else {
                addImageView(bitmap, frameCounter);
                frameCounter++;
                if (frameCounter < imageCount) {
                    showNextFrame();
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }

            }
        }

        /**
         * postConcat applies each matrix after the ones before it: brightness is added first, then
         * contrast scales the result, then saturation. Swapping the first two would change how far
         * brightness moves the colours. Contrast uses contrast / 20 in integer division, so
         * values 0 to 19 leave contrast unchanged and 40 gives a scale of 3.
         */
        private ColorMatrix buildColorMatrix(int p) {
            ColorMatrix cm = new ColorMatrix();
            cm.postConcat(brightnessMatrix(DeviceUtils.items.get(p).brightness));
            cm.postConcat(contrastMatrix(DeviceUtils.items.get(p).contrast / 20));
            cm.postConcat(saturationMatrix(DeviceUtils.items.get(p).saturation));
            return cm;
        }

        /**
         * Renders photos[frameCounter]; the caller must make sure frameCounter is below
         * imageCount.
         */
        void showNextFrame() {
            loadFrameImage(frameCounter);
        }

        public void loadFrameImage(final int index) {

            String imgUri = (DeviceUtils.photos.get(index).isLocalFile) ? "file://" + DeviceUtils.photos.get(index).imgUri : DeviceUtils.photos.get(index).imgUri;
            imageLoader.loadImage(imgUri, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    renderFrame(loadedImage, index);
                }

                // Failure and cancellation both pass null, so renderFrame tries its own decode
                // before giving up on the photo.
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    renderFrame(null, index);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    renderFrame(null, index);
                }

            });
        }

        /**
         * Fallback decode: the first pass with inJustDecodeBounds reads only the size, and the
         * second decodes at the sample size from calculateSampleSize. If decoding fails again,
         * bitmap stays null and the photo is skipped.
         */
        public void renderFrame(Bitmap bitmap, final int index) {

            if (bitmap == null) {
                if (DeviceUtils.photos.get(index).isLocalFile) {
                    String imgUri = DeviceUtils.photos.get(index).imgUri;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imgUri, options);
                    options.inSampleSize = calculateSampleSize(options, frameWidth, frameHeight);
                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFile(imgUri, options);
                } else {
                    String imgUri = DeviceUtils.photos.get(index).imgUri;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    // A content URI is opened twice, because the bounds pass reads through its
                    // stream and the full decode needs a fresh one. try-with-resources closes each
                    // stream.
                    try (InputStream in = getContentResolver().openInputStream(Uri.parse(imgUri))) {
                        BitmapFactory.decodeStream(in, null, options);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    options.inSampleSize = calculateSampleSize(options, frameWidth, frameHeight);
                    options.inJustDecodeBounds = false;
                    try (InputStream in = getContentResolver().openInputStream(Uri.parse(imgUri))) {
                        bitmap = BitmapFactory.decodeStream(in, null, options);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
            // Shows the source photo in matrixView; a null bitmap clears it.
            matrixView.setImageBitmap(bitmap);
            // No frame of an earlier photo may stand in for one that could not be decoded.
            this.bitmap = null;
            if (bitmap != null) {
                Matrix matrix;
                float baseScale;
                if (DeviceUtils.items.get(index).matrix == null) {
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    float scaleX = (float) frameWidth / w;
                    float scaleY = (float) frameHeight / h;

                    // The larger scale makes the image cover the whole frame, cropping the
                    // overflow. For a 1080 x 1080 frame and a 2000 x 1000 image, scaleX is 0.54
                    // and scaleY is 1.08, so 1.08 is used. The image becomes 2160 x 1080 and is
                    // moved by (540 - 1080, 540 - 540) = (-540, 0), which trims 540 px from each
                    // side.
                    baseScale = (scaleX >= scaleY) ? scaleX : scaleY;


                    // create an initial matrix for bringing the image into view
                    matrix = new Matrix();
                    matrix.postScale(baseScale, baseScale);
                    matrix.postTranslate(
                            (int) (((frameWidth / 2) - ((w * baseScale) / 2))),
                            (int) (((frameHeight / 2) - ((h * baseScale) / 2))));
                    // A copy is stored, so the next render of this photo reuses the same
                    // placement.
                    DeviceUtils.items.get(index).matrix = new Matrix(matrix);
                } else {
                    // Works on a copy, so the saved matrix is never changed by drawing.
                    matrix = new Matrix(DeviceUtils.items.get(index).matrix);
                }
                this.bitmap = Bitmap.createBitmap(frameWidth, frameHeight,
                        Bitmap.Config.ARGB_8888);
                Paint paint = new Paint();
                // Brightness, contrast and saturation are applied while the photo is drawn, so the
                // overlay added later is not filtered.
                paint.setColorFilter(new ColorMatrixColorFilter(buildColorMatrix(index)));
                newCanvas = new Canvas(this.bitmap);
                newCanvas.drawBitmap(bitmap, matrix, paint);
                if (overlayLayout != null) {
                    // Removes the previous photo's drawing and stickers before this photo's are
                    // added.
                    overlayLayout.removeAllViews();
                }
                drawTextLayers(index, frameWidth, frameHeight, DeviceUtils.items.get(index).paths);
            }

            // The capture runs on a later pass of the main looper, after the views just added have
            // had a chance to lay out. It is posted even when no bitmap was produced; the steps
            // then skip this photo.
            handler.postDelayed(frameTask, 120);
        }

        /**
         * Adds progress to each of R, G and B and leaves alpha unchanged; results are clamped to 0
         * to 255. With 50, a channel of 220 becomes 255.
         */
        public ColorMatrix brightnessMatrix(int progress) {
            int value = progress;
            float[] mat = new float[]{1, 0, 0, 0, value, 0, 1, 0, 0, value,
                    0, 0, 1, 0, value, 0, 0, 0, 1, 0};
            return new ColorMatrix(mat);
        }

        public ColorMatrix contrastMatrix(int progress) {
            // The offset keeps mid-grey at 127.5 while other values spread away from it. Progress
            // 1 gives scale 2 and offset -127.5, so 200 becomes 272.5 and is clamped to 255.
            // Progress 0 leaves colours unchanged.
            float scale = progress + 1;
            float translate = (-.5f * scale + .5f) * 255.f;
            float[] mat = new float[]{scale, 0, 0, 0, translate, 0, scale, 0,
                    0, translate, 0, 0, scale, 0, translate, 0, 0, 0, 1, 0};
            return new ColorMatrix(mat);
        }

        public ColorMatrix saturationMatrix(int progress) {
            ColorMatrix matrix = new ColorMatrix();
            // 256 maps to 1.0 (unchanged), 0 to full grey, and 512 to 2.0.
            float val = (float) progress / 256;
            matrix.setSaturation(val);
            return matrix;
        }

        Runnable frameTask = new Runnable() {
            @Override
            public void run() {
                // The overlay is drawn over the frame only when the photo rendered; otherwise the
                // step below skips this photo.
                if (bitmap != null) {
                    newCanvas.drawBitmap(captureLayout(frameWidth, frameHeight), 0, 0,
                            null);
                }
                // Removes any other pending post of this runnable, so a photo is not handed on
                // twice.
                handler.removeCallbacks(frameTask);
                if (frameSaveMode) {
                    saveFrameFile();
                } else if (exportMode) {
                    exportVideo();
                } else {
                    drawNextFrame();
                }
            }
        };

        // AsyncTask to perform Background Process
        class SaveFirstFrameTask extends AsyncTask<Void, Void, Boolean> {
            /**
             * Re-encodes frame_00001.jpg as frame_00000.jpg at quality 70, on a background thread.
             * If tempDir does not exist, targetFile is null and the inner catch absorbs the
             * failure. onPostExecute ignores the result.
             */
            protected Boolean saveFirstFrame(Void... params) {
                File targetFile;
                try {
                    File tmpDir = new File(tempDir);
                    if (tmpDir.exists()) {
                        targetFile = new File(tmpDir, "frame_"
                                + String.format(Locale.US, "%05d", 0) + ".jpg");
                    } else {
                        targetFile = null;
                    }
                    Bitmap newBitmap;
                    try {
                        FileOutputStream ostream = new FileOutputStream(
                                targetFile);
                        try {
                            newBitmap = BitmapFactory
                                    .decodeFile(tempDir + "/frame_00001.jpg");
                            newBitmap.compress(Bitmap.CompressFormat.JPEG, 70,
                                    ostream);
                            ostream.flush();
                            ostream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    return false;
                }

                return true;
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                return saveFirstFrame(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Runs on the main thread once the copy finishes and closes the flow through
                // finishEditing.
                finishEditing();
            }
        }

    }

    @SuppressLint("WrongConstant")
    void startPreview() {

        // Clearing sourceFolder means finishEditing will not open MainActivity.
        sourceFolder = null;
        DeviceUtils.filterIndex = -1;
        // Outside instaIndex 11, the theme path is cleared before each preview.
        if (instaIndex != 11) {
            DeviceUtils.themePath = null;
        }

        if (DeviceUtils.items.size() <= 0) {
            fillEffectList();
        }

        // At least two photos are required; with fewer, only a toast is shown.
        if (DeviceUtils.photos.size() > 1) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Preparing Preview.. ");
            progressDialog.setCancelable(false);
            progressDialog.show();
            if (imageLoader != null) {
                imageLoader.clearMemoryCache();
                imageLoader.clearDiskCache();
            }
            // The renderer must be built before tempDir is reassigned, because its constructor
            // sets tempDir itself.
            FrameRenderer renderer = new FrameRenderer();
            tempDir = Environment.getExternalStorageDirectory().getPath()
                    + "/" + getResources().getString(R.string.foldername) + "/QyzxcTmp";
            // Clears frames left by an earlier preview, so old files cannot mix with the new
            // numbering.
            deleteImageFiles(tempDir);
            // Sends every frame to exportVideo, and numbering starts at 0.jpg.
            exportMode = true;
            frameIndex = 0;

            File folder = new File(tempDir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            try {
                // A .nomedia file tells Android media scanners to skip the folder. createNewFile
                // only returns false if the file already exists.
                File nomediaFile = new File(folder, ".nomedia");
                nomediaFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
            renderer.showNextFrame();
        } else {
            Toast.makeText(context, "Select at Least 2 images", Toast.LENGTH_SHORT).show();
        }
    }

    public void confirmDelete(int index) {
        // The dialog does not block, so the index is saved here for removeImage to read when OK is
        // pressed.
        selectedIndex = index;
        AlertDialog.Builder alert = new AlertDialog.Builder(
                ImageSelectActivity.this);
        alert.setMessage("Are you sure to delete this photo?");
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                removeImage();
                dialog.dismiss();
            }
        });
        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // The size attributes are set after show and applied to the dialog's window.
        Dialog alertDialog = alert.create();
        alertDialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(alertDialog.getWindow().getAttributes());

        if (DeviceUtils.getScreenWidth() >= 720) {
            lp.width = DeviceUtils.dpToPx(320);
        } else {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.horizontalMargin = DeviceUtils.dpToPx(8);
        }

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        alertDialog.getWindow().setAttributes(lp);
    }

    void openAlbum() {
        // The grid is emptied before the album opens. When the album returns without RESULT_OK,
        // onActivityResult reloads the images if the grid is empty.
        if (gridView.getChildCount() > 0) {
            gridView.removeAllViews();
        }
        // Request code 98, handled in onActivityResult; instaIndex is passed along.
        ListAlbumActivity.start(new int[2], ImageSelectActivity.this, 98, instaIndex);
        // Zero resource ids turn off the transition animation.
        overridePendingTransition(0, 0);
    }

    /**
     * Uses the index saved by confirmDelete. photos and items are removed together to stay
     * parallel. Tags after the removed tile are renumbered so each equals its new index; removing
     * index 2 of 5 retags the old tiles 3 and 4 as 2 and 3.
     */
    public void removeImage() {
        // Removing from both lists together keeps photos and items parallel.
        DeviceUtils.photos.remove(selectedIndex);
        DeviceUtils.items.remove(selectedIndex);
        updateTitle();

        gridView.removeViewAt(selectedIndex);
        gridView.invalidate();

        // When the list becomes empty, there is nothing left to renumber.
        if (DeviceUtils.photos.size() > 0) {
            for (int i = selectedIndex; i < DeviceUtils.photos.size(); i++) {
                gridView.getChildAt(i).setTag(i);
            }
            gridView.invalidate();
        }

    }// Remove Image

    @SuppressLint("WrongConstant")
    public void finishEditing() {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
        }

        if (sourceFolder != null) {
            Intent i = new Intent(ImageSelectActivity.this,
                    MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }

        // Calls onDestroy directly, which clears the caches again, drops the keep-screen-on flag
        // and closes cacheStore.
        this.onDestroy();

    }

    /**
     * Pads items with default edit states until it is as long as photos, so every photo has one at
     * the same index. The defaults leave the photo unchanged: brightness 0, contrast 0 and
     * saturation 256 (scale 1.0). There is no matrix, so the first render centres the image.
     * Existing entries are kept.
     */
    void fillEffectList() {
        if (DeviceUtils.items.size() <= 0) {
            DeviceUtils.items = new ArrayList<EditState>();
            int sz = DeviceUtils.photos.size();
            for (int i = 0; i < sz; i++) {
                EditState editState = new EditState();
                editState.matrix = null;
                editState.paths = null;
                editState.brightness = 0;
                editState.contrast = 0;
                editState.saturation = 256;
                DeviceUtils.items.add(editState);
            }
        } else {
            int count = DeviceUtils.items.size();
            int sz = DeviceUtils.photos.size();
            for (int i = count; i < sz; i++) {
                EditState editState = new EditState();
                editState.matrix = null;
                editState.paths = null;
                editState.brightness = 0;
                editState.contrast = 0;
                editState.saturation = 256;
                DeviceUtils.items.add(editState);
            }
        }
    }

    /**
     * Pads items with default, neutral edit states up to the length of photos and keeps existing
     * entries, as the else branch of fillEffectList does.
     */
    void syncEffectList() {
        int sz = DeviceUtils.photos.size();
        int count = DeviceUtils.items.size();
        for (int i = count; i < sz; i++) {
            EditState editState = new EditState();
            editState.matrix = null;
            editState.paths = null;
            editState.brightness = 0;
            editState.contrast = 0;
            editState.saturation = 256;
            DeviceUtils.items.add(editState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // A result other than RESULT_OK from the album (98) rebuilds the grid if it is empty and
        // pads items for photos that have no EditState yet. An OK result from the album leads to
        // no action here.
        if (resultCode != RESULT_OK) {
            if (requestCode != 99) {
                if (requestCode == 98) {
                    if (gridView.getChildCount() <= 0) {
                        loadImages();
                    }
                    syncEffectList();
                }
            }
        }
        // After the editor (99), the grid is rebuilt from scratch whatever the result, so saved
        // edits are redrawn.
        if (requestCode == 99) {
            if (DeviceUtils.photos.size() > 0) {
                gridView.removeAllViews();
                reloadImages();
            }
        }
    }

    @Override
    public void onBackPressed() {

        if (instaIndex == 0) {
            showSaveDraftDialog();
        } else {
            showRateDialog();
        }

    }

    @Override
    protected void onDestroy() {
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
        // cacheStore is null if onResume never ran. A failing close is ignored.
        if (cacheStore != null) {
            try {
                cacheStore.close();
            } catch (Exception e) {
            }
        }

    }// onDestroy

    @Override
    public View onCreateView(View parent, String name, Context context,
                             AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Loads the stored records off the main thread, then renders them or leaves for MainActivity.
     * cacheStore must exist before execute; onResume creates it first.
     */
    @SuppressLint("StaticFieldLeak")
    class PrepareTask extends AsyncTask<Void, Void, Boolean> {

        protected Boolean copyData(Void... params) {
            try {

                cacheStore.loadAllRecords();
                return true;

            } catch (Exception e) {
                return false;
            }
        }

        @SuppressLint("WrongConstant")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Leaves for MainActivity when loading threw or photos is still empty; otherwise makes
            // sure items matches photos and renders the grid.
            if (!result) {
                Intent i = new Intent(ImageSelectActivity.this,
                        MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            } else {
                if (DeviceUtils.photos.size() > 0) {
                    if (DeviceUtils.items.size() <= 0) {
                        fillEffectList();
                    }
                    loadImages();
                } else {
                    Intent i = new Intent(ImageSelectActivity.this,
                            MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return copyData(params);
        }

    }// End Of PrepareTask

    @Override
    protected void onResume() {
        super.onResume();
        // Created once and reused; moveImage and PrepareTask both need it.
        if (cacheStore == null) {
            cacheStore = new ImageDbHelper(getApplicationContext());
        }
        // An empty photos list means there is nothing to render, so the stored records are loaded
        // in the background.
        if (DeviceUtils.photos.size() <= 0) {
            new PrepareTask().execute();
        }
        if (DeviceUtils.items.size() <= 0) {
            fillEffectList();
        }

        if (folderPath == null) {
            folderPath = Environment.getExternalStorageDirectory().getPath()
                    + "/" + getResources().getString(R.string.foldername);
        }
        // Runs on every resume and deletes the .jpg files directly inside the app folder; the
        // returned path is not used here.
        prepareFolder();

    }


}
