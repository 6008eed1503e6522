package gpaw.projects.space.spaceflight;

import android.content.Context;

import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Interact2D;
import com.threed.jpct.Loader;
import com.threed.jpct.Object3D;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;
import com.threed.jpct.util.MemoryHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/*
 * This class handles the whole solarsystem.
 * It initializes all the planets and their moons by loading data from file.
 * It draws the sky box, the horizon planet and moon sprites into each video frame.
 */
public class SolarSystem {

	public String name;
	public int nstars;
	public int nplanets;
	public int nasteroids;
	public double galacticPlaneInclination;
	public double galacticCoreRightAscension;
	public double galacticCoreDeclination;
	public Star stars[];
	public Planet planets[];
	public Asteroid asteroids[];
	
	CelestialBody barycenter = null;
	CelestialBody reference = null;
	CelestialBody oldReference = null;
	CelestialBody newCameraTarget = null;
	
	Object3D horizonSphere = null;
	Object3D directionArrow = null;
	
	public boolean hidePlanetOrbits = false;
	
    public SpaceCamera spaceCamera = null;    
    public World world = null;
	public World worldSkybox = null;
	public World worldHUD = null;
    private Camera camera = null;
    
    Object3D objectSkybox = null;
    
    int skyboxIllumination = 255;
    
    float offsetX_horizon;
    float offsetY_horizon;
    float offsetZ_horizon;
    float angleCorrectionX_horizon;
    float angleCorrectionY_horizon;
    
    float offsetX_arrow;
    float offsetY_arrow;
    float offsetZ_arrow;
    float angleCorrectionX_arrow;
    float angleCorrectionY_arrow;

    
	public SolarSystem(){}

	public void init(Context context, String filename){
		double max_distance = 0.0f;
	    
	    camera = new Camera();
		camera.setFOV(camera.convertDEGAngleIntoFOV(Constants.FOV));

	    offsetZ_horizon = 20f;
	    // The horizon sphere sits 20 units ahead of the camera, pushed right by 75% and up by 45%
	    // of the half field of view, so it lands near the upper right of the screen rather than
	    // the centre.
	    offsetX_horizon = (float)Math.tan((camera.getFOV()/2f)*0.75)*(offsetZ_horizon);
	    offsetY_horizon = (float)Math.tan((camera.getYFOV()/2f)*0.45)*(offsetZ_horizon);
	    // The angle corrections turn the sphere back toward the eye by the same angle it was
	    // shifted off-axis, so its face stays square to the viewer; atan(offset/20) matches each
	    // offset.
	    angleCorrectionX_horizon = (float)Math.atan(offsetX_horizon/offsetZ_horizon);
	    angleCorrectionY_horizon = -1f*(float)Math.atan(offsetY_horizon/offsetZ_horizon);
	    
	    offsetZ_arrow = offsetZ_horizon;
	    offsetX_arrow = offsetX_horizon;
	    // The arrow shares the horizon's depth and sideways offset but sits lower, at 60% of the
	    // horizon's height; it is placed on the opposite side later by subtracting the side
	    // offset.
	    offsetY_arrow = offsetY_horizon*0.6f;
	    angleCorrectionX_arrow = -1f*(float)Math.atan(offsetX_arrow/offsetZ_arrow);
	    angleCorrectionY_arrow = -1f*(float)Math.atan(offsetY_arrow/offsetZ_arrow);
	    
		// Three worlds share one camera: the skybox world is drawn first, the main world over it,
		// and the HUD world last after a depth-buffer clear, so the draw order in draw() depends
		// on this split.
		worldSkybox = new World();	    
	    worldSkybox.setAmbientLight(255, 255, 255);
	    worldSkybox.setCameraTo(camera);
	    
	    worldHUD = new World();
	    worldHUD.setAmbientLight(255, 255, 255);
	    worldHUD.setCameraTo(camera);
	    
	    world = new World();
	    world.setAmbientLight(20, 20, 20);
	    world.setCameraTo(camera);
	    
		/*
		 *  Create the central barycenter, with zero mass, size and dimensions
		 *  This object is important to place things in their correct position
		 */
	    barycenter = new CelestialBody();
	    // Object type -1 marks the barycenter; elsewhere 0 is a star, 1 a planet, 2 a satellite
	    // and -2 the spaceship, and reference selection, picking and orbit display all branch on
	    // these codes.
	    barycenter.objectType = Constants.OBJ_BARYCENTER;
	    barycenter.position = new SimpleVector(0.f, 0.f, 0.f);
	    barycenter.referencedPosition = new SimpleVector(barycenter.position);
 	    barycenter.object = Object3D.createDummyObj();			    	   		    	
 	    barycenter.object.translate(barycenter.position);
   		// Distances in the scene are metres times 5e-07, the same factor divided out when printing
   		// distances and radii.
   		barycenter.radius = 5e-07;
   		barycenter.axialTilt = 0.0f;
   		barycenter.axialTiltOrientation = 0.0f;
   		barycenter.semimajorAxis = 0.0f;
   		barycenter.mass = 0.0f;
   		this.reference = barycenter;   		
   		world.addObject(barycenter.object);
   		
   	    // Create the horizon sphere and the direction arrow
   	    horizonSphere = Loader.load3DS(context.getResources().openRawResource(R.raw.sphere_inside_size1),1)[0];
   	    horizonSphere.setTexture("horizon");
   	    horizonSphere.setLighting(1);
   	    horizonSphere.setAdditionalColor(RGBColor.WHITE);
   	    horizonSphere.setCollisionMode(Object3D.COLLISION_CHECK_NONE);   	    
   	    worldHUD.addObject(horizonSphere);
   	    
   	    directionArrow = Loader.load3DS(context.getResources().openRawResource(R.raw.arrow_y),2)[0];
   	    directionArrow.calcTextureWrapSpherical();
   	    directionArrow.setTexture("gradient");
   	    directionArrow.setCollisionMode(Object3D.COLLISION_CHECK_NONE);
   	    worldHUD.addObject(directionArrow);
   		
		// Open the filename and load the associated information
		int rID = context.getResources().getIdentifier("gpaw.projects.space.spaceflight:raw/"+filename, null, null);
		InputStream inputFile = context.getResources().openRawResource(rID);
		InputStreamReader inputreader = new InputStreamReader(inputFile);
		BufferedReader buffreader = new BufferedReader(inputreader);		
		String line;
		
		try {		
			// Read the name of the star system
			name = buffreader.readLine();
			
			System.out.println("Loading " + name);
			
			// Change the name of the barycenter
			barycenter.name = new String("Barycenter " + name);
			
			// Read inclination of the galactic plane and the right ascension and declination of the galactic core
			galacticPlaneInclination = Double.valueOf(buffreader.readLine());
			galacticCoreRightAscension = Double.valueOf(buffreader.readLine());
			galacticCoreDeclination = Double.valueOf(buffreader.readLine());
			
	        // Calculate the local star coordinates including parallax correction based on the star position
	        if(ProgramManager.selectedStarSystem >= 0){
	        	ProgramManager.universe.calculateLocalStarPositions(galacticPlaneInclination, 
	        														 galacticCoreDeclination,
	        														 galacticCoreRightAscension);        	
	        }
			
			// Read number of stars, then initialize array of stars and load the information from file
			line = buffreader.readLine();
			nstars = Integer.valueOf(line);
			System.out.println(nstars);
			stars = new Star[nstars];
			int planetIndex = 0;
			for(int s=0; s<nstars; s++){
				stars[s] = new Star();
				stars[s].objectIndex = s;
				stars[s].meanAnomaly1970 = 0.0f;
				// With s starting at 0 the first star gets argument of periapsis -PI and the
				// second 0, placing two stars on opposite sides of the barycenter.
				stars[s].argPeriapsis = Math.PI*(s-1);
				
				stars[s].loadStarData(buffreader, barycenter);
				
				stars[s].loadStarObject(context, world, worldSkybox);

				// The barycenter mass is the sum of its stars, which the Hill sphere calculation
				// below relies on, so it must be complete before that loop.
				barycenter.mass += stars[s].mass;
				
				if(stars[s].position.distance(barycenter.position) > max_distance) max_distance = stars[s].position.distance(barycenter.position);

				stars[s].planets = new Planet[stars[s].nplanets];
				for(int p=0; p<stars[s].nplanets; p++){
					stars[s].planets[p] = new Planet();				
					// planetIndex numbers planets across all stars and then the barycenter planets
					// in one sequence; getObject and getPlanet walk the arrays in this same order
					// to map an index back to a planet.
					stars[s].planets[p].objectIndex = planetIndex;
					stars[s].planets[p].loadPlanetData(buffreader, stars[s]);
					stars[s].planets[p].loadPlanetObject(context, world);

					if(stars[s].planets[p].position.distance(barycenter.position) > max_distance) max_distance = stars[s].planets[p].position.distance(barycenter.position);
					
					stars[s].planets[p].calculateAbsoluteMagnitude(stars[s]);
					for(int m=0; m<stars[s].planets[p].nsatellites; m++){
						stars[s].planets[p].satellites[m].calculateAbsoluteMagnitude(stars[s]);
					}

					planetIndex++;
				}				
			}
			
			// Read number of planets orbiting the barycenter, then initialize array of planets and load the information from file
			line = buffreader.readLine();
			nplanets = Integer.valueOf(line);			
			this.planets = new Planet[nplanets];
			for(int p=0; p<nplanets; p++){
				planets[p] = new Planet();
				planets[p].objectIndex = planetIndex;
				planets[p].loadPlanetData(buffreader, barycenter);
								
				planets[p].loadPlanetObject(context, world);

				if(planets[p].position.distance(barycenter.position) > max_distance) max_distance = planets[p].position.distance(barycenter.position);
				
				// Planets orbiting the barycenter take their brightness from the first star, so at
				// least one star must be loaded.
				planets[p].calculateAbsoluteMagnitude(stars[0]);
				for(int m=0; m<planets[p].nsatellites; m++){
					planets[p].satellites[m].calculateAbsoluteMagnitude(stars[0]);
				}
				
				planetIndex++;
			}
			
			
			// A lone star gets a Hill radius of 0, and the barycenter gets a fixed 1.496E07 scene
			// units (about 3e13 m at the 5e-07 scale); the spaceship parent search compares
			// against these values.
			if(nstars>1){
				for(int s=0; s<nstars; s++)		// Calculate the Hill Sphere radius for each star
					stars[s].hillSphereRadius = Utils.calculateRealHillSphere(barycenter, stars[s]);				
			}else{
				stars[0].hillSphereRadius = 0.0;
			}
			barycenter.hillSphereRadius = 1.496E07;			
			
			buffreader.close();
			inputreader.close();
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}	

		// Load the information for asteroids on an asteroids file, if one exists
		String systemName = filename.substring(7);	// Remove the first 7 characters
		rID = context.getResources().getIdentifier("gpaw.projects.space.spaceflight:raw/"+"asteroids_"+systemName, null, null);
		// getIdentifier returns 0 when no asteroid file exists, and that case leaves the system
		// with no asteroids.
		if (rID != 0) {
			inputFile = context.getResources().openRawResource(rID);
			InputStreamReader inputreader2 = new InputStreamReader(inputFile);
			buffreader = new BufferedReader(inputreader2);
			
			try {
				line = buffreader.readLine();
				nasteroids = Integer.valueOf(line);			
				
				asteroids = new Asteroid[nasteroids];
				
				int asteroidIndex = 0;
				for(int a=0; a<nasteroids; a++){
					asteroids[a] = new Asteroid();				
					asteroids[a].objectIndex = asteroidIndex;
					asteroids[a].loadAsteroidData(buffreader, barycenter);
					
					asteroids[a].loadAsteroidObject(context, world);
					
					asteroidIndex++;				
				}
				buffreader.close();
			}catch (IOException e) {
				System.out.println(e.getMessage());
			}
		}else{		
			nasteroids = 0;
		}
		
		// Create sphere for the skybox
	    System.out.println("Loading Milky Way skybox");
	    
	    objectSkybox = Loader.load3DS(context.getResources().openRawResource(R.raw.sphere_inside), 1)[0];
	    // The skybox is scaled far beyond every orbit so no scene object falls outside it.
	    objectSkybox.setScale(1e10f);
	    objectSkybox.setTexture("milky_way");
	    objectSkybox.clearTranslation();
	    objectSkybox.translate(new SimpleVector(0f, 0f, 0f));
	    // The rotations apply in this order: a quarter turn about Y, then the negated galactic
	    // inclination, declination and right ascension, all converted from degrees; reordering
	    // them changes the final orientation of the Milky Way texture.
	    objectSkybox.rotateY(1.5707964F);
	    objectSkybox.rotateZ((float)(-galacticPlaneInclination*Math.PI/180.0));
	    objectSkybox.rotateX((float)(-galacticCoreDeclination*Math.PI/180.0));
	    objectSkybox.rotateY((float)(-galacticCoreRightAscension*Math.PI/180.0));
	    objectSkybox.setLighting(1);
	    objectSkybox.strip();
	    objectSkybox.build();
	    worldSkybox.addObject(objectSkybox);    
		
        // Create the Space Camera and put it in an initial orbital position
	    spaceCamera = new SpaceCamera();
        // With no body away from the centre, the camera starts at twice four star radii instead of
        // at zero distance.
        if (max_distance == 0.0f) max_distance = stars[0].radius*4.0f;
		if(nstars > 1){
			// A multiple-star system is framed from the barycenter and a single star from the star
			// itself; 7.48E06 is passed as the camera limit, the same distance at which free
			// flight is ended.
			spaceCamera.init(camera, barycenter, 2*max_distance, 7.48E06);
		}else{		
			spaceCamera.init(camera, stars[0], 2*max_distance, 7.48E06);
		}
        
        Loader.clearCache();
        MemoryHelper.compact();
        // On entry from the star map, the spaceship launches when this is its origin system and
        // plans arrival when it is the destination.
        if(ProgramManager.starmapLoaded){
			if(ProgramManager.universe.targetStarIndex == ProgramManager.spaceship.originStarIndex){
				ProgramManager.spaceship.launchSpaceship();
			}else if(ProgramManager.universe.targetStarIndex == ProgramManager.spaceship.destinationStarIndex){	
				ProgramManager.spaceship.generateArrivalTrajectories();				
			}        	
        }
	}
	
