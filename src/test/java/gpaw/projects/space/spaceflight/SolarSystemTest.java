package gpaw.projects.space.spaceflight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.threed.jpct.Interact2D;
import com.threed.jpct.SimpleVector;

import org.junit.Test;

/** A star system (screen 2): picking bodies, the camera, time, names and the info screen. */
public class SolarSystemTest extends GameTest {
	private SolarSystem system() {
		return ProgramManager.solarSystem;
	}

	private void tapOn(CelestialBody body) {
		SimpleVector point = Interact2D.project3D2D(system().spaceCamera.camera, ProgramManager.fb, body.referencedPosition);
		tap(point.x + 3, point.y + 3);
		frames(40);
	}

	/** Opens the Sun's system from the star map and moves in on Earth. */
	private void moveInOnEarth() {
		tap(1000, 190);
		waitForScreen(1);
		tap(100, 690);
		waitForScreen(2);
		assertEquals("Sun", system().spaceCamera.target.name);
		pinch(200, 380, 720, 1300);
		tapOn(system().planets[2]);
		assertEquals("Earth", system().spaceCamera.target.name);
		assertEquals(2, ProgramManager.selectedPlanet);
		tap(640, 360);
		frames(140);
		assertEquals(4 * system().planets[2].radius, system().spaceCamera.distanceFromTarget, 0.01);
	}

	@Test
	public void tapsPickBodiesAndMoveInWhileDragAndPinchMoveTheCamera() {
		moveInOnEarth();
		pinch(400, 220, 121, 94);
		tapOn(system().planets[2].satellites[0]);
		assertEquals("Moon", system().spaceCamera.target.name);
		assertEquals(0, ProgramManager.selectedSatellite);

		double azimuth = system().spaceCamera.angle_az;
		drag(400, 360, 700, 360);
		assertNotEquals(azimuth, system().spaceCamera.angle_az, 0.1);
		double distance = system().spaceCamera.distanceFromTarget;
		pinch(400, 220);
		assertEquals(distance * 6, system().spaceCamera.distanceFromTarget, distance * 0.3);
	}

	@Test
	public void timeSliderReverseNamesAndGalaxyButtonWork() {
		moveInOnEarth();
		tap(1279, 20);
		assertEquals(100000000, ProgramManager.timeSpeed);
		long time = ProgramManager.time;
		frames(10);
		assertTrue(ProgramManager.time - time > 100000000L * 100);
		tap(36, 85);
		assertEquals(-1, ProgramManager.timeDirection);

		tap(640, 715);
		assertFalse(ProgramManager.showHUD);
		tap(640, 715);
		assertTrue(ProgramManager.showHUD);

		tap(72, 650);
		waitForScreen(1);
	}

	@Test
	public void infoShowsTheTargetsFileOrTheFallback() {
		moveInOnEarth();
		tap(1208, 224);
		waitForScreen(7);
		assertEquals("Earth is the third planet from the Sun and the only", ProgramManager.description[0]);
		assertNotNull(ProgramManager.textureInfo);
		tap(640, 360);
		waitForScreen(2);
		assertNull(ProgramManager.textureInfo);
	}

	@Test
	public void infoWithoutAFileShowsTheStarsClassPicture() {
		openStarMapNearTheSun();
		selectStar(3);
		assertEquals("Epsilon Eridani", system().spaceCamera.target.name);
		tap(1208, 224);
		waitForScreen(7);
		assertNull(ProgramManager.description[0]);
		assertNotNull(ProgramManager.textureInfo);
	}
}
