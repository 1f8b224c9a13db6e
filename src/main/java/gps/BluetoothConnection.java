/*
 * Blocking wrapper over JSR-82 discovery and an RFCOMM stream link. searchDevices and connect
 * start an asynchronous operation, then wait on this object. The matching callbacks, or close,
 * clear searching or serviceSearch and call notifyAll. open replaces any earlier link, saves its
 * URL as the only record of RECORD_STORE, and starts run, which splits incoming bytes into lines
 * for GPS.receive. setGPS must come before close runs, because close calls gps.disconnected.
 */
package gps;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.rms.RecordStore;

/**
 * Link to a Bluetooth GPS receiver through its serial port service: device inquiry, service
 * search, connection, and a reading thread that hands each NMEA sentence to the GPS. The URL of
 * the last device connected is kept in a record store.
 */
public class BluetoothConnection implements DiscoveryListener, Runnable {

	/**
	 * 0x1101 is the standard Bluetooth Serial Port profile UUID.
	 */
	private static final UUID SERIAL_PORT = new UUID(0x1101);
	private static final String RECORD_STORE = "TestGPS last device";

	private GPS gps;
	private DiscoveryAgent agent;
	private Vector devices = new Vector();
	private String url;
	private String lastDeviceUrl;
	private boolean searching = false;
	/**
	 * -1 while no service search runs; otherwise it holds the transaction id that
	 * cancelServiceSearch needs.
	 */
	private int serviceSearch = -1;

	private StreamConnection connection;
	private InputStream in;
	private OutputStream out;

	public BluetoothConnection() {
		try {
			RecordStore rs = RecordStore.openRecordStore(RECORD_STORE, true);
			if(rs.getNumRecords() > 0)
				lastDeviceUrl = new String(rs.getRecord(rs.getNextRecordID()-1));
			rs.closeRecordStore();
		} catch(Exception e) {
			lastDeviceUrl = null;
		}
	}

	void setGPS(GPS gps) {
		this.gps = gps;
	}

	public boolean isLastDevice() {
		return lastDeviceUrl != null;
	}

	public synchronized boolean isConnected() {
		return connection != null;
	}

	/**
	 * Searches the devices in range and waits until the inquiry ends; returns the RemoteDevices.
	 */
	public Vector searchDevices() throws IOException {
		synchronized(this) {
			agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
			devices = new Vector();
			// If startInquiry returns false, the loop is skipped and an empty vector is returned.
			// wait releases the lock, so the synchronized inquiryCompleted can run and end the
			// loop.
			searching = agent.startInquiry(DiscoveryAgent.GIAC, this);
			while(searching) {
				try {
					wait();
				} catch(InterruptedException e) {}
			}
			return devices;
		}
	}

	/**
	 * Finds the serial port service of the device and connects to it.
	 */
	public void connect(RemoteDevice device) throws IOException {
		synchronized(this) {
			agent = LocalDevice.getLocalDevice().getDiscoveryAgent();
			url = null;
			// The transaction id is not negative while the search runs. serviceSearchCompleted or
			// close sets -1 to end the wait.
			serviceSearch = agent.searchServices(null, new UUID[] { SERIAL_PORT }, device, this);
			while(serviceSearch >= 0) {
				try {
					wait();
				} catch(InterruptedException e) {}
			}
		}
		// url stays null if servicesDiscovered got no record or the search was cancelled.
		if(url == null)
			throw new IOException("No serial port service on this device");
		open(url);
	}

	public void connectLastDevice() throws IOException {
		open(lastDeviceUrl);
	}

	private void open(String url) throws IOException {
		// Closes any earlier link first. The old reader thread's read then fails and it ends
		// without closing the new link.
		close();
		StreamConnection c = (StreamConnection) Connector.open(url);
		synchronized(this) {
			connection = c;
			in = c.openInputStream();
			out = c.openOutputStream();
		}
		lastDeviceUrl = url;
		try {
			// Deleting before adding keeps the store to the single newest URL that the constructor
			// reads back.
			RecordStore.deleteRecordStore(RECORD_STORE);
		} catch(Exception e) {}
		try {
			RecordStore rs = RecordStore.openRecordStore(RECORD_STORE, true);
			rs.addRecord(url.getBytes(), 0, url.getBytes().length);
			rs.closeRecordStore();
		} catch(Exception e) {
			e.printStackTrace();
		}
		new Thread(this).start();
	}

	public void send(String s) throws IOException {
		OutputStream o;
		synchronized(this) {
			// Takes the stream under the lock but writes outside it, so a slow write does not
			// block close or the callbacks.
			o = out;
		}
		if(o == null)
			throw new IOException("Not connected");
		o.write(s.getBytes());
		o.flush();
	}

	/**
	 * Ends a search under way and closes the link.
	 */
	public void close() {
		synchronized(this) {
			try {
				if(searching)
					agent.cancelInquiry(this);
				if(serviceSearch >= 0)
					agent.cancelServiceSearch(serviceSearch);
			} catch(Exception e) {}
			searching = false;
			serviceSearch = -1;
			notifyAll();
			try {
				if(in != null) in.close();
				if(out != null) out.close();
				if(connection != null) connection.close();
			} catch(IOException e) {}
			in = null;
			out = null;
			connection = null;
		}
		// Runs after this object's lock is released, so the GPS lock is never taken while this
		// monitor is held.
		gps.disconnected();
	}

	/**
	 * Reads the link until it closes, one sentence a line.
	 */
	public void run() {
		InputStream input;
		synchronized(this) {
			input = in;
		}
		StringBuffer line = new StringBuffer();
		try {
			int c;
			while((c = input.read()) >= 0) {
				// Both CR and LF end a line. A CRLF pair leaves an empty line, which the length
				// check skips.
				if(c == '\n' || c == '\r') {
					if(line.length() > 0)
						gps.receive(line.toString());
					line.setLength(0);
				} else {
					line.append((char) c);
				}
			}
		} catch(IOException e) {}
		synchronized(this) {
			// Another connection may have replaced this one
			if(input != in)
				return;
		}
		close();
	}

	public void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
		// Adds to the vector that searchDevices created for the current inquiry.
		devices.addElement(device);
	}

	public synchronized void inquiryCompleted(int discType) {
		searching = false;
		notifyAll();
	}

	public void servicesDiscovered(int transID, ServiceRecord[] records) {
		// Only the first record is used, with no authentication or encryption. false means this
		// side need not be master.
		if(records.length > 0)
			url = records[0].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
	}

	public synchronized void serviceSearchCompleted(int transID, int respCode) {
		serviceSearch = -1;
		notifyAll();
	}
}
