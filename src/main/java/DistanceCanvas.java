/*
 * Shows the distance from a stored origin to the GPS's current position, refreshed by a background
 * thread that repaints once per second. "Set origin" copies the current latitude and longitude
 * into this canvas when the GPS has a fix; without a fix it shows a warning alert instead. paint()
 * then measures from that point with Utilities.distanceBetween. Back switches screens without
 * touching the refresh loop, which runs until stop() is called.
 */
import gps.Coordinates;
import gps.GPS;
import gps.utilities.Utilities;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class DistanceCanvas extends Canvas implements CommandListener, Runnable {

    private Command back;
    private Command set;
    private TestGPS2 testGPS2;
    private Displayable nextDisplayable;
    private GPS gps;
    private double originLong;
    private double originLat;
    private Thread thread;
    private boolean stop = false;
    /**
     * Stays false until the first successful Set origin; until then paint() shows "No origin.".
     */
    private boolean gotOrigin = false;

    public DistanceCanvas(TestGPS2 testGPS2, Displayable nextDisplayable,
            GPS gps) {
        super();
        this.testGPS2 = testGPS2;
        this.nextDisplayable = nextDisplayable;
        this.gps = gps;
        this.setCommandListener(this);
        this.back = new Command("Back", Command.EXIT, 0);
        this.addCommand(this.back);
        this.set = new Command("Set origin", Command.ITEM, 1);
        this.addCommand(set);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command.equals(this.back)) {
            this.testGPS2.setCurrent(nextDisplayable);
        } else if (command.equals(this.set) && gps.hasFix()) {
            originLat = gps.getCoordinates().getLatitude();
            originLong = gps.getCoordinates().getLongitude();
            gotOrigin = true;
        } else if (command.equals(this.set) && !gps.hasFix()) {
            testGPS2.setCurrent(new Alert("No fix",
                    "Origin cannot be set because the GPS has currently no fix",
                    null, AlertType.WARNING));
        }
    }
    
    public void stop() {
        this.stop = true;
    }
    
    /**
     * Flags the old loop, joins it, then starts a fresh thread; an interrupted join still starts
     * the new one.
     */
    public void start() {
        this.stop = true;
        try {
            if (this.thread != null) {
                this.thread.join();
            }
        }
        catch (InterruptedException e) {
        }
        this.stop = false;
        this.thread = new Thread(this, "main");
        this.thread.start();
        
    }

    public void run() {
        while (!this.stop) {
            this.repaint();
            try {
                // The refresh interval here is 1000 ms.
                Thread.sleep(1000);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    protected void paint(Graphics graphics) {
        graphics.setGrayScale(255);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        graphics.setGrayScale(0);
        
        if (!gotOrigin) {
            graphics.setColor(0, 0, 0); 
            graphics.drawString("Distance from origin :", 10, 10, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("No origin.", 10, 30, Graphics.TOP | Graphics.LEFT);
        } else if (gps.hasFix()) {
            Coordinates coordinates = gps.getCoordinates();
            double distance = Utilities.distanceBetween(originLat, originLong,
                    coordinates.getLatitude(), coordinates.getLongitude());
            // Truncates to two decimals, so 1234.5678 becomes floor(123456.78)/100 = 1234.56.
            distance = Math.floor(distance * 100) / 100;
            graphics.setColor(0, 0, 0); 
            graphics.drawString("Distance from origin :", 10, 10, Graphics.TOP | Graphics.LEFT);
            graphics.drawString(Double.toString(distance) + " meters", 10, 30, Graphics.TOP | Graphics.LEFT);
        } else if (!gps.hasFix()) {
            graphics.setColor(230, 0, 0); 
            graphics.drawString("Distance from origin :", 10, 10, Graphics.TOP | Graphics.LEFT);
            graphics.drawString("0", 10, 30, Graphics.TOP | Graphics.LEFT);
        } 
        
    }

}
