/*
 * Renders keys, bars, pies and a dial through PngCheck and checks each by where its colours land
 * in the PNG. It also checks that a made-up licence key leaves the graph unlicensed, and that
 * writePNG gives both a full-colour and a palette form. bars() supplies a two-bar chart of heights
 * 2 and 3, shared by the key and PNG tests. The PNG test reads the written bytes back, both as an
 * image and as a PNG metadata tree, so it checks the file rather than the image held in memory.
 */
package org.galteza.graph2;

import static org.galteza.graph2.PngCheck.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.junit.jupiter.api.Test;

/** Keys, pie and dial graphs, the licence, and writePNG itself. */
class GraphPngTest {

    /**
     * The two bars are 2 and 3 high, so the ratio of their pixel heights is 1.5, which the palette
     * check relies on.
     */
    private static AxesGraph bars() {
        AxesGraph g = new AxesGraph();
        BarSeries bars = new BarSeries("bars");
        bars.set("a", 2);
        bars.set("b", 3);
        bars.setStyle(new Style(RED));
        g.addSeries(bars);
        labelAxes(g);
        return g;
    }

    @Test
    void aKeyIsDrawnInItsCorner() throws Exception {
        AxesGraph g = bars();
        // No other part of the bar graph uses cyan, the key style's colour, so find locates the
        // key frame alone.
        Key key = new Key(new Style(CYAN));
        key.setDefaultTextStyle(text());
        // The entry has text only, with no style or marker of its own.
        key.addCustom(null, "Revenue", null);
        g.addKey(key, Align.TOP | Align.RIGHT);
        BufferedImage img = draw(g);
        Spot frame = find(img, CYAN);
        assertTrue(frame.cx > W / 2 && frame.cy < H / 2, "key at top right: " + frame);
        // The search stays strictly inside the frame, so the axes outside it add nothing. More
        // than 20 black pixels means the entry text was painted.
        assertTrue(find(img, Color.black, frame.x0 + 2, frame.y0 + 2, frame.x1 - 1, frame.y1 - 1).n > 20, "its text is drawn");
    }

    private static PieGraph pie(double extend) {
        PieGraph pie = new PieGraph();
        pie.set("a", 1);
        pie.set("b", 1);
        pie.setColor("a", RED);
        pie.setColor("b", BLUE);
        // With an extend of 0, setExtend is skipped and the pie stays whole.
        if (extend > 0)
            pie.setExtend("b", extend);
        return pie;
    }

    private static double spread(BufferedImage img) {
        Spot a = find(img, RED), b = find(img, BLUE);
        assertEquals(1.0, (double)a.n / b.n, 0.15, "equal slices");
        // Gives the distance between the two slices' centroids divided by the square root of red's
        // pixel count, a length that grows with the pie's radius. This makes the measure
        // independent of how large the pie is drawn. Equal halves already have separate centroids,
        // and pulling b out raises the ratio, which the exploded check needs to exceed by over
        // 20%.
        return Math.hypot(a.cx - b.cx, a.cy - b.cy) / Math.sqrt(a.n);
    }

    @Test
    void pieSlicesAndAnExplodedOne() throws Exception {
        double whole = spread(draw(pie(0)));
        double exploded = spread(draw(pie(0.3)));
        assertTrue(exploded > whole * 1.2, "slice b moved out: " + whole + " -> " + exploded);
    }

