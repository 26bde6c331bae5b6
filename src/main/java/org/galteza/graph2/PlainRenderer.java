/*
 * Sorts drawables into drawing order once, when the renderer is built, then draws them in that
 * order onto an Output and flushes it. A TreeSet ordered by DepthComparator holds that order:
 * Paths come before other drawables, Paths with higher centroid z come first, and remaining ties
 * fall back to index.
 */
package org.galteza.graph2;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

class PlainRenderer
{
    /**
     * The order is fixed as each item is inserted, so later changes to a centroid or index don't
     * reorder the set.
     */
    private SortedSet items;

    PlainRenderer(List drawables) {
       Comparator dc = new DepthComparator();
       items = new TreeSet(dc);

       for (int i=0; i<drawables.size(); i++) {
           Drawable d = (Drawable)drawables.get(i);
           // The comparator returns 0 only for the same object, so the set keeps every distinct
           // drawable.
           items.add(d);
       }

    }

    /**
     * Draws the drawables in depth order, then flushes the output.
     * Returns without flushing if the graph is interrupted.
     */
    void draw(Point3D center, Output output, Graph graph) {
        Iterator drawables = items.iterator();
        while (drawables.hasNext()) {
            // Checked before each drawable; an interrupted draw returns without flushing.
            if (graph.isInterrupted())
                return;
            Drawable d = (Drawable)drawables.next();
            d.draw(output, graph);
        }
        output.flush();
    }

    private static class DepthComparator implements Comparator
    {
        public boolean equals(Object obj1, Object obj2) {
            return obj1 == obj2;
        }

        public int compare(Object obj1, Object obj2) {
            if (obj1 == obj2)
                return 0;

            Drawable d1 = (Drawable)obj1;
            Drawable d2 = (Drawable)obj2;
            double delta = 0;
            // Higher centroid z comes first: p1.z = 5 and p2.z = 2 give delta -3, so d1 sorts
            // first.
            if (d1 instanceof Path && d2 instanceof Path) {
                Point3D p1 = ((Path)d1).getCentroid();
                Point3D p2 = ((Path)d2).getCentroid();
                delta = p2.getZCoord() - p1.getZCoord();
                // At equal z and equal names, both null included, the smaller centroid x comes
                // first.
                if (delta == 0 && (d1.getName() == d2.getName() || (d1.getName() != null && d1.getName().equals(d2.getName()))))
                    delta = p1.getXCoord() - p2.getXCoord();
            } else if (d1 instanceof Path) {
                // A Path always sorts ahead of a drawable that isn't a Path.
                delta = -1;
            } else if (d2 instanceof Path) {
                delta = 1;
            }
            if (delta == 0) {
                // Any remaining tie puts the higher index first.
                delta = d2.getIndex() - d1.getIndex();
            }
            return (delta < 0) ? -1 : 1;
        }
    }
}
