package gpaw.projects.space.spaceflight;

import com.threed.jpct.RGBColor;

//Class for constants used in the programme
public interface Constants
{
	//screens
	public final static short SCR_MAIN_MENU = 0;		//main menu
	/**
	 * Screen ids must stay distinct, because they identify which screen is active.
	 */
	public final static short SCR_STARMAP = 1;			//nearby stars
	public final static short SCR_SOLAR_SYSTEM = 2;		//solar system
	public final static short SCR_SPACESHIP = 3;		//spaceship interface
	public final static short SCR_SPACESHIP_INFO = 4;	//information about the spaceship
	public final static short SCR_CREDITS = 5;			//credits screen
	public final static short SCR_EXIT = 6;				//exit screen
	public final static short SCR_INFO = 7;				//help screen
	public final static short SCR_TUTORIALS = 8;		//tutorials screen
	public final static short SCR_TUTORIAL = 9;			//tutorial screen
	
	//Scale for interactive mode
	public final static double AU = 1.496e11; 	//use AU as basic unit scale to prevent truncation problems and numerically inefficient calculations
	/**
	 * The distance constants are in metres. Scale and AU convert them to scene units.
	 */
	public final static double ly = 9.4607304725808e15; //in meter
	public final static double parsec = 3.09e16; //in meter
	public final static double c = 299792458.0; //speed of light in m/s
	/**
	 * Precomputed square of the speed of light.
	 */
	public final static double c2 = c * c;
	public final static double G = 6.67384e-11; //gravitational constant
	/**
	 * For example, 1 AU maps to 1.496e11 * 5.0e-7 = 74800 scene units.
	 */
	public final static double Scale = 5.0e-7; //scale for distances in physical units physical_distance= AU_distance * Scale
	public final static double MinDistance = 1.05; //minimum distance of spaceship to a planet (in interactive mode)
	public final static double AngleApproximationLimit = 0.05; //limit at which the cos and sin approximation is not valid any longer (in spaceship mode)
	/**
	 * Equals pi/12, which is 15 degrees.
	 */
	public final static double MinEpsilon = 0.2617993877991494; //minimum a priori accuracy in radian that is required in an orbital plane angle directed towards a planet to dock (in spaceship mode)
	/**
	 * Equals pi/4, which is 45 degrees.
	 */
	public final static double MinPhaseDiff = 0.78539816339744828; //minimum a priori accuracy in radian that is required in the phase angle
	public final static double Earth_R = 6.3781e6; //Earth radius in meter
	/**
	 * These radii are multiples of the body radius. For example, 1.1 * Earth_R is about 7016 km.
	 */
	public final static double launchOrbitRadius = 1.015; //launching orbit radius (scaled with Earth_R)
	public final static double lowOrbitRadius = 1.1; //low earth orbit radius (scaled with Earth_R)
	public final static double escapeOrbitRadius = 1.2; //escape orbit orbit radius (scaled with Earth_R)
	public final static double landingOrbitRadius = 1.0126; //landing/arrival orbit radius (scaled with Earth_R)
	public final static double arrivalOrbitRadius = 4.0; //arrival orbit radius (scaled with radius of the arriving object)
	public final static double distanceSpaceshipMode = 1.0; //distance between the pivot point of the rotation and the spaceship
	public final static double MinDistanceStarLinks = 10.0; //minimum separation between link and starsystem
	public final static double Mmoon = 7.3477e22; //mass of the Moon in kg
	public final static double Mearth = 5.9736e24; //mass of the Earth in kg
	public final static double Msun = 1.9891e30; //mass of the Sun in kg
	public final static double Mjupiter = 1.8986e27; //mass of Jupiter in kg
	public final static double Rearth = Earth_R; //radius of the Earth in meter
	/**
	 * Asteroid.java multiplies this by 24 * 3600 * 1000 to get one year in milliseconds.
	 */
	public final static double Earth_Year = 365.256363004; //length of a year in Earth days
	public final static double Rmoon = 1.73814e6; //radius of the Moon in meters
	public final static double Tsun = 5788.0; //temperature of the surface of the sun in K
	public final static double Rsun = 696342000.0; //radius of the sun in meters
	public final static double Rjupiter = 7.1492e7; //radius of Jupiter in meters
	public final static double MaxApparentMagnitude = 7.0; //maximum apparent magnitude of objects to be included in the two dimensional star map
	public final static double ThresholdApparentMagnitude = 12.0; //threshold apparent magnitude at which adjustments are made to see how Earth appears
	public final static double AbsoluteMagnitudeSun = 4.83; //absolute magnitude of the Sun
	public final static double ApparentMagnitudeSun = -26.74; //apparent magnitude of the Sun
	public final static double defaultLandingTime = 7200.0; //default landing time in seconds (as the time passes on the spaceship)
	public final static RGBColor CYAN = new RGBColor(0, 255, 255); //color cyan
	public final static RGBColor YELLOW = new RGBColor(255, 255, 0); //color yellow
	/**
	 * Equals pi/18.
	 */
	public final static double MinDwarfPlanetInclination = 0.17453292519943295; //minimum inclination for a dwarf planet to be in interactive mode (10 degrees)
	
	//Interface properties
	public final static float FOV = 60.0f;	//field of view
	public final static int MaxSpriteRadius = 5; //MaxSpriteRadius
	public final static double fadeOffTime = 0.15; //fade off time of the text
	public final static double fadeOffTransparency = 30.0; //transparency value at which the fade off begins
	
	/**
	 * The change in velocity is capped at the speed of light.
	 */
	public final static double MaxDeltaV = c; //maximum change of velocity of spaceship
	public final static double MaxFuelMass = 1.0e18; //in kg
	public final static double g0 = 9.80665; //gravitational acceleration
	
	//Astronomical object types
	public final static int OBJ_BARYCENTER = -1; //barycenter
	/**
	 * Negative ids mark objects that are not real celestial bodies. The bodies use 0 to 3.
	 */
	public final static int OBJ_SPACESHIP = -2; //spaceship
	public final static int OBJ_STAR = 0; //stars
	public final static int OBJ_PLANET = 1; //planets
	public final static int OBJ_SATELLITE = 2; //satellites
	public final static int OBJ_ASTEROID = 3; //asteroids
}
