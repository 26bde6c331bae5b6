/*
 * Places a label-like marker at a position, optionally tied to a target point. Its rotated, scaled
 * and aligned bounding box is computed from extents, margins, rotation and scale supplied by
 * subclasses. The box, its transform matrix and the depth plane are cached, and they are reset
 * when the position is set or the marker is transformed. draw paints a leader line from the box
 * toward the target, and overlaps tests boxes and leader segments against another marker.
 * MarkerOverlapResolver uses these tests to stack overlapping markers in rows and marks them
 * displaced, which gives their leaders a three-point path.
 */
package org.galteza.graph2;

import java.awt.Color;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.galteza.util.AffineTransform3D;

abstract public class AbstractMarker extends Drawable {

    /**
     * Point the leader runs to; when it is null, draw paints no leader and getAngle returns 0.
     */
    private Point3D target;
    /**
     * Anchor of the marker; its z coordinate also defines the plane used for depth sorting.
     */
    private Point3D position;
    /**
     * Set once the overlap resolver has moved this marker; it switches the leader to the
     * three-point path.
     */
    private boolean displaced;
    private boolean leaderVisible;
    /**
     * Rotation and scale about the position, rebuilt by getBoundingBox each time the box is
     * recomputed.
     */
    protected AffineTransform3D matrix;
    /**
     * Cached result of getBoundingBox; null means the box must be recomputed.
     */
    protected BoundingBox box;

