/*
 * Models a star: loadStarData reads its physical values line by line from a text stream and
 * derives gravity, luminosity, colour and magnitude. loadStarObject then uses name, radius, color
 * and position to build the jPCT scene objects, so it must run after loadStarData. Those objects
 * are the surface sphere, two overlay spheres, a light, a lens flare, an optional trajectory, five
 * corona planes in the skybox world and an atmosphere plane. Each frame, drawFlare projects the
 * star to the screen, picks which corona planes show, dims the flare by occultation, blits it and
 * records localStarSize. applyDopplerShift recolours the star and rebuilds absoluteMagnitude from
 * potentialAbsoluteMagnitude, which calculatePotentialAbsoulteMagnitude must set first.
 */
package gpaw.projects.space.spaceflight;

import android.content.Context;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Interact2D;
import com.threed.jpct.Light;
import com.threed.jpct.Object3D;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.World;
import com.threed.jpct.util.LensFlare;

import java.io.BufferedReader;
import java.io.IOException;

public class Star extends CelestialBody
{
	public LensFlare		lensFlare		= null;
	public SimpleVector	localPosition	= null;
	public double			dopplerShift	= 1;
	public int				localStarSize;
	
	private Object3D[]	starAnimation;
	private Object3D[]	starCorona;
	public Texture			textureFlare;
	
	public double			potentialAbsoluteMagnitude;
	public double			luminosity;
	public String			type;
	public String			description;
	
	/** Planets orbiting this star */
	public Planet[]			planets;
	public int				nplanets;
	
	public Light			lightSource;	
		
	public Star(){
		this.objectType = Constants.OBJ_STAR;
	}
	
	
	/**
	 * Reads lines in a fixed order: name, type, mass in solar masses, radius in solar radii,
	 * surface temperature, rotation period, semimajor axis, eccentricity, translation period and
	 * planet count. An IOException only prints its message and leaves the later fields unset. A
	 * non-numeric line throws NumberFormatException, which is not caught here.
	 */
	public void loadStarData(BufferedReader input, CelestialBody barycentrum){
		try{
			//Loads and parses the data
			name = new String(input.readLine());
			// Spaces and hyphens become underscores and apostrophes are dropped, so "Alpha
			// Centauri A" becomes "Alpha_Centauri_A".
			nameWithReplacedCharacters = name.replace(" ","_").replace("-","_").replace("'","");
			// Prefix names beginning with a digit
			if (nameWithReplacedCharacters.startsWith("1") ||
					nameWithReplacedCharacters.startsWith("2") ||
					nameWithReplacedCharacters.startsWith("3") ||
					nameWithReplacedCharacters.startsWith("4") ||
					nameWithReplacedCharacters.startsWith("5") ||
					nameWithReplacedCharacters.startsWith("6") ||
					nameWithReplacedCharacters.startsWith("7") ||
					nameWithReplacedCharacters.startsWith("8") ||
					nameWithReplacedCharacters.startsWith("9") )
			{
				// A name starting with a digit from 1 to 9 gets an "n" prefix, so "61 Cygni A"
				// becomes "n61_Cygni_A".
				nameWithReplacedCharacters = "n" + nameWithReplacedCharacters;
			}
			System.out.println(this.name);
			this.type = input.readLine();
			this.mass = Double.valueOf(input.readLine()) * Constants.Msun;
			this.radius = Double.valueOf(input.readLine()) * Constants.Rsun * Constants.Scale;
			// The radius is divided by Scale to undo the scene scaling, so G·M/r² is taken in
			// unscaled units.
			this.surfaceGravity = Constants.G * mass / Math.pow((radius / Constants.Scale), 2);

				
			//Calculate properties from data 			
			this.surfaceTemperature = Double.valueOf(input.readLine());
			this.color = Utils.getStarColor(surfaceTemperature, 1);
			// Luminosity relative to the Sun, from the radius and temperature in solar units, so a
			// Sun-like star gives 1.0 and magnitude 4.83.
			this.luminosity =  Math.pow(radius / (Constants.Rsun * Constants.Scale), 2) * Math.pow(surfaceTemperature / Constants.Tsun, 4);
			// Example: a radius of 2 solar radii at solar temperature gives luminosity 4, so the
			// magnitude is 4.83 − 2.5·0.602 ≈ 3.32.
			this.absoluteMagnitude = Constants.AbsoluteMagnitudeSun - 2.5 * Math.log10(luminosity);
			
			this.rotationPeriod = Double.valueOf(input.readLine());

			this.semimajorAxis = Double.valueOf(input.readLine()) * Constants.Scale;
			this.eccentricity = Double.valueOf(input.readLine());
			this.translationPeriod = Double.valueOf(input.readLine());
			
			this.nplanets = Integer.valueOf(input.readLine());
			
			// The star's own frame is fixed here, with no tilt and a +Y spin axis. Its orbit is
			// taken around the given barycentrum.
			this.axialTilt = 0;
			this.longAscendingNode = 0;
			this.rotationAxis = new SimpleVector(0,1,0);
			this.parentObject = barycentrum;
			setRotationW(this.rotationPeriod);
			setTranslationW(this.translationPeriod);	
		}
		catch (IOException e){
			System.out.println(e.getMessage());
		}
	}
	
