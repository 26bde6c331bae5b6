/*
 * Builds the 3D faces of one pie-chart slice, or of a ring segment when fraction is non-zero, as
 * Path objects added to this Canvas. The constructor normalises the angles, splits the sweep into
 * steps of at most arc degrees, and collects matching front and back outline points along the
 * outer edge, then along the inner edge in reverse or at the centre. When the slice has depth it
 * also adds one side strip per step, a back face and up to two end caps, whose presence depends on
 * the angles plus order. The static helpers map an angle, radii and depth to a point.
 */
package org.galteza.graph2;

import java.awt.GradientPaint;
import java.util.ArrayList;
import java.util.List;

/**
 * A set of faces which define a slice of a pie chart.
 */
class Angles extends Canvas {
    /**
     * Six name parts, filled once by the static initializer; each is used as the suffix of one
     * kind of face id.
     */
    static private String[] strings;

    Angles(String id, Point3D centre, double radx, double rady, double len, Style style, double startangle, double endangle, double arc, boolean upright, double fraction, double order) {
        // fraction is a percentage of the outer radius, so 40 gives inner radius 0.4 times the
        // outer; 0 means a solid pie with no hole.
        double inner = (fraction / 100);
        // Adding 3600 keeps inputs down to -3600 non-negative before the modulo, e.g. -30 becomes
        // 330.
        double min = (startangle+3600) % 360;  // Normalise to the 0-360 range.
        double max = (endangle+3600) % 360;
        double z = len/2;
        boolean ring = false;

        if (min == max) {
            // If they're both the same, then it's the entire ring.
            ring = (inner == 0);
            min = 0;
            max = 360;
        } else if (min > max) {
            // A slice from 330 to 30 becomes 330 to 390, so it sweeps 60 degrees across zero.
            max += 360;
        }

        int segments = (int)Math.ceil((max-min) / arc);
        int capacity = inner == 0 ? segments + 2 : segments * 2;
        List front = new ArrayList(capacity);
        List back = new ArrayList(capacity);
        Point3D middle  = pointAt(centre, 0, 0, z, upright);
        Point3D bmiddle = pointAt(centre, 0, 0, -z, upright);
        for (int i=0;i<segments;i++) {
            double a = min + i * arc;
            double b = Math.min(max, a + arc);
            Point3D fa = pointOnRing(centre, a, radx, rady, z, upright);
            Point3D ba = pointOnRing(centre, a, radx, rady, -z, upright);
            Point3D bb = pointOnRing(centre, b, radx, rady, -z, upright);
            Point3D fb = pointOnRing(centre, b, radx, rady, z, upright);
            // Steps whose two ends land on the same point add no outline points and no strip.
            if (!fa.equals(fb)) {
                front.add(fa);
                back.add(ba);
                // The closing end point is added only when the outline does not wrap onto its own
                // start.
                if (ring == false  && i == segments - 1) {
                    front.add(fb);
                    back.add(bb);
                }

                if (z > 0) {
                    // The start angle is appended so each strip id is distinct.
                    Path segment = new Path(id + '\0' + strings[1] + a, bb, fb, fa, ba, style);
                    segment.getStyle().getAttributes().clear(0);
                    segment.getStyle().getAttributes().clear(2);
                    // End segments may need subdividing against the adjoining corner faces
                    if (i == 0 && (min + order)%360 > 70) {
                        segment.getStyle().getAttributes().set(2);
                    } else if (i == segments - 1 && (max + order)%360 < 270) {
                        segment.getStyle().getAttributes().set(0);
                    }
                    add(segment);
                }
            }
        }
        if (inner == 0) {
            if (ring == false) {
                front.add(middle);
                back.add(bmiddle);
            }
        } else {
            // The inner edge runs from max back to min, so the outer and inner points form one
            // closed outline.
            for (int i=0;i<segments;i++) {
                double a = max - i * arc;
                double b = Math.max(min, a - arc);
                Point3D fa = pointOnRing(centre, a, radx * inner, rady * inner, z, upright);
                Point3D ba = pointOnRing(centre, a, radx * inner, rady * inner, -z, upright);
                Point3D bb = pointOnRing(centre, b, radx * inner, rady * inner, -z, upright);
                Point3D fb = pointOnRing(centre, b, radx * inner, rady * inner, z, upright);
                if (!fa.equals(fb)) {
                    front.add(fa);
                    back.add(ba);
                    if (ring == false  && i == segments - 1) {
                        front.add(fb);
                        back.add(bb);
                    }

                    if (z > 0) {
                        Path segment = new Path(id + '\0' + strings[3] + a, bb, fb, fa, ba, style);
                        segment.getStyle().getAttributes().clear(0);
                        segment.getStyle().getAttributes().clear(2);
                        // Inner strips are flagged by position alone, without order; as the walk
                        // is reversed, the last step lies at min.
                        if (i == segments - 1) {
                            segment.getStyle().getAttributes().set(0);
                        } else if (i == 0) {
                            segment.getStyle().getAttributes().set(2);
                        }
                        add(segment);
                    }
                }
            }
        }

        Point3D[] outline = new Point3D[front.size()];
        front.toArray(outline);
        Style frontStyle = new Style(style);
        // With a gradient paint the front face takes its second colour and the back face its
        // first.
        if (frontStyle.getPaint() instanceof GradientPaint) {
            frontStyle.setColor( ((GradientPaint)style.getPaint()).getColor2());
        }
        Path frontFace = new Path(id + '\0' + strings[4], outline, frontStyle);
        frontFace.getStyle().getAttributes().setAll();
        // For a full ring the outline crosses between the outer and inner edges at a seam, and the
        // two bits cleared here are the last one and the one before the midpoint.
        if (inner != 0 && ((max-min) % 360) == 0) {
            frontFace.getStyle().getAttributes().clear( frontFace.getStyle().getAttributes().size() - 1);
            frontFace.getStyle().getAttributes().clear( frontFace.getStyle().getAttributes().size() / 2 - 1);
        }
        add(frontFace);

        if (z>0) {
            // back received an add for every add to front, so the array sized from front fits it
            // exactly.
            back.toArray(outline);
            Style backStyle = new Style(style);
            if (backStyle.getPaint() instanceof GradientPaint) {
                backStyle.setColor( ((GradientPaint)style.getPaint()).getColor1());
            }
            Path backFace = new Path(id + '\0' + strings[0], outline, backStyle);
            backFace.getStyle().getAttributes().setAll();
            add(backFace);

            // This changes the caller's Style object, not a copy, before the caps are built from
            // it.
            style.setLineDash(null);
            if (!ring) {
                if ((min + order) % 360 > 70) {
                    Point3D aa = pointOnRing(centre, min, radx, rady, z, upright);
                    Point3D da = pointOnRing(centre, min, radx, rady, -z, upright);
                    Point3D ca, db;
                    if (inner == 0) {
                        ca = middle;
                        db = bmiddle;
                    } else {
                        ca = pointOnRing(centre, min, radx * inner, rady * inner, z, upright);
                        db = pointOnRing(centre, min, radx * inner, rady * inner, -z, upright);
                    }
                    Path corner = new Path(id + '\0' + strings[5], aa, ca, db, da, style);
                    corner.getStyle().getAttributes().setAll();
                    add(corner);
                }
                if ((max + order) % 360 < 270) {
                    Point3D aa = pointOnRing(centre, max, radx, rady, z, upright);
                    Point3D da = pointOnRing(centre, max, radx, rady, -z, upright);
                    Point3D ca, db;
                    if (inner == 0) {
                        ca = middle;
                        db = bmiddle;
                    } else {
                        ca = pointOnRing(centre, max, radx * inner, rady * inner, z, upright);
                        db = pointOnRing(centre, max, radx * inner, rady * inner, -z, upright);
                    }
                    // The points are listed in the opposite order to the cap at min.
                    Path corner = new Path(id + '\0' + strings[2], ca, aa, da, db, style);
                    corner.getStyle().getAttributes().setAll();
                    add(corner);
                }
            }
        }
    }

