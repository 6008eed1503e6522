/*
 * Plans a spaceship's path and places the ship on it over time. The path is either a Keplerian
 * transfer arc around a focus body or a straight line with acceleration, cruise and deceleration
 * phases. A create method fills the shared orbital or kinematic fields and builds a Trajectory for
 * drawing, and loadToWorld and removeFromWorld attach it to a jPCT World. update then turns a time
 * in milliseconds into currentPosition and R, and for straight paths also into Vr and Vt.
 * calculateV derives orbital speeds from the anomalies that update last stored, so it belongs
 * after update.
 */
package gpaw.projects.space.spaceflight;

import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;

import java.util.Date;

public class SpaceshipTrajectory {

	/**
	 * Exponent of the landing rate profile: the mean-anomaly rate there is w0 + aw·t^N_landing,
	 * tuned so that it reaches zero exactly at T.
	 */
	static final double N_landing = 0.25;
			
	/**
	 * Body whose referencedPosition is added to every computed position; on straight paths its
	 * radius is also added to R outside the interstellar view.
	 */
	CelestialBody parentObject;
		
	/**
	 * Orbital elements of the transfer conic, in radians and scene units; straight paths set
	 * eccentricity to 1.0, and update's linear branch reads none of these.
	 */
	double inclination;
	double eccentricity;
	double semimajorAxis;
	/**
	 * Mean anomalies at departure and arrival, made non-negative by adding 2π.
	 */
	double meanAnomalyIni = 0.0;
	double meanAnomalyEnd = 0.0;
	double longAscendingNode;
	double cosAscendingNode;
	double sinAscendingNode;
	double cosInclination;
	double sinInclination;
	double argPeriapsis;
	/**
	 * Current anomalies and radius, written by update and read by calculateV.
	 */
	double meanAnomaly;
	double eccentricAnomaly;
	double trueAnomaly = 0.0;
	double R = 0.0;
	/**
	 * calculateV fills these from the orbit divided by Constants.Scale, while update sets both to
	 * the along-path speed on straight paths.
	 */
	double Vt = 0.0;
	double Vr = 0.0;
	
	/**
	 * Rate profile of the mean anomaly: w0 is the rate at t = 0 in rad/s, aw its slope (or the
	 * coefficient of t^N_landing on landing paths), and T the transfer time in seconds.
	 */
	double w0 = 1.0;
	double aw = 0.0;
	double T = 0.0;
	
	/**
	 * True anomalies that bound the drawn arc; phaseDiff is the mean-anomaly distance the rate
	 * profile must cover.
	 */
	double phaseIni;
	double phaseEnd;
	double phaseDiff = 0.0;
		
	double orientation;
	
	/**
	 * Select the branch taken by update and calculateV.
	 */
	boolean linearTrajectory = false;
	boolean landingTrajectory = false;
	
	/**
	 * Straight-path kinematics in m/s: V0 is the start speed (the final speed after
	 * createDecelerationTrajectory) and Vmax the cruise speed.
	 */
	double V0 = 0.0;
	double Vmax = 0.0;
	
	double a = 0.0;
	
	/**
	 * T_acc and T_vmax are the acceleration and cruise durations in milliseconds. d_acc is the
	 * distance in metres when cruise starts, or the whole distance on a deceleration-only path.
	 * The gammas are Lorentz factors at V0 and Vmax.
	 */
	long T_acc = 0;
	double d_acc = 0.0;
	long T_vmax = 0;
	double gamma0 = 0.0;
	double gammaMax = 0.0;
	
	/**
	 * Straight-path endpoints and the unit vector that R is scaled along; filled from the caller's
	 * vectors with set.
	 */
	SimpleVector startPosition = new SimpleVector(0.0f, 0.0f, 0.0f);
	SimpleVector endPosition = new SimpleVector(0.0f, 0.0f, 0.0f);
	SimpleVector directionVector = new SimpleVector(0.0f, 0.0f, 0.0f);
	
	Date startDate = new Date(0);
	Date endDate = new Date(0);
		
	Trajectory trajectory = null;
	/**
	 * Ship position including parentObject.referencedPosition, rewritten on each update.
	 */
	SimpleVector currentPosition = new SimpleVector(0.0f, 0.0f, 0.0f);
	
	/**
	 * Star system selected in ProgramManager when the path was created.
	 */
	int starSystem = -2;	
	/**
	 * True between loadToWorld and removeFromWorld; create methods check it to detach the old
	 * drawing before replacing trajectory.
	 */
	boolean trajectoryLoaded = false;
	
	//Set when the transfer angle was mirrored; reverses the direction of w0
	boolean changedSign = false;
				
