/*
 * Shows the hero's four gauntlet slots and lets the player craft an empty slot or upgrade an owned
 * one, up to level 3. On enter each slot is filled with the owned gauntlet or a level-0 preview,
 * and up and down move the selection and refresh the materials text. Confirming checks materials
 * and gold and opens an overlay dialog; a yes answer takes the gold and starts a timed progress
 * run in update, which at its end consumes the materials, stores the new gauntlet and saves. While
 * the run is active every key is ignored, so the selected slot cannot change under it.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.j2me.game.Animation;
import app.j2me.game.GameScreen;
import app.j2me.game.Scene;

public final class CraftScreen extends Scene {

    private static CraftScreen inst;

    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static Animation sprites[];
    public static Animation cursor;
    private int selected;
    /**
     * Per-slot view: the hero's own gauntlet when owned, otherwise a level-0 preview whose parts
     * list is what the first craft needs.
     */
    private Gauntlet[] skills = new Gauntlet[4];
    /**
     * Materials text area as x, y, width and height.
     */
    private int textBox[] = {78, 165, 168, 55};
    private Vector bottomLines;
    private int scrollY;
    private boolean making = false;
    /**
     * Progress of the current craft; update adds 4 per call and paint uses it as the cursor's clip
     * width.
     */
    private int percent;

    public static CraftScreen getInstance() {
        if (inst == null) {
            inst = new CraftScreen();
        }
        return inst;
    }

    private CraftScreen() {
        loadSprites();
    }

    /**
     * Loads the shared frame sprites once; later calls keep the existing ones, and the cursor is a
     * copy of the first frame switched to its own action.
     */
    public static void loadSprites() {
        if (sprites == null) {
            sprites = new Animation[2];
            sprites[0] = Animation.loadAnimation("ui_jiemian.an");
            sprites[0].playActionByName("cdwk", 0);
            sprites[1] = Animation.loadAnimation("ui_jiemian.an");
            sprites[1].playActionByName("dazaojiemian", 0);
            cursor = sprites[0].copy();
            cursor.playActionByName("dzqh_k", 0);
        }
    }

    public final void enter(Scene prev) {
        selected = 0;
        for (int i = 0; i < skills.length; i++) {
            if (MapScene.hero.gauntlets[i] == null) {
                // No gauntlet owned in this slot, so the screen shows a level-0 preview while the
                // hero's array entry stays null until crafting succeeds.
                skills[i] = Gauntlet.of(i, 0);
            } else {
                skills[i] = MapScene.hero.gauntlets[i];
            }
        }
        updateTextBox();
        super.enter(prev);
    }

    public final void update() {
        if (making) {
            percent += 4;
            // Starting from 0 the run ends on the 33rd call, when percent reaches 132.
            if (percent > 130) {
                making = false;
                percent = 0;
                // consume the required materials
                Item item;
                // With nothing owned the target is the level-0 preview; otherwise it is the owned
                // gauntlet's next level, whose parts are consumed.
                Gauntlet next = MapScene.hero.gauntlets[selected] == null ? skills[selected] : Gauntlet.of(selected, skills[selected].level + 1);
                for (int a = 0; a < next.parts.size(); a++) {
                    Item need = (Item) next.parts.elementAt(a);
                    // Each needed part is taken from the first inventory entry with the same id;
                    // that entry is removed once its count reaches zero, and the break stops the
                    // search right there.
                    for (int b = 0; b < MapScene.hero.equipList.size(); b++) {
                        item = (Item) MapScene.hero.equipList.elementAt(b);
                        if (need.id == item.id) {
                            item.count -= need.count;
                            if (item.count <= 0) {
                                MapScene.hero.equipList.removeElementAt(b);
                            }
                            break;
                        }
                    }
                }
                if (MapScene.hero.gauntlets[selected] == null) {
                    MapScene.hero.gauntlets[selected] = Gauntlet.of(selected, 0);
                } else {
                    MapScene.hero.gauntlets[selected].levelUp();
                }
                // Pointing the view at the hero's gauntlet makes the name and next-level materials
                // reflect the new level.
                skills[selected] = MapScene.hero.gauntlets[selected];
                updateTextBox();
                MapScene.saveGame();
                MessageScreen.getInstance().show(this, "打造成功！");
            }
        }
    }

    public final void paint(Graphics g) {
        parent.paint(g);
        g.setFont(font);
        g.setClip(0, 0, screenWidth, screenHeight);
        // One extra column and row cover the remainder, e.g. a 240 pixel width with 32 pixel tiles
        // gives 240/32+1 = 8 tiles.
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
        g.setClip(0, 0, screenWidth, screenHeight);
        int py = 44;
        for (int i = 0; i < skills.length; i++) {
            if (selected == i) {
                if (making) {
                    cursor.posX = 111;
                    cursor.posY = 47 + selected * 26;
                    // During a craft the cursor is clipped to a width equal to percent, so it
                    // grows like a progress bar.
                    Animation.setClip(cursor.posX, cursor.posY, percent, 200);
                    cursor.draw(g, 0, 0);
                    cursor.advance();
                    Animation.resetClip();
                } else {
                    cursor.posX = 111;
                    cursor.posY = 47 + selected * 26;
                    cursor.draw(g, 0, 0);
                    cursor.advance();
                }
            }
            skills[i].icon.posX = 84;
            skills[i].icon.posY = py;
            skills[i].icon.draw(g, 0, 0);
            g.setColor(skills[i].getColor());
            g.setClip(0, 0, screenWidth, screenHeight);
            if (MapScene.hero.gauntlets[i] == null) {
                g.drawString(skills[i].getFamily() + "(无)", 116, py + 2, 0);
            } else {
                g.drawString(MapScene.hero.gauntlets[i].getName(), 116, py + 2, 0);
            }
            py += 26;
        }
        if (bottomLines != null) {
            g.setClip(textBox[0], textBox[1], textBox[2], textBox[3]);
            g.setFont(font);
            int text_height = bottomLines.size() * (font.getHeight() + 2);
            // Text shorter than the box stays pinned to its top; longer text moves up one pixel
            // per paint and restarts below the box once it has fully passed the top, e.g. 60
            // pixels of text restarts at 220 after going below 105.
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
                // The first wrapped line is drawn yellow and the rest white.
                if (i == 0) {
                    g.setColor(0xF2F047);
                } else {
                    g.setColor(0xFFFFFF);
                }
                g.drawChars(line, 0, line.length, textBox[0] + 5, yy, 0);
                yy += font.getHeight() + 2;
            }
        }
    }

    public final void onKeyPressed(int key) {
        if (making) {
            return;
        }
        if (key == GameScreen.softKeyRight) {
            leave();
            return;
        }
        int status = canvas.getGameAction(key);
        if (status == Canvas.UP) {
            selected--;
            if (selected < 0) {
                selected = 0;
            }
            updateTextBox();
        } else if (status == Canvas.DOWN) {
            selected++;
            if (selected > 3) {
                selected = 3;
            }
            updateTextBox();
        } else if (status == Canvas.FIRE || key == GameScreen.softKeyLeft) {
            // Level 3 is the top, so confirming there does nothing.
            if (skills[selected].level == 3) {
                return;
            }

            Gauntlet next = MapScene.hero.gauntlets[selected] == null ? skills[selected] : Gauntlet.of(selected, skills[selected].level + 1);
            for (int a = 0; a < next.parts.size(); a++) {
                Item need = (Item) next.parts.elementAt(a);
                boolean found = false;
                // A part counts as available when any inventory entry with its id holds at least
                // the needed count; nothing is taken yet.
                for (int b = 0; b < MapScene.hero.equipList.size(); b++) {
                    Item item = (Item) MapScene.hero.equipList.elementAt(b);
                    if (need.id == item.id && need.count <= item.count) {
                        found = true;
                    }
                }
                if (!found) {
                    MessageScreen.getInstance().show(this, "打造失败！" + need.name + " 不够！");
                    return;
                }
            }

            // Crafting an empty slot costs 100, upgrading from level 0, 1 or 2 costs 200, 500 or
            // 2000; onDialogAnswer recomputes the same table, so both must change together.
            int price = 0;
            if (MapScene.hero.gauntlets[selected] == null) {
                price = 100;
            } else if (skills[selected].level == 0) {
                price = 200;
            } else if (skills[selected].level == 1) {
                price = 500;
            } else if (skills[selected].level == 2) {
                price = 2000;
            }

            if (MapScene.hero.gold < price) {
                MessageScreen.getInstance().show(this, "打造失败！你的金币不够！需要金币：" + price);
                return;
            }

            Animation make = Animation.loadAnimation("ui_zi4.an");
            make.playActionByName("yxdz", 0);

            // Only the confirmation is shown here; gold is taken and crafting starts in
            // onDialogAnswer.
            MessageDialog.getInstance().showOverlay(this, make);
        }

    }

    public final void onDialogAnswer(int key) {
        current = this;
        // Answer 0 confirms; any other answer spends nothing.
        if (key == 0) {
            int price = 0;
            if (MapScene.hero.gauntlets[selected] == null) {
                price = 100;
            } else if (skills[selected].level == 0) {
                price = 200;
            } else if (skills[selected].level == 1) {
                price = 500;
            } else if (skills[selected].level == 2) {
                price = 2000;
            }
            MapScene.hero.gold -= price;
            making = true;
            percent = 0;
        }
    }

    /**
     * Builds the materials text for the selected slot: a top-level notice at level 3 or above,
     * otherwise the parts of the level-0 preview for an empty slot or of the next level for an
     * owned one, numbered from 1 and wrapped to the box width minus 15.
     */
    private void updateTextBox() {
        String text = "";
        if (skills[selected].level >= 3) {
            text = "已到顶级，不能打造！";
        } else {
            text = "打造需要材料：\n";
            Gauntlet skill = skills[selected];
            if (MapScene.hero.gauntlets[selected] != null) {
                skill = Gauntlet.of(skills[selected].type, skills[selected].level + 1);
            }
            for (int i = 0; i < skill.parts.size(); i++) {
                Item item = (Item) skill.parts.elementAt(i);
                text += "  " + (i + 1) + ":" + item.name + " x " + item.count + "\n";
            }
        }

        bottomLines = GameUtil.wrapText(text, font, textBox[2] - 15);
        // New text starts 10 pixels into the box; paint then pins or scrolls it.
        scrollY = textBox[1] + 10;
    }
}
