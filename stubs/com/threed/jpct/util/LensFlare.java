// Stand-in for jPCT-AE's LensFlare: nothing is drawn.
package com.threed.jpct.util;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;

public class LensFlare {
	public LensFlare(SimpleVector lightPosition, String burst, String halo1, String halo2, String halo3) {
	}

	public void setHiding(boolean hiding) {
	}

	public void setGlobalScale(float scale) {
	}

	public void setTransparency(int transparency) {
	}

	public void setLightPosition(SimpleVector position) {
	}

	/**
	 * jPCT-AE's update checks occlusion; this ignores the world.
	 */
	public void update(FrameBuffer fb, World world) {
	}

	public void render(FrameBuffer fb) {
	}
}
