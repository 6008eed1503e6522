// Stand-in for jPCT-AE's Polyline: nothing is drawn.
package com.threed.jpct;

public class Polyline {
	public Polyline(SimpleVector[] points, RGBColor color) {
	}

	public void update(SimpleVector[] points) {
	}

	public void setPercentage(float percentage) {
	}

	public void setWidth(float width) {
	}
}
