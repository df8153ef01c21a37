package com.welbenix.android.viewpoint;

import java.util.Arrays;

/**
 * A simple three-dimensional vector abstraction.
 */
public class Vector3 {
	/**
	 * The fields are volatile and the methods synchronized, but another vector's fields are read
	 * directly without taking that vector's lock. Each read sees the latest write, but the three
	 * reads are not one snapshot.
	 */
	volatile private float x = 0f;
	volatile private float y = 0f;
	volatile private float z = 0f;
	/**
	 * This is scratch storage for multiply and is only touched while holding this object's lock.
	 */
	private final float[] rotationMatrix = new float[9];

	/**
	 * Instantiates a new vector3.
	 * 
	 * @param x
	 *            X component
	 * @param y
	 *            Y component
	 * @param z
	 *            Z component
	 */
	public Vector3(float x, float y, float z) {
		set(x, y, z);
	}

	/**
	 * Instantiates a new vector3 with (0, 0, 0)
	 */
	public Vector3() {
		this(0f, 0f, 0f);
	}

	/**
	 * Instantiates a new vector3 using source vector.
	 * 
	 * @param source
	 *            to copy
	 */
	public Vector3(final Vector3 source) {
		this(source.x, source.y, source.z);
	}

	/**
	 * Gets X component.
	 * 
	 * @return X component
	 */
	synchronized public float getX() {
		return x;
	}

	/**
	 * Sets X component.
	 */
	synchronized public void setX(float x) {
		this.x = x;
	}

	/**
	 * Gets Y component.
	 * 
	 * @return Y component
	 */
	synchronized public float getY() {
		return y;
	}

	/**
	 * Sets Y component.
	 */
	synchronized public void setY(float y) {
		this.y = y;
	}

	/**
	 * Gets Z component.
	 * 
	 * @return Z component
	 */
	synchronized public float getZ() {
		return z;
	}

	/**
	 * Sets Z component.
	 */
	synchronized public void setZ(float z) {
		this.z = z;
	}

	/**
	 * Gets copy of components into array provided.
	 * 
	 * @param values
	 *            length 3 array
	 */
	synchronized public void copyTo(float[] values) {
		// The array must have exactly three elements. A longer array is rejected too, not partly
		// filled.
		if (values == null || values.length != 3) {
			throw new IllegalArgumentException("get() array must be non-NULL and size of 3");
		}
		values[0] = x;
		values[1] = y;
		values[2] = z;
	}

	/**
	 * Sets this vector from the vector supplied.
	 * 
	 * @param vector
	 *            to copy
	 */
	public void set(final Vector3 vector) {
		// A null source leaves this vector unchanged.
		if (vector != null) {
			set(vector.x, vector.y, vector.z);
		}
	}

	/**
	 * Sets the vector to the contents of the array supplied.
	 * 
	 * @param values
	 *            to copy
	 */
	public void copyFrom(float[] values) {
		if (values == null || values.length != 3) {
			throw new IllegalArgumentException("get() array must be non-NULL and size of 3");
		}
		set(values[0], values[1], values[2]);
	}

	/**
	 * Sets this vector to the components supplied.
	 * 
	 * @param x
	 *            X component
	 * @param y
	 *            Y component
	 * @param z
	 *            Z component
	 */
	synchronized public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Tests equality of this vector with object supplied.
	 * 
	 * @return equality (false if null or not a Vector3)
	 */
	@Override
	synchronized public boolean equals(Object obj) {
		if (obj instanceof Vector3) {
			Vector3 other = (Vector3) obj;
			// Components are compared with exact float equality, so 0f equals -0f and a NaN
			// component never compares equal.
			return (other.x == x && other.y == y && other.z == z);
		} else {
			return false;
		}
	}

	/**
	 * Equal vectors give equal hash codes; + 0f turns -0f into 0f, which equals counts equal.
	 */
	@Override
	synchronized public int hashCode() {
		return Arrays.hashCode(new float[] { x + 0f, y + 0f, z + 0f });
	}

	/**
	 * Tests equality of components supplied with this vector.
	 */
	synchronized public boolean equalsComponents(float x, float y, float z) {
		return this.x == x && this.y == y && this.z == z;
	}

	/**
	 * Adds the components to this vector.
	 * 
	 * @param x
	 *            X component
	 * @param y
	 *            Y component
	 * @param z
	 *            Z component
	 */
	synchronized public void add(float x, float y, float z) {
		this.x += x;
		this.y += y;
		this.z += z;
	}

	/**
	 * Adds the vector specified to this vector.
	 */
	public void add(final Vector3 vector) {
		if (vector != null) {
			add(vector.x, vector.y, vector.z);
		}
	}

	/**
	 * Subtracts the components from this vector.
	 * 
	 * @param x
	 *            X component
	 * @param y
	 *            Y component
	 * @param z
	 *            Z component
	 */
	public void subtract(float x, float y, float z) {
		// Subtraction is addition of the negated components, so it takes the same lock as add.
		add(-x, -y, -z);
	}

	/**
	 * Subtracts the vector specified from this vector.
	 */
	public void subtract(final Vector3 vector) {
		if (vector != null) {
			add(-vector.x, -vector.y, -vector.z);
		}
	}

	/**
	 * Scales this vector by the factor specified.
	 */
	synchronized public void scale(float factor) {
		x *= factor;
		y *= factor;
		z *= factor;
	}

	/**
	 * Divides this vector by the divisor specified.
	 */
	synchronized public void divide(float divisor) {
		x /= divisor;
		y /= divisor;
		z /= divisor;
	}

	/**
	 * Gets the length of this vector.
	 */
	synchronized public float length() {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	/**
	 * Gets the length of the X/Z components.
	 */
	synchronized public float length2D() {
		// Y is left out, so this is the horizontal length. In place offsets X is east/west and Z
		// is north/south.
		return (float)Math.sqrt(x * x + z * z);
	}

	/**
	 * Normalizes this vector.
	 */
	public void normalize() {
		// A zero-length vector divides by 0 and every component becomes NaN.
		divide(length());
	}

	/**
	 * Computes the dot product of this vector with the vector specified.
	 */
	synchronized public float dot(final Vector3 vector) {
		// A null argument gives 0.
		return (vector == null) ? 0f : (x * vector.x) + (y * vector.y) + (z * vector.z);
	}

	/**
	 * Computes the cross product of two vectors and saves it to this object.
	 */
	synchronized public void cross(final Vector3 lhs, final Vector3 rhs) {
		if (rhs != null && lhs != null) {
			// The results go into locals first, so lhs or rhs may be this vector itself.
			float newX = (lhs.y * rhs.z) - (lhs.z * rhs.y);
			float newY = (lhs.z * rhs.x) - (lhs.x * rhs.z);
			float newZ = (lhs.x * rhs.y) - (lhs.y * rhs.x);
			x = newX;
			y = newY;
			z = newZ;
		}
	}

	/**
	 * Multiplies this vector by the 3x3 matrix specified.
	 */
	synchronized public void multiply(final Matrix3 matrix) {
		if (matrix != null) {
			matrix.toArray(rotationMatrix);
			// The array is treated as row-major, with element [r*3+c] for row r and column c.
			// Locals keep the old x, y and z in use for all three rows.
			final float newX = rotationMatrix[0] * x + rotationMatrix[1] * y + rotationMatrix[2] * z;
			final float newY = rotationMatrix[3] * x + rotationMatrix[4] * y + rotationMatrix[5] * z;
			final float newZ = rotationMatrix[6] * x + rotationMatrix[7] * y + rotationMatrix[8] * z;
			x = newX;
			y = newY;
			z = newZ;
		}
	}

}
