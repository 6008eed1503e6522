// Stand-in for jPCT-AE's Object3D: it keeps its translation, parent and world, which
// Interact2D.projectCenter3D2D needs; the other transforms and looks are not kept.
package com.threed.jpct;

import java.util.ArrayList;
import java.util.List;

public class Object3D {
	public static final int COLLISION_CHECK_NONE = 0;
	public static final int LIGHTING_ALL_ENABLED = 0;
	public static final int LIGHTING_NO_LIGHTS = 1;
	public static final int TRANSPARENCY_MODE_ADD = 1;

	private final SimpleVector translation = new SimpleVector(0f, 0f, 0f);
	private final List<Object3D> parents = new ArrayList<>();
	World world;

	/**
	 * The source is ignored here, so the copy starts empty; jPCT-AE's copy constructor builds the
	 * new object from the given one.
	 */
	public Object3D(Object3D source) {
	}

	private Object3D() {
	}

	public static Object3D createDummyObj() {
		return new Object3D();
	}

	/** The object's centre in world space: its translation plus its parents'. */
	SimpleVector center() {
		SimpleVector c = new SimpleVector(translation);
		for (Object3D parent : parents) {
			c.add(parent.center());
		}
		return c;
	}

	public void translate(SimpleVector v) {
		translation.add(v);
	}

	public void clearTranslation() {
		translation.set(0f, 0f, 0f);
	}

	public void addChild(Object3D child) {
		child.parents.add(this);
	}

	public void build() {
	}

	public void strip() {
	}

	public void calcTextureWrapSpherical() {
	}

	public void clearRotation() {
	}

	public void rotateAxis(SimpleVector axis, float angle) {
	}

	public void rotateX(float angle) {
	}

	public void rotateY(float angle) {
	}

	public void rotateZ(float angle) {
	}

	public void scale(float factor) {
	}

	public void setScale(float scale) {
	}

	public void setOrientation(SimpleVector dir, SimpleVector up) {
	}

	public void setAdditionalColor(RGBColor color) {
	}

	public void setCollisionMode(int mode) {
	}

	public void setCulling(boolean culling) {
	}

	public void setLighting(int mode) {
	}

	public void setTexture(String name) {
	}

	public void setTransparency(int transparency) {
	}

	public void setTransparencyMode(int mode) {
	}

	public void setVisibility(boolean visible) {
	}

	public PolygonManager getPolygonManager() {
		return new PolygonManager();
	}
}
