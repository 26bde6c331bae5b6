/*
 * Checks, through rendered PNG images, that a log axis, a gap axis, a secondary right-hand axis
 * and a depth axis place series where their scales say. It also checks that bands, boxes, lines
 * and image markers added to a series land at their data coordinates. Each test builds an
 * AxesGraph, gives every axis a real tooth font through labelAxes, draws through PngCheck and
 * measures the pixels of one distinctive colour. Positions are compared as fractions of the data
 * line's own pixel extent, so plot size and margins do not affect the checks.
 */
package org.galteza.graph2;

import static org.galteza.graph2.PngCheck.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** The other axes, and what can be added to a series, drawn to PNG. */
class AxisPngTest {

    /**
     * Reads xy as flat x,y pairs, so (1, 0, 10, 5) gives the points (1,0) and (10,5). The array
     * must hold an even count: with an odd count the last x has no y, and xy[i + 1] throws
     * ArrayIndexOutOfBoundsException.
     */
    static LineSeries line(String name, Style style, double... xy) {
        LineSeries s = new LineSeries(name);
        for (int i = 0; i < xy.length; i += 2)
            s.set(xy[i], xy[i + 1]);
        s.setStyle(style);
        return s;
    }

    /**
     * Replaces only the axis at the given position, so the scaling of that one axis is all that
     * differs from a default graph.
     */
    private static BufferedImage draw(int position, Axis axis, Series s) throws Exception {
        AxesGraph g = new AxesGraph();
        g.setAxis(position, axis);
        g.addSeries(s);
        labelAxes(g);
        return PngCheck.draw(g);
    }

    /** An 8 by 8 cyan image marker. */
    static Image cyanSquare() {
        // TYPE_INT_RGB has no alpha channel, so the whole 8 by 8 square is opaque cyan and find
        // measures it as 8 pixels wide.
        BufferedImage dot = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        Graphics2D gr = dot.createGraphics();
        gr.setColor(CYAN);
        gr.fillRect(0, 0, 8, 8);
        gr.dispose();
        return new Image(dot);
    }

    @Test
    void logAndGapAxesScaleTheirValues() throws Exception {
        // x 1, 10, 100 lie evenly on a log axis: the middle point is at the middle
        BufferedImage img = draw(Axis.BOTTOM, new LogAxis(NumericAxis.getIntegerAxis()), line("log", thick(RED), 1, 0, 10, 5, 100, 10));
        // The middle column of the red extent falls at x=10, since 1, 10 and 100 are evenly spaced
        // on a log axis. There y is 5, halfway up the 0..10 span, so the level is 0.5. A linear
        // axis would put x=50.5 there, at y of about 7.5.
        assertEquals(0.5, midColumnLevel(img, RED), 0.06);
        // y 0, 10, 110 with 20..100 left out: 10 lies a third of the way up
        img = draw(Axis.LEFT, new GapAxis(NumericAxis.getIntegerAxis(), 20, 100), line("gap", thick(RED), 0, 0, 1, 10, 2, 110));
        // With 20..100 cut out, the visible range is 0..20 plus 100..110, 30 units in all, and 10
        // lies 10/30 of the way up. The middle column is x=1, since x runs evenly over 0, 1 and 2,
        // so the expected level is 1/3.
        assertEquals(1 / 3.0, midColumnLevel(img, RED), 0.06);
    }

    @Test
    void aSecondaryAxisScalesItsOwnSeries() throws Exception {
        AxesGraph g = new AxesGraph();
        g.addSeries(line("left", thick(RED), 0, 0, 10, 10));
        // BOTTOMRIGHT ties the blue series to the right-hand axis, which scales 0..1000 on its
        // own. On a shared 0..1000 scale the red 0..10 line would be about 1% of the height, so
        // equal heights within 6 pixels show that each axis scales separately.
        g.addSeries(line("right", thick(BLUE), 0, 1000, 10, 0), AxesGraph.BOTTOMRIGHT);
        labelAxes(g);
        BufferedImage img = PngCheck.draw(g);
        assertEquals(find(img, RED).height(), find(img, BLUE).height(), 6, "both span the height");
    }

    @Test
    void aZAxisLaysOutTheSeriesInDepth() throws Exception {
        AxesGraph g = new AxesGraph();
        // Each series gets its own place in depth, and the 20 degree rotations about x and y turn
        // the plot so that both can be seen. The test only asserts that both colours are painted.
        g.setAxis(Axis.ZAXIS, new ZAxis());
        g.addSeries(line("front", new Style(RED), 0, 0, 10, 10));
        g.addSeries(line("back", new Style(BLUE), 0, 10, 10, 0));
        labelAxes(g);
        g.setXRotation(20);
        g.setYRotation(20);
        g.setLightLevel(0); // faces keep their colour unshaded
        BufferedImage img = PngCheck.draw(g);
        find(img, RED);
        find(img, BLUE);
    }

    @Test
    void bandsLinesBoxesAndMarkersOnASeries() throws Exception {
        LineSeries s = line("data", thick(RED), 0, 0, 10, 10);
        // The NaN x bounds make the green box a band across the whole x range. Its y span of 2..3
        // is a tenth of the data's 0..10 height, which is why the check below expects 0.1.
        s.addBox("band", Double.NaN, 2, Double.NaN, 3, new Style(GREEN));
        s.addBox("box", 7, 7, 9, 9, new Style(BLUE));
        s.addLine("line", 0, 10, 10, 0, thick(ORANGE));
        s.addMarker(cyanSquare(), 5, 5);
        AxesGraph g = new AxesGraph();
        g.addSeries(s);
        labelAxes(g);
        BufferedImage img = PngCheck.draw(g);

        Spot data = find(img, RED), band = find(img, GREEN), box = find(img, BLUE), cross = find(img, ORANGE), marker = find(img, CYAN);
        assertTrue(band.width() >= data.width() - 4, "band runs across: " + band + " " + data);
        assertEquals(0.1, (double)band.height() / data.height(), 0.03);
        // The box's x centre of 8 on 0..10 gives 0.8. Image rows grow downward, so its y centre of
        // 8 lies 0.2 of the height below the data's top row y0.
        assertEquals(0.8, (box.cx - data.x0) / data.width(), 0.05, "box x 7..9");
        assertEquals(0.2, (box.cy - data.y0) / data.height(), 0.05, "box y 7..9");
        // The orange line runs from (0,10) to (10,0), so its left half sits higher on screen, with
        // a smaller cy, than its right half.
        Spot[] halves = halves(img, ORANGE);
        assertTrue(halves[0].cy < halves[1].cy && cross.width() >= data.width() - 4, "line falls across");
        // The marker keeps its 8-pixel image width and is centred on (5,5), the middle of the data
        // line's pixel extent.
        assertEquals(8, marker.width(), 1);
        assertEquals((data.x0 + data.x1) / 2.0, marker.cx, 3);
        assertEquals((data.y0 + data.y1) / 2.0, marker.cy, 3);
    }
}
