package com.welbenix.android.viewpoint;

import java.util.Arrays;

/**
 * A Matrix3 represents a 3x3 matrix of floating-point values.
 * <p>
 * The mathematical representation of a Matrix3 object is:
 * <c>|m00,m01,m02|</c><br>
 * <c>|m10,m11,m12|</c><br>
 * <c>|m20,m21,m22|</c>
 */
public class Matrix3 {

    /**
     * Every field is volatile, and all accessors and arithmetic lock on this instance.
     */
    private volatile float m00;

    private volatile float m01;

    private volatile float m02;

    private volatile float m10;

    private volatile float m11;

    private volatile float m12;

    private volatile float m20;

    private volatile float m21;

    private volatile float m22;

    /**
     * Constructs and initializes a Matrix3 to 0s.
     */
    public Matrix3() {
        // The result is the zero matrix, not the identity, so its determinant is 0.
        this.m00 = 0f;
        this.m01 = 0f;
        this.m02 = 0f;
        this.m10 = 0f;
        this.m11 = 0f;
        this.m12 = 0f;
        this.m20 = 0f;
        this.m21 = 0f;
        this.m22 = 0f;
    }

    /**
     * Constructs and initializes a Matrix3 from the specified Matrix3.
     * 
     * @param matrix1
     *            the source Matrix3
     */
    public Matrix3(final Matrix3 matrix1) {
        this.setValues(matrix1.m00, matrix1.m01, matrix1.m02,
                matrix1.m10, matrix1.m11, matrix1.m12, matrix1.m20,
                matrix1.m21, matrix1.m22);
    }

    /**
     * Returns value of instance variable m00
     * 
     * @return the value of m00
     */
    public synchronized float getM00() {
        return this.m00;
    }

    /**
     * Set the value of instance variable m00
     * 
     * @param m00
     *            the value of m00
     */
    public synchronized void setM00(final float m00) {
        this.m00 = m00;
    }

    /**
     * Returns value of instance variable m01
     * 
     * @return the value of m01
     */
    public synchronized float getM01() {
        return this.m01;
    }

    /**
     * Set the value of instance variable m01
     * 
     * @param m01
     *            the value of m01
     */
    public synchronized void setM01(final float m01) {
        this.m01 = m01;
    }

    /**
     * Returns value of instance variable m02
     * 
     * @return the value of m02
     */
    public synchronized float getM02() {
        return this.m02;
    }

    /**
     * Set the value of instance variable m02
     * 
     * @param m02
     *            the value of m02
     */
    public synchronized void setM02(final float m02) {
        this.m02 = m02;
    }

    /**
     * Returns value of instance variable m10
     * 
     * @return the value of m10
     */
    public synchronized float getM10() {
        return this.m10;
    }

    /**
     * Set the value of instance variable m10
     * 
     * @param m10
     *            the value of m10
     */
    public synchronized void setM10(final float m10) {
        this.m10 = m10;
    }

    /**
     * Returns value of instance variable m11
     * 
     * @return the value of m11
     */
    public synchronized float getM11() {
        return this.m11;
    }

    /**
     * Set the value of instance variable m11
     * 
     * @param m11
     *            the value of m11
     */
    public synchronized void setM11(final float m11) {
        this.m11 = m11;
    }

    /**
     * Returns value of instance variable m12
     * 
     * @return the value of m12
     */
    public synchronized float getM12() {
        return this.m12;
    }

    /**
     * Set the value of instance variable m12
     * 
     * @param m12
     *            the value of m12
     */
    public synchronized void setM12(final float m12) {
        this.m12 = m12;
    }

    /**
     * Returns value of instance variable m20
     * 
     * @return the value of m20
     */
    public synchronized float getM20() {
        return this.m20;
    }

    /**
     * Set the value of instance variable m20
     * 
     * @param m20
     *            the value of m20
     */
    public synchronized void setM20(final float m20) {
        this.m20 = m20;
    }

    /**
     * Returns value of instance variable m21
     * 
     * @return the value of m21
     */
    public synchronized float getM21() {
        return this.m21;
    }

    /**
     * Set the value of instance variable m21
     * 
     * @param m21
     *            the value of m21
     */
    public synchronized void setM21(final float m21) {
        this.m21 = m21;
    }

