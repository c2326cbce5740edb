package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.j2me.game.Scene;

public class ResultTest {
	/** 0.m's right exit runs loadmap(zd1,100,250): the result screen (time, combo, hits taken, reward) first, fire pays the reward and loads zd1.m. */
	@Test
	public void resultScreenThenTheNextMap() throws Exception {
		// Entering at x 900 puts the hero a short walk from the right exit.
		Town.enter("0.m", 900, 250);
		Town.hold(Town.RIGHT, "result screen", () -> Scene.current == ResultScreen.getInstance());
		assertTrue(MapScene.elapsedTimeText.matches("\\d+秒"));
		// Nothing was fought on the way, so combo and hits taken are both 0.
		assertEquals(0, MapScene.maxCombo);
		assertEquals(0, MapScene.hitsTaken);
		int reward = (Integer) Emu.get(ResultScreen.getInstance(), "reward"), gold = MapScene.hero.gold;
		assertTrue(reward > 0);
		// Fire is pressed only after the score panel has finished.
		Emu.waitFor("score shown", () -> ResultScreen.panelSprite.isFinished());
		Emu.press(Town.FIRE);
		// The loading screen comes in between. Wait until it is gone and zd1.m is loaded.
		Emu.waitFor("zd1.m", () -> "zd1.m".equals(Emu.get(MapScene.class, "mapName")) && MapScene.map != null && Scene.current != LoadingScreen.getInstance());
		assertEquals(gold + reward, MapScene.hero.gold);
		assertEquals(100, Town.heroX());
		assertEquals(250, Town.heroY());
	}
}
