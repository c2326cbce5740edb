package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

import app.j2me.game.GameScreen;

public class MoreGamesTest {
	/** "more games" asks the host to open the portal address, then the game loop stops and the MIDlet ends. */
	@Test
	public void moreGamesOpensPortalAndEnds() throws Exception {
		Emu.startToMenu(GameScreen.softKeyLeft);
		// Two downs from the first entry reach index 2, more games.
		Emu.press(-2);
		Emu.press(-2);
		Emu.waitFor("more games highlighted", () -> MainMenu.getInstance().selected == 2);
		Emu.press(-5);
		// The MIDlet ending is the last step, so the requested address and the loop flag are read
		// only after it.
		Emu.waitFor("MIDlet ends", () -> !(MIDletBridge.getCurrentMIDlet() instanceof main));
		assertEquals("http://portal.example/gamecms/go/jpgd", Emu.requested);
		assertFalse((Boolean) Emu.get(GameScreen.class, "running"));
	}
}
