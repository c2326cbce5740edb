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

/** One game run on zd1.m: the fight (J9), then the cleared room (J13). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightMapTest {
	/**
	 * J9: the six enemy kinds and the boss (on its glowing ring) chase the hero and hurt him (Enemy throwing, the heavy
	 * kinds knocking him down); the fire combo and the run attack make them flinch (bgj), fall (dd) and fly (hk); each
	 * shows its health bar when hit; combo counter and screen shake run; every one of them dies.
	 */
	@Test
	public void a_sixKindsAndTheBossChaseHitReactAndDie() throws Exception {
		Fight.enter("zd1.m");
		final List<Object[]> es = Fight.enemies();
		assertEquals(7, es.size());
		Set<Object> kinds = new HashSet<Object>();
		for (Object[] e : es)
			kinds.add(e[4]);
		assertEquals(6, kinds.size());
		Enemy2 lmld = (Enemy2) es.get(4)[0], boss = (Enemy2) es.get(5)[0];
		assertEquals("dr_boss.an", boss.sprite.getName());
		assertTrue(boss.visible && !lmld.visible);
		assertEquals("guanghuan.an", boss.hitSprite.getName());
		assertTrue(MapScene.map.getLayer0Sprites().contains(boss.hitSprite));
		assertEquals(2, lmld.damage); // {level:2}: the level-2 row of enemy.xml
		assertEquals(11, lmld.range);

		final Animation lm = (Animation) es.get(0)[1];
		final int x0 = lm.posX;
		Fight.stand(x0 - 110, lm.posY);
		Emu.waitFor("dr_lm comes for the hero", () -> lm.posX < x0 - 16);

		final Set<String> seen = new HashSet<String>();
		final Battle hero = MapScene.hero;
		Emu.Check watch = () -> {
			for (Object[] e : es) {
				Animation s = (Animation) e[1];
				for (String r : new String[] { "bgj_1", "bgj_2", "dd", "hk" })
					if (Fight.playing(s, r))
						seen.add(e[4] + r.substring(0, 2));
				if (MapScene.toast == e[2])
					seen.add(e[4] + "bar");
			}
			if (hero.game.getAction() == Battle.deathAction && hero.hp > 0)
				seen.add("hero down");
			if (Emu.get(es.get(1)[0], "projectileSprite") != null)
				seen.add("thrown");
			if (hero.game.getAction() == Battle.attackAnimC)
				seen.add("combo 3");
			if (MapScene.shakeTimer > 0)
				seen.add("shake");
			if (hero.hp < hero.getMaxHp() / 2)
				hero.hp = hero.getMaxHp(); // keep him on his feet for the whole fight
			return true;
		};
		Emu.waitFor("run attack (double right, fire) makes one fly (hk)", () -> {
			watch.ok();
			if (seen.toString().contains("hk"))
				return true;
			Animation s = (Animation) es.get(2)[1];
			Fight.stand(s.posX - 70, s.posY);
			Fight.key(Fight.RIGHT);
			Fight.hold(Fight.RIGHT);
			Fight.key(Fight.FIRE);
			Emu.waitFor("run attack done", () -> {
				watch.ok();
				return hero.game.getAction() != Battle.guardAction;
			});
			Fight.release(Fight.RIGHT);
			return false;
		});
		Animation nmg = (Animation) es.get(1)[1];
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
		assertTrue(MapScene.heroHpValue > 0);
		assertTrue(MapScene.maxCombo >= 2);
	}

	/**
	 * J13 (and isKillAll, endmap, delAnim, loadmap nopj): with no enemy left script 700 runs, finds the room cleared and
	 * unlocks the next world-map node (码头仓库, 1_2); the exit beyond x = W-30 (closed until then) loads cs_0015.m
	 * without the result screen.
	 */
	@Test
	public void b_roomClearedRunsScript700AndOpensTheWayOn() throws Exception {
		Emu.waitFor("script 700's message", () -> Scene.current == MessageScreen.getInstance());
		assertTrue(MapScene.roomCleared);
		assertEquals("1", ScriptRunner.variables.get("k"));
		assertTrue(MapNode.getNodeAt(1, 2).unlocked);
		assertNull(MapScene.map.findSprite("cat"));
		Fight.key(Fight.FIRE);
		Emu.waitFor("back on the map", () -> Scene.current == MapScene.getInstance());
		Fight.stand(900, 250);
		Fight.hold(Fight.RIGHT);
		Emu.waitFor("exit", () -> Scene.current == LoadingScreen.getInstance() || Scene.current == ResultScreen.getInstance());
		Fight.release(Fight.RIGHT);
		assertEquals(LoadingScreen.getInstance(), Scene.current);
		Emu.waitFor("cs_0015.m", () -> Scene.current == MapScene.getInstance() && "cs_0015.m".equals(Emu.get(MapScene.class, "mapName")));
	}
}
