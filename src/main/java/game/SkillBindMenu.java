/*
 * Shows a modal screen over the parent scene where the player binds unlocked skills into four
 * groups of four slots, one group for each of the keys 1, 3, 7 and 9. The cursor moves over six
 * rows: rows 0 and 1 are the eight skill cells, and rows 2 to 5 are the four slot groups in order.
 * Key handling moves through three modes: browsing (0), waiting for a group key after a skill is
 * picked (1), and sliding the new binding along its group (2). Nearly every key press ends by
 * rebuilding the tooltip for the new mode and cursor. The slot arrays are public static, so the
 * bindings outlive this scene and other code can read them.
 */
package game;

import app.j2me.game.GameScreen;
import app.j2me.game.Scene;
import app.j2me.game.Animation;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 技能绑定界面
 */
public final class SkillBindMenu extends Scene {

    /**
     * Each group holds skill indices 0 to 7 by slot, with -1 for an empty slot. This group is
     * filled by key 1 and drawn and selected on cursor row 2.
     */
    public static int[] boundSkillsFirst = { -1, -1, -1, -1 };
    /**
     * Filled by key 3 and shown on cursor row 3.
     */
    public static int[] boundSkillsSecond = { -1, -1, -1, -1 };
    /**
     * Filled by key 7 and shown on cursor row 4.
     */
    public static int[] boundSkillsThird = { -1, -1, -1, -1 };
    /**
     * Filled by key 9 and shown on cursor row 5.
     */
    public static int[] boundSkillsFourth = { -1, -1, -1, -1 };

    /**
     * Filled once by loadResources. Index i comes from tag "skill"+i and belongs to the grid cell
     * at row i/4, column i%4.
     */
    private static String[] skillNames;
    private static String[] skillDescriptions;
    /**
     * Action names in the cell sprite, indexed by skill number, so the values stored in the slot
     * arrays can be used here directly.
     */
    private static String[] skillImageKeys = { "jineng1", "jineng2", "jineng3",
            "jineng4", "jineng5", "jineng6", "jineng7", "jineng8" };

    /**
     * Direct unlock flags by skill index. isUnlocked also checks talents for skills 1, 3, 5 and 7.
     */
    public static boolean[] skillUnlocked = { false, false, false, false,
            false, false, false, false };

    /**
     * Screen positions of the eight skill cells, indexed by skill number. Entries 0 to 3 make up
     * cursor row 0 and entries 4 to 7 make up row 1.
     */
    private int[][] menuCellPositions = { { 85, 45 }, { 114, 45 }, { 139, 45 },
            { 166, 45 }, { 114, 71 }, { 140, 71 }, { 166, 71 }, { 192, 71 } };
    /**
     * Slot positions for each group, indexed by column. paint also uses the y of entry 0 to place
     * the mode-2 highlight band over the group.
     */
    private int[][] bindSlotPositionsFirst = { { 39, 170 }, { 69, 170 },
            { 99, 170 }, { 129, 170 } };
    private int[][] bindSlotPositionsSecond = { { 188, 170 }, { 221, 170 },
            { 253, 170 }, { 284, 170 } };
    private int[][] bindSlotPositionsThird = { { 39, 195 }, { 69, 195 },
            { 99, 195 }, { 129, 195 } };
    private int[][] bindSlotPositionsFourth = { { 188, 195 }, { 221, 195 },
            { 253, 195 }, { 284, 195 } };
    /**
     * Holds x, y, width and height of the tooltip panel. The mode-1 band uses y and height, the
     * tooltip box is sized width-10 by height-4, and it is drawn at x+5, y+2.
     */
    private int[] panelRect = { 75, 106, 179, 47 };

    /**
     * The row is kept within 0 to 5 and the column within 0 to 3 by the mode-0 arrow handling.
     */
    private int cursorRow;
    private int cursorCol;
    /**
     * Skill index (row*4+col) picked in mode 0. Mode 1 writes it into a free slot, and the end of
     * mode 2 uses it to put the cursor back on that skill's cell.
     */
    private int selectedSkill;
    /**
     * 0 is browsing, 1 is waiting for a group key, and 2 is reordering the binding just made.
     */
    private int mode;

    /**
     * One shared sprite is set to a skill's action and position before each cell or slot draw, so
     * its state only holds for the draw in progress.
     */
    public static Animation cellSprite;
    public static Animation[] uiSprites;
    public static Animation cursorSprite;
    public static Image highlightImage;
    public static Image disabledOverlayImage;