    private Plane plane;
    private Style leaderStyle;
    /**
     * Computed on the first getAngle call that has a target, then reused.
     */
    private Double angle;
    private static String[] strings = { decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")) };

    void setPositionAndTarget(Point3D position,Point3D target) {
        this.position=position;
        this.target=target;
        // Clearing box forces the next getBoundingBox call to rebuild the box and matrix at the
        // new position.
        this.box=null;
    }

    Point3D getTarget() {
        return target;
    }

    abstract double[] getExtents(Output out);
    abstract int getAlignment();
    abstract void setAlignment(int align);
    abstract double getRotation();
    abstract double getScale();
    abstract double getLeftMargin();
    abstract double getRightMargin();
    abstract double getTopMargin();
    abstract double getBottomMargin();

    /**
     * Returns the offset, before rotation and scaling, that puts the aligned edge or centre of the
     * extents on the origin. It then moves the offset inward by the matching margin. Example:
     * right-aligned with extents[2] = 40 and a right margin of 3 gives x = -40 - 3 = -43. Centred
     * with extents[0] = 0 and extents[2] = 40 gives x = -20.
     */
    final Point3D getOffsetPosition(Output out) {
        double[] extents = getExtents(out);
        double t = extents[0];
        double l = extents[1];
        double b = extents[2];
        double r = extents[3];
        int align = getAlignment();
        double x = Align.isRight(align) ? -b : Align.isCenterX(align) ? (b+t)/-2 : -t;
        double y = Align.isTop(align) ? -r : Align.isMiddle(align) ? (r+l)/-2 : -l;
        if (Align.isBottom(align))
            y += getBottomMargin();
        if (Align.isTop(align))
            y -= getTopMargin();
        if (Align.isLeft(align))
            x += getLeftMargin();
        if (Align.isRight(align))
            x -= getRightMargin();
        return new Point3D(x, y, 0);
    }

    final BoundingBox getBoundingBox(Output out) {
        // The box is recomputed when no output is given or nothing is cached; otherwise the cached
        // box is returned, even for a different output.
        if (out == null || box == null) {
            int align = getAlignment();
            double[] extents = getExtents(out);
            // Same alignment offset as getOffsetPosition, but without margins.
            double x = Align.isRight(align) ? -extents[2] : Align.isCenterX(align) ? (extents[0]+extents[2])/-2 : -extents[0];
            double y = Align.isTop(align) ? -extents[3] : Align.isMiddle(align) ? (extents[1]+extents[3])/-2 : -extents[1];

            // Each edge grows by the margins on the side away from the alignment. A left-aligned
            // box keeps its left edge and gains both horizontal margins on the right, and a
            // right-aligned box does the reverse. A centred box gains one margin on each side.
            extents[0] += x - (Align.isLeft(align) ? 0 : Align.isRight(align) ? getLeftMargin()+getRightMargin() : getLeftMargin());
            extents[1] += y - (Align.isBottom(align) ? 0 : Align.isTop(align) ? getBottomMargin()+getTopMargin() : getBottomMargin());
            extents[2] += x + (Align.isRight(align) ? 0 : Align.isLeft(align) ? getLeftMargin()+getRightMargin() : getRightMargin());
            extents[3] += y + (Align.isTop(align) ? 0 : Align.isBottom(align) ? getBottomMargin()+getTopMargin() : getTopMargin());

            // The four corners lie at the marker's depth, and the box is built from them after the
            // matrix rotates, scales and moves them.
            Point3D pos[] = new Point3D[4];
            pos[0] = new Point3D(extents[0],extents[1],position.getZCoord());
            pos[1] = new Point3D(extents[0],extents[3],position.getZCoord());
            pos[2] = new Point3D(extents[2],extents[3],position.getZCoord());
            pos[3] = new Point3D(extents[2],extents[1],position.getZCoord());

            double rotation = getRotation() * Math.PI/180d;
            // NaN is the only value not equal to itself, so a NaN rotation is treated as zero.
            if (rotation!=rotation)
                rotation=0;
            double s = Math.sin(rotation) * getScale();
            double c = Math.cos(rotation) * getScale();
            // Rotation by getRotation degrees and scaling by getScale, with a translation to the
            // position's x and y.
            matrix = new AffineTransform3D(c,-s, s,c, position.getXCoord(), position.getYCoord());

            for (int i=0;i<4;i++)
                pos[i].transform(matrix);
            box = new BoundingBox(pos);
        }
        return box;
    }

    public void setName(String name) {
        // A non-null name gets a fixed prefix, while setRawName stores the name unchanged.
        super.setName(name==null?null:strings[3] + name);
    }
    final void setRawName(String name) {
        super.setName(name);
    }

    final Plane getPlane() {
        if (plane==null) {
            // Plane with normal (0,0,1) and offset equal to minus the marker's z, so points at the
            // marker's depth lie on it.
            plane = new Plane(0,0,1,-position.getZCoord());
        }
        return plane;
    }

    // A marker is never split; it is placed wholly on one side of the Plane.

    final Drawable[] split(Plane plane) {
        // A side result of 1 puts the marker in the first slot, and any other result puts it in
        // the second.
        switch (plane.side(this.position)) {
            case 1:
                return new Drawable[] { this, null };
            default:
                return new Drawable[] { null, this };
        }
    }

    boolean isEmpty() {
        return false;
    }

    // Markers and texts are painted after the faces
    boolean isDeferred() {
        return true;
    }

    void transform(AffineTransform3D m) {
        position.transform(m);
        if (target!=null)
            target.transform(m);
        // The plane and the box both depend on the position, so both are dropped after it moves.
        plane = null;
        box = null;
    }

    public String toString() {
        return strings[2] + position + "";
    }

    void setLeaderStyle(Style style) {
        this.leaderStyle=style;
        if (this.leaderStyle!=null)
            leaderVisible=true;
    }

    void draw(Output out,Graph graph) {
        // Diagnostic drawing runs only when the configured property name is non-empty and that
        // system property exists. It fills the box in translucent red and outlines the transformed
        // extents rectangle at its offset in green. It also draws crosses at the box centre
        // (yellow), the transformed origin (red), the offset position (blue) and the box's
        // minimum-x, minimum-y corner (orange).
        if (strings[1].length()!=0 && System.getProperty(strings[1])!=null) {
            out.setLineStyle(1, new double[]{1,0,0});
            BoundingBox box = getBoundingBox(out);
            Point3D p[] = new Point3D[4];
            p[0] = new Point3D(box.getMinX(), box.getMinY());
            p[1] = new Point3D(box.getMinX(), box.getMaxY());
            p[2] = new Point3D(box.getMaxX(), box.getMaxY());
            p[3] = new Point3D(box.getMaxX(), box.getMinY());
            out.setPaint(new Color(0x50FF0000,true));
            out.fillPolygon(strings[0],p,4);

            Point3D op = getOffsetPosition(out);
            double[] extents = getExtents(out);
            p[0] = new Point3D(op.getXCoord()+extents[0], op.getYCoord()+extents[1]);
            p[1] = new Point3D(op.getXCoord()+extents[0], op.getYCoord()+extents[3]);
            p[2] = new Point3D(op.getXCoord()+extents[2], op.getYCoord()+extents[3]);
            p[3] = new Point3D(op.getXCoord()+extents[2], op.getYCoord()+extents[1]);
            for (int i=0;i<4;i++)
                p[i].transform(matrix);
            out.setPaint(Color.green);
            out.addPathPoint(null,p[0],p[1]);
            out.addPathPoint(null,p[1],p[2]);
            out.addPathPoint(null,p[2],p[3]);
            out.addPathPoint(null,p[3],p[0]);

            Point3D pos = box.center();
            p[0] = new Point3D(pos.getXCoord()-2, pos.getYCoord()-2, pos.getZCoord());
            p[1] = new Point3D(pos.getXCoord()+2, pos.getYCoord()+2, pos.getZCoord());
            p[2] = new Point3D(pos.getXCoord()+2, pos.getYCoord()-2, pos.getZCoord());
            p[3] = new Point3D(pos.getXCoord()-2, pos.getYCoord()+2, pos.getZCoord());
            out.setPaint(Color.yellow);
            out.addPathPoint(null,p[0],p[1]);
            out.addPathPoint(null,p[2],p[3]);

            op.transform(matrix);
            Point3D origin = new Point3D(0,0,0);
            origin.transform(matrix);
            p[0] = new Point3D(origin.getXCoord()-2, origin.getYCoord()-2, origin.getZCoord());
            p[1] = new Point3D(origin.getXCoord()+2, origin.getYCoord()+2, origin.getZCoord());
            p[2] = new Point3D(origin.getXCoord()+2, origin.getYCoord()-2, origin.getZCoord());
            p[3] = new Point3D(origin.getXCoord()-2, origin.getYCoord()+2, origin.getZCoord());
            out.setPaint(Color.red);
            out.addPathPoint(null,p[0],p[1]);
            out.addPathPoint(null,p[2],p[3]);

            p[0] = new Point3D(op.getXCoord()-2, op.getYCoord()-2, op.getZCoord());
            p[1] = new Point3D(op.getXCoord()+2, op.getYCoord()+2, op.getZCoord());
            p[2] = new Point3D(op.getXCoord()+2, op.getYCoord()-2, op.getZCoord());
            p[3] = new Point3D(op.getXCoord()-2, op.getYCoord()+2, op.getZCoord());
            out.setPaint(Color.blue);
            out.addPathPoint(null,p[0],p[1]);
            out.addPathPoint(null,p[2],p[3]);

            pos = getOriginPoint(out);
            p[0] = new Point3D(pos.getXCoord()-2, pos.getYCoord()-2, pos.getZCoord());
            p[1] = new Point3D(pos.getXCoord()+2, pos.getYCoord()+2, pos.getZCoord());
            p[2] = new Point3D(pos.getXCoord()+2, pos.getYCoord()-2, pos.getZCoord());
            p[3] = new Point3D(pos.getXCoord()-2, pos.getYCoord()+2, pos.getZCoord());
            out.setPaint(Color.orange);
            out.addPathPoint(null,p[0],p[1]);
            out.addPathPoint(null,p[2],p[3]);

        }
        if (target==null)
            return;
        out.setPaint(java.awt.Color.black);
        // Without a leader style, a leader is drawn only when the target lies more than 10 units
        // from the position.
        if (leaderStyle==null && !(new Vector3D(target,position).length() > 10))
            return;
        Point3D[] p = computeLeaderPath(out);
        // The defaults are black, solid (an empty dash array) and thickness 1. A leader style
        // overrides them, but the paint stays black when the style has no paint.
        double[] dash = new double[0];
        double thickness = 1;
        if (leaderStyle!=null) {
            if (leaderStyle.getPaint()!=null)
                out.setPaint(leaderStyle.getPaint());
            dash = leaderStyle.getLineDash();
            thickness = leaderStyle.getLineThickness();
        }
        out.setLineStyle(thickness,dash);
        // Consecutive points are joined, so two points give one segment and the displaced path
        // gives two.
        for (int i=0;i<p.length-1;i++) {
            out.addPathPoint(null, p[i], p[i+1]);
        }
    }

    private Point3D getOriginPoint(Output out) {
        BoundingBox box = getBoundingBox(out);
        Point3D center = box.center();
        // Corner of the box with the smallest x and y; the resolver stacks boxes by this corner.
        return new Point3D(center.getXCoord() - (box.getWidth()/2), center.getYCoord() - (box.getHeight()/2), center.getZCoord());
    }
    
    private Point3D[] computeLeaderPath(Output out) {
        BoundingBox poly = getBoundingBox(out);
        Point3D pos = poly.center();
        Point3D[] p;
        Point3D mid, del;

        // The leader leaves from the middle of the box side that faces the target horizontally. A
        // displaced marker adds a 5-unit horizontal stub.
        if (pos.getXCoord()>target.getXCoord()) {
            mid = new Point3D(pos.getXCoord()-(poly.getWidth()/2), pos.getYCoord(), pos.getZCoord());
            del = new Point3D(mid.getXCoord() - 5, mid.getYCoord(), mid.getZCoord());
        } else {
            mid = new Point3D(pos.getXCoord()+(poly.getWidth()/2), pos.getYCoord(), pos.getZCoord());
            del = new Point3D(mid.getXCoord() + 5, mid.getYCoord(), mid.getZCoord());
        }

        if (displaced) {
            p = new Point3D[] { mid, del, target };
        } else {
            // Otherwise the leader runs from the target toward the box centre and stops short of
            // the centre by the fraction d of that distance, so it ends near the box edge.
            Vector3D v = new Vector3D(target, poly.center());
            double d = 0;
            double y = Math.abs(pos.getYCoord()-target.getYCoord());
            double x = Math.abs(pos.getXCoord()-target.getXCoord());
            // a is the angle from vertical. Between 0.4 and 1.0 radians, the trimmed length is
            // half the box height divided by sin(a), plus 3. Otherwise a is recomputed from
            // horizontal: above 0.2 radians the same formula applies, and a near-horizontal leader
            // is trimmed by half the box width. Example: height 20, sin(a) = 0.5 and distance 100
            // give d = (20 + 3) / 100 = 0.23.
            double a = Math.atan(x/y);
            if (a > 0.4 && a < 1.0) { // about 45deg
                d = (poly.getHeight()/(2*Math.sin(a)) + 3) / v.length();
            } else {
                a = Math.atan(y/x);
                if (a > 0.2)
                    d = (poly.getHeight()/(2*Math.sin(a)) + 3)/ v.length();
                else
                    d = poly.getWidth()/(v.length()*2);
            }
            // Capping d at 1 keeps 1-d from turning negative, which would push the end point past
            // the target to the other side.
            if (d>1)
                d=1;
            v.scale(1-d);
            Point3D point = (Point3D) target.clone();
            point.translate(v);
            p = new Point3D[] { target, point };
        }
        return p;
    }

    /**
     * True when the two boxes overlap, where touching edges do not count. If the other marker
     * shows its leader, it is also true when that leader's last segment crosses this box's
     * min-to-max diagonal, this marker's last leader segment, or the first segment of this
     * marker's three-point path. Only the other marker's leader is tested, so the result can
     * differ when the arguments are swapped.
     */
    boolean overlaps(AbstractMarker m,Output out) {
        BoundingBox t1 = getBoundingBox(out);
        BoundingBox t2 = m.getBoundingBox(out);
        double x1 = t1.getMinX();
        double x2 = t1.getMaxX();
        double y1 = t1.getMinY();
        double y2 = t1.getMaxY();
        double x3 = t2.getMinX();
        double x4 = t2.getMaxX();
        double y3 = t2.getMinY();
        double y4 = t2.getMaxY();
        if (y3 < y2 && y4 > y1 && x3 < x2 && x4 > x1) 
            return true;
        if (m.isLeaderVisible()) {
            Point3D[] p = m.computeLeaderPath(out);
            double x5 = p[p.length-2].getXCoord();
            double y5 = p[p.length-2].getYCoord();
            double x6 = p[p.length-1].getXCoord();
            double y6 = p[p.length-1].getYCoord();
            if (Vector3D.segmentsIntersect(x5,y5,x6,y6,x1,y1,x2,y2))
                return true;
            p = computeLeaderPath(out);
            double x7 = p[p.length-2].getXCoord();
            double y7 = p[p.length-2].getYCoord();
            double x8 = p[p.length-1].getXCoord();
            double y8 = p[p.length-1].getYCoord();
            if (Vector3D.segmentsIntersect(x5,y5,x6,y6,x7,y7,x8,y8))
                return true;
            if (p.length>2 && Vector3D.segmentsIntersect(x5,y5,x6,y6,p[1].getXCoord(),p[1].getYCoord(),p[0].getXCoord(),p[0].getYCoord()))
                return true;
        }
        return false;
    }

    boolean isLeaderVisible() {
        return leaderVisible;
    }

    double getAngle() {
        if (target==null) {
            return 0;
        }
        if (this.angle==null) {
            // Azimuth of the vector from the position to the target.
            this.angle = new Double(new Vector3D(position,target).azimuth());
        }
        return angle.doubleValue();
    }

    BoundingBox getBoundingBoxWithoutText(Output out) {
        // Zero-size box at the position that ignores the extents and margins.
        return new BoundingBox(position,position);
    }


    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 28;
        return chars;
    }
    private static String decode(char[] chars) {
        for (int i = 0, l=chars.length; i < l; i++) {
            chars[i] = (char)( chars[i] ^ ((i%5==0) ? 90 : (i%5==1) ? 121 : (i%5==2) ? 35 : (i%5==3) ? 71 : 28) );
        }
        return new String(chars).intern();
    }

