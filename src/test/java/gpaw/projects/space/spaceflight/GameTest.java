package gpaw.projects.space.spaceflight;

import static org.junit.Assert.fail;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;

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
			entry.getKey().set(null, entry.getValue());
		}
		TextureManager.getInstance().flush();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		controller = Robolectric.buildActivity(SpaceFlightActivity.class).setup();
		renderer = controller.get().renderer;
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
			if (ProgramManager.currentScreen == screen && ProgramManager.nextScreen == screen
					&& ProgramManager.mainMenuLoaded) {
				frames(15);
				return;
			}
		}
		fail("screen " + screen + " not reached; showing " + ProgramManager.currentScreen);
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
}
