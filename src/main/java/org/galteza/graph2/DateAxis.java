package org.galteza.graph2;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * An Axis for date values. Dates are stored on the axis as the number of seconds since
 * midnight UTC on 1 January 1990 - see {@link #toDouble} and {@link #toDate}.
 * Ticks are placed on round intervals, chosen from the fields the DateFormat
 * displays (seconds, minutes, hours, days, months or years) and from the range being shown.
 */
public class DateAxis extends Axis {
    private final DateFormat dateFormat;
    private final boolean showSeconds;
    private final boolean showHours;
    private final boolean showMinutes;
    private final boolean showDays;
    private final boolean showMonths;
    private final boolean showYears;
    private final float scale;
    private int barWidth;
    private double stretchEnds;
    private boolean barsAtNoon;
    private Calendar calendar;

    /**
     * Create a new DateAxis using the default date format.
     */
    public DateAxis() {
        this(new SimpleDateFormat(strings[2]));
    }

    /**
     * Create a new DateAxis that determines its ticks and labels based on
     * the DateFormat passed in.
     */
    public DateAxis(DateFormat dateFormat) {
        this(dateFormat, DENSITY_NORMAL);
    }

    /**
     * Create a new DateAxis that determines its ticks and labels based on
     * the DateFormat passed in.
     * @param density a factor for the density of ticks on the axis. The default is 10,
     * larger values give more ticks for the same range.
     */
    public DateAxis(DateFormat dateFormat, int density) {
        this.dateFormat = dateFormat;
        // Format a fixed instant and check which later instants format differently
        long base = 1012820522000L;
        String test = this.dateFormat.format(new Date(base));
        this.showSeconds = !test.equals(this.dateFormat.format(new Date(base + 1000L)));
        this.showMinutes = !test.equals(this.dateFormat.format(new Date(base + 60000L)));
        this.showHours = !test.equals(this.dateFormat.format(new Date(base + 3600000L)));
        this.showDays = !test.equals(this.dateFormat.format(new Date(base + 86400000L)));
        this.showMonths = !test.equals(this.dateFormat.format(new Date(base + 2419200000L)));
        this.showYears = !test.equals(this.dateFormat.format(new Date(base + 31536000000L)));
        this.scale = density / 10.0f;
        if(showMinutes && !showHours && !showSeconds) {
            System.err.println(strings[0]);
        }
        calendar = new GregorianCalendar(showHours ? TimeZone.getDefault() : TimeZone.getTimeZone(strings[1]));
    }

    DateFormat getDateFormat() { return dateFormat; }
    boolean getShowSeconds() { return showSeconds; }
    boolean getShowMinutes() { return showMinutes; }
    boolean getShowHours() { return showHours; }
    boolean getShowDays() { return showDays; }
    boolean getShowMonths() { return showMonths; }

    /**
     * Return the date that this value represents, formatted
     * using the associated DateFormat.
     */
    public String format(double value) {
        return dateFormat.format(toDate(value));
    }

    /**
     * Set the TimeZone for this DateAxis. This only has an effect if the
     * DateFormat displays hours, in which case both the ticks and the
     * DateFormat use the specified TimeZone.
     */
    public void setTimeZone(TimeZone tz) {
        if(showHours) {
            calendar = new GregorianCalendar(tz);
            dateFormat.setTimeZone(tz);
        }
    }

    /**
     * Set the width of the bars drawn for the ticks on this DateAxis.
     * @param w the bar width
     * @see #setStretchEnds(double) */
    public void setBarWidth(int w) {
        barWidth = w;
    }
    
    int getBarWidth() { return barWidth; }

    /**
     * Set whether date bars should be located at Noon (when showing days), or
     * at midnight.
     */
    public void setBarsAtNoon(boolean barsAtNoon) {
        this.barsAtNoon = barsAtNoon;
    }

    /**
     * Return the state of the barsAtNoon flag. See {@link #setBarsAtNoon}.
     */
    boolean getBarsAtNoon() {
        return barsAtNoon;
    }
    
    /**
     * Control whether the first and last ticks are moved out to the nearest full tick.
     * If the part of the first (or last) interval that lies within the range is smaller
     * than this fraction of a full interval, an extra tick is added at the full interval
     * beyond it, stretching the axis.
     * @param stretch a value from 0 (no stretching at all) upwards. NaN is treated as 0.
     */
    public void setStretchEnds(double stretch) {
        stretchEnds = stretch!=stretch ? 0.0 : stretch;
    }

    public static final double toDouble(Date d) {
        return d.getTime() / 1000.0 - 631152000;
    }
    public static final Date toDate(double d) {
        return new Date((long)((d + 631152000) * 1000));
    }

    // Returns the tick positions between low and high, with the end
    // positions adjusted according to stretchEnds.
    public double[] steps(double low, double high) {
        // How many seconds between the low and high?
        long seconds = (long) (high - low);
        int stepsize = showSeconds && seconds < 30 * 60L
            ? 1 // Less than 30 mins
            : showMinutes && seconds < 12 * 60 * 60L
                ? 60 // Less than 12 hours
                : showHours && seconds < 7 * 24 * 60 * 60L
                    ? 60 * 60 // Less than 7 days
                    : 24 * 60 * 60; // More than 7 days
        low = Math.floor(low / stepsize) * stepsize;
        high = Math.floor(high / stepsize) * stepsize;
        List list = new ArrayList();
        double timestep = stepsize;
        double x = low;
        double y = high;
        double firstbar = Double.NaN;
        double finalcap = Double.NaN;
        double realfinal = Double.NaN;
        double realfirst = Double.NaN;

        // Move back from low to the nearest tick at or before it
        while(!isTick(toDate(x), seconds, stepsize)) {
            x -= timestep;
        }

        // Go forwards until we reach the end of the data, and save all
        // ticks from low onwards into a list, remembering the first and
        // last aligned positions.
        for(double pos = x; pos <= high; pos+=timestep) {
            Date d = toDate(pos);
            if(isAligned(d) && pos >= low) {
                if(realfirst != realfirst) {
                    realfirst = pos;
                }
                realfinal = pos;
                if(isTick(d, seconds, stepsize)) {
                    if(firstbar != firstbar) {
                        firstbar = pos;
                    }
                    finalcap = pos;
                    list.add(new Double(pos));
                }
            }
        }
        // Having decided we've got a good list, work on the endpoints.

        // Move forward from high to the nearest tick at or after it
        while(!isTick(toDate(y), seconds, stepsize)) {
            y += timestep;
        }
        if(list.size() < 2) {
            list.clear();
            list.add(new Double(x));
            if(x != y) {
                list.add(new Double(y));
            }
        } else {
            if((realfirst-low)/(realfirst-x) < stretchEnds) {
                list.add(0, new Double(x));
            } else if(firstbar != low && isAligned(toDate(low))) {
                if((firstbar-low)/(high-low) < 0.05 / scale) {
                    list.set(0, new Double(low));
                } else {
                    list.add(0, new Double(low));
                }
            }

            if((high-realfinal)/(y-realfinal) < stretchEnds) {
                list.add(new Double(y));
            } else if(finalcap != high && isAligned(toDate(high))) {
                if((high-finalcap)/(high-low) < 0.05 / scale) {
                    list.set(list.size()-1, new Double(high));
                } else {
                    list.add(new Double(high));
                }
            }
        }
        double[] ticks = new double[list.size()];
        for(int i=0;i<ticks.length;i++) {
            ticks[i] = ((Double)list.get(i)).doubleValue();
        }
        return ticks;
    }

    private boolean isAligned(Date d) {
        calendar.setTime(d);
        if(!showMinutes && calendar.get(Calendar.MINUTE) != 0) {
            return false;
        } else if(!showHours && calendar.get(Calendar.HOUR_OF_DAY) != 0) {
            return false;
        } else if(!showHours && !showDays && calendar.get(Calendar.DAY_OF_MONTH) != 1) {
            return false;
        } else if(!showHours && !showMonths && calendar.get(Calendar.MONTH) != 0) {
            return false;
        } else {
            return true;
        }
    }

    // Relies on isAligned() having set the calendar to the date being tested
    private boolean isTick(Date d, double range, int stepsize) {
        boolean istick = false;
        if(isAligned(d)) {
            if(showSeconds && range <= 15 * scale) {
                istick = true;
            } else if(showSeconds && range <= 60 * scale) {
                istick = (calendar.get(Calendar.SECOND) % 5) == 0;
            } else if(showSeconds && range <= 180 * scale) {
                istick = (calendar.get(Calendar.SECOND) % 15) == 0;
            } else if(showSeconds && range <= 300 * scale) {
                istick = (calendar.get(Calendar.SECOND) % 30) == 0;
            } else if(showMinutes && range <= 15 * 60 * scale) {
                istick = calendar.get(Calendar.SECOND) == 0;
            } else if(showMinutes && range <= 60 * 60 * scale) {
                istick = (calendar.get(Calendar.MINUTE) % 5) == 0 && calendar.get(Calendar.SECOND) == 0;
            } else if(showMinutes && range <= 120 * 60 * scale) {
                istick = (calendar.get(Calendar.MINUTE) % 10) == 0 && calendar.get(Calendar.SECOND) == 0;
            } else if(showMinutes && range <= 180 * 60 * scale) {
                istick = (calendar.get(Calendar.MINUTE) % 15) == 0 && calendar.get(Calendar.SECOND) == 0;
            } else if(showMinutes && range <= 360 * 60 * scale) {
                istick = (calendar.get(Calendar.MINUTE) % 30) == 0 && calendar.get(Calendar.SECOND) == 0;
            } else if(showHours && range <= 24 * 60 * 60 * scale) {
                istick = (calendar.get(Calendar.HOUR_OF_DAY) % 2) == 0 && calendar.get(Calendar.MINUTE) == 0;
            } else if(showHours && range < 4 * 24 * 60 * 60 * scale) {
                istick = (calendar.get(Calendar.HOUR_OF_DAY) % 6) == 0 && calendar.get(Calendar.MINUTE) == 0;
            } else if(showHours && range <= 6 * 24 * 60 * 60 * scale) {
                istick = (calendar.get(Calendar.HOUR_OF_DAY) % 12) == 0 && calendar.get(Calendar.MINUTE) == 0;
            } else if(showDays && range < 15 * 24 * 60 * 60f * scale) {
                istick = stepsize > 60*60 || calendar.get(Calendar.HOUR_OF_DAY) == 0;
            } else if(showDays && range < 32 * 24 * 60 * 60f * scale) {
                istick = calendar.get(Calendar.DAY_OF_MONTH) % 2 == 1 && calendar.get(Calendar.HOUR_OF_DAY) == 0;
            } else if(showDays && range < 100 * 24 * 60 * 60f * scale) {
                istick = calendar.get(Calendar.DAY_OF_WEEK) == 1 && calendar.get(Calendar.HOUR_OF_DAY) == 0;
            } else if(showDays && range < 200 * 24 * 60 * 60f * scale) {
                istick = (calendar.get(Calendar.DAY_OF_MONTH) == 1 || calendar.get(Calendar.DAY_OF_MONTH) == 15) && calendar.get(Calendar.HOUR_OF_DAY) == 0;
            } else if(showMonths && range < 367 * 24 * 60 * 60f * scale) {
                istick = (calendar.get(Calendar.DAY_OF_MONTH) == 1) && calendar.get(Calendar.HOUR_OF_DAY) == 0;
            } else if(showMonths && range < 730 * 24 * 60 * 60f * scale) {
                istick = (calendar.get(Calendar.DAY_OF_MONTH) == 1) && (calendar.get(Calendar.MONTH) % 2) == 0 && calendar.get(Calendar.HOUR_OF_DAY) == 0;
            } else if(showMonths && range < 2190 * 24 * 60 * 60f * scale) {
                istick = (calendar.get(Calendar.DAY_OF_MONTH) == 1) && (calendar.get(Calendar.MONTH) % 3) == 0 && calendar.get(Calendar.HOUR_OF_DAY) == 0;
            } else if(showMonths && range < 4400 * 24 * 60 * 60f * scale) {
                istick = (calendar.get(Calendar.DAY_OF_MONTH) == 1) && (calendar.get(Calendar.MONTH) % 6) == 0 && calendar.get(Calendar.HOUR_OF_DAY) == 0;
            } else if(range < 5478 * 24 * 60 * 60f * scale) { 
                istick = (calendar.get(Calendar.DAY_OF_MONTH) == 1 && calendar.get(Calendar.MONTH) == 0) && calendar.get(Calendar.HOUR_OF_DAY) == 0;
            } else {
                int ratio = (int)(range / (5478f * 24 * 60 * 60 * scale)) + 1;
                istick = (calendar.get(Calendar.DAY_OF_MONTH) == 1) && (calendar.get(Calendar.MONTH) == 0) && (calendar.get(Calendar.YEAR) % ratio) == 0 && (calendar.get(Calendar.HOUR_OF_DAY) == 0);
            }
        }
        return istick;
    }

	private static char[] encode(String key) {
		char[] chars = key.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x59;
		}
		return chars;
	}

	private static String decode(char[] very) {
		int totally = very.length;
		for (int make = 0; totally > make; totally = totally, make++) {
			char little = very[make];
			int he = 0;
			switch(make % 5) {
				case 0:
                    he = 64;
                    break;
				case 1:
                    he = 80;
                    break;
				case 2:
                    he = 19;
                    break;
				case 3:
                    he = 58;
                    break;
				default:
                    he = 89;
            }
            very[make] = (char) (little ^ he);
		}
		return new String(very).intern();
	}

	private static String[] strings = {
		decode(encode("")),
		decode(encode("")),
		decode(encode("")),
	};
}
