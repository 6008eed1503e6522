/*
 * Checks the logarithmic sliders and the hit tests of the loaded menu's controls, placing slider
 * positions as a number of decades along the track.
 */
package gpaw.projects.space.spaceflight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The logarithmic sliders and the hit areas of the controls, as the menu lays them out. */
public class SliderTest extends GameTest {
	/**
	 * Returns the screen x that lies the given number of decades along the slider, taking the gap
	 * between its first two step positions as one decade.
	 */
	private double decades(InterfaceItem slider, double decades) {
		return slider.getX() + slider.stepPositionX[0] + decades * (slider.stepPositionX[1] - slider.stepPositionX[0]);
	}

	@Test
	public void slidersMapDecadesRoundTheirMantissaAndKeepTheirLimits() {
		InterfaceItem time = ProgramManager.menuItems.timeSlider;
		// 2.5 decades is 10^2.5, about 316, which the time slider rounds to 300; -1 and 9 decades
		// lie outside the track and come back as its limits, 1 and 1e8.
		time.setSlider((float) decades(time, 2.5));
		assertEquals(300, time.getSliderValue(), 1e-9);
		time.setSlider((float) decades(time, -1));
		assertEquals(1, time.getSliderValue(), 1e-9);
		time.setSlider((float) decades(time, 9));
		assertEquals(1e8, time.getSliderValue(), 1e-9);

		InterfaceItem payload = ProgramManager.menuItems.payloadSlider;
		// The payload slider keeps about 316 with at most two decimals, and a set value of 1e9 is
		// capped at 1e6.
		payload.setSlider((float) decades(payload, 2.5));
		assertEquals(316, payload.getSliderValue(), 0.5);
		assertEquals(0, payload.getSliderValue() * 100 % 1, 1e-6);
		payload.setSliderValue(1e9);
		assertEquals(1e6, payload.getSliderValue(), 1e-9);
	}

	@Test
	public void sliderBottomEdgeCountsButButtonEdgesDoNot() {
		InterfaceItem time = ProgramManager.menuItems.timeSlider;
		// For the slider the bottom edge y + height counts as a hit and the top edge y does not;
		// for a button the bottom edge misses and the row just above it hits.
		assertTrue(time.checkSlider(10, time.getY() + time.getHeight()));
		assertFalse(time.checkSlider(10, time.getY()));
		InterfaceItem start = ProgramManager.menuItems.startButton;
		assertFalse(start.checkButton(start.getX() + 10, start.getY() + start.getHeight()));
		assertTrue(start.checkButton(start.getX() + 10, start.getY() + start.getHeight() - 1));
	}
}
