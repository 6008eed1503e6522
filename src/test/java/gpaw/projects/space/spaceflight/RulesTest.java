/*
 * Checks the game's formatting, orbit mathematics, fades, zoom, star flares and spaceship choices
 * by calling their classes directly, with no activity or frames. It writes several ProgramManager
 * statics directly before the calls it checks.
 */
package gpaw.projects.space.spaceflight;

import static org.junit.Assert.assertEquals;

import com.threed.jpct.Camera;
import com.threed.jpct.SimpleVector;

import org.junit.Test;

import java.util.Date;

/** The rules the screens rest on, checked on the game's own classes without the activity. */
public class RulesTest {
	@Test
	public void figuresAreWrittenInTheUnitThatFitsTheirSize() {
		// Only the two largest units are shown, so the extra 60 s is dropped, and single-digit
		// hours, minutes and seconds are padded with a space.
		assertEquals("2 years, 3 days", Utils.timeToString(2L * 365 * 86400 + 3 * 86400 + 60));
		assertEquals("3 days,  4 h", Utils.timeToString(3 * 86400 + 4 * 3600));
		assertEquals(" 5 h, 30 min", Utils.timeToString(5 * 3600 + 30 * 60));
		assertEquals(" 2 min,  5 s", Utils.timeToString(125));
		// Light-years and AU get two decimals, AU below 1 gets three, kilometres get one and
		// metres none; the inputs use the metre lengths of a light-year and an AU.
		assertEquals("4.37 ly", Utils.distanceToString(4.37 * 9.4607304725808e15));
		assertEquals("15.20 AU", Utils.distanceToString(15.2 * 1.496e11));
		assertEquals("0.387 AU", Utils.distanceToString(0.387 * 1.496e11));
		assertEquals("384.0 km", Utils.distanceToString(384000));
		assertEquals("12 m", Utils.distanceToString(12));
		// At 2e21 kg the text is "Infinity", and smaller masses are rounded into trillions,
		// millions or plain kilograms.
		assertEquals("Infinity", Utils.massToString(2e21));
		assertEquals("3 trillion kg", Utils.massToString(3e12 + 1));
		assertEquals("25 million kg", Utils.massToString(2.5e7));
		assertEquals("900 kg", Utils.massToString(900));
		// Fractions of light speed keep six decimals, while 0.01 m/s rounds to "0.0 m/s".
		assertEquals("0.500000 c", Utils.speedToString(0.5 * 2.99792458E08));
		assertEquals("11.19 km/s", Utils.speedToString(11190));
		assertEquals("0.0 m/s", Utils.speedToString(0.01));
	}

