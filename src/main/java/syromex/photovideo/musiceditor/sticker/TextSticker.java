/*
 * Builds a movable, turnable text sticker from plain views: an outer FrameLayout holding a
 * bordered inner frame with a TextView, plus delete and zoom icons that setupIcons adds at
 * opposite corners. All reports go to the TextListener taken from the context. Deletes, drags,
 * zooms and edits first call setActiveText, so the listener's next call acts on this sticker.
 * MoveTouch shifts the sticker's margins through the listener, while ZoomTouch sets its rotation
 * and text size directly. borderShown, kept by showBorder and hideBorder, is how a tap tells a
 * selected sticker from an unselected one.
 */
package syromex.photovideo.musiceditor.sticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import syromex.photovideo.musiceditor.utils.DeviceUtils;

/**
 * Words laid over a photo. The words sit in a bordered frame with a delete icon at its top left
 * and a zoom/rotate icon at its bottom right. A drag on the words moves the sticker, a drag on the
 * zoom icon turns and sizes it; taps, edits, deletes and moves go to the TextListener that holds
 * it.
 */
@SuppressLint("ViewConstructor")
public class TextSticker extends FrameLayout {
    private final TextListener listener;
    private final FrameLayout borderLayout;
    private final TextView textView;
    private final ImageView zoomIcon;
    private final ImageView deleteIcon;
    private String fontPath = "";
    private int textColor = Color.WHITE;
    private boolean borderShown = true;

