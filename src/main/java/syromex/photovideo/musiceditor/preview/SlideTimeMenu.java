/*
 * Lets the user choose how long each photo slide lasts, either one of the fixed 2, 4, 6 or 8
 * second options or a typed custom value, and passes the choice to the VideoEditActivity context.
 * Each choice sets slideTime, computes totalTime as slideTime times the photo count taken at
 * construction, highlights the matching option through selectTime, then calls applyTime.
 * createView must run before any selection, since selectTime and resetSelection recolor the option
 * views it binds. selectTime can also be called from outside to highlight a given time without
 * applying it.
 */
package syromex.photovideo.musiceditor.preview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import syromex.photovideo.musiceditor.R;
import syromex.photovideo.musiceditor.VideoEditActivity;
import syromex.photovideo.musiceditor.utils.DeviceUtils;

public class SlideTimeMenu {

    Context context;
    LayoutInflater inflater;
    TextView twoText, fourText, sixText, eightText, customText;
    /**
     * Stays 0 until an option is chosen, so applyTime called before that sends a slide time of 0.
     */
    float slideTime;
    /**
     * Read once here, so photos added or removed later do not change totals computed by this menu.
     */
    int segmentCount;
    float totalTime;

    View.OnClickListener customListener = new CustomTimeClick();
    View.OnClickListener eightListener = new EightSecondClick();
    View.OnClickListener fourListener = new FourSecondClick();
    View.OnClickListener sixListener = new SixSecondClick();
    View.OnClickListener twoListener = new TwoSecondClick();

    public SlideTimeMenu(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The count is taken when the menu is constructed.
        segmentCount = DeviceUtils.photos.size();
    }

