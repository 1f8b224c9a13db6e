/*
 * Shows a compass dial whose needle follows the course from GPS.getAzimuth, with the heading in
 * text at the bottom. The constructor makes the canvas current and starts a thread that calls
 * repaint about once a second, and paint reads the GPS afresh on each call. Back sets stop and
 * returns to nextDisplayable, so the thread ends after its current sleep.
 */
import gps.GPS;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Dial with N, E, S and W and a needle at the GPS course (0 north, clockwise), redrawn once a
 * second by its own thread; drawn in red when there is no fix. It shows itself when built.
 */
public class Compass extends Canvas implements CommandListener, Runnable {

	private TestGPS2 testGPS2;
	private Displayable nextDisplayable;
	private Command back;
	private GPS gps;
	private boolean stop = false;

	public Compass(TestGPS2 testGPS2, Displayable nextDisplayable, GPS gps) {
		this.testGPS2 = testGPS2;
		this.nextDisplayable = nextDisplayable;
		this.gps = gps;
		back = new Command("Back", Command.EXIT, 0);
		addCommand(back);
		setCommandListener(this);
		testGPS2.setCurrent(this);
		new Thread(this).start();
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command.equals(back)) {
			stop = true;
			testGPS2.setCurrent(nextDisplayable);
		}
	}

	protected void paint(Graphics g) {
		g.setGrayScale(255);
		g.fillRect(0, 0, getWidth(), getHeight());
		if(gps.hasFix())
			g.setColor(0, 0, 0);
		else
			g.setColor(230, 0, 0);

		// Leaves 35 pixels of height for the N and S labels and the heading line, then keeps a 12
		// pixel margin. On a 240x320 screen: min(240, 285) / 2 - 12 = 108, so the centre is at y =
		// 126 and N sits at y = 3.
		int radius = Math.min(getWidth(), getHeight() - 35) / 2 - 12;
		int x = getWidth() / 2;
		int y = radius + 18;
		g.drawArc(x - radius, y - radius, 2 * radius, 2 * radius, 0, 360);
		g.drawString("N", x, y - radius - 15, Graphics.TOP | Graphics.HCENTER);
		g.drawString("S", x, y + radius + 2, Graphics.TOP | Graphics.HCENTER);
		g.drawString("E", x + radius + 3, y, Graphics.BASELINE | Graphics.LEFT);
		g.drawString("W", x - radius - 3, y, Graphics.BASELINE | Graphics.RIGHT);

		float azimuth = gps.getAzimuth();
		double angle = Math.toRadians(azimuth);
		// Screen y grows downward, so the needle tip subtracts the cosine. At azimuth 90 the tip
		// is (x + radius - 5, y), pointing east. The needle stops 5 pixels short of the circle.
		g.drawLine(x, y, x + (int) (Math.sin(angle) * (radius - 5)), y - (int) (Math.cos(angle) * (radius - 5)));
		g.fillArc(x - 3, y - 3, 6, 6, 0, 360);
		g.drawString("Heading: " + azimuth, 2, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
	}

	public void run() {
		while(!stop) {
			repaint();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {}
		}
	}
}
