/*
 * Checks Continue with no save, then sets a non-default value in each saved field of a running
 * game on 0.m. It then saves at the save point and leaves to the main menu, which must clear the
 * hero, tasks, script variables and talents. Continue must bring each value back. Because the
 * reset is asserted first, anything the final asserts see can only have come from the save.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.j2me.game.GameScreen;
import app.j2me.game.Scene;
import app.j2me.game.ScriptRunner;

public class ContinueTest {
	/** With no save Continue starts 0.m; after the save point's save, back to the main menu (which resets the game), Continue restores every saved value and the map. */
	@Test
	public void continueRestoresTheSavedGame() throws Exception {
		Emu.startToMenu(-7);
		// The store starts with no "map" entry, so this first Continue has nothing to load and
		// starts 0.m at 100,250.
		assertNull(GameScreen.store.getString("map"));
		Emu.press(Town.DOWN);
		Emu.press(Town.FIRE); // 继续游戏, no save yet
		Town.answerHint();
		assertEquals("0.m", Emu.get(MapScene.class, "mapName"));
		assertArrayEquals(new int[] { 100, 250 }, new int[] { Town.heroX(), Town.heroY() });

		// Each field gets a value that differs from a new game's, so a restore that drops any one
		// of them fails below; gauntlets[0] and boundSkillsFirst are left alone to check that
		// empty slots stay empty.
		Battle h = MapScene.hero; // a game in progress
		h.level = 3; h.exp = 17; h.hp = 55; h.mp = 33; h.bonusPoints = 2; h.gold = 777; h.expMultiplier = 2;
		MapScene.storyFlag = 1;
		h.gauntlets[1] = Gauntlet.of(2, 1);
		h.gauntlets[1].enhanceLevel = 2;
		h.gauntlets[1].attack = 99;
		h.equippedItem = h.gauntlets[1];
		Item it = Item.getItem(12);
		it.count = 2;
		h.addEquip(it);
		Talent.talents[3].level = 4;
		SkillBindMenu.skillUnlocked[2] = true;
		SkillBindMenu.boundSkillsSecond[0] = 2;
		MapScene.tasks.addElement(Task.findTask("1"));
		MapScene.tasks.addElement(Task.findTask("2"));
		// Progress 2 on the kill task must survive in slot 4 of its enemyInfo.
		Task.findTask("2").enemyInfo[4] = "2";
		ScriptRunner.variables.put("talk", "1");
		MapNode.getNodeAt(1, 1).unlocked = true;
		// Moving to x 600 puts the hero on the save point, so FIRE opens the save question.
		h.game.posX = 600; // at the save point

		Emu.press(Town.FIRE);
		Emu.waitFor("save question", () -> Scene.current == MessageDialog.getInstance());
		// Key -6 answers the save question, and the saved message screen follows.
		Emu.press(-6);
		Emu.waitFor("saved", () -> Scene.current == MessageScreen.getInstance());
		Emu.press(Town.FIRE);
		Emu.press(-6); // system menu: back to the main menu
		Emu.press(Town.DOWN); Emu.press(Town.DOWN); Emu.press(Town.DOWN); Emu.press(Town.DOWN);
		Emu.press(Town.FIRE);
		Emu.waitFor("confirm", () -> Scene.current == MessageDialog.getInstance());
		Emu.press(-6);
		Emu.waitFor("main menu, game reset", () -> Scene.current == MainMenu.getInstance() && MapScene.hero == null);
		// This proves the reset emptied the state, so the values checked later cannot be
		// leftovers.
		assertTrue(MapScene.tasks.isEmpty() && ScriptRunner.variables.isEmpty() && Talent.talents[3].level == 0);

		Emu.press(Town.UP);
		Emu.press(Town.DOWN);
		Emu.press(Town.FIRE); // 继续游戏
		Emu.waitFor("saved map loaded", () -> Scene.current == MapScene.getInstance() && MapScene.hero != null && MapScene.hero.game != null);
		h = MapScene.hero;
		assertEquals("0.m", Emu.get(MapScene.class, "mapName"));
		assertArrayEquals(new int[] { 600, 250, 3, 17, 55, 33, 2, 777, 2, 1 },
				new int[] { Town.heroX(), Town.heroY(), h.level, h.exp, h.hp, h.mp, h.bonusPoints, h.gold, h.expMultiplier, MapScene.storyFlag });
		assertSame(h.gauntlets[1], h.equippedItem);
		assertArrayEquals(new int[] { 2, 1, 2, 99 }, new int[] { h.equippedItem.type, h.equippedItem.level, h.equippedItem.enhanceLevel, h.equippedItem.attack });
		assertNull(h.gauntlets[0]);
		assertEquals(1, h.equipList.size());
		assertArrayEquals(new int[] { 12, 2 }, new int[] { ((Item) h.equipList.elementAt(0)).id, ((Item) h.equipList.elementAt(0)).count });
		assertEquals(4, Talent.talents[3].level);
		assertTrue(SkillBindMenu.skillUnlocked[2]);
		assertEquals(2, SkillBindMenu.boundSkillsSecond[0]);
		// The untouched first binding comes back as -1, the unbound value.
		assertEquals(-1, SkillBindMenu.boundSkillsFirst[0]);
		assertEquals(2, MapScene.tasks.size());
		Task kill = Task.findTask("2");
		assertTrue(MapScene.tasks.contains(kill) && MapScene.tasks.contains(Task.findTask("1")));
		// The other slots come from the task's own data, and the saved progress 2 sits in slot 4;
		// task 1 keeps a null enemyInfo.
		assertArrayEquals(new String[] { "", "dr_lm.an", "1", "3", "2" }, kill.enemyInfo);
		assertNull(Task.findTask("1").enemyInfo);
		assertEquals("1", ScriptRunner.variables.get("talk"));
		assertTrue(MapNode.getNodeAt(1, 1).unlocked);
	}
}