	/**
	 * Fits a conic through two points given relative to the focus, with one endpoint at true
	 * anomaly 0. It then sets a rate profile that moves the mean anomaly between the endpoints in
	 * the time between the dates. Example: |start| = 1 and |end| = 2, half an orbit apart, first
	 * give e = 1/3 and a = 1.5; since e > 0 the fit is redone about the end point, giving e =
	 * −1/3, a = 1.5 and swapped phases.
	 */
	void createTrajectory(CelestialBody objectFocus, SimpleVector startPosition, SimpleVector endPosition, 
			Date dateStart, Date dateEnd, double timeFactor) {
		linearTrajectory = false;
		landingTrajectory = false;
		
		if (trajectoryLoaded) {
			trajectory.removeFromWorld(ProgramManager.solarSystem.world);
		}
		
		double R_Origin = startPosition.length();
		double R_End = endPosition.length();
		
		// The orbit normal is start × end, and its angle from +Y gives the inclination; a zero
		// cross product (collinear points) falls back to inclination 0.
		SimpleVector crossProduct = startPosition.calcCross(endPosition);
		if (crossProduct.length() > 0) {
			inclination = Math.PI - Utils.calculateVectorAngle(crossProduct,new SimpleVector(0.0f, 1.0f, 0.0f));
		} else {
			inclination = 0.0;
		}
		if (inclination < 0.0) {
			inclination += 2*Math.PI;
		}
				
		// The normal's projection onto the XZ plane, measured from +Z, fixes the ascending node; a
		// vertical normal has no projection, so the sign of its y picks 0 or π.
		SimpleVector crossProductProjection = new SimpleVector(crossProduct);
		crossProductProjection.y = 0;
		if (crossProductProjection.length() > 0) {
			longAscendingNode = Utils.calculateVectorAngle(crossProductProjection, new SimpleVector(0.0f, 0.0f, 1.0f));
		} else {
			if (crossProduct.y > 0) {
				longAscendingNode = Math.PI;
			} else {
				longAscendingNode = 0.0;
			}
		}
		if (longAscendingNode < 0.0) {
			longAscendingNode += 2*Math.PI;
		}
		
		cosAscendingNode = Math.cos(longAscendingNode);
		sinAscendingNode = Math.sin(longAscendingNode);
		
		cosInclination = Math.cos(inclination);
		sinInclination = Math.sin(inclination);
		
		// Measuring from the node direction (cos Ω, 0, sin Ω) to the start point puts the start at
		// true anomaly 0.
		argPeriapsis = Utils.calculateVectorAngle(startPosition, 
				new SimpleVector(Math.cos(longAscendingNode), 0.0,Math.sin(longAscendingNode)));		
		if (argPeriapsis < 0.0) {
			argPeriapsis += 2*Math.PI;
		}
		
		phaseIni = 0.0;				
		// Transfer angle, negated and then lifted by 2π when negative.
		phaseEnd = -Utils.calculateVectorAngle(startPosition, endPosition);
		if (phaseEnd < 0.0) {
			phaseEnd += 2*Math.PI;
		}
		
		// Angles beyond π are mirrored so the fit uses at most π; changedSign later reverses w0 so
		// the ship runs the other way.
		if (phaseEnd > Math.PI) {
			argPeriapsis = 2*Math.PI - argPeriapsis;
			phaseEnd = 2*Math.PI - phaseEnd;
			changedSign = true; 
		} else {
			changedSign = false;
		}
			
		// From r = p/(1 + e cos ν), with ν = 0 at the start and ν = Δ at the end: R_Origin(1 + e)
		// = R_End(1 + e cos Δ), solved for e. Then a = p/(1 − e²) with p = (1 + e)R_Origin.
		eccentricity = (R_End - R_Origin)/(R_Origin - Math.cos(phaseEnd - phaseIni)*R_End);
		semimajorAxis = (1 + eccentricity)*R_Origin/(1 - eccentricity*eccentricity);
		
		// A positive or very negative eccentricity repeats the fit with roles reversed: the normal
		// is end × start, the periapsis is measured from the end point, and the phases are swapped
		// afterwards.
		if ((eccentricity > 0.0) || (eccentricity < -0.99)) {
			
			crossProduct = endPosition.calcCross(startPosition);
			if (crossProduct.length() > 0) {
				inclination = Math.PI - Utils.calculateVectorAngle(crossProduct,new SimpleVector(0.0f, 1.0f, 0.0f));
			} else {
				inclination = 0.0;
			}
			if (inclination < 0.0) {
				inclination += 2*Math.PI;
			}
					
			SimpleVector crossProductProjection1 = new SimpleVector(crossProduct);
			crossProductProjection1.y = 0;
			if (crossProductProjection1.length() > 0) {
				longAscendingNode = Utils.calculateVectorAngle(crossProductProjection1, new SimpleVector(0.0f, 0.0f, 1.0f));
			} else {
				if (crossProduct.y > 0) {
					longAscendingNode = Math.PI;
				} else {
					longAscendingNode = 0.0;
				}
			}
			if (longAscendingNode < 0.0) {
				longAscendingNode += 2*Math.PI;
			}
			
			cosAscendingNode = Math.cos(longAscendingNode);
			sinAscendingNode = Math.sin(longAscendingNode);
			
			cosInclination = Math.cos(inclination);
			sinInclination = Math.sin(inclination);
			
			argPeriapsis = Utils.calculateVectorAngle(endPosition, 
					new SimpleVector(Math.cos(longAscendingNode), 0.0,Math.sin(longAscendingNode)));		
			if (argPeriapsis < 0.0) {
				argPeriapsis += 2*Math.PI;
			}
			
			phaseIni = 0.0;				
			phaseEnd = Utils.calculateVectorAngle(startPosition, endPosition);
			if (phaseEnd < 0.0) {
				phaseEnd += 2*Math.PI;
			}
			
			if (phaseEnd > Math.PI) {
				argPeriapsis = 2*Math.PI - argPeriapsis;
				phaseEnd = 2*Math.PI - phaseEnd;
				changedSign = true; 
			} else {
				changedSign = false;
			}
							
			eccentricity = (R_Origin - R_End)/(R_End - Math.cos(phaseEnd - phaseIni)*R_Origin);
			semimajorAxis = (1 + eccentricity)*R_End/(1 - eccentricity*eccentricity);
			
			// After the swap the ship starts at true anomaly Δ and arrives at 0.
			double tmp = phaseIni;
			phaseIni = phaseEnd;
			phaseEnd = tmp;								
		}
			
		startDate.setTime(dateStart.getTime());
		endDate.setTime(dateEnd.getTime());
		double Transfer_Time = (dateEnd.getTime() - dateStart.getTime());
			
		double trueAnomalyIni = phaseIni;
		// Converts true to eccentric anomaly with atan2, which keeps the quadrant, then uses
		// Kepler's equation M = E − e sin E.
		double eccentricAnomalyIni = Math.atan2(Math.sin(trueAnomalyIni)*Math.sqrt(1.0 - eccentricity*eccentricity), eccentricity + Math.cos(trueAnomalyIni));
		meanAnomalyIni = eccentricAnomalyIni - eccentricity * Math.sin(eccentricAnomalyIni);
		if (meanAnomalyIni < 0) {
			meanAnomalyIni += 2*Math.PI;
		}
		
		double trueAnomalyEnd = phaseEnd;
		double eccentricAnomalyEnd = Math.atan2(Math.sin(trueAnomalyEnd)*Math.sqrt(1.0 - eccentricity*eccentricity), eccentricity + Math.cos(trueAnomalyEnd));
		meanAnomalyEnd = eccentricAnomalyEnd - eccentricity * Math.sin(eccentricAnomalyEnd);		
		if (meanAnomalyEnd < 0) {
			meanAnomalyEnd += 2*Math.PI;
		}
										
		// Dates are in milliseconds; T and all rates are per second.
		T = Transfer_Time/1000;		
		phaseDiff = meanAnomalyEnd - meanAnomalyIni;
		
		// w0 is timeFactor times π/T, the constant rate that would cover π in time T.
		w0 = Math.PI * timeFactor/T;
		
		if (changedSign) {
			w0 *= -1;
		}
		
		// Makes the triangular profile in update integrate to phaseDiff: w0·T + aw·T²/4 =
		// phaseDiff. Example: phaseDiff = π with timeFactor = 1 gives aw = 0; timeFactor = 0.5
		// with T = 100 gives w0 ≈ 0.0157 and aw ≈ 6.28e-4.
		aw = 4*(phaseDiff - w0*T)/(T*T);
							
		parentObject = objectFocus;
										
		int numberAngles = 60;
		trajectory = new Trajectory();
		trajectory.init(parentObject, RGBColor.WHITE, phaseIni, phaseEnd, numberAngles, semimajorAxis, eccentricity, argPeriapsis, longAscendingNode, inclination);
		starSystem = ProgramManager.selectedStarSystem;
	}
		
