package org.galteza.graph2;

import java.awt.Paint;

/**
 * Defines the style for drawing text in the graph.
 *
 */
public final class TextStyle
{
    /**
     * A value that may be passed to {@link #setRotate(double)}. It is stored
     * unchanged as <code>NaN</code>.
     */
    public static final float ROTATE_AUTO = Float.NaN;

    private Paint paint;
    private String fontName;
    private int align;
    private float rotate;
    private float fontSize;
    private float paddingTop, paddingRight, paddingBottom, paddingLeft;
    private boolean sealed;
   
    /**
     * Construct a new TextStyle for drawing text in the specified font
     * and Paint.
     */
    public TextStyle(String fontName, double fontSize, Paint paint) {
        setFont(fontName, fontSize);
        setTextColor(paint);
    }

    /**
     * Construct a new TextStyle for drawing text in the specified font
     * and Paint, and alignment.
     */
    public TextStyle(String fontName, double fontSize, Paint paint, int align) {
        setFont(fontName, fontSize);
        setTextColor(paint);
        setAlign(align);
    }

    /**
     * Create an unsealed copy of the specified TextStyle object.
     */
    public TextStyle(TextStyle ts) {
       paint = ts.paint;
       fontName = ts.fontName;
       align = ts.align;
       rotate = ts.rotate;
       fontSize = ts.fontSize;
       paddingTop = ts.paddingTop;
       paddingRight = ts.paddingRight;
       paddingBottom = ts.paddingBottom;
       paddingLeft = ts.paddingLeft;
    }

    // After sealing, the setters throw IllegalStateException
    void seal() {
       sealed = true;
    }

    /**
     * Set the text's Paint
     */
    public void setTextColor(Paint p) {
        if (sealed) throw new IllegalStateException(_s[0]);
        paint = p;
    }

    /**
     * Set the text's font name and size
     */
    public void setFont(String f, double s) {
        if (sealed) throw new IllegalStateException(_s[0]);
        fontName = f.toLowerCase(); // Canonicalise this
        fontSize = (float)s;
    }

    /**
     * Set the text's clockwise rotation in degrees. The value is reduced
     * modulo 360; {@link #ROTATE_AUTO} is stored unchanged.
     */
    public void setRotate(double r) {
        if (sealed) throw new IllegalStateException(_s[0]);
        rotate = (r!=r) ? Float.NaN : (float)((3600 + r) % 360);
    }

    // Turns text rotated between 90 and 270 degrees the right way up,
    // mirroring the alignment and padding to match
    boolean flipIfInverted() {
        if (rotate>90 && rotate<270) {
            rotate -= 180;
            if (rotate<0) rotate += 360;
            if (Align.isLeft(align)) {
                align = Align.withRight(align);
            } else if (Align.isRight(align)) {
                align = Align.withLeft(align);
            }
            if (Align.isTop(align)) {
                align = Align.withBottom(align);
            } else if (Align.isBottom(align)) {
                align = Align.withTop(align);
            }
            float tmp = paddingTop;
            paddingTop = paddingBottom;
            paddingBottom = tmp;
            tmp = paddingLeft;
            paddingLeft = paddingRight;
            paddingRight = tmp;
            return true;
        }
        return false;
    }

    /**
     * Set the location of the bounding box around the text, relative to the position at which
     * the text has been drawn, as a combination of {@link Align} values.
     * Once sealed, only the current value may be set again.
     */
    public void setAlign(int a) {
        if (sealed && a!=align) throw new IllegalStateException(_s[0]);
        align = a;
    }

    /**
     * If using an Align parameter, leave a gap of size <code>px</code> on the
     * right of the text when positioning the bounding box.
     * @throws IllegalStateException if sealed
     */
    public void setPaddingRight(double px) {
        if (sealed) throw new IllegalStateException(_s[0]);
        paddingRight = (float)px;
    }
    /**
     * If using an Align parameter, leave a gap of size <code>px</code> on the
     * top of the text when positioning the bounding box.
     */
    public void setPaddingTop(double px) {
        if (sealed) throw new IllegalStateException(_s[0]);
        paddingTop = (float)px;
    }
    /**
     * If using an Align parameter, leave a gap of size <code>px</code> on the
     * bottom of the text when positioning the bounding box.
     */
    public void setPaddingBottom(double px) {
        if (sealed) throw new IllegalStateException(_s[0]);
        paddingBottom = (float)px;
    }
    /**
     * If using an Align parameter, leave a gap of size <code>px</code> on the
     * left of the text when positioning the bounding box.
     */
    public void setPaddingLeft(double px) {
        if (sealed) throw new IllegalStateException(_s[0]);
        paddingLeft = (float)px;
    }

    float getPaddingLeft() { return paddingLeft; }
    float getPaddingBottom() { return paddingBottom; }
    float getPaddingRight() { return paddingRight; }
    float getPaddingTop() { return paddingTop; }
    int getAlign() { return align; }
    Paint getPaint() { return paint; }
    float getRotate() { return rotate; }
    String getFontName() { return fontName; }
    float getFontSize() { return fontSize; }

    public String toString() {
        String alignText = "";
        if (Align.isTop(align)) {
            alignText += "";
        } else if (Align.isBottom(align)) {
            alignText += "";
        } else if (Align.isMiddle(align)) {
            alignText += "";
        }
        if (Align.isLeft(align)) {
            alignText += "";
        } else if (Align.isRight(align)) {
            alignText += "";
        } else if (Align.isCenterX(align)) {
            alignText += "";
        }
        String out = _s[6] + fontSize + _s[9] + fontName + _s[5] + Style.describePaint(paint);
        if (alignText!="") out += _s[8] + alignText;
        if (rotate!=0) out += _s[7] + rotate;
        if (paddingRight!=0) out += _s[3] + paddingRight + "";
        if (paddingLeft!=0) out += _s[2] + paddingLeft + "";
        if (paddingTop!=0) out += _s[4] + paddingTop;
        if (paddingBottom!=0) out += _s[1] + paddingBottom;
        out += "";
        return out;
    }

    private static String[] _s = {
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare(""))
    };

    private static char[] prepare(String value) {
        char v[] = value.toCharArray();
        if (v.length==1) v[0] ^= 0x5;
        return v;
    }

    private static String decrypt(char value[]) {
        for (int i = 0, il = value.length; i < il; i++) {
            value[i] ^= "=}j\u000e\u0005".charAt(i % 5);
        }
        return new String(value).intern();
    }

}
