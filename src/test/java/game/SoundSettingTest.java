package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.j2me.game.GameScreen;
import app.j2me.game.Scene;

public class SoundSettingTest {
	/** Right soft at the start (sound off), then the main menu's sound question, yes turns music on, no turns it off. */
	@Test
	public void soundOffAtStartThenYesAndNo() throws Exception {
		Emu.startToMenu(GameScreen.softKeyRight);
		// The right soft key at the start means sound off, which is volume 0.
		assertEquals(0, Emu.get(SoundPlayer.class, "volumeLevel"));
		// Three downs reach index 3, the sound entry.
		for (int i = 0; i < 3; i++)
			Emu.press(-2);
		Emu.waitFor("sound highlighted", () -> MainMenu.getInstance().selected == 3);
		// The left soft key answers yes (volume 6), the right soft key no (volume 0).
		answer(GameScreen.softKeyLeft, 6);
		answer(GameScreen.softKeyRight, 0);
	}

	private static void answer(int key, final int volume) throws Exception {
		Emu.press(-5);
		Emu.waitFor("sound question", () -> Scene.current instanceof MessageDialog);
		Emu.press(key);
		final boolean[] handled = { false };
		Scene.display.callSerially(() -> handled[0] = true); // runs after the key event
		// Both are needed: the key event has been handled, and the menu is idle in state 0.
		Emu.waitFor("menu takes keys again", () -> handled[0] && (Integer) Emu.get(MainMenu.getInstance(), "state") == 0);
		assertEquals(volume, Emu.get(SoundPlayer.class, "volumeLevel"));
		assertEquals(MainMenu.getInstance(), Scene.current);
	}
}
