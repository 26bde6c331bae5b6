/*
 * Checks how each series type is drawn by rendering an AxesGraph to an image through PngCheck and
 * measuring the pixels of each series' colour. Giving each series or layer its own colour lets
 * find and halves pick it out, and assertions compare centres, edges, widths and heights within a
 * few pixels. Image rows grow downwards, so a larger cy is lower on the graph and y1 is a spot's
 * bottom edge.
 */
package org.galteza.graph2;

import static org.galteza.graph2.AxisPngTest.cyanSquare;
import static org.galteza.graph2.AxisPngTest.line;
import static org.galteza.graph2.PngCheck.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.jupiter.api.Test;

/** The series of an AxesGraph, each drawn to ImageOutput and written as PNG. */
class AxesGraphPngTest {

    private static BufferedImage draw(Series... series) throws Exception {
        AxesGraph g = new AxesGraph();
        // Series are added in argument order and the axes labelled before rendering, steps the
        // tests with their own axes repeat by hand.
        for (Series s : series)
            g.addSeries(s);
        labelAxes(g);
        return PngCheck.draw(g);
    }

    private static AreaSeries area(LineSeries... layers) {
        AreaSeries area = new AreaSeries("area");
        for (LineSeries l : layers)
            area.add(l);
        return area;
    }

    @Test
    void lineSplineAndFunctionSeriesRunAsTheirDataGo() throws Exception {
        LineSeries line = new LineSeries("line");
        line.set(0, 0);
        line.set(5, 2);
        line.set(10, 8);
        line.setStyle(thick(RED));
        SplineSeries spline = new SplineSeries("spline", SplineSeries.CATMULLROM_SPLINE);
        spline.set(0, 9);
        spline.set(3, 7);
        spline.set(7, 4);
        spline.set(10, 1);
        spline.setStyle(thick(GREEN));
        FunctionLineSeries sqrt = FunctionLineSeries.createFunctionSeries("sqrt", 0, 100, Math.class.getMethod("sqrt", double.class));
        sqrt.setStyle(thick(BLUE));
        BufferedImage img = draw(line, spline, sqrt);

        // A rising series has a larger cy in its first half than in its second; the spline,
        // running from 9 down to 1, has the reverse.
        Spot[] red = halves(img, RED), green = halves(img, GREEN), blue = halves(img, BLUE);
        assertTrue(red[0].cy > red[1].cy, "line rises");
        assertTrue(green[0].cy < green[1].cy, "spline falls");
        assertTrue(blue[0].cy > blue[1].cy, "function rises");
        // sqrt over 0..100 on the same x axis as the others, which end at 10
        assertTrue(find(img, BLUE).width() > 5 * find(img, RED).width(), "function spans its own range");
    }

    @Test
    void barSeriesOnABarAxis() throws Exception {
        AxesGraph g = new AxesGraph();
        g.setAxis(Axis.BOTTOM, new BarAxis(new String[] { "a", "b" }));
        BarSeries bars = new BarSeries("bars");
        bars.set("a", 1);
        bars.set("b", 4);
        bars.setStyle(new Style(RED));
        g.addSeries(bars);
        labelAxes(g);
        Spot[] red = halves(PngCheck.draw(g), RED);
        // Values 1 and 4 give a height ratio of 4; the 0.3 tolerance absorbs pixel rounding of the
        // short bar.
        assertEquals(4.0, (double)red[1].height() / red[0].height(), 0.3, "bar b is four times bar a");
        assertEquals(red[0].y1, red[1].y1, 2, "both bars stand on zero");
    }

    @Test
    void stackedAndMultiBarSeriesPlaceTheirParts() throws Exception {
        StackedBarSeries stack = new StackedBarSeries("stack");
        MultiBarSeries multi = new MultiBarSeries("multi");
        // Both composites get the same layers, 2 and 3, in red and blue, so each layout is checked
        // against identical data.
        for (CompositeBarSeries composite : new CompositeBarSeries[] { stack, multi }) {
            BarSeries lo = new BarSeries("lo"), hi = new BarSeries("hi");
            lo.set("a", 2);
            hi.set("a", 3);
            lo.setStyle(new Style(RED));
            hi.setStyle(new Style(BLUE));
            composite.add(lo);
            composite.add(hi);
        }
        BufferedImage img = draw(stack);
        Spot red = find(img, RED), blue = find(img, BLUE);
        // Stacked: hi's bottom meets lo's top, heights keep the 3 to 2 ratio and the centres line
        // up.
        assertEquals(red.y0, blue.y1, 3, "hi stands on lo");
        assertEquals(1.5, (double)blue.height() / red.height(), 0.15);
        assertEquals(red.cx, blue.cx, 2);

        img = draw(multi);
        red = find(img, RED);
        blue = find(img, BLUE);
        // Side by side: hi's left edge meets lo's right edge and both share a bottom.
        assertEquals(red.x1, blue.x0, 3, "hi stands beside lo");
        assertEquals(red.y1, blue.y1, 2, "both on zero");
        assertEquals(1.5, (double)blue.height() / red.height(), 0.15);
    }

    @Test
    void areaSeriesStackItsLines() throws Exception {
        AreaSeries area = new AreaSeries("area");
        LineSeries lo = new LineSeries("lo"), hi = new LineSeries("hi");
        lo.set(0, 2);
        lo.set(10, 2);
        hi.set(0, 3);
        hi.set(10, 3);
        lo.setStyle(new Style(RED));
        hi.setStyle(new Style(BLUE));
        area.add(lo);
        area.add(hi);
        BufferedImage img = draw(area);
        Spot red = find(img, RED), blue = find(img, BLUE);
        assertEquals(red.y0, blue.y1, 3, "hi is stacked on lo");
        assertEquals(1.5, (double)blue.height() / red.height(), 0.15);
        assertEquals(red.width(), blue.width(), 3);
    }

