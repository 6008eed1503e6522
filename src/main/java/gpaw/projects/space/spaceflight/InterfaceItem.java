package gpaw.projects.space.spaceflight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.RGBColor;
import com.threed.jpct.Texture;
import com.threed.jpct.util.BitmapHelper;

//Class for buttons in the interface
public class InterfaceItem {
	/**
	 * One instance serves as a text button, a picture or a logarithmic slider, depending on which
	 * init method is called.
	 */
	private Texture texture = null;		//texture of the button
	private int sourceWidth = 0;		//width of the texture
	private int sourceHeight = 0;		//height of the texture
	private int destWidth = 0; 			//width of the button
	private int destHeight = 0;			//height of the button
	private int destX = 0;				//x coordinate of the button
	private int destY = 0;				//y coordinate of the button
	
	private String text = null; //text on button
	private AGLFont textFont = null; //font of text
	Rectangle textBounds = null; //bounds occupied by text
	
	//slider properties
	double minSliderValue = 0; //minimum slider value
	double maxSliderValue = 0; //maximum slider value
	double logMaxSliderValue = 0;  //log10 maximum slider value
	double sliderValue = 1.0;    //slider value	
	double sliderLogValue = 0; //log10 of slider value
	
	double[] stepPositionX; //positions of the logarithmic steps along the slider bar
	int numberSteps; //number of steps along the slider bar
	int mantissaEndValue; //last mantissa displayed
	
	private Texture textureSliderBar = null;	//texture of the slider fill bar (to be moved behind the usual slider button)
	
	//rounded or non rounded slider value
	private boolean rounded = false;
	
	//Methods
	
	//Initialise a button and the text on the button
	public void initButton (String displayText, int posX, int posY, int widthDest, int heightDest)
	{
		texture = ProgramManager.textureButton;		//use the very transparant 'button' texture
		sourceWidth = texture.getWidth();			//texture width
		sourceHeight = texture.getHeight();			//texture height
		destWidth = widthDest;						//button width
		destHeight = heightDest;					//button height
		destX = posX;								//button x coordinate
		destY = posY;								//button y coordinate
		
		updateButtonText (displayText);				//initialize the text for the button
	}
	
	//Initialise the texture for a button to be a picture
	public void initPicture (Context myContext, String imageFilename, int posX, int posY, int widthDest, int heightDest) {
		int rID=myContext.getResources().getIdentifier("gpaw.projects.space.spaceflight:drawable/" + imageFilename, null, null);
		texture = new Texture(BitmapHelper.convert(myContext.getResources().getDrawable(rID)), true);
		sourceWidth = texture.getWidth();			//texture width
		sourceHeight = texture.getHeight();			//texture height
		destWidth = widthDest;						//button width
		destHeight = heightDest;					//button height
		destX = posX;								//button x coordinate
		destY = posY;								//button y coordinate
	}
	