	public void updateAtmospheres(){
		/*
		 * Update the atmosphere objects
		 */
		for(int s=0; s<nstars; s++){
			stars[s].updateAtmosphere(spaceCamera);

			for(int p=0; p<stars[s].nplanets; p++){
				stars[s].planets[p].updateAtmosphere(spaceCamera);

				for(int m=0; m<stars[s].planets[p].nsatellites; m++){
					stars[s].planets[p].satellites[m].updateAtmosphere(spaceCamera);
				}
			}
		}
		
		for(int p=0; p<nplanets; p++){
			planets[p].updateAtmosphere(spaceCamera);

			for(int m=0; m<planets[p].nsatellites; m++){
				planets[p].satellites[m].updateAtmosphere(spaceCamera);				    			
			}
		}	
	}
	
	public void updatePlanetPositions(long newTime){
		
		// Update the position of the barycenter
		barycenter.referencedPosition = barycenter.position.calcSub(reference.position);
		
	    // Calculate the new positions of planets
		for(int s=0; s<nstars; s++){
			stars[s].updatePosition(newTime, reference);
			stars[s].lightSource.setPosition(stars[s].referencedPosition);	
			// Only stars with an orbit, meaning a positive semimajor axis, have a tail to update.
			if(stars[s].semimajorAxis>0) stars[s].updateTail(reference);
			for(int p=0; p<stars[s].nplanets; p++){
				stars[s].planets[p].updatePosition(newTime, reference);
				if(stars[s].planets[p].trajectory.isVisible) 
					stars[s].planets[p].updateTail(reference);
				// Hidden, unselected satellites are left at their old positions to save work, so
				// their positions are stale until they become visible or selected.
				for(int m=0; m<stars[s].planets[p].nsatellites; m++){
					// Only update the position of the visible satellites and the selected satellite, not all of them
					if(stars[s].planets[p].satellites[m].isVisible || stars[s].planets[p].satellites[m].isSelected){						
						stars[s].planets[p].satellites[m].updatePosition(newTime, reference);					
						if(stars[s].planets[p].satellites[m].trajectory.isVisible) 
							stars[s].planets[p].satellites[m].updateTail(reference);
					}
				}
			}
		}		

		for(int p=0; p<nplanets; p++){		
			planets[p].updatePosition(newTime, reference);
			if(planets[p].trajectory.isVisible)
				planets[p].updateTail(reference);
			for(int m=0; m<planets[p].nsatellites; m++){
				if(planets[p].satellites[m].isVisible || planets[p].satellites[m].isSelected){
					planets[p].satellites[m].updatePosition(newTime, reference);
					if(planets[p].satellites[m].trajectory.isVisible)
						planets[p].satellites[m].updateTail(reference);
				}
			}
		}

		// Update the position of asteroids (even if not visible)
		for(int a=0; a<nasteroids; a++){
			asteroids[a].updatePosition(newTime, reference);			
		}
	}
	
	public void drawNames(FrameBuffer fb){		
		// Write the names of stars and planets (if any) for drawing on front layer
		for(int s=0; s<nstars; s++){
			if(!stars[s].isEclipsed){
				stars[s].drawName(fb, spaceCamera, ProgramManager.font);
			}			
		
			for(int p=0; p<stars[s].nplanets; p++){
				if(!stars[s].planets[p].isEclipsed){
					stars[s].planets[p].drawName(fb, spaceCamera, ProgramManager.font);
				}
				
				for(int m=0; m<stars[s].planets[p].nsatellites; m++){
					if(!stars[s].planets[p].satellites[m].isEclipsed && stars[s].planets[p].satellites[m].isVisible){
						stars[s].planets[p].satellites[m].drawName(fb, spaceCamera, ProgramManager.font);
					}
				}
			}
		}
		
		for(int p=0; p<nplanets; p++){
			if(!planets[p].isEclipsed){
				planets[p].drawName(fb, spaceCamera, ProgramManager.font);
			}
						
			for(int m=0; m<planets[p].nsatellites; m++){
				if(!planets[p].satellites[m].isEclipsed && planets[p].satellites[m].isVisible){
					planets[p].satellites[m].drawName(fb, spaceCamera, ProgramManager.font);
				}
			}
		}
	}
	
	public void drawPlanetSprites(FrameBuffer fb, SpaceCamera spaceCamera){
		
	    // targetObject and parentObject are computed here but the sprite loops below do not use
	    // them.
	    CelestialBody targetObject = spaceCamera.target;	    
	    CelestialBody parentObject = null;
	    // Satellite and spaceship targets have a parent to look up; types -2 and 2 are checked
	    // together.
	    if(targetObject.objectType == Constants.OBJ_SPACESHIP || targetObject.objectType == Constants.OBJ_SATELLITE){
	    	parentObject = spaceCamera.target.parentObject;
	    }	    
	    
	    // Draw sprites for the planets of each star and of the barycenter
	    for(int s=0; s<nstars; s++){	
		    for(int p=0; p<stars[s].nplanets; p++){
				if(!stars[s].planets[p].isEclipsed){
					stars[s].planets[p].drawSprite(fb, spaceCamera.camera);	
				}
			}
		}
	   
		for(int p=0; p<nplanets; p++){
			if(!planets[p].isEclipsed){
				planets[p].drawSprite(fb, spaceCamera.camera);
			}
		}
	}
	
	public void drawSatelliteSprites(FrameBuffer fb, Planet targetPlanet){
		// Draw sprites for the satellites of the targetPlanet
		for(int m=0; m<targetPlanet.nsatellites; m++){
	    	if(!targetPlanet.satellites[m].isEclipsed){
	    		targetPlanet.satellites[m].drawSprite(fb, spaceCamera.camera);
	    	}
		}		
	}
	
	public void hidePlanetOrbits(){
		// Transparency 0 together with isVisible false is how an orbit is hidden; tails are then
		// skipped in updatePlanetPositions.
		hidePlanetOrbits = true;
		for(int s=0; s<nstars; s++){
			// Only orbiting stars have a trajectory to toggle.
			if(stars[s].semimajorAxis>0){
				stars[s].trajectory.setTransparency(0);
				stars[s].trajectory.isVisible = false;
			}
			
			for(int p=0; p<stars[s].nplanets; p++){
				stars[s].planets[p].trajectory.setTransparency(0);
				stars[s].planets[p].trajectory.isVisible = false;
			}
		}
		
		for(int p=0; p<nplanets; p++){
			planets[p].trajectory.setTransparency(0);
			planets[p].trajectory.isVisible = false;
		}	
	}
	
	public void showPlanetOrbits(){
		hidePlanetOrbits = false;
		for(int s=0; s<nstars; s++){
			if(stars[s].semimajorAxis>0){
				stars[s].trajectory.setTransparency(1);
				stars[s].trajectory.isVisible = true;
			}
			
			for(int p=0; p<stars[s].nplanets; p++){
				stars[s].planets[p].trajectory.setTransparency(1);
				stars[s].planets[p].trajectory.isVisible = true;
			}	
		}
		
		for(int p=0; p<nplanets; p++){
			planets[p].trajectory.setTransparency(1);
			planets[p].trajectory.isVisible = true;
		}		
	}
	
