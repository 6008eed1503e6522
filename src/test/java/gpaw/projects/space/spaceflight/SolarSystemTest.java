/*
 * Checks a star system screen the way a player uses it: picking bodies with taps, moving the
 * camera with drag and pinch, time control, the HUD toggle, the info screen and multiple stars.
 * Each test reaches the system through GameTest's helpers.
 */
package gpaw.projects.space.spaceflight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.threed.jpct.SimpleVector;

import org.junit.Test;

/** A star system (screen 2): picking bodies, the camera, time, names and the info screen. */
public class SolarSystemTest extends GameTest {
	@Test
	public void tapsPickBodiesAndMoveInWhileDragAndPinchMoveTheCamera() {
		moveInOnEarth();
		// Every drawn orbit point but the one moved onto Earth keeps its place on the orbit.
		Trajectory orbit = system().planets[2].trajectory;
		// Takes the shift from a point other than lastAngleIndex, so it is the offset that every
		// other point must share.
		int first = orbit.lastAngleIndex == 0 ? 1 : 0;
		SimpleVector shift = orbit.points3D[first].calcSub(orbit.centeredPoints3D[first]);
		for (int i = 0; i < orbit.points3D.length; i++) {
			if (i != orbit.lastAngleIndex) {
				assertEquals(0, orbit.centeredPoints3D[i].calcAdd(shift).distance(orbit.points3D[i]), 0.1);
			}
		}
		// Narrowing the fingers to 94 zooms out far enough that the Moon can be tapped apart from
		// Earth.
		pinch(400, 220, 121, 94);
		tapOn(system().planets[2].satellites[0]);
		assertEquals("Moon", system().spaceCamera.target.name);
		assertEquals(0, ProgramManager.selectedSatellite);

		double azimuth = system().spaceCamera.angle_az;
		drag(400, 360, 700, 360);
		assertNotEquals(azimuth, system().spaceCamera.angle_az, 0.1);
		double distance = system().spaceCamera.distanceFromTarget;
		// Fingers closing from 400 to 220 are expected to multiply the distance by about 6, within
		// 30%.
		pinch(400, 220);
		assertEquals(distance * 6, system().spaceCamera.distanceFromTarget, distance * 0.3);
	}

	@Test
	public void timeSliderReverseNamesAndGalaxyButtonWork() {
		moveInOnEarth();
		timeRunsAtTheSlidersSpeedAndReverseTurnsItBack();

		// The tap at the bottom centre toggles the HUD at once, with no frame in between.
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
		// The info button opens screen 7 with the first line of Earth's text, and going back to
		// the system releases the info texture.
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
		selectStar(3, 2);
		assertEquals("Epsilon Eridani", system().spaceCamera.target.name);
		tap(1208, 224);
		waitForScreen(7);
		// Epsilon Eridani has no text, so the description stays empty while a picture is still
		// loaded.
		assertNull(ProgramManager.description[0]);
		assertNotNull(ProgramManager.textureInfo);
	}

	@Test
	public void tapsInAMultipleStarPickItsStarsOrTheirBarycentre() {
		openStarMapNearTheSun();
		selectStar(1, 2);
		// Selecting a multiple star targets its barycentre first; after zooming out, its stars and
		// the barycentre can each be tapped.
		assertSame(system().barycenter, system().spaceCamera.target);
		pinch(400, 220);
		tapOn(system().stars[0]);
		assertEquals("Alpha Centauri A", system().spaceCamera.target.name);
		tapOn(system().barycenter);
		assertSame(system().barycenter, system().spaceCamera.target);
	}
}
