package game;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import app.j2me.game.Scene;
import app.j2me.game.ScriptRunner;

public class TutorialHintTest {
	/** 0.m's start script shows keydown(right,...): other keys do nothing, right lets the script go on (it sets jx). */
	@Test
	public void hintWaitsForItsKeyThenTheScriptGoesOn() throws Exception {
		Emu.startToMenu(-7);
		LoadingScreen.getInstance().startFromPath(MainMenu.getInstance(), "0.m", 100, 250);
		Emu.waitFor("tutorial hint", () -> Scene.current == TutorialScreen.getInstance());
		// Neither of these is the key the hint names.
		Emu.press(Town.LEFT);
		Emu.press(Town.FIRE);
		// Lets both presses be handled before checking that the hint is still showing.
		Town.settle();
		assertSame(TutorialScreen.getInstance(), Scene.current);
		// jx stays unset until the script gets past the hint.
		assertNull(ScriptRunner.variables.get("jx"));
		Emu.press(Town.RIGHT);
		Emu.waitFor("script goes on after the hint", () -> "1".equals(ScriptRunner.variables.get("jx")) && Scene.current == MapScene.getInstance());
	}
}