	@Test
	public void orbitsRestOnKeplersEquationAndTheHillSphere() {
		double e = 0.5;
		double meanAnomaly = 1.0;
		double eccentricAnomaly = Utils.calculateEccentricAnomaly(meanAnomaly, e);
		// The returned E must satisfy M = E - e sin E to within 1e-9 for e = 0.5 and M = 1.
		assertEquals(meanAnomaly, eccentricAnomaly - e * Math.sin(eccentricAnomaly), 1e-9);

		CelestialBody sun = new CelestialBody();
		sun.mass = 1.9891e30;
		CelestialBody earth = new CelestialBody();
		earth.mass = 5.9736e24;
		earth.semimajorAxis = 74799.13;
		earth.eccentricity = 0.0167;
		earth.radius = 3.189;
		// The real Hill sphere here is about 736, some 230 Earth radii, but the game's value is
		// expected to stop at 100 radii; with a mass of 1 it is 1.1 radii instead.
		assertEquals(736, Utils.calculateRealHillSphere(sun, earth), 1);
		assertEquals(100 * earth.radius, Utils.calculateHillSphere(sun, earth), 1e-9);
		earth.mass = 1;
		assertEquals(1.1 * earth.radius, Utils.calculateHillSphere(sun, earth), 1e-9);

		// Speeds match the change of position over 100 s on each side, also off the apsides.
		CelestialBody moon = new CelestialBody();
		moon.semimajorAxis = 1;
		moon.eccentricity = 0.5;
		moon.translation_w = 1e-9;
		moon.meanAnomaly = 1.0;
		moon.trueAnomaly = moon.calculateTrueAnomaly(1.0);
		// The position difference across mean anomalies 1 ± 1e-4 is divided by 200 and by the 5e-7
		// factor, and it must match each speed component to within 1% of the speed's length.
		SimpleVector step = moon.calculatePosition(moon.calculateTrueAnomaly(1.0 + 1e-4))
				.calcSub(moon.calculatePosition(moon.calculateTrueAnomaly(1.0 - 1e-4)));
		SimpleVector speed = moon.calculateOrbitalSpeed();
		assertEquals(step.x / 200 / 5e-7, speed.x, 1e-2 * speed.length());
		assertEquals(step.z / 200 / 5e-7, speed.z, 1e-2 * speed.length());

		SpaceshipTrajectory transfer = new SpaceshipTrajectory();
		// The radius is sampled 1 s either side of 200000000 ms, so half the difference is the
		// change per second; scaled by 5e-7, it must match the radial speed within 3%.
		transfer.createTrajectory(sun, new SimpleVector(100f, 0f, 0f), new SimpleVector(-125f, 0f, 1f), new Date(0), new Date(1000000000L), 1);
		transfer.update(sun, 199999000L);
		double before = transfer.R;
		transfer.update(sun, 200001000L);
		double after = transfer.R;
		transfer.update(sun, 200000000L);
		ProgramManager.date = new Date(200000000L);
		transfer.calculateV();
		assertEquals((after - before) / 2 / 5e-7, transfer.Vr, 3e-2 * Math.abs(transfer.Vr));
	}

	@Test
	public void fadesMoveThirtyStepsInAFifthOfASecondWithoutOvershooting() {
		// At 50 fps one call moves a fade value by 4 toward its target in either direction, and
		// from 8 toward 6 it stops at 6 instead of passing it.
		ProgramManager.fps = 50;
		assertEquals(26, Utils.fadeTo(30, 0), 1e-9);
		assertEquals(4, Utils.fadeTo(0, 255), 1e-9);
		assertEquals(6, Utils.fadeTo(8, 6), 1e-9);
	}

	@Test
	public void zoomSquaresInwardsCubesOutwardsAndKeepsItsLimits() {
		CelestialBody planet = new CelestialBody();
		planet.objectType = 1;
		planet.radius = 2;
		planet.referencedPosition = new SimpleVector(0f, 0f, 0f);
		SpaceCamera spaceCamera = new SpaceCamera();
		spaceCamera.init(new Camera(), planet, 100, 1000);
		// The distance starts at 100: zooming in by 2 divides it by 2 squared to 25, and zooming
		// out by 0.5 multiplies it by 2 cubed to 200; zooming by 0.1 would reach 200000 but stops
		// at the maximum of 1000.
		spaceCamera.zoom(2f);
		assertEquals(25, spaceCamera.distanceFromTarget, 1e-6);
		spaceCamera.zoom(0.5f);
		assertEquals(200, spaceCamera.distanceFromTarget, 1e-6);
		spaceCamera.zoom(0.1f);
		assertEquals(1000, spaceCamera.distanceFromTarget, 1e-6);
		// Zooming in by 100 would give 0.1, but the distance stops at 8, four times the planet's
		// radius of 2.
		spaceCamera.zoom(100f);
		assertEquals(8, spaceCamera.distanceFromTarget, 1e-6);
	}

	@Test
	public void starFlaresShrinkWithMagnitudeAndStayOdd() {
		Universe universe = new Universe();
		universe.baseFlareSize = 180;
		Star star = new Star();
		star.absoluteMagnitude = 4.83;
		double parsec = 3.09e16 / 9.4607304725808e15;
		// Distances are in light-years. Here the apparent magnitude is 4.83 + 5·log10(d / 10 pc) =
		// -0.5, giving 193; at 10 pc it equals the absolute 4.83, giving 55; at 100 and 1000 pc
		// (9.83 and 14.83) it falls to 1, then 0.
		assertEquals(193, universe.calculateFlareSize(star, parsec * Math.pow(10, (5 - 4.83 - 0.5) / 5)));
		assertEquals(55, universe.calculateFlareSize(star, 10 * parsec));
		assertEquals(4.83, star.apparentMagnitude, 1e-9);
		assertEquals(1, universe.calculateFlareSize(star, 100 * parsec));
		assertEquals(0, universe.calculateFlareSize(star, 1000 * parsec));
	}

