package gpaw.projects.space.spaceflight;

import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Interact2D;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;

import java.util.Date;

// Spaceship travel planning and flight simulation
public class Spaceship
{
	// Constants
	public static final int N_NUCLEAR_TYPES = 3;

	public static final int N_SOLID_FUEL_TYPES = 2;

	public static final int U235 = 0;

	public static final int H2 = 1;

	public static final int ANTIMATTER = 2;

	public static final int N_LIQUID_FUEL_TYPES = 3;

	public static final int LOX_LH2 = 2;

	public static final int LOX_RP1 = 1;

	public static final int N2O2_UDMH = 0;

	public static final int AMMONIUM_PERCLORATE = 1;

	public static final int AMMONIUM_NITRATE = 0;

	public static final int NUCLEAR = 2;

	public static final int LIQUID_FUEL = 1;

	public static final int SOLID_FUEL = 0;

	// Variables
	// Spaceship travel plan ----------
	// Spaceship positioning
	int originStarIndex = -1;

	int originPlanetIndex = -1;

	int originSatelliteIndex = -1;

	int destinationStarIndex = -1;

	int destinationPlanetIndex = -1;

	int destinationSatelliteIndex = -1;

	public String originPlaceName = null;

	public String destinationPlaceName = null;

	public String destinationStarName = null;

	public String destinationPlanetName = null;

	public String destinationSatelliteName = null;

	// Space vessel specifications
	int spacecraftPropulsionMethodIndex = 0;

	int spacecraftPropulsionFuelIndex = 0;

	public double spacecraftSpecificImpulse = 1;

	public double spacecraftThrust = 1;

	public String spacecraftPropulsionMethodName = "ERROR";

	public String spacecraftPropulsionFuelName = "ERROR";

	// Launcher specifications
	int launcherPropulsionMethodIndex = 0;

	int launcherPropulsionFuelIndex = 0;

	public double launcherSpecificImpulse = 1;

	public String launcherPropulsionMethodName = "ERROR";

	public String launcherPropulsionFuelName = "ERROR";

	// Propellant
	double payload = 1;

	// Manoeuvre delta-V
	public double deltaV = 0;

	// Spacecraft velocity
	public double Vx = 0;

	public double Vy = 0;

	public double Vz = 0;

	public double gravity = 0;

	// Free-flight mode parameters
	public SimpleVector relativePosition = null;

	public double eccentricity = 0;

	public double semiLatusRectum = 0;

	// Manoeuvre parameters
	public double minLiftOffDeltaV = 0;

	public double liftOffTime = 0;

	public double minLaunchDeltaV = 0;

	public double launchTime = 0;

	public double minTransitDeltaV = 0;

	public double finalTransitDeltaV = 0;

	public double transitTime = 0;

	public double minCaptureDeltaV = 0;

	public double finalCaptureDeltaV = 0;

	public double captureTime = 0;

	public double minLandingDeltaV = 0;

	public double finalLandingDeltaV = 0;

	public double landingTime = 0;

	public double totalTravelTime = 0;

	double transitSpeedFactor = 1; // Time compression factor

	double captureSpeedFactor = 1;

	// Min delta-V required and parameters for fuel calculation
	public double minSpaceshipDeltaV = 0;

	public double maxSpaceshipDeltaV = 0;

	public double spaceshipFuelMass = 0;

	public double launcherFuelMass = 0;

	public double totalMass = 0;

	// Date manoeuver generation
	public String waypoint1 = null;

	public String waypoint2 = null;

	public String waypoint3 = null;

	public String waypoint4 = null;

	public boolean spaceshipLaunched = false;

	public boolean spaceshipFlying = false;

	public Date liftOffDate = new Date(0);

	public Date launchDate = new Date(0);

	public Date transitDate = new Date(0);

	public Date captureDate = new Date(0);

	public Date landingDate = new Date(0);

	public Date arrivalDate = new Date(0);

	public double timeToLaunch = 0; // in seconds

	// Time compression factor -----------------------------------------
	static final double landingTimeFactor = 5; // Slower descent during landing phase

	// Trajectory pieces data
	SpaceshipTrajectory liftOffTrajectory = new SpaceshipTrajectory();

	SpaceshipTrajectory launchTrajectory = new SpaceshipTrajectory(); // Low orbit departure

	SpaceshipTrajectory transitTrajectory = new SpaceshipTrajectory(); // Hohmann transfer (inside star system)

	SpaceshipTrajectory captureTrajectory = new SpaceshipTrajectory(); // Deceleration + low orbit insertion

	SpaceshipTrajectory landingTrajectory = new SpaceshipTrajectory(); // Landing trajectory

	SpaceshipTrajectory starmapTrajectory = new SpaceshipTrajectory(); // Starmap flight trajectory

	SpaceshipTrajectory currentTrajectory = null;

	long starshipElapsedTime = 0;

	long starshipTravelTime = 0;

	Date starshipDate = new Date(0);

	// Relativistic parameters
	double lorentzFactor = 1;

	// Target objects --------------------------------------------------
	CelestialBody spaceshipObject = new CelestialBody();

	CelestialBody originObject = null;

	CelestialBody destinationObject = null;

	// Status string
	String status = null;

	// Methods
	// Initialize free-flight mode data
	public void initFreeFlightMode()
	{
		// Remove flight trajectories, if any
		if (spaceshipLaunched) {
			// Trajectories are only in the world after a launch. Removing them first keeps stale
			// paths from showing in free flight.
			removeTrajectories(ProgramManager.solarSystem.world);
		}

		spaceshipLaunched = false;
		liftOffDate = new Date(0);
		launchDate = new Date(0);
		transitDate = new Date(0);
		captureDate = new Date(0);
		landingDate = new Date(0);
		arrivalDate = new Date(0);
		destinationStarIndex = -1;
		originStarIndex = -1;

		// Activate free flight mode
		spaceshipFlying = false;
		ProgramManager.freeFlightMode = true;
		spaceshipObject.name = new String("Spaceship");
		spaceshipObject.position = new SimpleVector(ProgramManager.solarSystem.spaceCamera.camera.getPosition());
		spaceshipObject.parentObject = ProgramManager.solarSystem.spaceCamera.target;
		// relativePosition is taken before the reference offset is added, so it stays relative to
		// the parent's referenced frame. updateSpaceshipPosition re-adds it every frame.
		relativePosition = new SimpleVector(spaceshipObject.position.calcSub(spaceshipObject.parentObject.referencedPosition));
		spaceshipObject.position.add(ProgramManager.solarSystem.reference.position);
		spaceshipObject.objectType = Constants.OBJ_SPACESHIP;
		spaceshipObject.radius = 0.0;
		spaceshipObject.name = new String("Spaceship");
		spaceshipObject.isSelected = false;
		spaceshipObject.isVisible = true;
		ProgramManager.solarSystem.spaceCamera.target = spaceshipObject; // Set the spaceship as camera target
		ProgramManager.solarSystem.spaceCamera.distanceFromTarget = 1.0;

		// Set default velocity
		deltaV = 0.0;
		Vz = 0;
		Vy = 0;
		Vx = 0;
		status = new String("In orbit around " + spaceshipObject.parentObject.name);
	}

	// Set default travel parameters
	public void init()
	{
		// Reset launch state
		spaceshipLaunched = false;

		// Set origin from the current selection
		originStarIndex = ProgramManager.selectedStarSystem;
		originPlanetIndex = ProgramManager.selectedPlanet;
		originSatelliteIndex = ProgramManager.selectedSatellite;
		Planet originPlanet = ProgramManager.solarSystem.getPlanet(originPlanetIndex);

		// Set origin place name
		originPlaceName = new String(ProgramManager.solarSystem.getObject(originPlanetIndex, originSatelliteIndex).name);

		// Default destination depends on current system
		destinationStarIndex = originStarIndex;

		// Set default destination depending on current location
		if (originSatelliteIndex >= 0) {
			// When leaving a satellite, destination can only be the mother planet
			destinationPlanetIndex = originPlanetIndex;
			destinationSatelliteIndex = -1;
		} else {
			// Explore nearby satellites, if any
			if ((originPlanet.nsatellites > 0) && ((originSatelliteIndex < 0) || (originPlanet.nsatellites > 1))) {
				destinationPlanetIndex = originPlanetIndex;
				destinationSatelliteIndex = originSatelliteIndex + 1;
				if (destinationSatelliteIndex == originPlanet.nsatellites) {
					destinationSatelliteIndex = 0;
				}
			} else if (ProgramManager.universe.stars[originStarIndex].nplanets > 1) {
				// Explore nearby planets, if possible, being originPlanet ignored
				destinationPlanetIndex = originPlanetIndex;
				destinationSatelliteIndex = -1;
				// Destination starts at the origin planet, and changeDestinationPlanet steps it to
				// the next planet other than the origin.
				changeDestinationPlanet();
			} else {
				// If no place is found close to the current one, let's go to Earth
				destinationStarIndex = 0;
				// Fallback target: star 0, planet 2, which getPlanetName names Earth.
				destinationPlanetIndex = 2;
				destinationSatelliteIndex = -1;
			}
		}
		destinationStarName = new String(ProgramManager.universe.stars[destinationStarIndex].name);
		destinationPlanetName = getPlanetName(destinationStarIndex, destinationPlanetIndex);
		destinationSatelliteName =
				getSatelliteName(destinationStarIndex, destinationPlanetIndex, destinationSatelliteIndex);

		// Set default engines
		selectSpacecraftPropulsion(LIQUID_FUEL, LOX_LH2);
		selectLauncherPropulsion(LIQUID_FUEL, LOX_LH2);

		// Set default payload
		payload = ProgramManager.menuItems.payloadSlider.getSliderValue();

		// Set default velocity
		deltaV = 0.0;

		// Calculate travel parameters with default settings
		calculateTravelParameters();

		spaceshipObject.objectType = Constants.OBJ_SPACESHIP;
		spaceshipObject.radius = 0.0;
		spaceshipObject.name = new String("Spaceship");
		spaceshipObject.isSelected = false;
		spaceshipObject.isVisible = true;
	}

