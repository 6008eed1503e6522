/*
 * Builds and draws the on-screen controls for the main menu, tutorial menu, starmap, solar system
 * and spaceship planning screens on a jPCT FrameBuffer. init must run before any draw method: it
 * creates every InterfaceItem field and sizes each one from the frame buffer's width and height,
 * and several later items take their positions from items placed earlier. The draw methods only
 * read these fields together with static state in ProgramManager (font, spaceship, music flag).
 * Each frame they render the controls, labels and travel figures computed elsewhere. The fields
 * are public, so other code can read their rectangles.
 */
package gpaw.projects.space.spaceflight;

import android.content.Context;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.RGBColor;
import com.threed.jpct.Texture;

/**
 * Holds one InterfaceItem per control. Every field stays null until init runs, so calling a draw
 * method first would throw a NullPointerException.
 */
public class MenuItems {

	//
	// Menu screen
	//
	public InterfaceItem startButton = null;
	public InterfaceItem tutorialButton = null;
	public InterfaceItem creditsButton = null;
	public InterfaceItem exitButton = null;

	//
	// Tutorial screen
	//
	public InterfaceItem tutorialStarmapButton = null;
	public InterfaceItem tutorialSolarSystemButton = null;
	public InterfaceItem tutorialSpaceshipButton = null;
	public InterfaceItem tutorialFreeFlightButton = null;

	//
	// Starmap screen
	//
	public InterfaceItem selectStarButton = null;
	public InterfaceItem galaxyButton = null;

	//
	// Solar System screen
	//

	public InterfaceItem spaceshipButton = null;

	public InterfaceItem timeSlider = null;

	public InterfaceItem playButton = null;
	public InterfaceItem reverseButton = null;

	public InterfaceItem infoButton = null;
	/**
	 * init gives this the same rectangle as infoButton, so the two icons overlap on screen.
	 */
	public InterfaceItem infoButtonStar = null;
	public InterfaceItem lockButtonPlanet = null;

	public InterfaceItem hideTextButton = null;
	/**
	 * init places the engine-on and engine-off icons in the same rectangle.
	 */
	public InterfaceItem buttonEngineOn = null;
	public InterfaceItem buttonEngineOff = null;
	public InterfaceItem buttonFreeFlight = null;

	//
	// Spaceship screen
	//
	public InterfaceItem launchButton = null;
	public InterfaceItem cancelButton = null;
	public InterfaceItem spaceshipBackground = null;

	public InterfaceItem originPlanetButton = null;

	public InterfaceItem destinationStarButton = null;
	public InterfaceItem destinationPlanetButton = null;
	public InterfaceItem destinationMoonButton = null;

	public InterfaceItem payloadSlider = null;
	public InterfaceItem deltavSlider = null;

	public InterfaceItem spacecraftPropulsionMethodButton = null;
	public InterfaceItem spacecraftPropulsionFuelButton = null;

	public InterfaceItem spaceshipInfoButton = null;

	//
	// Background music
	//
	public InterfaceItem buttonMusic = null;
	/**
	 * init places this in the same square as buttonMusic, and drawMenuItems draws exactly one of
	 * the two based on ProgramManager.music_on.
	 */
	public InterfaceItem buttonNoMusic = null;

	//
	// Launch vehicle selector
	//
	public InterfaceItem launcherPropulsionMethodButton = null;
	public InterfaceItem launcherPropulsionFuelButton = null;

	// Screenshots objects
	public static Texture textureScreenshot = null;
	public static Texture textureInfo = null;

