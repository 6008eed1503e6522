/*
 * Drives the spaceship planner from Earth, the travel plan, a launch to the Moon and an
 * interstellar flight to Alpha Centauri, all through taps at the places in the class comment and
 * on the top-row controls at y 20. Flights are followed with framesUntil, which waits on the
 * game's own state instead of a fixed number of frames.
 */
package gpaw.projects.space.spaceflight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.threed.jpct.SimpleVector;

import org.junit.Test;

/**
 * The spaceship planner (screen 3), its travel plan (screen 4) and flights. On 1280x720 the
 * destination star, planet and moon buttons are at the top right (x 704, 896, 1088), the payload
 * slider at y 86, the spacecraft propulsion buttons at y 182, the delta-v slider at y 316, the
 * launcher buttons at y 496, Launch at the bottom left and Cancel at the bottom right.
 */
public class SpaceshipTest extends GameTest {
	private Spaceship ship() {
		return ProgramManager.spaceship;
	}

	private void openPlannerFromEarth() {
		moveInOnEarth();
		tap(1208, 648);
		waitForScreen(3);
	}

	/** Draws frames until the condition holds, failing after the given number. */
	private void framesUntil(java.util.function.BooleanSupplier condition, int maxFrames) {
		// The condition is checked before each frame, so no frame is drawn if it already holds;
		// the last check fails the test once the frame budget runs out.
		for (int i = 0; i < maxFrames && !condition.getAsBoolean(); i++) {
			frames(1);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void plannerStepsThroughTheChoicesAndRecomputesTheFigures() {
		openPlannerFromEarth();
		// The planner opens with Earth as the origin and the Moon in the same system as the
		// destination, and its figures are already worked out.
		assertEquals("Earth", ProgramManager.menuItems.originPlanetButton.getText());
		assertEquals("Sun", ProgramManager.menuItems.destinationStarButton.getText());
		assertEquals("Moon", ProgramManager.menuItems.destinationMoonButton.getText());
		assertTrue(ship().totalTravelTime > 0 && ship().spaceshipFuelMass > 0 && ship().totalMass > ship().payload);

		// Stepping the destination planet from Earth gives Mars, whose moon choice resets to "+";
		// the moon button then picks Phobos.
		tap(990, 25);
		assertEquals("Mars", ProgramManager.menuItems.destinationPlanetButton.getText());
		assertEquals("+", ProgramManager.menuItems.destinationMoonButton.getText());
		tap(1180, 25);
		assertEquals("Phobos", ProgramManager.menuItems.destinationMoonButton.getText());

		double fuel = ship().spaceshipFuelMass;
		// Switching to nuclear pulse propulsion brings its uranium fuel with it and must need less
		// fuel mass.
		tap(400, 200);
		assertEquals("Nuclear pulse propulsion", ProgramManager.menuItems.spacecraftPropulsionMethodButton.getText());
		assertEquals("Uranium 235 (fission)", ProgramManager.menuItems.spacecraftPropulsionFuelButton.getText());
		assertTrue(ship().spaceshipFuelMass < fuel);
		tap(1000, 200);
		assertEquals("Hydrogen (fusion)", ProgramManager.menuItems.spacecraftPropulsionFuelButton.getText());
		tap(400, 520);
		assertEquals("Solid-fuel rocket", ProgramManager.menuItems.launcherPropulsionMethodButton.getText());
		tap(1000, 520);
		assertEquals("Ammonium perclorate", ProgramManager.menuItems.launcherPropulsionFuelButton.getText());

		double mass = ship().totalMass;
		// A tap in the left part of the payload slider moves the payload away from 1000 and
		// changes the total mass.
		tap(300, 110);
		assertNotEquals(1000.0, ship().payload, 1);
		assertNotEquals(mass, ship().totalMass, 1);

		double slowest = ship().totalTravelTime;
		// The delta-v slider's right end sets the maximum and shortens the trip, and its left end
		// sets the minimum.
		tap(1260, 340);
		assertEquals(ship().maxSpaceshipDeltaV, ship().deltaV, 1e-9);
		assertTrue(ship().totalTravelTime < slowest);
		tap(5, 340);
		assertEquals(ship().minSpaceshipDeltaV, ship().deltaV, 1e-9);
	}

	@Test
	public void travelPlanOpensAndClosesAndCancelReturnsToTheSystem() {
		openPlannerFromEarth();
		tap(90, 410);
		waitForScreen(4);
		tap(640, 360);
		waitForScreen(3);
		// Cancel returns to the system and clears the origin star to -1.
		tap(1000, 690);
		waitForScreen(2);
		assertEquals(-1, ship().originStarIndex);
	}

	@Test
	public void launchedShipFliesToTheMoonWithItsHudAndCameraLock() {
		openPlannerFromEarth();
		// Launch returns to the system with the ship launched; after the tap at x 955 the test
		// waits until the ship has a trajectory.
		tap(100, 690);
		waitForScreen(2);
		assertTrue(ship().spaceshipLaunched);
		tap(955, 20);
		framesUntil(() -> ship().currentTrajectory != null, 100);
		tap(795, 20);
		tapOn(ship().spaceshipObject);
		assertSame(ship().spaceshipObject, system().spaceCamera.target);
		framesUntil(() -> ship().status.startsWith("In transit"), 400);
		tap(640, 360);
		framesUntil(() -> ProgramManager.spaceshipMode, 200);
		// In ship mode this button sets the camera lock, and the ship's position must change over
		// the next five frames.
		tap(72, 650);
		assertTrue(ProgramManager.cameraLock);
		SimpleVector position = new SimpleVector(ship().spaceshipObject.position);
		frames(5);
		assertNotEquals(0, position.distance(ship().spaceshipObject.position), 0);
		tap(870, 20);
		// After the tap at x 870 the flight may take up to 600 frames to end, and the camera must
		// then be on the Moon.
		framesUntil(() -> !ship().spaceshipFlying, 600);
		assertEquals("Moon", system().spaceCamera.target.name);
	}

	@Test
	public void interstellarFlightCanBeFollowedOnTheStarMapAndArrives() {
		openPlannerFromEarth();
		// The destination star button opens the star map in destination-selection mode, and
		// selecting Alpha Centauri there returns to the planner with Bb as the planet.
		tap(800, 25);
		waitForScreen(1);
		assertTrue(ProgramManager.destinationStarSelection);
		moveInOnTheSunAndBackOut();
		selectStar(1, 3);
		assertEquals("Alpha Centauri", ProgramManager.menuItems.destinationStarButton.getText());
		assertEquals("Bb", ProgramManager.menuItems.destinationPlanetButton.getText());
		// Nuclear propulsion, two fuel steps and the maximum delta-v are chosen before launch.
		tap(400, 200);
		tap(1000, 200);
		tap(1000, 200);
		tap(1260, 340);
		tap(100, 690);
		waitForScreen(2);

		tap(72, 650);
		waitForScreen(1);
		pinch(400, 220, 121);
		tap(1279, 20);
		frames(20);
		// The ship's star-map position is projected onto the screen; tapping it leaves no star
		// targeted (-1) and gives a time dilation above zero.
		SimpleVector onMap = onScreen(ship().starmapTrajectory.currentPosition);
		tap(onMap.x, onMap.y);
		frames(3);
		assertEquals(-1, universe().targetStarIndex);
		assertTrue(ProgramManager.timeDilation > 0);
		// 400L * 86400000 ms is 400 days; the tap at x 1110 comes once the date is that close to
		// capture, and the next wait runs on to 30 days before it.
		framesUntil(() -> ProgramManager.date.getTime() > ship().captureDate.getTime() - 400L * 86400000, 400);
		tap(1110, 20);
		framesUntil(() -> ProgramManager.date.getTime() > ship().captureDate.getTime() - 30L * 86400000, 400);
		tap(795, 20);
		// Entering Alpha Centauri's system shows Bb as the ship's destination, and the last wait
		// lasts until capture or landing begins.
		selectStar(1, 2);
		assertEquals("Alpha Centauri Bb", ship().destinationObject.name);
		tap(955, 20);
		framesUntil(() -> ship().status.endsWith("capture orbit") || ship().status.startsWith("Landing"), 400);
	}
}
