// Stand-in for jPCT-AE's Camera: position and orientation are kept for real, so that
// Interact2D can project with them. jPCT's frame: x right, y down, z into the screen; the
// camera looks along its own +z.
package com.threed.jpct;

public class Camera {
	private SimpleVector position = new SimpleVector(0f, 0f, 0f);
	private SimpleVector side = new SimpleVector(1f, 0f, 0f);
	private SimpleVector down = new SimpleVector(0f, 1f, 0f);
	private SimpleVector direction = new SimpleVector(0f, 0f, 1f);
	private float fov = convertDEGAngleIntoFOV(60f);
	float aspect = 1f;

	public void setPosition(float x, float y, float z) {
		position = new SimpleVector(x, y, z);
	}

	public void setPosition(SimpleVector v) {
		position = new SimpleVector(v);
	}

	public SimpleVector getPosition() {
		return new SimpleVector(position);
	}

	/** Turns the camera to face the point, keeping the world's y axis pointing down on screen. */
	public void lookAt(SimpleVector target) {
		SimpleVector dir = target.calcSub(position).normalize();
		if (dir.length() == 0) {
			return;
		}
		SimpleVector reference = new SimpleVector(0f, 1f, 0f);
		SimpleVector s = reference.calcCross(dir).normalize();
		if (s.length() == 0) {
			s = new SimpleVector(0f, 0f, 1f).calcCross(dir).normalize();
		}
		direction = dir;
		side = s;
		down = dir.calcCross(s).normalize();
	}

	public SimpleVector getDirection() {
		return new SimpleVector(direction);
	}

	/** Points up on the screen, the opposite of the camera's own y axis. */
	public SimpleVector getUpVector() {
		return new SimpleVector(-down.x, -down.y, -down.z);
	}

	public SimpleVector getSideVector() {
		return new SimpleVector(side);
	}

	SimpleVector getDownVector() {
		return new SimpleVector(down);
	}

	public float convertDEGAngleIntoFOV(float angle) {
		return (float) (2 * Math.tan(Math.toRadians(angle) / 2));
	}

	public void setFOV(float fov) {
		this.fov = fov;
	}

	public float getFOV() {
		return fov;
	}

	/** The vertical value that goes with the horizontal FOV on the last frame buffer rendered. */
	public float getYFOV() {
		return fov * aspect;
	}
}
