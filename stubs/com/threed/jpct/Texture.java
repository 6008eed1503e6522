// Stand-in for jPCT-AE's Texture: it keeps the picture's size; nothing is uploaded.
package com.threed.jpct;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.threed.jpct.util.BitmapHelper;

public class Texture {
	private static boolean keepPixels = true;
	private final int width;
	private final int height;
	private Bitmap pixels;

	public Texture(Bitmap image) {
		this(image, false);
	}

	public Texture(Bitmap image, boolean useAlpha) {
		width = image.getWidth();
		height = image.getHeight();
		pixels = keepPixels ? image : null;
	}

	public Texture(Drawable image, boolean useAlpha) {
		this(BitmapHelper.convert(image), useAlpha);
	}

	public static void defaultToKeepPixels(boolean keep) {
		keepPixels = keep;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void compress() {
		pixels = null;
	}
}
