/*
 * Drives the help and about pages from the main menu; both are shown by HelpScreen, whose static
 * textPanel holds the text. Help opens at its top and scrolls down to its end and back up one
 * line; about fits on one screen. The right soft key returns to the main menu between them, and
 * open() starts from the menu's current selection.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.j2me.game.Animation;
import app.j2me.game.GameScreen;
import app.j2me.game.Scene;

public class HelpAboutTest {
	/** Help (help.txt) scrolls with up/down within its text, arrows follow; about shows the fixed text; right soft returns. */
	@Test
	public void helpScrollsAndAboutShowsFixedText() throws Exception {
		Emu.startToMenu(GameScreen.softKeyLeft);
		final TextBox help = open(4);
		assertEquals("【操作说明】", line(help, 0));
		assertNotNull(((Animation) Emu.get(HelpScreen.class, "upArrow")).images[0]);
		assertNotNull(((Animation) Emu.get(HelpScreen.class, "downArrow")).images[0]);
		assertFalse(help.canScrollUp());
		assertTrue(help.canScrollDown());
		// Down (-2) is pressed once per text line; the waitFor decides when the end is reached.
		for (int i = 0; i < help.getLineCount(); i++)
			Emu.press(-2);
		Emu.waitFor("help at its end", () -> !help.canScrollDown());
		assertTrue(help.canScrollUp());
		// Up (-1): one step back makes scrolling down possible again.
		Emu.press(-1);
		Emu.waitFor("one line up", () -> help.canScrollDown());
		back();
		TextBox about = open(5);
		assertEquals(6, about.getLineCount());
		assertEquals("游戏名称：热血街头", line(about, 0));
		assertFalse(about.canScrollDown());
		back();
	}

	/**
	 * Presses down from the current selection to the given index, with none if it is already
	 * there, then fire opens it.
	 */
	private static TextBox open(final int item) throws Exception {
		for (int i = MainMenu.getInstance().selected; i < item; i++)
			Emu.press(-2);
		Emu.waitFor("item " + item, () -> MainMenu.getInstance().selected == item);
		Emu.press(-5);
		Emu.waitFor("help screen", () -> Scene.current instanceof HelpScreen);
		return (TextBox) Emu.get(HelpScreen.class, "textPanel");
	}

	/**
	 * The text box keeps its lines as char arrays in a Vector.
	 */
	private static String line(TextBox box, int i) throws Exception {
		return new String((char[]) ((java.util.Vector) Emu.get(box, "lines")).elementAt(i));
	}

	/**
	 * The right soft key leaves either page.
	 */
	private static void back() {
		Emu.press(GameScreen.softKeyRight);
		Emu.waitFor("main menu", () -> Scene.current == MainMenu.getInstance());
	}
}
