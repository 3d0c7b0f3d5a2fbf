/*
 * Holds one placed text label's font path, text, color, layout and rotation, starting unrotated.
 */
package syromex.photovideo.musiceditor.editorpack;

import android.widget.FrameLayout;

public class TextItem {
	public String fontPath, text;
	public int color;
	public FrameLayout.LayoutParams layoutParams;
	public float rotation;

	public TextItem() {
		rotation = 0.0f;
	}
}