	/**
	 * Builds a half-orbit transfer (true anomaly 0 to ±π) in a plane given by the caller's angles.
	 * If origin and destination are the same body, the radii are the two distances. Otherwise the
	 * start radius is the origin's radius plus the scaled departure distance, and the end radius
	 * is the destination's orbital radius at dateEnd.
	 */
	void createTrajectory(CelestialBody objectOrigin, CelestialBody objectDest, CelestialBody objectFocus, Date dateStart, Date dateEnd,
						  double distanceIni, double distanceEnd, double trajectoryInclination, double trajectoryArgPeriapsis, double trajectoryLongAscendingNode,
						  double timeFactor, boolean retrograde) {
		linearTrajectory = false;
		landingTrajectory = false;
		
		if (trajectoryLoaded) {
			trajectory.removeFromWorld(ProgramManager.solarSystem.world);
		}
		
		phaseIni = 0.0;
		inclination = trajectoryInclination;
		argPeriapsis = trajectoryArgPeriapsis;
		longAscendingNode = trajectoryLongAscendingNode;
			
		startDate.setTime(dateStart.getTime());
		endDate.setTime(dateEnd.getTime());
		
		cosAscendingNode = Math.cos(longAscendingNode);
		sinAscendingNode = Math.sin(longAscendingNode);
		
		cosInclination = Math.cos(inclination);
		sinInclination = Math.sin(inclination);
		
		double R_Origin;
		double R_End;
		if (objectOrigin == objectDest) {
			R_Origin = distanceIni;
			R_End = distanceEnd;
		} else {
			
			// Destination mean anomaly is its 1970 value plus its rate times the epoch
			// milliseconds of dateEnd. Eccentric anomaly takes one first-order step, E ≈ M + e sin
			// M.
			double meanAnomalyTarget = objectDest.meanAnomaly1970 + objectDest.translation_w*dateEnd.getTime();
	        double eccentricAnomalyTarget = meanAnomalyTarget + objectDest.eccentricity * Math.sin(meanAnomalyTarget);			

	        double trueAnomalyTarget = Math.atan2(Math.sqrt(1.0 - objectDest.eccentricity*objectDest.eccentricity)*Math.sin(eccentricAnomalyTarget), Math.cos(eccentricAnomalyTarget) - objectDest.eccentricity);
			
			R_Origin = objectOrigin.radius + Constants.Scale*distanceIni;
			R_End = objectDest.semimajorAxis * (1.0 - objectDest.eccentricity * objectDest.eccentricity)/(1 +objectDest.eccentricity * Math.cos(trueAnomalyTarget));		
		}
		
		// Retrograde sweeps to −π; the conic is the same because cos(±π) = −1.
		if(!retrograde){
			phaseEnd = phaseIni + Math.PI;
		}
		else{
			phaseEnd = phaseIni - Math.PI;
		}
				
		// With cos Δ = −1, e reduces to (R_End − R_Origin)/(R_End + R_Origin); for example
		// R_Origin = 1 and R_End = 3 give a = 2 and e = 0.5.
		semimajorAxis = (R_Origin + R_End)/2;
		eccentricity = (R_End - R_Origin)/(R_Origin - Math.cos(phaseEnd - phaseIni)*R_End);		
		double Transfer_Time = (dateEnd.getTime() - dateStart.getTime());
			
		double trueAnomalyIni = phaseIni;
		double eccentricAnomalyIni = Math.atan2(Math.sin(trueAnomalyIni)*Math.sqrt(1.0 - eccentricity*eccentricity), eccentricity + Math.cos(trueAnomalyIni));
		meanAnomalyIni = eccentricAnomalyIni - eccentricity * Math.sin(eccentricAnomalyIni);
		if (meanAnomalyIni < 0) {
			meanAnomalyIni += 2*Math.PI;
		}
		
		double trueAnomalyEnd = phaseEnd;
		double eccentricAnomalyEnd = Math.atan2(Math.sin(trueAnomalyEnd)*Math.sqrt(1.0 - eccentricity*eccentricity), eccentricity + Math.cos(trueAnomalyEnd));
		meanAnomalyEnd = eccentricAnomalyEnd - eccentricity * Math.sin(eccentricAnomalyEnd);		
		if (meanAnomalyEnd < 0) {
			meanAnomalyEnd += 2*Math.PI;
		}
										
		T = Transfer_Time/1000;		
		// For positive radii both end angles give a mean anomaly near π, so retrograde negates w0
		// and reverses phaseDiff to sweep −π.
		if(!retrograde){
			w0 = Math.PI*timeFactor/T;
			phaseDiff = meanAnomalyEnd - meanAnomalyIni;
		}
		else{
			w0 =-Math.PI*timeFactor/T;
			phaseDiff = meanAnomalyIni - meanAnomalyEnd;
		}
			
		aw = 4*(phaseDiff - w0*T)/(T*T);
		
		parentObject = objectFocus;
		
		int numberAngles = 60;
		trajectory = new Trajectory();
		trajectory.init(parentObject, RGBColor.WHITE, phaseIni, phaseEnd, numberAngles, semimajorAxis, eccentricity, argPeriapsis, longAscendingNode, inclination);
		starSystem = ProgramManager.selectedStarSystem;			
	}
	
