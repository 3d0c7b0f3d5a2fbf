package syromex.photovideo.musiceditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StickerAndAdTest extends AppTest {

    StickerActivity openStickers() {
        Intent intent = new Intent();
        intent.setClassName(app, "syromex.photovideo.musiceditor.StickerActivity");
        assertEquals(1, app.getPackageManager().queryIntentActivities(intent, 0).size());
        return start(StickerActivity.class, intent);
    }

    @Test
    public void chosenStickerIsReturned() {
        StickerActivity stickers = openStickers();
        RecyclerView grid = stickers.findViewById(R.id.recyclerView);
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_select).performClick();
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_select).performClick();
        shadowOf(stickers).clickMenuItem(R.id.action_done);
        assertTrue(stickers.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(stickers).getResultCode());
        assertEquals("assets://sticker/sun.png", shadowOf(stickers).getResultIntent().getStringExtra("sticker"));
    }

    @Test
    public void doneWithNoneChosenCancels() {
        StickerActivity stickers = openStickers();
        ((Toolbar) stickers.findViewById(R.id.toolbar)).getChildAt(1).performClick();
        assertTrue(stickers.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(stickers).getResultCode());
    }

    @Test
    public void interstitialLoadsAndShowsOnce() {
        MainActivity main = launch();
        int before = ShadowDialog.getShownDialogs().size();
        InterstitialAdHelper.loadInterstitialAd(main);
        idle();
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size());
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertEquals("Test ad", findText(ad).getText().toString());
    }

    static TextView findText(Dialog dialog) {
        return (TextView) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }
}
