/*
 * Edits a list of photos one at a time inside a square frame: pan, pinch-zoom and two-finger
 * rotation of the image matrix, a freehand drawing overlay, movable text stickers, and a
 * brightness, contrast and saturation colour filter. Per-photo edits live in the shared list
 * DeviceUtils.items, which runs parallel to DeviceUtils.photos. loadEditState copies one entry
 * into editState and saveEditState copies it back. Navigation saves the old index, loads the new
 * one, then reloads the image, drawing, filter and text. The draw, adjustment and text panels open
 * in panelContainer, and onBackPressed closes them. When saveMode is nonzero, navigating or
 * finishing first renders the frame to a JPEG, and then the action stored in pendingAction runs.
 */
package syromex.photovideo.musiceditor.editorpack;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import syromex.photovideo.musiceditor.R;
import syromex.photovideo.musiceditor.sticker.TextListener;
import syromex.photovideo.musiceditor.sticker.TextSticker;
import syromex.photovideo.musiceditor.utils.DeviceUtils;

@SuppressLint({"NewApi"})
public class PhotoEditorActivity extends AppCompatActivity implements View.OnTouchListener, TextListener {
    // Shows a fixed title, set by setTitleText during initViews.
    TextView titleText;
    // Set to the screen width in initViews. Used as the target size for decoding and for the
    // default fit.
    int frameWidth;
    // Square container holding the photo view, then the drawing view, then the text layer.
    // captureFrame renders it whole.
    SizedFrameLayout frameView;
    DrawingView drawingView;
    FrameLayout textLayer;
    ImageView photoView;
    // Also set to the screen width, so the frame is square.
    int frameHeight;
    // Size of DeviceUtils.photos, read once in onCreate. Bounds showNextPhoto and the "x of n"
    // label.
    int photoCount;
    TextView photoCountText;
    ImageButton backButton;
    ImageButton doneButton;
    ImageButton drawButton;
    ImageButton nextPhotoButton;
    ImageButton previousPhotoButton;
    ImageButton textButton;
    ImageButton adjustButton;
    RelativeLayout titleBar;
    AdjustmentPanel adjustPanel;
    // Angle between the two fingers when the second finger went down. Rotation during a move is
    // measured from it.
    private float startRotation;
    // Working copy of the current photo's edits. Gestures and panels change this object, and
    // saveEditState copies it into DeviceUtils.items.
    EditState editState;
    DrawPanel drawPanel;
    Handler handler;
    // Set when a second finger goes down and cleared on any up or a new down. Only whether it is
    // non-null is read, and that gates rotation.
    private float[] touchPoints;
    // Live matrix for the photo view. It is a separate copy from editState.matrix, which receives
    // a fresh copy after every touch event.
    private Matrix imageMatrix;
    // First finger position at ACTION_DOWN. Drag offsets are measured from it.
    private PointF startPoint;
    // 0 = idle, 1 = dragging, 2 = zooming
    private int touchMode;
    // Snapshot of imageMatrix when a gesture or pinch starts. Each move rebuilds from it.
    private Matrix savedMatrix;
    // Finger spacing at the moment zoom mode started. It divides the current spacing to get the
    // zoom factor.
    private float oldDistance;
    private float degree;
    TextSticker currentText;
    // Midpoint between the two fingers at pinch start. It is the pivot for zooming.
    private PointF midPoint;
    private ImageLoader imageLoader;
    TextPanel textPanel;
    // Read from the "viewsave" extra. 0 navigates and finishes directly. Any other value renders
    // and saves a JPEG first.
    int saveMode;
    // 0 = save and close, 1 = previous photo, 2 = next photo
    int pendingAction;
    // Index into DeviceUtils.photos and DeviceUtils.items. The navigation methods keep it within 0
    // to photoCount - 1.
    int currentIndex;
    // Only showNextPhoto assigns it, with the URI it passed to the image loader.
    String currentPathName;
    LinearLayout bottomView;
    LinearLayout bottomMainMenu;
    // Holds whichever panel view is open. Each close method empties it.
    LinearLayout panelContainer;
    View.OnClickListener adjustClick;
    View.OnClickListener finishClick;
    View.OnClickListener backClick;
    View.OnClickListener drawClick;
    View.OnClickListener previousPhotoClick;
    View.OnClickListener nextPhotoClick;
    View.OnClickListener textEditClick;

    // The click listeners are built here, before onCreate runs, so initViews can attach them.
    // oldDistance starts at 1 rather than 0.
    public PhotoEditorActivity() {
        this.adjustPanel = null;
        this.startRotation = 0.0f;
        this.drawPanel = null;
        this.handler = new Handler();
        this.touchPoints = null;
        this.imageMatrix = new Matrix();
        this.midPoint = new PointF();
        this.touchMode = 0;
        this.degree = 0.0f;
        this.oldDistance = 1.0f;
        this.adjustClick = new AdjustClickAction();
        this.backClick = new BackClickAction();
        this.drawClick = new DrawClickAction();
        this.finishClick = new FinishClickAction();
        this.nextPhotoClick = new NextPhotoClickAction();
        this.previousPhotoClick = new PreviousPhotoClickAction();
        this.textEditClick = new TextEditClickAction();
        this.currentIndex = 0;
        this.savedMatrix = new Matrix();
        this.currentText = null;
        this.startPoint = new PointF();
        this.textPanel = null;
        this.saveMode = 0;
        this.pendingAction = 0;
        this.currentPathName = "";
    }

