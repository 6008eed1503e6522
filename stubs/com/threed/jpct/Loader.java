// Stand-in for jPCT-AE's Loader: models are not parsed; each load gives one empty object.
package com.threed.jpct;

import java.io.IOException;
import java.io.InputStream;

public class Loader {
	public static Object3D[] load3DS(InputStream stream, float scale) {
		try {
			stream.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return new Object3D[] { Object3D.createDummyObj() };
	}

	public static void clearCache() {
	}
}
