/*
 * Draws a three-by-three guide over a rectangle: two vertical and two horizontal lines at one
 * third and two thirds of the bounds. The lines are redrawn whenever setBounds hands over a new
 * rectangle.
 */
package syromex.photovideo.musiceditor.editorpack;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thirds guide lines drawn over the editor's frame, within the bounds it is given.
 */
public class IGridLines extends View {
    private final Paint paint = new Paint();
    private RectF bounds = new RectF();

    public IGridLines(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 96 of 255 makes the lines a faint, see-through white, so the photo under them
        // stays visible.
        paint.setColor(Color.argb(96, 255, 255, 255));
        paint.setStrokeWidth(1);
    }

    public void setBounds(RectF bounds) {
        // The rectangle is kept by reference, not copied, so later changes the caller makes to it
        // show at the next draw.
        this.bounds = bounds;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 1; i < 3; i++) {
            // For bounds with left 0 and width 300, i = 1 and 2 give x = 100 and 200. Until
            // setBounds is called, the empty default RectF makes every line zero length.
            float x = bounds.left + bounds.width() * i / 3;
            float y = bounds.top + bounds.height() * i / 3;
            canvas.drawLine(x, bounds.top, x, bounds.bottom, paint);
            canvas.drawLine(bounds.left, y, bounds.right, y, paint);
        }
    }
}
