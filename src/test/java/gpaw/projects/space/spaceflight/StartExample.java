package gpaw.projects.space.spaceflight;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the program with Robolectric as its host, the way a device would: a 1280x720 surface,
 * a frame about every 16 ms, and the taps given in -Dtaps, e.g. "120:1000,190 240:pause".
 * Each entry is FRAME:X,Y (a tap after that many frames) or FRAME:pause (pause and resume).
 * -Dframes sets how many frames run after the last entry (default 120).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void run() throws InterruptedException {
		// Without media info the shadow player rejects a data source. Here every source lasts 60
		// 000 ms and prepares with no delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ActivityController<SpaceFlightActivity> controller = Robolectric.buildActivity(SpaceFlightActivity.class).setup();
		GLSurfaceView.Renderer renderer = controller.get().renderer;
		// Robolectric runs no GL thread, so the surface callbacks are made by hand, giving the
		// size before any frame is drawn.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1280, 720);

		// An unset or blank property splits into one empty entry, which is skipped below.
		String[] entries = System.getProperty("taps", "").trim().split("\\s+");
		int frame = 0;
		for (String entry : entries) {
			if (entry.isEmpty()) {
				continue;
			}
			String[] parts = entry.split(":");
			// Frames run up to the entry's frame. An entry at or before the current frame runs
			// none: 120 followed by 100 leaves the count at 120.
			frame = runFrames(renderer, frame, Integer.parseInt(parts[0]));
			if (parts[1].equals("pause")) {
				// Pause, resume and a fresh surface size, as when the app goes to the background
				// and returns.
				controller.pause().resume();
				renderer.onSurfaceChanged(null, 1280, 720);
				System.out.println("frame " + frame + ": paused and resumed, screen " + ProgramManager.currentScreen);
				continue;
			}
			String[] xy = parts[1].split(",");
			float x = Float.parseFloat(xy[0]);
			float y = Float.parseFloat(xy[1]);
			long now = SystemClock.uptimeMillis();
			// A DOWN and an UP at the same time and point make one tap.
			controller.get().onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
			controller.get().onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
			System.out.println("frame " + frame + ": tap " + x + "," + y + ", screen " + ProgramManager.currentScreen);
		}
		runFrames(renderer, frame, frame + Integer.getInteger("frames", 120));
		System.out.println("end: screen " + ProgramManager.currentScreen + ", finished " + controller.get().isFinishing());
	}

	private static int runFrames(GLSurfaceView.Renderer renderer, int from, int to) throws InterruptedException {
		for (int frame = from; frame < to; frame++) {
			renderer.onDrawFrame(null);
			// 16 ms per frame is about 60 frames a second, so code that reads the clock sees real
			// time pass.
			Thread.sleep(16);
		}
		return Math.max(from, to);
	}
}