    // Straight-line distance between pointers 0 and 1, so the event must carry at least two
    // pointers.
    private float spacing(MotionEvent motionEvent) {
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        float y = motionEvent.getY(0) - motionEvent.getY(1);
        return (float) Math.sqrt((x * x) + (y * y));
    }

    // Returns the largest power of two that still keeps both halved dimensions above the request.
    // For 4000x3000 with a 1080x1080 request, the halves are 2000x1500. 2000/1 and 1500/1 both
    // exceed 1080, so the size becomes 2. Then 1500/2 = 750 fails, so 2 is returned and the decode
    // is 2000x1500. An image not larger than the request in either dimension gets 1.
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            int inSampleSize = 1;
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
            return inSampleSize;
        }
        return 1;
    }

    // Width and height match the frame. The view starts in state 0, the same state closeDrawMenu
    // restores.
    private void addDrawingView(int width, int height) {
        this.drawingView = new DrawingView(this, 0, width, height);
        this.drawingView.setDrawingCacheEnabled(true);
        // Added to the frame before the text layer, so text stickers draw above the strokes.
        this.frameView.addView(this.drawingView);
        setDrawingState(0);
    }

    // Writes the midpoint of pointers 0 and 1 into the given point. A caller's object is reused
    // rather than a new one allocated.
    private void computeMidPoint(PointF pointF, MotionEvent motionEvent) {
        pointF.set((motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f, (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f);
    }

    // Angle in degrees, -180 to 180, of the vector from pointer 1 to pointer 0. Only differences
    // between two such angles are used.
    private float getRotationAngle(MotionEvent motionEvent) {
        return (float) Math.toDegrees(Math.atan2(motionEvent.getY(0) - motionEvent.getY(1), motionEvent.getX(0) - motionEvent.getX(1)));
    }

    // A frame-sized layer whose children are all TextSticker views. saveEditState and
    // saveTextItems cast every child to that type.
    private void addTextLayer(int width, int height) {
        this.textLayer = new FrameLayout(this);
        this.textLayer.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        this.frameView.addView(this.textLayer);
    }

    // Copies the working state into DeviceUtils.items at index. It gets a new Matrix and a new
    // list, but the PathEntry objects themselves are shared. If editState.paths is null, the
    // stored paths are left as they were. Text is rebuilt from the live stickers in textLayer, not
    // from editState.textItems. So this must run before restoreTextItems replaces the stickers for
    // another photo.
    private void saveEditState(int index) {
        DeviceUtils.items.get(index).matrix = new Matrix(this.editState.matrix);
        if (this.editState.paths != null) {
            DeviceUtils.items.get(index).paths = new ArrayList<>();
            DeviceUtils.items.get(index).paths.addAll(this.editState.paths);
        }
        DeviceUtils.items.get(index).brightness = this.editState.brightness;
        DeviceUtils.items.get(index).contrast = this.editState.contrast;
        DeviceUtils.items.get(index).saturation = this.editState.saturation;
        if (this.textLayer != null) {
            int childCount = this.textLayer.getChildCount();
            DeviceUtils.items.get(index).textItems = new ArrayList<>();
            for (int i = 0; i < childCount; i++) {
                TextSticker textSticker = (TextSticker) this.textLayer.getChildAt(i);
                TextItem textItem = new TextItem();
                textItem.layoutParams = textSticker.getTextParams();
                textItem.rotation = textSticker.getTextRotation();
                textItem.color = textSticker.getTextColor();
                textItem.text = textSticker.getTextString();
                textItem.fontPath = textSticker.getTextFontPath();
                DeviceUtils.items.get(index).textItems.add(textItem);
            }
        }
    }

    // Safe to call before the drawing view exists. Then it does nothing.
    private void setDrawingState(int state) {
        if (this.drawingView != null) {
            this.drawingView.setViewState(state);
        }
    }

    // Clears the overlay and hands it the current path list. The overlay is given editState's list
    // itself, so later edits to that list reach the overlay.
    private void refreshDrawing() {
        if (this.drawingView != null) {
            this.drawingView.clear();
            this.drawingView.setPathArr(this.editState.paths);
        }
    }

    // Brightness is applied first, then contrast, then saturation, in postConcat order. Contrast
    // uses contrast / 20 in integer division, so values 0 to 19 give contrast step 0, which
    // leaves colours unchanged.
    private void applyColorFilter() {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.postConcat(createBrightnessMatrix(this.editState.brightness));
        colorMatrix.postConcat(createContrastMatrix(this.editState.contrast / 20));
        colorMatrix.postConcat(createSaturationMatrix(this.editState.saturation));
        this.photoView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    // Replaces every sticker with ones rebuilt from editState.textItems. A null list leaves the
    // layer empty. Each sticker starts with placeholder text that setText overwrites. A font is
    // loaded from assets only when a path is stored. If that load fails, the default font stays.
    // Borders are hidden, so restored stickers appear unselected and no sticker is current.
    private void restoreTextItems() {
        if (this.textLayer != null) {
            this.textLayer.removeAllViews();
            if (this.editState.textItems != null) {
                int size = this.editState.textItems.size();
                for (int i = 0; i < size; i++) {
                    this.currentText = null;
                    TextSticker textSticker = new TextSticker(this, "Some Text Here...");
                    textSticker.setupIcons(R.drawable.ic_photo_tview_zoom, R.drawable.ic_photo_tview_delete, R.drawable.border_textview, DeviceUtils.dpToPx(24));
                    textSticker.setText(this.editState.textItems.get(i).text);
                    textSticker.setTextColor(this.editState.textItems.get(i).color);
                    String fontPath = this.editState.textItems.get(i).fontPath;
                    if (!fontPath.equals("")) {
                        try {
                            textSticker.setTextFont(Typeface.createFromAsset(getAssets(), fontPath), fontPath);
                        } catch (Exception e) {
                        }
                    }
                    textSticker.restoreLayout(this.editState.textItems.get(i).layoutParams, this.editState.textItems.get(i).rotation);
                    this.textLayer.addView(textSticker);
                    this.currentText = null;
                    textSticker.hideBorder();
                }
            }
        }
    }

    // Initialises the shared ImageLoader singleton on the first call for this activity. It uses a
    // weak memory cache, memory and disk caching, RGB_565 bitmaps and a 400 ms fade-in.
    private void initImageLoader() {
        if (this.imageLoader == null) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build()).build();
            this.imageLoader = ImageLoader.getInstance();
            this.imageLoader.init(config);
        }
    }

    // Adds an unselected sticker with placeholder text and 24dp control icons. It does not become
    // currentText until it is tapped.
    private void addTextSticker() {
        TextSticker textSticker = new TextSticker(this, "Some Text Here...");
        textSticker.setupIcons(R.drawable.ic_photo_tview_zoom, R.drawable.ic_photo_tview_delete, R.drawable.border_textview, DeviceUtils.dpToPx(24));
        this.textLayer.addView(textSticker);
    }

    // Looks up the views and wires the listeners, then sizes the frame and grid lines to a square
    // the width of the screen. The grid bounds extend 32 px past each edge. It creates the drawing
    // view and then the text layer. onCreate must call this before loading any photo, because
    // loading uses photoView, drawingView and textLayer.
    void initViews() {
        this.titleBar = (RelativeLayout) findViewById(R.id.ll_title_bar);
        this.titleText = (TextView) findViewById(R.id.toolbar_title);
        setTitleText();
        this.backButton = (ImageButton) findViewById(R.id.ivBtnBack);
        this.backButton.setOnClickListener(this.backClick);
        this.doneButton = (ImageButton) findViewById(R.id.ivBtnNext);
        this.doneButton.setOnClickListener(this.finishClick);
        this.doneButton.setImageResource(R.drawable.ic_done);
        this.frameView = (SizedFrameLayout) findViewById(R.id.fl_view);
        IGridLines iGridLines = (IGridLines) findViewById(R.id.gridlines);
        this.photoView = (ImageView) findViewById(R.id.iv_matrixx);
        this.photoView.setOnTouchListener(this);
        this.previousPhotoButton = (ImageButton) findViewById(R.id.ivbtn_previous_photo);
        this.previousPhotoButton.setOnClickListener(this.previousPhotoClick);
        this.nextPhotoButton = (ImageButton) findViewById(R.id.ivbtn_next_photo);
        this.nextPhotoButton.setOnClickListener(this.nextPhotoClick);
        this.photoCountText = (TextView) findViewById(R.id.tv_no_photos);
        this.frameWidth = DeviceUtils.getScreenWidth();
        this.frameHeight = DeviceUtils.getScreenWidth();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(this.frameWidth, this.frameHeight, Gravity.CENTER);
        this.frameView.setLayoutParams(layoutParams);
        iGridLines.setLayoutParams(layoutParams);
        iGridLines.setBounds(new RectF((float) (layoutParams.leftMargin - 32), (float) (layoutParams.topMargin - 32), (float) (layoutParams.width + 32), (float) (layoutParams.height + 32)));
        addDrawingView(layoutParams.width, layoutParams.height);
        addTextLayer(layoutParams.width, layoutParams.height);
        this.bottomView = (LinearLayout) findViewById(R.id.ll_bottom_view);
        this.bottomMainMenu = (LinearLayout) findViewById(R.id.ll_edit_menu);
        this.panelContainer = (LinearLayout) findViewById(R.id.ll_inflate_view);
        this.textButton = (ImageButton) findViewById(R.id.ivbtn_text);
        this.textButton.setOnClickListener(this.textEditClick);
        this.drawButton = (ImageButton) findViewById(R.id.ivbtn_draw);
        this.drawButton.setOnClickListener(this.drawClick);
        this.adjustButton = (ImageButton) findViewById(R.id.ivbtn_adjustment);
        this.adjustButton.setOnClickListener(this.adjustClick);
    }

    // Replaces editState with a fresh copy of DeviceUtils.items at index. The matrix is copied,
    // and the path and text lists are copied shallowly. Null lists in the stored entry are not
    // copied. Callers must then reload the image, drawing, filter and text, or the screen still
    // shows the previous photo.
    void loadEditState(int index) {
        this.editState = new EditState();
        this.editState.matrix = new Matrix(DeviceUtils.items.get(index).matrix);
        this.editState.brightness = DeviceUtils.items.get(index).brightness;
        this.editState.contrast = DeviceUtils.items.get(index).contrast;
        this.editState.saturation = DeviceUtils.items.get(index).saturation;
        if (DeviceUtils.items.get(index).paths != null) {
            this.editState.paths = new ArrayList<>();
            this.editState.paths.addAll(DeviceUtils.items.get(index).paths);
        }
        if (DeviceUtils.items.get(index).textItems != null) {
            this.editState.textItems = new ArrayList<>();
            this.editState.textItems.addAll(DeviceUtils.items.get(index).textItems);
        }
    }

    // The three values are stored as brightness, contrast source and saturation. Pressing back
    // then closes the panel and applies them.
    public void onAdjustmentChanged(int brightness, int contrast, int saturation) {
        this.editState.brightness = brightness;
        this.editState.contrast = contrast;
        this.editState.saturation = saturation;
        onBackPressed();
    }

    // Writes the bitmap as a quality-70 JPEG named after the index into a fixed subfolder of the
    // app's folder on external storage. The folder must already exist, or opening the stream
    // throws. On success, on a write failure and on an open failure alike, pendingAction then
    // runs: 1 goes to the previous photo, 2 to the next, and anything else saves the edits and
    // presses back.
    void saveBitmap(int index, Bitmap bitmap) {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(new File(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.foldername) + "/QyzxcTmp", index + ".jpg"));
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                try { fileOutputStream.close(); } catch (IOException ignored) { }
                if (this.pendingAction == 1) {
                    showPreviousPhoto();
                } else if (this.pendingAction != 2) {
                    saveEditState(this.currentIndex);
                    onBackPressed();
                } else {
                    showNextPhoto();
                }
                return;
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
                if (this.pendingAction == 1) {
                    showPreviousPhoto();
                } else if (this.pendingAction == 2) {
                    showNextPhoto();
                } else {
                    saveEditState(this.currentIndex);
                    onBackPressed();
                }
            } catch (Exception ignored) {
            }
            return;
        }
        if (this.pendingAction == 1) {
            showPreviousPhoto();
        } else if (this.pendingAction == 2) {
            showNextPhoto();
        } else {
            saveEditState(this.currentIndex);
            onBackPressed();
        }
    }

    // A null bitmap means the loader failed or was cancelled. The photo is then decoded here: a
    // file path for local files, a content URI otherwise. Both use a bounds-only pass and then a
    // sampled decode. The URI is opened twice, because the first pass consumes the stream.
    void showBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            String imgUri;
            if (DeviceUtils.photos.get(this.currentIndex).isLocalFile) {
                imgUri = DeviceUtils.photos.get(this.currentIndex).imgUri;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imgUri, options);
                options.inSampleSize = calculateInSampleSize(options, this.frameWidth, this.frameHeight);
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeFile(imgUri, options);
            } else {
                imgUri = DeviceUtils.photos.get(this.currentIndex).imgUri;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                try (InputStream in = getContentResolver().openInputStream(Uri.parse(imgUri))) {
                    BitmapFactory.decodeStream(in, null, options);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                options.inSampleSize = calculateInSampleSize(options, this.frameWidth, this.frameHeight);
                options.inJustDecodeBounds = false;
                try (InputStream in = getContentResolver().openInputStream(Uri.parse(imgUri))) {
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        this.photoView.setImageBitmap(bitmap);
        // Without a stored matrix, the image is scaled by the larger of the two frame ratios so it
        // covers the square, then centred. For 2000x1000 in a 1080 frame, the ratios are 0.54 and
        // 1.08, so the scale is 1.08 and the image becomes 2160x1080. The x shift is 540 - 1080 =
        // -540 and the y shift is 0.
        if (this.editState.matrix == null) {
            int intrinsicWidth = this.photoView.getDrawable().getIntrinsicWidth();
            int intrinsicHeight = this.photoView.getDrawable().getIntrinsicHeight();
            float scale = ((float) this.frameWidth) / intrinsicWidth;
            float heightScale = ((float) this.frameHeight) / intrinsicHeight;
            if (scale < heightScale) {
                scale = heightScale;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postTranslate((int) ((this.frameWidth / 2) - ((intrinsicWidth * scale) / 2.0f)), (int) ((this.frameHeight / 2) - ((scale * intrinsicHeight) / 2.0f)));
            this.editState.matrix = new Matrix(matrix);
            this.imageMatrix = new Matrix(this.editState.matrix);
            this.photoView.setImageMatrix(this.imageMatrix);
        } else {
            // The stored matrix is copied, so gestures change imageMatrix rather than
            // editState.matrix directly.
            this.imageMatrix = new Matrix(this.editState.matrix);
            this.photoView.setImageMatrix(this.imageMatrix);
        }
    }

    // Sets a filter straight on the photo without touching editState. The next applyColorFilter
    // replaces it.
    public void setColorMatrix(ColorMatrix colorMatrix) {
        this.photoView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    // Both this and the layout setter below change only the selected sticker, and do nothing when
    // none is selected.
    public void setTextTypeface(Typeface typeface, String fontPath) {
        if (this.currentText != null) {
            this.currentText.setTextFont(typeface, fontPath);
        }
    }

    @Override
    public void setTextLayoutParams(FrameLayout.LayoutParams layoutParams) {
        if (this.currentText != null) {
            this.currentText.setLayoutParamsExistView(layoutParams);
        }
    }

    // Asynchronous. The result reaches showBitmap through ImageLoadCallback.
    void loadImage(String path) {
        this.imageLoader.loadImage(path, new ImageLoadCallback(this, path));
    }

    // Stores a copy of the draw panel's paths, or keeps the old ones on null. Then onBackPressed
    // closes the draw panel and redraws the overlay from editState.paths.
    public void setPaths(ArrayList<PathEntry> paths) {
        if (paths != null) {
            this.editState.paths = new ArrayList<>();
            this.editState.paths.addAll(paths);
        }
        onBackPressed();
    }

    @Override
    public void setActiveText(TextSticker textSticker) {
        this.currentText = textSticker;
    }

    // Passes the flags to the sticker, then passes the bold flag again through applyTextStyle.
    public void setTextStyle(boolean bold, boolean italic) {
        if (this.currentText != null) {
            this.currentText.setTextStyle(bold, italic);
            this.currentText.applyTextStyle(bold);
        }
    }

    @Override
    public boolean canEnlargeText(boolean enlarge) {
        // Answers from the selected sticker's size alone: true while it is below 24. currentText
        // must be non-null here.
        return this.currentText.getTextSize() < 24.0f;
    }

    // Adds brightness to the red, green and blue channels on the 0-255 scale. Alpha is left alone.
    public ColorMatrix createBrightnessMatrix(int brightness) {
        // Brightness 30 maps a channel value of 100 to 130. Results above 255 are clamped.
        return new ColorMatrix(new float[]{1.0f, 0.0f, 0.0f, 0.0f, brightness, 0.0f, 1.0f, 0.0f, 0.0f, brightness, 0.0f, 0.0f, 1.0f, 0.0f, brightness, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
    }

    public void setTitleText(){
        titleText.setText("Edit Photo");
    }

    // Scales each channel by step + 1 and shifts it so mid-grey stays near fixed. For step = 1, the
    // scale is 2 and the offset is (-1 + 0.5) * 255 = -127.5, so 128 maps to 128.5 and 200 maps to
    // 272.5 before clamping. step = 0 gives the identity.
    public ColorMatrix createContrastMatrix(int step) {
        float scale = step + 1;
        float offset = ((scale * -0.5f) + 0.5f) * 255.0f;
        return new ColorMatrix(new float[]{scale, 0.0f, 0.0f, 0.0f, offset, 0.0f, scale, 0.0f, 0.0f, offset, 0.0f, 0.0f, scale, 0.0f, offset, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
    }

    void loadCurrentImage() {
        loadImage(DeviceUtils.photos.get(this.currentIndex).isLocalFile ? "file://" + DeviceUtils.photos.get(this.currentIndex).imgUri : DeviceUtils.photos.get(this.currentIndex).imgUri);
    }

    // 256 maps to factor 1, which leaves colours unchanged, and 0 gives greyscale. For example,
    // 128 gives 0.5, half saturation. initEditStates uses 256 as the default.
    public ColorMatrix createSaturationMatrix(int saturation) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(saturation / 256.0f);
        return colorMatrix;
    }

    // One-based for display: index 0 of 5 photos reads "1 of 5".
    void updatePhotoCount() {
        this.photoCountText.setText((this.currentIndex + 1) + " of " + this.photoCount);
    }

    // Renders the whole frame (photo with filter, strokes and text) into an ARGB bitmap the size
    // of the frame. The save is posted 100 ms later, and SaveFrameTask then writes it and runs
    // pendingAction.
    void captureFrame() {
        Bitmap frame = Bitmap.createBitmap(this.frameWidth, this.frameHeight, Bitmap.Config.ARGB_8888);
        this.frameView.draw(new Canvas(frame));
        this.handler.postDelayed(new SaveFrameTask(this, frame), 100);
    }

    // Despite the name, it sets the selected sticker's full colour value.
    public void setTextOpacity(int color) {
        if (this.currentText != null) {
            this.currentText.setTextColor(color);
        }
    }

    // The index is decremented first. If it is still valid, the old index (index + 1) is saved
    // before the new one is loaded, because loading replaces editState and restoreTextItems
    // replaces the stickers that saveEditState reads. At index 0, the index is reset to 0 and
    // nothing else happens.
    void showPreviousPhoto() {
        this.currentIndex -= 1;
        if (this.currentIndex >= 0) {
            saveEditState(this.currentIndex + 1);
            loadEditState(this.currentIndex);
            loadImage(DeviceUtils.photos.get(this.currentIndex).isLocalFile ? "file://" + DeviceUtils.photos.get(this.currentIndex).imgUri : DeviceUtils.photos.get(this.currentIndex).imgUri);
            updatePhotoCount();
            refreshDrawing();
            applyColorFilter();
            restoreTextItems();
            return;
        }
        this.currentIndex = 0;
    }

    // Mirrors showPreviousPhoto. Past the last photo, the index is clamped to photoCount - 1 and
    // nothing reloads.
    void showNextPhoto() {
        this.currentIndex += 1;
        if (this.currentIndex < this.photoCount) {
            saveEditState(this.currentIndex - 1);
            loadEditState(this.currentIndex);
            if (DeviceUtils.photos.get(this.currentIndex).isLocalFile) {
                this.currentPathName = "file://" + DeviceUtils.photos.get(this.currentIndex).imgUri;
            } else {
                this.currentPathName = DeviceUtils.photos.get(this.currentIndex).imgUri;
            }
            loadImage(this.currentPathName);
            updatePhotoCount();
            refreshDrawing();
            applyColorFilter();
            restoreTextItems();
            return;
        }
        this.currentIndex = this.photoCount - 1;
    }

    @Override
    public void onTextCancel() {
    }

    @Override
    public void onTextEdit() {
        // The editor receives the selected sticker's text, or an empty string. Request code 12 is
        // matched in onActivityResult.
        Intent intent = new Intent(this, TEditTextActivity.class);
        intent.putExtra("stringtext", this.currentText != null ? this.currentText.getTextString() : "");
        startActivityForResult(intent, 12);
    }

    @Override
    @SuppressLint({"WrongConstant"})
    public void onTextDelete() {
        // Removes the selected sticker. If the text panel is open, the main menu comes back and
        // the panel closes.
        if (this.currentText != null) {
            this.textLayer.removeView(this.currentText);
            this.currentText = null;
            if (this.textPanel != null) {
                this.bottomMainMenu.setVisibility(LinearLayout.VISIBLE);
                closeTextMenu();
            }
        }
    }

    // Snapshots the live stickers into editState.textItems, not into DeviceUtils.items. Then
    // onBackPressed closes the text panel. The snapshot reaches the shared list only at the next
    // saveEditState.
    public void saveTextItems() {
        if (this.textLayer != null) {
            int childCount = this.textLayer.getChildCount();
            this.editState.textItems = new ArrayList<>();
            for (int i = 0; i < childCount; i++) {
                TextSticker textSticker = (TextSticker) this.textLayer.getChildAt(i);
                TextItem textItem = new TextItem();
                textItem.layoutParams = textSticker.getTextParams();
                textItem.rotation = textSticker.getTextRotation();
                textItem.color = textSticker.getTextColor();
                textItem.text = textSticker.getTextString();
                textItem.fontPath = textSticker.getTextFontPath();
                this.editState.textItems.add(textItem);
            }
        }
        onBackPressed();
    }

    @SuppressLint({"WrongConstant"})
    void openDrawMenu() {
        // Switches the overlay to state 1 while the panel is open. The panel is given the overlay
        // and the current index.
        setDrawingState(1);
        this.drawPanel = new DrawPanel(this, this.drawingView, this.currentIndex);
        this.panelContainer.addView(this.drawPanel.getView());
        this.panelContainer.setVisibility(LinearLayout.VISIBLE);
    }

    // Clearing drawPanel makes onBackPressed skip to its next branch on the following press.
    void closeDrawMenu() {
        setDrawingState(0);
        this.panelContainer.removeAllViews();
        this.drawPanel = null;
    }

    @SuppressLint({"WrongConstant"})
    void openAdjustMenu() {
        // Seeded with the current values, so the panel starts where the photo's filter stands.
        this.adjustPanel = new AdjustmentPanel(this);
        this.adjustPanel.setValues(this.editState.brightness, this.editState.contrast, this.editState.saturation);
        this.panelContainer.addView(this.adjustPanel.getView());
        this.panelContainer.setVisibility(LinearLayout.VISIBLE);
    }

    void closeAdjustMenu() {
        this.panelContainer.removeAllViews();
        this.adjustPanel = null;
    }

    // Request code 12 matches onTextEdit. If the returned text is empty, back is pressed, which
    // closes the text panel and removes the empty sticker.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 12 && this.currentText != null) {
            // The same "rectstring" extra is passed as both arguments.
            this.currentText.updateText(data.getStringExtra("rectstring"), data.getStringExtra("rectstring"));
            if (this.currentText.getTextString().equals("")) {
                onBackPressed();
            }
        }
    }

    // Back closes the open panel first, in this priority: draw, adjust, text. Only when none is
    // open does it finish with RESULT_OK and the current position. onAdjustmentChanged,
    // setPaths, saveTextItems and onActivityResult call it to close their panel after applying
    // changes.
    @Override
    @SuppressLint({"WrongConstant"})
    public void onBackPressed() {
        if (this.drawPanel != null) {
            this.titleBar.setVisibility(LinearLayout.VISIBLE);
            closeDrawMenu();
            this.bottomMainMenu.setVisibility(LinearLayout.VISIBLE);
            refreshDrawing();
        } else if (this.adjustPanel != null) {
            this.titleBar.setVisibility(LinearLayout.VISIBLE);
            closeAdjustMenu();
            this.bottomMainMenu.setVisibility(LinearLayout.VISIBLE);
            applyColorFilter();
        } else if (this.textPanel != null) {
            this.titleBar.setVisibility(LinearLayout.VISIBLE);
            if (this.currentText != null) {
                // An empty sticker is removed, so blank stickers do not remain. A non-empty one is
                // just deselected.
                if (this.currentText.getTextString().equals("")) {
                    this.textLayer.removeView(this.currentText);
                    this.currentText = null;
                } else {
                    this.currentText.hideBorder();
                    this.currentText = null;
                }
            }
            closeTextMenu();
            this.bottomMainMenu.setVisibility(LinearLayout.VISIBLE);
        } else {
            // Returns the index showing now, so the caller can resume at that photo.
            Intent intent = new Intent();
            intent.putExtra("position", this.currentIndex);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the image loader must exist before loadCurrentImage, and initViews
        // must build the views that loading fills. Without extras, the index and saveMode keep
        // their defaults of 0.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_editor_activity);
        if (getIntent().getExtras() != null) {
            this.currentIndex = getIntent().getIntExtra("position", 0);
            this.saveMode = getIntent().getIntExtra("viewsave", 0);
        }
        initImageLoader();
        initViews();
        this.photoCount = DeviceUtils.photos.size();
        // Loading is skipped while the shared list is empty. onResume, which runs after this, then
        // fills it with defaults but does not load anything.
        if (DeviceUtils.items.size() > 0) {
            loadEditState(this.currentIndex);
            loadCurrentImage();
            refreshDrawing();
            applyColorFilter();
            restoreTextItems();
        }
        // Runs even when nothing was loaded.
        updatePhotoCount();
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Builds one default entry per photo when the list is null or empty. An existing list is
        // kept.
        if (DeviceUtils.items == null || DeviceUtils.items.size() <= 0) {
            initEditStates();
        }
    }

    @Override
    @SuppressLint({"WrongConstant"})
    public void onTapListener(View view) {
        // Taps are ignored while the draw or adjust panel is open. The tapped view's grandparent
        // is taken as the sticker.
        if (this.drawPanel == null && this.adjustPanel == null) {
            TextSticker textSticker = (TextSticker) view.getParent().getParent();
            // The newly tapped sticker gets a border. The anonymous Runnable runs inline and hides
            // the border of every other sticker, so only one sticker looks selected.
            if (textSticker != this.currentText) {
                this.currentText = textSticker;
                this.currentText.showBorder(R.drawable.border_textview);
                new Runnable() {
                    @Override
                    public void run() {
                        int childCount = PhotoEditorActivity.this.textLayer.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            TextSticker childSticker = (TextSticker) PhotoEditorActivity.this.textLayer.getChildAt(i);
                            if (childSticker != PhotoEditorActivity.this.currentText) {
                                childSticker.hideBorder();
                            }
                        }
                    }
                }.run();
            }
            // Opens the text panel only if it is not already open, replacing the main menu.
            if (this.textPanel == null) {
                this.bottomMainMenu.setVisibility(LinearLayout.GONE);
                openTextMenu();
            }
        }
    }

    // The action is masked to strip the pointer index. Each move rebuilds from savedMatrix, so
    // changes do not compound across events.
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        ImageView imageView = (ImageView) view;
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture snapshots the matrix and the start point and enters drag mode.
                // Rotation is off until a second finger arrives.
                this.savedMatrix.set(this.imageMatrix);
                this.startPoint.set(motionEvent.getX(), motionEvent.getY());
                this.touchMode = 1;
                this.touchPoints = null;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Any finger lifting ends zoom and rotation. Later moves fall through to the drag
                // branch.
                this.touchMode = 0;
                this.touchPoints = null;
                break;
            case MotionEvent.ACTION_MOVE:
                // In zoom mode, the factor is current spacing divided by the starting spacing,
                // applied around the start midpoint. Spacing 200 growing to 300 gives 1.5.
                // Spacings of 10 px or less are skipped, leaving the matrix unchanged for that
                // step.
                if (this.touchMode == 2) {
                    float spacing = spacing(motionEvent);
                    if (spacing > 10.0f) {
                        this.imageMatrix.set(this.savedMatrix);
                        spacing /= this.oldDistance;
                        this.imageMatrix.postScale(spacing, spacing, this.midPoint.x, this.midPoint.y);
                    }
                    if (this.touchPoints != null && motionEvent.getPointerCount() == 2) {
                        // Rotates by the change in finger angle since the second finger landed.
                        // The pivot is the view's half size scaled by values[0] and offset by the
                        // translation in values[2] and values[5]. The break skips the drag
                        // translation below.
                        this.degree = getRotationAngle(motionEvent);
                        float rotation = this.degree - this.startRotation;
                        float[] values = new float[9];
                        this.imageMatrix.getValues(values);
                        this.imageMatrix.postRotate(rotation, values[2] + ((imageView.getWidth() / 2) * values[0]), values[5] + ((imageView.getHeight() / 2) * values[0]));
                        break;
                    }
                }
                // Reached in drag mode, and in zoom mode when rotation does not apply. It replaces
                // the matrix with the snapshot moved by the finger's offset from its start.
                this.imageMatrix.set(this.savedMatrix);
                this.imageMatrix.postTranslate(motionEvent.getX() - this.startPoint.x, motionEvent.getY() - this.startPoint.y);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Zoom mode starts only when the fingers are more than 10 px apart, so the spacing
                // ratio has a usable base. The rotation start angle and touchPoints are set either
                // way.
                this.oldDistance = spacing(motionEvent);
                if (this.oldDistance > 10.0f) {
                    this.savedMatrix.set(this.imageMatrix);
                    computeMidPoint(this.midPoint, motionEvent);
                    this.touchMode = 2;
                }
                this.touchPoints = new float[4];
                this.touchPoints[0] = motionEvent.getX(0);
                this.touchPoints[1] = motionEvent.getX(1);
                this.touchPoints[2] = motionEvent.getY(0);
                this.touchPoints[3] = motionEvent.getY(1);
                this.startRotation = getRotationAngle(motionEvent);
                break;
        }
        // Every event, including those that change nothing, pushes the matrix to the view and
        // stores a fresh copy in editState. That way saveEditState always sees the latest
        // position.
        imageView.setImageMatrix(this.imageMatrix);
        this.editState.matrix = new Matrix(this.imageMatrix);
        return true;
    }

    @SuppressLint({"WrongConstant"})
    void openTextMenu() {
        // A new panel is created each time. closeTextMenu clears panelContainer and the field.
        this.textPanel = new TextPanel(this);
        this.panelContainer.addView(this.textPanel.getView());
        this.panelContainer.setVisibility(LinearLayout.VISIBLE);
    }

    void closeTextMenu() {
        this.panelContainer.removeAllViews();
        this.textPanel = null;
    }

    void initEditStates() {
        // Replaces the whole shared list with one default entry per photo. A null matrix makes
        // showBitmap compute the covering fit, and saturation 256 is the identity.
        DeviceUtils.items = new ArrayList<>();
        int size = DeviceUtils.photos.size();
        for (int i = 0; i < size; i++) {
            EditState editState = new EditState();
            editState.matrix = null;
            editState.paths = null;
            editState.brightness = 0;
            editState.contrast = 0;
            editState.saturation = 256;
            DeviceUtils.items.add(editState);
        }
    }

    // Delayed step of captureFrame. It holds the rendered bitmap and uses currentIndex as it
    // stands when run, for the file name.
    private class SaveFrameTask implements Runnable {
        final Bitmap bitmap;
        final PhotoEditorActivity activity;

        SaveFrameTask(PhotoEditorActivity activity, Bitmap bitmap) {
            this.activity = activity;
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            // Removes any other queued run of this same instance. Then it writes the file, and
            // saveBitmap carries out pendingAction.
            this.activity.handler.removeCallbacks(this);
            this.activity.saveBitmap(this.activity.currentIndex, this.bitmap);
        }
    }

    // Bridges the loader to showBitmap. Failures and cancellations pass null, so showBitmap
    // decodes the photo itself.
    private class ImageLoadCallback implements ImageLoadingListener {
        final String path;
        final PhotoEditorActivity activity;

        ImageLoadCallback(PhotoEditorActivity activity, String path) {
            this.activity = activity;
            this.path = path;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            this.activity.showBitmap(bitmap, this.path);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            this.activity.showBitmap(null, this.path);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            this.activity.showBitmap(null, this.path);
        }
    }

    public class BackClickAction implements View.OnClickListener {
        public BackClickAction() {
        }

        @Override
        public void onClick(View view) {
            PhotoEditorActivity.this.onBackPressed();
        }
    }

    // With saveMode 0, moves on at once. Otherwise it records pendingAction 2 and renders the
    // frame, and saveBitmap moves to the next photo after the write.
    public class NextPhotoClickAction implements View.OnClickListener {
        public NextPhotoClickAction() {
        }

        @Override
        public void onClick(View view) {
            if (PhotoEditorActivity.this.saveMode == 0) {
                PhotoEditorActivity.this.showNextPhoto();
            } else {
                PhotoEditorActivity.this.pendingAction = 2;
                PhotoEditorActivity.this.captureFrame();
            }
        }
    }

    // Same as the next button, with pendingAction 1 for the previous photo.
    public class PreviousPhotoClickAction implements View.OnClickListener {
        public PreviousPhotoClickAction() {
        }

        @Override
        public void onClick(View view) {
            if (PhotoEditorActivity.this.saveMode == 0) {
                PhotoEditorActivity.this.showPreviousPhoto();
            } else {
                PhotoEditorActivity.this.pendingAction = 1;
                PhotoEditorActivity.this.captureFrame();
            }
        }
    }

    // Hides both bars so the draw panel has the screen. onBackPressed shows them again.
    public class DrawClickAction implements View.OnClickListener {
        public DrawClickAction() {
        }

        @Override
        @SuppressLint({"WrongConstant"})
        public void onClick(View view) {
            PhotoEditorActivity.this.titleBar.setVisibility(LinearLayout.GONE);
            PhotoEditorActivity.this.bottomMainMenu.setVisibility(LinearLayout.GONE);
            PhotoEditorActivity.this.openDrawMenu();
        }
    }

    // Opens the text panel and adds a new unselected sticker with placeholder text.
    public class TextEditClickAction implements View.OnClickListener {
        public TextEditClickAction() {
        }

        @Override
        @SuppressLint({"WrongConstant"})
        public void onClick(View v) {
            PhotoEditorActivity.this.titleBar.setVisibility(RelativeLayout.GONE);
            PhotoEditorActivity.this.bottomMainMenu.setVisibility(LinearLayout.GONE);
            PhotoEditorActivity.this.openTextMenu();
            PhotoEditorActivity.this.addTextSticker();
        }
    }

    // Hides both bars and opens the adjustment panel. onBackPressed restores the bars and applies
    // the filter.
    public class AdjustClickAction implements View.OnClickListener {
        public AdjustClickAction() {
        }

        @Override
        @SuppressLint({"WrongConstant"})
        public void onClick(View view) {
            PhotoEditorActivity.this.titleBar.setVisibility(LinearLayout.GONE);
            PhotoEditorActivity.this.bottomMainMenu.setVisibility(LinearLayout.GONE);
            PhotoEditorActivity.this.openAdjustMenu();
        }
    }

    // With saveMode 0, saves the edits and presses back, which finishes when no panel is open.
    // Otherwise pendingAction 0 makes saveBitmap do the same after writing the JPEG.
    public class FinishClickAction implements View.OnClickListener {
        public FinishClickAction() {
        }

        @Override
        public void onClick(View view) {
            if (PhotoEditorActivity.this.saveMode == 0) {
                PhotoEditorActivity.this.saveEditState(PhotoEditorActivity.this.currentIndex);
                PhotoEditorActivity.this.onBackPressed();
                return;
            }
            PhotoEditorActivity.this.pendingAction = 0;
            PhotoEditorActivity.this.captureFrame();
        }
    }
}
