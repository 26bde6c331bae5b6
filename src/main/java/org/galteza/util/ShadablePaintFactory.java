/*
 * Wraps a Paint so that it can later be returned lightened or darkened by a brightness offset. The
 * factory picks a shader by the paint's runtime type, and each shader's getShaded returns a new
 * Paint, or the wrapped one unchanged when the offset is zero. Solid colors shift their HSB
 * brightness within a clamped range, gradients shade both end colors that way, and textures add an
 * offset to every image sample. A separate helper interpolates a color along a gradient.
 */
package org.galteza.util;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.TexturePaint;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;

/**
 * A factory that wraps a {@link Paint} in a matching {@link ShadablePaint} implementation.
 */
public final class ShadablePaintFactory {
    
    /**
     * The order of the checks matters: a paint that already implements ShadablePaint is returned
     * as it is, and any type not matched here gets a shader that never changes it.
     */
    public static ShadablePaint getInstance( Paint paint ) {
        if ( paint instanceof ShadablePaint ) return (ShadablePaint)paint;
        if ( paint instanceof Color )         return new ColorShader((Color)paint);
        if ( paint instanceof GradientPaint ) return new GradientPaintShader((GradientPaint)paint);
        if ( paint instanceof TexturePaint )  return new TexturePaintShader((TexturePaint)paint);
        return new DefaultPaintShader(paint);
    }
    
    private static final class TexturePaintShader implements ShadablePaint {
        private final TexturePaint paint;
        TexturePaintShader( TexturePaint p ) { paint = p; }
        public Paint getShaded( float a, float min, float max ) {
            if ( a == 0 ) {
                return paint;
            }
            // Scale 1 with offset a*256 adds a fixed amount to every sample, for example a = 0.25
            // adds 64. The min and max bounds are not used here.
            RescaleOp rescaleop = new RescaleOp( 1f, a * 256, null );
            BufferedImage image = rescaleop.filter( paint.getImage(), null );
            return new TexturePaint( image, paint.getAnchorRect() );
        }
    }

    private static final class GradientPaintShader implements ShadablePaint {
        private final GradientPaint paint;
        GradientPaintShader( GradientPaint p ) { paint = p; }
        public Paint getShaded( float a, float min, float max ) {
            if ( a == 0 ) return paint;
            // Both casts hold because ColorShader returns either its own Color or a newly built
            // Color.
            Color color1 = (Color)(new ColorShader(paint.getColor1()).getShaded( a, min, max ));
            Color color2 = (Color)(new ColorShader(paint.getColor2()).getShaded( a, min, max ));
            return new GradientPaint( paint.getPoint1(), color1, paint.getPoint2(), color2, paint.isCyclic() );
        }
    }
    
    // Also reused by GradientPaintShader to shade each end color
    private static class ColorShader implements ShadablePaint {

        private final Color color;
        ColorShader( Color p ) { color = p; }

        public Paint getShaded( float a, float min, float max ) {
            if ( a == 0 ) return color;
            ColorSpace cs = null;
            
            // See if we can use the color space, otherwise fall back to plain RGB

            try {
                cs = color.getColorSpace();                
                // A color in the same color space object as Color.red takes the plain packed-RGB
                // path below. Only other color spaces are converted back.
                if (cs == Color.red.getColorSpace()) {
                    cs = null;
                }
            } catch (Throwable e) {
                cs = null;
            }
            
            Color nc = null;
            
            float[] hsl = new float[3];     
            int alpha = color.getAlpha(); 
            Color.RGBtoHSB( color.getRed(), color.getGreen(), color.getBlue(), hsl );
            hsl[2] += a; // hsl[2] is the brightness value
            // The bounds are first clamped to [0,1] and then applied in order, so when min > max
            // the result is min; for example min 0.8, max 0.5, brightness 0.9 gives 0.5 and then
            // 0.8.
            if (max > 1) max = 1;
            if (min < 0) min = 0;
            if (hsl[2] > max) hsl[2] = max;
            if (hsl[2] < min) hsl[2] = min;
            int rgb = Color.HSBtoRGB( hsl[0], hsl[1], hsl[2] );

            if (cs != null) {
                try {
                    // The hsl array is reused to hold normalized RGB, for example 255 becomes 1.0,
                    // because fromRGB expects sRGB components in [0,1].
                    hsl[0] = ((rgb>>16)&0xff) / (float)0xff;
                    hsl[1] = ((rgb>>8)&0xff) / (float)0xff;
                    hsl[2] = (rgb&0xff) / (float)0xff;
                    float[] cvals = cs.fromRGB(hsl);
                    nc = new Color(cs,cvals,alpha/(float)0xff);
                } catch (Throwable e) {
                    cs = null;
                }
            }
            
            // fallback from problems
            if (cs == null) {
                // Keeps the new RGB bits and restores the original alpha in the top byte; for
                // example alpha 128 with rgb 0x336699 gives 0x80336699.
                nc = new Color((rgb&0xffffff)+(alpha<<24),true);
            }
            return nc;
        }

    }
    private static final class DefaultPaintShader implements ShadablePaint {
        private final Paint paint;
        DefaultPaintShader( Paint p ) { paint = p; }
        public Paint getShaded( float a, float min, float max ) { return paint; }
    }

    /**
     * Return the {@link Color} at the given point along a {@link GradientPaint}.
     * @param paint the Paint to look at
     * @param a the position along the gradient, from 0 (first color) to 1 (last one). Values outside this range are clipped.
     * @return the Color at the given point along the Paint
     */
    public static Color getColorAt( GradientPaint paint, double a ) {
        Color rc = null;
        Color color1 = paint.getColor1();
        Color color2 = paint.getColor2();
        if (a < 0) a = 0;
        if (a > 1) a = 1;
        try {
            // Throwing here jumps to the sRGB integer fallback when the two colors use different
            // color spaces.
            if ( color1.getColorSpace() != color2.getColorSpace() ) {
                throw new Exception();
            }
            float[] cs1 = color1.getColorComponents(null);
            float[] cs2 = color2.getColorComponents(null);
            for (int ii=0;ii<cs1.length;ii++) {
                cs1[ii] += (cs2[ii] - cs1[ii])*a;
            }
            // Alpha is interpolated on the 0-255 scale and then divided by 255 to fit the float
            // constructor.
            rc = new Color(color1.getColorSpace(), cs1, (float)(color1.getAlpha()+(((double)color2.getAlpha() - (double)color1.getAlpha())*a)) / 255f);
        } catch (Throwable e) {
            // Each channel difference is truncated toward zero; for example red going from 0 to
            // 255 at a = 0.5 gives 127.
            int rr = (int)((color2.getRed() - color1.getRed()) * a);
            int rg = (int)((color2.getGreen() - color1.getGreen()) * a);
            int rb = (int)((color2.getBlue() - color1.getBlue()) * a);
            int ra = (int)((color2.getAlpha() - color1.getAlpha()) * a);
            rc = new Color(color1.getRed() + rr,
                           color1.getGreen() + rg,
                           color1.getBlue() + rb,
                           color1.getAlpha() + ra);
        }
        return rc;
    }
}