	/**
	 * Initializes items to be drawn on the screen.
	 */
	public void init(Context context, FrameBuffer fb) {

		//
		// Main menu items
		//
		int bWidth = 2 * fb.getWidth() / 5;
		// Multiplying before dividing keeps integer precision. On a 1280x720 buffer this gives
		// 512x96 buttons, right-aligned at x=768. The rows start at 3/15, 6/15, 9/15 and 12/15 of
		// the height (144, 288, 432, 576), which leaves a 1/15 gap between 2/15-high buttons, and
		// the last row ends at 14/15.
		int bHeight = 2 * fb.getHeight() / 15;

		startButton = new InterfaceItem();
		startButton.initButton("Start", //
				fb.getWidth() - bWidth, 3 * fb.getHeight() / 15, bWidth, bHeight);

		tutorialButton = new InterfaceItem();
		tutorialButton.initButton("Tutorial", //
				fb.getWidth() - bWidth, 6 * fb.getHeight() / 15, bWidth, bHeight);

		creditsButton = new InterfaceItem();
		creditsButton.initButton("Credits", //
				fb.getWidth() - bWidth, 9 * fb.getHeight() / 15, bWidth, bHeight);

		exitButton = new InterfaceItem();
		exitButton.initButton("Exit", //
				fb.getWidth() - bWidth, 12 * fb.getHeight() / 15, bWidth, bHeight);

		//
		// Main tutorial items
		//
		tutorialStarmapButton = new InterfaceItem();
		// The tutorial buttons reuse the main-menu rectangles, so the tutorial list appears in the
		// same four slots; drawTutorialButtons draws these instead of drawMenuItems.
		tutorialStarmapButton.initButton("Starmap", //
				fb.getWidth() - bWidth, 3 * fb.getHeight() / 15, bWidth, bHeight);

		tutorialSolarSystemButton = new InterfaceItem();
		tutorialSolarSystemButton.initButton("Solar System", //
				fb.getWidth() - bWidth, 6 * fb.getHeight() / 15, bWidth, bHeight);

		tutorialSpaceshipButton = new InterfaceItem();
		tutorialSpaceshipButton.initButton("Spaceship", //
				fb.getWidth() - bWidth, 9 * fb.getHeight() / 15, bWidth, bHeight);

		tutorialFreeFlightButton = new InterfaceItem();
		tutorialFreeFlightButton.initButton("Free Flight", //
				fb.getWidth() - bWidth, 12 * fb.getHeight() / 15, bWidth, bHeight);

		//
		// Starmap items
		//
		int fbHeight = fb.getHeight() * 20 / 100;
		// fbHeight is 20% of the height (144 on 720), and it is used as the side of the square
		// icons. This one sits in the bottom-left corner at (0, 576), the same square later used
		// by lockButtonPlanet and both music icons.
		galaxyButton = new InterfaceItem();
		galaxyButton.initPicture(context, "button_galaxy", //
				0, fb.getHeight() - fbHeight, fbHeight, fbHeight);

		//
		// Solar system items
		//
		spaceshipButton = new InterfaceItem();
		// Bottom-right corner square, mirroring the galaxy button's bottom-left placement.
		spaceshipButton.initPicture(context, "button_spaceship", //
				fb.getWidth() - fbHeight, fb.getHeight() - fbHeight, //
				fbHeight, fbHeight);

		lockButtonPlanet = new InterfaceItem();
		lockButtonPlanet.initPicture(context, "button_planet_lock", //
				0, fb.getHeight() - fbHeight, fbHeight, fbHeight);

		hideTextButton = new InterfaceItem();
		// The button is fbHeight/2 wide and starts fbHeight/4 left of the centre, so it is centred
		// horizontally and sits flush with the bottom edge. On 1280x720 it is 72x36 at (604, 684).
		hideTextButton.initButton(" ", //
				fb.getWidth() / 2 - fbHeight / 4, fb.getHeight() - fbHeight / 4, //
				fbHeight / 2, fbHeight / 4);

		infoButton = new InterfaceItem();
		// Pushed down by fbHeight plus half a font line so it clears the top strip and the text
		// drawn there.
		infoButton.initPicture(context, "button_info", //
				fb.getWidth() - fbHeight, fbHeight + ProgramManager.FONT_SIZE / 2, //
				fbHeight, fbHeight);
		infoButtonStar = new InterfaceItem();
		infoButtonStar.initPicture(context, "button_info_star", //
				fb.getWidth() - fbHeight, fbHeight + ProgramManager.FONT_SIZE / 2, //
				fbHeight, fbHeight);

		buttonEngineOn = new InterfaceItem();
		// The icon is twice fbHeight tall and starts fbHeight above mid-height, so it is
		// vertically centred. On 720 it spans y=216 to 504 on the right edge.
		buttonEngineOn.initPicture(context, "button_engine_on", //
				fb.getWidth() - fbHeight, fb.getHeight() / 2 - fbHeight, //
				fbHeight, 2 * fbHeight);

		buttonEngineOff = new InterfaceItem();
		buttonEngineOff.initPicture(context, "button_engine_off", //
				fb.getWidth() - fbHeight, fb.getHeight() / 2 - fbHeight, //
				fbHeight, 2 * fbHeight);

		buttonFreeFlight = new InterfaceItem();
		// Stacked directly above spaceshipButton. Its bottom edge is at h - fbHeight - 2, leaving
		// a 2-pixel gap above that button's top.
		buttonFreeFlight.initPicture(context, "button_free_flight", //
				fb.getWidth() - fbHeight, //
				fb.getHeight() - 2 * fbHeight - 2, //
				fbHeight, fbHeight);

		// Set up background music button and no music button.
		buttonMusic = new InterfaceItem();
		buttonMusic.initPicture(context, "icon_music", //
				0, fb.getHeight() - fbHeight, //
				fbHeight, fbHeight);

		buttonNoMusic = new InterfaceItem();
		buttonNoMusic.initPicture(context, "icon_no_music", //
				0, fb.getHeight() - fbHeight, //
				fbHeight, fbHeight);

		//
		// Track star items
		//
		bWidth = (int) (1.5 * fb.getWidth() / 5.0);
		// Smaller button size for the starmap, spaceship and slider rows that follow. The maths is
		// done in double and then truncated, so 1280x720 gives 384x72.
		bHeight = (int) (1.5 * fb.getHeight() / 15.0);

		selectStarButton = new InterfaceItem();
		selectStarButton.initButton("Select", //
				0, fb.getHeight() - bHeight, bWidth, bHeight);

		//
		// Solar system items
		//
		timeSlider = new InterfaceItem();
		// The slider spans the full width along the top, h/15 tall (48 on 720), with a range from
		// 1 to 1e8.
		timeSlider.initSlider(context, //
				0, 0, fb.getWidth(), fb.getHeight() / 15, //
				1.0, 100000000.0, true);

		playButton = new InterfaceItem();
		// Play and reverse share one square (h/10, so 72 on 720) placed one pixel below the time
		// slider.
		playButton.initPicture(context, "button_play", //
				0, fb.getHeight() / 15 + 1, //
				fb.getHeight() / 10, fb.getHeight() / 10);

		reverseButton = new InterfaceItem();
		reverseButton.initPicture(context, "button_reverse", //
				0, fb.getHeight() / 15 + 1, //
				fb.getHeight() / 10, fb.getHeight() / 10);

		//
		// Spaceship items
		//
		launchButton = new InterfaceItem();
		// Launch is at the bottom-left and Cancel at the bottom-right. The background below fills
		// everything above this row, because its height is h - bHeight.
		launchButton.initButton("Launch", //
				0, fb.getHeight() - bHeight, bWidth, bHeight);

		cancelButton = new InterfaceItem();
		cancelButton.initButton("Cancel", //
				fb.getWidth() - bWidth, fb.getHeight() - bHeight, bWidth, bHeight);

		spaceshipBackground = new InterfaceItem();
		// When ProgramManager.lowMemory is set, the "_ld" image resource is loaded instead of the
		// full one, with the same rectangle.
		if (ProgramManager.lowMemory) {
			spaceshipBackground.initPicture(context, "spaceship_background_ld", //
					0, 0, fb.getWidth(), fb.getHeight() - bHeight);
		} else {
			spaceshipBackground.initPicture(context, "spaceship_background", //
					0, 0, fb.getWidth(), fb.getHeight() - bHeight);
		}

		// Set up transparent buttons.
		bHeight *= 0.7;
		// The compound multiply above truncates back to int (72 becomes 50). offset starts at a
		// tenth of the width (128 on 1280) and is used as the x position of the origin button.
		int offset = fb.getWidth() / 10;
		originPlanetButton = new InterfaceItem();
		originPlanetButton.initButton("Earth",//
				offset, 0, 3 * bWidth / 4, bHeight);

		destinationStarButton = new InterfaceItem();
		// The three destination buttons are each half of bWidth wide and packed flush to the right
		// edge. On 1280 they sit at x=704, 896 and 1088, each 192 wide, with the last one ending
		// exactly at 1280.
		destinationStarButton.initButton("Sol",//
				fb.getWidth() - 3 * bWidth / 2, 0, bWidth / 2, bHeight);

		destinationPlanetButton = new InterfaceItem();
		destinationPlanetButton.initButton("Mars", //
				fb.getWidth() - 2 * bWidth / 2, 0, bWidth / 2, bHeight);

		destinationMoonButton = new InterfaceItem();
		destinationMoonButton.initButton("+", //
				fb.getWidth() - bWidth / 2, 0, bWidth / 2, bHeight);

		// Add options.
		offset = (fb.getHeight() - bHeight) * 5 / 12;

		// Arrange payload mass slider.
		offset = offset - bWidth / 4;

		// Neither slider uses offset. The paired subtract and add of bWidth/4 cancel out (279
		// becomes 183, then 279 again), so both propulsion rows share one x position.
		payloadSlider = new InterfaceItem();
		// Placed one and a half font lines below the origin/destination row, almost full width,
		// with a range from 1 to 1e6.
		payloadSlider.initSlider(context, //
				0, originPlanetButton.getHeight() + 3 * ProgramManager.FONT_SIZE / 2, //
				fb.getWidth() - ProgramManager.FONT_SIZE / 2, 2 * ProgramManager.FONT_SIZE, //
				1.0, 1.0E6, false);
		// The initial payload is 1000, shown in kg by drawSpaceshipScreen.
		payloadSlider.setSliderValue(1000.0);

		// Arrange spacecraft propulsion method
		offset = offset + bWidth / 4;

		spacecraftPropulsionMethodButton = new InterfaceItem();
		spacecraftPropulsionMethodButton.initButton("Solid-fuel rocket",//
				offset, payloadSlider.getY() + payloadSlider.getHeight() + 2 * ProgramManager.FONT_SIZE, //
				bWidth, bHeight);

		// Arrange spacecraft propulsion fuel button
		spacecraftPropulsionFuelButton = new InterfaceItem();
		// There is a half-button gap after the method button. On 1280x720 this is 279+384+192 =
		// 855, so the button ends at 1239.
		spacecraftPropulsionFuelButton.initButton("Ammonium perclorate",//
				offset + spacecraftPropulsionMethodButton.getWidth() + bWidth / 2, //
				payloadSlider.getY() + payloadSlider.getHeight() + 2 * ProgramManager.FONT_SIZE, //
				bWidth, bHeight);

		// Arrange delta-v slider.
		offset = offset - bWidth / 4;

		// The 3.5-font-line gap below the fuel row leaves room for the specific impulse line (at
		// +1.5) and the delta-v line (at +3) that drawSpaceshipScreen writes there.
		deltavSlider = new InterfaceItem();
		deltavSlider.initSlider(context, //
				0, spacecraftPropulsionFuelButton.getY() + //
						spacecraftPropulsionFuelButton.getHeight() + //
						7 * ProgramManager.FONT_SIZE / 2, //
				fb.getWidth() - ProgramManager.FONT_SIZE / 2, 2 * ProgramManager.FONT_SIZE, //
				1.0, 299792.458, false);

		// Arrange launcher propulsion method.
		offset = offset + bWidth / 4;

		launcherPropulsionMethodButton = new InterfaceItem();
		// The 5.5-font-line gap leaves room for the travel time (+2), launch date (+3.5) and the
		// "Launch vehicle propulsion" heading (+5) drawn under the delta-v slider.
		launcherPropulsionMethodButton.initButton("Solid-fuel rocket", //
				offset, deltavSlider.getY() + deltavSlider.getHeight() + 11 * ProgramManager.FONT_SIZE / 2, //
				bWidth, bHeight);

		// Arrange launcher propulsion fuel button
		launcherPropulsionFuelButton = new InterfaceItem();
		// This reuses the method button's y, so a change to that row's height moves both buttons
		// together.
		launcherPropulsionFuelButton.initButton("Ammonium perclorate", //
				offset + launcherPropulsionMethodButton.getWidth() + bWidth / 2, //
				launcherPropulsionMethodButton.getY(), //
				bWidth, bHeight);

		// Arrange spaceship info button
		spaceshipInfoButton = new InterfaceItem();
		// A square icon of side bHeight, centred horizontally on offset/3 (on 1280x720, x = 93 -
		// 25 = 68), placed one font line below the delta-v slider.
		spaceshipInfoButton.initPicture(context, "info", //
				offset / 3 - bHeight / 2, deltavSlider.getY() + deltavSlider.getHeight() + ProgramManager.FONT_SIZE, //
				bHeight, bHeight);
	}

