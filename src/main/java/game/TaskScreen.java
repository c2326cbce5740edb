/*
 * Lists unfinished tasks from MapScene.tasks in a menu. On fire, it replaces the list with a
 * scrollable text box showing the chosen task's description and progress. The dialog field selects
 * the mode: while it is null, paint draws the list and keys move it; otherwise paint draws the
 * text box and the right soft key closes it. The list is rebuilt on each enter, so its status
 * labels reflect the tasks at that moment.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.j2me.game.Animation;
import app.j2me.game.GameScreen;
import app.j2me.game.Scene;

public final class TaskScreen extends Scene {
	private static TaskScreen instance;

	private ListMenu list;
	private TextBox dialog;
	public static Animation mainSprite;
	public static Animation panelSprite;
	public static Animation scrollArrows;

	public static TaskScreen getInstance() {
		if (instance == null)
			instance = new TaskScreen();
		return instance;
	}

	private TaskScreen() {
		loadResources();
	}

	public static void loadResources() {
		if (mainSprite == null) {
			mainSprite = Animation.loadAnimation("ui_jiemian.an");
			mainSprite.playActionByName("renwu", 0);
			panelSprite = mainSprite.copy();
			panelSprite.playActionByName("renwu", 0);
			scrollArrows = mainSprite.copy();
			scrollArrows.playActionByName("sxjt", 0);
		}
	}

	public final void enter(Scene parent) {
		// Each entry's key is the task's index in MapScene.tasks as a string, which the fire
		// handler parses back; because finished tasks are skipped, list positions and task indices
		// can differ.
		list = new ListMenu(154, 150, 4, null);
		for (int i = 0; i < MapScene.tasks.size(); i++) {
			Task task = (Task) MapScene.tasks.elementAt(i);
			if (!task.finished)
				list.add(
						String.valueOf(i),
						new StringBuffer()
								.append(task.name)
								.append(Task.isReady(task) ? " \u5df2\u5b8c\u6210"
										: " \u672a\u5b8c\u6210").toString());
		}
		list.setWrap(true);
		list.setColors(0xffffff, 0xff0000);
		super.enter(parent);
	}

	public final void paint(Graphics g) {
		parent.paint(g);
		if (dialog != null) {
			panelSprite.draw(g, 0, 0);
			panelSprite.advance();
			g.setClip(0, 0, screenWidth, screenHeight);
			dialog.paint(g, 70, 56);
			if (dialog.canScrollUp() || dialog.canScrollDown()) {
				scrollArrows.posX = -12;
				scrollArrows.posY = 50;
				scrollArrows.draw(g, 0, 0);
				scrollArrows.advance();
			}
		} else {
			mainSprite.draw(g, 0, 0);
			mainSprite.advance();
			list.paint(g, 70, 56);
			if (list.canScrollUp() || list.canScrollDown()) {
				scrollArrows.posX = -12;
				scrollArrows.posY = 50;
				scrollArrows.draw(g, 0, 0);
				scrollArrows.advance();
			}
		}
	}

	public final void onKeyPressed(int key) {
		if (dialog == null) {
			// The left soft key is ignored in list mode.
			if (key != GameScreen.softKeyLeft) {
				if (key == GameScreen.softKeyRight)
					leave();
				else if (list.size() > 0) {
					int action = canvas.getGameAction(key);
					if (action == Canvas.UP)
						list.moveUp();
					else if (action == Canvas.DOWN)
						list.moveDown();
					else if (action == Canvas.FIRE) {
						int idx = Integer.parseInt(list.getSelectedItem());
						Task task = (Task) MapScene.tasks.elementAt(idx);
						String desc = new StringBuffer().append(task.name)
								.append("\n").append(task.description)
								.append("\n\u5b8c\u6210\u72b6\u6001:").toString();
						// Progress text is chosen in order: a fixed text when the reward is ready,
						// then enemyInfo[4]/enemyInfo[3] when enemyInfo exists, and otherwise
						// another fixed text.
						if (task.rewardReady)
							desc = new StringBuffer()
									.append(desc)
									.append("\u5df2\u5b8c\u6210\uff0c\u8bf7\u5c3d\u5feb\u63d0\u4ea4\u4efb\u52a1\uff01")
									.toString();
						else if (task.enemyInfo != null)
							desc = new StringBuffer().append(desc)
									.append(task.enemyInfo[4]).append("/")
									.append(task.enemyInfo[3]).toString();
						else
							desc = new StringBuffer().append(desc)
									.append("\u672a\u5b8c\u6210").toString();
						// Setting dialog switches both paint and key handling to dialog mode until
						// the right soft key clears it.
						dialog = new TextBox(desc, 154, 150, 4, null, false);
						dialog.setTextColor(0xffffff);
					}
				}
			}
		} else if (key == GameScreen.softKeyRight)
			dialog = null;
		else {
			int action = canvas.getGameAction(key);
			if (action == Canvas.UP)
				dialog.scrollUp();
			else if (action == Canvas.DOWN)
				dialog.scrollDown();
		}
	}
}
