package gpaw.projects.space.spaceflight;

import android.content.Context;

import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Interact2D;
import com.threed.jpct.Object3D;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;
import com.threed.jpct.util.BitmapHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Date;

/**
 * Class that defines celestial bodies such as the Sun, the planets
 * and their moons.
 */
public class CelestialBody {
	// Basic orbital elements
	public double semimajorAxis = 0.0;
	public double eccentricity = 0.0;

	// Plane of orbit angles
	public double inclination = 0.0;
	public double axialTilt = 0.0;
	public double axialTiltOrientation = 0.0;

	// Ascending node and periapsis angles
	public double meanAnomaly1970 = 0.0;
	public double trueAnomaly = 0.0;
	public double meanAnomaly = 0.0;
	public double longAscendingNode = 0.0;
	public double argPeriapsis = 0.0;
	public double cosAscendingNode = 1.0;
	public double sinAscendingNode = 0.0;

	public double cosInclination = 1.0;
	public double sinInclination = 0.0;

	public SimpleVector rotationAxis;

	// Rotation and translation periods
	public double rotationPeriod = 1.0;
	public double translationPeriod = 1.0;
	public double translation_w;
	public double rotation_w;
	
	// Other parameters
	public double mass;
	public double surfaceGravity;
	public double radius = 0.0; // in units of radii_scaling
	public double hillSphereRadius = 0.0; //in units of radii_scaling
	public double albedo = 1.0;
	public double surfaceTemperature = 0.0;
	public double atmosphericPressure = 0.0;
	
	// The following parameters are used for drawing
	public String name;
	public String nameWithReplacedCharacters;
	public RGBColor color = new RGBColor(0, 255, 0);
	
	public double absoluteMagnitude = 20.0;
	public double apparentMagnitude = 20.0;
	
	private long time = 0L;
	public boolean isVisible = true;
	public boolean isEclipsed = false;
	public boolean isSelected = false;
	public boolean isNear = false;
	public int objectType = Constants.OBJ_SATELLITE;
	public int objectIndex;
	
	CelestialBody parentObject = null;

	public SimpleVector position = new SimpleVector(0.0F, 0.0F, 0.0F);
	public SimpleVector referencedPosition = new SimpleVector(0.0F, 0.0F, 0.0F);
	
	// These are for rotating it in the case of non-synchronous rotation
	public long rotationPeriodMilliseconds = 1L;
	public long translationPeriodMilliseconds = 1L;

	public Texture texture;
	public Object3D object;
	
	boolean hasRings = false;
	double ringRadius = 0.0;
	public Texture textureRings = null;
	public Object3D rings = null;
	
	boolean hasCityLights = false;
	public Object3D cityLights = null;
	
	boolean hasAtmosphere = false;
	public Object3D atmosphere = null;
	
	public Trajectory trajectory;
	
	/**
	 * Update the angular velocity of the body by updating its
	 * rotation_w attribute
	 * 
	 * @param period rotation period in days
	 */
	public void setRotationW(double period) {
		// Converts days to milliseconds, so rotation_w is in radians per millisecond. Example: a
		// 1-day period gives 86,400,000 ms and rotation_w of about 7.27e-8. A zero period leaves
		// the body without rotation instead of dividing by zero.
		double periodMilliseconds = period*24*3600*1000;
		if (periodMilliseconds != 0) {
			rotation_w = 2*Math.PI/periodMilliseconds;
		} else {
			rotation_w = 0.0;
		}
	}

	/**
	 * Update the translational speed of the body by updating its
	 * translation_w attribute
	 * 
	 * @param period translation period in days
	 */
	public void setTranslationW(double period) {
		// Same conversion as setRotationW. translation_w is in radians per millisecond, and a zero
		// period gives a zero angular speed instead of dividing by zero.
		double periodMilliseconds = period*24*3600*1000;
		if (periodMilliseconds != 0) {
			translation_w = 2*Math.PI/periodMilliseconds;
		} else {
			translation_w = 0.0;
		}
	}
	
	public void updateAtmosphere(SpaceCamera spaceCamera) {
		if (!hasAtmosphere){
			return;
		}
		if (isVisible && isNear) {
			atmosphere.clearTranslation();
			
			SimpleVector atmospherePosition;
			if (objectType == Constants.OBJ_STAR){
				atmospherePosition = new SimpleVector(0, 0, 0);
			} else if (objectType == Constants.OBJ_PLANET) {
				// Planets are offset from their parent (the star). Other types use the
				// grandparent, so a moon's halo shifts relative to its star. This needs both
				// parents to be non-null.
				atmospherePosition = referencedPosition.calcSub(
										parentObject.referencedPosition).normalize();
			} else {
				atmospherePosition = referencedPosition.calcSub(
										parentObject.parentObject.referencedPosition).normalize();
			}
			// Shifts the halo 3% of a radius away from the star direction, back toward the lit
			// side.
			atmospherePosition.scalarMul((float)(-radius*0.03));
			atmospherePosition.add(this.referencedPosition);
			atmosphere.translate(atmospherePosition);
			
			// Orient the plane so it faces the camera
			SimpleVector toCameraDirection = atmospherePosition.calcSub(
					spaceCamera.camera.getPosition());
			SimpleVector orthogonalVector = 
					toCameraDirection.calcCross(new 
							SimpleVector(-toCameraDirection.z, 0, 
									toCameraDirection.x));
			atmosphere.setOrientation(orthogonalVector, toCameraDirection);
			
			// Fade the atmosphere with the distance from the camera
			double distanceFromCamera = toCameraDirection.length();
			// Opacity falls with distance. Example: at 80 radii away the transparency is 1, and
			// nearer than that the value grows.
			atmosphere.setTransparency((int)(80*radius/ distanceFromCamera));
			atmosphere.setVisibility(true);
		} else {
			atmosphere.setVisibility(false);
		}
	}
	
