package syromex.photovideo.musiceditor.animoto.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out as square tiles, three to a row. A long press picks a tile up, it follows
 * the finger, and dropping it on another slot reports onRearrange(oldIndex, newIndex) and then
 * moves the child there. It measures every row, so a ScrollView around it reaches each tile, and
 * while a tile is held it asks its parent not to take the touch for scrolling.
 */
public class DraggableGridView extends ViewGroup implements View.OnTouchListener, View.OnLongClickListener {
    private static final int COLUMNS = 3;
    private int tileSize;
    private int dragged = -1;
    private int lastX, lastY;
    private OnRearrangeListener onRearrangeListener;

    public DraggableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
        setOnLongClickListener(this);
    }

    public void setOnRearrangeListener(OnRearrangeListener listener) {
        this.onRearrangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        tileSize = width / COLUMNS;
        int spec = MeasureSpec.makeMeasureSpec(tileSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        setMeasuredDimension(width, resolveSize(rows * tileSize, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            if (i != dragged) {
                int left = (i % COLUMNS) * tileSize;
                int top = (i / COLUMNS) * tileSize;
                getChildAt(i).layout(left, top, left + tileSize, top + tileSize);
            }
        }
    }

    /**
     * The slot under a point, or -1 when no child stands there.
     */
    int indexAt(int x, int y) {
        if (tileSize <= 0 || x < 0 || y < 0 || x >= COLUMNS * tileSize) {
            return -1;
        }
        int index = (y / tileSize) * COLUMNS + x / tileSize;
        return index < getChildCount() ? index : -1;
    }

    @Override
    public boolean onLongClick(View v) {
        dragged = indexAt(lastX, lastY);
        if (dragged != -1) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragged != -1;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        lastX = (int) event.getX();
        lastY = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragged != -1) {
                    int left = lastX - tileSize / 2;
                    int top = lastY - tileSize / 2;
                    getChildAt(dragged).layout(left, top, left + tileSize, top + tileSize);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged != -1) {
                    int target = event.getActionMasked() == MotionEvent.ACTION_UP ? indexAt(lastX, lastY) : -1;
                    int from = dragged;
                    dragged = -1;
                    if (target != -1 && target != from) {
                        if (onRearrangeListener != null) {
                            onRearrangeListener.onRearrange(from, target);
                        }
                        View child = getChildAt(from);
                        removeViewAt(from);
                        addView(child, target);
                    }
                    requestLayout();
                    return true;
                }
                break;
        }
        // Until a tile is picked up, the view's own handling runs, which detects the long press.
        return false;
    }
}
