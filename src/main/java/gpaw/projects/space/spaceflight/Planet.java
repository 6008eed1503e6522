/*
 * Reads one planet's orbital and physical parameters from a text reader, one value per line in a
 * fixed order. It converts angles from degrees to radians and distances to scene units by dividing
 * by 2000000, derives the rotation axis, Hill sphere, angular speeds and a 1970 mean anomaly, then
 * reads each satellite's block from the same reader. loadPlanetObject must run afterwards, because
 * it uses the name, radius, flags and satellites set during loading. It builds the jPCT meshes,
 * textures and any rings, city lights and atmosphere, adds them to the world, sets the start
 * position and trajectory, and builds the satellite objects.
 */
package gpaw.projects.space.spaceflight;

import android.content.Context;

import com.threed.jpct.Loader;
import com.threed.jpct.Object3D;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;
import com.threed.jpct.util.BitmapHelper;
import com.threed.jpct.util.MemoryHelper;

import java.io.BufferedReader;
import java.io.IOException;

public class Planet extends CelestialBody {


    // ****************************************************
    // variables
    // ****************************************************

    public int nsatellites;
    /**
     * Sized by nsatellites and filled by loadPlanetData; it stays null until that method has run.
     */
    public CelestialBody satellites[];
    


    // ****************************************************
    // constructor
    // ****************************************************

    public Planet() {
        // Tags the body with the planet type constant from Constants.
        objectType = Constants.OBJ_PLANET;
    }


    // ****************************************************
    // set up planet
    // ****************************************************

    public void loadPlanetData(BufferedReader buffreader, CelestialBody parent) {
        // Every read line must parse as the expected type; an IOException is only printed, which
        // leaves the fields read so far set and the rest unchanged.
        try {
            // retreive data from file
            name = new String(buffreader.readLine());
            // The cleaned name is reused as a drawable resource name and as a texture key.
            nameWithReplacedCharacters = name.replace(" ", "_").replace("-", "_").replace("'", ""); // 50 Quaoar -> 50_Quaoar
            // A name starting with digits 1 through 9 gets an "n" prefix, so the resource and key
            // names start with a letter.
            if (// 50_Quaoar -> n50_Quaoar
                    nameWithReplacedCharacters.startsWith("1") || nameWithReplacedCharacters.startsWith("2")
                            || nameWithReplacedCharacters.startsWith("3") || nameWithReplacedCharacters.startsWith("4")
                            || nameWithReplacedCharacters.startsWith("5") || nameWithReplacedCharacters.startsWith("6")
                            || nameWithReplacedCharacters.startsWith("7") || nameWithReplacedCharacters.startsWith("8")
                            || nameWithReplacedCharacters.startsWith("9")) {
                nameWithReplacedCharacters = "n" + nameWithReplacedCharacters;
            }
            // The colour is one packed decimal integer with red in the lowest byte. Example:
            // 1193046 gives r = 86, g = 4660 % 256 = 52 and b = 18; alpha is always 255.
            int rgba = Integer.valueOf(buffreader.readLine());
            int r = rgba % 256;
            int g = (rgba / 256) % 256;
            int b = (rgba / 65536);
            color.setTo(r, g, b, 255);
            inclination = Double.valueOf(buffreader.readLine()) * Math.PI / 180;
            // The tilt is stored relative to the orbit: a file tilt of 23.44° with 0° inclination
            // gives about 0.409 rad.
            axialTilt = Double.valueOf(buffreader.readLine()) * Math.PI / 180 - inclination;
            // The file's orientation angle is shifted by a quarter turn before it is used to
            // rotate the axis.
            axialTiltOrientation = (Double.valueOf(buffreader.readLine()) * Math.PI / 180 + 0.5 * Math.PI);
            meanAnomaly = Double.valueOf(buffreader.readLine()) * Math.PI / 180;
            longAscendingNode = Double.valueOf(buffreader.readLine()) * Math.PI / 180;
            argPeriapsis = Double.valueOf(buffreader.readLine()) * Math.PI / 180;
            rotationPeriod = Double.valueOf(buffreader.readLine());
            translationPeriod = Double.valueOf(buffreader.readLine());
            // Distances are scaled into scene units, so 149600000 becomes 74.8.
            semimajorAxis = Double.valueOf(buffreader.readLine()) * 1 / 2000000;
            eccentricity = Double.valueOf(buffreader.readLine());
            mass = Double.valueOf(buffreader.readLine());
            radius = Double.valueOf(buffreader.readLine());
            albedo = Double.valueOf(buffreader.readLine());
            // Gravity uses the unscaled radius, so this step must stay before the radius is scaled
            // on the next line.
            surfaceGravity = Constants.G * mass / Math.pow(radius, 2);
            radius *= 1.0 / 2000000;
            surfaceTemperature = Double.valueOf(buffreader.readLine());
            atmosphericPressure = Double.valueOf(buffreader.readLine());
            // The ring radius line exists in the data only when this line reads "true" (case
            // ignored); otherwise the next line is the satellite count.
            hasRings = Boolean.valueOf(buffreader.readLine());
            if (hasRings) {
                ringRadius = Double.valueOf(buffreader.readLine()) * 1 / 2000000;
            }
            nsatellites = Integer.valueOf(buffreader.readLine());
            // calculate and rotate rotation axis because of axial tilt
            rotationAxis = new SimpleVector(Math.sin(axialTilt), Math.cos(axialTilt), 0);
            rotationAxis.rotateY((float) (-axialTiltOrientation));
            parentObject = parent;
            // parentObject is assigned first because it is passed to the Hill sphere calculation.
            hillSphereRadius = Utils.calculateRealHillSphere(parentObject, this);
            // set omega
            setRotationW(rotationPeriod);
            setTranslationW(translationPeriod);
            // The sines and cosines of the node and inclination are cached here, so later code
            // need not recompute them from the angles.
            cosAscendingNode = Math.cos(longAscendingNode);
            sinAscendingNode = Math.sin(longAscendingNode);
            cosInclination = Math.cos(inclination);
            sinInclination = Math.sin(inclination);
            // calculate mean anomaly at epoch 1970
            meanAnomaly1970 = meanAnomaly - (translation_w * 30 * Constants.Earth_Year * 24 * 3600 * 1000);
            // retreive satellites
            satellites = new CelestialBody[nsatellites];
            // Each satellite reads its own block straight after the planet's fields, so the data
            // must list a planet's satellites immediately after it. objectIndex records each
            // satellite's position in the array.
            for (int m = 0; m < nsatellites; ++m) {
                satellites[m] = new CelestialBody();
                satellites[m].objectIndex = m;
                satellites[m].loadSatelliteData(buffreader, this);
            }
        } catch (IOException ioexception) {
            System.out.println(ioexception.getMessage());
        }
    }


