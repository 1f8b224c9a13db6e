/*
 * Samples the GPS on its own thread and saves the samples as text. start clears the flags and
 * launches run. Each pass stores the coordinates and the time together under this object's lock,
 * then sleeps for delay seconds. stop sets the flag and interrupts the sleep. saveCoordinates
 * copies the samples under the same lock, then writes them on a separate thread and reports 0 or 1
 * to the listener.
 */
package gps.tracker;

import gps.Coordinates;
import gps.GPS;
import gps.utilities.Utilities;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Records one point every delay seconds while the GPS has a fix and the tracker is not paused,
 * and saves the points to a file, one line a point: number;time;coordinates;altitude.
 */
public class Tracker implements Runnable {

	private GPS gps;
	private int delay;
	private int coordinatesFormat;
	private boolean meters;
	private FileIOListener listener;

	/**
	 * coordinates and times are parallel. Element i of one belongs with element i of the other, so
	 * they are only changed together under the lock.
	 */
	private Vector coordinates = new Vector();
	private Vector times = new Vector();
	/**
	 * Starts true, so run does nothing until start has set it to false.
	 */
	private boolean stop = true;
	private boolean paused = false;
	private Thread thread;

	public Tracker(GPS gps, int delaySeconds, int coordinatesFormat, boolean meters, FileIOListener listener) {
		this.gps = gps;
		this.delay = delaySeconds;
		this.coordinatesFormat = coordinatesFormat;
		this.meters = meters;
		this.listener = listener;
	}

	public void start() {
		stop = false;
		paused = false;
		thread = new Thread(this);
		thread.start();
	}

	public void stop() {
		stop = true;
		// Interrupting the sleep lets the loop see stop at once instead of after up to delay
		// seconds.
		if(thread != null)
			thread.interrupt();
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public boolean isPaused() {
		return paused;
	}

	public synchronized void reset() {
		coordinates.removeAllElements();
		times.removeAllElements();
	}

	/**
	 * The new delay applies from the next sleep on.
	 */
	public void setTime(int delaySeconds) {
		this.delay = delaySeconds;
	}

	public void setCoordinatesFormat(int coordinatesFormat) {
		this.coordinatesFormat = coordinatesFormat;
	}

	public void run() {
		while(!stop) {
			if(!paused && gps.hasFix()) {
				synchronized(this) {
					coordinates.addElement(gps.getCoordinates());
					times.addElement(gps.getTime());
				}
			}
			try {
				// Seconds to milliseconds: a delay of 5 sleeps 5000 ms.
				Thread.sleep(delay * 1000);
			} catch(InterruptedException e) {}
		}
	}

	/**
	 * Writes the points recorded so far to "file://" + path in its own thread, creating or
	 * replacing the file, then tells the listener.
	 */
	public void saveCoordinates(final String path) throws IOException {
		final StringBuffer text = new StringBuffer();
		synchronized(this) {
			// Points are numbered from 1. Only the text is built under the lock, so sampling can
			// go on while the file is written.
			for(int i=0; i<coordinates.size(); i++)
				text.append(line(i+1, (String) times.elementAt(i), (Coordinates) coordinates.elementAt(i)));
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					FileConnection fc = (FileConnection) Connector.open("file://" + path, Connector.READ_WRITE);
					// Truncating an existing file keeps the tail of a longer earlier save from
					// remaining after the new text.
					if(fc.exists())
						fc.truncate(0);
					else
						fc.create();
					OutputStream out = fc.openOutputStream();
					out.write(text.toString().getBytes());
					out.close();
					fc.close();
					listener.fileWritten(0);
				} catch(Exception e) {
					listener.fileWritten(1);
				}
			}
		}).start();
	}

	private String line(int number, String time, Coordinates c) {
		String position;
		// Format 0 keeps six decimals with floor. 46.9510833 becomes 46.951083, but -7.1234567
		// becomes -7.123457, because floor moves away from zero for negatives.
		if(coordinatesFormat == 0)
			position = (Math.floor(c.getLatitude() * 1000000) / 1000000) + ";"
					+ (Math.floor(c.getLongitude() * 1000000) / 1000000);
		else if(coordinatesFormat == 1)
			position = Utilities.degreesToDegreesMinSec(c.getLatitude(), 0) + ";"
					+ Utilities.degreesToDegreesMinSec(c.getLongitude(), 1);
		else {
			double[] coords = Utilities.toDatum(c.getLatitude(), c.getLongitude(), c.getAltitude(), coordinatesFormat);
			// Prints index 1 before index 0, that is the system's X then its Y.
			position = coords[1] + ";" + coords[0];
		}
		float altitude = meters ? c.getAltitude() : Utilities.metersToFeet(c.getAltitude());
		// For example "1;12:35:19;46.951083;7.438712;540.0" followed by a newline.
		return number + ";" + time + ";" + position + ";" + altitude + "\n";
	}
}