	// Calculate travel parameters
	public void calculateTravelParameters()
	{
		// Reset manoeuvre parameters
		minLaunchDeltaV = 0;
		launchTime = 0;
		minTransitDeltaV = 0;
		transitTime = 0;
		minCaptureDeltaV = 0;
		captureTime = 0;
		minLandingDeltaV = 0;
		landingTime = 0;

		// Set starting position
		Planet originPlanet = ProgramManager.solarSystem.getPlanet(originPlanetIndex);
		CelestialBody originObjectTmp = ProgramManager.solarSystem.getObject(originPlanetIndex, originSatelliteIndex);
		double originObjectMass = originObjectTmp.mass;
		// Dividing by 5e-07 turns scene radius into the metres the SI gravitational constant
		// needs. Every radius, semimajor axis and Hill-sphere value is divided the same way before
		// any physics is done.
		double originObjectRadius = originObjectTmp.radius / Constants.Scale;
		waypoint1 = new String(originObjectTmp.name);

		// Initial mass without fuel and final minimum mass
		double m0 = payload + 1.e18;
		double m1 = payload;

		// Calculate maximum delta-V
		double maxDeltaV;
		if (destinationStarIndex == originStarIndex) {
			// Calculate delta-V for a single boost launch (relativistic effects factored in at very high specific impulse)
			if (spacecraftSpecificImpulse > 1.e6) {
				// Above 1e6 s of specific impulse the relativistic rocket equation replaces
				// Tsiolkovsky: c·tanh(Isp/c·ln(m0/m1)) can never reach c, however large the mass
				// ratio. The m0 of payload plus 1e18 stands for an effectively unlimited fuel
				// load, so this is a ceiling set by the engine, not by the fuel.
				maxDeltaV = Constants.c * Math.tanh(spacecraftSpecificImpulse / Constants.c * Math.log(m0 / m1));
			} else {
				maxDeltaV = spacecraftSpecificImpulse * Constants.g0 * Math.log(m0 / m1);
			}
		} else {
			// Interstellar flight. Calculate delta-V with double boost acceleration/deceleration phases
			if (spacecraftSpecificImpulse > 1.e6) {
				// Interstellar trips spend half the mass ratio accelerating and half braking, so
				// each phase gets ln(sqrt(m0/m1)), which is half the log of the full ratio.
				maxDeltaV =
						Constants.c * Math.tanh(spacecraftSpecificImpulse / Constants.c * Math.log(Math.sqrt(m0 / m1)));
			} else {
				maxDeltaV = spacecraftSpecificImpulse * Constants.g0 * Math.log(Math.sqrt(m0 / m1));
			}
		}

		// Travel delta-V values are kept in m/s internally, while deltaV and the min/max bounds
		// shown to the user are in km/s.
		maxSpaceshipDeltaV = maxDeltaV / 1000.; // in km/s

		// Adjust delta-V to meet engine capabilities
		if (deltaV > maxSpaceshipDeltaV) {
			deltaV = maxSpaceshipDeltaV;
		}

		// Calculate minimum delta-V required for space manoeuvres and the optimal transfer time
		if (destinationStarIndex != originStarIndex) {
			// ---------------------------------------------------------------------------
			// ---------------------- Interstellar transfer ------------------------------
			// ---------------------------------------------------------------------------
			waypoint2 = new String(ProgramManager.universe.stars[destinationStarIndex].name);
			waypoint3 = new String(getPlanetName(destinationStarIndex, destinationPlanetIndex));
			if (destinationStarIndex > 0) {
				waypoint3 = new String(waypoint2 + " " + waypoint3);
			}

			// Destination planet landing phase
			landingTime = Constants.defaultLandingTime; // 2 hours deceleration until landing

			// Set landing time compression factor
			landingTime = landingTime * landingTimeFactor;

			// Landing delta-V: 3 km/s
			minLandingDeltaV = 3000.;

			// Escape delta-V from current planet and from current star system
			double localEscapeDeltaV = Math.sqrt(2.0 * Constants.G * originPlanet.mass / (Constants.escapeOrbitRadius * originPlanet.radius / Constants.Scale));
			double systemEscapeDeltaV = Math.sqrt(2.0 * Constants.G * ProgramManager.solarSystem.barycenter.mass / (originPlanet.semimajorAxis / Constants.Scale));

			// Distance to the destination star and initial orbital speed
			double starDistance = Constants.ly * ProgramManager.universe.stars[originStarIndex].position.distance(ProgramManager.universe.stars[destinationStarIndex].position);
			double v0 = Math.sqrt(Constants.G * originPlanet.mass / (Constants.escapeOrbitRadius * originPlanet.radius / Constants.Scale));
			// Min delta-V is fixed by the system escape speed plus the planetary escape speed
			minTransitDeltaV = localEscapeDeltaV + systemEscapeDeltaV;
			// Capture here is derived from transit minus the fixed 3000 m/s landing allowance.
			minCaptureDeltaV = minTransitDeltaV - minLandingDeltaV;

			// Calculate maximum delta-V reachable accelerating half way at 1 g0
			double gamma0 = 1 / Math.sqrt(1 - (v0 * v0) / Constants.c2);
			// Coordinate time to reach the midpoint at a constant proper acceleration of 1 g0,
			// starting with Lorentz factor gamma0. 8.987551787368176E16 is c squared, so
			// g0·d/(2c²) is the dimensionless half-distance term.
			double Tmin = 1 / Constants.g0 * (Constants.c * Math.sqrt(Math.pow(Constants.g0 * starDistance / (2 * Constants.c2) + gamma0, 2) - 1) - v0 * gamma0);

			double Vmax = Constants.g0 * Tmin + v0 * gamma0;
			// Converts the proper-velocity-like quantity g0·T + v0·gamma0 back into a coordinate
			// speed, v = w / sqrt(1 + w²/c²). The result stays below c and is then expressed in
			// km/s.
			maxDeltaV = Vmax / Math.sqrt(1 + (Vmax * Vmax) / Constants.c2) / 1000.;

			// Assign real maximum delta-V for relativistic flight, keeping min delta-V
			if (maxDeltaV < maxSpaceshipDeltaV) {
				maxSpaceshipDeltaV = maxDeltaV;
				if (deltaV > maxSpaceshipDeltaV) {
					deltaV = maxSpaceshipDeltaV;
				}
			}
			minSpaceshipDeltaV = minTransitDeltaV / 1000.;
			if (deltaV < minSpaceshipDeltaV) {
				deltaV = minSpaceshipDeltaV;
			}

			// Calculate acceleration phase length (Tacc) and distance (dacc)
			double T_acc; // Acceleration phase time, from initial speed V0 to final speed Vmax
			double d_acc; // Acceleration phase distance
			// Below 10% of c, plain Newtonian kinematics is used.
			// Above it the hyperbolic-motion formulas apply.
			if (1000 * deltaV < Constants.c / 10) {
				// No relativistic effects up to 10% speed of light
				T_acc = (1000 * deltaV - v0) / Constants.g0;
				d_acc = v0 * T_acc + 0.5 * Constants.g0 * T_acc * T_acc;
			} else {
				// Relativistic acceleration at 1.0 g0 to max speed
				double Vmax0 = 1000 * deltaV;
				// Inverts Vmax0 into the coordinate time of 1 g0 proper acceleration. The next
				// line recomputes the speed parameter from that time, so the distance uses a
				// consistent value.
				T_acc = 1 / Constants.g0 * (Vmax0 / Math.sqrt(1 - (Vmax0 * Vmax0) / Constants.c2) - v0 * gamma0);
				Vmax0 = Constants.g0 * T_acc + v0 * gamma0;
				// c^2 / g0
				d_acc = Constants.c2 / Constants.g0 * (Math.sqrt(1 + (Vmax0 * Vmax0) / Constants.c2) - gamma0);
			}

			// Time required to cover 10 AU of non-relativistic acceleration
			double t_100au = ((-v0 + Math.sqrt(v0 * v0 + 2 * Constants.g0 * 100 * Constants.AU)) / Constants.g0);
			if (t_100au > T_acc) {
				t_100au = T_acc + (100 * Constants.AU - d_acc) / (1000 * deltaV);
			}

			// Cruise time is what remains after the equal acceleration and deceleration legs. It
			// turns negative if 2·d_acc exceeds the star distance.
			double T_vmax = (starDistance - 2 * d_acc) / (1000 * deltaV); // Constant speed phase time

			// In interstellar mode the transit and capture phases only span the near-star legs.
			// The cruise between stars is carried by totalTravelTime alone.
			transitTime = t_100au;
			captureTime = t_100au;
			// Interstellar total time is two acceleration legs, the cruise and the landing. Launch
			// and lift-off time are added near the end of this method.
			totalTravelTime = 2 * T_acc + T_vmax + landingTime;
		} else {
			// ---------------------------------------------------------------------------------------
			// --------------------- Local system space manoeuvres -----------------------------------
			// ---------------------------------------------------------------------------------------
			if (destinationPlanetIndex == originPlanetIndex) {
				// Same-planet transfer (Lagrange point transfer)
				CelestialBody destinationObjectTmp =
						ProgramManager.solarSystem.getObject(destinationPlanetIndex, destinationSatelliteIndex);
				Planet destinationPlanet = originPlanet;

				// Specific cases depending on location
				double insertionOrbitRadius;
				if (originSatelliteIndex < 0) {
					// From planet L1 to satellite L1
					waypoint2 = new String("L1");
					waypoint3 = new String(destinationObjectTmp.name);

					double mu, d, r1, r2;

					mu = Constants.G * originPlanet.mass;
					d = destinationObjectTmp.semimajorAxis / Constants.Scale;
					// The satellite's Hill sphere is used as the parking distance. L1 is placed
					// that far short of the satellite along its orbit.
					insertionOrbitRadius = Utils.calculateHillSphere(originPlanet, destinationObjectTmp) / Constants.Scale;
					r1 = d - insertionOrbitRadius; // Distance from the planet to L1
					r2 = Constants.lowOrbitRadius * originPlanet.radius / Constants.Scale;
					// Hohmann first burn: sqrt(mu/r1)·(sqrt(2r2/(r1+r2)) − 1). The abs() allows
					// inward transfers where r2 < r1.
					minTransitDeltaV = Math.abs(Math.sqrt(mu / r2) * (Math.sqrt(2 * r1 / (r2 + r1)) - 1));
					// Half the period of the transfer ellipse with semi-major axis (r1 + r2)/2
					// gives the Hohmann transfer time.
					transitTime = Math.PI * Math.sqrt(Math.pow(r2 + r1, 3.0) / (8 * mu));

					// Calculate minimum delta-V needed to enter the destination low orbit
					// (load temporary orbit variables)
					mu = Constants.G * destinationObjectTmp.mass;
					// r1 is reused here: d − (d − Hill radius) leaves the Hill radius, which is
					// the distance from L1 to the satellite.
					r1 = d - r1; // Distance from L1 to the destination satellite
					r2 = Constants.lowOrbitRadius * destinationObjectTmp.radius / Constants.Scale;
					minCaptureDeltaV = Math.abs(Math.sqrt(mu / r1) * (Math.sqrt(2 * r2 / (r1 + r2)) - 1));

					// minimum delta-V needed to exit from the departing low orbit
					minCaptureDeltaV += Math.abs(Math.sqrt(mu / r2) * (1 - Math.sqrt(2 * r1 / (r1 + r2))));

					// Calculate the time to go from parking orbit to low orbit
					captureTime = Math.PI * Math.sqrt(Math.pow(r1 + r2, 3.0) / (8 * mu));

					// Landing (from low orbit to the surface)
					r1 = Constants.lowOrbitRadius * destinationObjectTmp.radius / Constants.Scale;
					r2 = destinationObjectTmp.radius / Constants.Scale;

					// Calculate minimum delta-V needed to exit from low planet orbit
					minLandingDeltaV = Math.abs(Math.sqrt(mu / r1) * (Math.sqrt(2 * r2 / (r1 + r2)) - 1));

					// Calculate minimum delta-V needed to enter the lowest possible orbit on the destination planet
					minLandingDeltaV += Math.abs(Math.sqrt(mu / r2) * (1 - Math.sqrt(2 * r1 / (r1 + r2))));

					// Calculate surface atmospheric braking, if the planet has atmosphere
					if (destinationObjectTmp.atmosphericPressure < 1) {
						// rotationPeriod is in days, so multiplying by 24·3600 converts it to
						// seconds.
						double surfaceSpeed = 2.0 * r2 * Math.PI / (destinationObjectTmp.rotationPeriod * 24 * 3600);
						double surfaceOrbitalSpeed = Math.sqrt(Constants.G * destinationObjectTmp.mass / r2);

						minLandingDeltaV +=
								(surfaceOrbitalSpeed - surfaceSpeed) * (1 - Math.sqrt(destinationObjectTmp.atmosphericPressure));
					}

					landingTime = Math.PI * Math.sqrt(Math.pow(r1 + r2, 3.0) / (8 * mu));

					// Set landing time compression factor
					landingTime *= landingTimeFactor;
				} else {
					// Launching from the satellite
					if (destinationSatelliteIndex < 0) {
						// From planet satellite L1 to planet L1
						waypoint2 = new String("L1");
						waypoint3 = new String(destinationPlanet.name);

						double d, mu, r1, r2;

						d = originObjectTmp.semimajorAxis / Constants.Scale;
						insertionOrbitRadius = Utils.calculateHillSphere(destinationPlanet, originObjectTmp) / Constants.Scale;

						// Low departure orbit --> transfer orbit + high orbit --> Lagrange point
						mu = Constants.G * originObjectTmp.mass;
						r1 = originObjectTmp.radius * Constants.lowOrbitRadius / Constants.Scale;
						r2 = insertionOrbitRadius;
						minTransitDeltaV = Math.abs(Math.sqrt(mu / r1) * (Math.sqrt(2 * r2 / (r1 + r2)) - 1));

						// Calculate time to go from low satellite orbit to Lagrangian point
						transitTime = Math.PI * Math.sqrt(Math.pow(r1 + r2, 3.0) / (8 * mu));

						// Lagrange point --> transfer orbit + low orbit --> Parking orbit
						mu = Constants.G * destinationPlanet.mass;
						r1 = d - insertionOrbitRadius;
						r2 = Constants.lowOrbitRadius * destinationPlanet.radius / Constants.Scale;
						minCaptureDeltaV = Math.abs(Math.sqrt(mu / r1) * (Math.sqrt(2 * r2 / (r1 + r2)) - 1));
						minCaptureDeltaV += Math.abs(Math.sqrt(mu / r2) * (1 - Math.sqrt(2 * r1 / (r1 + r2))));

						captureTime = Math.PI * Math.sqrt(Math.pow(r1 + r2, 3.0) / (8 * mu));

						// Low orbit --> Surface
						r1 = Constants.lowOrbitRadius * destinationPlanet.radius / Constants.Scale;
						r2 = destinationPlanet.radius / Constants.Scale;
						minLandingDeltaV = Math.abs(Math.sqrt(mu / r1) * (Math.sqrt(2 * r2 / (r1 + r2)) - 1));
						minLandingDeltaV += Math.abs(Math.sqrt(mu / r2) * (1 - Math.sqrt(2 * r1 / (r1 + r2))));

						// Calculate surface atmospheric braking, if the planet has atmosphere
						if (destinationPlanet.atmosphericPressure >= 0 && destinationPlanet.atmosphericPressure < 1) {
							double surfaceSpeed = 2.0 * r2 * Math.PI / (destinationPlanet.rotationPeriod * 24 * 3600);
							double surfaceOrbitalSpeed = Math.sqrt(Constants.G * destinationPlanet.mass / r2);

							minLandingDeltaV +=
									(surfaceOrbitalSpeed - surfaceSpeed) * (1 - Math.sqrt(destinationPlanet.atmosphericPressure));
						}

						landingTime = Math.PI * Math.sqrt(Math.pow(r1 + r2, 3.0) / (8 * mu));

						// Set landing time compression factor
						landingTime *= landingTimeFactor;
					} else {
						// Adjacent satellites orbital transfer

						waypoint2 = new String(destinationObjectTmp.name);
						waypoint3 = new String(destinationObjectTmp.name);

						double mu, r1, r2;

						insertionOrbitRadius = Utils.calculateHillSphere(originPlanet, destinationObjectTmp) / Constants.Scale;

						// Hohmann transfer orbit value
						mu = Constants.G * destinationPlanet.mass;
						// Satellite-to-satellite transfer treats both satellites as orbiting the
						// planet. It runs from the origin's orbit to the destination's orbit plus
						// the Hill radius.
						r1 = originObjectTmp.semimajorAxis / Constants.Scale;
						r2 = destinationObjectTmp.semimajorAxis / Constants.Scale + insertionOrbitRadius;
						minTransitDeltaV = Math.abs(Math.sqrt(mu / r1) * (Math.sqrt(2 * r2 / (r1 + r2)) - 1));
						transitTime = Math.PI * Math.sqrt(Math.pow(r1 + r2, 3.0) / (8 * mu));

						// Calculate minimum delta-V needed to enter the destination low orbit
						mu = Constants.G * destinationObjectTmp.mass;
						r1 = insertionOrbitRadius;
						r2 = Constants.lowOrbitRadius * destinationObjectTmp.radius / Constants.Scale;
						minCaptureDeltaV = Math.abs(Math.sqrt(mu / r1) * (Math.sqrt(2 * r2 / (r1 + r2)) - 1));

						// minimum delta-V needed to exit from the departing low orbit
						minCaptureDeltaV += Math.abs(Math.sqrt(mu / r2) * (1 - Math.sqrt(2 * r1 / (r1 + r2))));

						// Calculate the time to go from parking orbit to low orbit
						captureTime = Math.PI * Math.sqrt(Math.pow(r1 + r2, 3.0) / (8 * mu));

						// Landing (from low orbit to the surface)
						r1 = Constants.lowOrbitRadius * destinationObjectTmp.radius / Constants.Scale;
						r2 = destinationObjectTmp.radius / Constants.Scale;

						// Calculate minimum delta-V needed to exit from low planet orbit
						minLandingDeltaV = Math.abs(Math.sqrt(mu / r1) * (Math.sqrt(2 * r2 / (r1 + r2)) - 1));

						// Calculate minimum delta-V needed to enter the lowest possible orbit on the destination planet
						minLandingDeltaV += Math.abs(Math.sqrt(mu / r2) * (1 - Math.sqrt(2 * r1 / (r1 + r2))));

						// Calculate surface atmospheric braking, if the planet has atmosphere
						if (destinationObjectTmp.atmosphericPressure < 1) {
							double surfaceSpeed = 2.0 * r2 * Math.PI / (destinationObjectTmp.rotationPeriod * 24 * 3600);
							double surfaceOrbitalSpeed = Math.sqrt(Constants.G * destinationObjectTmp.mass / r2);

							minLandingDeltaV +=
									(surfaceOrbitalSpeed - surfaceSpeed) * (1 - Math.sqrt(destinationObjectTmp.atmosphericPressure));
						}

						landingTime = Math.PI * Math.sqrt(Math.pow(r1 + r2, 3.0) / (8 * mu));

						// Set landing time compression factor
						landingTime *= landingTimeFactor;
					}
				}

				// Adjust travel parameters correspondingly with given delta-V
				adjustTravelTimes();
			} else {
				// Transfer between different planets of the current system
				CelestialBody destinationObjectTmp = ProgramManager.solarSystem.getObject(destinationPlanetIndex,
						destinationSatelliteIndex); // The satellite is the actual general destination
				Planet destinationPlanet = ProgramManager.solarSystem.getPlanet(destinationPlanetIndex);
				waypoint2 = new String(destinationPlanet.name);

				// Planetary Hill sphere radius, used as insertion orbit
				double insertionOrbitRadius = Utils.calculateHillSphere(ProgramManager.solarSystem.barycenter, destinationPlanet)
						/ Constants.Scale;

				// Set destination orbit inclination
				double destinationPlanetInclination = destinationPlanet.axialTilt;
				double mu = Constants.G * ProgramManager.solarSystem.barycenter.mass;
				// Departure radius is the planet's orbit plus 1.2 planetary radii, which is the
				// escape orbit used in the launch phase.
				double r1 = (originPlanet.semimajorAxis + originPlanet.radius * Constants.escapeOrbitRadius) / Constants.Scale;
				double r2 = destinationPlanet.semimajorAxis / Constants.Scale + insertionOrbitRadius;

				// Hohmann transfer between planetary orbits
				minTransitDeltaV = Math.abs(Math.sqrt(mu / r1) * (Math.sqrt(2 * r2 / (r1 + r2)) - 1));
				minTransitDeltaV += Math.abs(Math.sqrt(mu / r2) * (1 - Math.sqrt(2 * r1 / (r1 + r2))));
				transitTime = Math.PI * Math.sqrt(Math.pow(r1 + r2, 3.0) / (8 * mu));

				// Capture and landing phases
				if (destinationSatelliteIndex < 0) {
					waypoint3 = new String(destinationPlanet.name);

					// Calculate minimum delta-V needed to enter the destination low orbit
					mu = Constants.G * destinationPlanet.mass;
					r1 = insertionOrbitRadius;
					r2 = Constants.lowOrbitRadius * destinationPlanet.radius / Constants.Scale;
					minCaptureDeltaV = Math.abs(Math.sqrt(mu / r1) * (Math.sqrt(2 * r2 / (r1 + r2)) - 1));

					// minimum delta-V needed to exit from the departing low orbit
					minCaptureDeltaV += Math.abs(Math.sqrt(mu / r2) * (1 - Math.sqrt(2 * r1 / (r1 + r2))));

					// Calculate the time to go from parking orbit to low orbit
					captureTime = Math.PI * Math.sqrt(Math.pow(r1 + r2, 3.0) / (8 * mu));

					// Landing (from low orbit to the surface)
					r1 = Constants.lowOrbitRadius * destinationPlanet.radius / Constants.Scale;
					r2 = destinationPlanet.radius / Constants.Scale;

					// Calculate minimum delta-V needed to exit from low planet orbit
					minLandingDeltaV = Math.abs(Math.sqrt(mu / r1) * (Math.sqrt(2 * r2 / (r1 + r2)) - 1));

					// Calculate minimum delta-V needed to enter the lowest possible orbit on the destination planet
					minLandingDeltaV += Math.abs(Math.sqrt(mu / r2) * (1 - Math.sqrt(2 * r1 / (r1 + r2))));

					// Calculate surface atmospheric braking, if the planet has atmosphere
					if (destinationPlanet.atmosphericPressure >= 0 && destinationPlanet.atmosphericPressure < 1) {
						double surfaceSpeed = 2.0 * r2 * Math.PI / (destinationPlanet.rotationPeriod * 24 * 3600);
						double surfaceOrbitalSpeed = Math.sqrt(Constants.G * destinationPlanet.mass / r2);

						// Surface rotation counts only by its component in the orbit plane, hence
						// the cos of the axial tilt.
						minLandingDeltaV += (surfaceOrbitalSpeed - Math.cos(destinationPlanetInclination) * surfaceSpeed)
								* (1 - Math.sqrt(destinationPlanet.atmosphericPressure));
					}

					landingTime = Math.PI * Math.sqrt(Math.pow(r1 + r2, 3.0) / (8 * mu));

					// Set landing time compression factor
					landingTime *= landingTimeFactor;
				} else {
					waypoint3 = new String(destinationObjectTmp.name);

					// Calculate minimum delta-V needed to enter the destination low orbit
					mu = Constants.G * destinationPlanet.mass;
					r1 = insertionOrbitRadius;
					r2 = (destinationObjectTmp.semimajorAxis + Constants.lowOrbitRadius * destinationObjectTmp.radius) / Constants.Scale;
					minCaptureDeltaV = Math.abs(Math.sqrt(mu / r1) * (Math.sqrt(2 * r2 / (r1 + r2)) - 1));

					// minimum delta-V needed to exit from the departing low orbit
					minCaptureDeltaV += Math.abs(Math.sqrt(mu / r2) * (1 - Math.sqrt(2 * r1 / (r1 + r2))));

					// Calculate the time to go from parking orbit to low orbit
					captureTime += Math.PI * Math.sqrt(Math.pow(r1 + r2, 3.0) / (8 * mu));

					// Landing (from low orbit to the surface)
					mu = Constants.G * destinationObjectTmp.mass;
					r1 = Constants.lowOrbitRadius * destinationObjectTmp.radius / Constants.Scale;
					r2 = destinationObjectTmp.radius / Constants.Scale;

					// Calculate minimum delta-V needed to exit from low planet orbit
					minLandingDeltaV = Math.abs(Math.sqrt(mu / r1) * (Math.sqrt(2 * r2 / (r1 + r2)) - 1));

					// Calculate minimum delta-V needed to enter the lowest possible orbit on the destination planet
					minLandingDeltaV += Math.abs(Math.sqrt(mu / r2) * (1 - Math.sqrt(2 * r1 / (r1 + r2))));

					// Surface orbital speed minus the surface rotation speed
					double surfaceSpeed = 2.0 * r2 * Math.PI / (24 * 3600 * destinationObjectTmp.rotationPeriod);
					double surfaceOrbitalSpeed = Math.sqrt(Constants.G * destinationObjectTmp.mass / r2);
					// No atmospheric-pressure test here: the full orbital-minus-surface speed is
					// always added for satellites.
					minLandingDeltaV += surfaceOrbitalSpeed - surfaceSpeed;

					landingTime += Math.PI * Math.sqrt(Math.pow(r1 + r2, 3.0) / (8 * mu));

					// Set landing time compression factor
					landingTime *= landingTimeFactor;
				}

				// Adjust travel parameters correspondingly with given delta-V
				adjustTravelTimes();
			}
		}

		// Calculate propellant mass
		double m, Vrel;
		// The 1e6 s threshold must match the one used for maxDeltaV above, or the fuel and the
		// delta-V ceiling would come from different equations.
		if (spacecraftSpecificImpulse < 1.e6) {
			// Use Tsiolkovsky's equation
			if (destinationStarIndex == originStarIndex) {
				m = Math.exp(
						1000 * deltaV / (spacecraftSpecificImpulse * Constants.g0));
				spaceshipFuelMass = payload * (m - 1);
			} else {
				m = Math.exp(
						2 * 1000 * deltaV / (spacecraftSpecificImpulse * Constants.g0));
				spaceshipFuelMass = payload * (m - 1);
			}
		} else {
			// Use relativistic rocket equation
			if (destinationStarIndex == originStarIndex) {
				Vrel = 1000 * deltaV / Constants.c; // Relative speed in units of light speed
				// Relativistic mass ratio ((1+β)/(1−β))^(c/(2·Isp)). Interstellar drops the ½ to
				// cover the two burns. β must stay below 1, or this gives NaN or infinity.
				m = Math.pow(
						(1 + Vrel)
								/ (1 - Vrel),
						(Constants.c / (2 * spacecraftSpecificImpulse)));
			} else {
				Vrel = 1000 * deltaV / Constants.c; // Relative speed in units of light speed
				m = Math.pow(
						(1 + Vrel)
								/ (1 - Vrel),
						(Constants.c / spacecraftSpecificImpulse));
			}
			spaceshipFuelMass = payload * (m - 1);
		}

		// Calculate minimum delta-V and fuel needed for launcher
		double mu = Constants.G * originObjectMass;
		// The launch orbit sits 1.5% above the surface. This factor matches the launch and
		// lift-off trajectories built in launchSpaceship and createLiftOffTrajectory.
		double launchOrbitRadius = originObjectRadius * Constants.launchOrbitRadius;
		double launchOrbitalSpeed = Math.sqrt(Constants.G * originObjectMass / launchOrbitRadius);

		double lowOrbitRadius = originObjectRadius * Constants.lowOrbitRadius; // 10% above surface
		double escapeOrbitRadius = originObjectRadius * Constants.escapeOrbitRadius; // 20% above surface
		double r1 = originObjectRadius;
		double r2 = launchOrbitRadius;
		// Vertical speed needed to coast from r1 up to r2 against gravity: sqrt(2·G·M·(1/r1 −
		// 1/r2)).
		double liftOffSpeed = Math.sqrt(2 * Constants.G * originObjectMass * (1 / r1 - 1 / r2));
		double surfaceGravity = Constants.G * originObjectMass / (r1 * r1);

		// Undocking delta-V
		minLiftOffDeltaV = liftOffSpeed;

		// Minimum launch delta-V: lift-off plus transfer from the launch orbit to the low or escape orbit
		minLaunchDeltaV = minLiftOffDeltaV;
		// Planet-satellite trips within one system only climb to low orbit (1.1 R). Every other
		// trip climbs to the escape orbit (1.2 R).
		if (destinationStarIndex == originStarIndex && destinationPlanetIndex == originPlanetIndex && (destinationSatelliteIndex < 0 || originSatelliteIndex < 0)) {
			// Between planet and satellite: transfer to low orbit
			r1 = launchOrbitRadius;
			r2 = lowOrbitRadius;
			minLaunchDeltaV += Math.sqrt(mu / r1) * (Math.sqrt(2 * r2 / (r2 + r1)) - 1);
			minLaunchDeltaV += Math.sqrt(mu / r2) * (1 - Math.sqrt(2 * r1 / (r2 + r1)));
		} else {
			// Otherwise transfer to escape orbit
			r1 = launchOrbitRadius;
			r2 = escapeOrbitRadius;
			minLaunchDeltaV += Math.sqrt(mu / r1) * (Math.sqrt(2 * r2 / (r2 + r1)) - 1);
			minLaunchDeltaV += Math.sqrt(mu / r2) * (1 - Math.sqrt(2 * r1 / (r2 + r1)));
		}
		minLaunchDeltaV += launchOrbitalSpeed; // Include orbital speed in the total

		// Time to go from the surface to low orbit
		launchTime = Math.PI * Math.sqrt(Math.pow(originObjectRadius + lowOrbitRadius, 3.0) / (8 * mu));

		// Lift-off time
		liftOffTime = minLiftOffDeltaV / surfaceGravity;

		// Calculate fuel mass for the launcher
		launcherFuelMass = (payload + spaceshipFuelMass) * (Math.exp(minLaunchDeltaV / (launcherSpecificImpulse * Constants.g0))
				- 1);
		totalMass = payload + spaceshipFuelMass + launcherFuelMass;

		// Calculate total trip time, including launch
		totalTravelTime += launchTime + liftOffTime;

		// Calculate maneuver dates
		calculateLaunchDate();
	}

