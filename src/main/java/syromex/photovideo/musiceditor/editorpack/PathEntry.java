/*
 * Records one finished stroke: its path, its color (transparent means erasing) and both widths.
 */
package syromex.photovideo.musiceditor.editorpack;

import android.graphics.Path;

public class PathEntry {
	public Path path;
	public int color;
	public int eraserSize;
	public int strokeSize;
}
