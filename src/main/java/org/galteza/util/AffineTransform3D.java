/*
 * Holds a 3D affine transform as a 3×4 matrix of twelve doubles and supports building, combining,
 * inverting and applying it to points. The setTo methods and get*Instance factories overwrite all
 * twelve entries, while translate, rotateX/Y/Z, scale and concatenate multiply the current matrix
 * on the right, so the operation added last is the one applied first to a point passed to
 * transform. Conversion from java.awt.geom.AffineTransform leaves the Z row and column as
 * identity, and conversion back drops them.
 */
package org.galteza.util;

import java.awt.geom.AffineTransform;
import java.io.Serializable;
import java.text.DecimalFormat;

public final class AffineTransform3D implements Cloneable, Serializable {

    /**
     * Bit flag that getType sets when any diagonal entry differs from 1.
     */
    public static final int TYPE_GENERAL_SCALER = 1;
    /**
     * Row-major 3×4 matrix: row X is scaleX, shearXY, shearXZ, translateX; row Y is shearYX,
     * scaleY, shearYZ, translateY; row Z is shearZX, shearZY, scaleZ, translateZ. A fourth row 0 0
     * 0 1 is implied, which is why translation never feeds back into the linear part.
     */
    private double scaleX, shearXY, shearXZ, translateX, shearYX, scaleY, shearYZ, translateY, shearZX, shearZY, scaleZ, translateZ;
    /**
     * Built once at class load through toMaskedChars and unmaskToString; toString uses strings[0]
     * as the start of its DecimalFormat pattern and strings[1] between matrix rows.
     */
    private static String[] strings = { unmaskToString(toMaskedChars("")), unmaskToString(toMaskedChars("")) };

    /**
     * Only the three diagonal entries need setting; the other nine fields default to 0, giving the
     * identity.
     */
    public AffineTransform3D() {
        scaleZ = scaleY = scaleX = (double) 1;
    }

    /**
     * Arguments follow the java.awt.geom.AffineTransform (m00, m10, m01, m11, m02, m12) order, so
     * x1/y1 is the first column, x2/y2 the second and x3/y3 the translation; the Z row and column
     * stay identity.
     */
    public AffineTransform3D(final double x1, final double y1, final double x2, final double y2, final double x3, final double y3) {
        scaleX = x1;
        shearXY = x2;
        shearYX = y1;
        scaleY = y2;
        scaleZ = (double) 1;
        translateX = x3;
        translateY = y3;
    }

    /**
     * Copies the 2D matrix into the XY block; translateZ and the Z shears keep their default 0 and
     * scaleZ is set to 1, so z passes through transform unchanged.
     */
    public AffineTransform3D(final AffineTransform afx) {
        scaleX = afx.getScaleX();
        shearYX = afx.getShearY();
        shearXY = afx.getShearX();
        scaleY = afx.getScaleY();
        translateX = afx.getTranslateX();
        translateY = afx.getTranslateY();
        scaleZ = (double) 1;
        onChanged();
    }

    /**
     * Takes the twelve entries in row-major order, m<row><column>, with column 3 being the
     * translation.
     */
    public AffineTransform3D(final double m00, final double m01, final double m02, final double m03, final double m10, final double m11, final double m12, final double m13, final double m20, final double m21, final double m22, final double m23) {
        scaleX = m00; shearXY = m01; shearXZ = m02; translateX = m03;
        shearYX = m10; scaleY = m11; shearYZ = m12; translateY = m13;
        shearZX = m20; shearZY = m21; scaleZ = m22; translateZ = m23;
        onChanged();
    }

    /**
     * Field-by-field copy of all twelve entries.
     */
    public AffineTransform3D(final AffineTransform3D d) {
        scaleX = d.scaleX; shearXY = d.shearXY; shearXZ = d.shearXZ; translateX = d.translateX;
        shearYX = d.shearYX; scaleY = d.scaleY; shearYZ = d.shearYZ; translateY = d.translateY;
        shearZX = d.shearZX; shearZY = d.shearZY; scaleZ = d.scaleZ; translateZ = d.translateZ;
    }

