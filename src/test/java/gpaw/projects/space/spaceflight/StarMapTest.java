/*
 * Drives the game through GameTest's taps, drags and pinches on a 1280x720 screen, then waits for
 * a screen number or lets frames run and checks the static state left in ProgramManager and the
 * universe. The coordinates are fixed pixels, so the tests depend on the layout: (1000, 190) is
 * the menu's start button.
 */
package gpaw.projects.space.spaceflight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.threed.jpct.SimpleVector;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The star map (screen 1) and the star systems (screen 2) it leads to. */
public class StarMapTest extends GameTest {
	@Test
	public void startOpensTheStarMapAndStartAgainResumesIt() {
		tap(1000, 190);
		waitForScreen(1);
		// The universe holds four stars, with the Sun first and Epsilon Eridani last.
		assertEquals(4, universe().nstars);
		assertEquals("Sun", universe().stars[0].name);
		assertEquals("Epsilon Eridani", universe().stars[3].name);
		// Once the map has been opened, the menu's start button reads Resume.
		assertEquals("Resume", ProgramManager.menuItems.startButton.getText());
		// EMULATE makes the shadow player follow a device's state rules, so the check below shows
		// the music really plays again after the pause and resume.
		shadowOf(programManager().mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		controller.pause();
		controller.resume();
		frames(3);
		assertTrue(programManager().mediaPlayer.isPlaying());
		controller.get().onBackPressed();
		waitForScreen(0);
		tap(1000, 190);
		waitForScreen(1);
	}

	@Test
	public void tapTargetsAStarASecondTapMovesInDragTurnsAndPinchZooms() {
		openStarMapNearTheSun();
		double distance = universe().spaceCamera.distanceFromTarget;
		assertTrue(distance > 20 && distance < 60);
		SimpleVector star = onScreen(universe().stars[1].referencedPosition);
		// The tap lands 4 pixels off the projected star, so the hit test must allow some slack.
		tap(star.x + 4, star.y + 4);
		frames(40);
		assertEquals(1, universe().targetStarIndex);
		assertEquals(1, ProgramManager.newSelectedStarsystem);
		double lightYears = universe().stars[1].position.length();
		// Time minus local time, in seconds, must equal the light travel time to the star within
		// 1e5 s; one light-year gives 9.4607e15 / 2.998e8 ≈ 3.16e7 s.
		assertEquals(lightYears * 9.4607304725808e15 / 2.99792458e8, (ProgramManager.time - ProgramManager.localTime) / 1000.0, 1e5);
		SimpleVector centre = onScreen(universe().stars[1].referencedPosition);
		// Targeting turns the camera until the star sits at the screen centre.
		assertEquals(640, centre.x, 1);
		assertEquals(360, centre.y, 1);

		tap(640, 360);
		frames(140);
		assertEquals(1.05, universe().spaceCamera.distanceFromTarget, 0.01);

		double azimuth = universe().spaceCamera.angle_az;
		drag(400, 360, 700, 360);
		assertNotEquals(azimuth, universe().spaceCamera.angle_az, 0.1);

		pinch(400, 220);
		// The second pinch also ends at 1.05 * 6, so the zoom holds at that distance.
		assertEquals(1.05 * 6, universe().spaceCamera.distanceFromTarget, 0.2);
		pinch(400, 150);
		assertEquals(1.05 * 6, universe().spaceCamera.distanceFromTarget, 0.2);
	}

	@Test
	public void timeSliderSetsTheSpeedAndReverseFlipsTheClock() {
		tap(1000, 190);
		waitForScreen(1);
		timeRunsAtTheSlidersSpeedAndReverseTurnsItBack();
		tap(2, 20);
		assertEquals(1, ProgramManager.timeSpeed);
	}

	@Test
	public void selectLoadsTheTargetSystemAndAnotherStarReplacesIt() {
		openStarMapNearTheSun();
		selectStar(3, 2);
		SolarSystem system = ProgramManager.solarSystem;
		assertEquals("Epsilon Eridani", system.name);
		assertEquals(2, system.stars[0].nplanets);
		assertEquals(4, system.nasteroids);

		tap(72, 650);
		waitForScreen(1);
		selectStar(1, 2);
		assertNotEquals(system, ProgramManager.solarSystem);
		assertEquals("Alpha Centauri", ProgramManager.solarSystem.name);
		assertEquals(2, ProgramManager.solarSystem.nstars);
		assertEquals("Alpha Centauri Bb", ProgramManager.solarSystem.stars[1].planets[0].name);
	}
}
