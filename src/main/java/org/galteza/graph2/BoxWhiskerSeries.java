package org.galteza.graph2;

/**
 * A Series of data drawn as a Box and Whisker chart. Each call of {@link #set}
 * adds a single box-and-whiskers, drawn from the lowest point, lower serif,
 * lower quartile, median, upper quartile, upper serif and highest point.
 * @see BarAxis
 */
public class BoxWhiskerSeries extends GeneralBarSeries {

	private double waistWidth;
	private double serifWidth;
	private double whiskerWidth;
	private double shoulderWidth;

	/**
	 * Construct a BoxWhiskerSeries
	 */
	public BoxWhiskerSeries(String name) {
		super(name);
		setBarWidth(0.75d);
	}

	/**
	 * Add a box-and-whisker to the series, with the serifs placed at the quartiles
	 */
	public void set(String x, double y1, double y2, double y3, double y4, double y5) {
		set(x,y1,y2,y2,y3,y4,y4,y5);
	}

	/**
	 * Add a box-and-whisker to the series, also specifying the median and quartiles.
	 * The values must be in ascending order, and either all or none of them may be NaN.
	 * @param x the label of the box
	 * @param lowest the y value of the "lowest point" whisker
	 * @param lowerserif the lower serif, ie. top of the bottom whisker
	 * @param lowerquartile the lower quartile
	 * @param median the median or mean. BoxWhiskerSeries makes no differentiation 
	 *               between median and mean when plotting.
	 * @param upperquartile the upper quartile
	 * @param upperserif the upper serif, ie. bottom of the top whisker
	 * @param highest the y value of the "highest point" whisker
	 */
	public void set(String x, double lowest, double lowerserif, double lowerquartile, double median, double upperquartile, double upperserif, double highest) {
		if (Double.isNaN(lowest*lowerserif*lowerquartile*median*upperquartile*upperserif*highest)) {
			if (lowest==lowest || lowerserif==lowerserif || lowerquartile==lowerquartile || median==median ||
                upperquartile==upperquartile || upperserif==upperserif || highest==highest) {
				throw new IllegalArgumentException(s[1]);
			}
		} else if (upperserif>highest || upperquartile>upperserif || median>upperquartile || lowerquartile>median || lowerserif>lowerquartile || lowest>lowerserif) {
			throw new IllegalArgumentException(s[0]);
		}
		setValues(x, new double[] {lowest, lowerserif, lowerquartile, median, upperquartile, upperserif, highest});
	}

	public void setWaistWidth(double waistwidth) {
		if (waistwidth<0 || waistwidth>1) {
			throw new IllegalArgumentException(""+waistwidth);
		}
		this.waistWidth = waistwidth;
	}

	public void setShoulderWidth(double shoulderwidth) {
		if (shoulderwidth<0 || shoulderwidth>1) {
			throw new IllegalArgumentException(""+shoulderwidth);
		}
		this.shoulderWidth = shoulderwidth;
	}

	public void setWhiskerWidth(double whiskerwidth) {
		if (whiskerwidth<0 || whiskerwidth>1) {
			throw new IllegalArgumentException(""+whiskerwidth);
		}
		this.whiskerWidth = whiskerwidth;
	}

	public void setSerifWidth(double serifwidth) {
		if (serifwidth<0 || serifwidth>1) {
			throw new IllegalArgumentException(""+serifwidth);
		}
		this.serifWidth = serifwidth;
	}

