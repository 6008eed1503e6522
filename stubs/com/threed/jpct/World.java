// Stand-in for jPCT-AE's World: it keeps its camera and objects; rendering draws nothing.
package com.threed.jpct;

import java.util.ArrayList;
import java.util.List;

public class World {
	Camera camera = new Camera();
	private final List<Object3D> objects = new ArrayList<>();
	private final List<Polyline> polylines = new ArrayList<>();

	public void addObject(Object3D object) {
		objects.add(object);
		object.world = this;
	}

	public void removeObject(Object3D object) {
		objects.remove(object);
	}

	public void addPolyline(Polyline line) {
		polylines.add(line);
	}

	public void removePolyline(Polyline line) {
		polylines.remove(line);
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
		objects.clear();
		polylines.clear();
	}
}
