/*
 * Static helpers for a space flight simulation that keep no state of their own. They cover orbital
 * math (eccentric anomaly, Hill sphere radius, equilibrium temperature), text formatting of time,
 * speed, mass and distance, star colours with a Doppler shift, texture tiling and the heads-up
 * text for orbit data. Several methods read globals from ProgramManager: the solar system's stars,
 * the frame rate, the spaceship and the font. drawOrbitParameters relies on distanceToString to
 * format the periapsis and apoapsis rows.
 */
package gpaw.projects.space.spaceflight;

import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Object3D;
import com.threed.jpct.PolygonManager;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.TextureInfo;

public class Utils {

	/**
	 * Returns a signed angle from v1 to v2. atan2 of the normalised cross length and dot product
	 * gives a value in [0, pi]. The sign comes from the cross product's y component, so a 90
	 * degree turn whose cross product points along -y gives -pi/2.
	 */
	public static double calculateVectorAngle(SimpleVector v1, SimpleVector v2)
	{
		SimpleVector crossProduct = v1.calcCross(v2);
		double dotProduct = v1.calcDot(v2);

		double sina = crossProduct.length() / (v1.length() * v2.length());
		double cosa = dotProduct / (v1.length() * v2.length());

		double angle = Math.atan2(sina, cosa);

		// Add the sign
		SimpleVector vn = new SimpleVector(0, 1, 0);
		if (vn.calcDot(crossProduct) < 0)
			angle = -angle;

		return angle;
	}

	public static double calculateTemperature(CelestialBody object) {
		double calculatedTemperature = 0;
	
		if (object.objectType == Constants.OBJ_STAR) {
			calculatedTemperature = object.surfaceTemperature;
		}
		else {
			// Adds one equilibrium-temperature term per star, so a planet lit by two equal stars
			// at equal distances gets twice the value of one.
			for (int i = 0; i < ProgramManager.solarSystem.nstars; ++i) {
				Star star = ProgramManager.solarSystem.stars[i];
	
				double distanceFromStar = object.position.distance(star.position);
	
				/* Equilibrium temperature:
				 *     S * sqrt(R / (2 d)) * (1 - A)^(1/4)
				 * where:
				 *     d is distance to the star in meters
				 *     A is the albedo
				 *     S is the surface temperature of the star in Kelvin
				 *     R is the radius of the star in meters
				 */
				calculatedTemperature += ProgramManager.solarSystem.stars[i].surfaceTemperature *
									Math.sqrt(star.radius / Constants.Rsun * Constants.Rsun /
												(2 * (distanceFromStar / Constants.AU) * 1.49598261E11)) *
									Math.pow(1 - object.albedo, 0.25);
			}
		}
		return calculatedTemperature;    
	}
	
	/**
	 * Solves Kepler's equation M = E - e sin E by Newton's method, with a fixed six steps and no
	 * convergence test. For example, with M = pi/2 and e = 0.5 the start guess is 2.0708 and the
	 * first step gives 2.0214.
	 */
	public static double calculateEccentricAnomaly(final double meanAnomaly, double eccentricity) {
		/* Iterative calculation of eccentric anomaly.
		 */
	
		int maxIter = 6;
	
		double M = meanAnomaly;
		double e = eccentricity;
	
		// Project M to the range (-pi, pi]
		if (meanAnomaly > Math.PI) M = meanAnomaly - 2 * Math.PI;
	
		double E = M + e * Math.sin(M);
		double A, D;
	
		for (int i = 0; i < maxIter; i ++) {
			A = E - e * Math.sin(E) - M;
			D = 1 - e * Math.cos(E);
			E -= A / D;
	
			// Each Newton step is clamped to [-pi, pi], so the result always stays inside that
			// range.
			if (E > Math.PI) E = Math.PI;
			if (E < -Math.PI) E = -Math.PI;
		}
	
		return E;
	}
	
	/**
	 * Computes the Hill radius a(1-e)(m/3M)^(1/3) and clamps it to between 1.1 and 100 body radii.
	 * For example, a(1-e) = 1e11 and m/3M = 1e-6 give 1e9, which is cut to 6e8 when the radius is
	 * 6e6.
	 */
	public static double calculateHillSphere(CelestialBody parentObject, CelestialBody targetObject) {
		double M = parentObject.mass;
		double m = targetObject.mass;
		double a = targetObject.semimajorAxis;
		double e = targetObject.eccentricity;
	
		double hillSphereR = a * (1 - e) * Math.pow(m / (3 * M), 1.0/3.0);
	
		if (hillSphereR < targetObject.radius * 1.1) {
			hillSphereR = targetObject.radius * 1.1;
		}
		if (hillSphereR > targetObject.radius * 100) {
			hillSphereR = targetObject.radius * 100;
		}
		return hillSphereR;    
	}
	
