/*
 * Runs a bottom panel with brightness, contrast and saturation tabs that share one seek bar. The
 * mode field decides which stored value a drag changes. Each user drag builds a combined color
 * matrix from all three values and sends it to the hosting PhotoEditorActivity. The done button
 * reports the three raw values. getView must run before any tab click or setValues bar update,
 * because it binds the buttons, views and seek bar the listeners use.
 */
package syromex.photovideo.musiceditor.editorpack;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import syromex.photovideo.musiceditor.R;

@SuppressLint("NewApi")
public class AdjustmentPanel implements SeekBar.OnSeekBarChangeListener 
{
	Context context;
	LayoutInflater inflater;
	
	LinearLayout innerLayout;
	
	ImageButton brightnessButton;
	ImageButton contrastButton;
	ImageButton saturationButton;
	
	View brightnessView;
	View contrastView;
	View saturationView;
	
	SeekBar strokeSeekBar;
	
	/**
	 * Brightness runs from 0 to 100 on the bar and is added straight to each color channel by
	 * brightnessMatrix.
	 */
	int brightnessMax = 100;
	int brightness = 0;
	
	int contrastMax = 100;
	int contrast = 0;

	/**
	 * Each tab listener sets mode after loading its value into the bar, and onProgressChanged
	 * reads it to choose which field a drag writes.
	 */
	int mode = 0;	// 0 for brightness, 1 for contrast, 2 for saturation

	/**
	 * saturationMatrix divides by 256, so the default 256 leaves colors unchanged. The maximum 512
	 * doubles saturation and 0 gives grayscale.
	 */
	int saturationMax = 512;
	int saturation = 256;
	
	View.OnClickListener brightnessListener = new BrightnessClickListener();
	View.OnClickListener contrastListener = new ContrastClickListener();


	View.OnClickListener doneListener = new DoneClickListener();
	
	View.OnClickListener saturationListener = new SaturationClickListener();
	
