/*
 * Draws one string with an AGLFont, storing its position as the centre of the text's bounding box.
 * Whenever the text or the font changes, the bounds are measured again so the centring stays
 * correct. Positions can be given by top-left corner or by centre, and each draw converts back to
 * the font's left edge and baseline.
 */
package gpaw.projects.space.spaceflight;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.RGBColor;

public class TextObject {
	
	private String text = null;
	private int xCenter = 0;
	private int yCenter = 0;
	private AGLFont font = null;
	private Rectangle textBounds = null;
	
	public TextObject(String newText, AGLFont newFont, int centerX, int centerY){
		this.text = new String(newText);
		this.font = newFont;
		this.textBounds = font.getStringBounds(text, textBounds);
		this.xCenter = centerX;
		this.yCenter = centerY;		
	}
	
	/**
	 * Sets text object position based on top-left corner coordinates
	 * Internally it is stored as center based position for simplicity
	 */
	public void setPosition(int xPosition, int yPosition){		
		// Uses the current bounds, so call it after setText if the new string has a different
		// size.
		this.xCenter = textBounds.width / 2 + xPosition;
		this.yCenter = textBounds.height / 2 + yPosition;		
	}
	
	public void setText(String newText){
		this.textBounds = font.getStringBounds(newText, textBounds);
		this.text = new String(newText);
	}

	public void setFont(AGLFont newFont){
		this.font = newFont;
		this.textBounds = font.getStringBounds(text, textBounds);
	}
	
	/**
	 * Sets text object position based on center coordinates
	 */
	public void setPositionCentered(int xPosition, int yPosition){		
		this.xCenter = xPosition;
		this.yCenter = yPosition;		
	}
	
	public void draw(FrameBuffer fb){
		// Example: centre (200, 100), bounds 100×30 and fontHeight 30 draw from x = 150 with the
		// baseline at y = 100 + 15 − 5 = 110. The other overloads use transparency 255 and white
		// by default.
		font.blitString(fb, text, this.xCenter - textBounds.width / 2, this.yCenter + textBounds.height / 2 - font.fontHeight / 6, 255, RGBColor.WHITE);
	}
	
	public void draw(FrameBuffer fb, int transparency){
		font.blitString(fb, text, this.xCenter - textBounds.width / 2, this.yCenter + textBounds.height / 2 - font.fontHeight / 6, transparency, RGBColor.WHITE);
	}
	
	public void draw(FrameBuffer fb, int transparency, RGBColor color){
		font.blitString(fb, text, this.xCenter - textBounds.width / 2, this.yCenter + textBounds.height / 2 - font.fontHeight / 6, transparency, color);
	}
	
	public int getHeight(){
		return textBounds.height;
	}
	
	public int getX(){
		return xCenter;
	}
	

	public int getY(){
		return yCenter;
	}
}
