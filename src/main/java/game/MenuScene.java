/*
 * Runs the system menu over the parent scene, drawn from five layered animations. UP and DOWN move
 * selected between 0 and 4, and the highlight is shown by switching the action of layer 4. FIRE or
 * the left soft key acts on the selection: resume, a sound prompt, two help pages, or an exit
 * confirmation. pendingAction records which prompt is open so onDialogAnswer can act on the reply.
 */
package game;

import app.j2me.game.Animation;
import app.j2me.game.GameScreen;
import app.j2me.game.Scene;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MenuScene extends Scene {
	private static MenuScene instance;
	private int selected; // 0 - 4
	private String pendingAction; // "sound" or "exit"

	public static Animation[] menuLayers;

	public static MenuScene getInstance() {
		if (instance == null)
			instance = new MenuScene();
		return instance;
	}

	private MenuScene() {
		loadLayers();
	}

	public static void loadLayers() {
		// Loaded once into a static array; each entry is a separate Animation, so each keeps its
		// own action.
		if (menuLayers == null) {
			menuLayers = new Animation[5];
			menuLayers[0] = Animation.loadAnimation("ui_jiemian.an");
			menuLayers[0].playActionByName("cdwk", 0);
			menuLayers[1] = Animation.loadAnimation("ui_jiemian.an");
			menuLayers[1].playActionByName("menu_title", 0);
			menuLayers[2] = Animation.loadAnimation("ui_jiemian.an");
			menuLayers[2].playActionByName("zyjt_xt", 0);
			menuLayers[3] = Animation.loadAnimation("ui_jiemian.an");
			menuLayers[3].playActionByName("xtbj", 0);
			menuLayers[4] = Animation.loadAnimation("ui_jiemian.an");
			menuLayers[4].playActionByName("xitong", 0);
		}
	}

	public void enter(Scene p) {
		selected = 0;
		updateHighlight();
		super.enter(p);
	}

	public void paint(Graphics g) {
		parent.paint(g);
		GameUtil.tileImage(g, GameUtil.dimImage, 0, 0, screenWidth, screenHeight);
		for (int i = 0; i < menuLayers.length; i++) {
			menuLayers[i].draw(g, 0, 0);
			menuLayers[i].advance();
		}
	}

	public void onKeyPressed(int keyCode) {
		// The right soft key closes the menu from any selection.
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
			if (selected > 4)
				selected = 4;
		} else if (code == Canvas.LEFT) {
			// Skill binding opens with MapScene as its parent, not this menu.
			SkillBindMenu.getInstance().enter(MapScene.getInstance());
		} else if (code == Canvas.FIRE || keyCode == GameScreen.softKeyLeft) {
			if (selected == 0) {
				leave();
			} else if (selected == 1) {
				pendingAction = "sound";
				Animation text = Animation.loadAnimation("ui_zi4.an");
				text.playActionByName("yxyy", 0);
				MessageDialog.getInstance().showOverlay(this, text);
			} else if (selected == 2) {
				// Item 2 opens help page 1 and item 3 opens page 0.
				HelpScreen.getInstance().enter(this, 1);
			} else if (selected == 3) {
				HelpScreen.getInstance().enter(this, 0);
			} else if (selected == 4) {
				pendingAction = "exit";
				MessageDialog.getInstance().showText(this, "确定要退出游戏吗？", new String[] { "是", "否" });
			}
		}
		// Runs after every handled key, even when the selection did not change.
		updateHighlight();
	}

	public void onDialogAnswer(int keyCode) {
		// Makes this menu the current scene again once the dialog answers.
		current = this;
		if ("sound".equals(pendingAction)) {
			// For the sound prompt, answer 0 sets volume 6 and plays 0.mid; any other answer mutes
			// and stops playback.
			if (keyCode == 0) {
				SoundPlayer.setVolume(6);
				SoundPlayer.play("0.mid");
			} else {
				SoundPlayer.setVolume(0);
				SoundPlayer.stop();
			}
		} else if ("exit".equals(pendingAction) && keyCode == 0) {
			LoadingScreen.getInstance().endGame(this);
		}
	}

	private void updateHighlight() {
		if (selected == 0) {
			menuLayers[4].playActionByName("xitong", 0);
		} else if (selected == 1) {
			menuLayers[4].playActionByName("xitong2", 0);
		} else if (selected == 2) {
			menuLayers[4].playActionByName("xitong3", 0);
		} else if (selected == 3) {
			menuLayers[4].playActionByName("xitong4", 0);
		} else if (selected == 4) {
			menuLayers[4].playActionByName("xitong5", 0);
		}
	}
}
