package syromex.photovideo.musiceditor.editorpack;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The editor's frame. PhotoEditorActivity gives it a square size in its layout params, and the
 * photo, drawing and text layers share that square.
 */
public class SizedFrameLayout extends FrameLayout {

    public SizedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
