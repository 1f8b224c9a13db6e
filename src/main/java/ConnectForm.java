/*
 * Lists Bluetooth devices and connects to one, showing progress and errors in statusItem. Search,
 * Connect and connect to the last device each record an operation and start a new thread on run.
 * run blocks in BluetoothConnection while it searches or connects. The devices vector found by the
 * search is reused when Connect is chosen, so both steps must see the same list.
 */
import gps.BluetoothConnection;

import java.util.Vector;

import javax.bluetooth.RemoteDevice;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * Searches the Bluetooth devices in range, lists them by name and connects to the one chosen.
 * The search and the connection run in their own thread.
 */
public class ConnectForm extends Form implements CommandListener, Runnable {

	private TestGPS2 testGPS2;
	private Displayable nextDisplayable;
	private BluetoothConnection bt;
	private Command back;
	private Command connect;
	private StringItem statusItem;
	private ChoiceGroup fieldDevices;
	private Vector devices = new Vector();
	// What the thread does: search, connect to the chosen device, or to the last one
	private int operation;
	private static final int SEARCH = 0;
	private static final int CONNECT = 1;
	private static final int CONNECT_LAST = 2;

	public ConnectForm(TestGPS2 testGPS2, Displayable nextDisplayable, BluetoothConnection bt) {
		super("Connect");
		this.testGPS2 = testGPS2;
		this.nextDisplayable = nextDisplayable;
		this.bt = bt;
		back = new Command("Back", Command.BACK, 0);
		addCommand(back);
		connect = new Command("Connect", Command.OK, 1);
		statusItem = new StringItem(null, "");
		append(statusItem);
		fieldDevices = new ChoiceGroup("Devices found", Choice.EXCLUSIVE);
		setCommandListener(this);
	}

	public void connectDevice() {
		start(SEARCH);
	}

	public void connectLastDevice() {
		start(CONNECT_LAST);
	}

	/**
	 * Ends a search or a connection under way and closes the link.
	 */
	public void stopThread() {
		bt.close();
	}

	/**
	 * The operation field is set before the thread starts, and run reads it once on entry. Each
	 * call starts a new thread.
	 */
	private void start(int operation) {
		this.operation = operation;
		new Thread(this).start();
	}

	public void run() {
		// Item 0 is always statusItem, so a size above 1 means fieldDevices was appended by an
		// earlier search. Removing it and the Connect command keeps a stale list from being used
		// during the new run.
		removeCommand(connect);
		if(size() > 1)
			delete(1);
		try {
			if(operation == SEARCH) {
				statusItem.setText("Searching for devices...");
				devices = bt.searchDevices();
				fieldDevices.deleteAll();
				// Names are appended in the order of devices, so a position in fieldDevices is the
				// same position in devices.
				for(int i=0; i<devices.size(); i++)
					fieldDevices.append(name((RemoteDevice) devices.elementAt(i)), null);
				if(devices.size() == 0) {
					statusItem.setText("No device found");
				} else {
					statusItem.setText("Choose your GPS");
					append(fieldDevices);
					addCommand(connect);
				}
			} else {
				// Only the CONNECT branch replaces this label with the chosen device's name.
				String name = "last device";
				statusItem.setText("Connecting...");
				if(operation == CONNECT) {
					// Relies on the order matching the vector. It only runs after a search found
					// at least one device, because Connect is only added in that case.
					RemoteDevice device = (RemoteDevice) devices.elementAt(fieldDevices.getSelectedIndex());
					name = name(device);
					bt.connect(device);
				} else {
					bt.connectLastDevice();
				}
				statusItem.setText("Connected to " + name);
			}
		} catch(Exception e) {
			statusItem.setText("Error: " + e.getMessage());
		}
	}

	/**
	 * With false, JSR-82 may return a cached name without asking the device. If that fails, the
	 * device's address is shown instead.
	 */
	private static String name(RemoteDevice device) {
		try {
			return device.getFriendlyName(false);
		} catch(Exception e) {
			return device.getBluetoothAddress();
		}
	}

	public void commandAction(Command c, Displayable d) {
		if(c.equals(back)) {
			testGPS2.setCurrent(nextDisplayable);
		}
		else if(c.equals(connect)) {
			start(CONNECT);
		}
	}
}