	/**
	 * Picks the body whose screen projection is nearest the touch point; project3D2D returns null
	 * for points behind the camera, and those are skipped.
	 */
	void selectClosestObject(float xpos, float ypos, FrameBuffer fb){
				
		float dist, minDist = Float.POSITIVE_INFINITY;
		CelestialBody newTarget = null;
		SimpleVector userPosition = new SimpleVector(xpos, ypos, 0);
		SimpleVector targetPosition;
		// The camera is updated before projecting so the picked positions match the frame the user
		// saw.
		spaceCamera.timeClick = System.currentTimeMillis();
		spaceCamera.updateCamera();
		ProgramManager.selectedPlanet = -1;
		ProgramManager.selectedSatellite = -1;
		
		// Reference is the barycenter or a star
		if(reference.objectType == Constants.OBJ_BARYCENTER || reference.objectType == Constants.OBJ_STAR){
			// Search through all planets within the star system looking for one that is close to the clicked coordinates
			if(nstars>1){				
				targetPosition = Interact2D.project3D2D(spaceCamera.camera, fb, barycenter.referencedPosition);
				if(targetPosition!=null){
					dist = Utils.calculate2Ddistance(userPosition, targetPosition);
		    		if(dist < minDist) {
		    			minDist = dist;
		    			newTarget = barycenter;
		    		}
		    	}
		    }
			
			for(int s=0; s<nstars; s++){
				if(!stars[s].isEclipsed){
					targetPosition = Interact2D.project3D2D(spaceCamera.camera, fb, stars[s].referencedPosition);
					if(targetPosition!=null){
			    		dist = Utils.calculate2Ddistance(userPosition, targetPosition);				    		
			    		if(dist < minDist) {
			    			minDist = dist;
			    			newTarget = stars[s];
			    		}
			    	}						
				}
								
				for(int p=0; p<stars[s].nplanets; p++){
					if(!stars[s].planets[p].isEclipsed){
						// A planet farther from the camera than ten times its orbit is too small
						// to pick, so it is skipped even if its projection lies nearest the touch.
						float distanceFromCamera = stars[s].planets[p].referencedPosition.distance(spaceCamera.camera.getPosition());
				    	// Skip this planet if it's too far from the camera, no matter the apparent radius				    	
				    	if(distanceFromCamera > 10*stars[s].planets[p].semimajorAxis){
				    		continue;
				    	}						
				    	
						targetPosition = Interact2D.project3D2D(spaceCamera.camera, fb, stars[s].planets[p].referencedPosition);
						if(targetPosition!=null){
				    		dist = Utils.calculate2Ddistance(userPosition, targetPosition);
				    		if(dist < minDist) {
				    			minDist = dist;
				    			newTarget = stars[s].planets[p];
				    			ProgramManager.selectedPlanet = stars[s].planets[p].objectIndex;
				    		}
				    	}						
					}					
				}		 
			}
			
			for(int p=0; p<nplanets; p++){
				if(!planets[p].isEclipsed){
					float distanceFromCamera = planets[p].referencedPosition.distance(spaceCamera.camera.getPosition());
			    	// Skip this planet if it's too far from the camera, no matter the apparent radius				    	
			    	if(distanceFromCamera > 10*planets[p].semimajorAxis){
			    		continue;
			    	}						
			    	
					targetPosition = Interact2D.project3D2D(spaceCamera.camera, fb, planets[p].referencedPosition);
					if(targetPosition!=null){
			    		dist = Utils.calculate2Ddistance(userPosition, targetPosition);
			    		if(dist < minDist) {
			    			minDist = dist;
			    			newTarget = planets[p];
			    			ProgramManager.selectedPlanet = planets[p].objectIndex;
			    		}
			    	}				
				}
			}
		}	    			
		
		// Search through all satellites of the selected planet looking for one that is close to the clicked coordinates
		if(reference.objectType == Constants.OBJ_PLANET){	
			Planet selectedPlanet = (Planet)reference;
			
			if(!reference.isEclipsed){
				// This distance is computed but not used for skipping the planet itself.
				float distanceFromCamera = selectedPlanet.referencedPosition.distance(spaceCamera.camera.getPosition());
				targetPosition = Interact2D.project3D2D(spaceCamera.camera, fb, selectedPlanet.referencedPosition);
				if(targetPosition!=null){
			    	dist = Utils.calculate2Ddistance(userPosition, targetPosition);
			    		
		    		if(dist < minDist) {
		    			minDist = dist;
		    			newTarget = selectedPlanet;
		    			ProgramManager.selectedPlanet = selectedPlanet.objectIndex;		    			
		    		}					    	
				}				
			}
					
				for(int m=0; m<selectedPlanet.nsatellites; m++){
					if(selectedPlanet.satellites[m].isVisible && !selectedPlanet.satellites[m].isEclipsed){
						float distanceFromCamera = selectedPlanet.satellites[m].referencedPosition.distance(spaceCamera.camera.getPosition());
				    	// Skip this satellite if it's too far from the camera, no matter the apparent radius				    	
				    	if(distanceFromCamera > 10*selectedPlanet.satellites[m].semimajorAxis){
				    		continue;
				    	}												
						
						targetPosition = Interact2D.project3D2D(spaceCamera.camera, fb, selectedPlanet.satellites[m].referencedPosition);
						if(targetPosition!=null){
									
				    		dist = Utils.calculate2Ddistance(userPosition, targetPosition);
				    		
				    		if(dist < minDist) {
				    			minDist = dist;
				    			newTarget = selectedPlanet.satellites[m];
				    			ProgramManager.selectedPlanet = selectedPlanet.objectIndex;
					    		ProgramManager.selectedSatellite = m;
				    		}
						}				    	
					}
				}
		    }
					
		// Search through the spaceship object looking for it if it is close to the clicked coordinates		
		if(ProgramManager.spaceship.currentTrajectory != null || ProgramManager.freeFlightMode){			
			targetPosition = Interact2D.project3D2D(spaceCamera.camera, fb, ProgramManager.spaceship.spaceshipObject.referencedPosition);
			if(targetPosition!=null){
		    	dist = Utils.calculate2Ddistance(userPosition, targetPosition);
		    	// The second assignment overwrites the Utils distance with SimpleVector.distance
		    	// on the same points.
		    	dist = userPosition.distance(targetPosition);
				    		
			    if(dist < minDist) {
			    	minDist = dist;
			    	newTarget = ProgramManager.spaceship.spaceshipObject;
			    	ProgramManager.selectedPlanet = -1;
			    	ProgramManager.selectedSatellite = -1;
			    }					    	
			 }				
			}				
			
		// Selecting the current target again counts as a double click
		if(minDist < Float.POSITIVE_INFINITY){				
			// Touching the current target again sets the double-click flag instead of retargeting;
			// the barycenter is excluded from this.
			if(newTarget == spaceCamera.target && newTarget != barycenter){
				spaceCamera.moving = true;
				spaceCamera.doubleClick = true;
			}else{
				spaceCamera.doubleClick = false;
				// The new target is applied at the start of the next draw() call, not here.
				newCameraTarget = newTarget;
			}
		}
	}
	
	/**
	 * Chooses the reference body for the frame; oldReference must already hold the previous
	 * reference, which draw() sets first.
	 */
	void selectReference(){
		CelestialBody cameraTarget = null;
		if(spaceCamera.target.objectType == Constants.OBJ_SPACESHIP){
			// The reference follows the camera target, which is actually the spaceship
			cameraTarget = spaceCamera.target.parentObject;
		}else{
			cameraTarget = spaceCamera.target;
		}

		// Determine reference based on the camera target (in this loop the camera target is always a planet, star or satellite)
		if(cameraTarget.objectType == Constants.OBJ_BARYCENTER){
			// Camera is always focused on the barycenter, so that also is the reference
			reference = cameraTarget;
		}else if(spaceCamera.distanceFromTarget < cameraTarget.radius*2000 && cameraTarget.objectType != Constants.OBJ_SATELLITE && cameraTarget.semimajorAxis > 37400.0){			
			// Target has an angular size greater than 1 degree and it's not a satellite, so it is also the reference
			reference = cameraTarget;
		}else if(!(spaceCamera.distanceFromTarget < cameraTarget.parentObject.radius*2000) && cameraTarget.objectType == Constants.OBJ_SATELLITE){
			// The celestial body is a satellite far from its parent planet, so the reference is the planet's parent
			reference = cameraTarget.parentObject.parentObject;
		}else{
			// Otherwise the reference is the parent of the target
			reference = cameraTarget.parentObject;
		}
	    
		// A planet reference hides all planet orbits; any other reference shows them.
		if(reference.objectType == Constants.OBJ_PLANET){
			hidePlanetOrbits();
		}else{
			showPlanetOrbits();
		}
		
		
		// When the reference changes, the camera target point is shifted by the difference of the
		// two references so it stays on the same body in the new frame.
		if(reference != oldReference){
			spaceCamera.targetPosition.sub(reference.position.calcSub(oldReference.position));
		}
	}
	
	void drawSkybox(FrameBuffer fb){
		/*
		 *  Create a sphere around the camera with the Milky Way Galaxy texture on it,
		 *  draw it on the frame buffer before rendering the rest of the scene to work as a skybox
		 *  Also change the luminosity/illumination of the texture depending on the brightness of the target object.
		 */
		setSkyboxIllumination(fb);
		worldSkybox.renderScene(fb);
		worldSkybox.draw(fb);	
	}
	
	
	public void draw(FrameBuffer fb){
		
		// This must come before selectReference so a reference change can be detected and
		// compensated.
		oldReference = reference;
		
		// The frame buffer is cleared once here, before the skybox is drawn.
		fb.clear();
		
		if(newCameraTarget != null){
			spaceCamera.moving = true;
			spaceCamera.target.isSelected = false;
			spaceCamera.target = newCameraTarget;
			selectReference();
			// The camera is moved by the same reference shift as its target point, then the target
			// distance is recomputed from both.
			spaceCamera.camera.setPosition(spaceCamera.camera.getPosition().calcSub(reference.position.calcSub(oldReference.position)));
    	    spaceCamera.distanceFromTarget = spaceCamera.targetPosition.distance(spaceCamera.camera.getPosition()); 
			spaceCamera.target.isSelected = true;
			newCameraTarget = null;
		}else{
			// Determine reference object for the view frame
			selectReference();
		}
		
		// Asteroids are hidden when the reference is a planet or satellite, or when the camera is
		// within 149600 units of its target.
		if(reference.objectType > 0 || spaceCamera.distanceFromTarget < 149600.0){
			ProgramManager.hideAsteroids = true;
		}else{
			ProgramManager.hideAsteroids = false;
		}
		
		// Get camera target, use spaceship target for proximity comparison when approaching (spaceship spinning around the planet)
	    CelestialBody targetObject = spaceCamera.target;		
		// A spaceship target is replaced by its parent for eclipse, sprite and flare decisions.
		if(spaceCamera.target.objectType == Constants.OBJ_SPACESHIP){
			targetObject = spaceCamera.target.parentObject;
		}	    
		
		// Update all the planets and moons positions
		this.updatePlanetPositions(ProgramManager.time);
		
		// Update the spaceship3D position, orientation, and flight vectors to allow its viewing
		ProgramManager.spaceship.updateSpaceshipPosition(reference);
		
		// Update the position of the camera based on the user interactions
		spaceCamera.updateCamera();
		
		// Determine if it is necessary to hide or show planets and moons
		updateVisibilityOfObjects(fb, spaceCamera);
		
		
		// Update stars ambient illumination
		this.updateStarsIllumination();

		// Update atmospheres based on camera's position and illumination from stars
		this.updateAtmospheres();

	    // Draw the skybox
		this.drawSkybox(fb);
		
		// Draw nearby stars before solarsystem because their flare will be hidden behind opaque planets
		if(ProgramManager.selectedStarSystem >= 0){
			ProgramManager.universe.drawLocalStars(spaceCamera.camera, 
												   fb, 
												   skyboxIllumination, 
												   !hidePlanetOrbits && ProgramManager.showHUD);
		}
		
	    // Draw the solarsystem in the fb buffer, the skybox is drawn first to avoid transparency issues with the planet rings
	    if(hidePlanetOrbits){
	    	if(ProgramManager.spaceship.spaceshipObject.isEclipsed) 
	    		ProgramManager.spaceship.drawSpaceship(spaceCamera.camera, fb);
	    	this.world.renderScene(fb);
	    	this.drawPlanetSprites(fb, spaceCamera);
		    this.world.draw(fb);
		    // Satellite sprites are drawn only for the target's planet, or the target satellite's
		    // planet.
		    if(targetObject.objectType == Constants.OBJ_PLANET) this.drawSatelliteSprites(fb, (Planet)targetObject);
		    if(targetObject.objectType == Constants.OBJ_SATELLITE) this.drawSatelliteSprites(fb, (Planet)targetObject.parentObject);
		    if(!ProgramManager.spaceship.spaceshipObject.isEclipsed) ProgramManager.spaceship.drawSpaceship(spaceCamera.camera, fb);
	    }else{
	    	if(ProgramManager.spaceshipMode){
	    		// In spaceship mode orbits are hidden but the flag is reset to false so the next
	    		// frame takes this branch again.
	    		hidePlanetOrbits();
	    		hidePlanetOrbits = false;
	    	}
	    	this.world.renderScene(fb);
		    this.world.draw(fb);
		    this.drawPlanetSprites(fb, spaceCamera);
		    ProgramManager.spaceship.drawSpaceship(spaceCamera.camera, fb);
	    }
	    
	    CelestialBody flareTriggerObject = targetObject;
	    // On a transfer flight the flare is triggered by whichever of origin or destination is
	    // closer to the camera.
	    if(spaceCamera.target.objectType == Constants.OBJ_SPACESHIP && !ProgramManager.freeFlightMode){
	    	double distanceFromOrigin = ProgramManager.spaceship.originObject.referencedPosition.distance(spaceCamera.camera.getPosition());
	    	double distanceFromDestination = ProgramManager.spaceship.destinationObject.referencedPosition.distance(spaceCamera.camera.getPosition());
	    	if(distanceFromDestination < distanceFromOrigin){
	    		flareTriggerObject = ProgramManager.spaceship.destinationObject;
	    	}else{
	    		flareTriggerObject = ProgramManager.spaceship.originObject;
	    	}    		
    	}
	    for(int n=0; n<nstars; n++) stars[n].drawFlare(fb, spaceCamera, flareTriggerObject, world);
	    
		// Draw HUD if on free flight mode the spaceship button has been pressed
		if(ProgramManager.freeFlightMode && (ProgramManager.spaceshipMode || spaceCamera.target.objectType == Constants.OBJ_SPACESHIP) && ProgramManager.showHUD){		    			
			
			// Draw Horizon
			horizonSphere.clearRotation();
			horizonSphere.setScale(1f);
			horizonSphere.clearTranslation();
			horizonSphere.translate(spaceCamera.camera.getPosition());
			// Original orientation is up, need to change it to the ecuatorial plane for coplanar orbits visibility.
			SimpleVector directionVector = ProgramManager.spaceship.spaceshipObject.referencedPosition.calcSub(ProgramManager.spaceship.spaceshipObject.parentObject.referencedPosition);
			horizonSphere.setOrientation(directionVector, 
										 directionVector.calcCross(spaceCamera.camera.getSideVector()));			
			// Rotate anti-clockwise and down a bit, so the gradient texture is seen better (up and left).
			horizonSphere.rotateAxis(spaceCamera.camera.getUpVector(), angleCorrectionX_horizon);
			horizonSphere.rotateAxis(spaceCamera.camera.getSideVector(), angleCorrectionY_horizon);
			// Translate it into the near (center of view screen, with some offset up)
		    SimpleVector offset_r = spaceCamera.camera.getDirection();
		    offset_r.scalarMul(offsetZ_horizon);
		    SimpleVector offset_up = spaceCamera.camera.getUpVector();
		    offset_up.scalarMul(offsetY_horizon);
		    SimpleVector offset_side = spaceCamera.camera.getSideVector();
		    offset_side.scalarMul(offsetX_horizon);
		    horizonSphere.translate(offset_r.calcAdd(offset_up).calcAdd(offset_side));
		    
		    // Scaling by offsetY_arrow/offsetY_horizon turns the horizon's up offset into the
		    // arrow's, which is 0.6 times as high.
		    offset_up.scalarMul(offsetY_arrow/offsetY_horizon);
		    
		    // Draw Directional Arrow
		    // Set the spatial position
		    directionArrow.clearRotation();
		    directionArrow.setScale(1f);
		    directionArrow.clearTranslation();
		    directionArrow.translate(spaceCamera.camera.getPosition());
		    // Set the orientation according to the orientation of the spaceship and the camera
		    SimpleVector directionVector1 = new SimpleVector(-ProgramManager.spaceship.Vx, 
		    	 													  -ProgramManager.spaceship.Vy,
		    	 													  -ProgramManager.spaceship.Vz);
		    directionArrow.setOrientation(directionVector1.calcCross(spaceCamera.camera.getUpVector()), directionVector1);
		    directionArrow.rotateAxis(spaceCamera.camera.getUpVector(), angleCorrectionX_arrow);
		    directionArrow.rotateAxis(spaceCamera.camera.getSideVector(), angleCorrectionY_arrow);
		    directionArrow.translate(offset_r.calcAdd(offset_up).calcSub(offset_side));
		    
		    
		    // Only the depth buffer is cleared so the HUD overlays the finished scene without
		    // being hidden by planets.
		    fb.clearZBufferOnly();
	    	worldHUD.renderScene(fb);
		    worldHUD.draw(fb);
		}
		
		if(ProgramManager.spaceshipMode){
			if(ProgramManager.cameraLock){
				ProgramManager.menuItems.lockButtonPlanet.drawPicture(fb, RGBColor.RED);
			}else{
				ProgramManager.menuItems.lockButtonPlanet.drawPicture(fb, RGBColor.WHITE);
			}
		}
	    
	}
	
