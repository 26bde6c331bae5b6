// Stand-in for the pdf2 library: the work is done by Apache PDFBox.
package org.galteza.pdf2;

import java.util.ArrayList;

/**
 * Lays out text into lines for PDFCanvas.drawLayoutBox. Lines break at "\n", and at a space
 * where a line would grow wider than the box. Lines are 1.1 times the font size apart.
 */
public class LayoutBox {

    /** One run of text on one line, in one font and size. */
    public static class Box {
        String text;
        final PDFFont font;
        final float size;
        final float left;
        float right;
        float baseline;   // distance from the top of the LayoutBox down to this run's baseline

        Box(String text, PDFFont font, float size, float left, float right) {
            this.text = text;
            this.font = font;
            this.size = size;
            this.left = left;
            this.right = right;
        }

        /** The right edge, relative to the left of the LayoutBox. */
        public float getRight() {
            return right;
        }
    }

    private final float width;
    private final ArrayList boxes = new ArrayList();
    private final ArrayList line = new ArrayList();
    private float x;
    private float height;
    private float lastSize = 12;

    public LayoutBox(float width) {
        this.width = width;
    }

    /** Lays out the text in the style's font and size. The last argument is not used. */
    public void addText(String text, PDFStyle style, Object extra) {
        PDFFont font = style.font != null ? style.font : new StandardFont(4);
        lastSize = style.size;
        String[] lines = text.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            if (i > 0)
                newLine();
            String[] words = lines[i].split("(?<= )");
            for (int j = 0; j < words.length; j++) {
                if (words[j].length() == 0)
                    continue;
                float w = font.getWidth(words[j], style.size);
                if (x > 0 && x + w > width)
                    newLine();
                Box last = line.isEmpty() ? null : (Box)line.get(line.size() - 1);
                if (last != null && last.font == font && last.size == style.size && last.right == x) {
                    last.text += words[j];
                    last.right = x + w;
                } else {
                    line.add(new Box(words[j], font, style.size, x, x + w));
                }
                x += w;
            }
        }
    }

    private void newLine() {
        float size = lastSize;
        if (!line.isEmpty()) {
            size = 0;
            for (int i = 0; i < line.size(); i++)
                size = Math.max(size, ((Box)line.get(i)).size);
        }
        for (int i = 0; i < line.size(); i++)
            ((Box)line.get(i)).baseline = height + 0.8f * size;
        height += 1.1f * size;
        boxes.addAll(line);
        line.clear();
        x = 0;
    }

    /** Ends the last line, so that the boxes and the height are final. */
    public void flush() {
        if (!line.isEmpty())
            newLine();
    }

    public Box[] getBoxes() {
        return (Box[])boxes.toArray(new Box[boxes.size()]);
    }

    /** The height of all finished lines. */
    public float getHeight() {
        return height;
    }
}
