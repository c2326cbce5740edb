package game;

import static game.Shop.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

import app.j2me.game.Scene;

public class ShopMenuRuleTest {
	@BeforeClass
	public static void inTown() throws Exception {
		// All tests in this class share one town. Each test must end back on the map, hence the
		// closing soft keys.
		town();
	}

	/** Crafting needs every material in its count and the gold; short of either, the game says which and nothing is taken. A top-level gauntlet is not crafted. */
	@Test
	public void craftNeedsEveryMaterialAndTheGold() throws Exception {
		Battle h = MapScene.hero;
		// The bag and slot 0 are emptied, so only the materials given here count.
		h.equipList.removeAllElements();
		h.gauntlets[0] = null;
		h.gauntlets[1] = Gauntlet.of(1, 3);
		// The first recipe needs two of item 0 (皮革), so one is short and 皮革 is named.
		give(0, 1);
		give(2, 1);
		open(0, CraftScreen.getInstance());
		key(FIRE);
		assertEquals("打造失败！皮革 不够！", message());
		give(0, 1);
		// The recipe costs 100 gold, so 99 is one short.
		h.gold = 99;
		key(FIRE);
		assertEquals("打造失败！你的金币不够！需要金币：100", message());
		// Nothing was taken: gold, both materials and the empty slot are unchanged.
		assertEquals(99, gold());
		assertEquals(2, count(0));
		assertEquals(1, count(2));
		assertNull(h.gauntlets[0]);
		key(DOWN);
		key(FIRE); // 风神附体 is the top level
		// Fire on the top level stays on the craft screen with no message.
		assertSame(CraftScreen.getInstance(), Scene.current);
		go(SOFT_R, ShopScene.getInstance());
		go(SOFT_R, MapScene.getInstance());
	}

	/** Enhancing +5..+7 takes a 高级强化石 (15) and 200 gold; short of either, the game says so and nothing changes. */
	@Test
	public void enhanceNeedsTheRightStoneAndTheGold() throws Exception {
		Battle h = MapScene.hero;
		Gauntlet g = Gauntlet.of(0, 0);
		// Five enhancements reach +5, the first level that needs 高级强化石 (15).
		for (int i = 0; i < 5; i++)
			g.enhance();
		h.gauntlets[0] = g;
		// Item 14 is a stone that does not count at +5.
		give(14, 1);
		// 200 gold is needed, so 199 is one short.
		h.gold = 199;
		open(3, EnhanceScreen.getInstance());
		key(FIRE);
		assertEquals("强化失败！高级强化石 不够！", message());
		give(15, 1);
		key(FIRE);
		assertEquals("强化失败！你的金币不够！需要金币：200", message());
		// Neither failed try took the level, the stone or the gold.
		assertEquals(5, g.enhanceLevel);
		assertEquals(1, count(15));
		assertEquals(199, gold());
		go(SOFT_R, ShopScene.getInstance());
		go(SOFT_R, MapScene.getInstance());
	}

	/** Four skills at most per key: a fifth gets "full" and changes nothing, other keys still bind, and removing one frees its place. A locked skill is not picked. */
	@Test
	public void bindingTakesFourPerKey() throws Exception {
		// Unlocks skill 0 as the map's getSkill command does.
		MapScene.getInstance().onCommand("getSkill", new String[] { "0" });
		SkillBindMenu b = SkillBindMenu.getInstance();
		go(SOFT_L, MenuScene.getInstance());
		go(LEFT, b);
		// Fire, key 1, fire picks skill 0, binds it to key 1 and leaves bind mode. Four rounds
		// fill key 1.
		for (int i = 0; i < 4; i++) {
			key(FIRE);
			key('1');
			key(FIRE);
		}
		key(FIRE);
		key('1');
		assertEquals("绑定技能失败！按键1绑定技能数已满！", message());
		// The fifth binding left key 1 unchanged.
		assertArrayEquals(new int[] { 0, 0, 0, 0 }, SkillBindMenu.boundSkillsFirst);
		key(FIRE);
		key('3');
		// Key 3 binds into boundSkillsSecond, where -1 marks a free place.
		assertArrayEquals(new int[] { 0, -1, -1, -1 }, SkillBindMenu.boundSkillsSecond);
		key(FIRE);
		key(DOWN);
		key(DOWN);
		key(RIGHT);
		key(FIRE); // removes the second skill on key 1
		// The freed place stays at index 1, and the later places keep their index.
		assertArrayEquals(new int[] { 0, -1, 0, 0 }, SkillBindMenu.boundSkillsFirst);
		key(UP);
		key(UP);
		key(FIRE); // 霸王拳 (skill 1) is locked
		assertEquals(0, Emu.get(b, "mode"));
		key(LEFT);
		key(FIRE);
		key('1');
		// Rebinding fills the freed place at index 1.
		assertArrayEquals(new int[] { 0, 0, 0, 0 }, SkillBindMenu.boundSkillsFirst);
		key(FIRE);
		go(SOFT_R, MapScene.getInstance());
	}
}
