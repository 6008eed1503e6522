// Stand-in for jPCT-AE's TextureManager: a map of texture names.
package com.threed.jpct;

import java.util.HashMap;
import java.util.Map;

public class TextureManager {
	private static final TextureManager INSTANCE = new TextureManager();
	private final Map<String, Texture> textures = new HashMap<>();

	public static TextureManager getInstance() {
		return INSTANCE;
	}

	public void addTexture(String name, Texture texture) {
		textures.put(name, texture);
	}

	/**
	 * Only drops the name; jPCT-AE also frees GPU memory.
	 */
	public void removeAndUnload(String name, FrameBuffer fb) {
		textures.remove(name);
	}

	public void flush() {
		textures.clear();
	}

	public void preWarm(FrameBuffer fb) {
	}

}
