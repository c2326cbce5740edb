package game;

import static game.Shop.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CraftTest {
	/** At 阿福's shop, craft the fire gauntlet from its quantao.xml materials (0x2, 2x1; 100 gold), then its next level (1x3, 2x3; 200 gold). */
	@Test
	public void craftsAGauntletThenItsNextLevel() throws Exception {
		town();
		open(0, CraftScreen.getInstance());
		give(0, 3);
		give(2, 1);
		go(FIRE, MessageDialog.getInstance()); // 打造? yes with the left soft key
		key(SOFT_L);
		assertEquals("打造成功！", message());
		Gauntlet g = MapScene.hero.gauntlets[0];
		assertEquals(0, g.level);
		// The start gold of 100 pays the 100 cost exactly.
		assertEquals(0, gold());
		assertEquals(1, count(0)); // two of three used
		assertEquals(-1, count(2));

		MapScene.hero.gold = 250;
		give(1, 3);
		give(2, 3);
		go(FIRE, MessageDialog.getInstance());
		key(SOFT_L);
		assertEquals("打造成功！", message());
		assertEquals(1, g.level);
		assertEquals(20, g.attack);
		// 250 - 200 = 50. Items 1 and 2 are used up, and the leftover item 0 is untouched.
		assertEquals(50, gold());
		assertEquals(-1, count(1));
		assertEquals(-1, count(2));
		assertEquals(1, count(0));
	}
}
