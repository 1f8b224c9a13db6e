package gps.utilities;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

/**
 * Conversions of WGS84 positions: degrees minutes seconds, the national coordinate systems of
 * Options (handed to proj4j by EPSG code), feet, and distances.
 */
public class Utilities {

	/**
	 * EPSG code of each coordinates format of Options, from 2 CH1903 to 11 Lambert 72.
	 */
	private static final int[] EPSG = { 0, 0, 21781, 4275, 27561, 27562, 27572, 27563, 27564,
		2154, 4313, 31370 };

	private static final int EARTH_RADIUS = 6371000;

	private static final CRSFactory crsFactory = new CRSFactory();
	private static final CoordinateTransformFactory transformFactory = new CoordinateTransformFactory();
	/**
	 * EPSG:4326 is WGS84 in degrees of latitude and longitude.
	 */
	private static final CoordinateReferenceSystem wgs84 = crsFactory.createFromName("EPSG:4326");

	/**
	 * 46.95108 as a latitude (which 0) gives 46°57'3.89"N; which 1 is a longitude (E or W).
	 */
	public static String degreesToDegreesMinSec(double degrees, int which) {
		String hemisphere;
		if(which == 0)
			hemisphere = (degrees < 0) ? "S" : "N";
		else
			hemisphere = (degrees < 0) ? "W" : "E";
		degrees = Math.abs(degrees);
		int deg = (int) degrees;
		// The sign is taken off first and shown only as the hemisphere.
		int min = (int) ((degrees - deg) * 60);
		// Seconds rounded to hundredths: 0.95108*60 = 57.0648 gives 57', and 0.0648*60 = 3.888
		// gives 3.89.
		double sec = Math.floor(((degrees - deg) * 60 - min) * 6000 + 0.5) / 100;
		return deg + "\u00b0" + min + "'" + sec + "\"" + hemisphere;
	}

	/**
	 * Converts a WGS84 position to the coordinates format of Options (2 to 11). Index 0 is what
	 * that system names Y and index 1 what it names X: in CH1903 Y is the easting; in the Lambert
	 * systems X is the easting; NTF and BD 72 give the latitude as Y and the longitude as X.
	 */
	public static double[] toDatum(double latitude, double longitude, double altitude, int format) {
		// format picks the EPSG code by index, 2 to 11.
		CoordinateReferenceSystem crs = crsFactory.createFromName("EPSG:" + EPSG[format]);
		ProjCoordinate out = new ProjCoordinate();
		transformFactory.createTransform(wgs84, crs).transform(
				new ProjCoordinate(longitude, latitude, altitude), out);
		if(format == 2)
			return new double[] { out.x, out.y };
		return new double[] { out.y, out.x };
	}

	public static float metersToFeet(float meters) {
		// One foot is exactly 0.3048 m: 100 m gives about 328.08 ft.
		return meters / 0.3048f;
	}

	/**
	 * Great-circle distance in meters between two points in decimal degrees (haversine formula).
	 */
	public static double distanceBetween(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat/2) * Math.sin(dLat/2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon/2) * Math.sin(dLon/2);
		return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
	}
}
