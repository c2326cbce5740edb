/*
 * Lists the hero's inventory three rows at a time beside the gold total and lets the player sell
 * part or all of the selected entry. Up and down move the selection with wrap-around, keep it
 * inside the visible window and refresh the description text. Confirming opens a quantity dialog
 * given the entry's count; a yes answer in onDialogAnswer removes that many, drops the entry when
 * it runs out and pays 5 percent of the price.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.j2me.game.Animation;
import app.j2me.game.GameScreen;
import app.j2me.game.Scene;

public final class SellScreen extends Scene {

    private static SellScreen inst;
    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Animation sprites[];
    public static Animation highlight;
    public static Animation scrollArrows;
    private int selected;
    /**
     * Index of the first entry shown; the window covers visibleItems entries from here.
     */
    private int scroll;
    private int visibleItems = 3;
    /**
     * Description area as x, y, width and height.
     */
    private int textBox[] = {78, 142, 168, 54};
    private Vector bottomLines;
    private int scrollY;

    public static SellScreen getInstance() {
        if (inst == null) {
            inst = new SellScreen();
        }
        return inst;
    }

    private SellScreen() {
        loadSprites();
    }

    public static void loadSprites() {
        if (sprites == null) {
            sprites = new Animation[2];
            sprites[0] = Animation.loadAnimation("ui_jiemian.an");
            sprites[0].playActionByName("cdwk", 0);
            sprites[1] = Animation.loadAnimation("ui_jiemian.an");
            sprites[1].playActionByName("chushoujiemian", 0);
            highlight = sprites[0].copy();
            highlight.playActionByName("csgm_k", 0);
            scrollArrows = sprites[0].copy();
            scrollArrows.playActionByName("sxjt", 0);
        }
    }

    public final void enter(Scene prev) {
        selected = 0;
        scroll = 0;
        updateTextBox();
        super.enter(prev);
    }

    public final void paint(Graphics g) {
        parent.paint(g);
        g.setFont(font);
        g.setClip(0, 0, screenWidth, screenHeight);
        int col = screenWidth / GameUtil.dimImage.getWidth() + 1;
        int row = screenHeight / GameUtil.dimImage.getHeight() + 1;
        int y = 0;
        for (int r = 0; r < row; r++) {
            for (int c = 0; c < col; c++) {
                g.drawImage(GameUtil.dimImage, c * GameUtil.dimImage.getWidth(), y, 0);
            }
            y += GameUtil.dimImage.getHeight();
        }
        for (int i = 0; i < sprites.length; i++) {
            sprites[i].draw(g, 0, 0);
            sprites[i].advance();
        }
        scrollArrows.draw(g, 0, 0);
        scrollArrows.advance();
        MapScene.drawText(g, String.valueOf(MapScene.hero.gold), 150, 216);
        g.setClip(0, 0, screenWidth, screenHeight);
        int py = 51;
        // End is clamped so a short inventory draws only its own entries and an empty one draws
        // none.
        int end = scroll + visibleItems;
        if (end > MapScene.hero.equipList.size()) {
            end = MapScene.hero.equipList.size();
        }
        Item item;
        for (int i = scroll; i < end; i++, py += 26) {
            item = (Item) MapScene.hero.equipList.elementAt(i);
            if (i == selected) {
                highlight.posX = 88;
                highlight.posY = py;
                highlight.draw(g, 0, 0);
                highlight.advance();
                g.setColor(0xFF0000);
            } else {
                g.setColor(0xFFFFFF);
            }
            g.setClip(0, 0, screenWidth, screenHeight);
            g.drawString(item.name, 94, py, 0);
            g.drawString(item.count + "个", 232, py, Graphics.TOP | Graphics.RIGHT);
        }
        if (bottomLines != null) {
            g.setClip(textBox[0], textBox[1], textBox[2], textBox[3]);
            g.setColor(0xF2F047);
            g.setFont(font);
            int text_height = bottomLines.size() * (font.getHeight() + 2);
            // Short text stays at the top; longer text creeps up a pixel per paint and restarts
            // below the box, e.g. 60 pixels of text restarts at 196 after going below 82.
            if (text_height < textBox[3]) {
                scrollY = textBox[1] + 1;
            } else {
                scrollY--;
                if (scrollY < textBox[1] - text_height) {
                    scrollY = textBox[1] + textBox[3];
                }
            }
            int yy = scrollY;
            for (int i = 0; i < bottomLines.size(); i++) {
                char[] line = (char[]) bottomLines.elementAt(i);
                g.drawChars(line, 0, line.length, textBox[0] + 5, yy, 0);
                yy += font.getHeight() + 2;
            }
        }
    }

    public final void onKeyPressed(int key) {
        if (key == GameScreen.softKeyRight) {
            leave();
            return;
        }
        // With an empty inventory only the right soft key, which leaves, has any effect.
        if (MapScene.hero.equipList.size() <= 0) {
            return;
        }
        int status = canvas.getGameAction(key);
        if (status == Canvas.UP) {
            selected--;
            if (selected < 0) {
                // Wrapping from the top moves the window to end at the last entry, e.g. with 5
                // entries selected becomes 4 and scroll 2, showing entries 2 to 4.
                selected = MapScene.hero.equipList.size() - 1;
                scroll = selected - visibleItems + 1;
                if (scroll < 0) {
                    scroll = 0;
                }
            }
            if (selected < scroll) {
                scroll = selected;
            }
            updateTextBox();
        } else if (status == Canvas.DOWN) {
            selected++;
            if (selected >= MapScene.hero.equipList.size()) {
                selected = 0;
                scroll = 0;
            }
            // Moving past the window shifts it by one, e.g. scroll 0 with entry 3 selected becomes
            // scroll 1.
            if (selected >= scroll + visibleItems) {
                scroll = selected - visibleItems + 1;
                if (scroll < 0) {
                    scroll = 0;
                }
            }
            updateTextBox();
        } else if (status == Canvas.FIRE || key == GameScreen.softKeyLeft) {
            final Item item = (Item) MapScene.hero.equipList.elementAt(selected);
            // The entry's count is passed to the dialog as the upper limit, and onDialogAnswer
            // clamps to it again.
            MessageDialog.getInstance().showWithQuantity(this,
                    "请设置卖出数量:(最大:" + item.count + ")",
                    new String[]{"确定", "取消"},
                    item.count);
        }
    }

    public final void onDialogAnswer(int key) {
        current = this;
        if (key == 0) {
            final Item item = (Item) MapScene.hero.equipList.elementAt(selected);
            int count = MessageDialog.getInstance().getQuantity();
            // A zero or negative quantity sells nothing, and one above the held count is cut down
            // to it.
            if (count <= 0) {
                return;
            }
            if (count > item.count) {
                count = item.count;
            }
            item.count -= count;
            if (item.count <= 0) {
                MapScene.hero.equipList.removeElement(item);
                // After the entry is removed the selection steps back if it now points past the
                // end, and the window follows it up.
                if (selected >= MapScene.hero.equipList.size() && selected > 0) {
                    selected--;
                    if (selected < scroll) {
                        scroll = selected;
                    }
                }
                updateTextBox();
            }
            // items sell for 5% of their price
            int price = (((item.price * count) * 5) / 100);
            // The item reference read before removal still supplies the name and price; integer
            // division truncates, e.g. price 30 times 3 gives 450/100 = 4 gold.
            MapScene.hero.gold += price;
            MessageScreen.getInstance().show(this, "卖出" + item.name + "成功!数量:" + count + " 获得" + price + "G");
        }
    }

    /**
     * Wraps the selected entry's description to the box width minus 15 and restarts it 10 pixels
     * into the box; an empty inventory clears the text so paint skips the area.
     */
    private void updateTextBox() {
        if (MapScene.hero.equipList.size() <= 0) {
            bottomLines = null;
            return;
        }
        bottomLines = GameUtil.wrapText(((Item) MapScene.hero.equipList.elementAt(selected)).description, font, textBox[2] - 15);
        scrollY = textBox[1] + 10;
    }
}
