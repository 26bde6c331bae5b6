package org.galteza.graph2;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class NumericAxis extends Axis {
  private NumberFormat formatter;
  private final int targetSteps;
  private boolean stretchEnds, integerSteps;

  private static final double[] NICE_STEPS = new double[] { 0, 1, 2, 5, 5, 5, 5, 5, 10, 10, 10 };
  
  static NumberFormat createIntegerFormat() {
    NumberFormat fmt = NumberFormat.getInstance();
    fmt.setMaximumFractionDigits(0);
    if (fmt instanceof DecimalFormat)
      ((DecimalFormat)fmt).setDecimalSeparatorAlwaysShown(false);
    fmt.setParseIntegerOnly(true);
    return fmt;
  }

  /*
   * Create a NumericAxis where each step is rounded to the nearest integer.
   */
  public static final NumericAxis getIntegerAxis() {
    return new NumericAxis(createIntegerFormat());
  }
  
  /*
   * Create a NumericAxis where each step is not an integer.
   */
  public static final NumericAxis getFloatingPointAxis() {
    return new NumericAxis(NumberFormat.getNumberInstance());
  }

  public static final NumericAxis getCurrencyAxis(Locale l) {
    return new NumericAxis(NumberFormat.getCurrencyInstance(l==null ? Locale.getDefault() : l));
  }
  
  /*
   * Create a default NumericAxis with a given formatter
   */
  public NumericAxis(NumberFormat f) {
    this(f, DENSITY_NORMAL);
  }

  /**
   * Construct a NumericAxis with a given formatter and target number of steps
   */
  public NumericAxis(NumberFormat format, int targetSteps) {
    setFormatter(format);
    this.targetSteps = targetSteps;
    stretchEnds = true;
  }

  /**
   * Set the NumberFormat used by this NumericAxis
   */
  void setFormatter(NumberFormat format) {
    this.formatter = format;
    this.integerSteps = (format==null ? false : format(1).equals(format(1.4)));
    
  }

  /*
   * True if steps are guaranteed to be whole numbers (i.e. if integer steps are encouraged)
   */
  boolean isIntegerSteps() {
    return integerSteps;
  }

  public String format(double d) {
    if (d==-0)
      d = 0; // ask Java to explain its logic for a way to avoid this
    synchronized(formatter) {
      return formatter.format(d);
    }
  }

  public void setStretchEnds(boolean stretch) {
    stretchEnds = stretch;
  }
  
  public double[] steps(double min, double max) {
    double step = niceStep(min,max);
    if (integerSteps)
      step = Math.ceil(step); // Deal with rounding errors
    double[] ds;
    if (step==0)
      ds = new double[] { min };
    else {
      double st = Math.floor(min/step) * step;
      double en = Math.ceil(max/step) * step;
      if (!stretchEnds) {
        if ((st + step - min) < (min - st)) // Is it more than half a step in?
          st += step;
        if ((max - en + step) < (en - max))
          en -= step;
      }
      ds = new double[(int)Math.floor((en + (step/5) - st) / step) + 1];
      for (int i=0;i<ds.length;i++) {
        ds[i] = st + (step*i);
        if (integerSteps)
          ds[i] = Math.floor(ds[i]); // Deal with rounding errors
      }
      if (!stretchEnds) { // Fix first & last steps, which might have been adjusted
        ds[0] = min;
        ds[ds.length-1] = max;
      }
    }
    return ds;
  }

  private double niceStep(double min, double max) {
    double diff = Math.abs(max - min);
    if (diff==0)
      return 0;
    double step = (diff/(double)targetSteps);
    double mul = 1;
    while(step<1) { // Normalize to 1
      step*=10;
      mul*=10;
    }
    while(step>10) {
      step/=10;
      mul/=10;
    }
    step = Math.round(step);
    return NICE_STEPS[(int)step]/mul;
  }
}