	/**
	 * Update position
	 * 
	 * @param time
	 * @param sun
	 */
	public void updatePosition(long time, CelestialBody sun) {
		// deltaT has to be measured against the previous time before this.time is overwritten. The
		// rotations below are incremental, applied on top of the object's current rotation.
		long deltaT = time - this.time;
		double distanceFromFocus, cosAscDeltaW, sinAscDeltaW;
		double rotationAngle;
		this.time = time;
		// First calculate the objects new position in its orbit
		meanAnomaly = meanAnomaly1970 + translation_w*(time % translationPeriodMilliseconds);
		this.trueAnomaly = calculateTrueAnomaly(meanAnomaly);
    	// Conic radius from the focus, r = a(1-e^2)/(1+e*cos(nu)). Example: a=1, e=0.5, nu=0 gives
    	// 0.5, the periapsis.
    	distanceFromFocus = semimajorAxis*(1-eccentricity*eccentricity)/(1+eccentricity*Math.cos(trueAnomaly));
    	cosAscDeltaW = Math.cos(trueAnomaly + argPeriapsis);
    	sinAscDeltaW = Math.sin(trueAnomaly + argPeriapsis);
    	// Position correction by the parent object for moon positions
    	SimpleVector positionCorrection = new SimpleVector(0, 0, 0);
    	// Needs a non-null parentObject, including for the body passed as sun. The correction is
    	// minus the parent's position, so subtracting it adds the parent's position to the
    	// orbit-relative one.
    	positionCorrection.sub(parentObject.position);
    	position.x = (float) (distanceFromFocus*(cosAscendingNode*cosAscDeltaW - sinAscendingNode*sinAscDeltaW*cosInclination) - positionCorrection.x);
    	position.y = (float) (distanceFromFocus*sinInclination*sinAscDeltaW - positionCorrection.y);
    	position.z = (float) (distanceFromFocus*(sinAscendingNode*cosAscDeltaW + cosAscendingNode*sinAscDeltaW*cosInclination) - positionCorrection.z);
    	// After this, positionCorrection equals sun.position minus parent.position. The referenced
    	// coordinates below are then relative to the sun.
    	positionCorrection.add(sun.position); // Correction relative to the reference object

    	// Position relative to the reference object
    	if (this == sun){
    		referencedPosition.set(0, 0, 0);
    	} else {
    		referencedPosition.x = (float) (distanceFromFocus*(cosAscendingNode*cosAscDeltaW - sinAscendingNode*sinAscDeltaW*cosInclination) - positionCorrection.x);
    		referencedPosition.y = (float) (distanceFromFocus*sinInclination*sinAscDeltaW - positionCorrection.y);
    		referencedPosition.z = (float) (distanceFromFocus*(sinAscendingNode*cosAscDeltaW + cosAscendingNode*sinAscDeltaW*cosInclination) - positionCorrection.z);
    	}
    	// Translation
    	object.clearTranslation();
    	object.translate(referencedPosition);
        
    	// Rotation
    	rotationAngle = rotation_w * (deltaT % rotationPeriodMilliseconds);
    	object.rotateAxis(rotationAxis, (float)rotationAngle);
    	
		if (hasRings) {
			rings.clearTranslation();
			rings.translate(referencedPosition);
			// The rings turn with the orbital rate over the frame's delta, not the spin rate. This
			// keeps their orientation tied to the orbit.
			rotationAngle = translation_w*deltaT;
			rings.rotateAxis(rotationAxis, (float)rotationAngle);
		}
		
		if (hasCityLights) {
			cityLights.clearTranslation();
			cityLights.translate(referencedPosition);
	    	rotationAngle = rotation_w * (deltaT % rotationPeriodMilliseconds);
			cityLights.rotateAxis(rotationAxis, (float)rotationAngle);
			// Translating city lights so that they are left on the surface
			SimpleVector cityLightsTranslation = referencedPosition.calcSub(parentObject.referencedPosition).normalize();
			cityLightsTranslation.scalarMul(0.005f);
			cityLights.translate(cityLightsTranslation);
		}
	}
	
