/*
 * Shows the hero's gauntlets in a list over a dimmed parent scene and lets the player choose which
 * one is equipped. enter puts the cursor on the slot holding the equipped gauntlet. paint draws
 * the list, the equipped icon and the selected gauntlet's stats. Key presses move the cursor,
 * equip, leave, or switch to the status or item screens.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.j2me.game.Animation;
import app.j2me.game.GameScreen;
import app.j2me.game.Scene;

public final class EquipScreen extends Scene {
	private static EquipScreen instance;
	private static Font font = Font.getFont (Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Shared by every instance and loaded once by loadAssets.
	 */
	public static Animation[] panels;
	public static Animation cursor;
	private int selected;

	public static EquipScreen getInstance() {
		if (instance == null) {
			instance = new EquipScreen();
		}
		return instance;
	}

	private EquipScreen() {
		loadAssets ();
	}

	public static void loadAssets() {
		if (panels == null) {
			// Background panels
			panels = new Animation[4];
			panels[0] = Animation.loadAnimation ("ui_jiemian.an");
			panels[0].playActionByName ("cdwk", 0);
			panels[1] = Animation.loadAnimation ("ui_jiemian.an");
			panels[1].playActionByName ("menu_title", 0);
			panels[2] = Animation.loadAnimation ("ui_jiemian.an");
			panels[2].playActionByName ("zyjt_zb", 0);
			panels[3] = Animation.loadAnimation ("ui_jiemian.an");
			panels[3].playActionByName ("zhuangbei", 0);

			// Cursor
			cursor = panels[0].copy ();
			cursor.playActionByName ("zb_k", 0);
		}
	}

	public final void enter(Scene prevScene) {
		selected = 0;
		for (int i = 0; i < MapScene.hero.gauntlets.length; ++i) {
			// Matches by reference; if no slot holds the equipped gauntlet, slot 0 stays selected.
			if (MapScene.hero.equippedItem == MapScene.hero.gauntlets[i]) {
				selected = i;
				break;
			}
		}
		super.enter (prevScene);
	}

	public final void paint(Graphics g) {
		parent.paint(g);
		g.setFont (font);

		g.setClip (0, 0, screenWidth, screenHeight);
		// One extra column and row cover any width or height not divisible by the dim image's
		// size.
		int cols = (screenWidth / GameUtil.dimImage.getWidth()) + 1;
		int rows = (screenHeight / GameUtil.dimImage.getHeight()) + 1;
		for (int j = 0, y = 0; j < rows; ++j, y += GameUtil.dimImage.getHeight()) {
			for (int i = 0; i < cols; ++i) {
				g.drawImage (GameUtil.dimImage, (i * GameUtil.dimImage.getWidth()), y, 0);
			}
		}

		for (int i = 0; i < panels.length; i++) {
			panels[i].draw (g, 0, 0);
			panels[i].advance ();
		}

		g.setClip (0, 0, screenWidth, screenHeight);

		// Skill entries
		int txtY = 54;
		// Rows are 26 pixels apart starting at 54, and the cursor sits 2 pixels lower, at 56 + 26
		// × selected.
		for (int i = 0; i < MapScene.hero.gauntlets.length; ++i, txtY += 26) {
			if (selected == i) {
				cursor.posX = 158;
				cursor.posY = 56 + 26 * selected;
				cursor.draw (g, 0, 0);
				cursor.advance ();
			}
			if (MapScene.hero.gauntlets[i] != null) {
				MapScene.hero.gauntlets[i].icon.posX = 87;
				MapScene.hero.gauntlets[i].icon.posY = txtY;
				MapScene.hero.gauntlets[i].icon.draw (g, 0, 0);
				g.setColor (MapScene.hero.gauntlets[i].getColor ());
				g.setClip (0, 0, screenWidth, screenHeight);
				g.drawString (MapScene.hero.gauntlets[i].getName (), 119, txtY + 2,
						0);
			}
		}

		// Equipped item icon
		if (MapScene.hero.equippedItem != null) {
			// The equipped icon is drawn at a fixed spot, whichever slot is selected.
			MapScene.hero.equippedItem.icon.posX = 84;
			MapScene.hero.equippedItem.icon.posY = 138;
			MapScene.hero.equippedItem.icon.draw (g, 0, 0);
		}

		// Skill info
		if (MapScene.hero.gauntlets[selected] != null) {
			// Stat values for the selected slot: attack, defend and hp in the left column, crit
			// and family in the right.
			MapScene.drawText (g, String.valueOf (MapScene.hero.gauntlets[selected].attack),110, 178);
			MapScene.drawText (g, String.valueOf (MapScene.hero.gauntlets[selected].defend), 110, 193);
			MapScene.drawText (g, String.valueOf (MapScene.hero.gauntlets[selected].hp), 110, 208);
			MapScene.drawText (g, String.valueOf (MapScene.hero.gauntlets[selected].crit), 212, 178);
			g.setClip (0, 0, screenWidth, screenHeight);
			g.setColor (0xffff00);
			g.drawString (MapScene.hero.gauntlets[selected].getFamily (), 212, 192,
					0);
		}
	}

	public final void onKeyPressed(int k) {
		if (k == GameScreen.softKeyRight) {
			leave ();
			return;
		}
		int ga = canvas.getGameAction (k);
		if (ga == Canvas.UP) {
			// Up and down stop at slots 0 and 3 instead of wrapping.
			if (--selected < 0) {
				selected = 0;
				return;
			}
		} else if (ga == Canvas.DOWN) {
			if (++selected > 3) {
				selected = 3;
				return;
			}
		} else if (ga == Canvas.FIRE || k == GameScreen.softKeyLeft) {
			// Empty slots can't be equipped; otherwise the selected gauntlet itself is stored in
			// equippedItem.
			if (MapScene.hero.gauntlets[selected] == null) {
				return;
			}
			MapScene.hero.equippedItem = MapScene.hero.gauntlets[selected];
			return;
		} else if (ga == Canvas.LEFT) {
			// Left and right jump to the status and item screens, which are entered with MapScene
			// rather than this screen as their previous scene.
			StatusScene.getInstance().enter (MapScene.getInstance());
			return;
		} else if (ga == Canvas.RIGHT) {
			ItemListScreen.getInstance().enter (MapScene.getInstance());
		}
	}

}
