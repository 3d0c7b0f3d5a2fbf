/*
 * Holds one snapshot of edits: paths, text items, a matrix, and adjustments defaulting to neutral
 * values (saturation 256 means unchanged).
 */
package syromex.photovideo.musiceditor.editorpack;

import android.graphics.Matrix;

import java.util.ArrayList;

public class EditState {
	public ArrayList<PathEntry> paths;
	public ArrayList<TextItem> textItems;
	public Matrix matrix;
	public int brightness, contrast, saturation;
	
	public EditState() {
		brightness = 0;
		contrast = 0;
		matrix = null;
		saturation = 256;
		textItems = null;
	}
}
