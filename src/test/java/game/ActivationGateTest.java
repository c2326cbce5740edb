/*
 * Drives the game through the Fight and Emu helpers: it enters cs_0015.m, beats its first enemy
 * and waits for the message screen, and one FIRE opens the menu screen in state 1 with 激活游戏
 * selected. After the left soft key and its billing reply, the state and story flag stay
 * unchanged. The right soft key flips state between 1 and 2, and in the end it leads to the main
 * menu with no map loaded.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.j2me.game.GameScreen;
import app.j2me.game.Scene;

public class ActivationGateTest {
	/** Clearing cs_0015.m unactivated runs its script 700, then opens 激活游戏; unpaid, buying changes nothing and the only way on is out to the main menu. */
	@Test
	public void clearingTheWarehouseUnactivatedOnlyLeadsBackToTheMainMenu() throws Exception {
		Fight.enter("cs_0015.m");
		Fight.beat(Fight.enemies().get(0), false, null);
		Emu.waitFor("script 700 on room clear", () -> Scene.current == MessageScreen.getInstance());
		Fight.key(Fight.FIRE);
		final MenuScreen gate = MenuScreen.getInstance();
		Emu.waitFor("activation prompt", () -> Scene.current == gate && (Integer) Emu.get(gate, "state") == 1);
		assertEquals("激活游戏", ((String[]) Emu.get(MenuScreen.class, "labels"))[(Integer) Emu.get(gate, "selected")]);
		Fight.key(GameScreen.softKeyLeft);
		// Waiting for the worker to end and the busy flag to clear keeps the next keys from
		// landing while billing is still pending.
		Emu.waitFor("billing answered", () -> gate.worker == null && !MenuScreen.isBusy());
		Fight.key(Fight.FIRE);
		Fight.key(Fight.LEFT);
		assertEquals(gate, Scene.current);
		assertEquals(1, Emu.get(gate, "state"));
		assertEquals(0, MapScene.storyFlag);
		Fight.key(GameScreen.softKeyRight);
		assertEquals(2, Emu.get(gate, "state"));
		Fight.key(GameScreen.softKeyRight);
		assertEquals(1, Emu.get(gate, "state"));
		Fight.key(GameScreen.softKeyRight);
		Fight.key(GameScreen.softKeyLeft);
		Emu.waitFor("main menu takes keys", () -> Scene.current == MainMenu.getInstance() && (Integer) Emu.get(MainMenu.getInstance(), "state") == 0);
		assertEquals(null, MapScene.map);
	}
}
