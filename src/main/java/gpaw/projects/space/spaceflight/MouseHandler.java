/*
 * Turns Android touch events into actions for each screen of the program: there is one process
 * method per screen, each taking a MotionEvent and the ProgramManager, masking the action to its
 * base type and reacting to down, up, move and pointer events. The methods share one set of
 * gesture fields (last position, last action, time of the last down, pinch distance and
 * slider-drag flags), so a tap, a one-finger drag and a two-finger pinch are told apart across
 * successive calls. reset() clears those fields when a touch switches screens. Results go mostly
 * into static ProgramManager state: nextScreen picks the following screen, and the handlers also
 * change time speed, camera rotation and zoom, and spaceship settings.
 */
package gpaw.projects.space.spaceflight;

import android.view.MotionEvent;

public class MouseHandler {
	/**
	 * Milliseconds that separate a tap from a drag: a release sooner than this after the down
	 * counts as a tap, and a one-finger move rotates the camera only once more than this has
	 * passed since the down.
	 */
	static long TIME_DRAG = 200;

	/**
	 * Bound on the ratio of finger spacings between two pinch moves: with 2.0, zoom is applied
	 * only when the ratio is strictly between 0.5 and 2.0, so a sudden jump in spacing is dropped.
	 */
	static float MAX_ZOOM_FACTOR = 2.0f;

	/**
	 * Horizontal turn worked out from the latest drag step; it is set back to 0 once applied and
	 * on release.
	 */
	private float touchTurn = 0;

	private float touchTurnUp = 0;

	/**
	 * Last touch position, or -1 when no gesture is under way; the tap handlers test buttons
	 * against it, so it holds the latest move position, not only the down position.
	 */
	private float xpos = -1;

	private float ypos = -1;

	/**
	 * Finger spacing at the previous pinch move, or -1 until the first pinch move has measured it.
	 */
	private float oldDist = -1;

	/**
	 * Gesture state between calls: ACTION_DOWN for a one-finger gesture, ACTION_POINTER_DOWN once
	 * a second finger is down, ACTION_UP after a release; it decides whether a move rotates, zooms
	 * or does nothing.
	 */
	private int lastAction = -1;

	private int currentAction = -1;

	/**
	 * Wall-clock time of the last down that counts for tap timing.
	 */
	private long timeLastAction = 0;

	/**
	 * Set when a down lands on the engine button; while it is set, moves keep the engine on only
	 * as long as the finger stays over that button.
	 */
	private boolean activatingEngine = false;

	/**
	 * Each slider flag is set on a down that lands on that slider, so the following moves drag it.
	 */
	private boolean movingTimeSlider = false;

	private boolean movingPayloadSlider = false;

	private boolean movingDeltavSlider = false;