	public void loadStarObject(Context _context, World world, World worldSkybox){
		//Creates the light source
		lightSource = new Light(world);
		// The light is switched off only for this one named star.
		if (name.equals("Gliese 667 B")){
			lightSource.disable();
		}

		object = new Object3D( ProgramManager.objectSphere );
		object.setScale((float) radius);

		object.setTexture("star_surface");
		object.setLighting(Object3D.LIGHTING_NO_LIGHTS);
		object.setAdditionalColor(color);
		
		object.strip();
		object.setCollisionMode(Object3D.COLLISION_CHECK_NONE);
		// The position is initialised from the current time before the light is placed, so the
		// light sits where the star is now.
		initPosition(System.currentTimeMillis());

		// Place the light at the center of the star 
		lightSource.setPosition(position);

		lightSource.setIntensity(color.getRed(), color.getGreen(), color.getBlue());
		object.setTransparency(-1);

		object.build();
		textureFlare = ProgramManager.textureFlare;
		world.addObject(object);
		
		//Creates the star animation
		int i = 0;
		// Two overlay spheres are scaled 1.001 and 1.002 times the star sphere (1 + (i+1)/1000)
		// and turned ±90° about Z. They are children of object, so they follow it, and drawFlare
		// spins them in opposite directions.
		starAnimation = new Object3D[2];
		for (i = 0; i < 2; i++){
			starAnimation[i] = new Object3D(ProgramManager.objectSphere);
			starAnimation[i].setTexture("star_surface");
			starAnimation[i].setTransparency( 1 );
			starAnimation[i].setLighting(Object3D.LIGHTING_NO_LIGHTS);
			starAnimation[i].setAdditionalColor(color);
				
			starAnimation[i].strip();
			
			starAnimation[i].setCollisionMode(Object3D.COLLISION_CHECK_NONE);
			world.addObject(starAnimation[i]);
			
			object.addChild(starAnimation[i]);
			
			starAnimation[i].scale(1f + (i+1) / 1000f);
			
			if (i==0){
				starAnimation[i].rotateZ((float) Math.PI / 2);
			}
			else
				starAnimation[i].rotateZ(-(float) Math.PI / 2);
		}
		// Create the lens flare
		lensFlare = new LensFlare(position, "lens1", "lens2", "lens3", "lens4");
		lensFlare.setHiding(false);
		lensFlare.setGlobalScale(1f);
		
		//Creates the trajectory for the star
		if (this.semimajorAxis > 0){
			trajectory = new Trajectory();
			trajectory.init(this, this.parentObject, new RGBColor(150, 255, 255), 120);			
			trajectory.loadToWorld(world);
		}
		 
		//Creates star's corona
		starCorona = new Object3D[5];
		for ( int w = 0; w<5; w++){
			starCorona[w] = new Object3D(ProgramManager.objectPlane);
			starCorona[w].setTexture("star_corona");
			starCorona[w].setTransparencyMode(Object3D.TRANSPARENCY_MODE_ADD);
			starCorona[w].setTransparency(1);
			starCorona[w].setAdditionalColor(color);
			starCorona[w].setCollisionMode(Object3D.COLLISION_CHECK_NONE);
			starCorona[w].setLighting(Object3D.LIGHTING_NO_LIGHTS);
			starCorona[w].setCulling(false);

			starCorona[w].strip();
			starCorona[w].build();
			worldSkybox.addObject(starCorona[w]);
			object.addChild(starCorona[w]);		
			starCorona[w].scale(2.9f);
		}
		
		starCorona[0].rotateX((float)Math.PI/2);
		starCorona[0].rotateY((float)Math.PI/3);
		starCorona[1].rotateX((float)Math.PI/2);
		starCorona[2].rotateX((float)Math.PI/2);
		starCorona[2].rotateY((float)Math.PI/1.5f);
		starCorona[3].rotateY((float)Math.PI/2);	
		
		// The atmosphere plane is 1.1 times the star radius and is drawn additively. Unlike the
		// corona planes, it is not made a child of object.
		atmosphere =  new Object3D(ProgramManager.objectPlane);
		atmosphere.setScale((float)(this.radius * 1.1));
		atmosphere.setTexture("atmosphere");
		atmosphere.setTransparency(255);
		atmosphere.setAdditionalColor(this.color);
		atmosphere.setCollisionMode(Object3D.COLLISION_CHECK_NONE);
		atmosphere.setLighting(Object3D.LIGHTING_NO_LIGHTS);
		atmosphere.setTransparencyMode(Object3D.TRANSPARENCY_MODE_ADD);
		atmosphere.setCulling(false);

		atmosphere.strip();
		atmosphere.build();
		
		atmosphere.rotateX((float) Math.PI / 2);
		this.hasAtmosphere = true;
		
		world.addObject(atmosphere);
	}
	
	
	/** Draws the starflare of the star
	 * @param fb Current FrameBuffer
	 * @param cam Current SpaceCamera
	 * @param eclipsingObj Body that may occult the star
	 * @param world World used for the lens flare update
	 */
	public void drawFlare(FrameBuffer fb, SpaceCamera cam, CelestialBody eclipsingObj, World world){

		// When this returns null, nothing is drawn and localStarSize keeps its old value.
		SimpleVector pos = Interact2D.projectCenter3D2D(fb, object);
		if(pos!=null){
			
			//Using area outside of screen as margin
			double wm = fb.getWidth() / 10;
			double hm = fb.getHeight() / 10;
	
			if (pos.x > -wm && pos.y > -hm && pos.x < fb.getWidth() + wm && pos.y < fb.getHeight() + hm){
				
				updateCoronaVisibility(cam);
				
				// Calculate the extent of occultation due to eclipsing object
				double eclipseOccultation = getOccultationPercentage(fb, cam.camera, eclipsingObj);
				// For a moon, the occultation by the planet it orbits is also checked, and the
				// larger of the two values is kept.
				if (eclipsingObj.objectType == Constants.OBJ_SATELLITE){
					// for a moon also occultation by parent
					double occultationParentCand = getOccultationPercentage(fb, cam.camera, eclipsingObj.parentObject);
					eclipseOccultation = Math.max(eclipseOccultation, occultationParentCand);
				}
				
				// At full occultation (1) the whole flare step is skipped.
				if (eclipseOccultation < 1.f){

				
					// Basic stellar parameters for flare calculation
					double apparentRadius = getApparentRadius(fb, cam.camera);
					double starDistance = cam.camera.getPosition().distance( this.referencedPosition );
					// Distance modulus with the distance in parsecs: at ten parsecs apparent
					// equals absolute magnitude.
					apparentMagnitude = this.absoluteMagnitude - 5*(1 - Math.log10(starDistance/(Constants.parsec*Constants.Scale)));
					// x is the cube of the ratio between the star's apparent magnitude and the
					// Sun's. A star as bright as the Sun gives x = 1 and a flare radius of 0.8 ×
					// screen height.
					double x =  apparentMagnitude / Constants.ApparentMagnitudeSun;
					x *= x * x;
					double flareRadius = 0.8 * fb.getHeight() * x;
	
					double flareVar = Utils.variableMagnitude(3000, 0.065);
					
					flareRadius *= 1 + flareVar;
					
					
					// The flare radius is floored at 12 times the star's on-screen disk radius.
					if(flareRadius < apparentRadius * 12){
						flareRadius = apparentRadius * 12;
					}
	
					double flareOpacity;
					
					// Example: occultation 0.25 gives 50·(1−0.5) = 25. A targeted star whose
					// apparent radius is a tenth of the screen height gives 20·(1−√0.25) = 10.
					if (eclipseOccultation > 0.f){
						// Eclipse is in effect, decrease flare opacity depends on eclipse extent
						flareOpacity =  50 * (1 - Math.sqrt(eclipseOccultation));
					} else if (cam.target == this){
						// Eclipse is not in effect, star is the camera target
						flareOpacity = 20 * (1 - Math.sqrt(Math.min(2.5 * apparentRadius / fb.getHeight(), 1)));
					} else{
						// Flare always fully visible when not at center of view
						flareOpacity = 100;
					}
				
					// Below opacity 20 the overlay spheres are shown and turned by ±0.06/fps rad
					// per frame, which is about 0.06 rad per second.
					if(flareOpacity < 20){
						starAnimation[0].setTransparency(3);
						starAnimation[0].rotateY((float)(- 0.060000000000000005 / ProgramManager.fps ));
						starAnimation[1].setTransparency(3);
						starAnimation[1].rotateY((float)(0.060000000000000005 / ProgramManager.fps ));

						
					}
					
					// The flare is 2r wide and r tall, centred on the projected point. This first
					// blit is non-additive, and the second blit below is additive.
					if (flareOpacity > 0){
						fb.blit(textureFlare, 0, 0, (int)(pos.x - flareRadius), (int)(pos.y - flareRadius/2), 
								textureFlare.getWidth(), textureFlare.getHeight(), (int) (2 * flareRadius),  (int) (flareRadius), (int)flareOpacity, false, this.color);
					}
					
					fb.blit(textureFlare, 0, 0, (int)(pos.x - flareRadius), (int)(pos.y - flareRadius/2), 
							textureFlare.getWidth(), textureFlare.getHeight(), (int) (2 * flareRadius),  (int) (flareRadius), (int)flareOpacity, true, this.color);
					
					// The lens flare is skipped while the camera is targeting this star.
					if (cam.target != this) {
						lensFlare.setGlobalScale((float)(5 * x));
						lensFlare.setTransparency((int)flareOpacity);
						lensFlare.setLightPosition(referencedPosition);
						lensFlare.update(fb, world);
						lensFlare.render(fb);
					}
					
					// Save the apparent star size for 2D rendering
					
					flareRadius = flareRadius * (1 - flareVar);
					// Above opacity 10 the size is flareRadius/8. Otherwise it blends toward
					// apparentRadius as opacity falls, so opacity 0 gives exactly apparentRadius.
					if (flareOpacity>10){
						localStarSize = (int)flareRadius / 8;
					}
					else{
						localStarSize = (int)(  ((10 - flareOpacity) * apparentRadius + (flareOpacity * flareRadius / 8))/10);
					}
				}
			}
		}
	}

	
	/** Determines which corona textures should be visible based on the current camera position
	 * @param cam Current SpaceCamera
	 */
	public void updateCoronaVisibility(SpaceCamera cam){
		// Altitude is in radians. Between 3° and 87° both corona sets are visible; near the pole
		// only planes 3–4 show, and near the equator only planes 0–2 show.
		double altitude = Math.abs(cam.angle_alt);
		
		// 87 degrees
		boolean corVis0 = (altitude < 1.5184364492350668);
		starCorona[0].setVisibility(corVis0);
		starCorona[1].setVisibility(corVis0);
		starCorona[2].setVisibility(corVis0);
		
		// 3 degrees
		boolean corVis1 = (altitude > 0.05235987755982988);
		
		starCorona[3].setVisibility(corVis1);
		starCorona[4].setVisibility(corVis1);	
	}
	
