/*
 * Shows a table of the satellites in view, reading them from the GPS object on every paint. A
 * background thread repaints every five seconds until the stop flag is raised. start() ends any
 * previous thread before launching a new one, and Back raises the flag and returns to the previous
 * screen.
 */
import gps.GPS;
import gps.Satellite;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class SatellitesCanvas extends Canvas implements CommandListener, Runnable {

	private TestGPS2 testGPS2;
	private Displayable nextDisplayable;
	private Command back;
	private GPS gps;
	private boolean stop = false;
	/**
	 * Set on the first fix and never cleared, so after the fix is lost the table keeps showing,
	 * drawn in red.
	 */
	private boolean firstFix = false;
	private Thread thread;
	
	public SatellitesCanvas(TestGPS2 testGPS2, Displayable nextDisplayable, GPS gps) {
		this.gps = gps;
		this.testGPS2 = testGPS2;
		this.nextDisplayable = nextDisplayable;
		back = new Command("Back", Command.EXIT, 0);
		this.addCommand(back);
		this.setCommandListener(this);
	}

	public void stop() {
		stop = true;
	}
	
	public void start() {
		stop = true;
		//Wait for stopping thread to avoid creating 2 threads
		try {
			// The join can wait up to the old thread's 5000 ms sleep before that thread sees the
			// flag.
			if(thread != null) thread.join();
		} catch (InterruptedException e) {}
		stop = false;
		thread = new Thread(this, "main");
		thread.start();
	}
	
	
	public void commandAction(Command command, Displayable displayable) {
		if (command.equals(back)) {
			stop();
			testGPS2.setCurrent(nextDisplayable);
		}
	}
	
	
	/**
	 * Affichage des informations sur les satellites en vue
	 */
	protected void paint(Graphics g) {
		g.setGrayScale(255);
		g.fillRect(0,0, getWidth(), getHeight());
		g.setGrayScale(0);
		
		
		if(gps.hasFix()) {
			g.setColor(0, 0, 0);
			firstFix = true;
		} else
			g.setColor(230, 0 ,0);

		g.drawString("Informations about satellites in view", 10, 5, Graphics.TOP | Graphics.LEFT);
		
		if(!firstFix) {
			g.drawString("No data received.", 10, 40, Graphics.TOP | Graphics.LEFT);
			
		} else {	
			try {
				Satellite[] sat = gps.getSatellitesInView();
				Satellite satellite;
				g.drawString("PRN  Elevation  Azimuth  SNR", 10, 25, Graphics.TOP | Graphics.LEFT);
				// Rows are 17 pixels apart from y = 43, so the fifth satellite is at 43+4*17 =
				// 111; a row that throws is skipped without stopping the others.
				for(int i=0; i<gps.getNumberOfSatellitesInView(); i++) {
					try {
						satellite = sat[i];
						g.drawString(Integer.toString(satellite.getPRN()), 10, 43+i*17, Graphics.TOP | Graphics.LEFT);
						g.drawString(Integer.toString(satellite.getElevation()), 55, 43+i*17, Graphics.TOP | Graphics.LEFT);		
						g.drawString(Integer.toString(satellite.getAzimuth()), 110, 43+i*17, Graphics.TOP | Graphics.LEFT);
						g.drawString(Integer.toString(satellite.getSNR()), 157, 43+i*17, Graphics.TOP | Graphics.LEFT);
					} catch(Exception e) {}
				}
			} catch(Exception e) {}
		}
	}
	
	
	public void run() {
		while(!stop) {
			this.repaint();
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
}
