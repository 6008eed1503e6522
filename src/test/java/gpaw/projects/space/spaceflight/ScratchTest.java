package gpaw.projects.space.spaceflight;
import com.threed.jpct.Interact2D;
import com.threed.jpct.SimpleVector;
import org.junit.Test;
public class ScratchTest extends GameTest {
	void printStars() {
		Universe u = ProgramManager.universe;
		for (int s = 0; s < u.nstars; s++) {
			SimpleVector p = Interact2D.project3D2D(u.spaceCamera.camera, ProgramManager.fb, u.stars[s].referencedPosition);
			System.out.println("DBG star " + s + " " + u.stars[s].name + " -> " + p + " target " + u.targetStarIndex + " dist " + u.spaceCamera.distanceFromTarget);
		}
	}
	@Test
	public void scratch() {
		tap(1000, 190);
		waitForScreen(1);
		printStars();
		tap(100, 690);
		waitForScreen(2);
		System.out.println("DBG system " + ProgramManager.solarSystem.name + " target " + ProgramManager.solarSystem.spaceCamera.target.name);
		frames(60);
	}
}