	// Draw the spacecraft icon
	public void drawSpaceship(Camera cam, FrameBuffer fb)
	{
		// Get current viewer time
		long currentTime = ProgramManager.date.getTime();

		// Draw the spaceship only in the following modes
		if (ProgramManager.freeFlightMode && !ProgramManager.spaceshipMode && ProgramManager.currentScreen != Constants.SCR_MAIN_MENU) {
			// Free flight mode:
			// Project the object onto the viewer 3-D space and get the screen position
			SimpleVector spaceshipPosition = Interact2D.project3D2D(cam, fb, spaceshipObject.referencedPosition);

			// Do not render the object if it exits from the field of view
			if (spaceshipPosition != null) {
				// Marker anchored 3 px left of the projected point and raised by its height. The
				// ship icon is drawn up and to the right of it.
				fb.blit(ProgramManager.textureMarker, 0, 0, (int) (spaceshipPosition.x - 3), (int) (spaceshipPosition.y - ProgramManager.textureMarker.getHeight() + 3), ProgramManager.textureMarker.getWidth(), ProgramManager.textureMarker.getHeight(), ProgramManager.textureMarker.getWidth(), ProgramManager.textureMarker.getHeight(), 255, true);
				fb.blit(ProgramManager.textureSpacecraft, 0, 0, (int) (spaceshipPosition.x + ProgramManager.textureSpacecraft.getWidth()), (int) (spaceshipPosition.y - ProgramManager.textureSpacecraft.getHeight() * 2), ProgramManager.textureSpacecraft.getWidth(), ProgramManager.textureSpacecraft.getHeight(), false);
			}
		} else if (spaceshipFlying && !ProgramManager.spaceshipMode && ProgramManager.currentScreen != Constants.SCR_MAIN_MENU && ((currentTime > liftOffTrajectory.startDate.getTime() && currentTime < transitTrajectory.endDate.getTime() && ProgramManager.selectedStarSystem == originStarIndex) || (currentTime >= captureTrajectory.startDate.getTime() && currentTime < landingTrajectory.endDate.getTime() && ProgramManager.selectedStarSystem == destinationStarIndex))) {
			// Space flight simulation mode:
			// Project the object onto the viewer 3-D space and get the screen position
			SimpleVector spaceshipPosition = Interact2D.project3D2D(cam, fb, spaceshipObject.referencedPosition);

			// Do not render the object if it exits from the field of view
			if (spaceshipPosition != null) {
				fb.blit(ProgramManager.textureMarker, 0, 0, (int) (spaceshipPosition.x - 3), (int) (spaceshipPosition.y - ProgramManager.textureMarker.getHeight() + 3), ProgramManager.textureMarker.getWidth(), ProgramManager.textureMarker.getHeight(), ProgramManager.textureMarker.getWidth(), ProgramManager.textureMarker.getHeight(), 255, true);
				fb.blit(ProgramManager.textureSpacecraft, 0, 0, (int) (spaceshipPosition.x + ProgramManager.textureSpacecraft.getWidth()), (int) (spaceshipPosition.y - ProgramManager.textureSpacecraft.getHeight() * 2), ProgramManager.textureSpacecraft.getWidth(), ProgramManager.textureSpacecraft.getHeight(), false);
			}
		}
	}

