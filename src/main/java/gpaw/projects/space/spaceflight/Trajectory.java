/*
 * Builds and animates jPCT polylines that draw a body's path and a fading tail behind it. One of
 * three initialisers fills centeredPoints3D with points relative to the parent body and copies
 * them into points3D, which backs the full-path polyline. The three shapes are a straight
 * start–mid–end line, an open elliptical arc and a closed ellipse. loadToWorld then adds every
 * polyline to a World. Each frame, updateTrajectory or updateLinearTrajectory shifts the points by
 * the parent's referencedPosition, and updateTail writes the body's position into the matching
 * point and redraws the tail segments behind it through the shared two-point scratch array
 * tempVector.
 */
package gpaw.projects.space.spaceflight;

import com.threed.jpct.Polyline;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;

public class Trajectory {
	
	/**
	 * Number of entries in points3D; after the arc initialiser it includes the two duplicated end
	 * points.
	 */
	private int NUMBER_ANGLES = 120;
	/**
	 * Number of tail segments; each one is drawn TAIL_GRADIENT darker per channel than the one
	 * before it.
	 */
	private int LENGTH_TAIL = 20;
	private int TAIL_GRADIENT = 5;	
	
	/**
	 * Points actually drawn: centeredPoints3D shifted by the parent's position, with one entry
	 * replaced by the body's position in updateTail.
	 */
	SimpleVector[] points3D;
	/**
	 * Path points relative to the parent body, fixed after initialisation.
	 */
	SimpleVector[] centeredPoints3D;
	SimpleVector[] tempVector;
	
	/**
	 * Angle range covered by the points; updateTail maps the body's angle into this range to find
	 * its index.
	 */
	double angleStart = 0;
	double angleEnd = 2*Math.PI;
	int lastAngleIndex = 0;
	SimpleVector lastTrajectoryPosition;
	
	Polyline fullTrajectory;
	Polyline[] tail;
	
	CelestialBody parentObject = null;
	CelestialBody oldReference = null;
	public boolean isVisible = true;
	/**
	 * Selects which index mapping updateTail uses: closed ellipse or open arc.
	 */
	private boolean fullCircle = true;
	
	Trajectory(){
		
	}
	
	  /**
	   * Sets up a three-point straight path of start, midpoint and end, where the midpoint later
	   * becomes the body's current position. With one tail segment and a gradient of 100, the full
	   * line is 100 below the base colour in each channel and the single tail segment, from start
	   * to body, uses the base colour.
	   */
	  void initLinearTrajectory(SimpleVector startPosition, SimpleVector endPosition, CelestialBody parent, RGBColor baseColor){
			
			LENGTH_TAIL = 1;
			TAIL_GRADIENT = 100;

			int r = baseColor.getRed();
			int g = baseColor.getGreen();
			int b = baseColor.getBlue();
			RGBColor color = new RGBColor(r-(LENGTH_TAIL*TAIL_GRADIENT),g-(LENGTH_TAIL*TAIL_GRADIENT),b-(LENGTH_TAIL*TAIL_GRADIENT));
			
			parentObject = parent;
			centeredPoints3D = new SimpleVector[3];					
			centeredPoints3D[0] = new SimpleVector(startPosition);
			centeredPoints3D[1] = new SimpleVector(startPosition.calcAdd(endPosition));
			centeredPoints3D[1].scalarMul(0.5f);
			centeredPoints3D[2] = new SimpleVector(endPosition);
			
			points3D = new SimpleVector[3];
			points3D[0]= new SimpleVector(centeredPoints3D[0]);
			points3D[1]= new SimpleVector(centeredPoints3D[1]);
			points3D[2] = new SimpleVector(centeredPoints3D[2]);
			
			fullTrajectory = new Polyline(points3D,color);
		
			tail = new Polyline[1];
			tempVector = new SimpleVector[2];
			
			tempVector[0] = new SimpleVector(points3D[0]);				
			tempVector[1] = new SimpleVector(points3D[0]);	
			tail[0] = new Polyline(tempVector,new RGBColor(r,g,b));
}
	  
	  /**
	   * Keeps start and end fixed relative to the parent by adding its referencedPosition, and
	   * bends the line through the current position; the tail covers the stretch already travelled
	   * from the start.
	   */
	  void updateLinearTrajectory(SimpleVector currentPosition){
		  
			points3D[0].x = centeredPoints3D[0].x + parentObject.referencedPosition.x;
			points3D[0].y = centeredPoints3D[0].y + parentObject.referencedPosition.y;
			points3D[0].z = centeredPoints3D[0].z + parentObject.referencedPosition.z;
			
			points3D[1].set(currentPosition);
			
			points3D[2].x = centeredPoints3D[2].x + parentObject.referencedPosition.x;
			points3D[2].y = centeredPoints3D[2].y + parentObject.referencedPosition.y;
			points3D[2].z = centeredPoints3D[2].z + parentObject.referencedPosition.z;
		 		  
			fullTrajectory.update(points3D);
			tempVector[0].set(points3D[0]);
			tempVector[1].set(currentPosition);
			tail[0].update(tempVector);
	  }
	