	/**
	 * Apply Doppler effect to black body colour for a star correspoonding to surface temperature
	 */
	public void applyDopplerShift( double _dopplerShift ){
		
		//Doppler-shifted peak emission value
		double fpeak = this.surfaceTemperature * 0.10352 * _dopplerShift;				
		
		
		//Color estimation according to Planck Law
		
		// Red
		double red = 0;
		if (fpeak < 650){
			red = 255;
		} else if (fpeak < 1000){
			red = 255 - 70 * (fpeak - 650)/350f;
		} else if (fpeak < 5000){
			red = 185 - 40 * (fpeak - 1000)/4000f;
		} else{
			red = 144;
		}

		
		// Blue
		double blue = 0;
				
		if (fpeak > 650){ 
			blue = 255;
		}
		else if (fpeak > 525){ // Ranges to 220
			blue = 255 - 35*(650-fpeak)/ 125;
		}
		else if (fpeak > 400) { // Ranges to 145
			blue = 220 - 75*(525-fpeak)/ 125;
		}
		else if (fpeak > 200) { // Ranges to 110
			blue = 145 - 35*(400-fpeak)/ 200;
		}
		else {
			blue = 110 * fpeak / 200; 
		}

		// Green
		double green = 0;
		
		if (fpeak < 650){
			if (fpeak > 500){ // Ranges to 235
				green = 250 - 15*(650-fpeak)/ 150;
			} else if (fpeak > 400){ // Ranges to 200
				green = 235 - 35*(500-fpeak)/ 100;
			} else if (fpeak > 200){ // Ranges to 200
				green = 200;
			} else { // Ranges to 80
				green = 80 + 120 * fpeak / 200;
			}
		}
		else if (fpeak < 1000){
			green = 250 - 50 *(fpeak-650)/ 350;
		} else if (fpeak < 10700){
			green = 200 - 35*(fpeak-1000)/ 4000;
		}
		else {
			green = 115;
		}
		
		// The existing color object is mutated in place, not replaced.
		this.color.setTo((int)red, (int)green, (int)blue, 255);
		
		double magnitudeCorrection = calculateMagnitudeCorrection(fpeak);
		// If calculatePotentialAbsoulteMagnitude has not run, potentialAbsoluteMagnitude is still
		// 0 and the result is just the correction.
		this.absoluteMagnitude = this.potentialAbsoluteMagnitude + magnitudeCorrection;
	}
	
