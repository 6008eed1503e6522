/*
 * Acts as the central controller of an Android space-flight simulator built on jPCT, holding the
 * program-wide state in static fields that other classes read and write. The GL layer calls
 * init_FrameBuffer and then init, which reads fb, and after that calls draw once per frame and
 * passes touches to processEvent. draw works on currentScreen: on a screen's first frame it loads
 * that scene, and afterwards it advances simulated time, draws the scene and its buttons, and
 * fades a black overlay. currentScreen becomes nextScreen only after the fade-out finishes. stop
 * releases the scene and textures, so the following draw loads the menu again.
 */
package gpaw.projects.space.spaceflight;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.MotionEvent;

import com.threed.jpct.Config;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Loader;
import com.threed.jpct.Object3D;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.util.BitmapHelper;
import com.threed.jpct.util.MemoryHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

import javax.microedition.khronos.opengles.GL10;

public class ProgramManager {
	public static Universe universe = null;
	public static SolarSystem solarSystem = null;
	
	public static SolarSystem mainMenuSystem = null;
	public static MouseHandler mouseHandler = null;
	public static MenuItems menuItems = null;
	
	public static Object3D objectSphere = null;
	public static Object3D objectHaumea = null;
	public static Object3D objectPlane = null;
		
	/**
	 * Scales the target radius into the sideways camera offset used by the rotating main menu
	 * view.
	 */
	public static final double planetDistanceFactor = 0.8;
	
	public static Typeface fontTypeface = null;
	/**
	 * init_FrameBuffer sets this to the buffer width divided by 53, and init uses it to size every
	 * font, so the fonts match the buffer that existed when init ran.
	 */
	static int FONT_SIZE = 16;
	public static AGLFont font = null;
	public static AGLFont fontSubindex = null;
	public static AGLFont fontLargeBold = null;
	public static AGLFont fontCreditsLarge = null;
	public static AGLFont fontCreditsSmall = null;
	public static AGLFont fontTitle = null;
	private static Paint paint = null;
	private static TextObject title = null;
	
	//Time variables
	public static Date date = null;
	public static Date  localDate = null;
	/**
	 * Simulated time in epoch milliseconds, moved forward by each frame's wall-clock interval
	 * times timeSpeed and timeDirection.
	 */
	public static long time = 0;
	public static long localTime = 0;
	/**
	 * Wall-clock stamps of the current and previous frame. Their difference is the frame interval
	 * that every time step is based on.
	 */
	public static long newTime = 0;
	public static long oldTime = 0;
	/**
	 * timeSpeed is the multiplier actually applied, and it is derived as 10 to the power
	 * selectedTimeSpeed. timeDirection is +1 or -1, and a negative value runs simulated time
	 * backwards.
	 */
	public static int timeSpeed = 0;
	public static int timeDirection = 1;
	public static double selectedTimeSpeed = 0.0;
	/**
	 * Smoothed frame rate, which starts at 100 and lets animations scale their steps per second
	 * into steps per frame.
	 */
	public static double fps = 100;	
	
	public static FrameBuffer fb = null;
	
	/**
	 * Distance in pixels from the eye to a screen plane whose width spans Constants.FOV, set in
	 * init_FrameBuffer.
	 */
	public static double DIST_FOV = 0;
	
	public static Texture textureButton = null;
	public static Texture textureMarker = null;
	public static Texture textureSpacecraft = null;
	public static Texture textureDistantPlanet = null;
	public static Texture textureBlack = null;
	public static Texture textureFlare = null;
	
	public static Texture textureInfo = null;	
	/**
	 * Filled by loadObjectInfo from the lines that follow the picture name in an info resource,
	 * one entry per line.
	 */
	public static String[] description = new String[15];	
	
	public static Credits credits = null;	
	public static Tutorial tutorial = null;
	
	public static boolean exit = false;
	public static boolean music_on = true;
	public static boolean initialized = false;
	/**
	 * currentScreen is the screen being drawn, and nextScreen is the one that was requested. draw
	 * copies nextScreen into currentScreen once the black overlay has finished fading.
	 */
	public static int nextScreen = Constants.SCR_MAIN_MENU;
	public static int currentScreen = Constants.SCR_MAIN_MENU;
	public static int previousScreen = Constants.SCR_STARMAP;
	/**
	 * These flags record whether a scene is built. draw builds a scene on the first frame its flag
	 * is false, and processEvent ignores touches for a scene that is not loaded.
	 */
	static boolean mainMenuLoaded = false;
	static boolean solarSystemLoaded = false;
	static boolean starmapLoaded = false;
	static boolean loadingSolarSystem = false;
	/**
	 * lastSelectedStarsystem is the star whose system was loaded last, and loadSimulation compares
	 * it with newSelectedStarsystem before unloading the old system.
	 */
	static int lastSelectedStarsystem = -1;
	static int newSelectedStarsystem = -1;
	
	public static int selectedStarSystem = -1;
	public static int selectedPlanet = -1;
	public static int selectedSatellite = -1;
	
	static Spaceship spaceship = null;
	public static boolean spaceshipMode = false;
	public static boolean destinationStarSelection = false;
	public static double timeDilation = 0;
	/**
	 * Alpha of the main menu buttons, faded towards 255 while the menu is shown and towards 0
	 * while leaving it.
	 */
	public static double buttonTransparency = 0;
	/**
	 * Alpha of the full-screen black overlay. Transitions treat 30 as fully faded out, and it
	 * starts at 30 so the first screen fades in from black.
	 */
	public static double blackScreenTransparency = 30;
	
	/**
	 * Set by init from the heap limit. lowMemory chooses the lighter skybox, and
	 * insufficientMemory replaces every screen with a warning.
	 */
	public static boolean lowMemory = false;
	private static boolean insufficientMemory = false;
	public static boolean engineOn = false;
	
	public static boolean freeFlightMode = false;
	
	/**
	 * Each solar-system frame sets this to the camera up vector scaled by target distance per
	 * screen pixel, or to zero when asteroids are hidden.
	 */
	public static SimpleVector vectorDiff = null;
	
	public static boolean hideAsteroids = false;
	public static boolean cameraLock = false;
	public static boolean showHUD = true;
	
	/**
	 * Saved by init so that the static loadObjectInfo can reach resources.
	 */
	private static Context context = null;
	
	public MediaPlayer mediaPlayer = null;
	