	/**
	 * Initialize the position
	 * 
	 * @param time
	 */
	public void initPosition(long time) {
		double distanceFromFocus, cosAscDeltaW, sinAscDeltaW;
		double rotationAngle;
		// The millisecond periods are only replaced for non-zero day periods. Otherwise they keep
		// their default of 1, so later modulo operations never divide by zero.
		if (rotationPeriod != 0) {
			rotationPeriodMilliseconds = (long)(rotationPeriod*24*3600*1000);
		}
		// translationPeriod could be zero
		if (translationPeriod != 0){
			translationPeriodMilliseconds = (long)(translationPeriod*24*3600*1000);
		}
	
		this.time = time;
		this.meanAnomaly = meanAnomaly1970 + translation_w*(this.time % translationPeriodMilliseconds);
		// First-order eccentric anomaly, M + e*sin(M), used directly as the true anomaly.
		// updatePosition instead runs calculateTrueAnomaly, so the starting point can differ
		// slightly for eccentric orbits.
		this.trueAnomaly = this.meanAnomaly + eccentricity*Math.sin(meanAnomaly);
		
    	distanceFromFocus = semimajorAxis*(1-eccentricity*eccentricity)/(1+eccentricity*Math.cos(trueAnomaly));
    	cosAscDeltaW = Math.cos(trueAnomaly + argPeriapsis);
    	sinAscDeltaW = Math.sin(trueAnomaly + argPeriapsis);
    	
    	// Setting the initial position
    	position.x = (float) (distanceFromFocus*(cosAscendingNode*cosAscDeltaW - sinAscendingNode*sinAscDeltaW*cosInclination));
    	position.y = (float) (distanceFromFocus*sinInclination*sinAscDeltaW);
    	position.z = (float) (distanceFromFocus*(sinAscendingNode*cosAscDeltaW + cosAscendingNode*sinAscDeltaW*cosInclination));
    	// Makes the initial position absolute by adding the parent's position. parentObject must
    	// be set before this call, which loadSatelliteData does.
    	position.add(parentObject.position);
    	referencedPosition.set(position);
    	object.translate(position);
    	
    	// Computing rotation: For objects in synchronous rotation
    	// the rotation_w = translation_w
    	if (rotation_w == translation_w){
    		rotationAngle = trueAnomaly + argPeriapsis + parentObject.axialTiltOrientation - Math.PI/2;
    	} else {
    		rotationAngle = (Math.PI + rotation_w * (time % rotationPeriodMilliseconds));
    	}
    	
		// Order matters: tilt about Z first, then orient the tilt about Y, then spin about
		// rotationAxis.
		object.rotateZ((float)axialTilt);
    	object.rotateY((float)axialTiltOrientation);
    	object.rotateAxis(rotationAxis, (float)rotationAngle);
    	
    	if (hasRings) {
    		rings.translate(position);
    		rings.rotateZ((float)axialTilt);
    		rings.rotateY((float)axialTiltOrientation);
    		rings.rotateAxis(rotationAxis, 
    				(float)(trueAnomaly + argPeriapsis + longAscendingNode + axialTiltOrientation - Math.PI/2));
    	}
    	
    	if (hasCityLights) {
    		cityLights.translate(position);
    		cityLights.rotateZ((float)axialTilt);
    		cityLights.rotateY((float)axialTiltOrientation);
			cityLights.rotateAxis(rotationAxis, (float)rotationAngle);
    	}
		
	}
	
	/**
	 * Draw the name of the object on the frame buffer
	 * 
	 * @param fb
	 * @param cam
	 * @param font
	 * 
	 */
	public void drawName(FrameBuffer fb, 
						SpaceCamera cam,
						AGLFont font) {

		// Draw names only if the orbit looks large enough on screen
		SimpleVector position2D = Interact2D.projectCenter3D2D(fb, object);
		 
		if (position2D != null ) {
			Rectangle  rect = null;
			rect = font.getStringBounds(name, rect);
			int width = rect.width;
			int height = rect.height ;
			
			double radius2D;
			if (objectType == Constants.OBJ_STAR) { // The Sun
				// Draw the star's name if it has no orbit or its orbit
				// is large enough on screen
				if (semimajorAxis == 0 ||
						getApparentOrbitRadius(fb, cam.camera) > 0.75*width) {
					// Centers the text horizontally and puts it below the projected center, offset
					// by the star's sprite size.
					int xTranslate = (int) (position2D.x - width/2);
					int yTranslate = (int) (
							position2D.y + height + ((Star)this).localStarSize);
					font.blitString(fb, name, xTranslate, yTranslate, 
							100, RGBColor.WHITE);
				}
			} else {
				radius2D = getApparentOrbitRadius(fb, cam.camera);
				if (radius2D > width*0.75) {
					// Beyond 1000 body radii the sprite is tiny, so the label offset uses a fixed
					// 1 pixel instead of the projected radius.
					if (this.referencedPosition.calcSub(cam.camera.getPosition()).length() > 
														radius*1000) {
						radius2D = 1;
					} else {
						radius2D = getApparentRadius(fb, cam.camera);
					}
					int xTranslate = (int) (position2D.x - width/2);
					int yTranslate = (int) (position2D.y + height + radius2D);
					font.blitString(fb, name, xTranslate, yTranslate, 
							100, RGBColor.WHITE);
				}
			}
		}
	}
	