    // The Markers are grouped by the quadrant of their angle and sorted with the "compare"
    // method. Each group of overlapping Markers is then stacked one after another, starting
    // from the first in that order, so the order of the compare method determines the
    // direction in which they are moved.
    static class MarkerOverlapResolver implements Comparator {
        /**
         * Every marker to place; as a HashSet, a marker added twice is held once.
         */
        private Collection markers = new HashSet();
        /**
         * Quadrant sets are ordered by compare, which breaks ties on equal angles by identity hash
         * code.
         */
        private TreeSet firstQuadrant = new TreeSet(this),
                        secondQuadrant = new TreeSet(this),
                        fourthQuadrant = new TreeSet(this),
                        thirdQuadrant = new TreeSet(this);

        MarkerOverlapResolver() {}

        void addMarker(AbstractMarker marker) {
            markers.add(marker);
        }

        /**
         * Returns true if any marker was moved during any pass. Markers are sorted into quadrants
         * by angle: below 90, below 180, below 270, and everything else.
         */
        boolean resolveOverlaps(Output out) {
            boolean didMove = false;
            Map overlappers = new HashMap();
            firstQuadrant.clear();
            secondQuadrant.clear();
            fourthQuadrant.clear();
            thirdQuadrant.clear();
            for (Iterator i = markers.iterator();i.hasNext();) {
                AbstractMarker marker = (AbstractMarker) i.next();
                double a = marker.getAngle();
                if (a < 90) {
                    firstQuadrant.add(marker);
                } else if (a < 180) {
                    secondQuadrant.add(marker);
                } else if (a < 270) {
                    thirdQuadrant.add(marker);
                } else {
                    fourthQuadrant.add(marker);
                }
            }
            // Gives up after 200 passes.
            for (int x=0;(x==0 || overlappers.size()>0) && x < 200;x++) {
                overlappers.clear();
                if (x < 50)
                    collectOverlaps(firstQuadrant, overlappers, out);
                if (overlappers.size()==0 || (x > 50 && x < 100))
                    collectOverlaps(secondQuadrant, overlappers, out);
                if (overlappers.size()==0 || (x > 100 && x < 150))
                    collectOverlaps(thirdQuadrant, overlappers, out);
                if (overlappers.size()==0 || (x > 150 && x < 200))
                    collectOverlaps(fourthQuadrant, overlappers, out);

                // The HashSet removes repeated groups, since several markers can map to the same
                // or an equal set.
                for (Iterator i = new HashSet(overlappers.values()).iterator();i.hasNext();) {
                    Set group = (Set)i.next();
                    Iterator j = group.iterator();
                    // The first marker in compare order stays in place, and each following marker
                    // is placed relative to the one before it.
                    AbstractMarker currentMarker=(AbstractMarker)j.next();
                    Point3D lastPos = currentMarker.getOriginPoint(out);
                    double a = currentMarker.getAngle();
                    double gapY = 2;
                    double aboveLast = 1;
                    double belowLast = 0;
                    // For angles above 90 up to 270, each marker is stacked toward smaller y, 2
                    // units past the previous box; other angles stack toward larger y.
                    if (a > 90 && a <= 270) {
                        gapY = -gapY;
                        aboveLast = 0;
                        belowLast = 1;
                    }
                    double shiftSign = 1;
                    double alignRight = 1;
                    // For angles above 0 up to 180, left edges are aligned and the hypotenuse
                    // shift goes toward smaller x. Other angles align right edges and shift toward
                    // larger x.
                    if (a >0 && a <= 180) {
                        shiftSign = -1;
                        alignRight = 0;
                    }
                    double lastWidth = currentMarker.getBoundingBox(out).getWidth();
                    double lastHeight = currentMarker.getBoundingBox(out).getHeight();
                    double lastHypotenuse = 0;
                    double lastAdjacent = 0;
                    double lastOpposite = 0;

                    // At most 500 further markers of a group are moved in one pass.
                    for (int y=0; j.hasNext() && y<500; y++) {
                        AbstractMarker marker = (AbstractMarker) j.next();
                        double markerWidth = marker.getBoundingBox(out).getWidth();
                        double markerHeight = marker.getBoundingBox(out).getHeight();

                        // Once the previous marker is displaced, the horizontal distance between
                        // the two targets is added to the shift.
                        double hypotenuse = currentMarker.displaced ? Math.abs(marker.target.getXCoord() - currentMarker.target.getXCoord()) : 0;

                        Point3D markerPos = marker.getOriginPoint(out);
                        // aX and aY are the offset from this marker's position to its box corner.
                        // Subtracting them lands the corner itself at the computed spot. Example:
                        // stacking toward larger y with right edges aligned, a previous corner at
                        // (100,50), a previous box of 40 by 12, this width 30 and a hypotenuse of
                        // 0 put the new corner at (110,64).
                        double aX = markerPos.getXCoord()-marker.position.getXCoord();
                        double aY = markerPos.getYCoord()-marker.position.getYCoord();
                        marker.position = new Point3D(lastPos.getXCoord() - aX + shiftSign*hypotenuse + alignRight*lastWidth - alignRight*markerWidth, lastPos.getYCoord() - aY + gapY + aboveLast*lastHeight - belowLast*markerHeight, marker.position.getZCoord());
                        // Moved markers always show a leader and use the three-point path.
                        // Clearing box makes getOriginPoint below use the new position.
                        marker.leaderVisible=true;
                        marker.box=null;
                        marker.displaced=true;

                        currentMarker=marker;
                        lastPos=marker.getOriginPoint(out);
                        lastWidth=markerWidth;
                        lastHeight=markerHeight;
                    }
                    didMove = true;
                }
            }
            return didMove;
        }

