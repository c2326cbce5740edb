package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import app.j2me.game.Animation;
import app.j2me.game.GameMap;
import app.j2me.game.Scene;

/** The fight rules of the six enemy classes, one update at a time, on cs_0015.m with a hero who never dodges or crits. */
public class EnemyHitRulesTest {
	/**
	 * Indexed like Fight.KINDS: ANIMS[k] is the animation file for the k-th enemy class.
	 */
	static final String[] ANIMS = { "dr_lm.an", "dr_nmg.an", "dr_swkl.an", "dr_dlgtay.an", "dr_lmld.an", "dr_aj.an" };
	static Battle hero;

	@BeforeClass
	public static void scene() throws Exception {
		Emu.device();
		Scene.screenWidth = 320; // as main.startApp sets it
		Scene.screenHeight = 240;
		Talent.load();
		Item.loadAll();
		MapScene.map = new GameMap("cs_0015.m");
		hero = MapScene.hero = new Battle(Animation.loadAnimation("zj.an"));
		Fight.set(hero, "baseSpeed", -1); // no critical hits: damage is exactly computeDamage
		Talent.talents[2].level = -1; // no dodging: every enemy hit lands
	}

	/**
	 * Builds an enemy of kind k with the given hp, listed in its class's static list so it counts
	 * as alive.
	 */
	static Object spawn(int k, int hp) throws Exception {
		Object e = Class.forName("game." + Fight.KINDS[k][0]).getConstructor(Animation.class).newInstance(Animation.loadAnimation(ANIMS[k]));
		Fight.set(e, "healthBar", new HealthBar(hp, null));
		((Vector) Emu.get(e.getClass(), Fight.KINDS[k][1])).addElement(e);
		Animation s = sprite(e);
		s.posX = 300;
		s.posY = 262; // 12 below the hero: hits land (< 20), the enemy does not start an attack of its own (< 10)
		return e;
	}

	static Animation sprite(Object e) throws Exception {
		// MonsterBrain keeps its animation in "body", the other classes in "sprite", as in
		// Fight.KINDS.
		return (Animation) Emu.get(e, e instanceof MonsterBrain ? "body" : "sprite");
	}

	/** The hero at (270,250) facing right shows the given frame of his action (ydzl 0: no attack box), then the enemy updates. */
	static void update(Object e, String action, int seq, int cooldown) throws Exception {
		Animation h = hero.game;
		h.posX = 270;
		h.posY = 250;
		h.flipped = false;
		h.setDelay(0);
		h.playAction(h.findAction("ydzl"), 0);
		h.playAction(h.findAction(action), 1);
		// Each advance steps one frame: ptgj_1 needs 1 and ptgj_3 and qfh need 2 or 1 to reach the
		// frame with the attack box.
		for (int i = 0; i < seq; i++)
			h.advance();
		// Set after the frames are played, so the enemy's update sees exactly this cooldown.
		hero.cooldown = cooldown;
		e.getClass().getMethod("update", Battle.class).invoke(e, hero);
	}

	/** Plays the enemy's current action to its end, then updates it beside an idle hero. */
	static void finish(Object e) throws Exception {
		Animation s = sprite(e);
		// Capped at 40 frames so an action that never finishes cannot hang the test.
		for (int i = 0; i < 40 && !s.isFinished(); i++)
			s.advance();
		update(e, "ydzl", 0, 0);
	}

	static int left(Object e, int k) throws Exception {
		// The points left are read from the first entry of the bar's thresholds.
		return ((int[]) Emu.get(Emu.get(e, "healthBar"), "thresholds"))[0];
	}

	/** Hero boxes: ptgj_1 type 1 -> bgj_1/bgj_2 (damage); ptgj_3 type 3 -> dd (damage); pt type 4 -> hk, hkhxl, dd; qfh type 5 -> xhf, then xs if empty (removed, experience) else ddhzq. */
	@Test
	public void eachHitKindHasItsReactionInEveryEnemyClass() throws Exception {
		for (int k = 0; k < 6; k++) {
			String kind = Fight.KINDS[k][0];
			Object e = spawn(k, 200);
			update(e, "ptgj_1", 1, 0);
			assertTrue(kind, Fight.playing(sprite(e), "bgj_1") || Fight.playing(sprite(e), "bgj_2"));
			// With crits off, a hit takes exactly computeDamage(0), so 200 minus that is left.
			assertEquals(kind, 200 - hero.computeDamage(0), left(e, k));
			assertTrue(MapScene.shownHealthBar == Emu.get(e, "healthBar"));

			e = spawn(k, 200);
			update(e, "ptgj_3", 2, 0);
			assertTrue(kind, Fight.playing(sprite(e), "dd"));
			assertEquals(kind, 200 - hero.computeDamage(0), left(e, k)); // the knock-down hurts too

			e = spawn(k, 200);
			update(e, "pt", 0, 0);
			assertTrue(kind, Fight.playing(sprite(e), "hk"));
			finish(e);
			assertTrue(kind, Fight.playing(sprite(e), "hkhxl"));
			finish(e);
			assertTrue(kind, Fight.playing(sprite(e), "dd"));

			e = spawn(k, 200);
			update(e, "qfh", 1, 0);
			assertTrue(kind, Fight.playing(sprite(e), "xhf"));
			finish(e);
			assertTrue(kind, Fight.playing(sprite(e), "ddhzq"));

			e = spawn(k, 1);
			// Cooldown 3 is the value on which a hit still lands; the 1-hp enemy is emptied by
			// this throw.
			update(e, "qfh", 1, 3);
			finish(e);
			assertTrue(kind, Fight.playing(sprite(e), "xs"));
			int exp = hero.exp;
			finish(e);
			// Once xs has played, the dead enemy leaves its class's list.
			assertFalse(kind, ((Vector) Emu.get(e.getClass(), Fight.KINDS[k][1])).contains(e));
			assertEquals(kind, exp + 10, hero.exp); // level 0 here: (0+1)*10
		}
	}