	private void updateStarsIllumination() {
		for(int s=0; s<nstars; s++){
			double distance = stars[s].referencedPosition.distance(spaceCamera.camera.getPosition());
			// This is the distance-modulus formula m = M - 5(1 - log10(d/1 pc)), with the parsec in
			// scene units; for M = 4.83 at 1 AU this gives about -26.7.
			double apparentMagnitude = stars[s].absoluteMagnitude - 5*(1 - Math.log10(distance/(Constants.parsec*Constants.Scale)));			
			double correctionFactor = 1.0;
			// Light is full up to magnitude -25, fades linearly to zero at -5, and is off above
			// that; for example magnitude -15 gives a factor of 0.5.
			if(apparentMagnitude > -25){
				if(apparentMagnitude < -5){
					correctionFactor = 1.0 - (25+apparentMagnitude)/20.0;
				}else{
					correctionFactor = 0;
				}
			}
			
			int r = (int)(stars[s].color.getRed()*correctionFactor);
			int g = (int)(stars[s].color.getGreen()*correctionFactor);
			int b = (int)(stars[s].color.getBlue()*correctionFactor);
			stars[s].lightSource.setIntensity(r, g, b);
		}	
	}

	/**
	 * Dims the skybox when a bright body is in view: the brightest visible target, parent or star
	 * sets the ambient light.
	 */
	private void setSkyboxIllumination(FrameBuffer fb){
		// Start with a dim apparent magnitude
		double apparentMagnitude = 10.;
		
		// Compare the background illumination factor against the apparent magnitude
		Star targetStar = stars[0];
		
		if(spaceCamera.target.objectType == Constants.OBJ_SATELLITE){
			// Use the brightest object in both, the satellite and the parent planet
			if(spaceCamera.target.parentObject.parentObject.objectType == Constants.OBJ_STAR){
				targetStar = (Star)spaceCamera.target.parentObject.parentObject;				
			}
			spaceCamera.target.calculateApparentMagnitude(spaceCamera.camera, targetStar);
			spaceCamera.target.parentObject.calculateApparentMagnitude(spaceCamera.camera, targetStar);
			apparentMagnitude = Math.min(spaceCamera.target.apparentMagnitude, spaceCamera.target.parentObject.apparentMagnitude);	
		}else if(spaceCamera.target.objectType == Constants.OBJ_PLANET){
			if(spaceCamera.target.parentObject.objectType == Constants.OBJ_STAR){
				targetStar = (Star)spaceCamera.target.parentObject;
			}
			spaceCamera.target.calculateApparentMagnitude(spaceCamera.camera, targetStar);
			apparentMagnitude = spaceCamera.target.apparentMagnitude;
		}else if(spaceCamera.target.objectType == Constants.OBJ_SPACESHIP){
			CelestialBody object;
			SimpleVector objectPosition2D;
			// For the spaceship, the origin and destination bodies count only if they belong to
			// this system and project inside the screen.
			if(ProgramManager.spaceship.originStarIndex == ProgramManager.selectedStarSystem){
				targetStar = stars[0];
				Planet targetPlanet = getPlanet(ProgramManager.spaceship.originPlanetIndex);
				if(targetPlanet.parentObject.objectType == Constants.OBJ_STAR){
					targetStar = (Star)targetPlanet.parentObject;
				}
				object = getObject(ProgramManager.spaceship.originPlanetIndex, ProgramManager.spaceship.originSatelliteIndex);
				objectPosition2D = Interact2D.projectCenter3D2D(fb, object.object);
				// If object is visible in the screen then use it
				if(objectPosition2D != null
					 && (objectPosition2D.x > 0 && objectPosition2D.x < fb.getWidth())
					 && (objectPosition2D.y > 0 && objectPosition2D.y < fb.getHeight())){
					
					object.calculateApparentMagnitude(spaceCamera.camera, targetStar);
					if(object.apparentMagnitude < apparentMagnitude){
						apparentMagnitude = object.apparentMagnitude;
					}
				}
				// For satellites also consider the parent planet
				if(object.objectType == Constants.OBJ_SATELLITE){
					object = targetPlanet;
					objectPosition2D = Interact2D.projectCenter3D2D(fb, object.object);
					if(objectPosition2D != null 
						&& (objectPosition2D.x > 0 && objectPosition2D.x < fb.getWidth())
						&& (objectPosition2D.y > 0 && objectPosition2D.y < fb.getHeight())){
						
						object.calculateApparentMagnitude(spaceCamera.camera, targetStar);
						if(object.apparentMagnitude < apparentMagnitude){
							apparentMagnitude = object.apparentMagnitude;
						}
					}						
				}
			}
			if(ProgramManager.spaceship.destinationStarIndex == ProgramManager.selectedStarSystem){
				targetStar = stars[0];
				Planet targetPlanet = getPlanet(ProgramManager.spaceship.destinationPlanetIndex);
				if(targetPlanet.parentObject.objectType == Constants.OBJ_STAR){
					targetStar = (Star)targetPlanet.parentObject;				
				}
				object = getObject(ProgramManager.spaceship.destinationPlanetIndex, ProgramManager.spaceship.destinationSatelliteIndex);
				objectPosition2D = Interact2D.projectCenter3D2D(fb, object.object);
				// If object is visible in the screen then use it
				if(objectPosition2D != null
					&& (objectPosition2D.x > 0 && objectPosition2D.x < fb.getWidth())
					&& (objectPosition2D.y > 0 && objectPosition2D.y < fb.getHeight())){

					object.calculateApparentMagnitude(spaceCamera.camera, targetStar);				
					if(object.apparentMagnitude < apparentMagnitude){
						apparentMagnitude = object.apparentMagnitude;
					}
				}
				if(object.objectType == Constants.OBJ_SATELLITE){
					object = targetPlanet;
					objectPosition2D = Interact2D.projectCenter3D2D(fb, object.object);
					if(objectPosition2D != null
							&& (objectPosition2D.x > 0 && objectPosition2D.x < fb.getWidth())
							&& (objectPosition2D.y > 0 && objectPosition2D.y < fb.getHeight())){
						
						object.calculateApparentMagnitude(spaceCamera.camera, targetStar);
						if(object.apparentMagnitude < apparentMagnitude){
							apparentMagnitude = object.apparentMagnitude;
						}						
					}										
				}
			}
		}
		
		// Compare the brightest of the object against the brightness of the background at such magnitude
		double brigtestObjectMagnitude = apparentMagnitude + 5;
		// Check if any star of the system is brighter than the brightest object and replace if necessary
		double xMargin = fb.getWidth()/10;
		double yMargin = fb.getHeight()/10;
		
		
		for(int s=0; s<nstars; s++){			
			SimpleVector starPosition2D = Interact2D.projectCenter3D2D(fb, stars[s].object);
			// Make sure the star is on screen
			if(starPosition2D!=null && 
					(starPosition2D.x > -xMargin && starPosition2D.y > -yMargin)
					&& (starPosition2D.x < (fb.getWidth() + xMargin) && starPosition2D.y < fb.getHeight() + yMargin)){
				
				double occultation = 0;
				if(spaceCamera.target != stars[s] && spaceCamera.target.objectType != Constants.OBJ_BARYCENTER){
					CelestialBody targetObject;
					if(spaceCamera.target.objectType != Constants.OBJ_SPACESHIP){
						targetObject = spaceCamera.target;
					}else{
						targetObject = spaceCamera.target.parentObject;
					}
					occultation = stars[s].getOccultationPercentage(fb, spaceCamera.camera, targetObject);				
					// For satellites we also check if their parent is occulting the star
					if(targetObject.objectType == Constants.OBJ_SATELLITE){
						double occultationParent = stars[s].getOccultationPercentage(fb, spaceCamera.camera, targetObject.parentObject);
						if(occultationParent > occultation){
							occultation = occultationParent;
						}						
					}					
				}
				
				// Occultation scales the magnitude toward 0, so a fully hidden star is treated as
				// magnitude 0, not as invisible.
				apparentMagnitude = stars[s].apparentMagnitude*(1 - occultation);	// Apply occultation factor
				
				if(apparentMagnitude < brigtestObjectMagnitude){
					brigtestObjectMagnitude = apparentMagnitude;
				}				
			}
		}
		
		// Magnitude -2 or dimmer keeps full 255; each magnitude brighter takes away 10, so
		// magnitude -27.5 or brighter gives 0.
		skyboxIllumination = Math.min(255, Math.max(0, (int)(10*(2+brigtestObjectMagnitude))+255));		
		worldSkybox.setAmbientLight(skyboxIllumination, skyboxIllumination, skyboxIllumination);
	}
		