	/**
	 * Same half-orbit geometry, but the rate falls to zero at arrival: dM/dt = w0 + aw·t^N_landing
	 * with w0 = −aw·T^N_landing. aw is set so the integral over T is π, or −π when retrograde.
	 * Example: T = 100 s gives w0 = 5π/T ≈ 0.157 rad/s and aw ≈ −0.0497.
	 */
	void createLandingTrajectory(CelestialBody objectOrigin, CelestialBody objectDest, CelestialBody objectFocus, Date dateStart, Date dateEnd,
			  					 double distanceIni, double distanceEnd, double trajectoryInclination, double trajectoryArgPeriapsis, 
			  					 double trajectoryLongAscendingNode, boolean retrograde) {
		linearTrajectory = false;
		landingTrajectory = true;
		
		if (trajectoryLoaded) {
			trajectory.removeFromWorld(ProgramManager.solarSystem.world);
		}
		
		phaseIni = 0.0;
		inclination = trajectoryInclination;
		argPeriapsis = trajectoryArgPeriapsis;
		longAscendingNode = trajectoryLongAscendingNode;
			
		startDate.setTime(dateStart.getTime());
		endDate.setTime(dateEnd.getTime());
		
		cosAscendingNode = Math.cos(longAscendingNode);
		sinAscendingNode = Math.sin(longAscendingNode);
		
		cosInclination = Math.cos(inclination);
		sinInclination = Math.sin(inclination);
		
		double R_Origin;
		double R_End;
		if (objectOrigin == objectDest) {
			R_Origin = distanceIni;
			R_End = distanceEnd;
		} else {
			
			double meanAnomalyTarget = objectDest.meanAnomaly1970 + objectDest.translation_w*dateEnd.getTime();
	        double eccentricAnomalyTarget = meanAnomalyTarget + objectDest.eccentricity * Math.sin(meanAnomalyTarget);			

	        double trueAnomalyTarget = Math.atan2(Math.sqrt(1.0 - objectDest.eccentricity*objectDest.eccentricity)*Math.sin(eccentricAnomalyTarget), Math.cos(eccentricAnomalyTarget) - objectDest.eccentricity);
			
			R_Origin = objectOrigin.radius + Constants.Scale*distanceIni;
			R_End = objectDest.semimajorAxis * (1.0 - objectDest.eccentricity * objectDest.eccentricity)/(1 +objectDest.eccentricity * Math.cos(trueAnomalyTarget));		
		}
		
		if(!retrograde){
			phaseEnd = phaseIni + Math.PI;
		}
		else{
			phaseEnd = phaseIni - Math.PI;
		}
				
		semimajorAxis = (R_Origin + R_End)/2;
		eccentricity = (R_End - R_Origin)/(R_Origin - Math.cos(phaseEnd - phaseIni)*R_End);		
		double Transfer_Time = (dateEnd.getTime() - dateStart.getTime());
			
		double trueAnomalyIni = phaseIni;
		double eccentricAnomalyIni = Math.atan2(Math.sin(trueAnomalyIni)*Math.sqrt(1.0 - eccentricity*eccentricity), eccentricity + Math.cos(trueAnomalyIni));
		meanAnomalyIni = eccentricAnomalyIni - eccentricity * Math.sin(eccentricAnomalyIni);
		if (meanAnomalyIni < 0) {
			meanAnomalyIni += 2*Math.PI;
		}
		
		double trueAnomalyEnd = phaseEnd;
		double eccentricAnomalyEnd = Math.atan2(Math.sin(trueAnomalyEnd)*Math.sqrt(1.0 - eccentricity*eccentricity), eccentricity + Math.cos(trueAnomalyEnd));
		meanAnomalyEnd = eccentricAnomalyEnd - eccentricity * Math.sin(eccentricAnomalyEnd);		
		if (meanAnomalyEnd < 0) {
			meanAnomalyEnd += 2*Math.PI;
		}
										
		T = Transfer_Time/1000;		
		if(!retrograde){
			phaseDiff = meanAnomalyEnd - meanAnomalyIni;
			// From the integral of w0 + aw·t^N over [0, T], which equals −aw·T^(1+N)·N/(1+N) = π.
			aw = -Math.PI*(1 + N_landing)/(N_landing*Math.pow(T, 1 +N_landing));
			w0 = -aw * Math.pow(T,  N_landing);
		}
		else{
			phaseDiff = meanAnomalyIni - meanAnomalyEnd;
			aw = Math.PI*(1 + N_landing)/(N_landing*Math.pow(T, 1 + N_landing));
			w0 = -aw * Math.pow(T,  N_landing);
		}
			
		parentObject = objectFocus;
		
		int numberAngles = 60;
		trajectory = new Trajectory();
		trajectory.init(parentObject, RGBColor.WHITE, phaseIni, phaseEnd, numberAngles, semimajorAxis, eccentricity, argPeriapsis, longAscendingNode, inclination);
		starSystem = ProgramManager.selectedStarSystem;			
	}
	