	//Initialise a slider
	public void initSlider (Context myContext, int posX, int posY, int widthDest, int heightDest, double startValue, double endValue, boolean roundValue)
	{
		double stepLength;							//length between two powers of 10 in the slider
		int xPosition;								//position of lines on slider
		
		destWidth = widthDest;						//slider width
		destHeight = heightDest;					//slider height
		// The slider texture is drawn at a fixed 1024x64 size and scaled to destWidth x destHeight
		// when blitted.
		sourceWidth = 1024;							//slider texturewidth
		sourceHeight = 64;							//slider textureheight
		destX = posX;								//slider x coordinate
		destY = posY;								//slider y coordinate
		
		rounded = roundValue;						//rounded slider value or not
		
		minSliderValue = startValue;				//minimum slider value
		maxSliderValue = endValue;					//maximum slider value
		logMaxSliderValue = Math.log10(maxSliderValue);	//logarithmic maximum slider value
		
		Bitmap image = Bitmap.createBitmap(sourceWidth, sourceHeight, Bitmap.Config.ARGB_8888);		//create a Java bitmap	
		Canvas canvas = new Canvas(image);	//canvas to be used to draw the bitmap on
		Paint paint = new Paint();			//paint to be used for the fonts etc
		paint.setColor(Color.WHITE);		//draw the text in white
		paint.setStrokeWidth(0);			//make drawing lines NOT anti-aliased
		paint.setAntiAlias(true);
		paint.setTypeface(ProgramManager.fontTypeface);
		paint.setTextSize((float)(sourceHeight/2 - 1));
		Paint paintSuperindex = new Paint(); //paint used for drawing text in the middle of the slider
		paintSuperindex.setColor(Color.WHITE);
		paintSuperindex.setStrokeWidth(0);
		paintSuperindex.setAntiAlias(true);
		paintSuperindex.setTypeface(ProgramManager.fontTypeface);
		paintSuperindex.setTextSize((float)(sourceHeight/4));
		
	    int xMargin = (sourceHeight / 5);
		canvas.drawLine(xMargin - 1, sourceHeight-1, sourceWidth-xMargin + 1, sourceHeight-1, paint);
		
		// Ticks are per power of 10. Example: start 1, end 5000 gives logStart 0, logEnd 3 and
		// mantissaEndValue 5. xMargin is 12, so stepLength = 1000 / (3 + log10 5) ≈ 270.3 px per
		// decade, and numberSteps is 5.
		int logStart = (int) Math.log10(startValue);
		int logEnd = (int) Math.log10(endValue);
		mantissaEndValue = (int) (endValue / Math.pow(10,  logEnd) + 0.5);
		stepLength = (double)(sourceWidth - (xMargin * 2)) / (logEnd - logStart + Math.log10(mantissaEndValue));
		numberSteps = logEnd - logStart + 1;
		// An extra step is added for the end mantissa when endValue is not an exact power of 10.
		if (mantissaEndValue > 1) numberSteps++;
		stepPositionX = new double [numberSteps]; 
		int stepIndex = 0;
		for (int i = logStart; i <= logEnd; i++) {
			canvas.drawLine((int)(xMargin+i*stepLength), sourceHeight-1, (int)(xMargin+i*stepLength), sourceHeight/2 + 3, paint);
			// stepPositionX holds screen pixel offsets, scaled from texture pixels to destWidth.
			stepPositionX[stepIndex] = (int)((xMargin+i*stepLength) * ((float)destWidth / (float)sourceWidth));
		    // Minor ticks at 2..9 within each full decade, placed at log10 of each value.
		    for (int j = 1; j < 9; j++) {
		    	if (i < logEnd) {
		    		xPosition = (int)(xMargin+i*stepLength + Math.log10(j+1)*stepLength);
		    		canvas.drawLine(xPosition, sourceHeight-1, xPosition, sourceHeight*3/4, paint);
		    	}
		    }
		    stepIndex++;
		}
		// The partial last decade gets minor ticks up to the end mantissa. Its final tick is long
		// and marks the last step.
		for (int j = 1; j < mantissaEndValue; j++) {
    		xPosition = (int)(xMargin+logEnd*stepLength + Math.log10(j+1)*stepLength);
    		canvas.drawLine(xPosition, sourceHeight-1, xPosition, sourceHeight*3/4, paint);
    		if (j == mantissaEndValue-1) {
    			canvas.drawLine(xPosition, sourceHeight-1, xPosition, sourceHeight/2 + 3, paint);
    			stepPositionX[numberSteps-1] = (int)(xPosition * ((float)destWidth / (float)sourceWidth));
    		}
		}
 
		//convert the Java bitmap to a texture and then apply the texture to the bitmap
		texture = new Texture(image);
		texture.compress();
		
		//read in slider bar texture
		int rID=myContext.getResources().getIdentifier("gpaw.projects.space.spaceflight:drawable/slider_bar", null, null);
		textureSliderBar = new Texture(BitmapHelper.convert(myContext.getResources().getDrawable(rID)));
	}
	
