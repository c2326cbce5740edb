package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.j2me.game.GameScreen;

public class StartTest {
	static final int UP = -1, DOWN = -2;

	/** Splash, sound on with the left soft key (music 0.mid), then up/down move the highlight ksyx2..ksyx8, stopping at both ends. */
	@Test
	public void startsToMainMenuWithSoundOnAndMovesHighlight() throws Exception {
		Emu.startToMenu(GameScreen.softKeyLeft);
		assertEquals(6, Emu.get(SoundPlayer.class, "volumeLevel"));
		assertEquals("0.mid", Emu.get(SoundPlayer.class, "currentSound"));
		assertEquals(MainMenu.highlightSprite.findAction("ksyx2"), MainMenu.highlightSprite.getAction());
		// Seven downs from ksyx2: the sixth reaches ksyx8 and the seventh must leave it there.
		for (int i = 1; i <= 7; i++)
			pressAndSee(DOWN, "ksyx" + (2 + Math.min(i, 6)));
		pressAndSee(UP, "ksyx7");
		// Five ups from ksyx7 reach ksyx2. The sixth and the checked press after it must not move
		// past it.
		for (int i = 0; i < 6; i++)
			Emu.press(UP);
		pressAndSee(UP, "ksyx2");
		pressAndSee(DOWN, "ksyx3");
	}

	private static void pressAndSee(int key, final String action) {
		Emu.press(key);
		Emu.waitFor(action, () -> MainMenu.highlightSprite.getAction() == MainMenu.highlightSprite.findAction(action));
	}
}
