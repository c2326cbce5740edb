package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.j2me.game.Animation;
import app.j2me.game.Scene;
import app.j2me.game.ScriptRunner;

/** Zd1.m: the cleared room played from a new game, then the fight's rules. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightMapTest {
	/**
	 * The six enemy kinds and the boss (on its glowing ring) chase the hero and hurt him (Enemy throwing, the heavy
	 * kinds knocking him down); the fire combo and the run attack make them flinch (bgj), fall (dd) and fly (hk); each
	 * shows its health bar when hit; combo counter and screen shake run; every one of them dies.
	 */
	@Test
	public void b_sixKindsAndTheBossChaseHitReactAndDie() throws Exception {
		Fight.load("zd1.m"); // from cs_0015.m, where a_ left the game
		final List<Object[]> es = Fight.enemies();
		// Nine enemies; the set of kind indices below shows all six classes are there.
		assertEquals(9, es.size());
		Set<Object> kinds = new HashSet<Object>();
		for (Object[] e : es)
			kinds.add(e[4]);
		assertEquals(6, kinds.size());
		// Positions 6 and 7 are this map's two Enemy2, in enemies() order.
		Enemy2 lmld = (Enemy2) es.get(6)[0], boss = (Enemy2) es.get(7)[0];
		assertEquals("dr_boss.an", boss.sprite.getName());
		assertTrue(boss.isBoss && !lmld.isBoss);
		assertEquals("guanghuan.an", boss.shadow.getName());
		assertTrue(MapScene.map.getLayer0Sprites().contains(boss.shadow));
		assertEquals(2, lmld.level); // {level:2}: the level-2 row of enemy.xml
		assertEquals(4, lmld.defense);

		final Animation lm = (Animation) es.get(0)[1];
		final int x0 = lm.posX;
		// 110 px left of dr_lm, so it has ground to cover toward him.
		Fight.stand(x0 - 110, lm.posY);
		// Moving more than 16 px toward him shows the chase.
		Emu.waitFor("dr_lm comes for the hero", () -> lm.posX < x0 - 16);

		final Set<String> seen = new HashSet<String>();
		final Battle hero = MapScene.hero;
		Emu.Check watch = () -> {
			for (Object[] e : es) {
				Animation s = (Animation) e[1];
				for (String r : new String[] { "bgj_1", "bgj_2", "dd", "hk" })
					if (Fight.playing(s, r))
						seen.add(e[4] + r.substring(0, 2));
				if (MapScene.shownHealthBar == e[2])
					seen.add(e[4] + "bar");
			}
			if (hero.game.getAction() == Battle.knockDownAction && hero.hp > 0)
				seen.add("hero down");
			// es.get(3) is the Enemy that throws (dr_nmg).
			if (Emu.get(es.get(3)[0], "projectileSprite") != null)
				seen.add("thrown");
			if (hero.game.getAction() == Battle.attackAnimC)
				seen.add("combo 3");
			if (MapScene.shakeTimer > 0)
				seen.add("shake");
			if (hero.hp < hero.getMaxHp() / 2)
				hero.hp = hero.getMaxHp(); // keep him on his feet for the whole fight
			// Always true, so it works as the per-poll check in beat and inside the conditions
			// above.
			return true;
		};
		final Animation bs = boss.sprite;
		Emu.waitFor("the boss's blows knock the hero down and shake the screen", () -> {
			Fight.stand(bs.posX - 28, bs.posY);
			return watch.ok() && seen.contains("hero down") && seen.contains("shake");
		});
		Emu.waitFor("run attack (double right, fire) makes one fly (hk)", () -> {
			watch.ok();
			if (seen.toString().contains("hk"))
				return true;
			Fight.stand(bs.posX - 70, bs.posY); // the boss: a lighter one may not outlive the run attacks
			// A tap then a hold on right starts the run; fire while running is the run attack.
			Fight.key(Fight.RIGHT);
			Fight.hold(Fight.RIGHT);
			Fight.key(Fight.FIRE);
			Emu.waitFor("run attack done", () -> {
				watch.ok();
				return hero.game.getAction() != Battle.runAttackAction;
			});
			Fight.release(Fight.RIGHT);
			return false;
		});
		Animation nmg = (Animation) es.get(3)[1];
		Emu.waitFor("Enemy (dr_nmg) throws at a hero 40+ px away", () -> {
			Fight.stand(nmg.posX - 80, nmg.posY);
			return watch.ok() && seen.contains("thrown");
		});
		for (Object[] e : es)
			Fight.beat(e, e == es.get(0), watch);
		assertTrue(seen.contains("combo 3"));
		assertTrue(Fight.enemies().isEmpty());
		for (int k = 0; k < 6; k++)
			assertTrue(Fight.KINDS[k][0] + " " + seen, seen.contains(k + "bg") && seen.contains(k + "dd") && seen.contains(k + "bar"));
		assertTrue(seen.toString(), seen.contains("hero down") && seen.contains("thrown") && seen.contains("shake"));
		assertTrue(MapScene.hitsTaken > 0);
		assertTrue(MapScene.maxCombo >= 2);
	}

	/**
	 * The room cleared (and isKillAll, endmap, delAnim, loadmap nopj) played as a player does: a new game's hero, by arrows, fire and
	 * the run attack only (no moving him or the enemies by hand, no refills), lines up with the nearest enemy and beats
	 * them one by one until, with none left, script 700 runs: isKillAll finds the room cleared, endmap unlocks 码头仓库
	 * (1_2), delAnim removes the cat; the right exit then loads cs_0015.m without the result screen.
	 */
	@Test
	public void a_aNewHeroClearsTheRoomByKeysAndScript700Runs() throws Exception {
		MapScene.hero = null; // as 开始游戏 does
		Fight.enter("zd1.m");
		final Battle h = MapScene.hero;
		int held = 0, lastX = 0, blocked = 0;
		Animation s = null;
		// Polls every 50 ms for up to 8 minutes, until script 700's message shows.
		for (long end = System.currentTimeMillis() + 480000; Scene.current != MessageScreen.getInstance(); Thread.sleep(50)) {
			assertTrue("hero alive (hp " + h.hp + ") and in time", h.hp > 0 && System.currentTimeMillis() < end);
			// Picks a new target once the current one has left the sprite layer.
			if (s == null || !MapScene.map.getLayer0Sprites().contains(s))
				for (Object[] e : Fight.enemies()) // on to the nearest one left (an empty bar may still stand up: hit it again)
					if (s == null || !MapScene.map.getLayer0Sprites().contains(s) || Math.abs(((Animation) e[1]).posX - h.game.posX) < Math.abs(s.posX - h.game.posX))
						s = (Animation) e[1];
			if (s == null || Scene.current != MapScene.getInstance())
				continue;
			// dx is the offset from a spot 32 px on the hero's side of the enemy: hero at 100 and
			// enemy at 200 gives side -1 and dx -68, so he moves right.
			int side = h.game.posX < s.posX ? -1 : 1, dx = h.game.posX - s.posX - side * 32, dy = h.game.posY - s.posY;
			int d = Math.abs(h.game.posX - s.posX), toward = side > 0 ? Fight.LEFT : Fight.RIGHT;
			// Far off or in line within 6 px of depth, he walks to the spot, then turns to face
			// the enemy, and 0 means punch; otherwise he fixes his depth first.
			int want = d > 120 || Math.abs(dy) <= 6 ? (Math.abs(dx) > 12 ? (dx > 0 ? Fight.LEFT : Fight.RIGHT) : h.game.flipped != side > 0 ? toward : 0)
					: dy > 0 ? Fight.UP : Fight.DOWN;
			// Counts polls pushing the same way without moving.
			blocked = (want == Fight.LEFT || want == Fight.RIGHT) && want == held && h.game.posX == lastX ? blocked + 1 : 0;
			lastX = h.game.posX;
			// Stuck for more than 4 polls: he steps up or down, chosen by depth, to get round it.
			if (blocked > 4)
				want = h.game.posY > 255 ? Fight.UP : Fight.DOWN; // round an obstacle
			// Fire while running within 60 px makes the run attack.
			if (h.game.getAction() == Battle.runAction && d < 60)
				Emu.press(Fight.FIRE); // the run attack
			// A run starts only from zl, 70 to 120 px away and in line.
			boolean run = want == toward && d > 70 && d < 120 && Math.abs(dy) <= 6 && h.game.getAction() == h.game.findAction("zl");
			// The held key is released before switching, or before the tap that starts a run.
			if ((want != held || run) && held != 0)
				Fight.release(held);
			if (run)
				Fight.key(want); // double tap: run
			if ((want != held || run) && want != 0)
				Fight.hold(want);
			held = want;
			// In place and facing the enemy: punch, but not during attackAnimB.
			if (want == 0 && h.game.getAction() != Battle.attackAnimB)
				Emu.press(Fight.FIRE);
		}
		if (held != 0)
			Fight.release(held);
		assertTrue(MapScene.roomCleared && h.hp > 0);
		// isKillAll sets k; with enemies still standing it is 0, as in FightScriptTest.
		assertEquals("1", ScriptRunner.variables.get("k"));
		assertTrue(MapNode.getNodeAt(1, 2).unlocked);
		assertNull(MapScene.map.findSprite("cat"));
		Fight.key(Fight.FIRE);
		Emu.waitFor("back on the map", () -> Scene.current == MapScene.getInstance());
		Fight.hold(Fight.RIGHT);
		// Either screen ends the wait, so a result screen fails the assert below instead of timing
		// out.
		Emu.waitFor("the right exit (loadmap nopj: no result screen)", () -> Scene.current == LoadingScreen.getInstance() || Scene.current == ResultScreen.getInstance());
		Fight.release(Fight.RIGHT);
		assertEquals(LoadingScreen.getInstance(), Scene.current);
		Emu.waitFor("cs_0015.m", () -> Scene.current == MapScene.getInstance() && "cs_0015.m".equals(Emu.get(MapScene.class, "mapName")));
	}
}
