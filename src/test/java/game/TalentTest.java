package game;

import static game.Shop.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TalentTest {
	/** On the talent page (left of skills) points go into 体魄 (+100 max HP each); at level 4 it opens 铁壁 below it (+5 defence), which took no point before. */
	@Test
	public void spendsPointsAndUnlocksNeighboursAtLevelFour() throws Exception {
		town();
		Battle h = MapScene.hero;
		h.bonusPoints = 5; // as a level-up or a save gives them
		int hp = h.getMaxHp(), def = h.getDefense();
		go(SOFT_L, MenuScene.getInstance());
		go(LEFT, SkillBindMenu.getInstance());
		go(LEFT, SkillTreeScreen.getInstance());
		for (int i = 0; i < 3; i++)
			key(FIRE);
		assertEquals(3, Talent.talents[0].level);
		// 体魄 gives 100 max HP per level, so three levels give +300.
		assertEquals(hp + 300, h.getMaxHp());
		key(DOWN); // 铁壁, still closed
		key(FIRE);
		assertFalse(Talent.talents[1].unlocked);
		assertEquals(0, Talent.talents[1].level);
		// The closed 铁壁 took no point: 5 - 3 = 2 left.
		assertEquals(2, h.bonusPoints);
		key(UP);
		// The fourth level of 体魄 opens 铁壁 and talent 2.
		key(FIRE);
		assertTrue(Talent.talents[1].unlocked);
		assertTrue(Talent.talents[2].unlocked);
		key(DOWN);
		key(FIRE);
		assertEquals(1, Talent.talents[1].level);
		// One level of 铁壁 gives +5 defence. Points left: 5 - 4 - 1 = 0.
		assertEquals(def + 5, h.getDefense());
		assertEquals(0, h.bonusPoints);
		key(FIRE); // no point left
		assertEquals(1, Talent.talents[1].level);
	}
}
