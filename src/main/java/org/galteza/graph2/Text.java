/*
 * Holds a string with its own copy of a TextStyle, and uses that copy for measuring, drawing and
 * margins. Measuring and drawing both go through an Output. When both endpoints are set, each
 * transform moves them and sets the style's rotation from the line between them. That rotation is
 * then what getRotation returns.
 */
package org.galteza.graph2;

import org.galteza.util.AffineTransform3D;

/**
 * A string of positioned text, suitable for use on a graph or Series.
 */
public class Text extends AbstractMarker {
    protected final TextStyle style;
    protected String text;
    private Point3D start, end;

    /**
     * Construct a new Text object with the specified text and style.
     * @param text the Text the Text should display
     * @param style the Style to use to format the text
     */
    public Text(String text, TextStyle style) {

        this.text = text;
        // The style is copied, so setRotate and setAlign change only this Text's copy and not the
        // caller's TextStyle.
        this.style = style == null ? null : new TextStyle(style);
        this.end = null; this.start = null;
    }

    Text(String aString, Point3D aPoint, TextStyle aTextStyle) {
        this(aString, aTextStyle);
        setPositionAndTarget(aPoint, null);
    }

    /**
     * Set the text
     */
    void setText(String text) {
        this.text = text;
    }

    /**
     * Return the text of this Text
     */
    String getText() {
        return text;
    }

    void setEndpoints(Point3D start, Point3D end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Returns true if the text is empty
     */
    boolean isEmpty() {
        // Text must be non-null here, since equals is called on it.
        return text.equals("");
    }

    double[] getExtents(Output o) {
        if (o == null) {
            return new double[] { 0, 0, 0, 0 };
        }
        // The measurement is taken with the font name and size of the copied style.
        double[] ret = o.measureText(text, style.getFontName(), style.getFontSize());
        // Turns entries 2 and 3 from sizes into end coordinates by adding entries 0 and 1, so
        // {2,3,10,5} becomes {2,3,12,8}.
        ret[2] += ret[0];
        ret[3] += ret[1];
        return ret;
    }

    void transform(AffineTransform3D m) {   
        super.transform(m);
        // With either endpoint missing, only the marker transform applies and the rotation is left
        // as it was.
        if (start == null || end == null) {
            return;
        }
        // The endpoints are transformed in place, so the next call starts from these moved points.
        start.transform(m);
        end.transform(m);
        double dx = end.getXCoord() - start.getXCoord();
        double dy = start.getYCoord() - end.getYCoord();
        // The rotation is the heading of (dx, dy) less 180, and dy is taken as start minus end.
        style.setRotate(Angles.headingOf(dx, dy) - 180);
        // When the style reports a flip, the endpoints swap, so the next transform measures the
        // heading from the other end.
        if (style.flipIfInverted()) {
            Point3D tmp = start;
            start = end;
            end = tmp;
        }
    }

    public boolean equals(Object o) {
        // Identity only: two Text objects with equal text and style are still unequal.
        return o == this;
    }

    /**
     * Return this object as a human-readable string
     */
    public String toString() {
        return new StringBuffer().append(strings[4]).append(getName() == null ? "":new StringBuffer().append(strings[5]).append(getName()).append(strings[2]).toString()).append(strings[3]).append(text).append(strings[0]).append(style).append(strings[1]).append(getRotation()).append("").toString();
    }

    void draw(Output o, Graph g) {
        super.draw(o, g);
        AffineTransform3D m = matrix;
        // Takes the 2D affine part of the 3D matrix in the order scaleX, shearYX, shearXY, scaleY,
        // translateX, translateY for drawText.
        double[] trans = {m.getScaleX(), m.getShearYX(), m.getShearXY(),m.getScaleY(), m.getTranslateX(), m.getTranslateY()};
        o.drawText(getName(), text, getOffsetPosition(o), trans, style);
    }

    int getAlignment() {
        return style.getAlign();
    }

    double getRotation() {
        return style.getRotate();
    }

    double getLeftMargin() {
        return style.getPaddingLeft();
    }

    double getRightMargin() {
        return style.getPaddingRight();
    }

    double getBottomMargin() {
        return style.getPaddingBottom();
    }

    double getTopMargin() {
        return style.getPaddingTop();
    }

    double getScale() {
        return 1;
    }

    /**
     * Changes alignment only in this Text's private style copy.
     */
    void setAlignment(int justify) {
        style.setAlign(justify);
    }
    
    private static String[] strings = { 
    /*0*/ unscrambleString(keyChars("")), 
    /*1*/ unscrambleString(keyChars("")), 
    /*2*/ unscrambleString(keyChars("")), 
    /*3*/ unscrambleString(keyChars("")), 
    /*4*/ unscrambleString(keyChars("")), 
    /*5*/ unscrambleString(keyChars(""))
    };

    private static char[] keyChars(String str) {
        char[] ach = str.toCharArray();        
        if(ach.length == 1) {
            ach[0] ^= 0x53;
        }
        return ach;
    }

    private static String unscrambleString(char[] ach) {
        for(int i = 0, j = ach.length; i < j; i++) {
            ach[i] ^= (new char[] {
                0x43, 0x3f, 0x6c, 0x5e, 0x53
            })[i % 5];        
        }
        return new String(ach).intern();
    }
}