	/**
	 * Target's distance from the parent focus at the given true anomaly, minus the Hill-sphere
	 * radius from Utils.
	 */
	public static double calculateL1(CelestialBody parentObject, CelestialBody targetObject, double trueAnomaly) {
		double r = Utils.calculateHillSphere(parentObject, targetObject);
		double distanceToL1 = targetObject.calculateDistanceFromFocus(trueAnomaly) - r; 
		return distanceToL1;
	}
		
	/**
	 * Call after a create method, which replaces trajectory; sets the flag that the next create
	 * method checks.
	 */
	void loadToWorld(World world) {
		trajectory.loadToWorld(world);
		trajectoryLoaded = true;
	}
	
	void removeFromWorld(World world) {
		trajectory.removeFromWorld(world);
		trajectoryLoaded = false;
	}
	
	/**
	 * Orbital speeds via the chain rule from the anomalies and R stored by the last update. The
	 * mean-anomaly rate follows update's profile, times 1 + e·cos M gives the eccentric rate,
	 * tan(ν/2) = √((1+e)/(1−e))·tan(E/2) gives the true rate, and the conic gives dr/dt. Straight
	 * paths keep the Vr and Vt set by update.
	 */
	void calculateV() {
		
		if (!linearTrajectory){						
			
			// Elapsed time comes from ProgramManager.date, so it matches update only when that
			// date equals the time last passed to update.
			double t = ((double)(ProgramManager.date.getTime() - startDate.getTime()))/1000.0;
			
			double dMeanAnomaly;
			if(landingTrajectory){
				dMeanAnomaly = w0 + aw * Math.pow(t, N_landing);
			}
			else{					
				if(t < T/2){
					dMeanAnomaly = w0 + aw*(t);
				}
				else{						
					dMeanAnomaly = w0 + aw*(T - t);
				}
			}
	            
	        double dEccentricAnomaly = dMeanAnomaly*(1.0 + eccentricity*Math.cos(meanAnomaly));		        
	            
			double eccDifference = (1.0 + eccentricity)/(1.0 - eccentricity);
			
			double dTrueAnomaly = Math.sqrt(eccDifference)*dEccentricAnomaly
									/(Math.pow(Math.cos(eccentricAnomaly/2), 2) + Math.pow(Math.sin(eccentricAnomaly/2), 2)*eccDifference);
							
			// The −sin ν makes dR equal −dr/dt, so Vr = −dR is the outward speed.
			double dR = semimajorAxis * (dTrueAnomaly)*(1.0 - eccentricity*eccentricity)*eccentricity*(-Math.sin(trueAnomaly))/Math.pow(1 + eccentricity * Math.cos(trueAnomaly), 2);
					
			Vr = -dR; 
			Vt = Math.abs(R*dTrueAnomaly);
			// Divides out Constants.Scale, the factor applied to distances when the orbit was
			// built.
			Vr /= Constants.Scale;
			Vt /= Constants.Scale;
		}
	}
	
