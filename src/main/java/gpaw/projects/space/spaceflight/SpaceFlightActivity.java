package gpaw.projects.space.spaceflight;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The start: a full-screen GL view whose renderer hands the frame buffer, each frame and each
 * touch to the ProgramManager.
 */
public class SpaceFlightActivity extends Activity {
	private GLSurfaceView glView = null;
	final ProgramManager programManager = new ProgramManager();

	final GLSurfaceView.Renderer renderer = new GLSurfaceView.Renderer() {
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		}

		// The frame buffer is rebuilt on every size change before init runs; init runs only while
		// ProgramManager.initialized is false.
		public void onSurfaceChanged(GL10 gl, int w, int h) {
			programManager.init_FrameBuffer(gl, w, h);
			if (!ProgramManager.initialized) {
				programManager.init(SpaceFlightActivity.this);
			}
		}

		public void onDrawFrame(GL10 gl) {
			programManager.draw();
			// The exit flag is read after each frame, so the activity finishes from the frame that
			// set it.
			if (ProgramManager.exit) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		glView = new GLSurfaceView(this);
		glView.setRenderer(renderer);
		setContentView(glView);
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		programManager.processEvent(me);
		// Returning true claims every touch, so the moves and the lifts of a gesture keep
		// arriving.
		return true;
	}

	/** Back leads to the main menu, whose Start button then resumes the screen left. */
	@Override
	public void onBackPressed() {
		// Super is not called, so Back never closes the activity itself.
		ProgramManager.nextScreen = Constants.SCR_MAIN_MENU;
	}

	@Override
	protected void onPause() {
		super.onPause();
		glView.onPause();
		programManager.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		glView.onResume();
	}
}
