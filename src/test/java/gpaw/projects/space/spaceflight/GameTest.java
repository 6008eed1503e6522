package gpaw.projects.space.spaceflight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.threed.jpct.Interact2D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.TextureManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs the program as a device would: the activity on a 1280x720 surface, a frame about every
 * 16 ms (the game times its frames by the clock) and touches through the activity. The
 * ProgramManager's static state is put back as it was at class loading before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	/**
	 * Taken once, at the first test, after ProgramManager's static initialisation and before any
	 * game has run.
	 */
	private static Map<Field, Object> initialState = null;

	ActivityController<SpaceFlightActivity> controller;
	GLSurfaceView.Renderer renderer;

	@Before
	public void startGame() throws Exception {
		if (initialState == null) {
			initialState = new HashMap<>();
			for (Field field : ProgramManager.class.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
					field.setAccessible(true);
					initialState.put(field, field.get(null));
				}
			}
		}
		for (Map.Entry<Field, Object> entry : initialState.entrySet()) {
			// Only the references are put back; an object a field held is not reset if a test
			// changed its contents.
			entry.getKey().set(null, entry.getValue());
		}
		// Clears the textures the previous test's activity left in the shared manager.
		TextureManager.getInstance().flush();
		// Every sound source gets a 60 s duration and no preparation delay, so the music can
		// start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		controller = Robolectric.buildActivity(SpaceFlightActivity.class).setup();
		renderer = controller.get().renderer;
		// There is no GL thread here, so the renderer is driven from the test thread with null GL
		// at the 1280x720 size the tests' coordinates assume.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1280, 720);
		waitForScreen(0);
	}

	ProgramManager programManager() {
		return controller.get().programManager;
	}

	void frames(int count) {
		for (int i = 0; i < count; i++) {
			renderer.onDrawFrame(null);
			try {
				// The game times its frames by the clock, so each frame needs real time to pass.
				Thread.sleep(16);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Draws frames until the screen is shown, then a few more for its fade; fails after 300. */
	void waitForScreen(int screen) {
		for (int i = 0; i < 300; i++) {
			frames(1);
			// nextScreen must match as well, so that a screen change still pending is not taken
			// for arrival.
			if (ProgramManager.currentScreen == screen && ProgramManager.nextScreen == screen
					&& ProgramManager.mainMenuLoaded) {
				frames(15);
				return;
			}
		}
		// 300 frames is about 5 s of 16 ms sleeps.
		fail("screen " + screen + " not reached; showing " + ProgramManager.currentScreen);
	}

	Universe universe() {
		return ProgramManager.universe;
	}

	SimpleVector onScreen(SimpleVector position) {
		return Interact2D.project3D2D(universe().spaceCamera.camera, ProgramManager.fb, position);
	}

	/** Opens the star map and moves in from the far view to where the stars are apart. */
	void openStarMapNearTheSun() {
		tap(1000, 190);
		waitForScreen(1);
		moveInOnTheSunAndBackOut();
	}

	void moveInOnTheSunAndBackOut() {
		tap(640, 360);
		frames(140);
		// Closing the fingers from 400 to 121 zooms out.
		pinch(400, 220, 121);
		frames(3);
	}

	/** Targets the star with a tap on it and presses Select, which leads to the given screen. */
	void selectStar(int index, int screen) {
		SimpleVector star = onScreen(universe().stars[index].referencedPosition);
		tap(star.x, star.y);
		frames(40);
		assertEquals(index, universe().targetStarIndex);
		tap(100, 690);
		waitForScreen(screen);
	}

	SolarSystem system() {
		return ProgramManager.solarSystem;
	}

	void tapOn(CelestialBody body) {
		SimpleVector point = Interact2D.project3D2D(system().spaceCamera.camera, ProgramManager.fb, body.referencedPosition);
		tap(point.x + 3, point.y + 3);
		frames(40);
	}

	/** Opens the Sun's system from the star map and moves in on Earth. */
	void moveInOnEarth() {
		tap(1000, 190);
		waitForScreen(1);
		tap(100, 690);
		waitForScreen(2);
		assertEquals("Sun", system().spaceCamera.target.name);
		// Opening the fingers from 200 to 1300 zooms in on the Sun's system.
		pinch(200, 380, 720, 1300);
		tapOn(system().planets[2]);
		assertEquals("Earth", system().spaceCamera.target.name);
		assertEquals(2, ProgramManager.selectedPlanet);
		tap(640, 360);
		frames(140);
		// After the 140 frames the camera has settled at four of Earth's radii.
		assertEquals(4 * system().planets[2].radius, system().spaceCamera.distanceFromTarget, 0.01);
	}

	/** The time slider at its right end (10^8) and the reverse button below its left end. */
	void timeRunsAtTheSlidersSpeedAndReverseTurnsItBack() {
		tap(1279, 20);
		assertEquals(100000000, ProgramManager.timeSpeed);
		long time = ProgramManager.time;
		frames(10);
		// The ten frames sleep at least 160 ms in all; the bound, 100 times the speed, leaves a
		// margin below that.
		assertTrue(ProgramManager.time - time > 100000000L * 100);
		tap(36, 85);
		assertEquals(-1, ProgramManager.timeDirection);
		time = ProgramManager.time;
		frames(10);
		assertTrue(ProgramManager.time < time - 100000000L * 100);
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		controller.get().onTouchEvent(event);
		event.recycle();
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** A one-finger drag that lasts longer than a tap, moving in ten steps. */
	void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		// About 240 ms held in place, so the gesture is not taken for a tap.
		frames(15);
		for (int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
			frames(1);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	/** A two-finger pinch around the screen centre, the fingers' spacing going through the steps. */
	void pinch(float... spacings) {
		// The first finger goes down alone where pointer 0 of the pinch will be.
		touch(MotionEvent.ACTION_DOWN, 640 - spacings[0] / 2, 360);
		// The pointer index is shifted into the action, so the event says that pointer 1 went
		// down.
		twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), spacings[0]);
		for (float spacing : spacings) {
			twoFingers(MotionEvent.ACTION_MOVE, spacing);
			frames(1);
		}
		twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), spacings[spacings.length - 1]);
		// The last finger lifts where pointer 0 ended.
		touch(MotionEvent.ACTION_UP, 640 - spacings[spacings.length - 1] / 2, 360);
	}

	private void twoFingers(int action, float spacing) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 640 + (i == 0 ? -spacing / 2 : spacing / 2);
			coords[i].y = 360;
		}
		long now = SystemClock.uptimeMillis();
		// Two pointers, with no meta or button state, precision 1 and no device, edge, source or
		// flags.
		MotionEvent event = MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		controller.get().onTouchEvent(event);
		event.recycle();
	}
}
