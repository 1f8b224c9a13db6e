import static org.junit.Assert.assertEquals;

import gps.utilities.Utilities;

import org.junit.Test;

/**
 * The coordinate formats of Options against the reference points of proj4j; index 0 is what the
 * system names Y, index 1 what it names X.
 */
public class UtilitiesTest {

	private static void assertDatum(double y, double x, double[] coords, double delta) {
		// The tolerance is in the system's own units: 0.5 m for projected systems, 0.001 degree
		// for NTF.
		assertEquals(y, coords[0], delta);
		assertEquals(x, coords[1], delta);
	}

	@Test
	public void nationalSystemsAtTheirReferencePoints() {
		// CH1903 at Bern: Y is the easting
		assertDatum(600000.6, 199999.7, Utilities.toDatum(46.95108, 7.43864, 550, 2), 0.5);
		// Lambert II etendu and Lambert 93 at Paris: X is the easting
		assertDatum(2428695.9, 601152.3, Utilities.toDatum(48.8566, 2.3522, 35, 6), 0.5);
		// Lambert 93 is format 9 and is checked at the same Paris point as Lambert II etendu
		// (format 6).
		assertDatum(6862035.3, 652469.0, Utilities.toDatum(48.8566, 2.3522, 35, 9), 0.5);
		// Lambert 72 at Brussels
		assertDatum(171100.2, 148799.2, Utilities.toDatum(50.8503, 4.3517, 60, 11), 0.5);
		// NTF is geographic: latitude as Y, longitude as X
		assertDatum(48.857, 2.353, Utilities.toDatum(48.8566, 2.3522, 35, 3), 0.001);
	}

	@Test
	public void degreesMinutesSecondsInEachHemisphere() {
		// 0.95108 degrees is 57.0648', and 0.0648' is 3.89". The second argument 0 gives N or S, 1
		// gives E or W. 19.104" shows as 19.1.
		assertEquals("46\u00b057'3.89\"N", Utilities.degreesToDegreesMinSec(46.95108, 0));
		assertEquals("33\u00b051'7.42\"S", Utilities.degreesToDegreesMinSec(-33.85206, 0));
		assertEquals("7\u00b026'19.1\"E", Utilities.degreesToDegreesMinSec(7.43864, 1));
		assertEquals("151\u00b012'34.06\"W", Utilities.degreesToDegreesMinSec(-151.20946, 1));
	}
}
