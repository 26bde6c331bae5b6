package org.galteza.graph2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.Map;

abstract public class FunctionLineSeries extends AbstractLineSeries {

    private static final String[] messages = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };         

    private double cachedMinY = Double.NaN;
    private double cachedMaxY = Double.NaN;
    protected double minx, maxx;
    private boolean completed = false;
    private int steps;
    private LineSeries lineSeries;

    protected FunctionLineSeries(String name) {
        super(name);
        setSteps(0);
        minx = Double.POSITIVE_INFINITY;
        maxx = Double.NEGATIVE_INFINITY;
    }

    /**
     * Create a <code>FunctionLineSeries</code> of a function over a particular range of x values.
     * @param name the name of this series
     * @param minx the minimum value from which to sample the function
     * @param maxx the maximum value from which to sample the function, must be greater than minx
     */
	public FunctionLineSeries(String name, double minx, double maxx) {
		this(name);
        if (minx >= maxx || Double.isInfinite(minx*maxx) || Double.isNaN(minx*maxx)) {
            throw new IllegalArgumentException(messages[0]);
        }
		if (minx != 0 || maxx != 0) {
			this.minx = minx;
			this.maxx = maxx;
		}
	}

    /**
     * Create a <code>FunctionLineSeries</code> using a <code>Method</code>
     * that represents the function over a particular range of x values.
     * This is shorthand for creating an anonymous subclass of
     * <code>FunctionLineSeries</code> - all arguments are passed to the constructor.
     * @param name the name of this series
     * @param minx the minimum value from which to sample the function
     * @param maxx the maximum value from which to sample the function, must be greater than minx
     * @param method the method representing the function to sample
     */
	public static FunctionLineSeries createFunctionSeries(String name, double minx, double maxx, final Method method) {
        final Class[] t = method.getParameterTypes();
        if (t.length != 1 || t[0] != Double.TYPE) {
            throw new IllegalArgumentException(messages[2] + method.getName() + messages[7]);
        } else if (method.getReturnType() != Double.TYPE) {
            throw new IllegalArgumentException(messages[2] + method.getName() + messages[6]);
        }
        int modifiers = method.getModifiers();
        if (!Modifier.isStatic(modifiers) || !Modifier.isPublic(modifiers)) {
            throw new IllegalArgumentException(messages[2] + method.getName() + messages[5]);
        } else if (Modifier.isAbstract(modifiers)) {
            throw new IllegalArgumentException(messages[2] + method.getName() + messages[8]);
        }
        Class[] exceptions = method.getExceptionTypes();
        if (exceptions.length > 0) {
            throw new IllegalArgumentException(messages[2] + method.getName() + messages[4]);
        }
        try {
            ((Double)method.invoke(null, new Double[] { new Double(minx) })).doubleValue();
        } catch (Exception e) {
            throw new IllegalArgumentException(messages[2] + method.getName() + messages[3] + e);
        }
		return new FunctionLineSeries(name, minx, maxx) {
            private static final String[] messages = {
                decode(toChars("")),
                decode(toChars(""))
            };         
			public double func(double x) {
                try {
                    return ((Double)method.invoke(null, new Double[] { new Double(x) })).doubleValue();
                } catch (InvocationTargetException e) {
                    if (e.getTargetException() instanceof Error)
                        throw (Error)(e.getTargetException());
                    throw (RuntimeException)(e.getTargetException());
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new IllegalStateException(messages[1] + method.getName() + messages[0] + e);
                }
	        }

            private static char[] toChars(String s) {
                char[] chars = s.toCharArray();
                if (chars.length == 1) chars[0] ^= 0xd;
                return chars;
            }

            private static String decode(char[] chars) {
                for (int i=0,l=chars.length;i<l;i++) {
                    char c = chars[i];
                    switch(i % 5) {
                        case 0: c ^= 72; break;
                        case 1: c ^= 126; break;
                        case 2: c ^= 118; break;
                        case 3: c ^= 15; break;
                        default: c ^= 13; break;
                    }
                    chars[i] = c;
                }
                return new String(chars).intern();
            }
        };
    }

    public void setLineSeries(LineSeries override) {
        this.lineSeries = override;
    }

    public LineSeries getLineSeries() {
        return lineSeries;
    }

    /**
     * The number of data points to use to sample this <code>FunctionLineSeries</code>.
     * Defaults to 50, which should be suitable for most purposes.
     * @param steps the new number of data points 0 or in the range 2..5000
     */
    public void setSteps(int steps) {
        if (steps == 0) steps = 50;
        if (steps < 2 || steps > 5000) {
            throw new IllegalArgumentException(messages[1]);
        }
        this.steps = steps;
    }

    /**
     * Return the Y value corresponding to a particular X value.
     * You should be aware that being a function, this method may
     * be called many times for the same value, so should have no side
     * effects.
     * @param x the x value
     * @return the y value for <code>(x, func(x))</code>
     */
    abstract public double func(double x);

    /**
     * A function series is never filled, so this method returns <code>false</code>.
     */
	boolean isFilled() {
		return false;
	}

	double getMaxX() {
        if (!completed) {
            complete();
        }
		return Math.max(super.getMaxX(), maxx);
    }

	double getMinX() {
        if (!completed) {
            complete();
        }
		return Math.min(super.getMinX(), minx);
    }

	double getMinY() {
        if (!completed) {
            complete();
        }
        if (Double.isNaN(cachedMinY)) {
            computeYRange();
        }
		return Math.min(super.getMinY(), cachedMinY);
	}

	double getMaxY() {
        if (!completed) {
            complete();
        }
        if (Double.isNaN(cachedMinY)) {
            computeYRange();
        }
		return Math.max(super.getMaxY(), cachedMaxY);
    }

    public void complete() {
        completed = true;
        if (lineSeries != null) {
            minx = Math.min(minx, lineSeries.getMinX());
            maxx = Math.max(maxx, lineSeries.getMaxX());
        }
    }

	private void computeYRange() {
        cachedMinY = Double.POSITIVE_INFINITY;
        cachedMaxY = Double.NEGATIVE_INFINITY;
		for (int i=0;i<=steps;i++) {
			double x = minx + (maxx - minx) / steps * i;
			double y = func(x);
			if (y < cachedMinY) {
				cachedMinY = y;
			}
			if (y > cachedMaxY) {
				cachedMaxY = y;
			}
		}
	}	

    Iterator getEntries() {
        if (!completed) {
            complete();
        }
		return new SampleIterator(minx, maxx, steps);
    }

    private class SampleIterator implements Iterator, Map.Entry {
        private final double start, end;
        private final int count;
        private double currentX, currentY;
        private int index;
        
        SampleIterator(double start, double end, int count) {
            this.count = count;
            this.start = start;
            this.end = end;
        }

        public Object getKey() {
            return new Double(currentX);
        }

        public Object getValue() {
            return new Double(currentY);
        }

        public Object setValue(Object d) {
            throw new UnsupportedOperationException();
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        public boolean hasNext() {
            return index <= count;
        }

        public Object next() {
            currentX = (index == count) ? end : start + (end - start) / count * index;
            currentY = func(currentX);            
            ++index;
            return this;
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x25;
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i=0,l=chars.length;i<l;i++) {
            char c = chars[i];
            switch(i % 5) {
                case 0: c ^= 94; break;
                case 1: c ^= 28; break;
                case 2: c ^= 12; break;
                case 3: c ^= 45; break;
                default: c ^= 37; break;
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }
}