    /**
     * scaleZ is not in the zeroing chain, but the next statement sets it to 1 together with the
     * other diagonal entries.
     */
    public void setToIdentity() {
        scaleX = shearXY = shearXZ = translateX = shearYX = scaleY = shearYZ = translateY = shearZX = shearZY = translateZ = (double) 0;
        scaleY = scaleX = (double) 1; scaleZ = (double) 1;
    }

    /**
     * Reuses buf only when it is non-null and holds at least three elements, otherwise allocates a
     * new array, so callers must use the returned array. Example: after setToScale(2, 1, 1) and
     * setTranslateX(5), the point (1, 1, 1) becomes (7, 1, 1).
     */
    public double[] transform(final double x, final double y, final double z, final double[] buf) {
        final double[] dbuf = ((buf == null) || (buf.length < 3)) ? new double[3] : buf;
        dbuf[0] = x * scaleX + y * shearXY + z * shearXZ + translateX;
        dbuf[1] = x * shearYX + y * scaleY + z * shearYZ + translateY;
        dbuf[2] = x * shearZX + y * shearZY + z * scaleZ + translateZ;
        return dbuf;
    }

    /**
     * Computes each entry as a cofactor of the 4×4 matrix with the implied bottom row 0 0 0 1,
     * divided by getDeterminant(); the terms multiplied by 0 are those bottom-row entries and drop
     * out. A determinant of 0 is not checked, so entries become infinite or NaN. Example:
     * setToScale(2, 4, 1) has determinant 8 and inverts to scales 0.5, 0.25 and 1.
     */
    public AffineTransform3D createInverse() {
        final AffineTransform3D d = new AffineTransform3D();
        final double det = getDeterminant();
        d.scaleX = (shearYZ * translateZ * (double) 0 - translateY * scaleZ * (double) 0 +
                translateY * shearZY * (double) 0 - scaleY * translateZ * (double) 0 -
                shearYZ * shearZY * (double) 1 + scaleY * scaleZ * (double) 1) / det;
        d.shearXY = (translateX * scaleZ * (double) 0 - shearXZ * translateZ * (double) 0 -
                translateX * shearZY * (double) 0 + shearXY * translateZ * (double) 0 +
                shearXZ * shearZY * (double) 1 - shearXY * scaleZ * (double) 1) / det;
        d.shearXZ = (shearXZ * translateY * (double) 0 - translateX * shearYZ * (double) 0 +
                translateX * scaleY * (double) 0 - shearXY * translateY * (double) 0 -
                shearXZ * scaleY * (double) 1 + shearXY * shearYZ * (double) 1) / det;
        d.translateX = (translateX * shearYZ * shearZY - shearXZ * translateY * shearZY -
                translateX * scaleY * scaleZ + shearXY * translateY * scaleZ +
                shearXZ * scaleY * translateZ - shearXY * shearYZ * translateZ) / det;
        d.shearYX = (translateY * scaleZ * (double) 0 - shearYZ * translateZ * (double) 0 -
                translateY * shearZX * (double) 0 + shearYX * translateZ * (double) 0 +
                shearYZ * shearZX * (double) 1 - shearYX * scaleZ * (double) 1) / det;
        d.scaleY = (shearXZ * translateZ * (double) 0 - translateX * scaleZ * (double) 0 +
                translateX * shearZX * (double) 0 - scaleX * translateZ * (double) 0 -
                shearXZ * shearZX * (double) 1 + scaleX * scaleZ * (double) 1) / det;
        d.shearYZ = (translateX * shearYZ * (double) 0 - shearXZ * translateY * (double) 0 -
                translateX * shearYX * (double) 0 + scaleX * translateY * (double) 0 +
                shearXZ * shearYX * (double) 1 - scaleX * shearYZ * (double) 1) / det;
        d.translateY = (shearXZ * translateY * shearZX - translateX * shearYZ * shearZX +
                translateX * shearYX * scaleZ - scaleX * translateY * scaleZ -
                shearXZ * shearYX * translateZ + scaleX * shearYZ * translateZ) / det;
        d.shearZX = (scaleY * translateZ * (double) 0 - translateY * shearZY * (double) 0 +
                translateY * shearZX * (double) 0 - shearYX * translateZ * (double) 0 -
                scaleY * shearZX * (double) 1 + shearYX * shearZY * (double) 1) / det;
        d.shearZY = (translateX * shearZY * (double) 0 - shearXY * translateZ * (double) 0 -
                translateX * shearZX * (double) 0 + scaleX * translateZ * (double) 0 +
                shearXY * shearZX * (double) 1 - scaleX * shearZY * (double) 1) / det;
        d.scaleZ = (shearXY * translateY * (double) 0 - translateX * scaleY * (double) 0 +
                translateX * shearYX * (double) 0 - scaleX * translateY * (double) 0 -
                shearXY * shearYX * (double) 1 + scaleX * scaleY * (double) 1) / det;
        d.translateZ = (translateX * scaleY * shearZX - shearXY * translateY * shearZX -
                translateX * shearYX * shearZY + scaleX * translateY * shearZY +
                shearXY * shearYX * translateZ - scaleX * scaleY * translateZ) / det;
        return d;
    }

