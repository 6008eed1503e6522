/*
 * Loads a star catalogue and renders it as an interactive jPCT star map with galaxy backdrops,
 * star flares, names and a text info panel. init reads textures, meshes and a raw text resource
 * into the stars and links arrays and aims a SpaceCamera at star 0. Each draw resets star
 * positions, lets the spaceship advance, applies length contraction when the spaceship is the
 * camera target, and commits any target queued by selectClosestObject before rendering.
 * targetStarIndex (-1 for the spaceship), newCameraTarget, the stars' referencedPosition and
 * dopplerShift, and baseFlareSize are the state these steps share. calculateLocalStarPositions and
 * drawLocalStars give a second view of the stars relative to the target star, drawn with a camera
 * the caller supplies.
 */
package gpaw.projects.space.spaceflight;

import android.content.Context;

import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Interact2D;
import com.threed.jpct.Loader;
import com.threed.jpct.Object3D;
import com.threed.jpct.Polyline;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;
import com.threed.jpct.util.BitmapHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Universe{
	
	/**
	 * Radii read on load are multiplied by this, and draw_info divides by it again, so the panel
	 * shows the file value (a file radius of 2.0 is stored as 0.0002 and shown as 2.00).
	 */
	static double Scale_Radius=0.0001; //Magic number to rescale star radiuses
    
	/**
	 * Passed to SpaceCamera.init as the far limit, and used in draw as the camera distance at
	 * which skybox illumination reaches 150.
	 */
	static double MAX_DISTANCE_FROM_TARGET=150000;
	
	public SpaceCamera spaceCamera=null;
	/**
	 * Holds the galaxy plane (while galaxyLoaded) and the star link polylines; worldSkybox holds
	 * the two inside-out spheres, and both use the same camera so they render the same view.
	 */
	public World world=null;
    public World worldSkybox=null;
    private Camera camera=null;
    /**
     * Set to one sixth of the frame buffer width at the start of every draw and used by
     * calculateFlareSize; before the first draw it is 0, so even bright stars get size 1.
     */
    int baseFlareSize;
    
    Object3D objectGalaxy=null;
    public Texture textureGalaxy=null;
    public Texture textureStar=null;
    /**
     * Index into stars of the camera target, or -1 while the spaceship is the target (set in
     * updateCameraTarget).
     */
    public int targetStarIndex=0;
    
    Object3D objectGalaxies=null;
    Texture textureGalaxies=null;
    
    Object3D objectSkybox=null;
    
    /**
     * Count read from the first line of the universe resource; stars and links are parallel arrays
     * of this length, with links[s] joining star 0 to star s.
     */
    public int nstars;
	public Star[] stars;
	public Polyline[] links;
	
	/**
	 * Target queued by selectClosestObject; updateCameraTarget applies it during the next draw and
	 * clears it.
	 */
	CelestialBody newCameraTarget=null;
	
	/**
	 * Tracks whether objectGalaxy is currently in world, so it is added or removed only when the
	 * fade threshold is crossed, not every frame.
	 */
	boolean galaxyLoaded=false;
	
	boolean draw_names=true;
	
	/**
	 * Must run before draw, selectClosestObject or the local-star methods, since they all read the
	 * arrays, textures and spaceCamera built here.
	 */
	public void init(Context context){
		
		//----------------
    	//Setup 3D world
    	//----------------
		
        RGBColor LinkColor = new RGBColor(120,120,120);
        
        camera = new Camera();
        camera.setFOV(camera.convertDEGAngleIntoFOV(Constants.FOV));
        
        //Galaxy map
        int rID=context.getResources().getIdentifier("gpaw.projects.space.spaceflight:drawable/galaxy",null, null);
    	// The drawable is looked up by its resource name and registered as "galaxy_map" so
    	// objectGalaxy.setTexture can refer to it by that name.
    	textureGalaxy=new Texture(BitmapHelper.convert(context.getResources().getDrawable(rID)));
        TextureManager.getInstance().addTexture("galaxy_map", textureGalaxy);
        
        //Star flare texture
        rID=context.getResources().getIdentifier("gpaw.projects.space.spaceflight:drawable/star",null, null);
    	// Passing true keeps the bitmap's alpha channel; this texture is not registered with
    	// TextureManager because it is only blitted directly.
    	textureStar=new Texture(BitmapHelper.convert(context.getResources().getDrawable(rID)),true);
        
        //World
        world = new World();
        world.setAmbientLight(255,255,255);
        world.setCameraTo(camera);
        
        //Skybox world
        worldSkybox = new World();
        worldSkybox.setAmbientLight(255,255,255);
        // Both worlds share one camera so the backdrop and the star map stay aligned.
        worldSkybox.setCameraTo(camera);
        
       	//Plane with galactic map
        objectGalaxy=Loader.load3DS(context.getResources().openRawResource(R.raw.plane), 1)[0];
        objectGalaxy.setScale(50000);
        objectGalaxy.rotateY((float)(Math.PI)); //To match the celestial sphere orientatin
    	objectGalaxy.setTexture("galaxy_map");     	
    	// Clearing the translation first makes the following translate an absolute placement.
    	objectGalaxy.clearTranslation();
    	objectGalaxy.translate(new SimpleVector(-5000 , 100, -18000));
    	objectGalaxy.setLighting(Object3D.LIGHTING_NO_LIGHTS);
    	// Culling is off so the plane remains visible from either side.
    	objectGalaxy.setCulling(false);
    	objectGalaxy.build();
    	
    	//Set the larger sphere with immersive galaxy view
    	rID=context.getResources().getIdentifier("gpaw.projects.space.spaceflight:drawable/galaxies",null, null);
    	textureGalaxies=new Texture(BitmapHelper.convert(context.getResources().getDrawable(rID)));
        TextureManager.getInstance().addTexture("galaxies", textureGalaxies);

        objectGalaxies=Loader.load3DS(context.getResources().openRawResource(R.raw.sphere_inside_size1), 1)[0];
        // Scaled to 2500000, far outside the 15000 skybox sphere below, so the skybox sits inside
        // it.
        objectGalaxies.setScale(2500000.0f);
        objectGalaxies.setTexture("galaxies");
    	Utils.tileTexture(objectGalaxies, 7);
    	objectGalaxies.build();
        
    	// Only the skybox world receives this sphere.
    	worldSkybox.addObject(objectGalaxies);
    	
    	//Skybox sphere
    	
    	objectSkybox=Loader.load3DS(context.getResources().openRawResource(R.raw.sphere_inside_size1), 1)[0];
        objectSkybox.rotateY(1.6580628f); //To match the celestial sphere orientatin
        objectSkybox.setScale(15000.0f);
        objectSkybox.setTexture("milky_way");
        // draw replaces this white tint with a Doppler-shifted colour while the camera is close to
        // the spaceship.
        objectSkybox.setAdditionalColor(RGBColor.WHITE);
        objectSkybox.build();
    	worldSkybox.addObject(objectSkybox);
        
    
    	//------------------------------------------
        //Read universe file and add stars to world
        //------------------------------------------
        
    	rID=context.getResources().getIdentifier("gpaw.projects.space.spaceflight:raw/universe",null, null);

        // Resource layout: one line with the star count, then ten lines per star in this order:
        // name, type, mass, radius, luminosity, surface temperature, planet count, distance, right
        // ascension in degrees, declination in degrees.
        InputStream inputFile=context.getResources().openRawResource(rID);
        InputStreamReader inputreader=new InputStreamReader(inputFile);
        BufferedReader buffreader  = new BufferedReader(inputreader);
        // An IOException is only printed, which leaves the remaining entries of stars null; a
        // malformed number throws NumberFormatException, which is not caught here.
        try {
        	//First line specifies the number of stored stars
        	nstars=Integer.valueOf(buffreader.readLine());
        	stars= new Star[nstars];
        	links= new Polyline[nstars];
        	
        	//Read individual star data
			for (int s=0; s<nstars; s++){
				stars[s]=new Star();
				// Stores the array index so updateCameraTarget can map a selected Star back to
				// targetStarIndex.
				stars[s].objectIndex=s;
				stars[s].name=new String(buffreader.readLine());
				System.out.println("Loading star "+stars[s].name);
				stars[s].type=buffreader.readLine();
				stars[s].mass=Double.valueOf(buffreader.readLine());
				stars[s].radius=Scale_Radius*Double.valueOf(buffreader.readLine());
				
				stars[s].luminosity=Double.valueOf(buffreader.readLine());
				// Absolute magnitude from luminosity, M = Msun - 2.5 log10(L); a luminosity of 100
				// gives a value 5 below the Sun's.
				stars[s].absoluteMagnitude=Constants.AbsoluteMagnitudeSun-2.5*Math.log10(stars[s].luminosity);
				stars[s].surfaceTemperature=Double.valueOf(buffreader.readLine());
		        // Colour from temperature with factor 1, the unshifted colour used for non-target
		        // stars.
		        stars[s].color=Utils.getStarColor(stars[s].surfaceTemperature, 1);
		        stars[s].calculatePotentialAbsoulteMagnitude();
		        
				stars[s].nplanets=Integer.valueOf(buffreader.readLine());
				
				//Position from the coordinate system origin (and from Sol)
				double distanceFromSun=Double.valueOf(buffreader.readLine());
				// Degrees are converted to radians, then a fixed offset, a negation and a
				// half-turn reorient right ascension; declination gets its own offset and negation
				// on the next lines.
				double rightAscension=(Double.valueOf(buffreader.readLine())*Math.PI/180)-4.649906193163293; 
				rightAscension=-rightAscension;
				rightAscension=rightAscension+Math.PI;
				double declination=-(Double.valueOf(buffreader.readLine())*Math.PI/180 + 0.506320016003555);
				stars[s].position=new SimpleVector(0f,0f,0f);
				
				// Spherical to Cartesian with polar angle pi/2+declination: for declination 0, y
				// is 0 and x = d sin(ra), z = d cos(ra), so every star lies at its catalogue
				// distance from the origin.
				stars[s].position.x=(float)(Math.sin(rightAscension)*distanceFromSun*Math.sin(Math.PI/2+declination));
				stars[s].position.y=(float)(Math.cos(Math.PI/2+declination)*distanceFromSun);
				stars[s].position.z=(float)(Math.cos(rightAscension)*distanceFromSun*Math.sin(Math.PI/2+declination));
				// A final fixed rotation about Z; position stays as computed, while
				// referencedPosition is the drawn copy that is reset and contracted each frame.
				stars[s].position.rotateZ(-1.0506883f);
				
				stars[s].referencedPosition=new SimpleVector(stars[s].position);
				
				//Make connecting polylines
				SimpleVector[] segments=new SimpleVector[2];
				// Every link starts at star 0, so the link for s = 0 has zero length.
				segments[0]=new SimpleVector(stars[0].position);
				segments[1]=new SimpleVector(stars[s].position);
				
		        links[s] = new Polyline(segments,LinkColor);
		       
		        //Add objects to world
		        world.addPolyline(links[s]);
			}
			// Reached only when every line was read without error.
			buffreader.close();
		} catch (IOException e) {
			System.out.println(e.getMessage());
		}

    	spaceCamera=new SpaceCamera();
		// Aims the camera at stars[0], which needs at least one star to have been read.
		spaceCamera.init(camera, stars[0], 100000, MAX_DISTANCE_FROM_TARGET);
		targetStarIndex=0;
		// Publishes the initial selection to ProgramManager, as updateCameraTarget does on later
		// changes.
		ProgramManager.newSelectedStarsystem=targetStarIndex;
    }
	
    /**
     * Each call runs one frame; the order matters because applyLengthContraction writes the
     * referencedPosition values that restoreReferencedPositions resets, and the blits use them
     * afterwards.
     */
    public void draw(FrameBuffer fb){
    	
    	// For a 1200 pixel wide buffer this gives 200, the flare size of a magnitude-0 star.
    	baseFlareSize=fb.getWidth()/6; 
        
    	//Fade-in and fade-out galaxies
    	double transparencyGalaxyFar=100*Math.min(Math.pow((spaceCamera.distanceFromTarget)/100000,2),1);
    	// Falls as the far value rises: far 0 gives 100, far 25 gives 3.84, which is cast to 3.
    	double transparencyGalaxyNear=100/(1+1*transparencyGalaxyFar);
    	objectSkybox.setTransparency((int)transparencyGalaxyNear);
    	objectGalaxy.setTransparency((int)transparencyGalaxyFar);
    	
    	//Load and unload objects
    	if (transparencyGalaxyFar<1 && galaxyLoaded==true){
    		world.removeObject(objectGalaxy);
    		galaxyLoaded=false;
    	}
    	if (transparencyGalaxyFar>=1 && galaxyLoaded==false){
    		world.addObject(objectGalaxy);
    		galaxyLoaded=true;
    	}
    	
    	
    	//Update light level
    	int illuminationGalaxies=Math.max((int)(150*spaceCamera.distanceFromTarget/MAX_DISTANCE_FROM_TARGET),0);
  
    	//Update illumination level
    	worldSkybox.setAmbientLight(illuminationGalaxies, illuminationGalaxies, illuminationGalaxies);
    	
    	//Update scene: star positions, length contraction, etc
    	restoreReferencedPositions();
    	
    	//Update the spaceship position
    	ProgramManager.spaceship.updateStarshipPosition();
    	
    	//Update scene
    	applyLengthContraction();
    	// Applies a pending selection after the contraction, which therefore still used the
    	// previous target this frame, and before spaceCamera.updateCamera moves the camera toward
    	// it.
    	updateCameraTarget();
    	
    	//Spaceshot color Doppler shift (object type -2 is the spaceship)
    	if (illuminationGalaxies<10 && spaceCamera.target.objectType==Constants.OBJ_SPACESHIP){
    		// Angle between the view direction and the origin-to-destination vector; the tint
    		// applies only while illumination is below 10, meaning the camera is within 10000 of
    		// the spaceship.
    		double cosAngle=Utils.calculateCosAngle(spaceCamera.camera.getDirection(),
        			stars[ProgramManager.spaceship.destinationStarIndex].position.calcSub(stars[ProgramManager.spaceship.originStarIndex].position));
        	double dopplerShift=Utils.calculateDopplerShift(ProgramManager.spaceship, cosAngle) ;
    		// Shifts the colour of a 6000 K source by the computed factor to tint the backdrop.
    		RGBColor shiftedColor=Utils.getStarColor(6000, dopplerShift);
    	    objectSkybox.setAdditionalColor(shiftedColor);
    	}
    	else{
    		// Outside that case the tint is reset each frame so no old shift remains.
    		objectSkybox.setAdditionalColor(RGBColor.WHITE);
    	}
    	
    	//Spacecamera update position
        spaceCamera.updateCamera();  

        //----------------------------
        //Draw -> render scene to fb
        //----------------------------
        fb.clear();
        // The skybox is rendered first so the main world, the spaceship and the blitted flares and
        // text all appear on top of it.
        worldSkybox.renderScene(fb);
        worldSkybox.draw(fb);
        world.renderScene(fb);
        world.draw(fb);
        
        // Drawn after both worlds and before the star flares and names.
        ProgramManager.spaceship.drawStarship(spaceCamera.camera, fb);
        
        //-----------------------
        //Draw star names
        //-----------------------
        
        SimpleVector starVector=null;
        // Screen box of the target's name, used by the overlap test for other names; it is an
        // empty rectangle while the spaceship is the target.
        Rectangle rectTargetName=null;
        
    	//Current star
    	if (targetStarIndex>=0){
            // project3D2D returns null when the point is behind the camera.
            starVector=Interact2D.project3D2D(spaceCamera.camera, fb, stars[targetStarIndex].referencedPosition);   
            if(starVector!=null){
                SimpleVector starVector2D=new SimpleVector(starVector);
                starVector2D.z=0;
    		      // The target star is shifted by a factor of 1, while other stars use the
    		      // per-star dopplerShift set by applyLengthContraction.
    		      stars[targetStarIndex].applyDopplerShift(1);
    		      int flareSize=calculateFlareSize(stars[targetStarIndex], stars[targetStarIndex].referencedPosition.distance(spaceCamera.camera.getPosition()));
    		      // At least 15 pixels so the target stays visible even when its magnitude would
    		      // give size 0 or 1.
    		      if (flareSize<15){
    		    	  flareSize=15;
    		      }
    		      
    			  // Two blits of the same square centred on the projected point: a normal pass,
    			  // then an additive pass with the same temperature colour.
    			  fb.blit(textureStar, 0, 0, (int)(starVector.x-flareSize/2d), (int)(starVector.y-flareSize/2d), textureStar.getWidth(), textureStar.getHeight(), flareSize, flareSize, 255, false, Utils.getStarColor(stars[targetStarIndex].surfaceTemperature, 1));
    		      fb.blit(textureStar, 0, 0, (int)(starVector.x-flareSize/2d), (int)(starVector.y-flareSize/2d), textureStar.getWidth(), textureStar.getHeight(), flareSize, flareSize, 255, true, Utils.getStarColor(stars[targetStarIndex].surfaceTemperature, 1));
    		     
    		      if(draw_names){
	    		      rectTargetName=ProgramManager.font.getStringBounds(stars[targetStarIndex].name,rectTargetName);
	    		      int nameSize=rectTargetName.width;
	    		      int nameHeight=rectTargetName.height;
	    		      // The name is centred horizontally on the flare and placed below it, pushed
	    		      // down by one sixth of the flare size.
	    		      ProgramManager.font.blitString(fb, stars[targetStarIndex].name, (int)(starVector.x-nameSize/2), (int)(starVector.y+nameHeight+flareSize/6), 100, RGBColor.WHITE); 
	    		      
	    		      // The box is moved to the name's screen position, but without the nameHeight
	    		      // offset used in the blitString call above.
	    		      rectTargetName.translate((int)(starVector.x-nameSize/2), (int)(starVector.y+flareSize/6));
    		      }
            }
    	}
    	else{
    		// Gives the overlap test in the loop below a box to test against when no star is
    		// targeted.
    		rectTargetName=new Rectangle(0,0,0,0);
    	}
    	
    	// Whether star 0 projects in front of the camera decides whether any link is shown, since
    	// every link starts there.
    	starVector=Interact2D.project3D2D(spaceCamera.camera, fb, stars[0].referencedPosition);   
        
        //Disable polylines if star is selected
        int flareSize;
        // Shows every link only when star 0 is in view and the camera is more than 10 from its
        // target; the next loop then hides links of stars behind the camera, or every link while
        // the spaceship is targeted.
        for(int s=0; s<nstars; s++)
        	if (starVector!=null && spaceCamera.distanceFromTarget>10) 
        		links[s].setPercentage(1);
        	else
        		links[s].setPercentage(0);
        
        //Blit remaining stars
	    for(int s=0; s<nstars; s++){
	        // The target star was already drawn above with its minimum size and larger font.
	        if (s!=targetStarIndex){
	            starVector=Interact2D.project3D2D(spaceCamera.camera, fb, stars[s].referencedPosition);   
	            if (starVector==null || targetStarIndex<0) links[s].setPercentage(0);
		        if (starVector!=null){		      
		        	// Uses the factor applyLengthContraction set this frame, or 1.0 from
		        	// restoreReferencedPositions when the spaceship is not targeted.
		        	stars[s].applyDopplerShift(stars[s].dopplerShift);
		        	flareSize=calculateFlareSize(stars[s], stars[s].referencedPosition.distance(spaceCamera.camera.getPosition()));
		        	// Size 0 means fainter than magnitude 12 and nothing is drawn; size 1 gets
		        	// only the normal blit, without the additive pass.
		        	if (flareSize>0){
	    		        fb.blit(textureStar, 0, 0, (int)(starVector.x-flareSize/2d), (int)(starVector.y-flareSize/2d), textureStar.getWidth(), textureStar.getHeight(), flareSize, flareSize, 255, false, stars[s].color);
	    		        if(flareSize>1)fb.blit(textureStar, 0, 0, (int)(starVector.x-flareSize/2d), (int)(starVector.y-flareSize/2d), textureStar.getWidth(), textureStar.getHeight(), flareSize, flareSize, 255, true, stars[s].color);
	    		        if(draw_names){
	    		        	Rectangle rect=null;
	    		        	rect=ProgramManager.fontSubindex.getStringBounds(stars[s].name,rect);
	    		        	
	    		        	int nameSize=rect.width;
		    		        int nameHeight=rect.height;
		    		        starVector.z=0;
		    		        // Shifts the name's box to its screen position so it can be compared
		    		        // with rectTargetName.
		    		        rect.translate((int)(starVector.x-nameSize/2), (int)(starVector.y+flareSize/6));
		    		        
		    		        //Don't print if intersects with the target star's name
		    		        if(!rectTargetName.contains(rect.x,rect.y)&& 
		    		           !rectTargetName.contains(rect.x+rect.width,rect.y)&&
		    		        	!rectTargetName.contains(rect.x,rect.y+rect.height)&&
		    		        	!rectTargetName.contains(rect.x+rect.width,rect.y+rect.height)&&
		    		        	!rectTargetName.contains(rect.x+rect.width/2,rect.y+rect.height/2)&&
		    		           !rect.contains(rectTargetName.x,rectTargetName.y) && 
		    		           !rect.contains(rectTargetName.x+rectTargetName.width,rectTargetName.y)  &&
		    		        	!rect.contains(rectTargetName.x,rectTargetName.y+rectTargetName.height)&&
		    		        	!rect.contains(rectTargetName.x+rectTargetName.width,rectTargetName.y+rectTargetName.height)&&
		    		        	!rect.contains(rectTargetName.x+rectTargetName.width/2,rectTargetName.y+rectTargetName.height/2))
		    		        		ProgramManager.fontSubindex.blitString(fb, stars[s].name, (int)(starVector.x-nameSize/2), (int)(starVector.y+nameHeight+flareSize/6), 100, RGBColor.WHITE);
	    		      }
		        	}
		        }
		        
	        }
	    }
	    
	    // Drawn last so the panel text lies over the scene and flares.
	    draw_info(fb); 
    }

	public void draw_info(FrameBuffer fb) {		
    	// Row pitch for all panel lines: the font size plus 2 pixels.
    	int TEXT_HEIGHT=ProgramManager.FONT_SIZE+2;

        
    	String str;
      //Draw date
        str=ProgramManager.localDate.toString();
        // Right-aligns the date by assuming each character is 0.6 rows wide: with 20 pixel rows, a
        // 10-character string starts 120 pixels from the right edge.
        int xMargin=(int) (fb.getWidth()-str.length()*TEXT_HEIGHT*0.6);
        ProgramManager.font.blitString(fb, str, xMargin, 3*TEXT_HEIGHT, 100, RGBColor.WHITE);
        
        //Draw time speed of simulation
        str=String.format("Time scale: x%d",ProgramManager.timeDirection*ProgramManager.timeSpeed);
        ProgramManager.font.blitString(fb, str, fb.getHeight()/9, TEXT_HEIGHT*7/2, 100, RGBColor.WHITE);

        // Row counter in TEXT_HEIGHT units starting at row 6; the selection prompt pushes the star
        // info down two rows, and each post-increment below moves one row.
        int textLocation=6;
        if (ProgramManager.destinationStarSelection){
        	str="Select destination star:";
        	ProgramManager.font.blitString(fb, str, 0, TEXT_HEIGHT*textLocation, 100, RGBColor.WHITE);
        	textLocation+=2;
        }
        
	      //Display star info
        if (targetStarIndex>=0){
		      String starName=stars[targetStarIndex].name;
		      ProgramManager.fontLargeBold.blitString(fb, starName, 0, TEXT_HEIGHT*textLocation++, 100, RGBColor.WHITE);
		      ProgramManager.font.blitString(fb, String.format("Type:        %s", stars[targetStarIndex].type), 0, TEXT_HEIGHT*textLocation++, 100, RGBColor.WHITE);
		      // Stars after index 0 show values from the file; index 0 gets fixed text instead.
		      if (targetStarIndex>0){
			      // Distance from the coordinate origin in scene units, labelled in light years.
			      ProgramManager.font.blitString(fb, String.format("Distance from Sun: %.1f ly", stars[targetStarIndex].position.distance(SimpleVector.ORIGIN)), 0, TEXT_HEIGHT*textLocation++, 100, RGBColor.WHITE);
			      ProgramManager.font.blitString(fb, String.format("Temperature: %.0f K", stars[targetStarIndex].surfaceTemperature), 0, TEXT_HEIGHT*textLocation++, 100, RGBColor.WHITE);
			      
			      ProgramManager.blitStringSubindex(fb,String.format("Luminosity:  %.3f L",stars[targetStarIndex].luminosity), "Sun", 0, TEXT_HEIGHT*textLocation++);
			      ProgramManager.blitStringSubindex(fb,String.format("Mass:        %.2f M",stars[targetStarIndex].mass), "Sun", 0, TEXT_HEIGHT*textLocation++);
			      // Dividing by Scale_Radius undoes the scaling applied on load.
			      ProgramManager.blitStringSubindex(fb,String.format("Radius:      %.2f R",stars[targetStarIndex].radius/Scale_Radius), "Sun", 0, TEXT_HEIGHT*textLocation++);
			      ProgramManager.font.blitString(fb, String.format("Planets:     %d", stars[targetStarIndex].nplanets), 0, TEXT_HEIGHT*textLocation++, 100, RGBColor.WHITE);
		      }
		      else{
			      ProgramManager.font.blitString(fb, "Temperature: 5788 K", 0, TEXT_HEIGHT*textLocation++, 100, RGBColor.WHITE);
			      ProgramManager.blitStringSuperindex(fb,"Luminosity: 3.846x10","26"," W", 0, TEXT_HEIGHT*textLocation++);
			      ProgramManager.blitStringSuperindex(fb,"Mass: 1.9891x10","30"," kg", 0, TEXT_HEIGHT*textLocation++);
			      ProgramManager.font.blitString(fb, "Radius: 696342 km", 0, TEXT_HEIGHT*textLocation++, 100, RGBColor.WHITE);
			      ProgramManager.font.blitString(fb, "Planets: 8", 0, TEXT_HEIGHT*textLocation++, 100, RGBColor.WHITE);
		      }
        }
        else{
        	// With a Lorentz factor of 2 this is 0.5, so the distances below, multiplied by 1 -
        	// 0.5, are halved.
        	double lengthContraction=1-1/ProgramManager.spaceship.lorentzFactor;
        	// Scene distance from the origin star to the ship, scaled by Constants.ly.
        	double distance=Constants.ly*ProgramManager.spaceship.starmapTrajectory.currentPosition.calcSub(stars[ProgramManager.spaceship.originStarIndex].position).length();
        	
        	ProgramManager.fontLargeBold.blitString(fb, "Spaceship", 0, TEXT_HEIGHT*textLocation++, 100, RGBColor.WHITE);
            ProgramManager.font.blitString(fb, "Distance from "+ProgramManager.spaceship.originPlaceName+": "+Utils.distanceToString((1-lengthContraction)*distance),0,TEXT_HEIGHT*textLocation++, 100, RGBColor.WHITE);
            distance=Constants.ly*ProgramManager.spaceship.starmapTrajectory.currentPosition.calcSub(stars[ProgramManager.spaceship.destinationStarIndex].position).length();
            // The distance shown to the destination never drops below 1.496e9.
            if(distance<1.496e9)distance=1.496e9;
            ProgramManager.font.blitString(fb, "Distance to "+ProgramManager.spaceship.destinationPlaceName+": "+Utils.distanceToString((1-lengthContraction)*distance), 0, TEXT_HEIGHT*textLocation++, 100, RGBColor.WHITE);
            
            //Display spaceship's relativistic speed
            ProgramManager.font.blitString(fb, "Velocity = "+Utils.speedToString(ProgramManager.spaceship.starmapTrajectory.Vr), 0, TEXT_HEIGHT*textLocation++, 100, RGBColor.WHITE);
                      
            //Display spaceship's relativistic time dilation
            ProgramManager.timeDilation=ProgramManager.spaceship.lorentzFactor-1;
            // The Lorentz factor minus 1 as a percentage: a factor of 1.25 prints 25.00 %.
            ProgramManager.font.blitString(fb, String.format("Time dilation: %.2f %%", 100*ProgramManager.timeDilation),0,TEXT_HEIGHT*textLocation++, 100, RGBColor.WHITE);
            ProgramManager.font.blitString(fb, String.format("Length contraction: %.2f %%", 100*lengthContraction),0,TEXT_HEIGHT*textLocation++, 100, RGBColor.WHITE);
	      
        }
        
        //Display spaceship's remaining travel time
        long remainingTime=0;
        // Remaining time is shown only while the ship is flying, the trajectory has started and
        // origin and destination differ.
        if(ProgramManager.spaceship.spaceshipFlying && ProgramManager.time>ProgramManager.spaceship.starmapTrajectory.startDate.getTime() && ProgramManager.spaceship.originStarIndex!=ProgramManager.spaceship.destinationStarIndex){
	        //Remaining time interstellar trajectory
	        if(targetStarIndex<0){
	        	// While the ship is targeted, its remaining time is its travel time minus the
	        	// elapsed time.
	        	ProgramManager.spaceship.calculateStarshipTime(ProgramManager.spaceship.spaceshipObject);
	        	remainingTime=ProgramManager.spaceship.starshipTravelTime-ProgramManager.spaceship.starshipElapsedTime;
	        
	        }
	        else if(targetStarIndex==ProgramManager.spaceship.originStarIndex ||  targetStarIndex==ProgramManager.spaceship.destinationStarIndex){
	        	ProgramManager.spaceship.calculateStarshipTime(stars[targetStarIndex]);
	        	// With the origin or destination star targeted, the time until landing is taken,
	        	// then the light travel time from the target star to the destination is added in
	        	// milliseconds.
	        	remainingTime=ProgramManager.spaceship.landingDate.getTime()-ProgramManager.date.getTime();
	    
	        	//Insterstellar
	        	remainingTime+=(long)(Constants.ly*1000*stars[targetStarIndex].position.distance((stars[ProgramManager.spaceship.destinationStarIndex].position))/Constants.c);
	        }
        
	        // A zero or negative remainder, including every case not handled above, prints
	        // nothing.
	        if (remainingTime>0){
		        //Display trajectory completion
		        ProgramManager.font.blitString(fb, ProgramManager.spaceship.starshipDate.toString(), xMargin, TEXT_HEIGHT*4, 100, RGBColor.WHITE);
		        // The label is placed ten character widths left of the date's column, by the same
		        // 0.6-row estimate used for xMargin.
		        ProgramManager.font.blitString(fb,"Spaceship: ",xMargin-(int) (TEXT_HEIGHT*0.6*10),TEXT_HEIGHT*4,100, RGBColor.WHITE);
		        // remainingTime is in milliseconds and is converted to seconds before formatting.
		        str=Utils.timeToString(remainingTime/1000);
		        ProgramManager.font.blitString(fb,"Arrival in "+str, xMargin, TEXT_HEIGHT*5,100, RGBColor.WHITE);
	        }
        } 
    }

    /**
     * Handles a tap: it picks the object whose projected screen point is nearest to the tap, with
     * no maximum radius, and either queues it as the new target or, if it is already the target,
     * treats the tap as a double click.
     */
    void selectClosestObject(float xpos, float ypos, FrameBuffer fb){
    	
    	float minDist=Float.POSITIVE_INFINITY;
    	SimpleVector userPosition=new SimpleVector(xpos, ypos, 0);
        
        CelestialBody newTarget=null;
        
        // Records the click time and clears any earlier double-click state before the decision
        // below.
        spaceCamera.timeClick=System.currentTimeMillis();
        spaceCamera.doubleClick=false;
        
        // Refreshes the camera so the projections below use its current pose.
        spaceCamera.updateCamera();
    	
    	
        // Below 10000 the whole neighbourhood can be picked; beyond it every tap is treated as a
        // tap on the current target.
        if (spaceCamera.distanceFromTarget<10000){//The whole star system is rendered
	        for(int s=0; s<nstars; s++){
	        	// Stars behind the camera project to null and are skipped; z is zeroed so only
	        	// screen x and y enter the distance.
	        	SimpleVector targetPosition=Interact2D.project3D2D(spaceCamera.camera,fb, stars[s].referencedPosition);
	        	if(targetPosition!=null){
	        		targetPosition.z=0;
		            float dist=userPosition.distance(targetPosition);
		            if (dist<minDist){
		            	minDist=dist;		            	
		            	newTarget=stars[s];
		            	
		            }
	        	}
	        }
	        
	        //The spaceship is clickable while it travels along its trajectory
	        long currentTime=ProgramManager.date.getTime();
	        // The ship can be picked only while the current date lies strictly between the
	        // trajectory's start and end.
	        if(currentTime>ProgramManager.spaceship.starmapTrajectory.startDate.getTime() && currentTime<ProgramManager.spaceship.starmapTrajectory.endDate.getTime()){
	        	SimpleVector targetPosition=Interact2D.project3D2D(spaceCamera.camera,fb, ProgramManager.spaceship.starmapTrajectory.currentPosition);
	        	if(targetPosition!=null){
	        		targetPosition.z=0;
		            float dist=userPosition.distance(targetPosition);
		            if (dist<minDist){
		            	minDist=dist;		            	
		            	newTarget=ProgramManager.spaceship.spaceshipObject;	   
		            }	        		
	        	}
	        }
        }
        else{//CLick corresponds to current camera target
	        // Setting newTarget to the current target sends this case into the double-click branch
	        // below.
	        newTarget=spaceCamera.target;
	        minDist=(float) spaceCamera.distanceFromTarget;  
        }
        
        // minDist stays infinite only when nothing projected in front of the camera, and then
        // nothing changes.
        if(minDist<Float.POSITIVE_INFINITY){
        	// Tapping the current target again starts camera movement as a double click; any other
        	// pick is only queued and takes effect in the next draw.
        	if(newTarget==spaceCamera.target){//double click
        		spaceCamera.moving=true; 
        		spaceCamera.doubleClick=true;
        	}
        	else{ 
        		spaceCamera.doubleClick=false;
        		newCameraTarget=newTarget;
        	}        	
        }

        // Updates the camera again so the double-click flags take effect at once.
        spaceCamera.updateCamera();
    }
    
    /**
     * Commits a target queued by selectClosestObject, moving the isSelected flag from the old
     * target to the new one and starting camera movement.
     */
    void updateCameraTarget(){
    	// A null or unchanged pending target leaves everything as it is.
    	if ((newCameraTarget!=null) && (newCameraTarget!=spaceCamera.target)){
    		
    		//Object type -2 is the spaceship
    		if(newCameraTarget.objectType==Constants.OBJ_SPACESHIP)
    			targetStarIndex=-1;
    		else targetStarIndex=newCameraTarget.objectIndex;
    		
        	spaceCamera.moving=true;
    		spaceCamera.target.isSelected=false;
    		spaceCamera.target=newCameraTarget;
    		spaceCamera.target.isSelected=true;
        
    		// Publishes the new index, -1 for the spaceship, to ProgramManager.
    		ProgramManager.newSelectedStarsystem=targetStarIndex;
    	}
    	// Cleared on every call so a selection is applied at most once.
    	newCameraTarget=null;
    }

	/**
	 * For each star, computes its offset from the target star, rotated by three angles given in
	 * degrees, and a marker size based on its distance from the target; the target itself is
	 * placed at the origin with size 0.
	 */
	public void calculateLocalStarPositions(double galacticPlaneInclination, double galacticCoreDeclination, double galacticCoreRightAscension) {
		for(int s=0; s<nstars; s++){
			// Allocated once and reused on later calls.
			if (stars[s].localPosition==null) stars[s].localPosition=new SimpleVector(0f,0f,0f);
			// Size 0 makes drawLocalStars skip the target star.
			if(s==targetStarIndex){
				stars[s].localPosition.set(0f,0f,0f);
				stars[s].localStarSize=0;
			}
			else{
				// Rotations are applied about Z, then X, then Y; changing this order changes the
				// result, because rotations do not commute.
				stars[s].localPosition=stars[s].position.calcSub(stars[targetStarIndex].position);
				stars[s].localPosition.rotateZ((float)(Math.PI*galacticPlaneInclination/180));
				stars[s].localPosition.rotateX((float)(Math.PI*galacticCoreDeclination/180));
				stars[s].localPosition.rotateY((float)(Math.PI*galacticCoreRightAscension/180));
				
				double distance=stars[s].localPosition.length();
				// The flare size seen from the target star is divided by 8 and forced odd: 81
				// gives 10 and then 11; any size from 1 to 15 ends as 1.
				stars[s].localStarSize=calculateFlareSize(stars[s], distance);
				if(stars[s].localStarSize>0){
					stars[s].localStarSize/=8;
					if(stars[s].localStarSize%2==0)
						stars[s].localStarSize++;
				}
				
				// Scaled only after the size is computed, so the size uses the unscaled distance.
				stars[s].localPosition.scalarMul(4.7303654e9f);
			}
		}
	}
	
	/**
	 * Blits each star's marker at its local position with the caller's camera, fading them by
	 * illumination and skipping the star whose index is ProgramManager.selectedStarSystem.
	 */
	public void drawLocalStars(Camera camera, FrameBuffer fb, int illumination, boolean drawNames){
		SimpleVector starVector=null;
	    Rectangle rectTargetName=null;
	    // Cubic fade: illumination 128 gives an alpha of about 32 and 255 gives 255.
	    int starAlpha=(int)(255*Math.pow(((float)illumination/255.0),3));
		for(int s=0; s<nstars; s++){
				if (s!=ProgramManager.selectedStarSystem && stars[s].localStarSize>0){
				starVector=Interact2D.project3D2D(camera, fb, stars[s].localPosition);   
				if(starVector!=null){
					  // A normal blit then an additive blit, both at the fade alpha and centred on
					  // the projected point.
					  fb.blit(textureStar, 0, 0, (int)(starVector.x-stars[s].localStarSize/2d), (int)(starVector.y-stars[s].localStarSize/2d), textureStar.getWidth(), textureStar.getHeight(), stars[s].localStarSize, stars[s].localStarSize, starAlpha, false, stars[s].color);
				      fb.blit(textureStar, 0, 0, (int)(starVector.x-stars[s].localStarSize/2d), (int)(starVector.y-stars[s].localStarSize/2d), textureStar.getWidth(), textureStar.getHeight(), stars[s].localStarSize, stars[s].localStarSize, starAlpha, true, stars[s].color);
				     
				      // Names need an alpha above 10, which first happens at illumination 90
				      // (alpha 11).
				      if(drawNames && starAlpha>10){
				    	  rectTargetName=ProgramManager.fontSubindex.getStringBounds(stars[s].name,rectTargetName);
			    		  int nameSize=rectTargetName.width;
			    		  int nameHeight=rectTargetName.height;
			    		  ProgramManager.fontSubindex.blitString(fb, stars[s].name, (int)(starVector.x-nameSize/2), (int)(starVector.y+nameHeight+stars[s].localStarSize/6), 100, RGBColor.WHITE); 
			    	  }
				}
			}
			
		}		
	}
	
	/**
	 * Gives a star's on-screen flare size in pixels for a given scene distance and stores its
	 * apparent magnitude on the star as a side effect.
	 */
	int calculateFlareSize(Star star, double distance){
		// m = M - 5(1 - log10(x)), where x is the distance scaled by
		// Constants.ly/Constants.parsec, so m equals M when x is 10, and rises by 5 for each
		// tenfold increase.
		double apparentMagnitude=star.absoluteMagnitude-5*(1-Math.log10(Constants.ly*distance/Constants.parsec));
        star.apparentMagnitude=apparentMagnitude;
        int flareSize;
        if(apparentMagnitude<7){
        	// Linear in brightness up to magnitude 7 and forced odd: with baseFlareSize 200, m = 0
        	// gives 201 and m = 3.5 gives 101, and negative magnitudes exceed the base.
        	flareSize=(int)((7-apparentMagnitude)/7*baseFlareSize);
        	if (flareSize%2==0) flareSize++;
        }
        else{
        	// Magnitudes from 7 to below 12 give a single pixel; 12 or fainter give 0, meaning the
        	// star is not drawn.
        	if(apparentMagnitude<12){
        		flareSize=1;
        	}
        	else 
        		flareSize=0;        	
        }
        return flareSize;
	}
	
	/**
	 * Acts only while the spaceship is the camera target: it shortens each star's offset from the
	 * origin star along the travel direction and sets per-star Doppler factors from the ship's
	 * current position.
	 */
	void applyLengthContraction(){
        if(spaceCamera.target.objectType==Constants.OBJ_SPACESHIP){
        	// One minus 1/gamma: a Lorentz factor of 2 gives 0.5, halving along-track distances.
        	float lengthContraction=1-1/(float)ProgramManager.spaceship.lorentzFactor;
        	SimpleVector directionVector=stars[ProgramManager.spaceship.destinationStarIndex].position.calcSub(stars[ProgramManager.spaceship.originStarIndex].position);
        	SimpleVector originStarPosition=stars[ProgramManager.spaceship.originStarIndex].position;
        	
        	directionVector=directionVector.normalize();
        	
            //Move stars to asure constancy of light speed. Destination center is time-like relative to origin center.
            //However, the angular positions of the stars are preserved.
            for(int s=0; s<nstars; s++){
            	// The origin star keeps its rest position and gets the shift for a source directly
            	// behind the ship (cosine -1).
            	if(s==ProgramManager.spaceship.originStarIndex){
            		stars[s].dopplerShift=Utils.calculateDopplerShift(ProgramManager.spaceship,-1) ;;	 
            	}
            	else{
                	SimpleVector starVector=stars[s].position.calcSub(originStarPosition);
                	float cosAngle=Utils.calculateCosAngle(directionVector, starVector);
                	// d is the component of the star's offset along the travel direction.
                	float d=starVector.length()*cosAngle;
                	starVector.set(directionVector);
                	starVector.scalarMul(d*lengthContraction);
                	// Removes that fraction of the along-track part: with gamma 2, an offset of 10
                	// ahead and 3 sideways becomes 5 ahead and 3 sideways.
                	stars[s].referencedPosition.set(stars[s].position.calcSub(starVector));
                	cosAngle=Utils.calculateCosAngle(directionVector, stars[s].position.calcSub(ProgramManager.spaceship.starmapTrajectory.currentPosition));
                	// The Doppler factor uses the angle from the ship's current position to the
                	// star, not from the origin star.
                	stars[s].dopplerShift=Utils.calculateDopplerShift(ProgramManager.spaceship,cosAngle);

            	}
            }
            
            
            //Update spaceship positions
            ProgramManager.spaceship.spaceshipObject.referencedPosition.sub(stars[ProgramManager.spaceship.originStarIndex].position);
            // Shrinks the ship's offset from the origin star by the same factor; it works on
            // whatever referencedPosition holds, so draw calls updateStarshipPosition first every
            // frame.
            ProgramManager.spaceship.spaceshipObject.referencedPosition.scalarMul(1-lengthContraction);
            ProgramManager.spaceship.spaceshipObject.referencedPosition.add(stars[ProgramManager.spaceship.originStarIndex].position);
            
            // The trajectory is rebuilt from the uncontracted origin to the contracted destination
            // through the ship's contracted position.
            ProgramManager.spaceship.starmapTrajectory.trajectory.updateInterstellarTrajectory(stars[ProgramManager.spaceship.originStarIndex].position, stars[ProgramManager.spaceship.destinationStarIndex].referencedPosition, ProgramManager.spaceship.spaceshipObject.referencedPosition);
        }
	}

	/**
	 * Resets every star to its rest position with no Doppler shift, so contraction from earlier
	 * frames never accumulates.
	 */
	void restoreReferencedPositions() {
		for(int s=0; s<nstars; s++){
			stars[s].referencedPosition.set(stars[s].position);
			stars[s].dopplerShift=1.0;
		}
	}
	
}
