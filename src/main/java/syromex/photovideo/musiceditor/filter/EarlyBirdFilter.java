/*
 * Builds a GPU filter whose fragment shader takes each pixel through five lookup images. The steps
 * are a per-channel curve, then a tint looked up by the pixel's weighted grey value, mixed in half
 * and half and followed by a colour matrix. Next come a two-dimensional vignette map, a blowout
 * curve blended in toward the centre, and a final per-channel map. The constructor passes the
 * shader to MultiInputFilter and then adds the maps in sampler order.
 */
package syromex.photovideo.musiceditor.filter;

import android.content.Context;

import syromex.photovideo.musiceditor.R;

public class EarlyBirdFilter extends MultiInputFilter
{
    public EarlyBirdFilter(Context context) {
        // The vignette map is read at x = d, the squared distance from the centre in -1..1
        // coordinates, and y = the channel value, so its output depends on both position and
        // brightness. The blowout weight is smoothstep(0, 1.25, d^1.35 / 1.65). At the centre it
        // is 0 and the blowout sample is used. At the middle of an edge d = 1 gives 0.606 / 1.25 =
        // 0.485, which is about 0.48 after smoothstep. At a corner 2^1.35 / 1.65 is about 1.55,
        // past 1.25, so the weight is 1 and the pixel is kept.
        super(context, "\n precision lowp float;\n \n varying highp vec2 textureCoordinate;\n \n uniform sampler2D inputImageTexture;\n uniform sampler2D inputImageTexture2; //earlyBirdCurves\n uniform sampler2D inputImageTexture3; //earlyBirdOverlay\n uniform sampler2D inputImageTexture4; //vig\n uniform sampler2D inputImageTexture5; //earlyBirdBlowout\n uniform sampler2D inputImageTexture6; //earlyBirdMap\n \n const mat3 saturate = mat3(\n                            1.210300,\n                            -0.089700,\n                            -0.091000,\n                            -0.176100,\n                            1.123900,\n                            -0.177400,\n                            -0.034200,\n                            -0.034200,\n                            1.265800);\n const vec3 rgbPrime = vec3(0.25098, 0.14640522, 0.0); \n const vec3 desaturate = vec3(.3, .59, .11);\n \n void main()\n {\n     \n     vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n     \n     \n     vec2 lookup;    \n     lookup.y = 0.5;\n     \n     lookup.x = texel.r;\n     texel.r = texture2D(inputImageTexture2, lookup).r;\n     \n     lookup.x = texel.g;\n     texel.g = texture2D(inputImageTexture2, lookup).g;\n     \n     lookup.x = texel.b;\n     texel.b = texture2D(inputImageTexture2, lookup).b;\n     \n     float desaturatedColor;\n     vec3 result;\n     desaturatedColor = dot(desaturate, texel);\n     \n     \n     lookup.x = desaturatedColor;\n     result.r = texture2D(inputImageTexture3, lookup).r;\n     lookup.x = desaturatedColor;\n     result.g = texture2D(inputImageTexture3, lookup).g;\n     lookup.x = desaturatedColor;\n     result.b = texture2D(inputImageTexture3, lookup).b;\n     \n     texel = saturate * mix(texel, result, .5);\n     \n     vec2 tc = (2.0 * textureCoordinate) - 1.0;\n     float d = dot(tc, tc);\n     \n     vec3 sampled;\n     lookup.y = .5;\n     \n     /*\n      lookup.x = texel.r;\n      sampled.r = texture2D(inputImageTexture4, lookup).r;\n      \n      lookup.x = texel.g;\n      sampled.g = texture2D(inputImageTexture4, lookup).g;\n      \n      lookup.x = texel.b;\n      sampled.b = texture2D(inputImageTexture4, lookup).b;\n      \n      float value = smoothstep(0.0, 1.25, pow(d, 1.35)/1.65);\n      texel = mix(texel, sampled, value);\n      */\n     \n     //---\n     \n     lookup = vec2(d, texel.r);\n     texel.r = texture2D(inputImageTexture4, lookup).r;\n     lookup.y = texel.g;\n     texel.g = texture2D(inputImageTexture4, lookup).g;\n     lookup.y = texel.b;\n     texel.b\t= texture2D(inputImageTexture4, lookup).b;\n     float value = smoothstep(0.0, 1.25, pow(d, 1.35)/1.65);\n     \n     //---\n     \n     lookup.x = texel.r;\n     sampled.r = texture2D(inputImageTexture5, lookup).r;\n     lookup.x = texel.g;\n     sampled.g = texture2D(inputImageTexture5, lookup).g;\n     lookup.x = texel.b;\n     sampled.b = texture2D(inputImageTexture5, lookup).b;\n     texel = mix(sampled, texel, value);\n     \n     \n     lookup.x = texel.r;\n     texel.r = texture2D(inputImageTexture6, lookup).r;\n     lookup.x = texel.g;\n     texel.g = texture2D(inputImageTexture6, lookup).g;\n     lookup.x = texel.b;\n     texel.b = texture2D(inputImageTexture6, lookup).b;\n     \n     gl_FragColor = vec4(texel, 1.0);\n }\n");
        this.loadLookupMaps();
    }
    
    // Binds the lookup textures in the order of inputImageTexture2..6.
    private void loadLookupMaps() {
        // Keep this order: moving vignette_map would put the map read with the two-dimensional (d,
        // value) lookup into a one-dimensional curve stage.
        this.addInputTexture(R.drawable.earlybird_curves);
        this.addInputTexture(R.drawable.earlybird_overlay_map);
        this.addInputTexture(R.drawable.vignette_map);
        this.addInputTexture(R.drawable.earlybird_blowout);
        this.addInputTexture(R.drawable.earlybird_map);
    }
}
