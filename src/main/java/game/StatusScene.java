/*
 * Shows a read-only character sheet over the parent scene. The hero's level, hp, attack, defense,
 * mp, speed and experience are drawn in two columns on four layered animations. Either soft key
 * closes the sheet, and RIGHT opens the equipment screen.
 */
package game;

import app.j2me.game.Animation;
import app.j2me.game.GameScreen;
import app.j2me.game.Scene;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class StatusScene extends Scene {
	private static StatusScene instance;
	public static Animation[] statusLayers;

	public static StatusScene getInstance() {
		if (instance == null)
			instance = new StatusScene();
		return instance;
	}

	private StatusScene() {
		loadLayers();
	}

	public static void loadLayers() {
		// Loaded once into a static array shared by every later visit.
		if (statusLayers == null) {
			statusLayers = new Animation[4];
			statusLayers[0] = Animation.loadAnimation("ui_jiemian.an");
			statusLayers[0].playActionByName("cdwk", 0);
			statusLayers[1] = Animation.loadAnimation("ui_jiemian.an");
			statusLayers[1].playActionByName("menu_title", 0);
			statusLayers[2] = Animation.loadAnimation("ui_jiemian.an");
			statusLayers[2].playActionByName("zyjt_sx", 0);
			statusLayers[3] = Animation.loadAnimation("ui_jiemian.an");
			statusLayers[3].playActionByName("shuxing", 0);
		}
	}

	public void enter(Scene p) {
		super.enter(p);
	}

	public void paint(Graphics g) {
		parent.paint(g);
		g.setClip(0, 0, screenWidth, screenHeight);
		// Tiles the dim image over the full screen, adding one extra column and row so partial
		// tiles reach the edges.
		int cols = screenWidth / GameUtil.dimImage.getWidth() + 1;
		int rows = screenHeight / GameUtil.dimImage.getHeight() + 1;
		int bgY = 0;
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				g.drawImage(GameUtil.dimImage, col * GameUtil.dimImage.getWidth(), bgY, 0);
			}
			bgY += GameUtil.dimImage.getHeight();
		}
		for (int i = 0; i < statusLayers.length; i++) {
			statusLayers[i].draw(g, 0, 0);
			statusLayers[i].advance();
		}
		// Values are read from MapScene.hero on every paint, so changes appear without
		// re-entering. Left column at x 100, right column at x 200.
		MapScene.drawText(g, String.valueOf(MapScene.hero.level), 100, 120);
		MapScene.drawText(g, String.valueOf(MapScene.hero.hp), 200, 120);
		MapScene.drawText(g, String.valueOf(MapScene.hero.getAttack()), 100, 145);
		MapScene.drawText(g, String.valueOf(MapScene.hero.getDefense()), 200, 145);
		MapScene.drawText(g, String.valueOf(MapScene.hero.mp), 100, 170);
		MapScene.drawText(g, String.valueOf(MapScene.hero.getSpeed()), 200, 170);
		// Experience is shown as current/needed, with the needed amount taken from expToNextLevel.
		MapScene.drawText(g, MapScene.hero.exp + "/" + MapScene.hero.expToNextLevel(), 100, 195);
	}

	public void onKeyPressed(int keyCode) {
		if (keyCode == GameScreen.softKeyLeft) {
			leave();
			return;
		}
		if (keyCode == GameScreen.softKeyRight) {
			leave();
			return;
		}

		int code = canvas.getGameAction(keyCode);
		if (code == Canvas.UP) {
		} else if (code == Canvas.DOWN) {
		} else if (code == Canvas.FIRE) {
		} else if (code == Canvas.RIGHT) {
			// The equipment screen is given MapScene as its parent, not this screen.
			EquipScreen.getInstance().enter(MapScene.getInstance());
		}
	}
}
