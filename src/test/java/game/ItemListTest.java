package game;

import static game.Shop.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ItemListTest {
	/** The items page (left of talents) lists the bag; fire tells the chosen item's name and description. */
	@Test
	public void listsWhatTheHeroCarries() throws Exception {
		town();
		give(0, 2);
		give(12, 3);
		go(SOFT_L, MenuScene.getInstance());
		go(LEFT, SkillBindMenu.getInstance());
		go(LEFT, SkillTreeScreen.getInstance());
		go(LEFT, ItemListScreen.getInstance());
		// The bag holds two entries: one down picks the second (item 12), and another down wraps
		// back to item 0.
		key(DOWN);
		key(FIRE);
		assertEquals("帮派徽章混混身上的徽章，老陈在收集。", message());
		key(DOWN); // wraps to the first
		key(FIRE);
		assertEquals("皮革打造拳套的基本材料。", message());
	}
}
