/*
 * A Form that drives a position tracker through Start, Stop, Pause, Resume, Reset and Save
 * commands. Commands set status, and show() compares it with previousStatus to add or remove
 * commands, refreshes the labels and makes the form current. Each Start builds a new Tracker from
 * the current options with this form as its FileIOListener. Save results come back through
 * fileWritten, which shows an alert and then returns to this form.
 */
import gps.GPS;
import gps.tracker.FileIOListener;
import gps.tracker.Tracker;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class TrackerForm extends Form implements CommandListener, FileIOListener {
	/**
	 * status is the tracker's current state; previousStatus is the state the command set was last
	 * laid out for.
	 */
	private static final int RUNNING = 0;
	private static final int STOPPED = 1;
	private static final int PAUSED = 2;
	
	private Options options;
	private int status = STOPPED;
	private Command back;
	private Command start;
	private Command stop;
	private Command pause;
	private Command save;
	private Command reset;
	private Command resume;
	private TestGPS2 testGPS2;
	private Displayable nextDisplayable;
	private Tracker tracker;
	private StringItem statusItem;
	private StringItem delay;
	private GPS gps;
	/**
	 * Starts at STOPPED to match the constructor, which adds only Start, Save and Back.
	 */
	private int previousStatus = STOPPED;
	
	public TrackerForm(TestGPS2 testGPS2, Displayable nextDisplayable, Options options, GPS gps) {
		super("Tracker");
		this.testGPS2 = testGPS2;
		this.nextDisplayable = nextDisplayable;
		this.options = options;
		this.gps = gps;
		setCommandListener(this);
		
		// The numbers order commands within the ITEM type; Back uses the STOP type, so the device
		// may place it apart from the others.
		start = new Command("Start", Command.ITEM, 1);
		addCommand(start);
		stop = new Command("Stop", Command.ITEM, 2);
		pause = new Command("Pause", Command.ITEM, 4);
		resume = new Command("Resume", Command.ITEM, 5);
		save = new Command("Save", Command.ITEM, 3);
		addCommand(save);
		reset = new Command("Reset", Command.ITEM, 6);
		back = new Command("Back", Command.STOP, 0);
		addCommand(back);

		statusItem = new StringItem("Status: ", "Stopped");
		append(statusItem);
		delay = new StringItem("Delay between records: ", Integer.toString(options.getTrackerDelay()));
		append(delay);
	}
	
	public void setTracker(Tracker tracker) {
		this.tracker = tracker;
	}
	
	/**
	 * The command set changes by difference. Stopped to running removes Start and adds Stop, Reset
	 * and Pause; running to paused swaps Pause for Resume; paused to running swaps Resume back for
	 * Pause. Stopping removes whichever of Pause or Resume is present. In MIDP, adding a command
	 * that is already present or removing one that is absent does nothing.
	 */
	public void show(Displayable nextDisplayable) {
		this.nextDisplayable = nextDisplayable;
		switch(status) {
			case RUNNING:
				statusItem.setText("Running");
				
				if(previousStatus==STOPPED) {
					removeCommand(start);
					addCommand(stop);
					addCommand(reset);
				}
				else if(previousStatus==PAUSED) {
					removeCommand(resume);
				}
				addCommand(pause);
				
				previousStatus = RUNNING;
			break;
			
			case STOPPED:
				statusItem.setText("Stopped");
				
				if(previousStatus==PAUSED) {
					removeCommand(resume);
				}
				else if(previousStatus==RUNNING) {
					removeCommand(pause);
				}
				removeCommand(stop);
				removeCommand(reset);
				addCommand(start);
				
				previousStatus = STOPPED;
			break;
			
			case PAUSED:
				statusItem.setText("Paused");
				
				removeCommand(pause);
				addCommand(resume);
				
				previousStatus = PAUSED;
			break;
		}
		
		// Reread on every show, because the delay option may have changed since the constructor
		// set the first value.
		delay.setText(Integer.toString(options.getTrackerDelay()));
		
		testGPS2.setCurrent(this);
	}
	
	/**
	 * Forwards to the current tracker, so Start must have run first, or setTracker must have
	 * supplied one.
	 */
	public void setTime(int time) {
		tracker.setTime(time);
	}

	public void commandAction(Command c, Displayable d) {
		if(c.equals(back)) {
			testGPS2.setCurrent(nextDisplayable);
		}
		// Save is checked in its own if; the else-if chain below handles the remaining commands.
		// The saving alert has no timeout, so it stays until fileWritten replaces it. An
		// IOException is reported as fileWritten(1).
		if(c.equals(save)) {
			if(status!=STOPPED) {
				Alert a = new Alert("Saving...", "Your file is saving", null, AlertType.INFO);
				a.setTimeout(Alert.FOREVER);
				testGPS2.setCurrent(a);
				try {
					tracker.saveCoordinates(options.getFilepath());
				} catch (IOException e) {
					fileWritten(1);
				}
			}
			else {
				Alert a = new Alert("Can't save", "Can't save when the tracker is stopped", null, AlertType.INFO);
				testGPS2.setCurrent(a);
			}
		}
		else if(c.equals(start)) {
			// As in TestGPS2, meters passes true and feet passes false; any other unit value keeps
			// the previous tracker object.
			if(options.getMeters()==Options.ALTITUDE_FORMAT_METERS) {
				tracker = new Tracker(gps, options.getTrackerDelay(), options.getCoordinatesFormat(), true, this);
			}
			else if(options.getMeters()==Options.ALTITUDE_FORMAT_FEET) {
				tracker = new Tracker(gps, options.getTrackerDelay(), options.getCoordinatesFormat(), false, this);
			}
			tracker.start();
			status = RUNNING;
			show(nextDisplayable);
		}
		else if(c.equals(stop)) {
			tracker.stop();
			status = STOPPED;
			show(nextDisplayable);
		}
		else if(c.equals(pause)) {
			// Both guards make a repeated Pause harmless: the tracker pauses only once, and status
			// moves only from RUNNING to PAUSED.
			if(!tracker.isPaused())
				tracker.pause();
			if(status==RUNNING)
				status = PAUSED;
			show(nextDisplayable);
		}
		else if(c.equals(resume)) {
			if(tracker.isPaused())
				tracker.resume();
			if(status==PAUSED)
				status = RUNNING;
			show(nextDisplayable);
		}
		else if(c.equals(reset)) {
			// Reset leaves status and the command set unchanged.
			tracker.reset();
		}
	}

	public void fileWritten(int status) {
		// 1: writing failed, 0: file saved
		if(status==1) {
			Alert a = new Alert("Error when saving", "An error has occured when the file was saving", null, AlertType.ERROR);
			// setCurrent(a, this) returns to this form after the alert, replacing the saving alert
			// that has no timeout.
			testGPS2.setCurrent(a, this);
		}
		else if(status==0) {
			Alert a = new Alert("save", "your file has been saved", null, AlertType.INFO);
			testGPS2.setCurrent(a, this);
		}
		
	}
}