    @Test
    void dialSegmentsTicksAndNeedle() throws Exception {
        DialGraph dial = new DialGraph();
        dial.addSegment(45, 135, 60, 100, new Style(RED));
        dial.addTicks(0, 330, 30, 90, 100, thick(GREEN));
        dial.addNeedle(90, 0, 6, Double.NaN, Double.NaN, 80, 2, new Style(BLUE), DialGraph.ARROW_SMALL);
        dial.addKey(new Key(new Style(CYAN)), Align.TOP | Align.RIGHT); // a dial adds nothing to an empty key
        BufferedImage img = draw(dial);
        assertEquals(0, find(img, CYAN, 0, W).n, "no frame for the empty key");
        Spot ticks = find(img, GREEN), segment = find(img, RED), needle = find(img, BLUE);
        // The dial centre is taken as the middle of the tick ring's pixel extent.
        double cx = (ticks.x0 + ticks.x1) / 2.0, cy = (ticks.y0 + ticks.y1) / 2.0;
        assertEquals(ticks.width(), ticks.height(), 3, "round dial");
        for (int q = 0; q < 4; q++) {
            // q selects a quadrant: 0 top left, 1 top right, 2 bottom left, 3 bottom right. Each
            // box stops 2 px short of the centre lines, so a tick lying on a line through the
            // centre counts for neither side.
            int x = q % 2 == 0 ? 0 : (int)cx + 2, y = q < 2 ? 0 : (int)cy + 2;
            assertTrue(find(img, GREEN, x, y, x + (int)cx - 2, y + (int)cy - 2).n > 0, "ticks in quadrant " + q);
        }
        // By these checks, 90 degrees points right of the centre: the red segment's centroid lies
        // more than a quarter of the diameter to the right, at the centre's height.
        assertTrue(segment.cx > cx + ticks.width() / 4.0 && Math.abs(segment.cy - cy) < 4, "segment at 90 degrees: " + segment);
        // The needle starts no more than 4 px left of the centre and reaches past a third of the
        // diameter to the right. Being under 15 px tall, it lies along the horizontal.
        assertTrue(needle.x0 >= cx - 4 && needle.x1 > cx + ticks.width() / 3.0 && needle.height() < 15, "needle points to 90 degrees: " + needle);
    }

    @Test
    void aMadeUpLicenceKeyLeavesTheGraphUnlicensed() {
        // Every draw then takes the unlicensed branch; its watermark text and font are hidden
        // strings, so the watermark is an empty Text that Canvas.add leaves out: nothing shows.
        Graph.setLicenseKey("1a2b3c4d5e6f");
        assertFalse(Graph.isLicensed());
    }

    @Test
    void writePngInFullColourAndWithAReducedPalette() throws Exception {
        AxesGraph g = bars();
        g.setMetaData("Title", "Quarterly");
        byte[] png = png(g, 0);
        BufferedImage img = read(png);
        // A bit depth of 0 writes a full-colour image, not an indexed one.
        assertFalse(img.getColorModel() instanceof IndexColorModel);
        find(img, RED);
        ImageReader reader = ImageIO.getImageReadersByFormatName("png").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(png))) {
            reader.setInput(in);
            // In the standard PNG metadata tree, the setMetaData pair appears as a tEXt entry, and
            // a single tIME chunk is also expected.
            IIOMetadataNode root = (IIOMetadataNode)reader.getImageMetadata(0).getAsTree("javax_imageio_png_1.0");
            IIOMetadataNode entry = (IIOMetadataNode)root.getElementsByTagName("tEXtEntry").item(0);
            assertEquals("Title", entry.getAttribute("keyword"));
            assertEquals("Quarterly", entry.getAttribute("value"));
            assertEquals(1, root.getElementsByTagName("tIME").getLength());
        } finally {
            // Disposing in finally frees the reader even when an assertion fails.
            reader.dispose();
        }

        // A depth of 16 must give an indexed image of at most 16 colours, so antialiased edges
        // have to fall into that palette.
        img = read(png(bars(), 16));
        assertTrue(img.getColorModel() instanceof IndexColorModel);
        Set<Integer> colours = new HashSet<>();
        for (int y = 0; y < H; y++)
            for (int x = 0; x < W; x++)
                colours.add(img.getRGB(x, y));
        assertTrue(colours.size() <= 16, colours.size() + " colours");
        Spot[] red = halves(img, RED);
        // The halves split at the middle of red's extent, giving the left bar of 2 and the right
        // bar of 3. Their height ratio must stay at 1.5 within 0.1 after palette reduction.
        assertEquals(1.5, (double)red[1].height() / red[0].height(), 0.1, "bars keep their colour and size");

        ImageOutput out = new ImageOutput(W, H);
        bars().draw(out);
        // A palette of 1 is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> out.writePNG(new ByteArrayOutputStream(), 1));
    }
}