	/**
	 * Draws the actual spaceship screen with all the buttons.
	 * 
	 * @param fb
	 *            FrameBuffer object to draw items to fb
	 */
	public void drawSpaceshipScreen(FrameBuffer fb) {

		Rectangle bounds = null;

		// Display background picture and transparent buttons.
		spaceshipBackground.drawPicture(fb, RGBColor.WHITE);
		// The background is drawn first so every later button and text line lands on top of it.
		cancelButton.drawButton(fb, RGBColor.WHITE);

		originPlanetButton.drawButton(fb, RGBColor.WHITE);
		destinationStarButton.drawButton(fb, RGBColor.WHITE);
		destinationPlanetButton.drawButton(fb, RGBColor.WHITE);
		destinationMoonButton.drawButton(fb, RGBColor.WHITE);

		// Display currently selected payload mass.
		bounds = ProgramManager.font.getStringBounds("Home:", bounds);
		// This is the left margin for most text lines: half the propulsion button x (139 on
		// 1280x720).
		int offset = spacecraftPropulsionMethodButton.getX() / 2;
		// The label is right-aligned against the origin button by subtracting its measured width,
		// and sits one pixel below its own text height from the top.
		ProgramManager.font.blitString(fb, "Home:", //
				originPlanetButton.getX() - bounds.width, //
				bounds.height + 1, 100, RGBColor.WHITE);

		bounds = ProgramManager.font.getStringBounds("Destination:", bounds);
		ProgramManager.font.blitString(fb, "Destination:", //
				destinationStarButton.getX() - bounds.width, //
				bounds.height + 1, 100, RGBColor.WHITE);

		// The vertical step uses the height of the last measured string ("Destination:") below the
		// origin button's bottom.
		ProgramManager.font.blitString(fb, //
				String.format("Payload: %.0f kg", ProgramManager.spaceship.payload), //
				offset, originPlanetButton.getY() + originPlanetButton.getHeight() + bounds.height, //
				100, RGBColor.WHITE);
		payloadSlider.drawSlider(fb);

		// Section headings sit at four-fifths of the margin (111 vs 139) so they stand out from
		// the indented label lines.
		ProgramManager.font.blitString(fb, "Spacecraft propulsion:", offset * 4 / 5, //
				spacecraftPropulsionMethodButton.getY() - ProgramManager.FONT_SIZE / 2, //
				100, RGBColor.WHITE);

		ProgramManager.font.blitString(fb, "Method:", //
				offset, spacecraftPropulsionMethodButton.getY() + 3 * ProgramManager.FONT_SIZE / 2, //
				100, RGBColor.WHITE);
		spacecraftPropulsionMethodButton.drawButton(fb, RGBColor.WHITE);

		bounds = ProgramManager.font.getStringBounds("Fuel:", bounds);
		ProgramManager.font.blitString(fb, "Fuel:", //
				spacecraftPropulsionFuelButton.getX() - bounds.width, //
				spacecraftPropulsionMethodButton.getY() + 3 * ProgramManager.FONT_SIZE / 2, //
				100, RGBColor.WHITE);
		spacecraftPropulsionFuelButton.drawButton(fb, RGBColor.WHITE);

		ProgramManager.font.blitString(fb, //
				String.format("Specific impulse: %.0f s", ProgramManager.spaceship.spacecraftSpecificImpulse),
				offset, spacecraftPropulsionFuelButton.getY() + spacecraftPropulsionFuelButton.getHeight()
						+ 3 * ProgramManager.FONT_SIZE / 2, //
				100, RGBColor.WHITE);

		// Display currently selected delta-v.
		if (ProgramManager.spaceship.destinationStarIndex != ProgramManager.spaceship.originStarIndex) {
			// When the destination star differs from the origin star, the value is labelled Vmax.
			// Below 100000 it is shown in km/s; at or above that it is multiplied by 1000, divided
			// by Constants.c, and shown to six decimals.
			if (ProgramManager.spaceship.deltaV < 100000.0) {
				ProgramManager.font.blitString(fb, String.format("Vmax: %.2f km/s", ProgramManager.spaceship.deltaV),
						offset, spacecraftPropulsionFuelButton.getY() + spacecraftPropulsionFuelButton.getHeight()
								+ 6 * ProgramManager.FONT_SIZE / 2, //
						100, RGBColor.WHITE);
			} else {
				ProgramManager.font.blitString(fb, String.format("Vmax: %.6f c",
						ProgramManager.spaceship.deltaV * 1000.0 / Constants.c),
						offset, spacecraftPropulsionFuelButton.getY() + spacecraftPropulsionFuelButton.getHeight()
								+ 6 * ProgramManager.FONT_SIZE / 2, //
						100, RGBColor.WHITE);
			}
		} else {
			// For a trip within the origin star system, the same deltaV is shown as plain Delta-v
			// in km/s.
			ProgramManager.font.blitString(fb, //
					String.format("Delta-v: %.2f km/s", ProgramManager.spaceship.deltaV),
					offset, spacecraftPropulsionFuelButton.getY() + spacecraftPropulsionFuelButton.getHeight()
							+ 6 * ProgramManager.FONT_SIZE / 2, //
					100, RGBColor.WHITE);
		}

		deltavSlider.drawSlider(fb);

		double requiredFuelMass = ProgramManager.spaceship.spaceshipFuelMass;
		double requiredTime = ProgramManager.spaceship.totalTravelTime;

		String massInfo = Utils.massToString(requiredFuelMass);

		RGBColor color;
		// The warning colour is chosen by fuel mass: under 1e6 is green (5e5 → green), under 1e12
		// is yellow (3e9 → yellow). Yellow also continues up to Constants.MaxFuelMass + 1e12, and
		// anything above that is red. This colour is reused for the launcher fuel line, total mass
		// and the launch button.
		if (requiredFuelMass < 1e6) {
			color = RGBColor.GREEN;
		} else if (requiredFuelMass < 1e12) {
			color = Constants.YELLOW;
		} else if (ProgramManager.spaceship.spaceshipFuelMass < Constants.MaxFuelMass + 1e12) {
			color = Constants.YELLOW;
		} else {
			color = RGBColor.RED;
		}

		// The cast to long drops any fractional part of the travel time before formatting.
		String timeTxt = Utils.timeToString((long) requiredTime);
		ProgramManager.font.blitString(fb, "Travel time: " + timeTxt + ", Fuel required: " + massInfo, //
				offset, deltavSlider.getY() + deltavSlider.getHeight() + 4 * ProgramManager.FONT_SIZE / 2, //
				100, color);

		// A positive timeToLaunch adds a countdown after the date. Zero or a negative value prints
		// "(NOW)" instead.
		if (ProgramManager.spaceship.timeToLaunch > 0.0) {
			ProgramManager.font.blitString(fb, //
					"Launch date: " + ProgramManager.spaceship.launchDate.toString()
							+ " (in " + Utils.timeToString((long) ProgramManager.spaceship.timeToLaunch) + ")",//
					offset, deltavSlider.getY() + deltavSlider.getHeight() + 7 * ProgramManager.FONT_SIZE / 2, //
					100, RGBColor.WHITE);
		} else {
			ProgramManager.font.blitString(fb, //
					"Launch date: " + ProgramManager.spaceship.launchDate.toString() + " (NOW)",//
					offset, deltavSlider.getY() + deltavSlider.getHeight() + 7 * ProgramManager.FONT_SIZE / 2, //
					100, RGBColor.WHITE);
		}

		ProgramManager.font.blitString(fb, "Launch vehicle propulsion:", offset * 4 / 5, //
				deltavSlider.getY() + deltavSlider.getHeight() + 10 * ProgramManager.FONT_SIZE / 2, //
				100, RGBColor.WHITE);
		ProgramManager.font.blitString(fb, "Method:", //
				offset, launcherPropulsionMethodButton.getY() + 3 * ProgramManager.FONT_SIZE / 2, //
				100, RGBColor.WHITE);
		launcherPropulsionMethodButton.drawButton(fb, RGBColor.WHITE);
		bounds = ProgramManager.font.getStringBounds("Fuel:", bounds);
		ProgramManager.font.blitString(fb, "Fuel:", //
				launcherPropulsionFuelButton.getX() - bounds.width, //
				launcherPropulsionMethodButton.getY() + 3 * ProgramManager.FONT_SIZE / 2, //
				100, RGBColor.WHITE);
		launcherPropulsionFuelButton.drawButton(fb, RGBColor.WHITE);

		// Display launch fuel required.
		massInfo = Utils.massToString(ProgramManager.spaceship.launcherFuelMass);
		// minLaunchDeltaV is divided by 1000 here so it is shown in km/s (9400 becomes 9.40). The
		// info screen prints the same field unscaled as m/s.
		ProgramManager.font.blitString(fb, //
				String.format("Delta-v required: %.2f km/s", (ProgramManager.spaceship.minLaunchDeltaV / 1000))
						+ ", Fuel required: " + massInfo, //
				offset, launcherPropulsionMethodButton.getY() + launcherPropulsionMethodButton.getHeight()
						+ 3 * ProgramManager.FONT_SIZE / 2, //
				100, color);

		ProgramManager.font.blitString(fb, //
				"Total Mass: " + Utils.massToString(ProgramManager.spaceship.totalMass), //
				offset, launcherPropulsionMethodButton.getY() + launcherPropulsionMethodButton.getHeight()
						+ 6 * ProgramManager.FONT_SIZE / 2, //
				100, color);

		// The launch button is tinted with the same green, yellow or red as the fuel lines, so the
		// cost is visible on the control itself.
		launchButton.drawButton(fb, color);

		spaceshipInfoButton.drawPicture(fb, RGBColor.WHITE);
	}

