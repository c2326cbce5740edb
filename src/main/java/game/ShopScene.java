/*
 * Shows the shop menu over the parent scene, with four options on three layered animations. UP and
 * DOWN move selected between 0 and 3, and the highlight is shown by switching layer 2's action.
 * FIRE or the left soft key opens the crafting, buying, selling or enhancing screen, each with
 * this scene as parent. The hero's gold is drawn on top.
 */
package game;

import app.j2me.game.Animation;
import app.j2me.game.GameScreen;
import app.j2me.game.Scene;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ShopScene extends Scene {
	private static ShopScene instance;
	private int selected; // 0-3
	private String shopName;
	public static Animation[] shopLayers;

	public static ShopScene getInstance() {
		if (instance == null)
			instance = new ShopScene();
		return instance;
	}

	private ShopScene() {
		loadLayers();
	}

	public static void loadLayers() {
		if (shopLayers == null) {
			// Loaded once into a static array shared by every later show.
			shopLayers = new Animation[3];
			shopLayers[0] = Animation.loadAnimation("ui_jiemian.an");
			shopLayers[0].playActionByName("cdwk", 0);
			shopLayers[1] = Animation.loadAnimation("ui_jiemian.an");
			shopLayers[1].playActionByName("sdbj", 0);
			shopLayers[2] = Animation.loadAnimation("ui_jiemian.an");
			shopLayers[2].playActionByName("shangdianduihua", 0);
		}
	}

	public void show(Scene p, String shopName) {
		this.shopName = shopName;
		selected = 0;
		// Highlight is set before entering so the first frame marks option 0.
		updateHighlight();
		super.enter(p);
	}

	public void paint(Graphics g) {
		parent.paint(g);
		g.setClip(0, 0, screenWidth, screenHeight);
		// One extra column and row cover the edge: 240 px wide with 32 px tiles gives 240 / 32 + 1
		// = 8 columns, or 256 px.
		int cols = screenWidth / GameUtil.dimImage.getWidth() + 1;
		int rows = screenHeight / GameUtil.dimImage.getHeight() + 1;
		int bgY = 0;
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				g.drawImage(GameUtil.dimImage, col * GameUtil.dimImage.getWidth(), bgY, 0);
			}
			bgY += GameUtil.dimImage.getHeight();
		}
		for (int i = 0; i < shopLayers.length; i++) {
			shopLayers[i].draw(g, 0, 0);
			shopLayers[i].advance();
		}
		// Gold is drawn after the layers so it stays visible above them.
		MapScene.drawText(g, String.valueOf(MapScene.hero.gold), 107, 289);
	}

	public void onKeyPressed(int keyCode) {
		if (keyCode == GameScreen.softKeyRight) {
			leave();
			return;
		}

		int code = canvas.getGameAction(keyCode);
		if (code == Canvas.UP) {
			selected--;
			if (selected < 0)
				selected = 0;
		} else if (code == Canvas.DOWN) {
			selected++;
			if (selected > 3)
				selected = 3;
		} else if (code == Canvas.FIRE || keyCode == GameScreen.softKeyLeft) {
			if (selected == 0) {
				CraftScreen.getInstance().enter(this);
			} else if (selected == 1) {
				// Only the buying screen is given the shop name.
				ShopScreen.getInstance().open(this, shopName);
			} else if (selected == 2) {
				SellScreen.getInstance().enter(this);
			} else if (selected == 3) {
				EnhanceScreen.getInstance().enter(this);
			}
		}
		updateHighlight();
	}

	private void updateHighlight() {
		if (selected == 0) {
			shopLayers[2].playActionByName("shangdianduihua", 0);
		} else if (selected == 1) {
			shopLayers[2].playActionByName("shangdianduihua2", 0);
		} else if (selected == 2) {
			shopLayers[2].playActionByName("shangdianduihua3", 0);
		} else if (selected == 3) {
			shopLayers[2].playActionByName("shangdianduihua4", 0);
		}
	}
}
