package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import app.j2me.game.Animation;
import app.j2me.game.GameMap;

/** The hero's numbers: damage, criticals, drops, experience and levels (hero.xml level 1: 200,100,20,5,5). */
public class BattleRulesTest {
	/**
	 * Drops put their icons on the map's layer 0, so a map must be loaded first.
	 */
	@BeforeClass
	public static void data() {
		Emu.device();
		Talent.load();
		Item.loadAll();
		MapScene.map = new GameMap("cs_0015.m");
	}

	@After
	public void noTalents() {
		// Talents are static, so each test resets them for the next one.
		for (int i = 0; i < Talent.talents.length; i++)
			Talent.talents[i].level = 0;
	}

	static Battle hero() {
		return MapScene.hero = new Battle(Animation.loadAnimation("zj.an"));
	}

	/** computeDamage = (attack*8 - defence*2)/10, at least 1; attack from level, 力量 (+5 each) and the gauntlet; a critical multiplies by (15 + 重击 + gauntlet baoji)/10. */
	@Test
	public void damageFollowsAttackDefenceTalentsAndGauntlet() {
		Battle b = hero();
		// Level 1 attack 20 against defence 3 gives (160 - 6)/10 = 15. Against defence 90 the
		// result is negative, so it becomes 1.
		assertEquals(15, b.computeDamage(3));
		assertEquals(1, b.computeDamage(90));
		// 15 * 15/10 = 22.
		assertEquals(22, b.computeCritDamage(3));
		Talent.talents[5].level = 2;
		// 力量 level 2 raises attack to 30: (240 - 6)/10 = 23.
		assertEquals(23, b.computeDamage(3));
		Talent.talents[3].level = 5;
		// 重击 5 raises the critical factor to 20/10, so 23 * 2 = 46.
		assertEquals(46, b.computeCritDamage(3));
		b.equippedItem = Gauntlet.of(0, 1); // attack 20, baoji 2
		// The gauntlet brings attack to 50: (400 - 6)/10 = 39. Its baoji 2 makes the factor 22/10,
		// giving 85.
		assertEquals(39, b.computeDamage(3));
		assertEquals(85, b.computeCritDamage(3));
		Talent.talents[1].level = 2; // 铁壁: defence +5 each, what enemies' hits are reduced by
		// 5 + 2 * 5 = 15.
		assertEquals(15, b.getDefense());
	}

	/** A critical happens when a 0..100 roll is at most the speed (hero.xml) + 2 per 暴击 point, and pops up baoji. */
	@Test
	public void criticalFollowsSpeed() throws Exception {
		Battle b = hero();
		Talent.talents[7].level = 3;
		// 5 + 2 * 3 = 11.
		assertEquals(11, b.getSpeed());
		int popups = MapScene.floatingSprites.size();
		// A speed of 106 beats every 0..100 roll.
		Fight.set(b, "baseSpeed", 100);
		for (int i = 0; i < 20; i++)
			assertTrue(b.rollCritical(0, 0));
		assertEquals(popups + 20, MapScene.floatingSprites.size());
		Animation pop = (Animation) MapScene.floatingSprites.lastElement();
		assertTrue(Fight.playing(pop, "baoji"));
		// A speed of -1 loses every roll, and a failed roll adds no popup.
		Fight.set(b, "baseSpeed", -7);
		for (int i = 0; i < 20; i++)
			assertFalse(b.rollCritical(0, 0));
		assertEquals(popups + 20, MapScene.floatingSprites.size());
	}

