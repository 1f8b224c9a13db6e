/*
 * Runs against BlueCove's emulator, with a GpsReceiver stack that plays an NMEA file and prints
 * what it sees. The tests run in name order, because test2 and test3 send through the link that
 * test1 leaves open. Standard output is captured in printed, so the tests can wait for messages
 * from the receiver side.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gps.BluetoothConnection;
import gps.GPS;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

/**
 * The Connect and GPS config jobs, against the GPS receiver stand-in in BlueCove's emulator.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BluetoothTest {

	private static TestGPS2 app;
	private static ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@BeforeClass
	public static void startServerAndApp() throws Exception {
		System.setProperty("bluecove.emulator.properties", "stubs/bluecove.emulator.properties");
		// An autoflush stream makes each printed line visible in printed at once for the waitFor
		// checks.
		System.setOut(new PrintStream(printed, true));
		EmulatorTestsHelper.startInProcessServer();
		// The phone's stack serves every thread but the stand-in's, which gets its own and the
		// first address, the one the emulator's settings name GPS
		EmulatorTestsHelper.useThreadLocalEmulator(null, "0B1000000009");
		// Threads without their own stack, including those the app starts, fall back to the
		// phone's stack.
		BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
		app = Phone.start();
	}

	@Test
	public void test1Connect() throws Exception {
		final ConnectForm form = (ConnectForm) Phone.field(app, "connectForm");
		final StringItem status = (StringItem) Phone.field(form, "statusItem");
		GPS gps = (GPS) Phone.field(TestGPS2.class, "gps");
		BluetoothConnection bt = (BluetoothConnection) Phone.field(TestGPS2.class, "bt");

		// At this point no receiver stack exists yet, so the search must end with "No device
		// found".
		app.menuItemChoosen(0);
		Phone.waitFor("the end of the search", () -> status.getText().equals("No device found"));

		// Only now is a second emulated stack started, fed from walk.nmea. The next search finds
		// exactly one device, named "GPS".
		EmulatorTestsHelper.runNewEmulatorStack(new GpsReceiver(GpsReceiver.read("stubs/walk.nmea")));
		app.menuItemChoosen(0);
		Phone.waitFor("the device list", () -> status.getText().equals("Choose your GPS"));
		ChoiceGroup devices = (ChoiceGroup) Phone.field(form, "fieldDevices");
		assertEquals(1, devices.size());
		assertEquals("GPS", devices.getString(0));

		// Calling commandAction with the form's own Connect command does what choosing Connect on
		// the device list does.
		form.commandAction((Command) Phone.field(form, "connect"), form);
		Phone.waitFor("a fix", () -> gps.hasFix());
		assertEquals("Connected to GPS", status.getText());
		// 0.001 degrees of tolerance, about 110 m of latitude.
		assertEquals(46.951, gps.getCoordinates().getLatitude(), 0.001);
		assertEquals(7.4387, gps.getCoordinates().getLongitude(), 0.001);
		assertTrue(bt.isLastDevice());

		// The asserts that follow expect the position and the link to be gone, and the receiver
		// side to print "Link closed".
		app.menuItemChoosen(8);
		assertFalse(gps.hasFix());
		assertFalse(bt.isConnected());
		Phone.waitFor("the stand-in to see the link close", () -> printed.toString().contains("Link closed"));

		// Uses the URL saved by the connection above, with no search.
		form.connectLastDevice();
		Phone.waitFor("a fix from the last device", () -> gps.hasFix());
	}

	@Test
	public void test2GpsConfigSendsTheRateSentence() throws Exception {
		ConfigurationForm form = (ConfigurationForm) Phone.field(app, "configurationForm");
		((ChoiceGroup) Phone.field(form, "fieldSentence")).setSelectedIndex(2, true);
		((TextField) Phone.field(form, "fieldPeriod")).setString("0");
		form.commandAction((Command) Phone.field(form, "send"), form);
		Phone.waitFor("the sentence at the stand-in",
				() -> printed.toString().contains("Received: $PSRF103,03,00,00,01*27"));
	}

	@Test
	public void test3GpsConfigRefusesAPeriodOutOfRange() throws Exception {
		ConfigurationForm form = (ConfigurationForm) Phone.field(app, "configurationForm");
		((TextField) Phone.field(form, "fieldPeriod")).setString("256");
		form.commandAction((Command) Phone.field(form, "send"), form);
		// The Sent alert of the test before may still be shown: wait for the warning itself
		Phone.waitFor("the Illegal number warning", () -> Phone.current(app) instanceof Alert
				&& "Illegal number".equals(((Alert) Phone.current(app)).getTitle()));
		// The refused period must never reach the receiver's output.
		assertFalse(printed.toString().contains(",256,"));
	}
}
