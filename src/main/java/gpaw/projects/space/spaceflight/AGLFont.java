package gpaw.projects.space.spaceflight;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.RGBColor;
import com.threed.jpct.Texture;

/**
 * A bitmap font for the frame buffer. The glyphs are drawn once with a copy of the given Paint
 * into one texture row, and strings are blitted glyph by glyph from it.
 */
public class AGLFont {
	/**
	 * The glyph row holds printable ASCII (32 to 126) and Latin-1 160 to 255; any other character
	 * is drawn as a gap of its own measured width.
	 */
	private static final String GLYPHS;
	static {
		StringBuilder glyphs = new StringBuilder();
		for (char c = 32; c < 127; c++) {
			glyphs.append(c);
		}
		for (char c = 160; c < 256; c++) {
			glyphs.append(c);
		}
		GLYPHS = glyphs.toString();
	}

	public int fontHeight = 0;

	private final Paint paint;
	private final int ascent;
	private final int[] glyphX = new int[GLYPHS.length()];
	private final int[] glyphWidth = new int[GLYPHS.length()];
	private final float[] glyphAdvance = new float[GLYPHS.length()];
	private final Texture texture;

	public AGLFont(Paint typePaint) {
		paint = new Paint(typePaint);
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		// FontMetricsInt gives ascent as a negative offset above the baseline, so negating it
		// gives the baseline's depth below the top of the row.
		ascent = -metrics.ascent;
		// At least one pixel, because a bitmap cannot have zero height.
		fontHeight = Math.max(1, metrics.descent - metrics.ascent);

		int x = 0;
		for (int i = 0; i < GLYPHS.length(); i++) {
			glyphX[i] = x;
			glyphAdvance[i] = paint.measureText(GLYPHS, i, i + 1);
			// Rounded up so that no glyph's right edge is cut off.
			glyphWidth[i] = (int) Math.ceil(glyphAdvance[i]);
			// The extra pixel keeps neighbouring glyphs in the texture from touching.
			x += glyphWidth[i] + 1;
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, x), fontHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int i = 0; i < GLYPHS.length(); i++) {
			canvas.drawText(GLYPHS, i, i + 1, glyphX[i], ascent, paint);
		}
		texture = new Texture(bitmap, true);
	}

	/** Fills the given rectangle (a new one when null) with the string's size in pixels. */
	public Rectangle getStringBounds(String s, Rectangle target) {
		int width = (int) Math.ceil(paint.measureText(s));
		if (target == null) {
			return new Rectangle(0, 0, width, fontHeight);
		}
		target.x = 0;
		target.y = 0;
		target.width = width;
		target.height = fontHeight;
		return target;
	}

	/** Draws the string with x its left edge and y its baseline. */
	public void blitString(FrameBuffer fb, String s, int x, int y, int transparency, RGBColor color) {
		float penX = x;
		for (int i = 0; i < s.length(); i++) {
			int glyph = GLYPHS.indexOf(s.charAt(i));
			if (glyph >= 0) {
				fb.blit(texture, glyphX[glyph], 0, (int) penX, y - ascent, glyphWidth[glyph], fontHeight,
						glyphWidth[glyph], fontHeight, transparency, false, color);
				// The pen moves by the fractional advance, not the rounded width, so the drawn
				// string stays as wide as getStringBounds measures it.
				penX += glyphAdvance[glyph];
			} else {
				penX += paint.measureText(s, i, i + 1);
			}
		}
	}
}
