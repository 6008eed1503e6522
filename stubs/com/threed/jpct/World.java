// Stand-in for jPCT-AE's World: it keeps its camera and tells each object added which world it is
// in; rendering draws nothing.
package com.threed.jpct;

public class World {
	Camera camera = new Camera();

	public void addObject(Object3D object) {
		object.world = this;
	}

	/**
	 * The object keeps its world here; jPCT-AE's World drops it.
	 */
	public void removeObject(Object3D object) {
	}

	public void addPolyline(Polyline line) {
	}

	public void removePolyline(Polyline line) {
	}

	public void setAmbientLight(int r, int g, int b) {
	}

	public void setCameraTo(Camera camera) {
		this.camera = camera;
	}

	public void renderScene(FrameBuffer fb) {
		camera.aspect = (float) fb.getHeight() / fb.getWidth();
	}

	public void draw(FrameBuffer fb) {
	}

	public void dispose() {
	}
}
