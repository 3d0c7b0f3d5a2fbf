package syromex.photovideo.musiceditor.filter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import syromex.photovideo.musiceditor.VideoEditActivity;

/**
 * Applies one of the shared GPUImage filters to a single source bitmap.
 */
public class FilterRenderer {

    Context context;
    Bitmap sourceBitmap = null;
    int width, height;
    GPUImage gpuFilter;

    public FilterRenderer(Context context, Bitmap bitmap) {
        this.context = context;
        sourceBitmap = bitmap;
        width = sourceBitmap.getWidth();
        height = sourceBitmap.getHeight();
        // One GPUImage instance serves every call. Each setFilter replaces the filter left by the
        // previous call.
        gpuFilter = new GPUImage(context);
    }


    // Position 0 returns the original bitmap; positions 1..17 use the shared filter list.
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public Bitmap applyFilter(int filterPos, boolean reverseEffect) {
        // A mutable ARGB_8888 copy is made on every call, including position 0, so the source
        // bitmap is never handed to GPUImage.
        Bitmap result = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        switch (filterPos) {
            case 0:
                // This returns the source object itself, not a copy. Recycling this result also
                // recycles the source held here.
                return sourceBitmap;
            case 1:
                // Position n reads gpuFilters index n - 1. The list must hold at least n filters,
                // or get throws IndexOutOfBoundsException.
                gpuFilter.setFilter(VideoEditActivity.gpuFilters.get(0));
                gpuFilter.setImage(result);
                return gpuFilter.getBitmapWithFilterApplied();
            case 2:
                gpuFilter.setFilter(VideoEditActivity.gpuFilters.get(1));
                gpuFilter.setImage(result);
                return gpuFilter.getBitmapWithFilterApplied();
            case 3:
                gpuFilter.setFilter(VideoEditActivity.gpuFilters.get(2));
                gpuFilter.setImage(result);
                return gpuFilter.getBitmapWithFilterApplied();
            case 4:
                gpuFilter.setFilter(VideoEditActivity.gpuFilters.get(3));
                gpuFilter.setImage(result);
                return gpuFilter.getBitmapWithFilterApplied();
            case 5:
                gpuFilter.setFilter(VideoEditActivity.gpuFilters.get(4));
                gpuFilter.setImage(result);
                return gpuFilter.getBitmapWithFilterApplied();
            case 6:
                gpuFilter.setFilter(VideoEditActivity.gpuFilters.get(5));
                gpuFilter.setImage(result);
                return gpuFilter.getBitmapWithFilterApplied();
            case 7:
                gpuFilter.setFilter(VideoEditActivity.gpuFilters.get(6));
                gpuFilter.setImage(result);
                return gpuFilter.getBitmapWithFilterApplied();
            case 8:
                gpuFilter.setFilter(VideoEditActivity.gpuFilters.get(7));
                gpuFilter.setImage(result);
                return gpuFilter.getBitmapWithFilterApplied();
            case 9:
                gpuFilter.setFilter(VideoEditActivity.gpuFilters.get(8));
                gpuFilter.setImage(result);
                return gpuFilter.getBitmapWithFilterApplied();
            case 10:
                gpuFilter.setFilter(VideoEditActivity.gpuFilters.get(9));
                gpuFilter.setImage(result);
                return gpuFilter.getBitmapWithFilterApplied();
            case 11:
                gpuFilter.setFilter(VideoEditActivity.gpuFilters.get(10));
                gpuFilter.setImage(result);
                return gpuFilter.getBitmapWithFilterApplied();
            case 12:
                gpuFilter.setFilter(VideoEditActivity.gpuFilters.get(11));
                gpuFilter.setImage(result);
                return gpuFilter.getBitmapWithFilterApplied();
            case 13:
                gpuFilter.setFilter(VideoEditActivity.gpuFilters.get(12));
                gpuFilter.setImage(result);
                return gpuFilter.getBitmapWithFilterApplied();
            case 14:
                gpuFilter.setFilter(VideoEditActivity.gpuFilters.get(13));
                gpuFilter.setImage(result);
                return gpuFilter.getBitmapWithFilterApplied();
            case 15:
                gpuFilter.setFilter(VideoEditActivity.gpuFilters.get(14));
                gpuFilter.setImage(result);
                return gpuFilter.getBitmapWithFilterApplied();
            case 16:
                gpuFilter.setFilter(VideoEditActivity.gpuFilters.get(15));
                gpuFilter.setImage(result);
                return gpuFilter.getBitmapWithFilterApplied();
            case 17:
                gpuFilter.setFilter(VideoEditActivity.gpuFilters.get(16));
                gpuFilter.setImage(result);
                return gpuFilter.getBitmapWithFilterApplied();
        }
        // Positions below 0 or above 17 return the unfiltered copy.
        return result;

    }
}