    /**
     * Returns value of instance variable m22
     * 
     * @return the value of m22
     */
    public synchronized float getM22() {
        return this.m22;
    }

    /**
     * Set the value of instance variable m22
     * 
     * @param m22
     *            the value of m22
     */
    public synchronized void setM22(final float m22) {
        this.m22 = m22;
    }

    /**
     * Places the elements of this Matrix3 into the specified float array of
     * size 9. The representation is row major, meaning that the rows are
     * adjacent in the array.
     * 
     * @param array
     *            the resulting float array
     */
    public synchronized void toArray(final float[] array) {
        // array must hold at least 9 elements. Element (row, col) goes to index row*3+col, so m12
        // lands at 5.
        array[0] = this.m00;
        array[1] = this.m01;
        array[2] = this.m02;
        array[3] = this.m10;
        array[4] = this.m11;
        array[5] = this.m12;
        array[6] = this.m20;
        array[7] = this.m21;
        array[8] = this.m22;
    }

    /**
     * Sets the value of this matrix to a copy of matrix1.
     * 
     * @param matrix1
     *            the matrix to be copied
     */
    public void set(final Matrix3 matrix1) {
        this.setValues(matrix1.m00, matrix1.m01, matrix1.m02,
                matrix1.m10, matrix1.m11, matrix1.m12, matrix1.m20,
                matrix1.m21, matrix1.m22);
    }

    /**
     * Sets the elements of this Matrix3 from a row major float array of
     * size 9.
     * 
     * @param array
     *            the float array to be read
     */
    public void setFromArray(final float[] array) {
        // array must hold at least 9 elements, read in the same row-major order as toArray.
        this.setValues(array[0], array[1], array[2],
                array[3], array[4], array[5], array[6],
                array[7], array[8]);
    }

    /**
     * Sets all nine elements of this Matrix3.
     * 
     * @param m00
     *            the [0][0] position in this matrix
     * @param m01
     *            the [0][1] position in this matrix
     * @param m02
     *            the [0][2] position in this matrix
     * @param m10
     *            the [1][0] position in this matrix
     * @param m11
     *            the [1][1] position in this matrix
     * @param m12
     *            the [1][2] position in this matrix
     * @param m20
     *            the [2][0] position in this matrix
     * @param m21
     *            the [2][1] position in this matrix
     * @param m22
     *            the [2][2] position in this matrix
     */
    public synchronized void setValues(final float m00, final float m01,
            final float m02,
            final float m10, final float m11,
            final float m12,
            final float m20, final float m21,
            final float m22) {
        // Row 1
        this.m00 = m00;
        this.m01 = m01;
        this.m02 = m02;

        // Row 2
        this.m10 = m10;
        this.m11 = m11;
        this.m12 = m12;

        // Row 3
        this.m20 = m20;
        this.m21 = m21;
        this.m22 = m22;
    }

    /**
     * Sets this Matrix3 to the Identity matrix.
     */
    public void setIdentity() {
        this.setValues(1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f,
                1.0f);
    }

    /**
     * Sets the value of this matrix to rotation around the X-axis.
     * 
     * @param angle
     *            the new angle in radians
     */
    public void setRotationX(final float angle) {
        // With angle π/2, the rows come out near [1,0,0], [0,0,-1], [0,1,0]. Float cos(π/2) is a
        // tiny nonzero value, not exactly 0.
        this.setValues(1.0f, 0.0f, 0.0f, 0.0f, (float) Math.cos(angle),
                (float) -Math.sin(angle), 0.0f, (float) Math.sin(angle),
                (float) Math.cos(angle));
    }

    /**
     * Sets the value of this matrix to rotation around the Y-axis.
     * 
     * @param angle
     *            the new angle in radians
     */
    public void setRotationY(final float angle) {
        this.setValues((float) Math.cos(angle), 0.0f, (float) Math.sin(angle),
                0.0f, 1.0f, 0.0f, (float) -Math.sin(angle), 0.0f,
                (float) Math.cos(angle));
    }