    /**
     * Compares all twelve entries with ==, so a transform holding a NaN entry is unequal even to
     * itself; any other object, null included, gives false.
     */
    public boolean equals(final Object o) {
        if (o instanceof AffineTransform3D) {
            final AffineTransform3D d = (AffineTransform3D) o;
            return scaleX == d.scaleX && shearXY == d.shearXY && shearXZ == d.shearXZ &&
                    shearYX == d.shearYX && scaleY == d.scaleY && shearYZ == d.shearYZ && shearZX == d.shearZX && shearZY == d.shearZY &&
                    scaleZ == d.scaleZ && translateX == d.translateX && translateY == d.translateY && translateZ == d.translateZ;
        } else {
            return false;
        }
    }

    public int hashCode() {
        final double[] m = { scaleX, shearXY, shearXZ, translateX, shearYX, scaleY, shearYZ, translateY, shearZX, shearZY, scaleZ, translateZ };
        int h = 0;
        for (int i = 0; i < m.length; i++) h = 31 * h + Double.hashCode(m[i] + 0.0); // + 0.0 makes -0.0 hash as 0.0, which equals treats alike
        return h;
    }

    /**
     * Only the last six terms have factor 1; the rest are multiplied by 0, leaving the determinant
     * of the 3×3 linear part, so translations never change it. Example: setToScale(2, 3, 4) gives
     * 24, and any rotation gives about 1.
     */
    public double getDeterminant() {
        return translateX * shearYZ * shearZY * (double) 0 - shearXZ * translateY * shearZY * (double) 0 - translateX * scaleY * scaleZ * (double) 0 + shearXY * translateY * scaleZ * (double) 0 + shearXZ * scaleY * translateZ * (double) 0 - shearXY * shearYZ * translateZ * (double) 0 - translateX * shearYZ * shearZX * (double) 0 + shearXZ * translateY * shearZX * (double) 0 + translateX * shearYX * scaleZ * (double) 0 - scaleX * translateY * scaleZ * (double) 0 - shearXZ * shearYX * translateZ * (double) 0 + scaleX * shearYZ * translateZ * (double) 0 + translateX * scaleY * shearZX * (double) 0 - shearXY * translateY * shearZX * (double) 0 - translateX * shearYX * shearZY * (double) 0 + scaleX * translateY * shearZY * (double) 0 + shearXY * shearYX * translateZ * (double) 0 - scaleX * scaleY * translateZ * (double) 0 + -shearXZ * scaleY * shearZX * (double) 1 + shearXY * shearYZ * shearZX * (double) 1 + shearXZ * shearYX * shearZY * (double) 1 + -scaleX * shearYZ * shearZY * (double) 1 + -shearXY * shearYX * scaleZ * (double) 1 + scaleX * scaleY * scaleZ * (double) 1;
    }

