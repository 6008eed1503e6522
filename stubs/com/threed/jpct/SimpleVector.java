// Stand-in for jPCT-AE's SimpleVector (jPCT-AE is not served by any registry): the vector
// arithmetic the game calls, computed for real.
package com.threed.jpct;

public class SimpleVector {
	public static final SimpleVector ORIGIN = new SimpleVector(0f, 0f, 0f);

	public float x;
	public float y;
	public float z;

	public SimpleVector() {
	}

	public SimpleVector(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public SimpleVector(double x, double y, double z) {
		this((float) x, (float) y, (float) z);
	}

	public SimpleVector(SimpleVector v) {
		this(v.x, v.y, v.z);
	}

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void set(SimpleVector v) {
		set(v.x, v.y, v.z);
	}

	public void add(SimpleVector v) {
		set(x + v.x, y + v.y, z + v.z);
	}

	public void sub(SimpleVector v) {
		set(x - v.x, y - v.y, z - v.z);
	}

	public void scalarMul(float f) {
		set(x * f, y * f, z * f);
	}

	public SimpleVector calcAdd(SimpleVector v) {
		return new SimpleVector(x + v.x, y + v.y, z + v.z);
	}

	public SimpleVector calcSub(SimpleVector v) {
		return new SimpleVector(x - v.x, y - v.y, z - v.z);
	}

	public SimpleVector calcCross(SimpleVector v) {
		return new SimpleVector((double) y * v.z - (double) z * v.y, (double) z * v.x - (double) x * v.z,
				(double) x * v.y - (double) y * v.x);
	}

	public float calcDot(SimpleVector v) {
		return (float) ((double) x * v.x + (double) y * v.y + (double) z * v.z);
	}

	public float length() {
		return (float) Math.sqrt((double) x * x + (double) y * y + (double) z * z);
	}

	public float distance(SimpleVector v) {
		return calcSub(v).length();
	}

	/** A new unit vector; the zero vector stays zero. */
	public SimpleVector normalize() {
		double l = Math.sqrt((double) x * x + (double) y * y + (double) z * z);
		if (l == 0) {
			return new SimpleVector(0f, 0f, 0f);
		}
		return new SimpleVector(x / l, y / l, z / l);
	}

	/** Angle between the two vectors in radians, 0..PI. */
	public float calcAngle(SimpleVector v) {
		double l = (double) length() * v.length();
		if (l == 0) {
			return 0f;
		}
		double cos = Math.max(-1.0, Math.min(1.0, calcDot(v) / l));
		return (float) Math.acos(cos);
	}

	/**
	 * Exact here, whereas jPCT-AE's version trades accuracy for speed.
	 */
	public float calcAngleFast(SimpleVector v) {
		return calcAngle(v);
	}

	public void rotateX(float angle) {
		double c = Math.cos(angle), s = Math.sin(angle);
		set(x, (float) (y * c - z * s), (float) (y * s + z * c));
	}

	public void rotateY(float angle) {
		double c = Math.cos(angle), s = Math.sin(angle);
		set((float) (x * c + z * s), y, (float) (-x * s + z * c));
	}

	public void rotateZ(float angle) {
		double c = Math.cos(angle), s = Math.sin(angle);
		set((float) (x * c - y * s), (float) (x * s + y * c), z);
	}

	@Override
	public String toString() {
		return "(" + x + "," + y + "," + z + ")";
	}
}
