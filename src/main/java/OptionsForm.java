/*
 * Lets the user edit the settings held by Options and pushes saved changes to the running Tracker.
 * The constructor builds the choice lists in the order of the Options constants, because a
 * selected index is stored directly as the setting's value. show() fills the fields from Options
 * and displays the form. Save checks the delay, copies the fields into Options and Tracker,
 * persists them and returns to nextDisplayable. Browse starts a FileChooser on its own thread and
 * writes its result into the file path field.
 */
import gps.tracker.Tracker;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class OptionsForm extends Form implements CommandListener, ItemCommandListener, Runnable {

	private Options options;
	
	/**
	 * Copies of the values read in the constructor and rewritten on Save; show() reads Options
	 * directly rather than these.
	 */
	private int meters = 0;
	private int coordinatesFormat = 0;
	private int connectLast = 0;
	private int trackerDelay = 0;
	private int speedFormat = 0;
	
	private String filepath = new String();
	
	private Command cancel;
	private Command cDefault;
	private Command save;
	private Command browse;

	private TestGPS2 testGPS2;
	private Displayable nextDisplayable;
	
	private ChoiceGroup fieldMeters;
	private ChoiceGroup fieldConnectLast;
	private ChoiceGroup fieldCoordinatesFormat;
	private ChoiceGroup fieldSpeedFormat;
	private TextField fieldTrackerDelay;
	private StringItem fieldFilepath;
	
	private Tracker tracker;
	
	/**
	 * Builds the fields with no selection or text; show() must fill them from options before the
	 * form is displayed.
	 */
	public OptionsForm(TestGPS2 testGPS2, Displayable nextDisplayable, Options options, Tracker tracker) {
		super("Options");
		this.testGPS2 = testGPS2;
		this.nextDisplayable = nextDisplayable;
		this.options = options;
		this.tracker = tracker;
		
		//Commands
		this.setCommandListener(this);
		
		meters = options.getMeters();
		coordinatesFormat = options.getCoordinatesFormat();
		connectLast = options.getConnectLast();
		trackerDelay = options.getTrackerDelay();
		speedFormat = options.getSpeedFormat();
		filepath = options.getFilepath();

		// Save has priority 0, then Cancel and Default; in MIDP a lower number is a higher
		// priority.
		cancel = new Command("Cancel", Command.ITEM, 1);
		this.addCommand(cancel);
		cDefault = new Command("Default", Command.ITEM, 2);
		this.addCommand(cDefault);
		save = new Command("Save", Command.ITEM, 0);
		this.addCommand(save);

		//Asking for alt,dist. units
		fieldMeters = new ChoiceGroup("Altitude units", Choice.EXCLUSIVE);
		// Entry order must match the option constants, since the selected index is saved as the
		// value: meters is 0, feet is 1.
		fieldMeters.append("meters", null);
		fieldMeters.append("feet", null);
		this.append(fieldMeters);
		
		//Asking for auto connect with last bluetooth device
		fieldConnectLast = new ChoiceGroup("Auto connect with last device at start", Choice.EXCLUSIVE);
		// yes is index 0, AUTO_CONNECT_ENABLE; no is index 1, AUTO_CONNECT_DISABLE.
		fieldConnectLast.append("yes", null);
		fieldConnectLast.append("no", null);
		this.append(fieldConnectLast);
		
		//Asking for coordinates format
		fieldCoordinatesFormat = new ChoiceGroup("Format of coordinates", Choice.EXCLUSIVE);
		// Twelve entries, indexes 0 to 11, matching COORDINATES_FORMAT_DECIMAL_DEGREES through
		// COORDINATES_FORMAT_LAMBERT_72.
		fieldCoordinatesFormat.append("Decimal degrees", null);
		fieldCoordinatesFormat.append("Degrees minutes seconds", null);
		fieldCoordinatesFormat.append("CH1903", null);
        fieldCoordinatesFormat.append("NTF", null);
        fieldCoordinatesFormat.append("Lambert I", null);
        fieldCoordinatesFormat.append("Lambert II", null);
        fieldCoordinatesFormat.append("Lambert II étendu", null);
        fieldCoordinatesFormat.append("Lambert III", null);
        fieldCoordinatesFormat.append("Lambert IV", null);
        fieldCoordinatesFormat.append("Lambert 93", null);
        fieldCoordinatesFormat.append("BD 72", null);
        fieldCoordinatesFormat.append("Lambert 72", null);

		this.append(fieldCoordinatesFormat);
		
		//Asking for speed units
		fieldSpeedFormat = new ChoiceGroup("Speed units", Choice.EXCLUSIVE);
		// Order follows SPEED_KMH, SPEED_MPH, SPEED_KNOTS, SPEED_MS.
		fieldSpeedFormat.append("Kilometers per hour", null);
		fieldSpeedFormat.append("Miles per hour", null);
		fieldSpeedFormat.append("Nautical miles per hour", null);
		fieldSpeedFormat.append("Meters per second", null);
		this.append(fieldSpeedFormat);

		//Asking for trackerDelay
		fieldTrackerDelay = new TextField("Delay between records (sec)", "", 3, TextField.NUMERIC);
		this.append(fieldTrackerDelay);

		//Asking for filepath
		fieldFilepath = new StringItem("Records file", null);
		browse = new Command("Browse", Command.ITEM, 0);
		fieldFilepath.setDefaultCommand(browse);
		// The emulator cannot focus a StringItem, so Browse is offered on the form too
		this.addCommand(browse);
		fieldFilepath.setItemCommandListener(this);
		this.append(fieldFilepath);
    }

	
	public void show(Displayable nextDisplayable) {
		this.nextDisplayable = nextDisplayable;
		
		// Each stored value must be a valid index in its list, for example 0 to 11 for
		// coordinates.
		fieldMeters.setSelectedIndex(options.getMeters(), true);
		fieldConnectLast.setSelectedIndex(options.getConnectLast(), true);
		fieldCoordinatesFormat.setSelectedIndex(options.getCoordinatesFormat(), true);
		fieldFilepath.setText(options.getFilepath());
		fieldTrackerDelay.setString(Integer.toString(options.getTrackerDelay()));
		fieldSpeedFormat.setSelectedIndex(options.getSpeedFormat(), true);

		testGPS2.setCurrent(this);
	}
	
	
	public void commandAction(Command command, Displayable displayable) {
		//Cancel command
		if (command.equals(cancel)) {
			testGPS2.setCurrent(nextDisplayable);
		} 
		//Default command
		else if(command.equals(cDefault)) {
			// Resets only the on-screen fields, not the file path; nothing reaches options until
			// Save.
			fieldMeters.setSelectedIndex(options.getMetersDefault(), true);
			fieldConnectLast.setSelectedIndex(options.getConnectLastDefault(), true);
			fieldCoordinatesFormat.setSelectedIndex(options.getCoordinatesFormatDefault(), true);
			fieldTrackerDelay.setString(Integer.toString(options.getTrackerDelayDefault()));
			fieldSpeedFormat.setSelectedIndex(options.getSpeedFormatDefault(), true);
		}
		//Save command
		else if(command.equals(save)) {
			//Verification de trackerDelay (un champ vide compte comme invalide)
			int delay;
			try {
				// Text that does not parse becomes 0 and so fails the check below.
				delay = Integer.parseInt(fieldTrackerDelay.getString());
			} catch (NumberFormatException e) {
				delay = 0;
			}
			if(delay<1) {
				Alert alert = new Alert("Illegal number", "Delay must be between 1 and 999", null, AlertType.WARNING);
				testGPS2.setCurrent(alert);
			} else {
				coordinatesFormat = fieldCoordinatesFormat.getSelectedIndex();
				meters = fieldMeters.getSelectedIndex();
				connectLast = fieldConnectLast.getSelectedIndex();
				trackerDelay = delay;
				speedFormat = fieldSpeedFormat.getSelectedIndex();
				filepath = fieldFilepath.getText();
				
				// Options and the tracker are both updated before save(), so the tracker already
				// runs with the new delay and coordinate format even if writing to storage fails.
				options.setMeters(meters);
				options.setConnectLast(connectLast);
				options.setCoordinatesFormat(coordinatesFormat);
				options.setSpeedFormat(speedFormat);
				options.setFilepath(filepath);
				options.setTrackerDelay(trackerDelay);
				
				tracker.setTime(trackerDelay);
				tracker.setCoordinatesFormat(coordinatesFormat);
				
				options.save();

				testGPS2.setCurrent(nextDisplayable);
			}
		}
		else if(command.equals(browse)) {
			// The form-level Browse is routed to the item handler with the path field, so both
			// ways of browsing start the same chooser thread.
			commandAction(command, fieldFilepath);
		}
	}
	
	
	//Gestion du click sur le filepath
	public void commandAction(Command command, Item item) {
		if (command.equals(browse)) {
			// The chooser is waited on in a new thread, which keeps its blocking wait off the
			// thread that delivers commands.
			Thread t = new Thread(this);
			t.start();
		}
	}
	
	//MultiThreading pour la fileBrowser
	public void run() {
		//Creation et attente de FileBrowser
		String file = fieldFilepath.getText();
		FileChooser chooser = null;
		// The placeholder text means no file is chosen yet, so the chooser gets null as its start
		// path instead of that text.
		if(file.equals(options.getFilepathDefault()))
			chooser = new FileChooser(testGPS2.getDisplay(), null);
		else
			chooser = new FileChooser(testGPS2.getDisplay(), file);

		chooser.waitUntilFinished();
		
		//Interpretation du resultat
		if(chooser.getState()==FileChooser.CHOOSEN_NULL) {
			fieldFilepath.setText(options.getFilepathDefault());
		}
		if(chooser.getState()==FileChooser.CHOOSEN) {
			fieldFilepath.setText(chooser.getFilename());
		}
		
		//Retour a la page voulue
		testGPS2.setCurrent(this);
		//setCurrentItem next time we draw to allow us to draw the popup first 
		testGPS2.callSerially(new Runnable() {
			public void run() {
				testGPS2.setCurrentItem(fieldFilepath);
		}});
	}
}
