package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import app.j2me.game.Scene;

public class PauseTest {
	/**
	 * On zd1.m: when the host hides the canvas (GameScreen.hideNotify -> main.hideNotify) the game pauses with 游戏暂停,
	 * the music stops and held keys are dropped; back on screen, fire resumes the map and its music.
	 */
	@Test
	public void hidingTheCanvasPausesUntilFire() throws Exception {
		Fight.enter("zd1.m");
		assertNotNull(Emu.get(SoundPlayer.class, "player")); // the menu music plays on
		final Displayable canvas = Scene.display.getCurrent();
		// Right is held before hiding, so that the pause can be seen to drop it.
		Fight.hold(Fight.RIGHT);
		// Showing any other Displayable hides the canvas, as an incoming call would.
		Scene.display.setCurrent(new Form("来电"));
		Emu.waitFor("paused", () -> main.paused && Scene.current == MessageScreen.getInstance());
		Vector lines = (Vector) Emu.get(Emu.get(MessageScreen.class, "panel"), "lines");
		assertTrue(new String((char[]) lines.elementAt(0)).startsWith("游戏暂停"));
		assertNull(Emu.get(SoundPlayer.class, "player"));
		// A key-down time of 0 means the held key counts as released.
		assertEquals(0L, Scene.canvas.getKeyDownTime(Fight.RIGHT));
		// The hero plays ydzl, the action he also returns to after a skill, not the walk the held
		// key started.
		assertTrue(Fight.playing(MapScene.hero.game, "ydzl"));
		Scene.display.setCurrent(canvas);
		// Fire is pressed only once the canvas is back on screen.
		Emu.waitFor("canvas back", () -> canvas.isShown());
		Fight.key(Fight.FIRE);
		Emu.waitFor("fire resumes", () -> !main.paused && Scene.current == MapScene.getInstance());
		// Resuming restarts the same track, 0.mid.
		assertEquals("0.mid", Emu.get(SoundPlayer.class, "currentSound"));
		assertNotNull(Emu.get(SoundPlayer.class, "player"));
	}
}
