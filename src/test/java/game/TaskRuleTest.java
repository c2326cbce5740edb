package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class TaskRuleTest {
	@BeforeClass
	public static void hero() {
		Emu.device();
		// Every rule below reads and changes this one static hero, so items and gold carry over
		// between tests.
		MapScene.hero = new Battle(null);
	}

	/** Task 1 (task.xml): ready with 3 of item 12; the reward takes the 3 (the item leaves the list), pays 200 gold and gives one item 14. */
	@Test
	public void itemTaskNeedsTheCount() {
		Task t = Task.findTask("1");
		assertFalse(Task.isReady(t));
		give(12, 2);
		assertFalse(Task.isReady(t));
		give(12, 1);
		assertTrue(Task.isReady(t));
		int gold = MapScene.hero.gold;
		Task.claimReward(t);
		// Only item 14 is left: the three of item 12 are taken whole and leave the list.
		assertEquals(1, MapScene.hero.equipList.size());
		assertEquals(1, count(14));
		assertEquals(gold + 200, MapScene.hero.gold);
		assertTrue(t.finished);
	}

	/** Task 2: ready once the kill count reaches 3. */
	@Test
	public void killTaskNeedsTheKills() {
		Task t = Task.findTask("2");
		// Index 4 holds the kill count as a string, which isReady compares with the needed 3.
		t.enemyInfo[4] = "2";
		assertFalse(Task.isReady(t));
		t.enemyInfo[4] = "3";
		assertTrue(Task.isReady(t));
	}

	/**
	 * Sets the count on the item from getItem before adding it, so one call gives n of it.
	 */
	private static void give(int id, int n) {
		Item it = Item.getItem(id);
		it.count = n;
		MapScene.hero.addEquip(it);
	}

	/**
	 * Gives the count of the first matching item, or 0 when the hero has none.
	 */
	private static int count(int id) {
		for (int i = 0; i < MapScene.hero.equipList.size(); i++)
			if (((Item) MapScene.hero.equipList.elementAt(i)).id == id)
				return ((Item) MapScene.hero.equipList.elementAt(i)).count;
		return 0;
	}
}
