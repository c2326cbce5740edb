package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.j2me.game.GameScreen;
import app.j2me.game.Scene;
import payment.PaymentClient;

public class EndingTest {
	/**
	 * The ending, and the paid side of the activation gate: only with the billing stand-in answering paid does 激活游戏 let the player back
	 * on the cleared warehouse; its exit runs loadEndCG: the ending text cg4, then 2.m, whose script ends with EndGame at the main menu.
	 */
	@Test
	public void paidActivationThenEndingTextThenMap2ThenMainMenu() throws Exception {
		Fight.enter("cs_0015.m");
		Fight.beat(Fight.enemies().get(0), false, null);
		Emu.waitFor("script 700 on room clear", () -> Scene.current == MessageScreen.getInstance());
		Fight.key(Fight.FIRE);
		Emu.waitFor("activation prompt", () -> Scene.current == MenuScreen.getInstance());
		// Set while the prompt is showing and before the soft key, so the activation already sees
		// a paid answer.
		PaymentClient.paid = true;
		Fight.key(GameScreen.softKeyLeft);
		Emu.waitFor("activated, back on the map", () -> MapScene.storyFlag == 1 && Scene.current == MapScene.getInstance());
		// Placed on the cleared warehouse near its right side; holding right then walks him into
		// the exit that runs loadEndCG.
		Fight.stand(580, 250);
		Fight.hold(Fight.RIGHT);
		Emu.waitFor("ending text", () -> Scene.current == IntroScene.getInstance());
		Fight.release(Fight.RIGHT);
		assertEquals(3, Emu.get(IntroScene.class, "stage"));
		assertTrue(new String((char[]) ((java.util.Vector) Emu.get(IntroScene.textPanel, "lines")).elementAt(0)).startsWith("黑帮老大"));
		Fight.hold(Fight.DOWN); // down scrolls the text faster
		Emu.waitFor("text done", () -> Scene.current != IntroScene.getInstance());
		Fight.release(Fight.DOWN);
		Emu.waitFor("2.m and its closing words", () -> "2.m".equals(Emu.get(MapScene.class, "mapName")) && Scene.current == MessageScreen.getInstance());
		Fight.key(Fight.FIRE);
		Emu.waitFor("EndGame: main menu takes keys", () -> Scene.current == MainMenu.getInstance() && (Integer) Emu.get(MainMenu.getInstance(), "state") == 0);
		// EndGame leaves no hero behind.
		assertEquals(null, MapScene.hero);
	}
}
