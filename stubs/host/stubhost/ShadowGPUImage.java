/* Stand-in for GPUImage's GPU renderer, which needs OpenGL ES and a GPU that the host lacks: a
 * Robolectric shadow (registered in robolectric.properties) that keeps the filter and image it is
 * given and hands the image back unchanged as the "filtered" one. The app's code keeps the real
 * GPUImage; on a device the filter runs on the GPU. */
package stubhost;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(GPUImage.class)
public class ShadowGPUImage {
    /** The filter and image of the latest rendering, whichever GPUImage did it. */
    public static GPUImageFilter lastFilter;
    public static Bitmap lastImage;

    private GPUImageFilter filter;
    private Bitmap image;

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    @Implementation
    protected void setImage(Bitmap bitmap) {
        this.image = bitmap;
    }

    @Implementation
    protected Bitmap getBitmapWithFilterApplied() {
        lastFilter = filter;
        lastImage = image;
        return image;
    }

    @Resetter
    public static void reset() {
        lastFilter = null;
        lastImage = null;
    }
}
