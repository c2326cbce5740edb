package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.j2me.game.GameScreen;

public class StartTest {
	/** J1: splash, sound on with the left soft key, then the main menu answers up/down. */
	@Test
	public void startsToMainMenuWithSoundOn() throws Exception {
		Emu.startToMenu(GameScreen.softKeyLeft);
		assertEquals(6, Emu.get(SoundPlayer.class, "volumeLevel"));
	}
}