    public TextSticker(Context context, String text) {
        super(context);
        // The context must implement TextListener. Any other context fails this cast with a
        // ClassCastException as the sticker is built.
        listener = (TextListener) context;
        int margin = DeviceUtils.dpToPx(12);
        borderLayout = new FrameLayout(context);
        LayoutParams borderParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The 12 dp inset keeps the border inside the outer frame, whose corners hold the icon
        // views.
        borderParams.setMargins(margin, margin, margin, margin);
        addView(borderLayout, borderParams);
        textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textView.setPadding(margin, margin / 2, margin, margin / 2);
        borderLayout.addView(textView);
        deleteIcon = new ImageView(context);
        zoomIcon = new ImageView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = DeviceUtils.dpToPx(40);
        lp.topMargin = DeviceUtils.dpToPx(40);
        // The sticker starts 40 dp from the left and top of its parent; MoveTouch later shifts
        // these margins.
        setLayoutParams(lp);
        textView.setOnTouchListener(new MoveTouch());
        zoomIcon.setOnTouchListener(new ZoomTouch());
        deleteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.setActiveText(TextSticker.this);
                listener.onTextDelete();
            }
        });
        // A new sticker becomes the listener's active one at once, before it has been added to any
        // parent.
        listener.setActiveText(this);
    }

    /**
     * Meant to run once per sticker. A second call adds the same icon views again, and addView
     * throws IllegalStateException for a view that already has a parent.
     */
    public void setupIcons(int zoomRes, int deleteRes, int borderRes, int iconSize) {
        zoomIcon.setImageResource(zoomRes);
        deleteIcon.setImageResource(deleteRes);
        addView(deleteIcon, new LayoutParams(iconSize, iconSize, Gravity.TOP | Gravity.LEFT));
        addView(zoomIcon, new LayoutParams(iconSize, iconSize, Gravity.BOTTOM | Gravity.RIGHT));
        showBorder(borderRes);
    }

    public void showBorder(int borderRes) {
        borderLayout.setBackgroundResource(borderRes);
        zoomIcon.setVisibility(VISIBLE);
        deleteIcon.setVisibility(VISIBLE);
        borderShown = true;
    }

    public void hideBorder() {
        // Resource id 0 clears the background, so the frame is drawn with no border.
        borderLayout.setBackgroundResource(0);
        zoomIcon.setVisibility(GONE);
        deleteIcon.setVisibility(GONE);
        borderShown = false;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void updateText(String text, String hint) {
        textView.setText(text);
        textView.setHint(hint);
    }

    public String getTextString() {
        return textView.getText().toString();
    }

    public void setTextColor(int color) {
        textColor = color;
        textView.setTextColor(color);
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextFont(Typeface typeface, String path) {
        fontPath = path;
        textView.setTypeface(typeface);
    }

    /** The asset path of the sticker's font, "" for the default one. */
    public String getTextFontPath() {
        return fontPath;
    }

    public void setTextStyle(boolean bold, boolean italic) {
        // Bold plus italic gives BOLD | ITALIC, which is BOLD_ITALIC; neither gives NORMAL.
        int style = (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0);
        // Building from the current typeface keeps the font set by setTextFont. The two-argument
        // setTypeface fakes bold or slant with the paint when the face lacks that style.
        textView.setTypeface(Typeface.create(textView.getTypeface(), style), style);
    }

    /** Bold drawn by the paint too, for fonts that have no bold face. */
    public void applyTextStyle(boolean bold) {
        textView.getPaint().setFakeBoldText(bold);
        textView.invalidate();
    }

    /** The size of the words in sp. */
    public float getTextSize() {
        // TextView reports pixels, so dividing by scaledDensity gives sp, the unit ZoomTouch sets
        // sizes in. For example, 60 px at scaledDensity 3 is 20 sp.
        return textView.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
    }

    public FrameLayout.LayoutParams getTextParams() {
        // Returns a copy, so callers can change margins without moving the sticker until they hand
        // the params back.
        return new FrameLayout.LayoutParams((FrameLayout.LayoutParams) getLayoutParams());
    }

    public float getTextRotation() {
        return getRotation();
    }

    public void setLayoutParamsExistView(FrameLayout.LayoutParams layoutParams) {
        setLayoutParams(layoutParams);
    }

    public void restoreLayout(FrameLayout.LayoutParams layoutParams, float rotation) {
        // Copies the params so the sticker does not share one object with the caller.
        setLayoutParams(new FrameLayout.LayoutParams(layoutParams));
        setRotation(rotation);
    }

    /** Drags the sticker; a touch that does not move is a tap, and a tap on the selected sticker edits it. */
    private class MoveTouch implements OnTouchListener {
        float downX, downY;
        int startLeft, startTop;
        boolean moved;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates are used because the view moves under the finger, so
                    // coordinates relative to it would shift with every step.
                    downX = event.getRawX();
                    downY = event.getRawY();
                    startLeft = getTextParams().leftMargin;
                    startTop = getTextParams().topMargin;
                    moved = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    // Moves under 4 dp on both axes leave the touch a tap. Once past that, moved
                    // stays true, so later small motions still drag.
                    if (moved || Math.abs(dx) > DeviceUtils.dpToPx(4) || Math.abs(dy) > DeviceUtils.dpToPx(4)) {
                        moved = true;
                        FrameLayout.LayoutParams lp = getTextParams();
                        // The position is the start margins plus the whole finger offset since the
                        // down event, not a running sum, so int rounding never builds up.
                        lp.leftMargin = startLeft + (int) dx;
                        lp.topMargin = startTop + (int) dy;
                        listener.setActiveText(TextSticker.this);
                        // The new params go to the listener, not to this view; the sticker only
                        // moves if the listener applies them.
                        listener.setTextLayoutParams(lp);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (!moved) {
                        // Captured before onTapListener runs, so editing depends on whether the
                        // border showed before this tap: a first tap on an unselected sticker does
                        // not open the editor.
                        boolean wasSelected = borderShown;
                        listener.onTapListener(v);
                        if (wasSelected) {
                            listener.setActiveText(TextSticker.this);
                            listener.onTextEdit();
                        }
                    }
                    break;
            }
            // Returning true consumes every event, so the TextView's own onTouchEvent and click
            // handling never see them.
            return true;
        }
    }

    /** Turns the sticker to follow the finger around its centre and scales the words with the distance. */
    private class ZoomTouch implements OnTouchListener {
        float startAngle, startDistance, startRotation, startSize;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int[] pos = new int[2];
            getLocationOnScreen(pos);
            // The sticker's centre in raw screen coordinates, so it can be compared with the
            // finger's raw position.
            float cx = pos[0] + getWidth() / 2f;
            float cy = pos[1] + getHeight() / 2f;
            float dx = event.getRawX() - cx;
            float dy = event.getRawY() - cy;
            // atan2 gives -180 to 180 degrees, and only the change since the down event is added
            // to the rotation. Going from 0 to 90 turns the sticker 90 degrees; a jump across ±180
            // differs by 360, the same orientation.
            float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
            float distance = (float) Math.hypot(dx, dy);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startAngle = angle;
                    // At least 1 px, so the size ratio never divides by zero when the touch starts
                    // exactly at the centre.
                    startDistance = Math.max(distance, 1f);
                    startRotation = getRotation();
                    startSize = getTextSize();
                    listener.setActiveText(TextSticker.this);
                    break;
                case MotionEvent.ACTION_MOVE:
                    setRotation(startRotation + angle - startAngle);
                    // Size follows the distance ratio with an 8 sp floor. For example, a start of
                    // 20 sp and a finger moving from 100 to 150 px away gives 30 sp.
                    float size = Math.max(8f, startSize * distance / startDistance);
                    // Shrinking or keeping the size is always allowed; growing needs
                    // canEnlargeText(true) to return true.
                    if (size <= getTextSize() || listener.canEnlargeText(true)) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
                    }
                    break;
            }
            return true;
        }
    }
}
