// Stand-in for jPCT-AE's Texture: it keeps the picture's size; no pixels are kept or uploaded.
package com.threed.jpct;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.threed.jpct.util.BitmapHelper;

public class Texture {
	private final int width;
	private final int height;

	public Texture(Bitmap image) {
		this(image, false);
	}

	public Texture(Bitmap image, boolean useAlpha) {
		width = image.getWidth();
		height = image.getHeight();
	}

	public Texture(Drawable image, boolean useAlpha) {
		this(BitmapHelper.convert(image), useAlpha);
	}

	public static void defaultToKeepPixels(boolean keep) {
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void compress() {
	}
}
