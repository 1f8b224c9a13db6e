/*
 * Starts the app, moves the menu selection to Exit with the arrow keys and presses FIRE. It then
 * waits until the emulator no longer reports this MIDlet as current. Last, it checks that the stop
 * flags of two worker objects were set.
 */
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

	@Test
	public void exitFromTheMenuStopsTheWorkersAndEndsTheMidlet() throws Exception {
		final TestGPS2 app = Phone.start();
		Phone.waitFor("the main menu", () -> Phone.current(app) instanceof Menu);
		Menu menu = (Menu) Phone.current(app);
		// From the middle cell down to the last one, Exit, then FIRE
		menu.keyPressed(menu.getKeyCode(Canvas.DOWN));
		menu.keyPressed(menu.getKeyCode(Canvas.DOWN));
		menu.keyPressed(menu.getKeyCode(Canvas.RIGHT));
		menu.keyPressed(menu.getKeyCode(Canvas.FIRE));

		Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != app);
		assertNotSame(app, MIDletBridge.getCurrentMIDlet());
		// The stop flag true means the worker's loop has been told to end.
		assertTrue((Boolean) Phone.field(Phone.field(app, "flashbackLight"), "stop"));
		assertTrue((Boolean) Phone.field(Phone.field(app, "coordinatesCanvas"), "stop"));
	}
}
