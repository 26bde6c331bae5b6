package org.galteza.graph2;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.galteza.util.AffineTransform3D;

/**
 * Draw a "Dial", a circular graph laid out like the face of a dial,
 * to which segments, needles, labels and tick marks can be added.
 * Angles are given in degrees.
 */
public class DialGraph extends Graph {

    private static final Style defaultStyle = new Style(Color.BLACK);

    private double sliceSize;
    private int nameCounter;
    private List items = new ArrayList();
    private double zOrder;

    /**
     * Specify that there should <b>not</b> be an arrow at the end of the needle */
    public static final int ARROW_NONE = 0;
    /**
     * Specify that the needle end should be formed into a small arrow shape (size=2) */
    public static final int ARROW_SMALL = 20;
    /**
     * Specify that the needle end should be formed into a medium arrow shape (size=3) */
    public static final int ARROW_MEDIUM = 30;
    /**
     * Specify that the needle end should be formed into a large arrow shape (size=4) */
    public static final int ARROW_LARGE = 40;

    /**
     * Create a new DialGraph with a fixed aspect ratio.
     */
    public DialGraph() {
        setSliceSize(2.0);
        setFixedAspectRatio(true);
    }
    
    // Graph methods

    void attachKey(Key key) { }

    void layout(Output output) {
        Iterator i = items.iterator();
        while(i.hasNext()) {
            canvas.add((Drawable)i.next());
        }
    }

    /**
     * Add a segment that represents an angular range with particular starting and ending degrees
     * and a particular Style. Angles are normalized to the range 0 to 360.
     * @param startAngle the angle, in degrees, on which the segment to be drawn starts
     * @param endAngle the angle, in degrees, on which the segment ends
     * @param innerRadius start point along the Radial axis
     * @param outerRadius end point along the Radial axis
     * @param style what the segment should look like
     * @throws IllegalArgumentException if either <code>innerRadius</code> or <code>outerRadius</code> are below zero
     */
    public void addSegment(double startAngle, double endAngle,
            double innerRadius, double outerRadius, Style style) {
        if(innerRadius<0 || outerRadius<0) {
            throw new IllegalArgumentException(strings2[1]);
        } else if(outerRadius < innerRadius) {
            double temp = innerRadius;
            innerRadius = outerRadius;
            outerRadius = temp;
        }
        double start = ((startAngle%360)+360)%360;
        double end = ((endAngle%360)+360)%360;
        Angles angles = new Angles(strings2[2] + (nameCounter++), 
            new Point3D(0,0,--zOrder), outerRadius, outerRadius, 0, style, start, end, sliceSize, false, innerRadius, 0);
        items.add(angles);
    }
    
    /**
     * Add a Needle to this DialGraph that points in the direction specified. The needle is
     * defined by the angle to draw it upon, and the radius and width at its base, middle and tip.
     * @param angle the angle, in degrees, at which to display the Needle
     * @param baseRadius the radius at which the needle starts
     * @param baseWidth the width of the base of the needle, at the baseRadius
     * @param midRadius the radius at which midWidth is measured, or <code>Double.NaN</code> for no middle point. If equal to baseRadius, no middle point is used.
     * @param midWidth the width of the middle of the needle, or <code>Double.NaN</code> for no middle point.
     * @param tipRadius the radius at which the tip of the needle is drawn
     * @param tipWidth the width of the tip of the needle
     * @param style the style of the needle
     * @param arrowSize The size of the arrowhead to be displayed, or zero for no arrowhead - one of the ARROW_ constants.
     * @throws IllegalArgumentException if midRadius is not between baseRadius and tipRadius, or baseRadius is greater than tipRadius
     */
    public void addNeedle(double angle, double baseRadius, double baseWidth, double midRadius, double midWidth,
                    double tipRadius, double tipWidth, Style style, int arrowSize) {
        if(midRadius==midRadius && midRadius < baseRadius) {
            throw new IllegalArgumentException(strings2[6]);
        } else if(midRadius==midRadius && midRadius > tipRadius) {
            throw new IllegalArgumentException(strings2[5]);
        } else if(midRadius == baseRadius) {
            midRadius = Double.NaN;
        }
        if(baseRadius > tipRadius) {
            throw new IllegalArgumentException(strings2[3]);
        }
        double normalizedAngle = (angle%360+360)%360;
        --zOrder;
        List points = new ArrayList();
        points.add(new Point3D(baseWidth/-2.0, baseRadius, zOrder));
        if(midRadius==midRadius && midWidth==midWidth) {
            points.add(new Point3D(midWidth/-2.0, midRadius, zOrder));
        }
        points.add(new Point3D(tipWidth/-2.0, tipRadius, zOrder));
        if(arrowSize != 0) {
            double as = arrowSize / 10;
            points.add(new Point3D(as * -2.0, tipRadius, zOrder));
            points.add(new Point3D(0.0, tipRadius + Math.sin(Math.PI/3) * 4.0 * as, zOrder));
            points.add(new Point3D(as * 2.0, tipRadius, zOrder));
        }
        if(tipWidth != 0) {
            points.add(new Point3D(tipWidth/2.0, tipRadius, zOrder));
        }
        if(midRadius==midRadius && midWidth==midWidth) {
            points.add(new Point3D(midWidth/2.0, midRadius, zOrder));
        }
        if(baseWidth != 0) {
            points.add(new Point3D(baseWidth/2.0, baseRadius, zOrder));
        }
        Path path = new Path(strings2[4] + (nameCounter++), 
            (Point3D[])points.toArray(new Point3D[0]), style);
        path.transform(AffineTransform3D.getZRotationInstance(normalizedAngle/180*Math.PI));
        items.add(path);
    }