        /**
         * Compares each marker with every other marker in the same quadrant and records the
         * overlapping ones in overlappers, keyed by marker, with a TreeSet group as the value.
         * Both markers of a pair join the first marker's group. The second marker is mapped to
         * that same group only if it has none yet; otherwise both are also added to its own group.
         */
        private void collectOverlaps(Collection theMarkers, Map overlappers, Output out) {
            for (Iterator i = theMarkers.iterator(); i.hasNext();) {
                AbstractMarker marker = (AbstractMarker) i.next();
                Set relatedOverlappers = new HashSet(theMarkers);
                relatedOverlappers.remove(marker);
                for (Iterator j = relatedOverlappers.iterator(); j.hasNext() ;) {
                    AbstractMarker marker2 = (AbstractMarker)j.next();
                    if (marker.overlaps(marker2,out) == false) 
                        continue;
                    Set group = (Set) overlappers.get(marker);
                    if (group == null) {
                        group = new TreeSet(this);
                        overlappers.put(marker,group);
                    }
                    group.add(marker2);
                    group.add(marker);
                    group = (Set) overlappers.get(marker2);
                    if (group == null) {
                        group = (Set) overlappers.get(marker);
                        overlappers.put(marker2, group);
                    }
                    group.add(marker2);
                    group.add(marker);
                }
            }
        }

        /**
         * Equal angles are ordered by identity hash code. Otherwise, when the first angle lies in
         * (0,90] or (180,270], the order is descending; for other angles it is ascending.
         */
        public int compare(Object o1 ,Object o2) {
            AbstractMarker m1 = (AbstractMarker) o1;
            AbstractMarker m2 = (AbstractMarker) o2;
            double a1 = m1.getAngle();
            double a2 = m2.getAngle();

            if (a1 == a2) {
                return System.identityHashCode(o2) - System.identityHashCode(o1);
            } else if ((a1 > 0 && a1 <= 90) || (a1 > 180 && a1 <= 270)) {
                return Double.compare(a2, a1);
            } else {
                return Double.compare(a1, a2);
            }
        }
    }


}