	public void drawDetailedInfo(FrameBuffer fb){
		CelestialBody target = spaceCamera.target;
		int TEXT_HEIGHT = ProgramManager.FONT_SIZE + 4;
		int x = 3;
	    // The image takes the screen height minus two font heights, capped at half the width, and
	    // text starts just right of it.
	    int imageHeight = Math.min(fb.getHeight() - ProgramManager.FONT_SIZE*2, fb.getWidth()/2);
	    int xMargin = imageHeight+(ProgramManager.FONT_SIZE*2)/3;
	    int yOffset = -ProgramManager.FONT_SIZE;
		
		// Draw the name in large bold letters at the top
		ProgramManager.fontLargeBold.blitString(fb, target.name, xMargin, (int)(ProgramManager.FONT_SIZE*1.5), 100, RGBColor.WHITE);
		
		// For stars print the spectral class
		if(target.objectType == Constants.OBJ_STAR)
			ProgramManager.font.blitString(fb, "Spectral Class: " + ((Star)target).type, xMargin, yOffset + (TEXT_HEIGHT*x++), 100, RGBColor.WHITE);
		
		// Print the semimajor axis (fixed text for the Earth)
    	if(target.mass == Constants.Mearth){
    		ProgramManager.blitStringSuperindex(fb, "Semimajor axis: " + "149.6x10", "6", " km", xMargin, yOffset + (TEXT_HEIGHT*x++));
    	}else if(target.semimajorAxis > 0){
    		ProgramManager.font.blitString(fb, "Semimajor axis: " + Utils.distanceToString(target.semimajorAxis/Constants.Scale), xMargin, yOffset + (TEXT_HEIGHT*x++), 100, RGBColor.WHITE);
    	}
	
    	// Print the eccentricity
		if(target.eccentricity > 0){			
			ProgramManager.font.blitString(fb, String.format("Eccentricity: %.2f", target.eccentricity), xMargin, yOffset + (TEXT_HEIGHT*x++), 100, RGBColor.WHITE);
		}
		
    	// Print the inclination in degrees
		if(Math.abs(target.inclination) > 0){
			// Planet inclinations are shown as stored; other bodies add their parent's axial tilt.
			if(target.objectType==Constants.OBJ_PLANET){
				ProgramManager.font.blitString(fb, String.format("Inclination: %.2f deg", target.inclination*180/Math.PI), xMargin, yOffset + (TEXT_HEIGHT*x++), 100, RGBColor.WHITE);
			}else{
				ProgramManager.font.blitString(fb, String.format("Inclination: %.2f deg", (target.inclination + target.parentObject.axialTilt)*180/Math.PI), xMargin, yOffset + (TEXT_HEIGHT*x++), 100, RGBColor.WHITE);
			}
		}

    	// Print the axial tilt in degrees
		if(Math.abs(target.axialTilt + target.inclination) > 0){
			if(target.objectType==Constants.OBJ_PLANET)
				ProgramManager.font.blitString(fb, String.format("Axial tilt: %.2f deg", (target.axialTilt + target.inclination)*180/Math.PI), xMargin, yOffset + (TEXT_HEIGHT*x++), 100, RGBColor.WHITE);
		}		
		
		// Print the translation and rotation periods
		if(target.translationPeriod > 0){
			ProgramManager.font.blitString(fb, "Orbital period: " + Utils.daysToString(target.translationPeriod), xMargin, yOffset + (TEXT_HEIGHT*x++), 100, RGBColor.WHITE);
		}		
		ProgramManager.font.blitString(fb, "Rotation period: " + Utils.daysToString(target.rotationPeriod), xMargin, yOffset + (TEXT_HEIGHT*x++), 100, RGBColor.WHITE);

		// Print albedo if less than 1.0
		if(target.albedo < 1){
			ProgramManager.font.blitString(fb, String.format("Albedo: %.2f", target.albedo), xMargin, yOffset + (TEXT_HEIGHT*x++), 100, RGBColor.WHITE);
		}
		
		// Print the surface temperature
		if(target.surfaceTemperature < 1000){
			ProgramManager.font.blitString(fb, String.format("Mean Temperature: %.0f K = %.0f C = %.0f F", 
																target.surfaceTemperature, 
																Utils.kelvinToCelsius(target.surfaceTemperature), 
																Utils.kelvinToFahrenheit(target.surfaceTemperature)), 																
																xMargin, yOffset + (TEXT_HEIGHT*x++), 100, RGBColor.WHITE);
		}else{		
			ProgramManager.font.blitString(fb, String.format("Mean Temperature: %.0f K", target.surfaceTemperature), xMargin, yOffset + (TEXT_HEIGHT*x++), 100, RGBColor.WHITE);
		}
		// Print the surface pressure
		if(target.atmosphericPressure > 0.005){
			ProgramManager.font.blitString(fb, String.format("Surface Pressure: %.2f atm", target.atmosphericPressure), xMargin, yOffset + (TEXT_HEIGHT*x++), 100, RGBColor.WHITE);
		}
		
		// Print the radius		
		ProgramManager.font.blitString(fb, "Radius: " + Utils.distanceToString(target.radius/Constants.Scale), xMargin, yOffset + (TEXT_HEIGHT*x++), 100, RGBColor.WHITE);
		// Print the mass
		if(target.mass == Constants.Msun || target.mass == Constants.Mjupiter || target.mass == Constants.Mearth || target.mass == Constants.Mmoon){
			double exponent = Math.log10(target.mass);
			// Math.pow(10, log10(m)) gives back m, so the mantissa is m divided by 10 to the
			// integer exponent; Constants.Mearth gives 5.97 and 24.
			double mantissa = Math.pow(10, exponent)/Math.pow(10, (int)exponent);
			ProgramManager.blitStringSuperindex(fb, String.format("Mass: %.2fx10", mantissa), String.format("%d", (int)exponent), " kg", xMargin, yOffset + (TEXT_HEIGHT*x++));
		}else if(target.mass > Constants.Msun*0.1){
			ProgramManager.blitStringSubindex(fb, String.format("Mass: %.2f M", target.mass/Constants.Msun), "Sun", xMargin, yOffset + (TEXT_HEIGHT*x++));
		}else if(target.mass > Constants.Mearth*10){
			ProgramManager.blitStringSubindex(fb, String.format("Mass: %.2f M", target.mass/Constants.Mjupiter), "Jupiter", xMargin, yOffset + (TEXT_HEIGHT*x++));
		}else if(target.mass > Constants.Mearth*0.1){
			ProgramManager.blitStringSubindex(fb, String.format("Mass: %.2f M", target.mass/Constants.Mearth), "Earth", xMargin, yOffset + (TEXT_HEIGHT*x++));
		}else if(target.mass > Constants.Mmoon*0.1){
			ProgramManager.blitStringSubindex(fb, String.format("Mass: %.2f M", target.mass/Constants.Mmoon), "Moon", xMargin, yOffset + (TEXT_HEIGHT*x++));
		}else{
			ProgramManager.blitStringSubindex(fb, String.format("Mass: %.9f M", target.mass/Constants.Mmoon), "Moon", xMargin, yOffset + (TEXT_HEIGHT*x++));
		}
		ProgramManager.blitStringSuperindex(fb, String.format("Surface gravity: %.2f m/s", target.surfaceGravity), "2", "", xMargin, yOffset + (TEXT_HEIGHT*x++));
		
		// Print description (up to 15 lines)
		for(int i=0;i<15;i++){
			if(ProgramManager.description[i] != null)
				ProgramManager.font.blitString(fb, ProgramManager.description[i], xMargin, yOffset + (TEXT_HEIGHT*x++), 100, RGBColor.WHITE);
		}		
	}
	