	/**
	 * Straight path that cruises at vini, then brakes to vend and arrives at destination at
	 * dateEnd. directionVector = start − end, so R counts down from d_acc to endPosition, and
	 * T_acc = 0 selects those branches in update. Example: vini 100, vend 0, deceleration 10 over
	 * 60 s: braking takes 10 s over 500, cruise 50 s over 5000, and d_acc = 5500.
	 */
	void createDecelerationTrajectory(SimpleVector origin, SimpleVector destination, CelestialBody barycenter, 
									  Date dateStart, Date dateEnd, double vini, double vend, double deceleration) {
		
		startDate.setTime(dateStart.getTime());
		endDate.setTime(dateEnd.getTime());
			
		linearTrajectory = true;
		
		if (trajectoryLoaded) {			
			trajectory.removeFromWorld(ProgramManager.solarSystem.world);
		}
		
		V0 = vend;		
		Vmax = vini;			
		a = deceleration;
				
		parentObject = barycenter;			
		
		startPosition.set(origin);
		endPosition.set(destination);
		
		eccentricity = 1.0;
	
		directionVector = startPosition.calcSub(endPosition);		
		directionVector = directionVector.normalize();
		
		trajectory = new Trajectory();			
		trajectory.initLinearTrajectory(startPosition, endPosition, parentObject, RGBColor.WHITE);
		
		double t_dec = Math.abs((Vmax - V0)/a);
		d_acc = Vmax*t_dec - 0.5*a*t_dec*t_dec;
		T_vmax = endDate.getTime() - startDate.getTime() - (long)(1000*t_dec);
		// T_vmax/1000l is long division, so d_acc counts whole cruise seconds only; update's
		// deceleration branch truncates the same way.
		d_acc += Vmax*(T_vmax/1000l);
		gammaMax = 1/Math.sqrt(1 - (Vmax * Vmax)/Constants.c2);
		
		T_acc = 0l;
		
		starSystem = ProgramManager.selectedStarSystem;
	}