	/** A hit lands only while |heroY - enemyY| < 20 and the hero's cooldown is 0 or 3 (the tick that already hit). */
	@Test
	public void hitsLandWithin20PxOfDepthAndOnCooldown0Or3() throws Exception {
		for (int k = 0; k < 6; k++) {
			String kind = Fight.KINDS[k][0];
			Object e = spawn(k, 200);
			sprite(e).posY = 270; // boxes overlap, but 20 apart in depth
			update(e, "pt", 0, 0);
			assertFalse(kind, Fight.playing(sprite(e), "hk"));
			// 19 below the hero, inside the 20-pixel window, so from here on only the cooldown
			// decides.
			sprite(e).posY = 269;
			for (int c : new int[] { 1, 2 }) {
				update(e, "pt", 0, c);
				assertFalse(kind, Fight.playing(sprite(e), "hk"));
			}
			assertEquals(200, left(e, k));
			update(e, "pt", 0, 3);
			assertTrue(kind, Fight.playing(sprite(e), "hk"));
			// The landed hit leaves the cooldown at 3.
			assertEquals(3, hero.cooldown);
		}
	}

	/** Enemy attack boxes (type 1) hurt the hero by (attack*8 - defence*2)/10; Monster, Monster2 and Enemy2 knock him down; Enemy's ptgj_2 throws wqdz at him. */
	@Test
	public void enemyAttacksHurtTheHeroAndTheHeavyOnesKnockHimDown() throws Exception {
		for (int k = 0; k < 6; k++) {
			String kind = Fight.KINDS[k][0];
			Object e = spawn(k, 200);
			// Attack 20 hurts by (160 - defence*2)/10; with defence 5 that is 15.
			Fight.set(e, "attack", 20);
			Animation s = sprite(e);
			// At the hero's depth so the enemy's box reaches him.
			s.posY = 250;
			s.playAction(s.findAction("ptgj_1"), 1);
			// Two frames into ptgj_1 to reach the frame with its attack box.
			s.advance();
			s.advance();
			hero.hp = 100;
			update(e, "ydzl", 0, 0);
			assertEquals(kind, 100 - (20 * 8 - hero.getDefense() * 2) / 10, hero.hp);
			boolean down = Fight.playing(hero.game, "dd");
			// Kinds 2 to 4 are Monster, Monster2 and Enemy2, the ones that knock him down.
			assertEquals(kind, k >= 2 && k <= 4, down);
			assertTrue(kind, down || Fight.playing(hero.game, "bgj_1") || Fight.playing(hero.game, "bgj_2"));
		}
		Enemy nmg = (Enemy) spawn(1, 200);
		nmg.attack = 20;
		nmg.sprite.posY = 250;
		// The hero at x 200, left of the enemy at 300, so this update turns it toward him before
		// the throw.
		hero.game.posX = 200;
		nmg.update(hero); // faces the hero
		nmg.sprite.playAction(nmg.sprite.findAction("ptgj_2"), 1);
		for (int i = 0; i < 40 && !nmg.sprite.isFinished(); i++)
			nmg.sprite.advance();
		hero.hp = 100;
		nmg.update(hero);
		Animation shot = (Animation) Emu.get(nmg, "projectileSprite");
		assertNotNull(shot);
		assertTrue(Fight.playing(shot, "wqdz"));
		// The thrown sprite needs several updates to reach the hero; six is the limit.
		for (int i = 0; i < 6 && hero.hp == 100; i++)
			nmg.update(hero);
		assertEquals(100 - (20 * 8 - hero.getDefense() * 2) / 10, hero.hp);
	}
}