    /**
     * With rad 0, as the constructor uses it, this gives the point on the slice axis at depth z.
     */
    static Point3D pointAt(Point3D centre, double angle, double rad, double z, boolean upright) {
        return pointOnRing(centre, angle, rad, rad, z, upright);
    }

    /**
     * Angle 0 gives an offset of +rady on the second axis and none on the first; angle 90 gives
     * +radx and none on the second. When upright the depth goes on the y axis and the circle lies
     * in the x-z plane.
     */
    static Point3D pointOnRing(Point3D centre, double angle, double radx, double rady, double z, boolean upright) {
        if (upright) {
            return new Point3D(centre.getXCoord() + sineOfDegrees(angle) * radx, centre.getYCoord() + z, centre.getZCoord() - negCosine(angle) * rady);
        } else {
            return new Point3D(centre.getXCoord() + sineOfDegrees(angle) * radx, centre.getYCoord() - negCosine(angle) * rady, centre.getZCoord() - z);
        }
    }

    static double negCosine(double deg) {
        return -Math.cos(deg /180 * Math.PI);
    }

    static double sineOfDegrees(double deg) {
        return Math.sin(deg /180 * Math.PI);
    }

    /**
     * Results: (0,1) gives 270, (1,0) gives 180, (0,-1) gives 90, (-1,0) gives 0, and (0,0) falls
     * into the y == 0 branch and gives 180.
     */
    static double headingOf(double x, double y) {
        double t;
        // Testing y for zero first avoids dividing by zero in x/y.
        if (y ==0) {
            t = Math.PI/2 * (x < 0 ? -1 : 1);
        } else {
            t = Math.atan(x/y) + (y < 0 ? Math.PI : 0);
        }
        // t lies between -90 and 270 degrees, so 630 minus it lies between 360 and 720 and the
        // modulo returns a value from 0 up to 360.
        return (630 - t * 180 / Math.PI) % 360;
    }

    static {
        Object[] d = new Object[] {
            decodeChars(""),
            decodeChars(""),
            decodeChars(""),
            decodeChars(""),
            decodeChars(""),
            decodeChars(""),
        };
        strings = new String[d.length];
        for (int i=0;i<d.length;i++) {
            strings[i] = decodeString((char[])d[i]);
        }
    }

    /**
     * Only a one-character input is XORed with 0x48 here; longer inputs pass through unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x48;
        }
        return c;
    }

    private static String decodeString(char[] c) {
        for (int i=0, l=c.length;i<l;i++) {
            // The XOR key cycles through five values by position, so characters 0 and 5 use the
            // same key.
            c[i] ^= i % 5 == 0 ? 0x59 : i % 5 == 1 ? 0x1b : i % 5 == 2 ? 0x76 : i % 5 == 3 ? 0x7f : 0x48;
        }
        // Interning makes equal results share one String instance.
        return new String(c).intern();
    }
}
