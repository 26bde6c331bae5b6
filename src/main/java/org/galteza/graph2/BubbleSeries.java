package org.galteza.graph2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.galteza.util.OrderedMap;

/**
 * A Series of data drawn as a Bubble plot - like a Scatter plot but the points
 * may be circular or elliptical, and of any size (see {@link #set(double,double,double)}).
 */

public class BubbleSeries extends Series {

	private Map/*<DoublePair,double[4]>*/ points;
	private Map/*<DoublePair:Style>*/ styles;
	private double minY = Double.POSITIVE_INFINITY;
	private double minX = Double.POSITIVE_INFINITY;
	private double maxX = Double.NEGATIVE_INFINITY;
	private double maxY = Double.NEGATIVE_INFINITY;
	private double bubbleScale;

	/**
	 * Construct a BubbleSeries
	 */
	public BubbleSeries(String name) {
		super(name);
		this.points = new OrderedMap();
		this.styles = new HashMap();
		this.bubbleScale = 1d;
	}

	/**
	 * Insert a new circular data point into the BubbleSeries
	 * @param x the X value at which to set the centre of the bubble
	 * @param y the Y value at which to set the centre of the bubble
	 * @param radius the bubble radius - must not be negative
	 */
	public void set(double x, double y, double radius) {
		set(x,y,radius,radius, 0,0);
	}

	/**
	 * Insert a new elliptical data point into the BubbleSeries
	 * @param x the X value at which to set the centre of the bubble
	 * @param y the Y value at which to set the centre of the bubble
	 * @param xRadius the bubble's X radius, must not be negative
	 * @param yRadius the bubble's Y radius, must not be negative
	 * @param xWhisker half the length of a horizontal whisker through the centre, or 0 for none. Must not be negative
	 * @param yWhisker half the length of a vertical whisker through the centre, or 0 for none. Must not be negative
	 */
	public void set(double x, double y, double xRadius, double yRadius, double xWhisker, double yWhisker) {
		if (xRadius<0 || yRadius<0 || xWhisker<0 || yWhisker<0) {
			throw new IllegalArgumentException(s[0]);
		}
		points.put(new DoublePair(x,y), new double[] { xRadius, yRadius, xWhisker, yWhisker });
		if (x+xRadius > maxX) { maxX = x+xRadius; }
		if (x-xRadius < minX) { minX = x-xRadius; }
		if (y+yRadius > maxY) { maxY = y+yRadius; }
		if (y-yRadius < minY) { minY = y-yRadius; }
		if (x+xWhisker > maxX) { maxX = x+xWhisker; }
		if (x-xWhisker < minX) { minX = x-xWhisker; }
		if (y+yWhisker > maxY) { maxY = y+yWhisker; }
		if (y-yWhisker < minY) { minY = y-yWhisker; }
	}

	/**
	 * Set the style for a given bubble. By default, the Series style will be used
	 * (eg. see {@link #setStyle})
	 * @param bubbleStyle the Style for this bubble. The whiskers are drawn using this
	 *  style's {@link Style#setBorderColor border color} and line dash.
	 */
	public void setStyle(double x, double y, Style bubbleStyle) {
		this.styles.put(new DoublePair(x,y), bubbleStyle);
	}

	double getMaxX() { return Math.max(super.getMaxX(), maxX); }
	double getMinX() { return Math.min(super.getMinX(), minX); }
	double getMaxY() { return Math.max(super.getMaxY(), maxY); }
	double getMinY() { return Math.min(super.getMinY(), minY); }
	double getPadding() { return (maxX-minX)*0.01d; }

	void drawPoints(PrimitiveList pl, double offset, AxisScale xscale, AxisScale yscale) {
		Iterator it = points.entrySet().iterator();
		double gap = 0d;
		String label = getFullName();
		while (it.hasNext()) {
			Map.Entry me = (Map.Entry)it.next();
			DoublePair dp = (DoublePair)me.getKey();
			double x = xscale.scale(dp.p1);
			double y = yscale.scale(dp.p2);
			double[] br = (double[])me.getValue();
			double xr = br[0];
			double yr = br[1];
			double xw = br[2];
			double yw = br[3];
			Style bubbleStyle = (Style)styles.get(dp);
			if (bubbleStyle==null) {
				bubbleStyle = resolveStyle();
			}
			Style wtSt = new Style(bubbleStyle.getBorderColor());
			wtSt.setLineDash(bubbleStyle.getLineDash());
			pl.add(new Angles(label, new Point3D(x,y,offset+gap/2), xr, yr, 0, bubbleStyle, 0, 360, bubbleScale, false, 0,0));
			if(xw!=0) {
				pl.add(new Path(label, new Point3D(x-xw,y,offset+gap/2), new Point3D(x+xw,y,offset+gap/2), wtSt));
			}
			if(yw!=0) {
				pl.add(new Path(label, new Point3D(x,y-yw,offset+gap/2), new Point3D(x,y+yw,offset+gap/2), wtSt));
			}
		}
	}

	void addLegendEntry(List keys, TextStyle keyStyle) {
		Marker mk = new Marker(s[1],keyStyle.getFontSize());
		mk.applyStyle(resolveStyle());
		keys.add(new Object[] { mk, new Text(getFullName(), keyStyle) });
	}
	private static String[] s = {
		decode(toChars("")),
		decode(toChars(""))
	};

	private static char[] toChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x30;
		}
		return chars;
	}

	// Undoes the XOR masking of the string constants
	private static String decode(char[] chars) {
		for (int i=0; i<chars.length; i++) {
			int key;
			switch (i%5) {
				case 0: key = 118; break;
				case 1: key = 66; break;
				case 2: key = 7; break;
				case 3: key = 75; break;
				default: key = 48; break;
			}
			chars[i] = (char)(chars[i]^key);
		}
		return new String(chars).intern();
	}
}
