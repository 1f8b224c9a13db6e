package gps;

/**
 * One satellite in view, as a GSV sentence gives it. GPS fills the fields.
 */
public class Satellite {

	/**
	 * Set only by GPS; an empty GSV field leaves 0.
	 */
	int prn;
	int elevation;
	int azimuth;
	int snr;

	public Satellite() {
	}

	public int getPRN() {
		return prn;
	}

	public int getElevation() {
		return elevation;
	}

	public int getAzimuth() {
		return azimuth;
	}

	public int getSNR() {
		return snr;
	}
}
