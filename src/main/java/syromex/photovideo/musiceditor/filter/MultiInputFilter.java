package syromex.photovideo.musiceditor.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

/**
 * A GPUImage filter with extra input images: the drawables added with addInputTexture become
 * inputImageTexture2, inputImageTexture3, … of the fragment shader, in the order they were added.
 */
public class MultiInputFilter extends GPUImageFilter {
    private final Context context;
    private final ArrayList<Integer> drawableIds = new ArrayList<>();
    private int[] textureIds = new int[0];
    private int[] uniformLocations = new int[0];

    public MultiInputFilter(Context context, String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
        this.context = context;
    }

    public void addInputTexture(int drawableId) {
        drawableIds.add(drawableId);
    }

    @Override
    public void onInit() {
        super.onInit();
        int count = drawableIds.size();
        textureIds = new int[count];
        uniformLocations = new int[count];
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Lookup maps are read by position, so they keep their pixel size.
        options.inScaled = false;
        for (int i = 0; i < count; i++) {
            uniformLocations[i] = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture" + (i + 2));
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableIds.get(i), options);
            textureIds[i] = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
        textureIds = new int[0];
    }

    @Override
    protected void onDrawArraysPre() {
        // Texture unit 0 holds the image itself; the extra inputs take units 3 and up.
        for (int i = 0; i < textureIds.length; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
            GLES20.glUniform1i(uniformLocations[i], 3 + i);
        }
    }
}
