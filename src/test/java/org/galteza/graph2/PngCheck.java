package org.galteza.graph2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Draws a graph through ImageOutput, writes it with writePNG, reads the PNG back
 * and finds where a colour was painted.
 */
final class PngCheck {

    static final int W = 400, H = 300;
    static final Color RED = new Color(220, 0, 0), BLUE = new Color(0, 0, 220),
        GREEN = new Color(0, 170, 0), ORANGE = new Color(240, 140, 0), CYAN = new Color(0, 200, 200);

    // ImageOutput.resolveFont cuts a style suffix off every font name; its suffixes are
    // hidden (""), so it always cuts the last five characters: "SansSerif" is what is left.
    static final String FONT = "SansSerif-font";

    static TextStyle text() {
        return new TextStyle(FONT, 10, Color.black);
    }

    /** A line three points wide, so that its middle keeps the colour through antialiasing. */
    static Style thick(Color c) {
        Style s = new Style(c);
        s.setLineThickness(3);
        return s;
    }

    /** The default tooth text styles name a hidden (empty) font: give every axis a real one. */
    static void labelAxes(AxesGraph g) {
        for (int i = 0; i < 5; i++)
            g.getAxis(i).setToothTextStyle(text());
    }

    /** Four points in one colour, unshaded, with a line of text: the graph the other outputs draw. */
    static AxesGraph lineGraph(Color c, String text) {
        AxesGraph graph = new AxesGraph();
        graph.setLightLevel(0);
        LineSeries series = new LineSeries("line");
        series.set(0, 1);
        series.set(1, 3);
        series.set(2, 2);
        series.set(3, 4);
        series.setStyle(new Style(c));
        graph.addSeries(series);
        graph.addText(text, new TextStyle("SansSerif", 12, Color.black));
        return graph;
    }

    static byte[] png(Graph g, int bits) throws IOException {
        ImageOutput out = new ImageOutput(W, H);
        g.draw(out);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        out.writePNG(bytes, bits);
        return bytes.toByteArray();
    }

    static BufferedImage read(byte[] png) throws IOException {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(png));
        assertEquals(W, img.getWidth());
        assertEquals(H, img.getHeight());
        return img;
    }

    static BufferedImage draw(Graph g) throws IOException {
        return read(png(g, 0));
    }

    static final class Spot {
        int n, x0 = Integer.MAX_VALUE, y0 = Integer.MAX_VALUE, x1 = -1, y1 = -1;
        double cx, cy;
        int width() { return x1 - x0 + 1; }
        int height() { return y1 - y0 + 1; }
        public String toString() { return n + " px in [" + x0 + "," + y0 + " - " + x1 + "," + y1 + "]"; }
    }

    /** The pixels of one colour (within a tolerance) in a part of the image. */
    static Spot find(BufferedImage img, Color c, int fromX, int toX) {
        return find(img, c, fromX, 0, toX, img.getHeight());
    }

    static Spot find(BufferedImage img, Color c, int fromX, int fromY, int toX, int toY) {
        Spot s = new Spot();
        for (int y = Math.max(0, fromY); y < Math.min(toY, img.getHeight()); y++) {
            for (int x = Math.max(0, fromX); x < Math.min(toX, img.getWidth()); x++) {
                int rgb = img.getRGB(x, y);
                if (Math.abs(((rgb >> 16) & 255) - c.getRed()) <= 12 && Math.abs(((rgb >> 8) & 255) - c.getGreen()) <= 12
                    && Math.abs((rgb & 255) - c.getBlue()) <= 12) {
                    s.n++;
                    s.cx += x;
                    s.cy += y;
                    s.x0 = Math.min(s.x0, x);
                    s.y0 = Math.min(s.y0, y);
                    s.x1 = Math.max(s.x1, x);
                    s.y1 = Math.max(s.y1, y);
                }
            }
        }
        if (s.n > 0) {
            s.cx /= s.n;
            s.cy /= s.n;
        }
        return s;
    }

    /** The pixels of a colour, asserted to be there. */
    static Spot find(BufferedImage img, Color c) {
        Spot s = find(img, c, 0, img.getWidth());
        assertTrue(s.n > 10, "colour " + c + " painted: " + s);
        return s;
    }

    /** The colour's left and right halves, split at the middle of its own extent. */
    static Spot[] halves(BufferedImage img, Color c) {
        Spot all = find(img, c);
        int mid = (all.x0 + all.x1) / 2;
        return new Spot[] { find(img, c, all.x0, mid), find(img, c, mid + 1, all.x1 + 1) };
    }

    /** Height of the colour at the middle column of its extent, as a fraction of its extent. */
    static double midColumnLevel(BufferedImage img, Color c) {
        Spot all = find(img, c);
        int mid = (all.x0 + all.x1) / 2;
        Spot col = find(img, c, mid, mid + 1);
        assertTrue(col.n > 0, "colour at column " + mid);
        return (all.y1 - col.cy) / all.height();
    }
}