    private static SkillBindMenu instance;
    private TextBox tooltip;

    /**
     * Creates the single instance on first use. The constructor loads resources, so that first
     * call also does the loading.
     */
    public static SkillBindMenu getInstance() {
        if (instance == null) {
            instance = new SkillBindMenu();
        }
        return instance;
    }

    private SkillBindMenu() {
        loadResources();
    }

    /**
     * Each resource is loaded only while its field is null, so repeated calls do nothing. If
     * reading skill.xml throws, the trace is printed and any names not yet read stay null; because
     * skillNames is already non-null, the file is not read again.
     */
    public static void loadResources() {
        if (skillNames == null) {
            skillNames = new String[8];
            skillDescriptions = new String[8];
            try {
                XmlReader reader = new XmlReader("/skill.xml");
                for (int i = 0; i < skillNames.length; i++) {
                    reader.findTag("skill" + i);
                    skillNames[i] = reader.getAttribute("name");
                    skillDescriptions[i] = reader.getAttribute("shuoming");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Four separate animations are loaded from the same file so each keeps its own action and
        // playback state, which paint advances every frame.
        if (uiSprites == null) {
            uiSprites = new Animation[4];
            uiSprites[0] = Animation.loadAnimation("ui_jiemian.an");
            uiSprites[0].playActionByName("cdwk", 0);
            uiSprites[1] = Animation.loadAnimation("ui_jiemian.an");
            uiSprites[1].playActionByName("menu_title", 0);
            uiSprites[2] = Animation.loadAnimation("ui_jiemian.an");
            uiSprites[2].playActionByName("zyjt_jn", 0);
            uiSprites[3] = Animation.loadAnimation("ui_jiemian.an");
            uiSprites[3].playActionByName("jineng", 0);
        }

        if (cellSprite == null) {
            cellSprite = Animation.loadAnimation("ui_jiemian.an");
        }
        if (cursorSprite == null) {
            cursorSprite = Animation.loadAnimation("ui_jiemian.an");
            cursorSprite.playActionByName("tianfukuang", 0);
        }
        if (highlightImage == null) {
            // The first image fills the highlight band in modes 1 and 2. The second is drawn over
            // the cell of every locked skill.
            highlightImage = GameUtil.createTintedImage(20, 26, 65535, 50);
        }
        if (disabledOverlayImage == null) {
            disabledOverlayImage = GameUtil.createTintedImage(20, 20, 0, 200);
        }
    }

    /**
     * Every entry starts in browse mode on skill 0, and the tooltip is rebuilt before the base
     * class takes over.
     */
    public final void enter(Scene previous) {
        mode = 0;
        cursorRow = 0;
        cursorCol = 0;
        refreshTooltip();
        super.enter(previous);
    }

    /**
     * Nothing changes per frame here; all state changes come from onKeyPressed.
     */
    public final void update() {
    }

    /**
     * Draws in this order: parent scene, dimming tiles, frame sprites, skill cells, highlight
     * band, bound slots, then the tooltip last so it sits on top.
     */
    public final void paint(Graphics g) {
        parent.paint(g);
        g.setClip(0, 0, screenWidth, screenHeight);

        // The +1 covers any leftover strip. For example, a 240-pixel-wide screen with a 100-pixel
        // tile needs 3 tiles, which cover 300 pixels.
        int tileW = screenWidth / GameUtil.dimImage.getWidth() + 1;
        int tileH = screenHeight / GameUtil.dimImage.getHeight() + 1;
        int y = 0;
        for (int row = 0; row < tileH; row++) {
            for (int col = 0; col < tileW; col++) {
                g.drawImage(GameUtil.dimImage,
                        col * GameUtil.dimImage.getWidth(), y, 0);
            }
            y += GameUtil.dimImage.getHeight();
        }

        int i;
        for (i = 0; i < uiSprites.length; i++) {
            uiSprites[i].draw(g, 0, 0);
            uiSprites[i].advance();
        }

        // The grid cursor can only land here when cursorRow is 0 or 1, since i/4 is at most 1. For
        // example, skill 6 matches row 1, column 2.
        for (i = 0; i < skillNames.length; i++) {
            cellSprite.playActionByName(skillImageKeys[i], 0);
            cellSprite.posX = menuCellPositions[i][0];
            cellSprite.posY = menuCellPositions[i][1];
            cellSprite.draw(g, 0, 0);

            if (!isUnlocked(i)) {
                g.drawImage(disabledOverlayImage, cellSprite.posX + 1,
                        cellSprite.posY + 1, 0);
            }

            // The cursor sprite takes the cell's position and is advanced only while shown, so its
            // animation pauses elsewhere.
            if (cursorRow == i / 4 && cursorCol == i % 4) {
                cursorSprite.posX = cellSprite.posX;
                cursorSprite.posY = cellSprite.posY;
                cursorSprite.draw(g, 0, 0);
                cursorSprite.advance();
            }
        }

        // In mode 2 the band is 26 pixels tall and starts 2 pixels above the group's slots. For
        // example, row 2 gives y 168, since the first group's slots sit at y 170.
        if (mode == 1) {
            GameUtil.tileImage(g, highlightImage, 0, panelRect[1], screenWidth,
                    panelRect[3]);
        } else if (mode == 2) {
            int startY = 0;
            if (cursorRow == 2) {
                startY = bindSlotPositionsFirst[0][1] - 2;
            } else if (cursorRow == 3) {
                startY = bindSlotPositionsSecond[0][1] - 2;
            } else if (cursorRow == 4) {
                startY = bindSlotPositionsThird[0][1] - 2;
            } else if (cursorRow == 5) {
                startY = bindSlotPositionsFourth[0][1] - 2;
            }
            GameUtil.tileImage(g, highlightImage, 0, startY, screenWidth, 26);
        }

        // An empty slot (-1) draws no icon but can still take the cursor, so the player can land
        // on it and move bindings into it.
        for (i = 0; i < boundSkillsFirst.length; i++) {
            if (boundSkillsFirst[i] >= 0) {
                cellSprite.playActionByName(skillImageKeys[boundSkillsFirst[i]],
                        0);
                cellSprite.posX = bindSlotPositionsFirst[i][0];
                cellSprite.posY = bindSlotPositionsFirst[i][1];
                cellSprite.draw(g, 0, 0);
            }
            if (cursorRow == 2 && cursorCol == i) {
                cursorSprite.posX = bindSlotPositionsFirst[i][0];
                cursorSprite.posY = bindSlotPositionsFirst[i][1];
                cursorSprite.draw(g, 0, 0);
                cursorSprite.advance();
            }
        }

        // Same drawing as the first group, for the key-3 group on row 3.
        for (i = 0; i < boundSkillsSecond.length; i++) {
            if (boundSkillsSecond[i] >= 0) {
                cellSprite.playActionByName(
                        skillImageKeys[boundSkillsSecond[i]], 0);
                cellSprite.posX = bindSlotPositionsSecond[i][0];
                cellSprite.posY = bindSlotPositionsSecond[i][1];
                cellSprite.draw(g, 0, 0);
            }
            if (cursorRow == 3 && cursorCol == i) {
                cursorSprite.posX = bindSlotPositionsSecond[i][0];
                cursorSprite.posY = bindSlotPositionsSecond[i][1];
                cursorSprite.draw(g, 0, 0);
                cursorSprite.advance();
            }
        }

        // Same drawing again, for the key-7 group on row 4.
        for (i = 0; i < boundSkillsThird.length; i++) {
            if (boundSkillsThird[i] >= 0) {
                cellSprite.playActionByName(
                        skillImageKeys[boundSkillsThird[i]], 0);
                cellSprite.posX = bindSlotPositionsThird[i][0];
                cellSprite.posY = bindSlotPositionsThird[i][1];
                cellSprite.draw(g, 0, 0);
            }
            if (cursorRow == 4 && cursorCol == i) {
                cursorSprite.posX = bindSlotPositionsThird[i][0];
                cursorSprite.posY = bindSlotPositionsThird[i][1];
                cursorSprite.draw(g, 0, 0);
                cursorSprite.advance();
            }
        }

        // Same drawing again, for the key-9 group on row 5.
        for (i = 0; i < boundSkillsFourth.length; i++) {
            if (boundSkillsFourth[i] >= 0) {
                cellSprite.playActionByName(
                        skillImageKeys[boundSkillsFourth[i]], 0);
                cellSprite.posX = bindSlotPositionsFourth[i][0];
                cellSprite.posY = bindSlotPositionsFourth[i][1];
                cellSprite.draw(g, 0, 0);
            }
            if (cursorRow == 5 && cursorCol == i) {
                cursorSprite.posX = bindSlotPositionsFourth[i][0];
                cursorSprite.posY = bindSlotPositionsFourth[i][1];
                cursorSprite.draw(g, 0, 0);
                cursorSprite.advance();
            }
        }

        // tooltip is null in modes where nothing should show, for example an empty slot under the
        // cursor.
        if (tooltip != null) {
            g.setClip(0, 0, screenWidth, screenHeight);
            tooltip.paint(g, panelRect[0] + 5, panelRect[1] + 2);
        }
    }

    public final void onKeyPressed(int keyCode) {
        // The right soft key leaves the scene in every mode, before any mode handling.
        if (keyCode == GameScreen.softKeyRight) {
            leave();
            return;
        }

        if (mode == 1) {
            // The picked skill goes into the leftmost empty slot of the group, and the cursor
            // jumps there in mode 2 so it can be moved. If the group is full, mode goes back to 0
            // and a message is shown. No check is made for the skill already sitting in another
            // slot, so it can be bound more than once.
            if (keyCode == Canvas.KEY_NUM1) {
                boolean bind = false;
                for (int i = 0; i < boundSkillsFirst.length; i++) {
                    if (boundSkillsFirst[i] < 0) {
                        boundSkillsFirst[i] = selectedSkill;
                        cursorCol = i;
                        bind = true;
                        break;
                    }
                }
                if (bind) {
                    cursorRow = 2;
                    mode = 2;
                } else {
                    mode = 0;
                    MessageScreen.getInstance().show(this, "绑定技能失败！按键1绑定技能数已满！");
                }
            } else if (keyCode == Canvas.KEY_NUM3) {
                boolean bind = false;
                for (int i = 0; i < boundSkillsSecond.length; i++) {
                    if (boundSkillsSecond[i] < 0) {
                        boundSkillsSecond[i] = selectedSkill;
                        cursorCol = i;
                        bind = true;
                        break;
                    }
                }
                if (bind) {
                    cursorRow = 3;
                    mode = 2;
                } else {
                    mode = 0;
                    MessageScreen.getInstance().show(this, "绑定技能失败！按键3绑定技能数已满！");
                }
            } else if (keyCode == Canvas.KEY_NUM7) {
                boolean bind = false;
                for (int i = 0; i < boundSkillsThird.length; i++) {
                    if (boundSkillsThird[i] < 0) {
                        boundSkillsThird[i] = selectedSkill;
                        cursorCol = i;
                        bind = true;
                        break;
                    }
                }
                if (bind) {
                    cursorRow = 4;
                    mode = 2;
                } else {
                    mode = 0;
                    MessageScreen.getInstance().show(this, "绑定技能失败！按键7绑定技能数已满！");
                }
            } else if (keyCode == Canvas.KEY_NUM9) {
                boolean bind = false;
                for (int i = 0; i < boundSkillsFourth.length; i++) {
                    if (boundSkillsFourth[i] < 0) {
                        boundSkillsFourth[i] = selectedSkill;
                        cursorCol = i;
                        bind = true;
                        break;
                    }
                }
                if (bind) {
                    cursorRow = 5;
                    mode = 2;
                } else {
                    mode = 0;
                    MessageScreen.getInstance().show(this, "绑定技能失败！按键9绑定技能数已满！");
                }
            } else if (keyCode == Canvas.KEY_NUM0) {
                mode = 0;
            }
        } else if (mode == 2) {
            // LEFT and RIGHT swap the entry under the cursor with its neighbour and move the
            // cursor with it, so the new binding travels along the group. For example, [2,5,-1,-1]
            // with the cursor on column 1 becomes [5,2,-1,-1] with the cursor on column 0. At
            // either end the method returns early and the tooltip is not rebuilt.
            int action = canvas.getGameAction(keyCode);
            if (action == Canvas.LEFT) {
                if (cursorCol <= 0)
                    return;
                if (cursorRow == 2) {
                    int temp = boundSkillsFirst[cursorCol];
                    boundSkillsFirst[cursorCol] = boundSkillsFirst[cursorCol - 1];
                    boundSkillsFirst[cursorCol - 1] = temp;
                    cursorCol--;
                } else if (cursorRow == 3) {
                    int temp = boundSkillsSecond[cursorCol];
                    boundSkillsSecond[cursorCol] = boundSkillsSecond[cursorCol - 1];
                    boundSkillsSecond[cursorCol - 1] = temp;
                    cursorCol--;
                } else if (cursorRow == 4) {
                    int temp = boundSkillsThird[cursorCol];
                    boundSkillsThird[cursorCol] = boundSkillsThird[cursorCol - 1];
                    boundSkillsThird[cursorCol - 1] = temp;
                    cursorCol--;
                } else if (cursorRow == 5) {
                    int temp = boundSkillsFourth[cursorCol];
                    boundSkillsFourth[cursorCol] = boundSkillsFourth[cursorCol - 1];
                    boundSkillsFourth[cursorCol - 1] = temp;
                    cursorCol--;
                }
            } else if (action == Canvas.RIGHT) {
                // Swapping with an empty neighbour moves the -1 the other way, so a binding can be
                // pushed into any column.
                if (cursorCol >= 3)
                    return;
                if (cursorRow == 2) {
                    int temp = boundSkillsFirst[cursorCol];
                    boundSkillsFirst[cursorCol] = boundSkillsFirst[cursorCol + 1];
                    boundSkillsFirst[cursorCol + 1] = temp;
                    cursorCol++;
                } else if (cursorRow == 3) {
                    int temp = boundSkillsSecond[cursorCol];
                    boundSkillsSecond[cursorCol] = boundSkillsSecond[cursorCol + 1];
                    boundSkillsSecond[cursorCol + 1] = temp;
                    cursorCol++;
                } else if (cursorRow == 4) {
                    int temp = boundSkillsThird[cursorCol];
                    boundSkillsThird[cursorCol] = boundSkillsThird[cursorCol + 1];
                    boundSkillsThird[cursorCol + 1] = temp;
                    cursorCol++;
                } else if (cursorRow == 5) {
                    int temp = boundSkillsFourth[cursorCol];
                    boundSkillsFourth[cursorCol] = boundSkillsFourth[cursorCol + 1];
                    boundSkillsFourth[cursorCol + 1] = temp;
                    cursorCol++;
                }
            } else if (action == Canvas.FIRE || keyCode == GameScreen.softKeyLeft) {
                mode = 0;
                cursorRow = selectedSkill / 4;
                cursorCol = selectedSkill % 4;
            }
        } else if (mode == 0) {
            // Up and down are kept within rows 0 to 5. Going past column 0 or column 3 clamps the
            // column first, then enters another screen with MapScene as the previous scene.
            int action = canvas.getGameAction(keyCode);
            if (action == Canvas.UP) {
                cursorRow--;
                if (cursorRow < 0)
                    cursorRow = 0;
            } else if (action == Canvas.DOWN) {
                cursorRow++;
                if (cursorRow > 5)
                    cursorRow = 5;
            } else if (action == Canvas.LEFT) {
                cursorCol--;
                if (cursorCol < 0) {
                    cursorCol = 0;
                    SkillTreeScreen.getInstance().enter(MapScene.getInstance());
                }
            } else if (action == Canvas.RIGHT) {
                cursorCol++;
                if (cursorCol > 3) {
                    cursorCol = 3;
                    MenuScene.getInstance().enter(MapScene.getInstance());
                }
            } else if (action == Canvas.FIRE || keyCode == GameScreen.softKeyLeft) {
                // On a grid cell, a locked skill returns without changing mode or tooltip. On a
                // slot row, confirming clears that slot to -1.
                if (cursorRow < 2) {
                    selectedSkill = cursorRow * 4 + cursorCol;
                    if (isUnlocked(selectedSkill)) {
                        mode = 1;
                    } else {
                        return;
                    }
                } else if (cursorRow == 2) {
                    boundSkillsFirst[cursorCol] = -1;
                } else if (cursorRow == 3) {
                    boundSkillsSecond[cursorCol] = -1;
                } else if (cursorRow == 4) {
                    boundSkillsThird[cursorCol] = -1;
                } else if (cursorRow == 5) {
                    boundSkillsFourth[cursorCol] = -1;
                }
            }
        }

        // Runs on every path that did not return early, so the tooltip always matches the new mode
        // and cursor.
        refreshTooltip();
    }

    public final void onKeyReleased(int keyCode) {
    }

    // 技能1、3、5、7 也可通过对应天赋解锁
    private static boolean isUnlocked(int index) {
        // A set flag always counts. Otherwise skills 1, 3, 5 and 7 count as unlocked when talents
        // 13, 14, 8 and 15 have a level above 0. Every other skill is locked.
        if (skillUnlocked[index]) {
            return true;
        }
        if (index == 1) {
            return Talent.talents[13].level > 0;
        }
        if (index == 3) {
            return Talent.talents[14].level > 0;
        }
        if (index == 5) {
            return Talent.talents[8].level > 0;
        }
        if (index == 7) {
            return Talent.talents[15].level > 0;
        }
        return skillUnlocked[index];
    }

    /**
     * Picks text by mode and cursor. On the grid it shows name and description plus either a
     * two-line unlock hint or the binding hint. On a slot row it shows a tooltip only when the
     * slot is filled, and null otherwise. Modes 1 and 2 show fixed instructions.
     */
    private void refreshTooltip() {
        if (mode == 0) {
            if (cursorRow < 2) {
                String text = skillNames[cursorRow * 4 + cursorCol] + " "
                        + skillDescriptions[cursorRow * 4 + cursorCol];
                // Same index as above. For example, row 1, column 3 gives skill 7, whose hint
                // names talent 15.
                int skillIndex = cursorRow * 4 + cursorCol;
                if (!isUnlocked(skillIndex)) {
                    if (skillIndex == 1) {
                        text += "\n不可用！\n请增加[" + Talent.talents[13].name + "]天赋点！";
                    } else if (skillIndex == 3) {
                        text += "\n不可用！\n请增加[" + Talent.talents[14].name + "]天赋点！";
                    } else if (skillIndex == 5) {
                        text += "\n不可用！\n请增加[" + Talent.talents[8].name + "]天赋点！";
                    } else if (skillIndex == 7) {
                        text += "\n不可用！\n请增加[" + Talent.talents[15].name + "]天赋点！";
                    } else {
                        text += "\n不可用！\n还没有获得此技能！";
                    }
                } else {
                    text += "\n按5键开始绑定";
                }
                // The box is sized to the panel minus margins, 169 by 43 with the current
                // panelRect.
                tooltip = new TextBox(text, panelRect[2] - 10, panelRect[3] - 4, 4, null, true);
            } else {
                // Cleared first so an empty slot, or a row outside 2 to 5, leaves no tooltip.
                tooltip = null;
                if (cursorRow == 2) {
                    if (boundSkillsFirst[cursorCol] >= 0) {
                        tooltip = new TextBox(
                                skillNames[boundSkillsFirst[cursorCol]] + " "
                                        + skillDescriptions[boundSkillsFirst[cursorCol]]
                                        + "\n按5键移除", panelRect[2] - 10, panelRect[3] - 4, 4, null, true);
                    }
                } else if (cursorRow == 3) {
                    if (boundSkillsSecond[cursorCol] >= 0) {
                        tooltip = new TextBox(
                                skillNames[boundSkillsSecond[cursorCol]] + " "
                                        + skillDescriptions[boundSkillsSecond[cursorCol]]
                                        + "\n按5键移除", panelRect[2] - 10, panelRect[3] - 4, 4, null, true);
                    }
                } else if (cursorRow == 4) {
                    if (boundSkillsThird[cursorCol] >= 0) {
                        tooltip = new TextBox(
                                skillNames[boundSkillsThird[cursorCol]] + " "
                                        + skillDescriptions[boundSkillsThird[cursorCol]]
                                        + "\n按5键移除", panelRect[2] - 10, panelRect[3] - 4, 4, null, true);
                    }
                } else if (cursorRow == 5) {
                    if (boundSkillsFourth[cursorCol] >= 0) {
                        tooltip = new TextBox(
                                skillNames[boundSkillsFourth[cursorCol]] + " "
                                        + skillDescriptions[boundSkillsFourth[cursorCol]]
                                        + "\n按5键移除", panelRect[2] - 10, panelRect[3] - 4, 4, null, true);
                    }
                }
            }
        } else if (mode == 1) {
            tooltip = new TextBox("请按下：【1、3、7、9】键\n进行技能按键绑定\n按0键取消。", panelRect[2] - 10, panelRect[3] - 4, 4, null, true);
        } else if (mode == 2) {
            tooltip = new TextBox("左右键移动位置,按5键确定！", panelRect[2] - 10, panelRect[3] - 4, 4, null, true);
        }

        // The text gets one colour. For a locked grid cell, the last two lines, which are the
        // two-line unlock hint added above, get a second colour.
        if (tooltip != null) {
            tooltip.setTextColor(0x8FE9);
            if (cursorRow < 2 && !isUnlocked(cursorRow * 4 + cursorCol)) {
                tooltip.setLineColor(tooltip.getLineCount() - 1, 0x800000);
                tooltip.setLineColor(tooltip.getLineCount() - 2, 0x800000);
            }
        }
    }
}