	//Blit the slider on the screen
	public void drawSlider (FrameBuffer fb) {
		drawSlider (fb, 100, RGBColor.WHITE);
	}
	
	//Blit the slider on the screen and declare the transparency and certain color
	public void drawSlider (FrameBuffer fb, int transparency, RGBColor colorSlider) {		
		//blit the bar of the slider so that it covers the section below the active part of the slider
		RGBColor colorBar;
		// The fill goes green at 0, yellow at half and red at the maximum, measured in log scale.
		double percentage = sliderLogValue / logMaxSliderValue;
		if (percentage < 0.5) {
			colorBar = new RGBColor((int) (510.0 * percentage), 255, 0);
		}
		else {
			colorBar = new RGBColor(255, (int) (510.0 * (1.0 - percentage)), 0);
		}
		//draw fill color bar
		if (sliderLogValue > 0) {
			// The fill is sliderLogValue decades wide, using the pixel width of the first decade.
			fb.blit(textureSliderBar, 0, 0, destX + (int) stepPositionX[0], destY + ProgramManager.FONT_SIZE, textureSliderBar.getWidth(), textureSliderBar.getHeight(), (int) (sliderLogValue * (stepPositionX[1] - stepPositionX[0])), ProgramManager.FONT_SIZE, transparency, false, colorBar);
		}
		else {
			fb.blit(textureSliderBar, 0, 0, destX + (int) stepPositionX[0], destY + ProgramManager.FONT_SIZE, textureSliderBar.getWidth(), textureSliderBar.getHeight(), 5, ProgramManager.FONT_SIZE, transparency, false, colorBar);
		}		
		
		//draw the rest of the slider
		fb.blit(texture, 0, 0, destX, destY, sourceWidth, sourceHeight, destWidth, destHeight, transparency, false, colorSlider);
		ProgramManager.font.blitString(fb, "1", destX + (int) stepPositionX[0] - ProgramManager.FONT_SIZE/3, destY + destHeight/2, transparency, colorSlider);
		// The first and last steps are labelled "1" and "MAX". Steps in between are labelled
		// 10^index, which assumes logStart is 0.
		for (int stepIndex = 1; stepIndex < numberSteps - 1; stepIndex++) {
			String s = String.valueOf(stepIndex);
			ProgramManager.blitStringSuperindex(fb, "10", s, "", destX + (int) stepPositionX[stepIndex] - ProgramManager.FONT_SIZE*2/3, destY + destHeight/2, transparency, colorSlider);
		}
		textBounds = ProgramManager.font.getStringBounds("MAX", textBounds);
		ProgramManager.font.blitString(fb, "MAX", destX + destWidth - textBounds.width, destY + destHeight/2, transparency, colorSlider);
	}
	
	//Check if the coordinates are inside the slider
	public boolean checkSlider (float x, float y) {
		// The bottom edge counts as inside for the slider, unlike checkButton.
		if (x > destX && x < (destX + destWidth) && y > destY && y <= (destY + destHeight)) {
			return true;
		}
		else return false;
	}
	
	//SetSlider value
	public void setSlider (float x) {
		// Inverse of the log scale. A pixel offset of one decade width from the first tick gives
		// 10, and two decades give 100.
		sliderValue = Math.pow(10.0, (x - stepPositionX[0] - destX) / (stepPositionX[1] - stepPositionX[0]));
		
		if (sliderValue < 1.0) sliderValue = 1.0;
		
		//round value to nearest integer multiple
		double mantissa;
		double exponent;
		// Example with 347.6: rounded gives 300 (whole mantissa), otherwise 347 (two mantissa
		// decimals). Both truncate rather than round.
		if (rounded) {
			exponent = (int) Math.log10(sliderValue);
			mantissa = sliderValue / Math.pow(10.0, exponent);
			mantissa = (int) mantissa;
			sliderValue = mantissa * Math.pow(10.0, exponent);
		}
		else {
			exponent = (int) Math.log10(sliderValue);
			mantissa = sliderValue / Math.pow(10.0, exponent);
			mantissa = (int) (100.0 * mantissa) / 100.0;
			sliderValue = mantissa * Math.pow(10.0, exponent);
		}
		// The value is clamped after rounding, so the limits themselves are always reachable.
		if (sliderValue < minSliderValue) sliderValue = minSliderValue;
		if (sliderValue > maxSliderValue) sliderValue = maxSliderValue;
		sliderLogValue = Math.log10 (sliderValue);
	}
	
