package syromex.photovideo.musiceditor.sticker;

import android.view.View;
import android.widget.FrameLayout;

/**
 * What a TextSticker reports to the screen that holds it (its context).
 */
public interface TextListener {
    /** The sticker's words were tapped; the view is the word view, two levels inside the sticker. */
    void onTapListener(View view);

    /** The sticker that the next calls are about. */
    void setActiveText(TextSticker sticker);

    /** The active sticker was dragged to these layout params. */
    void setTextLayoutParams(FrameLayout.LayoutParams layoutParams);

    /** Whether the active sticker's words may grow. */
    boolean canEnlargeText(boolean enlarge);

    void onTextCancel();

    /** The active sticker's words are to be edited. */
    void onTextEdit();

    /** The active sticker is to be deleted. */
    void onTextDelete();
}
