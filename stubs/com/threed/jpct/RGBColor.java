// Stand-in for jPCT-AE's RGBColor.
package com.threed.jpct;

public class RGBColor {
	public static final RGBColor WHITE = new RGBColor(255, 255, 255);
	public static final RGBColor RED = new RGBColor(255, 0, 0);
	public static final RGBColor GREEN = new RGBColor(0, 255, 0);

	private int red;
	private int green;
	private int blue;

	public RGBColor(int red, int green, int blue) {
		setTo(red, green, blue, 255);
	}

	/**
	 * Alpha is dropped here; jPCT-AE's RGBColor keeps it.
	 */
	public void setTo(int red, int green, int blue, int alpha) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public int getRed() {
		return red;
	}

	public int getGreen() {
		return green;
	}

	public int getBlue() {
		return blue;
	}
}
