/*
 * Renders one source bitmap through a filter chosen by position from the shared
 * VideoEditActivity.gpuFilters list, using a single GPUImage instance held for the renderer's
 * lifetime. The constructor stores the bitmap and its size. Each applyFilter call sets the chosen
 * filter and a fresh copy of the bitmap on that GPUImage and returns the rendered result, so the
 * filter left on it is the one from the most recent call.
 */
package syromex.photovideo.musiceditor.filter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import syromex.photovideo.musiceditor.VideoEditActivity;

public class FilterRenderer {

    Context context;
    Bitmap sourceBitmap = null;
    int width, height;
    /**
     * Reused by every applyFilter call, which replaces its filter and image each time, so two
     * calls running at once on one renderer would share one filter and image.
     */
    GPUImage gpuImage;

    public FilterRenderer(Context context, Bitmap bitmap) {
        this.context = context;
        sourceBitmap = bitmap;
        // A null bitmap makes the constructor throw here.
        width = sourceBitmap.getWidth();
        height = sourceBitmap.getHeight();
        gpuImage = new GPUImage(context);
    }


    // Position 0 returns the original bitmap; positions 1..17 use the shared filter list.
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Bitmap applyFilter(int filterPos, boolean reverseEffect) {
        // GPUImage is given a mutable ARGB_8888 copy, not the source, and for a position with no
        // case this unfiltered copy is what gets returned.
        Bitmap result = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // Position n from 1 to 17 uses gpuFilters.get(n - 1); for example, filterPos 5 renders
        // with the filter at index 4, and a position past the list's size throws
        // IndexOutOfBoundsException.
        switch (filterPos) {
            case 0:
                // Returns the source object itself rather than the copy, so a caller that draws on
                // the result changes the bitmap this renderer keeps.
                return sourceBitmap;
            case 1:
                gpuImage.setFilter(VideoEditActivity.gpuFilters.get(0));
                gpuImage.setImage(result);
                return gpuImage.getBitmapWithFilterApplied();
            case 2:
                gpuImage.setFilter(VideoEditActivity.gpuFilters.get(1));
                gpuImage.setImage(result);
                return gpuImage.getBitmapWithFilterApplied();
            case 3:
                gpuImage.setFilter(VideoEditActivity.gpuFilters.get(2));
                gpuImage.setImage(result);
                return gpuImage.getBitmapWithFilterApplied();
            case 4:
                gpuImage.setFilter(VideoEditActivity.gpuFilters.get(3));
                gpuImage.setImage(result);
                return gpuImage.getBitmapWithFilterApplied();
            case 5:
                gpuImage.setFilter(VideoEditActivity.gpuFilters.get(4));
                gpuImage.setImage(result);
                return gpuImage.getBitmapWithFilterApplied();
            case 6:
                gpuImage.setFilter(VideoEditActivity.gpuFilters.get(5));
                gpuImage.setImage(result);
                return gpuImage.getBitmapWithFilterApplied();
            case 7:
                gpuImage.setFilter(VideoEditActivity.gpuFilters.get(6));
                gpuImage.setImage(result);
                return gpuImage.getBitmapWithFilterApplied();
            case 8:
                gpuImage.setFilter(VideoEditActivity.gpuFilters.get(7));
                gpuImage.setImage(result);
                return gpuImage.getBitmapWithFilterApplied();
            case 9:
                gpuImage.setFilter(VideoEditActivity.gpuFilters.get(8));
                gpuImage.setImage(result);
                return gpuImage.getBitmapWithFilterApplied();
            case 10:
                gpuImage.setFilter(VideoEditActivity.gpuFilters.get(9));
                gpuImage.setImage(result);
                return gpuImage.getBitmapWithFilterApplied();
            case 11:
                gpuImage.setFilter(VideoEditActivity.gpuFilters.get(10));
                gpuImage.setImage(result);
                return gpuImage.getBitmapWithFilterApplied();
            case 12:
                gpuImage.setFilter(VideoEditActivity.gpuFilters.get(11));
                gpuImage.setImage(result);
                return gpuImage.getBitmapWithFilterApplied();
            case 13:
                gpuImage.setFilter(VideoEditActivity.gpuFilters.get(12));
                gpuImage.setImage(result);
                return gpuImage.getBitmapWithFilterApplied();
            case 14:
                gpuImage.setFilter(VideoEditActivity.gpuFilters.get(13));
                gpuImage.setImage(result);
                return gpuImage.getBitmapWithFilterApplied();
            case 15:
                gpuImage.setFilter(VideoEditActivity.gpuFilters.get(14));
                gpuImage.setImage(result);
                return gpuImage.getBitmapWithFilterApplied();
            case 16:
                gpuImage.setFilter(VideoEditActivity.gpuFilters.get(15));
                gpuImage.setImage(result);
                return gpuImage.getBitmapWithFilterApplied();
            case 17:
                gpuImage.setFilter(VideoEditActivity.gpuFilters.get(16));
                gpuImage.setImage(result);
                return gpuImage.getBitmapWithFilterApplied();
        }
        // Reached for negative positions and for positions above 17, giving the unfiltered copy
        // rather than the source object.
        return result;

    }
}