	// Update spaceship position in space _________________________________________________
	public void updateSpaceshipPosition(CelestialBody reference)
	{
		// Reset lorentz factor for relativistic effects
		lorentzFactor = 1;

		// Set the current time
		long currentTime = ProgramManager.date.getTime();
		// Reset each frame, so it stays null between phases and drawSpaceshipInfo skips the "next
		// phase" line.
		currentTrajectory = null;

		if (ProgramManager.freeFlightMode) {
			spaceshipObject.position.set(
					spaceshipObject.parentObject.position.calcAdd(relativePosition));
			spaceshipObject.referencedPosition.set(
					spaceshipObject.parentObject.referencedPosition.calcAdd(relativePosition));
		}

		// Update spaceship positioning with space manoeuvres
		if (spaceshipLaunched) {
			spaceshipFlying = true;
			// Position is cleared so that when no phase matches the current time, the ship sits at
			// the reference origin rather than at last frame's spot.
			spaceshipObject.position.set(0, 0, 0);
			// Launch from origin planet and interplanetary transfer phase (inside origin system)
			if (ProgramManager.selectedStarSystem == originStarIndex) {
				// Calculate launch and transit trajectories
				liftOffTrajectory.update(reference, currentTime);
				launchTrajectory.update(reference, currentTime);
				transitTrajectory.update(reference, currentTime);

				if (currentTime >= liftOffTrajectory.startDate.getTime() && currentTime < liftOffTrajectory.endDate.getTime()) {
					status = String.format("Taking off from %s", originObject.name);
					spaceshipObject.position.set(liftOffTrajectory.currentPosition);
					spaceshipObject.parentObject = liftOffTrajectory.parentObject;
					currentTrajectory = liftOffTrajectory;
				} else if (currentTime >= launchTrajectory.startDate.getTime() && currentTime < launchTrajectory.endDate.getTime()) {
					status = String.format("Taking off from %s", originObject.name);
					spaceshipObject.position.set(launchTrajectory.currentPosition);
					spaceshipObject.parentObject = launchTrajectory.parentObject;
					currentTrajectory = launchTrajectory;
				} else if (currentTime >= transitTrajectory.startDate.getTime() && currentTime < transitTrajectory.endDate.getTime()) {
					status = String.format("In transit to %s", waypoint2);
					spaceshipObject.position.set(transitTrajectory.currentPosition);
					spaceshipObject.parentObject = transitTrajectory.parentObject;
					currentTrajectory = transitTrajectory;
				}
			}

			// Final capture and landing phase (inside destination system)
			if (ProgramManager.selectedStarSystem == destinationStarIndex) {
				// Calculate capture and landing trajectories
				captureTrajectory.update(reference, currentTime);
				landingTrajectory.update(reference, currentTime);

				if (currentTime >= captureTrajectory.startDate.getTime() && currentTime < captureTrajectory.endDate.getTime()) {
					status = String.format("%s capture orbit", destinationObject.name);
					spaceshipObject.position.set(captureTrajectory.currentPosition);
					spaceshipObject.parentObject = captureTrajectory.parentObject;
					currentTrajectory = captureTrajectory;
				}
				// An independent if, not else-if, so at the shared boundary time the landing phase
				// overrides capture.
				if (currentTime >= landingTrajectory.startDate.getTime() && currentTime < landingTrajectory.endDate.getTime()) {
					status = String.format("Landing at %s", destinationObject.name);
					spaceshipObject.position.set(landingTrajectory.currentPosition);
					spaceshipObject.parentObject = landingTrajectory.parentObject;
					currentTrajectory = landingTrajectory;
				}
			}

			// Outside the lift-off to landing window the ship is idle, so the flying flag drops
			// and drawSpaceship stops showing it.
			if (currentTime < liftOffTrajectory.startDate.getTime() || currentTime >= landingTrajectory.endDate.getTime()) {
				spaceshipFlying = false;
			}

			spaceshipObject.referencedPosition.set(spaceshipObject.position);

			if (ProgramManager.solarSystem.spaceCamera.target == spaceshipObject) {
				// Switch screen, if the spaceship is outside the current star system
				if (((ProgramManager.selectedStarSystem != destinationStarIndex) && (currentTime >= transitTrajectory.endDate.getTime())) || ((currentTime <= captureTrajectory.startDate.getTime()) && (ProgramManager.selectedStarSystem != originStarIndex))) {
					// Set star as camera target
					if (ProgramManager.solarSystem.nstars > 1) {
						ProgramManager.solarSystem.spaceCamera.target = ProgramManager.solarSystem.barycenter;
					} else {
						ProgramManager.solarSystem.spaceCamera.target = ProgramManager.solarSystem.stars[0];
					}
					ProgramManager.solarSystem.spaceCamera.distanceFromTarget = 5.984E06;
					ProgramManager.solarSystem.spaceCamera.angle_alt = Math.PI / 4;
					ProgramManager.solarSystem.spaceCamera.angle_az = 0;
					ProgramManager.universe.newCameraTarget = ProgramManager.spaceship.spaceshipObject;
					ProgramManager.nextScreen = Constants.SCR_STARMAP;
				}

				if (currentTime < liftOffTrajectory.startDate.getTime()) {
					// Set the target to the origin planet/satellite
					ProgramManager.solarSystem.spaceCamera.target = originObject;
					// Set min distance from planet
					double minDistance = Math.max(originObject.radius * 4, originObject.radius + Constants.MinDistance);
					if (ProgramManager.solarSystem.spaceCamera.distanceFromTarget < minDistance) {
						ProgramManager.solarSystem.spaceCamera.distanceFromTarget = minDistance;
					}
					// objectType 1 selects a planet and 2 a satellite, whose parent gives the
					// planet index.
					if (originObject.objectType == Constants.OBJ_PLANET) {
						ProgramManager.selectedPlanet = originObject.objectIndex;
						ProgramManager.selectedSatellite = -1;
					}
					if (originObject.objectType == Constants.OBJ_SATELLITE) {
						ProgramManager.selectedPlanet = originObject.parentObject.objectIndex;
						ProgramManager.selectedSatellite = originObject.objectIndex;
					}
				}
				if (currentTime > landingTrajectory.endDate.getTime()) {
					// Set the target to the destination planet/satellite
					ProgramManager.solarSystem.spaceCamera.target = destinationObject;
					// Set min distance from planet
					double minDistance = Math.max(destinationObject.radius * 4, destinationObject.radius + Constants.MinDistance);
					if (ProgramManager.solarSystem.spaceCamera.distanceFromTarget < minDistance) {
						ProgramManager.solarSystem.spaceCamera.distanceFromTarget = minDistance;
					}

					// Point to destination object only if is a planet or a satellite
					if (destinationObject.objectType == Constants.OBJ_PLANET) {
						ProgramManager.selectedPlanet = destinationObject.objectIndex;
						ProgramManager.selectedSatellite = -1;
					}
					if (destinationObject.objectType == Constants.OBJ_SATELLITE) {
						ProgramManager.selectedPlanet = destinationObject.parentObject.objectIndex;
						ProgramManager.selectedSatellite = destinationObject.objectIndex;
					}
				}
			}
		}
	}

	// Calculate starship time
	public void calculateStarshipTime(CelestialBody reference)
	{
		CelestialBody originStar = ProgramManager.universe.stars[originStarIndex];
		CelestialBody destinationStar = ProgramManager.universe.stars[destinationStarIndex];

		// Initialize starship star map position
		long t_long, timeCorrection;

		t_long = ProgramManager.time - starmapTrajectory.startDate.getTime();

		// Reference time correction for inter-stellar trajectory (light travel time in ms)
		timeCorrection = 0;
		if (reference == originStar) {
			timeCorrection = (long) (Constants.ly * 1000 * starmapTrajectory.R / Constants.c);
		} else if (reference != spaceshipObject) {
			timeCorrection =
					(long) (Constants.ly * 1000 * reference.position.distance(originStar.position) / Constants.c);
		}

		// When viewing from the destination star, the light delay shrinks as the ship approaches.
		// The observed interval is therefore stretched back by compressionFactor so the ship still
		// arrives on landingDate.
		if (t_long > timeCorrection && reference == destinationStar) {
			// Arrival time correction
			// Calculate the effective trajectory duration removing arrival speeding
			// effect
			double tmp = t_long - timeCorrection;
			double compressedTravelTime = (starmapTrajectory.endDate.getTime() - starmapTrajectory.startDate.getTime())
					- timeCorrection;
			double compressionFactor = (starmapTrajectory.endDate.getTime() - starmapTrajectory.startDate.getTime()) / compressedTravelTime;

			t_long = (long) (tmp * compressionFactor);

			if (t_long < starmapTrajectory.T_acc) {
				// accelerating phase
				double invCompressionFactor = 1 / compressionFactor;
				double t = t_long;
				// Blends a linear and a quadratic remapping over the acceleration phase. At t = 0
				// the mapping is unchanged, and at t = T_acc it gives T_acc.
				t_long = (long) (t * invCompressionFactor + t * t * (1 - invCompressionFactor) / starmapTrajectory.T_acc);
			} else if (t_long > starmapTrajectory.T_acc + starmapTrajectory.T_vmax
					&& t_long < 2l * starmapTrajectory.T_acc + starmapTrajectory.T_vmax) {
				// decelerating phase
				double invCompressionFactor = 1 / compressionFactor;
				// The deceleration phase mirrors the acceleration correction. The remaining time
				// before arrival is remapped, then converted back to elapsed time.
				double t = 2l * starmapTrajectory.T_acc + starmapTrajectory.T_vmax - t_long;
				t_long = (long) (t * invCompressionFactor + t * t * (1 - invCompressionFactor) / starmapTrajectory.T_acc);
				t_long = 2l * starmapTrajectory.T_acc + starmapTrajectory.T_vmax - t_long;
			}

			timeCorrection = 0;
		}

		t_long = t_long - timeCorrection;

		// Calculate time elapsed on starship non-inertial frames
		if (t_long < 0) {
			starshipElapsedTime = t_long;
		} else {
			double t = (t_long) / 1000.;
			if (t_long < starmapTrajectory.T_acc) {
				// accelerating phase
				starshipElapsedTime = (long) (Constants.c / Constants.g0 * 1000 * Utils.asinh(Constants.g0 * t / Constants.c));
			} else if (t_long < starmapTrajectory.T_acc + starmapTrajectory.T_vmax) {
				// coasting phase
				// time elapsed during acceleration phase
				double t_acc = starmapTrajectory.T_acc / 1000.;
				long time_acc = (long) (Constants.c / Constants.g0 * 1000 * Utils.asinh(Constants.g0 * t_acc / Constants.c));
				// time elapsed during coasting phase
				t -= t_acc;
				// While coasting, the on-board clock runs slower by sqrt(1 − Vmax²/c²).
				starshipElapsedTime = (long) (1000. * t
						* Math.sqrt(1 - (starmapTrajectory.Vmax * starmapTrajectory.Vmax) / Constants.c2)) + time_acc;
			} else if (t_long < starmapTrajectory.endDate.getTime() - starmapTrajectory.startDate.getTime()) {
				// time elapsed during acceleration phase
				double t_acc = starmapTrajectory.T_acc / 1000.;
				long time_acc = (long) (Constants.c / Constants.g0 * 1000 * Utils.asinh(Constants.g0 * t_acc / Constants.c));
				// time elapsed during coasting phase
				double t_vmax = starmapTrajectory.T_vmax / 1000.;
				long time_vmax = (long) (1000. * t_vmax
						* Math.sqrt(1 - (starmapTrajectory.Vmax * starmapTrajectory.Vmax) / Constants.c2));
				// time elapsed during deceleration phase
				t -= (t_acc + t_vmax);
				// The deceleration leg is the time-reverse of acceleration. Its proper time is the
				// full acceleration proper time minus what is still left to decelerate.
				starshipElapsedTime = time_acc + time_vmax + time_acc
						- (long) (Constants.c / Constants.g0 * 1000 * Utils.asinh((t_acc - t) * Constants.g0 / Constants.c));
			} else {
				// beyond arrival date
				starshipElapsedTime = starshipTravelTime + t_long - (starmapTrajectory.endDate.getTime() - starmapTrajectory.startDate.getTime());
			}
		}

		// Align the starship date measure to the Earth equivalent date
		double R = 1000 * originStar.position.length();
		timeCorrection = (long) (R * Constants.ly / Constants.c); // Light travel time from the origin star
		starshipDate.setTime(starmapTrajectory.startDate.getTime() + starshipElapsedTime - timeCorrection);
	}

	// Draw starship
	public void drawStarship(Camera cam, FrameBuffer fb)
	{
		// Get current viewer time
		long currentTime = ProgramManager.date.getTime();

		// Draw the spaceship only during the interstellar phase
		if (currentTime > transitTrajectory.endDate.getTime() && currentTime < captureTrajectory.startDate.getTime()) {
			// Star map flight mode:
			// Project the object onto the viewer 3-D space and get the screen position
			SimpleVector spaceshipPosition = Interact2D.project3D2D(cam, fb, spaceshipObject.referencedPosition);

			// Do not render the object if it exits from the field of view
			if (spaceshipPosition != null) {
				fb.blit(ProgramManager.textureMarker, 0, 0, (int) (spaceshipPosition.x - 3), (int) (spaceshipPosition.y - ProgramManager.textureMarker.getHeight() + 3), ProgramManager.textureMarker.getWidth(), ProgramManager.textureMarker.getHeight(), ProgramManager.textureMarker.getWidth(), ProgramManager.textureMarker.getHeight(), 255, true);
				fb.blit(ProgramManager.textureSpacecraft, 0, 0, (int) (spaceshipPosition.x + ProgramManager.textureSpacecraft.getWidth()), (int) (spaceshipPosition.y - ProgramManager.textureSpacecraft.getHeight() * 2), ProgramManager.textureSpacecraft.getWidth(), ProgramManager.textureSpacecraft.getHeight(), false);
			}
		}
	}

	// Update spaceship position in star map flight mode ________________________________________________
	public void updateStarshipPosition()
	{
		// Reset lorentz factor for relativistic effects
		lorentzFactor = 1;

		// The star map ship only exists for launched interstellar trips. Otherwise time dilation
		// stays off.
		if (!spaceshipLaunched || originStarIndex == destinationStarIndex) {
			lorentzFactor = 1;
			return;
		}

		// Set the current time
		long currentTime = ProgramManager.date.getTime();

		spaceshipObject.position.set(0, 0, 0);

		// Calculate starmap trajectory
		starmapTrajectory.update(ProgramManager.universe.stars[0], currentTime);

		spaceshipObject.position.set(starmapTrajectory.currentPosition);

		spaceshipObject.referencedPosition.set(spaceshipObject.position);

		// Lorentz factor for relativistic effects
		lorentzFactor = 1 / Math.sqrt(1 - (starmapTrajectory.Vr * starmapTrajectory.Vr) / Constants.c2);

		if (ProgramManager.universe.spaceCamera.target == spaceshipObject) {
			// Before the ship leaves the origin system, or after it reaches the destination, the
			// view returns to that solar system. The clock is pinned to the phase boundary so the
			// handover stays on that screen.
			if (currentTime <= transitTrajectory.endDate.getTime()) {
				// Set star as camera target
				ProgramManager.universe.spaceCamera.target = ProgramManager.universe.stars[originStarIndex];
				ProgramManager.universe.targetStarIndex = originStarIndex;

				ProgramManager.newSelectedStarsystem = originStarIndex;
				if (ProgramManager.newSelectedStarsystem != ProgramManager.lastSelectedStarsystem) {
					// Forces a reload of the solar system only when the chosen star differs from
					// the loaded one.
					ProgramManager.solarSystemLoaded = false;
				}
				ProgramManager.nextScreen = Constants.SCR_SOLAR_SYSTEM;
				ProgramManager.date.setTime(transitTrajectory.endDate.getTime());
			}
			if (currentTime >= captureTrajectory.startDate.getTime()) {
				// Set star as camera target
				ProgramManager.universe.spaceCamera.target = ProgramManager.universe.stars[destinationStarIndex];
				ProgramManager.universe.targetStarIndex = destinationStarIndex;
				ProgramManager.newSelectedStarsystem = destinationStarIndex;
				if (ProgramManager.newSelectedStarsystem != ProgramManager.lastSelectedStarsystem) {
					ProgramManager.solarSystemLoaded = false;
				}
				ProgramManager.nextScreen = Constants.SCR_SOLAR_SYSTEM;
				ProgramManager.date.setTime(captureTrajectory.startDate.getTime());
			}
		}
	}

	// Remove space flight trajectories
	public void removeTrajectories(World world)
	{
		if (liftOffTrajectory.trajectoryLoaded) {
			liftOffTrajectory.removeFromWorld(world);
		}
		if (launchTrajectory.trajectoryLoaded) {
			launchTrajectory.removeFromWorld(world);
		}
		if (transitTrajectory.trajectoryLoaded) {
			transitTrajectory.removeFromWorld(world);
		}
		if (captureTrajectory.trajectoryLoaded) {
			captureTrajectory.removeFromWorld(world);
		}
		if (landingTrajectory.trajectoryLoaded) {
			landingTrajectory.removeFromWorld(world);
		}
	}

