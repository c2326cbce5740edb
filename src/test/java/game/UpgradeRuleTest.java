package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class UpgradeRuleTest {
	@BeforeClass
	public static void device() {
		Emu.device(); // gauntlets load their icons
	}

	/** Enhancing adds 10% + 3 per level up to +10; a failed enhance drops +1..+5 by one, +6..+8 by two, +9/+10 to 0, and the attack is recomputed for the new level, as it is when the gauntlet is crafted a level up. */
	@Test
	public void enhanceAndDowngradeLevels() {
		int[] attack = new int[11];
		Gauntlet g = Gauntlet.of(2, 1);
		attack[0] = g.attack;
		// The eleventh enhance checks that the level stops at +10; only levels 0..10 are recorded.
		for (int i = 1; i <= 11; i++) {
			g.enhance();
			if (i <= 10)
				attack[i] = g.attack;
		}
		assertEquals(10, g.enhanceLevel);
		// Base attack 16: 10% of 16 is 1 in integer maths, plus 3, gives 20.
		assertEquals(16 + 4, attack[1]); // 16 + 1 + 3
		assertEquals(attack[10], g.attack);
		// Level after a failed enhance from +0..+10: +0 stays 0, +6 drops to 4, +9 and +10 fall to
		// 0.
		int[] after = { 0, 0, 1, 2, 3, 4, 4, 5, 6, 0, 0 };
		for (int from = 0; from <= 10; from++) {
			Gauntlet d = Gauntlet.of(2, 1);
			for (int i = 0; i < from; i++)
				d.enhance();
			d.downgrade();
			assertEquals("from +" + from, after[from], d.enhanceLevel);
			// After a downgrade the attack must equal that of a gauntlet enhanced straight to the
			// new level.
			assertEquals("from +" + from, attack[after[from]], d.attack);
		}
		Gauntlet up = Gauntlet.of(2, 1), next = Gauntlet.of(2, 2);
		up.enhance();
		next.enhance();
		up.levelUp(); // the next level keeps its +1
		assertEquals(next.attack, up.attack);
	}

	/** A talent opens when the one it hangs on reaches level 4; 气功波 (15) opens from either 沉着 (11) or 热血 (12). */
	@Test
	public void talentsUnlockAtLevelFour() {
		Talent.load();
		Talent[] t = Talent.talents;
		// Pairs of {talent, the talent it hangs on}.
		int[][] hangs = { { 1, 0 }, { 2, 0 }, { 3, 2 }, { 4, 1 }, { 5, 2 }, { 6, 5 }, { 7, 4 }, { 8, 5 }, { 9, 5 }, { 10, 7 }, { 11, 4 }, { 12, 9 }, { 13, 9 }, { 14, 10 } };
		for (int i = 0; i < hangs.length; i++) {
			t[hangs[i][1]].level = 3;
			Talent.updateUnlocks();
			assertFalse("talent " + hangs[i][0], t[hangs[i][0]].unlocked);
			t[hangs[i][1]].level = 4;
			Talent.updateUnlocks();
			assertTrue("talent " + hangs[i][0], t[hangs[i][0]].unlocked);
			// Reset to 0 so the next pair starts from a locked state.
			t[hangs[i][1]].level = 0;
		}
		Talent.updateUnlocks();
		// Talent 0 hangs on nothing, so it is open even with every level at 0.
		assertTrue(t[0].unlocked);
		// 15 stays locked while both 11 and 12 are below 4.
		assertFalse(t[15].unlocked);
		t[12].level = 4;
		Talent.updateUnlocks();
		assertTrue(t[15].unlocked);
		t[12].level = 0;
		t[11].level = 4;
		Talent.updateUnlocks();
		assertTrue(t[15].unlocked);
	}
}
