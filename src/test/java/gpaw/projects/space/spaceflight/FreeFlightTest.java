/*
 * Drives free flight through the activity: moving in on Earth, then switching free flight on,
 * holding the engine button and leaving for the star map. The ship and the modes are read from the
 * ProgramManager's static state, and each test starts from the main menu as GameTest sets it up.
 */
package gpaw.projects.space.spaceflight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;

/**
 * Free flight near a body. On 1280x720 the free-flight button is at x 1136-1280, y 430-574 and
 * the engine button at x 1136-1280, y 216-504.
 */
public class FreeFlightTest extends GameTest {
	private Spaceship ship() {
		return ProgramManager.spaceship;
	}

	@Test
	public void freeFlightStartsOnlyInsideTheTargetsHillSphere() {
		moveInOnEarth();
		// Narrowing the fingers from 400 to 66 pixels pulls the camera back past Earth's Hill
		// sphere, so the tap on the free-flight button that follows must leave free flight off.
		pinch(400, 220, 121, 66);
		assertTrue(system().spaceCamera.distanceFromTarget > system().spaceCamera.target.hillSphereRadius);
		tap(1208, 500);
		frames(3);
		assertFalse(ProgramManager.freeFlightMode);

		// The reverse pinch widens the fingers again and brings the camera back inside the Hill
		// sphere, where the same tap now starts free flight.
		pinch(66, 121, 220, 400);
		frames(3);
		assertTrue(system().spaceCamera.distanceFromTarget < system().spaceCamera.target.hillSphereRadius);
		tap(1208, 500);
		frames(3);
		assertTrue(ProgramManager.freeFlightMode);
		assertSame(ship().spaceshipObject, system().spaceCamera.target);
		assertTrue(ProgramManager.spaceshipMode);
	}

	@Test
	public void engineFiresWhileItsButtonIsHeld() {
		moveInOnEarth();
		tap(1208, 500);
		frames(3);
		// Only ACTION_DOWN is sent, so the button stays held through the 20 frames and the ship
		// builds up delta-v.
		touch(MotionEvent.ACTION_DOWN, 1208, 300);
		frames(20);
		assertTrue(ProgramManager.engineOn);
		double deltaV = ship().deltaV;
		assertTrue(deltaV > 0);
		assertTrue(ship().semiLatusRectum > 0);

		// Sliding the held finger off the button turns the engine off at once, before any frame is
		// drawn, and delta-v then holds within 0.2.
		touch(MotionEvent.ACTION_MOVE, 600, 300);
		assertFalse(ProgramManager.engineOn);
		frames(5);
		assertEquals(deltaV, ship().deltaV, 0.2);
		// Sliding back onto the button restarts the engine without a new press.
		touch(MotionEvent.ACTION_MOVE, 1208, 310);
		assertTrue(ProgramManager.engineOn);
		frames(5);
		assertNotEquals(deltaV, ship().deltaV, 0.01);
		touch(MotionEvent.ACTION_UP, 1208, 310);
		assertFalse(ProgramManager.engineOn);
	}

	@Test
	public void galaxyButtonLeavesFreeFlightForTheStarMap() {
		moveInOnEarth();
		tap(1208, 500);
		frames(3);
		// Closing the fingers from 400 to 220 moves the camera out and ends ship mode; the galaxy
		// button then ends free flight as well.
		pinch(400, 220);
		assertFalse(ProgramManager.spaceshipMode);
		tap(72, 650);
		waitForScreen(1);
		assertFalse(ProgramManager.freeFlightMode);
		assertSame(system().stars[0], system().spaceCamera.target);
		assertEquals(system().spaceCamera.MAX_DISTANCE, system().spaceCamera.distanceFromTarget, 1);
	}
}
