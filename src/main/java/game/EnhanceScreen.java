/*
 * Runs the gauntlet enhancement screen as a singleton scene drawn over its parent. Up and down
 * pick a gauntlet slot (index clamped to 0–3), and refreshTip rebuilds the scrolling material tip
 * for it. Confirming checks the tier's material and 200 gold, then opens a yes/no overlay whose
 * answer arrives in onDialogAnswer. A confirmed answer spends the gold and one material, rolls the
 * outcome and sets enhancing. After that, update grows progress each tick until it passes the
 * roll's stopping point, then enhances or downgrades the gauntlet, saves and shows a message. Keys
 * are ignored while that runs.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.j2me.game.Animation;
import app.j2me.game.GameScreen;
import app.j2me.game.Scene;

public final class EnhanceScreen extends Scene {
	private static EnhanceScreen instance;
	private static Font font = Font.getFont (Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public static Animation[] panels;
	public static Animation cursor;
	private int selected;
	/**
	 * Tip box as x, y, width, height; its text wraps to the width minus 15, which is 153 pixels.
	 */
	private int[] boxBounds = new int[] { 78, 165, 168, 55 };
	private Vector tipLines;
	private int tipY;
	private boolean enhancing = false;
	/**
	 * Filled width in pixels of the cursor bar; it grows by 4 per update while enhancing.
	 */
	private int progress;
	/**
	 * On a failed roll, the progress value past which the bar stops, drawn from 20 to 100.
	 */
	private int targetProgress;
	private boolean success = false;

	public static EnhanceScreen getInstance() {
		if (instance == null) {
			instance = new EnhanceScreen();
		}
		return instance;
	}

	private EnhanceScreen() {
		loadAssets ();
	}

	/**
	 * Loads the shared panels and cursor once; later calls see panels set and do nothing. The
	 * cursor is made from panel 0 and switched to its own action.
	 */
	public static void loadAssets() {
		if (panels == null) {
			// Background panels
			panels = new Animation[2];
			panels[0] = Animation.loadAnimation ("ui_jiemian.an");
			panels[0].playActionByName ("cdwk", 0);
			panels[1] = Animation.loadAnimation ("ui_jiemian.an");
			panels[1].playActionByName ("qianghuajiemian", 0);

			// Cursor
			cursor = panels[0].copy ();
			cursor.playActionByName ("dzqh_k", 0);
		}
	}

	public final void enter(Scene prevScene) {
		selected = 0;
		// Rebuilds the tip for slot 0 and clears any leftover enhancing flag before the scene is
		// entered.
		refreshTip ();
		enhancing = false;
		super.enter (prevScene);
	}

	public final void update() {
		if (enhancing) {
			// Success needs progress above 130, which takes 33 ticks (33 × 4 = 132). A failure
			// with target 60 stops after 16 ticks, at 64.
			progress += 4;
			if (!success) {
				// Failure: stop once the bar reaches the random target
				if (progress > targetProgress) {
					enhancing = false;
					progress = 0;
					// On failure the gauntlet drops in enhance level and the game is saved at
					// once, so the gold and material spent stay spent.
					MapScene.hero.gauntlets[selected].downgrade ();
					refreshTip ();
					MapScene.saveGame();
					MessageScreen.getInstance().show (this, "强化失败！");
				}
			} else {
				// Fill progress bar
				if (progress > 130) {
					enhancing = false;
					progress = 0;
					MapScene.hero.gauntlets[selected].enhance ();
					refreshTip ();
					MapScene.saveGame();
					MessageScreen.getInstance().show (this, "强化成功！");
				}
			}
		}
	}

	public final void paint(Graphics g) {
		parent.paint(g);
		g.setFont (font);

		g.setClip (0, 0, screenWidth, screenHeight);
		// One extra tile covers the remainder: a 240-wide screen with a 64-wide image draws 4
		// columns, 256 pixels.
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
		int txtY = 44;
		for (int i = 0; i < MapScene.hero.gauntlets.length; ++i, txtY += 26) {
			if (selected == i) {
				if (enhancing) {
					cursor.posX = 111;
					cursor.posY = 47 + 26 * selected;
					// Clipping the cursor to progress pixels wide reveals it left to right as a
					// progress bar.
					Animation.setClip (cursor.posX, cursor.posY, progress, 200);
					cursor.draw (g, 0, 0);
					cursor.advance ();
					Animation.resetClip ();
				} else {
					cursor.posX = 111;
					cursor.posY = 47 + 26 * selected;
					cursor.draw (g, 0, 0);
					cursor.advance ();
				}
			}
			if (MapScene.hero.gauntlets[i] != null) {
				MapScene.hero.gauntlets[i].icon.posX = 84;
				MapScene.hero.gauntlets[i].icon.posY = txtY;
				MapScene.hero.gauntlets[i].icon.draw (g, 0, 0);
				g.setColor (MapScene.hero.gauntlets[i].getColor ());
				g.setClip (0, 0, screenWidth, screenHeight);
				g.drawString (MapScene.hero.gauntlets[i].getName (), 116, txtY + 2,
						0);
			}
		}

		// Tip box with scrolling
		if (tipLines != null) {
			g.setClip (boxBounds[0], boxBounds[1], boxBounds[2], boxBounds[3]);
			g.setFont (font);
			// Each line takes the font height plus 2. Text shorter than the 55-pixel box is pinned
			// at its top. Longer text moves up one pixel per paint and restarts at the box bottom
			// once its last line has passed above the top.
			int totalH = tipLines.size () * (font.getHeight () + 2);
			if (totalH < boxBounds[3]) {
				tipY = boxBounds[1] + 1;
			} else {
				if (--tipY < boxBounds[1] - totalH) {
					tipY = boxBounds[1] + boxBounds[3];
				}
			}
			int y = tipY;
			for (int j = 0; j < tipLines.size (); ++j) {
				char[] line = (char[])tipLines.elementAt (j);
				// The heading line is drawn yellow and the rest white.
				if (j == 0) {
					g.setColor (0xf2f047);
				} else {
					g.setColor (0xffffff);
				}
				g.drawChars (line, 0, line.length, boxBounds[0] + 5, y, 0);
				y += font.getHeight () + 2;
			}
		}
	}

	public final void onKeyPressed(int k) {
		// Input is blocked during the bar, so the selected slot can't change before update applies
		// the result.
		if (enhancing) {
			return;
		}
		if (k == GameScreen.softKeyRight) {
			leave ();
			return;
		}
		int ga = canvas.getGameAction (k);
		if (ga == Canvas.UP) {
			if (--selected < 0) {
				selected = 0;
			}
			refreshTip ();
		} else if (ga == Canvas.DOWN) {
			if (++selected > 3) {
				selected = 3;
			}
			refreshTip ();
		} else if (ga == Canvas.FIRE || k == GameScreen.softKeyLeft) {
			if (MapScene.hero.gauntlets[selected] == null) {
				return;
			}
			// Enhance level 10 is the cap, and nothing happens there.
			if (MapScene.hero.gauntlets[selected].enhanceLevel >= 10) {
				return;
			}
			// Find correct item
			Item it;
			// The material tier follows the current enhance level: levels 0–4 use item 14, 5–7
			// item 15, and 8–9 item 16. The same choice is repeated in onDialogAnswer and
			// refreshTip, so all three must change together.
			if (MapScene.hero.gauntlets[selected].enhanceLevel < 5) {
				it = Item.getItem (14);
			} else if (MapScene.hero.gauntlets[selected].enhanceLevel < 8) {
				it = Item.getItem (15);
			} else {
				it = Item.getItem (16);
			}
			// Check if material exists
			boolean enough = false;
			for (int i = 0; i < MapScene.hero.equipList.size (); ++i) {
				Item inList = (Item)MapScene.hero.equipList.elementAt (i);
				if (it.id == inList.id && inList.count > 0) {
					enough = true;
				}
			}
			if (!enough) {
				MessageScreen.getInstance().show (this, "强化失败！" + it.name + " 不够！");
				return;
			}
			// Gold is only checked here; it is deducted once the player confirms.
			if (MapScene.hero.gold < 200) {
				MessageScreen.getInstance().show (this, "强化失败！你的金币不够！需要金币：" + 200);
				return;
			}
			// Confirm enhancement
			Animation animYNQH = Animation.loadAnimation ("ui_zi4.an");
			animYNQH.playActionByName ("yxqh", 0);
			MessageDialog.getInstance().showOverlay (this, animYNQH);
		}
	}

	public final void onDialogAnswer(int k) {
		// Makes this screen current again after the dialog before acting on the answer; only
		// answer 0 starts an enhancement.
		current = this;
		if (k == 0) {
			MapScene.hero.gold -= 200;
			// Consume material based on level
			Item it;
			if (MapScene.hero.gauntlets[selected].enhanceLevel < 5) {
				it = Item.getItem (14);
			} else if (MapScene.hero.gauntlets[selected].enhanceLevel < 8) {
				it = Item.getItem (15);
			} else {
				it = Item.getItem (16);
			}
			// Decrements the first matching stack and removes it from the list when its count
			// reaches zero.
			for (int i = 0; i < MapScene.hero.equipList.size (); ++i) {
				Item inList = (Item)MapScene.hero.equipList.elementAt (i);
				if (it.id == inList.id && --inList.count <= 0) {
					MapScene.hero.equipList.removeElementAt (i);
					break;
				}
			}

			// Determine success
			int r = Animation.randomInt (0, 100);
			// The success chance falls with level: at level 0 r must be below 99, at level 5 below
			// 54, and at level 9 below 18.
			if (r < (11 - MapScene.hero.gauntlets[selected].enhanceLevel) * 9) {
				success = true;
			} else {
				success = false;
				targetProgress = Animation.randomInt (20, 100);
			}
			enhancing = true;
			progress = 0;
		}
	}

	private void refreshTip() {
		// An empty slot clears the tip, so paint skips the box.
		if (MapScene.hero.gauntlets[selected] == null) {
			tipLines = null;
			return;
		}
		if (MapScene.hero.gauntlets[selected].enhanceLevel >= 10) {
			tipLines = GameUtil.wrapText ("最强化！", font, boxBounds[2] - 15);
			// Starts the text 10 pixels into the box; paint re-pins it to the top if it fits.
			tipY = boxBounds[1] + 10;
			return;
		}
		String s = "强化需要材料：\n";
		Item it;
		if (MapScene.hero.gauntlets[selected].enhanceLevel < 5) {
			it = Item.getItem (14);
		} else if (MapScene.hero.gauntlets[selected].enhanceLevel < 8) {
			it = Item.getItem (15);
		} else {
			it = Item.getItem (16);
		}
		s += "  " + it.name + " x 1\n";
		tipLines = GameUtil.wrapText (s, font, boxBounds[2] - 15);
		tipY = boxBounds[1] + 10;
	}

}
