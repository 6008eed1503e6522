// Stand-in for jPCT-AE's PolygonManager: the stand-in objects have no polygons.
package com.threed.jpct;

public class PolygonManager {
	public int getMaxPolygonID() {
		return 0;
	}

	public SimpleVector getTextureUV(int polygonID, int vertexNumber) {
		return new SimpleVector();
	}

	public int getPolygonTexture(int polygonID) {
		return 0;
	}

	public void setPolygonTexture(int polygonID, TextureInfo info) {
	}
}