	//Setslider value
	public void setSliderValue (double value) {
		sliderValue = value;
		if (sliderValue < minSliderValue) sliderValue = minSliderValue;
		if (sliderValue > maxSliderValue) sliderValue = maxSliderValue;
		sliderLogValue = Math.log10 (sliderValue);
	}
	
	//Get slider value
	public double getSliderValue () {
		return sliderValue;
	}
	
	//	Blit the button on the screen and declare a certain color
	public void drawButton (FrameBuffer fb, RGBColor colorText) {
		fb.blit(texture, 0, 0, destX, destY, sourceWidth, sourceHeight, destWidth, destHeight, 255, false, colorText);
		textFont.blitString(fb, text, destX + destWidth/2 - textBounds.width/2, destY + destHeight/2+textBounds.height/2 - textFont.fontHeight/6, 255, colorText);
	}
	
	//	Blit the button on the screen and declare a certain transparency and certain color
	public void drawButton (FrameBuffer fb, RGBColor colorText, int transparency) {
		fb.blit(texture, 0, 0, destX, destY, sourceWidth, sourceHeight, destWidth, destHeight, transparency, false, colorText);
		textFont.blitString(fb, text, destX + destWidth/2 - textBounds.width/2, destY + destHeight/2+textBounds.height/2 - textFont.fontHeight/6, transparency, colorText);
	}
	//Update the text on the button
	public void updateButtonText (String newText)
	{
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTypeface(ProgramManager.fontTypeface);
		float textSize;
		// Text size is the smaller of a height-based and a width-per-character limit. For example,
		// height 70, width 200 and "START" give min(40, 58) = 40.
		textSize =(float) Math.min((double)destHeight / 1.75, (1.45 * (double) destWidth) / (double) newText.length());
		paint.setTextSize(textSize);
		textFont = new AGLFont(paint);
		textBounds = textFont.getStringBounds(newText, textBounds);
		text = new String (newText);
	}
	
	//Draw a picture instead of a button
	public void drawPicture (FrameBuffer fb, RGBColor colorPicture, int transparency) {
		fb.blit(texture, 0, 0, destX, destY, sourceWidth, sourceHeight, destWidth, destHeight, transparency, false, colorPicture);	
	}
	
	//Draw a picture instead of a button
	public void drawPicture (FrameBuffer fb, RGBColor colorPicture) {
		drawPicture (fb, colorPicture, 255);	
	}
	
	//Check if the coordinates are inside the button
	public boolean checkButton (int x, int y) {
		if (x > destX && x < (destX + destWidth) && y > destY && y < (destY + destHeight)) {
			return true;
		}
		else return false;
	}
	
	//GETTERS AND SETTERS
	public int getX() {
		return destX;
	}
	
	public int getY() {
		return destY;
	}
	
	public int getWidth() {
		return destWidth;
	}
	
	public int getHeight() {
		return destHeight;
	}
	
	public String getText() {
		return text;
	}
	
	/**
	 * The text is rebuilt so its size fits the new dimensions. This assumes text was set by
	 * initButton.
	 */
	public void resizeButton (int newWidth, int newHeight) {
		destWidth = newWidth;
		destHeight = newHeight;
		updateButtonText (text);
	}
}
