/*
 * Checks that zd1.m's two scripts change the game as their commands say, observed through hero,
 * sprite, variable and scene state. Script 1000 runs during loading, so the map only takes keys
 * after its pan ends. The test presets hp, the current sound and a bound skill so that addhp,
 * loadSound and clearSkill leave visible changes. Walking left into rectangle 20 starts the second
 * script, which ends in a dialog; answering it lets script 21 resume after a stretch of live map.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

import app.j2me.game.Animation;
import app.j2me.game.GameScreen;
import app.j2me.game.Scene;
import app.j2me.game.ScriptRunner;

public class FightScriptTest {
	/**
	 * On zd1.m: script 1000 (moveView, wait, getSkill) at load; walking into rectangle 20 runs delscript,
	 * getAnimX/Y, setAnimxy, setMirror, setAction, wait, moveAnim + startMove, setVariable, random, isKillAll,
	 * loadSound, addhp, clearSkill, getSkill, confirm (yes = 0) and if into script 21: backtime, then alert.
	 */
	@Test
	public void zd1ScriptsDoTheirWork() throws Exception {
		Emu.startToMenu(GameScreen.softKeyLeft);
		LoadingScreen.getInstance().startFromPath(MainMenu.getInstance(), "zd1.m", 100, 250);
		// A viewX of 320 is only seen while the pan is on; the next wait needs it back at 0.
		Emu.waitFor("moveView(320,80,40) pans the view", () -> MapScene.map != null && MapScene.map.viewX == 320);
		Emu.waitFor("wait, pan back, script done", () -> Scene.current == MapScene.getInstance());
		assertEquals(0, MapScene.map.viewX);
		assertTrue(SkillBindMenu.skillUnlocked[0] && SkillBindMenu.skillUnlocked[1]);

		final Animation cat = MapScene.map.findSprite("cat");
		final Battle hero = MapScene.hero;
		// Low hp here makes the later addhp visible as a refill to getMaxHp.
		hero.hp = 10;
		// Clearing the current sound lets the 0.mid check show that loadSound ran.
		Fight.set(SoundPlayer.class, "currentSound", null);
		// A bound skill in slot 0 shows clearSkill resetting the binding to -1.
		SkillBindMenu.boundSkillsFirst[0] = 0;
		Fight.hold(Fight.LEFT);
		Emu.waitFor("setAnimxy, setMirror, setAction", () -> cat.posX == 260 && cat.posY == 230 && cat.flipped && Fight.playing(cat, "cat2"));
		Fight.release(Fight.LEFT);
		// While the script runs, the ScriptRunner is the current scene, not the map.
		assertEquals(Scene.current, ScriptRunner.getInstance());
		Emu.waitFor("moveAnim + startMove walk it back to getAnimX/Y and end on its action", () -> cat.posX == 200 && cat.posY == 215 && Fight.playing(cat, "cat"));
		Emu.waitFor("confirm asks", () -> Scene.current == MessageDialog.getInstance());
		Hashtable v = ScriptRunner.variables;
		assertEquals("200", v.get("cx"));
		assertEquals("215", v.get("cy"));
		assertEquals("1", v.get("zd1"));
		// The random command stored a value between 1 and 6 inclusive.
		int r = Integer.parseInt((String) v.get("r"));
		assertTrue(r >= 1 && r <= 6);
		assertEquals("0", v.get("k")); // enemies left
		assertEquals("0.mid", Emu.get(SoundPlayer.class, "currentSound"));
		assertEquals(hero.getMaxHp(), hero.hp);
		assertFalse(SkillBindMenu.skillUnlocked[0] || SkillBindMenu.skillUnlocked[1]);
		assertTrue(SkillBindMenu.skillUnlocked[2]);
		assertEquals(-1, SkillBindMenu.boundSkillsFirst[0]);
		assertEquals(-1, MapScene.map.getCollisionRects()[0][4]); // delscript(20)

		// The soft key is pressed again on each poll until the dialog leaves, since it may not
		// take keys at once.
		Emu.waitFor("confirm takes keys", () -> {
			Fight.key(GameScreen.softKeyLeft);
			return Scene.current != MessageDialog.getInstance();
		});
		assertEquals("0", v.get("confirm"));
		Emu.waitFor("backtime(10): the map runs again for a while", () -> Scene.current == MapScene.getInstance());
		Emu.waitFor("then script 21 goes on: alert", () -> Scene.current == MessageScreen.getInstance());
		Fight.key(Fight.FIRE);
		Emu.waitFor("script done", () -> Scene.current == MapScene.getInstance());
		Fight.hold(Fight.LEFT);
		// Walking to the left edge must leave the map scene current, with no script taking over.
		Emu.waitFor("at the left edge", () -> hero.game.posX <= 36);
		Fight.release(Fight.LEFT);
		assertEquals(MapScene.getInstance(), Scene.current);
	}
}
