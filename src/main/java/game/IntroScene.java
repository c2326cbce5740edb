/*
 * Plays intro cutscenes chosen by the static stage. setStage() loads each stage's animation or map
 * and a scrolling TextBox from a named section of cg.txt. paint() draws that stage and, once the
 * text has scrolled out, hands off to LoadingScreen: stages 0 and 1 go on to the next intro stage,
 * while stages 2 and 3 load map files. Key 0 skips stages 0 to 2, and holding DOWN speeds up the
 * scroll.
 */
package game;

import app.j2me.game.Animation;
import app.j2me.game.GameMap;
import app.j2me.game.Scene;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class IntroScene extends Scene {

	private static IntroScene instance;
	private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	/**
	 * Static and set only through setStage; paint and key handling branch on it, so setStage must
	 * run before the scene is shown.
	 */
	private static int stage = 0;

	public static Animation introLayer;
	public static Animation levelLayer;
	public static GameMap map;
	public static TextBox textPanel;

	public static IntroScene getInstance() {
		if (instance == null)
			instance = new IntroScene();
		return instance;
	}

	private IntroScene() {
	}

	public static void setStage(int st) {
		stage = st;

		if (stage == 0) {
			introLayer = Animation.loadAnimation("jqtp.an");
			introLayer.playActionByName("jqtp", 0);

			String dialog = GameUtil.loadText("/cg.txt", "utf-8", "cg1");
			textPanel = new TextBox(dialog, 200, 60, 4, null, true);
			textPanel.setScrollOffset(textPanel.getHeight());
			textPanel.setTextColor(0xffffff);
			textPanel.enableScroll();
			textPanel.setScrollSpeed(2);
			return;
		}

		if (stage == 1) {
			introLayer = Animation.loadAnimation("jqtp.an");
			introLayer.playActionByName("jqtp1", 0);

			String dialog = GameUtil.loadText("/cg.txt", "utf-8", "cg3");
			textPanel = new TextBox(dialog, 200, 60, 4, null, true);
			textPanel.setScrollOffset(textPanel.getHeight());
			textPanel.setTextColor(0xffffff);
			textPanel.enableScroll();
			textPanel.setScrollSpeed(2);
			return;
		}

		if (stage == 2) {
			// Stage 2 draws a map, and the level animation is added as a map sprite so it is drawn
			// with the map layers.
			map = new GameMap("1.m");

			levelLayer = Animation.loadAnimation("zj.an");
			levelLayer.playActionByName("zl", 0);
			// Starts a quarter of the screen across. paint() moves it by the same 4 px per frame
			// as the map view.
			levelLayer.posX = screenWidth / 4;
			levelLayer.posY = 180;
			map.addSprite(levelLayer);

			String dialog = GameUtil.loadText("/cg.txt", "utf-8", "cg2");
			textPanel = new TextBox(dialog, 140, 200, 4, null, true);
			textPanel.setTextColor(0xffffff);
			textPanel.enableScroll();
			textPanel.setScrollOffset(textPanel.getHeight());
			textPanel.setScrollSpeed(2);
			return;
		}

		if (stage == 3) {
			String dialog = GameUtil.loadText("/cg.txt", "utf-8", "cg4");
			textPanel = new TextBox(dialog, 200, 280, 4, null, true);
			textPanel.setScrollOffset(textPanel.getHeight());
			textPanel.setTextColor(0xffffff);
			textPanel.enableScroll();
			textPanel.setScrollSpeed(2);
			return;
		}
	}

	public void enter(Scene p) {
		super.enter(p);
	}

	public void paint(Graphics g) {
		// The whole screen is cleared to black every frame before the stage is drawn.
		g.setFont(font);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);

		if (stage == 0 || stage == 1) {
			if (introLayer != null) {
				introLayer.draw(g, 0, 0);
				introLayer.advance();
			}
		} else if (stage == 2) {
			if (map != null) {
				levelLayer.posX += 4;
				map.viewX += 4;
				map.viewY = -40;
				// Layer 0 is sorted before the background and both layers are drawn.
				map.sortLayer0();
				map.drawBackground(g);
				map.drawLayer0(g);
				map.drawLayer1(g);
			}
		}

		g.setClip(0, 0, screenWidth, screenHeight);
		if (textPanel != null) {
			if (stage == 0) {
				// For stages 0 and 1 the panel is centered horizontally at y 180.
				textPanel.paint(g, (screenWidth - textPanel.getWidth()) / 2, 180);

				if (textPanel.isScrollDone()) {
					// The panel is cleared before the hand-off so the transition runs only once.
					textPanel = null;
					LoadingScreen.getInstance().startIntro(this, 1);
				}
			} else if (stage == 1) {
				textPanel.paint(g, (screenWidth - textPanel.getWidth()) / 2, 180);

				if (textPanel.isScrollDone()) {
					textPanel = null;
					LoadingScreen.getInstance().startIntro(this, 2);
				}
			} else if (stage == 2) {
				GameUtil.tileImage(g, GameUtil.dimImage, screenWidth / 2, 0, screenWidth / 2, screenHeight);

				// Eight blue copies, each one pixel off in every direction, then white on top at
				// 170,60, give outlined text. These calls pass false, and updateScroll runs once
				// per frame afterward.
				textPanel.setTextColor(0x0080ff);
				textPanel.paint(g, 171, 60, false);
				textPanel.paint(g, 170, 61, false);
				textPanel.paint(g, 171, 61, false);
				textPanel.paint(g, 169, 60, false);
				textPanel.paint(g, 170, 59, false);
				textPanel.paint(g, 169, 59, false);
				textPanel.paint(g, 169, 61, false);
				textPanel.paint(g, 171, 59, false);

				textPanel.setTextColor(0xffffff);
				textPanel.paint(g, 170, 60, false);

				textPanel.updateScroll();

				if (textPanel.isScrollDone()) {
					textPanel = null;
					// Removes the level animation from the map cache before map 0.m is loaded at
					// position 100,250.
					GameMap.evictCache("zj.an");
					LoadingScreen.getInstance().startFromPath(this, "0.m", 100, 250);
				}
			} else if (stage == 3) {
				textPanel.paint(g, 20, 20);

				if (textPanel.isScrollDone()) {
					textPanel = null;
					LoadingScreen.getInstance().startFromPath(this, "2.m", 100, 250);
				}
			}
		}

		if (stage == 2) {
			// Letterbox: black 40 px bands at the top and bottom, each edged by two colored lines.
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, 40);
			g.fillRect(0, screenHeight - 40, screenWidth, 40);
			g.setColor(0xe8641b);
			g.drawLine(0, 40, screenWidth, 40);
			g.drawLine(0, screenHeight - 40, screenWidth, screenHeight - 40);
			g.setColor(0xfda306);
			g.drawLine(0, 38, screenWidth, 38);
			g.drawLine(0, screenHeight - 38, screenWidth, screenHeight - 38);
		}

		// The skip hint shows for the first 250 ms of every 500 ms and is not drawn in stage 3,
		// where key 0 does nothing.
		if (stage != 3 && System.currentTimeMillis() % 500 < 250) {
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0xffff00);
			g.drawString("按0键跳过", (screenWidth - font.stringWidth("按0键跳过")) / 2, 2, 0);
		}
	}

	public void onKeyPressed(int keyCode) {
		// The raw key code is checked before the game action mapping. Stage 3 returns without
		// acting.
		if (keyCode == Canvas.KEY_NUM0) {
			if (stage == 0) {
				LoadingScreen.getInstance().startIntro(this, 1);
			} else if (stage == 1) {
				LoadingScreen.getInstance().startIntro(this, 2);
			} else if (stage == 2) {
				GameMap.evictCache("zj.an");
				LoadingScreen.getInstance().startFromPath(this, "0.m", 100, 250);
			}
			return;
		}

		int code = canvas.getGameAction(keyCode);
		if (code == Canvas.DOWN) {
			// Held DOWN scrolls at 6; onKeyReleased sets the speed back to 2.
			if (textPanel != null)
				textPanel.setScrollSpeed(6);
		}
	}

	public void onKeyReleased(int keyCode) {
		textPanel.setScrollSpeed(2);
	}
}