	/** spawnItemDrops reads id,chance%,count triples: a 0% item never drops; 100% (and a 寻宝 point, +10%) always drops, with its count, where the enemy fell. */
	@Test
	public void dropsFollowTheOddsTable() throws Exception {
		hero();
		Vector drops = (Vector) Emu.get(MapScene.class, "pendingDrops");
		drops.removeAllElements();
		Animation fallen = Animation.loadAnimation("dr_lm.an");
		fallen.posX = 123;
		fallen.posY = 234;
		// A 0% entry never drops in 30 tries.
		for (int i = 0; i < 30; i++)
			MapScene.spawnItemDrops("12,0,1", fallen);
		assertTrue(drops.isEmpty());
		Talent.talents[4].level = 1;
		for (int i = 0; i < 10; i++)
			MapScene.spawnItemDrops("12,0,1,13,100,2", fallen);
		assertEquals(10, drops.size());
		for (int i = 0; i < 10; i++) {
			Item it = (Item) drops.elementAt(i);
			assertTrue(it.id == 13 && it.count == 2 || it.id == 12 && it.count == 1); // 12 only on a roll under the talent's 10%
			assertEquals(123, it.icon.posX);
			assertEquals(234, it.icon.posY);
			assertTrue(MapScene.map.getLayer0Sprites().contains(it.icon));
		}
		drops.removeAllElements();
	}

	/** The paid revive, the three paid levels and the rage a hit gives fill hp and mp up to the maxima that talents raise, not past them. */
	@Test
	public void restoresFillTheRaisedMaxima() {
		Battle b = hero();
		Talent.talents[0].level = 2; // 体魄: hp +100 each
		Talent.talents[10].level = 1; // mp +30
		b.hp = 1;
		b.mp = 0;
		b.revive();
		// 200 + 2 * 100 = 400 hp, and 100 + 30 = 130 mp.
		assertEquals(400, b.hp);
		assertEquals(130, b.mp);
		b.mp = 129;
		b.gainMp(2);
		// gainMp stops at the 130 maximum.
		assertEquals(130, b.mp);
		b.gainLevels(3);
		assertEquals(b.getMaxHp(), b.hp);
	}

	/** Threshold level*level + 80*level, x2 from 11, x3 from 21, x7 from 31, x25 from 41; a kill gives (enemy level+1)*10 (+2% per 悟性 point, x the purchase multiplier), 1 if the hero is 5+ levels above; reaching the threshold takes hero.xml's next level. */
	@Test
	public void levelThresholdsAndExperience() {
		Battle b = hero();
		// Level 11 gives (121 + 880) * 2 = 2002, and level 41 gives (1681 + 3280) * 25 = 124025.
		int[][] thresholds = { { 1, 81 }, { 10, 900 }, { 11, 2002 }, { 21, 6363 }, { 31, 24087 }, { 41, 124025 } };
		for (int[] t : thresholds) {
			b.level = t[0];
			assertEquals(t[1], b.expToNextLevel());
		}
		b = hero();
		assertFalse(b.addExperience(1));
		assertEquals(20, b.exp);
		assertFalse(b.addExperience(2));
		assertEquals(50, b.exp);
		b.exp = 80;
		// 80 + 20 = 100 passes 81. The level-up leaves exp at 0 and grants 2 points.
		assertTrue(b.addExperience(1));
		assertEquals(2, b.level);
		assertEquals(0, b.exp);
		assertEquals(2, b.bonusPoints);
		assertEquals(240, b.getMaxHp());
		assertEquals(105, b.getMaxMp());
		assertEquals(24, b.getAttack());
		assertEquals(7, b.getDefense());
		Talent.talents[9].level = 5;
		b.expMultiplier = 2;
		b.addExperience(1);
		// 悟性 5 adds 10%, and the multiplier doubles the result: 20 * 1.1 * 2 = 44.
		assertEquals(44, b.exp);
		b.level = 7;
		b.exp = 0;
		// Level 7 is 5 above the level 2 enemy, so the kill is worth 1, doubled to 2.
		b.addExperience(2);
		assertEquals(2, b.exp);
		b.level = 45;
		// At level 45, this kill adds nothing.
		assertFalse(b.addExperience(44));
		assertEquals(2, b.exp);
	}
}
