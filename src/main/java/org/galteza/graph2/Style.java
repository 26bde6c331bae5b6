package org.galteza.graph2;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.galteza.util.SuperBitSet;

/**
 * A set of graphical attributes describing the visual style to be used for a given {@link Series}.
 */
public final class Style {
    final static Color DEFAULT_BORDER = new Color(254,80,81,82);
    final static Color ALT_BORDER = new Color(254,80,81,83);

    private Paint paint;
    private Color borderColor;
    private SuperBitSet attributes;
    private double lineThickness;
    private double[] lineDash;
    private boolean fixed;
    private boolean locked;
    private boolean shared;
    
    static final Style NONE = new Style(new Color(0,0,0,0));
    static {
        NONE.setBorderColor(null);
        NONE.getAttributes().clearAll();
        NONE.lock();
    }

    static Class resourceClass;

                                                        // Returns the same style if its locked or null, but if its not
                                                        // then return a clone of it.
    static Style unlockedCopy(Style in) {
        return (in == null || in.locked) ? in : new Style(in);
    }

                                                        // Seal the style to make it read-only
    void lock() {
        this.locked = true;
    }

                                                        // Is it sealed for read-only
    boolean isLocked() {
        return locked;
    }

                                                        // Mark the style as being shared
    void setShared() {
        this.shared = true;
    }

                                                        // Is it shared?
    boolean isShared() {
        return shared;
    }

    /**
     * Construct a new style with the specifed main {@link #setColor color} and default
     * values for the other properties
     * @param paint the color for this style, can be any {@link Paint}
     */
    public Style(Paint paint) {
        this.attributes = new SuperBitSet(4);
        this.attributes.setAll();
        setColor(paint);
        setBorderColor(DEFAULT_BORDER);
        setLineThickness(1);
        this.lineDash = new double[0];
        this.fixed = true;
    }

    /**
     * Construct a new style from the old Style. The new style is not locked
     * but its contents are copied from the existing style
     * @param that the style to copy, or if null the blank style
     */
    public Style(Style that) {
        if (that != null) {
            this.paint = that.paint;
            this.borderColor = that.borderColor;
            this.lineThickness = that.lineThickness;
            this.lineDash = new double[that.lineDash.length];
            System.arraycopy(that.lineDash,0,this.lineDash,0,that.lineDash.length);
            this.fixed = that.fixed;
            this.shared = that.shared;
            this.attributes = (SuperBitSet)that.attributes.clone();
        } else {
            this.attributes = new SuperBitSet(4);
            this.attributes.setAll();
            setBorderColor(DEFAULT_BORDER);
            setLineThickness(1);
            this.lineDash = new double[0];
            this.fixed = true;
        }
    }
    
    /**
     * Set the main color for this Style
     * @param paint the new color, may be any Paint object
     * @see #getPaint
     */
    public void setColor(Paint paint) {
        if (locked) {
            throw new IllegalStateException(strings[4]);
        }
        this.paint = paint;
    }
    
    /**
     * Set the border color for this Style
     * @param color the border color, or null for none
     * @see #getBorderColor
     */
    public void setBorderColor(Color color) {
        if (locked) {
            throw new IllegalStateException(strings[4]);
        }
        this.borderColor = color;
    }

    /**
     * Set the line thickness.
     * @param t the thickness, in points 
     * @see #getLineThickness
     */
    public void setLineThickness(double t) {
        if (locked) {
            throw new IllegalStateException(strings[4]);
        }
        if (t <= 0) {
            throw new IllegalArgumentException(strings[7]);
        }
        this.lineThickness = t;
    }

    /**
     * Set the line dash. A null value is treated as an empty array;
     * otherwise the array must contain an even number of positive values.
     * @param dash an array of dash/blank lengths
     */
    public void setLineDash(double[] dash) {
        if (locked) {
            throw new IllegalStateException(strings[4]);
        }
        if (dash == null) {
            dash = new double[0];
        }
        if (dash.length % 2 == 1) {
            throw new IllegalArgumentException(strings[6]);
        }
        for (int i=0;i<dash.length;i++) {
            if (dash[i] <= 0) {
                throw new IllegalArgumentException(strings[5]);
            }
        }
        this.lineDash = dash;
    }

    void setAttributes(SuperBitSet bs) {
        if (locked) {
            throw new IllegalStateException(strings[4]);
        }
        this.attributes = bs;
    }
    
    /**
     * Return the attribute set of this style
     */
    SuperBitSet getAttributes() {
        return attributes;
    }

    /**
     * Return the main color of this Style
     * @see #setColor
     * @see #getBorderColor
     */
    Paint getPaint() {
        return paint;
    }

    /**
     * Return the border color of this Style
     * @see #setBorderColor
     * @see #getPaint
     */
    Color getBorderColor() {
        return borderColor;
    }

    /**
     * Get the thickness of any line
     * @see #setLineThickness
     */
    double getLineThickness() {
        return lineThickness;
    }

    /**
     * Get the line dash, if set
     * @see #setLineDash
     */
    double[] getLineDash() {
        return lineDash;
    }

    boolean isFixed() {
        return fixed;
    }

    static String describePaint(Paint p) {
        if (p == null) {
            return strings[3];
        } else if (p == DEFAULT_BORDER) {
            return strings[0];
        } else if (p == ALT_BORDER) {
            return strings[2];
        } else if (p instanceof Color) {
            Color c = (Color)p;
            if (c != null) {
                char[] hexit = {};
                int b = c.getBlue(), g = c.getGreen(), r = c.getRed();
                return new StringBuffer().append("").append(hexit[r / 16]).append(hexit[r % 16]).append(hexit[g / 16]).append(hexit[g % 16]).append(hexit[b / 16]).append(hexit[b % 16]).toString();
            } else {
                return strings[1];
            }
        } else {
            return p.toString();
        }            
    }

