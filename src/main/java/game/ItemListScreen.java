/*
 * Shows the hero's item list as a singleton overlay on the current scene. paint draws the parent
 * scene, a tiled dimming image, four UI sprites, up to five item rows, a position counter and the
 * gold total. onKeyPressed moves a wrapping selection and keeps it inside the visible window. Left
 * and right open the equipment and skill screens, the right soft key leaves, and fire or the left
 * soft key shows the item's name and description in a message.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.j2me.game.Animation;
import app.j2me.game.GameScreen;
import app.j2me.game.Scene;

public final class ItemListScreen extends Scene {
	private static ItemListScreen instance;

	private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);
	public static Animation[] sprites;
	public static Animation scrollArrows;
	/**
	 * x, y, width and height of the list area; rows start at y, and the counter is drawn at the
	 * bottom edge.
	 */
	private static int[] listBounds = new int[] { 100, 66, 124, 96 };
	private int selectedIndex;
	/**
	 * Index of the first visible row, kept so that selectedIndex stays between scrollOffset and
	 * scrollOffset + visibleRows - 1.
	 */
	private int scrollOffset;
	private int visibleRows = 5;

	public static ItemListScreen getInstance() {
		if (instance == null)
			instance = new ItemListScreen();
		return instance;
	}

	private ItemListScreen() {
		loadResources();
	}

	public static void loadResources() {
		// The null check means repeated calls load the sprites only once.
		if (sprites == null) {
			sprites = new Animation[4];
			sprites[0] = Animation.loadAnimation("ui_jiemian.an");
			sprites[0].playActionByName("cdwk", 0);
			sprites[1] = Animation.loadAnimation("ui_jiemian.an");
			sprites[1].playActionByName("menu_title", 0);
			sprites[2] = Animation.loadAnimation("ui_jiemian.an");
			sprites[2].playActionByName("zyjt_dj", 0);
			sprites[3] = Animation.loadAnimation("ui_jiemian.an");
			sprites[3].playActionByName("daoju", 0);
			scrollArrows = sprites[0].copy();
			scrollArrows.playActionByName("sxjt", 0);
			scrollArrows.posX = -18;
			scrollArrows.posY = 50;
		}
	}

	public final void enter(Scene parent) {
		selectedIndex = 0;
		scrollOffset = 0;
		super.enter(parent);
	}

	public final void paint(Graphics g) {
		parent.paint(g);
		g.setClip(0, 0, screenWidth, screenHeight);
		// One extra column and row cover the remainder; for example, a 32-pixel image on 320 by
		// 240 gives 11 by 8 tiles.
		int cols = screenWidth / GameUtil.dimImage.getWidth() + 1;
		int rows = screenHeight / GameUtil.dimImage.getHeight() + 1;
		int y = 0;
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				g.drawImage(GameUtil.dimImage, c * GameUtil.dimImage.getWidth(),
						y, 0);
			}
			y += GameUtil.dimImage.getHeight();
		}
		for (int i = 0; i < sprites.length; i++) {
			sprites[i].draw(g, 0, 0);
			sprites[i].advance();
		}
		if (MapScene.hero.equipList.size() > visibleRows) {
			scrollArrows.draw(g, 0, 0);
			scrollArrows.advance();
		}
		if (MapScene.hero.equipList.size() > 0) {
			// The clip reaches 200 pixels below the list height so that the counter under the list
			// is still drawn.
			g.setClip(listBounds[0], listBounds[1], listBounds[2],
					listBounds[3] + 200);
			g.setFont(font);
			int endIdx = scrollOffset + visibleRows;
			int y2 = listBounds[1];
			if (endIdx > MapScene.hero.equipList.size())
				endIdx = MapScene.hero.equipList.size();
			for (int i = scrollOffset; i < endIdx; i++) {
				Item item = (Item) MapScene.hero.equipList.elementAt(i);
				if (i == selectedIndex)
					g.setColor(0xff0000);
				else
					g.setColor(0xffffff);
				g.drawString(item.name, listBounds[0], y2, 0);
				// Anchor 0x18 is Graphics.TOP | RIGHT, so counts are right-aligned at x 170.
				g.drawString(item.count + "\u4e2a", 170, y2, 0x18);
				y2 += 20;
			}
			// For example, the third of seven items reads 3/7.
			String page = (selectedIndex + 1) + "/"
					+ MapScene.hero.equipList.size();
			g.setColor(0xff0000);
			g.drawString(page, listBounds[0] + listBounds[2]
					- font.stringWidth(page) - 2, listBounds[1] + listBounds[3],
					0);
		}
		MapScene.drawText(g, String.valueOf(MapScene.hero.gold), 152, 200);
	}

	public final void onKeyPressed(int key) {
		if (key == GameScreen.softKeyRight) {
			leave();
			return;
		}
		int action = canvas.getGameAction(key);
		if (action == Canvas.LEFT) {
			EquipScreen.getInstance().enter(MapScene.getInstance());
			return;
		}
		if (action == Canvas.RIGHT) {
			SkillTreeScreen.getInstance().enter(MapScene.getInstance());
			return;
		}
		// Moving and selecting need at least one item, but the screen switches above work even on
		// an empty list.
		if (MapScene.hero.equipList.size() <= 0)
			return;
		if (action == Canvas.UP) {
			selectedIndex--;
			// Wrapping up from the first item selects the last and scrolls it into the bottom row,
			// so 8 items give selectedIndex 7 and scrollOffset 3.
			if (selectedIndex < 0) {
				selectedIndex = MapScene.hero.equipList.size() - 1;
				scrollOffset = selectedIndex - visibleRows + 1;
				if (scrollOffset < 0)
					scrollOffset = 0;
			}
			if (selectedIndex < scrollOffset)
				scrollOffset = selectedIndex;
		} else if (action == Canvas.DOWN) {
			selectedIndex++;
			if (selectedIndex >= MapScene.hero.equipList.size()) {
				selectedIndex = 0;
				scrollOffset = 0;
			}
			// Moving past the bottom row scrolls by one so the selection becomes the last visible
			// row.
			if (selectedIndex >= scrollOffset + visibleRows) {
				scrollOffset = selectedIndex - visibleRows + 1;
				if (scrollOffset < 0)
					scrollOffset = 0;
			}
		} else if (action == Canvas.FIRE || key == GameScreen.softKeyLeft) {
			Item item = (Item) MapScene.hero.equipList.elementAt(selectedIndex);
			MessageScreen
					.getInstance()
					.show(this,
							new StringBuffer().append(item.name).append("\n")
									.append(item.description).toString());
		}
	}
}
