/*
 * Starts the app in the emulator once for the class, then drives OptionsForm directly by calling
 * commandAction with command fields read by reflection. The first test saves settings and reads
 * them back through a fresh Options, then checks that a save with an empty delay is refused. The
 * second test walks the chooser's lists by selecting entries as labelled until the path item
 * changes.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Options job: settings saved through SaveLoad and read back, and the records file chosen
 * with FileChooser among the phone's files.
 */
public class OptionsTest {

	/**
	 * These are static and set once, so both tests share one running app and its stored settings.
	 */
	private static TestGPS2 app;
	private static OptionsForm form;

	@BeforeClass
	public static void startApp() throws Exception {
		app = Phone.start();
		form = (OptionsForm) Phone.field(app, "optionsForm");
	}

	private static Object field(String name) throws Exception {
		return Phone.field(form, name);
	}

	@Test
	public void savedSettingsAreReadBackAndAnEmptyDelayIsRefused() throws Exception {
		// Shows the options form through menu index 7 before its fields are edited.
		app.menuItemChoosen(7);
		((ChoiceGroup) field("fieldMeters")).setSelectedIndex(1, true);
		((ChoiceGroup) field("fieldConnectLast")).setSelectedIndex(1, true);
		((ChoiceGroup) field("fieldCoordinatesFormat")).setSelectedIndex(9, true);
		((ChoiceGroup) field("fieldSpeedFormat")).setSelectedIndex(3, true);
		((TextField) field("fieldTrackerDelay")).setString("12");
		((StringItem) field("fieldFilepath")).setText("/c/walk.txt");
		form.commandAction((Command) field("save"), form);

		// A new Options reads the stored values, so these asserts check what was saved and not the
		// form's own fields.
		Options read = new Options();
		assertEquals(1, read.getMeters());
		assertEquals(1, read.getConnectLast());
		assertEquals(9, read.getCoordinatesFormat());
		assertEquals(3, read.getSpeedFormat());
		assertEquals(12, read.getTrackerDelay());
		assertEquals("/c/walk.txt", read.getFilepath());

		((TextField) field("fieldTrackerDelay")).setString("");
		// An empty delay does not parse as a number. The alert appears on the display later, so
		// the test polls for it.
		form.commandAction((Command) field("save"), form);
		Phone.waitFor("the alert", () -> Phone.current(app) instanceof Alert);
		assertEquals("Illegal number", ((Alert) Phone.current(app)).getTitle());
		// The refused save leaves the stored delay at 12.
		assertEquals(12, new Options().getTrackerDelay());
	}

	// Picks the entry of the chooser's list once it shows it, and gives the list time to change
	private static void pick(final String entry) throws Exception {
		// Polls until the display shows a List that holds the entry, then selects it as the select
		// key would, through the list's private listener.
		Phone.waitFor(entry, () -> {
			if (!(Phone.current(app) instanceof List))
				return false;
			List list = (List) Phone.current(app);
			for (int i = 0; i < list.size(); i++) {
				if (list.getString(i).equals(entry)) {
					list.setSelectedIndex(i, true);
					((CommandListener) Phone.field(list, "listener")).commandAction(List.SELECT_COMMAND, list);
					return true;
				}
			}
			return false;
		});
		// Gives the chooser time to replace the list, so that the next pick cannot match an entry
		// of the old one.
		Thread.sleep(500);
	}

	@Test
	public void recordsFileChosenAmongThePhonesFiles() throws Exception {
		// The emulator's file root lies under ~/.microemulator/filesystem, so this file shows on
		// the phone as /c/tracks/day1.txt.
		File folder = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/tracks");
		folder.mkdirs();
		new File(folder, "day1.txt").createNewFile();
		app.menuItemChoosen(7);
		final StringItem path = (StringItem) field("fieldFilepath");
		// Resets the text so that a path left by an earlier run cannot satisfy the wait below.
		path.setText("No file");

		form.commandAction((Command) field("browse"), path);
		pick("r c/");
		pick("d tracks/");
		pick("f day1.txt");
		Phone.waitFor("the path", () -> path.getText().equals("/c/tracks/day1.txt"));

		form.commandAction((Command) field("browse"), path);
		// Going up twice from the chosen file's folder reaches the list that holds the no-file
		// entry, which sets the text back to No file.
		pick("d ..");
		pick("d ..");
		pick("- NULL (no file)");
		Phone.waitFor("no file", () -> path.getText().equals("No file"));
	}
}