	@Test
	public void propulsionChoicesCycleThroughTheirLists() {
		Spaceship ship = new Spaceship();
		String[] methods = new String[4];
		for (int i = 0; i < 4; i++) {
			// Four steps through three propulsion methods, so the fourth wraps back to the first.
			ship.changeSpacecraftPropulsionMethod();
			methods[i] = ship.spacecraftPropulsionMethodName;
		}
		assertEquals("Liquid-fuel rocket", methods[0]);
		assertEquals("Nuclear pulse propulsion", methods[1]);
		assertEquals("Solid-fuel rocket", methods[2]);
		assertEquals(methods[0], methods[3]);
		ship.changeSpacecraftPropulsionFuel();
		ship.changeSpacecraftPropulsionFuel();
		ship.changeSpacecraftPropulsionFuel();
		assertEquals("Nitrogen tetroxide/Hydrazine", ship.spacecraftPropulsionFuelName);
		ship.changeLauncherPropulsionMethod();
		ship.changeLauncherPropulsionMethod();
		assertEquals("Solid-fuel rocket", ship.launcherPropulsionMethodName);
		ship.changeLauncherPropulsionFuel();
		assertEquals(296, ship.launcherSpecificImpulse, 0);
	}

	@Test
	public void destinationsSkipTheOriginAndStarsWithoutPlanets() {
		Universe universe = new Universe();
		universe.nstars = 3;
		universe.stars = new Star[] { new Star(), new Star(), new Star() };
		universe.stars[0].name = "Sun";
		// Only the Sun and Epsilon Eridani get planets, and Barnard's Star keeps its default
		// count, so star changes pass over it.
		universe.stars[0].nplanets = 13;
		universe.stars[1].name = "Barnard's Star";
		universe.stars[2].name = "Epsilon Eridani";
		universe.stars[2].nplanets = 2;
		ProgramManager.universe = universe;
		ProgramManager.selectedStarSystem = 0;
		Spaceship ship = new Spaceship();
		ship.originStarIndex = 0;
		ship.originPlanetIndex = 1;
		ship.originSatelliteIndex = -1;
		ship.destinationStarIndex = 0;
		ship.destinationPlanetIndex = 0;

		// From destination 0 the next planet skips index 1, the origin, and lands on Earth at
		// index 2; from index 12 it wraps round to Mercury.
		ship.changeDestinationPlanet();
		assertEquals("Earth", ship.destinationPlanetName);
		ship.destinationPlanetIndex = 12;
		ship.changeDestinationPlanet();
		assertEquals("Mercury", ship.destinationPlanetName);

		ship.destinationPlanetIndex = 3;
		// Mars's first moon is Phobos, and two more steps wrap to "+", the label for no moon.
		ship.changeDestinationSatellite();
		assertEquals("Phobos", ship.destinationSatelliteName);
		ship.changeDestinationSatellite();
		ship.changeDestinationSatellite();
		assertEquals("+", ship.destinationSatelliteName);

		// With Mars as the origin, stepping from index 2 still lands on Mars, but with Phobos as
		// the destination instead of the planet itself.
		ship.originPlanetIndex = 3;
		ship.destinationPlanetIndex = 2;
		ship.changeDestinationPlanet();
		assertEquals("Mars", ship.destinationPlanetName);
		assertEquals("Phobos", ship.destinationSatelliteName);

		// The star change skips Barnard's Star and picks Epsilon Eridani's first planet "b" with
		// an empty moon label; the next change wraps to the Sun and Mercury.
		ship.changeDestinationStar();
		assertEquals("Epsilon Eridani", ship.destinationStarName);
		assertEquals("b", ship.destinationPlanetName);
		assertEquals("", ship.destinationSatelliteName);
		ship.changeDestinationStar();
		assertEquals("Sun", ship.destinationStarName);
		assertEquals("Mercury", ship.destinationPlanetName);
	}
}
