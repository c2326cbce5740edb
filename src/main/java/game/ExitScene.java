/*
 * Dims the parent scene and shows the exit animation with a blinking hint. update() counts
 * blinkTimer up; the hint and FIRE stay inactive for the first 20 ticks. FIRE after that sets the
 * main menu selection and ends the game through the loading screen.
 */
package game;

import app.j2me.game.Animation;
import app.j2me.game.Scene;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ExitScene extends Scene {
	private static ExitScene instance;
	private static String exitHint = "按5键退出";
	private int blinkTimer;
	public static Animation layer;

	public static ExitScene getInstance() {
		if (instance == null)
			instance = new ExitScene();
		return instance;
	}

	private ExitScene() {
		loadLayer();
	}

	public static void loadLayer() {
		if (layer == null) {
			layer = Animation.loadAnimation("yxjs.an");
			layer.playActionByName("yxjs", 0);
		}
	}

	public void enter(Scene p) {
		blinkTimer = 0;
		super.enter(p);
	}

	public void update() {
		blinkTimer++;
		// Wraps back to 20, not 0, so the start-up delay happens only once per enter.
		if (blinkTimer > 100)
			blinkTimer = 20;
	}

	public void paint(Graphics g) {
		parent.paint(g);
		GameUtil.tileImage(g, GameUtil.dimImage, 0, 0, screenWidth, screenHeight);
		// Blinks with timer % 5: shown on 0 to 3, hidden on 4.
		if (blinkTimer >= 20 && blinkTimer % 5 <= 3) {
			g.setColor(0xff0000);
			g.drawString(exitHint, (screenWidth - g.getFont().stringWidth(exitHint)) / 2,
					screenHeight - g.getFont().getHeight() - 2, 0);
		}

		layer.draw(g, 0, 0);
	}

	public void onKeyPressed(int keyCode) {
		int code = canvas.getGameAction(keyCode);
		if (blinkTimer >= 20 && code == Canvas.FIRE) {
			MainMenu.getInstance().selected = 1;
			LoadingScreen.getInstance().endGame(this);
		}
	}
}
