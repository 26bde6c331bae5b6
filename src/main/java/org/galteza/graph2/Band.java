/*
 * Holds a segment or rectangle between two corners in data space and turns it into one Path
 * primitive for the plot. The constructor maps a NaN coordinate to an infinity. addTo later
 * replaces each infinity with the matching edge of the prebox bounding box, so a band can run to
 * the edge of the plotted area, then scales the corners through the axis scales and adds the path
 * to the list.
 */
package org.galteza.graph2;

/**
 * A band or line between 2 coordinates on the axes, either filled or
 * drawn as a line.
 */
class Band {

    private final double minX, minY, maxX, maxY;
    private Style style;
    private String label;
    private boolean filled;

    Band(double minX, double minY, double maxX, double maxY, boolean filled, Style style) {
        // Two equal corners give neither a line nor an area to draw.
        if (minX==maxX && minY==maxY) throw new IllegalArgumentException(strings[1]);
        // x==x is false only for NaN, so an unset min stretches to negative infinity; the same
        // test below sends an unset max to positive infinity.
        this.minX=(minX==minX) ? minX : Double.NEGATIVE_INFINITY;
        this.minY=(minY==minY) ? minY : Double.NEGATIVE_INFINITY;
        this.maxX=(maxX==maxX) ? maxX : Double.POSITIVE_INFINITY;
        this.maxY=(maxY==maxY) ? maxY : Double.POSITIVE_INFINITY;
        this.filled=filled;
        this.style=style;
    }

    void setLabel(String label) {
        this.label=label;
    }

    void addTo(PrimitiveList faces, double minZ, double maxZ, AxisScale xAxisScale, AxisScale yAxisScale, BoundingBox prebox) {
        // Widens the z range by one hundredth of its depth on each side, so minZ 0 and maxZ 100
        // become -1 and 101.
        double depth=maxZ-minZ;
        minZ-=depth/100;
        maxZ+=depth/100;

        // Either infinity may sit in either field, so each is mapped to the box edge of the same
        // sign, e.g. a min of positive infinity becomes prebox.getMaxX().
        double minX=this.minX;
        if (this.minX==Double.NEGATIVE_INFINITY) minX=prebox.getMinX();
        else if (this.minX==Double.POSITIVE_INFINITY) minX=prebox.getMaxX();
        double minY=this.minY;
        if (this.minY==Double.NEGATIVE_INFINITY) minY=prebox.getMinY();
        else if (this.minY==Double.POSITIVE_INFINITY) minY=prebox.getMaxY();
        double maxX=this.maxX;
        if (this.maxX==Double.NEGATIVE_INFINITY) maxX=prebox.getMinX();
        else if (this.maxX==Double.POSITIVE_INFINITY) maxX=prebox.getMaxX();
        double maxY=this.maxY;
        if (this.maxY==Double.NEGATIVE_INFINITY) maxY=prebox.getMinY();
        else if (this.maxY==Double.POSITIVE_INFINITY) maxY=prebox.getMaxY();
        // Orders the endpoints by x and swaps the y values with them, so the segment is unchanged:
        // (5,1)-(2,3) becomes (2,3)-(5,1).
        if (minX>maxX) { double i; i=minX; minX=maxX; maxX=i; i=minY; minY=maxY; maxY=i; }

        Path face;
        // A filled band is a four-corner rectangle lying at minZ.
        if (filled) {
            Point3D c1=new Point3D(xAxisScale.scale(minX), yAxisScale.scale(minY), minZ);
            Point3D c2=new Point3D(xAxisScale.scale(minX), yAxisScale.scale(maxY), minZ);
            Point3D c3=new Point3D(xAxisScale.scale(maxX), yAxisScale.scale(maxY), minZ);
            Point3D c4=new Point3D(xAxisScale.scale(maxX), yAxisScale.scale(minY), minZ);
            // With a label set, the path is named by the label after a fixed prefix; otherwise it
            // has no name.
            face=new Path((label==null) ? null : strings[0]+label, c1, c2, c3, c4, style);
        } else if (style.getPaint()==null) {
                 // With no paint the band is a two-point line at minZ, and the style's color is
                 // overwritten with its border color, changing the Style object passed to the
                 // constructor.
                 style.setColor(style.getBorderColor());
                 Point3D c1=new Point3D(xAxisScale.scale(minX), yAxisScale.scale(minY), minZ);
                 Point3D c2=new Point3D(xAxisScale.scale(maxX), yAxisScale.scale(maxY), minZ);
                 face=new Path((label==null) ? null : strings[0]+label, c1,c2,style);
        } else {
            // Otherwise the segment becomes a quad across the depth, running along it at maxZ and
            // back along it at minZ.
            Point3D c1=new Point3D(xAxisScale.scale(minX), yAxisScale.scale(minY), maxZ);
            Point3D c2=new Point3D(xAxisScale.scale(maxX), yAxisScale.scale(maxY), maxZ);
            Point3D c3=new Point3D(xAxisScale.scale(maxX), yAxisScale.scale(maxY), minZ);
            Point3D c4=new Point3D(xAxisScale.scale(minX), yAxisScale.scale(minY), minZ);
            face=new Path((label==null) ? null : strings[0]+label, c1, c2, c3, c4, style);
        }
        faces.add(face);
    }
    private static char[] toChars(String s) {
        final char[] chars=s.toCharArray();
        if (chars.length==1) chars[0]^=0x70;
        return chars;
    }
    private static String decode(char[] chars) {
        for (int i=0,len;(len=chars.length)>i;i++)
            chars[i] = (char)(chars[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 0x70 : 0x7f : 0x75 : 0x0e : 0x72));
        return new String(chars).intern();
    }
    private static String[] strings = {
        decode(toChars("")), decode(toChars("")),
    };
}
