/*
 * Draws a horizontal gradient through eight colour stops and a round thumb at position percent of
 * the width. A touch anywhere maps its x to position 0..100, redraws and reports position, alpha
 * and colour. getColor interpolates linearly between the two neighbouring stops, matching the
 * evenly spaced stops of the drawn gradient, so the reported colour is the one under the thumb.
 */
package syromex.photovideo.musiceditor.editorpack;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of colours from red through the rainbow to black and white; touching it picks the colour
 * under the finger and reports it with the bar position and the alpha.
 */
public class ColorSeekBar extends View {
    private static final int[] COLORS = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
            Color.MAGENTA, Color.BLACK, Color.WHITE};
    private final Paint barPaint = new Paint();
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Bar thickness in pixels, also used as the thumb's radius.
     */
    private float barHeight = 8f;
    /** Position on the bar, 0..100. */
    private int position = 0;
    /**
     * Packed into getColorWithAlpha and reported with each change; 255 is opaque.
     */
    private int alphaValue = 255;
    private OnColorChangeListener listener;

    public interface OnColorChangeListener {
        void onColorChanged(int colorBarPosition, int alphaValue, int color);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setColor(Color.DKGRAY);
    }

    public void setBarHeight(float barHeight) {
        this.barHeight = barHeight;
        invalidate();
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    /** The colour at the current position, fully opaque. */
    private int getColor() {
        // Eight stops give seven segments; position 50 gives scaled 3.5, segment 3 (cyan to blue),
        // fraction 0.5, so rgb(0, 127, 255).
        float scaled = position / 100f * (COLORS.length - 1);
        // At position 100 scaled is 7; the clamp picks segment 6 with fraction 1, giving white
        // without reading past the last stop.
        int segment = Math.min((int) scaled, COLORS.length - 2);
        float fraction = scaled - segment;
        int from = COLORS[segment], to = COLORS[segment + 1];
        return Color.rgb((int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction));
    }

    public int getColorWithAlpha() {
        // Replaces the opaque alpha with alphaValue: alpha 128 with red gives 0x80FF0000.
        return (alphaValue << 24) | (getColor() & 0xFFFFFF);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = (getHeight() - barHeight) / 2;
        // Null positions spread the stops evenly, the same split getColor uses.
        barPaint.setShader(new LinearGradient(0, 0, getWidth(), 0, COLORS, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, top, getWidth(), top + barHeight, barPaint);
        canvas.drawCircle(getWidth() * position / 100f, getHeight() / 2f, barHeight, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before layout the width is 0, and the division below is skipped.
        if (getWidth() > 0) {
            // Clamped so a finger past either end gives 0 or 100; on a 400 px bar x = 100 gives
            // 25.
            position = Math.max(0, Math.min(100, (int) (event.getX() * 100 / getWidth())));
            invalidate();
            if (listener != null) {
                listener.onColorChanged(position, alphaValue, getColorWithAlpha());
            }
        }
        // Taking every event keeps move events coming, so a drag updates the colour continuously.
        return true;
    }
}
