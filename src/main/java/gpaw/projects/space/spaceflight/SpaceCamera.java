/*
 * Keeps a jPCT camera orbiting a celestial body, set by a distance and two angles (altitude and
 * azimuth) that are turned into a camera position and a lookAt on targetPosition. init must run
 * first, since it creates targetPosition, which the other methods then change in place.
 * rotateCamera, setOrientation and zoom change the angles or the distance. updateCamera eases
 * toward a newly chosen body, applies the optional camera lock and sets
 * ProgramManager.spaceshipMode, which the lock test reads on the next call.
 */
package gpaw.projects.space.spaceflight;

import com.threed.jpct.Camera;
import com.threed.jpct.SimpleVector;

public class SpaceCamera  { 

	/**
	 * Clearance kept above a body's surface; it is also added to a body's radius to give the
	 * nearest zoom distance.
	 */
	static double MIN_DISTANCE = 1.05;
	static int MOVEMENT_TIMEOUT = 500;	// maximum duration (in ms) of a camera movement
	/**
	 * Upper bound on distanceFromTarget applied by zoom; init replaces this default.
	 */
	double MAX_DISTANCE = 5.984e6;

	/**
	 * Point the camera orbits and looks at: it trails the body while moving and otherwise copies
	 * it, plus cameraOffset if set.
	 */
	public SimpleVector targetPosition = null;	
	public SimpleVector cameraOffset = null;
	public CelestialBody target = null;
	/**
	 * Radians; the camera's offset from targetPosition is (d·sin az·cos alt, −d·sin alt, d·cos
	 * az·cos alt), because sin(alt+π/2)=cos alt and cos(alt+π/2)=−sin alt.
	 */
	double angle_alt = Math.PI / 4;
	double angle_az = 0;
	double target_alt = Math.PI / 4;
	double target_az = 0;
	double distanceFromTarget = 0;
	/**
	 * While true, updateCamera animates toward the target; doubleClick picks a distance zoom
	 * instead of gliding the look-at point.
	 */
	boolean moving = false;	// camera is moving to target
	boolean doubleClick = false;
	Camera camera = null; // the jpct camera
	/**
	 * updateCamera ends a glide MOVEMENT_TIMEOUT ms after this time and a double-click zoom four
	 * times that after it.
	 */
	public long timeClick = 0;			// time (in ms) of left click on target
	


	
	
	public void init(Camera cam, CelestialBody targetObject, double targetDistance, double maxDistance) {
		MAX_DISTANCE = maxDistance;
	
		camera = cam;
		targetPosition = new SimpleVector(targetObject.referencedPosition);
		cameraOffset = null;

		angle_alt = Math.PI /4;
		angle_az = 0;

		distanceFromTarget = targetDistance;
		target = targetObject;

		// Example: with alt=π/4, az=0 and distance 10, the camera sits at target + (0, −7.07,
		// 7.07).
		camera.setPosition( 
				(float) (targetPosition.x + distanceFromTarget * Math.sin(angle_az) * Math.sin(angle_alt+Math.PI/2)),
				(float)  (targetPosition.y + distanceFromTarget * Math.cos(angle_alt+Math.PI/2) ) ,
				(float) (targetPosition.z + distanceFromTarget * Math.cos(angle_az) *Math.sin(angle_alt+Math.PI/2) )
		);	
		

		camera.lookAt(targetPosition);
	}
	
