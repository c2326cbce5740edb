package game;

import static game.Shop.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EnhanceTest {
	/** Enhance a +3 fire gauntlet with the last 强化石 (item 14) and 200 gold: success makes it +4, failure drops it to +2, as the game rolls. */
	@Test
	public void enhancesAGauntletWithAStone() throws Exception {
		town();
		Gauntlet g = Gauntlet.of(0, 0);
		for (int i = 0; i < 3; i++)
			g.enhance();
		MapScene.hero.gauntlets[0] = g; // as a save restores it
		give(14, 1);
		// 250 gold minus the 200 fee leaves the 50 checked below.
		MapScene.hero.gold = 250;
		open(3, EnhanceScreen.getInstance());
		go(FIRE, MessageDialog.getInstance()); // 强化? yes with the left soft key
		key(SOFT_L);
		String result = message();
		// The roll is read back from the screen, so either outcome is checked.
		boolean success = (Boolean) Emu.get(EnhanceScreen.getInstance(), "success");
		assertEquals(success ? "强化成功！" : "强化失败！", result);
		assertEquals(success ? 4 : 2, g.enhanceLevel);
		Gauntlet expected = Gauntlet.of(0, 0);
		// Either way, attack must match a fresh gauntlet enhanced to the same level.
		for (int i = 0; i < g.enhanceLevel; i++)
			expected.enhance();
		assertEquals(expected.attack, g.attack);
		assertEquals(50, gold());
		assertEquals(-1, count(14)); // the stone is used up and leaves the bag
	}
}
