package gpaw.projects.space.spaceflight;

import android.content.Context;

import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Interact2D;
import com.threed.jpct.Object3D;
import com.threed.jpct.Polyline;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;

import java.io.BufferedReader;
import java.io.IOException;

//Class for asteroids

public class Asteroid extends CelestialBody implements Constants {
	public Polyline asteroidObject = null;		//object for the graphics
	public SimpleVector[] positionVector;	//vector of the object position for the openGL interface 

	public Asteroid () {
		super();
		objectType = OBJ_ASTEROID;
	}

	//read in the data to populate the object of the class
	public void loadAsteroidData (BufferedReader buffreader, CelestialBody centralBody) {
		try {
			//read in asteroid orbital elements
			nameWithReplacedCharacters = null;//alternative string that replaces problematic characters for saving the nameWithReplacedCharacters (e.g. '/' for subdirectories)
			name = new String (buffreader.readLine());		//asteroid name
			// Converts AU to scene units. For example, 1 AU is 1.496e11 * 5.0e-7 = 74800 units.
			semimajorAxis = Double.valueOf(buffreader.readLine()) * AU * Scale; //semimajor axis in AU
			eccentricity = Double.valueOf (buffreader.readLine()); //eccentricity
			inclination = Double.valueOf (buffreader.readLine()) * Math.PI / 180.0; //inclination
			longAscendingNode = Double.valueOf (buffreader.readLine()) * Math.PI / 180.0; //longitude of ascending node
			meanAnomaly = Double.valueOf (buffreader.readLine()) * Math.PI / 180.0; //mean anomaly at 1970/01/01
			// The file gives years, so the stored period is in days. For example, 4.6 years
			// becomes 1680.15 days.
			translationPeriod = Double.valueOf (buffreader.readLine()) * 365.25; //translation period in years
			absoluteMagnitude = Double.valueOf (buffreader.readLine()); //absolute magnitude

			// A brighter asteroid (smaller absolute magnitude) gets a lighter grey. For example,
			// magnitude 10 gives 205 and magnitude 15 gives 180.
			int colorValue = 255 - (int)(5 * absoluteMagnitude);
			color.setTo(colorValue, colorValue, colorValue, 255);

			//set some parameters
			radius = 1;						//radius fixed at 1 (not defined)
			axialTilt = 0; 					//not used since object is just a point
			axialTiltOrientation = 0; 		//not used since object is just a point
			rotationPeriod = 1; 			//dummy value to avoid rotation
			surfaceGravity = 0;				//not used since object is just a point
			surfaceTemperature = 0;			//not used since object is just a point
			atmosphericPressure = 0;		//not used since object is just a point
			hasRings = false;				//not used since object is just a point
			rotationAxis = new SimpleVector (0, 1, 0);	//rotation axis is just set to the z axis (not used since not rotating)
			parentObject = centralBody;		//set central object
			hillSphereRadius = 0;			//not used since not landing etc

			// Both conversions must run after the periods above are set, because they read them.
			setRotationW (rotationPeriod);				//convert the rotation period into radian per second
			setTranslationW (translationPeriod);		//convert the translation period into radian per second

			// Cached here so that every position update can skip these four trig calls.
			cosAscendingNode = Math.cos (longAscendingNode);	//precompute the cos of the longitude of the ascending node
			sinAscendingNode = Math.sin (longAscendingNode);	//precompute the sin of the longitude of the ascending node
			cosInclination = Math.cos (inclination);			//precompute the cos of the inclination
			sinInclination = Math.sin (inclination);			//precompute the sin of the inclination

			// Moves the reference mean anomaly back by translation_w times 30 Earth years
			// expressed in milliseconds. updatePosition and initPosition add the elapsed time to
			// this value.
			meanAnomaly1970 = meanAnomaly - translation_w * 30.0 * Earth_Year * 24.0 * 3600.0 * 1000.0;	//difference in mean anomaly at 1970/01/01
		} catch (IOException e) {
			System.out.println (e.getMessage());
		}
	}

	//load the object of the asteroid for insertion into the world
	public void loadAsteroidObject (Context myContext, World world) {
		// Must run after loadAsteroidData, which sets the period and angles that initPosition
		// reads.
		System.out.println ("Loading asteroid " + name);
		texture = null;
		hasCityLights = false;
		hasAtmosphere = false;
		// The dummy object has no mesh. It is only a position anchor for the 2D sprite projection
		// in drawSprite.
		object = Object3D.createDummyObj();
		initPosition (ProgramManager.time);	//initialize the position
		// Both ends start at the same point. updatePosition later offsets one end by
		// ProgramManager.vectorDiff to draw a short streak.
		positionVector = new SimpleVector[2];
		positionVector[0] = new SimpleVector (position);
		positionVector[1] = new SimpleVector (position);
		asteroidObject = new Polyline (positionVector, color);	//make a polyline
		asteroidObject.setWidth(3); //set width

		world.addObject(object);	//insert into world
		world.addPolyline(asteroidObject); //insert into world
		trajectory = null;
	}

