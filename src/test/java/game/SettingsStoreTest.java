/*
 * Checks that a SettingsStore round-trips strings, int arrays and string arrays through flush into
 * a new instance, and that clear followed by flush deletes the backing record store.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import app.j2me.game.SettingsStore;

public class SettingsStoreTest {
	@BeforeClass
	public static void device() {
		Emu.device();
	}

	@Test
	public void valuesSurviveFlushIntoANewInstance() throws Exception {
		SettingsStore s = new SettingsStore("settingsTest");
		s.putString("name", "热血");
		// The negative and six-digit entries must come back unchanged, not cut short.
		s.putInts("stats", new int[] { 3, -1, 100000 });
		// The empty string in the middle must come back as its own element, with its neighbours
		// still in place.
		s.putStrings("items", new String[] { "a", "", "拳" });
		s.putString("x", "first");
		s.flush();
		s.putString("x", "second");
		s.flush(); // a later flush replaces what the store holds

		SettingsStore r = new SettingsStore("settingsTest");
		assertEquals("热血", r.getString("name"));
		assertArrayEquals(new int[] { 3, -1, 100000 }, r.getInts("stats"));
		assertArrayEquals(new String[] { "a", "", "拳" }, r.getStrings("items"));
		assertEquals("second", r.getString("x"));
		assertNull(r.getString("stats")); // the same key under another type is another value

		r.clear();
		r.flush();
		// listRecordStores returns null when the device holds no stores at all, so the loop guards
		// against it.
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++)
			assertFalse("store not deleted", "settingsTest".equals(stores[i]));
		assertNull(new SettingsStore("settingsTest").getString("name"));
	}
}