	public void calculatePotentialAbsoulteMagnitude(){
		double fpeak = this.surfaceTemperature * 0.10352;
		double magnitudeCorrection = calculateMagnitudeCorrection(fpeak);
		// The correction at the unshifted fpeak is subtracted here, so applyDopplerShift(1)
		// restores the magnitude computed in loadStarData.
		this.potentialAbsoluteMagnitude = Constants.AbsoluteMagnitudeSun - 2.5 * Math.log10(this.luminosity) - magnitudeCorrection;
	}
	
	/**
	 * Returns 0 at fpeak 600 and grows as (df/200)² up to 1 at 400 and 800. Outside that band it
	 * grows linearly on both sides and is continuous at the joins. Examples: fpeak 1800 gives 1 +
	 * 1000·6/10000 = 1.6, and fpeak 300 gives 1 − (−100/400)·6 = 2.5.
	 */
	public double calculateMagnitudeCorrection(double fpeak){
		double correctionRange = 6.0f;
		double df = fpeak-600;
		double magnitudeCorrection;
		
		if (Math.abs(df/200) < 1.0){
			magnitudeCorrection = (df/200);
			magnitudeCorrection *= magnitudeCorrection;
		} else {
			if (df > 0){
				magnitudeCorrection = 1.0 + (df - 200) * correctionRange / 10000;
			}
			else{
				magnitudeCorrection = 1.0 - ( (200 + df) / 400) * correctionRange;	
			}
		}
		return magnitudeCorrection;
	}
}