    public String toString() {
        return toString(4);
    }

    /**
     * Builds a DecimalFormat pattern from strings[0] followed by pad zeros, formats every entry
     * with it, and prints the rows in order, entries separated by spaces and rows by strings[1],
     * all inside brackets. A pad below -2 makes the StringBuffer capacity negative and throws
     * NegativeArraySizeException; pad from 0 down to -2 just adds no zeros.
     */
    public String toString(int pad) {
        final StringBuffer b = new StringBuffer(pad + 2);
        b.append(strings[0]);
        for (int i = 0; i < pad; i++) b.append("0");
        final DecimalFormat df = new DecimalFormat(b.toString());
        final String s0 = df.format(scaleX);
        final String s1 = df.format(shearXY);
        final String s2 = df.format(shearXZ);
        final String s3 = df.format(translateX);
        final String s4 = df.format(shearYX);
        final String s5 = df.format(scaleY);
        final String s6 = df.format(shearYZ);
        final String s7 = df.format(translateY);
        final String s8 = df.format(shearZX);
        final String s9 = df.format(shearZY);
        final String s10 = df.format(scaleZ);
        final String s11 = df.format(translateZ);
        return new StringBuffer().append("[").append(s0).append(" ").append(s1).append(" ").append(s2).append(" ").append(s3).append(strings[1]).append(s4).append(" ").append(s5).append(" ").append(s6).append(" ").append(s7).append(strings[1]).append(s8).append(" ").append(s9).append(" ").append(s10).append(" ").append(s11).append("]").toString();
    }

    /**
     * super.clone copies every field, which is a full copy since all state is primitive; the class
     * implements Cloneable, so the catch branch, which would leave d null, is not reached.
     */
    public Object clone() {
        AffineTransform3D d = null;
        try {
            d = (AffineTransform3D) super.clone();
        } catch (final CloneNotSupportedException e) {
        }
        return d;
    }

    public double getScaleX() {
        return scaleX;
    }

    public void setScaleX(double scaleX) {
        this.scaleX = scaleX;
        onChanged();
    }

    public double getShearXY() {
        return shearXY;
    }

    public void setShearXY(double shearXY) {
        this.shearXY = shearXY;
        onChanged();
    }

    public double getShearXZ() {
        return shearXZ;
    }

    public void setShearXZ(double shearXZ) {
        this.shearXZ = shearXZ;
        onChanged();
    }

    public double getTranslateX() {
        return translateX;
    }

    public void setTranslateX(double translateX) {
        this.translateX = translateX;
        onChanged();
    }

    public double getShearYX() {
        return shearYX;
    }

    public void setShearYX(double shearYX) {
        this.shearYX = shearYX;
        onChanged();
    }

    public double getScaleY() {
        return scaleY;
    }

    public void setScaleY(double scaleY) {
        this.scaleY = scaleY;
        onChanged();
    }

    public double getShearYZ() {
        return shearYZ;
    }

    public void setShearYZ(double shearYZ) {
        this.shearYZ = shearYZ;
        onChanged();
    }

    public double getTranslateY() {
        return translateY;
    }

    public void setTranslateY(double translateY) {
        this.translateY = translateY;
        onChanged();
    }

    public double getShearZX() {
        return shearZX;
    }

    public void setShearZX(double shearZX) {
        this.shearZX = shearZX;
        onChanged();
    }

    public double getShearZY() {
        return shearZY;
    }

    public void setShearZY(double shearZY) {
        this.shearZY = shearZY;
        onChanged();
    }

    public double getScaleZ() {
        return scaleZ;
    }

    public void setScaleZ(double scaleZ) {
        this.scaleZ = scaleZ;
        onChanged();
    }

