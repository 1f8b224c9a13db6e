/*
 * Flashes the device backlight from a background thread started by the constructor, pausing
 * flashDelay seconds between flashes. stop() ends the loop after its current sleep, and start()
 * joins any earlier thread before launching a new one.
 */
import javax.microedition.lcdui.Display;

public class FlashbackLight implements Runnable {

    Display display;

    boolean stop;

    Thread runner;

    int flashDelay = 10;

    /**
     * Starts a thread that flashes the backlight, then waits flashDelay
     * seconds before flashing again.
     */
    public FlashbackLight(Display display) {
        this.display = display;
        this.start();
    }

    public void stop() {
        this.stop = true;
    }

    public void start() {
        this.stop = true;
        try {
            if (this.runner != null) {
                this.runner.join();
            }
        }
        catch (InterruptedException e) {
        }
        this.stop = false;
        this.runner = new Thread(this);
        this.runner.start();
    }

    public void run() {
        while (!this.stop) {
            if (this.flashDelay > 0) {
                // flashBacklight takes milliseconds, so each flash requests 1 ms; a flashDelay of
                // 10 gives a 10000 ms pause.
                this.display.flashBacklight(1);
                try {
                    Thread.sleep(flashDelay * 1000);
                }
                catch (InterruptedException e) {
                }
            } else {
                try {
                    Thread.sleep(3000);
                }
                catch (InterruptedException e) {
                }
            }
        }
        System.out.println("FlashbackLight.run: finished execution");
    }

}
