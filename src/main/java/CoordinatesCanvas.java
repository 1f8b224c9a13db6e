/*
 * Shows the GPS's current position, time, altitude, direction and speed on a canvas, using the
 * units and coordinate format chosen in Options. A background thread started by start() calls
 * repaint() every 500 ms. Each paint() reads fresh values from the shared GPS object, so the
 * screen follows the receiver without any event from it. The Back command stops that loop and
 * hands the display back to the stored next screen through TestGPS2.setCurrent. start() must be
 * called again after stop() before the screen refreshes once more.
 */
import gps.Coordinates;
import gps.GPS;
import gps.utilities.Utilities;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class CoordinatesCanvas extends Canvas implements CommandListener, Runnable {

    private TestGPS2 testGPS2;
    private Displayable nextDisplayable;
    private Command back;
    private GPS gps;
    /**
     * Loop flag shared by two threads: the UI thread sets it in stop() and start(), and the
     * refresh thread checks it before each repaint.
     */
    private boolean stop = false;
    /**
     * Set by paint() the first time the GPS reports a fix and never cleared. After one fix, the
     * values keep showing, drawn in red, while the fix is lost.
     */
    private boolean firstFix = false;
    /**
     * Refresh thread from the latest start(); start() joins it before creating a new one.
     */
    private Thread thread;
    private Options options;

    public CoordinatesCanvas(TestGPS2 testGPS2, Displayable next, GPS gps,
            Options options) {
        this.gps = gps;
        this.testGPS2 = testGPS2;
        this.nextDisplayable = next;
        this.options = options;
        // EXIT command whose identity commandAction checks to leave this screen.
        this.back = new Command("Back", Command.EXIT, 0);

        this.addCommand(this.back);
        this.setCommandListener(this);

    }

    public void stop() {
        this.stop = true;
    }

    public void start() {
        // Flagging and joining the old thread first means a repeated start() does not leave two
        // refresh loops running. The join can block the caller for up to one 500 ms sleep, and an
        // interrupted join still goes on to start the new thread.
        this.stop = true;
        try {
            if (this.thread != null) {
                this.thread.join();
            }
        }
        catch (InterruptedException e) {
        }
        // The flag is cleared only after the old thread has ended; clearing it earlier would let
        // the old loop keep running alongside the new one.
        this.stop = false;
        this.thread = new Thread(this, "main");
        this.thread.start();

    }

    public void commandAction(Command command, Displayable displayable) {
        if (command.equals(back)) {
            // Ends the refresh loop, after its current sleep, before switching screens.
            this.stop();
            this.testGPS2.setCurrent(nextDisplayable);
        }
    }

    protected void paint(Graphics graphics) {
        // Fills the whole canvas with white first, because each paint redraws every line from
        // scratch.
        graphics.setGrayScale(255);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        graphics.setGrayScale(0);
        // Text is black with a fix and red (230,0,0) without one; the same colour is used for
        // every line drawn below.
        if (gps.hasFix()) {
            graphics.setColor(0, 0, 0);
            this.firstFix = true;
        } else {
            graphics.setColor(230, 0, 0);
        }
        Coordinates coordinates = gps.getCoordinates();

        // Until the first fix, only a placeholder is drawn, and the coordinates fetched above go
        // unused.
        if (!this.firstFix) {
            graphics.drawString("No data received.", 10, 30, Graphics.TOP
                    | Graphics.LEFT);
        } else {
            graphics.drawString("Time: " + gps.getTime(), 10, 10,
                    Graphics.TOP | Graphics.LEFT);
            // Rows sit at y = 10 (time), 30 (format name), 50 and 70 (the two coordinate values),
            // 90 (altitude), 110 (speed) and 130 (direction). A format value with no matching case
            // leaves rows 30 to 70 blank.
            switch (this.options.getCoordinatesFormat()) {
                case Options.COORDINATES_FORMAT_DECIMAL_DEGREES:
                    graphics.drawString("Decimal Degrees", 10, 30,
                            Graphics.TOP | Graphics.LEFT);
                    // Truncates to six decimals by flooring rather than rounding. For example,
                    // 46.5197127 gives floor(46519712.7)/1e6 = 46.519712, while -6.6323456 gives
                    // floor(-6632345.6)/1e6 = -6.632346, because floor moves negative values away
                    // from zero.
                    graphics.drawString(
                            "Latitude: "
                                    + ((Math.floor(coordinates.getLatitude() * 1000000)) / 1000000),
                            10, 50, Graphics.TOP | Graphics.LEFT);
                    graphics.drawString(
                            "Longitude: "
                                    + ((Math.floor(coordinates.getLongitude() * 1000000)) / 1000000),
                            10, 70, Graphics.TOP | Graphics.LEFT);
                    break;
                case Options.COORDINATES_FORMAT_DEG_MIN_SEC:
                    graphics.drawString("Degrees minutes seconds", 10, 30,
                            Graphics.TOP | Graphics.LEFT);
                    // Latitude passes 0 and longitude passes 1 as the second argument to
                    // Utilities.degreesToDegreesMinSec, and the string it returns is drawn
                    // unchanged.
                    graphics.drawString("Latitude: "
                            + Utilities.degreesToDegreesMinSec(coordinates
                                    .getLatitude(), 0), 10, 50,
                            Graphics.TOP | Graphics.LEFT);
                    graphics.drawString("Longitude: "
                            + Utilities.degreesToDegreesMinSec(coordinates
                                    .getLongitude(), 1), 10, 70,
                            Graphics.TOP | Graphics.LEFT);
                    break;
                case Options.COORDINATES_FORMAT_CH1903:
                    graphics.drawString("CH1903", 10, 30, Graphics.TOP
                            | Graphics.LEFT);
                    // This is the only datum case that adds gps.getAltitudeDifference() to the
                    // altitude before calling Utilities.toDatum; every other datum case passes the
                    // raw altitude.
                    double[] coords = Utilities.toDatum(coordinates
                            .getLatitude(), coordinates.getLongitude(),
                            coordinates.getAltitude()
                                    + this.gps.getAltitudeDifference(),
                            Options.COORDINATES_FORMAT_CH1903);
                    // toDatum returns an array whose element 1 is shown as X and element 0 as Y;
                    // each datum case below keeps this same order.
                    graphics.drawString("X: " + coords[1], 10, 50,
                            Graphics.TOP | Graphics.LEFT);
                    graphics.drawString("Y: " + coords[0], 10, 70,
                            Graphics.TOP | Graphics.LEFT);
                    break;
                case Options.COORDINATES_FORMAT_NTF:
                    graphics.drawString("NTF", 10, 30, Graphics.TOP
                            | Graphics.LEFT);
                    // coords was declared in the CH1903 case and is reused here, since all cases
                    // of a Java switch share one scope.
                    coords = Utilities.toDatum(coordinates.getLatitude(),
                            coordinates.getLongitude(),
                            coordinates.getAltitude(),
                            Options.COORDINATES_FORMAT_NTF);
                    graphics.drawString("X: " + coords[1], 10, 50,
                            Graphics.TOP | Graphics.LEFT);
                    graphics.drawString("Y: " + coords[0], 10, 70,
                            Graphics.TOP | Graphics.LEFT);
                    break;
                case Options.COORDINATES_FORMAT_LAMBERT_I:
                    graphics.drawString("Lambert I", 10, 30, Graphics.TOP
                            | Graphics.LEFT);
                    coords = Utilities.toDatum(coordinates.getLatitude(),
                            coordinates.getLongitude(),
                            coordinates.getAltitude(),
                            Options.COORDINATES_FORMAT_LAMBERT_I);
                    graphics.drawString("X: " + coords[1], 10, 50,
                            Graphics.TOP | Graphics.LEFT);
                    graphics.drawString("Y: " + coords[0], 10, 70,
                            Graphics.TOP | Graphics.LEFT);
                    break;
                case Options.COORDINATES_FORMAT_LAMBERT_II:
                    graphics.drawString("Lambert II", 10, 30,
                            Graphics.TOP | Graphics.LEFT);
                    coords = Utilities.toDatum(coordinates.getLatitude(),
                            coordinates.getLongitude(),
                            coordinates.getAltitude(),
                            Options.COORDINATES_FORMAT_LAMBERT_II);
                    graphics.drawString("X: " + coords[1], 10, 50,
                            Graphics.TOP | Graphics.LEFT);
                    graphics.drawString("Y: " + coords[0], 10, 70,
                            Graphics.TOP | Graphics.LEFT);
                    break;
                case Options.COORDINATES_FORMAT_LAMBERT_II_ETENDU:
                    graphics.drawString("Lambert II \u00e9tendu", 10, 30,
                            Graphics.TOP | Graphics.LEFT);
                    coords = Utilities.toDatum(coordinates.getLatitude(),
                            coordinates.getLongitude(),
                            coordinates.getAltitude(),
                            Options.COORDINATES_FORMAT_LAMBERT_II_ETENDU);
                    graphics.drawString("X: " + coords[1], 10, 50,
                            Graphics.TOP | Graphics.LEFT);
                    graphics.drawString("Y: " + coords[0], 10, 70,
                            Graphics.TOP | Graphics.LEFT);
                    break;
                case Options.COORDINATES_FORMAT_LAMBERT_III:
                    graphics.drawString("Lambert III", 10, 30,
                            Graphics.TOP | Graphics.LEFT);
                    coords = Utilities.toDatum(coordinates.getLatitude(),
                            coordinates.getLongitude(),
                            coordinates.getAltitude(),
                            Options.COORDINATES_FORMAT_LAMBERT_III);
                    graphics.drawString("X: " + coords[1], 10, 50,
                            Graphics.TOP | Graphics.LEFT);
                    graphics.drawString("Y: " + coords[0], 10, 70,
                            Graphics.TOP | Graphics.LEFT);
                    break;
                case Options.COORDINATES_FORMAT_LAMBERT_IV:
                    graphics.drawString("Lambert IV", 10, 30,
                            Graphics.TOP | Graphics.LEFT);
                    coords = Utilities.toDatum(coordinates.getLatitude(),
                            coordinates.getLongitude(),
                            coordinates.getAltitude(),
                            Options.COORDINATES_FORMAT_LAMBERT_IV);
                    graphics.drawString("X: " + coords[1], 10, 50,
                            Graphics.TOP | Graphics.LEFT);
                    graphics.drawString("Y: " + coords[0], 10, 70,
                            Graphics.TOP | Graphics.LEFT);
                    break;
                case Options.COORDINATES_FORMAT_LAMBERT_93:
                    graphics.drawString("Lambert 93", 10, 30,
                            Graphics.TOP | Graphics.LEFT);
                    coords = Utilities.toDatum(coordinates.getLatitude(),
                            coordinates.getLongitude(),
                            coordinates.getAltitude(),
                            Options.COORDINATES_FORMAT_LAMBERT_93);
                    graphics.drawString("X: " + coords[1], 10, 50,
                            Graphics.TOP | Graphics.LEFT);
                    graphics.drawString("Y: " + coords[0], 10, 70,
                            Graphics.TOP | Graphics.LEFT);
                    break;
                case Options.COORDINATES_FORMAT_BD_72:
                    graphics.drawString("BD 72", 10, 30, Graphics.TOP
                            | Graphics.LEFT);
                    coords = Utilities.toDatum(coordinates.getLatitude(),
                            coordinates.getLongitude(),
                            coordinates.getAltitude(),
                            Options.COORDINATES_FORMAT_BD_72);
                    graphics.drawString("X: " + coords[1], 10, 50,
                            Graphics.TOP | Graphics.LEFT);
                    graphics.drawString("Y: " + coords[0], 10, 70,
                            Graphics.TOP | Graphics.LEFT);
                    break;
                case Options.COORDINATES_FORMAT_LAMBERT_72:
                    graphics.drawString("Lambert 72", 10, 30,
                            Graphics.TOP | Graphics.LEFT);
                    coords = Utilities.toDatum(coordinates.getLatitude(),
                            coordinates.getLongitude(),
                            coordinates.getAltitude(),
                            Options.COORDINATES_FORMAT_LAMBERT_72);
                    graphics.drawString("X: " + coords[1], 10, 50,
                            Graphics.TOP | Graphics.LEFT);
                    graphics.drawString("Y: " + coords[0], 10, 70,
                            Graphics.TOP | Graphics.LEFT);
                    break;
            }
            // The altitude
            if (this.options.getMeters() == Options.ALTITUDE_FORMAT_METERS) {
                graphics.drawString("Altitude (meters): "
                        + Float.toString(coordinates.getAltitude()), 10, 90,
                        Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawString("Altitude (feets): "
                        + Float.toString(Utilities.metersToFeet(coordinates
                                .getAltitude())), 10, 90, Graphics.TOP
                        | Graphics.LEFT);
            }
            // Direction is drawn at y = 130, below the speed row at 110, even though it is drawn
            // first.
            graphics.drawString("Direction: "
                    + Float.toString(gps.getAzimuth()), 10, 130,
                    Graphics.TOP | Graphics.LEFT);
            // Speed is read in the chosen unit straight from the matching GPS getter; a speed
            // format with no case draws no speed row.
            switch (this.options.getSpeedFormat()) {
                case Options.SPEED_KMH:
                    graphics.drawString("Speed (kmh): "
                            + Float.toString(gps.getSpeedKmh()), 10, 110,
                            Graphics.TOP | Graphics.LEFT);
                    break;
                case Options.SPEED_MPH:
                    graphics.drawString("Speed (mph): "
                            + Float.toString(gps.getSpeedMph()), 10, 110,
                            Graphics.TOP | Graphics.LEFT);
                    break;
                case Options.SPEED_KNOTS:
                    graphics.drawString("Speed (knot): "
                            + Float.toString(gps.getSpeedKnot()), 10, 110,
                            Graphics.TOP | Graphics.LEFT);
                    break;
                case Options.SPEED_MS:
                    graphics.drawString("Speed (m/s): "
                            + Float.toString(gps.getSpeedMS()), 10, 110,
                            Graphics.TOP | Graphics.LEFT);
                    break;
            }
        }
    }

    /**
     * Repaints twice a second until stop is set. repaint() only queues a paint, so paint() itself
     * runs on the UI thread. An interrupted sleep prints its stack trace, and the loop continues.
     */
    public void run() {
        while (!this.stop) {
            this.repaint();
            try {
                Thread.sleep(500);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
