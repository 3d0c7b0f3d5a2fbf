package syromex.photovideo.musiceditor.editorpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import org.junit.Test;

import syromex.photovideo.musiceditor.AppTest;
import syromex.photovideo.musiceditor.ImageSelectActivity;
import syromex.photovideo.musiceditor.R;
import syromex.photovideo.musiceditor.sticker.TextSticker;
import syromex.photovideo.musiceditor.utils.DeviceUtils;

public class PhotoEditorTest extends AppTest {
    ImageSelectActivity arrange;

    /** Chooses two photos and opens the editor through the given tile's bottom-left corner. */
    PhotoEditorActivity openEditor(int tile) throws Exception {
        arrange = choosePhotos(2);
        View view = ImageSelectActivity.gridView.getChildAt(tile);
        touch(view, MotionEvent.ACTION_DOWN, 4, view.getHeight() - 4);
        PhotoEditorActivity editor = next(arrange, PhotoEditorActivity.class);
        waitUntil(() -> editor.photoView.getDrawable() != null);
        return editor;
    }

    static void stroke(View view, float y) {
        touch(view, MotionEvent.ACTION_DOWN, 100, y);
        for (int x = 150; x <= 600; x += 50) {
            touch(view, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(view, MotionEvent.ACTION_UP, 600, y);
    }

    /** Moves a seek bar's thumb by touch to the given share of its length. */
    static void slide(SeekBar bar, float share) {
        float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
    }

    static View words(TextSticker sticker) {
        return ((ViewGroup) sticker.getChildAt(0)).getChildAt(0);
    }

    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, MotionEvent.ACTION_UP, 5, 5);
    }

    @Test
    public void drawingColourAndTextAreKeptAndShownOnTheTile() throws Exception {
        PhotoEditorActivity editor = openEditor(1);
        editor.findViewById(R.id.ivbtn_draw).performClick();
        idle();
        ColorSeekBar colours = editor.findViewById(R.id.colorSlider);
        touch(colours, MotionEvent.ACTION_DOWN, colours.getWidth() / 2f, 5);
        stroke(editor.drawingView, 100);
        editor.findViewById(R.id.ivbtn_done).performClick();
        assertEquals(1, editor.editState.paths.size());
        int strokeColor = editor.editState.paths.get(0).color;

        editor.findViewById(R.id.ivbtn_adjustment).performClick();
        idle();
        slide((SeekBar) editor.findViewById(R.id.seekbar_stroke), 1f);
        editor.findViewById(R.id.ivbtn_done).performClick();
        assertEquals(100, editor.editState.brightness);

        editor.findViewById(R.id.ivbtn_text).performClick();
        idle();
        TextSticker sticker = (TextSticker) editor.textLayer.getChildAt(0);
        tap(words(sticker));
        TEditTextActivity words = next(editor, TEditTextActivity.class);
        assertEquals("Some Text Here...", ((EditText) words.findViewById(R.id.edtText)).getText().toString());
        ((EditText) words.findViewById(R.id.edtText)).setText("Hello");
        shadowOf(words).clickMenuItem(R.id.action_done);
        returnResult(words, editor);
        assertEquals("Hello", sticker.getTextString());
        editor.findViewById(R.id.ivbtn_done).performClick();

        editor.findViewById(R.id.ivBtnNext).performClick();
        assertTrue(editor.isFinishing());
        EditState kept = DeviceUtils.items.get(1);
        assertEquals(1, kept.paths.size());
        assertEquals(100, kept.brightness);
        assertEquals("Hello", kept.textItems.get(0).text);

        returnResult(editor, arrange);
        waitUntil(() -> ImageSelectActivity.gridView.getChildCount() == 2);
        View tile = ImageSelectActivity.gridView.getChildAt(1);
        // Brightness +100 over the green photo, the stroke in its colour, the sticker with its words.
        assertTrue(near(Color.rgb(0x84, 0xFF, 0x84), tileColor(tile)));
        assertTrue(near(strokeColor, colorAt(tile, 300, 100)));
        assertTrue(near(PHOTO_COLORS[0], tileColor(ImageSelectActivity.gridView.getChildAt(0))));
        FrameLayout overlay = arrange.findViewById(R.id.fl_tmanager);
        TextSticker rendered = (TextSticker) ((ViewGroup) overlay.getChildAt(1)).getChildAt(0);
        assertEquals("Hello", rendered.getTextString());
    }

    @Test
    public void dragMovesAndTwoFingersZoomAndTheMatrixStaysAcrossPhotos() throws Exception {
        PhotoEditorActivity editor = openEditor(0);
        float[] start = new float[9];
        editor.editState.matrix.getValues(start);
        touch(editor.photoView, MotionEvent.ACTION_DOWN, 100, 100);
        touch(editor.photoView, MotionEvent.ACTION_MOVE, 150, 130);
        touch(editor.photoView, MotionEvent.ACTION_UP, 150, 130);
        float[] moved = new float[9];
        editor.editState.matrix.getValues(moved);
        assertEquals(start[Matrix.MTRANS_X] + 50, moved[Matrix.MTRANS_X], 0.01);
        assertEquals(start[Matrix.MTRANS_Y] + 30, moved[Matrix.MTRANS_Y], 0.01);

        pinch(editor.photoView, 100, 200);
        float[] zoomed = new float[9];
        editor.editState.matrix.getValues(zoomed);
        assertEquals(2 * moved[Matrix.MSCALE_X], (float) Math.hypot(zoomed[Matrix.MSCALE_X], zoomed[Matrix.MSKEW_Y]), 0.01);

        Matrix kept = new Matrix(editor.editState.matrix);
        editor.findViewById(R.id.ivbtn_next_photo).performClick();
        waitUntil(() -> editor.currentIndex == 1);
        assertEquals(kept, DeviceUtils.items.get(0).matrix);
        editor.findViewById(R.id.ivbtn_previous_photo).performClick();
        assertEquals(kept, editor.photoView.getImageMatrix());
    }

