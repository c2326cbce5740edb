package game;

import static game.Shop.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import app.j2me.game.Scene;

public class StatusTest {
	/** The status page (left of equipment) draws the hero's level, HP, attack, defence, MP and critical; a worn gauntlet shows in them. */
	@Test
	public void showsTheHerosNumbers() throws Exception {
		town();
		Battle h = MapScene.hero;
		go(SOFT_L, MenuScene.getInstance());
		go(LEFT, SkillBindMenu.getInstance());
		go(LEFT, SkillTreeScreen.getInstance());
		go(LEFT, ItemListScreen.getInstance());
		go(LEFT, EquipScreen.getInstance());
		go(LEFT, StatusScene.getInstance());
		int[] s = shot();
		// A fresh hero shows level 1 and HP 200 on row 120, attack 20 and defence 5 on row 145,
		// and MP 100 and critical 5 on row 170, in columns x 100 and 200.
		assertTrue(shows(s, "1", 100, 120) && shows(s, "200", 200, 120) && shows(s, "20", 100, 145) && shows(s, "5", 200, 145)
				&& shows(s, "100", 100, 170) && shows(s, "5", 200, 170));
		h.gauntlets[0] = Gauntlet.of(0, 3); // attack 55, defence 4
		go(RIGHT, EquipScreen.getInstance());
		key(UP);
		key(FIRE);
		go(LEFT, StatusScene.getInstance());
		s = shot();
		// Attack 20 + 55 = 75, and defence 5 + 4 = 9.
		assertTrue(shows(s, "75", 100, 145) && shows(s, "9", 200, 145));
		assertFalse(shows(s, "20", 100, 145));
	}

	/** The current screen as the game paints it (on the device's event thread, like its own paints). */
	private static int[] shot() {
		// 320 x 240 is the screen the game paints, with one int per pixel.
		final int[] rgb = new int[320 * 240];
		final boolean[] done = { false };
		// The paint is queued on the event thread like the game's own. The wait below blocks until
		// it has run.
		Scene.display.callSerially(() -> {
			Image im = Image.createImage(320, 240);
			Scene.current.paint(im.getGraphics());
			im.getRGB(rgb, 0, 320, 0, 0, 320, 240);
			done[0] = true;
		});
		Emu.waitFor("painted", () -> done[0]);
		return rgb;
	}

	/** Whether the screen has text drawn in the game's digits at (x,y): white exactly where MapScene.drawText puts it. */
	private static boolean shows(int[] screen, String text, int x, int y) {
		// The reference image is the text alone on black, drawn by the game's own routine.
		int[] want = new int[320 * 240];
		final Image im = Image.createImage(320, 240);
		Graphics g = im.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 320, 240);
		final boolean[] done = { false };
		Scene.display.callSerially(() -> {
			MapScene.drawText(im.getGraphics(), text, x, y);
			done[0] = true;
		});
		Emu.waitFor("drawn", () -> done[0]);
		im.getRGB(want, 0, 320, 0, 0, 320, 240);
		// Only the text's box is compared: rows y-1 to y+12, and 8 px per character plus 1 px each
		// side. For example, "200" at x 200 checks x 199 to 224.
		for (int py = y - 1; py < y + 13; py++)
			for (int px = x - 1; px < x + 8 * text.length() + 1; px++)
				if (((want[py * 320 + px] & 0xffffff) == 0xffffff) != ((screen[py * 320 + px] & 0xffffff) == 0xffffff))
					return false;
		return true;
	}
}