	public void draw_info(FrameBuffer fb){		
		int TEXT_HEIGHT = ProgramManager.FONT_SIZE + 2;
		
		// Draw the date
		String strDate = ProgramManager.localDate.toString();
		CelestialBody target = spaceCamera.target;
		
		// The date is right-aligned using about 0.6 text heights per character.
		ProgramManager.font.blitString(fb, strDate, (int) (fb.getWidth() - strDate.length()*TEXT_HEIGHT*0.6), TEXT_HEIGHT*3, 100, RGBColor.WHITE);
		
		// Draw the time scale
		ProgramManager.font.blitString(fb, String.format("Time scale: x%d", ProgramManager.timeDirection*ProgramManager.timeSpeed) , fb.getHeight()/9, (TEXT_HEIGHT*7)/2, 100, RGBColor.WHITE);
	    
		int x = 6;	    
	    
	    if(!ProgramManager.showHUD){
			if(target.objectType >= -1){
			    //Draw the name and coordinates of the current frame of reference
			    ProgramManager.fontLargeBold.blitString(fb, target.name, 0, TEXT_HEIGHT*(x++), 100, RGBColor.WHITE);
			    
			    // If the target is a planet draw the distance from the center
			    double distance = spaceCamera.distanceFromTarget/Constants.Scale;
			    ProgramManager.font.blitString(fb, "Distance: " + Utils.distanceToString(distance), 0, TEXT_HEIGHT*7, 100, RGBColor.WHITE);
				
			}else{
				ProgramManager.font.blitString(fb, ProgramManager.spaceship.status, 0, TEXT_HEIGHT*(x++), 100, RGBColor.WHITE);
				
				ProgramManager.spaceship.drawSpaceshipInfo(fb);
			}
			
	    }else{
			//Draw the name and coordinates of the current frame of reference
	    	ProgramManager.fontLargeBold.blitString(fb, target.name, 0, TEXT_HEIGHT*(x++), 100, RGBColor.WHITE);
			
			if(target.objectType >= -1){
				// If the target is a planet draw the distance from the center
				double distance = spaceCamera.distanceFromTarget/Constants.Scale;
				
				if(target.objectType == Constants.OBJ_STAR)
					ProgramManager.font.blitString(fb, "Class: " + ((Star)target).type, 0, TEXT_HEIGHT*(x++), 100, RGBColor.WHITE);
				
				ProgramManager.font.blitString(fb, "Distance: " + Utils.distanceToString(distance), 0, TEXT_HEIGHT*(x++), 100, RGBColor.WHITE);
				
				ProgramManager.font.blitString(fb, String.format("App. Magnitude: %.2f", target.apparentMagnitude), 0, TEXT_HEIGHT*(x++), 100, RGBColor.WHITE);
				
				// Leave an empty line
				x++;
			
				if(target.objectType >= 0){					
					if(target.mass == Constants.Mearth){
						ProgramManager.blitStringSuperindex(fb, "Semimajor axis: " + "149.6x10", "6", " km", 0, TEXT_HEIGHT*(x++));
					}else if(target.semimajorAxis > 0){
						ProgramManager.font.blitString(fb, "Semimajor axis: " + Utils.distanceToString(target.semimajorAxis/Constants.Scale), 0, TEXT_HEIGHT*(x++), 100, RGBColor.WHITE);
					}
					
					if(target.eccentricity > 0){
						ProgramManager.font.blitString(fb, String.format("Eccentricity: %.2f", target.eccentricity), 0, TEXT_HEIGHT*(x++), 100, RGBColor.WHITE);
					}					
					
					if(target.translationPeriod > 0){
						ProgramManager.font.blitString(fb, "Orbit: " + Utils.daysToString(target.translationPeriod), 0, TEXT_HEIGHT*(x++), 100, RGBColor.WHITE);
					}
					
					
					if(target.surfaceTemperature < 1000){
						ProgramManager.font.blitString(fb, String.format("T: %.0f K = %.0f C = %.0f F", 
																			target.surfaceTemperature, 
																			Utils.kelvinToCelsius(target.surfaceTemperature),
																			Utils.kelvinToFahrenheit(target.surfaceTemperature)), 
																			0, TEXT_HEIGHT*(x++), 100, RGBColor.WHITE);
					}else{		
						ProgramManager.font.blitString(fb, String.format("Temperature: %.0f K", target.surfaceTemperature), 0, TEXT_HEIGHT*(x++), 100, RGBColor.WHITE);
					}
					
					// Print the radius
					ProgramManager.font.blitString(fb, String.format("Radius: %.1f km", target.radius/Constants.Scale/1000), 0, TEXT_HEIGHT*(x++), 100, RGBColor.WHITE);
					
					// Print the mass
					if(target.mass == Constants.Msun || target.mass == Constants.Mjupiter || target.mass == Constants.Mearth || target.mass == Constants.Mmoon){
						double exponent = Math.log10(target.mass);
						double mantissa = Math.pow(10, exponent)/Math.pow(10, (int)exponent);
						ProgramManager.blitStringSuperindex(fb, String.format("Mass: %.2fx10", mantissa), String.format("%d", (int)exponent), " kg", 0, TEXT_HEIGHT*(x++));
					}else if(target.mass > Constants.Msun*0.1){
						ProgramManager.blitStringSubindex(fb, String.format("Mass: %.2f M", target.mass/Constants.Msun), "Sun", 0, TEXT_HEIGHT*(x++));
					}else if(target.mass > Constants.Mearth*10){
						ProgramManager.blitStringSubindex(fb, String.format("Mass: %.2f M", target.mass/Constants.Mjupiter), "Jupiter", 0, TEXT_HEIGHT*(x++));
					}else if(target.mass > Constants.Mearth*0.1){
						ProgramManager.blitStringSubindex(fb, String.format("Mass: %.2f M", target.mass/Constants.Mearth), "Earth", 0, TEXT_HEIGHT*(x++));
					}else if(target.mass > Constants.Mmoon*0.1){
						ProgramManager.blitStringSubindex(fb, String.format("Mass: %.2f M", target.mass/Constants.Mmoon), "Moon", 0, TEXT_HEIGHT*(x++));
					}else{
						ProgramManager.blitStringSubindex(fb, String.format("Mass: %.9f M", target.mass/Constants.Mmoon), "Moon", 0, TEXT_HEIGHT*(x++));
					}
					ProgramManager.blitStringSuperindex(fb, String.format("Gravity: %.2f m/s", target.surfaceGravity), "2", "", 0, TEXT_HEIGHT*(x++));
				}
			
			}else{
				// If the target spaceship then show distance from focus and offer to launch or show velocities if orbiting
				double distance = (ProgramManager.spaceship.getDistanceFromFocus() - spaceCamera.target.parentObject.radius)/Constants.Scale;
				if(distance<0)
					distance = 0;
				ProgramManager.font.blitString(fb, ProgramManager.spaceship.status, 0, TEXT_HEIGHT*(x++), 100, RGBColor.WHITE);
				
				String strDistance = Utils.distanceToString(distance);
				String strFocus;				 
				// The barycenter is named after the star in a single-star system, else
				// "Barycenter".
				if(spaceCamera.target.parentObject.objectType < 0)
					if(nstars==1) strFocus = stars[0].name;
					else strFocus = new String("Barycenter");				
				else
					strFocus = spaceCamera.target.parentObject.name;
					
				if(spaceCamera.target.parentObject == ProgramManager.spaceship.destinationObject
						&& ProgramManager.spaceship.destinationStarIndex == ProgramManager.selectedStarSystem){
					ProgramManager.font.blitString(fb, "Distance to " + strFocus +": "+strDistance, 0, TEXT_HEIGHT*(x++), 100, RGBColor.WHITE);	
				}else{
					ProgramManager.font.blitString(fb, "Distance from " + strFocus +": "+strDistance, 0, TEXT_HEIGHT*(x++), 100, RGBColor.WHITE);
				}
					
				
				//Show delta-V remaining
				if(ProgramManager.freeFlightMode){
					String strSpeed;

					Utils.drawOrbitParameters(fb, x, 100, RGBColor.WHITE);				
					x+=2;
					
					strSpeed = Utils.speedToString(ProgramManager.spaceship.deltaV);				
					ProgramManager.font.blitString(fb, "Delta-v = " + strSpeed, 0, TEXT_HEIGHT*(x++), 100, RGBColor.WHITE);
					// Delta-v spent is capped at the speed of light; reaching the cap means out of
					// fuel.
					if(ProgramManager.spaceship.deltaV >= Constants.MaxDeltaV){
						ProgramManager.font.blitString(fb, "Out of fuel", 0, TEXT_HEIGHT*x, 100, RGBColor.RED);
					}
					
					x+=3;
					
					// Print the magnitude of the spaceship velocity and its components 
					SimpleVector speedVector = new SimpleVector(ProgramManager.spaceship.Vx, ProgramManager.spaceship.Vy, ProgramManager.spaceship.Vz);
					float speed = speedVector.length();
					double angle = speedVector.calcAngle(ProgramManager.spaceship.spaceshipObject.referencedPosition.calcSub(ProgramManager.spaceship.spaceshipObject.parentObject.referencedPosition));
					
					strSpeed = Utils.speedToString(speed);
					ProgramManager.font.blitString(fb, "  |V| = " + strSpeed, 0, TEXT_HEIGHT*(x++), 100, RGBColor.WHITE);
					strSpeed = Utils.speedToString(speed*Math.cos(angle));
					ProgramManager.blitStringSubindex(fb, "  V", "R", " = " + strSpeed, 0, TEXT_HEIGHT*(x++), 100, RGBColor.WHITE);
					strSpeed = Utils.speedToString(speed*Math.sin(angle));
					ProgramManager.blitStringSubindex(fb, "  V", "T", " = " + strSpeed, 0, TEXT_HEIGHT*(x++), 100, RGBColor.WHITE);
					
				}else{
					// Calculate the spaceship speed components
					ProgramManager.spaceship.currentTrajectory.calculateV();
					
					if(Math.abs(ProgramManager.spaceship.currentTrajectory.eccentricity) < 0.1){							
						ProgramManager.blitStringSubindex(fb, "V", "T", " = "+Utils.speedToString(ProgramManager.spaceship.currentTrajectory.Vt), 0, TEXT_HEIGHT*(x++), 100, RGBColor.WHITE);
						ProgramManager.blitStringSubindex(fb, "V", "R", " = "+Utils.speedToString(ProgramManager.spaceship.currentTrajectory.Vr), 0, TEXT_HEIGHT*(x++), 100, RGBColor.WHITE);
					}else if(ProgramManager.spaceship.currentTrajectory.eccentricity == 1){
						ProgramManager.font.blitString(fb, "V = " + Utils.speedToString(ProgramManager.spaceship.currentTrajectory.Vt), 0, TEXT_HEIGHT*(x++), 100, RGBColor.WHITE);
					}					
				}
			}
			
			ProgramManager.spaceship.drawSpaceshipInfo(fb);
		}
	}
	
	public void draw_spaceshipHUD(FrameBuffer fb){		
		int alpha = 10;
		int TEXT_HEIGHT = ProgramManager.FONT_SIZE + 2;
		int x = 3;
		
		
		// Draw the date
		String strDate = ProgramManager.date.toString();
		int strDatePos = (int) (fb.getWidth() - strDate.length()*TEXT_HEIGHT*0.6);
		
		ProgramManager.menuItems.timeSlider.drawSlider(fb, alpha, Constants.CYAN);
		
		ProgramManager.font.blitString(fb, strDate, strDatePos, TEXT_HEIGHT*3, alpha, Constants.CYAN);
		ProgramManager.font.blitString(fb, ProgramManager.spaceship.status, 0, TEXT_HEIGHT*(x++), alpha, Constants.CYAN);
			
		// Distance of the spaceship from the surface and from the center of its parent
		double distance = ProgramManager.spaceship.getDistanceFromFocus() - spaceCamera.target.parentObject.radius;
		double distanceFromFocus = ProgramManager.spaceship.getDistanceFromFocus();
		distance = distance/Constants.Scale;
		distanceFromFocus = distanceFromFocus/Constants.Scale;
		
		String strDistance = Utils.distanceToString(distance);
		String strFocus;				 
		if(spaceCamera.target.parentObject.objectType < 0)
			if(nstars==1) strFocus = stars[0].name;
			else strFocus = new String("Barycenter");
		else
			strFocus = spaceCamera.target.parentObject.name;
		
		if(ProgramManager.freeFlightMode){
			
			ProgramManager.font.blitString(fb, "  Distance: " + strDistance, 0, TEXT_HEIGHT*(x++), alpha, Constants.CYAN);
			
			if(ProgramManager.showHUD){
				String strSpeed;
				
				// Print the acceleration due to gravity at spaceship's location
				ProgramManager.blitStringSuperindex(fb, String.format("  Gravity: %.6f m/s", ProgramManager.spaceship.gravity), "2", "", 0, TEXT_HEIGHT*(x++), alpha, Constants.CYAN);
				
				// Print the escape velocity from spaceship's location
				double escape = Math.sqrt(2*distanceFromFocus*ProgramManager.spaceship.gravity);
				strSpeed = Utils.speedToString(escape);
				ProgramManager.font.blitString(fb, "  Escape velocity: " + strSpeed, 0, TEXT_HEIGHT*(x++), alpha, Constants.CYAN);
				// Print the circular velocity at spaceship's location
				double circular = escape/Math.sqrt(2);
				strSpeed = Utils.speedToString(circular);
				ProgramManager.font.blitString(fb, "  Circular velocity: " + strSpeed, 0, TEXT_HEIGHT*(x++), alpha, Constants.CYAN);

				Utils.drawOrbitParameters(fb, x, alpha, Constants.CYAN);
				x+=2;
				
				strSpeed = Utils.speedToString(ProgramManager.spaceship.deltaV);				
				ProgramManager.font.blitString(fb, "Delta-v = " + strSpeed, 0, TEXT_HEIGHT*(x++), alpha, Constants.CYAN);
				if(ProgramManager.spaceship.deltaV >= Constants.MaxDeltaV){
					ProgramManager.font.blitString(fb, "Out of fuel", 0, TEXT_HEIGHT*x, alpha, RGBColor.RED);
				}
				
				x+=4;
				
				// Print the magnitude of the spaceship velocity and its components 
				SimpleVector speedVector = new SimpleVector(ProgramManager.spaceship.Vx, ProgramManager.spaceship.Vy, ProgramManager.spaceship.Vz);
				float speed = speedVector.length();
				double angle = speedVector.calcAngle(ProgramManager.spaceship.spaceshipObject.referencedPosition.calcSub(ProgramManager.spaceship.spaceshipObject.parentObject.referencedPosition));
				
				strSpeed = Utils.speedToString(speed);
				ProgramManager.font.blitString(fb, "  |V| = " + strSpeed, 0, TEXT_HEIGHT*(x++), alpha, Constants.CYAN);
				strSpeed = Utils.speedToString(speed*Math.cos(angle));
				ProgramManager.blitStringSubindex(fb, "  V", "R", " = " + strSpeed, 0, TEXT_HEIGHT*(x++), alpha, Constants.CYAN);
				strSpeed = Utils.speedToString(speed*Math.sin(angle));
				ProgramManager.blitStringSubindex(fb, "  V", "T", " = " + strSpeed, 0, TEXT_HEIGHT*(x++), alpha, Constants.CYAN);
			}
			
		}else{
			// Calculate time in reaching destination or distance from it if in orbit
			String str = Utils.timeToString((ProgramManager.spaceship.arrivalDate.getTime() - ProgramManager.date.getTime())/1000);
			ProgramManager.font.blitString(fb, "Arrival in " + str, strDatePos, TEXT_HEIGHT*x, alpha, Constants.CYAN);
			
			if(spaceCamera.target.parentObject == ProgramManager.spaceship.destinationObject
					&& ProgramManager.spaceship.destinationStarIndex == ProgramManager.selectedStarSystem){
				ProgramManager.font.blitString(fb, "Distance to " + strFocus +": "+strDistance, 0, TEXT_HEIGHT*(x++), alpha, Constants.CYAN);	
			}else{
				ProgramManager.font.blitString(fb, "Distance from " + strFocus +": "+strDistance, 0, TEXT_HEIGHT*(x++), alpha, Constants.CYAN);
			}

			
			if(ProgramManager.showHUD){
				if(ProgramManager.spaceship.currentTrajectory.eccentricity == 1){
					// Calculate the spaceship speed components
					ProgramManager.spaceship.currentTrajectory.calculateV();					
					ProgramManager.font.blitString(fb, "V = " + Utils.speedToString(ProgramManager.spaceship.currentTrajectory.Vt), 0, TEXT_HEIGHT*(x++), alpha, Constants.CYAN);					
				}
			}
		}
	}	
	