	/**
	 * Draw the object as a 2D-sprite
	 * 
	 * @param fb
	 * @param cam
	 */
	public void drawSprite(FrameBuffer fb, Camera cam) {
		SimpleVector position2D = Interact2D.projectCenter3D2D(fb, object);
		if (position2D != null) {
			Texture textureToDraw = ProgramManager.textureDistantPlanet;
			// Plus two so the sprite never has zero size
			double apparentRadius2D = getApparentRadius(fb, cam) + 2;
			if (apparentRadius2D < 10) {
				double opacityObject = 1.0;
				if (apparentRadius2D > 5) {
					// Between 5 and 10 pixels the sprite fades out cubically. Example: radius 7.5
					// gives (0.5)^3 = 0.125 opacity, or 12 in blit units. At 10 or more the
					// textured mesh is shown instead of a sprite.
					opacityObject = 1 - (apparentRadius2D - 5)/5;
					opacityObject = opacityObject*opacityObject*opacityObject;
				} 
				// Planets get a slightly larger sprite
				if (objectType == Constants.OBJ_PLANET){
					apparentRadius2D += 1;
				}
				int intRad2D = (int)apparentRadius2D;
 				// The 0.5 rounds the center to the nearest pixel, and the destination square is
 				// 2*intRad2D wide.
 				fb.blit(textureToDraw, 0, 0, 
 						(int) (position2D.x + 0.5 - intRad2D), 
 						(int) (position2D.y + 0.5 - intRad2D),
 						textureToDraw.getWidth(),
 						textureToDraw.getHeight(),
 						2*intRad2D, 2*intRad2D,
 						(int) (100*opacityObject), 
 						false, 
 						color); 
			}
		}
	}
	
	/**
	 * Return true if the object is within the camera field of view
	 * 
	 * @param fb
	 * @param cam
	 * @return boolean
	 */
	public boolean isInCameraFOV(FrameBuffer fb, Camera cam) {
		SimpleVector position2D = Interact2D.project3D2D(cam, fb, referencedPosition);
		return (position2D != null &&
				!(position2D.x < 0) &&
				!(position2D.y < 0) &&
				!(position2D.x > fb.getWidth()) &&
				!(position2D.y > fb.getHeight()));
	}
	
	/**
	 * Calculate the apparent size of the object as viewed
	 * from the camera (in pixels)
	 * 
	 * @param fb 
	 * @param cam
	 * @return double
	 */
	public double getApparentRadius(FrameBuffer fb, Camera cam) {
		double radius2D;
		double angle;
		
		angle = getApparentAngle(fb, cam);
		// For small angles tan(angle) is about equal to angle, so the cheaper linear form is used.
		if (angle < 0.05) {
			radius2D = ProgramManager.DIST_FOV*Math.abs(angle)/2;
		} else {
			radius2D = ProgramManager.DIST_FOV*Math.abs(Math.tan(angle))/2;
		}
		// Stars are very small objects, so let's keep them visible
		if (objectType == Constants.OBJ_STAR  &&
										radius2D < 1) {
			radius2D = 1;
		}
		
		return radius2D;
	}
	
	/**
	 * Calculate the apparent angle of the object, as viewed
	 * from the camera (in radians)
	 * 
	 * @param fb
	 * @param cam
	 * @return double
	 */
	public double getApparentAngle(FrameBuffer fb, Camera cam) {
		double angle;
		double distance;
		
		distance = this.referencedPosition.distance(cam.getPosition());
		// When the distance is more than 20 radii, atan(r/d) is close to r/d, so the small-angle
		// form is used.
		if (0.05*distance > this.radius) {
			angle = 2*this.radius/distance;
		} else { // Treat the object as a sphere only if its close enough
			angle = 2*Math.abs(Math.atan(this.radius/distance));
		}
		
		return angle;
	}
	
	/**
	 * Calculate the apparent orbit radius, as viewed
	 * from the camera
	 * 
	 * @param fb
	 * @param cam
	 * @return double
	 */
	public double getApparentOrbitRadius(FrameBuffer fb, Camera cam) {
		double distance = 
				this.referencedPosition.distance(cam.getPosition());
		double orbitRadius2D =  (semimajorAxis/distance)*fb.getWidth();
		// Pixel width is divided by 60 degrees in radians (about 1.047), which scales the
		// projected orbit size to the screen width.
		return orbitRadius2D/Math.toRadians(Constants.FOV);
	}
		