	/**
	 * Straight path from origin that accelerates from v0 to vmax, then cruises. fullTrajectory
	 * reserves the same time for braking at the end and detaches the old drawing from the universe
	 * world. Example, classical: v0 = 0, vmax = 1000, a = 10 give t_acc = 100 s and d_acc = 50000;
	 * over 600 s with fullTrajectory, T_vmax = 400000 ms.
	 */
	void createLinearTrajectory(SimpleVector origin, SimpleVector destination, CelestialBody barycenter, 
								Date dateStart, Date dateEnd, double v0, double vmax, double acceleration, boolean fullTrajectory) {
		
		startDate.setTime(dateStart.getTime());
		endDate.setTime(dateEnd.getTime());
			
		linearTrajectory = true;
		
		if (trajectoryLoaded) {
			if (fullTrajectory) {
				trajectory.removeFromWorld(ProgramManager.universe.world);
			} else {
				trajectory.removeFromWorld(ProgramManager.solarSystem.world);
			}
		}
				
		V0 = v0;		
		Vmax = vmax;			
		a = acceleration;
				
		parentObject = barycenter;			
		
		startPosition.set(origin);
		endPosition.set(destination);
		
		eccentricity = 1.0;
	
		directionVector = endPosition.calcSub(startPosition);		
		directionVector = directionVector.normalize();
		
		trajectory = new Trajectory();			
		trajectory.initLinearTrajectory(startPosition, endPosition, parentObject, RGBColor.WHITE);
		
		// Below a tenth of the speed of light classical kinematics, above it relativistic (c^2 = 8.987551787368176e16)
		double t_acc;
		// At or above a tenth of c, acceleration uses proper-acceleration
		// (hyperbolic) motion with Lorentz factors.
		if (Vmax < Constants.c / 10) {
			t_acc = (Vmax - V0)/a;
			d_acc = V0*t_acc + 0.5*a*t_acc*t_acc;
		} else {
			gamma0 = 1/Math.sqrt(1 - (V0 * V0)/Constants.c2);
			// Proper velocity u = γv grows linearly, so t_acc = (γmax·Vmax − γ0·V0)/a and the
			// distance is c²/a·(√(1 + u²/c²) − γ0).
			t_acc = (Vmax/Math.sqrt(1 - (Vmax * Vmax)/Constants.c2)  - V0*gamma0)/a;
			d_acc = Constants.c2/a*(Math.sqrt(1 + Math.pow(a*t_acc + V0*gamma0, 2)/Constants.c2) - gamma0);
			gammaMax = 1/Math.sqrt(1 - (Vmax * Vmax)/Constants.c2);
		}
		
		// The cast truncates to whole milliseconds.
		T_acc = (long)(1000*t_acc);
		if (fullTrajectory) {
			// Without fullTrajectory the cruise lasts until dateEnd, and update returns before its
			// deceleration branch.
			T_vmax = endDate.getTime() - startDate.getTime() - 2l*(T_acc);
		} else {
			T_vmax = endDate.getTime() - startDate.getTime() - (T_acc);
		}
		
		starSystem = ProgramManager.selectedStarSystem;
	}
	
