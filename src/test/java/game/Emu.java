package game;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import app.j2me.game.Scene;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * MicroEmulator's device in this JVM, without a window, set up the way
 * org.microemu.app.Headless does it: 320x240, record stores in memory,
 * kept for the whole JVM (across start calls, like a phone's).
 */
public final class Emu {
	private static Common common;
	/** The last URL the MIDlet asked the host to open (MIDlet.platformRequest). */
	public static volatile String requested;

	/** Starts the device once (MicroEmulator's launcher is the current MIDlet), so lcdui, rms and media work. */
	public static synchronized void device() {
		// A non-null Common means the device has already been booted.
		if (common == null)
			boot(null);
	}

	/** (Re)starts a MIDlet, loaded by the tests' class loader, on a fresh 320x240 device; returns it. */
	public static synchronized MIDlet start(String midletClass) {
		boot(midletClass);
		MIDlet m = MIDletBridge.getCurrentMIDlet();
		if (m == null || !m.getClass().getName().equals(midletClass))
			throw new IllegalStateException("MIDlet not started: " + midletClass);
		return m;
	}

	/** Starts game.main, answers the sound question with the given soft key and waits for the main menu to take keys. */
	public static void startToMenu(int soundKey) {
		start("game.main");
		waitFor("splash asks for sound", () -> Scene.current instanceof SplashScreen && (Integer) get(Scene.current, "phase") == 1);
		press(soundKey);
		waitFor("main menu takes keys", () -> Scene.current instanceof MainMenu && (Integer) get(Scene.current, "state") == 0);
	}

	/** Reads a field, private or not, of an object (or of a class, for a static one). */
	public static Object get(Object o, String name) throws Exception {
		Class c = o instanceof Class ? (Class) o : o.getClass();
		// Walks up the superclasses so inherited fields are found. It fails once the top class has
		// no such field either.
		for (; ; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				// A static field is read with a null receiver.
				return f.get(o instanceof Class ? null : o);
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null)
					throw e;
			}
		}
	}

	/** Presses and releases a key on the device, as the emulator's keypad does. */
	public static void press(int key) {
		// Press and release are sent back to back, like a single tap.
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
	}

	public interface Check { boolean ok() throws Exception; }

	/** Polls until the check holds; fails after a generous timeout. */
	public static void waitFor(String what, Check check) {
		// Polls every 50ms for up to 30s. An exception from the check counts as "not yet", and the
		// last one is attached to the failure.
		long end = System.currentTimeMillis() + 30000;
		Throwable last = null;
		while (System.currentTimeMillis() < end) {
			try {
				if (check.ok())
					return;
			} catch (Throwable t) {
				last = t;
			}
			try { Thread.sleep(50); } catch (InterruptedException e) { }
		}
		throw new AssertionError("timed out waiting for: " + what, last);
	}

	private static void boot(String midletClass) {
		// Common is made once and reused, so the in-memory record stores last across start calls.
		if (common == null)
			common = new Common(new Context());
		List args = new ArrayList(Arrays.asList(new String[] { "--rms", "memory", "--resizableDevice", "320", "240" }));
		if (midletClass != null) {
			// The MIDlet is loaded by the tests' class loader, so it shares the static state the
			// tests read and set.
			args.add("--usesystemclassloader");
			args.add(midletClass);
		}
		// Always the default device descriptor, resized to 320x240 by the arguments above.
		DeviceEntry entry = new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false);
		common.initParams(args, entry, J2SEDevice.class);
		if (DeviceFactory.getDevice() == null)
			throw new IllegalStateException("device not created");
		common.initMIDlet(true);
	}

	private static final class Context implements EmulatorContext {
		private final DisplayComponent component = new NoUiDisplayComponent();
		private final InputMethod input = new J2SEInputMethod();
		private final DeviceDisplay display = new J2SEDeviceDisplay(this);
		private final FontManager fonts = new J2SEFontManager();

		public DisplayComponent getDisplayComponent() { return component; }
		public InputMethod getDeviceInputMethod() { return input; }
		public DeviceDisplay getDeviceDisplay() { return display; }
		public FontManager getDeviceFontManager() { return fonts; }
		public InputStream getResourceAsStream(String name) {
			// Resources are looked up through the running MIDlet's class.
			return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
		}
		/**
		 * The URL is kept in requested, and the request is reported as not handled.
		 */
		public boolean platformRequest(String url) { requested = url; return false; }
	}
}