	// rotates the camera around the target
	//param alt		rotation around up-axis (altitude)	
	//param az		rotation around y-axis
	public void rotateCamera(double alt, double az) {
		// Damps each step to 95% of the requested rotation.
		alt*=0.95;
		az*=0.95;

		double new_angle_alt = angle_alt - alt;
		// Keeps the camera off the pole, where cos alt is zero and the horizontal offset vanishes.
		if(new_angle_alt <= -Math.PI/2) new_angle_alt = -Math.PI/2 * 0.99;
		if(new_angle_alt >= Math.PI/2) new_angle_alt = Math.PI/2 * 0.99;

		double new_angle_az = angle_az - az;

		
		SimpleVector newPosition = new SimpleVector(	
				(float) (targetPosition.x + distanceFromTarget * Math.sin(new_angle_az) * Math.sin(new_angle_alt+Math.PI/2)),
				(float)  (targetPosition.y + distanceFromTarget * Math.cos(new_angle_alt+Math.PI/2) ) ,
				(float) (targetPosition.z + distanceFromTarget * Math.cos(new_angle_az) *Math.sin(new_angle_alt+Math.PI/2) )
		);	
	
		//Collision check
		boolean moveAllowed = true;		
		// Only a spaceship target in the solar-system view is checked against its parent body.
		if (target.objectType == Constants.OBJ_SPACESHIP && ProgramManager.currentScreen == Constants.SCR_SOLAR_SYSTEM ) {
			//Keep the new position from getting too close to the parent object's surface
			
			double newDistance = newPosition.distance( target.parentObject.referencedPosition );
			double currentDistance = target.parentObject.referencedPosition.distance( camera.getPosition() );
			
			// Blocks a move only if it ends within MIN_DISTANCE of the parent's surface and also
			// closer to the parent than now, so moving away always stays possible.
			if (newDistance - target.parentObject.radius < MIN_DISTANCE && newDistance < currentDistance) moveAllowed = false;
		}
		
		
		
		if (moveAllowed) {
			angle_alt = new_angle_alt;
			angle_az = new_angle_az;
			camera.setPosition(newPosition);	
			camera.lookAt(targetPosition);
		}
		
		
	}

