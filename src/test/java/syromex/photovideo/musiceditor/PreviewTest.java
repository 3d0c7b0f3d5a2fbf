/*
 * Tests the preview that Done on the arrange screen opens. It checks that the photos are rendered
 * to numbered JPEGs in the QyzxcTmp folder and shown in turn, one per slide time, which is two
 * seconds by default. It also covers the filter strip, the theme frames and the preset and custom
 * slide times. ShadowGPUImage stands in for GPUImage and records the last filter and image it
 * handled. Shown colours are compared with near because every photo has passed through JPEG.
 */
package syromex.photovideo.musiceditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import stubhost.ShadowGPUImage;
import syromex.photovideo.musiceditor.filter.BrannanFilter;
import syromex.photovideo.musiceditor.filter.EarlyBirdFilter;
import syromex.photovideo.musiceditor.utils.DeviceUtils;

public class PreviewTest extends AppTest {

    static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    static int shownColor(VideoEditActivity preview) {
        Bitmap bitmap = shown(preview.previewView);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Moves the paused main looper's clock forward, which is what drives the slide timer.
     */
    static void elapse(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void doneRendersTheFramesAndThePreviewPlaysThem() throws Exception {
        VideoEditActivity preview = openPreview(2);
        File tmp = new File(appFolder(), "QyzxcTmp");
        assertTrue(new File(tmp, "0.jpg").isFile());
        assertTrue(new File(tmp, "1.jpg").isFile());
        assertTrue(near(PHOTO_COLORS[0], shownColor(preview)));
        // Still the first photo at 1900 ms but the second at 2100 ms, so the frame changes at the
        // 2000 ms default.
        elapse(1900);
        assertTrue(near(PHOTO_COLORS[0], shownColor(preview)));
        elapse(200);
        assertTrue(near(PHOTO_COLORS[1], shownColor(preview)));
    }

    @Test
    public void oneSelectedPhotoIsNotEnough() throws Exception {
        ImageSelectActivity arrange = choosePhotos(1);
        shadowOf(arrange).clickMenuItem(R.id.action_done);
        assertEquals("Select at Least 2 images", ShadowToast.getTextOfLatestToast());
        // With one photo chosen, Done only shows a toast and starts no activity.
        assertNull(shadowOf(arrange).getNextStartedActivity());
    }

    @Test
    public void filterStripRendersTheShownFrameWithTheTappedFilter() throws Exception {
        VideoEditActivity preview = openPreview(2);
        LinearLayout strip = preview.findViewById(R.id.ll_hs_container);
        // The strip has 18 entries but there are only 17 filters, because entry 0, Original, has
        // none; entry n uses gpuFilters.get(n - 1), so entry 3 (Brannan) gets index 2 and entry 4
        // (Earlybird) gets index 3.
        assertEquals(18, strip.getChildCount());
        String[] expected = {"Original", "Brannan", "Earlybird", "Xp roll"};
        int[] at = {0, 3, 4, 17};
        for (int i = 0; i < at.length; i++) {
            assertEquals(expected[i], ((TextView) strip.getChildAt(at[i]).findViewById(R.id.tvTitle)).getText().toString());
        }
        assertEquals(17, VideoEditActivity.gpuFilters.size());

        strip.getChildAt(3).findViewById(R.id.llThumb).performClick();
        assertTrue(ShadowGPUImage.lastFilter instanceof BrannanFilter);
        assertSame(VideoEditActivity.gpuFilters.get(2), ShadowGPUImage.lastFilter);
        // The image the filter produced becomes the preview's bitmap, and it still shows the first
        // photo.
        assertSame(ShadowGPUImage.lastImage, shown(preview.previewView));
        assertTrue(near(PHOTO_COLORS[0], shownColor(preview)));

        strip.getChildAt(4).findViewById(R.id.llThumb).performClick();
        assertTrue(ShadowGPUImage.lastFilter instanceof EarlyBirdFilter);
        // The chosen filter stays for the next slides.
        elapse(2000);
        // After the 2000 ms switch, the second frame is drawn through the same Earlybird instance.
        assertSame(VideoEditActivity.gpuFilters.get(3), ShadowGPUImage.lastFilter);
        assertTrue(near(PHOTO_COLORS[1], shownColor(preview)));
    }

    @Test
    public void themeTapPutsItsFrameOverThePreviewAndASecondTapRemovesIt() throws Exception {
        VideoEditActivity preview = openPreview(2);
        preview.findViewById(R.id.tvTheme).performClick();
        idle();
        RecyclerView themes = preview.themeList;
        assertEquals(2, themes.getAdapter().getItemCount());
        themes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivCard).performClick();
        idle();
        assertEquals("file://" + new File(appFolder(), "Themes/theme1.png").getPath(), DeviceUtils.themePath);
        assertEquals(64, shown(preview.themeView).getWidth());
        View card = themes.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, card.findViewById(R.id.ivSelection).getVisibility());
        assertEquals(View.GONE, themes.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivSelection).getVisibility());

        // A second tap on the same card clears the mark and the path, and by the next frame change
        // themeView has no drawable.
        card.findViewById(R.id.ivCard).performClick();
        assertEquals(View.GONE, card.findViewById(R.id.ivSelection).getVisibility());
        assertNull(DeviceUtils.themePath);
        elapse(2000);
        assertNull(preview.themeView.getDrawable());
    }

    @Test
    public void presetAndCustomSlideTimes() throws Exception {
        // With the 4 s preset, frame 0 is still shown at 3900 ms and frame 1 at 4100 ms.
        VideoEditActivity preview = openPreview(2);
        preview.findViewById(R.id.tvTime).performClick();
        preview.findViewById(R.id.tv_sec_four).performClick();
        elapse(3900);
        assertEquals(0, preview.frameIndex);
        elapse(200);
        assertEquals(1, preview.frameIndex);

        preview.findViewById(R.id.tv_sec_custom).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtTime)).setText("3");
        dialog.findViewById(R.id.tvSave).performClick();
        assertEquals("3", ((TextView) preview.findViewById(R.id.tv_sec_custom)).getText().toString());
        // The custom 3 s takes effect from the save: 3100 ms later the preview returns from frame
        // 1 to frame 0, which is before the 4 s schedule would have switched.
        elapse(2900);
        assertEquals(1, preview.frameIndex);
        elapse(200);
        assertEquals(0, preview.frameIndex);
    }

    @Test
    public void emptyOrZeroCustomTimeIsRefused() throws Exception {
        VideoEditActivity preview = openPreview(2);
        preview.findViewById(R.id.tvTime).performClick();
        preview.findViewById(R.id.tv_sec_custom).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tvSave).performClick();
        assertEquals("Please Enter Slide Time.", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edtTime)).setText(".");
        // Clearing the toasts makes sure the next check sees a new toast for "." rather than the
        // one left over from the empty field.
        ShadowToast.reset();
        dialog.findViewById(R.id.tvSave).performClick();
        assertEquals("Please Enter Slide Time.", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edtTime)).setText("0");
        // A zero passes the empty check but gets its own message. The dialog then stays open, and
        // slideTime keeps its default of 2.
        dialog.findViewById(R.id.tvSave).performClick();
        assertEquals("Minimum value Exceed.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(2f, preview.slideTime, 0f);
    }
}
