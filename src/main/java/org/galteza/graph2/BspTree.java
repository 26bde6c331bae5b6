/*
 * Builds a binary space partition over Drawables so they can be drawn in an order set by the
 * viewpoint. The constructor picks a splitter, splits every other drawable by its plane, and
 * recurses with the first split parts as the left child and the second parts as the right.
 * Drawables that split returns no parts for stay at this node: planar ones in a list, others in
 * front and back sets sorted by this class's own compare. Drawing visits one child, this node's
 * drawables, then the other child, with the order chosen by the eyepoint's side of the root plane.
 * Deferred drawables are gathered along the way and drawn after the whole traversal, before the
 * output is flushed.
 */
package org.galteza.graph2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Represents a Binary Space Partition Tree, used to order faces in a problem
 * so that they can be drawn back-to-front or front-to-back
 *
 */
class BspTree implements Comparator
{
    private Drawable root;
    /**
     * Both sets are ordered by compare, so adding two distinct drawables with equal index and name
     * throws an Error.
     */
    private Collection frontNodes, backNodes;
    private Collection planarNodes;
    private BspTree rightChild, leftChild;

    /**
     * An empty list throws IllegalArgumentException, and children are only created for non-empty
     * lists.
     */
    BspTree(List l) {
        if (l.size()==0) throw new IllegalArgumentException(_s[5]);
        List right = new ArrayList();
        List left = new ArrayList();
        frontNodes = new TreeSet(this);
        backNodes = new TreeSet(this);
        planarNodes = new ArrayList();

        root = pickSplitter(l);
        Plane splitter = root.getPlane();
        for (int i = 0; i<l.size(); i++) {
            Drawable f = (Drawable)l.get(i);
            // The splitter is skipped by identity, so it is drawn only once, as this node's root.
            if (f==root) continue;
            Drawable temp[] = f.split(splitter);
            // A part that is non-null but empty is dropped; it goes to neither child and is not
            // kept at this node.
            if (temp[0]!=null && !temp[0].isEmpty()) left.add(temp[0]);
            if (temp[1]!=null && !temp[1].isEmpty()) right.add(temp[1]);
            if (temp[0]==null && temp[1]==null) {
                // Non-Path drawables and paths of at most two vertices are put in the planar list
                // with no plane test.
                boolean isPlanar = !(f instanceof Path) || ((Path)f).getVertexCount()<=2;
                if (isPlanar) {
                    planarNodes.add(f);
                } else {
                    double a = splitter.angleTo(f.getPlane());
                    // Angles above 175 between the splitter plane and the drawable's plane go to
                    // the back set: 180 goes back, 90 goes front.
                    if (a>175) {
                        backNodes.add(f);
                    } else {
                        frontNodes.add(f);
                    }
                }
            }
        }
        if (left.size()!=0) leftChild = new BspTree(left);
        if (right.size()!=0) rightChild = new BspTree(right);
    }
    public String toString() {
        return render(0);
    }
    /**
     * Writes in order: the left subtree, then the root with its front and back sets, then the
     * right subtree. Each level is indented 2 more than its parent; planar drawables are not
     * printed.
     */
    private String render(int indent) {
        String pad = _s[2];
        String out = "";
        if (leftChild!=null) out += leftChild.render(indent+2);
        out += _s[4] + pad.substring(0,indent) + " " + root+_s[3];
        for (Iterator it = frontNodes.iterator(); it.hasNext(); ) out += it.next();
        out += _s[0];
        for (Iterator it = backNodes.iterator(); it.hasNext(); ) out += it.next();
        out += _s[1];
        if (rightChild!=null) out += rightChild.render(indent+2);
        return out;
    }

