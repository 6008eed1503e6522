package gpaw.projects.space.spaceflight;

import android.content.Context;

import com.threed.jpct.FrameBuffer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

//CLASS explaining sources for the stellar data used in this programme
public class Credits {
	int nlines = 0; //number of lines
	TextObject [] lines = null; //lines

	//file
	InputStream inputFile = null;
	InputStreamReader inputreader = null;
	BufferedReader buffreader = null;

	//fonts
	AGLFont font1 = null;
	AGLFont font2 = null;
	int screenHeight = 0;     //screen height

	//CONSTRUCTOR
	Credits (Context context, String filename, FrameBuffer fb, AGLFont fnt1, AGLFont fnt2) {
		//open file
		int rID = context.getResources().getIdentifier("gpaw.projects.space.spaceflight:raw/" + filename, null, null);
		inputFile = context.getResources().openRawResource(rID);
		inputreader = new InputStreamReader (inputFile);
		buffreader = new BufferedReader (inputreader);

		font1 = fnt1;
		font2 = fnt2;
		screenHeight = fb.getHeight();

		//read in the instructions
		try {
			//get the number of lines by counting each line that is read from the file
			while (buffreader.readLine() != null) {
				nlines++;
			}

			// A BufferedReader cannot rewind, so the resource is reopened to start from the top.
			inputFile.close();	//close file and open file again to restart reader
			inputFile = context.getResources().openRawResource(rID);
			inputreader = new InputStreamReader (inputFile);
			buffreader = new BufferedReader (inputreader);

			boolean isTitle = true;
			String str;
			lines = new TextObject [nlines];
			for (int i = 0; i < nlines; i++) {
				// Assumes the file length did not change between the two passes. A missing line
				// would make readLine return null here.
				str = new String(buffreader.readLine());
				// The first line, and every line that follows a blank line, is a title drawn in
				// font1. All other lines use font2.
				if (isTitle == true) {
					// Every line, titles included, is spaced by font1's height and starts below
					// the bottom of the screen.
					lines[i] = new TextObject(str, font1, fb.getWidth() / 2, fb.getHeight() + i*font1.fontHeight);
				}
				else {
					lines[i] = new TextObject(str, font2, fb.getWidth() / 2, fb.getHeight() + i*font1.fontHeight);
				}
				if (str.contentEquals("")) isTitle = true;
				else isTitle = false;
			}
			inputFile.close();
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
	}

	//reset the position of the text to below the screen for new rotation to start
	void reset() {
		for (int i = 0; i < nlines; i++){
			lines [i].setPositionCentered(lines[i].getX(), screenHeight + i*font1.fontHeight);
		}
	}

	//draw the credits on the frame buffer
	void draw (FrameBuffer fb) {
		for (int i = 0; i < nlines; i++) {
			// Each call to draw scrolls every line up by one pixel.
			int y = lines[i].getY() - 1;
			lines[i].setPositionCentered(lines[i].getX(), y); //update vertical movement of text

			//draw the text if it appears on the screen
			if (y > -lines[i].getHeight() && y < fb.getHeight() + lines[i].getHeight()) lines[i].draw(fb);
		}

		//if the y position coordinate of the last text line in the table is off the screen, reset its position
		if (lines[nlines-1].getY() < -lines[nlines-1].getHeight()) reset();
	}
}