	/**
	 * Euclidean distance in pixels between pointers 0 and 1, e.g. (0,0) and (30,40) give 50; it
	 * reads pointer index 1, so it is called only in the pinch branch after a second finger went
	 * down.
	 */
	private float spacing(MotionEvent me) {
		float x = me.getX(0) - me.getX(1);
		float y = me.getY(0) - me.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Returns the gesture fields listed here to their starting values, so a touch that changed the
	 * screen doesn't carry drag or pinch state into the next screen's handler.
	 */
	public void reset() {
		touchTurn = 0;
		touchTurnUp = 0;
		xpos = -1;
		ypos = -1;
		oldDist = -1;
		lastAction = -1;
		currentAction = -1;
		timeLastAction = 0;
		movingTimeSlider = false;
		movingPayloadSlider = false;
		movingDeltavSlider = false;
	}

	/**
	 * Handles the solar-system view: a down on a control acts at once, a short release acts as a
	 * tap on the buttons or selects a planet, one-finger moves rotate the camera and two-finger
	 * moves zoom it.
	 */
	public void processEventSolarSystem(MotionEvent me, ProgramManager programManager) {
		// get the event away from being multi touch to single touch
		currentAction = me.getAction();
		// Masking drops the pointer-index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP for
		// any finger match the case labels.
		currentAction = currentAction & MotionEvent.ACTION_MASK;

		// reactions on mouse movement
		switch (currentAction) {
		case MotionEvent.ACTION_DOWN:
			xpos = me.getX();
			ypos = me.getY();
			// The time slider is tested first; a down on it moves the thumb there and sets the
			// speed at once, and the break skips recording tap timing.
			movingTimeSlider = ProgramManager.menuItems.timeSlider.checkSlider(xpos, ypos);
			activatingEngine = false;
			if (movingTimeSlider) {
				ProgramManager.menuItems.timeSlider.setSlider(xpos);
				// selectedTimeSpeed holds the base-10 log of the speed, e.g. a slider value of
				// 1000 gives 3.0; the int cast truncates the slider value first.
				ProgramManager.timeSpeed = (int) ProgramManager.menuItems.timeSlider.getSliderValue();
				ProgramManager.selectedTimeSpeed = Math.log10(ProgramManager.timeSpeed);
				break;
			} else if (ProgramManager.menuItems.hideTextButton.checkButton((int) xpos, (int) ypos)) {
				// The label is picked from the flag before the flag is flipped: with the HUD
				// shown, the label becomes " HUD " and showHUD turns false. The break again skips
				// tap timing.
				if (ProgramManager.showHUD) {
					ProgramManager.menuItems.hideTextButton.updateButtonText(" HUD ");
				} else {
					ProgramManager.menuItems.hideTextButton.updateButtonText("");
				}
				ProgramManager.showHUD = !ProgramManager.showHUD;
				break;
			} else if (ProgramManager.spaceshipMode && ProgramManager.menuItems.lockButtonPlanet.checkButton((int) xpos, (int) ypos)) {
				// This only runs in spaceship mode; cameraLock stops drag rotation and pinch zoom
				// in the move case.
				ProgramManager.cameraLock = !ProgramManager.cameraLock;
			} else if (ProgramManager.solarSystem.spaceCamera.target.objectType == Constants.OBJ_SPACESHIP && ProgramManager.freeFlightMode && ProgramManager.spaceship.deltaV < Constants.MaxDeltaV && ProgramManager.menuItems.buttonEngineOn.checkButton((int) xpos, (int) ypos)) {
				// The engine starts only when the camera targets the spaceship in free-flight mode
				// with its delta-v below Constants.MaxDeltaV.
				activatingEngine = true;
				ProgramManager.engineOn = true;
			}
			timeLastAction = System.currentTimeMillis();
			// A pinch state that is still recorded is kept; otherwise this down opens a one-finger
			// gesture.
			if (lastAction != MotionEvent.ACTION_POINTER_DOWN) {
				lastAction = MotionEvent.ACTION_DOWN;
			}
			break;

		case MotionEvent.ACTION_UP:
			// update variables
			activatingEngine = false;
			// A held engine is simply switched off on release, and that touch is not handled as a
			// tap. Otherwise a release is a tap only when it comes under TIME_DRAG ms after the
			// down, the gesture stayed one-finger, it didn't start on the time slider and
			// spaceship mode is off. For example, down at t=1000 with up at t=1150 is a tap, and
			// up at t=1250 is not.
			if (ProgramManager.engineOn) {
				ProgramManager.engineOn = false;
			} else if (System.currentTimeMillis() - timeLastAction < TIME_DRAG && lastAction == MotionEvent.ACTION_DOWN && !movingTimeSlider && !ProgramManager.spaceshipMode) {
				// perform actions based on buttons
				if (ProgramManager.menuItems.galaxyButton.checkButton((int) xpos, (int) ypos)) {
					ProgramManager.nextScreen = Constants.SCR_STARMAP;
					// When free flight is left this way, the camera is moved to the single star,
					// or to the barycenter if there are several, at maximum distance.
					if (ProgramManager.solarSystem.spaceCamera.target.objectType == Constants.OBJ_SPACESHIP && ProgramManager.freeFlightMode) {
						if (ProgramManager.solarSystem.nstars == 1) {
							ProgramManager.solarSystem.spaceCamera.newCameraTarget(ProgramManager.solarSystem.stars[0], ProgramManager.solarSystem.spaceCamera.MAX_DISTANCE);
						} else {
							ProgramManager.solarSystem.spaceCamera.newCameraTarget(ProgramManager.solarSystem.barycenter, ProgramManager.solarSystem.spaceCamera.MAX_DISTANCE);
						}
					}
					ProgramManager.freeFlightMode = false;
					// Gesture state is cleared here so nothing carries into the star map; the
					// field updates after this branch run as well.
					reset();
				} else if (ProgramManager.menuItems.spaceshipButton.checkButton((int) xpos, (int) ypos)) {
					// Trip planning opens only with a planet selected (index >= 0). init() fills
					// the spaceship, whose names are then copied onto the buttons, and the delta-v
					// slider starts at the minimum delta-v.
					if (ProgramManager.selectedPlanet >= 0) {
						ProgramManager.spaceship.init();
						ProgramManager.menuItems.originPlanetButton.updateButtonText(ProgramManager.spaceship.originPlaceName);
						ProgramManager.menuItems.destinationStarButton.updateButtonText(ProgramManager.spaceship.destinationStarName);
						ProgramManager.menuItems.destinationPlanetButton.updateButtonText(ProgramManager.spaceship.destinationPlanetName);
						ProgramManager.menuItems.destinationMoonButton.updateButtonText(ProgramManager.spaceship.destinationSatelliteName);
						ProgramManager.menuItems.spacecraftPropulsionMethodButton.updateButtonText(ProgramManager.spaceship.spacecraftPropulsionMethodName);
						ProgramManager.menuItems.spacecraftPropulsionFuelButton.updateButtonText(ProgramManager.spaceship.spacecraftPropulsionFuelName);
						ProgramManager.menuItems.launcherPropulsionMethodButton.updateButtonText(ProgramManager.spaceship.launcherPropulsionMethodName);
						ProgramManager.menuItems.launcherPropulsionFuelButton.updateButtonText(ProgramManager.spaceship.launcherPropulsionFuelName);
						ProgramManager.menuItems.deltavSlider.setSliderValue(ProgramManager.spaceship.minSpaceshipDeltaV);
						ProgramManager.nextScreen = Constants.SCR_SPACESHIP;
						ProgramManager.freeFlightMode = false;
					}
				} else if (ProgramManager.menuItems.infoButton.checkButton((int) xpos, (int) ypos) && ProgramManager.solarSystem.spaceCamera.target.objectType >= 0) {
					// The info screen needs a camera target whose objectType is 0 or more.
					ProgramManager.nextScreen = Constants.SCR_INFO;
					ProgramManager.loadObjectInfo();
				} else if (ProgramManager.menuItems.buttonFreeFlight.checkButton((int) xpos, (int) ypos) && ProgramManager.solarSystem.spaceCamera.target.objectType >= 1
						&& ProgramManager.solarSystem.spaceCamera.distanceFromTarget < ProgramManager.solarSystem.spaceCamera.target.hillSphereRadius) {
					// Free flight needs a target with objectType of at least 1 and the camera
					// closer to it than its Hill-sphere radius.
					ProgramManager.spaceship.initFreeFlightMode();
				} else if (ProgramManager.menuItems.reverseButton.checkButton((int) xpos, (int) ypos)) {
					// Multiplying by -1 flips the sign, so each tap toggles the direction of time.
					ProgramManager.timeDirection *= -1;
				} else {
					// A tap on no button selects the planet closest to the tap point.
					programManager.selectClosestPlanet(xpos, ypos);
				}
			}

			// update variables
			xpos = -1;
			// Every release clears position, pinch distance and turns. With lastAction at
			// ACTION_UP, later moves neither rotate nor zoom until the next down.
			ypos = -1;
			oldDist = -1;
			touchTurn = 0;
			touchTurnUp = 0;
			lastAction = MotionEvent.ACTION_UP;
			movingTimeSlider = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (activatingEngine) {
				// The engine follows the finger: sliding off the button stops thrust and sliding
				// back on resumes it.
				if (ProgramManager.menuItems.buttonEngineOn.checkButton((int) me.getX(), (int) me.getY())) {
					ProgramManager.engineOn = true;
				} else {
					ProgramManager.engineOn = false;
				}
			} else if (movingTimeSlider) {
				// Only the x coordinate moves the slider thumb.
				ProgramManager.menuItems.timeSlider.setSlider(me.getX());
				ProgramManager.timeSpeed = (int) ProgramManager.menuItems.timeSlider.getSliderValue();
				ProgramManager.selectedTimeSpeed = Math.log10(ProgramManager.timeSpeed);
			} else if (!ProgramManager.cameraLock) {
				switch (lastAction) {
				case MotionEvent.ACTION_DOWN:
					// The drag step since the last event is divided by -200 into turns, e.g. 100
					// px to the right gives touchTurn -0.5. The position is updated on every move,
					// so moves within TIME_DRAG of the down are discarded and the first rotation
					// uses only the latest step.
					float xd = me.getX() - xpos;
					float yd = me.getY() - ypos;
					xpos = me.getX();
					ypos = me.getY();
					touchTurn = xd / -200f;
					touchTurnUp = yd / -200f;
					if (System.currentTimeMillis() - timeLastAction > TIME_DRAG && (touchTurn != 0 || touchTurnUp != 0)) {
						ProgramManager.solarSystem.spaceCamera.rotateCamera(touchTurnUp, touchTurn);
						touchTurn = 0;
						touchTurnUp = 0;
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					// pinch zoom with two fingers
					float newDist = spacing(me);
					// The first pinch move only records the spacing.
					if (oldDist < 0) {
						oldDist = newDist;
						break;
					}
					// Spacings under 10 px are raised to 10 so the ratio stays finite and a
					// near-zero spacing can't divide by zero.
					if (oldDist < 10) {
						oldDist = 10;
					}
					if (newDist < 10) {
						newDist = 10;
					}
					float zoomFactor = newDist / oldDist;
					// For example, old 100 and new 150 give a zoom of 1.5. Old 100 and new 250
					// give 2.5, which is rejected, but oldDist still becomes 250 below, so the
					// next step is measured from there.
					if (zoomFactor < MAX_ZOOM_FACTOR && zoomFactor > 1 / MAX_ZOOM_FACTOR) {
						ProgramManager.solarSystem.spaceCamera.zoom(newDist / oldDist);
					}
					oldDist = newDist;
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger switches later moves from rotating to pinching.
			lastAction = MotionEvent.ACTION_POINTER_DOWN;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting one of two fingers records the position of the event's first pointer. It
			// also sets lastAction to ACTION_UP, so the remaining finger neither rotates nor zooms
			// and its release is not a tap.
			if (lastAction == MotionEvent.ACTION_POINTER_DOWN) {
				xpos = me.getX();
				ypos = me.getY();
				lastAction = MotionEvent.ACTION_UP;
			}
			break;
		}
	}

	/**
	 * Handles the main menu on the down itself, not on a tap. Each button is tested on its own,
	 * and the start button returns to the screen held in previousScreen.
	 */
	public void processEventMainMenu(MotionEvent me, ProgramManager programManager) {
		currentAction = me.getAction();
		currentAction = currentAction & MotionEvent.ACTION_MASK;

		int x, y;

		switch (currentAction) {
		case MotionEvent.ACTION_DOWN:
			x = (int) me.getX();
			y = (int) me.getY();

			if (ProgramManager.menuItems.startButton.checkButton(x, y)) {
				ProgramManager.nextScreen = ProgramManager.previousScreen;
				reset();

			}

			if (ProgramManager.menuItems.tutorialButton.checkButton(x, y)) {
				ProgramManager.nextScreen = Constants.SCR_TUTORIALS;
				reset();

			}

			if (ProgramManager.menuItems.creditsButton.checkButton(x, y)) {
				ProgramManager.nextScreen = Constants.SCR_CREDITS;
				reset();
			}

			if (ProgramManager.menuItems.exitButton.checkButton(x, y)) {
				// Unlike the other buttons, exit doesn't call reset().
				ProgramManager.nextScreen = Constants.SCR_EXIT;

			}

			if (ProgramManager.menuItems.buttonMusic.checkButton(x, y)) {
				// The music flag and the media player are toggled together: pause when it was on,
				// start when it was off.
				if (ProgramManager.music_on) {
					ProgramManager.music_on = false;
					programManager.mediaPlayer.pause();

				} else {
					ProgramManager.music_on = true;
					programManager.mediaPlayer.start();

				}
				reset();

			}
			break;
		}
	}

	/**
	 * Handles the star map with the same tap, drag and pinch scheme as the solar-system view. It
	 * uses the universe camera, selects stars instead of planets, and can pick a spaceship
	 * destination.
	 */
	public void processEventStarmap(MotionEvent me, ProgramManager programManager) {
		// get the event away from being multi touch to single touch
		currentAction = me.getAction();
		currentAction = currentAction & MotionEvent.ACTION_MASK;

		// reactions on mouse movement
		switch (currentAction) {
		case MotionEvent.ACTION_DOWN:

			xpos = me.getX();
			ypos = me.getY();
			movingTimeSlider = ProgramManager.menuItems.timeSlider.checkSlider(xpos, ypos);
			// A down on the slider skips tap timing here by leaving timeLastAction and lastAction
			// unchanged.
			if (movingTimeSlider) {
				ProgramManager.menuItems.timeSlider.setSlider(xpos);
				ProgramManager.timeSpeed = (int) ProgramManager.menuItems.timeSlider.getSliderValue();
				ProgramManager.selectedTimeSpeed = Math.log10(ProgramManager.timeSpeed);
			} else {
				timeLastAction = System.currentTimeMillis();
				if (lastAction != MotionEvent.ACTION_POINTER_DOWN) {
					lastAction = MotionEvent.ACTION_DOWN;
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			// short tap that didn't start at the slider: handle the buttons or select the closest star
			if (System.currentTimeMillis() - timeLastAction < TIME_DRAG && lastAction == MotionEvent.ACTION_DOWN && !movingTimeSlider) {
				if (ProgramManager.menuItems.selectStarButton.checkButton((int) xpos, (int) ypos)) {
					// The select-star button needs a target star (index >= 0). In normal mode it
					// opens that star's system, marking the system unloaded when it differs from
					// the last one selected; in destination mode it sets the spaceship's
					// destination.
					if (ProgramManager.universe.targetStarIndex >= 0) {
						if (!ProgramManager.destinationStarSelection) {
							if (ProgramManager.newSelectedStarsystem != ProgramManager.lastSelectedStarsystem) {
								ProgramManager.solarSystemLoaded = false;
							}
							ProgramManager.nextScreen = Constants.SCR_SOLAR_SYSTEM;
							reset();
						} else {
							// Since && binds tighter than ||, a star is accepted when it has more
							// than one planet, or has at least one planet and is not the origin
							// star. For example, the origin star with 1 planet is rejected,
							// another star with 1 planet is accepted, and the origin star with 3
							// planets is accepted.
							if (ProgramManager.universe.stars[ProgramManager.universe.targetStarIndex].nplanets > 1 || ProgramManager.universe.stars[ProgramManager.universe.targetStarIndex].nplanets > 0
									&& ProgramManager.universe.targetStarIndex != ProgramManager.spaceship.originStarIndex) {
								ProgramManager.spaceship.destinationStarIndex = ProgramManager.universe.targetStarIndex;
								// The destination defaults to the first planet with no satellite
								// (-1); if that is the origin planet in the origin star,
								// changeDestinationPlanet() moves it on.
								ProgramManager.spaceship.destinationPlanetIndex = 0;
								ProgramManager.spaceship.destinationSatelliteIndex = -1;
								if (ProgramManager.spaceship.destinationPlanetIndex == ProgramManager.spaceship.originPlanetIndex && ProgramManager.spaceship.destinationStarIndex == ProgramManager.spaceship.originStarIndex) {
									ProgramManager.spaceship.changeDestinationPlanet();
								}
								// Names and button labels are set only after the indices are
								// final.
								ProgramManager.spaceship.destinationStarName = new String(ProgramManager.universe.stars[ProgramManager.spaceship.destinationStarIndex].name);
								ProgramManager.spaceship.destinationPlanetName = ProgramManager.spaceship.getPlanetName(ProgramManager.spaceship.destinationStarIndex,
										ProgramManager.spaceship.destinationPlanetIndex);
								ProgramManager.spaceship.destinationSatelliteName = ProgramManager.spaceship.getSatelliteName(ProgramManager.spaceship.destinationStarIndex,
										ProgramManager.spaceship.destinationPlanetIndex, ProgramManager.spaceship.destinationSatelliteIndex);
								ProgramManager.menuItems.destinationStarButton.updateButtonText(ProgramManager.spaceship.destinationStarName);
								ProgramManager.menuItems.destinationPlanetButton.updateButtonText(ProgramManager.spaceship.destinationPlanetName);
								ProgramManager.menuItems.destinationMoonButton.updateButtonText(ProgramManager.spaceship.destinationSatelliteName);
								// With a new destination, delta-v is zeroed and recalculated and
								// the slider starts at the new minimum; clearing
								// destinationStarSelection returns the star map to normal mode.
								ProgramManager.spaceship.deltaV = 0;
								ProgramManager.spaceship.calculateTravelParameters();
								ProgramManager.menuItems.deltavSlider.setSliderValue(ProgramManager.spaceship.minSpaceshipDeltaV);
								ProgramManager.destinationStarSelection = false;
								ProgramManager.nextScreen = Constants.SCR_SPACESHIP;
							}
						}
					}
				} else if (ProgramManager.menuItems.reverseButton.checkButton((int) xpos, (int) ypos)) {
					ProgramManager.timeDirection *= -1;
				} else {
					programManager.selectClosestStar(xpos, ypos);
				}
			}
			xpos = -1;
			ypos = -1;
			oldDist = -1;
			touchTurn = 0;
			touchTurnUp = 0;
			lastAction = MotionEvent.ACTION_UP;
			movingTimeSlider = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (movingTimeSlider) {
				ProgramManager.menuItems.timeSlider.setSlider(me.getX());
				ProgramManager.timeSpeed = (int) ProgramManager.menuItems.timeSlider.getSliderValue();
				ProgramManager.selectedTimeSpeed = Math.log10(ProgramManager.timeSpeed);
			} else {
				switch (lastAction) {
				case MotionEvent.ACTION_DOWN:
					float xd = me.getX() - xpos;
					float yd = me.getY() - ypos;
					xpos = me.getX();
					ypos = me.getY();
					touchTurn = xd / -200f;
					touchTurnUp = yd / -200f;
					if (System.currentTimeMillis() - timeLastAction > TIME_DRAG && (touchTurn != 0 || touchTurnUp != 0)) {
						ProgramManager.universe.spaceCamera.rotateCamera(touchTurnUp, touchTurn);
						touchTurn = 0;
						touchTurnUp = 0;
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					// pinch zoom with two fingers
					float newDist = spacing(me);
					if (oldDist < 0) {
						oldDist = newDist;
						break;
					}
					if (oldDist < 10) {
						oldDist = 10;
					}
					if (newDist < 10) {
						newDist = 10;
					}
					float zoomFactor = newDist / oldDist;
					if (zoomFactor < MAX_ZOOM_FACTOR && zoomFactor > 1 / MAX_ZOOM_FACTOR) {
						ProgramManager.universe.spaceCamera.zoom(newDist / oldDist);
					}
					oldDist = newDist;
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastAction = MotionEvent.ACTION_POINTER_DOWN;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (lastAction == MotionEvent.ACTION_POINTER_DOWN) {
				xpos = me.getX();
				ypos = me.getY();
				lastAction = MotionEvent.ACTION_UP;
			}
			break;
		}
	}

	/**
	 * Handles trip planning: buttons and sliders act on the down, and moves drag whichever slider
	 * the down landed on; each change recalculates the travel parameters.
	 */
	public void processEventSpaceship(MotionEvent me, ProgramManager programManager) {
		// get the event away from being multi touch to single touch
		currentAction = me.getAction();
		currentAction = currentAction & MotionEvent.ACTION_MASK;

		switch (currentAction) {
		case MotionEvent.ACTION_DOWN:
			xpos = me.getX();
			ypos = me.getY();
			// A payload change recalculates the travel parameters, which can move the delta-v
			// bounds that later lines clamp to.
			movingPayloadSlider = ProgramManager.menuItems.payloadSlider.checkSlider(xpos, ypos);
			if (movingPayloadSlider) {
				ProgramManager.menuItems.payloadSlider.setSlider(xpos);
				ProgramManager.spaceship.payload = ProgramManager.menuItems.payloadSlider.getSliderValue();
				ProgramManager.spaceship.calculateTravelParameters();
			}
			movingDeltavSlider = ProgramManager.menuItems.deltavSlider.checkSlider(xpos, ypos);
			if (movingDeltavSlider) {
				ProgramManager.menuItems.deltavSlider.setSlider(xpos);
				// Delta-v is clamped into [min, max] before it is stored: with min 5 and max 20, a
				// finger at 25 gives 20.
				if (ProgramManager.menuItems.deltavSlider.getSliderValue() > ProgramManager.spaceship.maxSpaceshipDeltaV) {
					ProgramManager.menuItems.deltavSlider.setSliderValue(ProgramManager.spaceship.maxSpaceshipDeltaV);
				}
				if (ProgramManager.menuItems.deltavSlider.getSliderValue() < ProgramManager.spaceship.minSpaceshipDeltaV) {
					ProgramManager.menuItems.deltavSlider.setSliderValue(ProgramManager.spaceship.minSpaceshipDeltaV);
				}
				ProgramManager.spaceship.deltaV = ProgramManager.menuItems.deltavSlider.getSliderValue();
				ProgramManager.spaceship.calculateTravelParameters();
			}
			// Buttons are tested only when the down landed on neither slider.
			if (!movingPayloadSlider && !movingDeltavSlider) {
				if (ProgramManager.menuItems.cancelButton.checkButton((int) xpos, (int) ypos)) {
					// Cancel clears both star indices before returning to the solar-system view.
					ProgramManager.spaceship.originStarIndex = -1;
					ProgramManager.spaceship.destinationStarIndex = -1;
					ProgramManager.nextScreen = Constants.SCR_SOLAR_SYSTEM;
				} else if (ProgramManager.menuItems.destinationMoonButton.checkButton((int) xpos, (int) ypos)) {
					ProgramManager.spaceship.changeDestinationSatellite();
					ProgramManager.menuItems.destinationMoonButton.updateButtonText(ProgramManager.spaceship.destinationSatelliteName);
					// Any destination change zeroes delta-v, recalculates, and resets the slider
					// to the new minimum.
					ProgramManager.spaceship.deltaV = 0;
					ProgramManager.spaceship.calculateTravelParameters();
					ProgramManager.menuItems.deltavSlider.setSliderValue(ProgramManager.spaceship.minSpaceshipDeltaV);
				} else if (ProgramManager.menuItems.destinationPlanetButton.checkButton((int) xpos, (int) ypos)) {
					ProgramManager.spaceship.changeDestinationPlanet();
					ProgramManager.menuItems.destinationPlanetButton.updateButtonText(ProgramManager.spaceship.destinationPlanetName);
					ProgramManager.menuItems.destinationMoonButton.updateButtonText(ProgramManager.spaceship.destinationSatelliteName);
					ProgramManager.spaceship.deltaV = 0;
					ProgramManager.spaceship.calculateTravelParameters();
					ProgramManager.menuItems.deltavSlider.setSliderValue(ProgramManager.spaceship.minSpaceshipDeltaV);
				} else if (ProgramManager.menuItems.destinationStarButton.checkButton((int) xpos, (int) ypos) && ProgramManager.spaceship.originSatelliteIndex < 0) {
					// The destination star can change only when the origin satellite index is
					// negative; the star map then opens in destination mode, handled by
					// processEventStarmap.
					ProgramManager.destinationStarSelection = true;
					ProgramManager.nextScreen = Constants.SCR_STARMAP;
				} else if (ProgramManager.menuItems.spacecraftPropulsionMethodButton.checkButton((int) xpos, (int) ypos)) {
					ProgramManager.spaceship.changeSpacecraftPropulsionMethod();
					ProgramManager.menuItems.spacecraftPropulsionMethodButton.updateButtonText(ProgramManager.spaceship.spacecraftPropulsionMethodName);
					ProgramManager.menuItems.spacecraftPropulsionFuelButton.updateButtonText(ProgramManager.spaceship.spacecraftPropulsionFuelName);
					ProgramManager.spaceship.calculateTravelParameters();
				} else if (ProgramManager.menuItems.spacecraftPropulsionFuelButton.checkButton((int) xpos, (int) ypos)) {
					ProgramManager.spaceship.changeSpacecraftPropulsionFuel();
					ProgramManager.menuItems.spacecraftPropulsionFuelButton.updateButtonText(ProgramManager.spaceship.spacecraftPropulsionFuelName);
					ProgramManager.spaceship.calculateTravelParameters();
				} else if (ProgramManager.menuItems.launcherPropulsionMethodButton.checkButton((int) xpos, (int) ypos)) {
					ProgramManager.spaceship.changeLauncherPropulsionMethod();
					ProgramManager.menuItems.launcherPropulsionMethodButton.updateButtonText(ProgramManager.spaceship.launcherPropulsionMethodName);
					ProgramManager.menuItems.launcherPropulsionFuelButton.updateButtonText(ProgramManager.spaceship.launcherPropulsionFuelName);
					ProgramManager.spaceship.calculateTravelParameters();
				} else if (ProgramManager.menuItems.launcherPropulsionFuelButton.checkButton((int) xpos, (int) ypos)) {
					ProgramManager.spaceship.changeLauncherPropulsionFuel();
					ProgramManager.menuItems.launcherPropulsionFuelButton.updateButtonText(ProgramManager.spaceship.launcherPropulsionFuelName);
					ProgramManager.spaceship.calculateTravelParameters();
				} else if (ProgramManager.menuItems.launchButton.checkButton((int) xpos, (int) ypos) && ProgramManager.spaceship.spaceshipFuelMass < 1.0000009999999999E18) {
					ProgramManager.spaceship.launchSpaceship();
					ProgramManager.nextScreen = Constants.SCR_SOLAR_SYSTEM;
				} else if (ProgramManager.menuItems.spaceshipInfoButton.checkButton((int) xpos, (int) ypos)) {
					ProgramManager.nextScreen = Constants.SCR_SPACESHIP_INFO;
				}
			}
			// A button may have lowered the maximum delta-v, so the slider is capped again after
			// every down.
			if (ProgramManager.menuItems.deltavSlider.getSliderValue() > ProgramManager.spaceship.maxSpaceshipDeltaV) {
				ProgramManager.menuItems.deltavSlider.setSliderValue(ProgramManager.spaceship.maxSpaceshipDeltaV);
			}
			break;
		case MotionEvent.ACTION_UP:
			// The payload and delta-v drag flags stay set here and are worked out again on the
			// next down.
			lastAction = MotionEvent.ACTION_UP;
			movingTimeSlider = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (movingPayloadSlider) {
				ProgramManager.menuItems.payloadSlider.setSlider(me.getX());
				ProgramManager.spaceship.payload = ProgramManager.menuItems.payloadSlider.getSliderValue();
				ProgramManager.spaceship.calculateTravelParameters();
				// A payload drag can lower the maximum delta-v, so the slider is capped after each
				// recalculation.
				if (ProgramManager.menuItems.deltavSlider.getSliderValue() > ProgramManager.spaceship.maxSpaceshipDeltaV) {
					ProgramManager.menuItems.deltavSlider.setSliderValue(ProgramManager.spaceship.maxSpaceshipDeltaV);
				}
			}
			if (movingDeltavSlider) {
				ProgramManager.menuItems.deltavSlider.setSlider(me.getX());
				if (ProgramManager.menuItems.deltavSlider.getSliderValue() > ProgramManager.spaceship.maxSpaceshipDeltaV) {
					ProgramManager.menuItems.deltavSlider.setSliderValue(ProgramManager.spaceship.maxSpaceshipDeltaV);
				}
				if (ProgramManager.menuItems.deltavSlider.getSliderValue() < ProgramManager.spaceship.minSpaceshipDeltaV) {
					ProgramManager.menuItems.deltavSlider.setSliderValue(ProgramManager.spaceship.minSpaceshipDeltaV);
				}
				ProgramManager.spaceship.deltaV = ProgramManager.menuItems.deltavSlider.getSliderValue();
				ProgramManager.spaceship.calculateTravelParameters();
			}
			break;
		}
	}

	/**
	 * Any down returns to the spaceship planning screen.
	 */
	public void processEventSpachipInfo(MotionEvent me, ProgramManager programManager) {
		currentAction = me.getAction();
		currentAction = currentAction & MotionEvent.ACTION_MASK;

		switch (currentAction) {
		case MotionEvent.ACTION_DOWN:
			ProgramManager.nextScreen = Constants.SCR_SPACESHIP;
			break;
		}
	}

	/**
	 * Any down returns to the solar-system view.
	 */
	public void processEventInfo(MotionEvent me, ProgramManager programManager) {
		currentAction = me.getAction();
		currentAction = currentAction & MotionEvent.ACTION_MASK;

		switch (currentAction) {
		case MotionEvent.ACTION_DOWN:
			ProgramManager.nextScreen = Constants.SCR_SOLAR_SYSTEM;
			break;
		}
	}

	/**
	 * Any down returns to the main menu and resets the credits.
	 */
	public void processEventCredits(MotionEvent me, ProgramManager programManager) {
		currentAction = me.getAction();
		currentAction = currentAction & MotionEvent.ACTION_MASK;

		switch (currentAction) {
		case MotionEvent.ACTION_DOWN:
			ProgramManager.nextScreen = Constants.SCR_MAIN_MENU;
			ProgramManager.credits.reset();
			break;
		}
	}

	/**
	 * Handles the tutorial list on release: a button selects its tutorial by name. A release
	 * elsewhere goes back to the main menu only when the down was seen here. A release whose down
	 * opened this screen from the main menu finds lastAction at -1, since reset() ran there, so it
	 * doesn't bounce straight back.
	 */
	public void processEventTutorials(MotionEvent me, ProgramManager programManager) {
		currentAction = me.getAction();
		currentAction = currentAction & MotionEvent.ACTION_MASK;

		int x, y;

		switch (currentAction) {
		case MotionEvent.ACTION_DOWN:
			lastAction = currentAction;
			break;

		case MotionEvent.ACTION_UP:
			x = (int) me.getX();
			y = (int) me.getY();
			if (ProgramManager.menuItems.tutorialStarmapButton.checkButton(x, y)) {
				ProgramManager.tutorial.select("tutorial_starmap");
				ProgramManager.nextScreen = Constants.SCR_TUTORIAL;
			} else if (ProgramManager.menuItems.tutorialSolarSystemButton.checkButton(x, y)) {
				ProgramManager.tutorial.select("tutorial_solar_system");
				ProgramManager.nextScreen = Constants.SCR_TUTORIAL;
			} else if (ProgramManager.menuItems.tutorialSpaceshipButton.checkButton(x, y)) {
				ProgramManager.tutorial.select("tutorial_spaceship");
				ProgramManager.nextScreen = Constants.SCR_TUTORIAL;
			} else if (ProgramManager.menuItems.tutorialFreeFlightButton.checkButton(x, y)) {
				ProgramManager.tutorial.select("tutorial_free_flight");
				ProgramManager.nextScreen = Constants.SCR_TUTORIAL;
			} else if (lastAction == MotionEvent.ACTION_DOWN) {
				ProgramManager.nextScreen = Constants.SCR_MAIN_MENU;
			}
			lastAction = currentAction;
			break;

		}
	}

	/**
	 * Each down followed by a release loads the next slide. lastAction becomes ACTION_UP only
	 * after a slide loads, so the release left over from the tutorial list's tap doesn't advance
	 * it.
	 */
	public void processEventTutorial(MotionEvent me, ProgramManager programManager) {
		currentAction = me.getAction();
		currentAction = currentAction & MotionEvent.ACTION_MASK;

		switch (currentAction) {
		case MotionEvent.ACTION_DOWN:
			lastAction = currentAction;
			break;

		case MotionEvent.ACTION_UP:
			if (lastAction == MotionEvent.ACTION_DOWN) {
				ProgramManager.tutorial.loadSlide();
				lastAction = currentAction;
			}
			break;

		}
	}

}
