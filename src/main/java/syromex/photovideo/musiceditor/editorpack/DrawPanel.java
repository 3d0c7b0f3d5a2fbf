/*
 * Runs a bottom panel for painting on a DrawingView, with a color tab and an eraser tab that share
 * one stroke-size seek bar. The eraser is chosen by setting the paint color to 0 (transparent),
 * which DrawingView treats as erasing. Its setStroke then stores bar changes as the eraser width
 * instead of the color width. Each tab handler sets the paint color before calling setStroke, so
 * the width goes to the right slot. The done button passes the view's recorded path list to
 * PhotoEditorActivity.
 */
package syromex.photovideo.musiceditor.editorpack;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import syromex.photovideo.musiceditor.R;
import syromex.photovideo.musiceditor.utils.PreferenceManager;

public class DrawPanel implements SeekBar.OnSeekBarChangeListener 
{
	Context context;
	LayoutInflater inflater;
	
	DrawingView drawView;
	
	View.OnClickListener colorListener = new ColorClickListener();
	View.OnClickListener doneListener = new DoneClickListener();
	View.OnClickListener eraserListener = new EraserClickListener();

	ImageButton colorButton;
	View colorView;
	View extraView;
	ImageButton eraserButton;
	View eraserView;
	LinearLayout innerLayout;
	
	SeekBar strokeSeekBar;
	
	int mode;
	TextView strokeTitle;

	
	@SuppressWarnings("ResourceType")
	@SuppressLint("WrongConstant")
	public DrawPanel(Context context, DrawingView drawingView, int mode) {
		this.drawView = drawingView;
		this.context = context;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mode = mode;
	}
	
	@SuppressWarnings("ResourceType")
	@SuppressLint("WrongConstant")
	public View getView() {

		View view = inflater.inflate(R.layout.view_bottom_draw, null);
		
		eraserButton = (ImageButton)view.findViewById(R.id.ivbtn_eraser);
		eraserButton.setOnClickListener(eraserListener);
		
		colorButton = (ImageButton)view.findViewById(R.id.ivbtn_color);
		colorButton.setOnClickListener(colorListener);

		eraserView = view.findViewById(R.id.view_eraser);
		colorView = view.findViewById(R.id.view_color);

		// The panel opens on the color tab, so only the eraser sub-view starts hidden.
		eraserView.setVisibility(View.GONE);
		
		innerLayout = (LinearLayout)view.findViewById(R.id.ll_bottom_innerview);
		
		strokeSeekBar = (SeekBar)view.findViewById(R.id.seekbar_stroke);
		strokeSeekBar.setOnSeekBarChangeListener(this);
		strokeTitle = (TextView)view.findViewById(R.id.tv_seek_title);
		
		colorSlider = (ColorSeekBar) view.findViewById(R.id.colorSlider);
		colorSlider.setBarHeight(12.0f);
		colorSlider.setOnColorChangeListener(new ColorChangeListener());

		// In landscape image mode the bar title is left empty.
		if (PreferenceManager.getImgMode().equals("landscape")){
			strokeTitle.setText("");
		}else {
			strokeTitle.setText("Stroke Size");
		}

		
		colorButton.setBackgroundResource(R.drawable.ic_photo_colorblack);
		eraserButton.setBackgroundResource(R.drawable.ic_photo_eraserblack);
		
		// The paint starts red. Because red is not transparent, the following getColorStroke read
		// and any first drag apply to the color width.
		drawView.setPaintColor(Color.RED);
		
		strokeSeekBar.setProgress(drawView.getColorStroke());
		
		ImageButton doneButton = (ImageButton)view.findViewById(R.id.ivbtn_done);
		doneButton.setOnClickListener(doneListener);
		
		return view;
	}

	void animateIn() {
		innerLayout.setAlpha(0.0f);
		innerLayout.animate().alpha(1.0f).setDuration(400).setListener(null);
	}
	
	class ColorChangeListener implements ColorSeekBar.OnColorChangeListener {
		@Override
		public void onColorChanged(int position, int alphaValue, int color) {
			drawView.setPaintColor(color);
		}
	}
	
	class ColorClickListener implements View.OnClickListener 
	{
		@SuppressWarnings("deprecation")
		@SuppressLint("WrongConstant")
		@Override
		public void onClick(View v) {
			if (PreferenceManager.getImgMode().equals("landscape")){
				strokeTitle.setText("");
				extraView.setVisibility(View.VISIBLE);
			}else {
				strokeTitle.setText("Stroke Size");
			}
			colorSlider.setVisibility(View.VISIBLE);
			colorButton.setBackgroundResource(R.drawable.ic_photo_colorblack);
			eraserButton.setBackgroundResource(R.drawable.ic_photo_eraserblack);
			
			colorView.setVisibility(View.VISIBLE);
			eraserView.setVisibility(View.GONE);
			
			// The slider's color is restored before setStroke so the paint is non-transparent and
			// the width is saved as the color stroke.
			drawView.setPaintColor(colorSlider.getColorWithAlpha());
			strokeSeekBar.setProgress(drawView.getColorStroke());
			drawView.setStroke(drawView.getColorStroke());
	
			animateIn();
		}
	}
	
	class EraserClickListener implements View.OnClickListener 
	{
		@SuppressWarnings("deprecation")
		@SuppressLint("WrongConstant")
		@Override
		public void onClick(View v) {
			strokeTitle.setText("Eraser Size");
			colorSlider.setVisibility(View.GONE);
			colorView.setVisibility(View.GONE);
			colorButton.setBackgroundResource(R.drawable.ic_photo_colorblack);
			eraserButton.setBackgroundResource(R.drawable.ic_photo_eraserblack);
			eraserView.setVisibility(View.VISIBLE);
			
			// Color 0 is Color.TRANSPARENT, DrawingView's eraser marker. It must be set before
			// setStroke so the width goes into eraserStroke.
			drawView.setPaintColor(0);
			strokeSeekBar.setProgress(drawView.getEraserStroke());
			drawView.setStroke(drawView.getEraserStroke());
			
			animateIn();
		}
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser) {
			// DrawingView files the width under the color or eraser slot based on its current
			// paint color.
			drawView.setStroke(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	ColorSeekBar colorSlider;

	
	/**
	 * The list sent may be null when the view has no recording list, for example after clear.
	 */
	class DoneClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			((PhotoEditorActivity)context).setPaths(drawView.getPathArr());
		}
	}
}