	/**
	 * Sets visibility, eclipse and nearness for every body each frame; may set hidePlanetOrbits
	 * and hide orbits at the end.
	 */
	public void updateVisibilityOfObjects(FrameBuffer fb, SpaceCamera spaceCamera){
			
	    CelestialBody targetObject = spaceCamera.target;
	    CelestialBody originObject = null;
	    CelestialBody destinationObject = null;
		if(targetObject.objectType == Constants.OBJ_SPACESHIP){
			targetObject = spaceCamera.target.parentObject;
			if(ProgramManager.freeFlightMode) {
				originObject = targetObject;
				destinationObject = targetObject;
				
				// In free flight mode, if the camera is further from its parent object
				// than the spaceship, then the spaceship is likely eclipsed and needs to be hidden
				float cameraDistanceFromSpaceship = ProgramManager.spaceship.spaceshipObject.referencedPosition.distance(camera.getPosition());
				if(cameraDistanceFromSpaceship > targetObject.referencedPosition.distance(camera.getPosition())){
					ProgramManager.spaceship.spaceshipObject.isEclipsed = true;
				}else{
					ProgramManager.spaceship.spaceshipObject.isEclipsed = false;
				}
			}else {
				originObject = ProgramManager.spaceship.originObject;
				if(originObject.objectType==Constants.OBJ_SATELLITE) originObject = originObject.parentObject;
				destinationObject = ProgramManager.spaceship.destinationObject;
				if(destinationObject.objectType==Constants.OBJ_SATELLITE) destinationObject = destinationObject.parentObject;
			}
		}
		
		// During flight the spaceship is hidden when it is farther from the camera than the
		// target, the origin or the destination.
		if(ProgramManager.spaceship.spaceshipFlying){
			// If the camera is further from the target object or from the destination
			// or origin than the spaceship, then the spaceship is 
			// likely eclipsed and needs to be hidden
			float cameraDistanceFromSpaceship = ProgramManager.spaceship.spaceshipObject.referencedPosition.distance(camera.getPosition());
			if(cameraDistanceFromSpaceship > targetObject.referencedPosition.distance(camera.getPosition()) 
				 || cameraDistanceFromSpaceship > ProgramManager.spaceship.originObject.referencedPosition.distance(camera.getPosition()) 
				 || cameraDistanceFromSpaceship > ProgramManager.spaceship.destinationObject.referencedPosition.distance(camera.getPosition())){
				ProgramManager.spaceship.spaceshipObject.isEclipsed = true;
			}else{
				ProgramManager.spaceship.spaceshipObject.isEclipsed = false;
			}
		}
    	
    	CelestialBody object;	    	    	

	    for(int s=0; s<nstars; s++){
	    	object = stars[s];
	    	object.isVisible = true;	// Always set visibility of first level child to true, then check its children
	    	
	    	// If star is being occulted take it into account for brightness considerations
	    	if(object.getOccultationPercentage(fb, spaceCamera.camera, targetObject)>0.5){
	    		object.isEclipsed = true;
	    	}else{
	    		object.isEclipsed = false;
	    	}
	    	
			// If object is the target, hide all orbit polylines of neighboring planets and stars
			if(object == targetObject){
				// A target star shown larger than 10 pixels in radius hides all orbits.
				if(targetObject.getApparentRadius(fb, spaceCamera.camera) > 10){
					hidePlanetOrbits();
					object.isNear = true;
				}else{
					showPlanetOrbits();
					object.isNear = false;
				}
			}			
			
    		// Adjust the visibility of the second level child objects
    		for(int p=0; p<stars[s].nplanets; p++){
		    	object = stars[s].planets[p];		    	
		    	object.isVisible = true;	// By default the state should be visible and drawn. Do not change this
	   			object.object.setVisibility(true);
		    	object.isEclipsed = false;
		    	
		    	// Determine if object is eclipsed, then hide and don't draw it to increase performance
		    	if(object.getOccultationPercentage(fb, spaceCamera.camera, targetObject)==1
			    	|| (targetObject.parentObject!= null && object.getOccultationPercentage(fb, spaceCamera.camera, targetObject.parentObject)==1)){
    				object.isEclipsed = true;
			    }
		    	
		    	// Compare with the target and its parent, and also with the origin and destination
		    	// when the spaceship is traveling through interplanetary transit.
				if(object == targetObject || object == targetObject.parentObject 
						|| object == originObject || object == destinationObject){	
		    			
					double apparentRadius = object.getApparentRadius(fb, spaceCamera.camera);
					
			    	// Adjust the visibility of the third level child objects only if their parent planet is visible
			    	
			    	if(apparentRadius > 10){
			    		object.isNear = true;
			    		hidePlanetOrbits = true;
			    	}else{
			    		object.isNear = false;
			    	}						
					
			    	for(int m=0; m<stars[s].planets[p].nsatellites; m++){
				    	object = stars[s].planets[p].satellites[m];
						{		    			
				    		// Make the polyline transparent before performing further checks
				    		object.trajectory.setTransparency(0);    			
				    		object.trajectory.isVisible = true;
				    		
			    			object.isNear = false;
			    			// Satellites appear only when their planet is larger than 0.1 pixels
			    			// in radius.
			    			if(apparentRadius > 0.1){	// planet is bigger than 0.1 in the screen
			    				object.isVisible = true;
			    	   			object.object.setVisibility(true);
			    				object.isEclipsed = false;
			    				
				    			// Determine if object is eclipsed, then hide and don't draw it to increase performance
				    			if(object.getOccultationPercentage(fb, spaceCamera.camera, targetObject) == 1
						    			|| object.getOccultationPercentage(fb, spaceCamera.camera, stars[s].planets[p]) == 1){
				    				object.isEclipsed = true;
							    }
				    			
				    			if(object.getApparentRadius(fb, spaceCamera.camera) > 10){
				    				object.isNear = true;
				    			}else if((apparentRadius > 0.5) && (apparentRadius < 20) && !ProgramManager.spaceshipMode){
				    				object.trajectory.setTransparency(1);	    				
				    				object.trajectory.isVisible = true;
				    				hidePlanetOrbits = true;
				    			}				    				
			    			}else{
			    				object.isVisible = false;
			    			}
			    		}
			    	}		    			
		    	}else{
					for(int m=0; m<stars[s].planets[p].nsatellites; m++){
						object = stars[s].planets[p].satellites[m];
				    	object.isVisible = false;
				    	object.object.setVisibility(false);
				    	object.trajectory.setTransparency(0);
				    	object.trajectory.isVisible = false;
			    	}
		    	}
    		}
	    }
	    
	    // Update the state of the planets orbiting the barycenter and their satellites
	    for(int p=0; p<nplanets; p++){
	    	object = planets[p];	    			    			    	
	    	object.isVisible = true;
   			object.object.setVisibility(true);
	    	object.isEclipsed = false;
	    	
	    	// Determine if object is eclipsed, then hide and don't draw it to increase performance
	    	if(object.getOccultationPercentage(fb, spaceCamera.camera, targetObject)==1
		    	|| (targetObject.parentObject!= null && object.getOccultationPercentage(fb, spaceCamera.camera, targetObject.parentObject)==1)){
				object.isEclipsed = true;
		    }

	    	// Compare with the target and its parent, and also with the origin and destination
	    	// when the spaceship is traveling through interplanetary transit.
			if(object == targetObject || object == targetObject.parentObject 
					|| object == originObject || object == destinationObject){
			
		    	double apparentRadius = object.getApparentRadius(fb, spaceCamera.camera);
		    	
		    	// Adjust the visibility of the satellites only if their parent planet is visible
		    	if(apparentRadius > 10){
		    		object.isNear = true;
		    		hidePlanetOrbits = true;
		    	}else{
		    		object.isNear = false;
		    	}	    	
	
		    	for(int m=0; m<planets[p].nsatellites; m++){
			    	object = planets[p].satellites[m];
					{    			
			    		// Make the polyline transparent before performing further checks
			    		object.trajectory.setTransparency(0);			    		
			    		object.trajectory.isVisible = true;
			    		
		    			object.isNear = false;
		    			if(apparentRadius > 0.1){	// planet is bigger than 0.1 in the screen
		    				object.isVisible = true;
		    	   			object.object.setVisibility(true);
		    				object.isEclipsed = false;
			    			if(object.getOccultationPercentage(fb, spaceCamera.camera, targetObject) == 1
					    			|| object.getOccultationPercentage(fb, spaceCamera.camera, planets[p]) == 1){
			    				object.isEclipsed = true;
						    }
			    			
			    			if(object.getApparentRadius(fb, spaceCamera.camera) > 10){
			    				object.isNear = true;
			    			}else if((apparentRadius > 0.5) && (apparentRadius < 20) && !ProgramManager.spaceshipMode){
			    				object.trajectory.setTransparency(1);	    				
			    				object.trajectory.isVisible = true;
			    				hidePlanetOrbits = true;
			    			}
		    			}else{
		    				object.isVisible = false;
		    			}
		    		}
		    	}
			}else{
				for(int m=0; m<planets[p].nsatellites; m++){
			    	object = planets[p].satellites[m];					
			    	object.isVisible = false;	// Do not draw or allow selection of this satellite
			    	object.object.setVisibility(false);
			    	object.trajectory.setTransparency(0);
			    	object.trajectory.isVisible = false;
				}
			}		    	
	    }

		// Hide the planet orbits if any near object requested it
		if(hidePlanetOrbits) hidePlanetOrbits();
	}
	
	public void unload(FrameBuffer fb){
		for(int s=0; s<nstars; s++){
			for(int p=0; p<stars[s].nplanets; p++){
				// Allow the texture to load its data again if re-entering system
				TextureManager.getInstance().removeAndUnload("texture" + stars[s].planets[p].nameWithReplacedCharacters, fb);
				
				if(stars[s].planets[p].hasRings) TextureManager.getInstance().removeAndUnload("texture" + stars[s].planets[p].nameWithReplacedCharacters + "Rings", fb);
		    	for(int m=0; m<stars[s].planets[p].nsatellites; m++){
		    		// Allow the texture to load its data again if re-entering system
		    		TextureManager.getInstance().removeAndUnload("texture" + stars[s].planets[p].satellites[m].nameWithReplacedCharacters, fb);
		    		
			    	if(stars[s].planets[p].satellites[m].hasRings) 
			    		// Allow the texture to load its data again if re-entering system
			    		TextureManager.getInstance().removeAndUnload("texture" + stars[s].planets[p].satellites[m].nameWithReplacedCharacters + "Rings", fb);
			    }
			}
		}
		
		for(int p=0; p<nplanets; p++){
			// Earth and Moon textures are kept loaded when this system is left.
			if(!planets[p].name.equals("Earth"))
				// Allow the texture to load its data again if re-entering system
				TextureManager.getInstance().removeAndUnload("texture" + planets[p].nameWithReplacedCharacters, fb);
			
			if(planets[p].hasRings) TextureManager.getInstance().removeAndUnload("texture" + planets[p].nameWithReplacedCharacters + "Rings", fb);
	    	for(int m=0; m<planets[p].nsatellites; m++){
	    		if(!planets[p].satellites[m].name.equals("Moon"))
	    			TextureManager.getInstance().removeAndUnload("texture" + planets[p].satellites[m].nameWithReplacedCharacters, fb);
	    		
		    	if(planets[p].satellites[m].hasRings) 
		    		TextureManager.getInstance().removeAndUnload("texture" + planets[p].satellites[m].nameWithReplacedCharacters + "Rings", fb);
		    }			
		}

		ProgramManager.spaceship.removeTrajectories(world);
		
		for(int a=0; a<nasteroids; a++) 
    		world.removePolyline(asteroids[a].asteroidObject);
		
		world.dispose();
		worldSkybox.dispose();
		worldHUD.dispose();
		System.gc();
	}
	
	/**
	 * Walks planets in the same order planetIndex was assigned in init; a negative satelliteIndex
	 * means the planet itself, and an index past the last planet returns null.
	 */
	public CelestialBody getObject(int planetIndex, int satelliteIndex){
		CelestialBody targetObject = null;
		int index = 0;
		for(int s=0; s<nstars && targetObject == null; s++){
			for(int p=0; p<stars[s].nplanets && targetObject == null; p++){					
				if(index == planetIndex){
					if(satelliteIndex<0)
						targetObject = stars[s].planets[p];
					else
						targetObject = stars[s].planets[p].satellites[satelliteIndex];
				}
				index++;
				
			}
		}		
		for(int p=0; p<nplanets && targetObject == null; p++){
			if(index == planetIndex){
				if(satelliteIndex<0)
					targetObject = planets[p];
				else
					targetObject = planets[p].satellites[satelliteIndex];
			}
			index++;
		}
		
		return targetObject;
	}
	
