/*
 * Opens the tutorial list with the menu button at (1000, 330) and picks tutorials by fixed button
 * positions. The number of text lines on the current slide is how each test reads which slide is
 * showing.
 */
package gpaw.projects.space.spaceflight;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The tutorial list (screen 8) and the tutorials it plays (screen 9). */
public class TutorialTest extends GameTest {
	@Test
	public void eachButtonOpensItsTutorialAtTheFirstSlide() {
		String[] files = { "tutorial_starmap", "tutorial_solar_system", "tutorial_spaceship", "tutorial_free_flight" };
		// Only the free-flight tutorial opens with five lines.
		int[] firstSlideLines = { 4, 4, 4, 5 };
		for (int i = 0; i < 4; i++) {
			tap(1000, 330);
			waitForScreen(8);
			// The buttons lie 144 px apart: y = 190, 334, 478 and 622.
			tap(1000, 190 + 144 * i);
			waitForScreen(9);
			assertEquals(files[i], ProgramManager.tutorial.filename);
			assertEquals(firstSlideLines[i], ProgramManager.tutorial.linesOfText);
			controller.get().onBackPressed();
			waitForScreen(0);
		}
	}

	@Test
	public void tapsStepThroughTheSlidesAndTheEndReturnsToTheMenuEvenWithAnExtraTap() {
		tap(1000, 330);
		waitForScreen(8);
		tap(1000, 190);
		waitForScreen(9);
		tap(640, 360);
		assertEquals(4, ProgramManager.tutorial.linesOfText);
		tap(640, 360);
		assertEquals(6, ProgramManager.tutorial.linesOfText);
		frames(5);
		assertEquals(9, ProgramManager.currentScreen);
		tap(640, 360);
		tap(640, 360);
		// Two more taps after the last slide still leave screen 9 at once; the menu comes back
		// only over later frames.
		assertEquals(9, ProgramManager.currentScreen);
		waitForScreen(0);
		tap(1000, 330);
		waitForScreen(8);
		tap(1000, 190);
		waitForScreen(9);
		assertEquals(4, ProgramManager.tutorial.linesOfText);
	}
}
