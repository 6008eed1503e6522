/*
 * Checks the main menu's buttons by tapping at x 1000, inside the 768 to 1280 column, at y 330,
 * 480 and 620 for the second, third and fourth buttons, then waiting for the screen each one
 * opens.
 */
package gpaw.projects.space.spaceflight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The main menu's jobs, on a 1280x720 screen: buttons are 512x96 at x 768, y 144/288/432/576. */
public class MenuTest extends GameTest {
	@Test
	public void startLoadsTheMenuAndPlaysMusic() {
		assertTrue(ProgramManager.mainMenuLoaded);
		assertEquals("Earth_HD", ProgramManager.mainMenuSystem.spaceCamera.target.name);
		assertEquals("Start", ProgramManager.menuItems.startButton.getText());
		assertTrue(programManager().mediaPlayer.isPlaying());
		// Two frames are drawn before the frame rate is read, and it must then be finite.
		renderer.onDrawFrame(null);
		renderer.onDrawFrame(null);
		assertFalse(Double.isInfinite(ProgramManager.fps));
	}

	@Test
	public void creditsScrollAndATapReturnsToTheMenu() {
		tap(1000, 480);
		waitForScreen(5);
		// Five frames move the first credits line up by exactly 5 pixels, one per frame.
		int y = ProgramManager.credits.lines[0].getY();
		frames(5);
		assertEquals(y - 5, ProgramManager.credits.lines[0].getY());
		tap(640, 360);
		waitForScreen(0);
	}

	@Test
	public void musicButtonPausesAndRestartsTheMusic() {
		// The music button at the bottom left toggles both the flag and the player, and a second
		// tap sets the music playing again.
		tap(60, 650);
		frames(3);
		assertFalse(ProgramManager.music_on);
		assertFalse(programManager().mediaPlayer.isPlaying());
		tap(60, 650);
		frames(3);
		assertTrue(ProgramManager.music_on);
		assertTrue(programManager().mediaPlayer.isPlaying());
	}

	@Test
	public void tutorialListOpensAndATapOutsideReturns() {
		tap(1000, 330);
		waitForScreen(8);
		tap(100, 100);
		waitForScreen(0);
	}

	@Test
	public void exitEndsTheActivity() {
		tap(1000, 620);
		frames(30);
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void menuLoadsAgainAfterPauseAndResume() {
		// Pausing runs the activity's onPause, which stops the ProgramManager, so the menu must
		// count as unloaded and then load again on resume, music included.
		controller.pause();
		assertFalse(ProgramManager.mainMenuLoaded);
		controller.resume();
		waitForScreen(0);
		assertNotNull(programManager().mediaPlayer);
		assertTrue(programManager().mediaPlayer.isPlaying());
		tap(1000, 480);
		waitForScreen(5);
	}
}
