package game;

import static game.Shop.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SkillBindTest {
	/** A skill unlocked by getSkill binds to key 1 from the skill page (left of the system menu); in the map key 1 then plays it for 40 MP. */
	@Test
	public void bindsAnUnlockedSkillAndItsKeyPlaysIt() throws Exception {
		town();
		MapScene.getInstance().onCommand("getSkill", new String[] { "0" });
		SkillBindMenu bind = SkillBindMenu.getInstance();
		go(SOFT_L, MenuScene.getInstance());
		go(LEFT, bind);
		key(FIRE); // 连环拳, row 0 column 0
		key('1');
		assertArrayEquals(new int[] { 0, -1, -1, -1 }, SkillBindMenu.boundSkillsFirst);
		key(FIRE);
		// Mode 0 means the bind menu is back to choosing a skill.
		assertEquals(0, Emu.get(bind, "mode"));
		go(SOFT_R, MapScene.getInstance());

		assertEquals(100, MapScene.hero.mp);
		key('1');
		assertEquals(Battle.skillActionA, MapScene.hero.game.getAction());
		// Skill 0 costs 40 MP: 100 - 40 = 60.
		assertEquals(60, MapScene.hero.mp);
	}
}
