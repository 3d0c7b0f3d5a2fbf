/*
 * Builds the bottom text panel and sends each control's action to PhotoEditorActivity, which
 * applies it to its current sticker. The font list gets its own adapter, bold and italic flip
 * flags held here, and the colour slider and opacity bar both end in applyColor. applyColor joins
 * the chosen colour with the panel's opacity into one ARGB value.
 */
package syromex.photovideo.musiceditor.editorpack;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import syromex.photovideo.musiceditor.R;

/**
 * The editor's text panel: the font list, bold and italic, colour and opacity of the selected
 * sticker; done keeps the stickers through saveTextItems.
 */
public class TextPanel {
    PhotoEditorActivity activity;
    /**
     * These flags are not read back from the selected sticker. Each tap flips the panel's own
     * value and sends both flags, so a second sticker starts from whatever the panel last held.
     */
    boolean bold, italic;
    /**
     * The alpha byte that applyColor uses; 255 is fully opaque and also sets the opacity bar's
     * starting position.
     */
    int opacity = 255;

    public TextPanel(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    public View getView() {
        View view = activity.getLayoutInflater().inflate(R.layout.view_bottom_text, null);
        RecyclerView fonts = (RecyclerView) view.findViewById(R.id.rvFonts);
        fonts.setLayoutManager(new LinearLayoutManager(activity));
        fonts.setAdapter(new FontAdapter(activity));
        ColorSeekBar colorSlider = (ColorSeekBar) view.findViewById(R.id.colorSlider);
        colorSlider.setBarHeight(12.0f);
        colorSlider.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChanged(int position, int alphaValue, int color) {
                applyColor(color);
            }
        });
        SeekBar opacityBar = (SeekBar) view.findViewById(R.id.seekbar_opacity);
        opacityBar.setProgress(opacity);
        opacityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes made from code are ignored. A user drag stores the new alpha and
                // re-applies the current sticker's colour, so only its transparency changes; with
                // no sticker selected, the value is just kept for the next colour pick.
                if (fromUser) {
                    opacity = progress;
                    if (activity.currentText != null) {
                        applyColor(activity.currentText.getTextColor());
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        view.findViewById(R.id.tvBold).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bold = !bold;
                activity.setTextStyle(bold, italic);
            }
        });
        view.findViewById(R.id.tvItalic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                italic = !italic;
                activity.setTextStyle(bold, italic);
            }
        });
        view.findViewById(R.id.ivbtn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.saveTextItems();
            }
        });
        return view;
    }

    /** Gives the selected sticker this colour at the panel's opacity. */
    void applyColor(int color) {
        // The colour's own alpha is dropped and the panel's opacity put in its place. For example,
        // opacity 128 with red 0xFFFF0000 gives (0x80 << 24) | 0xFF0000 = 0x80FF0000,
        // half-transparent red.
        activity.setTextOpacity((opacity << 24) | (color & 0xFFFFFF));
    }
}
