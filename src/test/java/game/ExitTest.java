/*
 * Walks the main menu's exit path: the menu highlight moves down to item 6, a first confirmation
 * answered with the right soft key returns to the menu, and a second answered with the left soft
 * key shows the last screen. A soft key there ends the MIDlet, after which the game loop flag is
 * false and nothing is left requested.
 */
package game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

import app.j2me.game.GameScreen;
import app.j2me.game.Scene;

public class ExitTest {
	/** Exit asks to confirm (no returns to the menu), yes shows last.png, a soft key there stops the game loop and ends the MIDlet. */
	@Test
	public void exitConfirmLastScreenThenEnds() throws Exception {
		Emu.startToMenu(GameScreen.softKeyLeft);
		final MainMenu menu = MainMenu.getInstance();
		// Six down presses (key -2) move the highlight to index 6; the waitFor below checks it
		// rather than trusting the count.
		for (int i = 0; i < 6; i++)
			Emu.press(-2);
		Emu.waitFor("exit highlighted", () -> menu.selected == 6);
		confirm(GameScreen.softKeyRight);
		// Answering no must not load the exit image; only the yes answer does.
		assertNull(Emu.get(menu, "exitImage"));
		confirm(GameScreen.softKeyLeft);
		Emu.waitFor("last screen", () -> Emu.get(menu, "exitImage") != null);
		Emu.press(GameScreen.softKeyRight);
		Emu.waitFor("MIDlet ends", () -> !(MIDletBridge.getCurrentMIDlet() instanceof main));
		assertFalse((Boolean) Emu.get(GameScreen.class, "running"));
		assertNull(Emu.requested);
	}

	/**
	 * Fire (-5) opens the dialog on the highlighted exit item; its exiting flag tells it apart
	 * from other dialogs, and both answers end back on the main menu.
	 */
	private static void confirm(int key) throws Exception {
		Emu.press(-5);
		Emu.waitFor("exit question", () -> Scene.current instanceof MessageDialog && (Boolean) Emu.get(Scene.current, "exiting"));
		Emu.press(key);
		Emu.waitFor("back on the menu", () -> Scene.current == MainMenu.getInstance());
	}
}