    /**
     * Sets the value of this matrix to rotation around the Z-axis.
     * 
     * @param angle
     *            the new angle in radians
     */
    public void setRotationZ(final float angle) {
        this.setValues((float) Math.cos(angle), (float) -Math.sin(angle), 0.0f,
                (float) Math.sin(angle), (float) Math.cos(angle), 0.0f, 0.0f,
                0.0f, 1.0f);
    }

    /**
     * Sets this Matrix3 to a uniform scaling transform.
     * 
     * @param scale
     *            the the scale to be applied
     */
    public void setScale(final float scale) {
        this.setValues(scale, 0.0f, 0.0f, 0.0f, scale, 0.0f, 0.0f, 0.0f,
                scale);
    }

    /**
     * Replaces this matrix with its adjugate.
     */
    public synchronized void adjugate() {
        // Every new entry depends on several original entries, so all nine are copied before any
        // is overwritten.
        final float ma00 = this.m00;
        final float ma01 = this.m01;
        final float ma02 = this.m02;
        final float ma10 = this.m10;
        final float ma11 = this.m11;
        final float ma12 = this.m12;
        final float ma20 = this.m20;
        final float ma21 = this.m21;
        final float ma22 = this.m22;

        // Row 1
        this.m00 = this.minor(ma11, ma12, ma21, ma22);
        // This gives m02*m21 - m01*m22, the cofactor of m10, placed at (0,1).
        this.m01 = this.minor(ma02, ma01, ma22, ma21);
        this.m02 = this.minor(ma01, ma02, ma11, ma12);

        // Row 2
        this.m10 = this.minor(ma12, ma10, ma22, ma20);
        this.m11 = this.minor(ma00, ma02, ma20, ma22);
        this.m12 = this.minor(ma02, ma00, ma12, ma10);

        // Row 3
        this.m20 = this.minor(ma10, ma11, ma20, ma21);
        this.m21 = this.minor(ma01, ma00, ma21, ma20);
        this.m22 = this.minor(ma00, ma01, ma10, ma11);
    }

    /**
     * Calculate inverse matrix
     */
    public Matrix3 invert() {
        // The determinant must be taken first because adjugate overwrites this matrix. If it is 0,
        // scaling by 1/0 fills entries with Infinity or NaN; no exception is thrown.
        final float d = this.determinant();
        // Worked example: diag(2,2,2) has determinant 8 and adjugate diag(4,4,4). After scaling by
        // 1/8 it becomes diag(0.5,0.5,0.5).
        this.adjugate();
        this.scale(1.0f / d);
        // The inversion happens in place; the returned reference is this same object.
        return this;
    }

    /**
     * Transposes the cells of the matrix
     * 
     * @return this Matrix3
     */
    public synchronized Matrix3 transpose() {
        final float ma00 = this.m00;
        final float ma01 = this.m01;
        final float ma02 = this.m02;
        final float ma10 = this.m10;
        final float ma11 = this.m11;
        final float ma12 = this.m12;
        final float ma20 = this.m20;
        final float ma21 = this.m21;
        final float ma22 = this.m22;

        // Off-diagonal pairs swap. The diagonal is written back unchanged.
        this.m10 = ma01;
        this.m01 = ma10;
        this.m12 = ma21;
        this.m21 = ma12;
        this.m20 = ma02;
        this.m02 = ma20;

        this.m00 = ma00;
        this.m11 = ma11;
        this.m22 = ma22;

        return this;
    }

    /**
     * Calculates a 2x2 determinant: m01 * m12 - m02 * m11.
     */
    private float minor(final float m01, final float m02, final float m11,
            final float m12) {
        // This is the determinant of the 2x2 matrix [[first, second], [third, fourth]].
        return m01 * m12 - m02 * m11;
    }

    /**
     * Calculates the determinant of this Matrix3: m00*m11*m22 -
     * m00*m12*m21 - m01*m10*m22 + m01*m12*m20 + m02*m10*m21 -
     * m02*m11*m20
     * 
     * @return the determinant of this Matrix3
     */
    public synchronized float determinant() {
        // Cofactor expansion along the first row.
        return this.m00 * this.m11 * this.m22
                - this.m00 * this.m12 * this.m21
                - this.m01 * this.m10 * this.m22
                + this.m01 * this.m12 * this.m20
                + this.m02 * this.m10 * this.m21 - this.m02
                * this.m11 * this.m20;
    }

