package gps;

/**
 * One position: latitude and longitude in decimal degrees (south and west negative), altitude
 * above sea level in meters.
 */
public class Coordinates {

	private double latitude;
	private double longitude;
	private float altitude;

	public Coordinates(double latitude, double longitude, float altitude) {
		// Values are set only here; GPS builds a new one for every call of getCoordinates.
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getAltitude() {
		return altitude;
	}
}
