/*
 * Fills a horizontal container with one tappable thumbnail per filter, each a 100x100 crop of a
 * saved image rendered through that filter. createView inflates the layout and assigns container
 * before it calls loadThumbnails, because the row-building code adds every thumbnail to container.
 * Tapping a thumbnail writes its index into the shared DeviceUtils.filterIndex and asks the
 * VideoEditActivity context to redraw its frame.
 */
package syromex.photovideo.musiceditor.preview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import syromex.photovideo.musiceditor.R;
import syromex.photovideo.musiceditor.VideoEditActivity;
import syromex.photovideo.musiceditor.filter.FilterRenderer;
import syromex.photovideo.musiceditor.utils.DeviceUtils;

/**
 * Builds the horizontal strip of filter thumbnails. Position k in filterNames is the filter index
 * passed to applyFilter, stored as the thumbnail's tag and copied into DeviceUtils.filterIndex
 * on tap, so the name order must match the order FilterRenderer uses.
 */
public class FilterPreview {

    GPUImage gpuImage;
    Context context;
    LayoutInflater inflater;
    /**
     * Null until createView assigns it; loadThumbnails adds one row per filter to it.
     */
    LinearLayout container;

    /**
     * The context must be a VideoEditActivity, since building rows and handling taps both cast it
     * to one.
     */
    public FilterPreview(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        gpuImage = new GPUImage(this.context);
    }

    private void loadThumbnails() {
        String filePath;
        // If this image is absent, no thumbnails are built and the strip stays empty.
        filePath = Environment.getExternalStorageDirectory().getPath() + "/" + context.getResources().getString(R.string.foldername) + "/QyzxcTmp/0.jpg";
        File file = new File(filePath);
        if (file.exists()) {
            // extractThumbnail scales and center-crops the decoded image to 100x100, so each
            // filter renders on a small bitmap.
            Bitmap thumbBitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(filePath), 100, 100);
            final FilterRenderer filters = new FilterRenderer(context, thumbBitmap);

            // The 18 names give indices 0 to 17, and index 0 is labelled Original.
            final String[] filterNames = {
                    "Original", "1977", "Amaro", "Brannan",
                    "Earlybird", "Hefe", "Hudson", "Inkwell",
                    "Lomo", "Lord Kelvin", "Nashville", "Rise",
                    "Sierra", "Sutro", "Toaster", "Valencia",
                    "Walden", "Xp roll"};

            ((VideoEditActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The rows are views, so they are created and added to container
                                // inside this UI-thread runnable.
                                for (int k = 0; k < filterNames.length; k++) {
                                    LinearLayout linearLayout = new LinearLayout(context);
                                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                    linearLayout.setGravity(Gravity.CENTER);
                                    // The 5dp left padding spaces neighbouring thumbnails apart.
                                    linearLayout.setPadding(DeviceUtils.dpToPx(5), 0, 0, 0);
                                    View view = ((VideoEditActivity) context).getLayoutInflater().inflate(R.layout.view_filter_thumb, null);

                                    LinearLayout llThumbMain = (LinearLayout) view.findViewById(R.id.llThumb);
                                    TextView textView = (TextView) view.findViewById(R.id.tvTitle);
                                    textView.setText(filterNames[k]);
                                    ImageView imageView = (ImageView) view.findViewById(R.id.ivThumb);
                                    imageView.setImageBitmap(filters.applyFilter(k, true));
                                    // The tag carries k to the click handler, which reads it back
                                    // from the clicked view rather than from the loop variable.
                                    llThumbMain.setTag(k);
                                    llThumbMain.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The Integer tag goes through String.valueOf and
                                            // parseInt back to k; tapping the fourth thumbnail
                                            // gives tag 3, so filterIndex becomes 3 (Brannan)
                                            // before the frame is redrawn.
                                            DeviceUtils.filterIndex = Integer.parseInt(String.valueOf(v.getTag()));
                                            ((VideoEditActivity) context).refreshFrame();
                                        }
                                    });

                                    linearLayout.addView(view);
                                    container.addView(linearLayout);
                                }
                            }
                        });
        }
    }

    @SuppressLint("InflateParams")
    public View createView() {
        View view = inflater.inflate(R.layout.view_preview_filter, null);
        container = (LinearLayout)view.findViewById(R.id.ll_hs_container);

        // container must already be set here, or the queued row-building runnable has nowhere to
        // add rows.
        loadThumbnails();
        return view;
    }
}
