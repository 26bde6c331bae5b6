package org.galteza.graph2;

/**
 * A Series of data drawn as a Bar chart. Each value appears as a single bar
 * for each call of {@link #set(String,double)}.
 * @see BarAxis
 */

public class BarSeries extends GeneralBarSeries {


	/**
	 * Construct a BarSeries
	 */
	public BarSeries(String name) {
		super(name);
	}

	/**
	 * Add a bar with a base value of zero.
	 * @param x the X value at which to set the bar
	 * @param y the bar's height or depth 
	 */
	public void set(String x, double y) {
		set(x,0,y);
	}

	/**
	 * Add a bar with a non-zero base value.
	 * @param x the X value at which to set the bar
	 * @param base the base value for this bar (typically 0)
	 * @param barheight the bar's height or depth 
	 */
	public void set(String x, double base, double barheight) {
		super.set(x,base,barheight);
	}
}