    /** Two fingers on a horizontal line, spread from one distance to another. */
    static void pinch(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        float c = 300;
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, props, 1, c - from / 2, c + from / 2));
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), props, 2, c - from / 2, c + from / 2));
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_MOVE, props, 2, c - to / 2, c + to / 2));
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), props, 2, c - to / 2, c + to / 2));
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_UP, props, 1, c - to / 2, c + to / 2));
    }

    static MotionEvent event(long t, int action, MotionEvent.PointerProperties[] props, int count, float x0, float x1) {
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x0;
        coords[0].y = 300;
        coords[1].x = x1;
        coords[1].y = 300;
        return MotionEvent.obtain(t, t, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void eraserStrokesAreRecordedAsEraserWithTheirSize() throws Exception {
        PhotoEditorActivity editor = openEditor(0);
        editor.findViewById(R.id.ivbtn_draw).performClick();
        idle();
        stroke(editor.drawingView, 100);
        editor.findViewById(R.id.ivbtn_eraser).performClick();
        slide((SeekBar) editor.findViewById(R.id.seekbar_stroke), 0.5f);
        stroke(editor.drawingView, 100);
        editor.findViewById(R.id.ivbtn_done).performClick();
        assertEquals(2, editor.editState.paths.size());
        assertEquals(Color.RED, editor.editState.paths.get(0).color);
        assertEquals(0, editor.editState.paths.get(1).color);
        assertEquals(50, editor.editState.paths.get(1).eraserSize);
        assertEquals(20, editor.editState.paths.get(1).strokeSize);
    }

    @Test
    public void adjustTabsEachKeepTheirOwnValue() throws Exception {
        PhotoEditorActivity editor = openEditor(0);
        editor.findViewById(R.id.ivbtn_adjustment).performClick();
        idle();
        SeekBar bar = editor.findViewById(R.id.seekbar_stroke);
        slide(bar, 0.5f);
        editor.findViewById(R.id.ivbtn_contrast).performClick();
        assertEquals(0, bar.getProgress());
        slide(bar, 1f);
        editor.findViewById(R.id.ivbtn_saturation).performClick();
        assertEquals(256, bar.getProgress());
        slide(bar, 0f);
        assertNotNull(editor.photoView.getColorFilter());
        editor.findViewById(R.id.ivbtn_done).performClick();
        assertEquals(50, editor.editState.brightness);
        assertEquals(100, editor.editState.contrast);
        assertEquals(0, editor.editState.saturation);
    }

    @Test
    public void onlyTheTappedStickerKeepsItsBorder() throws Exception {
        PhotoEditorActivity editor = openEditor(0);
        for (int i = 0; i < 2; i++) {
            editor.findViewById(R.id.ivbtn_text).performClick();
            idle();
            editor.findViewById(R.id.ivbtn_done).performClick();
        }
        TextSticker first = (TextSticker) editor.textLayer.getChildAt(0);
        TextSticker second = (TextSticker) editor.textLayer.getChildAt(1);
        tap(words(first));
        tap(words(second));
        // The delete icon, the sticker's second child, shows only with the border.
        assertEquals(View.GONE, first.getChildAt(1).getVisibility());
        assertEquals(View.VISIBLE, second.getChildAt(1).getVisibility());
        tap(words(first));
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals(View.GONE, second.getChildAt(1).getVisibility());
    }

    @Test
    public void opacityKeepsTheStickersOwnColour() throws Exception {
        PhotoEditorActivity editor = openEditor(0);
        editor.findViewById(R.id.ivbtn_text).performClick();
        idle();
        TextSticker sticker = (TextSticker) editor.textLayer.getChildAt(0);
        slide((SeekBar) editor.findViewById(R.id.seekbar_opacity), 0.5f);
        assertEquals(Color.WHITE & 0xFFFFFF, sticker.getTextColor() & 0xFFFFFF);
        assertEquals(128, Color.alpha(sticker.getTextColor()), 2);
    }

    @Test
    public void fontFromTheListAppliesAndDeleteRemovesTheSticker() throws Exception {
        PhotoEditorActivity editor = openEditor(0);
        editor.findViewById(R.id.ivbtn_text).performClick();
        idle();
        TextSticker sticker = (TextSticker) editor.textLayer.getChildAt(0);
        RecyclerView fonts = editor.findViewById(R.id.rvFonts);
        fonts.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rlGridCell).performClick();
        assertEquals("font/FLIPSIDE.TTF", sticker.getTextFontPath());
        editor.findViewById(R.id.ivbtn_done).performClick();
        assertEquals("font/FLIPSIDE.TTF", editor.editState.textItems.get(0).fontPath);

        editor.findViewById(R.id.ivbtn_text).performClick();
        idle();
        assertEquals(2, editor.textLayer.getChildCount());
        TextSticker second = (TextSticker) editor.textLayer.getChildAt(1);
        // The delete icon is the sticker's second child, at its top left.
        second.getChildAt(1).performClick();
        assertEquals(1, editor.textLayer.getChildCount());
        assertEquals(sticker, editor.textLayer.getChildAt(0));
        assertNull(editor.findViewById(R.id.rvFonts));
    }
}