	/**
	 * Same formula as calculateHillSphere, but without the clamp to the body's radius.
	 */
	public static double calculateRealHillSphere(CelestialBody parentObject, CelestialBody targetObject) {
		double M = parentObject.mass;
		double m = targetObject.mass;
		double a = targetObject.semimajorAxis;
		double e = targetObject.eccentricity;
	
		double hillSphereR = a * (1 - e) * Math.pow(m / (3 * M), 1.0/3.0);
		return hillSphereR;    
	}

	/**
	 * Uses 365-day years. For example, 90061 seconds becomes 1 day, 1 h, 1 min and 1 s, printed as
	 * "1 days,  1 h" because only the two largest nonzero units are shown and %2d pads to width
	 * two.
	 */
	public static String timeToString(long seconds) {
		String timeString;
	
		int years =   (int) (seconds / (60 * 60 * 24 * 365));
		int days =    (int) (seconds % (60 * 60 * 24 * 365) / (60 * 60 * 24));
		int hours =   (int) (seconds % (60 * 60 * 24) / (60 * 60));
		int minutes = (int) (seconds % (60 * 60) / 60);
		long remainingSeconds = seconds % 60;
	
		if (years > 0) {
			timeString = String.format("%d years, %d days", years, days);
		}
		else if (days > 0) {
			timeString = String.format("%d days, %2d h", days, hours);
		}
		else if (hours > 0) {
			timeString = String.format("%2d h, %2d min", hours, minutes);
		}
		else {
			timeString = String.format("%2d min, %2d s", minutes, remainingSeconds);				
		}
		return timeString;
	}

	/**
	 * Picks the unit and precision from the magnitude but keeps the sign when formatting. For
	 * example, 15000 gives "15.00 km/s", and any magnitude up to 0.05 prints "0.0 m/s".
	 */
	public static String speedToString(double metersPerSeconds) {
		String speedString;
		double absValue = Math.abs(metersPerSeconds);
	
		if (absValue > Constants.c / 10) {
			speedString = String.format("%.6f c", metersPerSeconds / Constants.c);
		}
		else if (absValue > 1000000) {
			speedString = String.format("%.0f km/s", metersPerSeconds / 1000);
		}
		else if (absValue > 100000) {
			speedString = String.format("%.1f km/s", metersPerSeconds / 1000);
		}
		else if (absValue > 10000) {
			speedString = String.format("%.2f km/s", metersPerSeconds / 1000);
		}
		else if (absValue > 1000) {
			speedString = String.format("%.0f m/s", metersPerSeconds);
		}
		else if (absValue > 0.05) {
			speedString = String.format("%.1f m/s", metersPerSeconds);
		}
		else {
			speedString = "0.0 m/s";        
		}
	
		return speedString;
	}

	public static String massToString(double mass) {
		String massString;
	
		// Masses above 1e21 are shown as "Infinity" instead of a number.
		if (mass > 1e21) {
			massString = "Infinity";
		}
		else if (mass > 1e12) {
			massString = String.format("%.0f trillion kg", mass / 1e12);
		}
		else if (mass > 1e7) {
			massString = String.format("%.0f million kg", mass / 1e6);
		}
		else {
			massString = String.format("%.0f kg", mass);
		}
	
		return massString;
	}

	/**
	 * Each band is chosen by magnitude, with fewer decimals as the value grows. For example, 5e8
	 * prints "500000 km" and 5e4 prints "50.00 km".
	 */
	public static String distanceToString(double distance) {
		String distanceString;
	
		if (distance > Constants.ly / 100) {            
			distanceString = String.format("%.2f ly", distance / Constants.ly);            
		}
		else if (distance > 10 * Constants.AU) {
			distanceString = String.format("%.2f AU", distance / Constants.AU);
		}
		else if (distance > Constants.AU / 100) {
			distanceString = String.format("%.3f AU", distance / Constants.AU);
		}
		else if (distance > 1000000) {
			distanceString = String.format("%.0f km", distance / 1000);
		}
		else if (distance > 100000) {
			distanceString = String.format("%.1f km", distance / 1000);
		}
		else if (distance > 1000) {
			distanceString = String.format("%.2f km", distance / 1000);
		}
		else {
			distanceString = String.format("%.0f m", distance);
		}
	
		return distanceString;
	}

	/**
	 * Values of one day or less are converted to hours, so 0.5 prints "12.00 hours".
	 */
	public static String daysToString(double days) {
		String daysString;
	
		if (days > Constants.Earth_Year) {
			daysString = String.format("%.2f years", days / Constants.Earth_Year);
		}
		else if (days > 1) {
			daysString = String.format("%.2f days", days);
		}
		else {
			daysString = String.format("%.2f hours", days * 24);
		}
	
		return daysString;
	}