    @Test
    void aPeakIsThinnedToTheDataPointLimit() throws Exception {
        LineSeries peak = line("peak", thick(RED), 0, 0, 1, 5, 2, 0);
        peak.setMaxDataPoints(2);
        // The timeout fails the test instead of hanging if thinning never reaches the limit;
        // afterwards only two of the three points remain.
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> draw(peak));
        assertEquals(2, peak.getData().size());
    }

    @Test
    void areaSeriesStackOnLogAxes() throws Exception {
        // 10, then 90 more: on log axes each layer is a decade high, both over the same x range
        AxesGraph g = new AxesGraph();
        g.setAxis(Axis.LEFT, new LogAxis(NumericAxis.getIntegerAxis()));
        g.setAxis(Axis.BOTTOM, new LogAxis(NumericAxis.getIntegerAxis()));
        // x starts at 1 because a log axis has no place for 0.
        g.addSeries(area(line("lo", new Style(RED), 1, 10, 100, 10), line("hi", new Style(BLUE), 1, 90, 100, 90)));
        labelAxes(g);
        BufferedImage img = PngCheck.draw(g);
        Spot red = find(img, RED), blue = find(img, BLUE);
        assertEquals(red.y0, blue.y1, 3, "hi is stacked on lo");
        assertEquals(red.height(), blue.height(), 4, "a decade each");
        assertEquals(red.width(), blue.width(), 3);
    }

    @Test
    void areaLayersWithoutASegmentAreSkipped() throws Exception {
        LineSeries lo = line("lo", new Style(RED), 0, 2, 10, 2), hi = line("hi", new Style(BLUE), 0, 3, 10, 3);
        // An empty layer and a one-point green layer are mixed in; lo and hi must still stack as
        // they would alone.
        BufferedImage img = draw(area(lo, new LineSeries("empty"), hi, line("single", new Style(GREEN), 5, 1)));
        Spot red = find(img, RED), blue = find(img, BLUE);
        assertEquals(red.y0, blue.y1, 3, "hi is stacked on lo");
        assertEquals(1.5, (double)blue.height() / red.height(), 0.15);
    }

    @Test
    void preAccumulatedAreaMarkerSitsOnItsPoint() throws Exception {
        LineSeries hi = line("hi", new Style(BLUE), 0, 5, 10, 5);
        hi.addMarker(cyanSquare(), 5, 5);
        AreaSeries area = area(line("lo", new Style(RED), 0, 2, 10, 2), hi);
        // Pre-accumulated values are already tops, so hi's 5 is not added to lo's 2 and the marker
        // at y 5 must meet hi's top edge.
        area.setPreAccumulated(true);
        BufferedImage img = draw(area);
        assertEquals(find(img, BLUE).y0, find(img, CYAN).cy, 3, "marker on the top of hi, at 5");
    }

    @Test
    void bubbleSeriesDrawsEachBubbleWhereItLies() throws Exception {
        BubbleSeries bubbles = new BubbleSeries("bubbles");
        bubbles.set(2, 2, 1);
        bubbles.set(8, 8, 2);
        bubbles.setStyle(new Style(RED));
        // The style given with coordinates overrides the series style for that one bubble, making
        // it blue.
        bubbles.setStyle(8, 8, new Style(BLUE));
        BufferedImage img = draw(bubbles);
        Spot red = find(img, RED), blue = find(img, BLUE);
        assertTrue(red.cx < blue.cx && red.cy > blue.cy, "red lower left of blue: " + red + " " + blue);
        assertEquals(2.0, (double)blue.width() / red.width(), 0.2, "radius 2 against 1");
    }

    @Test
    void candlesOnADateAxisAndBoxWhiskers() throws Exception {
        AxesGraph g = new AxesGraph();
        g.setAxis(Axis.BOTTOM, new DateAxis(new SimpleDateFormat("d MMM")));
        CandleSeries candles = new CandleSeries("candles");
        long day = 86400000L, start = 1700006400000L; // midnight UTC
        candles.set(new Date(start), 10, 6, 5, 11); // falling: a filled body
        candles.set(new Date(start + day), 12, 16, 11, 17); // rising: a hollow body
        candles.set(new Date(start + 2 * day), 20, 16, 15, 21);
        candles.setStyle(new Style(RED));
        g.addSeries(candles);
        labelAxes(g);
        BufferedImage img = PngCheck.draw(g);
        Spot all = find(img, RED);
        // The red extent is split into thirds, one per candle: the left third is compared against
        // the right for height, and the middle, holding the rising candle, must have no red
        // pixels.
        int third = all.width() / 3;
        assertTrue(find(img, RED, all.x0, all.x0 + third).cy > find(img, RED, all.x1 - third, all.x1 + 1).cy, "later candle is higher");
        assertEquals(0, find(img, RED, all.x0 + third, all.x1 - third).n, "rising candle is hollow");

        BoxWhiskerSeries boxes = new BoxWhiskerSeries("boxes");
        boxes.set("a", 1, 2, 3, 4, 5);
        boxes.set("b", 6, 7, 8, 9, 10);
        boxes.setStyle(new Style(BLUE));
        Spot[] blue = halves(draw(boxes), BLUE);
        assertTrue(blue[0].cy > blue[1].cy, "box b is higher");
        // Both boxes span four units, so their heights match within 3 pixels.
        assertEquals(blue[0].height(), blue[1].height(), 3);
    }
}