    // ****************************************************
    // create object
    // ****************************************************

    public void loadPlanetObject(Context context, World world) {
        System.out.println("Loading planet " + name);
        // ****************************************************
        // Load object
        // ****************************************************
        if (name.equals("Haumea")) {
            object = new Object3D(ProgramManager.objectHaumea);
        } else {
            object = new Object3D(ProgramManager.objectSphere);
        }
        object.scale((float) radius);
        // ****************************************************
        // Set texture
        // ****************************************************

        if (name.equals("Earth_HD")) {
            ////////////////////////////////////////////////
            // retrieve load earth hd
            ////////////////////////////////////////////////
            int rID = context.getResources().getIdentifier("gpaw.projects.space.spaceflight:drawable/earth", null, null);
            texture = new Texture(BitmapHelper.convert(context.getResources().getDrawable(rID)));
            TextureManager.getInstance().addTexture("textureEarth", texture);
            object.setTexture("textureEarth");
        } else if (name.equals("Earth")) {
            object.setTexture("textureEarth");
        } else {
            ////////////////////////////////////////////////
            // retrieve and load texture
            ////////////////////////////////////////////////
            int rID = context.getResources().getIdentifier("gpaw.projects.space.spaceflight:drawable/" + nameWithReplacedCharacters.toLowerCase(), null, null);
            texture = new Texture(BitmapHelper.convert(context.getResources().getDrawable(rID)));
            TextureManager.getInstance().addTexture("texture" + nameWithReplacedCharacters, texture);
            // preWarm uploads the registered textures to the shared frame buffer.
            TextureManager.getInstance().preWarm(ProgramManager.fb);
            object.setTexture("texture" + nameWithReplacedCharacters);
        }


        // set self illumination for most massive objects
        if (mass > 2.46818E28) {
            double selfIllumination = Math.min(surfaceTemperature / 4000, 1); // surface temperature
            object.setAdditionalColor(new RGBColor((int) (selfIllumination * 255), 0, 0));
            object.setLighting(Object3D.LIGHTING_NO_LIGHTS);
        }


        // ****************************************************
        // build and add object
        // ****************************************************
        object.strip();
        object.setCollisionMode(Object3D.COLLISION_CHECK_NONE);
        object.setTransparency(-1);
        object.build();
        if (hasRings) {
            ////////////////////////////////////////////////
            // retrieve and load rings
            ////////////////////////////////////////////////
            int rID;
            // On low memory the "_rings_ld" variant of the ring drawable is loaded instead.
            if (!ProgramManager.lowMemory) {
                rID = context.getResources().getIdentifier("gpaw.projects.space.spaceflight:drawable/" + nameWithReplacedCharacters.toLowerCase() + "_rings", null, null);
            } else {
                rID = context.getResources().getIdentifier("gpaw.projects.space.spaceflight:drawable/" + nameWithReplacedCharacters.toLowerCase() + "_rings_ld", null, null);
            }
            // The true flag makes jPCT read the bitmap's alpha channel, so the ring gaps can be
            // transparent.
            textureRings = new Texture(BitmapHelper.convert(context.getResources().getDrawable(rID)), true);
            TextureManager.getInstance().addTexture("texture" + nameWithReplacedCharacters + "Rings", textureRings);
            TextureManager.getInstance().preWarm(ProgramManager.fb);
            // create rings object
            rings = new Object3D(ProgramManager.objectPlane);
            rings.scale((float) ringRadius);
            rings.setTexture("texture" + nameWithReplacedCharacters + "Rings");
            rings.setTransparency(255);
            rings.setAdditionalColor(new RGBColor(255, 255, 255));
            rings.setCollisionMode(Object3D.COLLISION_CHECK_NONE);
            rings.setLighting(Object3D.LIGHTING_ALL_ENABLED);
            rings.setCulling(false);

            rings.strip();
            rings.build();
            world.addObject(rings);
        }
        // city lights of earth
        if (name.equals("Earth") || name.equals("Earth_HD")) {
            cityLights = new Object3D(ProgramManager.objectSphere);
            cityLights.setScale((float) (radius));
            cityLights.setTexture("earth_lights");
            cityLights.setTransparency(255);
            cityLights.setAdditionalColor(new RGBColor(255, 255, 200));
            cityLights.setCollisionMode(Object3D.COLLISION_CHECK_NONE);
            cityLights.setLighting(Object3D.LIGHTING_NO_LIGHTS);
            cityLights.strip();
            cityLights.build();
            hasCityLights = true;
            world.addObject(cityLights);
        } else {
            hasCityLights = false;
        }
        // atmosphere
        if (atmosphericPressure > 0.01 || atmosphericPressure < 0) { // noticeable pressure, or negative for an unknown pressure
            // The atmosphere is a plane 1.08 times the radius, tinted with the planet colour and
            // turned a quarter turn about X.
            atmosphere = new Object3D(ProgramManager.objectPlane);
            atmosphere.setScale((float) (1.08 * radius));
            atmosphere.setTexture("atmosphere");
            atmosphere.setTransparency(255);
            atmosphere.setAdditionalColor(color);
            atmosphere.setCollisionMode(Object3D.COLLISION_CHECK_NONE);
            atmosphere.setLighting(Object3D.LIGHTING_NO_LIGHTS);
            atmosphere.setCulling(false);
            atmosphere.strip();
            atmosphere.build();
            atmosphere.rotateX((float) (0.5 * Math.PI));
            hasAtmosphere = true;
            world.addObject(atmosphere);
        } else {
            hasAtmosphere = false;
        }
        // after all parameters are set: initialize the object position
        initPosition(ProgramManager.time);
        // add planet object
        world.addObject(object);

        // create trajectory for planet
        trajectory = new Trajectory();
        // set color of trajectory depending on the inclination of the orbit
        if (inclination < Constants.MinDwarfPlanetInclination) {
            trajectory.init(this, parentObject, new RGBColor(150, 255, 255), 90);
        } else {
            trajectory.init(this, parentObject, new RGBColor(100, 150, 150), 90);
        }
        trajectory.loadToWorld(world);

        // create satellite objects
        for (int n = 0; n < nsatellites; ++n) {
            satellites[n].loadSatelliteObject(context, world);
        }

        // After every mesh for this planet is built, jPCT's loader cache is cleared and memory
        // compacted.
        Loader.clearCache();
        MemoryHelper.compact();
    }


}
