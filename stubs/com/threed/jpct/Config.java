// Stand-in for jPCT-AE's Config.
package com.threed.jpct;

public class Config {
	public static float farPlane = 1000f;
}
