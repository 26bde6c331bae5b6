// Stand-in for the pdf2 library.
package org.galteza.pdf2;

import java.awt.Color;
import java.awt.color.ColorSpace;

/**
 * The device CMYK colour space (cyan, magenta, yellow, black, each 0..1), converted to RGB
 * without a colour profile. Colours made in it are written to PDF as CMYK.
 */
public class CMYKColorSpace extends ColorSpace {

    private static final CMYKColorSpace INSTANCE = new CMYKColorSpace();
    private static final ColorSpace SRGB = ColorSpace.getInstance(ColorSpace.CS_sRGB);

    public static final Color BLACK = getColor(0, 0, 0, 1, 1);
    public static final Color WHITE = getColor(0, 0, 0, 0, 1);

    private CMYKColorSpace() {
        super(ColorSpace.TYPE_CMYK, 4);
    }

    public static Color getColor(float c, float m, float y, float k, float alpha) {
        return new Color(INSTANCE, new float[] { c, m, y, k }, alpha);
    }

    public float[] toRGB(float[] v) {
        float[] rgb = new float[3];
        for (int i = 0; i < 3; i++)
            rgb[i] = Math.max(0f, Math.min(1f, 1f - (v[i] * (1f - v[3]) + v[3])));
        return rgb;
    }

    public float[] fromRGB(float[] rgb) {
        float k = 1f - Math.max(rgb[0], Math.max(rgb[1], rgb[2]));
        float[] v = new float[] { 0, 0, 0, k };
        if (k < 1f) {
            for (int i = 0; i < 3; i++)
                v[i] = Math.max(0f, Math.min(1f, (1f - rgb[i] - k) / (1f - k)));
        }
        return v;
    }

    public float[] toCIEXYZ(float[] v) {
        return SRGB.toCIEXYZ(toRGB(v));
    }

    public float[] fromCIEXYZ(float[] xyz) {
        return fromRGB(SRGB.fromCIEXYZ(xyz));
    }
}