	/**
	 * Draws the spaceship information screen and includes all the travel plan information.
	 * 
	 * @param fb
	 *            FrameBuffer object to draw items to fb
	 */
	public void drawSpaceshipInfoScreen(FrameBuffer fb) {

		// Count and offset.
		int i = 2;
		// i starts at 2, leaving two blank rows at the top. Each blit advances it with i++, so
		// line n is drawn at n times TEXT_HEIGHT, with two pixels of spacing per font line.
		final int TEXT_HEIGHT = ProgramManager.FONT_SIZE + 2;
		// The left margin is half the origin button x (64 on 1280), and the banner is indented
		// half as much again.
		int x = originPlanetButton.getX() / 2;

		// Display background.
		spaceshipBackground.drawPicture(fb, RGBColor.WHITE);

		// Display travel plan information.
		ProgramManager.font.blitString(fb, "********** Travel Plan **********", x / 2, //
				(i++) * TEXT_HEIGHT, 100, RGBColor.WHITE);

		ProgramManager.font.blitString(fb, "Launch to Low " + ProgramManager.spaceship.waypoint1 + " Orbit:", x, //
				(i++) * TEXT_HEIGHT, 100, RGBColor.WHITE);
		ProgramManager.font.blitString(fb, //
				String.format("    Delta-v: %.2f m/s", ProgramManager.spaceship.minLaunchDeltaV), x, //
				(i++) * TEXT_HEIGHT, 100, RGBColor.WHITE);
		ProgramManager.font.blitString(fb, //
				"    Time: " + Utils.timeToString((long) ProgramManager.spaceship.launchTime), x, //
				(i++) * TEXT_HEIGHT, 100, RGBColor.WHITE);

		ProgramManager.font.blitString(fb, "Transit to " + ProgramManager.spaceship.waypoint2 + ":", x, //
				(i++) * TEXT_HEIGHT, 100, RGBColor.WHITE);
		ProgramManager.font.blitString(fb, //
				String.format("    Delta-v: %.2f m/s", ProgramManager.spaceship.finalTransitDeltaV), x, //
				(i++) * TEXT_HEIGHT, 100, RGBColor.WHITE);
		ProgramManager.font.blitString(fb, //
				"    Time: " + Utils.timeToString((long) ProgramManager.spaceship.transitTime), x, //
				(i++) * TEXT_HEIGHT, 100, RGBColor.WHITE);

		// The capture heading names waypoint2 only for a move to another planet around the same
		// star. Every other case names waypoint3.
		if (ProgramManager.spaceship.destinationPlanetIndex != ProgramManager.spaceship.originPlanetIndex
				&& //
				ProgramManager.spaceship.destinationStarIndex == ProgramManager.spaceship.originStarIndex) {
			ProgramManager.font.blitString(fb, ProgramManager.spaceship.waypoint2 + " Capture Orbit:", x, //
					(i++) * TEXT_HEIGHT, 100, RGBColor.WHITE);
		} else {
			ProgramManager.font.blitString(fb, ProgramManager.spaceship.waypoint3 + " Capture Orbit:", x, //
					(i++) * TEXT_HEIGHT, 100, RGBColor.WHITE);
		}
		ProgramManager.font.blitString(fb, //
				String.format("    Delta-v: %.2f m/s", ProgramManager.spaceship.finalCaptureDeltaV), x, //
				(i++) * TEXT_HEIGHT, 100, RGBColor.WHITE);
		ProgramManager.font.blitString(fb, "    Time: " + Utils.timeToString((long) ProgramManager.spaceship.captureTime), //
				x, (i++) * TEXT_HEIGHT, 100, RGBColor.WHITE);

		ProgramManager.font.blitString(fb, "Landing at " + ProgramManager.spaceship.waypoint3 + ":", x, //
				(i++) * TEXT_HEIGHT, 100, RGBColor.WHITE);
		ProgramManager.font.blitString(fb, //
				String.format("    Delta-v: %.2f m/s", ProgramManager.spaceship.finalLandingDeltaV), x, //
				(i++) * TEXT_HEIGHT, 100, RGBColor.WHITE);
		ProgramManager.font.blitString(fb, "    Time: " + Utils.timeToString((long) ProgramManager.spaceship.landingTime), //
				x, (i++) * TEXT_HEIGHT, 100, RGBColor.WHITE);

		// Totals are printed only when origin and destination stars match. The spacecraft figure
		// is the sum of the transit, landing and capture delta-v values, and the launcher figure
		// is minLaunchDeltaV.
		if (ProgramManager.spaceship.destinationStarIndex == ProgramManager.spaceship.originStarIndex) {
			ProgramManager.font.blitString(fb, "Total:", x, (i++) * TEXT_HEIGHT, 100, RGBColor.WHITE);
			ProgramManager.font.blitString(fb, //
					String.format("    Spacecraft Delta-v: %.2f m/s",
							ProgramManager.spaceship.finalTransitDeltaV + ProgramManager.spaceship.
									finalLandingDeltaV + ProgramManager.spaceship.finalCaptureDeltaV), //
					x, (i++) * TEXT_HEIGHT, 100, RGBColor.WHITE);
			ProgramManager.font.blitString(fb, //
					String.format("    Launcher Delta-v: %.2f m/s", ProgramManager.spaceship.minLaunchDeltaV), //
					x, (i++) * TEXT_HEIGHT, 100, RGBColor.WHITE);
		}

		// The total time is printed in every case, directly after whichever rows came before it.
		ProgramManager.font.blitString(fb, "    Total Time: " + Utils.timeToString((long) ProgramManager.spaceship.totalTravelTime), //
				x, (i++) * TEXT_HEIGHT, 100, RGBColor.WHITE);
	}

