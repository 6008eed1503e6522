/*
 * Plays a text-and-picture tutorial slide by slide from a raw resource. select stores the resource
 * name, and load opens it and shows the first slide. Each loadSlide call reads lines up to an
 * EndOfSlide or EndOfTutorial marker; the latter closes the stream and returns to the main menu.
 * draw fades the foreground picture in over the background before the slide's text appears.
 */
package gpaw.projects.space.spaceflight;

import android.content.Context;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.RGBColor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Tutorial {

	/**
	 * Size of the text array, so the most text lines a slide holds, and the number of rows the
	 * screen height is split into.
	 */
	static final short MAX_TEXT_LINES = 20;
	
	private Context context;

	int nlines = 0;
	/**
	 * Foreground alpha; it ramps up from 0 after each new background and is then held at 255.
	 */
	double slideTranspacency = 0.0;
	InputStream inputFile = null;
	InputStreamReader inputreader = null;
	BufferedReader buffreader = null;	
	int screenHeight = 0;
	int screenWidth = 0;
	
	int linesOfText = 0;
	InterfaceItem backgroundPicture = null;
	InterfaceItem foregroundPicture = null;
	TextObject[] text = null;	

	String filename = null;
	
	public Tutorial(){
		 text = new TextObject[MAX_TEXT_LINES];
		 backgroundPicture = new InterfaceItem();
		 foregroundPicture = new InterfaceItem();
	}
	
	public void select(String tutorialFilename){
		this.filename = new String(tutorialFilename);
	}
	
	public void load(Context appContext, FrameBuffer fb){
		
		context = appContext;
		// Resolves the raw resource by name within the app package, so select must have been
		// called first.
		int rID = context.getResources().getIdentifier("gpaw.projects.space.spaceflight:raw/"+filename , null, null);		
		inputFile = context.getResources().openRawResource(rID);
		inputreader = new InputStreamReader(inputFile);
		buffreader = new BufferedReader(inputreader);

		screenHeight = fb.getHeight();
		screenWidth = fb.getWidth();
		
		loadSlide();
		
	}
	
	public void loadSlide(){
		
		if(buffreader == null)
			return;
		try{
			boolean endOfSlide = false;
			// Text lines from the previous slide are replaced, not appended.
			linesOfText = 0;
			while(!endOfSlide){
			
				String str = new String(buffreader.readLine());
				
				if (str.startsWith("BackgroundPicture: ")) {
					String filename = str.substring("BackgroundPicture: ".length());
					backgroundPicture.initPicture(context, filename, 0, 0, screenWidth, screenHeight);
					slideTranspacency = 0.0;
				} else if (str.startsWith("ForegroundPicture: ")) {
					String filename = str.substring("ForegroundPicture: ".length());
					foregroundPicture.initPicture(context, filename, 0, 0, screenWidth, screenHeight);					
				} else if (str.startsWith("EndOfSlide")) {
					endOfSlide = true;
				} else if (str.startsWith("EndOfTutorial")) {
					endOfSlide = true;
					endTutorial();
				} else {
					// Each text line gets its own row of height screenHeight/20, e.g. 40 pixels on
					// an 800-pixel screen.
					text[linesOfText]=new TextObject(str, ProgramManager.font, screenWidth/2, screenHeight/2);
					text[linesOfText].setPosition(ProgramManager.FONT_SIZE, linesOfText*(screenHeight/MAX_TEXT_LINES));
					linesOfText++;
				}
			}
		}
		catch(IOException e) {
			 System.out.println(e.getMessage());
		}				
	}
	
	public void endTutorial(){
		
		// A further loadSlide call, from a tap while the screen fades out, finds buffreader null and does nothing.
		inputreader = null;
		buffreader = null;		
		try{
			inputFile.close(); 
		} catch (IOException e) {
			 System.out.println(e.getMessage());
		}
		
		// Switches the program to the main menu screen.
		ProgramManager.nextScreen = Constants.SCR_MAIN_MENU;
	}
	
	void draw(FrameBuffer fb) {
			
		// The step is 30/(fps/3) with fps floored at 50, so at 60 fps the alpha gains 1.5 per
		// frame and reaches 30 in 20 frames.
		if(slideTranspacency<30.0)
			slideTranspacency += 30.0/(Math.max(ProgramManager.fps,50.0)/3.0);
		backgroundPicture.drawPicture(fb, RGBColor.WHITE, 255);
		foregroundPicture.drawPicture(fb, RGBColor.WHITE, (int)slideTranspacency);
		
		// Once faded in, the alpha jumps to 255 so the foreground is fully opaque, and only then
		// is the text drawn.
		if(slideTranspacency >= 30.0){
			
			slideTranspacency = 255.0;
			for(int i = 0; i < linesOfText;i++)
				text[i].draw(fb);
		}
	}

}