	/**
	 * Returns the % of occultation of the object as seen from the
	 * camera.
	 * 
	 * @param fb
	 * @param cam
	 * @param centralObject
	 * @return
	 */
	public double getOccultationPercentage(FrameBuffer fb, 
										   Camera cam, 
										   CelestialBody centralObject) {
		double occultationPercentage;
		// If this object is nearer than the central object, it can't be occulted
		if (this == centralObject) {
			occultationPercentage = 0.0;
		} else if (this.referencedPosition.distance(cam.getPosition()) < 
				   centralObject.referencedPosition.distance(cam.getPosition())) {
			occultationPercentage = 0.0;
		// If the object is too far, return none-occultation
		} else if (centralObject.referencedPosition.distance(cam.getPosition()) >
													100*centralObject.radius) {
			occultationPercentage = 0.0;						
		} else {
			SimpleVector occultatorPosition2D = Interact2D.project3D2D(cam, fb, this.referencedPosition);
			SimpleVector occultedPosition2D = Interact2D.project3D2D(cam, fb, centralObject.referencedPosition);
			// Only if one is in front of the other
			if (occultatorPosition2D == null ||
					occultedPosition2D == null ||
					this == centralObject) {
				occultationPercentage = 0.0;
			} else {	// The distance between the center of the occulting body
					    // and the line between the camera and the occulted body
				double distance = Utils.distanceFromPointToLine(centralObject.referencedPosition,	
													   		   this.referencedPosition,	
													   		   cam.getPosition());
				if (distance < centralObject.radius) {
					occultationPercentage = 1.0;
				} else {
					// Falls off linearly over one radius past the edge and is then cubed. Example:
					// a distance of 1.5 radii gives 0.5^3 = 0.125, and 2 radii or more gives 0.
					occultationPercentage = (1.0 - (distance - centralObject.radius)/centralObject.radius);
					if (occultationPercentage < 0) {
						occultationPercentage = 0.0;
					} else {
						occultationPercentage = occultationPercentage*occultationPercentage*occultationPercentage;
					}
				}
			}
		}
			
		return occultationPercentage;
	}
	
	/**
	 * Load the satellite's orbital and physical data from the reader
	 * 
	 * @param buffreader, planet
	 * 
	 */
	public void loadSatelliteData(BufferedReader buffreader, 
							 Planet planet) {
		try {
			
			// Lines must appear in exactly this order: name, color, inclination, mean anomaly,
			// rotation and orbital periods, semimajor axis, eccentricity, mass, radius, albedo,
			// temperature, pressure. A non-numeric line throws NumberFormatException, which is not
			// caught here. A read failure is only printed, which leaves later fields at their old
			// values.
			name = buffreader.readLine();
			nameWithReplacedCharacters = name.replace(" ", "_").replace("-", "_").replace("'", "");
			
			// The color is packed as for planets, red + green*256 + blue*65536.
			int colorTmp = Integer.valueOf(buffreader.readLine());
	        int red = colorTmp%256;
			int green = (colorTmp/256)%256;
			int blue = colorTmp/65536;
	        color.setTo(red,green,blue, 255);
	        
			// Representing inclination from the x-axis (analytic geometry) (degrees)
			inclination = Double.valueOf(buffreader.readLine())*Math.PI/180;
			// Celestia uses a MeanAnomaly, we will use the MeanAnomaly1970 for the current time
			meanAnomaly1970 = Double.valueOf(buffreader.readLine())*Math.PI/180;
			// Rotation and revolution periods (days)
			rotationPeriod = Double.valueOf(buffreader.readLine());
			translationPeriod = Double.valueOf(buffreader.readLine());
			// 5e-07 is the same scale later applied to radius and undone in calculateGravity.
			semimajorAxis = Double.valueOf(buffreader.readLine())*Constants.Scale;
			eccentricity = Double.valueOf(buffreader.readLine());
			mass = Double.valueOf(buffreader.readLine());
			radius = Double.valueOf(buffreader.readLine());
			albedo = Double.valueOf(buffreader.readLine());
			// Computed before the radius is rescaled, so g = G*M/r^2 uses the unscaled radius from
			// the file.
			surfaceGravity = Constants.G*mass/Math.pow(radius, 2);
			// Scaling for planet radii
			radius *= Constants.Scale; 
			surfaceTemperature = Double.valueOf(buffreader.readLine());
			atmosphericPressure = Double.valueOf(buffreader.readLine());
			
			parentObject = planet;
			hillSphereRadius = Utils.calculateRealHillSphere(parentObject, this);
			
			// Angular velocities from the periods
			this.setRotationW(rotationPeriod);
			this.setTranslationW(translationPeriod);
			
			// Adjust for the parent's axial tilt
			inclination -= parentObject.axialTilt;
			cosInclination = Math.cos(inclination);
			sinInclination = Math.sin(inclination);
			
			this.axialTilt = -inclination;
			this.rotationAxis = new SimpleVector(Math.sin(this.axialTilt), 
					Math.cos(this.axialTilt),
					0);
			
			argPeriapsis = 0.0;
			// The ascending node is aligned with the parent's tilt orientation, offset by -PI/2.
			longAscendingNode = -parentObject.axialTiltOrientation - Math.PI/2;
			cosAscendingNode = Math.cos(longAscendingNode);
			sinAscendingNode = Math.sin(longAscendingNode);
			
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}
	}
	