	// Draw launch/arrival countdown info
	public void drawSpaceshipInfo(FrameBuffer fb)
	{
		// Only when the spaceship is launched
		if (spaceshipLaunched) {
			int textLocation = 4;
			int TEXT_HEIGHT = ProgramManager.FONT_SIZE + 2;

			String strDate = ProgramManager.date.toString();
			// Right-aligns text by estimating each character at 0.6 of the text height, sized to
			// the date string's length.
			int xMargin = (int) (fb.getWidth() - strDate.length() * TEXT_HEIGHT * 0.6);

			// Display maneuver information, if applicable
			if (ProgramManager.date.getTime() < liftOffDate.getTime()) {
				String str = Utils.timeToString((liftOffDate.getTime() - ProgramManager.date.getTime()) / 1000);
				ProgramManager.font.blitString(fb, "Launch in " + str, xMargin, (textLocation++) * TEXT_HEIGHT, 100,
						RGBColor.RED);
			} else if (ProgramManager.date.getTime() < arrivalDate.getTime()) {
				String str = Utils.timeToString((arrivalDate.getTime() - ProgramManager.date.getTime()) / 1000);
				ProgramManager.font.blitString(fb, "Arrival in " + str, xMargin, (textLocation++) * TEXT_HEIGHT, 100,
						RGBColor.WHITE);
				// Display flight phases
				if (ProgramManager.date.getTime() < landingDate.getTime() && currentTrajectory != null) {
					str = Utils.timeToString((currentTrajectory.endDate.getTime() - ProgramManager.date.getTime())
							/ 1000);
					ProgramManager.font.blitString(fb, "Next phase in " + str, xMargin, 5 * TEXT_HEIGHT, 100,
							RGBColor.WHITE);
				}
			}
		}
	}

	// Get the distance of the spaceship from the current focus
	public double getDistanceFromFocus()
	{
		double distance;

		if (ProgramManager.freeFlightMode) {
			// In free-flight mode
			distance = spaceshipObject.position.distance(spaceshipObject.parentObject.position);
		} else {
			// currentTrajectory is null between phases, so this branch assumes a phase is active.
			if (currentTrajectory.linearTrajectory && currentTrajectory.parentObject.objectType <= 0) {
				// When moving in a line in interstellar medium, use the real position
				distance = currentTrajectory.currentPosition.distance(
						currentTrajectory.parentObject.referencedPosition);
			} else {
				// Along conical trajectories
				distance = currentTrajectory.R;
			}
		}

		return distance;
	}

