/*
 * Builds flat rectangular faces for bar drawing. addFaces cuts the rectangle spanned by the width
 * and depth break points into a grid of cells and adds one four-corner Path per cell to the list.
 * Each Path is styled with a paint, the border color and an optional dash. The along and across
 * axis indices are only stored for callers to read back.
 */
package org.galteza.graph2;

import java.awt.Color;
import java.awt.Paint;

class FaceBuilder {
	private final Paint[] paints;
	private final Color borderColor;
	private int alongAxis;
	private int acrossAxis;
	private double[] lineDash;

	FaceBuilder(Paint[] paints, Color borderColor, double[] lineDash) {
		this.paints=paints;
		this.borderColor=borderColor;
		this.lineDash=lineDash;
	}

	void setAxes(int along, int across) {
		alongAxis=along;
		acrossAxis=across;
	}
	
	int getAlongAxis() {
		return alongAxis;
	}
	
	int getAcrossAxis() {
		return acrossAxis;
	}
	
	/**
	 * normal is the fixed coordinate shared by all four corners, and order picks which axis holds
	 * it: 0 puts it in x, 1 in y, and 2 and 3 in z. Order 3 also swaps the scaled values, so depth
	 * goes to x and width to y.
	 */
	void addFaces(PrimitiveList list,double normal,double widths[],double depths[],AxisScale sx,AxisScale sy,String description,int order) {
	    if (sx==null) sx=AxisScale.IDENTITY;
	    if (sy==null) sy=AxisScale.IDENTITY;
	    // n break points make n-1 cells in each direction, so widths {0,1,2} and depths {0,5} give
	    // two faces; an array with fewer than two entries gives none.
	    for (int j=0; j<depths.length-1; j++) {
	        for (int i=0; i<widths.length-1; i++) {
	            double x1=widths[i];
	            double x2=widths[i+1];
	            double y1=depths[j];
	            double y2=depths[j+1];
	            Point3D p1=null,p2=null,p3=null,p4=null;

	            // With a single column (two widths) paints cycle by row, otherwise by column: 4
	            // widths and 2 paints give the three columns paints 0, 1, 0.
	            Paint paint=paints==null || paints.length==0 ? null : paints[(widths.length==2 ? j : i) % paints.length];
	            Style style=new Style(paint);

	            if (order==0) {
	                p1=new Point3D(normal, sx.scale(x1), sy.scale(y1));
	                p2=new Point3D(normal, sx.scale(x2), sy.scale(y1));
	                p3=new Point3D(normal, sx.scale(x2), sy.scale(y2));
	                p4=new Point3D(normal, sx.scale(x1), sy.scale(y2));
	            } else if (order==1) {
	                p1=new Point3D(sx.scale(x1), normal, sy.scale(y1));
	                p2=new Point3D(sx.scale(x1), normal, sy.scale(y2));
	                p3=new Point3D(sx.scale(x2), normal, sy.scale(y2));
	                p4=new Point3D(sx.scale(x2), normal, sy.scale(y1));
	            } else if (order==3) {
	                p1=new Point3D(sy.scale(y1), sx.scale(x1), normal);
	                p2=new Point3D(sy.scale(y1), sx.scale(x2), normal);
	                p3=new Point3D(sy.scale(y2), sx.scale(x2), normal);
	                p4=new Point3D(sy.scale(y2), sx.scale(x1), normal);
	            } else if (order==2) {
	                p1=new Point3D(sx.scale(x1), sy.scale(y1), normal);
	                p2=new Point3D(sx.scale(x1), sy.scale(y2), normal);
	                p3=new Point3D(sx.scale(x2), sy.scale(y2), normal);
	                p4=new Point3D(sx.scale(x2), sy.scale(y1), normal);
	            }
                if (lineDash!=null && lineDash.length>0) {
                    style.getAttributes().clear(0);
                    style.getAttributes().clear(2);
                    style.getAttributes().clear(3);
                    style.setLineDash(lineDash);
                }
                style.setBorderColor(borderColor);
                list.add(new Path(description, p1, p2, p3, p4, style));
	        }
	    }
	}
}
