package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import app.j2me.game.GameScreen;
import app.j2me.game.Scene;

public class SkillTest {
	/**
	 * On zd1.m: its script gives skills 0 (连环拳, 40 MP) and 1 (霸王拳, 110 MP); bound in the skill menu to keys 1
	 * and 9, key 1 plays qbh and spends 40 MP (rage) each time while the hero has 40; key 9 asks more than he ever has
	 * (100): nothing; unbound keys 3 and 7: nothing.
	 */
	@Test
	public void boundSkillsPlayOnTheirKeysAndSpendMp() throws Exception {
		Fight.enter("zd1.m");
		Fight.key(GameScreen.softKeyLeft);
		Fight.key(Fight.LEFT);
		assertEquals(SkillBindMenu.getInstance(), Scene.current);
		// Fire, 1, fire binds skill 0 to key 1. Right moves to skill 1, which is bound to key 9.
		// The right soft key returns to the map.
		for (int k : new int[] { Fight.FIRE, '1', Fight.FIRE, Fight.RIGHT, Fight.FIRE, '9', Fight.FIRE, GameScreen.softKeyRight })
			Fight.key(k);
		assertEquals(0, SkillBindMenu.boundSkillsFirst[0]);
		assertEquals(1, SkillBindMenu.boundSkillsFourth[0]);
		assertEquals(MapScene.getInstance(), Scene.current);

		final Battle h = MapScene.hero;
		assertEquals(100, h.mp);
		for (int k : new int[] { '9', '3', '7' })
			Fight.key(k);
		// Key 9 needs 110 MP and the hero has 100. Keys 3 and 7 have nothing bound.
		assertEquals(100, h.mp);
		assertFalse(h.castingSkill);
		// 100 - 40 = 60, then 20. At 20 a third cast cannot be paid.
		for (final int mp : new int[] { 60, 20 }) {
			Emu.waitFor("key 1: qbh, MP down to " + mp, () -> {
				if (h.mp == mp && Fight.playing(h.game, "qbh"))
					return true;
				if (!h.castingSkill)
					Fight.key('1'); // (a zero-point 省力 roll may spare the MP once: press again)
				return false;
			});
			// The next press waits until the cast has ended, so each cast gets a separate press.
			Emu.waitFor("skill done", () -> !h.castingSkill && Fight.playing(h.game, "ydzl"));
		}
		Fight.key('1');
		assertEquals(20, h.mp);
		assertFalse(h.castingSkill);
		assertFalse(Fight.playing(h.game, "qbh"));
	}
}
