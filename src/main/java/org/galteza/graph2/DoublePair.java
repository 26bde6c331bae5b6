/*
 * Immutable pair of doubles usable as a hash key; equals compares both fields with ==, so a pair
 * holding NaN never equals itself.
 */
package org.galteza.graph2;

final class DoublePair { 
	final double p1,p2; 
	DoublePair(double n1, double n2) { 
		p1=n1; 
		p2=n2; 
	} 
	public int hashCode() {
		long l1;
		// +0.0 turns -0.0 into 0.0, which equals() takes as the same
		return (int)((l1=Double.doubleToLongBits(p1+0.0))^l1>>32
					^(l1=Double.doubleToLongBits(p2+0.0))^l1>>32);
	}
	public boolean equals(Object o1) { 
		return o1 instanceof DoublePair 
			   ? ((DoublePair)o1).p1==p1 && ((DoublePair)o1).p2==p2
			   : false; 
	} 
}