	/**
	 * Unlike the other repositioning methods, this does not call lookAt, so the view direction is
	 * left as it was.
	 */
	public void setOrientation(double alt, double az) {
		angle_alt = alt;
		angle_az = az;

		camera.setPosition( 
				(float) (targetPosition.x + distanceFromTarget * Math.sin(angle_az) * Math.sin(angle_alt+Math.PI/2)),
				(float)  (targetPosition.y + distanceFromTarget * Math.cos(angle_alt+Math.PI/2) ) ,
				(float) (targetPosition.z + distanceFromTarget * Math.cos(angle_az) *Math.sin(angle_alt+Math.PI/2) )
		);	
	}
	
	
	/**
	 * Keeps the current angles; targetPosition is overwritten in place, so init must already have
	 * created it.
	 */
	public void newCameraTarget(CelestialBody newTarget, double newDistanceFromTarget) {
		distanceFromTarget = newDistanceFromTarget;
		target = newTarget;


		targetPosition.x = target.referencedPosition.x;
		targetPosition.y = target.referencedPosition.y;
		targetPosition.z = target.referencedPosition.z;

		camera.setPosition( 
				(float) (targetPosition.x + distanceFromTarget * Math.sin(angle_az) * Math.sin(angle_alt+Math.PI/2)),
				(float)  (targetPosition.y + distanceFromTarget * Math.cos(angle_alt+Math.PI/2) ) ,
				(float) (targetPosition.z + distanceFromTarget * Math.cos(angle_az) *Math.sin(angle_alt+Math.PI/2) )
		);

		camera.lookAt(targetPosition);
	}

	
	public void updateCamera() {
		
		//Update camera target position and movement
		if (target == null) {
			
		} else if (moving) {
		
			long timeElapsed = System.currentTimeMillis() - timeClick; // time since click on target
			// Equals 0.01^(2/fps): applied once per frame it shrinks a value to 1% after fps/2
			// frames. At 60 fps it is about 0.858.
			double SpeedFactor = Math.exp(2.0d * Math.log(0.01d) / ProgramManager.fps);	// reduce by 99% in 1/2 second
			
			if (doubleClick) {
				
				double targetDistance;
				if (target.objectType == Constants.OBJ_SPACESHIP && ProgramManager.currentScreen == Constants.SCR_SOLAR_SYSTEM) {
					// A spaceship more than 1 unit above its parent's surface is approached to
					// distance 1, and one nearer the surface to 2.
					if (target.referencedPosition.distance( target.parentObject.referencedPosition ) - target.parentObject.radius > 1d) targetDistance = 1d;
					else targetDistance = 2d;
				} else targetDistance = Math.max(4.0d * target.radius, MIN_DISTANCE + target.radius);	// right distance for default
				
				// Unless snapped, the distance becomes distance·SpeedFactor: from 100 toward 4 at
				// 60 fps the next value is about 85.8. A distance already below targetDistance
				// gives a negative remainder and snaps at once.
				double remainingDistance = distanceFromTarget*SpeedFactor - targetDistance;
				if (remainingDistance < 0f || timeElapsed > 4*MOVEMENT_TIMEOUT) {
					remainingDistance = 0f;
					moving = false;
				}
				distanceFromTarget = targetDistance + remainingDistance;
				
				targetPosition.x = target.referencedPosition.x;
				targetPosition.y = target.referencedPosition.y;
				targetPosition.z = target.referencedPosition.z;
			}
			else {
				// Glide: the camera stays put while the look-at point covers (1 − SpeedFactor) of
				// the remaining gap to the body each frame.
				SimpleVector diffPosition = target.referencedPosition.calcSub(targetPosition);
				if (diffPosition.length() > 0f) {
					diffPosition.scalarMul((float) (1d - SpeedFactor));
					targetPosition.add(diffPosition);
					diffPosition = targetPosition.calcSub(camera.getPosition());
					// Inverts the position formula: targetPosition − camera is −offset, so (−x,
					// −z) is d·cos alt·(sin az, cos az), and y is d·sin alt.
					angle_az = Math.atan2(-diffPosition.x, -diffPosition.z);
					angle_alt = Math.PI/2 - Math.acos(diffPosition.y / diffPosition.length());
				
					distanceFromTarget = targetPosition.distance(camera.getPosition());
					
					double minDistance;
					if (target.objectType == Constants.OBJ_SPACESHIP && ProgramManager.currentScreen == Constants.SCR_SOLAR_SYSTEM) {
						if (target.referencedPosition.distance( target.parentObject.referencedPosition ) - target.parentObject.radius < 1d) minDistance = 2d;
						else minDistance = 1d;
					} else minDistance = Math.max(4.0d * target.radius, MIN_DISTANCE + target.radius);
					// Holds the camera no nearer than the distance a double click would settle at.
					if (distanceFromTarget < minDistance) distanceFromTarget = minDistance;
				
					double distanceFromTargetPosition = targetPosition.distance(target.referencedPosition);
					// Snaps onto the body once within a tenth of its radius or after
					// MOVEMENT_TIMEOUT ms.
					if (distanceFromTargetPosition < target.radius / 10d || timeElapsed > MOVEMENT_TIMEOUT) {
						targetPosition.x = target.referencedPosition.x;
						targetPosition.y = target.referencedPosition.y;
						targetPosition.z = target.referencedPosition.z;
						moving = false;	// camera stays where it is
					}
				} else {
					moving = false;	// camera stays where it is
				}
			}
		} else {	// camera is not moving
			targetPosition.x = target.referencedPosition.x;
			targetPosition.y = target.referencedPosition.y;
			targetPosition.z = target.referencedPosition.z;
			if (cameraOffset != null) targetPosition.add(cameraOffset);
		}
		
		
		//If cameraLock, rotate camera towards the parent object or the nearer reachable destination or origin
		if (ProgramManager.spaceshipMode && ProgramManager.cameraLock) {
			SimpleVector originVector = null;
			SimpleVector destinationVector = null;
			SimpleVector directionVector;
			
			// Reached only while spaceshipMode is true, as the previous call left it; otherwise
			// cameraLock is cleared.
			if (ProgramManager.freeFlightMode) {
				directionVector = target.parentObject.referencedPosition.calcSub(target.referencedPosition);
			} else {
				if (ProgramManager.spaceship.originStarIndex == ProgramManager.selectedStarSystem)
					originVector = ProgramManager.spaceship.originObject.referencedPosition.calcSub(target.referencedPosition);
				if (ProgramManager.spaceship.destinationStarIndex == ProgramManager.selectedStarSystem)
					destinationVector = ProgramManager.spaceship.destinationObject.referencedPosition.calcSub(target.referencedPosition);
				
				if (originVector != null && destinationVector != null) {
					if (originVector.length() < destinationVector.length()) directionVector = originVector;
					else directionVector = destinationVector;
				} else if (originVector == null) directionVector = destinationVector;
				else directionVector = originVector;
			}
		
		// The angles take the opposite sign of the direction, so the camera sits on the far side
		// of the target with the chosen body beyond it in view.
		angle_alt = Math.asin( directionVector.y / directionVector.length() );
		angle_az = Math.atan(directionVector.x / directionVector.z);
		// atan alone covers only ±π/2; adding π when z ≥ 0 makes cos az negative, opposite to the
		// direction's z.
		if (directionVector.z >= 0) angle_az += Math.PI;
		} else ProgramManager.cameraLock = false;

		camera.setPosition( 
				(float) (targetPosition.x + distanceFromTarget * Math.sin(angle_az) * Math.sin(angle_alt+Math.PI/2)),
				(float)  (targetPosition.y + distanceFromTarget * Math.cos(angle_alt+Math.PI/2) ) ,
				(float) (targetPosition.z + distanceFromTarget * Math.cos(angle_az) *Math.sin(angle_alt+Math.PI/2) )
		);

		camera.lookAt(targetPosition);
	
		
		// Recomputed each call: true only within 1 unit of a target that is more than 1 unit above
		// its parent's surface. Near the surface the distance is instead pushed to 2, which takes
		// effect on the next positioning.
		ProgramManager.spaceshipMode = false;
		if (distanceFromTarget <= 1d && ProgramManager.currentScreen == Constants.SCR_SOLAR_SYSTEM) {
			
			if (target.referencedPosition.distance( target.parentObject.referencedPosition ) - target.parentObject.radius < 1d) distanceFromTarget = 2d;
			else {
				ProgramManager.spaceshipMode = true;
			}
		}
	}

