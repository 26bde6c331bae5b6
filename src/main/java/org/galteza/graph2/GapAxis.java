package org.galteza.graph2;

import java.awt.Color;
import java.awt.Paint;

/**
 * <p>A special <code>Axis</code> that displays a "gap" in the axis <code>[minGap, maxGap]</code>,
 * leaving out the values inside that range.</p>
 *
 * <p>This <code>Axis</code> delegates to a real axis, which is passed to the constructor.</p>
 */
public class GapAxis extends AxisDelegate {

	private static final String[] messages = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

	private double minBoundary, maxBoundary, dividerSize;

    /**
     * Create a new <code>GapAxis</code>, delegated to a real <code>Axis</code>
     * @param delegate the underlying <code>Axis</code> to which to delegate
     * @param minGap the start of the hidden gap
     * @param maxGap the end of the hidden gap
     */
    public GapAxis(Axis delegate, double minGap, double maxGap) {
		super(delegate);
		this.maxBoundary = maxGap;
		this.minBoundary = minGap;
        setDividerSize(10);
    }

	double unscale(double value) {
		return (value <= minBoundary) ? value : value + (maxBoundary - minBoundary);
	}

    String scaleLabel(String name) {
        return "" + name + messages[2] + minBoundary + messages[3] + name + messages[0] + name + messages[1] + (maxBoundary - minBoundary);
    }

	double scale(double value) {
		if (value <= minBoundary) {
			return value;
		} else if (value < maxBoundary) {
			return minBoundary;
		} else {
			return value - (maxBoundary - minBoundary);
		}
    }

    /**
     * Set the size of the subdivisions drawn on the edges of the gap. If set to 0,
     * no subdivisions are drawn. Defaults to <code>10</code>.
     * @param d the height or width of any tick marks drawn on the edge of the gap, in points.
     * Valid values range from <code>0</code> to <code>50</code>
     */
    public void setDividerSize(int d) {
        if (d < 0 || d > 50) {
            throw new IllegalArgumentException(messages[7]);
        }
        this.dividerSize = d;
    }

    void layoutAxis(PrimitiveList facelist, Axis crossAxis, double axisDepth, double zexclude, double minorigin, double maxorigin, Output output, AxesGraph chart) {
        if (dividerSize > 0) {
            double position = getPosition();
            double oppositePosition = isZeroIntersection() ? 0 : 
                ((position == ZAXIS || position == BOTTOM || position == LEFT) ? crossAxis.getMinExtent() : crossAxis.getMaxExtent());
            oppositePosition = crossAxis.scale(oppositePosition);
            Style style = new Style((Paint)null);
            style.setBorderColor((Color)spinestyle.getPaint());
            style.lock();
        
            if (position == BOTTOM || position == TOP) {
                facelist.add(new Marker(messages[6], 
                            messages[5], dividerSize, new Point3D(scale(minBoundary), oppositePosition, axisDepth), style, new double[] { -.25, -.25, .25, .75 }
                            ));
            } else if (position == RIGHT || position == LEFT) {
                facelist.add(new Marker(messages[6],
                            messages[4], dividerSize, new Point3D(oppositePosition, scale(minBoundary), axisDepth), style, new double[] { -.5, -.75, .5, -.25 }
                            ));
            }
        }
        super.layoutAxis(facelist, crossAxis, axisDepth, zexclude, minorigin, maxorigin, output, chart);
	}

	double getMinExtent() {
		double n = super.getMinExtent();
		if (n > minBoundary && n < maxBoundary) {
			n = minBoundary;
        }
		return n;
	}

	double getMaxExtent() {
		double n = super.getMaxExtent();
		if (n > minBoundary && n < maxBoundary) {
			n = maxBoundary;
        }
		return n;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x2e;
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i=0,l=chars.length;i<l;i++) {
            char c = chars[i];
            switch(i % 5) {
                case 0: c ^= 119; break;
                case 1: c ^= 50; break;
                case 2: c ^= 73; break;
                case 3: c ^= 113; break;
                default: c ^= 46; break;
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }
}