	/**
	 * Inverse hyperbolic sine computed as ln(x + sqrt(1 + x^2)).
	 */
	public static double asinh(double x) {
		return Math.log(Math.sqrt(1 + x * x) + x);
	}

	/**
	 * Measures distance in the x-y plane by setting z to 0 on both arguments, so the caller's
	 * vectors are changed. A null argument gives positive infinity.
	 */
	public static float calculate2Ddistance(SimpleVector v1, SimpleVector v2) {
		float dist;
		if (v1 == null || v2 == null) {
			dist = Float.POSITIVE_INFINITY;
		}
		else {
			v2.z = 0;
			v1.z = 0;
			dist = v1.distance(v2);
		}
		return dist;
	}

	static float calculateCosAngle(SimpleVector v1, SimpleVector v2) {
		return v1.calcDot(v2) / (v1.length() * v2.length());
	}

	/**
	 * Returns 1 / (gamma (1 - Vr cos(angle) / c)). With a Lorentz factor of 1 and Vr = 0 the shift
	 * is exactly 1.
	 */
	static double calculateDopplerShift(Spaceship spaceship, double cosAngle) {
		return 1.0 / (spaceship.lorentzFactor * (1 - spaceship.starmapTrajectory.Vr * cosAngle / Constants.c));
	}

	/**
	 * Maps the shifted temperature to a peak value fpeak, then builds each channel as a piecewise
	 * linear ramp of fpeak. For example, 5800 K with no shift gives fpeak 600.4, and the channels
	 * come out as red 255, green 245 and blue 241.
	 */
	static RGBColor getStarColor(double temperature, double dopplerShift) {
		double fpeak = 0.10352 * temperature * dopplerShift;
	
		double red, green, blue;
	
		if (fpeak < 650) {
			red = 255.0;
		}
		else if (fpeak < 1000) {
			red = 255.0 - 70.0 * (fpeak - 650) / 350.0;
		}
		else if (fpeak < 5000) {
			red = 185.0 - 40.0 * (fpeak - 1000) / 4000.0;
		}
		else {
			red = 144.0;
		}
	
		if (fpeak > 650) {
			blue = 255.0;
		}
		else if (fpeak > 525) {
			blue = 255.0 - 35.0 * (650 - fpeak) / 125.0;
		}
		else if (fpeak > 400) {
			blue = 220.0 - 75.0 * (525 - fpeak) / 125.0;
		}
		else if (fpeak > 200) {
			blue = 145.0 - 35.0 * (400 - fpeak) / 200.0;
		}
		else {
			blue = 110.0 * fpeak / 200.0;
		}
	
	
		if (fpeak < 650) {
			if (fpeak > 500) {
				green = 250.0 - 15.0 * (650 - fpeak) / 150;
			} else if (fpeak > 400) {
				green = 235.0 - 35.0 * (500 - fpeak) / 100;
			} else if (fpeak > 200) {
				green = 200.0;
			} else {
				green = 80.0 + 120.0 * fpeak / 200.0;
			}
		}
		else if (fpeak < 1000) {
			green = 250.0 - 50.0 * (fpeak - 650) / 350.0;
		}
		else if (fpeak < 10700) {
			green = 200.0 - 35.0 * (fpeak - 1000.0) / 4000.0;
		}
		else {
			green = 115;
		}
	
		// The int casts truncate each channel toward zero, so 241.1 becomes 241.
		return new RGBColor((int)red, (int)green, (int)blue);
	}

	/**
	 * Multiplies the three UV pairs of every polygon by tileFactor and reassigns the same texture
	 * id. A factor of 2 stretches the 0..1 UV range to 0..2, so the texture repeats twice across
	 * each face.
	 */
	public static void tileTexture(Object3D obj, float tileFactor)
	{
		PolygonManager pm = obj.getPolygonManager();
		int end = pm.getMaxPolygonID();
		for(int i = 0; i < end; i++)
		{
			SimpleVector uv0 = pm.getTextureUV(i, 0);
			SimpleVector uv1 = pm.getTextureUV(i, 1);
			SimpleVector uv2 = pm.getTextureUV(i, 2);
	
			uv0.scalarMul(tileFactor);
			uv1.scalarMul(tileFactor);
			uv2.scalarMul(tileFactor);
	
			int id = pm.getPolygonTexture(i);
			TextureInfo ti = new TextureInfo(id, uv0.x, uv0.y, uv1.x, uv1.y, uv2.x, uv2.y);
	
			pm.setPolygonTexture(i, ti);
		}
	}

