/*
 * Gathers the outlines drawn under each name into one shape per name. Names with one fixed prefix
 * are kept as GeneralPaths that each new shape is appended to. Other names become Areas: a new
 * shape is unioned into the Area of the same name and cut out of the other Areas, except where one
 * of two prefix pairs lets them overlap.
 */
package org.galteza.graph2;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** Collects named shapes, merging the areas of shapes with the same name. */
class ShapeMap {

    private Map shapes;

    ShapeMap() {
        shapes=new HashMap();
    }

    Map getShapes() {
        return shapes;
    }

    void addShape(String polyName, Shape shape) {
        // Null names and names starting with the zero char are skipped.
        if (polyName==null || polyName.charAt(0)==0) return;
        if (polyName.startsWith(strings[2])) {
            GeneralPath shell=(GeneralPath)shapes.get(polyName);
            if (shell==null) {
                shapes.put(polyName, new GeneralPath(shape));
            } else if (shell!=shape) {
                shell.append(shape, false);
            }
        } else {
            // Everything from the first zero char on is dropped, so names that differ only after
            // it share one Area.
            if (polyName.indexOf(0)>0) polyName=polyName.substring(0,polyName.indexOf(0));
            boolean found=false; Area compare=new Area(shape);
            for (Iterator i=shapes.entrySet().iterator();i.hasNext();) {
                Map.Entry entry=(Map.Entry)i.next();
                String key=(String)entry.getKey();
                // Path entries are never merged or cut here, only Areas.
                if (entry.getValue() instanceof Area) {
                    if (key.equals(polyName)) {
                        ((Area)entry.getValue()).add(compare);
                        found=true;
                    } else if (polyName.startsWith(strings[4]) && key.equals(strings[0])) {
                        ;
                    } else if (polyName.startsWith(strings[3]) && key.startsWith(strings[1])) {
                        ;
                    } else {
                        ((Area)entry.getValue()).subtract(compare);
                    }
                }
            }
            // The new Area is stored only when no entry of that name existed; it has already been
            // cut out of the others.
            if (!found) {
                shapes.put(polyName, compare);
            }
        }
    }
    private static char[] toChars(String s) {
        final char[] chars=s.toCharArray();
        if (chars.length==1) chars[0]^=0x29;
        return chars;
    }
    private static String decode(char[] chars) {
        for (int i=0,len;(len=chars.length)>i;i++)
            chars[i] = (char)(chars[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 0x29 : 0x17 : 0x5d : 0x07 : 0x7e));
        return new String(chars).intern();
    }
    private static String[] strings = {
        decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
    };
}