	// Launch the spacecraft -----------------------------------------
	void launchSpaceship()
	{
		// Set origin and destination objects
		originObject = ProgramManager.solarSystem.getObject(originPlanetIndex, originSatelliteIndex);
		originPlaceName = originObject.name;
		if (destinationStarIndex == originStarIndex) {
			destinationObject = ProgramManager.solarSystem.getObject(destinationPlanetIndex, destinationSatelliteIndex);
		} else {
			// Interstellar arrival bodies are not loaded yet. The origin stands in until
			// generateArrivalTrajectories sets the real destination.
			destinationObject = originObject; // Use current parking orbit for calculations
		}

		// Trajectory parameters
		double inclination, argPeriapsis, ascendingNode;

		// Trajectory departure parameters
		if (originStarIndex == destinationStarIndex) {
			// ---------------------------------------------------------------------------------------
			// --------------------- Local system space manoeuvres -----------------------------------
			// ---------------------------------------------------------------------------------------
			destinationPlaceName = destinationObject.name;
			if (originPlanetIndex == destinationPlanetIndex) {
				if (originSatelliteIndex < 0) {
					// Moving from planet L1 to destination satellite L1 using direct transfer
					CelestialBody originPlanet = originObject;
					CelestialBody destinationSatellite = destinationObject;
					double trueAnomaly = destinationSatellite.calculateTrueAnomaly(captureDate);
					inclination = destinationObject.inclination;
					argPeriapsis = trueAnomaly;
					ascendingNode = destinationObject.longAscendingNode;
					// Launch trajectory from the surface to low orbit
					launchTrajectory.createTrajectory(originPlanet, originPlanet, originPlanet, launchDate, transitDate,
							Constants.launchOrbitRadius * originPlanet.radius, originPlanet.radius * Constants.lowOrbitRadius, inclination, argPeriapsis,
							ascendingNode, 1, false);
					launchTrajectory.loadToWorld(ProgramManager.solarSystem.world);
					// Reverse the argument of periapsis for the transit trajectory
					argPeriapsis += Math.PI;
					// Transit trajectory from low orbit to the L1 point
					double distanceFromFocus =
							SpaceshipTrajectory.calculateL1(originPlanet, destinationSatellite, trueAnomaly);
					transitTrajectory.createTrajectory(originPlanet, originPlanet, originPlanet, transitDate, captureDate,
							Constants.lowOrbitRadius * originPlanet.radius, distanceFromFocus, inclination, argPeriapsis, ascendingNode, 1,
							false);
					transitTrajectory.loadToWorld(ProgramManager.solarSystem.world);
					// Capture trajectory: from L1 to low orbit over the destination
					// satellite
					distanceFromFocus = destinationSatellite.calculateDistanceFromFocus(trueAnomaly) - distanceFromFocus;
					captureTrajectory.createTrajectory(destinationSatellite, destinationSatellite, destinationSatellite,
							captureDate, landingDate, distanceFromFocus, Constants.landingOrbitRadius * destinationSatellite.radius, inclination,
							argPeriapsis, ascendingNode, captureSpeedFactor, true);
					captureTrajectory.loadToWorld(ProgramManager.solarSystem.world);
					// Landing trajectory from low orbit to satellite surface
					argPeriapsis += Math.PI;
					landingTrajectory.createLandingTrajectory(destinationSatellite, destinationSatellite,
							destinationSatellite, landingDate, arrivalDate, Constants.landingOrbitRadius * destinationSatellite.radius,
							destinationSatellite.radius, inclination, argPeriapsis, ascendingNode, true);
					landingTrajectory.loadToWorld(ProgramManager.solarSystem.world);
				} else {
					if (destinationSatelliteIndex < 0) {
						// Moving from satellite L1 to destination planet L1 using direct transfer
						CelestialBody originSatellite = originObject;
						CelestialBody destinationPlanet = destinationObject;
						double trueAnomaly = originSatellite.calculateTrueAnomaly(captureDate);
						inclination = originSatellite.inclination;
						argPeriapsis = trueAnomaly + Math.PI;
						ascendingNode = originSatellite.longAscendingNode;
						// Launch trajectory from the surface to low orbit
						launchTrajectory.createTrajectory(originSatellite, originSatellite, originSatellite, launchDate,
								transitDate, Constants.launchOrbitRadius * originSatellite.radius, originSatellite.radius * Constants.lowOrbitRadius, inclination,
								argPeriapsis, ascendingNode, 1, false);
						launchTrajectory.loadToWorld(ProgramManager.solarSystem.world);
						// Reverse the argument of periapsis for the transit trajectory
						argPeriapsis += Math.PI;
						// Transit trajectory from low orbit to the L1 point
						double distanceFromFocus = Utils.calculateHillSphere(destinationPlanet, originSatellite);
						transitTrajectory.createTrajectory(originSatellite, originSatellite, originSatellite, transitDate,
								captureDate, Constants.lowOrbitRadius * originSatellite.radius, distanceFromFocus, inclination, argPeriapsis,
								ascendingNode, 1, false);
						transitTrajectory.loadToWorld(ProgramManager.solarSystem.world);
						// Capture trajectory: from L1 to low orbit over the destination
						// planet
						distanceFromFocus = originSatellite.calculateDistanceFromFocus(trueAnomaly) - distanceFromFocus;
						captureTrajectory.createTrajectory(destinationPlanet, destinationPlanet, destinationPlanet,
								captureDate, landingDate, distanceFromFocus, Constants.landingOrbitRadius * destinationPlanet.radius, inclination,
								argPeriapsis, ascendingNode, captureSpeedFactor, true);
						captureTrajectory.loadToWorld(ProgramManager.solarSystem.world);
						// Landing trajectory from low orbit to planet surface
						argPeriapsis += Math.PI;
						landingTrajectory.createLandingTrajectory(destinationPlanet, destinationPlanet, destinationPlanet,
								landingDate, arrivalDate, Constants.landingOrbitRadius * destinationPlanet.radius, destinationPlanet.radius,
								inclination, argPeriapsis, ascendingNode, true);
						landingTrajectory.loadToWorld(ProgramManager.solarSystem.world);
					} else {
						// Orbital transfer from origin satellite to adjacent destination satellite
						CelestialBody originSatellite = originObject;
						CelestialBody destinationSatellite = destinationObject;

						double distanceFromFocus;
						CelestialBody planet = ProgramManager.solarSystem.getPlanet(originPlanetIndex);
						// Calculate Lagrangian parking point
						double hillSphereRadius = Utils.calculateHillSphere(planet, destinationSatellite);
						boolean invertCaptureTrajectory = false;
						SimpleVector startPosition = originSatellite.calculatePosition(transitDate);
						SimpleVector endPosition = destinationSatellite.calculatePosition(captureDate);
						double r1, r2;
						r1 = startPosition.length();
						r2 = endPosition.length();
						// Inward and outward transfers differ. The start is offset by 1.2 radii
						// toward the target, and the end by the Hill radius on the side the ship
						// approaches from.
						if (r1 > r2) {
							// Move the start point inward and the end point outward
							double startPositionCorrection = 1 - Constants.escapeOrbitRadius * originSatellite.radius / startPosition.length();
							startPosition.scalarMul((float) startPositionCorrection);
							double endPositionCorrection = 1 + hillSphereRadius / endPosition.length();
							endPosition.scalarMul((float) endPositionCorrection);
							// Transfer orbit
							transitTrajectory.createTrajectory(planet, startPosition, endPosition, transitDate, captureDate,
									transitSpeedFactor);
							inclination = transitTrajectory.inclination;
							ascendingNode = transitTrajectory.longAscendingNode;
							argPeriapsis = transitTrajectory.argPeriapsis;
							// Corresponding departure orbit
							// Spacecraft enters the transit trajectory along the same argument of
							// periapsis
							r1 = r1 - Constants.escapeOrbitRadius * originSatellite.radius;
							r2 = r2 + hillSphereRadius;
							// If very different orbital planes, launch phase separation
							double inclinationDiff = Math.abs(inclination - originSatellite.inclination);
							// Folds the plane difference into 0..π, so a near-opposite orbit
							// (close to 2π apart) counts as a small difference.
							if (inclinationDiff > 2 * Math.PI) {
								inclinationDiff -= 2 * Math.PI;
							}
							if (inclinationDiff > Math.PI) {
								inclinationDiff = 2 * Math.PI - inclinationDiff;
							}
							// Departure separation trajectory
							if (inclinationDiff > Math.PI / 4) {
								launchTrajectory.createTrajectory(originSatellite, originSatellite, originSatellite, launchDate,
										transitDate, Constants.launchOrbitRadius * originSatellite.radius, originSatellite.radius * Constants.escapeOrbitRadius, inclination,
										argPeriapsis, ascendingNode, 1, true);
							} else {
								launchTrajectory.createTrajectory(originSatellite, originSatellite, originSatellite, launchDate,
										transitDate, Constants.launchOrbitRadius * originSatellite.radius, originSatellite.radius * Constants.escapeOrbitRadius, inclination,
										argPeriapsis, ascendingNode, 1, false);
							}
						} else {
							// Move the start point outward and the end point inward
							double startPositionCorrection = 1 + Constants.escapeOrbitRadius * originSatellite.radius / startPosition.length();
							startPosition.scalarMul((float) startPositionCorrection);
							double endPositionCorrection = 1 - hillSphereRadius / endPosition.length();
							endPosition.scalarMul((float) endPositionCorrection);
							// Transfer orbit
							transitTrajectory.createTrajectory(planet, startPosition, endPosition, transitDate, captureDate,
									transitSpeedFactor);
							inclination = transitTrajectory.inclination;
							ascendingNode = transitTrajectory.longAscendingNode;
							argPeriapsis = transitTrajectory.argPeriapsis;
							// Corresponding departure orbit
							// Spacecraft enters the transit trajectory along the same argument of
							// periapsis
							r1 = r1 + Constants.escapeOrbitRadius * originSatellite.radius;
							r2 = r2 - hillSphereRadius;
							invertCaptureTrajectory = true;
							// Departure separation trajectory, inverted
							launchTrajectory.createTrajectory(originSatellite, originSatellite, originSatellite, launchDate,
									transitDate, Constants.launchOrbitRadius * originSatellite.radius, originSatellite.radius * Constants.escapeOrbitRadius, inclination,
									argPeriapsis + Math.PI, ascendingNode, 1, false);
						}
						launchTrajectory.loadToWorld(ProgramManager.solarSystem.world);
						transitTrajectory.loadToWorld(ProgramManager.solarSystem.world);
						// Capture trajectory from the Lagrangian parking point down to the destination
						// satellite low orbit
						// Calculate proper argument of periapsis for the capture trajectory
						SimpleVector tmpPosition =
								new SimpleVector(Math.cos(ascendingNode), 0, Math.sin(ascendingNode));
						// The capture periapsis is measured from the ascending-node direction to
						// the arrival point. It is flipped by π for non-inverted captures and
						// mirrored when the transfer plane changed sign.
						argPeriapsis = Math.PI + Utils.calculateVectorAngle(endPosition, tmpPosition);
						if (!invertCaptureTrajectory) {
							argPeriapsis += Math.PI;
						}
						if (transitTrajectory.changedSign) {
							argPeriapsis = 2 * Math.PI - argPeriapsis;
						}
						distanceFromFocus = hillSphereRadius;
						captureTrajectory.createTrajectory(destinationSatellite, destinationSatellite, destinationSatellite,
								captureDate, landingDate, distanceFromFocus, Constants.landingOrbitRadius * destinationSatellite.radius,
								inclination, argPeriapsis, ascendingNode, captureSpeedFactor, invertCaptureTrajectory);
						captureTrajectory.loadToWorld(ProgramManager.solarSystem.world);
						// Landing trajectory from low orbit to satellite surface
						argPeriapsis += Math.PI;
						landingTrajectory.createLandingTrajectory(destinationSatellite, destinationSatellite,
								destinationSatellite, landingDate, arrivalDate, Constants.landingOrbitRadius * destinationSatellite.radius,
								destinationSatellite.radius, inclination, argPeriapsis, ascendingNode,
								invertCaptureTrajectory);
						landingTrajectory.loadToWorld(ProgramManager.solarSystem.world);
					}
				}
			} else {
				// Transfer between different planets
				if (destinationSatelliteIndex < 0) {
					CelestialBody originPlanet = originObject;
					CelestialBody destinationPlanet = destinationObject;

					// Use the common parent as focus, otherwise the system barycenter
					CelestialBody planet;
					if (originPlanet.parentObject == destinationPlanet.parentObject) {
						planet = originPlanet.parentObject;
					} else {
						planet = ProgramManager.solarSystem.barycenter;
					}
					double distanceFromFocus;
					// Calculate Lagrangian parking point
					double hillSphereRadius = Utils.calculateHillSphere(planet, destinationPlanet);
					boolean invertCaptureTrajectory = false;
					SimpleVector startPosition = originPlanet.calculatePosition(transitDate);
					SimpleVector endPosition = destinationPlanet.calculatePosition(captureDate);
					double r1, r2;
					r1 = startPosition.length();
					r2 = endPosition.length();
					if (r1 > r2) {
						// Move the start point inward and the end point outward
						double startPositionCorrection = 1 - Constants.escapeOrbitRadius * originPlanet.radius / startPosition.length();
						startPosition.scalarMul((float) startPositionCorrection);
						double endPositionCorrection = 1 + hillSphereRadius / endPosition.length();
						endPosition.scalarMul((float) endPositionCorrection);
						// Transfer orbit
						transitTrajectory.createTrajectory(planet, startPosition, endPosition, transitDate, captureDate,
								transitSpeedFactor);
						inclination = transitTrajectory.inclination;
						ascendingNode = transitTrajectory.longAscendingNode;
						argPeriapsis = transitTrajectory.argPeriapsis + transitTrajectory.phaseIni;
						// Corresponding departure orbit (Spacecraft enters the transit trajectory
						// along the same argument of periapsis)
						r1 = r1 - Constants.escapeOrbitRadius * originPlanet.radius;
						r2 = r2 + hillSphereRadius;
						// If very different orbital planes, launch phase separation
						double inclinationDiff = Math.abs(inclination - originPlanet.inclination);
						if (inclinationDiff > 2 * Math.PI) {
							inclinationDiff -= 2 * Math.PI;
						}
						if (inclinationDiff > Math.PI) {
							inclinationDiff = 2 * Math.PI - inclinationDiff;
						}
						// Departure separation trajectory
						if (inclinationDiff > Math.PI / 4) {
							launchTrajectory.createTrajectory(originPlanet, originPlanet, originPlanet, launchDate, transitDate,
									Constants.launchOrbitRadius * originPlanet.radius, originPlanet.radius * Constants.escapeOrbitRadius, inclination, argPeriapsis,
									ascendingNode, 1, true);
						} else {
							launchTrajectory.createTrajectory(originPlanet, originPlanet, originPlanet, launchDate, transitDate,
									Constants.launchOrbitRadius * originPlanet.radius, originPlanet.radius * Constants.escapeOrbitRadius, inclination, argPeriapsis,
									ascendingNode, 1, false);
						}
					} else {
						// Move the start point outward and the end point inward
						double startPositionCorrection = 1 + Constants.escapeOrbitRadius * originPlanet.radius / startPosition.length();
						startPosition.scalarMul((float) startPositionCorrection);
						double endPositionCorrection = 1 - hillSphereRadius / endPosition.length();
						endPosition.scalarMul((float) endPositionCorrection);
						// Transfer orbit
						transitTrajectory.createTrajectory(planet, startPosition, endPosition, transitDate, captureDate,
								transitSpeedFactor);
						inclination = transitTrajectory.inclination;
						ascendingNode = transitTrajectory.longAscendingNode;
						argPeriapsis = transitTrajectory.argPeriapsis + transitTrajectory.phaseIni;
						// Corresponding departure orbit (Spacecraft enters the transit trajectory
						// along the same argument of periapsis)
						r1 = r1 + Constants.escapeOrbitRadius * originPlanet.radius;
						r2 = r2 - hillSphereRadius;
						// Departure separation trajectory
						if (transitTrajectory.phaseIni == 0) {
							launchTrajectory.createTrajectory(originPlanet, originPlanet, originPlanet, launchDate, transitDate,
									Constants.launchOrbitRadius * originPlanet.radius, originPlanet.radius * Constants.escapeOrbitRadius, inclination,
									argPeriapsis + Math.PI, ascendingNode, 1, false);
							invertCaptureTrajectory = true;
						} else {
							launchTrajectory.createTrajectory(originPlanet, originPlanet, originPlanet, launchDate, transitDate,
									Constants.launchOrbitRadius * originPlanet.radius, originPlanet.radius * Constants.escapeOrbitRadius, inclination,
									argPeriapsis + Math.PI, ascendingNode, 1, true);
							invertCaptureTrajectory = false;
						}
					}
					launchTrajectory.loadToWorld(ProgramManager.solarSystem.world);
					transitTrajectory.loadToWorld(ProgramManager.solarSystem.world);
					// Capture trajectory from the Lagrangian parking point down to the destination
					// planet low orbit
					// Calculate proper argument of periapsis for the capture trajectory
					SimpleVector tmpPosition =
							new SimpleVector(Math.cos(ascendingNode), 0, Math.sin(ascendingNode));
					argPeriapsis = Math.PI + Utils.calculateVectorAngle(endPosition, tmpPosition);
					if (transitTrajectory.changedSign) {
						argPeriapsis = Math.PI - argPeriapsis;
					}
					if (!invertCaptureTrajectory) {
						argPeriapsis += Math.PI;
					}
					r1 = hillSphereRadius;
					r2 = Constants.landingOrbitRadius * destinationPlanet.radius;
					distanceFromFocus = r1;
					captureTrajectory.createTrajectory(destinationPlanet, destinationPlanet, destinationPlanet, captureDate,
							landingDate, distanceFromFocus, r2, inclination, argPeriapsis, ascendingNode,
							captureSpeedFactor, invertCaptureTrajectory);
					captureTrajectory.loadToWorld(ProgramManager.solarSystem.world);
					// Landing trajectory from low orbit to planet surface
					argPeriapsis += Math.PI;
					landingTrajectory.createLandingTrajectory(destinationPlanet, destinationPlanet, destinationPlanet,
							landingDate, arrivalDate, Constants.landingOrbitRadius * destinationPlanet.radius, destinationPlanet.radius, inclination,
							argPeriapsis, ascendingNode, invertCaptureTrajectory);
					landingTrajectory.loadToWorld(ProgramManager.solarSystem.world);
				} else {
					// Departure planet to destination satellite
					CelestialBody originPlanet = originObject;
					CelestialBody destinationPlanet = destinationObject.parentObject;
					CelestialBody destinationSatellite = destinationObject;

					// Use the common parent as focus, otherwise the system barycenter
					CelestialBody planet;
					if (originPlanet.parentObject == destinationPlanet.parentObject) {
						planet = originPlanet.parentObject;
					} else {
						planet = ProgramManager.solarSystem.barycenter;
					}
					double distanceFromFocus;
					// Calculate Lagrangian parking point
					double hillSphereRadius = Utils.calculateHillSphere(planet, destinationPlanet);
					SimpleVector startPosition = originPlanet.calculatePosition(transitDate);
					SimpleVector endPosition = destinationPlanet.calculatePosition(captureDate);
					SimpleVector positionOffset = destinationSatellite.calculatePosition(landingDate); // Relative position
					double r1, r2;
					// Set endPosition at the required distance from the destination planet
					positionOffset.scalarMul((float) -hillSphereRadius / positionOffset.length());
					endPosition.add(positionOffset);
					r1 = startPosition.length();
					r2 = endPosition.length();
					if (r1 > r2) {
						// Move the start point inward
						double startPositionCorrection = 1 - Constants.escapeOrbitRadius * originPlanet.radius / startPosition.length();
						startPosition.scalarMul((float) startPositionCorrection);
						// Transfer orbit
						transitTrajectory.createTrajectory(planet, startPosition, endPosition, transitDate, captureDate,
								transitSpeedFactor);
						inclination = transitTrajectory.inclination;
						ascendingNode = transitTrajectory.longAscendingNode;
						argPeriapsis = transitTrajectory.argPeriapsis + transitTrajectory.phaseIni;
						// Corresponding departure orbit (Spacecraft enters the transit trajectory
						// along the same argument of periapsis)
						r1 = r1 - Constants.escapeOrbitRadius * originPlanet.radius;
						r2 = r2 + hillSphereRadius;
						// If very different orbital planes, launch phase separation
						double inclinationDiff = Math.abs(inclination - originPlanet.inclination);
						if (inclinationDiff > 2 * Math.PI) {
							inclinationDiff -= 2 * Math.PI;
						}
						if (inclinationDiff > Math.PI) {
							inclinationDiff = 2 * Math.PI - inclinationDiff;
						}
						// Departure separation trajectory
						if (inclinationDiff > Math.PI / 4) {
							launchTrajectory.createTrajectory(originPlanet, originPlanet, originPlanet, launchDate, transitDate,
									Constants.launchOrbitRadius * originPlanet.radius, originPlanet.radius * Constants.escapeOrbitRadius, inclination, argPeriapsis,
									ascendingNode, 1, true);
						} else {
							launchTrajectory.createTrajectory(originPlanet, originPlanet, originPlanet, launchDate, transitDate,
									Constants.launchOrbitRadius * originPlanet.radius, originPlanet.radius * Constants.escapeOrbitRadius, inclination, argPeriapsis,
									ascendingNode, 1, false);
						}
					} else {
						// Move the start point outward
						double startPositionCorrection = 1 + Constants.escapeOrbitRadius * originPlanet.radius / startPosition.length();
						startPosition.scalarMul((float) startPositionCorrection);
						transitTrajectory.createTrajectory(planet, startPosition, endPosition, transitDate, captureDate,
								transitSpeedFactor);
						inclination = transitTrajectory.inclination;
						ascendingNode = transitTrajectory.longAscendingNode;
						argPeriapsis = transitTrajectory.argPeriapsis + transitTrajectory.phaseIni;
						// Corresponding departure orbit (Spacecraft enters the transit trajectory
						// along the same argument of periapsis)
						r1 = r1 + Constants.escapeOrbitRadius * originPlanet.radius;
						r2 = r2 - hillSphereRadius;
						// Departure separation trajectory
						if (transitTrajectory.phaseIni == 0) {
							launchTrajectory.createTrajectory(originPlanet, originPlanet, originPlanet, launchDate, transitDate,
									Constants.launchOrbitRadius * originPlanet.radius, originPlanet.radius * Constants.escapeOrbitRadius, inclination,
									argPeriapsis + Math.PI, ascendingNode, 1, false);
						} else {
							launchTrajectory.createTrajectory(originPlanet, originPlanet, originPlanet, launchDate, transitDate,
									Constants.launchOrbitRadius * originPlanet.radius, originPlanet.radius * Constants.escapeOrbitRadius, inclination,
									argPeriapsis + Math.PI, ascendingNode, 1, true);
						}
					}
					launchTrajectory.loadToWorld(ProgramManager.solarSystem.world);
					transitTrajectory.loadToWorld(ProgramManager.solarSystem.world);
					// Capture trajectory from the Lagrangian parking point down to the destination
					// satellite low orbit
					argPeriapsis = destinationSatellite.calculateTrueAnomaly(landingDate) + Math.PI;
					inclination = destinationSatellite.inclination;
					ascendingNode = destinationSatellite.longAscendingNode;
					boolean invertCaptureTrajectory = false;
					r1 = hillSphereRadius;
					// Use the real hill sphere radius of the satellite or the maximum desired
					// orbit radius
					distanceFromFocus = Utils.calculateHillSphere(destinationPlanet, destinationSatellite);
					// The satellite capture orbit is capped at five satellite radii, even if its
					// Hill sphere is larger.
					if (distanceFromFocus > 5 * destinationSatellite.radius) {
						distanceFromFocus = 5 * destinationSatellite.radius;
					}
					r2 = distanceFromFocus + destinationSatellite.calculatePosition(landingDate).length();
					captureTrajectory.createTrajectory(destinationPlanet, destinationPlanet, destinationPlanet, captureDate,
							landingDate, r1, r2, inclination, argPeriapsis, ascendingNode, captureSpeedFactor,
							invertCaptureTrajectory);
					captureTrajectory.loadToWorld(ProgramManager.solarSystem.world);
					// Landing trajectory from low orbit to satellite surface
					argPeriapsis += Math.PI;
					landingTrajectory.createLandingTrajectory(destinationSatellite, destinationSatellite, destinationSatellite,
							landingDate, arrivalDate, distanceFromFocus, destinationSatellite.radius, inclination,
							argPeriapsis, ascendingNode, invertCaptureTrajectory);
					landingTrajectory.loadToWorld(ProgramManager.solarSystem.world);
				}
			}
		} else {
			// -----------------------------------------------------------------------
			// ----------------- Interstellar space manoeuvres -----------------------
			// -----------------------------------------------------------------------
			if (destinationStarIndex == 0) {
				destinationPlaceName = new String(getPlanetName(destinationStarIndex, destinationPlanetIndex));
			} else {
				destinationPlaceName = new String(ProgramManager.universe.stars[destinationStarIndex].name + " " + getPlanetName(destinationStarIndex, destinationPlanetIndex));
			}
			// Departure trajectory from planet parking orbit to the escape point
			CelestialBody originPlanet = originObject;

			SimpleVector startPosition = new SimpleVector(0, 0, 0); // Relative to the origin planet
			SimpleVector endPosition = ProgramManager.universe.stars[destinationStarIndex].localPosition; // Direction of star in local coordinates
			// Calculate trajectory parameters
			inclination = Math.atan2(endPosition.y, Math.sqrt(
					endPosition.x * endPosition.x + endPosition.z * endPosition.z));
			argPeriapsis = Math.PI;
			// The departure node is a quarter turn from the star's azimuth, so the escape point at
			// 1.2 radii lies along the heading to the destination star.
			ascendingNode = -Math.PI / 2 + Math
					.atan2(endPosition.z, endPosition.x);
			// Move the position to the escape point along the direction of travel
			double r = Constants.escapeOrbitRadius * originPlanet.radius;
			startPosition.x += r * Math.cos(ascendingNode);
			startPosition.y += 0;
			startPosition.z += r * Math.sin(ascendingNode);
			// Departure separation trajectory
			launchTrajectory.createTrajectory(originPlanet, originPlanet, originPlanet, launchDate, transitDate,
					Constants.launchOrbitRadius * originPlanet.radius, originPlanet.radius * Constants.escapeOrbitRadius, inclination, argPeriapsis, ascendingNode, 1,
					false);
			launchTrajectory.loadToWorld(ProgramManager.solarSystem.world);
			// Linear escape trajectory towards the destination star
			double v0 = Math.sqrt(Constants.G * originPlanet.mass / (Constants.escapeOrbitRadius * originPlanet.radius / Constants.Scale));
			transitTrajectory.createLinearTrajectory(startPosition,
					ProgramManager.universe.stars[destinationStarIndex].localPosition, originPlanet, transitDate, new Date(
							transitDate.getTime()
									+ (long) (transitTime * 1000)),
					v0, 1000 * deltaV, Constants.g0, false);
			transitTrajectory.loadToWorld(ProgramManager.solarSystem.world);
			// Only dates for capture and landing trajectories
			captureTrajectory.startDate.setTime(captureDate.getTime());
			captureTrajectory.endDate.setTime(landingDate.getTime());
			landingTrajectory.startDate.setTime(landingDate.getTime());
			landingTrajectory.endDate.setTime(arrivalDate.getTime());

			// Load into starmap trajectory
			starmapTrajectory.createLinearTrajectory(ProgramManager.universe.stars[originStarIndex].position,
					ProgramManager.universe.stars[destinationStarIndex].position, ProgramManager.universe.stars[0], transitDate,
					landingDate, v0, 1000 * deltaV, Constants.g0, true);
			starmapTrajectory.loadToWorld(ProgramManager.universe.world);
			// Calculate proper travel time on board
			double vmax = 1000 * deltaV;
			double Ta = starmapTrajectory.T_acc / 1000.;
			double Tc = starmapTrajectory.T_vmax / 1000.;
			// Total on-board time is two 1 g0 legs plus the dilated cruise. 2·1000·c/g0 covers
			// both legs in ms.
			starshipTravelTime = (long) (2 * Constants.c / Constants.g0 * 1000
					* Utils.asinh(Constants.g0 * Ta / Constants.c)
					+ 1000 * Tc * Math.sqrt(1 - (vmax * vmax) / Constants.c2));
		}

		// Calculate LiftOff trajectory
		createLiftOffTrajectory();

		spaceshipLaunched = true; // The flag activates the launch drawing
	}

