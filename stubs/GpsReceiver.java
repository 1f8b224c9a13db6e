/*
 * STAND-IN for a Bluetooth GPS receiver (a device, not rebuilt here). It is not part of the
 * MIDlet: it runs in its own JVM, starts BlueCove's emulator server so that the phone's JVM can
 * reach the emulated Bluetooth world, and offers a serial port service (UUID 0x1101) named "GPS".
 * On each connection it streams the NMEA sentences of a file, one epoch (from one GGA sentence to
 * the next) a second, looping until the link closes, and prints each line the phone sends.
 *
 * java -cp ... GpsReceiver stubs/walk.nmea
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Vector;

import javax.bluetooth.UUID;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import com.intel.bluetooth.MicroeditionConnector;

public class GpsReceiver implements Runnable {

	private Vector lines;

	public GpsReceiver(Vector lines) {
		this.lines = lines;
	}

	public static void main(String[] args) throws Exception {
		// The emulator's settings beside this file name the first device, this one, "GPS"
		if (System.getProperty("bluecove.emulator.properties") == null)
			System.setProperty("bluecove.emulator.properties", "stubs/bluecove.emulator.properties");
		com.intel.bluetooth.rmi.Server.start(null);
		System.setProperty("bluecove.stack", "emulator");
		new GpsReceiver(read(args[0])).run();
	}

	public static Vector read(String file) throws IOException {
		Vector lines = new Vector();
		BufferedReader reader = new BufferedReader(new FileReader(file));
		String line;
		while ((line = reader.readLine()) != null)
			if (line.trim().length() > 0)
				lines.addElement(line.trim());
		reader.close();
		return lines;
	}

	public void run() {
		try {
			StreamConnectionNotifier notifier = (StreamConnectionNotifier) MicroeditionConnector
					.open("btspp://localhost:" + new UUID(0x1101) + ";name=GPS");
			System.out.println("GPS receiver ready");
			while (true) {
				final StreamConnection connection = notifier.acceptAndOpen();
				System.out.println("Link opened");
				new Thread() {
					public void run() {
						try {
							BufferedReader in = new BufferedReader(new InputStreamReader(connection.openInputStream()));
							String line;
							while ((line = in.readLine()) != null)
								System.out.println("Received: " + line);
						} catch (IOException e) {
						}
					}
				}.start();
				try {
					OutputStream out = connection.openOutputStream();
					while (true) {
						for (int i = 0; i < lines.size(); i++) {
							String line = (String) lines.elementAt(i);
							if (line.startsWith("$GPGGA"))
								Thread.sleep(1000);
							out.write((line + "\r\n").getBytes());
							out.flush();
						}
					}
				} catch (IOException e) {
					System.out.println("Link closed");
				}
				connection.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