    /**
     * Find a suitable face in l to use as the root. We consider at most
     * the last 25 candidate faces, and pick the one whose plane cuts
     * through the fewest other faces.
     */
    private Drawable pickSplitter(List l) {
        // Only Paths of three or more vertices that are not deferred are candidates. Each
        // ineligible entry met in the backward scan lowers start by one, clamped at 0, so the
        // window reaches back for more usable faces. With 30 items, start is 5; if items 29 and 28
        // are ineligible, start becomes 3 and indexes 27 to 3 are scored. The strict comparison
        // keeps the highest-index candidate among ties.
        int maxCheck = l.size();
        int bestScore = Integer.MAX_VALUE;
        int start = maxCheck>25 ? maxCheck-25 : 0;
        // Falls back to the first Path of three or more vertices, or to the first entry if there
        // is none, for when no candidate gets scored.
        Drawable bestNode = (Drawable)l.get(0);
        for (Iterator it = l.iterator(); it.hasNext(); ) {
            Object o = it.next();
            if (o instanceof Path && ((Path)o).getVertexCount()>=3) {
                bestNode = (Drawable)o;
                break;
            }
        }
        for (int i = maxCheck-1; i>=start; i--) {
            Drawable f = (Drawable)l.get(i);
            if (!(f instanceof Path) || ((Path)f).getVertexCount()<3 || f.isDeferred()) {
                if (--start<0) start=0;
                continue;
            }
            Plane n = f.getPlane();
            int score = 0;
            for (int j=0; j<maxCheck; j++) {
                Drawable g = (Drawable)l.get(j);
                if (f == g) continue;
                // count the faces that span the candidate plane
                if (!(g instanceof Path) || ((Path)g).sideMask(n) != 3 || g.isDeferred()) continue;
                score ++;
            }
            if (score < bestScore) {
                bestScore = score;
                bestNode = f;
            }
        }
        return bestNode;
    }
    
    /**
     * Deferred drawables are drawn in the order the traversal met them, after every non-deferred
     * one, and the output is flushed only once, at the end.
     */
    void draw(Point3D eyepoint, Output out, Graph graph) {
        List deferred = new ArrayList();
        drawInto(eyepoint, out, graph, deferred);
        for (int i=0; i<deferred.size(); i++) {
            Drawable d = (Drawable)deferred.get(i);
            d.draw(out, graph);
        }
        out.flush();
    }

    void drawInto(Point3D eyepoint, Output out, Graph graph, List deferred) {
        boolean c = (root.getPlane().side(eyepoint)==2);
        if (c) {
            if (leftChild!=null) leftChild.drawInto(eyepoint, out, graph, deferred);
        } else {
            if (rightChild!=null) rightChild.drawInto(eyepoint, out, graph, deferred);
        }
        // The root is drawn at once without a deferral check; only the front, back and planar
        // drawables are tested, in that order.
        root.draw(out, graph);
        for (Iterator it = frontNodes.iterator(); it.hasNext(); ) {
            Drawable f = (Drawable)it.next();
            if (f.isDeferred()) {
                deferred.add(f);
            } else {
                f.draw(out, graph);
            }
        }
        for (Iterator it = backNodes.iterator(); it.hasNext(); ) {
            Drawable f = (Drawable)it.next();
            if (f.isDeferred()) {
                deferred.add(f);
            } else {
                f.draw(out, graph);
            }
        }
        for (Iterator it = planarNodes.iterator(); it.hasNext(); ) {
            Drawable f = (Drawable)it.next();
            if (f.isDeferred()) {
                deferred.add(f);
            } else {
                f.draw(out, graph);
            }
        }
        if (c) {
            if (rightChild!=null) rightChild.drawInto(eyepoint, out, graph, deferred);
        } else {
            if (leftChild!=null) leftChild.drawInto(eyepoint, out, graph, deferred);
        }
    }
    /**
     * Orders by index difference. Equal indexes are broken by name, which casts both objects to
     * Path; identical index and name with distinct objects throw an Error so that the sets never
     * merge two drawables.
     */
    public int compare(Object o1, Object o2) {
        if (o1==o2) return 0;
        int c = ((Drawable)o1).getIndex() - ((Drawable)o2).getIndex();
        if (c==0) c = ((Path)o1).getName().compareTo(((Path)o2).getName());
        if (c==0) throw new Error(_s[6]);
        return c;
    }

    private static String[] _s = {
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare("")),
      decrypt(prepare(""))
    };

    private static char[] prepare(String value) {
        char v[] = value.toCharArray();
        if (v.length==1) v[0] ^= 0x53;
        return v;
    }

    private static String decrypt(char value[]) {
        for (int i = 0, il = value.length; i < il; i++) {
            value[i] ^= "8>>-S".charAt(i % 5);
        }
        return new String(value).intern();
    }

}
