package syromex.photovideo.musiceditor.editorpack;

import android.widget.FrameLayout;

public class TextItem {
	public String fontPath, fontName;
	public int fontIndex;
	public FrameLayout.LayoutParams layoutParams;
	public float rotation;

	public TextItem() {
		// Items start unrotated.
		rotation = 0.0f;
	}
}
