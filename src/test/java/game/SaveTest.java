/*
 * Drives 0.m's save point through the emulator: fire opens the save question, and after each
 * answer the Street41 record store is read back to see what, if anything, was written.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;

import app.j2me.game.Scene;
import app.j2me.game.SettingsStore;

public class SaveTest {
	/** Fire at 0.m's save point (903) runs save(): "no" writes nothing, "yes" writes record store Street41 and says so. */
	@Test
	public void yesWritesStreet41AndSaysSo() throws Exception {
		Town.enter("0.m", 600, 250);
		Emu.press(Town.FIRE);
		Emu.waitFor("save question", () -> Scene.current == MessageDialog.getInstance());
		Emu.press(-7); // no
		Emu.waitFor("back on the map", () -> Scene.current == MapScene.getInstance());
		// A fresh SettingsStore reads what the record store holds, so a null map shows the refused
		// save left nothing behind.
		assertNull(new SettingsStore("Street41").getString("map"));

		Emu.press(Town.FIRE);
		Emu.waitFor("save question", () -> Scene.current == MessageDialog.getInstance());
		Emu.press(-6); // yes
		Emu.waitFor("saved message", () -> Scene.current == MessageScreen.getInstance());
		TextBox said = (TextBox) Emu.get(MessageScreen.class, "panel");
		assertEquals("存档成功！", new String((char[]) ((Vector) Emu.get(said, "lines")).elementAt(0)));
		SettingsStore saved = new SettingsStore("Street41");
		assertEquals("0.m", saved.getString("map"));
		int[] hero = saved.getInts("heromsg");
		// Slots 6 and 7 of heromsg hold the hero's position, which must equal the entry point
		// (600,250) because he never moved.
		assertArrayEquals(new int[] { 600, 250 }, new int[] { hero[6], hero[7] });
		Emu.press(Town.FIRE);
		Emu.waitFor("back on the map", () -> Scene.current == MapScene.getInstance());
	}
}