    public double getTranslateZ() {
        return translateZ;
    }

    public void setTranslateZ(double translateZ) {
        this.translateZ = translateZ;
        onChanged();
    }

    /**
     * Adds the linear part applied to (x, y, z) to the translation, the same as concatenating a
     * translation on the right, so the offset is in the transform's input space. Example: after
     * setToScale(2, 1, 1), translate(3, 0, 0) adds 6 to translateX.
     */
    public void translate(double x, double y, double z) {
        translateX += x * scaleX + y * shearXY + z * shearXZ;
        translateY += x * shearYX + y * scaleY + z * shearYZ;
        translateZ += x * shearZX + y * shearZY + z * scaleZ;
        onChanged();
    }

    public void setToTranslation(double x, double y, double z) {
        scaleX = scaleY = scaleZ = (double) 1;
        shearXY = shearXZ = shearYX = shearYZ = shearZX = shearZY = (double) 0;
        translateX = x;
        translateY = y;
        translateZ = z;
        onChanged();
    }

    /**
     * Right-multiplies by a rotation about X, so only the Y and Z columns change: new Y column =
     * cos·Y + sin·Z, new Z column = cos·Z − sin·Y, and translation is untouched. The new values go
     * into locals first because each is computed from the old entries of both columns.
     */
    public void rotateX(double theta) {
        final double sin = Math.sin(theta);
        final double cos = Math.cos(theta);
        final double nshearXY = cos * shearXY + sin * shearXZ;
        final double nshearXZ = cos * shearXZ - sin * shearXY;
        final double nscaleY = cos * scaleY + sin * shearYZ;
        final double nshearYZ = cos * shearYZ - sin * scaleY;
        final double nshearZY = cos * shearZY + sin * scaleZ;
        final double nscaleZ = cos * scaleZ - sin * shearZY;
        shearXY = nshearXY;
        shearXZ = nshearXZ;
        scaleY = nscaleY;
        shearYZ = nshearYZ;
        shearZY = nshearZY;
        scaleZ = nscaleZ;
        onChanged();
    }

    /**
     * Overwrites every entry with the X rotation whose YZ block is [cos, −sin; sin, cos]; for
     * theta = π/2 the point (0, 1, 0) maps to (0, 0, 1), up to rounding.
     */
    public void setToXRotation(double theta) {
        translateX = translateY = translateZ = shearXY = shearXZ = shearYX = shearZX = (double) 0;
        scaleX = (double) 1;
        shearYZ = -(shearZY = Math.sin(theta));
        scaleY = scaleZ = Math.cos(theta);
        onChanged();
    }

    /**
     * Same scheme as rotateX for the X and Z columns: new X column = cos·X − sin·Z, new Z column =
     * cos·Z + sin·X, matching the matrix setToYRotation builds.
     */
    public void rotateY(double theta) {
        final double sin = Math.sin(theta);
        final double cos = Math.cos(theta);
        final double nscaleX = cos * scaleX - sin * shearXZ;
        final double nshearXZ = cos * shearXZ + sin * scaleX;
        final double nshearYX = cos * shearYX - sin * shearYZ;
        final double nshearYZ = cos * shearYZ + sin * shearYX;
        final double nshearZX = cos * shearZX - sin * scaleZ;
        final double nscaleZ = cos * scaleZ + sin * shearZX;
        scaleX = nscaleX;
        shearXZ = nshearXZ;
        shearYX = nshearYX;
        shearYZ = nshearYZ;
        shearZX = nshearZX;
        scaleZ = nscaleZ;
        onChanged();
    }

    /**
     * Builds [cos, 0, sin; 0, 1, 0; −sin, 0, cos]; shearZX is read from shearXZ after that has
     * been set, so it is exactly −sin.
     */
    public void setToYRotation(double theta) {
        translateX = translateY = translateZ = shearXY = shearYX = shearYZ = shearZY = (double) 0;
        scaleY = (double) 1;
        shearXZ = Math.sin(theta);
        shearZX = -(shearXZ);
        scaleX = scaleZ = Math.cos(theta);
        onChanged();
    }

