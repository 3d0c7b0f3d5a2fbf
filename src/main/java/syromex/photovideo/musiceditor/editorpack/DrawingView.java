/*
 * Runs a drawing surface that paints finger strokes into an offscreen ARGB bitmap and shows that
 * bitmap in onDraw. Touch is handled only after setViewState switches to editing. Down starts a
 * path, move smooths it and redraws it on the bitmap, and up finishes it. When a path list exists,
 * up also records the stroke as a PathEntry. A transparent paint color means erase: onDraw sets
 * CLEAR mode on the stroke paint, and setPathArr replays such entries with CLEAR. Recording begins
 * only once setPathArr has created the list.
 */
package syromex.photovideo.musiceditor.editorpack;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class DrawingView extends View {

	private enum ViewMode
	{
		VIEWING, EDITING		
	}
	
	Context context;
	int width, height;
	ArrayList<PathEntry> pathList;
	/**
	 * The color and eraser widths are remembered separately; setStroke picks one by the current
	 * paint color.
	 */
	int colorStroke = 20;
	private ViewMode viewMode = ViewMode.VIEWING;
	int eraserStroke = 20;
	private Bitmap bitmap;
	private Canvas canvas;
	private Path path;
	private Paint redPaint;
	private Paint strokePaint;
	private float lastX, lastY;
	/**
	 * While true, onDraw paints nothing, and the next stroke start replaces the bitmap with a
	 * screen-sized blank one.
	 */
	boolean needsResize = false;
	
	public DrawingView (Context context, int imageWidgetId, int width, int height) {
		super(context);
		this.context	= context;
		this.width	 = width;
		this.height	= height;
		
		path = new Path();
		
		redPaint = new Paint();
		redPaint.setColor(Color.RED);
		
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeWidth(20);
		strokePaint.setXfermode(null);
		strokePaint.setAlpha(0xff);
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
	}
	
	private void startStroke (float x, float y) {
		path.reset();
		path.moveTo(x, y);
		lastX = x;
		lastY = y;
		
		if(needsResize){
			DisplayMetrics displayMetrics = new DisplayMetrics();
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			int screenWidth = displayMetrics.widthPixels;
			int screenHeight = displayMetrics.heightPixels;
			
			// The old bitmap is recycled before it is replaced, so anything already drawn on it is
			// discarded.
			bitmap.recycle();
			
			bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
		}
		needsResize = false;
	}
	private void finishStroke() {
		// Ends the path at the last accepted point, since continueStroke's curves stop at
		// midpoints.
		path.lineTo(lastX, lastY);

		canvas.drawPath(path, strokePaint);
		// The SCREEN mode set here is overwritten by onDraw on the next frame, which sets null or
		// CLEAR.
		strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
		
		if(pathList != null){
			PathEntry entry = new PathEntry();

			entry.color = strokePaint.getColor();
			// A copy is stored because the shared path is reset below and reused for the next
			// stroke.
			entry.path = new Path(path);
			// Both widths are saved. Replay uses eraserSize for transparent entries and strokeSize
			// otherwise.
			entry.eraserSize = getEraserStroke();
			entry.strokeSize = getColorStroke();

			pathList.add(entry);
		}
		
		path.reset();
	}

	private final static float TOUCH_TOLERANCE = 4;
	private void continueStroke(float x, float y) {
		float dx = Math.abs(x - lastX);
		float dy = Math.abs(y - lastY);
		// Moves under 4 px on both axes add no segment. Otherwise a quadratic curve uses the last
		// point as control and ends at the midpoint, for example last 10 and new 20 ends at 15.
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			path.quadTo(lastX, lastY, (x + lastX)/2, (y + lastY)/2);
			lastX = x;
			lastY = y;
		}
		// The growing path is redrawn onto the bitmap on every move, even when no segment was
		// added.
		canvas.drawPath(path, strokePaint);
	}
	
	/**
	 * Gives a blank bitmap at the constructor size. Setting pathList to null stops recording until
	 * setPathArr runs again.
	 */
	public void clear() {
		 destroyDrawingCache();
		 path = new Path();
		 pathList = null;
		 bitmap = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
		 canvas = new Canvas(bitmap);
		 invalidate();
	}
	
	public int getColorStroke() {
		return this.colorStroke;
	}
	
	public int getEraserStroke() {
		return this.eraserStroke;
	}
	
	public ArrayList<PathEntry> getPathArr() {
		return pathList;
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		if(!needsResize) {
			// When erasing, the live path is not overlaid. Instead CLEAR is set on the stroke
			// paint, so its bitmap draws remove pixels.
			if (strokePaint.getColor() == Color.TRANSPARENT) {
				strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				canvas.drawBitmap(bitmap, 0, 0, redPaint);
			} else {
				strokePaint.setXfermode(null);
				canvas.drawBitmap(bitmap, 0, 0, redPaint);
				canvas.drawPath(path, strokePaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false in viewing mode lets touches pass to views underneath.
		if (viewMode == ViewMode.VIEWING)
			return false;
		
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startStroke(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				continueStroke(x, y);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				finishStroke();
				invalidate();
				break;
		}
		
		return true;
	}

	public void setPaintColor(int color) {
		strokePaint.setColor(color);
	}
	
	/**
	 * Copies the entries into a fresh list and draws them over the current bitmap without clearing
	 * it. A null argument still creates an empty list, which turns recording on.
	 */
	public void setPathArr(ArrayList<PathEntry> paths) {
		pathList = new ArrayList<>();
		if (paths != null) {
			pathList.addAll(paths);

			int length = pathList.size();
			
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			for (int i = 0; i < length; i ++) {
				if (pathList.get(i).color == Color.TRANSPARENT) {		// Eraser
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
					paint.setStrokeWidth(pathList.get(i).eraserSize);
					canvas.drawPath(pathList.get(i).path, paint);
				} else {								// Normal Stroke
					paint.setXfermode(null);
					paint.setColor(pathList.get(i).color);
					paint.setStrokeWidth(pathList.get(i).strokeSize);
					canvas.drawPath(pathList.get (i).path, paint);	
				}
			}
			 
			invalidate();
		} 
	}
	
	public void setStroke(int strokeWidth) {
		// The width is filed by the current color, so callers set the paint color first.
		if (strokePaint.getColor() == Color.TRANSPARENT){
			eraserStroke = strokeWidth;
		}else{
			colorStroke = strokeWidth;
		}
		strokePaint.setStrokeWidth(strokeWidth);
	}
	
	public void setViewState(int state) {
		// 0 means viewing; any other value enables editing.
		if (state == 0)
			viewMode = ViewMode.VIEWING;
		else
			viewMode = ViewMode.EDITING;
	}
}