	// Create the liftOff trajectory
	void createLiftOffTrajectory()
	{
		double R = originObject.radius;
		double cosAngle = Math.cos(launchTrajectory.phaseIni + launchTrajectory.argPeriapsis);
		double sinAngle = Math.sin(launchTrajectory.phaseIni + launchTrajectory.argPeriapsis);

		SimpleVector startPosition = new SimpleVector(0, 0, 0);
		startPosition.x = (float) ((launchTrajectory.cosAscendingNode * cosAngle
				- launchTrajectory.sinAscendingNode * sinAngle * launchTrajectory.cosInclination) * R);
		startPosition.y = (float) (launchTrajectory.sinInclination * R * sinAngle);
		startPosition.z = (float) ((launchTrajectory.sinAscendingNode * cosAngle
				+ launchTrajectory.cosAscendingNode * sinAngle * launchTrajectory.cosInclination) * R);

		SimpleVector endPosition = new SimpleVector(startPosition);
		// Lift-off rises straight up from the surface point where the launch orbit begins, to the
		// 1.015 R launch orbit.
		endPosition.scalarMul(1.0150f);

		double surfaceGravity = Constants.G * originObject.mass / Math.pow(R / Constants.Scale, 2);
		liftOffTrajectory.createLinearTrajectory(startPosition, endPosition, launchTrajectory.parentObject, liftOffDate,
				launchDate, minLiftOffDeltaV, 0, -surfaceGravity, false);
		liftOffTrajectory.loadToWorld(ProgramManager.solarSystem.world);
	}

	// Generate arrival trajectories
	void generateArrivalTrajectories()
	{
		// Get destination planet status and position information
		Planet destinationPlanet = ProgramManager.solarSystem.getPlanet(destinationPlanetIndex);

		// Set the arrival phase trajectory
		SimpleVector startPosition = ProgramManager.universe.stars[originStarIndex].localPosition;
		SimpleVector endPosition = new SimpleVector(destinationPlanet.calculatePosition(landingDate));

		// Calculate trajectory parameters
		double inclination = Math.atan2(startPosition.y, Math.sqrt(
				startPosition.x * startPosition.x + startPosition.z * startPosition.z));
		double argPeriapsis = Math.PI;
		double ascendingNode = -Math.PI / 2 + Math.atan2(startPosition.z, startPosition.x);

		// Move the position outward along the direction of travel to the capture orbit
		double captureRadius = 4 * destinationPlanet.radius;
		endPosition.x += captureRadius * Math.cos(ascendingNode);
		endPosition.y += 0;
		endPosition.z += captureRadius * Math.sin(ascendingNode);

		// Landing trajectory
		landingTrajectory.createLandingTrajectory(destinationPlanet, destinationPlanet, destinationPlanet, landingDate,
				arrivalDate, captureRadius, destinationPlanet.radius, inclination, argPeriapsis + Math.PI, ascendingNode,
				true);
		landingTrajectory.loadToWorld(ProgramManager.solarSystem.world);

		// Intermediate capture trajectory
		double vend = Constants.landingOrbitRadius * destinationPlanet.radius / Constants.Scale * Math.PI * 1000 / (arrivalDate.getTime() - landingDate.getTime());
		double t = (landingDate.getTime() - captureDate.getTime()) / 1000.;
		// Start speed is the end speed plus what braking at 1 g0 removes over the capture time,
		// capped at the cruise speed.
		double v0 = vend + Constants.g0 * t;
		double vmax = 1000 * deltaV;
		if (v0 > vmax) {
			v0 = vmax;
		}

		captureTrajectory.createDecelerationTrajectory(startPosition, endPosition, destinationPlanet.parentObject, captureDate,
				landingDate, v0, vend, Constants.g0);
		captureTrajectory.loadToWorld(ProgramManager.solarSystem.world);

		destinationObject = destinationPlanet;
	}

	// Calculate launch date from selected origin and destination ------------
	void calculateLaunchDate()
	{
		// Wait time until the origin and destination phases allow a Hohmann transfer
		long waitTime = 0;
		if (originStarIndex != destinationStarIndex) {
			// Interstellar: immediate launch
			waitTime = 0;
		} else if (originPlanetIndex == destinationPlanetIndex) {
			// Same planet: check for origin and destination satellites, if any
			if (originSatelliteIndex < 0 || destinationSatelliteIndex < 0) {
				// Between planet and satellite: immediate launch
				waitTime = 0;
			} else {
				// From satellite to satellite
				CelestialBody originObjectTmp =
						ProgramManager.solarSystem.getObject(originPlanetIndex, originSatelliteIndex);
				CelestialBody destinationObjectTmp =
						ProgramManager.solarSystem.getObject(destinationPlanetIndex, destinationSatelliteIndex);
				// Calculate the phase at which the objects should start the Hohmann transfer
				double e, w_origin, w_dest, epsilon;
				e = originObjectTmp.eccentricity + destinationObjectTmp.eccentricity;
				epsilon = Math.PI / 12 + e;
				// Widens the lead angle for eccentric orbits through the factor sqrt((1+e)/(1−e)).
				// Here e is the sum of both eccentricities and must stay below 1, otherwise the
				// square root gives NaN.
				epsilon = epsilon * Math.sqrt((1 + e) / (1 - e));
				w_origin = originObjectTmp.translation_w;
				w_dest = destinationObjectTmp.translation_w;
				double phase_origin = originObjectTmp.meanAnomaly;
				double phase_dest = destinationObjectTmp.meanAnomaly;
				// Travelling time
				double transfer_time = (liftOffTime + launchTime + transitTime) * 1000;
				// Calculate the destination target phase to coincide with origin current phase
				double phaseDiff;
				if (originObjectTmp.semimajorAxis > 10 * destinationObjectTmp.semimajorAxis) {
					phaseDiff = Math.PI - epsilon;
				} else {
					// A larger transitSpeedFactor means a slower transfer and a bigger lead angle.
					// At factor 1 this is π − epsilon, the Hohmann-like half orbit.
					phaseDiff = Math.PI / 2 + Math.sqrt(transitSpeedFactor) * Math.PI / 2 - epsilon;
				}
				// Minimum phase difference check
				if (phaseDiff < Math.PI / 4 + epsilon) {
					phaseDiff = Math.PI / 4 + epsilon;
				}
				// Phase the destination must lead by when the transfer ends. It equals the current
				// phase difference, minus how far the destination moves during the transfer, plus
				// the required lead angle.
				double targetDiff = phase_origin - phase_dest - w_dest * transfer_time + phaseDiff;
				// Brings targetDiff into the range −π to π by whole turns, so the wait below is at
				// most about one synodic period.
				if (targetDiff < -Math.PI) {
					targetDiff += 2 * Math.PI * (int) (1 - targetDiff / (2 * Math.PI));
				}
				if (targetDiff > Math.PI) {
					targetDiff -= 2 * Math.PI * (int) (1 + targetDiff / (2 * Math.PI));
				}
				// Calculate wait time to achieve given target phase
				waitTime = (long) (targetDiff / (w_dest - w_origin));
				if (waitTime < 0) // If less than zero, add complete cycles
				{
					// A negative wait is moved into the future by whole synodic periods,
					// 2π/|w_dest − w_origin|. The direction of the adjustment depends on which
					// body is faster.
					int n = (int) (1 + Math.abs(
							waitTime / (2 * Math.PI / (w_dest - w_origin))));
					if (w_dest > w_origin) {
						waitTime += n * 2 * Math.PI
								/ (w_dest
										- w_origin);
					} else {
						waitTime -= n * 2 * Math.PI
								/ (w_dest
										- w_origin);
					}
				}
			}
		} else {
			// From planet to planet
			CelestialBody originObjectTmp = ProgramManager.solarSystem.getPlanet(originPlanetIndex);
			CelestialBody destinationObjectTmp = ProgramManager.solarSystem.getPlanet(destinationPlanetIndex);

			// Calculate the phase at which the planets should start the Hohmann transfer
			double e, w_origin, w_dest, epsilon;
			e = originObjectTmp.eccentricity + destinationObjectTmp.eccentricity;
			epsilon = Math.PI / 12 + e;
			epsilon = epsilon * Math.sqrt((1 + e) / (1 - e));
			w_origin = originObjectTmp.translation_w;
			w_dest = destinationObjectTmp.translation_w;
			double phase_origin = originObjectTmp.meanAnomaly;
			// Planet phases include the argument of periapsis and ascending node, giving
			// longitudes in a common frame. Satellite phases use the mean anomaly alone.
			phase_origin += originObjectTmp.argPeriapsis;
			phase_origin += originObjectTmp.longAscendingNode;
			double phase_dest = destinationObjectTmp.meanAnomaly;
			phase_dest += destinationObjectTmp.argPeriapsis;
			phase_dest += destinationObjectTmp.longAscendingNode;
			// Travelling time
			double transfer_time = (liftOffTime + launchTime + transitTime) * 1000;
			// Calculate the destination target phase to coincide with origin current phase
			double phaseDiff;
			if (originObjectTmp.semimajorAxis > 10 * destinationObjectTmp.semimajorAxis) {
				phaseDiff = Math.PI - epsilon;
			} else {
				phaseDiff = Math.PI / 2 + Math.sqrt(transitSpeedFactor) * Math.PI / 2 - epsilon;
			}
			// Minimum phase difference check
			if (phaseDiff < Math.PI / 4 + epsilon) {
				phaseDiff = Math.PI / 4 + epsilon;
			}
			double targetDiff = phase_origin - phase_dest - w_dest * transfer_time + phaseDiff;
			if (targetDiff < -Math.PI) {
				targetDiff += 2 * Math.PI * (int) (1 - targetDiff / (2 * Math.PI));
			}
			if (targetDiff > Math.PI) {
				targetDiff -= 2 * Math.PI * (int) (1 + targetDiff / (2 * Math.PI));
			}
			// Calculate wait time to achieve given target phase
			waitTime = (long) (targetDiff / (w_dest - w_origin));
			if (waitTime < 0) // If less than zero, add complete cycles
			{
				int n = (int) (1 + Math.abs(
						waitTime / (2 * Math.PI / (w_dest - w_origin))));
				if (w_dest > w_origin) {
					waitTime += n * 2 * Math.PI / (w_dest
							- w_origin);
				} else {
					waitTime -= n * 2 * Math.PI / (w_dest
							- w_origin);
				}
			}
		}
		// waitTime is in ms. The launch dates are then chained from it, lift-off, launch and
		// transit, each offset by its phase duration in seconds times 1000.
		timeToLaunch = waitTime / 1000;
		liftOffDate = new Date(ProgramManager.date.getTime() + waitTime);
		launchDate = new Date(liftOffDate.getTime() + (long) (liftOffTime * 1000));
		transitDate = new Date(launchDate.getTime() + (long) (launchTime * 1000));
		if (originStarIndex == destinationStarIndex) {
			captureDate = new Date(transitDate.getTime() + (long) (transitTime * 1000));
			landingDate = new Date(captureDate.getTime() + (long) (captureTime * 1000));
			arrivalDate = new Date(landingDate.getTime() + (long) (landingTime * 1000));
		} else {
			// Interstellar space flight
			captureDate = new Date(liftOffDate.getTime() + (long) ((totalTravelTime - landingTime - captureTime) * 1000));
			landingDate = new Date(liftOffDate.getTime() + (long) ((totalTravelTime - landingTime) * 1000));
			arrivalDate = new Date(liftOffDate.getTime() + (long) (totalTravelTime * 1000));
		}
	}

	// Adjust travel times according to given delta-V --------------
	void adjustTravelTimes()
	{
		// Total min delta-V in km/s
		minSpaceshipDeltaV = (minTransitDeltaV + minCaptureDeltaV + minLandingDeltaV);
		minSpaceshipDeltaV = minSpaceshipDeltaV / 1000;
		totalTravelTime = transitTime + captureTime + landingTime;

		// Distances of origin and destination from the common focus
		double distance1, distance2;
		// Radial gap used only for the 1 g0 speed cap: a planet's radius when the trip starts or
		// ends at the planet itself, otherwise the satellite's orbit radius.
		if (originPlanetIndex == destinationPlanetIndex) {
			// Same planet transfer
			if (originSatelliteIndex < 0) {
				// From the planet
				distance1 = ProgramManager.solarSystem.getObject(originPlanetIndex, originSatelliteIndex).radius / Constants.Scale;
			} else {
				// From a satellite
				distance1 = ProgramManager.solarSystem.getObject(originPlanetIndex, originSatelliteIndex).semimajorAxis / Constants.Scale;
			}

			if (destinationSatelliteIndex < 0) {
				// To the planet
				distance2 = ProgramManager.solarSystem.getObject(destinationPlanetIndex, destinationSatelliteIndex).radius / Constants.Scale;
			} else {
				// To a satellite
				distance2 = ProgramManager.solarSystem.getObject(destinationPlanetIndex, destinationSatelliteIndex).semimajorAxis / Constants.Scale;
			}
		} else {
			// Only between different planets
			distance1 = ProgramManager.solarSystem.getPlanet(originPlanetIndex).semimajorAxis / Constants.Scale;
			distance2 = ProgramManager.solarSystem.getPlanet(destinationPlanetIndex).semimajorAxis / Constants.Scale;
		}

		// Maximum speed reached accelerating at 1 g0 over the whole distance (in km/s)
		double totalDistance = Math.abs(distance2 - distance1);
		// Cap from accelerating at 1 g0 across the radial gap. For example, a 1e9 m gap gives
		// sqrt(2·9.80665·1e9)/1000 ≈ 140 km/s.
		double maxAcceleratingDeltaV = Math.sqrt(2 * Constants.g0 * totalDistance) / 1000;
		if (maxAcceleratingDeltaV < maxSpaceshipDeltaV) {
			maxSpaceshipDeltaV = maxAcceleratingDeltaV;
		}

		// Adjust maximum speed to meet available delta-V
		if (deltaV > maxSpaceshipDeltaV) {
			deltaV = maxSpaceshipDeltaV;
		}
		// The minimum is applied last, so deltaV can end up above maxSpaceshipDeltaV when the
		// required minimum exceeds the cap.
		if (deltaV < minSpaceshipDeltaV) {
			deltaV = minSpaceshipDeltaV;
		}

		double additionalDeltaV = 1000 * (deltaV - minSpaceshipDeltaV); // in m/s

		// Divide additional delta-V between transit and capture proportionally to their times
		double transitFactorDeltaV = transitTime / (transitTime + captureTime);
		double captureFactorDeltaV = captureTime / (transitTime + captureTime);

		double transitAdditionalDeltaV = additionalDeltaV * transitFactorDeltaV; // in m/s
		double captureAdditionalDeltaV = additionalDeltaV * captureFactorDeltaV;

		// With extra delta-V the phase time shrinks. For example, min 3000 m/s plus 2000 m/s extra
		// gives 3000/(3000 + 1000) = 0.75, so the time is multiplied by 0.75.
		transitSpeedFactor =
				minTransitDeltaV / (minTransitDeltaV + transitAdditionalDeltaV / 2); // More delta-V gives a shorter transfer
		captureSpeedFactor =
				minCaptureDeltaV / (minCaptureDeltaV + captureAdditionalDeltaV / 2);

		transitTime *= transitSpeedFactor; // Increase speed (decrease time)
		captureTime *= captureSpeedFactor;

		// Final delta-V for each manoeuvre
		finalTransitDeltaV = minTransitDeltaV + transitAdditionalDeltaV;
		finalCaptureDeltaV = minCaptureDeltaV + captureAdditionalDeltaV;
		finalLandingDeltaV = minLandingDeltaV;

		totalTravelTime = transitTime + captureTime + landingTime;
	}