    /**
     * Negating the sine up front makes this right-multiplication match setToZRotation, whose XY
     * block is [cos, sin; −sin, cos]: new X column = cos·X − sin(theta)·Y, new Y column = cos·Y +
     * sin(theta)·X.
     */
    public void rotateZ(double theta) {
        final double sin = -(Math.sin(theta));
        final double cos = Math.cos(theta);
        final double nscaleX = cos * scaleX + sin * shearXY;
        final double nshearXY = cos * shearXY - sin * scaleX;
        final double nshearYX = cos * shearYX + sin * scaleY;
        final double nscaleY = cos * scaleY - sin * shearYX;
        final double nshearZX = cos * shearZX + sin * shearZY;
        final double nshearZY = cos * shearZY - sin * shearZX;
        scaleX = nscaleX;
        shearXY = nshearXY;
        shearYX = nshearYX;
        scaleY = nscaleY;
        shearZX = nshearZX;
        shearZY = nshearZY;
        onChanged();
    }

    /**
     * For theta = π/2, (1, 0, 0) maps to (0, −1, 0) and (0, 1, 0) maps to (1, 0, 0), up to
     * rounding.
     */
    public void setToZRotation(double theta) {
        translateX = translateY = translateZ = shearZX = shearXZ = shearYZ = shearZY = (double) 0;
        scaleZ = (double) 1;
        shearXY = Math.sin(theta);
        shearYX = -(shearXY);
        scaleY = scaleX = Math.cos(theta);
        onChanged();
    }

    /**
     * Right-multiplies by a diagonal scale, so each column is scaled by its own factor and
     * translation stays; points are scaled before the existing transform acts. Example: identity
     * then scale(2, 3, 1) maps (1, 1, 1) to (2, 3, 1).
     */
    public void scale(double x, double y, double z) {
        scaleX *= x;
        shearYX *= x;
        shearZX *= x;
        shearXY *= y;
        scaleY *= y;
        shearZY *= y;
        shearXZ *= z;
        shearYZ *= z;
        scaleZ *= z;
        onChanged();
    }

    public void setToScale(double x, double y, double z) {
        shearXY = shearXZ = shearYX = shearYZ = shearZX = shearZY = translateX = translateY = translateZ = (double) 0;
        scaleX = x;
        scaleY = y;
        scaleZ = z;
        onChanged();
    }

    /**
     * Each of these five factories starts from the identity and then overwrites every entry
     * through the matching setTo method.
     */
    public static AffineTransform3D getXRotationInstance(double theta) {
        final AffineTransform3D d = new AffineTransform3D();
        d.setToXRotation(theta);
        return d;
    }

    public static AffineTransform3D getYRotationInstance(double theta) {
        final AffineTransform3D d = new AffineTransform3D();
        d.setToYRotation(theta);
        return d;
    }

    public static AffineTransform3D getZRotationInstance(double theta) {
        final AffineTransform3D d = new AffineTransform3D();
        d.setToZRotation(theta);
        return d;
    }

    public static AffineTransform3D getScaleInstance(double x, double y, double z) {
        final AffineTransform3D d = new AffineTransform3D();
        d.setToScale(x, y, z);
        return d;
    }

    public static AffineTransform3D getTranslateInstance(double x, double y, double z) {
        final AffineTransform3D d = new AffineTransform3D();
        d.setToTranslation(x, y, z);
        return d;
    }

