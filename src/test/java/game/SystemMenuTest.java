package game;

import static game.Shop.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.j2me.game.Scene;

public class SystemMenuTest {
	/** In game, the left soft key opens the system menu; continue, sound no/yes, help, about, back to the main menu after a confirm. */
	@Test
	public void systemMenuItemsWork() throws Exception {
		town();
		MenuScene menu = MenuScene.getInstance();
		go(SOFT_L, menu);
		go(FIRE, MapScene.getInstance()); // 继续游戏
		go(SOFT_L, menu);
		// The entries from the top are continue, sound, help, about, and back to the main menu.
		key(DOWN);
		go(FIRE, MessageDialog.getInstance());
		go(SOFT_R, menu); // sound: no
		assertEquals(0, Emu.get(SoundPlayer.class, "volumeLevel"));
		go(FIRE, MessageDialog.getInstance());
		go(SOFT_L, menu); // sound: yes
		assertEquals(6, Emu.get(SoundPlayer.class, "volumeLevel"));
		// Yes also starts the menu music again.
		assertEquals("0.mid", Emu.get(SoundPlayer.class, "currentSound"));
		key(DOWN);
		go(FIRE, HelpScreen.getInstance());
		assertTrue(text().startsWith("【操作说明】"));
		go(SOFT_R, menu);
		key(DOWN);
		go(FIRE, HelpScreen.getInstance());
		assertTrue(text().startsWith("游戏名称：热血街头"));
		go(SOFT_R, menu);
		key(DOWN);
		key(FIRE);
		asked(); // 确定要退出游戏吗？
		go(SOFT_R, menu); // no
		key(FIRE);
		asked();
		key(SOFT_L); // yes
		Emu.waitFor("main menu takes keys", () -> Scene.current == MainMenu.getInstance() && (Integer) Emu.get(MainMenu.getInstance(), "state") == 0);
		// Going back to the main menu drops the hero.
		assertNull(MapScene.hero);
	}

	private static String text() throws Exception {
		// The first line of the help text tells which page is shown.
		java.util.Vector lines = (java.util.Vector) Emu.get(Emu.get(HelpScreen.class, "textPanel"), "lines");
		return new String((char[]) lines.elementAt(0));
	}
}