	/** Used for both zooming in (factor > 1) and out (factor < 1). */
	public void zoom(float zoomFactor) {
		float f;
		// Cubing below 1 zooms out harder than squaring zooms in: 0.9 gives f=0.729, so distance
		// 10 becomes 13.7; 1.1 gives f=1.21, so 10 becomes 8.26.
		if (zoomFactor < 1f) f = zoomFactor * (zoomFactor * zoomFactor);
		else f = zoomFactor * zoomFactor;
		
		distanceFromTarget /= f;
		
		// zoom limit for areas
		double minDistance;
		if (target.objectType == Constants.OBJ_SPACESHIP) {
			minDistance = 1d;
			// Where the camera would land at the new distance along its current direction from the
			// spaceship.
			SimpleVector directionVector = camera.getPosition().calcSub(target.position).normalize();
			directionVector.scalarMul( (float) distanceFromTarget );
			SimpleVector newCameraPosition = target.position.calcAdd(directionVector);
			double distanceFromParent = target.parentObject.referencedPosition.distance(newCameraPosition);
			double currentDistance = target.parentObject.referencedPosition.distance(camera.getPosition());
			// If that spot is within MIN_DISTANCE of the parent's surface and closer than now, the
			// minimum becomes the previous distance, undoing this step.
			if (distanceFromParent < (target.parentObject.radius+MIN_DISTANCE) && distanceFromParent < currentDistance) minDistance = distanceFromTarget * f;
		} else minDistance = Math.max(4.0d * target.radius, MIN_DISTANCE + target.radius);

		if (distanceFromTarget > MAX_DISTANCE) distanceFromTarget = MAX_DISTANCE;
		
		// Checked after the maximum, so the minimum wins on conflict.
		if (distanceFromTarget < minDistance) distanceFromTarget = minDistance;
		
		updateCamera();
	}
	
	
	
}