    /**
     * Sets this to this × d, so transform applies d first and then the previous matrix. d is read
     * into locals before any field changes, which keeps the result right when d is this object
     * itself. Example: setToScale(2, 2, 2) then concatenate(getTranslateInstance(1, 0, 0)) gives
     * translateX 2.
     */
    public void concatenate(AffineTransform3D d) {
        final double m00 = d.scaleX;
        final double m01 = d.shearXY;
        final double m02 = d.shearXZ;
        final double m03 = d.translateX;
        final double m10 = d.shearYX;
        final double m11 = d.scaleY;
        final double m12 = d.shearYZ;
        final double m13 = d.translateY;
        final double m20 = d.shearZX;
        final double m21 = d.shearZY;
        final double m22 = d.scaleZ;
        final double m23 = d.translateZ;
    
        // each row of this matrix is multiplied by the columns of the other
        double x = scaleX;
        // The row's old values are held in x, y and z because the assignments below overwrite them
        // while later ones in the same row still need them.
        double y = shearXY;
        double z = shearXZ;
        scaleX = x * m00 + y * m10 + z * m20;
        shearXY = x * m01 + y * m11 + z * m21;
        shearXZ = x * m02 + y * m12 + z * m22;
        // The new translation is the old row times d's translation column plus the old
        // translation, because d's implied bottom row is 0 0 0 1.
        translateX += x * m03 + y * m13 + z * m23;
    
        x = shearYX;
        y = scaleY;
        z = shearYZ;
        shearYX = x * m00 + y * m10 + z * m20;
        scaleY = x * m01 + y * m11 + z * m21;
        shearYZ = x * m02 + y * m12 + z * m22;
        translateY += x * m03 + y * m13 + z * m23;
    
        x = shearZX;
        y = shearZY;
        z = scaleZ;
    
        shearZX = x * m00 + y * m10 + z * m20;
        shearZY = x * m01 + y * m11 + z * m21;
        scaleZ = x * m02 + y * m12 + z * m22;
        translateZ += x * m03 + y * m13 + z * m23;
    
        onChanged();
    }

    /**
     * Keeps only the XY block and its translation, passed in the AffineTransform (m00, m10, m01,
     * m11, m02, m12) order; any Z shear or translateZ is lost.
     */
    public AffineTransform getAsAffineTransform() {
        return new AffineTransform(scaleX, shearYX, shearXY, scaleY, translateX, translateY);
    }

    /**
     * Exact comparison, so a matrix that is the identity only up to rounding, such as a rotation
     * by 2π, returns false.
     */
    public boolean isIdentity() {
        return scaleX == (double) 1 && shearXY == (double) 0 && shearXZ == (double) 0 && translateX == (double) 0 && shearYX == (double) 0 && scaleY == (double) 1 && shearYZ == (double) 0 && translateY == (double) 0 && shearZX == (double) 0 && shearZY == (double) 0 && scaleZ == (double) 1 && translateZ == (double) 0;
    }

    /**
     * Only the diagonal is checked, so a pure translation or shear returns 0, while setToScale(2,
     * 1, 1) or any rotation whose cosine is not exactly 1 returns TYPE_GENERAL_SCALER.
     */
    public int getType() {
        int type = 0;
        if (scaleX != (double) 1 || scaleY != (double) 1 || scaleZ != (double) 1) {
            type |= TYPE_GENERAL_SCALER;
        }
        return type;
    }

    // called after every change to the matrix; does nothing
    private void onChanged() {
    }

    /**
     * Only a one-char input has its char XORed with 88 before unmaskToString runs; empty or longer
     * inputs pass through unchanged.
     */
    private static char[] toMaskedChars(final String s) {
        final char[] key = s.toCharArray();
        if (key.length == 1) key[0] ^= (short) 88;
        return key;
    }

    /**
     * XORs each char with one of five masks chosen by index mod 5, so index 6 uses 48, then
     * interns the result.
     */
    private static String unmaskToString(final char[] key) {
        for (int i = 0, m = key.length; m > i; i++) {
            int mask;
            switch (i % 5) {
                case 0: mask = 63; break;
                case 1: mask = 48; break;
                case 2: mask = 32; break;
                case 3: mask = 49; break;
                default: mask = 88; break;
            }
            key[i] ^= mask;
        }
        return new String(key).intern();
    }
}