    /**
     * Return a human-readable description of the Style
     */
    public String toString() {
        String s = new StringBuffer().append(strings[16]).append(describePaint(paint)).append(strings[19]).append(describePaint(borderColor)).append(strings[17]).append(attributes).append("").toString();
        if (lineThickness != 1) {
            s = new StringBuffer().append(s).append(strings[18]).append(lineThickness).append("").toString();
        }
        if (lineDash.length > 0) {
            s = new StringBuffer().append(s).append(strings[15]).toString();
            for (int i=0;i<lineDash.length;i++) {
                s = new StringBuffer().append(s).append(lineDash[i]).append("").toString();
            }
            s = s.substring(0,s.length()-1);
        }
        return s;
    }

    /**
     * Test this style for equality with another style.
     * @param that another Style to test against
     * @return true if this Style's properties are the same
     */
    public boolean equals(Object that) {
        if (!(that instanceof Style)) {
            return false;
        }
        Style s = (Style)that;
        boolean bool = true;
        bool &= s.lineThickness == lineThickness;
        bool &= s.fixed == fixed;
        bool &= s.shared == shared;
        bool &= s.lineDash.length == lineDash.length;
        for (int i=0;i<lineDash.length;i++) {
           bool &= s.lineDash[i] == lineDash[i];
        }
        bool &= (s.paint == null ? paint == null : s.paint.equals(paint));
        bool &= (s.borderColor == null && borderColor == null) || (borderColor != null && borderColor.equals(s.borderColor));
        bool &= s.attributes.equals(attributes);
        return bool;
    }

    /**
     * Return a number suitable for use as a hash key
     */
    public int hashCode() {
        return ((int)lineThickness)*65536+lineDash.length << 8 + (fixed ? 1:0) ^ (paint == null ? 0:paint.hashCode()) ^ (borderColor == null ? 0:borderColor.hashCode()); 
    }

    /**
     * Create a new two-color pattern from the specified PBM
     * (portable bit map) image. Set bits in the image are drawn
     * in the foreground color, clear bits in the background color.
     * @param loc a location suitable for use in a {@link java.net.URL} constructor
     * or a local system resource.
     * @param foreground the color of the set pixels in the image, black if null
     * @param background the color of the clear pixels in the image, white if null
     * @throws IllegalArgumentException if it could not be read
     */
    public static Paint createPattern(String loc,Color foreground,Color background) {
        if (background == null) {
            background = Color.white;
        }
        if (foreground == null) {
            foreground = Color.black;
        }
        InputStream in = null;
        try {
            try {
                in = (new URL(loc)).openStream();
            } catch (MalformedURLException e) {
                in = (resourceClass == null ? (resourceClass = loadClass(strings[9])) : resourceClass).getResourceAsStream(strings[11]+loc+strings[8]);
                if (in == null) {
                    if(loc.indexOf("") >= 0)
                        throw e;
                    throw new IOException(strings[12]+loc+"");
                }
            }
            if (in.read() != 80 || in.read() != 52 || in.read() != 10) {
                throw new IllegalArgumentException(strings[10]);
            }
            int w = 0,h = 0,i;
            while((i = in.read()) >= 48 && i <= 57)
                w = 10 * w + (i - 48);

            while((i = in.read()) >= 48 && i <= 57) 
                h = 10 * h + (i - 48);
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            int fg = foreground.getRGB();
            int bg = background.getRGB();
            int b = 0;
            for(int y = 0; y < h; y++) {
                for(int x = 0; x < w; x += 8) {
                    b = in.read();
                    for(int m = 0; m < (w - x <= 8 ? w - x:8); m++)
                        img.setRGB(x + m, y, (b & 1 << 7 - m) != 0 ? fg:bg);
    
                }
            }
            return new TexturePaint(img, new Rectangle(0, 0, w, h));
        } catch (IOException e) {
            throw new IllegalArgumentException(strings[14]+loc+strings[13]+e);
        } finally {
            if (in != null) try { in.close(); } catch (IOException e) { }
        }
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
        }                
    }   

    private static String[] strings = {
    /*0*/ unscrambleString(keyChars("")),
    /*1*/ unscrambleString(keyChars("")),
    /*2*/ unscrambleString(keyChars("")),
    /*3*/ unscrambleString(keyChars("")),
    /*4*/ unscrambleString(keyChars("")),
    /*5*/ unscrambleString(keyChars("")),
    /*6*/ unscrambleString(keyChars("")),
    /*7*/ unscrambleString(keyChars("")),
    /*8*/ unscrambleString(keyChars("")),
    /*9*/ unscrambleString(keyChars("")),
    /*10*/ unscrambleString(keyChars("")),
    /*11*/ unscrambleString(keyChars("")),
    /*12*/ unscrambleString(keyChars("")),
    /*13*/ unscrambleString(keyChars("")),
    /*14*/ unscrambleString(keyChars("")),
    /*15*/ unscrambleString(keyChars("")),
    /*16*/ unscrambleString(keyChars("")),
    /*17*/ unscrambleString(keyChars("")),
    /*18*/ unscrambleString(keyChars("")),
    /*19*/ unscrambleString(keyChars(""))
    };

    private static char[] keyChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) c[0] ^= 0x60;
        return c;
    }

    private static String unscrambleString(char[] e) {
        for (int i=0,l=e.length;i<l;i++) {
            e[i] ^= ((char[])new char[] { 0x7d, 0x7c, 0x1f, 0x1e, 0x60 })[i % 5];
        }
        return new String(e).intern();
    }
}