	// Update the positionVector of the object of the asteroid
	@Override
	public void updatePosition (long timeInMilliseconds, CelestialBody closestStar)
	{
		double r;					//distance to the focal point

		// While asteroids are hidden, the orbit is not recomputed, but the polyline and anchor are
		// still refreshed from the last referencedPosition.
		if (!ProgramManager.hideAsteroids) {
			// Time is reduced modulo the period so the angle stays bounded over long times. It
			// relies on translationPeriodMilliseconds, which initPosition sets.
			meanAnomaly = meanAnomaly1970 + translation_w *
					(timeInMilliseconds % translationPeriodMilliseconds);		//calculate the current mean anomaly
			trueAnomaly = meanAnomaly;		//approximate the true anomaly by the mean anomaly because the eccentricity is assumed to be 0

			r = semimajorAxis;		//the radius equals the semimajor axis because we make the approximation that the eccentricity is zero
			double cos_trueAnomaly = Math.cos (trueAnomaly); //compute the cos of the true anomaly
			double sin_trueAnomaly = Math.sin (trueAnomaly); //compute the sin of the true anomaly

			// Subtracts the parent position from zero, so subtracting positionCorrection below
			// adds the parent position. The result matches initPosition's
			// position.add(parentObject.position).
			SimpleVector positionCorrection = new SimpleVector(0,0,0);
			positionCorrection.sub(parentObject.position); //position correction for asteroids with parent object ('barycenter' problem)
			// Scene y is the out-of-plane axis, so the orbital-plane components go to x and z.
			position.x = (float)(r * (cosAscendingNode * cos_trueAnomaly - sinAscendingNode * sin_trueAnomaly * cosInclination) - positionCorrection.x); //compute the position in x direction
			position.y = (float)(r * sinInclination * sin_trueAnomaly - positionCorrection.y); //compute the position in z direction
			position.z = (float)(r * (sinAscendingNode * cos_trueAnomaly + cosAscendingNode * sin_trueAnomaly * cosInclination) - positionCorrection.z); //compute the position in y direction

			referencedPosition.set(position);
		}

		//position for the OpenGL interface (referenced to where the spaceship is)
		positionVector[1].set(referencedPosition);
		// The streak runs from the current point to the point offset by ProgramManager.vectorDiff.
		positionVector[0].set(positionVector[1].calcAdd(ProgramManager.vectorDiff));
		asteroidObject.update(positionVector); //update vector in the OpenGL interface
		// The translation is cleared first, because translate is cumulative and repeated calls
		// would otherwise add up.
		object.clearTranslation();	//clear the translation matrix of the object
		object.translate(referencedPosition); //update posiiton of the object in the OpenGL interface
	}

	// Initialize the positionVector of the object of the planet (need to set a start date for the planets positionVector)
	@Override
	public void initPosition (long timeInMilliseconds)
	{
		double r;					//distance to the focal point

		// Must be computed before the modulo below, because a zero value would make the remainder
		// divide by zero.
		translationPeriodMilliseconds = (long)(translationPeriod * 24.0 * 3600.0 * 1000.0);	//translation period in milliseconds
		meanAnomaly = meanAnomaly1970 + translation_w *
					  (timeInMilliseconds % translationPeriodMilliseconds);		//calculate the current mean anomaly
		trueAnomaly = meanAnomaly; //approximate the true anomaly by the mean anomaly because the eccentricity is assumed to be 0

		r = semimajorAxis; //the radius equals the semimajor axis because we make the approximation that the eccentricity is zero
		double cos_trueAnomaly = Math.cos (trueAnomaly); //compute the cos of the true anomaly
		double sin_trueAnomaly = Math.sin (trueAnomaly); //comput the sin of the true anomaly

		position.x = (float)(r * (cosAscendingNode * cos_trueAnomaly - sinAscendingNode * sin_trueAnomaly * cosInclination)); //compute the position in x direction
		position.y = (float)(r * sinInclination * sin_trueAnomaly); //compute the position in z direction
		position.z = (float)(r * (sinAscendingNode * cos_trueAnomaly + cosAscendingNode * sin_trueAnomaly * cosInclination)); //compute the position in y direction

		position.add(parentObject.position); //make position relative to the parent object (planet)
		referencedPosition.set(position); //initialize referenced position (referenced to spaceship)

		// There is no clearTranslation here, so this assumes the object was just created with no
		// translation.
		object.translate(position); //update position for OpenGL
	}


	@Override
	public void drawSprite(FrameBuffer fb, Camera cameraObj)
	{
		double spriteRadius; //spriteRadius

		SimpleVector position2D = Interact2D.projectCenter3D2D(fb, object); //get position of the point source in the framebuffer (x,y,depth)
		// A null projection means the point cannot be projected, and then nothing is drawn.
		if (position2D != null) {
			spriteRadius = 4; //spriteRadius

			//make a blit of the distant planet image centered around the position of the center of the planet (using its radius)
			fb.blit(ProgramManager.textureDistantPlanet, 0, 0,
					(int)(position2D.x+0.5 - spriteRadius), (int)(position2D.y+0.5 - spriteRadius),
					ProgramManager.textureDistantPlanet.getWidth(), ProgramManager.textureDistantPlanet.getHeight(),
					8, 8, 100, false, color);
		}
	}

}