	public Planet getPlanet(int planetIndex){
		Planet targetObject = null;
		int index = 0;
		for(int s=0; s<nstars && targetObject == null; s++){
			for(int p=0; p<stars[s].nplanets && targetObject == null; p++){					
				if(index == planetIndex){
					targetObject = stars[s].planets[p];
				}
				index++;
				
			}
		}		
		for(int p=0; p<nplanets && targetObject == null; p++){
			if(index == planetIndex){
				targetObject = planets[p];
			}
			index++;
		}		
		return targetObject;
	}
	
	public void updateSpaceshipSpeed(double timeIncrement){
		// Update the velocity of the spaceship.
		
		if(!ProgramManager.showHUD){
			ProgramManager.engineOn = false;
		}
		if(ProgramManager.engineOn){
			// The engine adds one standard gravity of acceleration per second of simulated time.
			double speedIncrement = Constants.g0*timeIncrement;
			// Check if enough delta-V is available
			if(ProgramManager.spaceship.deltaV + Math.abs(speedIncrement) > Constants.MaxDeltaV){
				speedIncrement = Constants.MaxDeltaV - ProgramManager.spaceship.deltaV;
			}
			ProgramManager.spaceship.deltaV += Math.abs(speedIncrement);
			// Shut down engine if we run out of delta-V
			if(ProgramManager.spaceship.deltaV >= Constants.MaxDeltaV){
				ProgramManager.engineOn = false;
			}			
			
			// Thrust goes along the camera view from azimuth and altitude; adding PI/2 to the
			// altitude turns it into a polar angle.
			ProgramManager.spaceship.Vx -= Math.sin(spaceCamera.angle_az)*speedIncrement*Math.sin(spaceCamera.angle_alt+Math.PI/2);
			ProgramManager.spaceship.Vy -= speedIncrement*Math.cos(spaceCamera.angle_alt+Math.PI/2);
			ProgramManager.spaceship.Vz -= Math.cos(spaceCamera.angle_az)*speedIncrement*Math.sin(spaceCamera.angle_alt+Math.PI/2);
		}
		
		// Check if the spaceship has moved into the SOI of another planet
    	// Set its new parent if so (check first all moons of first level parent, then check all parent's parents)
    	CelestialBody spaceshipObject = ProgramManager.spaceship.spaceshipObject;
    	CelestialBody newParentObject = spaceshipObject.parentObject;		    	
    	
    	double distance = ProgramManager.spaceship.relativePosition.length();

    	// If the spaceship has escaped the SOI of its actual parent then
		// the next parent farther from the Sun is the parent's parent object.
		// Check for satellites of the next level only if the spaceship is not
		// lying under the SOI of the current parent
    	
    	SimpleVector spaceshipPosition = ProgramManager.spaceship.spaceshipObject.position;
		// Leaving the parent's Hill sphere moves the spaceship to the parent's parent; otherwise
		// only the parent's children are checked.
		if(distance > spaceshipObject.parentObject.hillSphereRadius){
    		newParentObject = spaceshipObject.parentObject.parentObject;
		}else{
	    	// Check if it belongs to a satellite (only for planets)
			if(spaceshipObject.parentObject.objectType == Constants.OBJ_PLANET){
				Planet p = (Planet)spaceshipObject.parentObject;            		
				for(int m=0; m<p.nsatellites; m++){
					if(p.satellites[m].position.distance(spaceshipPosition) < p.satellites[m].hillSphereRadius){
						newParentObject = p.satellites[m];
					}
				}
			}// Check if it belongs to some planet in the system (only for stars)
			else if(spaceshipObject.parentObject.objectType==Constants.OBJ_STAR && nstars>1){
				Star s = (Star)spaceshipObject.parentObject;            		
				for(int p=0; p<s.nplanets; p++){
					if(s.planets[p].position.distance(spaceshipPosition) < s.planets[p].hillSphereRadius){
						newParentObject = s.planets[p];
					}
				}
			}// Check if it belongs to some star in the system or planet (only if parent is barycenter or star)
			else if(spaceshipObject.parentObject.objectType==Constants.OBJ_BARYCENTER || spaceshipObject.parentObject.objectType==Constants.OBJ_STAR){
				for(int s=0; s<nstars; s++){
					if(stars[s].position.distance(spaceshipPosition) < stars[s].hillSphereRadius){
						newParentObject = stars[s];
					}
				}
				for(int p=0; p<nplanets; p++){
					if(planets[p].position.distance(spaceshipPosition) < planets[p].hillSphereRadius){
						newParentObject = planets[p];
					}
				}			
			}
		}
		
		if(newParentObject != spaceshipObject.parentObject){
			
			SimpleVector orbitalSpeedVector;
			
			// Moving down to a child subtracts the child's orbital speed; moving up adds the old
			// parent's, so the velocity stays relative to the new parent.
			if(newParentObject.parentObject == spaceshipObject.parentObject){
				// Subtract the orbital speed of the new parent around the old parent from the spaceship speed
				orbitalSpeedVector = newParentObject.calculateOrbitalSpeed();
				orbitalSpeedVector.scalarMul(-1);
			}else{
				// Add the orbital speed of the old parent around the new parent to the spaceship speed
				orbitalSpeedVector = spaceshipObject.parentObject.calculateOrbitalSpeed();
			}
			
			ProgramManager.spaceship.Vx += orbitalSpeedVector.x;
			ProgramManager.spaceship.Vy += orbitalSpeedVector.y;
			ProgramManager.spaceship.Vz += orbitalSpeedVector.z;
		
			spaceshipObject.parentObject = newParentObject;			
			// The relative position is reset to the new parent before gravity uses it.
			ProgramManager.spaceship.relativePosition.set(ProgramManager.spaceship.spaceshipObject.position.calcSub(newParentObject.position));

			if(spaceshipObject.parentObject.objectType == Constants.OBJ_BARYCENTER && nstars==1){
				ProgramManager.spaceship.status = new String("In orbit around " + stars[0].name);
			}else{
				ProgramManager.spaceship.status = new String("In orbit around " + spaceshipObject.parentObject.name);
			}
		}			
		
    	// Calculate the acceleration of gravity as function of the position of the spaceship.
		SimpleVector gravity = spaceshipObject.parentObject.calculateGravity(ProgramManager.spaceship.relativePosition);
    	ProgramManager.spaceship.Vx += gravity.x*timeIncrement;
    	ProgramManager.spaceship.Vy += gravity.y*timeIncrement;
    	ProgramManager.spaceship.Vz += gravity.z*timeIncrement;			    	
    	ProgramManager.spaceship.gravity = gravity.length();
    	
    	SimpleVector r = new SimpleVector(ProgramManager.spaceship.relativePosition);
    	// Scaling by 2E06 undoes the 5e-07 scene factor, giving metres for the eccentricity vector
    	// and semi-latus rectum.
    	r.scalarMul(2E06F);
    	SimpleVector v = new SimpleVector(ProgramManager.spaceship.Vx, ProgramManager.spaceship.Vy, ProgramManager.spaceship.Vz);
    	SimpleVector h = r.calcCross(v);
    	double mu = Constants.G*spaceshipObject.parentObject.mass;
    	SimpleVector eccentricityVector = v.calcCross(h);
    	eccentricityVector.scalarMul((float)(1/mu));
    	// Eccentricity vector e = (v x h)/mu - r/|r|.
    	eccentricityVector.sub(r.normalize());
    	ProgramManager.spaceship.eccentricity = eccentricityVector.length();
    	ProgramManager.spaceship.semiLatusRectum = h.calcDot(h)/mu;

    	SimpleVector gravity1;
		// Gravity from other bodies is added only for children of the current parent, not for
		// siblings or the grandparent.
		if(spaceshipObject.parentObject.objectType == Constants.OBJ_BARYCENTER){
			// Calculate gravity from all planets orbiting the barycenter
			for(int p=0; p<nplanets; p++){
				gravity1 = planets[p].calculateGravity(spaceshipObject.position.calcSub(planets[p].position));
				ProgramManager.spaceship.Vx += gravity1.x*timeIncrement;
    	    	ProgramManager.spaceship.Vy += gravity1.y*timeIncrement;
    	    	ProgramManager.spaceship.Vz += gravity1.z*timeIncrement;
			}
		}
	    if(spaceshipObject.parentObject.objectType == Constants.OBJ_STAR){
	    	// Calculate gravity from all the planets of this star
	    	Star starObject = (Star)spaceshipObject.parentObject;
	    	
	    	for(int p=0; p<starObject.nplanets; p++){
	    		gravity1 = starObject.planets[p].calculateGravity(spaceshipObject.position.calcSub(starObject.planets[p].position));
	    		ProgramManager.spaceship.Vx += gravity1.x*timeIncrement;
    	    	ProgramManager.spaceship.Vy += gravity1.y*timeIncrement;
    	    	ProgramManager.spaceship.Vz += gravity1.z*timeIncrement;
	    	}
		}
	    if(spaceshipObject.parentObject.objectType == Constants.OBJ_PLANET){
	    	// Calculate gravity from all moons of that planet
	    	Planet planetObject = (Planet)spaceshipObject.parentObject;
	    	
	    	for(int m=0; m<planetObject.nsatellites; m++){
	    		gravity1 = planetObject.satellites[m].calculateGravity(spaceshipObject.position.calcSub(planetObject.satellites[m].position));
	    		ProgramManager.spaceship.Vx += gravity1.x*timeIncrement;
    	    	ProgramManager.spaceship.Vy += gravity1.y*timeIncrement;			    	    		
    	    	ProgramManager.spaceship.Vz += gravity1.z*timeIncrement;			    	    		
	    	}
		}		
		    	    	
    	// Update the position of the spaceship relative to the new parent
		ProgramManager.spaceship.relativePosition.x += ProgramManager.spaceship.Vx*timeIncrement*Constants.Scale;
		ProgramManager.spaceship.relativePosition.y += ProgramManager.spaceship.Vy*timeIncrement*Constants.Scale;
		ProgramManager.spaceship.relativePosition.z += ProgramManager.spaceship.Vz*timeIncrement*Constants.Scale;
		
		// Check if the spaceship has hit the surface of the parent, if so stop the free flight and focus the camera on the parent
		distance = ProgramManager.spaceship.relativePosition.length();
		// Free flight ends on hitting the parent's surface, or the lone star while orbiting the
		// barycenter; the camera then moves to the body at four radii or at least 1.05 units.
		if(distance < spaceshipObject.parentObject.radius || (spaceshipObject.parentObject.objectType == Constants.OBJ_BARYCENTER && nstars==1 && distance < stars[0].radius)){
			ProgramManager.freeFlightMode = false;
			ProgramManager.spaceshipMode = false;
			if(spaceCamera.target == ProgramManager.spaceship.spaceshipObject){
				if(spaceshipObject.parentObject.objectType == Constants.OBJ_BARYCENTER && nstars==1){
					spaceshipObject.parentObject = stars[0];
				}
				CelestialBody newCameraTarget = spaceshipObject.parentObject;									
				double newDistanceFromTarget = Math.max(4*spaceshipObject.parentObject.radius, Constants.MinDistance);
				spaceCamera.newCameraTarget(newCameraTarget, newDistanceFromTarget);
			}
		}else if(distance > 7.48E06){
			ProgramManager.freeFlightMode = false;
			ProgramManager.spaceshipMode = false;
			if(spaceCamera.target == ProgramManager.spaceship.spaceshipObject){
				CelestialBody newCameraTarget;
				if(nstars==1) newCameraTarget = stars[0];
			    else newCameraTarget = barycenter; 									
				spaceCamera.newCameraTarget(newCameraTarget, 7.48E06);
			}
		}			    	
	}
}