	/**
	 * Samples an open arc of the conic r = a(1-e²)/(1+e·cosθ) between the two angles, rotated by
	 * periapsis argument, inclination and ascending node, with y as the out-of-plane axis. Tail
	 * length is numberAngles/6 and the gradient spreads 100 over it, e.g. 120 angles give 20
	 * segments and a gradient of 100/21 = 4.
	 */
	void init(CelestialBody parent, RGBColor baseColor, double startingAngle, double endAngle, int numberAngles, double semimajorAxis, double eccentricity, double argPeriapsis, double longAscendingNode, double inclination) {
		
		fullCircle = false;
		
		NUMBER_ANGLES = numberAngles;
		LENGTH_TAIL = (int) (numberAngles/6.0);
		TAIL_GRADIENT = (int) (100.0/(LENGTH_TAIL+1));

		parentObject = parent;
		oldReference = parentObject;
		
		int r = baseColor.getRed();
		int g = baseColor.getGreen();
		int b = baseColor.getBlue();
		RGBColor color = new RGBColor(r-(LENGTH_TAIL*TAIL_GRADIENT),g-(LENGTH_TAIL*TAIL_GRADIENT),b-(LENGTH_TAIL*TAIL_GRADIENT));
		
		points3D = new SimpleVector[NUMBER_ANGLES+2];
		centeredPoints3D = new SimpleVector[NUMBER_ANGLES+2];	

		
		this.angleStart = startingAngle;
		this.angleEnd = endAngle;
		
		double cosAscendingNode = Math.cos(longAscendingNode);
	    double sinAscendingNode = Math.sin(longAscendingNode);
	    double cosInclination = Math.cos(inclination);
	    double sinInclination = Math.sin(inclination);
		
		for (int i = 0; i < NUMBER_ANGLES+1; ++i) {
			double realAngle;
			// Point 0 and point 1 both sit at startingAngle; points 1..NUMBER_ANGLES spread evenly
			// so the last sample lands exactly on endAngle.
			if (i > 0) {
				realAngle = startingAngle + ((endAngle-startingAngle)*(i-1))/(NUMBER_ANGLES-1);
			} else {
				realAngle = startingAngle;
			}
		    double R = (1-eccentricity*eccentricity)*semimajorAxis/(1+eccentricity*Math.cos(realAngle));
		    realAngle+=argPeriapsis;
		    centeredPoints3D[i] = new SimpleVector((float)((cosAscendingNode*Math.cos(realAngle)-sinAscendingNode*Math.sin(realAngle)*cosInclination)*R), (float)(sinInclination*R*Math.sin(realAngle)), (float)((sinAscendingNode*Math.cos(realAngle)+Math.sin(realAngle)*cosAscendingNode*cosInclination)*R));
			points3D[i] = new SimpleVector(centeredPoints3D[i]);
		}
		// The end point is duplicated, giving NUMBER_ANGLES+2 points; updateTail's index formula
		// offsets by one to match this layout.
		centeredPoints3D[NUMBER_ANGLES+1] = new SimpleVector(centeredPoints3D[NUMBER_ANGLES]);
		points3D[NUMBER_ANGLES+1] = new SimpleVector(centeredPoints3D[NUMBER_ANGLES+1]);
		NUMBER_ANGLES=NUMBER_ANGLES+2;
		
		fullTrajectory = new Polyline(points3D,color);
		lastTrajectoryPosition = new SimpleVector(points3D[0]);
		lastAngleIndex = 0;
	
		tail = new Polyline[LENGTH_TAIL];
		tempVector = new SimpleVector[2];
		
		tempVector[0] = new SimpleVector(points3D[0]);				
		tempVector[1] = new SimpleVector(points3D[0]);	
		
		// The initial tail covers the first LENGTH_TAIL segments of the path until updateTail
		// moves it.
		for (int i = 0; i < LENGTH_TAIL; ++i) {
	  
			tempVector[0].set(points3D[i]);
			tempVector[1].set(points3D[i+1]);
			tail[i] = new Polyline(tempVector,new RGBColor(r - (TAIL_GRADIENT*i),g - (TAIL_GRADIENT*i),b - (TAIL_GRADIENT*i)));
	  	}
	}
	