	/**
	 * The cross product's length is the area of the parallelogram spanned by x0-x1 and x0-x2.
	 * Dividing that area by the base length |x2 - x1| gives the height, which is the distance from
	 * x0 to the line.
	 */
	public static double distanceFromPointToLine(SimpleVector x0, SimpleVector x1, SimpleVector x2) {
		// Distance from point x0 to the line through x1 and x2
		SimpleVector v1 = x0.calcSub(x1).calcCross(x0.calcSub(x2));
		SimpleVector v2 = x2.calcSub(x1);
		return v1.length()/v2.length();
	}
	/**
	 * Moves currentValue toward targetValue by fadeOffTransparency / fps / fadeOffTime per call
	 * and stops exactly at the target without overshooting. If the two values are equal,
	 * currentValue is returned unchanged.
	 */
	public static double fadeTo(double currentValue, double targetValue) {
		if (currentValue > targetValue) {
			currentValue -= Constants.fadeOffTransparency / ProgramManager.fps / Constants.fadeOffTime;
			if (currentValue < targetValue) {
				currentValue = targetValue;
			}            
		}
		else if (currentValue < targetValue) {
			currentValue += Constants.fadeOffTransparency / ProgramManager.fps / Constants.fadeOffTime;
			if (currentValue > targetValue) {
				currentValue = targetValue;
			}
		}
		return currentValue;
	}

	/**
	 * Triangle wave over a period of timeMilliseconds that rises from 0 to amplitude at mid-period
	 * and falls back. With a period of 1000, both 250 and 750 ms give half the amplitude.
	 */
	public static double variableMagnitude(int timeMilliseconds, double amplitude) {
		int t = (int) (System.currentTimeMillis() % timeMilliseconds);
	
		if (t > timeMilliseconds / 2) {        
			t = timeMilliseconds - t;
		}
	
		return t * 2 * amplitude / timeMilliseconds;
	}

	public static double kelvinToCelsius(double kelvin) {
		return kelvin - 273.15;
	}

	public static double kelvinToFahrenheit(double kelvin) {
		return (kelvin * 1.8) - 459.67;
	}

	/**
	 * Draws two text rows, periapsis and then apoapsis. textLocation is a local copy, so the row
	 * increments do not reach the caller.
	 */
	public static void drawOrbitParameters(FrameBuffer fb, int textLocation, int transparency, RGBColor color) {
		int TEXT_HEIGHT = (ProgramManager.FONT_SIZE + 2);

		String strDistance;
		// Altitude above the parent's surface: the periapsis radius p/(1+e) minus the parent
		// radius, both in the display scale.
		double periapsis = ProgramManager.spaceship.semiLatusRectum / (1 + ProgramManager.spaceship.eccentricity) - 
						ProgramManager.spaceship.spaceshipObject.parentObject.radius / Constants.Scale;
	
		if (periapsis <= 0) {
			ProgramManager.font.blitString(fb, "  Periapsis: Collision", 0, TEXT_HEIGHT * textLocation++, transparency, RGBColor.RED);
		}
		else if (ProgramManager.spaceship.eccentricity < 1 - 1e-9) {
			strDistance = Utils.distanceToString(periapsis);
			ProgramManager.font.blitString(fb, "  Periapsis: " + strDistance, 
								0, TEXT_HEIGHT * textLocation++, transparency, color);
		}
		else {
			ProgramManager.font.blitString(fb, "  Periapsis: Unknown", 0, TEXT_HEIGHT * textLocation++, transparency, RGBColor.RED);
			// Zeroing periapsis forces the apoapsis row to "Unknown" as well.
			periapsis = 0;
		}
	
		// Apoapsis is only defined for closed orbits with a positive periapsis. It counts as an
		// escape when it lies beyond the parent's scaled Hill radius.
		if (ProgramManager.spaceship.eccentricity < 1 - 1e-9 && periapsis > 0) {
			double apoapsis = ProgramManager.spaceship.semiLatusRectum / (1 - ProgramManager.spaceship.eccentricity) - 
						ProgramManager.spaceship.spaceshipObject.parentObject.radius / Constants.Scale;
	
			if (apoapsis <= ProgramManager.spaceship.spaceshipObject.parentObject.hillSphereRadius / Constants.Scale) {
				strDistance = Utils.distanceToString(apoapsis);
				ProgramManager.font.blitString(fb, "  Apoapsis: " + strDistance, 0, TEXT_HEIGHT * textLocation++, transparency, color);
			}
			else {
				ProgramManager.font.blitString(fb, "  Apoapsis: Escape", 0, TEXT_HEIGHT * textLocation++, transparency, RGBColor.RED);
			}
		}
		else {
			ProgramManager.font.blitString(fb, "  Apoapsis: Unknown", 0, TEXT_HEIGHT * textLocation++, transparency, RGBColor.RED);
		}
	}

}
