/*
 * Feeds NMEA sentences to a GPS through receive and checks what its getters report: the fix state,
 * the time, signed coordinates, the altitude, the speed in each unit, and the satellites gathered
 * from GSV sentences.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gps.BluetoothConnection;
import gps.GPS;
import gps.Satellite;

import org.junit.Test;

public class NmeaTest {

	/**
	 * JUnit builds a new NmeaTest for each test method, so every test starts from a GPS with no
	 * fix.
	 */
	private GPS gps = new GPS(new BluetoothConnection());

	@Test
	public void fixSouthWestAndLossOfFix() {
		assertFalse(gps.hasFix());
		// S and W make both coordinates negative, and ddmm.mmmm becomes degrees: 3351.1234 gives
		// 33 + 51.1234/60, about 33.85206, so -33.85206.
		gps.receive("$GPGGA,235959.00,3351.1234,S,15112.5678,W,1,05,1.2,12.5,M,-20.1,M,,*76");
		assertTrue(gps.hasFix());
		assertEquals("23:59:59", gps.getTime());
		assertEquals(-(33 + 51.1234 / 60), gps.getCoordinates().getLatitude(), 1e-9);
		assertEquals(-(151 + 12.5678 / 60), gps.getCoordinates().getLongitude(), 1e-9);
		assertEquals(12.5f, gps.getCoordinates().getAltitude(), 0);
		assertEquals(-20.1f, gps.getAltitudeDifference(), 0);

		// An RMC sentence with status V clears the fix but still updates the time.
		gps.receive("$GPRMC,000001.00,V,,,,,,,121226,,,N*78");
		assertFalse(gps.hasFix());
		assertEquals("00:00:01", gps.getTime());
		// Restores the fix so that the next sentence shows a GGA with fix quality 0 also clears
		// it.
		gps.receive("$GPGGA,235959.00,3351.1234,S,15112.5678,W,1,05,1.2,12.5,M,-20.1,M,,*76");
		gps.receive("$GPGGA,000002.00,,,,,0,00,,,M,,M,,*4A");
		assertFalse(gps.hasFix());
	}

	@Test
	public void wrongChecksumIsDropped() {
		// Same sentence as in the first test, but with checksum 77 instead of 76.
		gps.receive("$GPGGA,235959.00,3351.1234,S,15112.5678,W,1,05,1.2,12.5,M,-20.1,M,,*77");
		assertFalse(gps.hasFix());
	}

	@Test
	public void speedInEachUnit() {
		gps.receive("$GPVTG,270.0,T,,M,10.00,N,18.52,K,A*07");
		assertEquals(270f, gps.getAzimuth(), 0);
		assertEquals(10f, gps.getSpeedKnot(), 1e-4);
		assertEquals(18.52f, gps.getSpeedKmh(), 1e-4);
		// The mph value is 10 knots × 1.15078, and the m/s value is 18.52 / 3.6, about 5.144.
		assertEquals(11.508f, gps.getSpeedMph(), 1e-3);
		assertEquals(5.144f, gps.getSpeedMS(), 1e-3);
	}

	@Test
	public void satellitesAcrossGsvSentences() {
		gps.receive("$GPGSV,2,1,06,01,10,020,30,02,20,040,31,03,30,060,32,04,40,080,33*74");
		// The cycle is shown only once its last sentence is read
		assertEquals(0, gps.getNumberOfSatellitesInView());
		gps.receive("$GPGSV,2,2,06,05,50,100,,06,60,120,35*7B");
		assertEquals(6, gps.getNumberOfSatellitesInView());
		Satellite[] satellites = gps.getSatellitesInView();
		assertEquals(4, satellites[3].getPRN());
		assertEquals(40, satellites[3].getElevation());
		assertEquals(80, satellites[3].getAzimuth());
		assertEquals(33, satellites[3].getSNR());
		// The fifth satellite has an empty SNR field, which reads as 0.
		assertEquals(0, satellites[4].getSNR());
		assertEquals(6, satellites[5].getPRN());
	}
}