	@SuppressWarnings("ResourceType")
	@SuppressLint("WrongConstant")
	public AdjustmentPanel(Context context) {
		this.context = context;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@SuppressWarnings("ResourceType")
	private void resetTabs() {
		brightnessButton.setBackgroundResource(R.drawable.ic_photo_brigtnessblack);
		contrastButton.setBackgroundResource(R.drawable.ic_photo_contrastblack);
		saturationButton.setBackgroundResource(R.drawable.ic_photo_saturationblack);
		brightnessView.setVisibility(View.GONE);
		contrastView.setVisibility(View.GONE);
		saturationView.setVisibility(View.GONE);
	}
	
	/**
	 * Adds the value to the red, green and blue offsets and leaves alpha alone. For example, 40
	 * lifts every channel by 40, with ColorMatrix clamping results at 255.
	 */
	public ColorMatrix brightnessMatrix(int brightness) {
		return new ColorMatrix(new float[] { 
				1, 0, 0, 0, brightness,
				0, 1, 0, 0, brightness,
				0, 0, 1, 0, brightness, 
				0, 0, 0, 1, 0 });
	}
	
	@SuppressLint({ "InflateParams", "WrongConstant" })
	@SuppressWarnings({ "ResourceType", "deprecation" })
	public View getView() {
		// The layout is inflated without a parent, so the caller must attach the returned view.
		View v = inflater.inflate(R.layout.view_bottom_adjustment, null);
		
		brightnessButton = (ImageButton)v.findViewById(R.id.ivbtn_brightness);
		brightnessButton.setOnClickListener(brightnessListener);
		
		contrastButton = (ImageButton)v.findViewById(R.id.ivbtn_contrast);
		contrastButton.setOnClickListener(contrastListener);
		
		saturationButton = (ImageButton)v.findViewById(R.id.ivbtn_saturation);
		saturationButton.setOnClickListener(saturationListener);
		
		brightnessView = v.findViewById(R.id.view_brightness);
		contrastView = v.findViewById(R.id.view_contrast);
		saturationView = v.findViewById(R.id.view_saturation);
		
		innerLayout = (LinearLayout)v.findViewById(R.id.ll_bottom_innerview);
		
		strokeSeekBar = (SeekBar)v.findViewById(R.id.seekbar_stroke);
		strokeSeekBar.setOnSeekBarChangeListener(this);
		
		strokeSeekBar.setProgress(brightness);
		strokeSeekBar.setMax(brightnessMax);
		
		// Hides all three sub-views, then shows only brightness, which matches the initial mode of
		// 0.
		resetTabs();
		
		brightnessButton.setBackgroundResource(R.drawable.ic_photo_brigtnessblack);
		brightnessView.setVisibility(View.VISIBLE);
		
		ImageButton doneButton = (ImageButton)v.findViewById(R.id.ivbtn_done);
		doneButton.setOnClickListener(doneListener);
		
		return v;
	}
	
	/**
	 * Stores all three values. The bar is updated only if getView has already run; otherwise
	 * getView reads the brightness value later.
	 */
	void setValues(int brightness, int contrast, int saturation){
		this.brightness = brightness;
		this.contrast = contrast;
		this.saturation = saturation;
		
		if(strokeSeekBar != null){
			strokeSeekBar.setProgress(this.brightness);
			strokeSeekBar.setMax(this.brightnessMax);
		}
	}
	
	/**
	 * The parameter is the contrast step. Scale c = step + 1, and the offset (0.5 - 0.5c) * 255
	 * keeps mid-gray at 127.5 fixed. For example, step 1 gives c = 2 and offset -127.5. The blue
	 * row's 1 + step is the same c.
	 */
	public ColorMatrix contrastMatrix(int step) {
		float contrast = step + 1.0f;
		float value = ((-.5f * contrast + .5f) * 255.f);
		return new ColorMatrix(new float[] {
	            contrast, 0, 0, 0, value,
	            0, contrast, 0, 0, value,
	            0, 0, 1 + step, 0, value,
	            0, 0, 0, 1, 0 });
	}
	
	
	/**
	 * Hands the stored values, not the matrix, to the activity; context must be a
	 * PhotoEditorActivity or the cast fails.
	 */
	class DoneClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			((PhotoEditorActivity)context).onAdjustmentChanged(brightness,contrast, saturation);
		}
	}
	
	@SuppressLint({ "ResourceType", "WrongConstant" })
	@SuppressWarnings("deprecation")
	class SaturationClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			resetTabs();

			saturationButton.setBackgroundResource(R.drawable.ic_photo_saturationblack);
			saturationView.setVisibility(View.VISIBLE);
			
			// The max is set before the progress so a saturation value above the previous tab's
			// max of 100, such as 256, is not clamped down.
			strokeSeekBar.setMax(saturationMax);
			strokeSeekBar.setProgress(saturation);
			animateIn();

			// The mode is switched only after setProgress. That programmatic call reports fromUser
			// as false, so it never triggers a matrix rebuild with the old mode.
			mode = 2;
		}
	}

	@SuppressLint({ "ResourceType", "WrongConstant" })
	@SuppressWarnings("deprecation")
	class ContrastClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			resetTabs();

			contrastButton.setBackgroundResource(R.drawable.ic_photo_contrastblack);
			contrastView.setVisibility(View.VISIBLE);
			
			strokeSeekBar.setMax(contrastMax);
			strokeSeekBar.setProgress(contrast);
			animateIn();
			
			mode = 1;
		}
	}
	
	@SuppressLint({ "ResourceType", "WrongConstant" })
	@SuppressWarnings("deprecation")
	class BrightnessClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			resetTabs();
			
			brightnessButton.setBackgroundResource(R.drawable.ic_photo_brigtnessblack);
			brightnessView.setVisibility(View.VISIBLE);
			
			strokeSeekBar.setMax(brightnessMax);
			strokeSeekBar.setProgress(brightness);
			animateIn();
			
			mode = 0;
		}
	}

	/**
	 * Fades the inner layout in from fully transparent over 400 ms. setListener(null) drops any
	 * listener left on the view's animator.
	 */
	void animateIn() {
		innerLayout.setAlpha(0.0f);
		innerLayout.animate().alpha(1.0f).setDuration(400).setListener(null);
	}

	/**
	 * Maps the bar value to a saturation factor by dividing by 256, so 128 gives 0.5 and 384 gives
	 * 1.5.
	 */
	public ColorMatrix saturationMatrix(int saturation) {
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(saturation / 256.0f);
		return colorMatrix;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
		// Only drags by the user change values. The setProgress calls from tab switches and
		// setValues pass false here and send nothing.
		if (fromUser)
		{
			if (mode == 0) 
				this.brightness = progress;
			else if (mode == 1) 
				this.contrast = progress;
			else if (mode == 2)
				saturation = progress;
			
			// postConcat applies each matrix after the previous one, so brightness is added first,
			// then contrast scales, then saturation.
			ColorMatrix colorMatrix = new ColorMatrix();
			colorMatrix.postConcat(brightnessMatrix(brightness));
			// Integer division turns the 0 to 100 contrast bar into steps 0 to 5. For example, 45
			// / 20 = 2, which gives a contrast scale of 3.
			colorMatrix.postConcat(contrastMatrix(contrast/20));
			colorMatrix.postConcat(saturationMatrix(saturation));

			((PhotoEditorActivity)context).setColorMatrix(colorMatrix);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