	private Texture textureEarthLights = null;
	private Texture textureSkybox = null;
	private Texture textureLens1 = null;
	private Texture textureLens2 = null;
	private Texture textureLens3 = null;
	private Texture textureStarSurface = null;
	private Texture textureStarCorona = null;
	private Texture textureAtmosphere = null;
	private Texture textureHorizon = null;
	private Texture textureGradient = null;
	
	//fade variables
	boolean fadeToBlack = false;
	
	/**
	 * Heap limit in bytes from Runtime.maxMemory, used for the memory class and for the on-screen
	 * readouts.
	 */
	private double maxHeapSize = 0;
	
	/**
	 * Uses fb for the title position and for the credits, so init_FrameBuffer must have run first.
	 */
	public void init(Context c) {
		context = c;
		
		// A huge far plane keeps distant bodies from being clipped away.
		Config.farPlane = 1e30f;
			
		vectorDiff = new SimpleVector(0,0,0);
		
		fontTypeface = Typeface.createFromAsset(context.getAssets(), "unispace_rg.ttf");
		// A single Paint is reused for every font, and each AGLFont is built from its state at
		// that moment, so the order of the size and typeface calls decides each font. With
		// FONT_SIZE 20 the sizes come to 20, 14, 32, 32 bold, 40 bold and 60 bold.
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "unispace_rg.ttf"));
		paint.setTextSize(FONT_SIZE);
		font = new AGLFont(paint);
		paint.setTextSize((int) (FONT_SIZE * 0.7));
		fontSubindex = new AGLFont(paint);
		paint.setTextSize((int) (FONT_SIZE * 1.6));
		fontCreditsSmall = new AGLFont(paint);
		paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "unispace_bd.ttf"));
		paint.setTextSize((int) (FONT_SIZE * 1.6));
		fontLargeBold = new AGLFont(paint);		
		paint.setTextSize(FONT_SIZE * 2);
		fontCreditsLarge = new AGLFont(paint);
		paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "unispace_bd.ttf"));
		paint.setTextSize(FONT_SIZE * 3);
		fontTitle = new AGLFont(paint);
		// The title is placed at half the buffer width and half the title font height.
		title = new TextObject("Space Flight Simulator", fontTitle, fb.getWidth() / 2, fontTitle.fontHeight / 2);
		
		// Simulated time starts at the wall clock, and oldTime is set now so that the first frame
		// interval is short.
		time = System.currentTimeMillis();
		oldTime = System.currentTimeMillis();
	
		date = new Date(time);
		localDate = new Date(time);
		timeSpeed = 0;
		
		spaceship = new Spaceship();
		
		credits = new Credits(c, "credits", fb, fontCreditsLarge, fontCreditsSmall);
		
		tutorial = new Tutorial();
		
		// Textures added from this point do not keep their pixel data in the Java heap.
		Texture.defaultToKeepPixels(false);
		
		insufficientMemory = false;
		lowMemory = false;
		
		// The limits are 30 MB (31457280 bytes) and 40 MB. A 24 MB heap counts as insufficient, a
		// 32 MB heap counts as low, and 48 MB counts as normal.
		maxHeapSize = Runtime.getRuntime().maxMemory();
		if (maxHeapSize < 30 * 1048576) {
			insufficientMemory = true;
		} else if (maxHeapSize < 40 * 1048576) {
			lowMemory = true;
		}
		
		initialized = true;
	}
	
	/**
	 * Writes the heap in use and the heap limit in small type at the bottom right corner.
	 */
	public void showMemoryUsage(FrameBuffer fb) {
		Runtime runtime = Runtime.getRuntime();
		// Used heap is total minus free, shown with one decimal, against the limit rounded to
		// whole megabytes.
		String usage = String.format("Memory: %.1f/%.0f MB", (runtime.totalMemory() - runtime.freeMemory()) / 1048576.0, maxHeapSize / 1048576.0);
		Rectangle bounds = fontSubindex.getStringBounds(usage, null);
		// The text is right-aligned with a 2 pixel margin, using the measured width of the text.
		fontSubindex.blitString(fb, usage, fb.getWidth() - bounds.width - 2, fb.getHeight() - 2, 100, RGBColor.WHITE);
	}
	
	public void draw() {
		newTime = System.currentTimeMillis();
		// The frame rate is smoothed by averaging with the previous value. A 20 ms frame gives 50,
		// and with a previous value of 100 that makes 75. A zero interval counts as 1 ms, since an
		// infinite value would stay in the average and stop every fade.
		double newFps = 1000.0 / Math.max(1, newTime - oldTime) ;
		fps = (fps + newFps) / 2;
		// With too little heap, only the warning in the else branch is drawn, and nothing is
		// loaded.
		if(!insufficientMemory) {
			if(currentScreen == Constants.SCR_MAIN_MENU) {
				if(!mainMenuLoaded) {
					// The load takes the whole first frame, and the menu is drawn from the next
					// frame on.
					loadMainMenu();
				} else {
					fb.clear();
					if (currentScreen == nextScreen) {
						buttonTransparency = Utils.fadeTo(buttonTransparency, 255);
						drawMainMenuBackground(fb);

						title.draw(fb);
						menuItems.drawMenuItems(fb, (int) buttonTransparency);

					} else {
						drawMainMenuBackground(fb);

						if (buttonTransparency > 0) {
							// Capping the value at 30 makes the button fade-out start from the
							// same low level, however far the fade-in had got.
							if (buttonTransparency > 30) {
								buttonTransparency = 30;
							}
							buttonTransparency = Utils.fadeTo(buttonTransparency, 0);
							// For the tutorials screen the title and buttons stay fully opaque,
							// because that screen draws the same title over the same background.
							if (nextScreen == Constants.SCR_TUTORIALS) {
								title.draw(fb, 255);
								menuItems.drawMenuItems(fb, 255);
							} else {
								title.draw(fb, (int) buttonTransparency);
								menuItems.drawMenuItems(fb, (int) buttonTransparency);
							}
						} else if (nextScreen == Constants.SCR_CREDITS || nextScreen == Constants.SCR_TUTORIALS || blackScreenTransparency >= 30) {
							fb.blit(textureBlack, 0, 0, 0, 0, textureBlack.getWidth(), textureBlack.getHeight(), fb.getWidth(), fb.getHeight(), 255, false);
							currentScreen = nextScreen;
						} else {
							blackScreenTransparency = Utils.fadeTo(blackScreenTransparency, 30);
							fb.blit(textureBlack, 0, 0, 0, 0, textureBlack.getWidth(), textureBlack.getHeight(), fb.getWidth(), fb.getHeight(), (int) blackScreenTransparency, false);
						}
					}

					showMemoryUsage(fb);
					fb.display();
				}
			} else if(currentScreen == Constants.SCR_SOLAR_SYSTEM) {
				if(!solarSystemLoaded) {
					// The loading screen is shown on one frame and the blocking load runs on the
					// next, so the loading text appears before the load starts.
					if (!loadingSolarSystem) {
						displayLoadingScreen();
						loadingSolarSystem = true;
					} else {
						// Time speed is limited to 10^4, a factor of 10000, when a system is
						// entered, and the slider is moved to match.
						if (selectedTimeSpeed > 4) {
							selectedTimeSpeed = 4;
							timeSpeed = (int) Math.pow(10, selectedTimeSpeed);
							menuItems.timeSlider.setSliderValue(timeSpeed);
						}
						loadSimulation();
					}
				} else {
					previousScreen = Constants.SCR_SOLAR_SYSTEM;
					// Time stops while the camera is flying to a new target and is restored from
					// the slider afterwards. With selectedTimeSpeed 2.5, 10^2.5 is 316.23, which
					// rounds to 316.
					if (solarSystem.spaceCamera.moving) {
						timeSpeed = 0;						
					} else if (timeSpeed == 0) {
						timeSpeed = (int) (Math.pow(10, selectedTimeSpeed) + 0.5);
					}
					
					// For example, a direction of -1, a speed of 1000 and a 16 ms frame move
					// simulated time back by 16000 ms.
					long timeIncrement = timeDirection * timeSpeed * (newTime - oldTime);
					time = time + timeIncrement;
					calculateLocalTime();
					date.setTime(time);
					localDate.setTime(localTime);
					
					solarSystem.draw(fb);
					if (freeFlightMode) {
						// The simulated time step is passed in seconds, so a 16000 ms increment
						// becomes 16.0.
						solarSystem.updateSpaceshipSpeed((double) timeIncrement / 1000);
					}
					if (!spaceshipMode) {
						vectorDiff.set(solarSystem.spaceCamera.camera.getUpVector());
						if (hideAsteroids) {
							vectorDiff.set(0, 0, 0);
						} else {
							vectorDiff.scalarMul((float) (solarSystem.spaceCamera.distanceFromTarget / fb.getHeight()));
						}
						if (showHUD) {
							solarSystem.drawNames(fb);
						}
						solarSystem.draw_info(fb);
						menuItems.galaxyButton.drawPicture(fb, RGBColor.WHITE);
						
						// The spaceship button appears only for targets with objectType 1 or more,
						// and free flight appears only when the camera is closer than the target's
						// Hill sphere radius.
						if (solarSystem.spaceCamera.target.objectType >= 1) {
							menuItems.spaceshipButton.drawPicture(fb, RGBColor.WHITE);
							if (solarSystem.spaceCamera.distanceFromTarget < solarSystem.spaceCamera.target.hillSphereRadius) {
								menuItems.buttonFreeFlight.drawPicture(fb, RGBColor.WHITE);
							}							
						}						
						if (timeDirection >= 0) {
							menuItems.playButton.drawPicture(fb, RGBColor.WHITE);
						} else {
							menuItems.reverseButton.drawPicture(fb, RGBColor.WHITE);
						}						
						// Targets of type 0 get the star info button, positive types get the
						// general one, and negative types get none.
						if (solarSystem.spaceCamera.target.objectType >= 0) {
							if (solarSystem.spaceCamera.target.objectType > 0) {
								menuItems.infoButton.drawPicture(fb, RGBColor.WHITE);
							} else {
								menuItems.infoButtonStar.drawPicture(fb, RGBColor.WHITE);
							}							
						}
						menuItems.timeSlider.drawSlider(fb);					
					} else {
						solarSystem.draw_spaceshipHUD(fb);
					}

					if (solarSystem.spaceCamera.target.objectType == Constants.OBJ_SPACESHIP && freeFlightMode && showHUD) {
						if (engineOn) {
							menuItems.buttonEngineOn.drawPicture(fb, RGBColor.WHITE);
						} else {
							menuItems.buttonEngineOff.drawPicture(fb, RGBColor.WHITE);
						}
					}
					
					// The overlay fades in towards 0 while the screen stays, and on leaving it
					// rises by 2 per frame, so going from 0 to 30 takes 15 frames before the
					// switch.
					if (currentScreen == nextScreen && blackScreenTransparency > 0) {
						blackScreenTransparency = Utils.fadeTo(blackScreenTransparency, 0);
						fb.blit(textureBlack, 0, 0, 0, 0, textureBlack.getWidth(), textureBlack.getHeight(), fb.getWidth(), fb.getHeight(), (int) blackScreenTransparency, false);
					} else if (currentScreen != nextScreen) {
						fb.blit(textureBlack, 0, 0, 0, 0, textureBlack.getWidth(), textureBlack.getHeight(), fb.getWidth(), fb.getHeight(), (int) blackScreenTransparency, false);
						if (blackScreenTransparency < 30) {
							blackScreenTransparency += 2;
						} else {
							currentScreen = nextScreen;
						}
					}
					
					showMemoryUsage(fb);
					
					if (showHUD) {
						menuItems.hideTextButton.drawButton(fb, RGBColor.WHITE);
					} else {
						menuItems.hideTextButton.drawButton(fb, RGBColor.RED);
					}
					fb.display();
				}
			} else if(currentScreen == Constants.SCR_STARMAP) {
				if(!starmapLoaded) {
					// Later visits to the menu show the start button as a resume option once the
					// star map has been built.
					menuItems.startButton.updateButtonText("Resume");
					loadStarmap();
				} else {
					previousScreen = Constants.SCR_STARMAP;
					
					// The speed is derived from the slider on every frame, because the star map
					// has no camera-motion pause.
					timeSpeed = (int) (Math.pow(10, selectedTimeSpeed) + 0.5);
			
					if (currentScreen == nextScreen) {					
						// Time stands still during a fade-out. Any timeDilation is added as an
						// extra factor, so a dilation of 9 makes a frame ten times longer, and it
						// is reset right after so that it counts for one frame only.
						time = (long) (time + timeDirection * timeSpeed * (newTime - oldTime) * (1 + timeDilation));
					}
					timeDilation = 0;
					calculateLocalTime();
					date.setTime(time);
					localDate.setTime(localTime);
					
					universe.draw(fb);
					
					// The select button needs a target star. While a destination is being chosen,
					// the star must also have more than one planet, or have at least one planet
					// and not be the ship's origin.
					if (universe.targetStarIndex >= 0 && 
						(!destinationStarSelection || 
						 universe.stars[universe.targetStarIndex].nplanets > 1 ||
						 (universe.stars[universe.targetStarIndex].nplanets > 0 && universe.targetStarIndex != spaceship.originStarIndex))) {
						menuItems.selectStarButton.drawButton(fb, RGBColor.WHITE);
					}
					
					menuItems.timeSlider.drawSlider(fb);
					if (timeDirection >= 0) {
						menuItems.playButton.drawPicture(fb, RGBColor.WHITE);
					} else {
						menuItems.reverseButton.drawPicture(fb, RGBColor.WHITE);
					}
					
					if (blackScreenTransparency > 0 && currentScreen == nextScreen) {
						blackScreenTransparency = Utils.fadeTo(blackScreenTransparency, 0);			
						fb.blit(textureBlack, 0, 0, 0, 0, textureBlack.getWidth(), textureBlack.getHeight(), fb.getWidth(), fb.getHeight(), (int) blackScreenTransparency, false);							
					} else if (currentScreen != nextScreen) {
						fb.blit(textureBlack, 0, 0, 0, 0, textureBlack.getWidth(), textureBlack.getHeight(), fb.getWidth(), fb.getHeight(), (int) blackScreenTransparency, false);
						if (blackScreenTransparency < 30) {
							blackScreenTransparency = Utils.fadeTo(blackScreenTransparency, 30);
						} else {
							currentScreen = nextScreen;
						}
					}
					
					showMemoryUsage(fb);
					fb.display();
				}
			} else if(currentScreen == Constants.SCR_SPACESHIP) {
				previousScreen = Constants.SCR_SPACESHIP;
				fb.clear();
				menuItems.drawSpaceshipScreen(fb);
				if (blackScreenTransparency > 0 && currentScreen == nextScreen) {			
					blackScreenTransparency = Utils.fadeTo(blackScreenTransparency, 0);				
					fb.blit(textureBlack, 0, 0, 0, 0, textureBlack.getWidth(), textureBlack.getHeight(), fb.getWidth(), fb.getHeight(), (int) blackScreenTransparency, false);
				} else if (currentScreen != nextScreen) {
					fb.blit(textureBlack, 0, 0, 0, 0, textureBlack.getWidth(), textureBlack.getHeight(), fb.getWidth(), fb.getHeight(), (int) blackScreenTransparency, false);
					// Moving between the spaceship screen and its info screen skips the fade, and
					// every other target waits until the overlay reaches 30.
					if (blackScreenTransparency >= 30 || nextScreen == Constants.SCR_SPACESHIP_INFO) {
						currentScreen = nextScreen;
					} else {
						blackScreenTransparency = Utils.fadeTo(blackScreenTransparency, 30);
					}
				}
				showMemoryUsage(fb);
				fb.display();
			} else if(currentScreen == Constants.SCR_SPACESHIP_INFO) {	
				previousScreen = Constants.SCR_SPACESHIP_INFO;
				fb.clear();
				menuItems.drawSpaceshipInfoScreen(fb);
				if (blackScreenTransparency > 0 && currentScreen == nextScreen) {
					blackScreenTransparency = Utils.fadeTo(blackScreenTransparency, 0);
					fb.blit(textureBlack, 0, 0, 0, 0, textureBlack.getWidth(), textureBlack.getHeight(), fb.getWidth(), fb.getHeight(), (int) blackScreenTransparency, false);
				} else if (currentScreen != nextScreen) {
					fb.blit(textureBlack, 0, 0, 0, 0, textureBlack.getWidth(), textureBlack.getHeight(), fb.getWidth(), fb.getHeight(), (int) blackScreenTransparency, false);
					if (blackScreenTransparency >= 30 || nextScreen == Constants.SCR_SPACESHIP) {
						currentScreen = nextScreen;
					} else {
						blackScreenTransparency = Utils.fadeTo(blackScreenTransparency, 30);
					}
				}
				showMemoryUsage(fb);
				fb.display();
			} else if(currentScreen == Constants.SCR_CREDITS) {
				fb.clear();
				drawMainMenuBackground(fb);
				
				if (currentScreen == nextScreen) {
					// The credits darken the menu background only up to 6, so the background stays
					// visible beneath the text.
					blackScreenTransparency = Utils.fadeTo(blackScreenTransparency, 6);	
					fb.blit(textureBlack, 0, 0, 0, 0, textureBlack.getWidth(), textureBlack.getHeight(), fb.getWidth(), fb.getHeight(), (int) blackScreenTransparency, false);				
					credits.draw(fb);
				} else if (blackScreenTransparency > 0) {
					blackScreenTransparency = Utils.fadeTo(blackScreenTransparency, 0);		
					fb.blit(textureBlack, 0, 0, 0, 0, textureBlack.getWidth(), textureBlack.getHeight(), fb.getWidth(), fb.getHeight(), (int) blackScreenTransparency, false);
				} else {
					// The switch happens only after the overlay has faded back to 0, which shows
					// the plain menu background again.
					currentScreen = nextScreen;
				}
				showMemoryUsage(fb);
				fb.display();
			} else if(currentScreen == Constants.SCR_EXIT) {
				exit = true;
			} else if(currentScreen == Constants.SCR_INFO) {
				fb.clear();
				if (currentScreen == nextScreen) {
					// The scene is drawn under a darkening overlay only until the overlay reaches
					// 20. After that the cleared buffer shows just the picture and the text.
					if (blackScreenTransparency < 20) {
						solarSystem.draw(fb);
					
						blackScreenTransparency = Utils.fadeTo(blackScreenTransparency, 20);	
						fb.blit(textureBlack, 0, 0, 0, 0, textureBlack.getWidth(), textureBlack.getHeight(), fb.getWidth(), fb.getHeight(), (int) blackScreenTransparency, false);
					}

					// The picture is square. On a 1280x720 buffer with FONT_SIZE 24 the size is
					// min(672, 640), which is 640.
					int pictureSize = Math.min(fb.getHeight() - FONT_SIZE * 2, fb.getWidth() / 2);					
					fb.blit(textureInfo, 0, 0, 0, 0, textureInfo.getWidth(), textureInfo.getHeight(), pictureSize, pictureSize, (int) blackScreenTransparency, false);					
					solarSystem.drawDetailedInfo(fb);					
				} else {
					solarSystem.draw(fb);
					if (blackScreenTransparency > 0) {
						blackScreenTransparency = Utils.fadeTo(blackScreenTransparency, 0);		
						fb.blit(textureBlack, 0, 0, 0, 0, textureBlack.getWidth(), textureBlack.getHeight(), fb.getWidth(), fb.getHeight(), (int) blackScreenTransparency, false);						
					} else {
						currentScreen = nextScreen;
						// Dropping the picture texture once the screen is left lets loadObjectInfo
						// load a new one the next time it runs.
						textureInfo = null;
					}
				}
				showMemoryUsage(fb);
				fb.display();
			} else if(currentScreen == Constants.SCR_TUTORIALS) {
				fb.clear();
				drawMainMenuBackground(fb);
				
				title.draw(fb, 255);
				menuItems.drawTutorialButtons(fb, 255);
				
				if (currentScreen != nextScreen) {
					if (nextScreen != Constants.SCR_TUTORIALS || blackScreenTransparency >= 30) {
						currentScreen = nextScreen;
						// The chosen tutorial is loaded at the moment of the switch, so it is
						// ready for its first frame.
						if (currentScreen == Constants.SCR_TUTORIAL) {
							tutorial.load(context,fb);							
						}
					} else {
						blackScreenTransparency = Utils.fadeTo(blackScreenTransparency, 30);	
						fb.blit(textureBlack, 0, 0, 0, 0, textureBlack.getWidth(), textureBlack.getHeight(), fb.getWidth(), fb.getHeight(), (int) blackScreenTransparency, false);
					}
				} 
				showMemoryUsage(fb);
				fb.display();
			} else if(currentScreen == Constants.SCR_TUTORIAL) {
				fb.clear();
				tutorial.draw(fb);
				if (currentScreen != nextScreen) {
					if (blackScreenTransparency >= 30) {
						currentScreen = nextScreen;
					} else {
						blackScreenTransparency = Utils.fadeTo(blackScreenTransparency, 30);	
						fb.blit(textureBlack, 0, 0, 0, 0, textureBlack.getWidth(), textureBlack.getHeight(), fb.getWidth(), fb.getHeight(), (int) blackScreenTransparency, false);
					}
				} else if (blackScreenTransparency > 0) {
					blackScreenTransparency = Utils.fadeTo(blackScreenTransparency, 0);	
					fb.blit(textureBlack, 0, 0, 0, 0, textureBlack.getWidth(), textureBlack.getHeight(), fb.getWidth(), fb.getHeight(), (int) blackScreenTransparency, false);
				}
				showMemoryUsage(fb);
				fb.display();
			}
			
			// This runs after every screen has drawn, because both the time steps and
			// drawMainMenuBackground read newTime minus oldTime.
			oldTime = newTime;
				
			// Music is restarted every frame while it is enabled and not playing, so it also resumes
			// after stop(), which pauses it.
			if(!mediaPlayer.isPlaying() && music_on) {
				mediaPlayer.start();
			}
		} else {
			// Margins are a twentieth of the width and a tenth of the height, and the lines are
			// spaced one font height apart.
			int xMargin = fb.getWidth() / 20;
			int yMargin = fb.getHeight() / 10;
			int fontSize = font.fontHeight;
			
			fb.clear();
			font.blitString(fb, "Detected insufficient heap memory", xMargin, yMargin, 100, RGBColor.WHITE);
			font.blitString(fb, String.format("Heap size detected: %.0fMB", maxHeapSize / 1048576.0), xMargin, yMargin + fontSize, 100, RGBColor.WHITE);
			font.blitString(fb, "Heap size required: 48MB", xMargin, yMargin + fontSize * 2, 100, RGBColor.WHITE);
			font.blitString(fb, "Please check app description for advice on how", xMargin, yMargin + fontSize * 3, 100, RGBColor.WHITE);
			font.blitString(fb, "to increase the heap size limit of your device", xMargin, yMargin + fontSize * 4, 100, RGBColor.WHITE);
			fb.display();
		}
	}
	
	public void stop() {
		if(mediaPlayer != null) {
			mediaPlayer.pause();
		}
		// Clearing the flag makes the next draw rebuild the menu, and with it the textures flushed
		// below.
		mainMenuLoaded = false;
		if(solarSystemLoaded) {
			solarSystem.unload(fb);
			solarSystemLoaded = false;
		}
		TextureManager.getInstance().flush();
	}
	
	public void processEvent(MotionEvent me) {
		if (!insufficientMemory) {
			// A touch reaches a scene's handler only once that scene has been loaded. The handler
			// gets this manager so that it can change screens and call the load methods.
			if(currentScreen == Constants.SCR_SOLAR_SYSTEM && solarSystemLoaded) {
				mouseHandler.processEventSolarSystem(me, this);
			} else if(currentScreen == Constants.SCR_MAIN_MENU && mainMenuLoaded) {
				mouseHandler.processEventMainMenu(me, this);
			} else if(currentScreen == Constants.SCR_STARMAP && starmapLoaded) {
				mouseHandler.processEventStarmap(me, this);
			} else if(currentScreen == Constants.SCR_SPACESHIP) {
				mouseHandler.processEventSpaceship(me, this);
			} else if(currentScreen == Constants.SCR_SPACESHIP_INFO) {
				mouseHandler.processEventSpachipInfo(me, this);
			} else if(currentScreen == Constants.SCR_INFO) {
				mouseHandler.processEventInfo(me, this);
			} else if(currentScreen == Constants.SCR_CREDITS) {
				mouseHandler.processEventCredits(me, this);
			} else if(currentScreen == Constants.SCR_TUTORIALS) {
				mouseHandler.processEventTutorials(me, this);
			} else if(currentScreen == Constants.SCR_TUTORIAL) {
				mouseHandler.processEventTutorial(me, this);
			}
		} else {
			// With too little heap, any touch-down ends the program.
			if (me.getAction() == MotionEvent.ACTION_DOWN) {
				exit = true;
			}			
		}
	}
	
	public void init_FrameBuffer(GL10 gl, int w, int h) {
		// Releases the previous buffer when the surface changes size, before the new one replaces
		// it.
		if (fb != null) {
			fb.dispose();
		}
		fb = new FrameBuffer(gl, w, h);
		
		// For example, a width of 1060 gives a FONT_SIZE of 20. init reads this value, so the new
		// size applies to fonts built afterwards.
		FONT_SIZE = fb.getWidth() / 53; 
		
		// This is half the width divided by tan(FOV/2). A width of 800 and a 90 degree FOV give
		// 800 / (2 * 1) = 400.
		DIST_FOV = fb.getWidth() / (2 * Math.tan(Math.toRadians(Constants.FOV) / 2));		
	}
	
	public void loadCommonTextures(Context context) {
		int rID = 0;
		
		// Drawables are looked up by name at runtime, and low-memory devices get the lighter
		// milky_way_ld image.
		if (!lowMemory) {
			rID = context.getResources().getIdentifier("gpaw.projects.space.spaceflight:drawable/milky_way", null, null);
		} else {
			rID = context.getResources().getIdentifier("gpaw.projects.space.spaceflight:drawable/milky_way_ld", null, null);
		}		
		textureSkybox = new Texture(BitmapHelper.convert(context.getResources().getDrawable(rID)));
		TextureManager.getInstance().addTexture("milky_way", textureSkybox);
		
		// preWarm is called several times during loading, so textures reach the GPU in batches
		// rather than all at the end.
		TextureManager.getInstance().preWarm(fb);
		
		rID = context.getResources().getIdentifier("gpaw.projects.space.spaceflight:drawable/earth_lights", null, null);		
		textureEarthLights = new Texture(BitmapHelper.convert(context.getResources().getDrawable(rID)));
		TextureManager.getInstance().addTexture("earth_lights", textureEarthLights);
		
		rID = context.getResources().getIdentifier("gpaw.projects.space.spaceflight:drawable/star_surface", null, null);	
		textureStarSurface = new Texture(BitmapHelper.convert(context.getResources().getDrawable(rID)));
		TextureManager.getInstance().addTexture("star_surface", textureStarSurface);
		
		TextureManager.getInstance().preWarm(fb);
		
		rID = context.getResources().getIdentifier("gpaw.projects.space.spaceflight:drawable/star_corona", null, null);
		textureStarCorona = new Texture(BitmapHelper.convert(context.getResources().getDrawable(rID)));
		TextureManager.getInstance().addTexture("star_corona", textureStarCorona);
		
		rID = context.getResources().getIdentifier("gpaw.projects.space.spaceflight:drawable/atmosphere", null, null);		
		// The second Texture argument tells jPCT to use the image's alpha channel.
		textureAtmosphere = new Texture(BitmapHelper.convert(context.getResources().getDrawable(rID)), true);
		TextureManager.getInstance().addTexture("atmosphere", textureAtmosphere);
		
		rID = context.getResources().getIdentifier("gpaw.projects.space.spaceflight:drawable/horizon", null, null);		
		textureHorizon = new Texture(BitmapHelper.convert(context.getResources().getDrawable(rID)), true);
		TextureManager.getInstance().addTexture("horizon", textureHorizon);		
		
		rID = context.getResources().getIdentifier("gpaw.projects.space.spaceflight:drawable/gradient", null, null);		
		textureGradient = new Texture(BitmapHelper.convert(context.getResources().getDrawable(rID)), true);
		TextureManager.getInstance().addTexture("gradient", textureGradient);
		
		// Each 3DS file yields an array of objects, and only the first object is kept as a shared
		// template.
		objectSphere = Loader.load3DS(context.getResources().openRawResource(R.raw.geosphere), 1f)[0];
		objectHaumea = Loader.load3DS(context.getResources().openRawResource(R.raw.haumea), 1f)[0];
		objectPlane = Loader.load3DS(context.getResources().openRawResource(R.raw.plane), 1f)[0];
		
		rID = context.getResources().getIdentifier("gpaw.projects.space.spaceflight:drawable/lens1", null, null);
		textureLens1 = new Texture(BitmapHelper.convert(context.getResources().getDrawable(rID)));
		TextureManager.getInstance().addTexture("lens1", textureLens1);		
		
		rID = context.getResources().getIdentifier("gpaw.projects.space.spaceflight:drawable/lens2", null, null);
		textureLens2 = new Texture(BitmapHelper.convert(context.getResources().getDrawable(rID)));
		TextureManager.getInstance().addTexture("lens2", textureLens2);		
		
		rID = context.getResources().getIdentifier("gpaw.projects.space.spaceflight:drawable/lens3", null, null);
		textureLens3 = new Texture(BitmapHelper.convert(context.getResources().getDrawable(rID)));
		TextureManager.getInstance().addTexture("lens3", textureLens3);
		
		rID = context.getResources().getIdentifier("gpaw.projects.space.spaceflight:drawable/lens4", null, null);
		TextureManager.getInstance().addTexture("lens4", textureLens2);
		
		// These textures are not registered with TextureManager. They are kept in static fields
		// and blitted directly by other code.
		rID = context.getResources().getIdentifier("gpaw.projects.space.spaceflight:drawable/button", null, null);
		textureButton = new Texture(BitmapHelper.convert(context.getResources().getDrawable(rID)), true);
		rID = context.getResources().getIdentifier("gpaw.projects.space.spaceflight:drawable/marker", null, null);
		textureMarker = new Texture(BitmapHelper.convert(context.getResources().getDrawable(rID)));
		rID = context.getResources().getIdentifier("gpaw.projects.space.spaceflight:drawable/spacecraft", null, null);
		textureSpacecraft = new Texture(BitmapHelper.convert(context.getResources().getDrawable(rID)));
		textureDistantPlanet = new Texture(context.getResources().getDrawable(R.drawable.planet_far), true);
		textureBlack = new Texture(context.getResources().getDrawable(R.drawable.black), true);
		rID = context.getResources().getIdentifier("gpaw.projects.space.spaceflight:drawable/flare", null, null);
		textureFlare = new Texture(BitmapHelper.convert(context.getResources().getDrawable(rID)), true);
		TextureManager.getInstance().preWarm(fb);
		// After the final upload, the helper asks the runtime to reclaim the memory used during
		// loading.
		MemoryHelper.compact();
	}
	
	public void selectClosestPlanet(float xpos, float ypos) {
		solarSystem.selectClosestObject(xpos, ypos, fb);
	}
	
	public void selectClosestStar(float xpos, float ypos) {
		universe.selectClosestObject(xpos, ypos, fb);	
	}
	
	/**
	 * The subscript goes right after the measured width of the text and 2 pixels lower, in the
	 * smaller font.
	 */
	public static void blitStringSubindex(FrameBuffer fb, String text, String subindex, int x, int y) {
		Rectangle textBounds = null;
		font.blitString(fb, text, x, y, 100, RGBColor.WHITE);
		textBounds = font.getStringBounds(text, textBounds);
		fontSubindex.blitString(fb, subindex, x + textBounds.width, y + 2, 100, RGBColor.WHITE);		
	}
	
	/**
	 * After the subscript, text2 continues at x plus the widths of text1 and the subscript.
	 */
	public static void blitStringSubindex(FrameBuffer fb, String text1, String subindex, String text2, int x, int y) {
		Rectangle textBounds = null;
		Rectangle textBoundsSubindex = null;
		font.blitString(fb, text1, x, y, 100, RGBColor.WHITE);
		textBounds = font.getStringBounds(text1, textBounds);
		fontSubindex.blitString(fb, subindex, x + textBounds.width, y + 2, 100, RGBColor.WHITE);	
		textBoundsSubindex = fontSubindex.getStringBounds(subindex, textBoundsSubindex);
		font.blitString(fb, text2, textBounds.width + x + textBoundsSubindex.width, y, 100, RGBColor.WHITE);
	}
	
	public static void blitStringSubindex(FrameBuffer fb, String text1, String subindex, String text2, int x, int y, int transparency, RGBColor color) {
		Rectangle textBounds = null;
		Rectangle textBoundsSubindex = null;
		font.blitString(fb, text1, x, y, transparency, color);
		textBounds = font.getStringBounds(text1, textBounds);
		fontSubindex.blitString(fb, subindex, x + textBounds.width, y + 2, transparency, color);	
		textBoundsSubindex = fontSubindex.getStringBounds(subindex, textBoundsSubindex);
		font.blitString(fb, text2, textBounds.width + x + textBoundsSubindex.width, y, transparency, color);
	}
	
	public static void blitStringSuperindex(FrameBuffer fb, String text1, String superIndex, String text2, int x, int y) {
		ProgramManager.blitStringSuperindex(fb, text1, superIndex, text2, x, y, 100, RGBColor.WHITE);
	}
	
	public static void blitStringSuperindex(FrameBuffer fb, String text1, String superIndex, String text2, int x, int y, int transparency, RGBColor color) {
		Rectangle textBounds = null;
		Rectangle textBoundsSuperindex = null;
		font.blitString(fb, text1, x, y, transparency, color);
		textBounds = font.getStringBounds(text1, textBounds);
		// The superscript is raised by the difference between the font heights. With heights of 20
		// and 14 it sits 6 pixels higher than the main text.
		fontSubindex.blitString(fb, superIndex, x + textBounds.width, y - font.fontHeight + fontSubindex.fontHeight, transparency, color);	
		textBoundsSuperindex = fontSubindex.getStringBounds(superIndex, textBoundsSuperindex);
		font.blitString(fb, text2, textBounds.width + x + textBoundsSuperindex.width, y, transparency, color);
	}
	
	public void loadMainMenu() {
		// The loading screen comes first because the texture, menu and system loads below block
		// the frame.
		displayLoadingScreen();
		mainMenuSystem = new SolarSystem();
		mouseHandler = new MouseHandler();
		menuItems = new MenuItems();		
		// Common textures are loaded before the menu items are initialised and before the intro
		// system is built.
		loadCommonTextures(context);
		menuItems.init(context, fb);
		mainMenuSystem = new SolarSystem();
		mainMenuSystem.init(context, "system_intro");
		currentScreen = Constants.SCR_MAIN_MENU;
		// The camera looks at the first body from 3.5 radii away, 8 degrees above the plane, with
		// azimuth pi.
		mainMenuSystem.spaceCamera.target = mainMenuSystem.planets[0];
		mainMenuSystem.spaceCamera.distanceFromTarget = 3.5 * mainMenuSystem.spaceCamera.target.radius;
		mainMenuSystem.spaceCamera.angle_alt = (Math.PI / 180) * 8.0;
		mainMenuSystem.spaceCamera.angle_az = Math.PI;
		
		mainMenuSystem.spaceCamera.cameraOffset = new SimpleVector(0, 0, 0);
		// At azimuth pi, cos(-pi) is -1 and sin(-pi) is about 0, so the offset is x = 0.8r, z ≈ 0
		// and y = -0.3r, which moves the view off the body's centre.
		mainMenuSystem.spaceCamera.cameraOffset.x =  (float) (-mainMenuSystem.spaceCamera.target.radius * planetDistanceFactor * Math.cos(- mainMenuSystem.spaceCamera.angle_az));
		mainMenuSystem.spaceCamera.cameraOffset.z =  (float) (-mainMenuSystem.spaceCamera.target.radius * planetDistanceFactor * Math.sin(- mainMenuSystem.spaceCamera.angle_az));
		mainMenuSystem.spaceCamera.cameraOffset.y =  (float) (-mainMenuSystem.spaceCamera.target.radius * 0.3);
		mainMenuLoaded = true;
		
		// Music starts when the menu loads, in a new player that replaces the one from an earlier
		// load. Looping is turned on after start.
		if(mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = MediaPlayer.create(context, R.raw.frozen_star);
		mediaPlayer.start();
		mediaPlayer.setLooping(true);
	}
	
	public void loadStarmap() {
		displayLoadingScreen();
		universe = new Universe();
		universe.init(context);
		starmapLoaded = true;
	}
	
	public void loadSimulation() {
		// Before a new system is built, the old one is unloaded when the star index differs.
		if (newSelectedStarsystem != lastSelectedStarsystem && solarSystem != null) {
			solarSystem.unload(fb);
		}
		lastSelectedStarsystem = universe.targetStarIndex;
		selectedStarSystem = universe.targetStarIndex;
		solarSystem = new SolarSystem();
		// The resource name comes from the star name in lower case, with spaces and hyphens turned
		// into underscores and apostrophes removed. For example, "Barnard's Star" becomes
		// system_barnards_star.
		solarSystem.init(context, "system_" + universe.stars[universe.targetStarIndex].name.toLowerCase().replace(" ", "_").replace("-", "_").replace("'", ""));		
		solarSystemLoaded = true;		
		loadingSolarSystem = false;
	}
	
	public void displayLoadingScreen() {
		Rectangle textBounds = font.getStringBounds("Loading...", null);
		fb.clear();
		// The text is centred by subtracting half its measured width and adding half its height.
		font.blitString(fb, "Loading...", fb.getWidth() / 2 - textBounds.width / 2, fb.getHeight() / 2 + textBounds.height / 2, 100, RGBColor.WHITE);
		fb.display();
	}
	
	public void drawMainMenuBackground(FrameBuffer fb) {
		// The menu background always runs at real time, whatever time speed has been selected.
		time = time + (newTime - oldTime);
		date.setTime(ProgramManager.time);
		
		// Dividing by fps turns the rate of 4 degrees per second into a per-frame step. At 50 fps
		// that is 0.08 degrees per frame.
		mainMenuSystem.spaceCamera.angle_az += (Math.PI / 180) * (4.0 / ProgramManager.fps);
		
		mainMenuSystem.spaceCamera.cameraOffset.x =  (float) (-mainMenuSystem.spaceCamera.target.radius * planetDistanceFactor * Math.cos(- mainMenuSystem.spaceCamera.angle_az));
		mainMenuSystem.spaceCamera.cameraOffset.z =  (float) (-mainMenuSystem.spaceCamera.target.radius * planetDistanceFactor * Math.sin(- mainMenuSystem.spaceCamera.angle_az));
		
		mainMenuSystem.draw(fb);
	}
	
	/**
	 * The displayed local time is the simulated time minus the light-travel delay to the viewed
	 * position.
	 */
	void calculateLocalTime() {
		double timeCorrection = 0;
		
		// Calculate time correction in seconds
		if (currentScreen == Constants.SCR_SOLAR_SYSTEM && solarSystemLoaded) {
			// In star system 0, the delay is measured from planets[2]. A spaceship position is
			// relative to its parent, so the parent position is added first.
			if (selectedStarSystem == 0) {
				if (solarSystem.spaceCamera.target.objectType == Constants.OBJ_SPACESHIP) {
					timeCorrection = solarSystem.spaceCamera.target.position.calcAdd(solarSystem.spaceCamera.target.parentObject.position).distance(solarSystem.planets[2].position);
				} else {
					timeCorrection = solarSystem.spaceCamera.target.position.distance(solarSystem.planets[2].position);
				}				
				// Scaled scene distance is divided by the scaled speed of light to give seconds.
				timeCorrection = timeCorrection / (Constants.c * Constants.Scale);
			} else {
				// In other systems, the delay is the target's distance from the system origin.
				timeCorrection = solarSystem.spaceCamera.target.position.length() / (Constants.c * Constants.Scale);				
			}
		}
		
		if (starmapLoaded) {
			if (universe.targetStarIndex >= 0) {
				timeCorrection += universe.stars[universe.targetStarIndex].position.length() * Constants.ly / Constants.c;
			} else {
				// With no star targeted, the delay follows the ship's progress R along its route
				// from origin to destination.
				if (spaceship.originStarIndex == 0) {
					timeCorrection += spaceship.starmapTrajectory.R * Constants.ly / Constants.c;
				} else if (spaceship.destinationStarIndex == 0) {
					// When heading to star 0, the remaining distance is the origin's distance
					// minus R.
					timeCorrection += (universe.stars[spaceship.originStarIndex].position.length() - spaceship.starmapTrajectory.R) * Constants.ly / Constants.c;
				} else {
					SimpleVector originPositionVector = universe.stars[spaceship.originStarIndex].position;
					// Between two other stars, the ship's point is found R along the unit
					// direction from origin to destination, and its distance from the coordinate
					// origin gives the delay.
					SimpleVector directionVector = universe.stars[spaceship.destinationStarIndex].position.calcSub(universe.stars[spaceship.originStarIndex].position).normalize();
					double x = originPositionVector.x + directionVector.x * spaceship.starmapTrajectory.R;
					double y = originPositionVector.y + directionVector.y * spaceship.starmapTrajectory.R;
					double z = originPositionVector.z + directionVector.z * spaceship.starmapTrajectory.R;
					timeCorrection = Math.sqrt(x * x + y * y + z * z) * Constants.ly / Constants.c;
				}
			}
		}
		
		// Seconds are converted to milliseconds, so a delay of 1.5 s sets localTime 1500 ms before
		// time.
		long longTimeCorrection = (long) (timeCorrection * 1000);
		localTime = time - longTimeCorrection;
	}
	
	public static void loadObjectInfo() {		
		// The info resource name is info_ followed by the target name in lower case.
		String fileName = "info_" + solarSystem.spaceCamera.target.nameWithReplacedCharacters.toLowerCase();
		int rID = context.getResources().getIdentifier("gpaw.projects.space.spaceflight:raw/" + fileName, null, null);
		String pictureName = null;
	
		// getIdentifier returns 0 when no resource has that name, and in that case a generic
		// picture is chosen.
		if (rID > 0) {
			InputStream inputFile = context.getResources().openRawResource(rID);
			InputStreamReader inputreader = new InputStreamReader(inputFile);
			BufferedReader buffreader = new BufferedReader(inputreader);
			
			try {
				// The first line names the picture, and up to 15 more lines fill description.
				// readLine gives null once the file runs out, so shorter files leave the later
				// entries null.
				pictureName = buffreader.readLine();
				for(int i = 0; i < description.length; i++) {
					description[i] = buffreader.readLine();
				}    
	    		buffreader.close();
				inputreader.close();
			} catch (IOException e) {
				System.out.println(e.getMessage());
			}
		} else {
			if (solarSystem.spaceCamera.target.objectType == Constants.OBJ_STAR ) {
				String starClass =  ((Star) solarSystem.spaceCamera.target).type;				
				// A star picture is chosen from the leading letters of the spectral class. DA and
				// DQ begin with D, so they never match the single-letter tests above them.
				if (starClass.startsWith("M")) {
					pictureName = "picture_class_m_star";
				} else if (starClass.startsWith("K")) {
					pictureName = "picture_class_k_star";
				} else if (starClass.startsWith("G")) {
					pictureName = "picture_class_g_star";
				} else if (starClass.startsWith("F")) {
					pictureName = "picture_class_f_star";
				} else if (starClass.startsWith("A")) {
					pictureName = "picture_class_a_star";
				} else if (starClass.startsWith("DA")) {
					pictureName = "picture_class_da_star";
				} else if (starClass.startsWith("DQ")) {
					pictureName = "picture_class_dq_star";
				}
			} else {
				pictureName = "picture_default";
			}
			
			// Clearing the lines keeps text from the previous object from appearing alongside the
			// generic picture.
			for(int i = 0; i < description.length; i++) {
				description[i] = null;
			}
		}
		textureInfo = null;
		
		// The picture named by the file or by the class is loaded from drawables by name into
		// textureInfo, which the info screen draws.
		rID = context.getResources().getIdentifier("gpaw.projects.space.spaceflight:drawable/" + pictureName, null, null);
		textureInfo = new Texture(BitmapHelper.convert(context.getResources().getDrawable(rID)));
	}
}
