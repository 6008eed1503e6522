// Stand-in for jPCT-AE's TextureInfo.
package com.threed.jpct;

public class TextureInfo {
	public TextureInfo(int texture, float u0, float v0, float u1, float v1, float u2, float v2) {
	}
}