	/**
	 * Samples a whole ellipse from the orbital elements stored on object. Angles run from 0 down
	 * to -2π, so the first and last points coincide and a higher index means a lower angle. With
	 * 120 angles this gives 20 tail segments, a gradient of 5, and a full path drawn 100 below the
	 * base colour.
	 */
	void init(CelestialBody object, CelestialBody parent, RGBColor baseColor, int numberAngles) {
		
		fullCircle = true;
		
		NUMBER_ANGLES = numberAngles;
		LENGTH_TAIL = (int) (numberAngles/6.0);
		TAIL_GRADIENT = (int) (100.0/LENGTH_TAIL);

		int r = baseColor.getRed();
		int g = baseColor.getGreen();
		int b = baseColor.getBlue();
		RGBColor color = new RGBColor(r-(LENGTH_TAIL*TAIL_GRADIENT),g-(LENGTH_TAIL*TAIL_GRADIENT),b-(LENGTH_TAIL*TAIL_GRADIENT));
		
		points3D = new SimpleVector[NUMBER_ANGLES];
		centeredPoints3D = new SimpleVector[NUMBER_ANGLES];	
		
		this.angleStart = 0;
		this.angleEnd = 2*Math.PI;
		
		for (int i = 0; i < NUMBER_ANGLES; ++i) {
			double realAngle = -i*2*Math.PI/(NUMBER_ANGLES-1);
			double R = object.semimajorAxis*(1-object.eccentricity*object.eccentricity)/(1+object.eccentricity*Math.cos(realAngle));
			realAngle+=object.argPeriapsis;
			centeredPoints3D[i] = new SimpleVector((float)((object.cosAscendingNode*Math.cos(realAngle)-object.sinAscendingNode*Math.sin(realAngle)*object.cosInclination)*R), (float)(object.sinInclination*R*Math.sin(realAngle)), (float)((object.sinAscendingNode*Math.cos(realAngle)+Math.sin(realAngle)*object.cosAscendingNode*object.cosInclination)*R));
			
			parentObject = parent;
			oldReference = parentObject;
			
			// points3D entries are only created when a parent is given.
			if(parentObject != null)
				points3D[i] = new SimpleVector(centeredPoints3D[i]);
		}
		
		fullTrajectory = new Polyline(points3D,color);
		lastTrajectoryPosition = new SimpleVector(points3D[0]);
		lastAngleIndex = 0;
	
		tail = new Polyline[LENGTH_TAIL];
		tempVector = new SimpleVector[2];
		
		tempVector[0] = new SimpleVector(points3D[0]);				
		tempVector[1] = new SimpleVector(points3D[1]);	
		
		for (int i = 0; i < LENGTH_TAIL; ++i) {
	  
			tempVector[0].set(points3D[i]);
			tempVector[1].set(points3D[i+1]);
			tail[i] = new Polyline(tempVector,new RGBColor(r - (TAIL_GRADIENT*i),g - (TAIL_GRADIENT*i),b - (TAIL_GRADIENT*i)));
	  	}
	}

	
	/**
	 * Tail segments are drawn twice as wide as the full path so they stand out over it.
	 */
	void loadToWorld(World worldFar) {
		
		fullTrajectory.setWidth(1.0f);
		worldFar.addPolyline(fullTrajectory);
		for (int i = 0; i < LENGTH_TAIL; ++i){
			tail[i].setWidth(2.0f);
			worldFar.addPolyline(tail[i]);
		}
	}
	
	void removeFromWorld(World worldFar) {
		worldFar.removePolyline(fullTrajectory);

		for (int i = 0; i < LENGTH_TAIL; ++i)
			worldFar.removePolyline(tail[i]);
	}
	
	/**
	 * Rebuilds every drawn point from its parent-relative position plus the parent's current
	 * referencedPosition, which also discards the body position written by the last updateTail.
	 */
	void updateReferencePosition(CelestialBody reference){
		
		for(int i = 0; i < NUMBER_ANGLES;++i){
			points3D[i].x = centeredPoints3D[i].x + parentObject.referencedPosition.x;
			points3D[i].y = centeredPoints3D[i].y + parentObject.referencedPosition.y;
			points3D[i].z = centeredPoints3D[i].z + parentObject.referencedPosition.z;
		}	  
		fullTrajectory.update(points3D);
	}
 
	/**
	 * Same shift as updateReferencePosition; if it runs after updateTail, the body's point written
	 * there is overwritten by the plain path point.
	 */
	void updateTrajectory(CelestialBody reference){
		
		for(int i = 0; i < NUMBER_ANGLES;++i){
			points3D[i].x = centeredPoints3D[i].x + parentObject.referencedPosition.x;
			points3D[i].y = centeredPoints3D[i].y + parentObject.referencedPosition.y;
			points3D[i].z = centeredPoints3D[i].z + parentObject.referencedPosition.z;
		}	  
		fullTrajectory.update(points3D);
	}
	
