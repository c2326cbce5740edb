package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.j2me.game.Animation;
import app.j2me.game.GameScreen;
import app.j2me.game.Scene;

public class DefeatTest {
	/**
	 * On zd1.m: the hit that takes the hero's last HP knocks him down (dd); then the revive offer (原地复活) opens and
	 * asks billing: unpaid, nothing changes; right soft shows the game-over screen, and fire there returns to the main menu.
	 * A new game's right soft key then opens the purchase menu (state 0), and refusing it goes back to the map.
	 */
	@Test
	public void deathOffersReviveThenGameOverThenMainMenu() throws Exception {
		Fight.enter("zd1.m");
		final Battle h = MapScene.hero;
		final Animation boss = ((Enemy2) Enemy2.instances.lastElement()).sprite;
		h.hp = 1;
		Emu.waitFor("an enemy's hit takes the last HP", () -> {
			// The hero is put back 30px left of the boss until a hit lands.
			if (h.hp > 0)
				Fight.stand(boss.posX - 30, boss.posY);
			return h.hp <= 0 && h.game.getAction() == Battle.knockDownAction; // takeHit lowers hp before it plays dd
		});
		assertTrue(Fight.playing(h.game, "dd"));
		final MenuScreen m = MenuScreen.getInstance();
		// State 3 is the revive offer, which opens only after the knock-down has finished.
		Emu.waitFor("revive offer once he is down", () -> Scene.current == m && (Integer) Emu.get(m, "state") == 3);
		assertTrue(h.game.isFinished());
		assertEquals("原地复活", ((String[]) Emu.get(MenuScreen.class, "labels"))[(Integer) Emu.get(m, "selected")]);
		Fight.key(GameScreen.softKeyLeft);
		Emu.waitFor("billing answered", () -> m.worker == null && !MenuScreen.isBusy());
		assertEquals(m, Scene.current);
		assertEquals(3, Emu.get(m, "state"));
		assertTrue(h.hp <= 0);
		Fight.key(GameScreen.softKeyRight);
		final ExitScene over = ExitScene.getInstance();
		assertEquals(over, Scene.current);
		assertEquals("yxjs.an", ExitScene.layer.getName());
		// Fire is accepted only once blinkTimer reaches 20.
		Emu.waitFor("game over offers fire", () -> (Integer) Emu.get(over, "blinkTimer") >= 20);
		Fight.key(Fight.FIRE);
		Emu.waitFor("main menu takes keys", () -> Scene.current == MainMenu.getInstance() && (Integer) Emu.get(MainMenu.getInstance(), "state") == 0);
		// A new game starts directly on 0.m at 100, 250.
		LoadingScreen.getInstance().startFromPath(MainMenu.getInstance(), "0.m", 100, 250);
		Town.answerHint();
		Emu.waitFor("0.m cleared", () -> (Boolean) Emu.get(MapScene.class, "winTriggered") && Scene.current == MapScene.getInstance());
		Fight.key(GameScreen.softKeyRight);
		assertEquals(m, Scene.current);
		// Once 0.m is cleared, the right soft key opens the purchase menu on its first entry.
		assertEquals(0, Emu.get(m, "state"));
		assertEquals(0, Emu.get(m, "selected"));
		// Refusing returns to the map with the hero alive.
		Fight.key(GameScreen.softKeyRight);
		assertEquals(MapScene.getInstance(), Scene.current);
		assertTrue(MapScene.hero.hp > 0);
	}
}