	public void calculateAbsoluteMagnitude(Star sun) {
		// Uses the radius after the 5e-07 scaling, so loadSatelliteData must run before this
		// method.
		absoluteMagnitude = sun.absoluteMagnitude - 31.57 
								- 5.0*Math.log10(Math.sqrt(albedo)
											*radius/(Constants.AU*Constants.Scale));
	}
	
	public void calculateApparentMagnitude(Camera cam, Star sun) {
		if (objectType == Constants.OBJ_PLANET || objectType == Constants.OBJ_SATELLITE) {
			if (isEclipsed) {
				// This is an eclipsed planet, so return great magnitude
				apparentMagnitude = 100.0;				
			} else { // This is a regular planet so return the true apparent magnitude
				SimpleVector posVectorCamEarth = referencedPosition.calcSub(cam.getPosition());
				SimpleVector posVectorSunEarth = referencedPosition.calcSub(sun.referencedPosition);
		
				double distQToCamera = posVectorCamEarth.length();
				double distQToSun = posVectorSunEarth.length();
		
				// This is an approximation for the Lambert phase integral
				double betha = posVectorCamEarth.calcAngleFast(posVectorSunEarth);
				double phaseFunction = (2.0/3.0)* 
						((1.0-betha/Math.PI)*Math.cos(betha) 
									+ (1.0/Math.PI)*Math.sin(betha));
		
				// The product of the two distances, each in AU, is squared, giving the
				// (d_sun*d_cam)^2 term of the magnitude formula.
				distQToCamera *= distQToSun/(Constants.AU*Constants.Scale*Constants.AU*Constants.Scale);
				distQToCamera *= distQToCamera;
		
				// Apparent magnitude from the distances and the phase function
				apparentMagnitude = absoluteMagnitude + 2.5*Math.log10(distQToCamera/phaseFunction);
			}	
		}
	}
	
	/**
	 * 
	 * Load a satellite object into the 3d world
	 * 
	 * @param ctx, world
	 *
	 */
	public void loadSatelliteObject(Context ctx,
								    World world) {
		System.out.println("Loading satellite "+name);
		
		if (name.equals("Hyperion")) {
			object = new Object3D(ProgramManager.objectHaumea);
		} else {
			object = new Object3D(ProgramManager.objectSphere);
		}
		
        object.setScale((float)radius);
        
        if (name.equals("Moon_HD")) {
        	// getIdentifier returns 0 for a missing drawable, and getDrawable(0) then fails. Each
        	// body name needs a matching lowercase drawable.
        	int rID = ctx.getResources().getIdentifier(
    				"gpaw.projects.space.spaceflight"+":drawable/"+"moon", 
    				null, null);
        	texture = new Texture(BitmapHelper.convert(ctx.getResources().getDrawable(rID)));
    		TextureManager.getInstance().addTexture("textureMoon", texture);
    		object.setTexture("textureMoon");
        } else if (name.equals("Moon")) {
    		// "Moon" reuses "textureMoon", so a body named Moon_HD must be loaded first to
    		// register it.
    		object.setTexture("textureMoon");
        } else {
    		int rID = ctx.getResources().getIdentifier(
    				"gpaw.projects.space.spaceflight"+":drawable/"+
    							nameWithReplacedCharacters.toLowerCase(), null, null);
    		texture = new Texture(BitmapHelper.convert(ctx.getResources().getDrawable(rID)));
    		TextureManager.getInstance().addTexture("texture"+nameWithReplacedCharacters, 
    														texture);
    		object.setTexture("texture"+nameWithReplacedCharacters);
        }
       		
		object.strip();
		// initPosition must run after setTexture and strip, and before build. It needs
		// parentObject, rotationAxis and the periods already set from loadSatelliteData.
		initPosition(ProgramManager.time); // This also computes the position
		object.setCollisionMode(Object3D.COLLISION_CHECK_NONE);
		object.setTransparency(-1);
				
		object.build();
		world.addObject(object);
				
		TextureManager.getInstance().preWarm(ProgramManager.fb);
		
    	trajectory = new Trajectory();
		trajectory.init(this, parentObject, new RGBColor(100, 150, 150), 90);
		trajectory.loadToWorld(world);
		 
		// Add an atmosphere billboard for bodies with a noticeable pressure
		if (atmosphericPressure > 0.01){    		
			Object3D atmosphereDS;
			atmosphereDS = new Object3D(ProgramManager.objectPlane);
			// The billboard is 8% larger than the body, so the halo extends past its rim.
			atmosphereDS.setScale((float)(radius*1.08));
			atmosphereDS.setTexture("atmosphere");
			atmosphereDS.setTransparency(255);
			atmosphereDS.setAdditionalColor(color);
	
			atmosphereDS.setCollisionMode(Object3D.COLLISION_CHECK_NONE);
			atmosphereDS.setLighting(Object3D.LIGHTING_NO_LIGHTS);
			atmosphereDS.setCulling(false);
			atmosphereDS.strip();
			atmosphereDS.build();
			
    		// Rotating the plane by a quarter turn about X makes it face the direction that
    		// updateAtmosphere then orients toward the camera.
    		atmosphereDS.rotateX((float)(Math.PI/2));
    		atmosphere = atmosphereDS;
			hasAtmosphere = true;
			world.addObject(atmosphere);
		} else {
			hasAtmosphere = false;
		}
		
	}
		