	/**
	 * Draws all relevant menu items on the screen.
	 * 
	 * @param fb
	 *            FrameBuffer object to draw items to fb
	 */
	public void drawMenuItems(FrameBuffer fb, int transparency) {

		// Draw main menu buttons
		startButton.drawButton(fb, RGBColor.WHITE, transparency);
		// The transparency value is passed unchanged to every button and icon, so the whole menu
		// fades together.
		tutorialButton.drawButton(fb, RGBColor.WHITE, transparency);
		creditsButton.drawButton(fb, RGBColor.WHITE, transparency);
		exitButton.drawButton(fb, RGBColor.WHITE, transparency);

		// Draw music button (on or off)
		if (ProgramManager.music_on) {
			// The music and no-music icons share one rectangle, so only the one matching
			// ProgramManager.music_on is drawn.
			buttonMusic.drawPicture(fb, RGBColor.WHITE, transparency);
		} else {
			buttonNoMusic.drawPicture(fb, RGBColor.WHITE, transparency);
		}
	}

	/**
	 * Draws all relevant tutorial menu items on the screen.
	 * 
	 * @param fb
	 *            FrameBuffer object to draw items to fb
	 */
	public void drawTutorialButtons(FrameBuffer fb, int transparency) {

		// These buttons occupy the same slots as the main-menu buttons and receive the same
		// transparency value.
		tutorialStarmapButton.drawButton(fb, RGBColor.WHITE, transparency);
		tutorialSolarSystemButton.drawButton(fb, RGBColor.WHITE, transparency);
		tutorialSpaceshipButton.drawButton(fb, RGBColor.WHITE, transparency);
		tutorialFreeFlightButton.drawButton(fb, RGBColor.WHITE, transparency);
	}

}
