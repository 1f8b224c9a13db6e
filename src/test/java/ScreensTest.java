/*
 * Starts the app, takes its shared GPS and Options by reflection, and loads the sample walk as
 * trimmed, non-blank lines. Each test hands the GPS whole seconds of the walk, or a fix-losing
 * RMC, and then paints a screen. The Coordinates, Satellites and Distance screens paint into a
 * Recorder, and the text it keeps holds one drawn string per line. The Compass test calls paint
 * itself and checks the needle line and the colour. The tests share the app, and option changes
 * made in one test stay in force for the others.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gps.GPS;
import gps.utilities.Utilities;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Coordinates, Satellites, Distance and Compass screens, painted from the stand-in's sample
 * walk handed to the app's GPS.
 */
public class ScreensTest {

	private static TestGPS2 app;
	private static GPS gps;
	private static Options options;
	private static Vector walk;

	@BeforeClass
	public static void startApp() throws Exception {
		app = Phone.start();
		// gps is a static field of TestGPS2, so it is read from the class instead of the instance.
		gps = (GPS) Phone.field(TestGPS2.class, "gps");
		options = (Options) Phone.field(app, "options");
		walk = GpsReceiver.read("stubs/walk.nmea");
	}

	// Hands the GPS the seven sentences of one second of the walk, 0 to 9
	private static void epoch(int second) {
		// Second n holds the sentences at indexes 7n to 7n+6, so second 9 uses indexes 63 to 69.
		for (int i = second * 7; i < second * 7 + 7; i++)
			gps.receive((String) walk.elementAt(i));
	}

	private static void noFix() {
		gps.receive("$GPRMC,000001.00,V,,,,,,,121226,,,N*78");
	}

	private static String paint(Object canvas) throws Exception {
		Phone.Recorder recorder = new Phone.Recorder();
		// The canvas arrives as an Object, so paint is looked up on its concrete class and called
		// reflectively.
		canvas.getClass().getDeclaredMethod("paint", javax.microedition.lcdui.Graphics.class).invoke(canvas, recorder);
		return recorder.text.toString();
	}

	@Test
	public void coordinatesInTheFormatAndUnitsOfOptions() throws Exception {
		epoch(0);
		options.setCoordinatesFormat(Options.COORDINATES_FORMAT_CH1903);
		options.setMeters(Options.ALTITUDE_FORMAT_FEET);
		options.setSpeedFormat(Options.SPEED_KNOTS);
		app.menuItemChoosen(1);
		String text = paint(Phone.field(app, "coordinatesCanvas"));

		// Near Bern, CH1903 gives X just under 200000 and Y just over 600000.
		assertTrue(text, text.startsWith("Time: 10:15:00\nCH1903\nX: 1999"));
		assertTrue(text, text.contains("\nY: 600000."));
		// The expected feet value comes from the same conversion the screen uses, so it does not
		// depend on a rounding written by hand.
		assertTrue(text, text.contains("Altitude (feets): " + Utilities.metersToFeet(540.2f)));
		assertTrue(text, text.contains("Direction: 60.0\nSpeed (knot): 2.92"));

		// The canvas is repainted without reopening the menu, so it reads the options at paint
		// time.
		options.setCoordinatesFormat(Options.COORDINATES_FORMAT_DECIMAL_DEGREES);
		options.setSpeedFormat(Options.SPEED_MS);
		text = paint(Phone.field(app, "coordinatesCanvas"));
		assertTrue(text, text.contains("Latitude: 46.95108\nLongitude: 7.43864\n"));
		// 2.92 knots × 0.5144 is about 1.50 m/s, the same speed in the new unit.
		assertTrue(text, text.contains("Speed (m/s): 1.50"));
	}

	@Test
	public void satellitesOfTheSample() throws Exception {
		epoch(0);
		app.menuItemChoosen(2);
		String text = paint(Phone.field(app, "satelliteCanvas"));
		// The table is drawn one value at a time, row after row: PRN 3, elevation 67, azimuth 48,
		// SNR 44.
		assertTrue(text, text.contains("PRN  Elevation  Azimuth  SNR\n3\n67\n48\n44\n6\n41\n286\n40\n"));
		assertTrue(text, text.endsWith("22\n73\n130\n45\n25\n8\n264\n0\n"));
	}

	@Test
	public void distanceFromTheOriginOrNoFix() throws Exception {
		final DistanceCanvas canvas = (DistanceCanvas) Phone.field(app, "distanceCanvas");
		Command set = (Command) Phone.field(canvas, "set");
		app.menuItemChoosen(5);
		noFix();
		// With no fix, setting the origin raises a No fix alert on the display later.
		canvas.commandAction(set, canvas);
		Phone.waitFor("the No fix alert", () -> Phone.current(app) instanceof Alert);
		assertEquals("No fix", ((Alert) Phone.current(app)).getTitle());

		epoch(0);
		// Takes the origin at second 0 and then moves the position on to second 9.
		canvas.commandAction(set, canvas);
		epoch(9);
		// By hand: 0.0036' north is 6.67 m and 0.0092' east 11.64 m, 13.42 m in all, cut to 13.41
		assertEquals("Distance from origin :\n13.41 meters\n", paint(canvas));
	}

	@Test
	public void compassNeedleAlongTheCourse() throws Exception {
		epoch(0);
		app.menuItemChoosen(4);
		// The compass shows on the display later, so the test waits for it.
		Phone.waitFor("the compass", () -> Phone.current(app) instanceof Compass);
		Compass compass = (Compass) Phone.current(app);
		Phone.Recorder recorder = new Phone.Recorder();
		compass.paint(recorder);
		assertTrue(recorder.text.toString(), recorder.text.toString().contains("Heading: 60.0"));
		int[] line = recorder.line;
		// Screen y grows downward, so atan2(dx, -dy) measures the needle clockwise from straight
		// up. A 60° course should give 60°, within 2.
		assertEquals(60, Math.toDegrees(Math.atan2(line[2] - line[0], line[1] - line[3])), 2);
		assertEquals(0, recorder.color);

		noFix();
		compass.paint(recorder);
		// After the fix is lost, the last colour set becomes 0xe60000 instead of 0.
		assertEquals(0xe60000, recorder.color);
	}
}
