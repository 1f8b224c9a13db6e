package gps;

import java.io.IOException;
import java.util.Vector;

/**
 * State of the GPS receiver, read from the NMEA 0183 sentences that the BluetoothConnection hands
 * on: GGA, RMC, VTG and GSV. Sentences with a wrong checksum are dropped.
 */
public class GPS {

	private BluetoothConnection bt;

	private boolean fix = false;
	private String time = "00:00:00";
	private double latitude;
	private double longitude;
	private float altitude;
	private float altitudeDifference;
	private float speedKnot;
	private float azimuth;

	private Satellite[] satellites = new Satellite[0];
	// The GSV cycle being read; published in satellites once its last sentence is read
	private Satellite[] satellitesCycle;

	public GPS(BluetoothConnection bt) {
		this.bt = bt;
		bt.setGPS(this);
	}

	/**
	 * Reads one sentence, such as "$GPGGA,...*47", from any talker.
	 */
	public synchronized void receive(String sentence) {
		int star = sentence.indexOf('*');
		if(!sentence.startsWith("$") || star < 0)
			return;
		// The text after "*" is trimmed and uppercased, so "*4a" matches the computed "4A".
		if(!checksum(sentence.substring(1, star)).equals(sentence.substring(star+1).trim().toUpperCase()))
			return;
		try {
			String[] f = split(sentence.substring(1, star));
			// The last three letters of the address, so "GPGGA" and "GNGGA" are both read as GGA.
			String type = f[0].substring(f[0].length()-3);
			if(type.equals("GGA")) {
				setTime(f[1]);
				// Field 6 is the fix quality; empty or 0 means no fix, and the position is then
				// kept.
				fix = toInt(f[6]) > 0;
				if(fix) {
					setPosition(f[2], f[3], f[4], f[5]);
					altitude = toFloat(f[9]);
					altitudeDifference = toFloat(f[11]);
				}
			}
			else if(type.equals("RMC")) {
				setTime(f[1]);
				// Status A is a valid fix; any other value clears it.
				fix = f[2].equals("A");
				if(fix) {
					setPosition(f[3], f[4], f[5], f[6]);
					speedKnot = toFloat(f[7]);
					azimuth = toFloat(f[8]);
				}
			}
			else if(type.equals("VTG")) {
				// An empty course keeps the last azimuth; an empty speed becomes 0.
				if(f[1].length() > 0)
					azimuth = toFloat(f[1]);
				speedKnot = toFloat(f[5]);
			}
			else if(type.equals("GSV")) {
				int number = toInt(f[2]);
				// Field 1 is the number of sentences, 2 this one, 3 the satellites in view, then
				// four fields a satellite from field 4; the third satellite of sentence 2 goes to
				// index (2-1)*4+2 = 6.
				if(number == 1)
					satellitesCycle = new Satellite[toInt(f[3])];
				// Sentences of a cycle whose first one was not read are ignored.
				if(satellitesCycle == null)
					return;
				for(int i=0; i<4 && 7+i*4 < f.length; i++) {
					int index = (number-1)*4 + i;
					// Satellites past the announced count are dropped; slots of a sentence not
					// read stay null.
					if(index < satellitesCycle.length) {
						Satellite satellite = new Satellite();
						satellite.prn = toInt(f[4+i*4]);
						satellite.elevation = toInt(f[5+i*4]);
						satellite.azimuth = toInt(f[6+i*4]);
						satellite.snr = toInt(f[7+i*4]);
						satellitesCycle[index] = satellite;
					}
				}
				if(number == toInt(f[1])) {
					satellites = satellitesCycle;
					satellitesCycle = null;
				}
			}
		} catch(RuntimeException e) {
			// A sentence with missing or unreadable fields changes nothing more
		}
	}

	/**
	 * Sends a sentence to the receiver, such as "PSRF103,03,00,00,01": the "$", the checksum and
	 * the line end are added.
	 */
	public void send(String sentence) throws IOException {
		// "PSRF103,03,00,00,01" goes out as "$PSRF103,03,00,00,01*27\r\n".
		bt.send("$" + sentence + "*" + checksum(sentence) + "\r\n");
	}

	//Called by the connection when the link closes
	synchronized void disconnected() {
		fix = false;
	}

	public synchronized boolean hasFix() {
		return fix;
	}

	public synchronized Coordinates getCoordinates() {
		return new Coordinates(latitude, longitude, altitude);
	}

	public synchronized String getTime() {
		return time;
	}

	//Geoid separation: height of the geoid above the WGS84 ellipsoid, in meters
	public synchronized float getAltitudeDifference() {
		return altitudeDifference;
	}

	//Course over ground, in degrees from the north, clockwise
	public synchronized float getAzimuth() {
		return azimuth;
	}

	public synchronized float getSpeedKnot() {
		return speedKnot;
	}

	public synchronized float getSpeedKmh() {
		return speedKnot * 1.852f;
	}

	public synchronized float getSpeedMph() {
		return speedKnot * 1.852f / 1.609344f;
	}

	public synchronized float getSpeedMS() {
		return speedKnot * 1.852f / 3.6f;
	}

	public synchronized Satellite[] getSatellitesInView() {
		return satellites;
	}

	public synchronized int getNumberOfSatellitesInView() {
		return satellites.length;
	}

	//XOR of the characters between "$" and "*", as two hexadecimal digits
	static String checksum(String s) {
		int sum = 0;
		for(int i=0; i<s.length(); i++)
			sum ^= s.charAt(i);
		String hex = Integer.toHexString(sum).toUpperCase();
		// Sums under 16 give one hex digit, padded: 10 gives "0A".
		return (hex.length() < 2) ? "0" + hex : hex;
	}

	private void setPosition(String lat, String ns, String lon, String ew) {
		latitude = toDegrees(lat, ns.equals("S"));
		longitude = toDegrees(lon, ew.equals("W"));
	}

	//"4657.0650" (degrees and minutes) to 46.95108
	private static double toDegrees(String s, boolean negative) {
		int point = s.indexOf('.');
		if(point < 0) point = s.length();
		// The two digits before the point are minutes: 46 + 57.0650/60 = 46.95108. A field with
		// fewer than two digits before the point throws, which receive catches.
		double degrees = Integer.parseInt(s.substring(0, point-2))
				+ Double.parseDouble(s.substring(point-2)) / 60;
		return negative ? -degrees : degrees;
	}

	//"123519.00" to "12:35:19"; an empty time field keeps the last one
	private void setTime(String s) {
		if(s.length() >= 6)
			time = s.substring(0, 2) + ":" + s.substring(2, 4) + ":" + s.substring(4, 6);
	}

	private static int toInt(String s) {
		return (s.length() == 0) ? 0 : Integer.parseInt(s);
	}

	private static float toFloat(String s) {
		return (s.length() == 0) ? 0 : Float.parseFloat(s);
	}

	private static String[] split(String s) {
		Vector fields = new Vector();
		int start = 0;
		int comma;
		while((comma = s.indexOf(',', start)) >= 0) {
			// Empty fields are kept, "A,,B" gives three, so every field keeps its position.
			fields.addElement(s.substring(start, comma));
			start = comma + 1;
		}
		fields.addElement(s.substring(start));
		String[] array = new String[fields.size()];
		fields.copyInto(array);
		return array;
	}
}