	public void changeSpacecraftPropulsionMethod()
	{
		// Fuel index restarts at 0 whenever the method changes, since fuel lists differ in length.
		selectSpacecraftPropulsion(spacecraftPropulsionMethodIndex + 1, 0);
	}

	public void changeSpacecraftPropulsionFuel()
	{
		selectSpacecraftPropulsion(spacecraftPropulsionMethodIndex, spacecraftPropulsionFuelIndex + 1);
	}

	public void changeLauncherPropulsionMethod()
	{
		selectLauncherPropulsion(launcherPropulsionMethodIndex + 1, 0);
	}

	public void changeLauncherPropulsionFuel()
	{
		selectLauncherPropulsion(launcherPropulsionMethodIndex, launcherPropulsionFuelIndex + 1);
	}

	private void selectSpacecraftPropulsion(int propulsionMethod, int propulsionFuel)
	{
		spacecraftPropulsionMethodIndex = propulsionMethod;
		// Three spacecraft methods cycle: solid, liquid, nuclear. The launcher cycles only the
		// first two.
		if (spacecraftPropulsionMethodIndex >= 3) {
			spacecraftPropulsionMethodIndex = 0;
		}

		spacecraftPropulsionFuelIndex = propulsionFuel;
		switch (spacecraftPropulsionMethodIndex) {
			case SOLID_FUEL:
				spacecraftPropulsionMethodName = new String("Solid-fuel rocket");
				if (spacecraftPropulsionFuelIndex >= N_SOLID_FUEL_TYPES) {
					spacecraftPropulsionFuelIndex = 0;
				}
				switch (spacecraftPropulsionFuelIndex) {
					case AMMONIUM_NITRATE:
						spacecraftSpecificImpulse = 210;
						spacecraftThrust = 1e6;
						spacecraftPropulsionFuelName = new String("Ammonium nitrate");
						break;
					case AMMONIUM_PERCLORATE:
						spacecraftSpecificImpulse = 296;
						spacecraftThrust = 1e6;
						spacecraftPropulsionFuelName = new String("Ammonium perclorate");
						break;
				}
				break;
			case LIQUID_FUEL:
				spacecraftPropulsionMethodName = new String("Liquid-fuel rocket");
				if (spacecraftPropulsionFuelIndex >= N_LIQUID_FUEL_TYPES) {
					spacecraftPropulsionFuelIndex = 0;
				}
				switch (spacecraftPropulsionFuelIndex) {
					case N2O2_UDMH:
						spacecraftSpecificImpulse = 344;
						spacecraftThrust = 1e6;
						spacecraftPropulsionFuelName = new String("Nitrogen tetroxide/Hydrazine");
						break;
					case LOX_RP1:
						spacecraftSpecificImpulse = 358;
						spacecraftThrust = 1e6;
						spacecraftPropulsionFuelName = new String("Liquid oxygen/kerosene");
						break;
					case LOX_LH2:
						spacecraftSpecificImpulse = 455;
						spacecraftThrust = 1e6;
						spacecraftPropulsionFuelName = new String("Liquid oxygen/hydrogen");
						break;
				}
				break;
			case NUCLEAR:
				spacecraftPropulsionMethodName = new String("Nuclear pulse propulsion");
				if (spacecraftPropulsionFuelIndex >= N_NUCLEAR_TYPES) {
					spacecraftPropulsionFuelIndex = 0;
				}
				switch (spacecraftPropulsionFuelIndex) {
					case U235:
						// Nuclear specific impulses exceed the 1e6 s threshold, so they always use
						// the relativistic equations.
						spacecraftSpecificImpulse = 7e6;
						spacecraftThrust = 1e9;
						spacecraftPropulsionFuelName = new String("Uranium 235 (fission)");
						break;
					case H2:
						spacecraftSpecificImpulse = 17e6;
						spacecraftThrust = 1e9;
						spacecraftPropulsionFuelName = new String("Hydrogen (fusion)");
						break;
					case ANTIMATTER:
						spacecraftSpecificImpulse = 120e6;
						spacecraftThrust = 1e9;
						spacecraftPropulsionFuelName = new String("Antimatter");
						break;
				}
				break;
		}
	}

	private void selectLauncherPropulsion(int propulsionMethod, int propulsionFuel)
	{
		launcherPropulsionMethodIndex = propulsionMethod;
		if (launcherPropulsionMethodIndex >= 2) {
			launcherPropulsionMethodIndex = 0;
		}

		launcherPropulsionFuelIndex = propulsionFuel;
		switch (launcherPropulsionMethodIndex) {
			case SOLID_FUEL:
				launcherPropulsionMethodName = new String("Solid-fuel rocket");
				if (launcherPropulsionFuelIndex >= N_SOLID_FUEL_TYPES) {
					launcherPropulsionFuelIndex = 0;
				}
				switch (launcherPropulsionFuelIndex) {
					case AMMONIUM_NITRATE:
						launcherSpecificImpulse = 210;
						launcherPropulsionFuelName = new String("Ammonium nitrate");
						break;
					case AMMONIUM_PERCLORATE:
						launcherSpecificImpulse = 296;
						launcherPropulsionFuelName = new String("Ammonium perclorate");
						break;
				}
				break;
			case LIQUID_FUEL:
				launcherPropulsionMethodName = new String("Liquid-fuel rocket");
				if (launcherPropulsionFuelIndex >= N_LIQUID_FUEL_TYPES) {
					launcherPropulsionFuelIndex = 0;
				}
				switch (launcherPropulsionFuelIndex) {
					case N2O2_UDMH:
						launcherSpecificImpulse = 344;
						launcherPropulsionFuelName = new String("Nitrogen tetroxide/Hydrazine");
						break;
					case LOX_RP1:
						launcherSpecificImpulse = 358;
						launcherPropulsionFuelName = new String("Liquid oxygen/kerosene");
						break;
					case LOX_LH2:
						launcherSpecificImpulse = 455;
						launcherPropulsionFuelName = new String("Liquid oxygen/hydrogen");
						break;
				}
				break;
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	public void changeDestinationSatellite()
	{
		// Satellite choice applies only to star 0 from planet index 2 onward. Below that, or for
		// other stars, numberOfSatellites reports none.
		if (destinationStarIndex == 0 && destinationPlanetIndex >= 2) {
			destinationSatelliteIndex = destinationSatelliteIndex + 1;
			if (destinationSatelliteIndex >= numberOfSatellites(
					destinationStarIndex, destinationPlanetIndex)) {
				destinationSatelliteIndex = -1;
			}
			// Skip the origin satellite
			if (destinationPlanetIndex == originPlanetIndex && destinationSatelliteIndex == originSatelliteIndex) {
				destinationSatelliteIndex = destinationSatelliteIndex + 1;
			}
			if (destinationSatelliteIndex >= numberOfSatellites(
					destinationStarIndex, destinationPlanetIndex)) {
				destinationSatelliteIndex = -1;
			}
			destinationSatelliteName = getSatelliteName(destinationStarIndex, destinationPlanetIndex, destinationSatelliteIndex);
		}
	}

	public void changeDestinationPlanet()
	{
		if (originSatelliteIndex == -1) // Allowed only when leaving from a planet
		{
			destinationPlanetIndex = destinationPlanetIndex + 1;
			// Wraps around the destination star's planet list. A star with 0 planets would divide
			// by zero here.
			destinationPlanetIndex %= ProgramManager.universe.stars[destinationStarIndex].nplanets;
			destinationSatelliteIndex = -1;
			// Do not arrive on the origin planet
			if (destinationPlanetIndex == originPlanetIndex && destinationStarIndex == originStarIndex) {
				// Picking the origin planet in star 0 from index 2 onward turns the trip into a
				// hop to that planet's first satellite. Otherwise the origin planet is skipped.
				if (destinationStarIndex == 0 && destinationPlanetIndex >= 2) {
					destinationSatelliteIndex = originSatelliteIndex + 1;
					if (destinationSatelliteIndex >= numberOfSatellites(destinationStarIndex,
							destinationPlanetIndex)) {
						destinationSatelliteIndex = -1;
					}
				} else {
					destinationPlanetIndex = destinationPlanetIndex + 1;
					destinationPlanetIndex %= ProgramManager.universe.stars[destinationStarIndex].nplanets;
				}
			}
			// Set destination strings
			destinationPlanetName = getPlanetName(destinationStarIndex, destinationPlanetIndex);
			destinationSatelliteName = getSatelliteName(destinationStarIndex, destinationPlanetIndex, destinationSatelliteIndex);
		}
	}

	public void changeDestinationStar()
	{
		if (originSatelliteIndex == -1) // Allowed only when leaving from a planet
		{
			do {
				destinationStarIndex = destinationStarIndex + 1;
				destinationStarIndex %= ProgramManager.universe.nstars;
				// Skip stars without planets, and the origin star unless it has another planet
			} while (ProgramManager.universe.stars[destinationStarIndex].nplanets < ((destinationStarIndex == originStarIndex) ? 2 : 1));
			destinationPlanetIndex = 0;
			// Do not arrive on the origin planet
			if (destinationStarIndex == originStarIndex && destinationPlanetIndex == originPlanetIndex) {
				destinationPlanetIndex = destinationPlanetIndex + 1;
			}
			destinationSatelliteIndex = -1;
			// Set destination strings
			destinationStarName = new String(ProgramManager.universe.stars[destinationStarIndex].name);
			destinationPlanetName = getPlanetName(destinationStarIndex, destinationPlanetIndex);
			destinationSatelliteName = getSatelliteName(destinationStarIndex, destinationPlanetIndex, destinationSatelliteIndex);
		}
	}

	public int numberOfSatellites(int indexStar, int indexPlanet)
	{
		int nsatellites = 0;

		// Satellite counts are listed only for star 0 while it is the star system being viewed.
		// Every other case reports 0.
		if (indexStar == 0 && indexStar == ProgramManager.selectedStarSystem) {
			switch (indexPlanet) {
				case 0:
					nsatellites = 0;
					break; // Mercury
				case 1:
					nsatellites = 0;
					break; // Venus
				case 2:
					nsatellites = 1;
					break; // Earth
				case 3:
					nsatellites = 2;
					break; // Mars
				case 4:
					nsatellites = 0;
					break; // Ceres
				case 5:
					nsatellites = 4;
					break; // Jupiter
				case 6:
					nsatellites = 8;
					break; // Saturn
				case 7:
					nsatellites = 5;
					break; // Uranus
				case 8:
					nsatellites = 1;
					break; // Neptune (first one)
				case 9:
					nsatellites = 3;
					break; // Pluto
				case 10:
					nsatellites = 2;
					break; // Haumea
				case 11:
					nsatellites = 0;
					break; // Makemake
				case 12:
					nsatellites = 1;
					break; // Eris
			}
		}

		return nsatellites;
	}

	public String getPlanetName(int indexStar, int indexPlanet)
	{
		String name;

		if (indexStar == 0) {
			switch (indexPlanet) {
				case 0:
					name = new String("Mercury");
					break;
				case 1:
					name = new String("Venus");
					break;
				case 2:
					name = new String("Earth");
					break;
				case 3:
					name = new String("Mars");
					break;
				case 4:
					name = new String("Ceres");
					break;
				case 5:
					name = new String("Jupiter");
					break;
				case 6:
					name = new String("Saturn");
					break;
				case 7:
					name = new String("Uranus");
					break;
				case 8:
					name = new String("Neptune");
					break;
				case 9:
					name = new String("Pluto");
					break;
				case 10:
					name = new String("Haumea");
					break;
				case 11:
					name = new String("Makemake");
					break;
				case 12:
					name = new String("Eris");
					break;
				default:
					name = new String("ERROR");
					break;
			}
		} else {
			if (ProgramManager.universe.stars[indexStar].name.equals("Alpha Centauri")) {
				name = new String("Bb");
			} else if (ProgramManager.universe.stars[indexStar].name.equals("Gliese 667")) {
				if (indexPlanet == 0) {
					name = new String("Cb");
				} else {
					name = new String("Cc");
				}
			} else {
				// Exoplanets are named 'b', 'c', ... in order
				char charPlanetIdentifier = (char) (98 + indexPlanet);
				String s = String.valueOf(charPlanetIdentifier);
				name = new String(s);
			}
		}

		return name;
	}

	public String getSatelliteName(int indexStar, int indexPlanet, int indexSatellite)
	{
		String name;

		// An empty name means no satellite choice exists. "+" marks the planet itself being
		// chosen.
		if (indexStar > 0 || indexPlanet < 2) {
			name = new String("");
		} else {
			if (indexSatellite < 0) {
				name = new String("+");
			} else {
				switch (indexPlanet) {
					case 2:
						name = new String("Moon");
						break;
					case 3:
						if (indexSatellite == 0) {
							name = new String("Phobos");
						} else if (indexSatellite == 1) {
							name = new String("Deimos");
						} else {
							name = new String("ERROR");
						}
						break;
					case 5:
						if (indexSatellite == 0) {
							name = new String("Io");
						} else if (indexSatellite == 1) {
							name = new String("Europa");
						} else if (indexSatellite == 2) {
							name = new String("Ganymede");
						} else if (indexSatellite == 3) {
							name = new String("Callisto");
						} else {
							name = new String("ERROR");
						}
						break;
					case 6:
						if (indexSatellite == 0) {
							name = new String("Mimas");
						} else if (indexSatellite == 1) {
							name = new String("Enceladus");
						} else if (indexSatellite == 2) {
							name = new String("Tethys");
						} else if (indexSatellite == 3) {
							name = new String("Dione");
						} else if (indexSatellite == 4) {
							name = new String("Rhea");
						} else if (indexSatellite == 5) {
							name = new String("Titan");
						} else if (indexSatellite == 6) {
							name = new String("Hyperion");
						} else if (indexSatellite == 7) {
							name = new String("Iapetus");
						} else {
							name = new String("ERROR");
						}
						break;
					case 7:
						if (indexSatellite == 0) {
							name = new String("Miranda");
						} else if (indexSatellite == 1) {
							name = new String("Ariel");
						} else if (indexSatellite == 2) {
							name = new String("Umbriel");
						} else if (indexSatellite == 3) {
							name = new String("Titania");
						} else if (indexSatellite == 4) {
							name = new String("Oberon");
						} else {
							name = new String("ERROR");
						}
						break;
					case 8:
						if (indexSatellite == 0) {
							name = new String("Triton");
						} else {
							name = new String("ERROR");
						}
						break;
					case 9:
						if (indexSatellite == 0) {
							name = new String("Charon");
						} else if (indexSatellite == 1) {
							name = new String("Nix");
						} else if (indexSatellite == 2) {
							name = new String("Hydra");
						} else {
							name = new String("ERROR");
						}
						break;
					case 10:
						if (indexSatellite == 0) {
							name = new String("Namaka");
						} else if (indexSatellite == 1) {
							name = new String("Hi'iaka");
						} else {
							name = new String("ERROR");
						}
						break;
					case 12:
						if (indexSatellite == 0) {
							name = new String("Dysnomia");
						} else {
							name = new String("ERROR");
						}
						break;
					default:
						name = new String("ERROR");
						break;
				}
			}
		}

		return name;
	}
}