    @SuppressLint("ResourceType")
    private void showCustomDialog() {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background means only what the dialog layout itself draws is
        // shown.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_get_slide_time);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        // On screens where DeviceUtils.getScreenWidth is at least 720, the dialog is a fixed 320dp
        // wide; on narrower screens it spans the full width.
        if(DeviceUtils.getScreenWidth() >= 720) {
            lp.width = DeviceUtils.dpToPx(320);
        }
        else {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        }

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        window.setAttributes(lp);

        final EditText text = (EditText) dialog.findViewById(R.id.edtTime);

        TextView cancelButton = (TextView) dialog.findViewById(R.id.tvCancel);
        TextView saveButton = (TextView) dialog.findViewById(R.id.tvSave);

        // if decline button is clicked, close the custom dialog
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close dialog
                dialog.dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input only shows a toast, and the dialog stays open for another try.
                if(text.getText().toString().equals("")) {
                    Toast.makeText(context, "Please Enter Slide Time.", Toast.LENGTH_SHORT).show();
                    text.setFocusable(true);
                    text.setSelected(true);
                }
                else {
                    float slideTimeTemp;
                    try {
                        slideTimeTemp = Float.parseFloat(text.getText().toString());
                    } catch (NumberFormatException e) {
                        // A lone "." is no time either.
                        Toast.makeText(context, "Please Enter Slide Time.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Zero or negative times are refused with a toast, and the dialog stays open.
                    if(slideTimeTemp <= 0) {
                        Toast.makeText(context, "Minimum value Exceed.", Toast.LENGTH_SHORT).show();
                        text.setFocusable(true);
                        text.setSelected(true);
                    }
                    else {
                        slideTime = slideTimeTemp;
                        // For example, 3 s per slide with 5 photos gives a total of 15 s.
                        totalTime = slideTime * segmentCount;
                        // The option is highlighted and applied before the dialog closes; the
                        // dialog is dismissed only on this valid path.
                        selectTime(slideTime, totalTime);
                        applyTime();
                        dialog.dismiss();
                    }
                }
            }
        });
        dialog.show();
    }

    @SuppressLint("InflateParams")
    public View createView() {
        View view = inflater.inflate(R.layout.view_preview_time, null);

        twoText = (TextView)view.findViewById(R.id.tv_sec_two);
        twoText.setOnClickListener(twoListener);

        fourText = (TextView)view.findViewById(R.id.tv_sec_four);
        fourText.setOnClickListener(fourListener);

        sixText = (TextView)view.findViewById(R.id.tv_sec_six);
        sixText.setOnClickListener(sixListener);

        eightText = (TextView)view.findViewById(R.id.tv_sec_eight);
        eightText.setOnClickListener(eightListener);

        customText = (TextView)view.findViewById(R.id.tv_sec_custom);
        customText.setOnClickListener(customListener);

        return view;
    }

    /**
     * The exact float comparisons match the presets, so a custom entry of 2 highlights the
     * two-second option. Any other value marks the custom option and shows it rounded.
     */
    public void selectTime(float time, float total) {

        if(time == 2) {
            resetSelection();
            twoText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            twoText.setBackgroundResource(R.drawable.rect_sec_color);
        }
        else if(time == 4) {
            resetSelection();
            fourText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            fourText.setBackgroundResource(R.drawable.rect_sec_color);
        }
        else if(time == 6) {
            resetSelection();
            sixText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            sixText.setBackgroundResource(R.drawable.rect_sec_color);
        }
        else if(time == 8) {
            resetSelection();
            eightText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            eightText.setBackgroundResource(R.drawable.rect_sec_color);
        }
        else {
            resetSelection();
            customText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            customText.setBackgroundResource(R.drawable.rect_sec_color);
            // Math.round rounds half up, so 2.5 shows "3" and 0.4 shows "0", while slideTime keeps
            // the exact value.
            customText.setText(String.valueOf(Math.round(time)));
        }
        // totalTime takes the caller's total, which lets outside callers set it together with the
        // highlight.
        this.totalTime = total;
    }

    /**
     * Returns all five options to the unselected color and background.
     */
    void resetSelection() {
        twoText.setTextColor(Color.parseColor("#333333"));
        fourText.setTextColor(Color.parseColor("#333333"));
        sixText.setTextColor(Color.parseColor("#333333"));
        eightText.setTextColor(Color.parseColor("#333333"));
        customText.setTextColor(Color.parseColor("#333333"));

        twoText.setBackgroundResource(R.drawable.rect_sec);
        fourText.setBackgroundResource(R.drawable.rect_sec);
        sixText.setBackgroundResource(R.drawable.rect_sec);
        eightText.setBackgroundResource(R.drawable.rect_sec);
        customText.setBackgroundResource(R.drawable.rect_sec);

        // The custom option shows "?" again, so it shows a number only while a custom time is
        // selected.
        customText.setText("?");
    }

    /**
     * Sends the current slideTime and totalTime to the activity, so these fields must be set
     * before this call.
     */
    public void applyTime() {
        ((VideoEditActivity)context).setSlideTime(slideTime, totalTime, 0);
    }

    /**
     * Each preset listener follows the same steps with its own value; for example, 2 s with 5
     * photos gives a total of 10 s, which is then highlighted and applied at once.
     */
    class TwoSecondClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            slideTime = 2;
            totalTime = slideTime * segmentCount;
            selectTime(slideTime, totalTime);
            applyTime();
        }
    }

    class FourSecondClick implements  View.OnClickListener {
        @Override
        public void onClick(View v) {
            slideTime = 4;
            totalTime = slideTime * segmentCount;
            selectTime(slideTime, totalTime);
            applyTime();
        }
    }

    class SixSecondClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            slideTime = 6;
            totalTime = slideTime * segmentCount;
            selectTime(slideTime, totalTime);
            applyTime();
        }
    }

    class EightSecondClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            slideTime = 8;
            totalTime = slideTime * segmentCount;
            selectTime(slideTime, totalTime);
            applyTime();
        }
    }

    /**
     * The custom option only opens the dialog; nothing changes until a valid value is saved there.
     */
    class CustomTimeClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showCustomDialog();
        }
    }
}