    /**
     * Multiplies each element of this Matrix3 by a scale.
     * 
     * @param scale
     *            the scale factor
     */
    public synchronized void scale(final float scale) {
        // A scale of 0 yields the zero matrix.
        this.m00 *= scale;
        this.m01 *= scale;
        this.m02 *= scale;
        this.m10 *= scale;
        this.m11 *= scale;
        this.m12 *= scale;
        this.m20 *= scale;
        this.m21 *= scale;
        this.m22 *= scale;
    }

    /**
     * Adds the specified Matrix3 to this Matrix3, and places the value into
     * this Matrix3.
     * 
     * @param matrix1
     *            the Matrix3 to be added
     */
    public synchronized void add(final Matrix3 matrix1) {
        if (matrix1 == null) {
            throw new NullPointerException();
        }
        this.m00 += matrix1.m00;
        this.m01 += matrix1.m01;
        this.m02 += matrix1.m02;
        this.m10 += matrix1.m10;
        this.m11 += matrix1.m11;
        this.m12 += matrix1.m12;
        this.m20 += matrix1.m20;
        this.m21 += matrix1.m21;
        this.m22 += matrix1.m22;
    }

    /**
     * Multiplies this Matrix3 by right and places the result into this Matrix3
     * (this = this * right).
     * 
     * @param right
     *            the right-hand matrix
     */
    public synchronized void multiply(final Matrix3 right) {
        // Keeps the old values of this, because the fields are overwritten in order while later
        // sums still need the originals. The copy is this call's own, so no other call changes it,
        // and when right is this (squaring) it stands for the right-hand matrix too.
        final Matrix3 old = new Matrix3(this);
        final Matrix3 m = right == this ? old : right;
        // Entry (i, j) is row i of the old this times column j of m.
        this.m00 = old.m00 * m.m00
                + old.m01 * m.m10
                + old.m02 * m.m20;
        this.m01 = old.m00 * m.m01
                + old.m01 * m.m11
                + old.m02 * m.m21;
        this.m02 = old.m00 * m.m02
                + old.m01 * m.m12
                + old.m02 * m.m22;

        this.m10 = old.m10 * m.m00
                + old.m11 * m.m10
                + old.m12 * m.m20;
        this.m11 = old.m10 * m.m01
                + old.m11 * m.m11
                + old.m12 * m.m21;
        this.m12 = old.m10 * m.m02
                + old.m11 * m.m12
                + old.m12 * m.m22;

        this.m20 = old.m20 * m.m00
                + old.m21 * m.m10
                + old.m22 * m.m20;
        this.m21 = old.m20 * m.m01
                + old.m21 * m.m11
                + old.m22 * m.m21;
        this.m22 = old.m20 * m.m02
                + old.m21 * m.m12
                + old.m22 * m.m22;
    }

    /**
     * Returns true if all of the data members of the given Matrix3 are equal
     * to the corresponding data members in this Matrix3.
     * 
     * @param obj1
     *            the matrix with which the comparison is made.
     * @return true or false
     */
    @Override
    public synchronized boolean equals(final Object obj1) {
        if (obj1 instanceof Matrix3) {
            final Matrix3 tempM = (Matrix3) obj1;
            // Compares with float ==, so a NaN entry never matches and 0.0f equals -0.0f.
            return (this.m00 == tempM.m00) && (this.m01 == tempM.m01)
                    && (this.m02 == tempM.m02) && (this.m10 == tempM.m10)
                    && (this.m11 == tempM.m11) && (this.m12 == tempM.m12)
                    && (this.m20 == tempM.m20) && (this.m21 == tempM.m21)
                    && (this.m22 == tempM.m22);
        }
        return false;
    }

    /**
     * Equal matrices give equal hash codes; + 0f turns -0.0f into 0.0f, which equals counts equal.
     */
    @Override
    public synchronized int hashCode() {
        return Arrays.hashCode(new float[] { m00 + 0f, m01 + 0f, m02 + 0f, m10 + 0f, m11 + 0f,
                m12 + 0f, m20 + 0f, m21 + 0f, m22 + 0f });
    }

}