	protected void drawBox(PrimitiveList pl, double x, double w, double offset, AxisScale xscale, AxisScale yscale, double gap, String label, double[] point, Style style) {
		if (point[0]==point[0]) {

			Point3D[] p;
			if (waistWidth==0d) { waistWidth=barwidth; }
			if (shoulderWidth==0d) { shoulderWidth=barwidth; }

			double halfbarD = (w*barwidth)/2d;
			double halfwaist = (w*waistWidth)/2d;
			double halfshoulder = (w*shoulderWidth)/2d;
			double halfserif = (w*serifWidth)/2d;
			double halfwhisker = (w*whiskerWidth)/2d;
			Style st = new Style(style.getBorderColor()==null ? style.getPaint() : style.getBorderColor());
			st.setLineThickness(style.getLineThickness());
			st.lock();

			// Draw upper whisker and its serif
			if (point[5]!=point[6]) {
				drawSegments(pl,halfwhisker,halfserif,x,point[5],point[6],label,s[7],style,st,offset,xscale,yscale);
			}

			// Draw lower whisker and its serif
			if (point[0]!=point[1]) {
				drawSegments(pl,halfwhisker,halfserif,x,point[1],point[0],label,s[4],style,st,offset,xscale,yscale);
			}

			// Draw the path for the lower half of the box, from the lower serif to the median
			p = new Point3D[6];
			p[0] = new Point3D(xscale.scale(x-halfbarD),yscale.scale(point[1]),offset);
			p[1] = new Point3D(xscale.scale(x-halfshoulder),yscale.scale(point[2]),offset);
			p[2] = new Point3D(xscale.scale(x-halfwaist),yscale.scale(point[3]),offset);
			p[3] = new Point3D(xscale.scale(x+halfwaist),yscale.scale(point[3]),offset);
			p[4] = new Point3D(xscale.scale(x+halfshoulder),yscale.scale(point[2]),offset);
			p[5] = new Point3D(xscale.scale(x+halfbarD),yscale.scale(point[1]),offset);
			pl.add(new Path(s[3]+label+'\0'+s[5],p,style));

			// Draw the path for the upper half of the box, from the median to the upper serif
			p[0] = new Point3D(xscale.scale(x-halfwaist),yscale.scale(point[3]),offset);
			p[1] = new Point3D(xscale.scale(x-halfshoulder),yscale.scale(point[4]),offset);
			p[2] = new Point3D(xscale.scale(x-halfbarD),yscale.scale(point[5]),offset);
			p[3] = new Point3D(xscale.scale(x+halfbarD),yscale.scale(point[5]),offset);
			p[4] = new Point3D(xscale.scale(x+halfshoulder),yscale.scale(point[4]),offset);
			p[5] = new Point3D(xscale.scale(x+halfwaist),yscale.scale(point[3]),offset);
			pl.add(new Path(s[3]+label+'\0'+s[6],p,style));

		}
	}

	private void drawSegments(PrimitiveList pl, double halfwhisker, double halfserif, double x, double point1, double point2, String label, String qlabel, Style main, Style st, double offset, AxisScale xscale, AxisScale yscale) {
		// Draw the line for the whisker
		Point3D p = new Point3D(xscale.scale(x-halfwhisker),yscale.scale(Math.min(point1,point2)),offset);
		Point3D p2 = new Point3D(xscale.scale(x-halfwhisker),yscale.scale(Math.max(point1,point2)),offset);
		if (halfwhisker==0) {
			// With no whisker, simplify the shape
			pl.add(new Path(s[3]+label+'\0'+qlabel,p,p2,st));
		} else {
			Point3D p3 = new Point3D(xscale.scale(x+halfwhisker),yscale.scale(Math.max(point1,point2)),offset);
			Point3D p4 = new Point3D(xscale.scale(x+halfwhisker),yscale.scale(Math.min(point1,point2)),offset);
			pl.add(new Path(s[3]+label+'\0'+qlabel,p,p2,p3,p4,main));
		}

		// Draw the line for the top and serif
		if (serifWidth!=0) {
			Point3D p3 = new Point3D(xscale.scale(x-halfserif),yscale.scale(point2),offset);
			Point3D p4 = new Point3D(xscale.scale(x+halfserif),yscale.scale(point2),offset);
			pl.add(new Path(s[3]+label+'\0'+qlabel+s[2],p3,p4,st));
		}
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
			chars[0] ^= 0x27;
		}
		return chars;
	}

	// Undoes the XOR masking of the string constants
	private static String decode(char[] chars) {
		for (int i=0; i<chars.length; i++) {
			int key;
			switch (i%5) {
				case 0: key = 22; break;
				case 1: key = 92; break;
				case 2: key = 74; break;
				case 3: key = 44; break;
				default: key = 39; break;
			}
			chars[i] = (char)(chars[i]^key);
		}
		return new String(chars).intern();
	}
}