	/**
	 * Positions the ship at currentTime in epoch milliseconds. The interval is open, so at or
	 * outside the dates the drawing is hidden and the previous position, R and speeds stay.
	 */
	void update(CelestialBody reference, long currentTime) {
						
		if ((trajectory == null) || 
		    (currentTime <= startDate.getTime()) || (currentTime >= endDate.getTime())) {
			if (trajectory != null) {
				trajectory.setTransparency(0.0f);
			}
			return;
		}		
		
		long t_long = currentTime - startDate.getTime();
		
		if (!linearTrajectory) {
			double t = ((double)t_long)/1000.0;
			
			if(landingTrajectory){
				meanAnomaly = meanAnomalyIni + w0 * t + aw*Math.pow(t,  1 +N_landing)/(1 +N_landing);
			}
			else{			
				// The rate changes linearly up to T/2, then mirrors back. The second formula
				// integrates w0 + aw(T − t), matches the first at T/2, and reaches meanAnomalyIni
				// + phaseDiff at T.
				if (t < T/2){										
					meanAnomaly = meanAnomalyIni + w0 * t + 0.5*aw*t*t;
				} else {	
					meanAnomaly = meanAnomalyIni - aw*T*T/4 + (w0 + aw*T - aw*t/2)*t;					
				}
			}			
			eccentricAnomaly = Utils.calculateEccentricAnomaly(meanAnomaly, eccentricity);			
			trueAnomaly = Math.atan2(Math.sqrt(1.0 - eccentricity*eccentricity)*Math.sin(eccentricAnomaly), Math.cos(eccentricAnomaly) - eccentricity);
			
			// Conic radius, then rotation by argPeriapsis + ν, inclination and node into the
			// scene, with y as the out-of-plane axis.
			R = semimajorAxis * (1.0 - eccentricity * eccentricity)/(1 + eccentricity * Math.cos(trueAnomaly));	
			
			double cosAngle = Math.cos(trueAnomaly + argPeriapsis);
			double sinAngle = Math.sin(trueAnomaly + argPeriapsis);
			
			currentPosition.x = (float) (R*(cosAscendingNode*cosAngle - sinAscendingNode*sinAngle*cosInclination) 
											+ parentObject.referencedPosition.x); 
			currentPosition.y = (float) (R*sinInclination*sinAngle + parentObject.referencedPosition.y);
			currentPosition.z = (float) (R*(sinAscendingNode*cosAngle + cosAscendingNode*sinAngle*cosInclination) 
											+ parentObject.referencedPosition.z);
						
			// In spaceship mode the path is hidden, but currentPosition is still updated.
			if (!ProgramManager.spaceshipMode) {
				trajectory.updateTrajectory(reference);
				trajectory.updateTail(trueAnomaly, currentPosition);
				trajectory.setTransparency(1.0f);
			} else {
				trajectory.setTransparency(0.0f);
			}
		} else {
			
			// Acceleration phase; relativistic formulas take over once the classical speed would
			// pass c/10, using gamma0 from createLinearTrajectory.
			if (t_long < T_acc) {				
				double t = ((double)t_long)/1000.0;					
				Vr = V0 + a*t;
				if (Vr > Constants.c / 10) {
					double v = a*t + V0*gamma0;
					double v2 = v*v;
					Vr = v/Math.sqrt(1 + v2/Constants.c2);
					R = Constants.c2/a*(Math.sqrt(1 + v2/Constants.c2) - gamma0);		
				} else {
					R = V0*t + 0.5*a*t*t;
				}				
			} else if (t_long < T_acc + T_vmax) {
				double t = ((double)(t_long - T_acc))/1000.0;
				Vr = Vmax;
				if (T_acc > 0l) {
					R = d_acc + Vmax*t;
				} else {
					R = d_acc - Vmax*t;
				}
			} else {
				// R resumes from the end of cruise, then adds the braking term; the relativistic
				// form runs the proper velocity down from Vmax·gammaMax.
				double t = ((double)(t_long - T_acc - T_vmax))/1000.0;				
				if (Vmax > Constants.c / 10) {
					// As below, a deceleration-only path counts the distance down.
					double sign = (T_acc > 0l) ? 1 : -1;
					R = d_acc + sign*Vmax*(T_vmax/1000l);
					double v = -a*t + Vmax*gammaMax;
					double v2 = v*v;
					Vr = v/Math.sqrt(1 + v2/Constants.c2);
					R += sign*Constants.c2/(-a)*(Math.sqrt(1 + v2/Constants.c2) - gammaMax);
				} else {
					Vr = Vmax - a*t;				
					if (T_acc > 0l) {
						R = d_acc + Vmax*(T_vmax/1000l) + Vmax*t - 0.5*a*t*t;
					} else {
						R = d_acc - Vmax*(T_vmax/1000l) - Vmax*t + 0.5*a*t*t;
					}				
				}				
			}
			// Straight paths have a single speed, stored in both fields.
			Vt = Vr;
			currentPosition.set(directionVector);
			// R is in metres here; the interstellar reference converts to light years, and any
			// other reference to scene units.
			if (reference == ProgramManager.universe.stars[0]) {
				// metres to light years
				R /= Constants.ly;				
			} else {
				R *= Constants.Scale;
			}
			currentPosition.scalarMul((float)R);
			
			// Offset from the endpoint that R is measured from, then moved into the parent's
			// frame.
			if (T_acc > 0l) {
				currentPosition.add(startPosition);
			} else {
				currentPosition.add(endPosition);
			}
			
			currentPosition.add(parentObject.referencedPosition);
			// The body radius is added after the position is built, so it changes only the
			// reported R.
			if (reference != ProgramManager.universe.stars[0]) {
				R += parentObject.radius;
			}
			if (!ProgramManager.spaceshipMode) {
				trajectory.updateLinearTrajectory(currentPosition);				
				trajectory.setTransparency(1.0f);				
			} else {
				trajectory.setTransparency(0.0f);
			}
		}
	}
}
