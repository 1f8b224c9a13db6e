/*
 * Starts the app and gives its GPS the first second of the walk, so that it has a fix before
 * tracking begins. The first test drives TrackerForm's commands, watches the tracker's private
 * coordinates Vector grow, and then checks the file it saves under the emulator's file root. The
 * second test saves with the default path and expects an error alert.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import gps.GPS;
import gps.tracker.Tracker;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Tracker job: points recorded from the sample walk, then saved to a file of the phone.
 */
public class TrackerTest {

	private static TestGPS2 app;
	private static GPS gps;
	private static Options options;
	private static TrackerForm form;

	@BeforeClass
	public static void startApp() throws Exception {
		app = Phone.start();
		gps = (GPS) Phone.field(TestGPS2.class, "gps");
		options = (Options) Phone.field(app, "options");
		form = (TrackerForm) Phone.field(app, "trackerForm");
		Vector walk = GpsReceiver.read("stubs/walk.nmea");
		// No more sentences follow, so every recorded point has the same position and the time
		// 10:15:00.
		for (int i = 0; i < 7; i++)
			gps.receive((String) walk.elementAt(i));
	}

	private static void command(String name) throws Exception {
		form.commandAction((Command) Phone.field(form, name), form);
	}

	private static String alertTitle() throws Exception {
		// A Saving... alert comes first, so the wait skips it until the result alert shows.
		Phone.waitFor("an alert", () -> Phone.current(app) instanceof Alert
				&& !((Alert) Phone.current(app)).getTitle().equals("Saving..."));
		return ((Alert) Phone.current(app)).getTitle();
	}

	@Test
	public void recordPauseResumeAndSave() throws Exception {
		// Deleting the file first means the checks below read only what this run wrote.
		File file = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/walk.txt");
		file.delete();
		options.setFilepath("/c/walk.txt");
		options.setTrackerDelay(1);
		app.menuItemChoosen(3);
		command("start");
		// This is the tracker's live Vector, so its size grows while the tracker records in the
		// background.
		final Vector points = (Vector) Phone.field(Phone.field(form, "tracker"), "coordinates");
		Phone.waitFor("two points", () -> points.size() >= 2);

		command("pause");
		Tracker tracker = (Tracker) Phone.field(form, "tracker");
		assertTrue(tracker.isPaused());
		// Lets a point being added at the moment of pausing land before the count is taken. The
		// count must then stay the same for 1.5 s.
		Thread.sleep(100);
		int paused = points.size();
		Thread.sleep(1500);
		assertEquals(paused, points.size());
		command("resume");
		Phone.waitFor("a point after Resume", () -> points.size() > paused);

		command("save");
		assertEquals("save", alertTitle());
		String saved = new String(Files.readAllBytes(file.toPath()));
		// Each line is the point number, the time, the latitude and longitude in degrees, minutes
		// and seconds, and the altitude, separated by semicolons.
		assertTrue(saved, saved.startsWith("1;10:15:00;46\u00b057'3.89\"N;7\u00b026'19.1\"E;540.2\n2;10:15:00;"));
		// One line per recorded point.
		assertEquals(points.size(), saved.split("\n").length);
	}

	@Test
	public void saveWithNoFileFails() throws Exception {
		options.setFilepath(options.getFilepathDefault());
		app.menuItemChoosen(3);
		command("start");
		command("save");
		assertEquals("Error when saving", alertTitle());
		// Stops the tracker started above so that it does not keep recording after the test.
		command("stop");
	}
}
