/*
 * Builds a GPU filter whose fragment shader sends each pixel through five lookup images in a fixed
 * order. The steps are a per-channel curve, a colour matrix, a blend toward a blowout curve near
 * the image centre, a per-channel contrast curve, a half-and-half mix with a map indexed by
 * weighted brightness, and a final per-channel screen curve. The constructor hands the shader to
 * MultiInputFilter and then registers the five maps, and their order ties each map to one sampler.
 */
package syromex.photovideo.musiceditor.filter;

import android.content.Context;

import syromex.photovideo.musiceditor.R;

public class BrannanFilter extends MultiInputFilter
{
    public BrannanFilter(Context context) {
        // Each curve lookup reads its map at x = the channel value and y = 0.5, the middle row.
        // For the blowout blend, tc maps the texture coordinate to -1..1 and d is its squared
        // length. At the centre d = 0, smoothstep gives 0 and mix returns the blowout sample. At a
        // corner d = 2, smoothstep clamps to 1 and the pixel keeps its earlier value. The luma
        // step takes its map colour at x = dot(texel, luma) and mixes it with the pixel at 0.5.
        super(context, "\n precision lowp float;\n \n varying highp vec2 textureCoordinate;\n \n uniform sampler2D inputImageTexture;\n uniform sampler2D inputImageTexture2;  //process\n uniform sampler2D inputImageTexture3;  //blowout\n uniform sampler2D inputImageTexture4;  //contrast\n uniform sampler2D inputImageTexture5;  //luma\n uniform sampler2D inputImageTexture6;  //screen\n \n mat3 saturateMatrix = mat3(\n                            1.105150,\n                            -0.044850,\n                            -0.046000,\n                            -0.088050,\n                            1.061950,\n                            -0.089200,\n                            -0.017100,\n                            -0.017100,\n                            1.132900);\n \n vec3 luma = vec3(.3, .59, .11);\n \n void main()\n {\n     \n     vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n     \n     vec2 lookup;\n     lookup.y = 0.5;\n     lookup.x = texel.r;\n     texel.r = texture2D(inputImageTexture2, lookup).r;\n     lookup.x = texel.g;\n     texel.g = texture2D(inputImageTexture2, lookup).g;\n     lookup.x = texel.b;\n     texel.b = texture2D(inputImageTexture2, lookup).b;\n     \n     texel = saturateMatrix * texel;\n     \n     \n     vec2 tc = (2.0 * textureCoordinate) - 1.0;\n     float d = dot(tc, tc);\n     vec3 sampled;\n     lookup.y = 0.5;\n     lookup.x = texel.r;\n     sampled.r = texture2D(inputImageTexture3, lookup).r;\n     lookup.x = texel.g;\n     sampled.g = texture2D(inputImageTexture3, lookup).g;\n     lookup.x = texel.b;\n     sampled.b = texture2D(inputImageTexture3, lookup).b;\n     float value = smoothstep(0.0, 1.0, d);\n     texel = mix(sampled, texel, value);\n     \n     lookup.x = texel.r;\n     texel.r = texture2D(inputImageTexture4, lookup).r;\n     lookup.x = texel.g;\n     texel.g = texture2D(inputImageTexture4, lookup).g;\n     lookup.x = texel.b;\n     texel.b = texture2D(inputImageTexture4, lookup).b;\n     \n     \n     lookup.x = dot(texel, luma);\n     texel = mix(texture2D(inputImageTexture5, lookup).rgb, texel, .5);\n\n     lookup.x = texel.r;\n     texel.r = texture2D(inputImageTexture6, lookup).r;\n     lookup.x = texel.g;\n     texel.g = texture2D(inputImageTexture6, lookup).g;\n     lookup.x = texel.b;\n     texel.b = texture2D(inputImageTexture6, lookup).b;\n     \n     gl_FragColor = vec4(texel, 1.0);\n }\n");
        this.loadLookupMaps();
    }
    
    // Binds the lookup textures in the order of inputImageTexture2..6.
    private void loadLookupMaps() {
        // Swapping any two of these calls would feed a map to the wrong stage, for example the
        // blowout map to the first curve lookup.
        this.addInputTexture(R.drawable.brannan_process);
        this.addInputTexture(R.drawable.brannan_blowout);
        this.addInputTexture(R.drawable.brannan_contrast);
        this.addInputTexture(R.drawable.brannan_luma);
        this.addInputTexture(R.drawable.brannan_screen);
    }
}
