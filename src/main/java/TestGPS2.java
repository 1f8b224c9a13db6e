/*
 * A MIDlet that builds one Bluetooth connection and one GPS object, hands them to each screen, and
 * shows a ten-entry main menu. Menu choices come back through menuItemChoosen, which switches the
 * display to the matching screen and, for the canvases, calls start first. The constructor's order
 * matters: the connection and GPS come first, then the menu that each screen gets as its return
 * target, then Options before the screens and tracker that read it. On shutdown a wait form is
 * shown, then each background part is stopped on the display's serial queue before
 * notifyDestroyed.
 */
import gps.BluetoothConnection;
import gps.GPS;
import gps.tracker.FileIOListener;
import gps.tracker.Tracker;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class TestGPS2 extends MIDlet implements MenuListener {

	/**
	 * Static, so every instance of this class shares one GPS, tracker and connection, and each
	 * constructor call overwrites them.
	 */
	private static GPS gps;
	private static Tracker tracker;

	
	private Display display;
	private Menu mainMenu;
	/**
	 * items and itemsFull are parallel arrays, and menuItemChoosen acts on the index, so 0 is
	 * Connect and 9 is Exit. Reordering one array means reordering the other and the if chain to
	 * match.
	 */
	private final static String items[] = { "Connect", "Coordinates", "Satellites", "Tracker",
		"Compass", "Distance", "GPS config", "Options", "Disconnect", "Exit" };
	private final static String itemsFull[] = { "Search and connect", "Show were you are", "Infos about satellites",
		"Records your movements", "Compass", "Distance from a point", "Configure your GPS device", "Change the options",
		"Disconnect", "Exit" };

	/*MIDP forms*/
	private Options options;
	private OptionsForm optionsForm;
	private TrackerForm trackerForm;
	private CoordinatesCanvas coordinatesCanvas;
	private FlashbackLight flashbackLight;
	private SatellitesCanvas satelliteCanvas;
	private ConfigurationForm configurationForm;
	private DistanceCanvas distanceCanvas;
	private ConnectForm connectForm;

	private static BluetoothConnection bt;

	public TestGPS2() {
		bt = new BluetoothConnection();
		gps = new GPS(bt);
		display = Display.getDisplay(this);
		mainMenu = new Menu(items, itemsFull, this);
		// setCurrent is queued, so display.getCurrent() does not give the menu yet: each screen
		// below is handed the menu itself as the screen to return to.
		setCurrent(mainMenu);
		connectForm = new ConnectForm(this, mainMenu, bt);
		distanceCanvas = new DistanceCanvas(this, mainMenu, gps);
		options = new Options();
		flashbackLight = new FlashbackLight(display);
		coordinatesCanvas = new CoordinatesCanvas(this, mainMenu, gps, options);
		satelliteCanvas = new SatellitesCanvas(this, mainMenu, gps);
		trackerForm = new TrackerForm(this, mainMenu, options, gps);
		// Meters passes true and feet passes false to Tracker; any other value leaves tracker
		// unset, and optionsForm then receives null.
		if(options.getMeters()==Options.ALTITUDE_FORMAT_METERS) {
			tracker = new Tracker(gps, options.getTrackerDelay(), options.getCoordinatesFormat(), true, trackerForm);
		}
		else if(options.getMeters()==Options.ALTITUDE_FORMAT_FEET) {
			tracker = new Tracker(gps, options.getTrackerDelay(), options.getCoordinatesFormat(), false, trackerForm);
		}
		// optionsForm keeps the tracker built just above; startTracker later assigns a new object
		// to the field, separate from the reference passed here.
		optionsForm = new OptionsForm(this, mainMenu, options, tracker);
		configurationForm = new ConfigurationForm(this, mainMenu, gps);

		//If connect to the last device
		if(bt.isLastDevice() && options.getConnectLast()==Options.AUTO_CONNECT_ENABLE) {
			connectForm.connectLastDevice();
		}
	}
	
	public void setCurrent(Displayable d) {
		display.setCurrent(d);
	}
	
	public void setCurrent(Alert a, Displayable d) {
		display.setCurrent(a, d);
	}

	protected void startApp() throws MIDletStateChangeException {
		// The emulator can miss the first paint of the menu set in the constructor
		mainMenu.repaint();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		// The wait form is set first, and the stop calls run later through callSerially, so the
		// form can be painted before the threads are stopped.
		setCurrent(new Form("Please wait..."));

		display.callSerially(new Runnable(){
			public void run() {
				flashbackLight.stop();
				tracker.stop();
				coordinatesCanvas.stop();
				satelliteCanvas.stop();
				connectForm.stopThread();
				distanceCanvas.stop();
				// notifyDestroyed is called only after every stop call above has returned.
				notifyDestroyed();
			}
		});

	}

	//Get the display
	public Display getDisplay() {
		return display;
	}

	public void callSerially(Runnable run) {
		display.callSerially(run);
	}
	
	public void setCurrentItem(Item item) {
		display.setCurrentItem(item);
	}
	
	/**
	 * Builds a fresh Tracker from the current delay, coordinate format and altitude unit each
	 * time, then starts it.
	 */
	public void startTracker() {
		if(options.getMeters()==Options.ALTITUDE_FORMAT_METERS) {
			tracker = new Tracker(gps, options.getTrackerDelay(), options.getCoordinatesFormat(), true, (FileIOListener) this);
		}
		else if(options.getMeters()==Options.ALTITUDE_FORMAT_FEET) {
			tracker = new Tracker(gps, options.getTrackerDelay(), options.getCoordinatesFormat(), false, (FileIOListener) this);
		}
		tracker.start();
	}

	/**
	 * The ifs are independent and at most one matches a given index. Items 3, 4 and 7 pass
	 * display.getCurrent(), which is the menu when the menu is showing, as the screen to return
	 * to.
	 */
	public void menuItemChoosen(int item) {
		if(item==0) {
			setCurrent(connectForm);
			connectForm.connectDevice();
		}
		if(item==1) {
			coordinatesCanvas.start();
			setCurrent(coordinatesCanvas);
		}
		if(item==2) {
			satelliteCanvas.start();
			setCurrent(satelliteCanvas);
		}
		if(item==3) {
			trackerForm.show(display.getCurrent());
		}
		if(item==4) {
			new Compass(this, display.getCurrent(), gps);
		}
		if(item==5) {
			distanceCanvas.start();
			setCurrent(distanceCanvas);
		}
		if(item==6) {
			setCurrent(configurationForm);
		}
		if(item==7) {
			optionsForm.show(display.getCurrent());
		}
		if(item==8) {
			connectForm.stopThread();
			// An Alert set without a next screen returns to the screen that was current before it
			// once dismissed.
			setCurrent(new Alert("Disconnected", "Disconnected", null, AlertType.INFO));
		}
		if(item==9) {
			try {
				// Exit goes through destroyApp(true); a MIDletStateChangeException is only
				// printed, and the app stays open.
				destroyApp(true);
			} catch (MIDletStateChangeException e) {
				e.printStackTrace();
			}
		}
	}

}