    /**
     * Set the size of each of the straight slices from which curves are
     * approximated. The value is clamped to between 0.5 and 5.
     */
    public void setSliceSize(double sliceSize) {
        this.sliceSize = Math.max(Math.min(sliceSize,5),0.5);
    }
    
    /**
     * Add a marker to appear on the graph at the angle and radius specified.
     * Common uses for this method are for adding a label.
     * @param marker the marker, which is typically a Text.
     * @param angle the angle, in degrees, at which to display the marker
     * @param radius the radius at which to display the marker
     */
    public void addLabel(AbstractMarker marker, double angle, double radius) {
        marker.setPositionAndTarget(Angles.pointAt(new Point3D(0,0,0), angle, radius, 0, false),null);
        items.add(marker);
    }

    /**
     * Add a set of evenly spaced numeric labels around the dial.
     * @param from the angle, in degrees, at which to display the first label
     * @param to the angle, in degrees, at which to display the last label
     * @param jump the distance in degrees between each label in this collection
     * @param radius the distance from the center at which the labels are placed.
     * @param rotate if set, the labels are rotated to match their angle. If not set,
     * the alignment of each label is chosen from its angle.
     * @param style the style to apply to all created labels
     * @param numberFormat a NumberFormat object to apply to the numbers being displayed, or null for a default
     * @param bottom the number to display at the "from" end
     * @param top the number to display at the "to" end
     * @throws IllegalArgumentException if <code>jump</code> is zero or does not go from <code>from</code> towards <code>to</code>
     */
    public void addLabels(double from, double to, double jump, double radius, boolean rotate, TextStyle style, NumberFormat numberFormat, double bottom, double top) {
        if(jump==0 || (to-from)/jump <= 0) {
            throw new IllegalArgumentException(strings2[0]);
        }
        if(numberFormat==null) {
            numberFormat = new DecimalFormat("");
        }
        while(to-from>360) {
            to-=360;
        }
        while(from-to > 360) {
            to+=360;
        }
        int tickmax = (int)Math.round((to-from)/jump);
        double step = (top-bottom)/((to-from)/jump);
        for(int i=0;i<=tickmax;i++) {
            double a = ((from + i * jump)%360 + 360)%360;
            // Alignment flags for the label, chosen by its angle
            int align;
            if(rotate) {
                style.setRotate(a);
                align = 4224;
            } else if(a<22 || a>=338) {
                align = 4224;
            } else if(a<67) {
                align = 1152;
            } else if(a<112) {
                align = 1280;
            } else if(a<157) {
                align = 1088;
            } else if(a<202) {
                align = 4160;
            } else if(a<247) {
                align = 2112;
            } else if(a<292) {
                align = 2304;
            } else {
                align = 2176;
            }
            Text text = new Text(numberFormat.format(bottom+i*step),style);
            text.setAlignment(align);
            addLabel(text, a, radius);
        }
    }
    
    /**
     * Add a tick mark at a particular angle and radius
     * @param angle the angle in degrees at which to render the tick
     * @param radius1	the interior radius of the tick mark, relative to this DialGraph
     * @param radius2	the exterior radius of the tick mark, relative to this DialGraph
     * @param style		how to render the tick mark, though if it's null black will suffice
     */
    public void addTick(double angle, double radius1, double radius2, Style style) {
        if(style==null) {
            style = defaultStyle;
        }
        Point3D p = new Point3D(0,0,--zOrder);
        p = Angles.pointAt(p, angle, radius1, 0, false);
        Point3D q = new Point3D(0,0,zOrder);
        q = Angles.pointAt(q, angle, radius2, 0, false);
        Path tick = new Path(strings2[7] + (nameCounter++), p, q, style);
        items.add(tick);
    }
    
    /**
     * Add a related set of ticks at a particular angle interval.
     * @param from the angle, in degrees, at which the ticks start
     * @param to the angle, in degrees, at which the ticks end
     * @param jump the distance in degrees between each tick in this collection
     * @param radius1 the interior radius of the tick marks
     * @param radius2 the exterior radius of the tick marks
     * @param style optionally, a Style to define the look of the tick
     */
    public void addTicks(double from, double to, double jump, double radius1, double radius2, Style style) {
        int tickmax = (int)Math.round((to-from)/jump);
        for(int i=0;i<=tickmax;i++) {
            addTick(from+i*jump, radius1, radius2, style);
        }
    }

	private static char[] toChars(String key) {
		char[] pub = key.toCharArray();
		if (pub.length == 1) {
			pub[0] ^= 0x5f;
		}
		return pub;
	}

	private static String decode(char[] He) {
		int HIS = He.length;
		for (int he = 0; HIS > he; HIS = HIS, he++) {
			char is = He[he];
			int MENTIONED = 0;
			switch(he % 5) {
				case 0:
                    MENTIONED = 123;
                    break;
				case 1:
                    MENTIONED = 16;
                    break;
				case 2:
                    MENTIONED = 92;
                    break;
				case 3:
                    MENTIONED = 102;
                    break;
				default:
                    MENTIONED = 95;
            }
            He[he] = (char) (is ^ MENTIONED);
		}
		return new String(He).intern();
	}

	private static String[] strings2 = {
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
	};
}