	/**
	 * Update trajectory of the object with respect to the
	 * reference object 
	 * 
	 * @param referenceObject
	 */
	
	public void updateTail(CelestialBody referenceObject) {
		trajectory.updateTrajectory(referenceObject);
		trajectory.updateTail(trueAnomaly, new SimpleVector(referencedPosition));
	}
	
	/**
	 * Calculate the true Anomaly
	 * 
	 * @param date
	 * @return double
	 */
	public double calculateTrueAnomaly(Date date) {
		// Uses the full epoch milliseconds without the modulo. The large product loses precision
		// in translation_w*time, unlike in updatePosition.
		double meanAnomaly = meanAnomaly1970 + translation_w*date.getTime();
		double newTrueAnomaly, eccentricAnomaly;
		eccentricAnomaly = meanAnomaly + eccentricity*Math.sin(meanAnomaly);
		newTrueAnomaly = Math.atan2(Math.sqrt(1-eccentricity*eccentricity)*Math.sin(eccentricAnomaly), 
					Math.cos(eccentricAnomaly) - eccentricity);
		return newTrueAnomaly;
	}
	
	/**
	 * Calculate the true Anomaly
	 * 
	 * @param time
	 * @return double
	 */
	public double calculateTrueAnomaly(long time) {
		double meanAnomaly = meanAnomaly1970 + translation_w*time;
		double newTrueAnomaly, eccentricAnomaly;
		eccentricAnomaly = meanAnomaly + eccentricity*Math.sin(meanAnomaly);
		newTrueAnomaly = Math.atan2(Math.sqrt(1-eccentricity*eccentricity)
				*Math.sin(eccentricAnomaly), Math.cos(eccentricAnomaly) - eccentricity);
		return newTrueAnomaly;
	}
	
	/**
	 * Calculate the true Anomaly
	 * 
	 * @param meanAnomaly
	 * @return double
	 */
	public double calculateTrueAnomaly(double meanAnomaly) {
		double newTrueAnomaly;
		double eccentricAnomaly = meanAnomaly + eccentricity*Math.sin(meanAnomaly);
		newTrueAnomaly = Math.atan2(Math.sqrt(1-eccentricity*eccentricity)
						*Math.sin(eccentricAnomaly), Math.cos(eccentricAnomaly) - eccentricity);
		return newTrueAnomaly;
	}
	
	/**
	 * Calculate position of object at a given time
	 * 
	 * @param date
	 * @return SimpleVector
	 */
	public SimpleVector calculatePosition(Date date) {
		double newTrueAnomaly = calculateTrueAnomaly(date);
		
    	return calculatePosition(newTrueAnomaly);
	}
	
	/**
	 * Calculate position of object at a given true anomaly
	 * 
	 * @param newTrueAnomaly
	 * @return SimpleVector
	 */
	public SimpleVector calculatePosition(double newTrueAnomaly) {
		SimpleVector newPosition;
		double distanceFromFocus, cosAscDeltaW, sinAscDeltaW;
		
    	distanceFromFocus = semimajorAxis*(1-eccentricity*eccentricity)/(1+eccentricity*Math.cos(newTrueAnomaly));
    	cosAscDeltaW = Math.cos(newTrueAnomaly + argPeriapsis);
    	sinAscDeltaW = Math.sin(newTrueAnomaly + argPeriapsis);
    	
    	newPosition = new SimpleVector();
    	newPosition.x = (float) (distanceFromFocus*(cosAscendingNode*cosAscDeltaW - sinAscendingNode*sinAscDeltaW*cosInclination));
    	newPosition.y = (float) (distanceFromFocus*sinInclination*sinAscDeltaW);
    	newPosition.z = (float) (distanceFromFocus*(sinAscendingNode*cosAscDeltaW + cosAscendingNode*sinAscDeltaW*cosInclination));

    	return newPosition;
	}
	
	/**
	 * Calculate position of object at a given true anomaly with reference to
	 * another object (not to the parent object)
	 * 
	 * @param newTrueAnomaly
	 * @param referenceObject
	 * @return SimpleVector
	 */
	public SimpleVector calculateReferencedPosition(double newTrueAnomaly,
						CelestialBody referenceObject) {
		SimpleVector newReferencedPosition;
		double distanceFromFocus, cosAscDeltaW, sinAscDeltaW;
		
    	distanceFromFocus = semimajorAxis*(1-eccentricity*eccentricity)/(1+eccentricity*Math.cos(newTrueAnomaly));
    	cosAscDeltaW = Math.cos(newTrueAnomaly + argPeriapsis);
    	sinAscDeltaW = Math.sin(newTrueAnomaly + argPeriapsis);
    	
    	SimpleVector positionCorrection;
    	
    	if (this.parentObject != null) {
    		positionCorrection = referenceObject.position.calcSub(parentObject.position);
    	} else {
    		positionCorrection = new SimpleVector(referenceObject.position);
    	}

    	newReferencedPosition = new SimpleVector();
    	newReferencedPosition.x = (float) (distanceFromFocus*(cosAscendingNode*cosAscDeltaW 
    			- sinAscendingNode*sinAscDeltaW*cosInclination) - positionCorrection.x);
    	newReferencedPosition.y = (float) (distanceFromFocus*sinInclination*sinAscDeltaW - positionCorrection.y);
    	newReferencedPosition.z = (float) (distanceFromFocus*(sinAscendingNode*cosAscDeltaW 
    			+ cosAscendingNode*sinAscDeltaW*cosInclination) - positionCorrection.z);
    	
    	return newReferencedPosition;
	}
	
