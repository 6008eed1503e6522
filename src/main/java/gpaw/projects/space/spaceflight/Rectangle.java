package gpaw.projects.space.spaceflight;

/**
 * A screen rectangle in pixels, as the fonts measure text. Its edges count as inside.
 */
public class Rectangle {
	public int x = 0;
	public int y = 0;
	public int width = 0;
	public int height = 0;

	public Rectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void translate(int dx, int dy) {
		x += dx;
		y += dy;
	}

	/**
	 * Both edges count, so a width of 10 covers 11 columns: px from x to x + 10.
	 */
	public boolean contains(int px, int py) {
		return px >= x && px <= x + width && py >= y && py <= y + height;
	}
}
