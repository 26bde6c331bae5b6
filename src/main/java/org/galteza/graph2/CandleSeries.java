package org.galteza.graph2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.galteza.util.OrderedMap;

/**
 * A candlestick plot. CandleSeries shows a series of data each with four
 * values - open, close, high and low.
 */
public class CandleSeries extends Series {

	private HashMap/*Double:Style*/ styles;
	private OrderedMap/*Double:double[4]*/ points;
	private static final DateFormat dateFormat;
	private double barWidth;
	private double minX = Double.POSITIVE_INFINITY;
	private double maxX = Double.NEGATIVE_INFINITY;
	private double minY = Double.POSITIVE_INFINITY;
	private double maxY = Double.NEGATIVE_INFINITY;

	static {
		dateFormat = new SimpleDateFormat(decode(toChars("")));
	}

	public CandleSeries(String name) {
		super(name);
		this.points = new OrderedMap();
		this.styles = new HashMap();
		setBarWidth(0.75);
	}

	/**
	 * Add a new value to the series.
	 * @param x the Date to create the datapoint on
	 * @param open the opening value
	 * @param close the closing value
	 * @param low the low value. Must be less than or equal to the open, close, or high values
	 * @param high the high value. Must be more than or equal to the open, close, or low values
	 */
	public void set(Date x, double open, double close, double low, double high) {
		if (open<low || close<low || high<low) {
			throw new IllegalArgumentException(s[7]);
		} else if (open>high || close>high || low>high) {
			throw new IllegalArgumentException(s[6]);
		}
		double d = DateAxis.toDouble(x);
		if (open!=(int)open || close!=(int)close || low!=(int)low || high!=(int)high) {
			setFloatingPointY();
		}
		if (d<minX) {
			minX = d;
		}
		if (d>maxX) {
			maxX = d;
		}
		double m = Math.min(Math.min(low,open), close);
		if (m<minY) {
			minY = m;
		}
		m = Math.max(Math.max(high, open), close);
		if (m>maxY) {
			maxY = m;
		}
		points.put(new Double(d),new double[]{low, high, open, close});
	}

	/**
	 * Set the style for the candle at a particular value. By default the Series style
	 * is used. The style is used for the candlebox; the wicks are drawn in the
	 * style's {@link Style#setBorderColor border color}
	 */
	public void setStyle(Date x, Style candleStyle) {
		double d = DateAxis.toDouble(x);
		styles.put(new Double(d), candleStyle);
	}

	/**
	 * Set the width of the bars on the Series. The unit of measurement
	 * is fractions of a day, ie. 0.75 represents 3 quarters of a day
	 */
	public void setBarWidth(double width) {
		if (width<=0 || width>1) {
			throw new IllegalArgumentException(s[0]+width+s[1]);
		}
		barWidth = width * 86400d;
	}

	double getMaxX() { return Math.max(super.getMaxX(), maxX); }
	double getMinX() { return Math.min(super.getMinX(), minX); }
	double getMaxY() { return Math.max(super.getMaxY(), maxY); }
	double getMinY() { return Math.min(super.getMinY(), minY); }
	double getPadding() { return 60d*60d*24d*0.1d; }

	void drawPoints(PrimitiveList pl, double offset, AxisScale xscale, AxisScale yscale) {
		Iterator it = points.entrySet().iterator();
		String label;
		while (it.hasNext()) {
			Map.Entry me = (Map.Entry)it.next();
			double d = ((Double)me.getKey()).doubleValue();
			double[] xy = (double[])me.getValue();
			label = getFullName();
			synchronized(dateFormat) {
				label += ""+dateFormat.format(DateAxis.toDate(d));
			}
			double low = xy[0];
			double bodyBottom = Math.min(xy[2], xy[3]);
			double bodyTop = Math.max(xy[2], xy[3]);
			double high = xy[1];
			boolean isFalling = xy[2]>xy[3];
			Style actualStyle = (Style)styles.get(new Double(d));
			if (actualStyle==null) {
				actualStyle = resolveStyle();
			}
			Style other = new Style(actualStyle);
			other.setColor(Style.ALT_BORDER);
			Style wtSt = new Style(actualStyle.getBorderColor());
			wtSt.lock();
			other.lock();
			
			if (bodyTop!=high) {
				Point3D p1 = new Point3D(xscale.scale(d),yscale.scale(high),offset);
				Point3D p2 = new Point3D(xscale.scale(d),yscale.scale(bodyTop),offset);
				pl.add(new Path(s[3]+label+'\0'+s[4], p1, p2, wtSt));
			}
			if (low!=bodyBottom) {
				Point3D p1 = new Point3D(xscale.scale(d),yscale.scale(low),offset);
				Point3D p2 = new Point3D(xscale.scale(d),yscale.scale(bodyBottom),offset);
				pl.add(new Path(s[3]+label+'\0'+s[2], p1, p2, wtSt));
			}
			Point3D p1 = new Point3D(xscale.scale(d-barWidth/2), yscale.scale(bodyBottom), offset);
			Point3D p2 = new Point3D(xscale.scale(d+barWidth/2), yscale.scale(bodyTop), offset);
			pl.add(new Rectangle2(s[3]+label+'\0'+s[5],p1,p2,isFalling?actualStyle:other));
		}
	}

	double getPadMinX() {
		return barWidth/2;
	}

	double getPadMaxX() {
		return barWidth/2;
	}
	private static String[] s = {
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars(""))
	};

	private static char[] toChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x14;
		}
		return chars;
	}

	// Undoes the XOR masking of the string constants
	private static String decode(char[] chars) {
		for (int i=0; i<chars.length; i++) {
			int key;
			switch (i%5) {
				case 0: key = 46; break;
				case 1: key = 86; break;
				case 2: key = 45; break;
				case 3: key = 9; break;
				default: key = 20; break;
			}
			chars[i] = (char)(chars[i]^key);
		}
		return new String(chars).intern();
	}
}
