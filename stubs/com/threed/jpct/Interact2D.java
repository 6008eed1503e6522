// Stand-in for jPCT-AE's Interact2D: a perspective projection of world points to screen
// pixels with the camera's position, orientation and horizontal field of view.
package com.threed.jpct;

public class Interact2D {
	/** The screen point of a world point, or null when it is not in front of the camera. */
	public static SimpleVector project3D2D(Camera camera, FrameBuffer fb, SimpleVector point) {
		SimpleVector v = point.calcSub(camera.getPosition());
		double depth = v.calcDot(camera.getDirection());
		if (depth <= 0) {
			return null;
		}
		double scale = fb.getWidth() / camera.getFOV() / depth;
		double x = fb.getWidth() / 2.0 + v.calcDot(camera.getSideVector()) * scale;
		double y = fb.getHeight() / 2.0 + v.calcDot(camera.getDownVector()) * scale;
		return new SimpleVector(x, y, depth);
	}

	/** The screen point of the object's translated centre, seen by its world's camera. */
	public static SimpleVector projectCenter3D2D(FrameBuffer fb, Object3D object) {
		if (object.world == null) {
			return null;
		}
		return project3D2D(object.world.camera, fb, object.center());
	}
}
