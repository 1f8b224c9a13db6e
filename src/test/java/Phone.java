import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts TestGPS2 in MicroEmulator with no window, reads the fields the tests look
 * at, waits for the app's threads, and records what a canvas draws.
 */
public class Phone {

	public static TestGPS2 start() throws Exception {
		// --rms memory keeps records in memory only. The cast at 188 needs the MIDlet loaded by
		// the tests' own class loader.
		Headless.main(new String[] { "--rms", "memory", "--impl", "org.microemu.cldc.file.FileSystem",
				"--usesystemclassloader", "TestGPS2" });
		return (TestGPS2) MIDletBridge.getCurrentMIDlet();
	}

	public static Object field(Object object, String name) throws Exception {
		// Passing a Class reads a static field; Field.get ignores its argument for static fields.
		Class c = (object instanceof Class) ? (Class) object : object.getClass();
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(object);
			} catch (NoSuchFieldException e) {
				// getDeclaredField sees only a class's own fields, so inherited ones are looked up
				// in each superclass until Object.
				c = c.getSuperclass();
				if (c == null)
					throw e;
			}
		}
	}

	public static Displayable current(TestGPS2 app) {
		return Display.getDisplay(app).getCurrent();
	}

	/** Waits up to 20 seconds for the condition; fails when it never holds. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// The condition is tested before the deadline, so one that already holds returns at once;
		// otherwise it is polled every 100 ms.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("Timed out waiting for " + what);
			Thread.sleep(100);
		}
	}

	/** A Graphics that keeps the strings drawn, the last line and the last colour. */
	public static class Recorder extends Graphics {
		public StringBuffer text = new StringBuffer();
		public int[] line;
		public int color;

		public void drawString(String s, int x, int y, int anchor) {
			text.append(s).append('\n');
		}

		public void drawLine(int x1, int y1, int x2, int y2) {
			line = new int[] { x1, y1, x2, y2 };
		}

		public void setColor(int red, int green, int blue) {
			// The colour is packed as 0xRRGGBB, for example 230, 0, 0 gives 0xe60000.
			color = (red << 16) | (green << 8) | blue;
		}

		public void setGrayScale(int value) {
			setColor(value, value, value);
		}

		/**
		 * Fills and arcs are ignored; only strings, the last line and the colour are kept.
		 */
		public void fillRect(int x, int y, int width, int height) {
		}

		public void drawArc(int x, int y, int width, int height, int start, int arc) {
		}

		public void fillArc(int x, int y, int width, int height, int start, int arc) {
		}
	}
}