	/**
	 * Calculate distance from focus at a given true anomaly
	 * 
	 * @param newTrueAnomaly
	 * @return double
	 */
	public double calculateDistanceFromFocus(double newTrueAnomaly) {
    	return semimajorAxis*(1-eccentricity*eccentricity)/(1+eccentricity*Math.cos(newTrueAnomaly));
	}
	
	/**
	 * Calculate orbital speed at the current point of the orbit 
	 * 
	 * @return SimpleVector
	 */
	public SimpleVector calculateOrbitalSpeed() {
		double dMeanAnomaly, eccentricAnomaly, dEccentricAnomaly, dTrueAnomaly, dR;
		double distanceFromFocus, sqrtMCos, cosAscDeltaW, sinAscDeltaW;
		
		SimpleVector orbitalSpeed = new SimpleVector(0, 0, 0);
		
		// The change in mean anomaly per second, since translation_w is per millisecond.
		dMeanAnomaly = 1000*translation_w;
		
		eccentricAnomaly = meanAnomaly + eccentricity*Math.sin(meanAnomaly);
		dEccentricAnomaly = dMeanAnomaly*(1 + eccentricity*Math.cos(meanAnomaly));
		// e must be below 1. At e=1 this divides by zero, and above 1 the square root is NaN.
		sqrtMCos = Math.sqrt((1 + eccentricity)/(1 - eccentricity));
		dTrueAnomaly = sqrtMCos*dEccentricAnomaly/(Math.pow(Math.cos(eccentricAnomaly/2), 2) +
				(1 + eccentricity)/(1 - eccentricity)*Math.pow(Math.sin(eccentricAnomaly/2), 2));

    	cosAscDeltaW = Math.cos(trueAnomaly + argPeriapsis);
    	sinAscDeltaW = Math.sin(trueAnomaly + argPeriapsis);
    	
    	// Uses cos(nu + argPeriapsis) where the radius formula uses cos(nu). The two agree only
    	// while argPeriapsis is 0, as loadSatelliteData sets it.
    	distanceFromFocus = semimajorAxis*(1-eccentricity*eccentricity)/(1+eccentricity*cosAscDeltaW);
    	dR = semimajorAxis*dTrueAnomaly*(1 - eccentricity*eccentricity)*eccentricity*
    				sinAscDeltaW/Math.pow(1 + eccentricity*cosAscDeltaW, 2);
    	
    	orbitalSpeed.x = (float) (distanceFromFocus*(cosAscendingNode*(-sinAscDeltaW*dTrueAnomaly) 
    						- sinAscendingNode*cosAscDeltaW*dTrueAnomaly*cosInclination)
    								+ dR*(cosAscendingNode*cosAscDeltaW - sinAscendingNode*sinAscDeltaW*cosInclination));
    								
    	orbitalSpeed.y = (float) (distanceFromFocus*sinInclination*cosAscDeltaW*dTrueAnomaly + sinInclination*dR*sinAscDeltaW);
    	
    	orbitalSpeed.z = (float) (distanceFromFocus*(sinAscendingNode*(-sinAscDeltaW*dTrueAnomaly) 
				+ cosAscendingNode*cosAscDeltaW*dTrueAnomaly*cosInclination)
					+ dR*(sinAscendingNode*cosAscDeltaW + cosAscendingNode*sinAscDeltaW*cosInclination));
    	
		// Scale to display units
		orbitalSpeed.scalarMul((float) (2e6));
		
		return orbitalSpeed;
	}
	
	/**
	 * Calculate the gravitational acceleration at a position relative to this body
	 * 
	 * @param relativePosition
	 * @return SimpleVector
	 */
	public SimpleVector calculateGravity(SimpleVector relativePosition) {
		double distance;
		double gravity;
		
		// Converts display units back to meters using the same 5e-07 scale, so gravity is in
		// m/s^2. normalize returns a new vector, so relativePosition is not changed.
		distance = relativePosition.length()/Constants.Scale;
		// Acceleration = -GMm/r^2, so (a =) -GM/r^2
		gravity = Constants.G*mass/(distance*distance);

		SimpleVector gravityVector = new SimpleVector(relativePosition.normalize());
		gravityVector.scalarMul((float)(-gravity));
		
		return gravityVector;
	}
}
