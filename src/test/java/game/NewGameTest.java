package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import app.j2me.game.Animation;
import app.j2me.game.Scene;

public class NewGameTest {
	/** New game shows cg1 then cg3 over jqtp.an, then cg2 over 1.m with the hero walking; 0 skips each page; then 0.m with the hero at (100,250) and the HUD. */
	@Test
	public void introPagesThenTheTown() throws Exception {
		Emu.startToMenu(-7);
		Emu.press(Town.FIRE); // 开始游戏
		page(0, "这座城市的街头，");
		// Each page is told apart by the action playing over jqtp.an.
		assertEquals(IntroScene.introLayer.findAction("jqtp"), IntroScene.introLayer.getAction());
		// '0' skips the page. The next page() wait shows that the skip took.
		Emu.press('0');
		page(1, "我叫阿强，");
		assertEquals(IntroScene.introLayer.findAction("jqtp1"), IntroScene.introLayer.getAction());
		Emu.press('0');
		page(2, "老陈对我有恩。");
		Animation hero = IntroScene.levelLayer;
		assertEquals(hero.findAction("zl"), hero.getAction());
		// Both the hero and the view must pass their start, so 1.m really scrolls with the walk.
		int x = hero.posX, view = IntroScene.map.viewX;
		Emu.waitFor("hero walks through 1.m", () -> hero.posX > x && IntroScene.map.viewX > view);
		Emu.press('0');
		// The town opens under the tutorial screen rather than MapScene.
		Emu.waitFor("0.m", () -> Scene.current == TutorialScreen.getInstance() && "0.m".equals(Emu.get(MapScene.class, "mapName")));
		assertEquals(100, Town.heroX());
		assertEquals(250, Town.heroY());
		assertEquals(MapScene.hudFrame.findAction("HPK"), MapScene.hudFrame.getAction());
		// A new hero starts at full HP, and it is above 0.
		assertTrue(MapScene.hero.hp > 0 && MapScene.hero.hp == MapScene.hero.getMaxHp());
	}

	/** Waits for intro page `stage` and checks its first text line. */
	private static void page(int stage, String firstLine) throws Exception {
		// The stage alone is not enough: the text panel must exist before its lines are read.
		Emu.waitFor("intro page " + stage, () -> Scene.current == IntroScene.getInstance()
				&& (Integer) Emu.get(IntroScene.class, "stage") == stage && IntroScene.textPanel != null);
		// Each line is held as a char array, so only the first line is compared.
		assertEquals(firstLine, new String((char[]) ((Vector) Emu.get(IntroScene.textPanel, "lines")).elementAt(0)));
	}
}