	/**
	 * Works like updateLinearTrajectory but takes absolute positions with no parent offset; it
	 * needs the three-point layout from initLinearTrajectory.
	 */
	void updateInterstellarTrajectory(SimpleVector startPosition, SimpleVector endPosition, SimpleVector currentPosition){
	
		  points3D[0].set(startPosition);
		  
		  points3D[1].set(currentPosition);
		  
		  points3D[2].set(endPosition);
		  fullTrajectory.update(points3D);
		  
		  // Tail
		  tempVector[0].set(points3D[0]);
		  tempVector[1].set(currentPosition);
		  tail[0].update(tempVector);	  
	  }
	
	/**
	 * Finds the path index nearest the body's angle, writes the body's position there, and redraws
	 * the tail along the points behind it.
	 */
	void updateTail(double currentAngle, SimpleVector currentPosition) {
		
		// Angles that wrapped below the range are lifted by 2π, e.g. -0.5 with range 0..2π becomes
		// about 5.78.
		if(currentAngle < angleStart && currentAngle < angleEnd){
			currentAngle = currentAngle + 2.0*Math.PI;
		}
	
		if(fullCircle == true) {

			// Points run in decreasing angle, so the index counts down from NUMBER_ANGLES: with
			// 120 points and angle π/2 it is 120 - 30 = 90, and angle 0 gives 120, wrapped to 0
			// below.
			long nextAngle = (long) (NUMBER_ANGLES - ((NUMBER_ANGLES*currentAngle) / (angleEnd - angleStart)));
			
			// Update trajectory
			lastAngleIndex = (int) (nextAngle % (NUMBER_ANGLES));
			
			points3D[lastAngleIndex].set(currentPosition);
			fullTrajectory.update(points3D);
			
			// Tail
			nextAngle = nextAngle + 1;  
			nextAngle = nextAngle % NUMBER_ANGLES;	
			
			tempVector[0].set(currentPosition);
			tempVector[1].set(points3D[(int) nextAngle]);
			tail[0].update(tempVector);	

			// Each further segment starts where the previous one ended and steps one index
			// forward, wrapping past the last point, so the tail trails back through lower angles.
			for (int i=1;i < LENGTH_TAIL;++i) {
		
				tempVector[0].set(tempVector[1]);
				
				nextAngle = nextAngle + 1;
				nextAngle = nextAngle % NUMBER_ANGLES;
				
				tempVector[1].set(points3D[(int) nextAngle]);
				tail[i].update(tempVector);
			}
		} else {
			
			long nextAngle;
			
			// The +1 skips the duplicate point at index 0. With 122 points (120 angles), range
			// 0..π and angle π/2, the index is 1 + 120·0.5 = 61, whose sample angle is 60π/119.
			if(angleStart == 0) {
				nextAngle = (long) (1+((NUMBER_ANGLES-2)*currentAngle) / (angleEnd - angleStart));
			} else {
				nextAngle = (long) (-1+((NUMBER_ANGLES-2)*currentAngle) / (angleEnd - angleStart));
			}
			
			// Update trajectory
			nextAngle = nextAngle % NUMBER_ANGLES;
			
			// A negative remainder wraps to the end of the array by adding NUMBER_ANGLES-1.
			if(nextAngle < 0) {
				nextAngle += NUMBER_ANGLES-1;
			}
	    	
			lastAngleIndex = (int) nextAngle;
			
			points3D[lastAngleIndex].set(currentPosition);
			fullTrajectory.update(points3D);
			
		
			// Tail
			nextAngle = nextAngle - 1;  
			
			// Open arcs do not wrap: tail points before the start clamp to index 0, so the
			// remaining segments collapse there.
			if(nextAngle < 0)
				nextAngle = 0;
			
			tempVector[0].set(currentPosition);
			tempVector[1].set(points3D[(int) nextAngle]);
			tail[0].update(tempVector);

			for (int i=1;i < LENGTH_TAIL;i++) {
		
				tempVector[0].set(tempVector[1]);
				
				nextAngle = nextAngle - 1;
				
				if(nextAngle < 0)
					nextAngle = 0;
				
				tempVector[1].set(points3D[(int) nextAngle]);
				tail[i].update(tempVector);
			}
		}
	}

	/**
	 * Applies the same percentage to the full path and to every tail segment.
	 */
	void setTransparency(float percentage) {
	
		fullTrajectory.setPercentage(percentage);
		
		for (int i=0; i < LENGTH_TAIL; i++)
			tail[i].setPercentage(percentage);
	}
}
