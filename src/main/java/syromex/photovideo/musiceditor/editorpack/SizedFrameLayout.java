package syromex.photovideo.musiceditor.editorpack;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The editor's frame: it takes exactly the size its layout params give, so the photo, drawing and
 * text layers share one square however the parent measures it.
 */
public class SizedFrameLayout extends FrameLayout {

    public SizedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        LayoutParams lp = (LayoutParams) getLayoutParams();
        if (lp != null && lp.width > 0 && lp.height > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
